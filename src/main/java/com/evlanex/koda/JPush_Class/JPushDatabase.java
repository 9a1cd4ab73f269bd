package com.evlanex.koda.JPush_Class;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the last promotional push message; the camera list fetches the ads while it is not empty.
 */
public class JPushDatabase extends SQLiteOpenHelper {

    public static SQLiteDatabase database;
    public static final String TABLE_NAME = "jpushDataItem";

    public JPushDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        if (database == null) {
            database = getReadableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT,  jpush_data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void addJPushData(String data) {
        database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("jpush_data", data);
        database.insert(TABLE_NAME, null, values);
    }

    public int count() {
        database = getWritableDatabase();
        Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
        return cursor.getCount();
    }

    // Returns the last row's message, or null on an empty table.
    public String queryJPushData() {
        if (!database.isOpen()) {
            database = getReadableDatabase();
        }
        Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
        if (cursor.getCount() == 0) {
            return null;
        }
        String data = "";
        while (cursor.moveToNext()) {
            data = cursor.getString(1);
        }
        return data;
    }

    // Rewrites the last row only.
    public void updateJPushData(String data) {
        ContentValues values = new ContentValues();
        values.put("jpush_data", data);
        if (!database.isOpen()) {
            database = getReadableDatabase();
        }
        String id = "";
        Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            id = String.valueOf(cursor.getInt(0));
        }
        database.update(TABLE_NAME, values, "_id = ?", new String[]{id});
    }
}
