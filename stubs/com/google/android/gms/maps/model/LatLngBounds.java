package com.google.android.gms.maps.model;
// SKELETON - to be replaced
public class LatLngBounds {
	public static class Builder { public Builder include(LatLng l) { return this; } public LatLngBounds build() { return null; } }
}
