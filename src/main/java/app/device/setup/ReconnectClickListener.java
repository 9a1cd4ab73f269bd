/*
 * Dialog button handler that restarts the activity's Wi-Fi scan; it ignores which dialog and which
 * button fired it.
 */
package app.device.setup;

import android.content.DialogInterface;

import com.evlanex.koda.Add_Device.SelectWifiViewActivity;

public class ReconnectClickListener implements DialogInterface.OnClickListener {
    public final SelectWifiViewActivity activity;

    public ReconnectClickListener(SelectWifiViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.startScan();
    }
}
