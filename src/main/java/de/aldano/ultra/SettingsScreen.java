/*
 * Settings activity that takes its preferences name and expansion-file parameters from the
 * launching intent and shows the app's memory class. It keeps three checkboxes in step with on/off
 * strings in SharedPreferences. Its buttons open ExpansionActivity, write a backup of the user
 * database, pick a .db file through FileDialog to restore, or reset the user database after a
 * Ja/Nein dialog. Restoring and resetting both rewrite the favourite, note and GPS flags on the
 * static pilzArr, so that list must be set before either runs. A restore also calls resetPilzsuche
 * on the static psa.
 */
package de.aldano.ultra;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class SettingsScreen  extends Activity {
	public static PilzsucheActivity psa;
	/**
	 * List positions serve as mushroom IDs: favourite, note and GPS IDs from the database are used
	 * directly as indexes.
	 */
	public static List<Pilz> pilzArr; //übergebene Liste mit den Pilzen
	/**
	 * Request code for the file picker; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int REQUEST_SAVE = 5566;

	/**
	 * These fields are copied from the intent extras in onCreate and logged; only obbFileMounted
	 * is passed on, to ExpansionActivity.
	 */
	String obbFilePath;
	public int ExpansionReleaseVersionCode;
	public int ExpansionReleaseSize;
	public int ExpansionPatchVersionCode;
	public	int ExpansionPatchSize;	
	boolean isMainExpansionFile;
	boolean obbFileMounted; 

	/**
	 * Handles the file picked in FileDialog. A path containing "pilzsuche_[" is loaded into the
	 * user database and every Pilz's flags are rebuilt from it; any other path queues the same
	 * long error toast three times.
	 */
	public synchronized void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SAVE) {
			// Only the path text is checked against the backup name pattern, not the file's
			// contents.
			String filePath = data.getStringExtra("RESULT_PATH");
			// prüfen ob der Dateiname dem Backup-Format entspricht
			if(filePath.contains("pilzsuche_[")){
				// Backup importieren
				UserDatabaseHelper user_db = new UserDatabaseHelper(this.getBaseContext());
				// The loading helper is closed before a second helper reads the restored data
				// back.
				user_db.loadDatabase(this.getBaseContext(), filePath);
				user_db.closeDB();
				// pilzArr parameter neu setzen
				for(Pilz pilz : pilzArr){
					// All flags are cleared first, so a mushroom absent from the backup loses any
					// flag it had before the import.
					pilz.isFavourite = false;
					pilz.hasGps = false;
					pilz.hasNote=false;
				}
				// datenbank anbindung... und abfragen durchführen 
				UserDatabaseHelper user_db1 = new UserDatabaseHelper(this.getApplicationContext());
				List<Favorite> favs = user_db1.getAllFavorites();
				for (Favorite favorite : favs) {	
					// The ID is the list index: a Favorite whose getId() is 12 marks
					// pilzArr.get(12), and an ID outside the list throws
					// IndexOutOfBoundsException.
					pilzArr.get(favorite.getId()).isFavourite = true;
				}           
				List<Note> notes = user_db1.getAllNotes();
				for (Note note : notes) {
					pilzArr.get(note.getId()).hasNote = true;
				}
				List<Integer> gpsMushroomIDs = user_db1.getGpsMushroomIDs();
				for (Integer integer : gpsMushroomIDs) {
					pilzArr.get(integer).hasGps = true;
				}
				// After this helper closes, psa.resetPilzsuche() returns the search to its initial
				// state.
				user_db1.closeDB();

				// PilzSuche auf Ursprungszustand bringen...
				psa.resetPilzsuche();
			} else {
				// Falsche Datei...
				for(int i=0; i < 3; i++) Toast.makeText(this.getBaseContext(), "FEHLER: Falsche Datenbank gewählt. Der Dateiname muss im Format 'pilzsuche_[DATUM-UHRZEIT].db' sein", Toast.LENGTH_LONG).show();
			}
		}

	}



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen);

		Button btn_start_expansion_manager = (Button) findViewById(R.id.btn_start_expansion_manager);
		Button btn_userdata_save = (Button) findViewById(R.id.btn_userdata_save);
		Button btn_userdata_load = (Button) findViewById(R.id.btn_userdata_load);
		Button btn_userdata_delete = (Button) findViewById(R.id.btn_userdata_delete);


		final CheckBox cb_grid = (CheckBox) findViewById(R.id.cb_grid);
		final CheckBox cb_userdata = (CheckBox) findViewById(R.id.cb_userdata);
		final CheckBox cb_highmemory = (CheckBox) findViewById(R.id.cb_highmemory);

		// Settings-Parameter übergeben
		Bundle b = getIntent().getExtras();
		// Extras are read without a null check, so the activity expects to be started with them; a
		// missing int or boolean key reads as 0 or false.
		final String PREFS_NAME = b.getString("PREFS_NAME");
		// Expansion Manager Parameter übergeben
		ExpansionReleaseVersionCode = b.getInt("ExpansionReleaseVersionCode");
		ExpansionReleaseSize = b.getInt("ExpansionReleaseSize");
		ExpansionPatchVersionCode = b.getInt("ExpansionPatchVersionCode");
		ExpansionPatchSize = b.getInt("ExpansionPatchSize");
		isMainExpansionFile = b.getBoolean("isMainExpansionFile");
		obbFileMounted = b.getBoolean("ObbLoaded");
		obbFilePath = b.getString("ObbFilePath");
		Log.i("SettingsScreen()","ExpansionReleaseVersionCode " + ExpansionReleaseVersionCode);
		Log.i("SettingsScreen()","ExpansionReleaseSize " + ExpansionReleaseSize);
		Log.i("SettingsScreen()","ExpansionPatchVersionCode " + ExpansionPatchVersionCode);
		Log.i("SettingsScreen()","ExpansionPatchSize " + ExpansionPatchSize);
		Log.i("SettingsScreen()","isMainExpansionFile " + isMainExpansionFile);
		Log.i("SettingsScreen()","obbFileMounted " + obbFileMounted);
		Log.i("SettingsScreen()","obbFilePath " + obbFilePath);

		
		
		// RAM Speicher heraussuchen
		TextView infotxt_ram = (TextView) findViewById(R.id.infotxt_ram);
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass gives the per-app heap limit in megabytes, so a value of 64 is shown as
		// "64MB".
		infotxt_ram.setText(new StringBuilder().append(am.getMemoryClass()).append("MB").toString());

		// GridOverlay on Start?
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// A checkbox is ticked only when its preference is exactly "on"; a missing key falls back
		// to "off".
		String gridIsOn = settings.getString("gridOnStart", "off");
		if (gridIsOn.equals("on")) {
			cb_grid.setChecked(true);
		} else {
			cb_grid.setChecked(false);
		}

		// Hide minicons?
		String hideUserdataIcons = settings.getString("hideUserdataIcons", "off");
		if (hideUserdataIcons.equals("on")) {
			cb_userdata.setChecked(true);
		} else {
			cb_userdata.setChecked(false);
		}

		// High Memory Image?
		String highMemory = settings.getString("highMem", "off");
		if (highMemory.equals("on")) {
			cb_highmemory.setChecked(true);
		} else {
			cb_highmemory.setChecked(false);
		}



		// The listeners are attached after the initial setChecked calls, so filling in the
		// checkboxes writes no preferences and shows no toast. Each change is saved with commit(),
		// which writes synchronously.
		cb_grid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
				if(isChecked){
					editor.putString("gridOnStart", "on");
					editor.commit();
				} else {
					editor.putString("gridOnStart", "off");
					editor.commit();
				}
				Toast.makeText(getBaseContext(), "Die Änderungen werden ab dem nächsten Start aktiv." , 2).show();
			}
		});

		cb_userdata.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
				if(isChecked){
					editor.putString("hideUserdataIcons", "on");
					editor.commit();
					Toast.makeText(getBaseContext(), "Mini-Icons für Favorit-, GPS-, Notizdaten deaktiviert." , 2).show();
				} else {
					editor.putString("hideUserdataIcons", "off");
					editor.commit();
					Toast.makeText(getBaseContext(), "Mini-Icons aktiviert." , 2).show();
				}
			}
		});

		cb_highmemory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
				if(isChecked){
					editor.putString("highMem", "on");
					editor.commit();
				} else {
					editor.putString("highMem", "off");
					editor.commit();
				}
				Toast.makeText(getBaseContext(), "Die Änderungen werden ab dem nächsten Start aktiv." , 2).show();
			}
		});

		btn_start_expansion_manager.setOnClickListener(new Button.OnClickListener(){
     		public void onClick(View v) {
	  			// go to ExpansionActivity with given parameters
     			Intent intent = new Intent(SettingsScreen.this, ExpansionActivity.class);
     			Bundle b = new Bundle();
     			// Only the mount state is forwarded; the version codes and sizes stay in this
     			// activity.
     			b.putBoolean("obbFileMounted", obbFileMounted);
     			intent.putExtras(b);
     			SettingsScreen.this.startActivity(intent);
	  		}
     	});

		// Backup von notizen und co (sichert GPSDaten + Favoriten + Notizen)
		btn_userdata_save.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// saveDatabase decides where the backup goes; the helper is closed straight after.
				UserDatabaseHelper user_db = new UserDatabaseHelper(getBaseContext());
				user_db.saveDatabase(getBaseContext());
				user_db.closeDB();
			}
		});

		// Backup laden
		btn_userdata_load.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// The picker opens at the external storage root, lets the user choose files but
				// not directories, and lists only the db extension. The chosen path comes back to
				// onActivityResult under REQUEST_SAVE.
				Intent intent = new Intent(getBaseContext(), FileDialog.class);
				intent.putExtra("START_PATH", Environment.getExternalStorageDirectory().getPath());
				intent.putExtra("CAN_SELECT_DIR", false);
				intent.putExtra("FORMAT_FILTER", new String[] { "db" });
				intent.putExtra("SELECTION_MODE", 1);
				startActivityForResult(intent, REQUEST_SAVE);
			}
		});

		//	Datenbank komplett löschen
		btn_userdata_delete.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// Nothing is deleted until "Ja" is pressed; "Nein" only cancels the dialog.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsScreen.this);
				// Setting Dialog Title
				alertDialog.setTitle("Nutzerdaten zurücksetzen?");
				// Setting Dialog Message
				alertDialog.setMessage("Wollen Sie alle Daten in 'meine Notizen' wirklich komplett zurücksetzen?\n\n(Ihre Favoritenliste, gespeicherten GPS-Koordinaten und Notizen weden dadurch vollständig gelöscht)");
				// on pressing "Ja" button
				alertDialog.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						// Tabelle löschen
						UserDatabaseHelper user_db = new UserDatabaseHelper(getBaseContext());
						// After a reset the in-memory flags are cleared directly, and unlike a
						// restore, resetPilzsuche is not called.
						user_db.resetDatabase();
						user_db.closeDB();
						// pilzArr parameter neu setzen
						for(Pilz pilz : pilzArr){
							pilz.hasGps = false;
							pilz.hasNote = false;
							pilz.isFavourite = false;
						}
						// Hinweis Toast ausgeben
						Toast.makeText(getBaseContext(), "'meine Notizen' gelöscht", Toast.LENGTH_LONG).show();
					}
				});
				// on pressing "Nein" button
				alertDialog.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				// Show Alert Message
				alertDialog.show();
			}
		});



	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Stores the list in the static pilzArr shared by every instance and returns a SettingsScreen
	 * built with its constructor rather than started through an Intent.
	 */
	public static Activity newInstance(List<Pilz> pilzArr) {
		Activity act = new SettingsScreen();
		SettingsScreen.pilzArr = pilzArr;
		return act;
	}
}
