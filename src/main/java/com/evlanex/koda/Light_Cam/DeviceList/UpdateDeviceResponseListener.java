/*
 * Handles the reply to a device update. On success it posts an AddGroupingViewPusher carrying the
 * name to the activity's uiHandler. On failure it logs, posts a ShowErrorRunnable with the
 * message, and sends ForceLogout for code 401.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.content.Intent;
import android.util.Log;

import com.tutk.pelnoza.v3.device.Device;

import runnables.AddGroupingViewPusher;
import runnables.ShowErrorRunnable;

public class UpdateDeviceResponseListener implements Device.OnDeviceResp {

    public final LiveViewActivity.DeviceNameClickListener listener;
    /**
     * Name the update was sent with, kept for the success runnable; the Device.Dev passed to OnDev
     * is not used.
     */
    public final String deviceName;

    public UpdateDeviceResponseListener(LiveViewActivity.DeviceNameClickListener listener, String deviceName) {
        this.listener = listener;
        this.deviceName = deviceName;
    }

    @Override
    public void OnDev(Device.Dev d, int code) {
        listener.activity.uiHandler.post(new AddGroupingViewPusher(this, deviceName));
    }

    @Override
    public void OnFail(String s, int code) {
        String TAG = "SmartHome";
        Log.e(TAG, "LiveViewActivity - updateDevice -> fail s:" + s + " i:" + code);
        listener.activity.uiHandler.post(new ShowErrorRunnable(this, s));
        // Only code 401 sends the ForceLogout broadcast; other failure codes stop at the error.
        if (code == 401) {
            Intent i = new Intent("ForceLogout");
            listener.activity.sendBroadcast(i);
        }
    }
}
