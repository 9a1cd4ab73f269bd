/*
 * Stores camera groups in a SQLite table, one row per group holding a name, four camera slots, a
 * group_index that gives the group's order, a user email and a product name. Every instance shares
 * the static database handle, and several methods reopen it when it is closed. Rows are found by
 * scanning all of them and comparing group_index in Java. After a deletion the remaining rows are
 * renumbered so the indexes run 0, 1, 2 with no gaps.
 */
package com.evlanex.koda.Light_Cam.Grouping;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.dispatch.StringBuilders;

public class GroupingDatabase extends SQLiteOpenHelper {
    /**
     * Shared by every instance; the constructor opens it only when no instance has opened it yet.
     */
    public static SQLiteDatabase database;
    public static final String TABLE_NAME = "groupingItem";
    /**
     * The _id last read during a scan in delete or updateGrouping, overwritten on every row
     * visited.
     */
    public int currentId;

    public String logTag = "SmartHome";
    public String logPrefix = "GroupingDatabase - ";

    public GroupingDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
        if(database == null)
            database = getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The column order fixes the cursor indexes the scans read: 0 is _id, 1 grouping_name, 2
        // to 5 the camera slots, 6 group_index, 7 user_email and 8 product_name.
        String CREATE_SQL_CMD = "CREATE TABLE " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " grouping_name TEXT, " +
                " first_camera TEXT, " +
                " second_camera TEXT, " +
                " third_camera TEXT, " +
                " fourth_camera TEXT, " +
                " group_index INTEGER, " +
                " user_email TEXT, " +
                " product_name TEXT" + ")";
        db.execSQL(CREATE_SQL_CMD);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // On a version change the table is dropped and created again, so stored groups do not
        // survive an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME); // Table_Name : 삭제할 테이블명
        onCreate(db);
    }

    /**
     * Inserts one group row; insert returns -1 when the row could not be written, and that case is
     * only logged.
     */
    public void add(String groupingName, String firstCamera, String secondCamera, String thirdCamera, String fourthCamera, int groupIndex,
                    String userEmail, String productName)
    {
        database = getWritableDatabase();

        ContentValues content = new ContentValues();
        content.put("grouping_name", groupingName);
        content.put("first_camera", firstCamera);
        content.put("second_camera", secondCamera);
        content.put("third_camera", thirdCamera);
        content.put("fourth_camera", fourthCamera);
        content.put("group_index", groupIndex);
        content.put("user_email", userEmail);
        content.put("product_name", productName);

        long result = database.insert(TABLE_NAME, null, content);
        if (result == -1)
            Log.e(logTag, StringBuilders.format(new StringBuilder(), logPrefix, "add fail -> result:", result));
    }

    /**
     * Deletes the first row whose email, product and group_index all match the given group, then
     * renumbers the rest. If no row matches, whereId stays empty and the _id condition matches
     * nothing.
     */
    public void delete(GroupingInformation Information, String userEmail, String productName)
    {
        if(!database.isOpen())
            database = getReadableDatabase();

        String currentUserEmail;
        String currentProductName;
        int currentGroupIndex;
        String whereId = "";

        Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
        while(cursor.moveToNext())
        {
            currentId = cursor.getInt(0);
            currentGroupIndex = cursor.getInt(6);
            currentUserEmail = cursor.getString(7);
            currentProductName = cursor.getString(8);

            if(currentUserEmail.equals(userEmail) && currentProductName.equals(productName)){
                if(currentGroupIndex == Information.GroupIndex){
                    whereId = String.valueOf(currentId);
                    break;
                }
            }
        }

        cursor.close();

        long deleteResult = database.delete(TABLE_NAME,"_id = ?",new String[]{whereId});
        if(deleteResult != -1)
        {
            // renumber the remaining groups from zero
            Cursor cur = database.query(TABLE_NAME,null, null, null, null, null, null);
            whereId = "";
            // Every remaining row is renumbered in cursor order, whatever its email or product.
            // For example, with indexes 0, 1 and 2 and row 1 deleted, the two rows left become 0
            // and 1. A failed update does not advance the counter.
            int groupIndex = 0;
            while(cur.moveToNext())
            {
                whereId = String.valueOf(cur.getInt(0));

                ContentValues content = new ContentValues();
                content.put("group_index", groupIndex);
                long updateResult = database.update(TABLE_NAME,content, "_id = ?", new String[]{whereId});
                if(updateResult == -1){
                    Log.e(logTag, StringBuilders.format(new StringBuilder(), logPrefix, "updateGroupIndex -> fail result:", updateResult));
                } else{
                    groupIndex++;
                }
            }
            cur.close();
        }else{
            Log.e(logTag, StringBuilders.format(new StringBuilder(), logPrefix, "delete fail -> deleteResult:", deleteResult));
        }
    }

    /**
     * Overwrites every column of the first row whose group_index equals groupIndex; the match uses
     * the index alone.
     */
    public void updateGrouping(String groupingName, String firstCamera, String secondCamera, String thirdCamera, String fourthCamera,
                               int groupIndex, String userEmail, String productName)
    {
        ContentValues content = new ContentValues();
        content.put("grouping_name", groupingName);
        content.put("first_camera", firstCamera);
        content.put("second_camera", secondCamera);
        content.put("third_camera", thirdCamera);
        content.put("fourth_camera", fourthCamera);
        content.put("group_index", groupIndex);
        content.put("user_email", userEmail);
        content.put("product_name", productName);

        if(!database.isOpen())
            database = getReadableDatabase();

        Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
        String whereId = "";
        while(cursor.moveToNext()){
            currentId = cursor.getInt(0);
            int currentGroupIndex = cursor.getInt(6);
            if(groupIndex == currentGroupIndex){
                whereId = String.valueOf(currentId);
                break;
            }
        }

        cursor.close();

        long result = database.update(TABLE_NAME, content, "_id = ?", new String[]{whereId});
        if(result == -1)
        {
            Log.e(logTag, StringBuilders.format(new StringBuilder(), logPrefix, "updateGrouping -> fail result:", result));
        }
    }

    /**
     * Returns the first row with the given group_index as a GroupingInformation, or null when the
     * table is empty or no row matches; the cursor is closed on every path.
     */
    public GroupingInformation queryGroupingInformation(int index)
    {
        if(!database.isOpen())
            database = getReadableDatabase();

        Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
        if(cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        while(cursor.moveToNext())
        {
            int currentGroupIndex = cursor.getInt(6);
            if(index == currentGroupIndex)
            {
                String groupingName = cursor.getString(1);
                String firstCamera = cursor.getString(2);
                String secondCamera = cursor.getString(3);
                String thirdCamera = cursor.getString(4);
                String fourthCamera = cursor.getString(5);
                String userEmail = cursor.getString(7);
                String productName = cursor.getString(8);
                cursor.close();
                return new GroupingInformation(groupingName, firstCamera, secondCamera, thirdCamera, fourthCamera,
                        currentGroupIndex, userEmail, productName);
            }
        }

        cursor.close();
        return null;
    }

    /**
     * Counts every row in the table across all users and products; saveGrouping uses it to pick
     * the next group_index.
     */
    public int count()
    {
        database = getWritableDatabase();
        Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
        int rowCount = cursor.getCount();
        cursor.close();
        return rowCount;
    }
}
