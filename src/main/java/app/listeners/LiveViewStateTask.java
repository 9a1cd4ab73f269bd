/*
 * Runnable whose type picks a state update for the live-view activity: 0 ends a snapshot, and 1 or
 * any other value stops the progress animation and hides its image.
 */
package app.listeners;

import android.widget.Toast;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.R;

public final class LiveViewStateTask
implements Runnable {
    public final int type;
    public final LiveViewActivity activity;

    public LiveViewStateTask(LiveViewActivity liveViewActivity, int type) {
        this.type = type;
        this.activity = liveViewActivity;
    }

    @Override
    public final void run() {
        switch (this.type) {
            // The default branch and case 1 do the same work, so type 1 and any unknown type
            // behave alike.
            default: {
                LiveViewActivity liveViewActivity = this.activity;
                liveViewActivity.progressAnimation.stop();
                liveViewActivity.progressImage.setVisibility(4);
                return;
            }
            case 1: {
                LiveViewActivity liveViewActivity = this.activity;
                liveViewActivity.progressAnimation.stop();
                liveViewActivity.progressImage.setVisibility(4);
                return;
            }
            case 0: 
        }
        LiveViewActivity liveViewActivity = this.activity;
        // After clearing the pending flag, the snapshot button background is restored to suit the
        // current orientation: the item colour in portrait and the circular drawable otherwise. A
        // short snapshot-finished toast follows.
        liveViewActivity.snapshotPending = false;
        if (liveViewActivity.getResources().getConfiguration().orientation == 1) {
            liveViewActivity.snapshotLayout.setBackgroundColor(liveViewActivity.getResources().getColor(R.color.KODA_ItemColor));
        } else {
            liveViewActivity.snapshotLayout.setBackground(liveViewActivity.getResources().getDrawable(R.drawable.custom_button_circle));
        }
        Toast.makeText(liveViewActivity, liveViewActivity.getString(R.string.live_view_snapshot_finish), 0).show();
    }
}
