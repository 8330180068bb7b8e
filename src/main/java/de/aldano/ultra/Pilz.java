/*
 * One mushroom of pilzliste.xml. ID is its 0-based index in pilzArr; look-alikes and authors are
 * 1-based numbers; von and bis are the months 1 to 12 of its season.
 */
package de.aldano.ultra;

import java.util.ArrayList;

public class Pilz {
	public int ID;
	public String name;
	public String latein;
	/** Front picture file in the assets folder img/. */
	public String src;
	/** Trait keywords as filterPilzlist and LayoutTwo send them. */
	public ArrayList<String> pilzeigenschaft = new ArrayList<String>();
	/** 1-based ids of the look-alikes. */
	public ArrayList<Integer> doppelgaenger = new ArrayList<Integer>();
	/** 1-based index into the copyright list; 0 or less means the default copyright. */
	public int autorID;
	public int von;
	public int bis;
	public int minDurchmesser;
	public int maxDurchmesser;
	public boolean isFavourite;
	public boolean hasGps;
	public boolean hasNote;
}
