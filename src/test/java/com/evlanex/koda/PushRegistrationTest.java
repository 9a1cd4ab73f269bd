package com.evlanex.koda;

import static com.evlanex.koda.HomeRun.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.Settings;

import cloudstub.CloudState;
import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.google.firebase.FirebaseApp;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera list registers the phone with the push server, maps the account's cameras to it, and logout clears the map. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private final CloudState cloud = cloud();

    @After
    public void tearDown() {
        stopAll();
    }

    @Test
    public void theCameraListRegistersThePhoneAndMapsItsCamerasUntilLogout() throws Exception {
        Settings.System.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "PHONE1");
        LightCamViewActivity home = home(cloud); // no camera yet
        // The token Firebase issued this phone, where firebase-messaging keeps it (its Store): the
        // app's getToken() returns it while it is under a week old and of this app version.
        String key = "|T|" + FirebaseApp.getInstance().getOptions().getGcmSenderId() + "|*";
        int version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode;
        app().getSharedPreferences("com.google.android.gms.appid", 0).edit().putString(key, new JSONObject()
                .put("token", "tok1").put("appVersion", String.valueOf(version))
                .put("timestamp", System.currentTimeMillis()).toString()).commit();

        cloud.addDevice(EMAIL, "SIMCAM00000000000001", "Porch", "kodalm01Ab12");
        home.sendBroadcast(new Intent("MainActivityLoadDevice")); // as adding a camera does
        until(() -> !cloud.pushMappings.getOrDefault("PHONE1", List.of()).isEmpty());
        Map<String, String> client = cloud.pushClients.get("PHONE1");
        assertEquals("tok1", client.get("token"));
        assertEquals("com.evlanex.koda", client.get("appid"));
        Map<?, ?> camera = (Map<?, ?>) cloud.pushMappings.get("PHONE1").get(0);
        assertEquals("SIMCAM00000000000001", camera.get("uid"));
        assertEquals("Porch", camera.get("alias"));

        home.findViewById(R.id.slide_logout).performClick();
        until(() -> cloud.pushMappings.get("PHONE1").isEmpty());
    }
}
