/*
 * Stand-in for the Google Maps interface TileProvider (Play services are not rebuilt here): a source
 * of map tiles. Nothing in the stand-in map asks for tiles.
 */
package com.google.android.gms.maps.model;

public interface TileProvider {
	Tile getTile(int x, int y, int zoom);
}
