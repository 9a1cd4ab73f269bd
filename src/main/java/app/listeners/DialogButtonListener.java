/*
 * Click listener whose action is fixed by the constructor that built it: type 0 holds a
 * LiveViewActivity and stops its session, type 1 holds a LoginActivity and schedules
 * DelayedLoginTask. The target is stored as Object and cast back in onClick by type.
 */
package app.listeners;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import app.tasks.DelayedLoginTask;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.LoginActivity;
import com.evlanex.koda.R;

import java.util.Objects;

public final class DialogButtonListener implements View.OnClickListener {
  public final int type;

  public final Object target;

  public final Dialog dialog;

  public DialogButtonListener(LiveViewActivity liveViewActivity, Dialog dialog) {
    this.type = 0;
    this.target = liveViewActivity;
    this.dialog = dialog;
  }

  public DialogButtonListener(LoginActivity loginActivity, Dialog dialog) {
    this.type = 1;
    this.target = loginActivity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    switch (this.type) {
      default: {
        LoginActivity loginActivity = (LoginActivity) this.target;
        Objects.requireNonNull(loginActivity);
        this.dialog.dismiss();
        // The processing message is shown only if not already up, so a repeated click does not
        // show it again.
        if(!loginActivity.messageDialog.isShowing()){
            loginActivity.messageDialog.tvTips.setText(loginActivity.getString(R.string.processing));
            loginActivity.messageDialog.show();
        }
        (new Handler()).postDelayed(new DelayedLoginTask(loginActivity), 5000L);
        break;
      }
      case 0: {
        LiveViewActivity liveViewActivity = (LiveViewActivity) this.target;
        liveViewActivity.stopSession();
        this.dialog.dismiss();
        break;
      }
    }
  }
}
