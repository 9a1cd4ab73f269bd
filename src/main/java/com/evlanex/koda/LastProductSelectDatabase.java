/*
 * Stores the most recently chosen product page name in a SQLite table that has an autoincrement
 * _id and one product_page text column. count() lets a caller choose between addLastProductSelect,
 * which inserts a row, and updateLastProductSelect, which overwrites the row with the last id the
 * query returns. queryLastProductSelect returns the text of the last row read, or null when the
 * table is empty. The open database handle is a static shared by all instances.
 */
package com.evlanex.koda;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LastProductSelectDatabase extends SQLiteOpenHelper {
    public String TAG = "SmartHome";
    public String logPrefix = "LastProductSelectDatabase - ";

    /**
     * Shared by every instance. It is opened by the first constructor call and reopened by later
     * methods when needed.
     */
    public static SQLiteDatabase database;
    public static final String TABLE_NAME = "lastProductSelectItem";

    public LastProductSelectDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Only the first instance opens the database; later instances reuse the static handle.
        if (database == null)
        {
            database = getReadableDatabase();
        }
    }

    // 新增最後選擇的產品頁面
    public void addLastProductSelect(String item){
        // 在SQLiteOpenHelper中的這個方法回取得一個具有讀取以及寫入資料權限的物件
        database = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("product_page", item);

        // insert returns -1 on failure; the failure is logged and not reported to the caller.
        long result = database.insert(TABLE_NAME, null, values);

        if (result == -1)
        {
            Log.e(TAG, logPrefix + "add fail -> result:" + result);
        }
    }

    // 取得資料總比數
    public int count(){
        database = getWritableDatabase();

        //透過query取得資料
        Cursor mCursor = database.query(TABLE_NAME,null,null,null,null,null,null);

        // The count comes from a query that returns every row, and the cursor is closed before
        // returning.
        int total = mCursor.getCount();
        mCursor.close();
        return total;
    }

    // 建立資料表
    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is column 0 and product_page is column 1; the query methods below read the columns
        // by these indexes.
        String sql = "CREATE TABLE "+ TABLE_NAME+" ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                "product_page TEXT" +
                ")";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table, so any stored selection is lost, and then the empty table is
        // recreated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public String queryLastProductSelect(){
        // The table is queried through the static handle, which the constructor must already have
        // set; it is reopened only if closed.
        if (!database.isOpen())
        {
            database = getReadableDatabase();
        }
        String lastItem = "";
        Cursor cursor = database.query(TABLE_NAME,null,null,null,null,null,null);

        // An empty table returns null, which is distinct from the empty string used as the
        // starting value.
        if (cursor.getCount() == 0)
        {
            cursor.close();
            return null;
        }
        // Every row is read and the last one wins. For example, rows (1,"A") and (2,"B") return
        // "B". The query has no ORDER BY, so "last" means the last row the cursor yields.
        while(cursor.moveToNext())
        {
            final int id = cursor.getInt(0);
            String item = cursor.getString(1);
            lastItem = item;
        }
        cursor.close();

        return lastItem;
    }

    // 更新最後選擇的產品頁面
    public void updateLastProductSelect(String item)
    {
        ContentValues values = new ContentValues();
        values.put("product_page",item);

        if (!database.isOpen())
        {
            database = getReadableDatabase();
        }
        // 取得最後一筆資料的id
        String id = "";
        // Walks every row and keeps the id of the last one the cursor yields.
        Cursor cursor = database.query(TABLE_NAME,null,null,null,null,null,null);

        while(cursor.moveToNext())
        {
            id = String.valueOf(cursor.getInt(0));
        }
        cursor.close();

        // Only the row with that id is changed. On an empty table, id stays "" and no row matches.
        long result = database.update(TABLE_NAME,values,"_id = ?",new String[]{id});

        if(result == -1)
        {
            Log.e(TAG, logPrefix + "updateLastProductSelect -> fail result:" + result);
        }
    }
}
