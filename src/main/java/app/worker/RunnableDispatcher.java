package app.worker;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;

import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.source.hls.HlsSampleStreamWrapper;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.R;

import app.listeners.LiveViewConfirmListener;
import app.listeners.LiveViewRetryListener;

/**
 * A class representing a folded runnable anonymous class.
 *
 * <p>Represents a {@link Runnable} anonymous class.
 */
public final class RunnableDispatcher implements Runnable {

    /**
     * Each constructor fixes type to match its target's class, so the cast in each case always
     * holds. Type 6 falls into default.
     */
    @Override
    public final void run() {
        switch (type) {
            case 0:
                UnusedAppServiceConnection connection = (UnusedAppServiceConnection) target;
                // bound is cleared before unbinding, so running this twice throws here instead of
                // unbinding again.
                if (!connection.bound) {
                    throw new IllegalStateException("bindService must be called before unbind");
                }
                connection.bound = false;
                connection.context.unbindService(connection);
                return;
            case 1:
                ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) target;
                // Marks the bar dismissed and cancels any pending delayed show so it can't
                // reappear after being hidden.
                progressBar.mDismissed = true;
                progressBar.removeCallbacks(progressBar.mDelayedShow);
                progressBar.mPostedShow = false;
                long diff = System.currentTimeMillis() - progressBar.mStartTime;
                // Once shown, the bar stays visible for at least 500 ms. mStartTime of -1 means it
                // was never shown, so it hides at once. Example: shown 200 ms ago gives a hide
                // posted for 300 ms later.
                if (diff >= 500 || progressBar.mStartTime == -1) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    // Only one delayed hide is queued at a time.
                    if (!progressBar.mPostedHide) {
                        progressBar.postDelayed(progressBar.mDelayedHide, 500 - diff);
                        progressBar.mPostedHide = true;
                    }
                }
                return;
            case 2:
                ((DownloadService.c_2) target).b();
                return;
            case 3:
                ((HlsSampleStreamWrapper) target).i();
                return;
            case 4:
                ((SsMediaSource) target).startLoadingManifest();
                return;
            case 5:
                DefaultTimeBar timeBar = (DefaultTimeBar) target;
                timeBar.stopScrubbing(false);
                return;
            // Type 6 formats the camera name into the message. The positive button is labelled
            // "no" and the negative "yes", each with its own listener. The dialog can't be
            // dismissed by back or by touching outside.
            default:
                LiveViewActivity.BackClickListener listener = (LiveViewActivity.BackClickListener) target;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(listener.owner);
                String message = String.format(listener.owner.getString(R.string.live_view_light_on_always_message), listener.owner.mCamera.getName());
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton(listener.owner.getString(R.string.no), new LiveViewConfirmListener(listener));
                alertDialog.setNegativeButton(listener.owner.getString(R.string.yes), new LiveViewRetryListener(listener));
                alertDialog.setCancelable(false);
                AlertDialog alert = alertDialog.show();
                alert.setCanceledOnTouchOutside(false);
        }
    }

    public final Object target;
    public final int type;

    public RunnableDispatcher(ContentLoadingProgressBar target) {
        this.type = 1;
        this.target = target;
    }

    public RunnableDispatcher(DownloadService.c_2 target) {
        this.type = 2;
        this.target = target;
    }

    public RunnableDispatcher(HlsSampleStreamWrapper target) {
        this.type = 3;
        this.target = target;
    }

    public RunnableDispatcher(SsMediaSource target) {
        this.type = 4;
        this.target = target;
    }

    public RunnableDispatcher(DefaultTimeBar target) {
        this.type = 5;
        this.target = target;
    }

    public RunnableDispatcher(LiveViewActivity.BackClickListener target) {
        this.type = 6;
        this.target = target;
    }

    public RunnableDispatcher(UnusedAppServiceConnection target) {
        this.type = 0;
        this.target = target;
    }
}
