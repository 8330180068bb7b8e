package com.google.android.gms.maps;
import com.google.android.gms.maps.model.*;
// SKELETON - to be replaced
public class CameraUpdateFactory {
	public static CameraUpdate newCameraPosition(CameraPosition p) { return null; }
	public static CameraUpdate newLatLngBounds(LatLngBounds b, int padding) { return null; }
	public static CameraUpdate newLatLngZoom(LatLng l, float zoom) { return null; }
}
