/*
 * Shows a notification for a push intent on a background worker thread. runIntentInService
 * acquires the shared wake lock, saves the caller's context in mcontext, points the intent at this
 * service and starts it. onHandleIntent passes RECEIVE actions to showNotification and releases
 * the lock in finally. showNotification reads from mcontext, so runIntentInService must run before
 * each intent is handled; only event type "1" posts, keyed by device UID.
 */
package com.evlanex.koda.Push_Class;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.evlanex.koda.LoginActivity;
import com.evlanex.koda.R;

public class IOTC_GCM_IntentService extends IntentService {

	public static final Object	lock 	= IOTC_GCM_IntentService.class;

	/**
	 * Shared by all calls: each runIntentInService acquires it once without a timeout, and each
	 * onHandleIntent releases it once.
	 */
	public static PowerManager.WakeLock wakeLock;

	public static boolean startRun = false;

	public static String user_id;
	public static String channel_id;

	/**
	 * Set by runIntentInService. It stays null if the service is started another way, and
	 * showNotification then throws into its catch.
	 */
	public static Context mcontext;

    public static final String PRIMARY_CHANNEL = "default";
    public static final String SECONDARY_CHANNEL = "second";

	public IOTC_GCM_IntentService() {
		super("NotificationIntentService");
	}
	
	@SuppressLint("InvalidWakeLockTag")
	public static void runIntentInService(Context context, Intent intent) {
		
		// Creation is lazy and under the lock, so concurrent callers build one wake lock; acquire
		// runs outside the block on every call.
		synchronized (lock) {
			if(wakeLock == null){
				PowerManager mgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
				wakeLock = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,"my_wakelock");
			}
		}
		wakeLock.acquire();
		// Keeps the intent's action and extras, which onHandleIntent checks.
		intent.setClassName(context, IOTC_GCM_IntentService.class.getName());
		mcontext = context;
		context.startService(intent);
	}
	
	public final void showNotification(Intent intent){

		String strUid = intent.getStringExtra("uid");
		String strAlert = intent.getStringExtra("alert");
        String strEventType = intent.getStringExtra("event_type");
		String strEventTime = intent.getStringExtra("event_time");
		String strFile = intent.getStringExtra("file");
		String strMime = intent.getStringExtra("mime");

        Context context = mcontext;

		try {
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			//#Check if Application is in foreground
			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            boolean btForeground = false;
			// Only this package's process counts: importance exactly 100 gives false, any other
			// value gives true, and a missing entry leaves false.
			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
				if(appProcess.processName.equals(context.getPackageName())) {
					if(appProcess.importance == 100) {
						btForeground = false;
					} else {
						btForeground = true;
					}
					break;
				}
			}

			PendingIntent pendingIntent;
			// LoginActivity opens directly only when btForeground is true below API 26. Otherwise
			// the tap is a NOTIFY_ACTION broadcast to Receiver, which runs PushTapRunnable on a
			// new thread.
			if(btForeground && Build.VERSION.SDK_INT < 26){
				Intent intentDropToNoti = new Intent(context, LoginActivity.class);
				intentDropToNoti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intentDropToNoti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentDropToNoti.putExtra("dev_uid", strUid);
				intentDropToNoti.putExtra("event_type", strEventType);
				// Request code strUid.hashCode() keeps one PendingIntent per device, and
				// FLAG_UPDATE_CURRENT loads this push's extras. A null uid throws here into the
				// catch.
				pendingIntent = PendingIntent.getActivity(context, strUid.hashCode(), intentDropToNoti, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				//#If BroadcastReceiver Action will focus and join Notification
				Intent intentDropToNoti = new Intent(context, Receiver.class);
				intentDropToNoti.putExtra("dev_uid", strUid);
				intentDropToNoti.putExtra("event_type", strEventType);
				intentDropToNoti.setAction(Receiver.NOTIFY_ACTION);
				pendingIntent = PendingIntent.getBroadcast(context, strUid.hashCode(), intentDropToNoti, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			}

			// Other event types post nothing; a null type throws into the catch.
			if(strEventType.equals("1")){
				NotificationCompat.Builder builder;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					builder = new NotificationCompat.Builder(getApplicationContext(), SECONDARY_CHANNEL);
				} else {
					builder = new NotificationCompat.Builder(this);
				}

				if(Build.VERSION.SDK_INT >= 21 ) {
					builder.setColor(0xFF00B9AA)
							.setSmallIcon(R.drawable.ic_launcher_white_s);
				} else {
					builder.setSmallIcon(R.drawable.ic_launcher_s)
							.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
									R.mipmap.ic_launcher));
				}

				//#Sound Tone
				Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel =
                            new NotificationChannel("channel_01", "KODA Push Notification", NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(mChannel);


                    // setChannelId("channel_01") replaces the SECONDARY_CHANNEL id given to the
                    // builder, so the post goes to the channel created just above.
                    builder.setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setContentTitle(context.getText(R.string.app_name))
                            .setContentText(strAlert)
                            .setFullScreenIntent(null, true)
                            .setChannelId("channel_01")
                            .setSound(soundUri);
                } else {
                    builder.setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setContentTitle(context.getText(R.string.app_name))
                            .setContentText(strAlert)
                            .setFullScreenIntent(null, true)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(strAlert))
                            .setSound(soundUri);
                }

				Notification notification = builder.build();
				// Assigned after build(), so it replaces any defaults the builder set.
				notification.defaults = Notification.DEFAULT_SOUND;

				//#Show Notification (same device UID -> same notification ID)
				notificationManager.notify(strUid.hashCode(), notification);
			}



		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		try {
			String action = intent.getAction();

			// A null action throws here; finally still releases the lock, but the exception leaves
			// the method.
			if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {

				//#Registration intents are ignored

			} else if(action.equals("com.google.android.c2dm.intent.RECEIVE")) {

				showNotification(intent);

			}
		} finally {
			// Release failures are swallowed, and the field is kept so later calls reuse the same
			// lock.
			synchronized (lock) {
				if(wakeLock != null){
					try {
						wakeLock.release();
					} catch (Throwable th) {
						
					}
				}
			}
		}
	}
}
