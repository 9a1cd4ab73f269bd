/*
 * Exercises the camera settings activity against a stubbed cloud and the LiveTestWorld helpers.
 * setUp registers one camera in the cloud stub with a serial and in the static
 * MainActivity.CameraList, then builds the settings activity with that camera's UID as an extra.
 * The tests poll with await for work that completes later. They check the serial shown, a rename
 * that reaches the cloud and broadcasts a list reload, and the zone offset the camera ends up
 * holding. tearDown disconnects the activity's static camera and nulls the shared list, so nothing
 * carries into the next test.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import static com.evlanex.koda.Light_Cam.DeviceList.LiveTestWorld.PASSWORD;
import static com.evlanex.koda.Light_Cam.DeviceList.LiveTestWorld.UID;
import static com.evlanex.koda.Light_Cam.DeviceList.LiveTestWorld.ask;
import static com.evlanex.koda.Light_Cam.DeviceList.LiveTestWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cloudstub.CloudState;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;
import com.evlanex.koda.TUTK_Class.MyCamera;
import com.tutk.avioctrldefine.int32_t;

import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A camera's settings screen, opened from the gear of its row in the device list. */
@RunWith(RobolectricTestRunner.class)
public class SettingListTest {
    private CloudState cloud;
    private SettingListActivity settings;

    @Before
    public void setUp() {
        LiveTestWorld.reset();
        cloud = LiveTestWorld.cloud(UID, "Porch", PASSWORD);
        cloud.setSerial(UID, "KL-2024-0001");
        // The list is static and shared with the app, so it is filled before the activity is built
        // and set back to null in tearDown.
        MainActivity.CameraList = new ArrayList<>();
        MainActivity.CameraList.add(new MyCamera(LiveTestWorld.app(), "Porch", UID, "admin", PASSWORD));
        Intent intent = new Intent(LiveTestWorld.app(), SettingListActivity.class).putExtra("camera_uid", UID);
        settings = Robolectric.buildActivity(SettingListActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        // mCamera is static and can outlive the activity; it may be null, hence the check, and
        // disconnecting it keeps one test's camera session out of the next.
        if (SettingListActivity.mCamera != null) SettingListActivity.mCamera.disconnect();
        MainActivity.CameraList = null;
    }

    @Test
    public void showsTheSerialNumberTheCloudKnows() {
        TextView serial = settings.findViewById(R.id.deviceSetting_serial_number);
        // The serial is not shown at once, so await polls until the text equals the value given to
        // the cloud stub in setUp.
        await(() -> serial.getText().toString().equals("KL-2024-0001"));
    }

    @Test
    public void renamesTheCameraInTheCloudAndReloadsTheList() {
        // Tapping the name row opens a dialog; its edit text and OK button are reached through the
        // latest dialog shown.
        settings.findViewById(R.id.deviceSetting_name_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.deviceName_editText)).setText("Garden");
        dialog.findViewById(R.id.deviceName_ok).performClick();

        await(() -> settings.deviceNameView.getText().toString().equals("Garden"));
        // The rename must land in the cloud's device record under nickname, and the app must
        // broadcast MainActivityLoadDevice so the device list reloads.
        assertEquals("Garden", cloud.devices.get(UID).info.get("nickname"));
        assertTrue(shadowOf(settings.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "MainActivityLoadDevice".equals(i.getAction())));
    }

    /** The Region/City zone the camera reports (America/New_York) goes back with its offset, not GMT's 0. */
    @Test
    public void sendsTheCameraItsRegionCityZoneWithThatZonesOffset() throws Exception {
        // Expected value: New York's offset now, in minutes, for example -300 under UTC-5 or -240
        // under UTC-4; reading it at run time keeps the test right on both sides of a
        // daylight-saving change.
        int minutes = TimeZone.getTimeZone("America/New_York").getOffset(System.currentTimeMillis()) / 60_000;
        // The camera is asked only after the zone row becomes enabled.
        await(() -> settings.timezoneLayout.isEnabled());
        await(() -> {
            try {
                // ask sends request 928 with a four-byte body to the camera; the int32_t.toInteger
                // value at 8 of the reply is compared with the expected minutes, and await repeats
                // the ask until they agree.
                return int32_t.toInteger(ask(UID, PASSWORD, 928, new byte[4]), 8) == minutes;
            } catch (InterruptedException e) {
                // The supplier cannot throw a checked exception, so an interrupted ask fails the
                // test as an AssertionError.
                throw new AssertionError(e);
            }
        });
    }
}
