/*
 * Exercises the finds page of the user-data screen with three seeded finds: its list in date,
 * mushroom and distance order, the map of finds whose marker is on, a GPS refresh that recomputes
 * distances, deletion by long press, and marker toggles stored in the user database. Each list
 * test must call startWithFinds first, because it sets screen and list, which rows, active and
 * click then read. rows flattens the whole list into one string so that a complete ordering can be
 * compared in a single assertion.
 */
package de.aldano.ultra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 14: the GPS finds page of my data. */
@RunWith(RobolectricTestRunner.class)
public class GpsFindsTest {

	/**
	 * Set by startWithFinds and read by the helpers below, so both are null until a test has
	 * called it.
	 */
	private UserdataScreen screen;
	private ListView list;

	/** Finds: A (mushroom 2, 2024-09-01, at the fix), B (mushroom 1, 2024-10-01, 0.01° north, marker off), C (mushroom 2, 2024-10-01, 0.0105° east). */
	private PilzsucheActivity startWithFinds(boolean fix) {
		// The finds are stored before the app starts, so loading already sees them.
		UserDatabaseHelper db = new UserDatabaseHelper(RuntimeEnvironment.getApplication());
		db.createGpsTag(new GpsTag(-1, 2, true, "2024-09-01", "10:00:00", 50.0, 10.0, "A", "", 2));
		db.createGpsTag(new GpsTag(-1, 1, false, "2024-10-01", "11:00:00", 50.01, 10.0, "B", "", 1));
		db.createGpsTag(new GpsTag(-1, 2, true, "2024-10-01", "12:00:00", 50.0, 10.0105, "C", "", 2));
		db.closeDB();
		// The provider is on in both cases; without a fix every distance shows "-", as
		// orderingsByDateMushroomAndDistance and markerTogglesAreStored expect.
		shadowOf(RecordFindTest.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		if (fix) shadowOf(RecordFindTest.locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, RecordFindTest.fix(50.0, 10.0));
		PilzsucheActivity main = Launch.start();
		screen = UserdataTest.openUserdata(main);
		// The second icon of the user-data screen opens the finds page; settle lets it build its
		// list before gps_list is read.
		screen.findViewById(R.id.user_data_icon2).performClick();
		Launch.settle();
		list = (ListView) screen.findViewById(R.id.gps_list);
		return main;
	}

	/** The rows as "text|distance|marker" (headers as their text). */
	private String rows() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built afresh with no view to reuse, and only the fields its layout has
			// are appended: a header gives just its text, a date-order find row gives name,
			// distance and marker.
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] { R.id.gpslistitem_date_header_text, R.id.gpslistitem_mushroom_header_text,
					R.id.gpslistitem_name, R.id.gpslistitem_date, R.id.gpslistitem_distance }) {
				View v = row.findViewById(id);
				if (v != null) s.append(((TextView) v).getText()).append('|');
			}
			View marker = row.findViewById(R.id.gpslistitem_marker);
			// The marker state is read from the resource the drawable was created from; header
			// rows have no marker view and add nothing here.
			if (marker != null) s.append(shadowOf(((android.widget.ImageView) marker).getDrawable()).getCreatedFromResId() == R.drawable.marker_on ? "on" : "off");
			s.append(' ');
		}
		// trim drops the space left after the last row.
		return s.toString().trim();
	}

	private String active() {
		UserDatabaseHelper db = new UserDatabaseHelper(RuntimeEnvironment.getApplication());
		StringBuilder s = new StringBuilder();
		// Titles are joined with no separator in the order the database returns them, e.g. "BC"
		// once A is off.
		for (GpsTag t : db.getActiveGpsPositions()) s.append(t.getTitle());
		db.closeDB();
		return s.toString();
	}

	private void click(int position) {
		shadowOf(list).performItemClick(position);
		Launch.settle();
	}

	@Test
	public void findsPageListsMapsRefreshesAndDeletes() throws Exception {
		PilzsucheActivity main = startWithFinds(true);
		// Newest date first, under date headers. B lies 0.01° north, about 1112 m, shown truncated
		// to ten metres as 1,11km; C is about 752 m east; A sits at the fix.
		assertEquals("2024-10-01| B|1,11km|off C|752m|on 2024-09-01| A|0m|on", rows());

		screen.findViewById(R.id.btn_gps_showmap).performClick();
		Launch.settle();
		GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Only finds with their marker on reach the map, so B is missing.
		assertEquals("[A, C]", RecordFindTest.markerTitles(map).toString());
		screen.findViewById(R.id.btn_gps_showlist).performClick();
		// on a device that gave no map the map button shows the empty map view
		for (android.support.v4.app.Fragment page : screen.getSupportFragmentManager().getFragments())
			if (page instanceof UserpageTwo) {
				((UserpageTwo) page).map = null;
				// With the page's map field cleared, the map button must still switch to the map
				// view; the field is restored so the later steps see the map again.
				screen.findViewById(R.id.btn_gps_showmap).performClick();
				assertEquals(View.VISIBLE, screen.findViewById(R.id.gps_map).getVisibility());
				((UserpageTwo) page).map = map;
			}
		screen.findViewById(R.id.btn_gps_showlist).performClick();

		// A new fix at B's spot, read by the refresh button: B drops to 0m and C becomes about
		// √(1112² + 752²) ≈ 1342 m, shown as 1,34km.
		shadowOf(RecordFindTest.locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, RecordFindTest.fix(50.01, 10.0));
		screen.findViewById(R.id.btn_refreshGPS).performClick();
		Launch.settle();
		assertEquals("50.01", ((TextView) screen.findViewById(R.id.gps_screen_latitudegps)).getText().toString());
		assertEquals("2024-10-01| B|0m|off C|1,34km|on 2024-09-01| A|1,11km|on", rows());

		assertTrue(main.pilzArr.get(1).hasGps);
		// Position 1 is B, under the header at 0; confirming deletes it, and since mushroom 1 then
		// has no find left, its hasGps turns false.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		Launch.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("2024-10-01| C|1,34km|on 2024-09-01| A|1,11km|on", rows());
		assertFalse(main.pilzArr.get(1).hasGps);
		UserDatabaseHelper db = new UserDatabaseHelper(main);
		assertNull(db.getGpsTag(2)); // B
		db.closeDB();
		// Position 1 is now C; mushroom 2 still has A, so its hasGps stays true after C is
		// deleted.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		Launch.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.pilzArr.get(2).hasGps);
	}

	@Test
	public void orderingsByDateMushroomAndDistance() {
		startWithFinds(false);
		screen.findViewById(R.id.btn_gps_sorting_distance).performClick();
		// Without a fix every distance shows "-" and distance order keeps A, B, C.
		assertEquals("A|-|on B|-|off C|-|on", rows());
		shadowOf(RecordFindTest.locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, RecordFindTest.fix(50.011, 10.0));
		screen.findViewById(R.id.btn_gps_sorting_distance).performClick();
		// The fix is 0.001° north of B: B about 111 m, A about 1223 m (1,22km), C about 1436 m
		// (1,43km), listed ascending.
		assertEquals("B|111m|off A|1,22km|on C|1,43km|on", rows());
		screen.findViewById(R.id.btn_gps_sorting_mushroom).performClick();
		String m1 = PilzsucheActivity.shortenToFirstComma(UserdataScreen.pilzArr.get(1).name);
		String m2 = PilzsucheActivity.shortenToFirstComma(UserdataScreen.pilzArr.get(2).name);
		// Mushroom order puts a header with the shortened mushroom name above its finds, whose
		// rows show the date instead of the name; under mushroom 2, A comes before C, and C's row
		// carries no header of its own.
		assertEquals(m1 + "| 2024-10-01|111m|off " + m2 + "| 2024-09-01|1,22km|on 2024-10-01|1,43km|on", rows());
		screen.findViewById(R.id.btn_gps_sorting_date).performClick();
		assertEquals("2024-10-01| B|111m|off C|1,43km|on 2024-09-01| A|1,22km|on", rows());
	}

	@Test
	public void markerTogglesAreStored() {
		startWithFinds(false);
		// Positions in date order: 0 header 2024-10-01, 1 B, 2 C, 3 header 2024-09-01, 4 A;
		// tapping a find row flips its marker.
		click(1); // B on
		assertEquals("ABC", active());
		click(4); // A off
		assertEquals("BC", active());
		click(3); // header 2024-09-01: only A
		assertEquals("2024-10-01| B|-|off C|-|off 2024-09-01| A|-|on", rows());
		assertEquals("A", active());
		screen.findViewById(R.id.btn_gps_sorting_maker).performClick(); // some off: all on
		assertEquals("ABC", active());
		assertEquals("2024-10-01| B|-|on C|-|on 2024-09-01| A|-|on", rows());
		screen.findViewById(R.id.btn_gps_sorting_maker).performClick(); // all on: all off
		assertEquals("", active());
		// In mushroom order the positions are 0 header mushroom 1, 1 B, 2 header mushroom 2, 3 A,
		// 4 C, which is why position 4 is now C.
		screen.findViewById(R.id.btn_gps_sorting_mushroom).performClick();
		click(2); // header of mushroom 2: only A and C
		assertEquals("AC", active());
		click(4); // C off, under its mushroom
		assertEquals("A", active());
	}

	@Test
	public void distancesKeepTheirTenMetreDigits() {
		UserpageTwo page = new UserpageTwo();
		// Below 1000 the value stays in metres; from 1000 it becomes kilometres with two decimals
		// and a comma, dropping the metres below ten, so 1239 gives 1,23km rather than being
		// rounded, and 1050 keeps its zero as 1,05km.
		assertEquals("999m", page.metersToString(999));
		assertEquals("1,00km", page.metersToString(1000));
		assertEquals("1,05km", page.metersToString(1050));
		assertEquals("1,23km", page.metersToString(1239));
		assertEquals("12,34km", page.metersToString(12345));
	}
}
