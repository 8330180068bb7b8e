/*
 * Tests the settings screen reached from the main menu and the file picker it opens. One test
 * ticks the checkboxes, checks the stored preference values and toasts, then starts the app again
 * to see the grid, hidden icons and high-memory mode take effect. Another saves the user database
 * as a dated backup on external storage, resets it through a confirm dialog, and loads the backup
 * back through FileDialog, passing the picker's result to SettingsScreen by hand. The last checks
 * what the picker lists, how it moves between folders, and what it returns on select and on
 * cancel.
 */
package de.aldano.ultra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Asserts the button is visible before clicking, then follows the activity the click started.
	 */
	private static SettingsScreen openSettings(PilzsucheActivity main) {
		View button = main.findViewById(R.id.btn_settings);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		return Launch.follow(main, SettingsScreen.class).get();
	}

	/**
	 * Reads a string preference by key, or null if the key was never written.
	 */
	private static String pref(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(PilzsucheActivity.PREFS_NAME, 0).getString(key, null);
	}

	/** Favourite, GPS and note flags of all mushrooms as "ID:fgn" strings. */
	private static List<String> flags(PilzsucheActivity main) {
		// Mushrooms with no flag are left out, so an empty list means nothing is marked; a
		// favourite on 1 and a note on 2 give [1:f, 2:n].
		List<String> flags = new ArrayList<String>();
		for (Pilz pilz : main.pilzArr) {
			if (pilz.isFavourite || pilz.hasGps || pilz.hasNote)
				flags.add(pilz.ID + ":" + (pilz.isFavourite ? "f" : "") + (pilz.hasGps ? "g" : "") + (pilz.hasNote ? "n" : ""));
		}
		return flags;
	}

	/**
	 * Clicks the first row whose "text" entry equals the label, through the list's shadow; fails
	 * the test if no row matches.
	 */
	private static void tap(ListView list, String row) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (row.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("text"))) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		fail("no row " + row);
	}

	@Test
	public void settingsShowMemoryAndStoreCheckboxesForTheNextStart() {
		Context app = RuntimeEnvironment.getApplication();
		// The memory class is fixed at 64 so the info line shows a known value.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(64);
		new UserDatabaseHelper(app).createFavorite(new Favorite(0));
		SettingsScreen settings = openSettings(Launch.start());
		assertEquals("64MB", ((TextView) settings.findViewById(R.id.infotxt_ram)).getText().toString());

		// Each checkbox stores "on" or "off" as soon as it is clicked.
		settings.findViewById(R.id.cb_grid).performClick();
		assertEquals("on", pref("gridOnStart"));
		assertEquals("Die Änderungen werden ab dem nächsten Start aktiv.", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.cb_userdata).performClick();
		assertEquals("on", pref("hideUserdataIcons"));
		assertEquals("Mini-Icons für Favorit-, GPS-, Notizdaten deaktiviert.", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.cb_highmemory).performClick();
		settings.findViewById(R.id.cb_highmemory).performClick();
		// Two clicks leave high memory "off", and a third stores "on"; the stored value follows
		// the box state each time.
		assertEquals("off", pref("highMem"));
		settings.findViewById(R.id.cb_highmemory).performClick();
		assertEquals("on", pref("highMem"));

		// next start: grid shown, mini icons hidden, the detail page's photos as image views
		PilzsucheActivity main = Launch.start();
		assertEquals(View.VISIBLE, main.pilzGridView.getVisibility());
		assertEquals(View.GONE, main.pilzListView.getVisibility());
		SettingsScreen again = openSettings(main);
		assertTrue(((CheckBox) again.findViewById(R.id.cb_grid)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_userdata)).isChecked());
		main.findViewById(R.id.btn_bestimmung).performClick();
		main.findViewById(R.id.btn_ergebnisse).performClick();
		Launch.settle();
		// The favourite stored before the first start is still flagged, yet its grid cell hides
		// the mark.
		assertTrue(main.pilzArr.get(0).isFavourite);
		assertEquals(View.GONE, main.pilzGridView.getChildAt(0).findViewById(R.id.imgListIconFav).getVisibility());
		// Opens the first entry's description; with high memory on, the photo container must hold
		// child views.
		shadowOf(main.pilzGridView).performItemClick(0);
		Launch.settle();
		assertTrue(main.highMemoryMode);
		assertTrue(((android.view.ViewGroup) main.findViewById(R.id.desc_scrollviewlayout)).getChildCount() > 0);
	}

	@Test
	public void backupIsSavedResetAndLoadedThroughTheFilePicker() {
		Context app = RuntimeEnvironment.getApplication();
		UserDatabaseHelper db = new UserDatabaseHelper(app);
		db.createFavorite(new Favorite(1));
		db.createNote(new Note(2, "Am Waldrand"));
		db.createGpsTag(new GpsTag(0, 3, true, "01.09.2014", "10:00", 50.1, 8.6, "Fund", "", 0));
		db.closeDB();
		PilzsucheActivity main = Launch.start();
		// Baseline right after launch: favourite on 1, note on 2, GPS tag on 3.
		List<String> stored = flags(main);
		assertEquals("[1:f, 2:n, 3:g]", stored.toString());
		SettingsScreen settings = openSettings(main);

		settings.findViewById(R.id.btn_userdata_save).performClick();
		// The backup's name is pilzsuche_ followed by a bracketed date and a four-digit group,
		// ending in .db; exactly one such file must exist.
		File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches("pilzsuche_\\[\\d{4}-\\d\\d-\\d\\d-\\d{4}\\]\\.db"));
		assertEquals(1, saved.length);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("'" + saved[0].getName() + "' gespeichert"));

		// reset: Nein keeps everything, Ja clears the flags and the database
		settings.findViewById(R.id.btn_userdata_delete).performClick();
		// Nein leaves both the in-memory flags and the stored favourite untouched.
		Launch.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(stored, flags(main));
		assertEquals(1, new UserDatabaseHelper(app).getAllFavorites().size());
		settings.findViewById(R.id.btn_userdata_delete).performClick();
		Launch.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("'meine Notizen' gelöscht", ShadowToast.getTextOfLatestToast());
		// Ja clears the flags of every mushroom and the stored notes.
		assertTrue(flags(main).isEmpty());
		assertTrue(new UserDatabaseHelper(app).getAllNotes().isEmpty());

		// load the backup chosen in the file picker; the search returns to all mushrooms
		((EditText) main.findViewById(R.id.namefield)).setText("Stein");
		Launch.settle();
		assertTrue(main.adapter.getCount() < main.pilzArr.size());
		settings.findViewById(R.id.btn_userdata_load).performClick();
		// The pick intent is kept so the picker's result can be handed back to the settings
		// screen.
		Intent pick = shadowOf(settings).peekNextStartedActivityForResult().intent;
		FileDialog picker = Launch.follow(settings, FileDialog.class).get();
		tap(picker.getListView(), saved[0].getName());
		picker.findViewById(R.id.fdButtonSelect).performClick();
		// Delivers the picker's result intent to the settings screen, which loads the chosen file
		// and restores the baseline flags.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		Launch.settle();
		assertEquals(stored, flags(main));
		assertEquals(main.pilzArr.size(), main.adapter.getCount());

		// a file with another name is refused
		settings.onActivityResult(5566, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", "/sdcard/notizen.db"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("FEHLER: Falsche Datenbank gewählt."));
	}

	/**
	 * Collects the "text" of each picker row, in order.
	 */
	private static List<Object> rows(FileDialog picker) {
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < picker.getListView().getAdapter().getCount(); i++)
			rows.add(((Map<?, ?>) picker.getListView().getAdapter().getItem(i)).get("text"));
		return rows;
	}

	@Test
	public void filePickerListsFoldersAndDbFilesAndReturnsTheChoice() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// One folder with a .db file inside, plus one .db and one .txt at the root, so the test
		// can check which entries are listed.
		new File(root, "Backups").mkdir();
		new File(root, "Backups/alt.db").createNewFile();
		new File(root, "neu.db").createNewFile();
		new File(root, "liesmich.txt").createNewFile();
		SettingsScreen settings = openSettings(Launch.start());
		settings.findViewById(R.id.btn_userdata_load).performClick();
		Intent pick = shadowOf(settings).peekNextStartedActivityForResult().intent;
		FileDialog picker = Launch.follow(settings, FileDialog.class).get();
		View select = picker.findViewById(R.id.fdButtonSelect);
		// ".." comes first and folders end in a slash; the .txt file is not listed, and select
		// stays disabled until a file is chosen.
		assertEquals("[.., Backups/, neu.db]", rows(picker).toString());
		assertFalse(select.isEnabled());
		tap(picker.getListView(), "Backups/");
		assertEquals("[.., alt.db]", rows(picker).toString());
		tap(picker.getListView(), "..");
		// ".." goes back up, as the path label shows.
		assertEquals(root.getPath(), ((TextView) picker.findViewById(R.id.path)).getText().toString());
		tap(picker.getListView(), "Backups/");
		tap(picker.getListView(), "alt.db");
		select.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The chosen file's full path comes back under RESULT_PATH.
		assertEquals(new File(root, "Backups/alt.db").getPath(), shadowOf(picker).getResultIntent().getStringExtra("RESULT_PATH"));

		// A fresh picker built from the same intent: cancel finishes it with RESULT_CANCELED and
		// no data.
		FileDialog cancelled = org.robolectric.Robolectric.buildActivity(FileDialog.class, pick).setup().get();
		cancelled.findViewById(R.id.fdButtonCancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertNull(shadowOf(cancelled).getResultIntent());
	}
}
