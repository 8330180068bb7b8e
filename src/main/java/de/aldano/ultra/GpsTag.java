/*
 * One find of a mushroom in the user database: where and when it was recorded and whether its
 * marker is active on the map.
 */
package de.aldano.ultra;

/**
 * Plain data holder with no logic; the fields are package-private, so code in this package can use
 * them directly as well as through the accessors.
 */
public class GpsTag {
	int id;
	int mushroom_id;
	boolean active;
	/**
	 * Date and time are kept as text exactly as given; nothing here parses or checks their format.
	 */
	String date;
	String time;
	double latitude;
	double longitude;
	String title;
	String snippet;
	int icon;

	/**
	 * Leaves numbers at 0, active false and strings null; the values must then be filled in
	 * through the setters.
	 */
	public GpsTag() {
	}

	/**
	 * Arguments follow the order of the field declarations.
	 */
	public GpsTag(int id, int mushroom_id, boolean active, String date, String time, double latitude,
			double longitude, String title, String snippet, int icon) {
		this.id = id;
		this.mushroom_id = mushroom_id;
		this.active = active;
		this.date = date;
		this.time = time;
		this.latitude = latitude;
		this.longitude = longitude;
		this.title = title;
		this.snippet = snippet;
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMushroom_id() {
		return mushroom_id;
	}

	public void setMushroom_id(int mushroom_id) {
		this.mushroom_id = mushroom_id;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
