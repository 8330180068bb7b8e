/*
 * Stand-in for the Google Maps model class Marker (Play services are not rebuilt here): a marker
 * kept in its map's marker list until remove() takes it out. It is not drawn, dragged or tapped.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
	private final List<Marker> markers;
	private final MarkerOptions options;

	/** Made by GoogleMap.addMarker, which hands in its marker list. */
	public Marker(List<Marker> markers, MarkerOptions options) {
		this.markers = markers;
		this.options = options;
		markers.add(this);
	}

	public void remove() {
		markers.remove(this);
	}
}
