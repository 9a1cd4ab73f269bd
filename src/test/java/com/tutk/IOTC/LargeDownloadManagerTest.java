/*
 * Downloads files from the simulated camera SIMCAM00000000000001 over a connection started on
 * channel 0. Each file is queued in mRequestQuene as a pair of camera path and local path, then
 * startMultiDownload runs the queue and reports each completed camera path through getFinish into
 * a blocking queue. The test waits on that queue for up to 10 s. One test compares the stored
 * bytes with stubs/camera-files/clip1.txt; the other puts a missing file ahead of it in the queue.
 * Every test stops the manager before disconnecting the camera.
 */
package com.tutk.IOTC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evlanex.koda.TUTK_Class.MyCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LargeDownloadManagerTest {
    /** A file on the camera's storage (stubs/cameras.properties) ends up whole at the store path. */
    @Test
    public void downloadsAFileFromTheCamera() throws Exception {
        // The context is null, and the camera session comes from the simulated camera set up for
        // the test run.
        MyCamera camera = new MyCamera(null, "Porch", "SIMCAM00000000000001", "admin", "kodalm01Ab12");
        camera.connect(camera.getUID());
        // Channel 0 has to be started with the admin login before the manager is built on that
        // channel.
        camera.start(0, "admin", camera.getPassword());
        // A fresh temp file gives each run its own destination path.
        File stored = File.createTempFile("clip", ".txt");
        final BlockingQueue<String> finished = new LinkedBlockingQueue<>();
        LargeDownloadManager manager = new LargeDownloadManager(camera, 0, camera.getPassword());
        manager.mRequestQuene.Enqueue("/mnt/sd/clip1.txt", stored.getPath());
        manager.startMultiDownload(new LargeDownloadListener() {
            public void getDownload(byte[] data, int size, boolean start, boolean end) { }
            public void getFinish(String path) { finished.add(path); }
        });

        // poll returns null after 10 s, so a download that never finishes fails this check instead
        // of hanging the test.
        assertEquals("/mnt/sd/clip1.txt", finished.poll(10, TimeUnit.SECONDS));
        assertArrayEquals(Files.readAllBytes(new File("stubs/camera-files/clip1.txt").toPath()), Files.readAllBytes(stored.toPath()));
        manager.stopDownload();
        camera.disconnect();
    }

    /** A file the camera doesn't have is passed over, and the next queued file still downloads. */
    @Test
    public void aMissingFileDoesNotStallTheQueue() throws Exception {
        MyCamera camera = new MyCamera(null, "Porch", "SIMCAM00000000000001", "admin", "kodalm01Ab12");
        camera.connect(camera.getUID());
        camera.start(0, "admin", camera.getPassword());
        final BlockingQueue<String> finished = new LinkedBlockingQueue<>();
        LargeDownloadManager manager = new LargeDownloadManager(camera, 0, camera.getPassword());
        // The missing file is queued first, and the first getFinish must still name clip1, so the
        // missing entry has to be passed over without a finish report and without blocking the
        // queue.
        manager.mRequestQuene.Enqueue("/mnt/sd/missing.txt", File.createTempFile("missing", ".txt").getPath());
        manager.mRequestQuene.Enqueue("/mnt/sd/clip1.txt", File.createTempFile("clip", ".txt").getPath());
        manager.startMultiDownload(new LargeDownloadListener() {
            public void getDownload(byte[] data, int size, boolean start, boolean end) { }
            public void getFinish(String path) { finished.add(path); }
        });

        assertEquals("/mnt/sd/clip1.txt", finished.poll(10, TimeUnit.SECONDS));
        manager.stopDownload();
        camera.disconnect();
    }
}
