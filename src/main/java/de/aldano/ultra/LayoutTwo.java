/*
 * Builds the colour tab. bind wires each button to a fixed slot in one of five static lists, which
 * the filter code reads by position. Two parallel static lists hold the buttons and their
 * drawables for reset and background restore. Every onCreateView clears and refills all of these,
 * so only buttons of the latest view remain.
 */
package de.aldano.ultra;

import java.util.ArrayList;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

/**
 * Second search tab: colours of cap, gills, stem, flesh and spores. Each list keeps one slot per
 * colour button, "" while the button is off and its keyword (e.g. hut_braun) while it is on; the
 * button's click then calls filterPilzlist.
 */
public class LayoutTwo extends Fragment {

	/**
	 * Each list is as long as its row of buttons: 10 for cap, gills, stem and flesh, and 6 for
	 * spores.
	 */
	static ArrayList<String> hutfarbenListe = new ArrayList<String>(), lamellenfarbenListe = new ArrayList<String>(),
			stielfarbenListe = new ArrayList<String>(), fleischfarbenListe = new ArrayList<String>(),
			sporenfarbenListe = new ArrayList<String>();

	/**
	 * Parallel arrays: the same index means the same colour, and the ids passed to bind must
	 * follow this order.
	 */
	private static final String[] FARBEN = { "weiss", "gelb", "braun", "schwarz", "rot", "orange", "blau", "gruen", "rosa", "grau" };
	private static final int[] FARBEN_BILDER = { R.drawable.col_white, R.drawable.col_yellow, R.drawable.col_brown,
			R.drawable.col_black, R.drawable.col_red, R.drawable.col_orange, R.drawable.col_blue, R.drawable.col_green,
			R.drawable.col_pink, R.drawable.col_gray };
	/**
	 * Spore order differs from FARBEN: red comes before brown, and lila takes the place of the
	 * other colours.
	 */
	private static final String[] SPORENFARBEN = { "weiss", "gelb", "rot", "braun", "lila", "schwarz" };
	private static final int[] SPORENFARBEN_BILDER = { R.drawable.col_white, R.drawable.col_yellow, R.drawable.col_red,
			R.drawable.col_brown, R.drawable.col_purple, R.drawable.col_black };

	/** All colour buttons and their drawables, for reset and the memory methods. */
	private static ArrayList<ToggleButton> buttons = new ArrayList<ToggleButton>();
	/**
	 * Index i holds the drawable of the button at index i in buttons.
	 */
	private static ArrayList<Integer> bilder = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_two, container, false);
		buttons.clear();
		bilder.clear();
		bind(v, new int[] { R.id.hutcol_white, R.id.hutcol_yellow, R.id.hutcol_brown, R.id.hutcol_black, R.id.hutcol_red,
				R.id.hutcol_orange, R.id.hutcol_blue, R.id.hutcol_green, R.id.hutcol_pink, R.id.hutcol_gray },
				"hut_", FARBEN, FARBEN_BILDER, hutfarbenListe);
		bind(v, new int[] { R.id.lamellencol_white, R.id.lamellencol_yellow, R.id.lamellencol_brown, R.id.lamellencol_black,
				R.id.lamellencol_red, R.id.lamellencol_orange, R.id.lamellencol_blue, R.id.lamellencol_green,
				R.id.lamellencol_pink, R.id.lamellencol_gray }, "lamellen_", FARBEN, FARBEN_BILDER, lamellenfarbenListe);
		bind(v, new int[] { R.id.stielcol_white, R.id.stielcol_yellow, R.id.stielcol_brown, R.id.stielcol_black,
				R.id.stielcol_red, R.id.stielcol_orange, R.id.stielcol_blue, R.id.stielcol_green, R.id.stielcol_pink,
				R.id.stielcol_gray }, "stiel_", FARBEN, FARBEN_BILDER, stielfarbenListe);
		bind(v, new int[] { R.id.schnittcol_white, R.id.schnittcol_yellow, R.id.schnittcol_brown, R.id.schnittcol_black,
				R.id.schnittcol_red, R.id.schnittcol_orange, R.id.schnittcol_blue, R.id.schnittcol_green,
				R.id.schnittcol_pink, R.id.schnittcol_gray }, "fleisch_", FARBEN, FARBEN_BILDER, fleischfarbenListe);
		bind(v, new int[] { R.id.sporencol_white, R.id.sporencol_yellow, R.id.sporencol_red, R.id.sporencol_brown,
				R.id.sporencol_purple, R.id.sporencol_black }, "sporen_", SPORENFARBEN, SPORENFARBEN_BILDER, sporenfarbenListe);
		return v;
	}

	/** Gives each button of one row its slot in the list; checking a button fills the slot. */
	private static void bind(View v, int[] ids, String teil, String[] farben, int[] farbbilder, final ArrayList<String> liste) {
		// Refilling with "" drops the states of any earlier view.
		liste.clear();
		for (int i = 0; i < ids.length; i++) {
			liste.add("");
			final int slot = i;
			// The keyword is the part prefix plus the colour: "sporen_" and "lila" give
			// "sporen_lila".
			final String merkmal = teil + farben[i];
			ToggleButton button = (ToggleButton) v.findViewById(ids[i]);
			// A checked-change listener also runs on setChecked, so resetButtons empties the slots
			// too.
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// set rather than add keeps the list length fixed, so position i always stands
					// for colour i.
					liste.set(slot, isChecked ? merkmal : "");
				}
			});
			buttons.add(button);
			bilder.add(farbbilder[i]);
		}
	}

	static void resetButtons() {
		for (ToggleButton button : buttons) button.setChecked(false);
	}

	static void freeMemory() {
		for (ToggleButton button : buttons) button.setBackgroundDrawable(null);
	}

	static void restoreMemory() {
		// Each button gets back its own colour drawable by index.
		for (int i = 0; i < buttons.size(); i++) buttons.get(i).setBackgroundResource(bilder.get(i));
	}
}
