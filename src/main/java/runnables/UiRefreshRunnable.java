package runnables;

import android.view.SurfaceView;

import androidx.appcompat.app.AlertDialog;

import app.listeners.FirmwareUpgradeConfirmListener;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.Light_Cam.DeviceList.StartShowRunnable;
import com.evlanex.koda.R;

/**
 * Live-view UI steps picked by kind, one constructor each. Kind 0 restarts the stream on the soft
 * monitor in portrait (the portrait twin of LiveViewPlaybackTask type 1), kind 1 applies a
 * resized surface's layout, and kind 2 asks for confirmation before a firmware upgrade.
 */
public final class UiRefreshRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public UiRefreshRunnable(LiveViewActivity activity) {
        this.kind = 0;
        this.target = activity;
    }

    public UiRefreshRunnable(SurfaceView surfaceView) {
        this.kind = 1;
        this.target = surfaceView;
    }

    public UiRefreshRunnable(LiveViewActivity.FirmwareUpgradeClickListener listener) {
        this.kind = 2;
        this.target = listener;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                LiveViewActivity activity = (LiveViewActivity) target;
                if (activity.mCamera != null) {
                    activity.mCamera.stopListening(activity.avChannel);
                    activity.mCamera.stopShow(activity.avChannel);
                    activity.uiHandler.postDelayed(new StartShowRunnable(activity), 500L);
                }
                break;
            }
            case 1:
                ((SurfaceView) target).requestLayout();
                break;
            case 2: {
                LiveViewActivity.FirmwareUpgradeClickListener listener = (LiveViewActivity.FirmwareUpgradeClickListener) target;
                // As on the settings screen, the negative button carries the OK label and sends
                // the upgrade request; the positive one only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(listener.activity);
                builder.setTitle(R.string.attention);
                builder.setMessage(R.string.live_view_device_setting_firmware_message);
                builder.setNegativeButton(listener.activity.getString(R.string.ok), new FirmwareUpgradeConfirmListener(listener));
                builder.setPositiveButton(listener.activity.getString(R.string.cancel), null);
                builder.setCancelable(false);
                builder.show().setCanceledOnTouchOutside(false);
                break;
            }
        }
    }
}
