package com.google.android.gms.maps;
// SKELETON - to be replaced
public class CameraUpdate {}
