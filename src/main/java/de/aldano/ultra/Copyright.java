/*
 * Author of a photo as copyright.xml lists it; handed to GalleryActivity in a Bundle.
 */
package de.aldano.ultra;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * writeToParcel and CREATOR read and write the same five values in the same order, id first; the
 * constructor's argument order matches that sequence, so any change must be made in both places.
 */
public class Copyright implements Parcelable {
	public int id;
	public String vorname;
	public String nachname;
	public String ort;
	public String lizenz;

	/**
	 * The stadt argument is stored in the ort field.
	 */
	public Copyright(int id, String vorname, String nachname, String stadt, String lizenz) {
		this.id = id;
		this.vorname = vorname;
		this.nachname = nachname;
		this.ort = stadt;
		this.lizenz = lizenz;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(vorname);
		dest.writeString(nachname);
		dest.writeString(ort);
		dest.writeString(lizenz);
	}

	/**
	 * Parcelable looks up this field to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator<Copyright> CREATOR = new Parcelable.Creator<Copyright>() {
		public Copyright createFromParcel(Parcel in) {
			return new Copyright(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString());
		}

		public Copyright[] newArray(int size) {
			return new Copyright[size];
		}
	};
}
