/*
 * Shows the splash_screen layout, then after SPLASH_DURATION a Handler callback closes the splash.
 * Unless back was pressed in the meantime, it also starts PilzsucheActivity with a flip
 * transition.
 */
package de.aldano.ultra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashScreen extends Activity {
	
	
	/**
	 * Set in onBackPressed and read by the delayed callback; both run on the main thread.
	 */
	private boolean mIsBackButtonPressed;
	private static final int SPLASH_DURATION = 100; // milliseconds

	 @Override
	 public void onCreate(Bundle savedInstanceState)
	  {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.splash_screen);

		  Handler handler = new Handler();

		  // start the home screen after SPLASH_DURATION
		  handler.postDelayed(new Runnable() {
			  public void run() {
				  // finish() always runs, so the splash never stays on the back stack; the
				  // callback fires even after back, hence the flag check.
				  finish();

				  // only continue if back was not pressed during the splash
				  if (!mIsBackButtonPressed)
					  {
					  Intent intent = new Intent(SplashScreen.this,
							  PilzsucheActivity.class);
					  startActivity(intent);
					  // Flip-in Activity Animation festhalten, sowie Flip-out für über-SplashScreen Activity
					  overridePendingTransition(R.anim.flipinback, R.anim.flipoutback);
					  }
			  }
		  }, SPLASH_DURATION);
	  }

	@Override
	public void onBackPressed() {
			  mIsBackButtonPressed = true;
			  super.onBackPressed();
		  }

}
