/*
 * Feeds motion pushes to MyFirebaseMessagingService and follows the notification tap through
 * sign-in to the camera's live view. The first test checks the child notification's id, group and
 * text, and a group summary with id 0. It then marks the app's process as cached and fires the
 * tap, expecting LoginActivity with the camera UID and event type. Next it signs into a stub
 * cloud, builds LoginActivity from that intent, and checks the UID kept in the push UID table.
 * Finally it builds each activity the app starts in turn, until LiveViewActivity. The second test
 * checks only that a millisecond event time leaves no wake lock held.
 */
package com.evlanex.koda.Push_Class;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cloudstub.CloudServer;
import cloudstub.CloudState;
import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.LoginActivity;
import com.evlanex.koda.MainActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.tutk.pelnoza.v3.Settings;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A motion push posts the grouped notification; its tap opens the app, and after sign-in that camera's live view. */
@RunWith(RobolectricTestRunner.class)
public class MotionPushTest {
    private static final String UID = "SIMCAM00000000000001";

    /** The next start of the activity the app asks for, from any thread. */
    private static Intent next(Application app, Class<?> activity) throws InterruptedException {
        // Up to 1000 rounds of 20 ms, about 20 seconds; each getNextStartedActivity call removes
        // the intent it returns, so starts of other activities are skipped and lost.
        for (int i = 0; i < 1000; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(activity.getName())) return intent;
            // Runs the main looper so starts posted from other threads get recorded.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        throw new AssertionError("no activity started");
    }

    @Test
    public void motionPushPostsGroupedNotificationWhoseTapOpensTheCamerasLiveView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app); // as Firebase's provider does on a phone (Robolectric runs none)
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The data carries the camera UID, event type 1, the alert text and event time "42".
        service.onMessageReceived(new RemoteMessage.Builder("1@fcm.googleapis.com")
                .addData("uid", UID).addData("event_type", "1")
                .addData("alert", "Motion at Porch").addData("event_time", "42").build());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The child notification's id is the UID's hash plus the event time: UID.hashCode() + 42.
        Notification child = shadowOf(nm).getNotification(UID.hashCode() + 42);
        assertNotNull(child);
        assertEquals("koda_group_message", child.getGroup());
        assertEquals("Motion at Porch", child.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The summary is posted under id 0 and flagged as the group summary.
        assertTrue((shadowOf(nm).getNotification(0).flags & Notification.FLAG_GROUP_SUMMARY) != 0);

        // The app has gone to the background by the time the notification is tapped.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        // A cached process entry makes the app appear to be in the background when the tap
        // arrives.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // Sending the PendingIntent stands for the user tapping the notification.
        child.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = next(app, LoginActivity.class);
        assertEquals(UID, opened.getStringExtra("dev_uid"));
        assertEquals("1", opened.getStringExtra("event_type"));

        // Signed in, the sign-in screen keeps the camera and the camera list opens its live view.
        CloudState cloud = CloudServer.start();
        cloud.reset();
        cloud.addAccount("ann@home.test", "secret");
        cloud.addDevice("ann@home.test", UID, "Porch", "kodalm01Ab12");
        app.getSharedPreferences("PelnoZa", 0).edit().putString("PelnozaDomain", CloudServer.DOMAIN).commit();
        String token = cloud.issueToken("ann@home.test");
        new Settings(app).setToken(token, cloud.tokens.get(token).refresh);
        // Stamping the token time as now makes the saved token count as fresh, so no renewal is
        // attempted.
        new Settings(app).setTokenTime(System.currentTimeMillis());
        // Built from the tapped intent so the dev_uid and event_type extras reach the sign-in
        // screen.
        Robolectric.buildActivity(LoginActivity.class, opened).setup();
        assertEquals(UID, new PushUIDDatabase(app, "pushUIDItem", null, 1).queryPushUID());
        // The camera list is built from the exact intent the sign-in screen started.
        Robolectric.buildActivity(LightCamViewActivity.class, next(app, LightCamViewActivity.class)).setup();
        assertEquals(UID, next(app, LiveViewActivity.class).getExtras().getString("dev_uid"));
        MainActivity.networkCheckTimer.cancel(); // the list's network probe is not part of this job
        MainActivity.networkCheckTimer = null;
    }

    /** A push whose event time is in milliseconds neither crashes the app nor keeps the screen on. */
    @Test
    public void aPushWithAMillisecondEventTimeReleasesTheScreen() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("1@fcm.googleapis.com")
                .addData("uid", UID).addData("event_type", "1").addData("event_time", "1700000000000").build());
        // The static wake lock must be released and cleared once handling ends.
        assertNull(MyFirebaseMessagingService.wakeLock);
    }
}
