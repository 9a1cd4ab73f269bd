/*
 * Tests the camera list's Motion tab against the stub cloud, using two cameras named Porch and
 * Garage. setUp seeds the account, stores an issued token, fakes mounted external storage with
 * free blocks, and fixes hour one hour back; tests then place events relative to hour. The adapter
 * is expected to list each camera's name row followed by its event times, newest first, formatted
 * as key does. A row's play button starts the player with the event's time, id, UID and archive
 * flag. waitFor keeps the main looper running while background loading finishes.
 */
package com.evlanex.koda.Light_Cam.Motion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import cloudstub.CloudServer;
import cloudstub.CloudState;
import com.evlanex.koda.Light_Cam.DeviceList.FNPlayerActivity;
import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.PelnozaMethed;
import com.evlanex.koda.Push_Class.PushUIDDatabase;
import com.evlanex.koda.R;
import com.google.firebase.FirebaseApp;
import com.tutk.pelnoza.v3.Settings;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The Motion tab lists the events of every camera under its name; a row opens the player. */
@RunWith(RobolectricTestRunner.class)
public class MotionViewTest {
    private static final String MAIL = "ann@home.test";
    /**
     * JUnit builds a new instance per test, so start runs for each test, and setUp resets the
     * shared state.
     */
    private final CloudState cloud = CloudServer.start();
    private long hour;

    @Before
    public void setUp() {
        cloud.reset();
        cloud.addAccount(MAIL, "secret");
        cloud.addDevice(MAIL, "MOTION0UID0000000001", "Porch", "kodalm01ab");
        cloud.addDevice(MAIL, "MOTION0UID0000000002", "Garage", "kodalm01cd");
        PelnozaMethed app = (PelnozaMethed) RuntimeEnvironment.getApplication();
        app.init(CloudServer.DOMAIN);
        FirebaseApp.initializeApp(app);
        // Stores the issued token with an empty refresh token.
        new Settings(app).setToken(cloud.issueToken(MAIL), "");
        // what the login screen leaves: its domain and an empty push UID
        new PushUIDDatabase(app, "pushUIDItem", null, 1).addPushUID("");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the external storage directory with 100 000 blocks in total and 50 000 free
        // and available, so any storage check sees a mounted card with room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        // Drops the milliseconds, then goes back an hour; for example 1 700 000 123 456 ms becomes
        // 1 700 000 123 000 and then 1 699 996 523 000.
        hour = System.currentTimeMillis() / 1000 * 1000 - 3_600_000L;
    }

    @After
    public void tearDown() {
        if (MainActivity.networkCheckTimer != null) MainActivity.networkCheckTimer.cancel();
        MainActivity.networkCheckTimer = null;
        MainActivity.mApp = null; // the next test's app holds the next token
    }

    @Test
    public void listsEachCamerasEventsAndOpensOne() {
        // Porch has a plan since after its first event: a general event, then the archived one
        cloud.addEvent("MOTION0UID0000000001", 1, hour - 60_000, jpeg(), null);
        cloud.bind(cloud.addContract(MAIL, 1, 30, 30), "MOTION0UID0000000001");
        // This second Porch event comes after the contract is bound.
        cloud.addEvent("MOTION0UID0000000001", 1, hour, jpeg(), null);
        // The Garage event's id is kept to compare with the player's event_id extra.
        int garage = cloud.addEvent("MOTION0UID0000000002", 1, hour - 120_000, jpeg(), null);

        LightCamViewActivity home = Robolectric.buildActivity(LightCamViewActivity.class).setup().get();
        // A map size of 2 means events for both cameras have been loaded.
        waitFor(() -> home.cameraEventTimeMap != null && home.cameraEventTimeMap.size() == 2
                && home.loadingLayout.getVisibility() != View.VISIBLE);
        home.findViewById(R.id.lightCam_tab_motion).performClick();
        waitFor(() -> home.motionListView.getAdapter() != null && home.loadingLayout.getVisibility() != View.VISIBLE);

        ListAdapter rows = home.motionListView.getAdapter();
        // Five rows: Porch, its two events, Garage, and its one event.
        assertEquals(5, rows.getCount());
        assertEquals("Porch", rows.getItem(0));
        assertEquals(key(hour), rows.getItem(1));
        assertEquals(key(hour - 60_000), rows.getItem(2));
        assertEquals("Garage", rows.getItem(3));
        assertEquals(key(hour - 120_000), rows.getItem(4));
        // Passing a null convertView makes the adapter build a fresh row, so its text and button
        // can be checked without a layout pass.
        View row = rows.getView(4, null, home.motionListView);
        assertEquals(key(hour - 120_000), ((TextView) row.findViewById(R.id.lightCam_eventList_date)).getText().toString());

        row.findViewById(R.id.lightCam_eventList_play_button).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(FNPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(hour - 120_000, play.getLongExtra("event_time", 0));
        assertEquals(garage, play.getIntExtra("event_id", 0));
        assertEquals("MOTION0UID0000000002", play.getStringExtra("dev_uid"));
        // The Garage event is expected to open as archived.
        assertTrue(play.getBooleanExtra("archive", false));

        // back to the device list and to Motion again: the same rows
        home.findViewById(R.id.lightCam_tab_deviceList).performClick();
        home.findViewById(R.id.lightCam_tab_motion).performClick();
        // The adapter is already set by this point, so only the end of loading is awaited.
        waitFor(() -> home.loadingLayout.getVisibility() != View.VISIBLE);
        assertEquals(5, home.motionListView.getAdapter().getCount());
    }

    /** An event the cloud keeps no picture for is listed too, and the loading ends. */
    @Test
    public void listsAnEventWithoutAPicture() {
        // Null in place of the JPEG bytes gives an event with no picture.
        cloud.addEvent("MOTION0UID0000000001", 1, hour, null, null);
        LightCamViewActivity home = Robolectric.buildActivity(LightCamViewActivity.class).setup().get();
        waitFor(() -> home.cameraEventTimeMap != null && home.loadingLayout.getVisibility() != View.VISIBLE);
        home.findViewById(R.id.lightCam_tab_motion).performClick();
        waitFor(() -> home.motionListView.getAdapter() != null && home.loadingLayout.getVisibility() != View.VISIBLE);
        // Row 0 is the Porch name, so row 1 is its only event.
        assertEquals(key(hour), home.motionListView.getAdapter().getItem(1));
    }

    private byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 2 by 2 bitmap compressed at quality 80 yields small but valid JPEG bytes.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    private static String key(long time) {
        // Formats in the JVM's default time zone to the second, the same text the rows are
        // expected to show.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
    }

    private static void waitFor(BooleanSupplier done) {
        // Up to 300 rounds, each advancing 100 ms of looper time and sleeping 20 ms of real time
        // so background threads can progress; that is about six seconds of real waiting before the
        // final assert fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
