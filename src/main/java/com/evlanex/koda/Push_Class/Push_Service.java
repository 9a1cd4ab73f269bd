/*
 * Builds the push notification inside a started service. onStartCommand reads uid, alert and
 * event_type and makes a LoginActivity PendingIntent. For event type "1" it creates the channel on
 * API 26+, builds the notification and hands it to startForeground with id 1. On API 24+ it then
 * detaches the notification and calls stopSelf(startId). Each start is handled on its own, with no
 * state kept between them.
 */
package com.evlanex.koda.Push_Class;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.evlanex.koda.LoginActivity;
import com.evlanex.koda.R;

/**
 * Started service that shows the event type "1" notification through startForeground, then
 * detaches it and stops.
 */
public class Push_Service extends Service {

     public static final String SECONDARY_CHANNEL = "second";

    public Push_Service() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new StringBuilder().append("Push_Service - ").append("onStartCommand -> intent").append(intent)
                .append(" flags:").append(flags).append(" startId:").append(startId);

        // START_NOT_STICKY below keeps the system from restarting the service with a null intent.
        if(intent != null){

            String strUid = intent.getStringExtra("uid"); //#DEV_UID
            String strAlert = intent.getStringExtra("alert");
            String strEventType = intent.getStringExtra("event_type");
            String strEventTime = intent.getStringExtra("event_time");
            String strFile = intent.getStringExtra("file");
            String strMime = intent.getStringExtra("mime");

            //#Application Context
            Context mContext = this;

            try {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                //#Pending Intent to LoginActivity
                Intent intentDropToNoti = new Intent(mContext, LoginActivity.class);
                intentDropToNoti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentDropToNoti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentDropToNoti.putExtra("dev_uid", strUid);
                intentDropToNoti.putExtra("event_type", strEventType);
                // Request code 0 with FLAG_ONE_SHOT; FLAG_UPDATE_CURRENT gives it this push's extras.
                // The tap opens LoginActivity in a cleared new task.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intentDropToNoti, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                // A null event_type throws here and is only printed; other types build nothing,
                // yet the stop logic below still runs.
                if(strEventType.equals("1")){
                    NotificationCompat.Builder builder;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Below API 26 the builder has no channel; on 26+ the same resource id is
                        // used for the channel created below.
                        builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.default_notification_channel_id));
                    } else {
                        builder = new NotificationCompat.Builder(this);
                    }

                    // On API 21+ the color tints the white small icon; older versions use the
                    // colored icon plus the launcher bitmap as the large icon.
                    if(Build.VERSION.SDK_INT >= 21) {
                        builder.setColor(0xFF00B9AA)
                                .setSmallIcon(R.drawable.ic_launcher_white_s);
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        builder.setSmallIcon(R.drawable.ic_launcher_s)
                                .setLargeIcon(bitmap);
                    }

                    //#Sound Tone
                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String CHANNEL_ID = this.getString(R.string.default_notification_channel_id);
                        NotificationChannel mChannel =
                                new NotificationChannel(CHANNEL_ID,
                                        "KODA Push Notification",
                                        NotificationManager.IMPORTANCE_HIGH
                                );
                        // Creates the channel on every push; it must exist before startForeground
                        // posts on API 26+.
                        notificationManager.createNotificationChannel(mChannel);
                        builder.setChannelId(CHANNEL_ID);
                    }
                    builder.setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setContentTitle(this.getText(R.string.app_name))
                            .setContentText(strAlert)
                            .setFullScreenIntent(null, true)
                            .setSound(soundUri);

                    Notification notification = builder.build();
                    // Replaces any defaults the builder set, since it runs after build().
                    notification.defaults = Notification.DEFAULT_SOUND;

                    //#Service Platform Support
                    super.startForeground(1, notification);

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // DETACH keeps the notification visible after the service leaves the
                        // foreground state, so stopSelf below does not remove it.
                        super.stopForeground(Service.STOP_FOREGROUND_DETACH);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Below N the service stays in the foreground, as stopping it would take the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // stopSelf(startId) stops the service only if this is the latest start request, so a
            // newer pending push is not cut off.
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
