/*
 * Shows the imprint layout; the back key just finishes the activity and returns to the previous
 * screen.
 */
package de.aldano.ultra;

import android.app.Activity;
import android.os.Bundle;

/*
 Anzeige von Impressum-Informationen
 */

public class ImpressumScreen extends Activity 
{	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.impressum_screen);
	}

	@Override
    public void onBackPressed()
	{
		finish();
	}
}
