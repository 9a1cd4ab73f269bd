/*
 * Runnable whose type picks a status update for the live-view activity: 0 shows the connection
 * status text, 1 shows a short microphone-permission toast, and any other value resets the siren
 * and microphone controls.
 */
package app.listeners;

import android.widget.Toast;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.R;

public final class LiveViewStatusTask
implements Runnable {
    public final int type;
    public final LiveViewActivity activity;

    public LiveViewStatusTask(LiveViewActivity liveViewActivity, int type) {
        this.type = type;
        this.activity = liveViewActivity;
    }

    @Override
    public final void run() {
        switch (this.type) {
            default: {
                // Both layouts return to full opacity and are re-enabled, and both siren flags are
                // cleared. LiveViewPollTask checks sirenBusy before it requests the siren alarm,
                // so clearing it lets polling request the alarm again.
                LiveViewActivity liveViewActivity = this.activity;
                liveViewActivity.sirenAlarmLayout.setAlpha(1.0f);
                liveViewActivity.sirenAlarmLayout.setEnabled(true);
                liveViewActivity.sirenOn = false;
                liveViewActivity.sirenBusy = false;
                liveViewActivity.microphoneLayout.setAlpha(1.0f);
                liveViewActivity.microphoneLayout.setEnabled(true);
                return;
            }
            case 1: {
                Toast.makeText(this.activity, this.activity.getString(R.string.live_view_microphone_permission), 0).show();
                return;
            }
            case 0: 
        }
        LiveViewActivity liveViewActivity = this.activity;
        liveViewActivity.wifiStatusText.setText(liveViewActivity.connectionStatusText);
        // Green is used only when the text exactly equals the online string; any other status is
        // shown in white.
        if (liveViewActivity.connectionStatusText.equals(liveViewActivity.getString(R.string.live_view_device_setting_wifi_online))) {
            liveViewActivity.wifiStatusText.setTextColor(liveViewActivity.getResources().getColor(R.color.colorGreen));
        } else {
            liveViewActivity.wifiStatusText.setTextColor(liveViewActivity.getResources().getColor(R.color.colorWhite));
        }
    }
}
