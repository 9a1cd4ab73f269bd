/*
 * Click handler for a Wi-Fi password dialog in LiveViewActivity: it checks the typed length and,
 * only for 8 to 32 characters, shows a progress message and sends an IOTYPE_USER_IPCAM_SETWIFI_REQ
 * request for the chosen access point. The dialog is dismissed on every path, so a rejected
 * password needs the dialog opened again.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.tutk.avioctrldefine.AVIOCTRLDEFs;
import com.evlanex.koda.AVIOCTRLDEFs_KODA;
import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.R;

import java.util.Objects;

public final class WifiPasswordSetListener implements View.OnClickListener {
  public final LiveViewActivity activity;

  public final EditText input;

  public final AlertDialog dialog;

  public final AVIOCTRLDEFs.SWifiAp wifiAp;

  @Override
  public final void onClick(View v) {
    LiveViewActivity liveViewActivity = this.activity;
    EditText editText = this.input;
    AppCompatDialog appCompatDialog = this.dialog;
    AVIOCTRLDEFs.SWifiAp sWifiAp = this.wifiAp;
    Objects.requireNonNull(liveViewActivity);
    // Length counts characters in the EditText: 33 is rejected as too long, 7 as too short, and 8
    // through 32 pass.
    if (editText.length() > 32) {
      Toast.makeText(liveViewActivity, liveViewActivity.getText(R.string.enterWifiPassword_password_longer), Toast.LENGTH_SHORT).show();
      appCompatDialog.dismiss();
    } else if (editText.length() < 8) {
      Toast.makeText(liveViewActivity, liveViewActivity.getText(R.string.enterWifiPassword_password_less), Toast.LENGTH_SHORT).show();
      appCompatDialog.dismiss();
    } else {
      // Shown only if hidden, so a second tap does not show the message again.
      if (!liveViewActivity.messageDialog.isShowing()) {
        liveViewActivity.messageDialog.tvTips.setText(liveViewActivity
            .getString(R.string.enterWifiPassword_set_wifi));
        liveViewActivity.messageDialog.show();
      } 
      // When mCamera is null the request is skipped and only the dialog below is dismissed. The
      // request reuses the access point's ssid, mode and enctype; getBytes uses the platform
      // default charset, UTF-8 on Android, so characters outside ASCII take more than one byte
      // each.
      if (liveViewActivity.mCamera != null)
        liveViewActivity.mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, 
            AVIOCTRLDEFs_KODA.SMsgAVIoctrlSetWifiReq.parseContent(sWifiAp.ssid, 
              editText.getText().toString().getBytes(),
              sWifiAp.mode, sWifiAp.enctype)); 
      appCompatDialog.dismiss();
    } 
  }

  public WifiPasswordSetListener(LiveViewActivity activity, EditText input, AlertDialog dialog, AVIOCTRLDEFs.SWifiAp wifiAp) {
    this.activity = activity;
    this.input = input;
    this.dialog = dialog;
    this.wifiAp = wifiAp;
  }
}
