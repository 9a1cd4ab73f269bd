/*
 * Opens the camera list against the stub cloud and the simulated camera, then taps the first row's
 * last photo. It checks that the camera is connected and that the live view started with the row's
 * uid, name and connection status, and finally stops the camera and timers and clears
 * MainActivity's statics.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import static com.evlanex.koda.Light_Cam.DeviceList.LiveTestWorld.PASSWORD;
import static com.evlanex.koda.Light_Cam.DeviceList.LiveTestWorld.UID;
import static com.evlanex.koda.Light_Cam.DeviceList.LiveTestWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.evlanex.koda.MainActivity;
import com.evlanex.koda.Push_Class.PushUIDDatabase;
import com.evlanex.koda.R;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The photo of a camera's row in the list connects the camera and opens its live view. */
@RunWith(RobolectricTestRunner.class)
public class ConnectFromListTest {

    @Test
    public void thePhotoOfARowConnectsTheCameraAndOpensItsLiveView() {
        LiveTestWorld.reset();
        LiveTestWorld.cloud(UID, "Porch", PASSWORD);
        // On a phone Firebase's provider initialises it; Robolectric runs no providers.
        FirebaseApp.initializeApp(LiveTestWorld.app());
        new PushUIDDatabase(LiveTestWorld.app(), "pushUIDItem", null, 1).addPushUID(""); // as the login screen leaves it
        LightCamViewActivity list = Robolectric.buildActivity(LightCamViewActivity.class).setup().get();
        // Two rows and no loading indicator mean the cloud's camera list has been shown.
        await(() -> list.deviceListView.getAdapter() != null && list.deviceListView.getAdapter().getCount() == 2
                && list.loadingLayout.getVisibility() != View.VISIBLE);

        list.deviceListView.getAdapter().getView(0, null, list.deviceListView).findViewById(R.id.lightCam_deviceList_lastPhoto).performClick();
        // awaitStarted passes over permission requests, which carry no component, and returns the
        // live view's intent.
        Intent live = LiveTestWorld.awaitStarted(list);
        assertEquals(LiveViewActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(UID, live.getStringExtra("dev_uid"));
        assertEquals("Porch", live.getStringExtra("dev_name"));
        // 2 is the same connection status that openLiveView passes when it hands over a connected
        // camera.
        assertEquals(2, live.getIntExtra("conn_status", -1));
        assertTrue(LightCamViewActivity.camera.isChannelConnected(0));

        // The camera, poll timer and network timer keep running past the test, and the static
        // lists would hold this camera, so all of them are stopped or cleared here.
        LightCamViewActivity.camera.disconnect();
        if (list.pollTimer != null) list.pollTimer.cancel();
        if (MainActivity.networkCheckTimer != null) MainActivity.networkCheckTimer.cancel();
        MainActivity.networkCheckTimer = null;
        MainActivity.CameraList = null;
        MainActivity.DeviceList = null;
    }
}
