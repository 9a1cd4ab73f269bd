/*
 * Receives the result of the nickname update sent by RenameConfirmListener. On success it hands
 * the new name to UpdateNameUiRunnable on the UI thread. On failure it logs, closes the loading
 * dialog, clears the renaming flag and posts a toast with the server's message.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.content.Intent;
import android.util.Log;

import com.tutk.pelnoza.v3.device.Device;

public class UpdateDeviceCallback implements Device.OnDeviceResp
{
    public final String newName;
    public final RenameConfirmListener renameConfirmListener;

    public UpdateDeviceCallback(RenameConfirmListener renameConfirmListener, String newName)
    {
        this.renameConfirmListener = renameConfirmListener;
        this.newName = newName;
    }

    @Override
    public void OnDev(Device.Dev d, int i)
    {
        // Only the name captured at confirm time is used; the returned device data and code are
        // ignored.
        renameConfirmListener.settingActivity.runOnUiThread(new UpdateNameUiRunnable(this));
    }

    @Override
    public void OnFail(String s, int i)
    {
        Log.e(this.renameConfirmListener.settingActivity.logTag, this.renameConfirmListener.settingActivity.logPrefix + "updateDevice -> fail s:" + s + " i:" + i);
        if (this.renameConfirmListener.settingActivity.loadingDialog.isShowing())
        {
            this.renameConfirmListener.settingActivity.loadingDialog.dismiss();
        }
        this.renameConfirmListener.settingActivity.renaming = false;
        this.renameConfirmListener.settingActivity.messageHandler.post(new ShowToastRunnable(this, s));

        // A 401 code also broadcasts ForceLogout, after the dialog and the flag have already been
        // reset.
        if (i == 401)
        {
            //Force logout
            Intent intent = new Intent("ForceLogout");
            this.renameConfirmListener.settingActivity.sendBroadcast(intent);
        }
    }
}
