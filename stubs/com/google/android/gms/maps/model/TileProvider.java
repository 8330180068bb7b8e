package com.google.android.gms.maps.model;
// SKELETON - to be replaced
public interface TileProvider { Tile getTile(int x, int y, int zoom); }
