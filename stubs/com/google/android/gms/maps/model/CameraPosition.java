package com.google.android.gms.maps.model;
// SKELETON - to be replaced
public class CameraPosition { public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {} }
