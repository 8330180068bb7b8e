package de.aldano.ultra;
import java.util.ArrayList;
// SKELETON - to be replaced
public class LayoutTwo extends android.support.v4.app.Fragment {
	static ArrayList<String> hutfarbenListe = new ArrayList<String>(), lamellenfarbenListe = new ArrayList<String>(), stielfarbenListe = new ArrayList<String>(), fleischfarbenListe = new ArrayList<String>(), sporenfarbenListe = new ArrayList<String>();
	static void resetButtons() {} static void freeMemory() {} static void restoreMemory() {}
}
