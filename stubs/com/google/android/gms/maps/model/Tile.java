/*
 * Stand-in for the Google Maps model class Tile (Play services are not rebuilt here): the size and
 * image bytes of one map tile. The stand-in map shows no tiles.
 */
package com.google.android.gms.maps.model;

public class Tile {
	public final int width;
	public final int height;
	public final byte[] data;

	public Tile(int width, int height, byte[] data) {
		this.width = width;
		this.height = height;
		this.data = data;
	}
}
