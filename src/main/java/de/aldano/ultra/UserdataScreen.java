/*
 * Shows the user's saved data on three swipeable pages (favourites, GPS, notes) and keeps the GPS
 * icon in the title bar matched to the state of the GPS provider. Swipes and icon taps both go
 * through the ViewPager, and onPageSelected then shows the matching tab marker and highlights one
 * icon. Location callbacks switch the GPS icon between off, blinking (searching) and steady (fix),
 * and ask the pager adapter to refresh page two. The static psa and pilzArr must be set before the
 * activity starts. psa's menu memory is freed on entry and restored shortly after leaving with
 * Back.
 */
package de.aldano.ultra;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class UserdataScreen extends FragmentActivity implements LocationListener {

	
	private ImageView IconFavourites;
	private ImageView IconGPS;
	private ImageView IconNotes;
	/**
	 * Full and dimmed icon opacity on the 0–255 alpha scale; 77 is 30% of 255 (76.5, rounded up).
	 */
	private int alphaHell;
	private int alphaDunkel;
	
	private LocationManager locationManager;
	/**
	 * Both statics are read in onCreate and passed on to the pager adapter, so they must be
	 * assigned before this activity is started.
	 */
	static PilzsucheActivity psa;
	public static ArrayList<Pilz> pilzArr;
	
	private UserPagerAdapter userPageAdapter;
	private ViewPager flipPageManager;
	
	long lastKnownLocationTimeMillis;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.userdata_screen);
        
        // Menu resources of the search activity stay released while this screen is open;
        // onBackPressed brings them back.
        psa.freeMenuMemory();
        
        //Titlebar Icons
		IconFavourites = (ImageView)findViewById(R.id.user_data_icon1);
        IconGPS = (ImageView)findViewById(R.id.user_data_icon2);
        IconNotes = (ImageView)findViewById(R.id.user_data_icon3);
        
        //GPSON
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The icon is set before updates are requested, so it shows the provider state even if the
        // request below fails.
        startGpsAnimation();
        try{
        	// Asks for fixes at most every 500 ms and every 1 m of movement; any exception is
        	// swallowed, and the icon stays as startGpsAnimation left it.
        	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
        	  500,   // 0.5 sec
        	  1, this);
        }catch(Exception e){
        }
        
    	// some common preparation for the alpha values
        alphaHell = 255;
        alphaDunkel = 77; //30%
        
        // At the beginning, all icons but Favourites are somewhat transparent.
        IconFavourites.setAlpha(alphaHell);
        IconGPS.setAlpha(alphaDunkel);
        IconNotes.setAlpha(alphaDunkel);
        

		flipPageManager = (ViewPager)findViewById(R.id.viewPager);
		// With three pages, a limit of 2 keeps every page alive from any position, so switching
		// tabs never rebuilds a page.
		flipPageManager.setOffscreenPageLimit(2);
		// The adapter gets this activity so that its pages can call back into it, for example to
		// stop GPS updates.
		userPageAdapter = new UserPagerAdapter(getApplicationContext(), getSupportFragmentManager(),pilzArr,psa,this);
		flipPageManager.setAdapter(userPageAdapter);
		flipPageManager.setCurrentItem(0);
		flipPageManager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Exactly one tab marker is visible and one icon fully opaque per page; a position
				// outside 0–2 changes nothing.
				switch (position) {
				case 0:
					// Show and hide tabs
					findViewById(R.id.first_tab).setVisibility(View.VISIBLE);
					findViewById(R.id.second_tab).setVisibility(View.INVISIBLE);
					findViewById(R.id.third_tab).setVisibility(View.INVISIBLE);
					// Change alpha values around
					IconFavourites.setAlpha(alphaHell);
					IconGPS.setAlpha(alphaDunkel);
					IconNotes.setAlpha(alphaDunkel);
					break;
					
				case 1:
					// Show and hide tabs
					findViewById(R.id.first_tab).setVisibility(View.INVISIBLE);
					findViewById(R.id.second_tab).setVisibility(View.VISIBLE);
					findViewById(R.id.third_tab).setVisibility(View.INVISIBLE);
					// Change alpha values around
					IconFavourites.setAlpha(alphaDunkel);
					IconGPS.setAlpha(alphaHell);
					IconNotes.setAlpha(alphaDunkel);
					break;
					
				case 2:
					// Show and hide tabs
					findViewById(R.id.first_tab).setVisibility(View.INVISIBLE);
					findViewById(R.id.second_tab).setVisibility(View.INVISIBLE);
					findViewById(R.id.third_tab).setVisibility(View.VISIBLE);
					// Change alpha values around
					IconFavourites.setAlpha(alphaDunkel);
					IconGPS.setAlpha(alphaDunkel);
					IconNotes.setAlpha(alphaHell);
					break;
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			
			}
		});
		
		// After the initial preparation, set up onClick listeners for the main icons
		
		// Tab 1: Favourites
		IconFavourites.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flipPageManager.setCurrentItem(0);
			}
		});
		// Tab 2: GPS
		IconGPS.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flipPageManager.setCurrentItem(1);
			}
		});
		// A long press opens the system location settings; returning true uses up the event, so
		// the short-click page switch does not also fire.
		IconGPS.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent ( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
				return true;
			}
		});
		// Tab 3: Notes
		IconNotes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flipPageManager.setCurrentItem(2);
			}
		});
	}
	
    /**
     * This method animate the iconGPS image resource in order to use a gps animated drawable 
     */
    private void startGpsAnimation() {
    	// The runnable is run at once on the calling thread, not posted. The cast expects
    	// user_gps_blinking to be an animation drawable, which must be started by hand.
    	Runnable r = new Runnable() {
			       public void run() {
			    	    //Check if gps is enabled
			    	    boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			    	    if (gpsEnabled) {
			    	    	//Start blinking animation
			    	    	IconGPS.setImageResource( R.drawable.user_gps_blinking);
			    	        AnimationDrawable frame = (AnimationDrawable)IconGPS.getDrawable();
			    	        frame.start();
			    	    } else {
			    	    	IconGPS.setImageResource(R.drawable.user_gps_off);
			    	    }
			       }
			};
		r.run();
	}
    
    @Override
    public void onBackPressed() {
    	// Updates are removed before finishing so the location manager stops calling back into
    	// this activity.
    	removeGpsUpdates();
	    //Restore menu resources with a delay
		Handler restoreMenuMemoryHandler = new Handler();
		restoreMenuMemoryHandler.removeCallbacksAndMessages(null);
		// Memory is restored 100 ms later, after finish() below has already been called, by
		// running psa.GC() and then psa.restoreMenuMemory().
		restoreMenuMemoryHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				psa.GC();
				psa.restoreMenuMemory();
			}
		}, 100);
    	// finish() is called in place of super.onBackPressed().
    	finish();
    }

    @Override
    protected void onDestroy() {
    	// also when the screen is left or recreated without Back
    	removeGpsUpdates();
    	super.onDestroy();
    }
	
	@Override
	public void onLocationChanged(Location location) {
		//Only GPS changes
		if(location.getProvider().equals(LocationManager.GPS_PROVIDER)){
			IconGPS.setImageResource(R.drawable.user_gps);
			userPageAdapter.updateGPSofUserpageTwo();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (provider.equals(LocationManager.GPS_PROVIDER))			IconGPS.setImageResource(R.drawable.user_gps_off);
	}

	@Override
	public void onProviderEnabled(String provider) {
		//Check for enabled gps
		if (provider.equals(LocationManager.GPS_PROVIDER))			startGpsAnimation();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if(provider.equals(LocationManager.GPS_PROVIDER)){
			// The status values match the platform's LocationProvider codes: 0 (out of service)
			// shows the off icon, 1 (temporarily unavailable) restarts the search animation, and 2
			// (available) shows the steady icon and refreshes page two.
			switch (status) {
			case 0:
				IconGPS.setImageResource(R.drawable.user_gps_off);
				break;

			case 1:
				startGpsAnimation();
				break;
			
			case 2:
				IconGPS.setImageResource(R.drawable.user_gps);
				//Set right position mushroom
				userPageAdapter.updateGPSofUserpageTwo();
				break;
			}
		}
	}
	 
	/**
	 * Stop updating geolocation
	 */
	public void removeGpsUpdates(){
		// locationManager is null until onCreate has run. This method is called from
		// onBackPressed, onDestroy and the favourites page before it finishes the activity.
		if(locationManager!=null){
			locationManager.removeUpdates(this);
		}
	}
	
	
}
