/*
 * Checks the safety notice shown at launch. It must be modal. Its positive button stores the skip
 * checkbox's state under "skipMessage" in the app's shared preferences, and that value decides
 * whether the next launch shows the notice again. Its negative button ends the app.
 */
package de.aldano.ultra;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.CheckBox;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SafetyNoticeTest {

	/**
	 * Reads the stored choice; null means nothing was saved yet.
	 */
	private static String skipMessage() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(PilzsucheActivity.PREFS_NAME, Context.MODE_PRIVATE)
				.getString("skipMessage", null);
	}

	@Test
	public void acceptStoresTheCheckboxAndTickedSkipsTheNextStart() {
		Launch.launch();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals("Achtung!", shadowOf(notice).getTitle().toString());
		assertFalse(shadowOf(notice).isCancelable());
		Launch.click(notice, AlertDialog.BUTTON_POSITIVE);
		assertEquals("NOT checked", skipMessage());

		// Reset so the next lookup sees only dialogs from the new launch.
		ShadowAlertDialog.reset();
		Launch.launch();
		notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("shows again", notice.isShowing());
		((CheckBox) notice.findViewById(R.id.skip)).setChecked(true);
		Launch.click(notice, AlertDialog.BUTTON_POSITIVE);
		assertEquals("checked", skipMessage());

		ShadowAlertDialog.reset();
		Launch.launch();
		// After an accept with the box ticked, no dialog appears at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void beendenEndsTheApp() {
		PilzsucheActivity main = Launch.launch().get();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button runs inside Launch.assertExits, and afterwards the activity must be
		// finishing.
		Launch.assertExits(() -> Launch.click(notice, AlertDialog.BUTTON_NEGATIVE));
		assertTrue(main.isFinishing());
	}

	private static ShadowAlertDialog shadowOf(AlertDialog dialog) {
		return org.robolectric.Shadows.shadowOf(dialog);
	}
}
