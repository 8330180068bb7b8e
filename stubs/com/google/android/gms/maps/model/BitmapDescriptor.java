package com.google.android.gms.maps.model;
// SKELETON - to be replaced
public class BitmapDescriptor {}
