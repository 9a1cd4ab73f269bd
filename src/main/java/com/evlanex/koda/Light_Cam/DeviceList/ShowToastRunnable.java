/*
 * Shows the server's rename failure message as a long toast on the settings activity.
 * UpdateDeviceCallback posts it to the activity's message handler rather than showing the toast
 * directly.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.widget.Toast;

public class ShowToastRunnable implements Runnable
{
    public final UpdateDeviceCallback updateDeviceCallback;
    public final String message;

    public ShowToastRunnable(UpdateDeviceCallback updateDeviceCallback, String s)
    {
        this.updateDeviceCallback = updateDeviceCallback;
        this.message = s;
    }

    @Override
    public void run()
    {
        Toast.makeText(updateDeviceCallback.renameConfirmListener.settingActivity,
                message,
                Toast.LENGTH_LONG)
                .show();
    }
}
