/*
 * Logs out from LightCamViewActivity: starts LoginActivity as the root of a cleared task with a
 * logout flag and the current token in its extras, then quits the activity, deletes the cookie and
 * exits the process.
 */
package app.listeners;

import android.content.Intent;
import android.os.Bundle;

import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.evlanex.koda.LoginActivity;
import com.evlanex.koda.PelnozaMethed;

public class LogoutTask implements Runnable {

    public final LightCamViewActivity activity;

    public LogoutTask(LightCamViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, LoginActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // CLEAR_TASK works only with NEW_TASK; together they make LoginActivity the only activity
        // in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putBoolean("logout", true);
        // mApp is filled on demand from the Application, cast to PelnozaMethed, so the token can
        // be read even if it was never set.
        if (activity.mApp == null)
            activity.mApp = (PelnozaMethed) activity.getApplication();
        bundle.putString("token", activity.mApp.getToken());
        intent.putExtras(bundle);
        activity.startActivity(intent);

        activity.quit();
        LightCamViewActivity.deleteCookie();
        System.exit(0);

        if (activity.messageDialog2.isShowing()) {
            activity.messageDialog2.dismiss();
        }
    }
}
