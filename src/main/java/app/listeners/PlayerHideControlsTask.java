/*
 * Hides the player's play and export buttons, skipping either one that is still null; INVISIBLE
 * keeps their layout space so nothing around them moves. It touches views, so it must run on the
 * UI thread.
 */
package app.listeners;

import android.view.View;

import com.evlanex.koda.Light_Cam.DeviceList.FNPlayerActivity;

public class PlayerHideControlsTask implements Runnable {

    public final FNPlayerActivity activity;

    public PlayerHideControlsTask(FNPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.playButton != null)
            activity.playButton.setVisibility(View.INVISIBLE);
        if (activity.exportButton != null)
            activity.exportButton.setVisibility(View.INVISIBLE);
            String tag = activity.logTag;
            String prefix = activity.logPrefix;
    }
}
