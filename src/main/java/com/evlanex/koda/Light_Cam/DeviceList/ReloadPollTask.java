/*
 * Timer task that checks MainActivity's static reload-finished flag on each tick. Once the flag is
 * set, it posts a DismissLoadingRunnable with a 500 ms delay, and that runnable cancels the timer
 * held here.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import com.evlanex.koda.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ReloadPollTask extends TimerTask
{
    public final UpdateNameUiRunnable updateNameUiRunnable;
    public final Timer timer;

    public ReloadPollTask(UpdateNameUiRunnable updateNameUiRunnable, Timer timer)
    {
        this.updateNameUiRunnable = updateNameUiRunnable;
        this.timer = timer;
    }

    @Override
    public void run()
    {
        if (MainActivity.loadDeviceFinish)
        {
            updateNameUiRunnable.updateDeviceCallback.renameConfirmListener.settingActivity.messageHandler.postDelayed(new DismissLoadingRunnable(this), 500);
        }
    }
}
