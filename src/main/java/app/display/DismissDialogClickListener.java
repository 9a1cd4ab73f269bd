package app.display;

import android.view.View;
import android.view.WindowManager;

import com.evlanex.koda.MainActivity;

/**
 * DismissDialogClickListener represents a dialog listener for an activity
 * to dismiss a dialog
 * */
public class DismissDialogClickListener implements View.OnClickListener {

  public final MainActivity activity;

  public DismissDialogClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    // The same teardown as OpenUrlClickListener without opening a URL. adDialog must be
    // non-null here.
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    activity.adDialog.dismiss();
    activity.adDialog = null;
    // An empty message marks the notification as handled.
    activity.jpushMessage = "";
  }
}
