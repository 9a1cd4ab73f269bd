/*
 * Handles the confirm button of the rename dialog. It checks the typed name, marks the activity as
 * renaming and shows the loading dialog. It then sends the nickname update to the server with an
 * UpdateDeviceCallback, which carries the name into the success and failure paths.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.evlanex.koda.R;
import com.evlanex.koda.TUTK_Class.AppInfo;
import com.evlanex.koda.PelnozaMethed;

public class RenameConfirmListener implements View.OnClickListener
{
    public final AlertDialog dialog;
    public final EditText nameField;
    public final SettingListActivity.RenameClickListener renameClickListener;
    public final SettingListActivity settingActivity;

    public RenameConfirmListener(SettingListActivity.RenameClickListener renameClickListener, SettingListActivity settingActivity, EditText newName, AlertDialog dialog)
    {
        this.nameField = newName;
        this.dialog = dialog;
        this.renameClickListener = renameClickListener;
        this.settingActivity = settingActivity;
    }

    @Override
    public void onClick(View v)
    {
        String newName = nameField.getText().toString();

        // An empty name returns early: the rename dialog stays open and nothing is sent.
        if (newName.length() == 0)
            return;

        PelnozaMethed appData = (PelnozaMethed) settingActivity.getApplication();
        // Set before the request so the back button and back key are ignored until a callback
        // clears the flag.
        settingActivity.renaming = true;

        if (!this.settingActivity.loadingDialog.isShowing())
        {
            this.settingActivity.loadingDialog.tvTitle.setVisibility(View.VISIBLE);
            this.settingActivity.loadingDialog.tvTitle.setText(settingActivity.getString(R.string.loading));
            this.settingActivity.loadingDialog.tvTips.setText("");
            this.settingActivity.loadingDialog.show();
        }

        appData.vs3Method.updateDevice(appData.getToken(), SettingListActivity.mCamera.getUID(), this.settingActivity.setParams(AppInfo.DEV_NICKNAME, newName), new UpdateDeviceCallback(this, newName));

        // The dialog closes as soon as the request is issued; the result arrives later through
        // UpdateDeviceCallback.
        dialog.dismiss();
    }
}
