/*
 * Checks the state the app reaches once loading has ended: seeded user data appears on the
 * matching mushrooms, stored preferences select grid view and high-memory mode, the menu is
 * enabled, and the warning fades. The user database and the preferences are written before
 * Launch.start so that loading reads them.
 */
package de.aldano.ultra;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

	@Test
	public void loadingFillsTheResultsAndEnablesTheMenu() {
		Application app = RuntimeEnvironment.getApplication();
		UserDatabaseHelper user = new UserDatabaseHelper(app);
		// The favourite for 2, the note for 6 and the find for 9 are checked below at pilzArr
		// indexes 2, 6 and 9; mushroom 0 gets none of them.
		user.createFavorite(new Favorite(2));
		user.createNote(new Note(6, "am Waldrand"));
		user.createGpsTag(new GpsTag(0, 9, true, "01.11.2026", "10:00", 50.1, 8.6, "Fund", "", 0));
		user.closeDB();
		app.getSharedPreferences(PilzsucheActivity.PREFS_NAME, 0).edit().putString("gridOnStart", "on").putString("highMem", "on").commit();

		PilzsucheActivity main = Launch.start();
		Button bestimmen = (Button) main.findViewById(R.id.btn_bestimmung);
		assertTrue(bestimmen.isEnabled() && main.findViewById(R.id.btn_userdata).isEnabled());
		assertEquals("Pilze bestimmen", bestimmen.getText().toString());
		ProgressBar bar = (ProgressBar) main.findViewById(R.id.bar_progress);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		// A hidden progress bar that stands at its maximum shows that loading ran to its end.
		assertEquals(bar.getMax(), bar.getProgress());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_settings).getVisibility());

		assertEquals(12, main.pilzArr.size());
		assertEquals("12 Pilze gefunden", ((Button) main.findViewById(R.id.btn_ergebnisse)).getText().toString());
		assertEquals(12, main.adapter.getCount());
		assertEquals(4, main.copyrightArr.size());
		for (Pilz pilz : main.pilzArr) {
			// IDs are zero-based while image names and look-alike numbers are one-based, so
			// mushroom ID 0 uses 1.jpg and must not list 1 as its own look-alike.
			assertEquals(pilz.ID + 1 + ".jpg", pilz.src);
			assertTrue(pilz.name, pilz.autorID >= 1 && pilz.autorID <= 4 && !pilz.doppelgaenger.isEmpty());
			for (int id : pilz.doppelgaenger) assertTrue(pilz.name, id >= 1 && id <= 12 && id != pilz.ID + 1);
		}
		assertTrue(main.pilzArr.get(2).isFavourite && main.pilzArr.get(6).hasNote && main.pilzArr.get(9).hasGps);
		assertFalse(main.pilzArr.get(0).isFavourite || main.pilzArr.get(0).hasNote || main.pilzArr.get(0).hasGps);
		// stored preferences: grid on start, high memory
		assertTrue(main.highMemoryMode);
		assertEquals(View.VISIBLE, main.pilzGridView.getVisibility());
		assertEquals(View.GONE, main.pilzListView.getVisibility());
		// the mushroom database: one description per mushroom
		DataBaseHelper helper = new DataBaseHelper(main);
		helper.openDataBase();
		assertEquals(12, android.database.DatabaseUtils.queryNumEntries(helper.returnDatabase(), "pilze"));
		helper.close();
		// the warning fades out after 4 + 2 s
		Launch.idleFor(6500);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.view_warnung).getVisibility());
	}
}
