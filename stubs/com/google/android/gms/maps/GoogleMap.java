/*
 * Stand-in for the Google Maps class GoogleMap (the map renderer and Play services are not rebuilt
 * here). It keeps its markers, its camera (target and zoom on a Web Mercator world of 256 pixels at
 * zoom 0; tilt and bearing are kept but not used), its map type and UiSettings. animateCamera moves
 * at once. A tap on the fragment's plain view becomes a LatLng through the camera and goes to the
 * OnMapClickListener. getMyLocation gives the last known fix of LocationManager.GPS_PROVIDER while
 * my-location is enabled, else null. Nothing is drawn: no tiles, markers, buttons or gestures.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final SupportMapFragment fragment;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private int mapType = 1;
	private boolean myLocationEnabled;
	private OnMapClickListener onMapClickListener;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(markers, options);
	}

	public void clear() {
		markers.clear();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public Location getMyLocation() {
		if (!myLocationEnabled) return null;
		LocationManager lm = (LocationManager) fragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
		return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** A box is fitted into the view less its padding, as the real map does; the view needs a size. */
	public void moveCamera(CameraUpdate update) {
		if (update.position != null) {
			camera = update.position;
			return;
		}
		View view = fragment.getView();
		int w = view == null ? 0 : view.getWidth() - 2 * update.padding;
		int h = view == null ? 0 : view.getHeight() - 2 * update.padding;
		if (w <= 0 || h <= 0) throw new IllegalStateException("Map size can't be 0");
		LatLngBounds b = update.bounds;
		double x1 = x(b.southwest.longitude), x2 = x(b.northeast.longitude);
		double y1 = y(b.northeast.latitude), y2 = y(b.southwest.latitude);
		double zoom = Math.min(log2(w / (x2 - x1)), log2(h / (y2 - y1)));
		zoom = Math.max(0, Math.min(21, zoom));
		camera = new CameraPosition(new LatLng(lat((y1 + y2) / 2), lng((x1 + x2) / 2)), (float) zoom, 0, 0);
	}

	/** Turns a tap at view pixel (px, py) into a LatLng and hands it to the click listener. */
	void tap(float px, float py) {
		if (onMapClickListener == null) return;
		View view = fragment.getView();
		double scale = Math.pow(2, camera.zoom);
		double wx = x(camera.target.longitude) + (px - view.getWidth() / 2.0) / scale;
		double wy = y(camera.target.latitude) + (py - view.getHeight() / 2.0) / scale;
		onMapClickListener.onMapClick(new LatLng(lat(wy), lng(wx)));
	}

	// Web Mercator at zoom 0: the world is 256 x 256 pixels.
	private static double x(double lng) {
		return (lng + 180) / 360 * 256;
	}

	private static double y(double lat) {
		double s = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256;
	}

	private static double lng(double x) {
		return x / 256 * 360 - 180;
	}

	private static double lat(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / 256)));
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}
}
