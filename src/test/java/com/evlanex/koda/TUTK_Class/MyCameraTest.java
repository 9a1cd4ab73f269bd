package com.evlanex.koda.TUTK_Class;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import androidx.test.core.app.ApplicationProvider;

import com.evlanex.koda.AVIOCTRLDEFs_KODA;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.avioctrldefine.int32_t;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A MyCamera against the cameras of stubs/cameras.properties, as the device list and live view use it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyCameraTest {
    /** Reports as "session N", "channel N" and "ioctrl TYPE", with the last reply's data. */
    static class Reports implements IRegisterIOTCListener {
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        volatile byte[] data;

        String next() throws InterruptedException {
            return queue.poll(5, TimeUnit.SECONDS);
        }

        public void receiveSessionInfo(Camera camera, int status) { queue.add("session " + status); }
        public void receiveChannelInfo(Camera camera, int channel, int result) { queue.add("channel " + result); }
        public void receiveIOCtrlData(Camera camera, int channel, int type, byte[] data) { this.data = data; queue.add("ioctrl " + type); }
        public void receiveFrameData(Camera camera, int channel, Bitmap bitmap) { }
        public void receiveFrameDataForMediaCodec(Camera camera, int channel, byte[] data, int length, int frameNumber, byte[] frameInfo, boolean keyFrame, int codecId) { }
        public void receiveFrameInfo(Camera camera, int channel, long bitRate, int frameRate, int onlineNumber, int frameCount, int incompleteFrameCount) { }
    }

    private static Reports connect(MyCamera camera) {
        Reports reports = new Reports();
        camera.registerIOTCListener(reports);
        camera.connect(camera.getUID());
        camera.start(0, "admin", camera.getPassword());
        return reports;
    }

    @Test
    public void connectsAndReadsBackTheLightItSet() throws Exception {
        MyCamera camera = new MyCamera(ApplicationProvider.getApplicationContext(), "Porch", "SIMCAM00000000000001", "admin", "kodalm01Ab12");
        Reports reports = connect(camera);
        camera.sendIOCtrl(0, 2586, AVIOCTRLDEFs_KODA.SMsgAVIoctrlSetLightControlReq.parseContent(0, 120));
        camera.sendIOCtrl(0, 2620, AVIOCTRLDEFs_KODA.SMsgAVIoctrlGetLightControlReq.parseContent());

        assertEquals("session 1", reports.next());
        assertEquals("session 2", reports.next());
        assertEquals("channel 2", reports.next());
        assertTrue(camera.isChannelConnected(0));
        assertEquals("ioctrl 2587", reports.next());
        assertEquals("ioctrl 2621", reports.next());
        assertEquals(0, int32_t.toInteger(reports.data, 0));
        assertEquals(120, int32_t.toInteger(reports.data, 4));
        camera.disconnect();
    }

    @Test
    public void refusesAWrongPasswordAndAnUnknownUid() throws Exception {
        MyCamera camera = new MyCamera(ApplicationProvider.getApplicationContext(), "Porch", "SIMCAM00000000000001", "admin", "guess");
        Reports reports = connect(camera);
        assertEquals("session 1", reports.next());
        assertEquals("session 2", reports.next());
        assertEquals("channel 5", reports.next());
        assertFalse(camera.isChannelConnected(0));
        camera.disconnect();

        Reports unknown = connect(new MyCamera(ApplicationProvider.getApplicationContext(), "Gate", "NOSUCHCAMERA00000000", "admin", "x"));
        assertEquals("session 1", unknown.next());
        assertEquals("session 4", unknown.next());
    }
}
