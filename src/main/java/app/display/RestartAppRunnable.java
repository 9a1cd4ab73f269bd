/*
 * Runnable that launches SplashActivity in a new task replacing the current one. It then ends the
 * process with System.exit(0), so no in-memory state from this process carries over.
 */
package app.display;

import android.content.Intent;

import com.evlanex.koda.MainActivity;
import com.evlanex.koda.SplashActivity;

/**
 * RestartAppRunnable represents a Runnable that restarts the app from the splash screen.
 * */
public class RestartAppRunnable implements Runnable {

  public final MainActivity activity;

  public RestartAppRunnable(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    Intent intent = new Intent(activity, SplashActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
    System.exit(0);
  }
}
