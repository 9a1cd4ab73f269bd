/*
 * Dialog button listener that calls LiveViewActivity.toggleLight on the owning activity's
 * lightControlLayout, then marks the activity as exiting, stops its session and closes the dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;

public final class LiveViewRetryListener implements DialogInterface.OnClickListener {

    public final LiveViewActivity.BackClickListener owner;

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // The light is toggled first, while the session is still running.
        LiveViewActivity.toggleLight(owner.activity, owner.activity.lightControlLayout);

        owner.activity.exiting = true;
        owner.activity.stopSession();
        dialog.dismiss();
    }

    public LiveViewRetryListener(LiveViewActivity.BackClickListener owner) {
        this.owner = owner;
    }
}
