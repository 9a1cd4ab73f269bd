/*
 * Drives the event list and the clip player against the stub cloud server, with Robolectric's
 * looper, storage and media player shadows standing in for the phone. Each test seeds the cloud
 * with Ann's account, her Porch camera and events that carry the clip bytes, then opens activities
 * from the intents the app itself produces and reads their public fields and views. The first test
 * walks from the camera list through the event list to the player intent, and the other two build
 * the player directly. waitFor pumps the main looper between checks because cloud replies and file
 * writes finish on worker threads.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cloudstub.CloudServer;
import cloudstub.CloudState;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.PelnozaMethed;
import com.evlanex.koda.Push_Class.PushUIDDatabase;
import com.evlanex.koda.R;
import com.google.firebase.FirebaseApp;
import com.tutk.pelnoza.v3.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/** A camera's cloud events, and playing, downloading, sharing and deleting one of them. */
@RunWith(RobolectricTestRunner.class)
public class CloudEventsTest {
    private static final String UID = "EVENTS0UID0000000001", MAIL = "ann@home.test";
    /**
     * One cloud stub per test instance; setUp resets it, so events and accounts from an earlier
     * test never leak in.
     */
    private final CloudState cloud = CloudServer.start();
    /**
     * The exact bytes served as every event's clip, compared later with the downloaded file.
     */
    private final byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
    private PelnozaMethed app;
    private long hour;

    @Before
    public void setUp() {
        cloud.reset();
        cloud.addAccount(MAIL, "secret");
        cloud.addDevice(MAIL, UID, "Porch", "kodalm01Ab12");
        app = (PelnozaMethed) RuntimeEnvironment.getApplication();
        app.init(CloudServer.DOMAIN);
        // Stores a token issued for Ann, so the app's cloud calls are made as her without going
        // through login.
        new Settings(app).setToken(cloud.issueToken(MAIL), "");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 50,000 available blocks of Robolectric's 4,096-byte size make about 195 MiB of room for
        // downloads.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        // Every media source reports a duration of 15,000 ms, which the player shows as 00:15.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15_000, 0));
        // Truncated to a whole second, then one hour back: 7,200,456 ms becomes 7,200,000 and then
        // 3,600,000. This way a key formatted to the second names exactly this time.
        hour = System.currentTimeMillis() / 1000 * 1000 - 3_600_000L;
    }

    /** Archived events of the time before the plan, then the plan's own events, newest first. */
    @Test
    public void listsGeneralThenArchivedEventsAndOpensThePlayer() {
        // Added before the contract is bound and one hour before the other event, so the list
        // treats it as archived.
        int archived = cloud.addEvent(UID, 1, hour - 3_600_000L, jpeg(), clip);
        // Binds a new contract for Ann to the camera; events added from here on belong to the
        // plan.
        cloud.bind(cloud.addContract(MAIL, 1, 30, 30), UID);
        int general = cloud.addEvent(UID, 1, hour, jpeg(), clip);

        // from the camera list, once it has loaded the cameras and their plans
        FirebaseApp.initializeApp(app);
        new PushUIDDatabase(app, "pushUIDItem", null, 1).addPushUID(""); // as the login screen leaves it
        LightCamViewActivity home = Robolectric.buildActivity(LightCamViewActivity.class).setup().get();
        // The list must show its two rows, stop loading and have the camera's plan before the
        // cloud button leads on to the event list.
        waitFor(() -> home.deviceListView.getAdapter() != null && home.deviceListView.getAdapter().getCount() == 2
                && home.loadingLayout.getVisibility() != View.VISIBLE && MainActivity.subscriptionMap.containsKey(UID));
        // Taps the first row's cloud button; Robolectric records the started intent instead of
        // launching it.
        home.deviceListView.getAdapter().getView(0, null, home.deviceListView).findViewById(R.id.lightCam_deviceList_cloud).performClick();
        // Cancels the network check timer that the camera list started and clears the static, so
        // no running timer is left behind.
        MainActivity.networkCheckTimer.cancel();
        MainActivity.networkCheckTimer = null;
        // The event list is built from the intent the cloud button produced.
        EventListActivity list = Robolectric.buildActivity(EventListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> list.eventListView.getAdapter() != null && list.eventListView.getAdapter().getCount() == 2);
        // Rows run newest first: the plan's event at hour comes above the archived event an hour
        // earlier.
        assertEquals(key(hour), rowText(list, 0));
        assertEquals(key(hour - 3_600_000L), rowText(list, 1));

        // A row's play button starts the player with the event's time, id, archive flag, camera
        // uid and download permission as extras.
        Intent play = tapRow(list, 0);
        assertEquals(FNPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(hour, play.getLongExtra("event_time", 0));
        assertEquals(general, play.getIntExtra("event_id", 0));
        assertFalse(play.getBooleanExtra("archive", true));
        assertEquals(UID, play.getStringExtra("dev_uid"));
        assertTrue(play.getBooleanExtra(EventListActivity.DOWNLOAD_PERMISSION_KEY, false));
        // The older row carries the archive flag and the newer one does not.
        assertTrue(tapRow(list, 1).getBooleanExtra("archive", false));

        // the player deleted the event (result 204): the list is read again
        cloud.events.remove(archived);
        shadowOf(list).receiveResult(play, 204, new Intent());
        waitFor(() -> list.eventListView.getAdapter().getCount() == 1);
        assertEquals(key(hour), rowText(list, 0));

        // Week after a Period search ends now again: the event after the period's end is listed.
        waitFor(() -> list.loadingLayout.getVisibility() != View.VISIBLE);
        // Start and end are sent back in this minute format. The period ends 60,000 ms before
        // hour, so the event at hour falls outside it and the list empties.
        SimpleDateFormat picked = new SimpleDateFormat("yyyyMMddHHmm");
        shadowOf(list).receiveResult(pickRange(list, R.id.timeInterval_period), Activity.RESULT_OK, new Intent()
                .putExtra("Start_date", picked.format(hour - 86_400_000L)).putExtra("end_date", picked.format(hour - 60_000L)));
        waitFor(() -> list.loadingLayout.getVisibility() != View.VISIBLE);
        assertEquals(0, list.eventListView.getAdapter().getCount());
        // Choosing the week range needs no picker result; the list reloads on its own and the
        // event at hour is listed again.
        pickRange(list, R.id.timeInterval_week);
        waitFor(() -> list.eventListView.getAdapter().getCount() == 1);
    }

    @Test
    public void playsDownloadsSharesAndDeletesAnArchivedClip() throws Exception {
        // No thumbnail, only the clip, which is all the player uses.
        int id = cloud.addEvent(UID, 1, hour, null, clip);
        FNPlayerActivity player = Robolectric.buildActivity(FNPlayerActivity.class, new Intent()
                .putExtra("event_time", hour).putExtra("event_id", id).putExtra("archive", true)
                .putExtra("dev_uid", UID).putExtra("event_type", 1).putExtra("dev_model", "LM01")
                .putExtra(EventListActivity.DOWNLOAD_PERMISSION_KEY, true)).setup().get();
        // With archive and download permission set, the player copies the clip into a local file
        // while it streams from the playlist URL.
        waitFor(() -> player.downloadFinished);
        assertTrue(player.streamUrl.contains("/index.m3u8"));
        assertEquals("00:15", player.totalTimeText.getText().toString());
        File local = new File(player.localPath);
        // The local copy is named after the event's start, to the second, plus .mp4, and holds the
        // clip byte for byte.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(hour) + ".mp4", local.getName());
        assertArrayEquals(clip, Files.readAllBytes(local.toPath()));
        assertEquals(View.VISIBLE, player.exportButton.getVisibility());

        player.exportButton.performClick();
        // Export starts a chooser; the send intent it offers is carried inside it as EXTRA_INTENT.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The clip is shared through the app's file provider, with a path that ends in the local
        // file's name.
        assertEquals("com.evlanex.koda.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(local.getName()));

        // opened again with its local copy, as the event list does, and deleted from the cloud
        FNPlayerActivity again = Robolectric.buildActivity(FNPlayerActivity.class, new Intent()
                .putExtra("LocalPlayback", "LocalPlayback").putExtra("video_path", local.getPath())
                .putExtra("event_time", hour).putExtra("event_id", id).putExtra("archive", true)).setup().get();
        // In the delete dialog the negative button is the one that confirms deletion.
        again.findViewById(R.id.fnplayer_delete_cloud_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(again::isFinishing);
        // Result 204 is what makes the event list read its events again in the first test; both
        // the cloud event and the local copy are gone.
        assertEquals(204, shadowOf(again).getResultCode());
        assertFalse(cloud.events.containsKey(id));
        assertFalse(local.exists());
    }

    /** A local copy under 1 KB fails to play: it is deleted and the event streams from the cloud. */
    @Test
    public void anEmptyLocalCopyGivesWayToTheCloudStream() throws Exception {
        int id = cloud.addEvent(UID, 1, hour, null, clip);
        // createTempFile leaves the file empty at 0 bytes, which is under 1 KB.
        File local = File.createTempFile("event", ".mp4");
        // The same DataSource the player builds for the local copy, used below to tell it apart
        // from the cloud stream.
        DataSource copy = DataSource.toDataSource(app, Uri.fromFile(local), null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(15_000, 0);
            // Only the local copy fails, 100 ms into playback; the cloud stream reports 15,000 ms
            // like every other source.
            if (source.equals(copy)) info.scheduleErrorAtOffset(100, 1, 0);
            return info;
        });
        FNPlayerActivity player = Robolectric.buildActivity(FNPlayerActivity.class, new Intent()
                .putExtra("LocalPlayback", "LocalPlayback").putExtra("video_path", local.getPath()).putExtra("dev_uid", UID)
                .putExtra("event_time", hour).putExtra("event_id", id)).setup().get();
        // A stream URL ending at the playlist shows the player has moved to the cloud, and by then
        // the empty copy is deleted.
        waitFor(() -> player.streamUrl.contains("/index.m3u8"));
        assertFalse(local.exists());
    }

    /**
     * A 2 by 2 bitmap compressed as JPEG at quality 80: small but real image data for an event's
     * thumbnail.
     */
    private byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /** The list's key of an event: its start as "yyyy-MM-dd HH:mm:ss". */
    private static String key(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
    }

    private static String rowText(EventListActivity list, int row) {
        // A fresh row view is built for the position, and its date text holds the event's key.
        View view = list.eventListView.getAdapter().getView(row, null, list.eventListView);
        return ((TextView) view.findViewById(R.id.lightCam_eventList_date)).getText().toString();
    }

    private static Intent tapRow(EventListActivity list, int row) {
        ListAdapter rows = list.eventListView.getAdapter();
        // The shadow records the play button's intent instead of starting the player.
        rows.getView(row, null, list.eventListView).findViewById(R.id.lightCam_eventList_play_button).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    /** Taps the search button and one of the range dialog's buttons; returns the activity that started. */
    private static Intent pickRange(EventListActivity list, int button) {
        list.findViewById(R.id.cloudEvent_search).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    /** Cloud replies and file writes come on worker threads; the main looper runs what they post. */
    private static void waitFor(BooleanSupplier done) {
        // At most 300 rounds, each advancing the looper clock 100 ms and sleeping 20 ms of real
        // time. That is up to 30 s of looper time and at least 6 s of wall time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a condition that never held fails the test.
        assertTrue(done.getAsBoolean());
    }
}
