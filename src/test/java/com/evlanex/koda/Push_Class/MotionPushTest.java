package com.evlanex.koda.Push_Class;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evlanex.koda.LoginActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J2: a motion push posts the grouped notification; its tap opens sign-in, which keeps the camera for the list. */
@RunWith(RobolectricTestRunner.class)
public class MotionPushTest {

    @Test
    public void motionPushPostsGroupedNotificationWhoseTapOpensTheCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setProjectId("p").setApiKey("k").build());
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("1@fcm.googleapis.com")
                .addData("uid", "CAM1").addData("event_type", "1")
                .addData("alert", "Motion at Porch").addData("event_time", "42").build());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification child = shadowOf(nm).getNotification("CAM1".hashCode() + 42);
        assertNotNull(child);
        assertEquals("koda_group_message", child.getGroup());
        assertEquals("Motion at Porch", child.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((shadowOf(nm).getNotification(0).flags & Notification.FLAG_GROUP_SUMMARY) != 0);

        // The app has gone to the background by the time the notification is tapped.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        child.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = null;
        for (int i = 0; i < 100 && opened == null; i++) {
            Thread.sleep(20);
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(opened);
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("CAM1", opened.getStringExtra("dev_uid"));
        assertEquals("1", opened.getStringExtra("event_type"));

        // The sign-in screen keeps the camera for the camera list to open once signed in.
        Robolectric.buildActivity(LoginActivity.class, opened).create().get().timer.cancel();
        assertEquals("CAM1", new PushUIDDatabase(app, "pushUIDItem", null, 1).queryPushUID());
    }
}
