/*
 * Click handler shared by two live-view dialogs, with the action chosen by a type that the
 * constructor fixes. Type 1 shows a processing message, asks the server to delete the current
 * camera and dismisses the dialog, while type 0 stops the camera session and dismisses it.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.Light_Cam.DeviceList.DeleteDeviceResponseListener;
import com.evlanex.koda.R;
import com.evlanex.koda.PelnozaMethed;

public final class LiveViewDialogClickListener
implements View.OnClickListener {
    /**
     * Set only by the constructors, which pair 1 with a RemoveDeviceClickListener target and 0
     * with an IOCtrlMessageHandler target; the casts in onClick rely on this pairing.
     */
    public final int type;
    public final Object target;
    public final AlertDialog dialog;

    public LiveViewDialogClickListener(LiveViewActivity.RemoveDeviceClickListener removeDeviceClickListener, AlertDialog alertDialog) {
        this.type = 1;
        this.target = removeDeviceClickListener;
        this.dialog = alertDialog;
    }

    public LiveViewDialogClickListener(LiveViewActivity.IOCtrlMessageHandler iOCtrlMessageHandler, AlertDialog alertDialog) {
        this.type = 0;
        this.target = iOCtrlMessageHandler;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            // Every type except 0 lands here.
            default: {
                LiveViewActivity.RemoveDeviceClickListener removeDeviceClickListener = (LiveViewActivity.RemoveDeviceClickListener)this.target;
                // The message dialog is filled in and shown only when it is not already showing,
                // and only while the activity is not destroyed.
                if (!removeDeviceClickListener.activity.messageDialog.isShowing()) {
                    removeDeviceClickListener.activity.messageDialog.tvTitle.setVisibility(0);
                    removeDeviceClickListener.activity.messageDialog.tvTitle.setText(removeDeviceClickListener.activity.getString(R.string.processing));
                    removeDeviceClickListener.activity.messageDialog.tvTips.setText("");
                    if (!removeDeviceClickListener.activity.isDestroyed() && !removeDeviceClickListener.activity.messageDialog.isShowing()) {
                        removeDeviceClickListener.activity.messageDialog.show();
                    }
                }
                PelnozaMethed pelnozaMethed = (PelnozaMethed)removeDeviceClickListener.activity.getApplication();
                // The delete request carries the application's token and the camera UID, and its
                // reply goes to a DeleteDeviceResponseListener built from the remove listener.
                pelnozaMethed.vs3Method.deleteDevice(pelnozaMethed.getToken(), removeDeviceClickListener.activity.mCamera.getUID(), new DeleteDeviceResponseListener(removeDeviceClickListener));
                this.dialog.dismiss();
                return;
            }
            case 0: 
        }
        LiveViewActivity.IOCtrlMessageHandler handler = (LiveViewActivity.IOCtrlMessageHandler)this.target;
        handler.activity.stopSession();
        this.dialog.dismiss();
    }
}
