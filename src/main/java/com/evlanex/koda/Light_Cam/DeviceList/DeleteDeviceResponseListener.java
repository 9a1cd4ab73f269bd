/*
 * Handles the reply to a device deletion. On success it runs an ActionTask built from this
 * listener on the activity's UI thread. On failure it logs the message and code and posts a
 * ShowErrorRunnable with the message.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.content.Intent;
import android.util.Log;

import app.ui.ActionTask;

import com.tutk.pelnoza.v3.device.Device;

import runnables.ShowErrorRunnable;

public class DeleteDeviceResponseListener implements Device.OnDeviceResp {

    public final LiveViewActivity.RemoveDeviceClickListener listener;

    public DeleteDeviceResponseListener(LiveViewActivity.RemoveDeviceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void OnDev(Device.Dev d, int code) {
        listener.activity.runOnUiThread(new ActionTask(this));
    }

    @Override
    public void OnFail(String s, int code) {
        String TAG = "SmartHome";
        Log.e(TAG, "LiveViewActivity - deleteDevice -> fail s:" + s + " i:" + code);
        listener.activity.uiHandler.post(new ShowErrorRunnable(this, s));

        // Only code 401 also sends the ForceLogout broadcast, after the error has been posted; any
        // other failure code stops at the error.
        if (code == 401) {
            Intent i = new Intent("ForceLogout");
            listener.activity.sendBroadcast(i);
        }
    }
}
