package com.evlanex.koda.Light_Cam.DeviceList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cloudstub.CloudServer;
import cloudstub.CloudState;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    /** An event thumbnail from the cloud lands in the cache; the listener hears of it once the downloads settle. */
    @Test
    public void downloadsAThumbnailIntoTheCacheAndTellsTheListener() throws Exception {
        // The cloud is started directly rather than through HomeRun, so no exit-blocking security
        // manager is installed here.
        CloudState cloud = CloudServer.start();
        cloud.reset();
        cloud.addAccount("ann@home.test", "secret");
        cloud.addDevice("ann@home.test", "ABCDEFGHJK0123456789", "Porch", "pw1");
        // These exact bytes are served and then compared byte for byte with the cached file.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        int id = cloud.addEvent("ABCDEFGHJK0123456789", 1, 1_700_000_000_000L, jpeg, null);
        // The thumbnail address needs the event's key, read back from the cloud's stored event.
        String url = CloudServer.DOMAIN + "/media/img/" + id + ".jpg?key=" + cloud.events.get(id).key;

        // A bare activity is enough as the context CacheManager needs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CacheManager cache = new CacheManager(activity);
        AtomicInteger told = new AtomicInteger();
        cache.setChacheDownloadListener(told::incrementAndGet);
        cache.downloadThumb(url, "event.jpg");

        // The listener is told from the cleanup timer, 4 s after the last download ends.
        for (int i = 0; i < 200 && told.get() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Exactly one call is expected, not one per settled timer tick.
        assertEquals(1, told.get());
        assertTrue(cache.queryCache("event.jpg"));
        assertArrayEquals(jpeg, Files.readAllBytes(new File(activity.getFilesDir() + "myCache/event.jpg").toPath()));
    }
}
