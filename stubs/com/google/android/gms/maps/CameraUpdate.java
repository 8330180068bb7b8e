/*
 * Stand-in for the Google Maps class CameraUpdate (Play services are not rebuilt here): either a
 * fixed camera position or a box with padding that GoogleMap fits into its view when the update is
 * applied.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {
	final CameraPosition position;
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
		this.position = position;
		this.bounds = bounds;
		this.padding = padding;
	}
}
