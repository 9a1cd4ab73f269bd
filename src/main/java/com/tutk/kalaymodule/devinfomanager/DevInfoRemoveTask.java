/*
 * Deletes every row whose dev_uid equals the given device's UID and reports 0 through the
 * manager's notifyError, or -60001 after logging if the delete throws.
 */
package com.tutk.kalaymodule.devinfomanager;

import android.database.sqlite.SQLiteDatabase;

import com.tutk.kalaymodule.error.ErrorsCallback;
import com.tutk.log.Log;

public class DevInfoRemoveTask implements Runnable {

    public final DevInfoManager manager;
    public final DevInfo devInfo;
    public final ErrorsCallback callback;
    public final int requestId;

    public DevInfoRemoveTask(DevInfoManager manager, DevInfo devInfo, ErrorsCallback callback, int requestId) {
        this.manager = manager;
        this.devInfo = devInfo;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        try {
            SQLiteDatabase db = this.manager.dbHelper.getWritableDatabase();
            // Matching no row is not an error and still reports 0. The push interval kept in
            // preferences under this UID is not touched.
            db.delete("device", "dev_uid = ?", new String[]{devInfo.getDevUID()});
            db.close();
            manager.notifyError(callback, requestId, 0);
        } catch (Exception e) {
            Log.i("DevInfoManager", e.getMessage());
            manager.notifyError(callback, requestId, -60001);
        }
    }
}
