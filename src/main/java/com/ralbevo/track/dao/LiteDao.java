/*
 * Keeps tracking records in a single SQLite table, each row tagged with its store (main or fail),
 * the class name and the object's Gson JSON. Reads return the rows of one class in insertion
 * order, and the counted deletes remove the oldest rows of a class. A caller can therefore read a
 * batch, upload it and delete exactly that many rows without touching rows added in the meantime.
 */
package com.ralbevo.track.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracking records waiting for upload, as JSON rows by class: the main store holds new ones, the
 * fail store those whose upload failed.
 */
public class LiteDao {
    private static final String MAIN = "main";
    private static final String FAIL = "fail";
    private static final Gson GSON = new Gson();
    /**
     * Built from the application context on first use and kept, so one open database serves every
     * call.
     */
    private static Helper helper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "mlsf.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // No primary key is declared: the implicit rowid gives insertion order, which get and
            // the counted delete both rely on.
            db.execSQL("CREATE TABLE record (store TEXT NOT NULL, type TEXT NOT NULL, json TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Synchronized so that two first calls cannot create two helpers.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new Helper(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    private static <T> ArrayList<T> get(Context context, String store, Class<T> cls) {
        ArrayList<T> list = new ArrayList<>();
        try (Cursor c = db(context).query("record", new String[]{"json"}, "store = ? AND type = ?",
                new String[]{store, cls.getName()}, null, null, "rowid")) {
            while (c.moveToNext()) {
                // The type filter matches rows stored from exactly this class, so each JSON row is
                // parsed with the class it was written from.
                list.add(GSON.fromJson(c.getString(0), cls));
            }
        }
        return list;
    }

    private static void add(Context context, String store, List<?> records) {
        SQLiteDatabase db = db(context);
        for (Object o : records) {
            ContentValues v = new ContentValues();
            v.put("store", store);
            // The runtime class is stored, so asking for a superclass such as BaseData finds none
            // of these rows.
            v.put("type", o.getClass().getName());
            v.put("json", GSON.toJson(o));
            db.insert("record", null, v);
        }
    }

    private static void del(Context context, String store, Class<?> cls) {
        db(context).delete("record", "store = ? AND type = ?", new String[]{store, cls.getName()});
    }

    /** Deletes the first count records of the class: those a get made before has read. */
    private static void del(Context context, String store, Class<?> cls, int count) {
        // With rows 3, 5 and 9 of a class and a count of 2, rows 3 and 5 are deleted; a count
        // above the row total deletes them all.
        db(context).delete("record", "rowid IN (SELECT rowid FROM record WHERE store = ? AND type = ? ORDER BY rowid LIMIT ?)",
                new String[]{store, cls.getName(), String.valueOf(count)});
    }

    public static <T> ArrayList<T> getMain(Context context, Class<T> cls) {
        return get(context, MAIN, cls);
    }

    public static <T> ArrayList<T> getFail(Context context, Class<T> cls) {
        return get(context, FAIL, cls);
    }

    public static void setMain(Context context, List<?> records) {
        add(context, MAIN, records);
    }

    public static void setFail(Context context, List<?> records) {
        add(context, FAIL, records);
    }

    public static void delMain(Context context, Class<?> cls) {
        del(context, MAIN, cls);
    }

    public static void delFail(Context context, Class<?> cls) {
        del(context, FAIL, cls);
    }

    public static void delMain(Context context, Class<?> cls, int count) {
        del(context, MAIN, cls, count);
    }

    public static void delFail(Context context, Class<?> cls, int count) {
        del(context, FAIL, cls, count);
    }
}
