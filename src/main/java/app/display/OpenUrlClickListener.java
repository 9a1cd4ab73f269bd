package app.display;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.evlanex.koda.MainActivity;

/**
 * OpenUrlClickListener represents a View.OnClickListener to open
 * a url on an activity
 * */
public class OpenUrlClickListener implements View.OnClickListener{

  public final MainActivity activity;

  public OpenUrlClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // Leaves fullscreen before the dialog closes and the URL is handed to another app.
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    activity.adDialog.dismiss();
    // adDialog must be non-null when the click arrives. Clearing it shows that no dialog is
    // open.
    activity.adDialog = null;
    final String url = activity.savedText;
    final Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    activity.startActivity(intent);
    // Emptying the message after the launch marks it as handled.
    activity.jpushMessage = "";
  }
}
