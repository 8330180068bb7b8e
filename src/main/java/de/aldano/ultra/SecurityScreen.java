/*
 * Shows the sicherheits_screen layout and closes itself when back is pressed.
 */
package de.aldano.ultra;

import android.app.Activity;
import android.os.Bundle;

public class SecurityScreen extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState)
	  {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.sicherheits_screen);
	  }
	
	@Override
	public void onBackPressed() {
		finish();
	}
	

}
