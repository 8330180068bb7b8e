/*
 * Drives the results page of the main screen under Robolectric. A favourite is stored in the user
 * database before launch, then the test opens the search and results pages and checks the list
 * rows, the grid toggle, the Latin-name switch, the name filter with its clear button, the
 * favourites filter, the settings option that hides the mini icons, and the quick search. Most
 * checks read the mushroom count in the back button's label through zurueck.
 */
package de.aldano.ultra;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

	/**
	 * Settles pending work first so the label reflects the latest filtering; it reads like "Zurück
	 * (12 Pilze)".
	 */
	static String zurueck(PilzsucheActivity main) {
		Launch.settle();
		return ((Button) main.findViewById(R.id.btn_zurueck)).getText().toString();
	}

	@Test
	public void listGridLatinFavouritesAndNameSearch() {
		// The favourite for mushroom 7 is written and the database closed, so it is already stored
		// when the activity starts.
		UserDatabaseHelper user = new UserDatabaseHelper(RuntimeEnvironment.getApplication());
		user.createFavorite(new Favorite(7));
		user.closeDB();
		PilzsucheActivity main = Launch.start();
		ViewFlipper pages = (ViewFlipper) main.findViewById(R.id.viewflipper);
		// Search page first, then its results button; the flipper then shows child 2, the results
		// page.
		main.findViewById(R.id.btn_bestimmung).performClick();
		main.findViewById(R.id.btn_ergebnisse).performClick();
		Launch.settle();
		assertEquals(2, pages.getDisplayedChild());
		// With no criteria set, all 12 mushrooms are listed.
		assertEquals("Zur\u00fcck (12 Pilze)", zurueck(main));

		// list rows: name, edibility icon, favourite mark
		View row = main.pilzListView.getChildAt(0);
		assertEquals("Steinpilz, Herrenpilz", ((TextView) row.findViewById(R.id.txtListText)).getText().toString());
		assertNotNull(((android.widget.ImageView) row.findViewById(R.id.imgListEssbarkeit)).getDrawable());
		// Row 0 is not a favourite, so its favourite mark stays hidden.
		assertEquals(View.GONE, row.findViewById(R.id.imgListIconFav).getVisibility());

		main.findViewById(R.id.btn_gridtoggle).performClick();
		Launch.settle();
		assertEquals(View.VISIBLE, main.pilzGridView.getVisibility());
		assertEquals(View.GONE, main.pilzListView.getVisibility());
		main.findViewById(R.id.btn_latein).performClick();
		Launch.settle();
		View cell = main.pilzGridView.getChildAt(0);
		assertEquals("Boletus edulis", ((TextView) cell.findViewById(R.id.txtGridText)).getText().toString());
		EditText namefield = (EditText) main.findViewById(R.id.namefield);
		// While Latin names are shown, the lowercase query matches 2 mushrooms.
		namefield.setText("amanita");
		assertEquals("Zur\u00fcck (2 Pilze)", zurueck(main));
		// Switching back to common names with the same query matches none, so the filter follows
		// the names currently shown.
		main.findViewById(R.id.btn_latein).performClick();
		assertEquals("Zur\u00fcck (0 Pilze)", zurueck(main));

		View clear = main.findViewById(R.id.btn_namesearch);
		// Uppercase "PILZ" matches 5 common names, so matching ignores case. The clear button is
		// visible while the field has text.
		namefield.setText("PILZ");
		assertEquals("Zur\u00fcck (5 Pilze)", zurueck(main));
		assertEquals(View.VISIBLE, clear.getVisibility());
		// Clearing empties the field, hides the button again and brings back all 12.
		clear.performClick();
		assertEquals("", namefield.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());
		assertEquals("Zur\u00fcck (12 Pilze)", zurueck(main));

		main.findViewById(R.id.btn_gridtoggle).performClick();
		Launch.settle();
		assertEquals(View.VISIBLE, main.pilzListView.getVisibility());
		// The favourites toggle leaves only the favourite stored above, and that row shows its
		// mark.
		main.findViewById(R.id.btn_favoritentoggle).performClick();
		assertEquals("Zur\u00fcck (1 Pilze)", zurueck(main));
		row = main.pilzListView.getChildAt(0);
		assertEquals("Parasol, Riesenschirmling", ((TextView) row.findViewById(R.id.txtListText)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgListIconFav).getVisibility());

		// hiding the mini icons in the settings applies in the same session, also to reused rows
		main.onBackPressed();
		// Two back presses leave the results page for the menu that holds the settings button.
		main.onBackPressed();
		Launch.settle();
		main.findViewById(R.id.btn_settings).performClick();
		SettingsScreen settings = Launch.follow(main, SettingsScreen.class).get();
		// Ticking this box hides the mini icons. The favourites toggle is then pressed again to
		// turn the filter off, so all 12 rows are checked.
		settings.findViewById(R.id.cb_userdata).performClick();
		settings.onBackPressed();
		main.findViewById(R.id.btn_bestimmung).performClick();
		main.findViewById(R.id.btn_ergebnisse).performClick();
		main.findViewById(R.id.btn_favoritentoggle).performClick();
		assertEquals("Zur\u00fcck (12 Pilze)", zurueck(main));
		// Covers every existing row view, including rows reused from before the setting changed.
		for (int i = 0; i < main.pilzListView.getChildCount(); i++) {
			row = main.pilzListView.getChildAt(i);
			for (int icon : new int[] { R.id.imgListIconFav, R.id.imgListIconGps, R.id.imgListIconNote })
				assertEquals(View.GONE, row.findViewById(icon).getVisibility());
		}

		// quick search from the search page
		main.findViewById(R.id.btn_zurueck).performClick();
		// From the search page, quick search jumps straight to results with focus in the name
		// field.
		Launch.settle();
		main.findViewById(R.id.btn_quicksearch).performClick();
		Launch.settle();
		assertEquals(2, pages.getDisplayedChild());
		assertTrue(namefield.hasFocus());
	}
}
