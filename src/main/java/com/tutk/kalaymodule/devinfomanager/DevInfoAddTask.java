/*
 * Adds one device row to the local table after checking that its UID is not already stored, then
 * saves its push interval in the manager's preferences under that UID. DevInfoManager.addDevice
 * creates it after its argument checks and runs it on a new thread. It reports through the
 * manager's notifyError: 0 on success, -60002 when the UID already exists, and -60001 when any
 * step throws.
 */
package com.tutk.kalaymodule.devinfomanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tutk.kalaymodule.error.ErrorsCallback;
import com.tutk.log.Log;

public class DevInfoAddTask implements Runnable {

    public final DevInfoManager manager;
    public final String devUID;
    public final String devPwd;
    public final ErrorsCallback callback;
    public final int requestId;
    public final String nickname;
    public final String apSsid;
    public final String apPassword;
    public final int pushInterval;

    public DevInfoAddTask(DevInfoManager manager, String uid, ErrorsCallback callback, int reqId,
                          String nickname, String pwd, String apSsid, String apPwd, int pushInterval) {
        this.manager = manager;
        this.devUID = uid;
        this.callback = callback;
        this.requestId = reqId;
        this.nickname = nickname;
        this.devPwd = pwd;
        this.apSsid = apSsid;
        this.apPassword = apPwd;
        this.pushInterval = pushInterval;
    }

    @Override
    public void run() {
        try {
            SQLiteDatabase db = manager.dbHelper.getReadableDatabase();
            // Reads every stored UID in _id order and compares each one with equals, stopping at
            // the first match. devUID is non-null here because addDevice rejects null UIDs, and a
            // NULL column value never matches.
            Cursor cursor = db.query("device", new String[]{"dev_uid"}, null, null, null, null, "_id");
            boolean duplicated = false;
            while (cursor.moveToNext()) {
                if (devUID.equals(cursor.getString(0))) {
                    duplicated = true;
                    break;
                }
            }
            cursor.close();

            if (duplicated) {
                db.close();
                manager.notifyError(callback, requestId, -60002);
                return;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("dev_nickname", nickname);
            contentValues.put("dev_uid", devUID);
            contentValues.put("dev_pwd", devPwd);
            contentValues.put("dev_ap_ssid", apSsid);
            contentValues.put("dev_ap_pwd", apPassword);
            // insertOrThrow raises on failure, so the catch block reports -60001 and the
            // preference write below is skipped. Because the row is written before the interval, a
            // failed insert leaves no interval behind for that UID.
            db.insertOrThrow("device", null, contentValues);
            db.close();

            manager.preferences.edit().putInt(devUID, pushInterval).commit();
            manager.notifyError(callback, requestId, 0);
        } catch (Exception e) {
            Log.i("DevInfoManager", e.getMessage());
            manager.notifyError(callback, requestId, -60001);
        }
    }
}
