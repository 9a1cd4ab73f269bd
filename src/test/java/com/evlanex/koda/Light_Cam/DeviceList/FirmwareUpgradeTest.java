package com.evlanex.koda.Light_Cam.DeviceList;

import static com.evlanex.koda.Light_Cam.DeviceList.LiveTestWorld.PASSWORD_OLD_FIRMWARE;
import static com.evlanex.koda.Light_Cam.DeviceList.LiveTestWorld.UID_OLD_FIRMWARE;
import static com.evlanex.koda.Light_Cam.DeviceList.LiveTestWorld.ask;
import static com.evlanex.koda.Light_Cam.DeviceList.LiveTestWorld.await;
import static com.evlanex.koda.Light_Cam.DeviceList.LiveTestWorld.connect;
import static com.evlanex.koda.Light_Cam.DeviceList.LiveTestWorld.openLiveView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.listeners.FirmwareUpgradeCancelTask;
import app.listeners.OtaVersionCheckTask;
import cloudstub.CloudState;
import com.evlanex.koda.R;
import com.evlanex.koda.TUTK_Class.MyCamera;
import com.tutk.avioctrldefine.int32_t;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicReference;

/** A camera whose maker offers firmware 1.0.2.6 over its 1.0.2.5, updated by hand or forced. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    private static final int NEW_FIRMWARE = 1 << 24 | 2 << 8 | 6;
    private MyCamera camera;

    @Before
    public void setUp() {
        LiveTestWorld.reset();
        camera = connect("Drive", UID_OLD_FIRMWARE, PASSWORD_OLD_FIRMWARE);
    }

    private int cameraFirmware() throws InterruptedException {
        // Request 816 goes over a second session, and the firmware is read from the reply starting
        // at byte 32.
        return int32_t.toInteger(ask(UID_OLD_FIRMWARE, PASSWORD_OLD_FIRMWARE, 816, new byte[4]), 32);
    }

    @After
    public void tearDown() {
        camera.disconnect();
    }

    @Test
    public void updatesFromTheDeviceSettingsAndHandsOverAt100() throws Exception {
        LiveViewActivity live = openLiveView(camera).get();
        live.findViewById(R.id.liveView_deviceSetting_layout).performClick();
        // The upgrade entry becomes usable once it is enabled and shows the firmware-update text.
        await(() -> live.upgradeLayout.isEnabled()
                && live.firmwareResultText.getText().toString().equals(live.getString(R.string.live_view_device_setting_firmware_update)));
        live.upgradeLayout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Confirming with the dialog's negative button hands over to the force-upgrade screen, and
        // by then the camera reports the new firmware.
        assertEquals(LightCamFWForceUpgradeActivity.class.getName(), LiveTestWorld.awaitStarted(live).getComponent().getClassName());
        assertEquals(NEW_FIRMWARE, cameraFirmware());
    }

    @Test
    public void aNewerHighPriorityReleaseInTheCloudForcesTheUpgrade() throws Exception {
        CloudState cloud = LiveTestWorld.cloud(UID_OLD_FIRMWARE, "Drive", PASSWORD_OLD_FIRMWARE);
        cloud.setFirmware("YOUR_VENDOR_ID", "LM_compare_version", "1.0.2.6", "HIGH", "https://support.example/");
        // Runs the cloud version check once, synchronously on the test thread, before the live
        // view opens.
        new OtaVersionCheckTask(null).run();

        LiveViewActivity live = openLiveView(camera).get();
        // The live view starts the force-upgrade screen with no tap at all.
        Intent forced = LiveTestWorld.awaitStarted(live);
        assertEquals(LightCamFWForceUpgradeActivity.class.getName(), forced.getComponent().getClassName());

        LightCamFWForceUpgradeActivity upgrade = Robolectric.buildActivity(LightCamFWForceUpgradeActivity.class, forced).setup().get();
        // Waits for the download text to be gone, then checks the camera's firmware.
        await(() -> upgrade.downloadText.getVisibility() == View.GONE);
        assertEquals(NEW_FIRMWARE, cameraFirmware());
    }

    /** No progress for five minutes: the timer's own thread stops the camera and hides the progress. */
    @Test
    public void aStalledDownloadHidesTheProgressFromTheTimerThread() throws Exception {
        // A camera that is never connected, placed in the static the upgrade screen works with.
        LightCamViewActivity.camera = new MyCamera(null, "Drive", UID_OLD_FIRMWARE, "admin", PASSWORD_OLD_FIRMWARE);
        LightCamFWForceUpgradeActivity upgrade = Robolectric.buildActivity(LightCamFWForceUpgradeActivity.class).setup().get();
        upgrade.downloadTimer = new Timer();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread timer = new Thread(new FirmwareUpgradeCancelTask(upgrade));
        // An exception thrown on that thread, such as one from touching views off the main thread,
        // is caught here and asserted null instead of being lost.
        timer.setUncaughtExceptionHandler((thread, e) -> failure.set(e));
        timer.start();
        timer.join();
        // Runs what the task posted to the main thread before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(failure.get());
        assertEquals(View.GONE, upgrade.downloadText.getVisibility());
        assertEquals(View.GONE, upgrade.loadingImage.getVisibility());
        // Clears the static camera so it does not carry into other tests.
        LightCamViewActivity.camera = null;
    }
}
