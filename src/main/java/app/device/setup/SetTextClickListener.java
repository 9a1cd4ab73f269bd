/*
 * Confirm handler for the device-name dialog. It copies the text typed in the dialog's field into
 * the activity's name field, then closes the dialog and clears its reference.
 */
package app.device.setup;

import android.view.View;
import android.widget.EditText;

import com.evlanex.koda.Add_Device.AutoPairingActivity;

public class SetTextClickListener implements View.OnClickListener {

    public final AutoPairingActivity activity;
    public final EditText input;

    public SetTextClickListener(AutoPairingActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(View view) {
        // deviceNameDialog must still be non-null here, because it is dismissed right after the
        // copy.
        activity.deviceNameEdit.setText(input.getText().toString());
        activity.deviceNameDialog.dismiss();
        activity.deviceNameDialog = null;
    }

}
