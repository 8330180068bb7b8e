/*
 * Supplies the three pages of the user data screen to a ViewPager, building each page fragment
 * from the shared mushroom list. It keeps a handle on page two so that page's GPS view can be
 * refreshed from outside.
 */
package de.aldano.ultra;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**Erweiterung des FragmentPagerAdapter.*/
public class UserPagerAdapter extends FragmentPagerAdapter {
	
	/**Activity Context.*/
	private Context _context;
	
	/**Liste mit den angezeigten Pilzen.*/
	public ArrayList<Pilz> pilzArr;
	
	/**Seite zwei des Nutzerdaten Bildschirms.*/
	UserpageTwo userpageTwo;
	
	/**Activity Pilzsuche.*/
	PilzsucheActivity psa;
	
	/**UserdataScreen Activity.*/
	UserdataScreen userdataScreen;
	
	/**Konstruktor der PagerAdapter Klasse.
	 * @param context Activity Context.
	 * @param fm Fragment Manager.
	 * @param pilzArr Liste mit den angezeigten Pilzen.
	 * @param psa Pilzsuchmaschinen Activity.
	 * @param userdataScreen UserdataScreen Activity.*/
	public UserPagerAdapter(Context context, FragmentManager fm, ArrayList<Pilz> pilzArr, PilzsucheActivity psa, UserdataScreen userdataScreen) {
		super(fm);
		
		_context = context;
		this.pilzArr = pilzArr;
		this.psa = psa;
		this.userdataScreen = userdataScreen;
	}
	
	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 to 2 returns this empty Fragment.
		Fragment fragment = new Fragment();
		
		switch (position) {
		case 0: 
			fragment = UserpageOne.newInstance(_context, pilzArr, psa, userdataScreen);
			break;
		case 1: 
			fragment = UserpageTwo.newInstance(_context, pilzArr);
			// Stored so that updateGPSofUserpageTwo can reach the page. It stays null until
			// position 1 has been built or restored.
			userpageTwo = (UserpageTwo) fragment;
			break;
		case 2:
			fragment = UserpageThree.newInstance(_context, pilzArr);
			break;
		}
	    return fragment;
	}

	/** Also keeps page two when the fragment manager restores it without getItem. */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object fragment = super.instantiateItem(container, position);
		if (position == 1) userpageTwo = (UserpageTwo) fragment;
		return fragment;
	}

	@Override
	public int getCount() {
		// total number of pages
		return 3;
	}
	
	public void updateGPSofUserpageTwo() {
		// Does nothing before page two exists, and any exception from the refresh is discarded.
		if(userpageTwo != null){
			try {
				userpageTwo.refreshGPS();
			} catch (Exception e) {

			}
		}
	}
}
