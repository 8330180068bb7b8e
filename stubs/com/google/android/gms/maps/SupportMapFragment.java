/*
 * Stand-in for the Google Maps class SupportMapFragment (the map renderer and Play services are not
 * rebuilt here): a support-v4 Fragment whose view is a plain coloured View. A tap on it (a touch
 * that ends where it began) goes to its GoogleMap, which turns it into a LatLng for the
 * OnMapClickListener. No map is drawn and drags do not pan.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;
	private float downX, downY;

	public GoogleMap getMap() {
		if (map == null) map = new GoogleMap(this);
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(0xff6b8e5a);
		final int slop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					downX = e.getX();
					downY = e.getY();
				} else if (e.getAction() == MotionEvent.ACTION_UP
						&& Math.abs(e.getX() - downX) <= slop && Math.abs(e.getY() - downY) <= slop) {
					getMap().tap(e.getX(), e.getY());
				}
				return true;
			}
		});
		return view;
	}
}
