/*
 * Stores push message text in a one-column SQLite table and reads back the last row. Every
 * instance shares the static database handle: the constructor opens it on first use, add and count
 * replace it with a writable handle, and query and update reopen it only if it was closed.
 * MyReceiver keeps a single row by calling add when count is zero and update otherwise.
 */
package com.evlanex.koda.JPush_Class;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Keeps the last promotional push message; the camera list fetches the ads while it is not empty.
 */
public class JPushDatabase extends SQLiteOpenHelper {

	public static SQLiteDatabase database = null;

	public static final String TABLE_NAME = "jpushDataItem";

	public interface TABLE_COLUMN{
		String jpushData = "jpush_data";
	}

	public JPushDatabase(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

		// Only the first instance in the process opens the shared handle; later instances reuse
		// it.
		if(database == null){
			database = this.getReadableDatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String DATABASE_CREATE =
					"CREATE TABLE " + TABLE_NAME + " ( " +
					BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  " +
					TABLE_COLUMN.jpushData + " TEXT" + ")";
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String DATABASE_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(DATABASE_DROP_TABLE);
		onCreate(db);
	}

	/**
	 * Returns the last row's message, or null on an empty table.
	 */
	public String queryJPushData(){

		if(!database.isOpen()){
			database = this.getReadableDatabase();
		}

		String data = "";

		Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);

		if(cursor.getCount() == 0){
			cursor.close();
			return null;
		}

		// Walks every row and keeps column 1, the message, of the last row returned, so with
		// several rows the later one wins.
		while(cursor.moveToNext()){
			data = cursor.getString(1);
		}
		cursor.close();
		return data;
	}

	public void addJPushData(String data){

		database = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(TABLE_COLUMN.jpushData, data);
		database.insert(TABLE_NAME, null, values);
	}

	// Rewrites the last row only.
	public void updateJPushData(String data){
		ContentValues values = new ContentValues();

		values.put(TABLE_COLUMN.jpushData, data);

		if(!database.isOpen()){
			database = this.getReadableDatabase();
		}

		String id = "";
		Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
		// Ends with the _ID of the last row returned; on an empty table id stays empty and the
		// update matches no row.
		while(cursor.moveToNext()){
			id = String.valueOf(cursor.getInt(0));
		}
		cursor.close();

		database.update(TABLE_NAME, values, BaseColumns._ID + " = ?", new String[]{id});
	}

	public int count(){
		database = this.getWritableDatabase();
		Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
		int recCount = cursor.getCount();
		cursor.close();

		return recCount;
	}
}
