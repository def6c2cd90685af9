/*
 * Keeps events that have not been uploaded in SQLite, one JSON text per row of table events,
 * ordered by an autoincrement id. One shared helper serves all callers. add, loadAll, remove and
 * clear are synchronized on it, so their reads and writes never interleave. The same text may be
 * stored more than once, and remove deletes only the oldest matching row.
 */
package org.cyritra.hdc.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Events not yet uploaded, one JSON text a row, kept in the database "hdc_events".
 */
public class EventCache extends SQLiteOpenHelper {

	private static EventCache instance;

	private EventCache(Context context) {
		super(context, "hdc_events", null, 1);
	}

	public static synchronized EventCache getInstance(Context context) {
		if (instance == null) {
			// The helper is built from the application context, so it never holds an activity.
			instance = new EventCache(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void add(String json) {
		ContentValues values = new ContentValues();
		values.put("json", json);
		getWritableDatabase().insert("events", null, values);
	}

	public synchronized List<String> loadAll() {
		List<String> events = new ArrayList<String>();
		// The rows are sorted by id, so texts come back oldest first.
		Cursor cursor = getReadableDatabase().query("events", new String[] { "json" }, null, null, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				events.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return events;
	}

	/**
	 * Removes one stored copy of the event.
	 */
	public synchronized void remove(String json) {
		// MIN(id) picks the oldest of several identical texts. Two equal events stored twice
		// therefore need two remove calls.
		getWritableDatabase().delete("events",
				"id = (SELECT MIN(id) FROM events WHERE json = ?)", new String[] { json });
	}

	public synchronized void clear() {
		getWritableDatabase().delete("events", null, null);
	}
}
