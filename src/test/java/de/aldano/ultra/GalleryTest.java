package de.aldano.ultra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import de.aldano.detailgallery.CustGallery;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/** A finger put down at x1 and lifted at x2 (a tap when both are equal). */
	static void touch(View view, float x1, float x2) {
		long t = SystemClock.uptimeMillis();
		// Down, a move halfway, a move to x2 and up at x2 form one gesture with down time t and y
		// at 50; when x1 equals x2 nothing moves, which reads as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x2, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, 50, 0));
		Launch.idleFor(400);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String copyright(GalleryActivity gallery) {
		gallery.findViewById(R.id.gallery_button_copyright).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String shown = ((TextView) dialog.findViewById(R.id.copyright_autor)).getText() + ", "
				+ ((TextView) dialog.findViewById(R.id.copyright_ort)).getText() + ", "
				+ ((TextView) dialog.findViewById(R.id.copyright_lizenz)).getText();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return shown;
	}

	@Test
	public void tappedPhotoOpensTheGalleryWhichWrapsCreditsAndHidesItsBars() {
		PilzsucheActivity main = Launch.start();
		DetailPageTest.openResults(main);
		DetailPageTest.tapResult(main.pilzListView, 0);
		CustGallery strip = (CustGallery) main.findViewById(R.id.desc_horizontalview);
		View photo = strip.getChildAt(2);
		touch(strip, photo.getLeft() + 10, photo.getLeft() + 10);
		ActivityController<GalleryActivity> controller = Launch.follow(main, GalleryActivity.class);
		GalleryActivity gallery = controller.get();
		// Tapping the third strip child opens the gallery at 3 / 4, the position shown 1-based out
		// of four photos.
		assertEquals("3 / 4", text(gallery, R.id.gallery_position_text));
		assertEquals("Steinpilz, Herrenpilz", text(gallery, R.id.gallery_header_text));
		assertEquals(R.drawable.hervorragend, shadowOf(((ImageView) gallery.findViewById(R.id.gallery_essbarkeit)).getDrawable()).getCreatedFromResId());
		assertEquals("Jonas Tannwald, Kassel, CC BY 3.0", copyright(gallery));

		// Two steps right from 3 go to 4 and then wrap around to 1.
		gallery.findViewById(R.id.gallery_button_right).performClick();
		gallery.findViewById(R.id.gallery_button_right).performClick();
		assertEquals("1 / 4", text(gallery, R.id.gallery_position_text));
		// Left from 1 wraps around to 4.
		gallery.findViewById(R.id.gallery_button_left).performClick();
		assertEquals("4 / 4", text(gallery, R.id.gallery_position_text));
		assertEquals("Paul Eichhorst, Rostock, Alle Rechte vorbehalten", copyright(gallery));
		View image = gallery.findViewById(R.id.gallery_image);
		// A swipe from x 300 to 50 moves forward and wraps 4 to 1; the swipe back from 50 to 300
		// returns to 4.
		touch(image, 300, 50);
		assertEquals("1 / 4", text(gallery, R.id.gallery_position_text));
		touch(image, 50, 300);
		assertEquals("4 / 4", text(gallery, R.id.gallery_position_text));
		// A tap in place hides both header and footer.
		touch(image, 150, 150);
		assertEquals(View.GONE, gallery.findViewById(R.id.gallery_header).getVisibility());
		assertEquals(View.GONE, gallery.findViewById(R.id.gallery_footer).getVisibility());

		// Recreating the activity keeps both the position and the hidden bars, and the next tap
		// shows the bars again.
		gallery = controller.recreate().get();
		assertEquals("4 / 4", text(gallery, R.id.gallery_position_text));
		assertEquals(View.GONE, gallery.findViewById(R.id.gallery_footer).getVisibility());
		touch(gallery.findViewById(R.id.gallery_image), 150, 150);
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_header).getVisibility());
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_footer).getVisibility());

		// a drag moves the strip without opening a photo; a tap then finds the photo under the finger
		touch(strip, 200, 50);
		assertNull(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
		// After the drag, a tap at 170 opens the gallery with position 2, so the tap is mapped to
		// the photo now under the finger.
		touch(strip, 170, 170);
		assertEquals(2, Launch.follow(main, GalleryActivity.class).get().getIntent().getIntExtra("position", -1));
	}

	@Test
	public void highMemoryStripOpensTheGalleryAtThePhoto() {
		// With highMem set to on in PreferencesFile before launch, the detail page fills the plain
		// LinearLayout, and the CustGallery stays empty.
		RuntimeEnvironment.getApplication().getSharedPreferences("PreferencesFile", 0).edit().putString("highMem", "on").commit();
		PilzsucheActivity main = Launch.start();
		DetailPageTest.openResults(main);
		DetailPageTest.tapResult(main.pilzListView, 0);
		LinearLayout strip = (LinearLayout) main.findViewById(R.id.desc_scrollviewlayout);
		assertEquals(4, strip.getChildCount());
		assertEquals(0, ((CustGallery) main.findViewById(R.id.desc_horizontalview)).getChildCount());
		// Each child opens the gallery at its own index, shown 1-based: child 2 gives 3 / 4 and
		// child 0 gives 1 / 4.
		strip.getChildAt(2).performClick();
		assertEquals("3 / 4", text(Launch.follow(main, GalleryActivity.class).get(), R.id.gallery_position_text));
		strip.getChildAt(0).performClick();
		assertEquals("1 / 4", text(Launch.follow(main, GalleryActivity.class).get(), R.id.gallery_position_text));
	}
}
