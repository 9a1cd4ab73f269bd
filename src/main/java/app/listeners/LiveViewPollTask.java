/*
 * Timer task that runs while channel 0 of the camera is connected and re-requests siren alarm and
 * light state. It skips each request whose flag is already set on the activity.
 */
package app.listeners;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;

import java.util.TimerTask;

public class LiveViewPollTask
extends TimerTask {
    public final LiveViewActivity activity;

    public LiveViewPollTask(LiveViewActivity liveViewActivity) {
        this.activity = liveViewActivity;
    }

    @Override
    public void run() {
        if (this.activity.mCamera.isChannelConnected(0)) {
            if (!this.activity.sirenBusy) {
                this.activity.requestSirenAlarm();
            }
            if (!this.activity.lightOn) {
                this.activity.requestLightControl();
            }
        }
    }
}
