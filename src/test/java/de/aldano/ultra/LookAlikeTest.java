/*
 * Walks from a result's detail page into one of its look-alikes and back. The confusion button
 * opens a dialog that lists the look-alikes, each with its name and picture. Choosing one shows it
 * in look-alike mode, where the user-data icons and result paging are hidden and its own
 * look-alikes can be listed. The back button then restores the earlier detail page.
 */
package de.aldano.ultra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LookAlikeTest {

	@Test
	public void chosenLookAlikeOpensInLookAlikeModeAndBackReturns() {
		PilzsucheActivity main = Launch.start();
		DetailPageTest.openResults(main);
		DetailPageTest.tapResult(main.pilzListView, 4);
		assertEquals("Grüner Knollenblätterpilz", DetailPageTest.text(main, R.id.desc_name));

		main.findViewById(R.id.btn_confusion).performClick();
		Launch.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter rows = dialog.getListView().getAdapter();
		// Result 4 lists two look-alikes; each row holds the full name and a picture.
		assertEquals(2, rows.getCount());
		View row = rows.getView(1, null, dialog.getListView());
		assertEquals("Kartoffelbovist, Dickschaliger Kartoffelbovist", ((TextView) row.findViewById(R.id.txtListText)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.imgListIcon)).getDrawable());
		shadowOf(dialog).clickOnItem(0);
		// The chosen look-alike is shown only after delayed work on the main thread, so 100 ms are
		// let pass first.
		Launch.idleFor(100);
		assertEquals("Wiesen-Champignon, Feld-Egerling", DetailPageTest.text(main, R.id.desc_name));
		for (int id : new int[] { R.id.userdata_icon1, R.id.userdata_icon2, R.id.userdata_icon3, R.id.btn_prev_result, R.id.btn_next_result })
			assertEquals(View.GONE, main.findViewById(id).getVisibility());
		// the confusion button lists the shown look-alike's own look-alikes
		main.findViewById(R.id.btn_confusion).performClick();
		Launch.settle();
		AlertDialog own = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Doppelgänger von Wiesen-Champignon", shadowOf(own).getTitle().toString());
		assertEquals(1, own.getListView().getAdapter().getCount());
		own.dismiss();

		main.findViewById(R.id.btn_doppelgaenger_back).performClick();
		Launch.idleFor(100);
		assertEquals("Grüner Knollenblätterpilz", DetailPageTest.text(main, R.id.desc_name));
		assertEquals(View.GONE, main.findViewById(R.id.btn_doppelgaenger_back).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_next_result).getVisibility());
		// Child 3 of the flipper is the detail page; going back leaves it there with paging shown
		// again.
		assertEquals(3, ((android.widget.ViewFlipper) main.findViewById(R.id.viewflipper)).getDisplayedChild());
	}
}
