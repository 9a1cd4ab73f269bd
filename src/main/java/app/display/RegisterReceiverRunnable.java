/*
 * Runnable that builds a high-priority filter for JPush's NOTIFICATION_RECEIVED action and
 * initialises JPush in debug mode. It then registers myReceiver with that filter, initialises
 * JPush again with the application context, and calls registerMessageReceiver.
 */
package app.display;

import android.content.IntentFilter;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.evlanex.koda.MainActivity;

/**
 * RegisterReceiverRunnable registers a MyReceiver for JPush notifications for this Activity
 * */
public class RegisterReceiverRunnable implements Runnable{

  public final MainActivity activity;

  public RegisterReceiverRunnable(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    IntentFilter filter = new IntentFilter();
    filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    filter.addAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED");

    JPushInterface.setDebugMode(true);
    JPushInterface.init(activity);

    // Unregistering first keeps myReceiver from being registered twice. If the receiver was not
    // registered, the exception this raises is logged and ignored.
    try {
      if (activity.myReceiver != null) {
        activity.unregisterReceiver(activity.myReceiver);
      }
    } catch (Exception e) {
      Log.e("SmartHome" , "MainActivity - unRegisterWifiScanReceiver -> myReceiver is already unregistered");
    }
    activity.registerReceiver(activity.myReceiver, filter);
    JPushInterface.init(activity.getApplicationContext());
    activity.registerMessageReceiver();
  }
}
