/*
 * Timer task that, on each tick, posts a message with what 0x1002 to the activity's
 * animationHandler, moving the work from the timer thread to that handler's thread.
 */
package app.listeners;

import android.os.Message;

import com.evlanex.koda.Light_Cam.DeviceList.LightCamFWForceUpgradeActivity;

import java.util.TimerTask;

public class ForceUpgradeTickTask extends TimerTask {

    public final LightCamFWForceUpgradeActivity activity;

    public ForceUpgradeTickTask(LightCamFWForceUpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = 0x1002;
        activity.animationHandler.sendMessage(message);
    }
}
