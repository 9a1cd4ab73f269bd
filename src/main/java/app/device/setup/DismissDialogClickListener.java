/*
 * Click handler that closes the activity's device-name dialog and clears its reference.
 * deviceNameDialog must be non-null when the click arrives.
 */
package app.device.setup;

import android.view.View;

import com.evlanex.koda.Add_Device.AutoPairingActivity;

public class DismissDialogClickListener implements View.OnClickListener {

    public final AutoPairingActivity activity;

    public DismissDialogClickListener(AutoPairingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.deviceNameDialog.dismiss();
        activity.deviceNameDialog = null;
    }

}
