/*
 * Robolectric tests of the detail page: they launch the app, open the results page, tap a row and
 * check what the flipper shows, its table and picture strip, the way back to the list and stepping
 * to the previous or next result. The static helpers openResults, tapResult, finishFlip and text
 * are also called by the other test classes, so changing their steps changes those tests too.
 */
package de.aldano.ultra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;
import de.aldano.detailgallery.CustGallery;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailPageTest {

	/** From the menu to the results page. */
	static void openResults(PilzsucheActivity main) {
		main.findViewById(R.id.btn_bestimmung).performClick();
		main.findViewById(R.id.btn_ergebnisse).performClick();
		Launch.settle();
	}

	/** Scrolls the shown list or grid to the row and taps it. */
	static void tapResult(AbsListView results, int position) {
		results.setSelection(position);
		Launch.settle();
		// The list holds views only for rows on screen, so the child index is position minus the
		// first visible row; if row 6 is the first one shown, child 0 is tapped.
		results.performItemClick(results.getChildAt(position - results.getFirstVisiblePosition()), position, position);
		Launch.settle();
	}

	/** Plays the page flip to its end, as drawing does on a device (Robolectric's ViewFlipper starts none). */
	static void finishFlip(PilzsucheActivity main) {
		Animation out = ((ViewFlipper) main.findViewById(R.id.viewflipper)).getOutAnimation();
		long now = AnimationUtils.currentAnimationTimeMillis();
		// Asking for the transformation at now starts the out animation, and asking again ten
		// seconds later runs it past its end, so whatever waits for the end of the flip runs.
		out.getTransformation(now, new Transformation());
		out.getTransformation(now + 10000, new Transformation());
		Launch.settle();
	}

	static String text(PilzsucheActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void tappedResultShowsItsPageAndPrevNextWrapAndBackKeepsThePlace() {
		PilzsucheActivity main = Launch.start();
		openResults(main);
		ViewFlipper pages = (ViewFlipper) main.findViewById(R.id.viewflipper);
		tapResult(main.pilzListView, 6);
		finishFlip(main);
		// Child 3 of the flipper is the detail page and child 2 the results list, as the back step
		// below checks.
		assertEquals(3, pages.getDisplayedChild());
		assertEquals("Fliegenpilz", text(main, R.id.desc_name));
		assertEquals("Amanita muscaria", text(main, R.id.desc_latein));
		assertEquals(R.drawable.giftig, shadowOf(((ImageView) main.findViewById(R.id.desc_essbaricon)).getDrawable()).getCreatedFromResId());
		TableLayout table = (TableLayout) main.findViewById(R.id.desc_tabelle);
		assertEquals(7, table.getChildCount());
		TableRow first = (TableRow) table.getChildAt(0);
		assertEquals("Hut", ((TextView) first.getChildAt(0)).getText().toString());
		assertTrue(((TextView) first.getChildAt(1)).getText().toString().startsWith("halbkugelig bis flach, 8-20 cm"));
		// front picture and the two photos of pilze.tsv
		CustGallery strip = (CustGallery) main.findViewById(R.id.desc_horizontalview);
		assertEquals(3, strip.getChildCount());
		// The third picture must begin at or right of where the second ends, so the pictures do
		// not overlap.
		assertTrue(strip.getChildAt(2).getLeft() >= strip.getChildAt(1).getRight());

		main.onBackPressed();
		finishFlip(main);
		assertEquals(2, pages.getDisplayedChild());
		// Going back keeps the list scrolled to the tapped row 6 and empties the strip.
		assertEquals(6, main.pilzListView.getFirstVisiblePosition());
		assertEquals(0, strip.getChildCount());

		main.findViewById(R.id.btn_gridtoggle).performClick();
		Launch.settle();
		// After the grid toggle the same tap helper works on the grid view.
		tapResult(main.pilzGridView, 0);
		assertEquals("Steinpilz, Herrenpilz", text(main, R.id.desc_name));
		// Previous from the first result wraps to the last one, and next then returns to the
		// first.
		main.findViewById(R.id.btn_prev_result).performClick();
		Launch.idleFor(100);
		assertEquals("Kartoffelbovist, Dickschaliger Kartoffelbovist", text(main, R.id.desc_name));
		main.findViewById(R.id.btn_next_result).performClick();
		Launch.idleFor(100);
		assertEquals("Steinpilz, Herrenpilz", text(main, R.id.desc_name));
		// This result's strip holds four pictures.
		assertEquals(4, strip.getChildCount());
	}

	@Test
	public void pageOpenedBeforeTheDatabaseIsOpenShowsNoDetails() throws Exception {
		PilzsucheActivity main = Launch.start();
		// the menu is enabled once the list is parsed; the database task may not have opened it yet
		java.lang.reflect.Field db = PilzsucheActivity.class.getDeclaredField("db");
		// Setting the private field db to null by reflection gives the state in which the database
		// task has not yet opened the database.
		db.setAccessible(true);
		db.set(main, null);
		openResults(main);
		tapResult(main.pilzListView, 6);
		assertEquals("Fliegenpilz", text(main, R.id.desc_name));
		// Without a database the name still comes from the parsed list, but the description table
		// stays empty.
		assertEquals(0, ((TableLayout) main.findViewById(R.id.desc_tabelle)).getChildCount());
	}
}
