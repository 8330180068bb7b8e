/*
 * Exercises the search page of the main screen. Each tapped criterion narrows the count shown on
 * the results button, and tapping the same criterion again lifts it. Both reset buttons bring back
 * all 12 mushrooms. The helpers read that count from the button label and drive the diameter
 * dialog's two sliders.
 */
package de.aldano.ultra;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** Taps the view and returns the count the footer button then shows. */
	static int tap(PilzsucheActivity main, int id) {
		main.findViewById(id).performClick();
		return found(main);
	}

	/**
	 * Parses the leading number of a label like "4 Pilze gefunden"; if the format differs, the
	 * assert message shows the actual text.
	 */
	static int found(PilzsucheActivity main) {
		Launch.settle();
		String text = ((Button) main.findViewById(R.id.btn_ergebnisse)).getText().toString();
		assertTrue(text, text.endsWith(" Pilze gefunden"));
		return Integer.parseInt(text.substring(0, text.indexOf(' ')));
	}

	/** Sets the diameter range in the dialog that the diameter toggle opens, then taps OK or cancel. */
	static void durchmesser(PilzsucheActivity main, int von, int bis, int button) {
		main.findViewById(R.id.btn_durchmesser).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		LinearLayout slider = (LinearLayout) dialog.findViewById(R.id.duchmesser_slider);
		((SeekBar) slider.getChildAt(0)).setProgress(von - 1);
		((SeekBar) slider.getChildAt(1)).setProgress(bis - 1);
		dialog.findViewById(button).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void everyCriterionNarrowsAndBothResetsRestoreAll() {
		PilzsucheActivity main = Launch.start();
		main.findViewById(R.id.btn_bestimmung).performClick();
		Launch.settle();
		assertEquals(1, ((ViewFlipper) main.findViewById(R.id.viewflipper)).getDisplayedChild());
		// Clicking the third tab's label shows its page and hides the first.
		main.findViewById(R.id.txt_tab3).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.third_tab).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.first_tab).getVisibility());

		assertEquals(8, tap(main, R.id.row_lamellen));
		assertEquals(4, tap(main, R.id.btn_frei));
		assertEquals(1, tap(main, R.id.hutcol_red));
		// A second tap on red lifts only that filter, so the count returns to 4.
		assertEquals(4, tap(main, R.id.hutcol_red));
		assertEquals(1, tap(main, R.id.btn_sehrgut));
		main.findViewById(R.id.btn_reset).performClick();
		assertEquals(12, found(main));

		assertEquals(2, tap(main, R.id.btn_tot));
		// Criteria combine: dead wood gives 2, and adding the smell narrows that to 1.
		assertEquals(1, tap(main, R.id.btn_mehl));
		main.findViewById(R.id.btn_reset).performClick();
		assertEquals(2, tap(main, R.id.btn_fruchtig));
		main.findViewById(R.id.btn_reset).performClick();
		assertEquals(12, found(main));

		// The static month spinners are set to index 11 and index 0, a range that wraps past the
		// end of the list; 2 mushrooms match.
		LayoutThree.monatvon.setSelection(11);
		LayoutThree.monatbis.setSelection(0);
		assertEquals(2, tap(main, R.id.btn_monat));
		durchmesser(main, 10, 12, R.id.btn_duchmesser_ok);
		assertEquals(1, found(main));

		main.findViewById(R.id.btn_ergebnisse).performClick();
		Launch.settle();
		assertEquals("Austern-Seitling, Austernpilz", main.adapter.getItem(0).name);
		// The second reset, on the results page, restores all 12 and also unchecks the month and
		// diameter toggles.
		main.findViewById(R.id.btn_reset2).performClick();
		assertEquals(12, found(main));
		assertFalse(LayoutThree.btn_monat.isChecked() || ((android.widget.ToggleButton) main.findViewById(R.id.btn_durchmesser)).isChecked());
	}
}
