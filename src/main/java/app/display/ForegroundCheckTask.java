/*
 * Timer task that looks for this app's own process among the processes reported by ActivityManager
 * and checks whether that process's importance is IMPORTANCE_FOREGROUND. If the process is found
 * and is not in the foreground, the task sets the static MainActivity.isRestartApp flag. Otherwise
 * it calls stopAppFinishTimer on the activity, and this includes the case where the process is
 * missing from the list.
 */
package app.display;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.evlanex.koda.MainActivity;

import java.util.List;
import java.util.TimerTask;

/**
 * ForegroundCheckTask checks whether this app is the foreground app.
 */
public class ForegroundCheckTask extends TimerTask {

  public final MainActivity activity;


  public ForegroundCheckTask(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    Context activityForegroundAppCheck = activity;

    String packName = MainActivity.PRODUCT_SELECT_NONE;
    ActivityManager am = (ActivityManager) activityForegroundAppCheck.getSystemService(Context.ACTIVITY_SERVICE);

    List<ActivityManager.RunningAppProcessInfo> taskInfos = am.getRunningAppProcesses();
    // true when this app's process is not in the foreground
    boolean hasForeground=false;
    for (ActivityManager.RunningAppProcessInfo taskInfo : taskInfos) {
      if (taskInfo.processName.equals(activityForegroundAppCheck.getPackageName())) {
        if(taskInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
          hasForeground=false;
        }else{
          hasForeground=true;
        }
        // Only the first process whose name equals the package name is examined.
        break;
      }
    }

    if (hasForeground) {
      MainActivity.isRestartApp=true ;
      Log.e("SmartHome" , "MainActivity - time's up....isRestartApp is true");
    } else {
      activity.stopAppFinishTimer();
    }
  }
}
