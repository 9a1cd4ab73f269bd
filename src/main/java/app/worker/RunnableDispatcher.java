/*
 * Runnable built from a LiveViewActivity back-click listener that shows a dialog which cannot be
 * dismissed without a button. The dialog's message names the activity's camera, and both buttons
 * get listeners built from the same back listener. The single constructor sets type 6, and run
 * handles every type in its default branch.
 */
package app.worker;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.R;

import app.listeners.LiveViewConfirmListener;
import app.listeners.LiveViewRetryListener;

/**
 * A class representing a folded runnable anonymous class.
 *
 * <p>Represents a {@link Runnable} anonymous class.
 */
public final class RunnableDispatcher implements Runnable {

    @Override
    public final void run() {
        switch (type) {
            default:
                LiveViewActivity.BackClickListener listener = (LiveViewActivity.BackClickListener) target;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(listener.owner);
                // The localized string is a format pattern, and the camera name fills its
                // placeholder.
                String message = String.format(listener.owner.getString(R.string.live_view_light_on_always_message), listener.owner.mCamera.getName());
                alertDialog.setMessage(message);
                // The positive button is labelled "no" and leads to LiveViewConfirmListener, while
                // the negative button is labelled "yes" and leads to LiveViewRetryListener.
                alertDialog.setPositiveButton(listener.owner.getString(R.string.no), new LiveViewConfirmListener(listener));
                alertDialog.setNegativeButton(listener.owner.getString(R.string.yes), new LiveViewRetryListener(listener));
                // The back key and outside taps are both blocked, so the user must pick a button.
                alertDialog.setCancelable(false);
                AlertDialog alert = alertDialog.show();
                alert.setCanceledOnTouchOutside(false);
        }
    }

    public final Object target;
    public final int type;

    public RunnableDispatcher(LiveViewActivity.BackClickListener target) {
        this.type = 6;
        this.target = target;
    }
}
