/*
 * Shows the no-network warning during auto pairing, with activity.dialogBuilder acting as a guard:
 * the dialog is built only while that field is null, and each button sets it back to null. Return
 * cancels pairing. Reconnect arms a new 30-second search timeout and starts the search again.
 */
package app.device.setup;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evlanex.koda.Add_Device.AutoPairingActivity;
import com.evlanex.koda.R;

public class NoNetworkDialogRunnable implements Runnable {

    public final AutoPairingActivity activity;

    public NoNetworkDialogRunnable(AutoPairingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // If this runs again while the dialog is open, it does nothing, so dialogs do not stack
        // up.
        if (activity.dialogBuilder == null) {
            activity.dialogBuilder = new AlertDialog.Builder(activity);
            activity.dialogBuilder.setTitle(activity.getString(R.string.warning));
            activity.dialogBuilder.setMessage(activity.getString(R.string.txt_no_network));
            activity.dialogBuilder.setNegativeButton(activity.getString(R.string._return), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    AutoPairingActivity.cancelAutoPairing(activity);
                    activity.dialogBuilder = null;
                }
            });
            activity.dialogBuilder.setPositiveButton(activity.getString(R.string.reconnect), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The timeout is posted before startSearch, so a search that stalls again
                    // leads back to this dialog after 30000 ms.
                    activity.timeoutHandler.postDelayed(new SearchTimeoutRunnable(activity), 30000L);
                    activity.startSearch();
                    activity.dialogBuilder = null;
                }
            });
            // Neither Back nor a touch outside closes the dialog, so the guard is reset only
            // through one of its buttons.
            activity.dialogBuilder.setCancelable(false);
            AlertDialog dialog = activity.dialogBuilder.show();
            dialog.setCanceledOnTouchOutside(false);
        }
    }
}
