/*
 * Writes a new nickname into dev_nickname for the rows whose UID matches the given DevInfo, then
 * copies it into that object and reports 0 through the manager's notifyError. Any exception is
 * logged and reported as -60001.
 */
package com.tutk.kalaymodule.devinfomanager;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tutk.kalaymodule.error.ErrorsCallback;
import com.tutk.log.Log;

public class DevInfoNicknameTask implements Runnable {

	public final DevInfoManager manager;
	public final String nickname;
	public final DevInfo devInfo;
	public final ErrorsCallback callback;
	public final int requestId;

	public DevInfoNicknameTask(DevInfoManager manager, String nickname, DevInfo devInfo, ErrorsCallback callback, int requestId) {
		this.manager = manager;
		this.nickname = nickname;
		this.devInfo = devInfo;
		this.callback = callback;
		this.requestId = requestId;
	}

	@Override
	public void run() {
		try {
			SQLiteDatabase db = manager.dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("dev_nickname", nickname);
			// The updated-row count is ignored, so matching no row still reports 0. The DevInfo is
			// changed only after the update returns without throwing.
			db.update("device", values, "dev_uid = ?", new String[]{devInfo.getDevUID()});
			db.close();
			devInfo.setDevNickname(nickname);
			manager.notifyError(callback, requestId, 0);
		} catch (Exception e) {
			Log.i("DevInfoManager", e.getMessage());
			manager.notifyError(callback, requestId, -60001);
		}
	}
}
