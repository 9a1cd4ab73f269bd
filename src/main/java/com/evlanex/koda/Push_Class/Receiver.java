package com.evlanex.koda.Push_Class;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tasks.PushTapRunnable;

@SuppressWarnings("ALL")
public class Receiver extends BroadcastReceiver{

	/**
	 * Must match the action set on the notification broadcast intents, or taps will not be routed
	 * here.
	 */
	public static final String NOTIFY_ACTION = "Notification_Action";

	public PushUIDDatabase uidDatabase;

	/**
	 * Null input is logged and dropped. The work goes to PushTapRunnable on a new thread so onReceive
	 * returns quickly.
	 */
	public void onReceive(final Context context, final Intent intent) {
		
		if (intent == null) {
			Log.e("SmartHome", "Receiver - onReceive -> intent is null");
			return;
		}
		if (context == null) {
			Log.e("SmartHome", "Receiver - onReceive -> context is null");
			return;
		}

		Thread fireThread = new Thread(new PushTapRunnable(this, intent, context));
		fireThread.start();
	}
}
