package de.aldano.ultra;
// SKELETON - to be replaced
public class ViewPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	public ViewPagerAdapter(android.content.Context c, android.support.v4.app.FragmentManager fm) { super(fm); }
	public android.support.v4.app.Fragment getItem(int p) { return new android.support.v4.app.Fragment(); }
	public int getCount() { return 3; }
}
