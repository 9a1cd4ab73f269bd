/*
 * Releases the split view's cameras in the order 1, 2, then 3. Camera 3 is released only when the
 * activity's cameraCount is exactly 3.
 */
package app.live;

import com.evlanex.koda.Light_Cam.Grouping.SplitLiveViewActivity;

public class SplitCameraStopper implements Runnable {
    public final SplitLiveViewActivity activity;

    public SplitCameraStopper(SplitLiveViewActivity activity) {
        this.activity = activity;
    }

    public void run() {
        SplitLiveViewActivity.releaseCamera(activity, activity.mCamera1);
        SplitLiveViewActivity.releaseCamera(activity, activity.mCamera2);
        // Any other count skips camera 3.
        if (activity.cameraCount == 3)
            SplitLiveViewActivity.releaseCamera(activity, activity.mCamera3);
    }
}
