/*
 * Shows the user's saved GPS tags for mushrooms, either as a sortable list or as markers on a map,
 * and keeps each tag's active flag (its marker) in sync with the user database. onCreateView wires
 * the buttons and list listeners and then builds the date-ordered list. Each orderBy method reads
 * tags from UserDatabaseHelper, turns them into a flat list of Item rows (header rows followed by
 * their tag rows), and puts them in a new GpsListAdapter. Clicks change the in-memory markerOn
 * flags and write the same change to the database, and the map button draws markers only for tags
 * the database reports as active. Distances on the rows are filled in from the map's current
 * location whenever the list is rebuilt or refreshed.
 */
package de.aldano.ultra;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class UserpageTwo extends Fragment  {

	/**
	 * Set only through newInstance and indexed directly by mushroom id, so ids read from the
	 * database must be valid positions in this list.
	 */
	private ArrayList<Pilz> pilzArr;
	
	TextView txt_latitude;
	TextView txt_longitude;

	ImageButton btn_refreshGPS;
	Button btn_gps_showlist;
	Button btn_gps_showmap;
	ListView gps_list;
	RelativeLayout gps_map;
	LinearLayout gps_sorting_layout;
	LinearLayout gps_refreshing_layout;
	
	LayoutInflater inflater;
	
	ImageButton btn_gps_sorting_date;
	ImageButton btn_gps_sorting_mushroom;
	ImageButton btn_gps_sorting_distance;
	ImageButton btn_gps_sorting_maker;
	
	/**
	 * Replaced by every orderBy call; the listeners read this field at click time, so they always
	 * act on the list currently shown.
	 */
	GpsListAdapter adapter;
	GoogleMap map;
	
	/**
	 * Records the active ordering: 1 for date, 2 for mushroom, 3 for distance.
	 */
	int currentPage = 1;


	/**
	 * Copies the map's current location into the coordinate fields and refreshes row distances;
	 * with no fix, the screen keeps its old values.
	 */
	public void refreshGPS(){
		Location loc = getGpsLocation();
		if (loc != null){
			txt_latitude.setText(String.valueOf(loc.getLatitude()));
			txt_longitude.setText(String.valueOf(loc.getLongitude()));
			
			adapter.recalculateDistances(loc);
		}

	};
	
	
    /**
     * Needs the SupportMapFragment with id R.id.map to be already present in the fragment manager,
     * because the map is taken from it before any listener runs.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
    	this.inflater = inflater;
		View view = inflater.inflate(R.layout.userpage_two, null);

		
		txt_latitude = (TextView) view.findViewById(R.id.gps_screen_latitudegps);
		txt_longitude = (TextView) view.findViewById(R.id.gps_screen_longitudegps);
		
		btn_refreshGPS = (ImageButton) view.findViewById(R.id.btn_refreshGPS);
		btn_gps_showlist = (Button) view.findViewById(R.id.btn_gps_showlist);
		btn_gps_showmap = (Button) view.findViewById(R.id.btn_gps_showmap);
		gps_list = (ListView) view.findViewById(R.id.gps_list);
		gps_sorting_layout = (LinearLayout) view.findViewById(R.id.gps_sorting_layout);
		gps_refreshing_layout = (LinearLayout) view.findViewById(R.id.gps_refreshing_layout);
		gps_map = (RelativeLayout) view.findViewById(R.id.gps_map);
		// getMap can yield null, and the block near the end of this method only configures the map
		// when it is non-null.
		map = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		btn_gps_sorting_date = (ImageButton) view.findViewById(R.id.btn_gps_sorting_date);
		btn_gps_sorting_mushroom = (ImageButton) view.findViewById(R.id.btn_gps_sorting_mushroom);
		btn_gps_sorting_distance = (ImageButton) view.findViewById(R.id.btn_gps_sorting_distance);
		btn_gps_sorting_maker = (ImageButton) view.findViewById(R.id.btn_gps_sorting_maker);
		

		// Date starts highlighted because orderByDate is the ordering built at the end of this
		// method; the maker button has no selected state.
		btn_gps_sorting_date.setAlpha(255);
		btn_gps_sorting_mushroom.setAlpha(100);
		btn_gps_sorting_distance.setAlpha(100);
		
		btn_gps_sorting_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				btn_gps_sorting_date.setAlpha(255);
				btn_gps_sorting_mushroom.setAlpha(100);
				btn_gps_sorting_distance.setAlpha(100);

				orderByDate();
			}
		});
		
		btn_gps_sorting_mushroom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				btn_gps_sorting_date.setAlpha(100);
				btn_gps_sorting_mushroom.setAlpha(255);
				btn_gps_sorting_distance.setAlpha(100);

				orderByMushroom();
			}
		});
		
		btn_gps_sorting_distance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				btn_gps_sorting_date.setAlpha(100);
				btn_gps_sorting_mushroom.setAlpha(100);
				btn_gps_sorting_distance.setAlpha(255);

				orderByDistance();
			}
		});
		
		// Acts as a toggle for all markers: if any tag row is off, everything is switched on; only
		// when every row is already on is everything switched off. Example: rows on, off, on give
		// allItemsClicked false, so all three become on.
		btn_gps_sorting_maker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean allItemsClicked = true;
				
				// Header rows are skipped; only tag rows carry a markerOn flag.
				for (Item item : adapter.items) {
					if (item.getViewType() == RowType.GPS_ITEM.ordinal()) {
						GpsItem castItem = (GpsItem) item;
						if (castItem.markerOn == false){
							allItemsClicked = false;
						}
					}
					else if (item.getViewType() == RowType.MUSHROOM_TEXTITEM.ordinal()) {
						MushroomTextItem castItem = (MushroomTextItem) item;
						if (castItem.markerOn == false){
							allItemsClicked = false;
						}
					}
				}
				// The database is updated in one call and the in-memory rows are then set to
				// match, so the list and the stored flags agree without reloading.
				if (allItemsClicked == false){
					UserDatabaseHelper user_db = new UserDatabaseHelper(getActivity().getBaseContext());
					user_db.updateAllGpsTagToActive();
					user_db.closeDB();	
					for (Item item : adapter.items) {
						if (item.getViewType() == RowType.GPS_ITEM.ordinal()) {
							GpsItem castItem = (GpsItem) item;
							castItem.markerOn = true;
						}
						else if (item.getViewType() == RowType.MUSHROOM_TEXTITEM.ordinal()) {
							MushroomTextItem castItem = (MushroomTextItem) item;
							castItem.markerOn = true;
						}
					}
					
				}
				else{
					UserDatabaseHelper user_db = new UserDatabaseHelper(getActivity().getBaseContext());
					user_db.updateAllGpsTagToNotActive();
					user_db.closeDB();
					for (Item item : adapter.items) {
						if (item.getViewType() == RowType.GPS_ITEM.ordinal()) {
							GpsItem castItem = (GpsItem) item;
							castItem.markerOn = false;
						}
						else if (item.getViewType() == RowType.MUSHROOM_TEXTITEM.ordinal()) {
							MushroomTextItem castItem = (MushroomTextItem) item;
							castItem.markerOn = false;
						}
					}
				}
				
				adapter.notifyDataSetChanged();
				
			}
		});
		
		
		// Switching back to the list only changes visibility and button colours; the list content
		// and its current ordering are kept.
		btn_gps_showlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				btn_gps_showlist.setBackgroundColor(Color.parseColor("#6d302c"));
				btn_gps_showlist.setTextColor(Color.parseColor("#ffffff"));
				btn_gps_showmap.setBackgroundColor(Color.parseColor("#532726"));
				btn_gps_showmap.setTextColor(Color.parseColor("#bb9999"));
				gps_map.setVisibility(View.GONE);
				gps_list.setVisibility(View.VISIBLE);
				gps_sorting_layout.setVisibility(View.VISIBLE);
				gps_refreshing_layout.setVisibility(View.VISIBLE);
			}
		});		
		// The pressed button takes the first colour pair and the other button the second, the
		// reverse of the list button's handler.
		btn_gps_showmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				btn_gps_showmap.setBackgroundColor(Color.parseColor("#6d302c"));
				btn_gps_showmap.setTextColor(Color.parseColor("#ffffff"));
				btn_gps_showlist.setBackgroundColor(Color.parseColor("#532726"));
				btn_gps_showlist.setTextColor(Color.parseColor("#bb9999"));
				gps_map.setVisibility(View.VISIBLE);
				gps_list.setVisibility(View.GONE);
				gps_sorting_layout.setVisibility(View.GONE);
				gps_refreshing_layout.setVisibility(View.GONE);
				// without a map (not obtained on this device) there is nothing to draw on
				if (map == null) return;
				
				// Markers come from the database, not from the list, so they reflect every active
				// tag whatever ordering is shown.
				UserDatabaseHelper user_db = new UserDatabaseHelper(getActivity().getBaseContext());
				ArrayList<GpsTag> activeGpsTags = user_db.getActiveGpsPositions();
				user_db.closeDB();
				
				// Clearing first removes markers from an earlier visit to the map view, so
				// deactivated tags disappear.
				map.clear();
				
				// With no active tags the map stays empty and the camera is not moved;
				// LatLngBounds.Builder.build would fail on an empty builder.
				if(activeGpsTags.size() > 0){
					LatLngBounds.Builder bld = new LatLngBounds.Builder();
					for (Iterator<GpsTag> iterator = activeGpsTags.iterator(); iterator.hasNext();) {
						GpsTag gpsTag = iterator.next();
						
						MarkerOptions marker = new MarkerOptions().position(new LatLng(gpsTag.getLatitude(), gpsTag.getLongitude())).title(gpsTag.getTitle())
								.snippet(gpsTag.getDate()+" "+gpsTag.getTime());
						
						map.addMarker(marker);
						LatLng ll = new LatLng(gpsTag.getLatitude(), gpsTag.getLongitude());
				        bld.include(ll);
					}
					final LatLngBounds bounds = bld.build();

					// newLatLngBounds needs the map view to have a size, so the camera move is
					// deferred until the next global layout pass of the map's view.
					final View mapView = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map)).getView();
					if (mapView.getViewTreeObserver().isAlive()) {
					    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					        @SuppressWarnings("deprecation")
							@SuppressLint("NewApi")
					        // We check which build version we are using.
					        @Override
					        public void onGlobalLayout() {
					            // The listener removes itself first, so the camera is fitted once
					            // per press of the map button; the removal method was renamed at
					            // Jelly Bean, hence the version check.
					            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					            } else {
					                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					            }

					            // Fits all active markers in view with 70 pixels of padding on
					            // each side.
					            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
					        }
					    });
					}
						
				}
				
			}
		});
		
		btn_refreshGPS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refreshGPS();
			}
		});
		
		
		// Each row type reacts differently: tag rows toggle their own marker, a header row makes
		// its group the only active one, and every change is mirrored to the database.
		gps_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
		        final int position, long id) {
		    	int type = adapter.getItemViewType(position);
		    	
		    	// Flips one tag and stores the new state under the tag's database id.
		    	if (type == RowType.GPS_ITEM.ordinal()) {
		    		GpsItem clickedItem = (GpsItem) adapter.items.get(position);
		    		if (clickedItem.markerOn == true){
		    			clickedItem.markerOn = false;
		    			UserDatabaseHelper user_db = new UserDatabaseHelper(getActivity().getBaseContext());
		    			user_db.updateGpsTagActive(clickedItem.id, false);
		    			user_db.closeDB();		    			
		    		}
		    		else{
		    			clickedItem.markerOn = true;	
		    			UserDatabaseHelper user_db = new UserDatabaseHelper(getActivity().getBaseContext());
		    			user_db.updateGpsTagActive(clickedItem.id, true);
		    			user_db.closeDB();				    			
		    		}
				}

		    	else if (type == RowType.DATEHEADER_ITEM.ordinal()) {
		    		// Activates exactly the tags whose date string equals this header's text and
		    		// deactivates all other tag rows; updateAllGpsTagsWithDate is called to store
		    		// the same selection.
		    		DateItem clickedItem = (DateItem) adapter.items.get(position);
		    		String clickedDate = clickedItem.titleString;
		    		for (Item item : adapter.items) {
						if (item.getViewType() == RowType.GPS_ITEM.ordinal()) {
							GpsItem gpsItem = (GpsItem) item;
							if (gpsItem.date.equals(clickedDate)){
								gpsItem.markerOn = true;
							}
							else {
								gpsItem.markerOn = false;
							}
						}
		    		}
		    		adapter.notifyDataSetChanged();
		    		
		    		UserDatabaseHelper user_db = new UserDatabaseHelper(getActivity().getBaseContext());
		    		user_db.updateAllGpsTagsWithDate(clickedDate);
		    		user_db.closeDB();
				}

		    	else if (type == RowType.MUSHROOMHEADER_ITEM.ordinal()) {
		    		// Same as the date header but by mushroom id, and only for MUSHROOM_TEXTITEM
		    		// rows, which are the only rows present when the list is grouped by mushroom.
		    		MushroomItem clickedItem = (MushroomItem) adapter.items.get(position);
		    		int mushroomId = clickedItem.mushroomId;
		    		for (Item item : adapter.items) {
						if (item.getViewType() == RowType.MUSHROOM_TEXTITEM.ordinal()) {
							MushroomTextItem mushroomTextItem = (MushroomTextItem) item;
							if (mushroomTextItem.mushroomID == mushroomId){
								mushroomTextItem.markerOn = true;
							}
							else {
								mushroomTextItem.markerOn = false;
							}
						}
		    		}
		    		adapter.notifyDataSetChanged();
		    		
		    		UserDatabaseHelper user_db = new UserDatabaseHelper(getActivity().getBaseContext());
		    		user_db.updateAllGpsTagsWithMushroomID(mushroomId);
		    		user_db.closeDB();
				}

		    	else if (type == RowType.MUSHROOM_TEXTITEM.ordinal()) {
		    		// Mirrors the GPS_ITEM branch for the row type used in the mushroom ordering.
		    		MushroomTextItem clickedItem = (MushroomTextItem) adapter.items.get(position);
		    		if (clickedItem.markerOn == true){
		    			clickedItem.markerOn = false;
		    			UserDatabaseHelper user_db = new UserDatabaseHelper(getActivity().getBaseContext());
		    			user_db.updateGpsTagActive(clickedItem.id, false);
		    			user_db.closeDB();		    			
		    		}
		    		else{
		    			clickedItem.markerOn = true;	
		    			UserDatabaseHelper user_db = new UserDatabaseHelper(getActivity().getBaseContext());
		    			user_db.updateGpsTagActive(clickedItem.id, true);
		    			user_db.closeDB();				    			
		    		}
		    	}
		    	
		    	// Refreshes the list for every row type so marker icons redraw; header branches
		    	// call this twice, which is harmless.
		    	adapter.notifyDataSetChanged();
		    }
		});
		
		// Offers deletion of a single tag; header rows show no dialog.
		gps_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
		    public boolean onItemLongClick(AdapterView<?> parent, View view,
		    		final int position, long id) {
				 // position is captured by the dialog callbacks, so the list must not be rebuilt
				 // between the long press and pressing Ok.
				 int type = adapter.getItemViewType(position);
				 if (type == RowType.GPS_ITEM.ordinal()) {
					 final GpsItem clickedItem = (GpsItem) adapter.items.get(position);
					 
					 AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
	    	         alertDialog.setTitle("GPS-Eintrag entfernen");
	    	         alertDialog.setMessage(PilzsucheActivity.shortenToFirstComma(clickedItem.nameString)+"\n"+clickedItem.date+" "+clickedItem.time);
	    	         
	    	         alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	    	             public void onClick(DialogInterface dialog,int which) {
	    	            	 //Gps tag in DB entfernen
	    	            	 UserDatabaseHelper user_db = new UserDatabaseHelper(getActivity());
	    	            	 // The tag is deleted by its date and time strings rather than by id,
	    	            	 // so two tags with the same date and time would both be affected.
	    	            	 user_db.deleteGpsTag(clickedItem.date, clickedItem.time);
	    	            	 
	    	            	//Wenn es keine anderen GPS-Tags zu dem Pilz gibt, hasGps in pilze entfernen
		    					if (user_db.hasGpsTag(clickedItem.mushroomID) == false){
		    						// Clears the mushroom's hasGps flag in the shared pilzArr once
		    						// its last tag is gone, so other screens using the same list
		    						// see the change.
		    						pilzArr.get(clickedItem.mushroomID).hasGps = false;
		    					}
	    	            	 user_db.closeDB();
	    	            	 // Removes the row from the adapter's list without reloading; a header
	    	            	 // whose tags are all deleted stays in the list until the next orderBy
	    	            	 // call.
	    	            	 adapter.items.remove(position);
	    	            	 adapter.notifyDataSetChanged();
	    	        	     }
	    	         	});
	    	         alertDialog.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
	    	             public void onClick(DialogInterface dialog, int which) {
	    	            	 dialog.cancel();
	    	             }
	    	         		});
	    	 
	    	         // Showing Alert Message
	    	         alertDialog.show();		    					
				}
				else if (type == RowType.MUSHROOM_TEXTITEM.ordinal()) {
					final MushroomTextItem clickedItem = (MushroomTextItem) adapter.items.get(position);
					
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
	    	         alertDialog.setTitle("GPS-Eintrag entfernen");
	    	         alertDialog.setMessage(PilzsucheActivity.shortenToFirstComma(clickedItem.nameString)+"\n"+clickedItem.date+" "+clickedItem.time);
	    	         
	    	         alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	    	             public void onClick(DialogInterface dialog,int which) {
	    	            	 //Gps tag in DB entfernen
	    	            	 UserDatabaseHelper user_db = new UserDatabaseHelper(getActivity());
	    	            	 user_db.deleteGpsTag(clickedItem.date, clickedItem.time);
	    	            	 
	    	            	//Wenn es keine anderen GPS-Tags zu dem Pilz gibt, hasGps in pilze entfernen
		    					if (user_db.hasGpsTag(clickedItem.mushroomID) == false){
		    						pilzArr.get(clickedItem.mushroomID).hasGps = false;
		    					}
	    	            	 user_db.closeDB();
	    	            	 adapter.items.remove(position);
	    	            	 adapter.notifyDataSetChanged();
	    	        	     }
	    	         	});
	    	         alertDialog.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
	    	             public void onClick(DialogInterface dialog, int which) {
	    	            	 dialog.cancel();
	    	             }
	    	         		});
	    	 
	    	         // Showing Alert Message
	    	         alertDialog.show();							
				}
	            // Returning true consumes the long press, so the item click listener does not also
	            // toggle the marker.
	            return true;
		    }
		});
		
		
		// Map settings run only when a map was obtained; the default camera is a fixed position at
		// zoom level 4 until the map view fits markers.
		if (map!=null) {
			map.setMyLocationEnabled(true);
			map.getUiSettings().setMyLocationButtonEnabled(true);
			map.getUiSettings().setRotateGesturesEnabled(false);
			map.getUiSettings().setCompassEnabled(false);
			map.getUiSettings().setZoomControlsEnabled(true);
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			CameraPosition defaultPosition = new CameraPosition(new LatLng(51.163375, 10.447683), 4, 0f, 0f);
			map.moveCamera(CameraUpdateFactory.newCameraPosition(defaultPosition));
		}
		
		// Builds the first list; it needs inflater and gps_list, both set earlier in this method.
		orderByDate();
		
		return view;
	}
    
    
    /**
     * Fragment factory that hands over the shared mushroom list; the context argument is not
     * stored.
     */
    public static Fragment newInstance(Context context, ArrayList<Pilz> pilzArr) {
		UserpageTwo f = new UserpageTwo();
		f.pilzArr = pilzArr;
		
		return f;
	}
    
    
    
    /**
     * Produces one DateItem per date from getGpsDates, each followed by a GpsItem for every tag
     * with that date, so the row order follows the order the database returns.
     */
    private void orderByDate(){
		currentPage = 1;
		ArrayList<String> gpsDates;
		UserDatabaseHelper user_db = new UserDatabaseHelper(getActivity().getBaseContext());
		gpsDates = user_db.getGpsDates();
		
		
		List<Item> items = new ArrayList<Item>();
		// One database query per date, all on the same helper, which is closed only after the
		// loop.
		for (Iterator<String> iterator = gpsDates.iterator(); iterator.hasNext();) {
			String date = iterator.next();
			items.add(new DateItem(date));
			
			ArrayList <GpsTag> gpsTags = user_db.getAllGpsTagsWithDate(date);
			for (Iterator<GpsTag> iterator2 = gpsTags.iterator(); iterator2.hasNext();) {
				GpsTag gpsTag = iterator2.next();
				items.add(new GpsItem(gpsTag));
			}
		}
		
		
		user_db.closeDB();
		
		// A new adapter is built each time rather than updating the old one, so any distances
		// calculated before are recomputed below.
		adapter = new GpsListAdapter(getActivity().getBaseContext(), inflater, items);
    	gps_list.setAdapter(adapter);
    	// If there is no location fix yet, rows keep "-" as their distance.
    	adapter.recalculateDistances(getGpsLocation());
	}
   
    
    /**
     * Groups tags under a MushroomItem header per id from getGpsMushroomIDs; the header title is
     * the name from pilzArr at that id.
     */
    private void orderByMushroom(){
		currentPage = 2;
		ArrayList<Integer> mushroomIDs;
		UserDatabaseHelper user_db = new UserDatabaseHelper(getActivity().getBaseContext());
		mushroomIDs = user_db.getGpsMushroomIDs();
		
		List<Item> items = new ArrayList<Item>();
		for (Iterator<Integer> iterator = mushroomIDs.iterator(); iterator.hasNext();) {
			Integer mushroomID = iterator.next();
			// mushroomID is used directly as an index into pilzArr, so it must lie between 0 and
			// pilzArr.size() minus one.
			items.add(new MushroomItem(mushroomID, pilzArr.get(mushroomID).name));
			
			ArrayList <GpsTag> gpsTags = user_db.getAllGpsTagsWithMushroomID(mushroomID);
			for (Iterator<GpsTag> iterator2 = gpsTags.iterator(); iterator2.hasNext();) {
				GpsTag gpsTag = iterator2.next();
				
				items.add(new MushroomTextItem(gpsTag));
			}
		}
		
		user_db.closeDB();

		adapter = new GpsListAdapter(getActivity().getBaseContext(), inflater, items);
    	gps_list.setAdapter(adapter);
    	adapter.recalculateDistances(getGpsLocation());
	}
    
    
	/**
	 * Lists all tags without headers, nearest first when the map has a location; without a fix the
	 * database order is kept.
	 */
	private void orderByDistance(){
		currentPage = 3;
		ArrayList<GpsTag> gpsTags;
		UserDatabaseHelper user_db = new UserDatabaseHelper(getActivity().getBaseContext());
		gpsTags = user_db.getAllGpsTags();

		user_db.closeDB();

		final Location loc = getGpsLocation();
		
		// Sorting is skipped when there is no fix, since the comparator needs a reference point.
		if (loc != null){
			Comparator<GpsTag> comparator;

			// Recomputes both distances on every comparison; distances are truncated to whole
			// meters, so tags less than a meter apart in distance compare equal and keep their
			// relative order under Collections.sort.
			comparator = new Comparator<GpsTag>() {
				public int compare(GpsTag object1, GpsTag object2){
					
					double loclat = loc.getLatitude();
					double loclon = loc.getLongitude(); 
					double lat1 = object1.latitude;
					double lon1 = object1.longitude; 
					double lat2 = object2.latitude;
					double lon2 = object2.longitude; 
					Integer obj1dist = getDistanceInMeters(lat1, lon1, loclat, loclon);
					Integer obj2dist = getDistanceInMeters(lat2, lon2, loclat, loclon);
					
					return obj1dist.compareTo(obj2dist);
				}
			};
			
			Collections.sort(gpsTags, comparator);
		}

		// Every tag becomes a GpsItem, the same row type used by the date ordering, so the click
		// handlers for GPS_ITEM apply here.
		List<Item> items = new ArrayList<Item>();
		for (Iterator<GpsTag> iterator2 = gpsTags.iterator(); iterator2.hasNext();) {
			GpsTag gpsTag = iterator2.next();
			items.add(new GpsItem(gpsTag));
		}
		
		adapter = new GpsListAdapter(getActivity().getBaseContext(), inflater, items);
    	gps_list.setAdapter(adapter);
    	// Location is read again here, after the sort, for the distance labels.
    	adapter.recalculateDistances(getGpsLocation());
	}

	/**
	 * Decodes an image from the app's assets into a Bitmap; an IOException while opening is
	 * printed and not rethrown.
	 */
	private Bitmap getBitmapFromAsset(String strName){
		AssetManager assetManager = getActivity().getAssets();

		InputStream istr = null;
		try {
			istr = assetManager.open(strName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
	    return bitmap;
	}
	

	/**
	 * Produces a bitmap at a quarter of the source width and height, framed by a white border of
	 * borderSize pixels. Example: a 400 by 200 image with border 5 gives a 110 by 60 result with
	 * the 100 by 50 scaled image drawn at 5,5.
	 */
	private Bitmap addWhiteBorder(Bitmap bmp, int borderSize) {
		Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth()/4 + borderSize * 2, bmp.getHeight()/4 + borderSize * 2, bmp.getConfig());
		Canvas canvas = new Canvas(bmpWithBorder);
		canvas.drawColor(Color.WHITE);
		
		Bitmap bhalfsize = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/4, bmp.getHeight()/4, false);
		
		canvas.drawBitmap(bhalfsize, borderSize, borderSize, null);
		return bmpWithBorder;
	}
	
	/**
	 * Location.distanceBetween writes the distance in meters into the first array slot; the result
	 * is truncated to an int, so 1234.9 m becomes 1234.
	 */
	public int getDistanceInMeters(double lat1, double lon1, double lat2, double lon2){
		float[] myResults = new float[3]; 
		myResults[0] = -1f;
		Location.distanceBetween(lat1, lon1, lat2, lon2, myResults);
		int distanceInInt = (int) myResults[0];
		return distanceInInt;
	}
	
	/**
	 * Returns the map's own location fix or null when there is no map, no fix yet, or
	 * getMyLocation throws; callers must handle null.
	 */
	public Location getGpsLocation(){
		Location location = null;

		if (map != null){
			try {
				location = map.getMyLocation();
			} catch (Exception e){
			}
		}
			return location;
	}
	
	
	
	/**
	 * Adapter over a mixed list of header and tag rows, each row building its own view through the
	 * Item interface.
	 */
	public class GpsListAdapter extends ArrayAdapter<Item> {

		private LayoutInflater inflater;
		private List<Item> items;


		public GpsListAdapter(Context context, LayoutInflater inflater, List<Item> items) {
			super(context, 0, items);
			this.items = items;
			this.inflater = inflater;
		}
		
		/**
		 * Declaring one view type per RowType value lets the list recycle a view only for rows of
		 * the same type, which the Item getView methods rely on when they reuse convertView.
		 */
		@Override
		public int getViewTypeCount() {
			return RowType.values().length;
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).getViewType();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Item item = items.get(position);
			return item.getView(inflater, convertView);
		}
		
		/**
		 * Updates the distance label of every tag row from loc and refreshes the list; a null loc
		 * changes nothing.
		 */
		public void recalculateDistances(Location loc){
			if (loc != null){
				
				for (Item item : items) {
					if (item.getViewType() == RowType.GPS_ITEM.ordinal()) {
						GpsItem gpsItem = (GpsItem) item;
						int refreshedDistance = getDistanceInMeters(
								gpsItem.latitude, gpsItem.longitude, loc.getLatitude(), loc.getLongitude());
						String metersToString = metersToString(refreshedDistance);
						gpsItem.distanceString = metersToString;
					}
					else if (item.getViewType() == RowType.MUSHROOM_TEXTITEM.ordinal()) {
						MushroomTextItem mushroomTextItem = (MushroomTextItem) item;
						int refreshedDistance = getDistanceInMeters(
								mushroomTextItem.latitude, mushroomTextItem.longitude, loc.getLatitude(), loc.getLongitude());
						String metersToString = metersToString(refreshedDistance);
						mushroomTextItem.distanceString = metersToString;
					}
				}
	    		notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * The ordinal of each value is the view type id used by the adapter, so the order and count of
	 * values must stay in step with getViewTypeCount.
	 */
	public enum RowType {
		GPS_ITEM, 
		DATEHEADER_ITEM,  
		MUSHROOMHEADER_ITEM,
		MUSHROOM_TEXTITEM;
	}
	
	
	/**
	 * Rows of the list; getViewType returns a RowType ordinal and getView fills convertView,
	 * inflating a new view only when none is given.
	 */
	public interface Item {
		public int getViewType();
		public View getView(LayoutInflater inflater, View convertView);
	}
	
	
	/**
	 * Header row for one date; its text is also the key matched against tag dates when the header
	 * is clicked.
	 */
	public class DateItem implements Item {
		private final String titleString;

		public DateItem(String titleString) {
			this.titleString = titleString;
		}
		
		@Override
		public int getViewType() {
			return RowType.DATEHEADER_ITEM.ordinal();
		}
		
		@Override
		public View getView(LayoutInflater inflater, View convertView) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gps_listview_item_date_header, null);
			}
			TextView tempTitle = (TextView) convertView.findViewById(R.id.gpslistitem_date_header_text);
			tempTitle.setText(titleString);
			return convertView;
		}
	}
	
	
	/**
	 * Header row for one mushroom, showing its image and shortened name; mushroomId is matched
	 * against tag rows when clicked.
	 */
	public class MushroomItem implements Item {
		private final int mushroomId;
		private final String titleString;

		public MushroomItem(int mushroomId, String titleString) {
			this.mushroomId = mushroomId;
			this.titleString = titleString;
		}
		
		@Override
		public int getViewType() {
			return RowType.MUSHROOMHEADER_ITEM.ordinal();
		}
		
		@Override
		public View getView(LayoutInflater inflater, View convertView) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gps_listview_item_mushroom_header, null);
			}
			
			ImageView tempIcon = (ImageView) convertView.findViewById(R.id.gpslistitem_mushroom_header_image);
			TextView tempTitle = (TextView) convertView.findViewById(R.id.gpslistitem_mushroom_header_text);
		
			BitmapDrawable assetImmage;
			try {
				// Images are stored as img/ followed by id plus one, so mushroom id 0 uses
				// img/1.jpg; if the asset cannot be opened the icon is left unchanged.
				InputStream assetStream = getActivity().getAssets().open("img/" + (mushroomId+1)+ ".jpg");
				assetImmage = (BitmapDrawable) BitmapDrawable.createFromStream(assetStream, null);
				assetStream.close();
				tempIcon.setImageDrawable(assetImmage);
			} catch (Exception e) {
			}
			
			tempTitle.setText(shortenToFirstComma(titleString));
			return convertView;
		}
	}
	
	/**
	 * Keeps the text before the first comma, so "Name, other" becomes "Name"; text without a comma
	 * is returned unchanged.
	 */
	public String shortenToFirstComma(String value){
		String temp = value;
		if ( temp.contains(",") ){
			int firstComma = temp.indexOf(",", 0);
			temp = temp.substring(0, firstComma);
		}
		return temp; 
	}
	
	
	/**
	 * Below 1000 the value is shown in meters; otherwise in kilometers with the remainder
	 * truncated to tens of meters and appended as two digits. Example: 1234 gives 1 and 23,
	 * so "1,23km"; 1050 gives "1,05km"; 999 gives "999m".
	 */
	public String metersToString(int meters){
		String s;
		if (meters < 1000) {
			s = meters + "m";
		} else {
			// Integer division, so any meters below ten in the remainder are dropped.
			int kilometers = meters/1000;
			int rest = (meters%1000)/10;
			s = kilometers + "," + (rest < 10 ? "0" : "") + rest + "km";
		}
		return s;
	}
	
	
	/**
	 * Tag row used by the date and distance orderings, showing image, name, distance and marker
	 * state.
	 */
	public class GpsItem implements Item {

		private final int id;
		private final double latitude;
		private final double longitude;
		private final String date;
		private final String time;
		private final int mushroomID;
		private final String nameString;
		private String distanceString;
		private boolean markerOn;

		public GpsItem(int id, double latitude, double longitude, String date, String time, int mushroomID, String nameString, String distanceString, boolean markerOn) {
			this.id = id;
			this.latitude = latitude;
			this.longitude = longitude;
			this.date = date;
			this.time = time;
			this.mushroomID = mushroomID;
			this.nameString = nameString;
			this.distanceString = distanceString;
			this.markerOn = markerOn;
		}
		
		/**
		 * Starts with distance "-" until recalculateDistances has a location, and takes the marker
		 * state from the tag's stored active flag.
		 */
		public GpsItem(GpsTag gpsTag) {
			this.id = gpsTag.id;
			this.latitude = gpsTag.latitude;
			this.longitude = gpsTag.longitude;
			this.date = gpsTag.date;
			this.time = gpsTag.time;
			this.mushroomID = gpsTag.mushroom_id;
			this.nameString = gpsTag.title;
			this.distanceString = "-";
			this.markerOn = gpsTag.active;
		}
		
		@Override
		public int getViewType() {
			return RowType.GPS_ITEM.ordinal();
		}
		
		@Override
		public View getView(LayoutInflater inflater, View convertView) {

			// Every field of the row is set below, so a recycled view never shows values from a
			// previous row, except the icon when its asset fails to load.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gps_listview_item, null);
			}
			
			ImageView tempIcon = (ImageView) convertView.findViewById(R.id.gpslistitem_image);
			TextView tempName = (TextView) convertView.findViewById(R.id.gpslistitem_name);
		
			BitmapDrawable assetImmage;
			try {
				InputStream assetStream = getActivity().getAssets().open("img/" + (mushroomID+1)+ ".jpg");
				assetImmage = (BitmapDrawable) BitmapDrawable.createFromStream(assetStream, null);
				assetStream.close();
				tempIcon.setImageDrawable(assetImmage);
			} catch (Exception e) {
			}
			
			tempName.setText(shortenToFirstComma(nameString));
			
			TextView tempDistance = (TextView) convertView.findViewById(R.id.gpslistitem_distance);
			tempDistance.setText(distanceString);
			
			ImageView tempMarker = (ImageView) convertView.findViewById(R.id.gpslistitem_marker);
			// The marker icon is the only visible sign of whether the tag is active on the map.
			if(markerOn == true){
				tempMarker.setImageResource(R.drawable.marker_on);
			}
			else {
				tempMarker.setImageResource(R.drawable.marker_off);
			}
			
			return convertView;
		}

	
	}
	
	
	
	/**
	 * Tag row used under a mushroom header; it shows the date instead of the name because the
	 * header above it already names the mushroom.
	 */
	public class MushroomTextItem implements Item {

		private final int id;
		private final double latitude;
		private final double longitude;
		private final String date;
		private final String time;
		private final int mushroomID;
		private final String nameString;
		private String distanceString;
		private boolean markerOn;
		
		public MushroomTextItem(GpsTag gpsTag) {
			this.id = gpsTag.id;
			this.latitude = gpsTag.latitude;
			this.longitude = gpsTag.longitude;
			this.date = gpsTag.date;
			this.time = gpsTag.time;
			this.mushroomID = gpsTag.mushroom_id;
			this.nameString = gpsTag.title;
			this.distanceString = "-";
			this.markerOn = gpsTag.active;
		}
		
		@Override
		public int getViewType() {
			return RowType.MUSHROOM_TEXTITEM.ordinal();
		}
		
		@Override
		public View getView(LayoutInflater inflater, View convertView) {

			// Inflated from its own layout, so the view ids looked up below must exist in
			// gps_listview_item_mushroom_text.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gps_listview_item_mushroom_text, null);
			}
			// Recycled rows must show this item's date, not the previous one
			TextView tempDate = (TextView) convertView.findViewById(R.id.gpslistitem_date);
			tempDate.setText(date);

			TextView tempDistance = (TextView) convertView.findViewById(R.id.gpslistitem_distance);
			tempDistance.setText(distanceString);
			
			ImageView tempMarker = (ImageView) convertView.findViewById(R.id.gpslistitem_marker);
			if(markerOn == true){
				tempMarker.setImageResource(R.drawable.marker_on);
			}
			else {
				tempMarker.setImageResource(R.drawable.marker_off);
			}
			
			return convertView;
		}

	
	}

	
	/**
	 * Serves map tiles from PNG files in the app's assets, reading each requested tile into memory
	 * as a 256 by 256 tile.
	 */
	public class CustomMapTileProvider implements TileProvider {
	    private static final int TILE_WIDTH = 256;
	    private static final int TILE_HEIGHT = 256;
	    private static final int BUFFER_SIZE = 16384;
	 
	    private AssetManager mAssets;
	 
	    public CustomMapTileProvider(AssetManager assets) {
	        mAssets = assets;
	    }
	 
	    /**
	     * Returns null when the tile file cannot be read.
	     */
	    public Tile getTile(int x, int y, int zoom) {
	        byte[] image = readTileImage(x, y, zoom);
	        return image == null ? null : new Tile(TILE_WIDTH, TILE_HEIGHT, image) ;
	    }
	 
	    /**
	     * Reads the whole file in 16 KB chunks; an IOException falls through to the final return
	     * null, and an out-of-memory error also gives null, with both streams closed in the
	     * finally block.
	     */
	    private byte[] readTileImage(int x, int y, int zoom) {
	        InputStream in = null;
	        ByteArrayOutputStream buffer = null;
	 
	        try {
	            in = mAssets.open(getTileFilename(x, y, zoom));
	 
	            buffer = new ByteArrayOutputStream();
	 
	            int nRead;
	            byte[] data = new byte[BUFFER_SIZE];
	 
	            // read returns -1 at end of stream; each chunk is copied only for the nRead bytes
	            // actually read.
	            while ((nRead = in.read(data, 0, BUFFER_SIZE)) != -1) {
	                buffer.write(data, 0, nRead);
	            }
	            
	            buffer.flush();

	            return buffer.toByteArray();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (OutOfMemoryError e) {
	            e.printStackTrace();
	            return null;
	        } finally {
	            if (in != null) try { in.close(); } catch (Exception ignored) {}
	            if (buffer != null) try { buffer.close(); } catch (Exception ignored) {}
	        }
	 
	        return null;
	    }
	 
	    /**
	     * Tiles are laid out by zoom, then x, then y; for example zoom 12, x 2200, y 1343 maps to
	     * "map/12/2200/1343.png".
	     */
	    private String getTileFilename(int x, int y, int zoom) {
	        return "map/" + zoom + '/' + x + '/' + y + ".png";
	    }
	}
	
}
