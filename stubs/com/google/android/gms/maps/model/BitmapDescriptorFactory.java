/*
 * Stand-in for the Google Maps model class BitmapDescriptorFactory (Play services are not rebuilt
 * here): defaultMarker gives a descriptor holding the hue; no marker images exist.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
	public static final float HUE_GREEN = 120f;
	public static final float HUE_AZURE = 210f;

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
