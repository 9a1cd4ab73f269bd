/*
 * Download callback for FNPlayerActivity: status 0 switches the player to local playback and shows
 * the play and export buttons, while any other status logs it, runs handleDownloadFailure and
 * sends what 9999 to messageHandler.
 */
package app.listeners;

import android.os.Message;
import android.util.Log;
import android.view.View;

import com.evlanex.koda.Light_Cam.DeviceList.FNPlayerActivity;
import com.evlanex.koda.Light_Cam.DeviceList.IVideoDownloadCallback;

public class LocalPlaybackDownloadCallback implements IVideoDownloadCallback {

    public final FNPlayerActivity activity;

    public LocalPlaybackDownloadCallback(FNPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getVideoDownloadStatus(int status) {
        Message message;
        if (status == 0) {
            // runOnUiThread runs this at once on the UI thread or queues it from any other thread,
            // as the buttons are views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.playbackType = "LocalPlayback";
                    activity.isDownloading = false;
                    activity.downloadFinished = true;
                    activity.playButton.setVisibility(View.VISIBLE);
                    activity.exportButton.setVisibility(View.VISIBLE);
                    String tag = activity.logTag;
                }
            });
            return;
        }
        // On failure isDownloading is cleared on the calling thread, not through the UI thread.
        activity.isDownloading = false;
        Log.e(activity.logTag, activity.logPrefix + "download fail -> status:" + status);
        FNPlayerActivity.handleDownloadFailure(activity);
        // Once the activity is destroyed no message is sent, but handleDownloadFailure has already
        // run.
        if (activity.isDestroyed()) {
            return;
        }
        message = activity.messageHandler.obtainMessage();
        message.what = 9999;
        activity.messageHandler.sendMessage(message);
    }
}
