/*
 * Shows a plain message dialog with a single OK button on the given activity. Because it builds
 * and shows a dialog, it must run on the UI thread.
 */
package app.device.setup;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.evlanex.koda.Add_Device.EnterWifiPasswordActivity;
import com.evlanex.koda.R;

public class MessageDialogRunnable implements Runnable {

    public final EnterWifiPasswordActivity activity;
    public final String message;

    public MessageDialogRunnable(EnterWifiPasswordActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // Uses the AndroidX AlertDialog builder, unlike the platform builder used by the
        // AutoPairingActivity dialogs.
        AlertDialog.Builder messageDialog = new AlertDialog.Builder(activity);
        messageDialog.setMessage(message);
        messageDialog.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // OK only closes the dialog; no other state changes.
                dialog.dismiss();
            }
        });
        messageDialog.show();
    }

}
