/*
 * Stand-in for the Google Maps model class CameraPosition (Play services are not rebuilt here): the
 * camera's target, zoom, tilt and bearing as given. The stand-in map uses only target and zoom.
 */
package com.google.android.gms.maps.model;

public class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}
}
