/*
 * The mushroom database: table pilze holds per mushroom (id = Pilz.ID + 1) its photo files, their
 * authors (1-based into the copyright list), and the labels and values of its description, each a
 * "|"-separated list. createDataBase fills it once from the asset pilze.tsv, one tab-separated row
 * per mushroom in that column order (lines starting with # are skipped).
 */
package de.aldano.ultra;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "pilze.db";
	private static final String[] COLUMNS = { "id", "autoren", "fotodateien", "beschreibung", "beschreibungswerte" };

	private final Context myContext;
	private SQLiteDatabase myDataBase;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.myContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE pilze (id INTEGER PRIMARY KEY, autoren TEXT, fotodateien TEXT, beschreibung TEXT, beschreibungswerte TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Fills the table from the asset unless it holds rows already. */
	public void createDataBase() throws IOException {
		SQLiteDatabase db = getWritableDatabase();
		if (DatabaseUtils.queryNumEntries(db, "pilze") > 0) return;
		BufferedReader reader = new BufferedReader(new InputStreamReader(myContext.getAssets().open("pilze.tsv"), "UTF-8"));
		db.beginTransaction();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\t");
				// lines starting with # explain the columns
				if (line.startsWith("#") || fields.length < COLUMNS.length) continue;
				ContentValues values = new ContentValues();
				for (int i = 0; i < COLUMNS.length; i++) values.put(COLUMNS[i], fields[i]);
				db.insert("pilze", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			reader.close();
		}
	}

	public void openDataBase() {
		myDataBase = getReadableDatabase();
	}

	public SQLiteDatabase returnDatabase() {
		return myDataBase;
	}

	@Override
	public synchronized void close() {
		if (myDataBase != null) myDataBase.close();
		super.close();
	}
}
