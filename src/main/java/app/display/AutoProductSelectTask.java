/*
 * Timer task that waits until MainActivity.loadDeviceFinish and activity.subscriptionPending are
 * both true. It then cancels and clears the activity's pollTimer, resets accountChecked, and opens
 * LightCam if that product is selected and LightCam entry is not already under way.
 */
package app.display;

import android.util.Log;

import com.evlanex.koda.MainActivity;

import java.util.TimerTask;

/**
 * AutoProductSelectTask opens the LightCam product once the devices have loaded
 */
public class AutoProductSelectTask extends TimerTask {

  public final MainActivity activity;

  public AutoProductSelectTask(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    if (MainActivity.loadDeviceFinish && activity.subscriptionPending) {
      activity.pollTimer.cancel();
      activity.accountChecked = false;
      if (activity.pollTimer != null) {
        activity.pollTimer = null;
      }
      // The timer is already cancelled before this return, so no later run retries opening
      // LightCam.
      if (activity.lightCamEntering) {
        Log.e("SmartHome" , "MainActivity - autoIntoProductSelect -> return");
        return;
      }
      if (activity.selectedProduct != null && activity.selectedProduct.equals(MainActivity.PRODUCT_SELECT_LIGHTCAM)) {
        activity.openLightCam();
      }
    }
  }
}
