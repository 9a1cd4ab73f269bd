/*
 * Holds the handler whose token refresh failed, the HTTP status and the page path, and acts on
 * them when run. A destroyed activity is left alone; otherwise an open message dialog is closed
 * first, and any status other than 401 or 500 only reloads the page.
 */
package auth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.CookieManager;

import com.evlanex.koda.LoginActivity;
import com.evlanex.koda.R;

import app.display.LoginResultHandler;

/**
 * Runs on the UI thread when the token refresh fails: the login page (path under the domain) is
 * shown again. 401 also drops the web session's cookies; 500 shows the maintenance notice.
 */
public final class LoginFailRunnable implements Runnable {

    public final LoginResultHandler handler;
    public final int code;
    public final String path;

    public LoginFailRunnable(LoginResultHandler handler, int code, String path) {
        this.handler = handler;
        this.code = code;
        this.path = path;
    }

    @Override
    public void run() {
        LoginActivity activity = handler.activity;
        if (activity.isDestroyed()) return;
        if (activity.messageDialog.isShowing()) activity.messageDialog.dismiss();
        if (code == 401) {
            CookieManager.getInstance().removeAllCookie();
        } else if (code == 500) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.notice);
            builder.setMessage(R.string.server_maintenance);
            builder.setNegativeButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // With cancel turned off, only the OK button closes the notice. The page load below
            // still starts at once, because show does not wait for the user.
            builder.setCancelable(false);
            builder.show();
        }
        activity.webView.loadUrl(activity.pelnozaSettings.getDomain() + path);
    }
}
