package app.tasks;

import com.evlanex.koda.LoginActivity;

/**
 * Posted 5 s after the no-network dialog's button: starts the login screen's network probe again.
 */
public final class DelayedLoginTask implements Runnable {

    public final LoginActivity activity;

    public DelayedLoginTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isDestroyed()) activity.checkNetwork();
    }
}
