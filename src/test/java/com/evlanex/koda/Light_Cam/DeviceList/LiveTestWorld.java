package com.evlanex.koda.Light_Cam.DeviceList;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import cloudstub.CloudServer;
import cloudstub.CloudState;
import com.evlanex.koda.PelnozaMethed;
import com.evlanex.koda.TUTK_Class.MyCamera;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.pelnoza.v3.Settings;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The world the live-view tests run in: the simulated cameras of stubs/cameras.properties, the
 * replacement cloud with Ann's account, and waits that run the main looper meanwhile.
 */
final class LiveTestWorld {
    static final String UID = "SIMCAM00000000000001", PASSWORD = "kodalm01Ab12";
    static final String UID_OLD_FIRMWARE = "SIMCAM00000000000002", PASSWORD_OLD_FIRMWARE = "kodalm01Cd34";
    static final String EMAIL = "ann@home.test";

    static PelnozaMethed app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Cameras back to their settings file, plenty of free space, storage and microphone granted. */
    static void reset() {
        System.setProperty("simcam.test.run", String.valueOf(System.nanoTime()));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        LightCamViewActivity.otaVersion = "0";
        LightCamViewActivity.otaStatus = "";
    }

    /** The cloud with Ann signed in and owning the camera uid. */
    static CloudState cloud(String uid, String name, String password) {
        CloudState cloud = CloudServer.start();
        cloud.reset();
        cloud.addAccount(EMAIL, "secret");
        cloud.addDevice(EMAIL, uid, name, password);
        PelnozaMethed app = app();
        app.getSharedPreferences("PelnoZa", Context.MODE_PRIVATE).edit().putString("PelnozaDomain", CloudServer.DOMAIN).commit();
        app.init(CloudServer.DOMAIN);
        new Settings(app).setToken(cloud.issueToken(EMAIL), "refresh");
        return cloud;
    }

    /** A camera connected on channel 0, as the device list hands it to the live view. */
    static MyCamera connect(String name, String uid, String password) {
        MyCamera camera = new MyCamera(app(), name, uid, "admin", password);
        camera.connect(uid);
        camera.start(0, "admin", password);
        await(() -> camera.isChannelConnected(0));
        return camera;
    }

    /** The live view of a connected camera, once its device info (817) has arrived. */
    static ActivityController<LiveViewActivity> openLiveView(MyCamera camera) {
        LightCamViewActivity.camera = camera;
        Intent intent = new Intent(app(), LiveViewActivity.class).putExtra("dev_uid", camera.getUID())
                .putExtra("camera_channel", 0).putExtra("conn_status", 2).putExtra("dev_name", camera.getName());
        ActivityController<LiveViewActivity> controller = Robolectric.buildActivity(LiveViewActivity.class, intent).setup();
        await(() -> controller.get().deviceUid != null);
        return controller;
    }

    /** Waits for the next activity started from activity, passing over its permission requests. */
    static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        await(() -> {
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** Stops what a live view leaves running: its poll and snapshot timers and the camera. */
    static void close(LiveViewActivity live) {
        if (live == null) return;
        if (live.keepAliveTimer != null) live.keepAliveTimer.cancel();
        if (live.otaCheckTimer != null) live.otaCheckTimer.cancel();
        if (LightCamViewActivity.camera != null) LightCamViewActivity.camera.disconnect();
    }

    /** The camera's own answer to a request, asked over a second session. */
    static byte[] ask(String uid, String password, int type, byte[] request) throws InterruptedException {
        BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
        Camera camera = new Camera();
        camera.registerIOTCListener(new IRegisterIOTCListener() {
            public void receiveIOCtrlData(Camera c, int channel, int replyType, byte[] data) {
                if (replyType == type + 1) replies.add(data);
            }
            public void receiveSessionInfo(Camera c, int status) { }
            public void receiveChannelInfo(Camera c, int channel, int result) { }
            public void receiveFrameData(Camera c, int channel, Bitmap bitmap) { }
            public void receiveFrameDataForMediaCodec(Camera c, int channel, byte[] data, int length, int frameNumber, byte[] frameInfo, boolean keyFrame, int codecId) { }
            public void receiveFrameInfo(Camera c, int channel, long bitRate, int frameRate, int onlineNumber, int frameCount, int incompleteFrameCount) { }
        });
        camera.connect(uid);
        camera.start(0, "admin", password);
        camera.sendIOCtrl(0, type, request);
        byte[] reply = replies.poll(5, TimeUnit.SECONDS);
        camera.disconnect();
        return reply;
    }

    /** Runs the main looper, 100 ms of its clock at a time, until condition holds (10 s at most). */
    static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
