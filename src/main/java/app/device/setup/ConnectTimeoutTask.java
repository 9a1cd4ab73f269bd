/*
 * Runs when joining the device's Wi-Fi takes too long: it closes the activity's progress dialog
 * and, if the activity is still alive, shows a warning that cannot be dismissed without a button.
 * The warning always offers a return button, handled by ReturnClickListener, and adds a reconnect
 * button, handled by ReconnectClickListener, only when the current SSID matches. Both listeners
 * share the same activity. Last, it clears the activity's timeout handler, so no other queued
 * timeout callbacks run.
 */
package app.device.setup;

import android.content.Context;
import android.net.wifi.WifiManager;

import androidx.appcompat.app.AlertDialog;

import com.evlanex.koda.Add_Device.SelectWifiViewActivity;
import com.evlanex.koda.R;

public class ConnectTimeoutTask implements Runnable {
    public final SelectWifiViewActivity activity;

    public ConnectTimeoutTask(SelectWifiViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The progress dialog is closed first, even when the activity is gone, so it does not stay
        // under the warning.
        if (activity.messageDialog.isShowing()) activity.messageDialog.dismiss();

        // A destroyed activity cannot host a new dialog, so nothing more is shown in that case.
        if (!activity.isDestroyed()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(activity.getString(R.string.warning));
            dialog.setMessage(activity.getString(R.string.connection_timeout));
            dialog.setNegativeButton(activity.getString(R.string._return), new ReturnClickListener(activity));

            // Если текущее имя сети от умной камеры, то можно пробовать ещё переподключить.
            WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String currentWifiName = wifiManager.getConnectionInfo().getSSID();
            // Without a match the warning offers only the return button.
            if (currentWifiName.contains("KODA-LM01"))
                dialog.setPositiveButton(activity.getString(R.string.reconnect), new ReconnectClickListener(activity));

            dialog.setCancelable(false);
            AlertDialog alert = dialog.show();
            alert.setCanceledOnTouchOutside(false);

            // Pending callbacks are removed and the field is nulled, so later code sees no running
            // timer.
            if (activity.connectTimeout != null) {
                activity.connectTimeout.removeCallbacksAndMessages(null);
                activity.connectTimeout = null;
            }
        }
    }
}
