/*
 * Runnable whose type picks a playback step for the live-view activity: 0 hides the progress
 * image, 1 restarts the video stream, and any other value shows the progress image and starts its
 * animation.
 */
package app.listeners;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.Light_Cam.DeviceList.StartShowLaterRunnable;

public final class LiveViewPlaybackTask
implements Runnable {
    public final int type;
    public final LiveViewActivity activity;

    public LiveViewPlaybackTask(LiveViewActivity liveViewActivity, int type) {
        this.type = type;
        this.activity = liveViewActivity;
    }

    @Override
    public final void run() {
        switch (this.type) {
            default: {
                LiveViewActivity liveViewActivity = this.activity;
                liveViewActivity.progressImage.setVisibility(0);
                liveViewActivity.progressAnimation.start();
                return;
            }
            case 1: {
                LiveViewActivity liveViewActivity = this.activity;
                // With no camera nothing happens. Otherwise listening and showing stop on the same
                // channel, and a StartShowLaterRunnable is posted to the UI handler so showing
                // resumes 500 ms after the stop.
                if (liveViewActivity.mCamera != null) {
                    liveViewActivity.mCamera.stopListening(liveViewActivity.avChannel);
                    liveViewActivity.mCamera.stopShow(liveViewActivity.avChannel);
                    liveViewActivity.uiHandler.postDelayed(new StartShowLaterRunnable(liveViewActivity), 500L);
                }
                return;
            }
            case 0: 
        }
        this.activity.progressImage.setVisibility(4);
    }
}
