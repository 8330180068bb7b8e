/*
 * A bookmarked mushroom of the user database; its id is the mushroom's ID.
 */
package de.aldano.ultra;

public class Favorite {
	private int id;

	public Favorite() {
	}

	public Favorite(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
