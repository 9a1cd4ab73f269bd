/*
 * Ends the pairing loading view and opens the screen named in the add_device preferences.
 */
package app.device.setup;

import android.content.Intent;
import android.content.SharedPreferences;

import com.evlanex.koda.Add_Device.AutoPairingActivity;
import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;

public class OpenNextScreenRunnable implements Runnable {

    public final AutoPairingActivity activity;

    public OpenNextScreenRunnable(AutoPairingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.stopLoadingLayout();
        SharedPreferences preferences = activity.getSharedPreferences("add_device", 0);
        // A missing key gives an empty string, which falls to the LightCam branch. Only the exact
        // text MainActivity selects the main screen.
        String name = preferences.getString("add_device", "");
        Intent intent;
        // Open MainActivity if that is the stored value, otherwise the LightCam view
        if (name.equals("MainActivity")) {
            intent = new Intent(activity, MainActivity.class);
        } else {
            intent = new Intent(activity, LightCamViewActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // overridePendingTransition must follow startActivity for the slide animation to apply to
        // this transition.
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
