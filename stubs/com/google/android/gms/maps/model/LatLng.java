/*
 * Stand-in for the Google Maps model class LatLng (Play services are not rebuilt here): an
 * immutable pair of latitude and longitude in degrees. It does not clamp or wrap its values.
 */
package com.google.android.gms.maps.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
