/*
 * Packages one of three deferred UI actions as a Runnable. Each constructor records a numeric kind
 * together with the object to act on, and run() switches on that kind to cast the target back and
 * reach the activity it works on. Kind and target are final, so one instance always performs the
 * same action.
 */
package app.ui;

import android.widget.Toast;

import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity.IOCtrlMessageHandler;
import com.evlanex.koda.Light_Cam.DeviceList.DeleteDeviceResponseListener;
import com.evlanex.koda.R;

@SuppressWarnings("ALL")
public final class ActionTask implements Runnable {

    /**
     * Kind codes are 6 for a LightCamViewActivity, 7 for an IOCtrlMessageHandler and 8 for a
     * DeleteDeviceResponseListener; run() relies on this pairing for its casts.
     */
    public final int kind;
    public final Object target;

    public ActionTask(final DeleteDeviceResponseListener listener) {
        this.kind = 8;
        this.target = listener;
    }

    public ActionTask(final LightCamViewActivity activity) {
        this.kind = 6;
        this.target = activity;
    }

    public ActionTask(final IOCtrlMessageHandler handler) {
        this.kind = 7;
        this.target = handler;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6:
                ((LightCamViewActivity) target).refreshDeviceList();
                ((LightCamViewActivity) target).stopLoadingLayout();
                break;
            case 7:
                final IOCtrlMessageHandler handler = ((IOCtrlMessageHandler) target);
                // The current timezoneText contents are handed to readCSV before the list view is
                // flipped in.
                handler.activity.timezoneListHelper.readCSV(
                        handler.activity.timezoneText.getText().toString());
                LiveViewActivity.flipViewIn(handler.activity, handler.activity.timezoneListView);

                break;
            case 8:
                final DeleteDeviceResponseListener listener =
                        ((DeleteDeviceResponseListener) target);
                // The flag is set and the toast shown before stopSession is called.
                listener.listener.activity.isAuxiliaryEnabled = true;
                Toast.makeText(listener.listener.activity,
                        listener.listener.activity.getString(
                                R.string.live_view_remove_device_finish),
                        Toast.LENGTH_LONG).show();

                listener.listener.activity.stopSession();
                break;
            // Only the constructors set kind, and they use just 6, 7 and 8, so this branch is not
            // reached.
            default:
                break;
        }
    }

}
