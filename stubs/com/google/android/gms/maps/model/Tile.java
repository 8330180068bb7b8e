package com.google.android.gms.maps.model;
// SKELETON - to be replaced
public class Tile { public Tile(int w, int h, byte[] data) {} }
