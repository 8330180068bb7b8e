package de.aldano.ultra;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Button;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as the launcher does and waits for the work it hands to other threads. */
final class Launch {

	private Launch() {
	}

	/**
	 * Starts SplashScreen with the launcher's intent and, after its 100 ms, the activity it opens.
	 * The app's statics start as in a new process.
	 */
	static ActivityController<PilzsucheActivity> launch() {
		PilzsucheActivity.doppelgaengerPilz = null;
		PilzsucheActivity.gpsPilz = null;
		PilzsucheActivity.gpsWasSet = false;
		PilzsucheActivity.obbFilePath = null;
		PilzsucheActivity.obbMountPath = null;
		PilzsucheActivity.obbFileMounted = false;
		LayoutOne.durchmesserFiltern = false;
		LayoutOne.durchmesserVon = 1;
		LayoutOne.durchmesserBis = 25;
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("de.aldano.ultra");
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return follow(splash, PilzsucheActivity.class);
	}

	/** launch(), accepts the safety notice where it shows, and waits until loading has ended. */
	static PilzsucheActivity start() {
		PilzsucheActivity main = launch().get();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		if (notice != null && notice.isShowing()) click(notice, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> ((Button) main.findViewById(R.id.btn_bestimmung)).isEnabled()
				&& main.adapter.getCount() > 0);
		return main;
	}

	/** Builds and resumes the activity that `from` started last, with its intent. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", next != null);
		assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(type.getName()));
		ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
		settle();
		return controller;
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		settle();
	}

	/** Runs what the main thread, the AsyncTasks and the other worker threads have to do until all is quiet. */
	static void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int quiet = 0, i = 0; quiet < 3 && i < 300; i++) {
			FutureTask<Void> barrier = new FutureTask<Void>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(barrier);
			try {
				barrier.get(20, TimeUnit.SECONDS);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			looper.idle();
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			quiet = looper.isIdle() ? quiet + 1 : 0;
		}
		looper.idle();
	}

	/** settle()s until the condition holds, for at most 20 s. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		settle();
		while (!condition.getAsBoolean()) {
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			settle();
		}
	}

	/** Runs the action and checks that it ends the process; a security manager stops System.exit. */
	@SuppressWarnings("removal")
	static void assertExits(Runnable action) {
		class Exit extends SecurityException {
		}
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit();
			}
		});
		try {
			action.run();
			fail("the app did not end");
		} catch (Exit expected) {
		} finally {
			System.setSecurityManager(before);
		}
	}

	/** Lets the delayed work of the next ms run, e.g. a page rebuilt 100 ms after a tap. */
	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}
}
