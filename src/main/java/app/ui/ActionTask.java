package app.ui;

import android.widget.Toast;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.firebase.installations.FirebaseInstallations;
import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity.IOCtrlMessageHandler;
import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity.RemoveDeviceRequest.DeleteDeviceResponseListener;
import com.evlanex.koda.R;

/**
 * Uses the same dispatch as CallbackTask, but with its own kind numbers. The listener constructor
 * uses kind 8 even though it is declared first.
 */
@SuppressWarnings("ALL")
public final class ActionTask implements Runnable {

    public final int kind;
    public final Object target;

    public ActionTask(final DeleteDeviceResponseListener listener) {
        this.kind = 8;
        this.target = listener;
    }

    public ActionTask(final ContentLoadingProgressBar progress) {
        this.kind = 0;
        this.target = progress;
    }

    public ActionTask(final FontRequestEmojiCompatConfig.a_2 metadataLoader) {
        this.kind = 1;
        this.target = metadataLoader;
    }

    public ActionTask(final DashMediaSource source) {
        this.kind = 2;
        this.target = source;
    }

    public ActionTask(final StyledPlayerControlView view) {
        this.kind = 3;
        this.target = view;
    }

    public ActionTask(final com.google.android.exoplayer2.ui.b_2 controller) {
        this.kind = 4;
        this.target = controller;
    }

    public ActionTask(final FirebaseInstallations installation) {
        this.kind = 5;
        this.target = installation;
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
            // Clears b and a, then hides the bar. 8 is View.GONE, so the bar takes no layout
            // space.
            case 0:
                final ContentLoadingProgressBar progress =
                        ((ContentLoadingProgressBar) target);
                progress.b = false;
                progress.a = -1L;
                progress.setVisibility(8);
                break;
            case 1:
                ((FontRequestEmojiCompatConfig.a_2) target).b();
                break;
            case 2:
                ((DashMediaSource) target).e(false);
                break;
            case 3:
                ((StyledPlayerControlView) target).m();
                break;
            case 4:
                ((com.google.android.exoplayer2.ui.b_2) target).m();
                break;
            case 5:
                ((FirebaseInstallations) target).a(false);
                break;
            case 6:
                ((LightCamViewActivity) target).refreshDeviceList();
                ((LightCamViewActivity) target).stopLoadingLayout();
                break;
            case 7:
                final IOCtrlMessageHandler handler = ((IOCtrlMessageHandler) target);
                // readCSV gets the timezone text currently shown, and only then is the list view
                // flipped in.
                handler.activity.preferences.readCSV(
                        handler.activity.timezoneText.getText().toString());
                LiveViewActivity.flipViewIn(handler.activity, handler.activity.timezoneListView);

                break;
            case 8:
                final DeleteDeviceResponseListener listener =
                        ((DeleteDeviceResponseListener) target);
                // The flag is set and the toast is shown before the session stops.
                listener.owner.activity.isAuxiliaryEnabled = true;
                Toast.makeText(listener.owner.activity,
                        listener.owner.activity.getString(
                                R.string.live_view_remove_device_finish),
                        Toast.LENGTH_LONG).show();

                listener.owner.activity.stopSession();
                break;
            default:
                break;
        }
    }

}
