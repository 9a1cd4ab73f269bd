/*
 * Tests the two-, four- and split-pane group live views against simulated cameras. setUp forces
 * the fourth simulated camera online through a system property and fills the static
 * MainActivity.CameraList with four cameras. It also registers file-system stats for external
 * storage; tearDown clears the property. groupIntent packs up to four UIDs into a
 * GroupingInformation extra, filling unused slots with none. The tests wait with await, which
 * mixes real sleeps with main-looper time so camera threads and posted UI work both advance. They
 * then drive sound, recording, opening one pane and Back, and check that every session ends.
 */
package com.evlanex.koda.Light_Cam.Grouping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;
import com.evlanex.koda.SavePhotoVideo_Class.SavePhotoVideoFromLocalClass;
import com.evlanex.koda.TUTK_Class.MyCamera;
import com.tutk.mediaplayer.widget.VideoPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** A group's split live view on the cameras of stubs/cameras.properties. */
@RunWith(RobolectricTestRunner.class)
public class GroupLiveViewTest {
    /**
     * Index i is slot i+1, and PASSWORDS[i] goes with UIDS[i].
     */
    static final String[] UIDS = {"SIMCAM00000000000001", "SIMCAM00000000000002", "SIMCAM00000000000003", "SIMCAM00000000000004"};
    static final String[] PASSWORDS = {"kodalm01Ab12", "kodalm01Cd34", "kodalm01", "kodalm01Ef56"};

    @Before
    public void setUp() {
        // the fourth camera is switched off in the settings; these tests need it on
        System.setProperty("simcam.camera.SIMCAM00000000000004.online", "true");
        MainActivity.CameraList = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            MainActivity.CameraList.add(new MyCamera(null, "Cam" + (i + 1), UIDS[i], "admin", PASSWORDS[i]));
        }
        // StatFs on the external storage directory now reports 200000 blocks, 100000 of them free
        // and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
    }

    @After
    public void tearDown() {
        System.clearProperty("simcam.camera.SIMCAM00000000000004.online");
    }

    static Intent groupIntent(String... uids) {
        // Arrays.copyOf pads with nulls to four and the loop turns them into none, so two UIDs
        // give uid1, uid2, none, none.
        String[] slots = Arrays.copyOf(uids, 4);
        for (int i = uids.length; i < 4; i++) slots[i] = "none";
        return new Intent().putExtra("GroupingInformation",
                new GroupingInformation("Yard", slots[0], slots[1], slots[2], slots[3], 0, "user@mail.example", "LightCam"));
    }

    /** Waits on the app's threads, running the main looper 100 ms of its clock at a time. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Twenty seconds of wall time; each round sleeps 20 ms for the app's threads and moves the
        // looper clock 100 ms, so delayed UI work fires far sooner than in real time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static int icon(ImageButton button) {
        // Icons are compared by the resource id their drawable was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    static File[] videos(SavePhotoVideoFromLocalClass local, String uid) {
        // Recordings are found in the folder of the path videoPathFromLocal gives, keeping only
        // .mp4 files.
        return new File(local.videoPathFromLocal(uid, "LM01")).getParentFile().listFiles((d, n) -> n.endsWith(".mp4"));
    }

    @Test
    public void twoCamerasStreamWithOneSoundRecordOpenAPaneAndDisconnectOnBack() throws Exception {
        TwoSplitLiveViewActivity activity = Robolectric.buildActivity(TwoSplitLiveViewActivity.class, groupIntent(UIDS[0], UIDS[1])).setup().get();
        MyCamera one = TwoSplitLiveViewActivity.mCamera1, two = TwoSplitLiveViewActivity.mCamera2;
        assertEquals(2, activity.cameraCount);
        await("both panes", () -> one.isChannelConnected(0) && two.isChannelConnected(0)
                && activity.loadingImage1.getVisibility() != View.VISIBLE && activity.loadingImage2.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, activity.monitorLayout3.getVisibility());

        // one sound at a time: pane 2, then pane 1 silences pane 2
        activity.videoSoundButton2.performClick();
        await("sound on pane 2", () -> icon(activity.videoSoundButton2) == R.drawable.baseline_volume_0_white_24);
        activity.videoSoundButton1.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting pane 1 sets selectedSoundIndex to 1 and shows pane 2's icon as off.
        assertEquals(1, activity.selectedSoundIndex);
        assertEquals(R.drawable.baseline_volume_off_white_24, icon(activity.videoSoundButton2));
        assertTrue(icon(activity.videoSoundButton1) != R.drawable.baseline_volume_off_white_24);

        // pane 2 records after 500 ms; its second tap finishes the file
        SavePhotoVideoFromLocalClass local = new SavePhotoVideoFromLocalClass(activity);
        activity.videoRecordButton2.performClick();
        // The record time text shows after 500 ms of looper time, but the timer field is set only
        // later, so it is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, activity.recordTimeText2.getVisibility());
        await("recording", () -> activity.recordTimer2 != null);
        // About a second of real time passes so the recording has content before the second tap
        // stops it.
        Thread.sleep(1200);
        activity.videoRecordButton2.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File[] files = videos(local, UIDS[1]);
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);
        assertEquals(View.INVISIBLE, activity.recordTimeText2.getVisibility());
        assertNull("the pane's record timer is cancelled", activity.recordTimer2);

        // a pane's play opens that camera's live view, keeping its session
        activity.findViewById(R.id.MonitorLayout1_playButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        // The pane's play starts the single live view for a result, with request code 222, the
        // camera's UID, the tag TwoSplit_1 and conn_status 2.
        assertEquals(222, started.requestCode);
        assertEquals(LiveViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(UIDS[0], started.intent.getStringExtra("dev_uid"));
        assertEquals("TwoSplit_1", started.intent.getStringExtra("GROUP_SINGLE_LIVE_VIEW"));
        assertEquals(2, started.intent.getIntExtra("conn_status", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(one.isSessionConnected());

        // back stops the sound and disconnects every pane
        activity.findViewById(R.id.two_split_view_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back shows pane 1's sound as off before the sessions close.
        assertEquals(R.drawable.baseline_volume_off_white_24, icon(activity.videoSoundButton1));
        await("disconnect", () -> !one.isSessionConnected() && !two.isSessionConnected());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fourCamerasStreamRecordOpenAPaneAndDisconnectOnBack() throws Exception {
        FourSplitLiveViewActivity activity = Robolectric.buildActivity(FourSplitLiveViewActivity.class, groupIntent(UIDS)).setup().get();
        MyCamera[] cameras = {FourSplitLiveViewActivity.mCamera1, FourSplitLiveViewActivity.mCamera2, FourSplitLiveViewActivity.mCamera3, FourSplitLiveViewActivity.mCamera4};
        assertEquals(4, activity.cameraCount);
        // Ready means channel 0 is connected on all four cameras and pane 4's progress image is
        // hidden.
        await("four panes", () -> Arrays.stream(cameras).allMatch(c -> c.isChannelConnected(0))
                && activity.progressBarImage4.getVisibility() != View.VISIBLE);

        // pane 4 records; back stops it and disconnects all
        SavePhotoVideoFromLocalClass local = new SavePhotoVideoFromLocalClass(activity);
        activity.recordButton4.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await("recording", () -> activity.recordTimer4 != null);
        Thread.sleep(1200);
        activity.recordButton4.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second tap must cancel and clear the pane's timer as well as finish the file.
        assertNull("the pane's record timer is cancelled", activity.recordTimer4);
        File[] files = videos(local, UIDS[3]);
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);

        activity.findViewById(R.id.MonitorLayout3_playButton).performClick();
        // A second of looper time passes before the started activity is read; the expected request
        // code here is 444 and the tag FourSplit_3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(444, started.requestCode);
        assertEquals(UIDS[2], started.intent.getStringExtra("dev_uid"));
        assertEquals("FourSplit_3", started.intent.getStringExtra("GROUP_SINGLE_LIVE_VIEW"));

        activity.findViewById(R.id.four_split_view_back).performClick();
        await("disconnect", () -> Arrays.stream(cameras).noneMatch(MyCamera::isSessionConnected));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(activity.isFinishing());
        // After Back, channel 0 of the first camera must be closed as well as its session.
        assertFalse(cameras[0].isChannelConnected(0));
    }

    /** A group whose third camera has left the camera list: the others stream and Back disconnects them. */
    @Test
    public void fourSplitWithARemovedCameraDisconnectsOnBack() throws Exception {
        // The third UID is in no list entry, so mCamera3 stays null and slot four is none; only
        // panes 1 and 2 have cameras.
        FourSplitLiveViewActivity activity = Robolectric.buildActivity(FourSplitLiveViewActivity.class, groupIntent(UIDS[0], UIDS[1], "SIMCAM00000000000009")).setup().get();
        MyCamera one = FourSplitLiveViewActivity.mCamera1;
        assertNull(FourSplitLiveViewActivity.mCamera3);
        await("pane 1", () -> one.isChannelConnected(0) && activity.progressBarImage1.getVisibility() != View.VISIBLE);
        activity.findViewById(R.id.four_split_view_back).performClick();
        await("disconnect", () -> !one.isSessionConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splitViewPlaysEachCameraThroughThePlayerAndDisconnectsOnBack() throws Exception {
        // the phone's H.264 decoder
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 256, 144);
        // Registers a 256x144 AVC decoder in the shadow codec list so the players can find one.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("sim.avc.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setColorFormats(new int[]{0x7F000789}).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build()).build());
        AtomicInteger firstNalType = new AtomicInteger(-1);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> {
            // The fake decoder copies input to output; compareAndSet keeps only the first buffer's
            // value, the low five bits of the byte after a four-byte start code, which in H.264 is
            // the NAL unit type.
            firstNalType.compareAndSet(-1, in.get(in.position() + 4) & 0x1F);
            out.put(in);
        }));
        SplitLiveViewActivity activity = Robolectric.buildActivity(SplitLiveViewActivity.class, groupIntent(UIDS[0], UIDS[1])).setup().get();
        MyCamera one = activity.mCamera1, two = activity.mCamera2;
        assertEquals(2, activity.cameraCount);
        // the system hands each player its surface
        for (VideoPlayerView player : new VideoPlayerView[]{activity.videoPlayer1, activity.videoPlayer2}) {
            // Setting the texture and calling the listener by hand plays the system's part in
            // handing each player its surface.
            TextureView view = (TextureView) player.getChildAt(0);
            SurfaceTexture texture = new SurfaceTexture(0);
            view.setSurfaceTexture(texture);
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 256, 144);
        }
        await("both panes playing", () -> one.isChannelConnected(0) && two.isChannelConnected(0)
                && activity.progressImage1.getVisibility() != View.VISIBLE && activity.progressImage2.getVisibility() != View.VISIBLE);

        // Type 7 is an H.264 sequence parameter set, so decoding began with the stream's
        // configuration.
        assertEquals("the decoder starts on a key frame (SPS first)", 7, firstNalType.get());

        SavePhotoVideoFromLocalClass local = new SavePhotoVideoFromLocalClass(activity);
        activity.recordButton1.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await("recording", () -> activity.recordTimer1 != null);
        Thread.sleep(1200);
        activity.recordButton1.performClick();
        File[] files = videos(local, UIDS[0]);
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);

        // onBackPressed is called directly here, as in the removed-camera test below, instead of
        // tapping a back view.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        await("disconnect", () -> !one.isSessionConnected() && !two.isSessionConnected());
        assertTrue(activity.isFinishing());
    }

    /** A group whose first camera has left the camera list: the second pane's sound still turns on. */
    @Test
    public void splitViewWithARemovedCameraTurnsOnTheOthersSound() throws Exception {
        // The first UID is in no list entry, so mCamera1 is null; pane 2's sound must still turn
        // on, giving soundSelected 2.
        SplitLiveViewActivity activity = Robolectric.buildActivity(SplitLiveViewActivity.class, groupIntent("SIMCAM00000000000009", UIDS[1])).setup().get();
        assertNull(activity.mCamera1);
        activity.soundButton2.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.soundSelected);
        activity.onBackPressed();
        await("disconnect", () -> !activity.mCamera2.isSessionConnected());
    }
}
