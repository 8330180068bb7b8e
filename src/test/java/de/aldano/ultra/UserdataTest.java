/*
 * Tests the user data screen opened from the main menu, with pages for favourites, GPS and notes.
 * One test recreates the screen and checks that a single location listener remains and that its
 * fix reaches the GPS page. The other stores two favourites and a note, moves between pages by
 * swipe and by icon, and follows the GPS icon through off, searching and fix. It then deletes a
 * note and a favourite through confirm dialogs, checking both the main screen's mushroom flags and
 * the database. Finally it returns to the main screen by back and by tapping a favourite.
 */
package de.aldano.ultra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 13: my data with its favourites, GPS and notes pages. */
@RunWith(RobolectricTestRunner.class)
public class UserdataTest {

	static UserdataScreen openUserdata(PilzsucheActivity main) {
		main.findViewById(R.id.btn_userdata).performClick();
		return Launch.follow(main, UserdataScreen.class).get();
	}

	/**
	 * Gives the resource ID the icon's drawable was created from, so the test can tell which image
	 * is shown.
	 */
	private static int shownResource(ImageView icon) {
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Checks the pager's current page and that only the matching tab marker is visible.
	 */
	private static void assertPage(UserdataScreen screen, int page) {
		assertEquals(page, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
		int[] tabs = { R.id.first_tab, R.id.second_tab, R.id.third_tab };
		for (int i = 0; i < 3; i++) {
			assertEquals(i == page ? View.VISIBLE : View.INVISIBLE, screen.findViewById(tabs[i]).getVisibility());
		}
	}

	@Test
	public void afterRotationOneGpsListenerFeedsTheFindsPage() {
		shadowOf(RecordFindTest.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		PilzsucheActivity main = Launch.start();
		main.findViewById(R.id.btn_userdata).performClick();
		// recreate rebuilds the activity; exactly one location listener must be registered
		// afterwards.
		UserdataScreen screen = Launch.follow(main, UserdataScreen.class).recreate().get();
		assertEquals(1, shadowOf(RecordFindTest.locationManager()).getLocationUpdateListeners().size());
		// Sets the last known location as well as simulating the update.
		shadowOf(RecordFindTest.locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, RecordFindTest.fix(50.01, 10.0));
		shadowOf(RecordFindTest.locationManager()).simulateLocation(RecordFindTest.fix(50.01, 10.0));
		Launch.settle();
		assertEquals("50.01", ((TextView) screen.findViewById(R.id.gps_screen_latitudegps)).getText().toString());
	}

	@Test
	public void myDataPagesGpsIconFavouritesNotesAndBack() {
		UserDatabaseHelper db = new UserDatabaseHelper(RuntimeEnvironment.getApplication());
		db.createFavorite(new Favorite(1));
		db.createFavorite(new Favorite(2));
		db.createNote(new Note(3, "unter Buchen"));
		db.closeDB();
		// GPS is off before launch, so the icon starts in its off state.
		shadowOf(RecordFindTest.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		PilzsucheActivity main = Launch.start();
		UserdataScreen screen = openUserdata(main);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);

		// pages by swipes and icons
		assertPage(screen, 0);
		// A fake drag to the left by 70% of the width moves to the next page.
		pager.beginFakeDrag();
		pager.fakeDragBy(-pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		Launch.settle();
		assertPage(screen, 1);
		screen.findViewById(R.id.user_data_icon3).performClick();
		assertPage(screen, 2);
		screen.findViewById(R.id.user_data_icon1).performClick();
		assertPage(screen, 0);

		// GPS icon: off, searching, fix; long press opens the location settings
		ImageView gpsIcon = (ImageView) screen.findViewById(R.id.user_data_icon2);
		assertEquals(R.drawable.user_gps_off, shownResource(gpsIcon));
		// Enabling the provider without a fix shows the animated searching icon; a fix then shows
		// the steady icon, and disabling brings back the off icon.
		shadowOf(RecordFindTest.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Launch.settle();
		assertTrue(gpsIcon.getDrawable() instanceof AnimationDrawable);
		shadowOf(RecordFindTest.locationManager()).simulateLocation(RecordFindTest.fix(50, 10));
		Launch.settle();
		assertEquals(R.drawable.user_gps, shownResource(gpsIcon));
		shadowOf(RecordFindTest.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Launch.settle();
		assertEquals(R.drawable.user_gps_off, shownResource(gpsIcon));
		// The long press is consumed and starts the system location settings.
		assertTrue(gpsIcon.performLongClick());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

		// notes: the text, long press deletes after Ok
		ListView notes = (ListView) screen.findViewById(R.id.list_notes);
		// Builds row 0 straight from the adapter to check the note text.
		View row = notes.getAdapter().getView(0, null, notes);
		assertEquals("unter Buchen", ((TextView) row.findViewById(R.id.txtNotesText)).getText().toString());
		// Calls the listener directly. After Ok the list is empty, mushroom 3 loses its note flag,
		// and the database holds no notes.
		notes.getOnItemLongClickListener().onItemLongClick(notes, row, 0, 0);
		Launch.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, notes.getAdapter().getCount());
		assertFalse(main.pilzArr.get(3).hasNote);
		// A fresh helper reads the stored data; it is reused below and closed at the end.
		db = new UserDatabaseHelper(main);
		assertTrue(db.getAllNotes().isEmpty());

		// favourites: long press removes after Ok, a tap opens the description on the main screen
		ListView favs = (ListView) screen.findViewById(R.id.list_favorites);
		assertEquals(2, favs.getAdapter().getCount());
		// Removing the first favourite, mushroom 1, leaves one row, clears that mushroom's flag
		// and leaves one stored favourite.
		favs.getOnItemLongClickListener().onItemLongClick(favs, null, 0, 0);
		Launch.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, favs.getAdapter().getCount());
		assertFalse(main.pilzArr.get(1).isFavourite);
		assertEquals(1, db.getAllFavorites().size());
		db.closeDB();

		// back restores the menu; a favourite's tap opens its description on the main screen
		assertNull(((ImageView) main.findViewById(R.id.logo_image)).getDrawable());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		Launch.idleFor(300);
		assertNotNull(((ImageView) main.findViewById(R.id.logo_image)).getDrawable());
		screen = openUserdata(main);
		favs = (ListView) screen.findViewById(R.id.list_favorites);
		// The remaining favourite is mushroom 2. Tapping it finishes this screen, and after 100 ms
		// the main screen shows its description.
		shadowOf(favs).performItemClick(0);
		assertTrue(screen.isFinishing());
		Launch.idleFor(100);
		assertEquals(main.pilzArr.get(2).name, ((TextView) main.findViewById(R.id.desc_name)).getText().toString());
	}
}
