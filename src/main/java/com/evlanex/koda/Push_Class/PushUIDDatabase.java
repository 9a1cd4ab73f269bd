package com.evlanex.koda.Push_Class;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * SQLite helper for one table of push UIDs. The open handle is static and shared by every
 * instance.
 */
public class PushUIDDatabase extends SQLiteOpenHelper {

	//#Define Database Object
	public static SQLiteDatabase database = null;
	
	//#Define Contact Table
	public static final String TABLE_NAME = "pushUIDItem";

	public interface TABLE_COLUMN{
		String pushUID = "push_uid";
	}

	public PushUIDDatabase(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		
		//#Get Database Object
		if(database == null){
			// Only the first instance opens the handle; later instances reuse it even if built
			// with another name.
			database = this.getReadableDatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	    //#CREATE TABLE pushUIDItem ( _id INTEGER PRIMARY KEY AUTOINCREMENT,  push_uid TEXT)
		String DATABASE_CREATE =
					"CREATE TABLE " + TABLE_NAME + " ( " +
					BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  " +
					TABLE_COLUMN.pushUID + " TEXT" + ")";
		//#Execute SQL
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * An upgrade drops the table, losing the stored UIDs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    //#Delete Table
		String DATABASE_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
		//#Execute SQL
		db.execSQL(DATABASE_DROP_TABLE);
	    //#Call onCreate And Create New Table
		onCreate(db);
	}
	
	/**
	 * Returns null on an empty table, otherwise push_uid of the last row. Column 0 is _id and
	 * column 1 is push_uid, as created in onCreate.
	 */
	public String queryPushUID(){

		if(!database.isOpen()){
			database = this.getReadableDatabase();
		}
		
		String pushUID = "";
		
		//#Query Data
		Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);

		//#Check When DB Data Count == 0
		if(cursor.getCount() == 0){
			cursor.close();
			return null;
		}
		
		//#Row ID -> Integer, push_uid -> String
		while(cursor.moveToNext()){
			int UID = cursor.getInt(0);
			pushUID = cursor.getString(1);
		}
		cursor.close();
		return pushUID;
	}
	
	//#Add Data to DB
	public void addPushUID(String pushUID){

		// Inserts a new row on every call, with no duplicate check. queryPushUID reads the last
		// one.
		database = this.getWritableDatabase();

		//#Insert Data
		ContentValues values = new ContentValues();
		values.put(TABLE_COLUMN.pushUID, pushUID);
		database.insert(TABLE_NAME, null, values);
	}

	//#Modify
	public void updatePushUID(String pushUID){
		ContentValues values = new ContentValues();
		
		//#Ready for Updated value
		values.put(TABLE_COLUMN.pushUID, pushUID);

		// Rewrites only the last row. On an empty table UID stays "", which matches no row, so
		// nothing changes.
		if(!database.isOpen()){
			database = this.getReadableDatabase();
		}
		
		String UID = "";
		//#Query DB To Get ID
		Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
		while(cursor.moveToNext()){
			UID = String.valueOf(cursor.getInt(0));
		}
		cursor.close();

		//#Update DB
		database.update(TABLE_NAME, values, BaseColumns._ID + " = ?", new String[]{UID});

	}


	//#Count Data
	public int count(){
		// Counts every row, since addPushUID may store more than one.
		database = this.getWritableDatabase();
		Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
		int recCount = cursor.getCount();
		cursor.close();

		return recCount;
	}
}
