/*
 * Shows the help layout; the back key just finishes the activity and returns to the previous
 * screen.
 */
package de.aldano.ultra;

import android.app.Activity;
import android.os.Bundle;

/*
 Anzeige hilfreicher Informationen zu Bedienung
 */

public class HelpScreen extends Activity 
{	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hilfe_screen);
	}

	@Override
    public void onBackPressed()
	{
		finish();
	}
}
