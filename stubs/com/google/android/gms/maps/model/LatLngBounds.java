/*
 * Stand-in for the Google Maps model class LatLngBounds (Play services are not rebuilt here): the
 * smallest latitude/longitude box around the points given to its Builder. It does not handle boxes
 * across the 180th meridian. build() on a builder without points throws IllegalStateException.
 */
package com.google.android.gms.maps.model;

public class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static final class Builder {
		private double south = Double.POSITIVE_INFINITY, west = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY, east = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			if (south > north) throw new IllegalStateException("no included points");
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
