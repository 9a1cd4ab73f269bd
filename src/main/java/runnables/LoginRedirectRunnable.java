package runnables;

import com.evlanex.koda.LoginActivity;

/**
 * Loads the login page, given as a path under the configured domain, into the login WebView.
 */
public final class LoginRedirectRunnable implements Runnable {

    public final LoginActivity activity;
    public final String path;

    public LoginRedirectRunnable(LoginActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        activity.webView.loadUrl(activity.pelnozaSettings.getDomain() + path);
    }
}
