/*
 * Receives the device-binding list for the account and records each device's contract in
 * MainActivity.subscriptionMap. The map is filled only when the status is 200. Both the success
 * and the failure callback set activity.subscriptionPending to true, so the flag is set on every
 * outcome. On failure, any showing messageDialog is dismissed. Code 500 then brings up a
 * server-maintenance notice, and any other code sends message 4 to the activity's handler.
 */
package com.evlanex.koda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;

import com.tutk.pelnoza.v3.devicebinding.BindingInfo;
import com.tutk.pelnoza.v3.devicebinding.DeviceBinding;

import java.util.Objects;

public class BindingInfosResponseListener implements DeviceBinding.OnBindingInfosResp {

    /**
     * Activity whose flag, dialog and handler these callbacks act on.
     */
    public final MainActivity activity;

    public BindingInfosResponseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnBindingInfos(BindingInfo[] bindingInfos, int s) {
        // For any other status the map is left unchanged, but the flag below is still set.
        if (s == 200) {
            if (bindingInfos != null && bindingInfos.length > 0) {
                for (BindingInfo bindingInfo : bindingInfos) {
                    if (bindingInfo != null) {
                        // put replaces an existing key, so if a device appears twice the last
                        // entry's contract wins; entries from earlier calls are never removed
                        // here.
                        MainActivity.subscriptionMap.put(bindingInfo.Device, bindingInfo.Contract);
                    } else {
                        Log.w("SmartHome", "MainActivity - 1.No any subscription");
                    }
                }
            } else {
                Log.w("SmartHome", "MainActivity - 2.No any subscription");
            }
        }

        activity.subscriptionPending = true;
        Objects.toString(MainActivity.subscriptionMap);
    }

    @Override
    public void OnFail(String s, int i) {
        activity.subscriptionPending = true;
        // messageDialog must already exist, since isShowing is called on it without a null check.
        if (activity.messageDialog.isShowing()) {
            activity.messageDialog.dismiss();
        }
        Log.e("SmartHome", "MainActivity - checkAccountSubscription -> fail s:" + s + " i:" + i);
        if (i == 500) {
            // This dialog is built and shown directly on the thread that calls OnFail, not posted
            // through runOnUiThread.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.notice);
            builder.setMessage(R.string.server_maintenance);
            builder.setNegativeButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.setCancelable(false);
            AlertDialog alertDialog = builder.show();
            alertDialog.setCanceledOnTouchOutside(false);
        } else {
            // obtainMessage ties the message to this handler; the handler gives the meaning of
            // what = 4.
            Message msg = activity.handler.obtainMessage();
            msg.what = 4;
            activity.handler.sendMessage(msg);
        }
    }
}
