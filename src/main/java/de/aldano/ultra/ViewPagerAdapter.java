/*
 * Supplies the three search tabs to a pager: position 0 gets LayoutOne, position 1 gets LayoutTwo
 * and any other position LayoutThree, with the count fixed at three.
 */
package de.aldano.ultra;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The three search tabs of the search page: shape, colours, extras.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	public ViewPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0: return new LayoutOne();
		case 1: return new LayoutTwo();
		default: return new LayoutThree();
		}
	}

	@Override
	public int getCount() {
		return 3;
	}
}
