/*
 * Checks that the splash screen leads to the main screen. Pressing back during the splash finishes
 * it without starting another activity, even after 100 ms of main-looper time.
 */
package de.aldano.ultra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void splashOpensMainScreen() {
		PilzsucheActivity main = Launch.launch().get();
		assertNotNull(main.findViewById(R.id.viewflipper));
	}

	@Test
	public void backDuringSplashOpensNothing() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertNotNull(splash.findViewById(R.id.splashscr));
		splash.onBackPressed();
		// Runs 100 ms of delayed work so any pending activity start would show up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(splash.isFinishing());
	}
}
