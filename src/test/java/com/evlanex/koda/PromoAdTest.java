/*
 * Checks that a push alert received while MainActivity runs leads to an ad dialog once the
 * activity resumes. The stub cloud is set offline and holds two ads that share one 8 by 8 JPEG.
 * The broadcast receiver is registered by running RegisterReceiverRunnable directly, and a
 * MESSAGE_RECEIVED_ACTION broadcast carries the alert text. After pause and resume, the test polls
 * until adDialog is set, clicks its ll_advert view, and expects a VIEW intent for the first ad's
 * page.
 */
package com.evlanex.koda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import app.display.RegisterReceiverRunnable;
import cloudstub.CloudServer;
import cloudstub.CloudState;
import cn.jpush.android.api.JPushInterface;
import com.evlanex.koda.Push_Class.PushUIDDatabase;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A promotional push is kept, and the camera list then shows the ad whose image opens its page. */
@RunWith(RobolectricTestRunner.class)
public class PromoAdTest {

    @Test
    public void storedPushMessageShowsTheAdDialogWhoseImageOpensTheAdPage() throws Exception {
        CloudState cloud = CloudServer.start();
        cloud.reset();
        // The cloud is offline before the activity starts, and the ad is still expected to appear.
        cloud.setOnline(false);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        cloud.addAd("https://shop.example/offer", jpeg.toByteArray());
        cloud.addAd("https://shop.example/other", jpeg.toByteArray()); // its picture comes second: not shown

        new PushUIDDatabase(RuntimeEnvironment.getApplication(), "pushUIDItem", null, 1).addPushUID(""); // as sign-in leaves it
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        new RegisterReceiverRunnable(activity).run();
        activity.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
                .putExtra(JPushInterface.EXTRA_ALERT, "Spring offer"));
        // Idling the main looper delivers the broadcast to the registered receiver.
        shadowOf(Looper.getMainLooper()).idle();

        controller.pause().resume();
        // Polls up to 500 rounds of 20 ms, about ten seconds, while the ad loads off the main
        // thread.
        for (int i = 0; activity.adDialog == null; i++) {
            if (i == 500) fail("no ad shown");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        activity.adDialog.findViewById(R.id.ll_advert).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The first ad's URL is expected, not the second one's.
        assertEquals("https://shop.example/offer", page.getDataString());
        MainActivity.networkCheckTimer.cancel(); // the list's network probe is not part of this job
        MainActivity.networkCheckTimer = null;
    }
}
