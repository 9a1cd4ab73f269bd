/*
 * Runs when the auto-pairing search timer fires. It logs the timeout and, if the activity still
 * exists, unregisters the Wi-Fi scan receiver and posts the no-network dialog to the UI thread.
 * The loading view and timeout callbacks are cleared in either case.
 */
package app.device.setup;

import com.evlanex.koda.Add_Device.AutoPairingActivity;

public class SearchTimeoutRunnable implements Runnable {

    public final AutoPairingActivity activity;

    public SearchTimeoutRunnable(AutoPairingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // the search did not finish in time: show the no-network dialog
        LogUtil.appendAndLog(new StringBuilder(), activity.logPrefix, "startSearchTimeoutHandler -> timeout....", activity.logTag);
        // Skips the dialog on a destroyed activity, where showing it would fail.
        if (!activity.isDestroyed()) {
            activity.unRegisterWifiScanReceiver();
            activity.runOnUiThread(new NoNetworkDialogRunnable(activity));
        }
        activity.stopLoadingLayout();
        AutoPairingActivity.removeTimeoutCallbacks(activity);
    }
}
