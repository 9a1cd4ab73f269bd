/*
 * Timer task that steps the volume icon through three levels each time it runs, so scheduling it
 * repeatedly makes the icon cycle. The level is read on the timer thread and kept in a final local
 * before the UI post. As a result, the icon shows the value from before this run's increment.
 */
package app.live;

import android.widget.ImageButton;

import com.evlanex.koda.Light_Cam.Grouping.FourSplitLiveViewActivity;
import com.evlanex.koda.R;

import java.util.TimerTask;

public class FourSplitVolumeIconCycler extends TimerTask {
    public final ImageButton volumeButton;
    public final FourSplitLiveViewActivity activity;

    public FourSplitVolumeIconCycler(FourSplitLiveViewActivity activity, ImageButton volumeButton) {
        this.activity = activity;
        this.volumeButton = volumeButton;
    }

    public void run() {
        final int level = activity.volumeCounter;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A level outside 0 to 2 matches no case and leaves the icon as it was.
                switch (level) {
                    case 0:
                        volumeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.baseline_volume_0_white_24));
                        break;
                    case 1:
                        volumeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.baseline_volume_1_white_24));
                        break;
                    case 2:
                        volumeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.baseline_volume_2_white_24));
                        break;
                }
            }
        });
        // The counter cycles 0, 1, 2, 0: after level 2 it becomes 3 and is wrapped back to 0.
        activity.volumeCounter++;
        if (activity.volumeCounter > 2) {
            activity.volumeCounter = 0;
        }
    }
}
