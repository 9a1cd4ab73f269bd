/*
 * Ends the rename flow once the device list has reloaded. It stops the polling timer, closes the
 * loading dialog if it is open, and clears the renaming flag so back navigation works again.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

public class DismissLoadingRunnable implements Runnable
{
    public final ReloadPollTask reloadPollTask;

    public DismissLoadingRunnable(ReloadPollTask reloadPollTask)
    {
        this.reloadPollTask = reloadPollTask;
    }

    @Override
    public void run()
    {
        reloadPollTask.timer.cancel();
        if (reloadPollTask.updateNameUiRunnable.updateDeviceCallback.renameConfirmListener.settingActivity.loadingDialog.isShowing())
        {
            reloadPollTask.updateNameUiRunnable.updateDeviceCallback.renameConfirmListener.settingActivity.loadingDialog.dismiss();
        }
        reloadPollTask.updateNameUiRunnable.updateDeviceCallback.renameConfirmListener.settingActivity.renaming = false;
    }
}
