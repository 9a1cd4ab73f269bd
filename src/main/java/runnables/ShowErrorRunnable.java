package runnables;

import android.widget.Toast;

import com.evlanex.koda.Light_Cam.DeviceList.DeleteDeviceResponseListener;
import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.Light_Cam.DeviceList.UpdateDeviceResponseListener;

/**
 * Live-view twin of ShowToastRunnable for a failed cloud remove or rename: the progress dialog is
 * closed and the cloud's message is shown as a long toast.
 */
public final class ShowErrorRunnable implements Runnable {

    public final LiveViewActivity activity;
    public final String message;

    public ShowErrorRunnable(DeleteDeviceResponseListener listener, String message) {
        this.activity = listener.listener.activity;
        this.message = message;
    }

    public ShowErrorRunnable(UpdateDeviceResponseListener listener, String message) {
        this.activity = listener.listener.activity;
        this.message = message;
    }

    @Override
    public void run() {
        if (activity.messageDialog.isShowing()) {
            activity.messageDialog.dismiss();
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
