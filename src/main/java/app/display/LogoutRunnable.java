/*
 * Runnable that starts LoginActivity in a new task that replaces the current one. The launch
 * carries extras marking a logout and holding the current token from MainActivity.mApp. It then
 * quits the activity, deletes cookies and ends the process with System.exit(0).
 */
package app.display;

import android.content.Intent;
import android.os.Bundle;

import com.evlanex.koda.LoginActivity;
import com.evlanex.koda.MainActivity;

/**
 * LogoutRunnable represents a Runnable to log out on an activity
 * */
public class LogoutRunnable implements Runnable {

  public final MainActivity activity;


  public LogoutRunnable(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    Intent intentLogout = new Intent(
            activity, LoginActivity.class);
    intentLogout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_ACTIVITY_CLEAR_TASK);

    //go to relogin
    intentLogout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Bundle bundleTemp = new Bundle();
    bundleTemp.putBoolean("logout",true);
    // The token is read here, before quit and deleteCookie run, so the login screen still receives
    // it.
    bundleTemp.putString("token",MainActivity.mApp.getToken());
    intentLogout.putExtras(bundleTemp);
    activity.startActivity(intentLogout);

    activity.quit();
    MainActivity.deleteCookie();
    System.exit(0);

    if (activity.messageDialog != null && !activity.messageDialog.isShowing() && !activity.isDestroyed()) {
      activity.messageDialog.dismiss();
    }
  }
}
