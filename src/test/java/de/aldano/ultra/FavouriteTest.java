/*
 * Robolectric test of the favourite icon on the detail page: a tap adds or removes the shown
 * mushroom in the user database, the icon's alpha shows the state, and the results list shows or
 * hides a small favourite icon on that row. stored reads the database through a helper of its own,
 * which it closes after the read.
 */
package de.aldano.ultra;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

	static List<Favorite> stored(PilzsucheActivity main) {
		UserDatabaseHelper db = new UserDatabaseHelper(main);
		List<Favorite> favs = db.getAllFavorites();
		db.closeDB();
		return favs;
	}

	/** Goes back to the results and returns the visibility of the row's mini icon. */
	static int miniIcon(PilzsucheActivity main, int position, int icon) {
		main.onBackPressed();
		DetailPageTest.finishFlip(main);
		View row = main.pilzListView.getChildAt(position - main.pilzListView.getFirstVisiblePosition());
		return row.findViewById(icon).getVisibility();
	}

	@Test
	public void favouriteToggleIsStoredAndShownInTheResults() {
		PilzsucheActivity main = Launch.start();
		DetailPageTest.openResults(main);
		DetailPageTest.tapResult(main.pilzListView, 2);
		ImageView fav = (ImageView) main.findViewById(R.id.userdata_icon1);
		// Alpha 50 marks a mushroom that is not a favourite and 255 one that is.
		assertEquals(50, fav.getImageAlpha());

		fav.performClick();
		assertEquals(255, fav.getImageAlpha());
		assertEquals("zu Favoriten hinzugefügt", ShadowToast.getTextOfLatestToast());
		assertEquals(1, stored(main).size());
		// The stored favourite has id 2, the mushroom tapped at row 2 of the list.
		assertEquals(2, stored(main).get(0).getId());
		assertEquals(View.VISIBLE, miniIcon(main, 2, R.id.imgListIconFav));

		DetailPageTest.tapResult(main.pilzListView, 2);
		assertEquals(255, fav.getImageAlpha());
		fav.performClick();
		assertEquals(50, fav.getImageAlpha());
		assertEquals("aus Favoriten gelöscht", ShadowToast.getTextOfLatestToast());
		assertTrue(stored(main).isEmpty());
		UserDatabaseHelper db = new UserDatabaseHelper(main);
		// After removal, getFavorite returns null for that id.
		assertNull(db.getFavorite(2));
		db.closeDB();
		assertEquals(View.GONE, miniIcon(main, 2, R.id.imgListIconFav));
	}
}
