/*
 * Confirm button of the live-view rename dialog: a non-empty typed name becomes a one-key JSON
 * body, sent with the session token and the shown camera's UID, and the response listener is given
 * the name so the reply can use it.
 */
package dialogs;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.Light_Cam.DeviceList.UpdateDeviceResponseListener;
import com.evlanex.koda.PelnozaMethed;
import com.evlanex.koda.TUTK_Class.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live-view twin of RenameConfirmListener: sends the new nickname to the cloud service and closes
 * the dialog without waiting for the reply, which UpdateDeviceResponseListener handles.
 */
public final class DeviceNameConfirmListener implements View.OnClickListener {

    public final LiveViewActivity.DeviceNameClickListener listener;
    public final EditText nameField;
    public final AlertDialog dialog;

    public DeviceNameConfirmListener(LiveViewActivity.DeviceNameClickListener listener, EditText nameField, AlertDialog dialog) {
        this.listener = listener;
        this.nameField = nameField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String newName = nameField.getText().toString();

        // An empty field leaves the dialog open and sends nothing; a name of only spaces still
        // passes.
        if (newName.length() == 0) {
            return;
        }

        LiveViewActivity activity = listener.activity;
        // The cast assumes the application is a PelnozaMethed, which supplies the cloud client and
        // token used below.
        PelnozaMethed appData = (PelnozaMethed) activity.getApplication();

        JSONObject params = new JSONObject();
        try {
            params.put(AppInfo.DEV_NICKNAME, newName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        appData.vs3Method.updateDevice(appData.getToken(), activity.mCamera.getUID(), params.toString(), new UpdateDeviceResponseListener(listener, newName));

        dialog.dismiss();
    }
}
