/*
 * Dialog button handler that abandons device setup. It shuts down the activity's camera if one
 * exists, clears the static camera shared with AutoPairingActivity, and opens AddDeviceActivity in
 * a new task with a push-right transition.
 */
package app.device.setup;

import android.content.DialogInterface;
import android.content.Intent;

import com.evlanex.koda.Add_Device.AddDeviceActivity;
import com.evlanex.koda.Add_Device.AutoPairingActivity;
import com.evlanex.koda.Add_Device.SelectWifiViewActivity;
import com.evlanex.koda.R;

public class ReturnClickListener implements DialogInterface.OnClickListener {
    public final SelectWifiViewActivity activity;

    public ReturnClickListener(SelectWifiViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The camera is stopped and disconnected before the activity stops listening to it; with
        // no camera the teardown is skipped.
        if (activity.camera != null) {
            activity.camera.stop(0);
            activity.camera.disconnect();
            activity.camera.unregisterIOTCListener(activity);
        }

        Intent intent = new Intent();
        // The static is reset, so a later pairing starts with no camera set.
        AutoPairingActivity.myCamera = null;
        intent.setClass(activity, AddDeviceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
