/*
 * Dialog button listener that marks the owning LiveViewActivity as exiting, then stops its session
 * and closes the dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;

public final class LiveViewConfirmListener implements DialogInterface.OnClickListener {

    public final LiveViewActivity.BackClickListener owner;

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Set before stopSession, so exiting is already true while the stop runs.
        owner.activity.exiting = true;
        owner.activity.stopSession();
        dialog.dismiss();
    }

    public LiveViewConfirmListener(LiveViewActivity.BackClickListener owner) {
        this.owner = owner;
    }

}
