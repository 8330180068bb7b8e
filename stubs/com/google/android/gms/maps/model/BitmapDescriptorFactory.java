package com.google.android.gms.maps.model;
// SKELETON - to be replaced
public class BitmapDescriptorFactory {
	public static final float HUE_GREEN = 120f;
	public static final float HUE_AZURE = 210f;
	public static BitmapDescriptor defaultMarker(float hue) { return null; }
}
