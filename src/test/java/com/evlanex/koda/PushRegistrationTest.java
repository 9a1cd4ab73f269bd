package com.evlanex.koda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import cloudstub.CloudServer;
import cloudstub.CloudState;
import com.evlanex.koda.Push_Class.MyFirebaseMessagingService;
import com.evlanex.koda.TUTK_Class.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J3: the phone registers with the push server, maps the account's cameras to it, and clears the map on logout. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    @After
    public void tearDown() {
        MainActivity.DeviceList = null;
    }

    @Test
    public void registersThePhoneMapsTheCamerasAndClearsTheMapOnLogout() throws Exception {
        CloudState cloud = CloudServer.start();
        cloud.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "PHONE1");
        MainActivity.DeviceList = new ArrayList<>();
        MainActivity.DeviceList.add(new DeviceInfo("u1", "Porch", "CAM1", "admin", "pw", 0, 0, 0, "", "", null));
        new MyFirebaseMessagingService().onNewToken("tok1");

        mapSynced(new ThreadTPNS(activity, "", ""));
        Map<String, String> client = cloud.pushClients.get("PHONE1");
        assertEquals("tok1", client.get("token"));
        assertEquals("com.evlanex.koda", client.get("appid"));
        List<Object> map = cloud.pushMappings.get("PHONE1");
        assertEquals("CAM1", ((Map<?, ?>) map.get(0)).get("uid"));
        assertEquals("Porch", ((Map<?, ?>) map.get(0)).get("alias"));

        mapSynced(new ThreadTPNS(activity, "", ThreadTPNS.MAPPING_CLEAN));
        assertTrue(cloud.pushMappings.get("PHONE1").isEmpty());
    }

    /** Runs the request and waits for the push server to accept the mapping. */
    private static void mapSynced(ThreadTPNS tpns) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        tpns.setOnTPNSCallback(new ThreadTPNS.OnTPNSCallback() {
            @Override public void Fail(String msg) {}
            @Override public void Complete() { done.countDown(); }
        });
        tpns.start();
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }
}
