package com.google.android.gms.maps;
// SKELETON - to be replaced
public class UiSettings {
	public void setMyLocationButtonEnabled(boolean b) {}
	public void setRotateGesturesEnabled(boolean b) {}
	public void setCompassEnabled(boolean b) {}
	public void setZoomControlsEnabled(boolean b) {}
}
