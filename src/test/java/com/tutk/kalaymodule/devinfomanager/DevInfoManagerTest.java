package com.tutk.kalaymodule.devinfomanager;

import static org.junit.Assert.assertEquals;

import cloudstub.CloudServer;
import cloudstub.CloudState;
import com.tutk.kalaymodule.error.ErrorsCallback;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DevInfoManagerTest {
    final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);
    final ErrorsCallback errors = (requestId, code) -> results.add(code);

    int nextCode() throws InterruptedException {
        return (Integer) results.poll(5, TimeUnit.SECONDS);
    }

    /** The local store keeps each UID once, with its push interval, and an AP change keeps the P2P password. */
    @Test
    public void addsQueriesAndUpdatesTheLocalStore() throws Exception {
        DevInfoManager manager = new DevInfoManager(RuntimeEnvironment.getApplication());
        DevInfo cam = new DevInfo("ABCDEFGHIJKLMNOPQRST", "secret", "Porch", 30, "cam-ap", "appwd");
        manager.addDevice(cam, 1, errors);
        assertEquals(0, nextCode());
        manager.addDevice(cam, 2, errors);
        assertEquals(-60002, nextCode());
        manager.updateDevApSSID(cam, "home-ap", null, 3, errors);
        assertEquals(0, nextCode());
        assertEquals("secret", cam.getDevPwd());

        manager.queryDevList((code, list) -> results.add(list == null ? code : list));
        @SuppressWarnings("unchecked")
        ArrayList<DevInfo> list = (ArrayList<DevInfo>) results.poll(5, TimeUnit.SECONDS);
        assertEquals(1, list.size());
        DevInfo read = list.get(0);
        assertEquals("Porch", read.getDevNickname());
        assertEquals("secret", read.getDevPwd());
        assertEquals("home-ap", read.getDevApSSID());
        assertEquals(30, read.getDevPushInterval());
    }

    /** A batch entry without a UID is stored as given; later adds and batches still work. */
    @Test
    public void addsAfterABatchEntryWithoutUid() throws Exception {
        DevInfoManager manager = new DevInfoManager(RuntimeEnvironment.getApplication());
        ArrayList<DevInfo> batch = new ArrayList<>();
        batch.add(new DevInfo(null, "pw", "Old", 0, null, null));
        manager.addDevicesToLocal(batch, 1, errors);
        assertEquals(0, nextCode());
        manager.addDevice(new DevInfo("ABCDEFGHIJKLMNOPQRST", "secret", "Porch", 30, "cam-ap", "appwd"), 2, errors);
        assertEquals(0, nextCode());
        batch.set(0, new DevInfo("ABCDEFGHJK0123456789", "pw1", "Yard", 0, null, null));
        manager.addDevicesToLocal(batch, 3, errors);
        assertEquals(0, nextCode());
    }

    /** A cloud account's devices: added, listed with the channel kept on the phone, renamed. */
    @Test
    public void addsListsAndRenamesInTheCloudAccount() throws Exception {
        CloudState cloud = CloudServer.start();
        cloud.reset();
        cloud.addAccount("ann@home.test", "secret");
        // The URL check wants a dotted host name: one the test hosts file points at the replacement.
        DevInfoManager manager = new DevInfoManager(RuntimeEnvironment.getApplication(),
                "ann@home.test", "secret", "https://gateway.example:8443", null, null);
        manager.addDevice(new DevInfo("ABCDEFGHJK0123456789", "pw1", "Porch", 2, "cam-ap", "appwd"), 1, errors);
        assertEquals(0, nextCode());

        manager.queryDevList((code, list) -> results.add(list == null ? code : list));
        @SuppressWarnings("unchecked")
        ArrayList<DevInfo> list = (ArrayList<DevInfo>) results.poll(10, TimeUnit.SECONDS);
        assertEquals(1, list.size());
        DevInfo cam = list.get(0);
        assertEquals("pw1", cam.getDevPwd());
        assertEquals("cam-ap", cam.getDevApSSID());
        assertEquals(2, cam.devChannel);

        manager.updateDevNickname(cam, "Garden", "#00ff00", 2, errors);
        assertEquals(0, nextCode());
        assertEquals("Garden", cloud.devices.get("ABCDEFGHJK0123456789").info.get("nickname"));
        assertEquals("#00ff00", cloud.devices.get("ABCDEFGHJK0123456789").info.get("color_tag"));
    }
}
