/*
 * The note of one mushroom in the user database; its id is the mushroom's ID and a null text means
 * that no note is stored.
 */
package de.aldano.ultra;

public class Note {
	private int id;
	String text;

	public Note() {
	}

	public Note(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
