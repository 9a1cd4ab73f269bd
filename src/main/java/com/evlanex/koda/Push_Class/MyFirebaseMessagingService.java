/*
 * Turns each data push into a status-bar notification and keeps the tray to a bounded count.
 * onMessageReceived holds a wake lock for the whole call and reads uid, event_type, alert and
 * event_time. It then builds a tap target: a NOTIFY_ACTION broadcast to Receiver, or, on API 29+
 * with btForeground true, an immediate LoginActivity launch plus a back-stack PendingIntent. Only
 * event type "1" posts: on API 26+ a child in koda_group_message plus a summary with id 0, below
 * that a single big-text notification. On API 23+ the oldest active notification is cancelled once
 * more than 20 are showing.
 */
package com.evlanex.koda.Push_Class;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evlanex.koda.LoginActivity;
import com.evlanex.koda.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.TimeZone;

@SuppressLint("InvalidWakeLockTag")
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Class object used as the monitor for creating and releasing the shared wakeLock.
     */
    public static final Object lock = MyFirebaseMessagingService.class;
    /**
     * Static, so overlapping calls share one lock: a call that finds it non-null does not acquire
     * again, and the first call to finish releases and nulls it for all.
     */
    public static PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Token refreshes are ignored; nothing is stored or sent.
     */
    @Override
    public void onNewToken(String s) {
    }

    /**
     * Creates and acquires a wake lock only when none exists. It is released and nulled at the
     * end of every call, and the timeout bounds it otherwise.
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        synchronized (lock) {
            if (wakeLock == null) {
                PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "koda_wakelock");
                wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
            }
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            new StringBuilder("MyFirebaseMessagingService - onMessageReceived -> Message data payload: ").append(remoteMessage.getData());

            Map<String, String> data = remoteMessage.getData();

            // Missing keys come back null; a null strUID throws at its first hashCode call and
            // lands in the catch.
            String strUID =  data.get("uid");
            String strEventType = data.get("event_type");
            String strAlert = data.get("alert");
            String strEventTime = data.get("event_time");

            try {
                // event_time must parse as an int, e.g. "42" gives notifyID 42. A bad value is
                // caught below and still reaches the lock release.
                int notifyID = Integer.parseInt(strEventTime);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                //#Focus and join notification
                Intent intentDropToNoti = new Intent(this, Receiver.class);
                intentDropToNoti.putExtra("dev_uid", strUID);
                intentDropToNoti.putExtra("event_type", strEventType);
                intentDropToNoti.putExtra("event_time", strEventTime);
                intentDropToNoti.setAction(Receiver.NOTIFY_ACTION);

                //#Check if Application is in foreground
                ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
                boolean btForeground = false;
                // Only this package's process counts: importance exactly 100 sets false and any
                // other value sets true. If the process is not listed, btForeground stays false.
                for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                    if(appProcess.processName.equals(this.getPackageName())) {
                        if(appProcess.importance == 100) {
                            btForeground = false;
                        } else {
                            btForeground = true;
                        }
                        break;
                    }
                }

                //#Pending Intent
                //#Android 10+ StartActivity() Condition
                PendingIntent pendingIntent;
                // There are three tap paths. API 29+ and not foreground broadcasts to Receiver as
                // immutable; API 29+ and foreground opens LoginActivity now and again on tap;
                // below 29 broadcasts without FLAG_IMMUTABLE.
                if(Build.VERSION.SDK_INT >= 29){
                    if(!btForeground){
                        // The request code strUID.hashCode() gives one PendingIntent per device.
                        // FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
                        pendingIntent = PendingIntent.getBroadcast(
                                this, strUID.hashCode(), intentDropToNoti, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        Intent tmpIntent = new Intent(this, LoginActivity.class);
                        tmpIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK) ;
                        tmpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        tmpIntent.putExtra("dev_uid", strUID);
                        tmpIntent.putExtra("event_type", strEventType);

                        // The activity starts as the push arrives, before any notification is
                        // posted, and a notification is still built below for event type "1".
                        startActivity(tmpIntent);

                        android.app.TaskStackBuilder stackBuilder = android.app.TaskStackBuilder.create(this);
                        stackBuilder.addNextIntentWithParentStack(tmpIntent);

                        // Request code 0 is shared by every such push, so FLAG_UPDATE_CURRENT
                        // leaves one PendingIntent carrying the latest extras.
                        pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    }
                } else {
                    //#If BroadcastReceiver Action will focus and join Notification
                    pendingIntent = PendingIntent.getBroadcast(
                            this, strUID.hashCode(), intentDropToNoti, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                // Other or missing event types post nothing; only the wake lock release below
                // runs.
                if(strEventType != null && strEventType.equals("1")){

                    NotificationCompat.Builder builder;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The channel id comes from a string resource and matches the channel
                        // created further down.
                        builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.default_notification_channel_id));
                        builder.setWhen(System.currentTimeMillis());
                    } else {
                        builder = new NotificationCompat.Builder(this);
                    }
                    if(Build.VERSION.SDK_INT >= 21 ) {
                        // getColor(int) reads the KODA_Yellow resource as an ARGB int for the
                        // accent.
                        builder.setColor(this.getResources().getColor(R.color.KODA_Yellow));
                        builder.setSmallIcon(R.drawable.ic_launcher_white_s);
                        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.mipmap.ic_launcher));
                    } else {
                        builder.setSmallIcon(R.drawable.ic_launcher_s)
                                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                        R.mipmap.ic_launcher));
                    }

                    //#Sound Tone
                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    // Stays null below API 26; at the notify step its null-ness picks the
                    // single-notification path.
                    NotificationCompat.Builder summaryNotification = null;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String CHANNEL_ID = getString(R.string.default_notification_channel_id);
                        CharSequence name = "KODA Push Notification";// The user-visible name of the channel.
                        String description = getString(R.string.default_notification_channel_description);// The user-visible description of the channel.

                        int importance = NotificationManager.IMPORTANCE_HIGH;

                        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

                        mChannel.setDescription(description);
                        mChannel.enableLights(true);
                        mChannel.setLightColor(Color.RED);

                        // Called on every push with the same CHANNEL_ID, so the channel exists
                        // before the first notify.
                        notificationManager.createNotificationChannel(mChannel);

                        // The shared group key joins this child with the summary built below.
                        builder.setContentIntent(pendingIntent).setAutoCancel(true)
                                .setContentTitle(this.getText(R.string.app_name))
                                .setContentText(strAlert)
                                .setChannelId(CHANNEL_ID).setSound(soundUri).setGroup("koda_group_message");

                        //#Add Summary Notification
                        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                        // The inbox holds only this push's alert, since a new summary is built on
                        // each message.
                        inboxStyle.addLine(strAlert);
                        inboxStyle.setBigContentTitle(getString(R.string.app_name));
                        inboxStyle.setSummaryText(this.getText(R.string.light_cam_tab_motion));

                        summaryNotification = new NotificationCompat.Builder(this, CHANNEL_ID);
                        summaryNotification.setColor(this.getResources().getColor(R.color.KODA_Yellow));
                        summaryNotification.setSmallIcon(R.drawable.ic_launcher_white_s);
                        summaryNotification.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.mipmap.ic_launcher));
                        summaryNotification.setGroupSummary(true);
                        summaryNotification.setStyle(inboxStyle);
                        summaryNotification.setGroup("koda_group_message");
                        // With GROUP_ALERT_CHILDREN the summary posts silently and only the child
                        // sounds.
                        summaryNotification.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN);
                        summaryNotification.setGroupSummary(true);

                    } else {
                        // Below API 26, heads-up comes from PRIORITY_HIGH and the big-text style
                        // shows the full alert.
                        builder.setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setContentTitle(this.getText(R.string.app_name))
                                .setContentText(strAlert)
                                .setFullScreenIntent(null, true)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(strAlert))
                                .setSound(soundUri)
                                .setPriority(Notification.PRIORITY_HIGH);
                    }

                    strUID.hashCode();

                    // Child id is strUID.hashCode() + notifyID with int wrap-around: if the hash
                    // were 1000 and event_time "42", the id is 1042. A new event time from the
                    // same device adds a notification; a repeated one replaces it.
                    if(summaryNotification != null){

                        //#Notification ID from device UID and event time
                        notificationManager.notify(strUID.hashCode() + notifyID, builder.build());
                        // Fixed id 0 means one summary, replaced on each push.
                        notificationManager.notify(0, summaryNotification.build());

                    } else {

                        Notification notification = builder.build();
                        // These assignments run after build(); defaults is replaced outright and
                        // FLAG_SHOW_LIGHTS is added to the builder's flags.
                        notification.defaults = Notification.DEFAULT_SOUND;
                        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

                        //#Notification ID from device UID and event time
                        notificationManager.notify(strUID.hashCode() + notifyID, notification);
                    }

                    //#Check Active Notification Number (limited to 20)
                    ArrayList<String> alStringTime = new ArrayList<>();
                    ArrayList<Integer> alInt = new ArrayList<>();
                    // Below API 23 nothing is trimmed, as getActiveNotifications needs API 23.
                    if(Build.VERSION.SDK_INT < 23){
                    } else {
                        //#Check System Notification List Count(Over 20 will trigger to cancel oldest)
                        if(notificationManager.getActiveNotifications().length > 20){
                            StatusBarNotification[] arStatusbarNotifications = notificationManager.getActiveNotifications();
                            for (int i = 0; i < arStatusbarNotifications.length; i++){
                                //#Notification Get PostTime
                                long postTime = arStatusbarNotifications[i].getPostTime();
                                Calendar calTime = Calendar.getInstance(
                                        TimeZone.getTimeZone("gmt")
                                );
                                calTime.setTimeInMillis(postTime);

                                // Each post time becomes a yyyyMMddHHmmss string in the default
                                // zone; the gmt Calendar only carries the instant. Parsing the
                                // string as a long then orders posts by time to the second.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                sdf.setTimeZone(TimeZone.getDefault());

                                String strTime = sdf.format(calTime.getTime());
                                alStringTime.add(String.valueOf(strTime)); //#String
                                // alInt is kept parallel to alStringTime, index for index.
                                alInt.add(arStatusbarNotifications[i].getId()); //#ID
                            }

                            //#Bubble Sorting (newest first)
                            for (int i = alStringTime.size() - 1; i > 0; i--){
                                for (int j = 0; j < i; j++){
                                    if(Long.parseLong(alStringTime.get(j)) < Long.parseLong(alStringTime.get(j + 1))){
                                        Collections.swap(alStringTime, j, j + 1);
                                        Collections.swap(alInt, j, j + 1);
                                    }
                                }
                            }
                            alStringTime.toString();
                            alInt.toString();
                            //#Cancel Oldest Notification
                            notificationManager.cancel(alInt.get(alInt.size()-1));
                            arStatusbarNotifications = notificationManager.getActiveNotifications();
                        }
                    }
                }

            } catch (Exception e) {
                // Exceptions are only printed; no notification is posted for that message.
                e.printStackTrace();
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            remoteMessage.getNotification().getBody();
        }

        // Nulling after release makes the next message build and acquire a fresh lock.
        synchronized (lock) {
            if (wakeLock != null) {
                try {
                    wakeLock.release();
                    wakeLock = null;
                } catch (Throwable th) {
                }
            }
        }
    }
}
