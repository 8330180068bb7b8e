/*
 * Lets the user attach a location to the mushroom held in PilzsucheActivity.gpsPilz, either from
 * the live GPS fix or from a point tapped on the map. onCreate fills the header with the
 * mushroom's image, name and an edibility colour. It draws every stored find of this mushroom from
 * UserDatabaseHelper on the map and registers the activity for GPS updates. The location callbacks
 * keep gpsLatitude/gpsLongitude and the green live marker current, while map taps fill
 * markerLatitude/markerLongitude and an azure temporary marker. Either save button passes its pair
 * to saveLocation, which writes a GpsTag and sets PilzsucheActivity.gpsWasSet, a flag onCreate
 * clears on entry.
 */
package de.aldano.ultra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
 Hier wird per Karte die Position zugewiesen, an der der Pilz gefunden wurde. Diese Position kann entweder
 manuell gesetzt oder aus den GPS-Koordinaten uebernommen werden.
*/

public class GpsSetterActivity extends FragmentActivity implements LocationListener
{
	// Variablen fuer die einzelnen Elemente der Activity-Ansicht
	private ImageView gps_screen_icon;
	private TextView gps_screen_title;
	private LinearLayout gps_screen_gpslayout;
	private ImageButton gps_screen_gpssymbol;
	private TextView gps_screen_latitudegps;
	private TextView gps_screen_longitudegps;
	private Button gps_screen_savegps;
	private LinearLayout gps_screen_markerlayout;
	private ImageButton gps_screen_markersymbol;
	private TextView gps_screen_latitudemarker;
	private TextView gps_screen_longitudemarker;
	private Button gps_screen_savemarker;
	private GoogleMap gps_screen_map;
	/**
	 * Registered for GPS updates in onCreate; removed in onBackPressed and onDestroy.
	 */
	private LocationManager locationManager;
	
	private int pilzID;
	private String pilzName;
	/**
	 * Last GPS fix, written only by onLocationChanged and read by the GPS save button; both are
	 * 0.0 until the first fix arrives.
	 */
	private double gpsLatitude;
	private double gpsLongitude;
	/**
	 * Last tapped map point, written only by onMapClick, so saving always stores the most recent
	 * tap.
	 */
	private double markerLatitude;
	private double markerLongitude;
	/**
	 * Lets only the first GPS fix move the camera; later fixes just move the marker, so the user's
	 * own panning is not undone.
	 */
	private boolean firstZoom = true;
	/**
	 * Temporary azure marker for the last tap; each new tap replaces it and saving removes it.
	 */
	private Marker manualPosMarker = null;
	/**
	 * Green marker for the current fix; each new fix replaces it.
	 */
	private Marker gpsPosMarker = null;
	
	/**
	 * Clearing gpsWasSet first means the caller sees true only if saveLocation runs during this
	 * visit to the screen.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		
		// GPS zuruecksetzen
		PilzsucheActivity.gpsWasSet = false;
		
		// The layout must be set before the findViewById calls below, or they find no views.
		setContentView(R.layout.gps_screen);
		
		// ActivitySreen-Elemente den Variablen zuordnen
		gps_screen_icon = (ImageView) findViewById(R.id.gps_screen_icon);
		gps_screen_title = (TextView) findViewById(R.id.gps_screen_title);
		gps_screen_gpslayout = (LinearLayout) findViewById(R.id.gps_screen_gpslayout);
		gps_screen_gpssymbol = (ImageButton) findViewById(R.id.gps_screen_gpssymbol);
		gps_screen_latitudegps = (TextView) findViewById(R.id.gps_screen_latitudegps);
		gps_screen_longitudegps = (TextView) findViewById(R.id.gps_screen_longitudegps);
		gps_screen_savegps = (Button) findViewById(R.id.gps_screen_savegps);
		gps_screen_markerlayout = (LinearLayout) findViewById(R.id.gps_screen_markerlayout);
		gps_screen_markersymbol = (ImageButton) findViewById(R.id.gps_screen_markersymbol);
		gps_screen_latitudemarker = (TextView) findViewById(R.id.gps_screen_latitudemarker);
		gps_screen_longitudemarker = (TextView) findViewById(R.id.gps_screen_longitudemarker);
		gps_screen_savemarker = (Button) findViewById(R.id.gps_screen_savemarker);
		
		// Karten-Element erzeugen
		gps_screen_map = ( (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gps_screen_map)).getMap();		
		
		
		// Allgemeines
		// -----------
		
		
		// Zustand der Buttons
		gps_screen_markerlayout.setVisibility(View.GONE);
		
		
		// GPS-Symbol
		gps_screen_gpssymbol.setImageResource(R.drawable.user_gps_blinking);
		// The cast only holds because user_gps_blinking is an animation resource; start() makes
		// the symbol blink until the first fix or a status change swaps the image.
		AnimationDrawable frame = (AnimationDrawable)gps_screen_gpssymbol.getDrawable();
		frame.start();
		
		
		// Informationen aus der PilzsucheActivity auslesen
		pilzID = PilzsucheActivity.gpsPilz.ID;
		pilzName = PilzsucheActivity.shortenToFirstComma(PilzsucheActivity.gpsPilz.name);
				
		// Pilzbild holen und anzeigen
		try
		{
			// The image file name comes from the mushroom's src under the img/ asset folder; if
			// opening fails, the icon keeps its layout default.
			InputStream assetStream = this.getAssets().open("img/"+ PilzsucheActivity.gpsPilz.src);
			BitmapDrawable assetImage = (BitmapDrawable) BitmapDrawable.createFromStream(assetStream, null);
			assetStream.close();
			gps_screen_icon.setImageDrawable(assetImage);
		}
		catch (IOException e)
		{
			// keine Aktion
		}
		
		// Pilznamen setzen
		gps_screen_title.setText(pilzName);
		
		// Ampelfarbe je nach Essbarkeit setzen
		List<String> pEigen = PilzsucheActivity.gpsPilz.pilzeigenschaft;
		// The first match wins, so a list holding both "giftig" and "gut" gets the giftig colour;
		// if none match, the title keeps its layout background.
		if (pEigen.contains("tot")) 
		{
			gps_screen_title.setBackgroundResource(R.color.ampelcol_tot);
		}
		else if (pEigen.contains("giftig")) 
		{
			gps_screen_title.setBackgroundResource(R.color.ampelcol_giftig);
		}
		else if (pEigen.contains("schlecht")) 
		{
			gps_screen_title.setBackgroundResource(R.color.ampelcol_schlecht);
		}
		else if (pEigen.contains("gut")) 
		{
			gps_screen_title.setBackgroundResource(R.color.ampelcol_gut);
		}
		else if (pEigen.contains("hervorragend")) 
		{
			gps_screen_title.setBackgroundResource(R.color.ampelcol_hervorragend);
		}
		
		
		// Karte
		// -----
		
		// Standard-Einstellungen
		CameraPosition defaultPosition = new CameraPosition (new LatLng(51.163375, 10.447683), 4, 0, 0); //Deutschland
		// Start view used until the stored finds are fitted or the first GPS fix zooms in.
		gps_screen_map.moveCamera(CameraUpdateFactory.newCameraPosition(defaultPosition));
		// The built-in location dot stays off because the fix is drawn as gpsPosMarker; the button
		// is switched on later by the GPS callbacks.
		gps_screen_map.setMyLocationEnabled(false);
		gps_screen_map.getUiSettings().setMyLocationButtonEnabled(false);
		gps_screen_map.getUiSettings().setRotateGesturesEnabled(false);
		gps_screen_map.getUiSettings().setCompassEnabled(false);
		gps_screen_map.getUiSettings().setZoomControlsEnabled(true);
		gps_screen_map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		
		// Bereits vorhandene Funde des Pilzes aus der DB holen und auf der Karte einzeichnen
		UserDatabaseHelper user_db = new UserDatabaseHelper(getBaseContext());
		// The tags are fully loaded into the list, so the database can be closed at once.
		ArrayList<GpsTag> activeGpsTags = user_db.getAllGpsTagsWithMushroomID(PilzsucheActivity.gpsPilz.ID);
		user_db.closeDB();
		
		// wenn ein oder mehr Tags vorhanden sind diese lokalisieren und mit Marker anzeigen
		if(activeGpsTags.size() > 0)
		{
			// The builder grows to cover every find; a single find gives bounds of zero size
			// around that point.
			LatLngBounds.Builder bld = new LatLngBounds.Builder();
			
			for(GpsTag gpsTag: activeGpsTags)
			{
				// The snippet joins the stored date and time with a space, for example "yyyy-MM-dd
				// HH:mm:ss" as written by saveLocation.
				MarkerOptions marker = new MarkerOptions().position(new LatLng(gpsTag.getLatitude(), gpsTag.getLongitude())).title(gpsTag.getTitle()).snippet(gpsTag.getDate() + " " + gpsTag.getTime());
				gps_screen_map.addMarker(marker);
				
				LatLng ll = new LatLng(gpsTag.getLatitude(), gpsTag.getLongitude());
				bld.include(ll);
			}
			
			// kompletten umschliessenden Bereich ermitteln, bereitstellen und spaeter auf Karte zoomen
		    final LatLngBounds bounds = bld.build();
		    // A bounds update with padding needs the map view to have a size, so the camera move
		    // waits for the first layout pass.
		    final View mapView = getSupportFragmentManager().findFragmentById(R.id.gps_screen_map).getView();
		    if(mapView.getViewTreeObserver().isAlive()) 
		    {
		        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		        {
		            @SuppressLint("NewApi")
					@SuppressWarnings("deprecation")
					@Override
		            public void onGlobalLayout() 
		            {
		            	// The listener removes itself so only the first layout fits the bounds;
		            	// otherwise later resizes, such as tapping the map, would refit the
		            	// camera. Below API 16 only the older method name exists.
		            	if (Build.VERSION.SDK_INT < 16)
		            	{
		            		mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		            	}
		            	else
		            	{
		            		mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		            	}
		                // 70 is padding in pixels kept free on every side of the fitted finds.
		                gps_screen_map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
		            }
		        });
		    }
		}
		
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
		// If the request throws, no GPS callbacks ever arrive and only manual placement on the map
		// works.
		try
		{
			// Zeitabstand fuer Zielpunkt wird minimal auf 500ms gesetzt
			// Abstand zwischen gps-Messwerten wird minimal auf 1.0f gesetzt
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 1.0f, this);
		}
		catch(Exception e)
		{
			 // GPS geht nicht
		}
		
		// Methode beim langen Klicken des GPS-Symbols
		gps_screen_gpssymbol.setOnLongClickListener(new View.OnLongClickListener() 
		{
			// Opens the system location settings so GPS can be switched on; returning true stops
			// the long press from also counting as a click.
			@Override
			public boolean onLongClick(View v) 
	        {
	        	// beim lange druecken des GPS-Symbols kommt man direkt in die Settings-Activity von GPS
	            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    		startActivity(intent);
								
	    		// Callback wird vollstaendig verbraucht
	    		return true;
	        }
		});
		
		// Methode beim Klicken des GPS-"Speichern"-Buttons
		gps_screen_savegps.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Saves whatever the last fix was; the next fix adds a new green live marker
				// again.
				saveLocation(gpsLatitude, gpsLongitude);
				
				// GPS-Position als Marker auf Karte anzeigen
				MarkerOptions marker = new MarkerOptions().position(new LatLng(gpsLatitude, gpsLongitude)).title("gespeicherte GPS-Position");
				// The saved point gets a default-coloured marker, set apart from the green live
				// and azure temporary ones.
				gps_screen_map.addMarker(marker);
				
				// GPS-Markierung entfernen, damit keine Verwechslungsgefahr besteht
				if(gpsPosMarker != null)
				{
					gpsPosMarker.remove();
				}
				
				// Bestaetigung
				Toast.makeText(GpsSetterActivity.this, "GPS-Position gespeichert", Toast.LENGTH_LONG).show();
			}
		});
		
		// Methode beim Klicken des Marker-"Speichern"-Buttons
		gps_screen_savemarker.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Saves the last tapped point, not the position of the azure marker object itself.
				saveLocation(markerLatitude, markerLongitude);
				
				// gesetzte Markerposition auf der Karte dauerhaft markieren
				MarkerOptions marker = new MarkerOptions().position(new LatLng(markerLatitude, markerLongitude)).title("manuell gesetzte Position");

				gps_screen_map.addMarker(marker);
				
				// temporaere Markierung entfernen, damit keine Verwechslungsgefahr besteht
				if(manualPosMarker != null)
				{
					manualPosMarker.remove();
				}
				
				// noch der Button wegblenden
				gps_screen_markerlayout.setVisibility(View.GONE);
				
				// Karte auf urspruengliche Hoehe anwachsen lassen
				View mapView = getSupportFragmentManager().findFragmentById(R.id.gps_screen_map).getView();
				// A weight of 12 restores the map height that a tap reduced to 11 to make room for
				// the marker row.
				mapView.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 12f ));

				// Bestaetigung
				Toast.makeText(GpsSetterActivity.this, "Manuell gesetzte Position gespeichert", Toast.LENGTH_LONG).show();
			}
		});
		
		// Aktion nach Klick auf die Karte
		gps_screen_map.setOnMapClickListener(new GoogleMap.OnMapClickListener() 
		{
		  // Each tap shows the marker row, overwrites the stored point and replaces the azure
		  // marker, so only one unsaved point exists at a time.
		  public void onMapClick(LatLng point) 
		  {
			  // Blendet den Button ein und verkleinert entsprechend die Karte
			  gps_screen_markerlayout.setVisibility(View.VISIBLE);
			  View mapView = getSupportFragmentManager().findFragmentById(R.id.gps_screen_map).getView();
			  // The map's weight drops from 12 to 11 so the marker row fits below it.
			  mapView.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 11f )); 
			  
			  // Koordinaten der Klickposition auf der Karte
			  double lat = point.latitude;
			  double lon = point.longitude;

			  // diese Werte reinschreiben
			  gps_screen_latitudemarker.setText(String.valueOf(lat));
			  gps_screen_longitudemarker.setText(String.valueOf(lon));
			  // Enables saving, which is only meaningful once a point has been tapped.
			  gps_screen_savemarker.setEnabled(true);
			  
			  // Koordinaten der letzten Markierung speichern
			  markerLatitude = lat;
			  markerLongitude = lon;

			  // ggf. alten Marker fuer manuell gesetzte Position entfernen
			  if(manualPosMarker != null)
			  {
				  manualPosMarker.remove();
			  }
			  
			  // Markierung auf der Karte einzeichnen
			  MarkerOptions marker = new MarkerOptions().position(new LatLng(lat, lon)).title("manuell gesetzte Position");
			  // Azure marks the unsaved manual point; the saved copy added on save uses the
			  // default colour.
			  marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)); // Markerfarbe anpassen
			  manualPosMarker = gps_screen_map.addMarker(marker);
		  }
		});
	}

	// Methode beim Eintreffen neuer Positionswerte

	@Override
	public void onLocationChanged(Location location) 
	{	
		// nur gps verwenden
		if (location.getProvider().equals("gps"))
		{
			// Fixes from any provider other than "gps", the value of LocationManager.GPS_PROVIDER,
			// are ignored; each GPS fix overwrites the stored pair, enables saving and moves the
			// green marker.
			double lat = location.getLatitude();
			double lon = location.getLongitude();

			// GPS-Koordinaten auf Variablen speichern
			gpsLatitude = lat;
			gpsLongitude = lon;
			
			// GPS-Symbol auf aktiv umstellen
			gps_screen_gpssymbol.setImageResource(R.drawable.user_gps);
			
			// Button-GPS-Speichern freischalten
			gps_screen_savegps.setEnabled(true);
			
			// Koordinaten schreiben
			gps_screen_latitudegps.setText(String.valueOf(lat));
			gps_screen_longitudegps.setText(String.valueOf(lon));
			
			// durch neue Werte alten Marker entfernen
			if(gpsPosMarker != null)
			{
				// Removing the previous marker keeps exactly one green marker on the map.
				gpsPosMarker.remove();
			}
			// Position im Display anzeigen
			MarkerOptions marker = new MarkerOptions().position(new LatLng(lat, lon)).title("GPS-Position");
			marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)); // Markerfarbe anpassen
			gpsPosMarker = gps_screen_map.addMarker(marker);

			// GPS-Funktionen auf Karte
			gps_screen_map.getUiSettings().setMyLocationButtonEnabled(true);

			// Karte beim ersten Signal zoomen
			if(firstZoom)
			{
				// Zoom 18 is close enough to pick a spot; clearing firstZoom keeps later fixes
				// from pulling the camera back.
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 18);
				gps_screen_map.animateCamera(cameraUpdate);
				firstZoom = false;
			}
		}

	}

	/**
	 * Status 0, 1 and 2 are LocationProvider's OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE and
	 * AVAILABLE; other values and other providers change nothing.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
		// nur gps verwenden
		if (provider.equals("gps"))
		{
			switch (status)
			{
				// Angaben aus Dokumentation
				case 0: // aus
				{
					// GPS-Symbol anpassen
					gps_screen_gpssymbol.setImageResource(R.drawable.user_gps_off);
					
					// GPS-Informationen nicht mehr anzeigen
					gps_screen_gpslayout.setVisibility(View.GONE);
					
					// GPS-Marker und Funktionen entfernen
					if(gpsPosMarker != null)
					{	
						// Only the marker goes; gpsLatitude/gpsLongitude keep the last fix.
						gpsPosMarker.remove();
					}
					
					gps_screen_map.getUiSettings().setMyLocationButtonEnabled(false);
					break;
				}
				case 1: // waehlt Standort
				{
					// GPS-Symbol auf blinken stellen
					gps_screen_gpssymbol.setImageResource(R.drawable.user_gps_blinking);
					// The resource has to be set before getDrawable is cast, or the old static
					// image would be returned.
					AnimationDrawable frame1 = (AnimationDrawable)gps_screen_gpssymbol.getDrawable();
					frame1.start();
					break;
				}
				case 2: // an
				{
					// GPS-Symbol anpassen
					gps_screen_gpssymbol.setImageResource(R.drawable.user_gps);
					
					// GPS-Informationen anzeigen
					gps_screen_gpslayout.setVisibility(View.VISIBLE);
					
					// GPS-Funktionen auf Karte
					gps_screen_map.getUiSettings().setMyLocationButtonEnabled(true);
					break;
				}
			}
		}
	}

	/**
	 * No provider check is needed, as only the GPS provider was registered; the blinking symbol
	 * shows a fix is awaited again.
	 */
	@Override
	public void onProviderEnabled(String provider) 
	{
		// GPS-Informationen anzeigen
		gps_screen_gpslayout.setVisibility(View.VISIBLE);
		
		// GPS-Symbol auf blinken stellen
		gps_screen_gpssymbol.setImageResource(R.drawable.user_gps_blinking);
		AnimationDrawable frame = (AnimationDrawable)gps_screen_gpssymbol.getDrawable();
		frame.start();
		
		// GPS-Funktionen auf Karte
		gps_screen_map.getUiSettings().setMyLocationButtonEnabled(true);
	}

	/**
	 * Same effect as status 0 in onStatusChanged: the GPS row and the live marker are hidden until
	 * the provider returns.
	 */
	@Override
	public void onProviderDisabled(String provider) 
	{
		// GPS-Symbol anpassen
		gps_screen_gpssymbol.setImageResource(R.drawable.user_gps_off);
		
		// GPS-Informationen nicht mehr anzeigen
		gps_screen_gpslayout.setVisibility(View.GONE);
		
		// GPS-Marker und Funktionen entfernen
		if(gpsPosMarker != null)
		{
			gpsPosMarker.remove();
		}
		
		gps_screen_map.getUiSettings().setMyLocationButtonEnabled(false);
	}

	/**
	 * Stops GPS updates when the screen goes, also when it is left without Back.
	 */
	@Override
	protected void onDestroy()
	{
		if(locationManager != null)
		{
			locationManager.removeUpdates(GpsSetterActivity.this);
		}
		super.onDestroy();
	}

	/**
	 * Stops GPS updates before finishing.
	 */
	@Override
    public void onBackPressed()
	{
		// GPS zuruecksetzen
		if(locationManager != null)
		{
			locationManager.removeUpdates(GpsSetterActivity.this);
		}
		
		// activity beenden
		finish();
	}
	
	/**
	 * Stamps the current local date and time and writes a GpsTag holding the mushroom's ID, name
	 * and Latin name plus the given coordinates, then sets gpsWasSet so the caller can tell a
	 * location was stored.
	 */
	public void saveLocation(double latitude, double longitude)
	{
		// Datum und Zeit aufgrund der internen Zeit holen
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// HH is 24-hour with zero padding, so 9:05 pm becomes 21:05:00.
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		// One Date instance makes the date and the time come from the same instant.
		Date date = new Date();
		String dateString = dateFormat.format(date);
		String timeString = timeFormat.format(date);
		
		// GPS-Tag in die DB speichern
		UserDatabaseHelper user_db = new UserDatabaseHelper(getApplicationContext());
		user_db.createGpsTag(new GpsTag(-1, PilzsucheActivity.gpsPilz.ID, true, dateString, timeString, latitude, longitude, PilzsucheActivity.gpsPilz.name, PilzsucheActivity.gpsPilz.latein, PilzsucheActivity.gpsPilz.ID));
		user_db.closeDB();
		
		// GPS wurde gesetzt
		PilzsucheActivity.gpsWasSet = true;
	}
	
}
