/*
 * Writes a new AP password into dev_ap_pwd for the rows whose UID matches the given DevInfo, then
 * copies it into that object and reports 0 through the manager's notifyError. Any exception is
 * logged and reported as -60001.
 */
package com.tutk.kalaymodule.devinfomanager;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tutk.kalaymodule.error.ErrorsCallback;
import com.tutk.log.Log;

public class DevInfoApPasswordTask implements Runnable {

	public final DevInfoManager manager;
	public final String apPassword;
	public final DevInfo devInfo;
	public final ErrorsCallback callback;
	public final int requestId;

	public DevInfoApPasswordTask(DevInfoManager manager, String apPassword, DevInfo devInfo, ErrorsCallback callback, int requestId) {
		this.manager = manager;
		this.apPassword = apPassword;
		this.devInfo = devInfo;
		this.callback = callback;
		this.requestId = requestId;
	}

	@Override
	public void run() {
		try {
			SQLiteDatabase db = manager.dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("dev_ap_pwd", apPassword);
			// The number of updated rows is not checked, so a UID with no stored row still reports
			// 0 and the in-memory object still changes.
			db.update("device", values, "dev_uid = ?", new String[]{devInfo.getDevUID()});
			db.close();
			devInfo.setDevApPassword(apPassword);
			manager.notifyError(callback, requestId, 0);
		} catch (Exception e) {
			Log.i("DevInfoManager", e.getMessage());
			manager.notifyError(callback, requestId, -60001);
		}
	}
}
