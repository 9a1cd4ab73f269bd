package com.tutk.kalaymodule.devinfomanager;

import static org.junit.Assert.assertEquals;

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
}
