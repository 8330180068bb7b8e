package com.google.android.gms.maps;
import com.google.android.gms.maps.model.*;
// SKELETON - to be replaced
public class GoogleMap {
	public static final int MAP_TYPE_HYBRID = 4;
	public interface OnMapClickListener { void onMapClick(LatLng point); }
	public void moveCamera(CameraUpdate u) {}
	public void animateCamera(CameraUpdate u) {}
	public void setMyLocationEnabled(boolean b) {}
	public UiSettings getUiSettings() { return null; }
	public void setMapType(int t) {}
	public Marker addMarker(MarkerOptions o) { return null; }
	public void setOnMapClickListener(OnMapClickListener l) {}
	public void clear() {}
	public android.location.Location getMyLocation() { return null; }
}
