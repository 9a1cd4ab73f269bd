/*
 * Shows a warning that cannot be cancelled and asks the user to turn on location, keeping the
 * dialog in activity.gpsDialog so that both buttons can reach it. Cancel dismisses it, and OK
 * opens the system location settings screen for a result.
 */
package app.device.setup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.evlanex.koda.Add_Device.AutoPairingActivity;
import com.evlanex.koda.R;

public class LocationSettingsDialogRunnable implements Runnable {

    public final AutoPairingActivity activity;

    public LocationSettingsDialogRunnable(AutoPairingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.warning)).setMessage(activity.getString(R.string.please_turn_on_gps))
        .setIcon(android.R.drawable.ic_dialog_info)
                .setCancelable(false)
                .setNegativeButton(activity.getString(R.string.cancel),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismisses through the stored reference rather than the dialog argument,
                        // so gpsDialog must still be set when Cancel is pressed.
                        activity.gpsDialog.dismiss();
                        activity.gpsDialog = null;
                    }
                })
                .setPositiveButton(activity.getString(R.string.ok),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// The return from the settings screen comes back to the activity with
						// request code 293.
						activity.startActivityForResult(intent, 293);
                        activity.gpsDialog = null;
                    }
                });
        // show() builds and displays the dialog in one step. Storing it after the listeners are
        // created works because they read gpsDialog only when clicked.
        activity.gpsDialog = builder.show();
    }

}
