package com.evlanex.koda.JPush_Class;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.evlanex.koda.MainActivity;

/**
 * Receives the push service's notification broadcast: the message is stored in JPushDatabase, so
 * the camera list shows the ads on its next resume, and handed on to MainActivity's local
 * receiver.
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!MainActivity.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
			return;
		}
		String message = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
		if (TextUtils.isEmpty(message)) {
			return;
		}
		JPushDatabase database = new JPushDatabase(context, "jpushDataItem", null, 1);
		if (database.count() == 0) {
			database.addJPushData(message);
		} else {
			database.updateJPushData(message);
		}

		Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
		msgIntent.putExtra(MainActivity.KEY_MESSAGE, message);
		msgIntent.putExtra(MainActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
		LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
	}
}
