/*
 * Shows a warning that cannot be cancelled, with up to two buttons whose labels come from the
 * caller; a null label leaves that button out. The negative button either tears down every camera
 * connection and returns to the add-device screen, or only stops activity.mCamera. The positive
 * button stops mCamera and restarts pairing from the phone check with a new connection timeout.
 */
package app.device.setup;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.evlanex.koda.Add_Device.AddDeviceActivity;
import com.evlanex.koda.Add_Device.AutoPairingActivity;
import com.evlanex.koda.Add_Device.EnterWifiPasswordActivity;
import com.evlanex.koda.R;

public class WifiPasswordErrorDialogRunnable implements Runnable {

    public final EnterWifiPasswordActivity activity;
    public final String message;
    public final String negativeLabel;
    public final String positiveLabel;

    public WifiPasswordErrorDialogRunnable(EnterWifiPasswordActivity activity, String message, String negativeLabel, String positiveLabel) {
        this.activity = activity;
        this.message = message;
        this.negativeLabel = negativeLabel;
        this.positiveLabel = positiveLabel;
    }

    @Override
    public void run() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(activity.getString(R.string.warning));
        dialogBuilder.setMessage(message);
        // With a null negativeLabel the dialog has no negative button, and its listener is never
        // created.
        if (negativeLabel != null) {
            dialogBuilder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {

                // The dialog parameter is final so that the delayed task below can dismiss it.
                public void onClick(final DialogInterface dialog, int whichButton) {
                    // The action is chosen by comparing the label to the _return string. Any other
                    // label only stops activity.mCamera.
                    if (negativeLabel.equals(activity.getString(R.string._return))) {
                        // Each camera is checked on its own because either may be absent. Both are
                        // stopped, disconnected and then unregistered, in the same order used by
                        // the other buttons.
                        if (activity.mCamera != null) {
                            activity.mCamera.stop(0);
                            activity.mCamera.disconnect();
                            activity.mCamera.unregisterIOTCListener(activity);
                        }
                        if (EnterWifiPasswordActivity.newCamera != null) {
                            EnterWifiPasswordActivity.newCamera.stop(0);
                            EnterWifiPasswordActivity.newCamera.disconnect();
                            EnterWifiPasswordActivity.newCamera.unregisterIOTCListener(activity);
                        }
                        // Only the static reference is dropped; myCamera is not stopped or
                        // disconnected here.
                        if(AutoPairingActivity.myCamera != null) {
                            AutoPairingActivity.myCamera = null;
                        }
                        // The screen change waits 500 ms on the activity's messageHandler, and the
                        // dialog is dismissed only inside that delayed task, after the add-device
                        // screen has been started.
                        activity.messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(activity, AddDeviceActivity.class);
                                // CLEAR_TOP finishes any activities above an existing
                                // AddDeviceActivity in this task and brings it to the top.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                dialog.dismiss();
                            }
                        }, 500);
                    } else {
                        // Requires activity.mCamera to be non-null.
                        activity.mCamera.stop(0);
                        activity.mCamera.disconnect();
                        activity.mCamera.unregisterIOTCListener(activity);
                        // This branch keeps the current screen, and newCamera and myCamera are
                        // left untouched.
                        dialog.dismiss();
                    }
                }
            });
        }
        if (positiveLabel != null) {
            dialogBuilder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    // Requires activity.mCamera to be non-null.
                    activity.mCamera.stop(0);
                    activity.mCamera.disconnect();
                    activity.mCamera.unregisterIOTCListener(activity);
                    // Setting Checking_Phone before the check means that if the next timeout
                    // reports the connection_timeout text, WifiTimeoutRunnable takes its
                    // Checking_Phone branch.
                    activity.pairingStatus = "Checking_Phone";
                    activity.startConnectionCheck();
                    // The timeout is started after the check is launched, and its message is the
                    // connection_timeout string.
                    EnterWifiPasswordActivity.startConnectTimeout(activity, activity.getString(R.string.connection_timeout));
                    dialog.dismiss();
                }
            });
        }
        // Back and outside touches are disabled, so the dialog closes only through its buttons.
        dialogBuilder.setCancelable(false);
        AlertDialog alertDialog = dialogBuilder.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }
}
