package app.listeners;

import android.widget.ImageView;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;

public final class LiveViewImageUtils {
    /**
     * drawableRes must be a valid drawable resource id in the activity's resources.
     */
    public static void applyImageDrawable(LiveViewActivity liveViewActivity, int drawableRes, ImageView imageView) {
        imageView.setImageDrawable(liveViewActivity.getResources().getDrawable(drawableRes));
    }
}
