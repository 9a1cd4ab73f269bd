/*
 * Runnable posted for the live-view activity whose type picks one of three actions: 1 hides the
 * progress image, 0 logs out, and 2 or any other value shows a server-timeout toast. The logout
 * path opens the login screen with a logout flag and the current token, then quits the activity,
 * deletes the cookie and ends the process.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.LoginActivity;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;

import java.util.Objects;

public final class LiveViewLogoutTask
implements Runnable {
    public final int type;
    public final LiveViewActivity activity;

    public LiveViewLogoutTask(LiveViewActivity liveViewActivity, int type) {
        this.type = type;
        this.activity = liveViewActivity;
    }

    @Override
    public final void run() {
        switch (this.type) {
            default:
            case 2: {
                Toast.makeText(this.activity, this.activity.getString(R.string.enterWifiPassword_server_timeout), 1).show();
                return;
            }
            case 1: {
                this.activity.progressImage.setVisibility(4);
                return;
            }
            case 0: 
        }
        LiveViewActivity liveViewActivity = this.activity;
        Objects.requireNonNull(liveViewActivity);
        Intent intent = new Intent(liveViewActivity, LoginActivity.class);
        // addFlags combines flags with a bitwise OR, so the second call adds to the first rather
        // than replacing it.
        intent.addFlags(67141632);
        intent.addFlags(268435456);
        Bundle bundle = new Bundle();
        // The extras use the keys logout and token, and the token is read from MainActivity.mApp
        // at the moment this runs.
        bundle.putBoolean("logout", true);
        bundle.putString("token", MainActivity.mApp.getToken());
        intent.putExtras(bundle);
        liveViewActivity.startActivity(intent);
        liveViewActivity.quit();
        LiveViewActivity.deleteCookie();
        System.exit(0);
        Dialog dialog = liveViewActivity.messageDialog;
        if (dialog != null && dialog.isShowing()) {
            liveViewActivity.messageDialog.dismiss();
        }
    }
}
