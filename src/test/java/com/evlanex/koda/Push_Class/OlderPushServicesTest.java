/*
 * Robolectric tests for two push services, each fed the motion push that push() builds. The GCM
 * intent service is reached through its static runIntentInService helper: Robolectric records the
 * service start instead of running it, so the test takes the recorded intent and builds the
 * service from it. Push_Service is built directly from the push intent. Each test reads the posted
 * notification's text and the intent saved in its tap PendingIntent. The intent-service tests poll
 * the NotificationManager shadow for up to 2 s, because the notification is not guaranteed to be
 * there when startCommand returns.
 */
package com.evlanex.koda.Push_Class;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evlanex.koda.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The older push services, started with the intents they read, post the motion notification. */
@RunWith(RobolectricTestRunner.class)
public class OlderPushServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Shared payload: uid CAM1, the alert text and event_type "1"; callers may overwrite uid with
     * a later putExtra, and the foreground-service tests pass a null action.
     */
    private static Intent push(String action) {
        return new Intent(action).putExtra("uid", "CAM1").putExtra("alert", "Motion at Porch").putExtra("event_type", "1");
    }

    @Test
    public void intentServicePostsTheNotificationForAReceivedPush() throws Exception {
        // The intent the service receives is the one the helper queued, not the push itself, so
        // any extras the helper adds or drops are exercised too.
        IOTC_GCM_IntentService.runIntentInService(app, push("com.google.android.c2dm.intent.RECEIVE"));
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(IOTC_GCM_IntentService.class, started).create().startCommand(0, 1);
        Notification n = null;
        // At most 100 tries of 20 ms each, about 2 s; the notification is looked up under
        // "CAM1".hashCode(), so the test expects the notification id to come from the camera uid.
        for (int i = 0; i < 100 && n == null; i++) {
            Thread.sleep(20);
            n = shadowOf(nm).getNotification("CAM1".hashCode());
        }
        assertNotNull(n);
        assertEquals("Motion at Porch", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent unwraps the PendingIntent, showing what a tap would deliver: the
        // NOTIFY_ACTION action and the camera uid as dev_uid.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Receiver.NOTIFY_ACTION, tap.getAction());
        assertEquals("CAM1", tap.getStringExtra("dev_uid"));
    }

    @Test
    public void aSecondCamerasPushOpensThatCamera() throws Exception {
        Notification n = null;
        // The pushes for CAM1 and CAM2 land under different ids; n ends as CAM2's notification,
        // whose tap must name CAM2 rather than keep the first camera's target.
        for (String uid : new String[]{"CAM1", "CAM2"}) {
            IOTC_GCM_IntentService.runIntentInService(app, push("com.google.android.c2dm.intent.RECEIVE").putExtra("uid", uid));
            Robolectric.buildService(IOTC_GCM_IntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            for (int i = 0; i < 100 && (n = shadowOf(nm).getNotification(uid.hashCode())) == null; i++) Thread.sleep(20);
        }
        assertEquals("CAM2", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("dev_uid"));
    }

    @Test
    public void foregroundServiceShowsTheNotificationOpeningTheCamera() {
        // startCommand(0, 1) passes flags 0 and start id 1; get() returns the service instance so
        // its shadow can report the foreground notification.
        Push_Service service = Robolectric.buildService(Push_Service.class, push(null)).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        assertEquals("Motion at Porch", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("CAM1", tap.getStringExtra("dev_uid"));
        // the notification stays while the service stops, and no restart brings it back
        assertTrue(shadowOf(service).isStoppedBySelf());
        // A second start with id 2 must answer START_NOT_STICKY, so the system would not recreate
        // the service after it is killed.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(push(null), 0, 2));
    }

    /** Below Android 8 there are no channels; the notification still shows the alert and opens the camera. */
    @Test
    public void foregroundServiceBeforeAndroid8ShowsTheAlert() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 25 through reflection, so the service takes its pre-Android 8 path;
        // the finally block restores it whatever the assertions do.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            Push_Service service = Robolectric.buildService(Push_Service.class, push(null)).create().startCommand(0, 1).get();
            Notification n = shadowOf(service).getLastForegroundNotification();
            assertEquals("Motion at Porch", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals("CAM1", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("dev_uid"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
