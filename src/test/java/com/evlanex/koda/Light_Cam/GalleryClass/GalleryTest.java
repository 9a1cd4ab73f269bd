/*
 * Tests the local gallery, the photo viewer and the event player's local mode under Robolectric,
 * over real files. setUp writes one-byte files named by their timestamp into the camera's Photo
 * and Video folders. They are a video at noon yesterday, a photo a minute earlier, a photo a day
 * earlier, and one forty days back that lies outside the listed range. The helpers open the
 * gallery and wait for its list to come back from a worker thread. They also reach a day row's
 * grid, or a cell's image view, through freshly built adapter views. Each test taps through the
 * screens and checks the intents started, the results set and which files remain.
 */
package com.evlanex.koda.Light_Cam.GalleryClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlanex.koda.Light_Cam.DeviceList.FNPlayerActivity;
import com.evlanex.koda.R;
import com.evlanex.koda.SavePhotoVideo_Class.SavePhotoVideoFromLocalClass;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The camera's local photos and videos, and one photo, as the live view's snapshots left them. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private static final String UID = "GALLERY0UID000000001";
    /**
     * One day in milliseconds, used to place files one day and forty days back.
     */
    private static final long DAY = 86_400_000L;
    /**
     * Names are this timestamp plus an extension, so characters 0 to 10 are the date and 10 to 19
     * are a space and HH:mm:ss; Locale.US keeps the digits ASCII.
     */
    private final SimpleDateFormat name = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private File photo1, photo2, video;

    @Before
    public void setUp() throws Exception {
        SavePhotoVideoFromLocalClass folders = new SavePhotoVideoFromLocalClass(RuntimeEnvironment.getApplication());
        File photos = folders.getCameraFolder(UID, "LM01", "Photo");
        File videos = folders.getCameraFolder(UID, "LM01", "Video");
        // Anchoring at noon yesterday keeps the photo a minute earlier on the same day whatever
        // hour the test runs.
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DATE, -1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long yesterday = noon.getTimeInMillis();
        video = file(videos, yesterday, ".mp4");
        photo2 = file(photos, yesterday - 60_000, ".jpg");
        // One day before the video, so photo1 forms the second day row on its own.
        photo1 = file(photos, yesterday - DAY, ".jpg");
        // Forty days back is outside the 30 days the gallery lists, so this file must appear in no
        // row.
        file(photos, yesterday - 40 * DAY, ".jpg");
    }

    private File file(File dir, long time, String ext) throws Exception {
        File f = new File(dir, name.format(time) + ext);
        // One byte is enough: the screens are checked by names and paths, not by image content.
        Files.write(f.toPath(), new byte[] {1});
        return f;
    }

    @Test
    public void listsTheLast30DaysByDateAndOpensPhotoAndVideo() {
        GridViewGalleryActivity gallery = openGallery();
        ListAdapter days = gallery.listView.getAdapter();
        // Two rows: yesterday with the video and photo2, and the day before with photo1; the
        // forty-day-old photo is left out.
        assertEquals(2, days.getCount());
        View day = days.getView(0, null, gallery.listView);
        GridView newest = day.findViewById(R.id.gridview);
        assertEquals(2, newest.getAdapter().getCount());
        assertEquals(video.getName().substring(0, 10), ((TextView) day.findViewById(R.id.tv_date)).getText().toString());
        // Within a day the newest comes first, so the noon video precedes photo2, taken a minute
        // before.
        assertEquals(video.getName(), ((VideoFile) newest.getAdapter().getItem(0)).getName());
        assertEquals(photo1.getName(), ((VideoFile) row(gallery, 1).getAdapter().getItem(0)).getName());

        // Tapping the video opens the player in local mode with the day's paths in grid order, the
        // photo included.
        cell(newest, 0).performClick();
        Intent player = shadowOf(gallery).getNextStartedActivity();
        assertEquals(FNPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("LocalPlayback", player.getStringExtra("LocalPlayback"));
        assertEquals(Arrays.asList(video.getPath(), photo2.getPath()), player.getStringArrayListExtra("videos"));

        // Tapping the photo opens the viewer with its path and its index in the day's list, 1
        // here.
        cell(newest, 1).performClick();
        Intent viewer = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(photo2.getPath(), viewer.getStringExtra("filename"));
        assertEquals(1, viewer.getIntExtra("pos", -1));

        // the viewer deleted the photo: RESULT_OK reloads the list
        assertTrue(photo2.delete());
        // The gallery gets the viewer's RESULT_OK and reloads; with photo2 gone from disk the
        // newest row holds only the video.
        shadowOf(gallery).receiveResult(viewer, Activity.RESULT_OK, new Intent());
        waitForList(gallery);
        assertEquals(1, row(gallery, 0).getAdapter().getCount());
    }

    /** After Back from the period picker, a reload still lists the range picked before. */
    @Test
    public void backFromThePeriodPickerKeepsTheRange() {
        GridViewGalleryActivity gallery = openGallery();
        // photo1's date turned from yyyy-MM-dd into yyyyMMdd; adding 0000 and 2359 makes a period
        // covering that whole day.
        String day = photo1.getName().substring(0, 10).replace("-", "");
        shadowOf(gallery).receiveResult(pickRange(gallery, R.id.timeInterval_period), Activity.RESULT_OK,
                new Intent().putExtra("Start_date", day + "0000").putExtra("end_date", day + "2359"));
        waitForList(gallery);
        // The second pick is cancelled with no data, as Back would do; the range picked before
        // must stay in force.
        shadowOf(gallery).receiveResult(pickRange(gallery, R.id.timeInterval_period), Activity.RESULT_CANCELED, null);
        cell(row(gallery, 0), 0).performClick();
        // Opening a cell and returning RESULT_OK forces a reload, which must still list only
        // photo1's day: one row.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        waitForList(gallery);
        assertEquals(1, gallery.listView.getAdapter().getCount());
    }

    @Test
    public void editModeSharesAndDeletesTheSelection() {
        GridViewGalleryActivity gallery = openGallery();
        // In edit mode taps select cells instead of opening them; the two taps pick the video and
        // photo2.
        gallery.findViewById(R.id.gallery_edit).performClick();
        GridView newest = row(gallery, 0);
        cell(newest, 0).performClick();
        cell(newest, 1).performClick();
        gallery.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds a send-multiple intent with content URIs
        // from the app's file provider, the video first.
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        assertEquals("com.evlanex.koda.fileprovider", uris.get(0).getAuthority());
        assertTrue(uris.get(0).getPath().endsWith(video.getName()));

        gallery.findViewById(R.id.btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming deletes only the two selected files; photo1's day is then the only row left.
        confirm.findViewById(R.id.removeDevice_ok).performClick();
        assertFalse(video.exists());
        assertFalse(photo2.exists());
        assertTrue(photo1.exists());
        waitForList(gallery);
        assertEquals(1, gallery.listView.getAdapter().getCount());
    }

    @Test
    public void photoViewerFlingsSharesAndDeletes() {
        // A video sits between the two photos so the fling can show that the viewer passes over
        // non-photos.
        ArrayList<String> files = new ArrayList<>(Arrays.asList(photo2.getPath(), video.getPath(), photo1.getPath()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewerActivity.class)
                .putExtra("files", files).putExtra("filename", photo2.getPath()).putExtra("pos", 0);
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        assertEquals(photo2.getName().substring(0, 10), viewer.dateText.getText().toString());

        // a fling to the left skips the video
        long t = SystemClock.uptimeMillis();
        // Pointer from x 300 to x 100 with x velocity -2000 is a fling to the left; it moves
        // forward past the video at index 1 to photo1 at index 2.
        viewer.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0), -2000, 0);
        assertEquals(photo1.getPath(), viewer.temp_filename);
        // The time text is characters 10 to 19 of the name, the space plus HH:mm:ss.
        assertEquals(photo1.getName().substring(10, 19), viewer.timeText.getText().toString());

        viewer.findViewById(R.id.btnShare).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(photo1.getName()));

        // Removing after confirmation deletes the photo now shown, photo1, not the one the viewer
        // opened on; RESULT_OK then tells the gallery to reload.
        viewer.findViewById(R.id.btnRemove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.removeDevice_ok).performClick();
        assertFalse(photo1.exists());
        assertTrue(photo2.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertTrue(viewer.isFinishing());
    }

    /** The event player opened with the gallery's extras: the local clip plays; the menu shares it, or deletes it and says so. */
    @Test
    public void galleryVideoPlaysAndIsSharedOrDeletedFromTheMenu() {
        // Every media source reports 3000 ms, so the player's total time should read 00:03.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FNPlayerActivity.class)
                .putExtra("LocalPlayback", "LocalPlayback").putExtra("position", 0)
                .putExtra("videos", new ArrayList<>(Arrays.asList(video.getPath(), photo2.getPath())));
        FNPlayerActivity player = Robolectric.buildActivity(FNPlayerActivity.class, intent).setup().get();
        // One second of main-looper time lets the player prepare and fill in its time text.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("00:03", player.totalTimeText.getText().toString());
        assertEquals(View.VISIBLE, player.menuButton.getVisibility());

        player.menuButton.performClick();
        player.findViewById(R.id.fnplayer_menu_share_layout).performClick();
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(video.getName()));

        // Delete asks for confirmation, removes the clip, sets RESULT_OK and finishes the player.
        player.findViewById(R.id.fnplayer_menu_delete_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.removeDevice_ok).performClick();
        assertFalse(video.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertTrue(player.isFinishing());
    }

    private GridViewGalleryActivity openGallery() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridViewGalleryActivity.class)
                .putExtra("camera_uid", UID).putExtra("device_model", "LM01");
        GridViewGalleryActivity gallery = Robolectric.buildActivity(GridViewGalleryActivity.class, intent).setup().get();
        waitForList(gallery);
        return gallery;
    }

    /** The list is reloaded 500 ms after asking, on a worker thread that hands the adapter back. */
    private static void waitForList(GridViewGalleryActivity gallery) {
        // Clearing the adapter first makes a null adapter mean the reload has not arrived yet.
        gallery.listView.setAdapter(null);
        // The first 500 ms reach the delayed reload; up to 500 rounds of 10 ms sleeps, about 5 s,
        // let the worker thread finish while the looper runs what it posts, and a final 500 ms of
        // looper time follows.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        for (int i = 0; i < 500 && gallery.listView.getAdapter() == null; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** Taps the search button and one of the range dialog's buttons; returns the activity that started. */
    private static Intent pickRange(GridViewGalleryActivity gallery, int button) {
        gallery.findViewById(R.id.gallery_search).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The intent of the activity the dialog button started, ready for receiveResult.
        return shadowOf(gallery).getNextStartedActivity();
    }

    private static GridView row(GridViewGalleryActivity gallery, int day) {
        // With a null convertView the adapter builds the row anew, and the grid inside it shows
        // that day's files.
        return (GridView) gallery.listView.getAdapter().getView(day, null, gallery.listView).findViewById(R.id.gridview);
    }

    private static View cell(GridView grid, int i) {
        // video_image is the cell view the tests click to open or select a file.
        return grid.getAdapter().getView(i, null, grid).findViewById(R.id.video_image);
    }
}
