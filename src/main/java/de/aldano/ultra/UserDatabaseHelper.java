/*
 * Keeps the app's user data in one SQLite database managed through SQLiteOpenHelper: bookmarked
 * mushroom IDs, one note per mushroom ID, and GPS finds with an active flag. Each method opens the
 * helper's database on demand with getReadableDatabase or getWritableDatabase, runs one query or
 * change, and maps rows to Favorite, Note or GpsTag objects. The shared table and column constants
 * must agree between the CREATE strings and every query. The active flag holds the map selection:
 * the bulk update methods clear it and then set it for one date or mushroom ID, and
 * getActiveGpsPositions reads the result. saveDatabase and loadDatabase copy the whole database
 * file out to external storage and back in, and loading closes the helper first.
 */
package de.aldano.ultra;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**Diese Klasse stellt Funktionen zur Arbeit mit der Nutzerdaten-Datenbank bereit.*/
public class UserDatabaseHelper extends SQLiteOpenHelper {
	
    // Logcat tag
    private static final String LOG = UserDatabaseHelper.class.getName();
    
    /**Datenbank Version.*/
    private static final int DATABASE_VERSION = 1;

    /**Datenbank Name.*/
    private static final String DATABASE_NAME = "userdata";

    // Table Favoriten
    /**Tabellenname der Lesezeichen-Tabelle.*/
    private static final String TABLE_FAVORITES = "tbl_favorites";
    // Table Columns
    /**ID-Eintragsname fuer Identifikation des Pilzes in der Pilz-Datenbank.*/
    private static final String KEY_MUSHROOMID = "mushroom_id";
    
    // Table GPS
    /**Tabellenname der GPS-Tabelle.*/
    private static final String TABLE_GPS = "tbl_gps";
    // Table Columns
    /**ID-Eintragsname.*/
    private static final String KEY_ID = "id";
    /**Active-Eintragsname.*/
    private static final String KEY_GPS_ACTIVE = "active";
    /**Date-Eintragsname.*/
    private static final String KEY_GPS_DATE = "date";
    /**Time-Eintragsname.*/
    private static final String KEY_GPS_TIME = "time";
    /**Latitude-Eintragsname.*/
    private static final String KEY_GPS_LAT = "lat";
    /**Longitude-Eintragsname.*/
    private static final String KEY_GPS_LONG = "long";
    /**Title-Eintragsname.*/
    private static final String KEY_GPS_TITLE = "title";
    /**Snippet-Eintragsname.*/
    private static final String KEY_GPS_SNIPPET = "snippet";
    /**Icon-Eintragsname.*/
    private static final String KEY_GPS_ICON = "icon";
    
    // Table Notes
    /**Tabellenname der Notiz-Tabelle.*/
    private static final String TABLE_NOTES = "tbl_notes";
    // Table Columns
    /**Notiz-Eintragsname.*/
    private static final String KEY_NOTE = "note";
    
    /**Befehl zum Erstellen der Favoriten-Tabelle.*/
	private static final String CREATE_TABLE_FAVORITES = "CREATE TABLE " + TABLE_FAVORITES + "("
            + KEY_MUSHROOMID + " INTEGER" + ")";
	/**Befehl zum Erstellen der GPS-Tabelle.*/
	private static final String CREATE_TABLE_GPS = "CREATE TABLE " + TABLE_GPS + "("
            + KEY_ID + " INTEGER PRIMARY KEY," + KEY_MUSHROOMID + " INTEGER," + KEY_GPS_ACTIVE + " INTEGER,"
	        + KEY_GPS_DATE + " TEXT," + KEY_GPS_TIME + " TEXT,"
            + KEY_GPS_LAT + " REAL," + KEY_GPS_LONG + " REAL,"
	        + KEY_GPS_TITLE + " TEXT," + KEY_GPS_SNIPPET + " TEXT,"
            + KEY_GPS_ICON + " INTEGER" + ")";
	/**Befehl zum Erstellen der Notiz-Tabelle.*/
	private static final String CREATE_TABLE_NOTES = "CREATE TABLE " + TABLE_NOTES + "("
            + KEY_MUSHROOMID + " INTEGER," + KEY_NOTE + " TEXT" + ")";
	
	/**Konstruktor der UserDatabaseHelper Klasse.
	 * @param context Activity Context.*/
	public UserDatabaseHelper(Context context) {
        // The null factory selects the default cursor. The version given here is compared with the
        // one stored in the file to decide whether onCreate or onUpgrade runs on the first open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

	/**
	 * Runs when the file has no stored version yet, on the first getReadableDatabase or
	 * getWritableDatabase call. The three tables must carry the same column names the query
	 * methods read by name.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// creating required tables
        db.execSQL(CREATE_TABLE_FAVORITES);
        db.execSQL(CREATE_TABLE_GPS);
        db.execSQL(CREATE_TABLE_NOTES);
	}
	
	/**
	 * Reached only when DATABASE_VERSION is raised above the version stored in the file. All three
	 * tables are dropped and rebuilt, so every favorite, note and GPS tag is lost instead of
	 * migrated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GPS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);
        
        // create new tables
        onCreate(db);
	}

	/**Die Tabellen werden wiederhergestellt und alle gespeicherten Daten gehen verloren.*/
	public void resetDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Performs the same drop-and-create sequence as onUpgrade, but on demand and without
        // changing the stored version. IF EXISTS keeps a drop from failing when a table is already
        // gone.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GPS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);
        db.execSQL(CREATE_TABLE_FAVORITES);
        db.execSQL(CREATE_TABLE_GPS);
        db.execSQL(CREATE_TABLE_NOTES);
    }
	
	/**Die Datenbank wird in das Verzeichnis "SD-Karte/pilzsuche_[yyyy-MM-dd-hhmm].db" gespeichert.
	 * @param context Activity Context.*/
	public void saveDatabase(Context context) {
	    // The source is the live file behind this helper, found by the same name that was passed
	    // to the constructor.
	    String DB_FILEPATH = context.getDatabasePath(DATABASE_NAME).toString();
		File f = new File(DB_FILEPATH);
	    FileInputStream fis = null;
	    FileOutputStream fos = null;

		// The copy goes straight into the external storage root. The file name embeds the current
		// time at minute resolution (24-hour clock), so only a second save within the same minute
		// truncates and replaces the earlier copy.
		String rec_folder = Environment.getExternalStorageDirectory().getPath();
		rec_folder += "/";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HHmm", Locale.getDefault());
		Date date = new Date();
		String currentDate = simpleDateFormat.format(date);
		String filename = "pilzsuche_[" + currentDate + "].db";
	    	    
	    try 
	    {
	        // Opening either stream can throw. The catch then shows the error toast, and the
	        // finally closes whichever stream did open.
	        fis = new FileInputStream(f);
	        fos = new FileOutputStream(rec_folder + filename);
	        // Copies one byte per read and write call until read returns -1 at the end of the
	        // file.
	        while (true) 
	        {
	            int i = fis.read();
	            if (i != -1) 
	                fos.write(i);
	            else 
	                break;
	        }
	        fos.flush();
			// The success toast names the file and folder and is reached only after the whole loop
			// ran without an exception.
			Toast.makeText(context, "'" + filename + "' gespeichert in '" + rec_folder + "'", Toast.LENGTH_LONG).show();
	    }
	    catch (Exception e) 
	    {
	        e.printStackTrace();
			Toast.makeText(context, "FEHLER: Nutzerdaten konnten nicht gespeichert werden!", Toast.LENGTH_LONG).show();
	    } 
	    finally
	    {
	        // A failure while closing is ignored, so the toast already shown remains the only
	        // feedback.
	        try 
	        {
	            // streams stay null if opening failed
	            if (fos != null)
	                fos.close();
	            if (fis != null)
	                fis.close();
	        }
	        catch (IOException ioe) {} 
	    }
	}
	
	/**Die Nutzerdatenbank wird durch eine Datenbank mit dem angegebenen Pfad ersetzt.
	 * @param context Activity Context.
	 * @param dbFilePath Pfad zur Datenbank-Datei.
	 * @return Das Laden der Datenbank war erfolgreich.*/
	public boolean loadDatabase(Context context, String dbFilePath)
	{
		String DB_FILEPATH = context.getDatabasePath(DATABASE_NAME).toString();
		// The helper's open connection is closed before its file is overwritten, so no cached
		// handle keeps pointing at the replaced data.
		this.close();
		File dbFile = new File(dbFilePath);
		File udFile = new File(DB_FILEPATH);
		// A missing source file skips straight to the error toast and a false result.
		if (dbFile.exists())
		{
			FileInputStream input=null;
			try {
				input = new FileInputStream(dbFile);
				FileOutputStream output=null;
				try {
					output = new FileOutputStream(udFile);
					// Overwrites the database file with the full content of the chosen file,
					// truncating whatever was there before.
					copyFile(input, output);
					// Opening once makes SQLiteOpenHelper read the copied file's stored version
					// and run onCreate or onUpgrade if that version differs from DATABASE_VERSION.
					// The database is then closed again before true is returned.
					getWritableDatabase().close();
					Toast.makeText(context, "Nutzerdaten geladen", Toast.LENGTH_LONG).show();
					return true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Reached when the file is missing or when opening or copying threw. In those cases the
		// exceptions are only printed.
		Toast.makeText(context, "FEHLER: Konnte Nutzerdaten nicht laden!", Toast.LENGTH_LONG).show();
		return false;
	}
	
	/**Kopiert eine Datei.
	 * @param fromFile InputStream der zu kopierenden Datei.
	 * @param toFile OutputStream der Zieldatei.
	 * @throws IOException*/
	public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
		FileChannel fromChannel = null;
		FileChannel toChannel = null;
		try {
			fromChannel = fromFile.getChannel();
			toChannel = toFile.getChannel();
			// transferTo copies from position 0 up to the source size measured at this moment,
			// passing the bytes directly from channel to channel.
			fromChannel.transferTo(0, fromChannel.size(), toChannel);
		} finally {
			// The nested finally still closes the target channel when closing the source channel
			// throws. Closing a channel obtained from a stream also closes that stream.
			try {
				if (fromChannel != null) {
						fromChannel.close();
				}
			} finally {
				if (toChannel != null) {
					toChannel.close();
				}
			}
		}
	}

	// ------------------------ "Favoriten" table methods ----------------//

	/**Fuegt ein neues Lesezeichen ein.
	 * @param fav Lesezeichen des Pilzes mit ID.
	 * @return ID des neuen Lezeichens.*/
	public long createFavorite(Favorite fav) {
	    // The table has no key or unique constraint, so adding the same mushroom ID twice stores
	    // two rows. The returned value is SQLite's row id for the new row, or -1 when the insert
	    // fails.
	    SQLiteDatabase db = this.getWritableDatabase();
	 
	    ContentValues values = new ContentValues();
	    values.put(KEY_MUSHROOMID, fav.getId());
	 
	    // insert row
	    long todo_id = db.insert(TABLE_FAVORITES, null, values);
	    return todo_id;
	}
	
	/**Liest ein Lesezeichen aus der Datenbank aus.
	 * @param favorit_id ID des Lesezeichens / Pilzes.
	 * @return Lesezeichen, oder null ohne Lesezeichen.*/
	public Favorite getFavorite(long favorit_id) {
	    SQLiteDatabase db = this.getReadableDatabase();
	 
	    // favorit_id is matched against the mushroom ID column, and the returned Favorite carries
	    // that same ID, read back from the first matching row.
	    String selectQuery = "SELECT  * FROM " + TABLE_FAVORITES + " WHERE "
	            + KEY_MUSHROOMID + " = " + favorit_id;
	 
	    Cursor c = db.rawQuery(selectQuery, null);
	 
	    Favorite td = null;
	    if (c.moveToFirst()) {
	    	td = new Favorite();
	    	td.setId(c.getInt(c.getColumnIndex(KEY_MUSHROOMID)));
	    }
	    c.close();
	    return td;
	}
	
	/**Liest alle Lesezeichen aus der Datenbank aus und stellt diese in einer ArrayList bereit.
	 * @return Lesezeichen in einer ArrayList.*/
	public List<Favorite> getAllFavorites() {
	    List<Favorite> todos = new ArrayList<Favorite>();
	    // There is no ORDER BY, so rows come back in SQLite's own order. An empty table makes
	    // moveToFirst false and yields an empty list.
	    String selectQuery = "SELECT  * FROM " + TABLE_FAVORITES;
	 
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor c = db.rawQuery(selectQuery, null);
	 
	    // looping through all rows and adding to list
	    if (c.moveToFirst()) {
	        do {
	            Favorite td = new Favorite();
	    		td.setId(c.getInt(c.getColumnIndex(KEY_MUSHROOMID)));
	 
	            // adding to favorites list
	            todos.add(td);
	        } while (c.moveToNext());
	    }
	 
	    c.close();
	    return todos;
	}
	
	/**Entfernt ein Lesezeichen.
	 * @param favorite_id ID des Lesezeichens / Pilzes.*/
	public void deleteFavorite(long favorite_id) {
	    SQLiteDatabase db = this.getWritableDatabase();
	    // Removes every row with this mushroom ID, so duplicates from repeated createFavorite
	    // calls all disappear at once.
	    db.delete(TABLE_FAVORITES, KEY_MUSHROOMID + " = ?",
	            new String[] { String.valueOf(favorite_id) });
	}
	
	// ------------------------ "Note" table methods ----------------//

	/**Fuegt eine neue Notiz ein oder ersetzt den Text einer existierenden Notiz.
	 * @param note Notiz	 
	 * @return ID der Notiz.*/
	public long createNote(Note note) {
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put(KEY_MUSHROOMID, note.getId());
	    values.put(KEY_NOTE, note.getText());
	 
	    long note_id;
	    // getNote yields null text when no row exists for this mushroom ID, and that case selects
	    // the insert; otherwise the existing row is updated, which keeps one row per ID for notes
	    // that have text. Insert returns the new row id, while update returns the number of rows
	    // changed, e.g. 1.
	    if (getNote(note.getId()).getText()==null)
	    	// insert row
	    	note_id = db.insert(TABLE_NOTES, null, values);
	    else
	    	// update row
	    	note_id = db.update(TABLE_NOTES, values, KEY_MUSHROOMID + "=" + note.getId(), null);
	    
	    return note_id;
	}
	
	/**Liest eine Notiz aus der Datenbank aus.
	 * @param note_id ID der Notiz.
	 * @return Notiz.*/
	public Note getNote(int note_id) {
	    SQLiteDatabase db = this.getReadableDatabase();
	 
	    // The mushroom ID serves as the note's key; the table has no separate id column.
	    String selectQuery = "SELECT  * FROM " + TABLE_NOTES + " WHERE "
	            + KEY_MUSHROOMID + " = " + note_id;
	 
	    Log.e(LOG, selectQuery);
	    
	    Note note = new Note();
	    note.setId(note_id);

	    Cursor c = null;
	    try 
	    {
	    	// With no matching row, moveToFirst fails and reading the column throws. The catch
	    	// turns that into a Note with the requested ID and null text, which createNote uses as
	    	// its not-found signal.
	    	c = db.rawQuery(selectQuery, null);
	    	if (c != null)
	    		c.moveToFirst();
	    	note.setText(c.getString(c.getColumnIndex(KEY_NOTE)));
	    }
	    catch(Exception x) 
	    { 
	    	note.text = null;
	    }
	    finally
	    {
	    	if (c != null) c.close();
	    }
	    return note;
	}
	
	/**Liest alle Notizen aus der Datenbank aus und stellt diese in einer ArrayList bereit.
	 * @return ArrayList mit allen Notizen.*/
	public List<Note> getAllNotes() {
	    List<Note> notes = new ArrayList<Note>();
	    // Each note row becomes one Note, keyed by its mushroom ID. An empty table returns an
	    // empty list.
	    String selectQuery = "SELECT  * FROM " + TABLE_NOTES;
	    
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor c = db.rawQuery(selectQuery, null);
	 
	    // looping through all rows and adding to list
	    if (c.moveToFirst()) {
	        do {
	        	Note mynote = new Note();
	        	mynote.setId(c.getInt(c.getColumnIndex(KEY_MUSHROOMID)));
	        	mynote.setText(c.getString(c.getColumnIndex(KEY_NOTE)));
	        	
	            // adding to notes list
	            notes.add(mynote);
	        } while (c.moveToNext());
	    }
	    c.close();
	    return notes;
	}
	

	// ------------------------ "GPS" table methods ----------------//

	/**Fuegt einen neuen GPS-Eintrag hinzu.
	 * @param gpsTag GPS-Eintrag.*/
	public void createGpsTag(GpsTag gpsTag) {
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    // The id column is left out, so SQLite assigns the INTEGER PRIMARY KEY. The boolean active
	    // value is stored as 1 or 0, which every reader turns back into a boolean with == 1.
	    values.put(KEY_MUSHROOMID, gpsTag.getMushroom_id());
	    values.put(KEY_GPS_ACTIVE, gpsTag.isActive());
	    values.put(KEY_GPS_DATE, gpsTag.getDate());
	    values.put(KEY_GPS_TIME, gpsTag.getTime());
	    values.put(KEY_GPS_LAT, gpsTag.getLatitude());
	    values.put(KEY_GPS_LONG, gpsTag.getLongitude());
	    values.put(KEY_GPS_TITLE, gpsTag.getTitle());
	    values.put(KEY_GPS_SNIPPET, gpsTag.getSnippet());
	    values.put(KEY_GPS_ICON, gpsTag.getIcon());
	    
	    // insert row
	    db.insert(TABLE_GPS, null, values);
	}
	
	/**Loescht eine GPS-Position.
	 * @param date Datum der GPS-Position.
	 * @param time Uhrzeit der GPS-Position.*/
	public void deleteGpsTag(String date, String time) {
	    SQLiteDatabase db = this.getWritableDatabase();
	    // Rows are identified by their date and time strings, not by id, so every tag that shares
	    // both values is removed together.
	    db.delete(TABLE_GPS, KEY_GPS_DATE + "=? and " + KEY_GPS_TIME + "=?",
	            new String[] { String.valueOf(date), String.valueOf(time) });
	}

	/**Liest ein GPS-Tag aus der Datenbank aus.
	 * @param id ID des GPS-Tag.
	 * @return GPS-Tag.*/
	public GpsTag getGpsTag(long id) {
		GpsTag gpsTag = null;
	    SQLiteDatabase db = this.getReadableDatabase();
	    
	    // Unlike the other GPS lookups, this one selects by the generated id column that SQLite
	    // assigned on insert.
	    String selectQuery = "SELECT  * FROM " + TABLE_GPS + " WHERE " + KEY_ID + " = " + id;
	    
	    Cursor c = db.rawQuery(selectQuery, null);

	    // With no row for the id, null is returned.
	    if (c.moveToFirst())
	    {
	    	// Every field is read from the first row. Column positions are looked up by name, so
	    	// the mapping does not depend on the column order in CREATE_TABLE_GPS.
			gpsTag = new GpsTag();
			gpsTag.setId(c.getInt(c.getColumnIndex(KEY_ID)));
			gpsTag.setMushroom_id(c.getInt(c.getColumnIndex(KEY_MUSHROOMID)));
			gpsTag.setActive(c.getInt(c.getColumnIndex(KEY_GPS_ACTIVE)) == 1);
			gpsTag.setDate(c.getString(c.getColumnIndex(KEY_GPS_DATE)));
			gpsTag.setTime(c.getString(c.getColumnIndex(KEY_GPS_TIME)));
			gpsTag.setLatitude(c.getDouble(c.getColumnIndex(KEY_GPS_LAT)));
			gpsTag.setLongitude(c.getDouble(c.getColumnIndex(KEY_GPS_LONG)));
			gpsTag.setTitle(c.getString(c.getColumnIndex(KEY_GPS_TITLE)));
			gpsTag.setSnippet(c.getString(c.getColumnIndex(KEY_GPS_SNIPPET)));
			gpsTag.setIcon(c.getInt(c.getColumnIndex(KEY_GPS_ICON)));
	    }
	    c.close();
	    return gpsTag;
	}
	
	/**Liest alle GPS-Tags aus der Datenbank aus.
	 * @return ArrayList mit allen GPS-Tags.*/
	public ArrayList<GpsTag> getAllGpsTags() {
		ArrayList<GpsTag> gpsTags = new ArrayList<GpsTag>();
	    String selectQuery = "SELECT  * FROM " + TABLE_GPS;
	    
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor c = db.rawQuery(selectQuery, null);
	 
	    // looping through all rows and adding to list
	    if (c.moveToFirst()) {
	        do {
	        	GpsTag gpsTag = new GpsTag();
	        	// The same field-by-field mapping is repeated in each GPS list method. A new
	        	// column has to be added to all of them as well as to CREATE_TABLE_GPS.
	        	gpsTag.setId(c.getInt(c.getColumnIndex(KEY_ID)));
	        	gpsTag.setMushroom_id(c.getInt(c.getColumnIndex(KEY_MUSHROOMID)));
	        	gpsTag.setActive(c.getInt(c.getColumnIndex(KEY_GPS_ACTIVE)) == 1);
	        	gpsTag.setDate(c.getString(c.getColumnIndex(KEY_GPS_DATE)));
	        	gpsTag.setTime(c.getString(c.getColumnIndex(KEY_GPS_TIME)));
	        	gpsTag.setLatitude(c.getDouble(c.getColumnIndex(KEY_GPS_LAT)));
	        	gpsTag.setLongitude(c.getDouble(c.getColumnIndex(KEY_GPS_LONG)));
	        	gpsTag.setTitle(c.getString(c.getColumnIndex(KEY_GPS_TITLE)));
	        	gpsTag.setSnippet(c.getString(c.getColumnIndex(KEY_GPS_SNIPPET)));
	        	gpsTag.setIcon(c.getInt(c.getColumnIndex(KEY_GPS_ICON)));
	        	
	            // adding to gpsTags list
	            gpsTags.add(gpsTag);
	        } while (c.moveToNext());
	    }
	    c.close();
	    return gpsTags;
	}
	
	/**Lie&#223t alle aktiven GPS-Positionen aus der Datenbank aus und gibt gpsTags zurueck.
	 * @return ArrayList mit aktiven GPS-Positionen.*/
	public ArrayList<GpsTag> getActiveGpsPositions() {
		
		ArrayList<GpsTag> gpsTags = new ArrayList<GpsTag>();
	    // Returns exactly the rows whose flag is 1, which is the set left by updateGpsTagActive or
	    // by the bulk update methods.
	    String selectQuery = "SELECT * FROM " + TABLE_GPS + " WHERE " + KEY_GPS_ACTIVE + "=1";
	    
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor c = db.rawQuery(selectQuery, null);
	 
	    // looping through all rows and adding to list
	    if (c.moveToFirst()) {
	        do {
	        	GpsTag gpsTag = new GpsTag();
	        	gpsTag.setId(c.getInt(c.getColumnIndex(KEY_ID)));
	        	gpsTag.setMushroom_id(c.getInt(c.getColumnIndex(KEY_MUSHROOMID)));
	        	gpsTag.setActive(c.getInt(c.getColumnIndex(KEY_GPS_ACTIVE)) == 1);
	        	gpsTag.setDate(c.getString(c.getColumnIndex(KEY_GPS_DATE)));
	        	gpsTag.setTime(c.getString(c.getColumnIndex(KEY_GPS_TIME)));
	        	gpsTag.setLatitude(c.getDouble(c.getColumnIndex(KEY_GPS_LAT)));
	        	gpsTag.setLongitude(c.getDouble(c.getColumnIndex(KEY_GPS_LONG)));
	        	gpsTag.setTitle(c.getString(c.getColumnIndex(KEY_GPS_TITLE)));
	        	gpsTag.setSnippet(c.getString(c.getColumnIndex(KEY_GPS_SNIPPET)));
	        	gpsTag.setIcon(c.getInt(c.getColumnIndex(KEY_GPS_ICON)));
	        	
	            // adding to gpsTags list
	            gpsTags.add(gpsTag);
	        } while (c.moveToNext());
	    }
	    c.close();
	    return gpsTags;
	}

	/**Liest alle Daten der GPS-Tags.
	 * @return Daten von allen GPS-Tags.*/
	public ArrayList<String> getGpsDates() {
		ArrayList<String> gpsDates = new ArrayList<String>();
		// DISTINCT lists each date once. The sort compares the stored text in descending order, so
		// the newest date comes first only when the date strings sort like their dates.
		String selectQuery = "SELECT DISTINCT " + KEY_GPS_DATE + " FROM " + TABLE_GPS + " ORDER BY " + KEY_GPS_DATE + " DESC";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		
		// looping through all rows and adding to gpsDates list
		if (c.moveToFirst()) {
			do {
				String dateString = c.getString(c.getColumnIndex(KEY_GPS_DATE));
				
				gpsDates.add(dateString);
			} while (c.moveToNext());
		}
		
		c.close();
		return gpsDates;
	}
	
	/**Liest alle GPS-Tags mit dem angegebenen Datum aus.
	 * @param dateString Datum der GPS-Tags.
	 * @return ArrayList mit den GPS-Tags des Datums.*/
	public ArrayList<GpsTag> getAllGpsTagsWithDate(String dateString) {
		ArrayList<GpsTag> gpsTags = new ArrayList<GpsTag>();
		// The date is bound as a parameter and must match the stored text exactly.
		String selectQuery = "SELECT * FROM " + TABLE_GPS  + " WHERE " + KEY_GPS_DATE + "=?";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(dateString) });
		
		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				GpsTag gpsTag = new GpsTag();
				gpsTag.setId(c.getInt(c.getColumnIndex(KEY_ID)));
				gpsTag.setMushroom_id(c.getInt(c.getColumnIndex(KEY_MUSHROOMID)));
				gpsTag.setActive(c.getInt(c.getColumnIndex(KEY_GPS_ACTIVE)) == 1);
				gpsTag.setDate(c.getString(c.getColumnIndex(KEY_GPS_DATE)));
				gpsTag.setTime(c.getString(c.getColumnIndex(KEY_GPS_TIME)));
				gpsTag.setLatitude(c.getDouble(c.getColumnIndex(KEY_GPS_LAT)));
				gpsTag.setLongitude(c.getDouble(c.getColumnIndex(KEY_GPS_LONG)));
				gpsTag.setTitle(c.getString(c.getColumnIndex(KEY_GPS_TITLE)));
				gpsTag.setSnippet(c.getString(c.getColumnIndex(KEY_GPS_SNIPPET)));
				gpsTag.setIcon(c.getInt(c.getColumnIndex(KEY_GPS_ICON)));
				
				// adding to gpsTags list
				gpsTags.add(gpsTag);
			} while (c.moveToNext());
		}

		c.close();
		return gpsTags;
	}
	

	/**Liest alle GPS-Mushroom-IDs aus der Datenbank aus.
	 * @return ArrayList mit allen Mushroom-IDs der GPS-Table.*/
	public ArrayList<Integer> getGpsMushroomIDs() {
		ArrayList<Integer> gpsMushroomIDs = new ArrayList<Integer>();
		// Each mushroom ID that has at least one GPS tag appears once, in ascending numeric order.
		String selectQuery = "SELECT DISTINCT " + KEY_MUSHROOMID + " FROM " + TABLE_GPS + " ORDER BY " + KEY_MUSHROOMID;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		
		// looping through all rows and adding to gpsMushroomIDs list
		if (c.moveToFirst()) {
			do {
				int mushroomId = c.getInt(c.getColumnIndex(KEY_MUSHROOMID));
				
				gpsMushroomIDs.add(mushroomId);
			} while (c.moveToNext());
		}
		c.close();
		return gpsMushroomIDs;
	}
	
	/**Lie&#223t alle GPS-Tags mit der angegebenen MushroomID aus.
	 * @param mushroomID Mushroom-ID der GPS-Tags.
	 * @return ArrayList mit den GPS-Tags der Mushroom-ID.*/
	public ArrayList<GpsTag> getAllGpsTagsWithMushroomID(int mushroomID) {
		ArrayList<GpsTag> gpsTags = new ArrayList<GpsTag>();
		// Returns both active and inactive tags for this mushroom ID.
		String selectQuery = "SELECT * FROM " + TABLE_GPS  + " WHERE " + KEY_MUSHROOMID + "=" + mushroomID;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		
		// looping through all rows and adding to gpsTags list
		if (c.moveToFirst()) {
			do {
				GpsTag gpsTag = new GpsTag();
				gpsTag.setId(c.getInt(c.getColumnIndex(KEY_ID)));
				gpsTag.setMushroom_id(c.getInt(c.getColumnIndex(KEY_MUSHROOMID)));
				gpsTag.setActive(c.getInt(c.getColumnIndex(KEY_GPS_ACTIVE)) == 1);
				gpsTag.setDate(c.getString(c.getColumnIndex(KEY_GPS_DATE)));
				gpsTag.setTime(c.getString(c.getColumnIndex(KEY_GPS_TIME)));
				gpsTag.setLatitude(c.getDouble(c.getColumnIndex(KEY_GPS_LAT)));
				gpsTag.setLongitude(c.getDouble(c.getColumnIndex(KEY_GPS_LONG)));
				gpsTag.setTitle(c.getString(c.getColumnIndex(KEY_GPS_TITLE)));
				gpsTag.setSnippet(c.getString(c.getColumnIndex(KEY_GPS_SNIPPET)));
				gpsTag.setIcon(c.getInt(c.getColumnIndex(KEY_GPS_ICON)));
				
				// adding to gpsTags list
				gpsTags.add(gpsTag);
			} while (c.moveToNext());
		}
		
		c.close();
		return gpsTags;
	}
	
	/**Setzt den Aktiv-Status eines Eintrags.
	 * @param id ID des Eintrags
	 * @param isActive setzen der GPS-Position aktiv oder nicht*/
	public void updateGpsTagActive(int id, boolean isActive) {
		// Maps true to 1 and false to 0, the two values that getActiveGpsPositions filters on.
		int activeState = 0;
		if (isActive) activeState = 1;
		
		ContentValues values = new ContentValues();
		values.put(KEY_GPS_ACTIVE, activeState);
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(TABLE_GPS, values, KEY_ID + "=" + id, null);
	}

	/**Setzt alle Positionen auf aktiv.*/
	public void updateAllGpsTagToActive() {
		ContentValues values = new ContentValues();
		values.put(KEY_GPS_ACTIVE, 1);
		// A null where clause updates every row of the GPS table.
		getWritableDatabase().update(TABLE_GPS, values, null, null);
	}

	/**Updated ALLE Positionen auf nichtaktiv.*/
	public void updateAllGpsTagToNotActive() {
		ContentValues values = new ContentValues();
		values.put(KEY_GPS_ACTIVE, 0);
		getWritableDatabase().update(TABLE_GPS, values, null, null);
	}
	
	/**Setzt die jeweiligen GPS-Tags an bestimmen Stellen auf active.
	 * @param date Datum welches aktiviert wird(also sichtbar)*/
	public void updateAllGpsTagsWithDate(String date) {
		
		// All flags are cleared first, so the given date becomes the only selection. Reversing the
		// two updates would wipe the rows just set. Example: with tags on dates A, A and B all
		// active and date B given, only the B tag is active afterwards.
		updateAllGpsTagToNotActive();
		
		ContentValues values = new ContentValues();
		values.put(KEY_GPS_ACTIVE, 1);
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(TABLE_GPS, values, KEY_GPS_DATE + "=?", new String[] { String.valueOf(date) });
	}

	/**Setzt die jeweiligen GPS-Tags an bestimmen Stellen auf active.
	 * @param mushroomID Mushroom-ID welches aktiviert wird (also sichtbar)*/
	public void updateAllGpsTagsWithMushroomID(int mushroomID) {
		
		// Follows the same order as updateAllGpsTagsWithDate: after the call, only the tags of
		// this mushroom ID are active.
		updateAllGpsTagToNotActive();
		
		ContentValues values = new ContentValues();
		values.put(KEY_GPS_ACTIVE, 1);
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(TABLE_GPS, values, KEY_MUSHROOMID + "=" + mushroomID, null);
	} 
	
	// Bitte Verbindung schließen wenn sie nicht mehr verwendet wird
	public void closeDB() {
	    // Fetches the helper's database and closes it if it is open. A later getReadableDatabase
	    // or getWritableDatabase call on this helper opens it again.
	    SQLiteDatabase db = this.getReadableDatabase();
	    if (db != null && db.isOpen())
	        db.close();
	}
	
	/**Aktuelle Zeit.
	 * @return Zeitpunkt.*/
	private String getDateTime() {
	    // Formats the current moment with the default locale, a 24-hour clock and seconds.
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	    Date date = new Date();
	    return dateFormat.format(date);
	}

	/**
	 * Deletes every note row for this mushroom ID. A later getNote then yields null text, so
	 * createNote inserts again.
	 */
	public void deleteNote(int iD) {
		SQLiteDatabase db = this.getWritableDatabase();
	    db.delete(TABLE_NOTES, KEY_MUSHROOMID + " = ?",
	            new String[] { String.valueOf(iD) });		
	}

	/**
	 * Counts all GPS rows for the mushroom ID, whether active or not, and reports whether at least
	 * one exists; e.g. two tags give cnt = 2 and a result of true.
	 */
	public boolean hasGpsTag(int mushroomID) 
	{
		String selectQuery = "SELECT  * FROM " + TABLE_GPS + " WHERE " + KEY_MUSHROOMID + " = " + mushroomID;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		int cnt = c.getCount();
		c.close();
		Log.e(LOG, "cnt = " + cnt);
		return (cnt >= 1);
	}
}
