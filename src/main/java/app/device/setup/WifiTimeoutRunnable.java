/*
 * Turns a timeout message into the matching error dialog during Wi-Fi setup. commandTimeout passes
 * only the Return label for the set-Wi-Fi failure. The connection_timeout text branches on
 * activity.pairingStatus: Checking_Phone shows the Wi-Fi settings area and a no-internet error and
 * resets the retry state; Connecting_to_LightCam hides that area and reports a connection timeout;
 * any other status reports a server timeout. Any other message does nothing.
 */
package app.device.setup;

import android.view.View;
import android.widget.LinearLayout;

import com.evlanex.koda.Add_Device.EnterWifiPasswordActivity;
import com.evlanex.koda.R;

public class WifiTimeoutRunnable implements Runnable {

    public final EnterWifiPasswordActivity activity;
    public final String message;

    public WifiTimeoutRunnable(EnterWifiPasswordActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // commandTimeout is matched as a literal, while the connection case compares against a
        // localized resource string, so callers must pass that resource text.
        if (message.equals("commandTimeout")) {
            EnterWifiPasswordActivity.showErrorDialog(activity, activity.getString(R.string.enterWifiPassword_set_wifi_fail), activity.getString(R.string._return), null);
        } else if (message.equals(activity.getString(R.string.connection_timeout))) {
            if (activity.pairingStatus.equals("Checking_Phone")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.currentSsidText.setText(activity.getSsid());
                    }
                });
                activity.settingLayout.setVisibility(LinearLayout.VISIBLE);
                activity.wifiNoticeView.setVisibility(View.VISIBLE);
                // OK is passed where the other branches pass Return, and Retry is offered
                // alongside it.
                EnterWifiPasswordActivity.showErrorDialog(activity, activity.getString(R.string.enterWifiPassword_no_internet_connection), activity.getString(R.string.ok), activity.getString(R.string.retry));
                // Cancels the running timer, if there is one, and sets retryCount back to 0.
                if (activity.timer != null) {
                    activity.timer.cancel();
                    activity.timer = null;
                }
                activity.retryCount = 0;
            } else if (activity.pairingStatus.equals("Connecting_to_LightCam")) {
                // INVISIBLE hides the views but keeps their layout space.
                activity.settingLayout.setVisibility(LinearLayout.INVISIBLE);
                activity.wifiNoticeView.setVisibility(View.INVISIBLE);
                EnterWifiPasswordActivity.showErrorDialog(activity, activity.getString(R.string.enterWifiPassword_connection_timedout), activity.getString(R.string._return), activity.getString(R.string.retry));
            } else {
                EnterWifiPasswordActivity.showErrorDialog(activity, activity.getString(R.string.enterWifiPassword_server_timeout), activity.getString(R.string._return), activity.getString(R.string.retry));
            }
        }
    }
}
