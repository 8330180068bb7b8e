package com.google.android.gms.maps.model;
// SKELETON - to be replaced
public class LatLng { public final double latitude, longitude; public LatLng(double a, double b) { latitude = a; longitude = b; } }
