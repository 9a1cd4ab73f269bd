/*
 * Resets one camera's record controls after recording stops: the button gets the camera-off icon
 * and the elapsed-time label is hidden.
 */
package app.live;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlanex.koda.Light_Cam.Grouping.TwoSplitLiveViewActivity;
import com.evlanex.koda.R;

public class RecordStopUiRunnable implements Runnable {
    public final ImageButton button;
    public final TextView timeView;
    public final TwoSplitLiveViewActivity activity;

    public RecordStopUiRunnable(TwoSplitLiveViewActivity activity, ImageButton button, TextView timeView) {
        this.activity = activity;
        this.button = button;
        this.timeView = timeView;
    }

    public void run() {
        button.setImageDrawable(activity.getResources().getDrawable(R.drawable.baseline_videocam_off_white_24));
        // INVISIBLE rather than GONE keeps the label's space in the layout, so the surrounding
        // views keep their positions.
        timeView.setVisibility(View.INVISIBLE);
    }
}
