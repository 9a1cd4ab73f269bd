/*
 * Applies a successful rename on the UI thread. It shows the new name and updates the shared
 * camera object, then clears MainActivity's camera and device lists and broadcasts
 * MainActivityLoadDevice. A timer then runs ReloadPollTask, whose DismissLoadingRunnable ends the
 * loading state once reloading finishes.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.content.Intent;
import android.widget.Toast;

import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;

import java.util.Timer;

public class UpdateNameUiRunnable implements Runnable
{
    public final UpdateDeviceCallback updateDeviceCallback;

    public UpdateNameUiRunnable(UpdateDeviceCallback updateDeviceCallback)
    {
        this.updateDeviceCallback = updateDeviceCallback;
    }

    @Override
    public void run()
    {
        updateDeviceCallback.renameConfirmListener.settingActivity.deviceNameView.setText(updateDeviceCallback.newName);
        SettingListActivity.mCamera.setName(updateDeviceCallback.newName);

        Toast.makeText(updateDeviceCallback.renameConfirmListener.settingActivity,
                updateDeviceCallback.renameConfirmListener.settingActivity.getString(R.string.live_view_modify_name_finish),
                Toast.LENGTH_SHORT).show();

        if(MainActivity.CameraList != null)
            MainActivity.CameraList.clear();

        if(MainActivity.DeviceList != null)
            MainActivity.DeviceList.clear();

        Intent intent = new Intent("MainActivityLoadDevice");
        updateDeviceCallback.renameConfirmListener.settingActivity.sendBroadcast(intent);
        LightCamViewActivity.firstLoading = false;

        Timer timer = new Timer();
        // The first check runs after 100 ms and then every 500 ms. The timer keeps running until
        // DismissLoadingRunnable cancels it, so the loading dialog stays up while the lists
        // reload.
        timer.schedule(new ReloadPollTask(this, timer), 100, 500);
    }
}
