package com.google.android.gms.maps;
// SKELETON - to be replaced
public class SupportMapFragment extends android.support.v4.app.Fragment {
	public GoogleMap getMap() { return null; }
}
