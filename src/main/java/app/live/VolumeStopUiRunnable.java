/*
 * Switches one camera's volume button to the muted icon; since it changes a view, it has to be run
 * on the UI thread.
 */
package app.live;

import android.widget.ImageButton;

import com.evlanex.koda.Light_Cam.Grouping.TwoSplitLiveViewActivity;
import com.evlanex.koda.R;

public class VolumeStopUiRunnable implements Runnable {
    public final ImageButton volumeButton;
    public final TwoSplitLiveViewActivity activity;

    public VolumeStopUiRunnable(TwoSplitLiveViewActivity activity, ImageButton volumeButton) {
        this.activity = activity;
        this.volumeButton = volumeButton;
    }

    public void run() {
        volumeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.baseline_volume_off_white_24));
    }
}
