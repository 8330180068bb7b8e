/*
 * Drives the note dialog on the first result's detail page through create, edit, cancel and
 * delete, reading the stored note back from the user database after each step. The note icon's
 * alpha and the list's note mini-icon follow whether a note is stored.
 */
package de.aldano.ultra;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NoteTest {

	/**
	 * Returns the stored text for a mushroom id; when no note is stored the text is null, which
	 * the test asserts.
	 */
	static String stored(PilzsucheActivity main, int id) {
		UserDatabaseHelper db = new UserDatabaseHelper(main);
		String text = db.getNote(id).getText();
		db.closeDB();
		return text;
	}

	/** Opens the note dialog, taps the first button, types the text and taps the last button. */
	static AlertDialog note(PilzsucheActivity main, int first, String text, int last) {
		main.findViewById(R.id.userdata_icon3).performClick();
		Launch.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.notes_titleText)).getText().toString().startsWith("Notiz - "));
		dialog.findViewById(first).performClick();
		EditText edit = (EditText) dialog.findViewById(R.id.notes_editText);
		assertEquals(View.VISIBLE, edit.getVisibility());
		// A null text leaves whatever the edit field already holds, as in the edit-then-back and
		// delete steps.
		if (text != null) edit.setText(text);
		dialog.findViewById(last).performClick();
		Launch.settle();
		assertFalse(dialog.isShowing());
		return dialog;
	}

	@Test
	public void noteIsCreatedEditedAndDeletedAndEmptyTextSavesNothing() {
		PilzsucheActivity main = Launch.start();
		DetailPageTest.openResults(main);
		DetailPageTest.tapResult(main.pilzListView, 0);
		ImageView icon = (ImageView) main.findViewById(R.id.userdata_icon3);

		// Saving an empty text stores no note, so the icon stays dimmed at alpha 50, as it is with
		// no note.
		note(main, R.id.btn_notes_new, "", R.id.btn_notes_ok);
		assertNull(stored(main, 0));
		assertEquals(50, icon.getImageAlpha());

		note(main, R.id.btn_notes_new, "Unter Fichten am Waldweg", R.id.btn_notes_ok);
		assertEquals("Unter Fichten am Waldweg", stored(main, 0));
		assertEquals(255, icon.getImageAlpha());
		assertEquals(View.VISIBLE, FavouriteTest.miniIcon(main, 0, R.id.imgListIconNote));

		DetailPageTest.tapResult(main.pilzListView, 0);
		// Edit shows the stored text both as display text and prefilled in the field; Back leaves
		// the stored note unchanged.
		AlertDialog dialog = note(main, R.id.btn_notes_edit, null, R.id.btn_notes_back);
		assertEquals("Unter Fichten am Waldweg", ((TextView) dialog.findViewById(R.id.notes_displayTextInside)).getText().toString());
		assertEquals("Unter Fichten am Waldweg", ((EditText) dialog.findViewById(R.id.notes_editText)).getText().toString());
		note(main, R.id.btn_notes_edit, "Zwei Stück", R.id.btn_notes_ok);
		assertEquals("Zwei Stück", stored(main, 0));

		// Deleting removes the note, dims the icon again and hides the list's mini-icon.
		note(main, R.id.btn_notes_edit, null, R.id.btn_notes_delete);
		assertNull(stored(main, 0));
		assertEquals(50, icon.getImageAlpha());
		assertEquals(View.GONE, FavouriteTest.miniIcon(main, 0, R.id.imgListIconNote));
	}
}
