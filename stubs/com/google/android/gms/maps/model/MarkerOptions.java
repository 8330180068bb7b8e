package com.google.android.gms.maps.model;
// SKELETON - to be replaced
public class MarkerOptions {
	public MarkerOptions position(LatLng l) { return this; }
	public MarkerOptions title(String t) { return this; }
	public MarkerOptions snippet(String s) { return this; }
	public MarkerOptions icon(BitmapDescriptor d) { return this; }
}
