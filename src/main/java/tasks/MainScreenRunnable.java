package tasks;

import com.evlanex.koda.LoginActivity;

/**
 * Runs after the login screen has handed on to the camera list: the network probe of the
 * finished login screen is stopped.
 */
public final class MainScreenRunnable implements Runnable {

    public final LoginActivity activity;

    public MainScreenRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.timer != null) {
            activity.timer.cancel();
            activity.timer = null;
        }
    }
}
