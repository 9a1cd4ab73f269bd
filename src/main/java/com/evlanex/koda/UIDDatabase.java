/*
 * SQLiteOpenHelper that stores device settings in the uidItem table, one row per added uid. add
 * inserts a row and queryUIDInformation reads a matching row into a UIDInformation. Each update
 * method writes one setting through updateRow, which finds the row by scanning the whole table.
 * All instances share one static database handle. It is opened by the first constructor, reopened
 * when closed, and swapped for a writable one by add and count. Raising the version drops the
 * table and rebuilds it, losing every row.
 */
package com.evlanex.koda;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class UIDDatabase extends SQLiteOpenHelper {

  /**
   * Tag and prefix used for every error log line from this class.
   */
  public String logTag = "SmartHome";
  public String logPrefix = "UIDDatabase - ";

  public static final String TABLE_NAME = "uidItem";
  /**
   * Static, so it is shared by every instance and stays open across them.
   */
  public static SQLiteDatabase database;
  /**
   * _id of the row the last scan stopped on; updateRow sets it for each row it passes, while
   * queryUIDInformation sets it only on a match.
   */
  public int lastId;

  // 建構子
  public UIDDatabase (Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
    // Only the first instance opens the handle; later instances reuse it.
    if (database == null) {
      database = getReadableDatabase();
    }
  }

  // Updates the row whose uid column matches; an empty id is used when none matches
  public final long updateRow(final String uid, ContentValues values) {
    if (!database.isOpen()) database = getReadableDatabase();
    // Reads every row with no filter; by the column order in onCreate, index 0 is _id and index 2
    // is uid.
    Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
    String idArgs = "";
    while (cursor.moveToNext()) {
      lastId = cursor.getInt(0);
      // uid must not be null, since equals is called on it. Example: with rows (_id 1, "A") and
      // (_id 2, "B"), uid "B" gives idArgs "2", and uid "C" leaves idArgs "" with lastId at 2.
      if (uid.equals(cursor.getString(2))) {
        idArgs = String.valueOf(lastId);
        break;
      }
    }
    cursor.close();
    // Returns the number of rows changed, which is 0 when no row matched.
    return database.update(TABLE_NAME, values, "_id = ?", new String[]{idArgs});
  }

  /**
   * Inserts a new row without checking for an existing uid, so duplicates are possible; the
   * lookups then use the first matching row in cursor order.
   */
  public void add(String product_name, String uid,String wifi_ssid, String timezone, String fw_version,
           Integer contrast, Integer brightness, Integer night_mode, Integer rotation, Integer pet_mode,
           Integer motion_sensitivity, Integer motion_time_delay, String motion_schedule, String device_password) {
    database = getWritableDatabase();
    ContentValues contentValues = new ContentValues();
    contentValues.put("product_name", product_name);
    contentValues.put("uid", uid);
    contentValues.put("wifi_ssid", wifi_ssid);
    contentValues.put("timezone", timezone);
    contentValues.put("fw_version", fw_version);
    contentValues.put("contrast", contrast);
    contentValues.put("brightness", brightness);
    contentValues.put("night_mode", night_mode);
    contentValues.put("rotation", rotation);
    contentValues.put("pet_mode", pet_mode);
    contentValues.put("motion_sensitivity", motion_sensitivity);
    contentValues.put("motion_time_delay", motion_time_delay);
    contentValues.put("motion_schedule", motion_schedule);
    contentValues.put("device_password", device_password);
    // insert returns -1 on error; this is only logged, and nothing is thrown to the caller.
    long result = database.insert(TABLE_NAME, null, contentValues);
    if (result == -1) {
      Log.e(logTag, logPrefix + "add fail -> result:" + result);
    }
  }

  /**
   * Counts all rows by running a full query.
   */
  public int count() {
    database = getWritableDatabase();
    Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
    try {
      // The try/finally closes the cursor after getCount has been evaluated.
      return cursor.getCount();
    } finally {
      cursor.close();
    }
  }

  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
    // The column order is relied on by index in updateRow and queryUIDInformation: 0 is _id, 1
    // product_name, 2 uid, and so on up to 14 device_password.
    final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
                                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                " product_name TEXT, " +
                                " uid TEXT, " +
                                " wifi_ssid TEXT, " +
                                " timezone TEXT, " +
                                " fw_version TEXT, " +
                                " contrast INTEGER, " +
                                " brightness INTEGER, " +
                                " night_mode INTEGER, " +
                                " rotation INTEGER, " +
                                " pet_mode INTEGER, " +
                                " motion_sensitivity INTEGER, " +
                                " motion_time_delay INTEGER, " +
                                " motion_schedule TEXT, " +
                                " device_password TEXT)";
    sqLiteDatabase.execSQL(CREATE_TABLE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    // 刪除原有表格再重建就行了
    String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    // Every stored row is lost whenever onUpgrade runs.
    sqLiteDatabase.execSQL(DROP_TABLE);
    onCreate(sqLiteDatabase);
  }

  //指定用戶查詢用戶資料
  public UIDInformation queryUIDInformation(String uid) {
    if (!database.isOpen()) database = getReadableDatabase();
    UIDInformation uidInformation = null;
    Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null,null);
    // An empty table returns null early, the same result as a table with no matching uid.
    if (cursor.getCount() == 0) {
      cursor.close();
      return null;
    }
    while (cursor.moveToNext()) {
      // The first row whose uid matches wins; uid must be non-null.
      if (uid.equals(cursor.getString(2))) {
        lastId = cursor.getInt(0);
        // Cursor indices 1 to 14 are passed in the same order as the UIDInformation constructor's
        // parameters.
        uidInformation = new UIDInformation(cursor.getString(1),cursor.getString(2), cursor.getString(3),
                                            cursor.getString(4), cursor.getString(5), cursor.getInt(6),
                                            cursor.getInt(7), cursor.getInt(8), cursor.getInt(9),
                                            cursor.getInt(10), cursor.getInt(11), cursor.getInt(12),
                                            cursor.getString(13), cursor.getString(14));
        break;
      }
    }
    cursor.close();
    return uidInformation;
  }

  public void updateBrightness(int brightness, String uid) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("brightness", brightness);
    // Each update method also writes uid back, which leaves the matched row's uid unchanged.
    contentValues.put("uid", uid);
    long result = updateRow(uid, contentValues);
    if (result == -1) {
      Log.e(logTag, logPrefix + "updateBrightness -> fail result:" + result);
    }
  }

  public void updateContrast(int contrast, String uid) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("contrast", contrast);
    contentValues.put("uid", uid);
    long result = updateRow(uid, contentValues);
    if (result == -1) {
      Log.e(logTag, logPrefix + "updateContrast -> fail result:" + result);
    }
  }

  public void updateDevicePassword(String device_password, String uid) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("device_password", device_password);
    contentValues.put("uid", uid);
    long result = updateRow(uid, contentValues);
    if (result == -1) {
      Log.e(logTag, logPrefix + "updateDevicePassword -> fail result:" + result);
    }
  }

  public void updateNightMode(int night_mode, String uid) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("night_mode", night_mode);
    contentValues.put("uid", uid);
    long result = updateRow(uid, contentValues);
    if (result == -1) {
      Log.e(logTag, logPrefix + "updateNightMode -> fail result:" + result);
    }
  }

  public void updatePetMode(int pet_mode, String uid) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("pet_mode", pet_mode);
    contentValues.put("uid", uid);
    long result = updateRow(uid, contentValues);
    if (result == -1) {
      Log.e(logTag, logPrefix + "updatePetMode -> fail result:" + result);
    }
  }

  public void updateProductNameAndFwVersion(String productName, String uid, String fw_version){
    ContentValues contentValues = new ContentValues();
    // SQLite column names are case-insensitive, so "product_Name" writes the product_name column.
    contentValues.put("product_Name", productName);
    contentValues.put("uid", uid);
    contentValues.put("fw_version", fw_version);
    long result = updateRow(uid, contentValues);
    if (result == -1) {
      Log.e(logTag, logPrefix + "updateProductNameAndFwVersion -> fail result:" + result);
    }
  }

  /**
   * Writes the motion_schedule column.
   */
  public void updatePushSchedule(String motion_schedule, String uid) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("motion_schedule", motion_schedule);
    contentValues.put("uid", uid);
    long result = updateRow(uid, contentValues);
    if (result == -1) {
      Log.e(logTag, logPrefix + "updatePushSchedule -> fail result:" + result);
    }
  }

  public void updateRotation(int rotation, String uid) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("rotation", rotation);
    contentValues.put("uid", uid);
    long result = updateRow(uid, contentValues);
    if (result == -1) {
      Log.e(logTag, logPrefix + "updateRotation -> fail result:" + result);
    }
  }

  /**
   * Writes the motion_sensitivity column.
   */
  public void updateSensitivity(int motion_sensitivity, String uid) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("motion_sensitivity", motion_sensitivity);
    contentValues.put("uid", uid);
    long result = updateRow(uid, contentValues);
    if (result == -1) {
      Log.e(logTag, logPrefix + "updateSensitivity -> fail result:" + result);
    }
  }

  /**
   * Writes the motion_time_delay column.
   */
  public void updateTimeDelay(int motion_time_delay, String uid) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("motion_time_delay", motion_time_delay);
    contentValues.put("uid", uid);
    long result = updateRow(uid, contentValues);
    if (result == -1) {
      Log.e(logTag, logPrefix + "updateTimeDelay -> fail result:" + result);
    }
  }

  /**
   * Like the others, this changes nothing when no row has this uid.
   */
  public void updateTimezone(String timezone, String uid) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("timezone", timezone);
    contentValues.put("uid", uid);
    long result = updateRow(uid, contentValues);
    if (result == -1) {
      Log.e(logTag, logPrefix + "updateTimezone -> fail result:" + result);
    }
  }

  /**
   * Writes only wifi_ssid and uid on the matched row.
   */
  public void updateWifiSSID(String wifi_ssid, String uid) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("wifi_ssid", wifi_ssid);
    contentValues.put("uid", uid);
    long result = updateRow(uid, contentValues);
    if (result == -1) {
      Log.e(logTag, logPrefix + "updateWifiSSID -> fail result:" + result);
    }
  }
}
