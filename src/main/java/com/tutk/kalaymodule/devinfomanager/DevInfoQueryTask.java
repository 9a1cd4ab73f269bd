/*
 * Loads every device row in _id order and builds a DevInfo for each one, taking its push interval
 * from the manager's preferences under the row's UID. The list goes to the callback through
 * notifyDeviceList with status 0. If any step throws, the callback receives -60001 and null
 * instead.
 */
package com.tutk.kalaymodule.devinfomanager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tutk.log.Log;

import java.util.ArrayList;

public class DevInfoQueryTask implements Runnable {

    public final DevInfoManager manager;
    public final DevInfoManagerCallback callback;

    public DevInfoQueryTask(DevInfoManager manager, DevInfoManagerCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            SQLiteDatabase db = manager.dbHelper.getReadableDatabase();
            Cursor cursor = db.query("device", new String[]{"dev_nickname", "dev_uid", "dev_pwd", "dev_ap_ssid", "dev_ap_pwd"}, null, null, null, null, "_id");
            // An empty table produces an empty list, not null, so callers can tell "no devices"
            // apart from a failure.
            ArrayList<DevInfo> list = new ArrayList<DevInfo>();
            while (cursor.moveToNext()) {
                String nickname = cursor.getString(0);
                String uid = cursor.getString(1);
                String pwd = cursor.getString(2);
                String apSSID = cursor.getString(3);
                String apPassword = cursor.getString(4);
                // A UID with no stored interval gets 0.
                int devPushInterval = manager.preferences.getInt(uid, 0);
                list.add(new DevInfo(uid, pwd, nickname, devPushInterval, apSSID, apPassword));
            }
            cursor.close();
            db.close();
            manager.notifyDeviceList(callback, 0, list);
        } catch (Exception e) {
            Log.i("DevInfoManager", e.getMessage());
            manager.notifyDeviceList(callback, -60001, null);
        }
    }
}
