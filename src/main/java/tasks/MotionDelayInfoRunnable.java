package tasks;

import androidx.appcompat.app.AlertDialog;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.R;

/**
 * Explains the three motion notification delays (frequent, standard, light) of the camera
 * setting panel in a dialog closed by its OK button.
 */
public final class MotionDelayInfoRunnable implements Runnable {

    public final LiveViewActivity.MotionDelayInfoClickListener listener;

    public MotionDelayInfoRunnable(LiveViewActivity.MotionDelayInfoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(listener.activity)
                .setMessage(R.string.live_view_camera_setting_motion_delay_info)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
