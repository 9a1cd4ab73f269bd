package runnables;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.Light_Cam.DeviceList.UpdateDeviceResponseListener;
import com.evlanex.koda.Light_Cam.Grouping.AddGroupingClass;
import com.evlanex.koda.Light_Cam.Grouping.GroupingInformation;
import com.evlanex.koda.LoginActivity;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;

import app.display.LoadUrlClickListener;
import app.listeners.LightCamFadeInListener;

/**
 * One Runnable for several screens; type records which constructor was used: 0 opens the
 * add/edit grouping page, 1 loads the logout page on the login screen, 2 shows the server
 * maintenance notice after a failed token request and reopens the login page on OK, 3 shows a
 * camera's new name in the live view after the cloud rename and reloads the device lists.
 */
public final class AddGroupingViewPusher implements Runnable {
    public final int type;

    public final Object target;

    public final Object value;

    public AddGroupingViewPusher(LightCamViewActivity activity, GroupingInformation groupSelect) {
        this.type = 0;
        this.target = activity;
        this.value = groupSelect;
    }

    public AddGroupingViewPusher(LoginActivity activity, String redirectUrl) {
        this.type = 1;
        this.target = activity;
        this.value = redirectUrl;
    }

    public AddGroupingViewPusher(LoginActivity.LoginRequest.LoginCallback callback, String url) {
        this.type = 2;
        this.target = callback;
        this.value = url;
    }

    public AddGroupingViewPusher(UpdateDeviceResponseListener listener, String deviceName) {
        this.type = 3;
        this.target = listener;
        this.value = deviceName;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: {
                LightCamViewActivity activity = (LightCamViewActivity) target;
                // A null group opens an empty page for a new group; otherwise the group is edited.
                activity.addGroupingClass = new AddGroupingClass(activity, activity.addGroupingView,
                        LightCamViewActivity.screenshotMap, (GroupingInformation) value);
                activity.addGroupingClass.productName = activity.productName;
                // The right button closes the page again (RightButtonClickListener).
                activity.lightCamRightButton.setVisibility(View.VISIBLE);
                ObjectAnimator closeToScaleX = ObjectAnimator.ofFloat(activity.addGroupingView, "scaleX", 1, 0);
                ObjectAnimator openScaleX = ObjectAnimator.ofFloat(activity.addGroupingView, "scaleX", 0, 1);
                closeToScaleX.setInterpolator(new DecelerateInterpolator());
                openScaleX.setInterpolator(new AccelerateDecelerateInterpolator());
                closeToScaleX.addListener(new LightCamFadeInListener(activity, activity.addGroupingView, openScaleX));
                closeToScaleX.setDuration(0);
                closeToScaleX.start();
                break;
            }
            case 1: {
                LoginActivity activity = (LoginActivity) target;
                // value is the URL-encoded login page the logout page returns to.
                activity.webView.loadUrl(String.format(activity.pelnozaSettings.getDomain()
                        + "/oauth/logout/?token=%s&next=%s", activity.token, value));
                activity.pelnozaSettings.removeToken();
                break;
            }
            default: {
                LoginActivity.LoginRequest.LoginCallback callback = (LoginActivity.LoginRequest.LoginCallback) target;
                LoginActivity activity = callback.parent.activity;
                if (activity.isDestroyed()) return;
                if (activity.messageDialog.isShowing()) activity.messageDialog.dismiss();
                String loginPath = activity.vendor.equals("YOUR_OPENAM_VENDOR_ID")
                        ? "/oauth/openam/login/?vendor_id=%s&pelnoza_appcb=1" : "/oauth/login/?vendor_id=%s&pelnoza_appcb=1";
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.notice);
                builder.setMessage(R.string.server_maintenance);
                builder.setNegativeButton(activity.getString(R.string.ok),
                        new LoadUrlClickListener(callback, String.format(loginPath, activity.vendor)));
                builder.setCancelable(false);
                builder.show().setCanceledOnTouchOutside(false);
                break;
            }
            case 3: {
                LiveViewActivity activity = ((UpdateDeviceResponseListener) target).listener.activity;
                String name = (String) value;
                activity.mCamera.setName(name);
                activity.deviceNameText.setText(name);
                activity.titleText.setText(name);
                Toast.makeText(activity, activity.getString(R.string.live_view_modify_name_finish), Toast.LENGTH_SHORT).show();
                // As after a rename in the settings list: the lists are rebuilt from the cloud.
                if (MainActivity.CameraList != null) MainActivity.CameraList.clear();
                if (MainActivity.DeviceList != null) MainActivity.DeviceList.clear();
                activity.sendBroadcast(new Intent("MainActivityLoadDevice"));
                break;
            }
        }
    }
}
