/*
 * Checks the main menu's buttons and the Back path. The help, safety and imprint screens are
 * started, identified by the start of a title text and closed with Back. User data and settings
 * are checked only by the intent their click starts. Exit, and Back on the menu, must end the
 * process, which Launch.assertExits catches so the JVM keeps running.
 */
package de.aldano.ultra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import android.widget.ViewFlipper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * follow fails unless the click started exactly the given class, so a button that opens the
	 * wrong screen is caught there.
	 */
	private static void assertOpensAndBackCloses(PilzsucheActivity main, int button, Class<? extends Activity> screen, int text, String title) {
		main.findViewById(button).performClick();
		Activity opened = Launch.follow(main, screen).get();
		assertTrue(((TextView) opened.findViewById(text)).getText().toString().startsWith(title));
		opened.onBackPressed();
		assertTrue(opened.isFinishing());
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		PilzsucheActivity main = Launch.start();
		assertOpensAndBackCloses(main, R.id.btn_hilfe, HelpScreen.class, R.id.TextView01, "Hilfe");
		assertOpensAndBackCloses(main, R.id.btn_security, SecurityScreen.class, R.id.TextView02, "Sicherheit");
		assertOpensAndBackCloses(main, R.id.btn_impressum, ImpressumScreen.class, R.id.TextView03, "Impressum");

		main.findViewById(R.id.btn_userdata).performClick();
		assertEquals(UserdataScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btn_settings).performClick();
		assertEquals(SettingsScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Launch.assertExits(() -> main.findViewById(R.id.btn_menuexit).performClick());
	}

	@Test
	public void backStepsFromDetailToMenuAndEnds() {
		PilzsucheActivity main = Launch.start();
		ViewFlipper pages = (ViewFlipper) main.findViewById(R.id.viewflipper);
		main.findViewById(R.id.btn_bestimmung).performClick();
		main.findViewById(R.id.btn_ergebnisse).performClick();
		Launch.settle();
		shadowOf(main.pilzListView).performItemClick(0);
		Launch.settle();
		assertEquals(3, pages.getDisplayedChild());
		// From the detail page (child 3) each Back steps one page down until the menu (child 0);
		// one more Back ends the app.
		for (int page = 2; page >= 0; page--) {
			main.onBackPressed();
			Launch.settle();
			assertEquals(page, pages.getDisplayedChild());
		}
		Launch.assertExits(main::onBackPressed);
		assertTrue(main.isFinishing());
	}
}
