package app.listeners;

import android.view.View;

import com.evlanex.koda.Light_Cam.DeviceList.LightCamFWForceUpgradeActivity;

import java.util.TimerTask;

/**
 * Cancels downloadTimer first so no more ticks are scheduled, then stops the camera and hides the
 * progress views on the UI thread, since the timer runs this on its own thread.
 */
public class FirmwareUpgradeCancelTask extends TimerTask {

    public final LightCamFWForceUpgradeActivity activity;

    public FirmwareUpgradeCancelTask(LightCamFWForceUpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.downloadTimer.cancel();
        activity.stopCamera();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.downloadText.setVisibility(View.GONE);
                activity.loadingImage.setVisibility(View.GONE);
            }
        });
    }
}
