// Stand-in for the Zhuge analytics SDK's event database (com.zhuge.analysis.stat): events kept in SQLite until uploaded.
package com.zhuge.analysis.stat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

class ZhugeDbAdapter extends SQLiteOpenHelper {
    private static final int BATCH = 50;

    ZhugeDbAdapter(Context context) {
        super(context, "zhuge_events.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the event and returns how many events are stored. */
    int addEvent(JSONObject event) {
        ContentValues values = new ContentValues();
        values.put("data", event.toString());
        SQLiteDatabase db = getWritableDatabase();
        db.insert("events", null, values);
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM events", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** The oldest batch as {last id, JSON array of events, count}, or null when none is stored. */
    String[] getData() {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT _id, data FROM events ORDER BY _id LIMIT ?",
                new String[]{String.valueOf(BATCH)})) {
            if (!c.moveToFirst()) return null;
            StringBuilder events = new StringBuilder("[");
            String lastId;
            do {
                if (events.length() > 1) events.append(',');
                events.append(c.getString(1));
                lastId = c.getString(0);
            } while (c.moveToNext());
            return new String[]{lastId, events.append(']').toString(), String.valueOf(c.getCount())};
        }
    }

    void removeEvent(String lastId) {
        getWritableDatabase().delete("events", "_id <= ?", new String[]{lastId});
    }
}
