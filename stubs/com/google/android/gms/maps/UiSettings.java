/*
 * Stand-in for the Google Maps class UiSettings (Play services are not rebuilt here): it keeps the
 * flags it is given; the plain stand-in map shows no buttons or gestures for them.
 */
package com.google.android.gms.maps;

public class UiSettings {
	boolean myLocationButtonEnabled;
	boolean rotateGesturesEnabled = true;
	boolean compassEnabled = true;
	boolean zoomControlsEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
