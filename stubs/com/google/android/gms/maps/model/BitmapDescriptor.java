/*
 * Stand-in for the Google Maps model class BitmapDescriptor (Play services are not rebuilt here): it
 * only keeps the hue of a default marker; nothing is drawn.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
