/*
 * Exercises the live view's camera and device setting panels against a simulated camera and the
 * cloud. Each test opens the live view on one connected camera and changes a value through the
 * panel. It then checks the result by reading the camera's reply or the cloud's record. The steps
 * cover contrast and brightness, the time zone, moving the camera to another Wi-Fi network,
 * removal from the account and renaming. setUp resets LiveTestWorld before connecting, and
 * tearDown closes the live view.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cloudstub.CloudState;
import com.evlanex.koda.R;
import com.evlanex.koda.TUTK_Class.MyCamera;
import com.tutk.avioctrldefine.int32_t;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The live view's camera and device setting panels, against the camera and the cloud. */
@RunWith(RobolectricTestRunner.class)
public class CameraPanelsTest {
    private CloudState cloud;
    private LiveViewActivity live;

    @Before
    public void setUp() {
        // The shared test world is reset before the cloud and camera are made, so no state from an
        // earlier test remains.
        LiveTestWorld.reset();
        cloud = LiveTestWorld.cloud(UID, "Porch", PASSWORD);
        MyCamera camera = connect("Porch", UID, PASSWORD);
        live = openLiveView(camera).get();
    }

    @After
    public void tearDown() {
        LiveTestWorld.close(live);
    }

    /**
     * Decodes length bytes starting at offset with the activity's own helper; text(zone, 12, 256)
     * reads bytes 12 through 267.
     */
    private static String text(byte[] data, int offset, int length) {
        return LiveViewActivity.bytesToString(Arrays.copyOfRange(data, offset, offset + length));
    }

    private void openDevicePanel() {
        live.findViewById(R.id.liveView_deviceSetting_layout).performClick();
        // Panel clicks made before the Wi-Fi row is enabled and the panel shown could be lost, so
        // each test waits for both.
        await(() -> live.changeWifiLayout.isEnabled() && live.deviceSettingView.getVisibility() == View.VISIBLE);
    }

    /** Clicks the row of the list whose adapter item is item. */
    private static void pick(ListView list, Object item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(item + " not listed");
    }

    @Test
    public void cameraSettingsShowTheCamerasValuesAndChangeThem() throws Exception {
        // Sent before the panel opens, so the values the panel reads come from this state of the
        // camera.
        ask(UID, PASSWORD, 1544, new byte[]{0, 0, 0, 0, 2, 0, 0, 0});
        live.findViewById(R.id.liveView_cameraSetting_layout).performClick();
        // The camera's contrast 2 is level 4 on the reversed scale.
        await(() -> live.contrastValueText.getText().toString().equals("4") && live.contrastSeekBar.getProgress() == 60);

        live.nightModeNightButton.performClick();
        // Both listener calls are fired by hand, as a real drag ends with the stop call after the
        // last progress change.
        shadowOf(live.brightnessSeekBar).getOnSeekBarChangeListener().onProgressChanged(live.brightnessSeekBar, 80, true);
        shadowOf(live.brightnessSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(live.brightnessSeekBar);
        // The byte at offset 4 of each reply is read back to show the night mode and brightness
        // changes reached the camera.
        assertEquals(1, ask(UID, PASSWORD, 1828, new byte[8])[4]);
        assertEquals(1, ask(UID, PASSWORD, 1538, new byte[8])[4]);
    }

    @Test
    public void setsTheTimeZonePickedFromTheList() throws Exception {
        openDevicePanel();
        // The panel first shows the zone the simulated camera starts with.
        await(() -> live.timezoneText.getText().toString().equals("America/New_York"));
        live.findViewById(R.id.deviceSetting_timezone_layout).performClick();
        await(() -> live.timezoneListView.getVisibility() == View.VISIBLE);
        // The list items are zone ids, while the panel shows a city and region label for the
        // chosen one.
        pick(live.timezoneListHelper.listView, "Asia/Taipei");
        await(() -> live.timezoneText.getText().toString().equals("Taipei (Asia)"));

        // The 268-byte reply holds the label in bytes 12 to 267 and an integer at offset 8.
        byte[] zone = ask(UID, PASSWORD, 928, new byte[268]);
        assertEquals("Taipei (Asia)", text(zone, 12, 256));
        assertEquals(480, int32_t.toInteger(zone, 8));
    }

    @Test
    public void movesTheCameraToAnotherWifiNetwork() throws Exception {
        openDevicePanel();
        live.changeWifiLayout.performClick();
        // The network list is filled only once arySSID is set, so picking before that would find
        // nothing.
        await(() -> live.wifiListHelper.arySSID != null);
        pick(live.wifiListHelper.listView, "Neighbour");
        // Picking a network opens the password dialog, which is the newest dialog at this point.
        Dialog passwordDialog = ShadowDialog.getLatestDialog();
        ((EditText) passwordDialog.findViewById(R.id.setWifi_editText)).setText("neighbour-pw");
        passwordDialog.findViewById(R.id.setWifi_ok).performClick();

        // Waits for the dialog that holds the download message, which appears once the change is
        // done.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.download_message) != null);
        assertEquals(live.getString(R.string.live_view_device_setting_change_wifi_finish),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.download_message)).getText().toString());
        // The first 32 bytes of the reply hold the network name now set on the camera.
        assertEquals("Neighbour", text(ask(UID, PASSWORD, 836, new byte[4]), 0, 32));
    }

    @Test
    public void removesTheCameraFromTheAccountAndGoesBackToTheList() {
        openDevicePanel();
        live.findViewById(R.id.deviceSetting_remove_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.removeDevice_ok).performClick();

        // Waits for the intent the live view starts after removal and returns it.
        Intent list = LiveTestWorld.awaitStarted(live);
        assertEquals(LightCamViewActivity.class.getName(), list.getComponent().getClassName());
        assertFalse(cloud.devices.containsKey(UID));
        assertEquals(live.getString(R.string.live_view_remove_device_finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renamesTheCameraInTheCloud() {
        openDevicePanel();
        live.findViewById(R.id.deviceSetting_name_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.deviceName_editText)).setText("Garden");
        dialog.findViewById(R.id.deviceName_ok).performClick();

        // Waits until both the cloud's nickname and the on-screen name show the new value, since
        // they are updated separately.
        await(() -> "Garden".equals(cloud.devices.get(UID).info.get("nickname")) && live.deviceNameText.getText().toString().equals("Garden"));
        assertEquals("Garden", live.mCamera.getName());
    }
}
