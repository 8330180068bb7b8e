/*
 * Inflates the third search tab, keeping its toggles and the two month spinners in static fields
 * for the filter code. Both spinners open at the current month, and changing either one calls
 * filterPilzlist. The static helpers uncheck the toggles or swap the backgrounds of the root view
 * and the buttons. Like the other tabs, they depend on onCreateView having run first.
 */
package de.aldano.ultra;

import java.util.Calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.ToggleButton;

/**
 * Third search tab: edibility, taste and smell toggles (their clicks call filterPilzlist) and the
 * month range; a changed month refilters as well.
 */
public class LayoutThree extends Fragment {

	/**
	 * Assigned anew on each onCreateView; btn_monat is one of these fields and is also in buttons.
	 */
	static ToggleButton btn_sehrgut, btn_gut, btn_schlecht, btn_giftig, btn_tot, btn_mild, btn_bitter, btn_scharf,
			btn_pilzigergeschmack, btn_mehl, btn_pilzigergeruch, btn_fruchtig, btn_anis, btn_erdig, btn_rettich,
			btn_marzipan, btn_faulig, btn_hering, btn_monat;
	/** Positions 0 to 11 of month_array, January to December. */
	static Spinner monatvon, monatbis;
	private static ToggleButton[] buttons;
	/**
	 * Root view kept so freeMemory can drop its background as well.
	 */
	private static View layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_three, container, false);
		layout = v;
		btn_sehrgut = (ToggleButton) v.findViewById(R.id.btn_sehrgut);
		btn_gut = (ToggleButton) v.findViewById(R.id.btn_gut);
		btn_schlecht = (ToggleButton) v.findViewById(R.id.btn_schlecht);
		btn_giftig = (ToggleButton) v.findViewById(R.id.btn_giftig);
		btn_tot = (ToggleButton) v.findViewById(R.id.btn_tot);
		btn_mild = (ToggleButton) v.findViewById(R.id.btn_mild);
		btn_bitter = (ToggleButton) v.findViewById(R.id.btn_bitter);
		btn_scharf = (ToggleButton) v.findViewById(R.id.btn_scharf);
		btn_pilzigergeschmack = (ToggleButton) v.findViewById(R.id.btn_pilzigergeschmack);
		btn_mehl = (ToggleButton) v.findViewById(R.id.btn_mehl);
		btn_pilzigergeruch = (ToggleButton) v.findViewById(R.id.btn_pilzigergeruch);
		btn_fruchtig = (ToggleButton) v.findViewById(R.id.btn_fruchtig);
		btn_anis = (ToggleButton) v.findViewById(R.id.btn_anis);
		btn_erdig = (ToggleButton) v.findViewById(R.id.btn_erdig);
		btn_rettich = (ToggleButton) v.findViewById(R.id.btn_rettich);
		btn_marzipan = (ToggleButton) v.findViewById(R.id.btn_marzipan);
		btn_faulig = (ToggleButton) v.findViewById(R.id.btn_faulig);
		btn_hering = (ToggleButton) v.findViewById(R.id.btn_hering);
		btn_monat = (ToggleButton) v.findViewById(R.id.btn_monat);
		buttons = new ToggleButton[] { btn_sehrgut, btn_gut, btn_schlecht, btn_giftig, btn_tot, btn_mild, btn_bitter,
				btn_scharf, btn_pilzigergeschmack, btn_mehl, btn_pilzigergeruch, btn_fruchtig, btn_anis, btn_erdig,
				btn_rettich, btn_marzipan, btn_faulig, btn_hering, btn_monat };

		monatvon = (Spinner) v.findViewById(R.id.monatvon);
		monatbis = (Spinner) v.findViewById(R.id.monatbis);
		// both start at the current month
		int monat = Calendar.getInstance().get(Calendar.MONTH);
		// Calendar.MONTH is 0 for January, matching spinner position 0, so no offset is needed.
		monatvon.setSelection(monat);
		monatbis.setSelection(monat);
		// Shared by both spinners. Any change to either bound refilters, whatever the state of
		// btn_monat.
		AdapterView.OnItemSelectedListener refilter = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((PilzsucheActivity) getActivity()).filterPilzlist(null);
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		};
		monatvon.setOnItemSelectedListener(refilter);
		monatbis.setOnItemSelectedListener(refilter);
		return v;
	}

	/**
	 * Only the toggles are reset; the spinners keep their months, and setChecked fires no click
	 * listener, so no refilter happens here.
	 */
	static void resetButtons() {
		for (ToggleButton button : buttons) button.setChecked(false);
	}

	static void freeMemory() {
		// Frees the drawables of the root view and the buttons; restoreMemory reapplies
		// skin_viewpager and tb_standard.
		layout.setBackgroundDrawable(null);
		for (ToggleButton button : buttons) button.setBackgroundDrawable(null);
	}

	static void restoreMemory() {
		layout.setBackgroundResource(R.drawable.skin_viewpager);
		for (ToggleButton button : buttons) button.setBackgroundResource(R.drawable.tb_standard);
	}
}
