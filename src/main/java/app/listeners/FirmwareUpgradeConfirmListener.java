/*
 * Dialog button listener that sends one IO control request to the camera of the LiveViewActivity
 * behind the owning FirmwareUpgradeClickListener, then closes the dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import com.evlanex.koda.AVIOCTRLDEFs_KODA;
import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;

public final class FirmwareUpgradeConfirmListener implements DialogInterface.OnClickListener {
    public final LiveViewActivity.FirmwareUpgradeClickListener owner;

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // mCamera must be non-null; the request goes out on channel 0 with type 2048 before the
        // dialog closes.
        owner.activity.mCamera.sendIOCtrl(0, 2048,
                AVIOCTRLDEFs_KODA.SMsgAVIoctrlStartFWUpgradeReq.parseContent(0));

        dialog.dismiss();
    }

    public FirmwareUpgradeConfirmListener(LiveViewActivity.FirmwareUpgradeClickListener owner) {
        this.owner = owner;
    }
}
