/*
 * Records finds from the detail page's GPS icon in two modes and checks that they reach the user
 * database. With the GPS provider off, the icon opens a dialog whose neutral button starts the
 * find screen for a manual point, set by a tap on its map. With the provider on, the find screen
 * opens at once and a location fix fills the fields to save. After each save, backTo returns to
 * and resumes the detail page, whose icon must then be fully opaque; locationManager, fix and
 * markerTitles are also used by GpsFindsTest.
 */
package de.aldano.ultra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import org.robolectric.shadows.ShadowInstrumentation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 11: recording a find from the detail page's GPS icon. */
@RunWith(RobolectricTestRunner.class)
public class RecordFindTest {

	/**
	 * The shadow of this service is where tests switch the provider on or off and set fixes.
	 */
	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Titles of the markers the map stand-in keeps; it draws none, so they are read from its fields. */
	static List<String> markerTitles(GoogleMap map) throws ReflectiveOperationException {
		// getDeclaredField throws unless these private fields exist, which is why the method
		// declares ReflectiveOperationException.
		Field markers = GoogleMap.class.getDeclaredField("markers");
		Field options = Marker.class.getDeclaredField("options");
		Field title = MarkerOptions.class.getDeclaredField("title");
		markers.setAccessible(true);
		options.setAccessible(true);
		title.setAccessible(true);
		List<String> titles = new ArrayList<String>();
		// Each marker's options hold its title; titles come in the order of the map's list.
		for (Object marker : (List<?>) markers.get(map)) titles.add((String) title.get(options.get(marker)));
		return titles;
	}

	static Location fix(double lat, double lon) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setTime(System.currentTimeMillis());
		return loc;
	}

	/** Opens the detail page of the first result and taps its GPS icon. */
	private static void tapGpsIconOfFirstResult(PilzsucheActivity main) {
		// Enters identification, then results, opens result 0's detail page and taps its GPS icon;
		// each step settles before the next view is looked up.
		main.findViewById(R.id.btn_bestimmung).performClick();
		main.findViewById(R.id.btn_ergebnisse).performClick();
		Launch.settle();
		shadowOf(main.pilzListView).performItemClick(0);
		Launch.settle();
		main.findViewById(R.id.userdata_icon2).performClick();
		Launch.settle();
	}

	/** Back on the detail page, as the system resumes it when the find screen ends. */
	private static void backTo(PilzsucheActivity main, GpsSetterActivity gps) {
		gps.onBackPressed();
		assertTrue(gps.isFinishing());
		// Finishing the find screen does not resume the detail page by itself, so pause and resume
		// are called by hand, so that the checks after it see the page as it is after resuming.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		Launch.settle();
	}

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 80 ms apart, make a tap for the map view.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
		Launch.settle();
	}

	@Test
	public void recordsManualAndGpsFindsFromTheDetailPage() throws Exception {
		// The provider is off before launch, so the GPS icon takes the dialog path.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		PilzsucheActivity main = Launch.start();
		Pilz pilz = (Pilz) main.pilzListView.getItemAtPosition(0);
		tapGpsIconOfFirstResult(main);

		// GPS off: the dialog first, then a manual point from a map tap
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Einstellungen", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("manuelle Eingabe", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals("Abbrechen", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The neutral button takes the manual path; the find screen's title is the mushroom's name
		// up to its first comma.
		Launch.click(dialog, AlertDialog.BUTTON_NEUTRAL);
		GpsSetterActivity gps = Launch.follow(main, GpsSetterActivity.class).get();
		assertEquals(PilzsucheActivity.shortenToFirstComma(pilz.name),
				((TextView) gps.findViewById(R.id.gps_screen_title)).getText().toString());
		// Saving a marker stays disabled until the map has been tapped.
		assertFalse(gps.findViewById(R.id.gps_screen_savemarker).isEnabled());
		SupportMapFragment map = (SupportMapFragment) gps.getSupportFragmentManager().findFragmentById(R.id.gps_screen_map);
		tap(map.getView(), 40, 60);
		String lat = ((TextView) gps.findViewById(R.id.gps_screen_latitudemarker)).getText().toString();
		gps.findViewById(R.id.gps_screen_savemarker).performClick();
		UserDatabaseHelper db = new UserDatabaseHelper(main);
		ArrayList<GpsTag> tags = db.getAllGpsTagsWithMushroomID(pilz.ID);
		db.closeDB();
		assertEquals(1, tags.size());
		// The stored latitude must match the text the screen showed for the tapped point, within
		// 1e-9.
		assertEquals(Double.parseDouble(lat), tags.get(0).getLatitude(), 1e-9);
		backTo(main, gps);
		// The Pilz read from the list before the find is the same object whose hasGps is now set.
		assertTrue(pilz.hasGps);
		assertEquals(255, ((ImageView) main.findViewById(R.id.userdata_icon2)).getImageAlpha());

		// GPS on: the find screen at once, with the earlier find on the map; a fix fills and saves
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		main.findViewById(R.id.userdata_icon2).performClick();
		gps = Launch.follow(main, GpsSetterActivity.class).get();
		GoogleMap googleMap = ((SupportMapFragment) gps.getSupportFragmentManager().findFragmentById(R.id.gps_screen_map)).getMap();
		// The manual find saved above is the map's single marker.
		assertEquals(1, markerTitles(googleMap).size());
		// simulateLocation hands the fix to the screen's listener; settle lets the fields update
		// before they are read.
		shadowOf(locationManager()).simulateLocation(fix(50.1, 8.6));
		Launch.settle();
		assertEquals("50.1", ((TextView) gps.findViewById(R.id.gps_screen_latitudegps)).getText().toString());
		assertEquals("8.6", ((TextView) gps.findViewById(R.id.gps_screen_longitudegps)).getText().toString());
		gps.findViewById(R.id.gps_screen_savegps).performClick();
		db = new UserDatabaseHelper(main);
		tags = db.getAllGpsTagsWithMushroomID(pilz.ID);
		db.closeDB();
		assertEquals(2, tags.size());
		// The GPS find is the second tag for this mushroom, after the manual one.
		assertEquals(8.6, tags.get(1).getLongitude(), 1e-9);
		backTo(main, gps);
		assertEquals(255, ((ImageView) main.findViewById(R.id.userdata_icon2)).getImageAlpha());

		// left without Back (home, then the system ends it): GPS updates stop
		main.findViewById(R.id.userdata_icon2).performClick();
		// Ending the screen through pause, stop and destroy, with no Back, must still remove its
		// location listeners.
		Launch.follow(main, GpsSetterActivity.class).pause().stop().destroy();
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
	}
}
