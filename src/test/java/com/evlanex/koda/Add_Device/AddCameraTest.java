/*
 * Robolectric tests that drive the add-camera and change-Wi-Fi screens against CloudServer and
 * cameras reached through the IOTC Camera class. setUp signs an account in with a token issued by
 * that server, empties the camera list and joins the home network. Each test then opens every
 * screen from the intent the previous one started, changes the shadow Wi-Fi connection where a
 * user would switch networks, and polls with await while background threads work. Assertions check
 * what the cloud recorded and which screen or dialog came up.
 */
package com.evlanex.koda.Add_Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cloudstub.CloudServer;
import cloudstub.CloudState;
import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.Light_Cam.DeviceList.SettingListActivity;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.PelnozaMethed;
import com.evlanex.koda.R;
import com.evlanex.koda.TUTK_Class.MyCamera;
import com.tutk.IOTC.Camera;
import com.tutk.pelnoza.v3.Settings;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

/** Adding a camera and changing its Wi-Fi, against the camera stand-in and the replacement cloud. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
    /** In access point mode in stubs/cameras.properties, found by a LAN search. */
    private static final String NEW_UID = "SIMCAM00000000000003";
    /**
     * JUnit builds a new instance for each test, so this initializer runs per test; reset in setUp
     * clears whatever the previous test left.
     */
    private final CloudState cloud = CloudServer.start();
    private PelnozaMethed app;

    @Before
    public void setUp() {
        // Reset first, so the account added next starts with no devices.
        cloud.reset();
        cloud.addAccount("ann@home.test", "secret");
        app = (PelnozaMethed) RuntimeEnvironment.getApplication();
        // The app is pointed at the local server's domain before any screen builds a request with
        // it.
        app.init(CloudServer.DOMAIN);
        // Storing an issued token lets the screens act as already signed in, with no login step.
        new Settings(app).setToken(cloud.issueToken("ann@home.test"), "");
        System.setProperty("simcam.run", String.valueOf(System.nanoTime())); // cameras back to their settings
        Camera.init(); // as the camera list does, which leaves its list empty for a new account
        // A fresh empty static list, since the screens read and add to it and one test's cameras
        // must not show up in the next.
        MainActivity.CameraList = new ArrayList<>();
        // Granted up front, so screens that check location permission go on without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        join("HomeNet");
        // Static fields shared between the pairing screens are cleared; several tests then set
        // them again by hand.
        AutoPairingActivity.fwVersion = null;
        EnterWifiPasswordActivity.newCamera = null;
    }

    @After
    public void tearDown() {
        System.clearProperty("simcam.run"); // whoever uses the cameras next finds them as set
    }

    @Test
    public void addsACameraFromItsAccessPointAndOpensItsLiveView() throws Exception {
        // Walks the screens in order: pre-install, two taps on the add-device next button, then
        // auto pairing. Each open builds the screen from the intent the previous one started.
        Activity pre = Robolectric.buildActivity(PreInstallActivity.class).setup().get();
        pre.findViewById(R.id.preInstall_next).performClick();
        Activity add = open(AddDeviceActivity.class);
        add.findViewById(R.id.addDevice_next).performClick();
        add.findViewById(R.id.addDevice_next).performClick();
        AutoPairingActivity auto = open(AutoPairingActivity.class);

        auto.findViewById(R.id.autoPairing_got_to_wifi_settings).performClick();
        // The Wi-Fi settings button starts the system picker for a result. The test answers that
        // result itself instead of showing the picker.
        Intent picker = shadowOf(auto).getNextStartedActivityForResult().intent;
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, picker.getAction());
        join("KODA-LM01-3F2A"); // the user joins the camera's access point
        shadowOf(auto).receiveResult(picker, Activity.RESULT_OK, null);
        // Both must hold before the patio button and next are tapped: fwVersion is set by pairing,
        // and the next button must be visible.
        await(() -> AutoPairingActivity.fwVersion != null && auto.nextButton.isShown());
        auto.findViewById(R.id.autoPairing_patio_button).performClick();
        auto.nextButton.performClick();

        // Row 0 of the camera's network list is sent with a password.
        setWifi(open(SelectWifiViewActivity.class), 0);
        join("HomeNet"); // the camera's access point goes away
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] live = new Intent[1];
        await(() -> (live[0] = started(LiveViewActivity.class)) != null);
        assertEquals(NEW_UID, live[0].getStringExtra("dev_uid"));
        CloudState.Device added = cloud.devices.get(NEW_UID);
        assertEquals(cloud.account("ann@home.test").id, added.owner);
        assertEquals("Patio", added.info.get("nickname"));
        String password = (String) added.info.get("password");
        assertTrue(password.matches("kodalm01[A-Za-z0-9]{4}")); // the factory password and four characters
        // The password the cloud stored must be the one kept on the new MyCamera.
        assertEquals(password, EnterWifiPasswordActivity.newCamera.getPassword());
        connected(NEW_UID, password).disconnect(); // the camera took it too
        // Setting up the live view from that intent must leave it running.
        assertFalse(Robolectric.buildActivity(LiveViewActivity.class, live[0]).setup().get().isFinishing());
    }

    @Test
    public void findsTheCameraOnASecondTripToTheWifiPicker() throws Exception {
        AutoPairingActivity auto = Robolectric.buildActivity(AutoPairingActivity.class).setup().get();
        auto.findViewById(R.id.autoPairing_got_to_wifi_settings).performClick();
        Intent picker = shadowOf(auto).getNextStartedActivityForResult().intent;
        shadowOf(auto).receiveResult(picker, Activity.RESULT_OK, null); // back without joining the camera
        // Thread.sleep passes real time, not looper time. The loading layout must be gone before
        // the button is tapped a second time.
        Thread.sleep(10_000); // the poll gives up after 10 s
        await(() -> !auto.loadingLayout.isShown());
        auto.findViewById(R.id.autoPairing_got_to_wifi_settings).performClick();
        picker = shadowOf(auto).getNextStartedActivityForResult().intent;
        join("KODA-LM01-3F2A");
        shadowOf(auto).receiveResult(picker, Activity.RESULT_OK, null);
        await(() -> AutoPairingActivity.fwVersion != null && auto.nextButton.isShown());
    }

    @Test
    public void aSecondCameraPairedInOneRunIsAddedUnderItsOwnUid() throws Exception {
        // newCamera is left holding a different UID, as after an earlier pairing; the add must
        // still go under NEW_UID.
        EnterWifiPasswordActivity.newCamera = new MyCamera(app, "Porch", "SIMCAM00000000000001", "admin", "kodalm01Ab12"); // the camera paired before
        // Set by hand to what pairing leaves: a camera connected with the factory password and a
        // known firmware version.
        AutoPairingActivity.myCamera = connected(NEW_UID, "kodalm01");
        AutoPairingActivity.fwVersion = "1.0.2.5";
        setWifi(open(SelectWifiViewActivity.class, app.getString(R.string.selectWifi_title2)), 0);
        join("HomeNet");
        Intent[] live = new Intent[1];
        await(() -> (live[0] = started(LiveViewActivity.class)) != null);
        assertEquals(NEW_UID, live[0].getStringExtra("dev_uid"));
        assertNotNull(cloud.devices.get(NEW_UID));
    }

    @Test
    public void aCameraBoundToAnotherAccountGetsTheUidUsedDialog() throws Exception {
        cloud.addAccount("bob@home.test", "secret");
        // NEW_UID is registered to the other account before the flow starts.
        cloud.addDevice("bob@home.test", NEW_UID, "Gate", "pw");
        AutoPairingActivity.myCamera = connected(NEW_UID, "kodalm01"); // as pairing leaves it, on its access point
        setWifi(open(SelectWifiViewActivity.class, app.getString(R.string.selectWifi_title2)), 0);
        join("HomeNet");
        // Each refusal ends in an AlertDialog, and its message text tells which refusal it was.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.enterWifiPassword_uid_be_used), message.getText().toString());
        // The device stays with the other account.
        assertEquals(cloud.account("bob@home.test").id, cloud.devices.get(NEW_UID).owner);
    }

    @Test
    public void aCameraAlreadyOnTheAccountKeepsItsPassword() throws Exception {
        cloud.addDevice("ann@home.test", "SIMCAM00000000000001", "Porch", "kodalm01Ab12");
        AutoPairingActivity.myCamera = connected("SIMCAM00000000000001", "kodalm01Ab12");
        // The camera is also in the local camera list, as one the account already has.
        MainActivity.CameraList.add(AutoPairingActivity.myCamera);
        AutoPairingActivity.fwVersion = "1.0.2.5";
        setWifi(open(SelectWifiViewActivity.class, app.getString(R.string.selectWifi_title2)), 0);
        await(() -> started(LiveViewActivity.class) != null);
        assertEquals("kodalm01Ab12", EnterWifiPasswordActivity.newCamera.getPassword());
    }

    @Test
    public void aCameraTheCloudDoesNotGrantGetsTheNotGrantedDialog() throws Exception {
        // Removing the UID from granted makes the cloud refuse it, so no device record may appear
        // (checked below).
        cloud.granted.remove(NEW_UID);
        AutoPairingActivity.myCamera = connected(NEW_UID, "kodalm01");
        setWifi(open(SelectWifiViewActivity.class, app.getString(R.string.selectWifi_title2)), 0);
        join("HomeNet");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.uid_number_is_not_granted), message.getText().toString());
        assertNull(cloud.devices.get(NEW_UID));
    }

    /** A connected camera moved from its settings list onto another network, then back to the list. */
    @Test
    public void changesTheWifiOfAConnectedCamera() throws Exception {
        MyCamera camera = connected("SIMCAM00000000000001", "kodalm01Ab12");
        SettingListActivity.mCamera = camera;
        // Row 1 this time; the change-Wi-Fi title opens the screen for an existing camera.
        setWifi(open(SelectWifiViewActivity.class, app.getString(R.string.live_view_device_setting_change_wifi)), 1);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Confirming must clear SettingListActivity.mCamera, end the camera's session and start
        // the camera list screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.download_ok).performClick();
        assertNull(SettingListActivity.mCamera);
        assertFalse(camera.isSessionConnected());
        assertNotNull(started(LightCamViewActivity.class));
    }

    /** Picks row [row] of the camera's Wi-Fi list and sends it with a password. */
    private void setWifi(SelectWifiViewActivity select, int row) throws Exception {
        // Waits until ssidNames is set, so the list has rows to click.
        await(() -> select.ssidNames != null);
        shadowOf((ListView) select.findViewById(R.id.selectWifi_list)).performItemClick(row);
        select.findViewById(R.id.selectWifi_next).performClick();
        EnterWifiPasswordActivity enter = open(EnterWifiPasswordActivity.class);
        enter.passwordEdit.setText("homepass1");
        enter.setButton.performClick();
    }

    private MyCamera connected(String uid, String password) throws Exception {
        MyCamera camera = new MyCamera(app, "Camera", uid, "admin", password);
        camera.connect(uid);
        camera.start(0, "admin", password);
        // The connection completes on other threads, so channel 0 is polled until it is up.
        await(() -> camera.isChannelConnected(0));
        return camera;
    }

    private SelectWifiViewActivity open(Class<SelectWifiViewActivity> type, String title) {
        Intent intent = new Intent(app, type).putExtra("title_text", title).putExtra("device_name", "Porch");
        // The intent carries a title, a device name and the phone's current SSID; setup creates,
        // starts and resumes the activity.
        return Robolectric.buildActivity(type, intent.putExtra("wifi_ssid", "HomeNet")).setup().get();
    }

    private static void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // Code that asks this WifiManager for its connection info now sees the given SSID.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The latest intent started for an activity of class [type], or null; those started after it are dropped. */
    private static Intent started(Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())));
        return intent;
    }

    /** Opens the activity of class [type] the app started last. */
    private static <T extends Activity> T open(Class<T> type) {
        // Robolectric records started activities without launching them, so the next screen is
        // built from the recorded intent.
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** Runs the main looper, its clock 100 ms on per turn, while the camera and cloud threads work. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok;
        // At most 300 turns, that is 300 × 100 ms = 30 s of looper time and at least 6 s of real
        // sleep. ok holds the condition as last read, including the read after the final turn.
        for (int i = 0; !(ok = done.getAsBoolean()) && i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The real sleep gives the camera and cloud threads time to post their results to the
            // main looper.
            Thread.sleep(20);
        }
        assertTrue(ok);
    }
}
