/*
 * Click handler for a dialog button that marks a time-zone setting as pending on the live-view
 * activity and then closes the dialog.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;

public final class DismissDialogClickListener
implements View.OnClickListener {
    public final LiveViewActivity.IOCtrlMessageHandler target;
    public final AlertDialog dialog;

    public DismissDialogClickListener(LiveViewActivity.IOCtrlMessageHandler iOCtrlMessageHandler, AlertDialog alertDialog) {
        this.target = iOCtrlMessageHandler;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        // The flag lives on the activity reached through the handler, not on the dialog, so it
        // stays set after dismissal.
        this.target.activity.isTimezoneSetPending = true;
        this.dialog.dismiss();
    }
}
