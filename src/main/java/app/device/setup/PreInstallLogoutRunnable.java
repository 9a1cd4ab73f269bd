/*
 * Logs out from the pre-install screen. It starts the login screen in a new, cleared task with a
 * logout flag and the current token, quits the activity, deletes the cookie and then ends the
 * process.
 */
package app.device.setup;

import android.content.Intent;
import android.os.Bundle;

import com.evlanex.koda.Add_Device.PreInstallActivity;
import com.evlanex.koda.LoginActivity;
import com.evlanex.koda.MainActivity;

public class PreInstallLogoutRunnable implements Runnable {

    public final PreInstallActivity activity;

    public PreInstallLogoutRunnable(PreInstallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putBoolean("logout", true);
        // MainActivity.mApp must be set here, because its token is read before the process exits.
        bundle.putString("token", MainActivity.mApp.getToken());
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.quit();
        PreInstallActivity.deleteCookie();
        // System.exit(0) terminates the process right after the login screen is requested.
        System.exit(0);
        // dismiss the dialog
        if (activity.messageDialog.isShowing()) {
            activity.messageDialog.dismiss();
        }
    }

}
