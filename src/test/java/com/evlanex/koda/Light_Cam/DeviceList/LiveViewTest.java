/*
 * Exercises the live view of the Porch simulated camera. Before each test the camera is connected
 * on channel 0 and the live view is opened once its device info has arrived; after each test its
 * timers and the camera are stopped. Tests act through the activity's layouts and public fields,
 * then ask the camera over a second session what state it holds, so the checks reflect the camera
 * and not only the screen. Free storage and orientation come from Robolectric shadows and
 * qualifiers.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import static com.evlanex.koda.Light_Cam.DeviceList.LiveTestWorld.PASSWORD;
import static com.evlanex.koda.Light_Cam.DeviceList.LiveTestWorld.UID;
import static com.evlanex.koda.Light_Cam.DeviceList.LiveTestWorld.ask;
import static com.evlanex.koda.Light_Cam.DeviceList.LiveTestWorld.await;
import static com.evlanex.koda.Light_Cam.DeviceList.LiveTestWorld.connect;
import static com.evlanex.koda.Light_Cam.DeviceList.LiveTestWorld.openLiveView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evlanex.koda.AVIOCTRLDEFs_KODA;
import com.evlanex.koda.R;
import com.evlanex.koda.SavePhotoVideo_Class.SavePhotoVideoFromLocalClass;
import com.evlanex.koda.TUTK_Class.MyCamera;
import com.tutk.avioctrldefine.int32_t;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The live view of a camera opened from the device list, against the simulated camera. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    private MyCamera camera;
    /**
     * Kept so the orientation test can push a configuration change through the same activity.
     */
    private ActivityController<LiveViewActivity> controller;
    private LiveViewActivity live;

    @Before
    public void setUp() {
        LiveTestWorld.reset();
        camera = connect("Porch", UID, PASSWORD);
        controller = openLiveView(camera);
        live = controller.get();
    }

    @After
    public void tearDown() {
        LiveTestWorld.close(live);
    }

    /**
     * The background color the light and siren controls show in their off look.
     */
    private int itemColor() {
        return live.getResources().getColor(R.color.KODA_ItemColor);
    }

    @Test
    public void showsFramesAndSwitchesTheLightAsTheCameraReports() throws Exception {
        // A positive video width means frames have been decoded.
        await(() -> live.videoWidth > 0);
        // The tap below starts from the off look that the camera's reported state gives.
        await(() -> live.getBackgroundColor(live.lightControlLayout) == itemColor());

        live.lightControlLayout.performClick();
        await(() -> live.lightControlLayout.isEnabled());
        // The two-minute period: after it, the camera's reply to 2620 holds 0 at byte 0 and 120
        // (two minutes in seconds) at byte 4.
        live.lightPeriod2minsButton.performClick();
        await(() -> !live.lightControlBusy);
        byte[] light = ask(UID, PASSWORD, 2620, new byte[4]);
        assertEquals(0, int32_t.toInteger(light, 0));
        assertEquals(120, int32_t.toInteger(light, 4));

        // Switched off elsewhere: the 3 s poll brings the live view back to the off look.
        ask(UID, PASSWORD, 2586, AVIOCTRLDEFs_KODA.SMsgAVIoctrlSetLightControlReq.parseContent(1, 120));
        await(() -> live.getBackgroundColor(live.lightControlLayout) == itemColor());
    }

    @Test
    public void talksListensAndSoundsTheSirenOnTheCamera() throws Exception {
        // Sound turns on at once, while the microphone waits for the camera.
        live.soundLayout.performClick();
        assertTrue(live.soundOn);
        live.microphoneLayout.performClick();
        await(() -> live.microphoneOn);
        // The camera takes the talk on its own thread; then its speaker is busy for others (0).
        await(() -> {
            try {
                return int32_t.toInteger(ask(UID, PASSWORD, 2646, new byte[4]), 0) == 0;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });

        // The siren and talking are kept apart: the siren stops the microphone.
        await(() -> live.getBackgroundColor(live.sirenAlarmLayout) == itemColor());
        live.sirenAlarmLayout.performClick();
        // The siren tap turns the microphone off before it returns.
        assertFalse(live.microphoneOn);
        await(() -> live.sirenAlarmLayout.isEnabled());
        // Once the siren request has gone through, the camera's reply to 2626 starts with 0.
        assertEquals(0, int32_t.toInteger(ask(UID, PASSWORD, 2626, new byte[4]), 0));
    }

    @Test
    public void takesASnapshotAndRecordsIntoTheLocalFolders() throws Exception {
        SavePhotoVideoFromLocalClass local = new SavePhotoVideoFromLocalClass(live);
        live.snapshotLayout.performClick();
        // snapshotPending clears once the photo file is written.
        await(() -> !live.snapshotPending);
        List<String> photos = local.getAllLocalPhotoFromFolder(UID, live.deviceUid);
        assertEquals(1, photos.size());
        try (FileInputStream in = new FileInputStream(photos.get(0))) {
            // The first two bytes are read back to check that image data was written and the file
            // is not empty.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }

        live.recordLayout.performClick();
        // Records for at least two seconds of the looper clock before stopping.
        await(() -> live.recordSeconds >= 2);
        live.recordLayout.performClick();
        // Stopping takes effect at once, leaving one non-empty .mp4 in the camera's video folder.
        assertFalse(live.recording);
        List<String> videos = local.getAllLocalVideoFromFolder(UID, live.deviceUid);
        assertEquals(1, videos.size());
        assertTrue(videos.get(0).endsWith(".mp4") && new File(videos.get(0)).length() > 0);
    }

    @Test
    public void refusesToRecordWith300MbOrLessFree() {
        // 76,800 free blocks of Robolectric's 4,096 bytes make 314,572,800 bytes, exactly 300 MiB,
        // and recording is still refused at that amount.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 76_800, 76_800);
        live.recordLayout.performClick();
        assertFalse(live.recording);
        assertEquals(live.getString(R.string.live_view_storage_space_fail), ShadowToast.getTextOfLatestToast());
        // The video folder lookup gives null because nothing was recorded.
        assertNull(new SavePhotoVideoFromLocalClass(live).getAllLocalVideoFromFolder(UID, live.deviceUid));
    }

    @Test
    public void turningThePhoneRebuildsTheLandscapeLayoutWithItsCameraSettings() throws Exception {
        // Sets a camera value over a second session before the turn, so the landscape panel must
        // read it back from the camera and show contrast 4.
        ask(UID, PASSWORD, 1544, new byte[]{0, 0, 0, 0, 2, 0, 0, 0});
        // The +land qualifier together with a configuration change makes the activity rebuild with
        // its landscape layout.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(live.getResources().getConfiguration()));

        live.findViewById(R.id.liveView_cameraSetting_layout).performClick();
        assertEquals(View.VISIBLE, live.cameraSettingLandscapeView.getVisibility());
        await(() -> live.contrastValueText.getText().toString().equals("4"));
    }

    @Test
    public void leavingWithTheLightOnOffersToSwitchItOff() throws Exception {
        // Starts from the off look, then turns the light on and waits until the control is enabled
        // again.
        await(() -> live.getBackgroundColor(live.lightControlLayout) == itemColor());
        live.lightControlLayout.performClick();
        await(() -> live.lightControlLayout.isEnabled());

        live.findViewById(R.id.liveView_back).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The light of Porch is on. Turn it off?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Yes
        await(() -> live.isFinishing());

        // Leaving disconnects the session, and the light state's first value is 1, the same value
        // the off request in the light test sends.
        assertFalse(camera.isSessionConnected());
        assertEquals(1, int32_t.toInteger(ask(UID, PASSWORD, 2620, new byte[4]), 0));
    }
}
