/*
 * Dialog button handler that reaches the login activity through the LoginCallback's parent
 * request. It loads pelnozaSettings.getDomain() plus path into that activity's WebView, then
 * dismisses the dialog.
 */
package app.display;

import android.content.DialogInterface;

import com.evlanex.koda.LoginActivity;

/**
 * LoadUrlClickListener represents a DialogInterface listener used to load a URL on an activity.
 * */
public final class LoadUrlClickListener implements DialogInterface.OnClickListener {

  public final LoginActivity.LoginRequest.LoginCallback owner;
  public final String path;

  public LoadUrlClickListener(LoginActivity.LoginRequest.LoginCallback owner, String path) {
    this.owner = owner;
    this.path = path;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    LoginActivity.LoginRequest.LoginCallback listener = owner;
    String redirectPath = path;
    // The two strings are joined with no separator, so path must carry any leading slash the
    // domain lacks.
    listener.parent.activity.webView.loadUrl(
            listener.parent.activity.pelnozaSettings.getDomain() +redirectPath);
    dialog.dismiss();
  }
}
