/*
 * Turns off sound and recording in the four-way split view, checking cameras 1 to 3 in order. Each
 * group of checks is an else-if chain, so each run stops at most one camera's sound and resets at
 * most one camera's recording.
 */
package app.live;

import com.evlanex.koda.Light_Cam.Grouping.FourSplitLiveViewActivity;

public class FourSplitRecordingUpdater implements Runnable {
    public final FourSplitLiveViewActivity activity;

    public FourSplitRecordingUpdater(FourSplitLiveViewActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Example: with soundOn1 and soundOn2 both true, only camera 1's sound is stopped in this
        // run.
        if (activity.soundOn1) {
            FourSplitLiveViewActivity.stopSound(activity, FourSplitLiveViewActivity.mCamera1, activity.soundButton1, activity.soundOn1);
        } else if (activity.soundOn2) {
            FourSplitLiveViewActivity.stopSound(activity, FourSplitLiveViewActivity.mCamera2, activity.soundButton2, activity.soundOn2);
        } else if (activity.soundOn3) {
            FourSplitLiveViewActivity.stopSound(activity, FourSplitLiveViewActivity.mCamera3, activity.soundButton3, activity.soundOn3);
        }

        // This chain does not depend on the sound chain above, so one run can stop one camera's
        // sound and reset another camera's recording.
        if (activity.recording1) {
            FourSplitLiveViewActivity.resetRecording(activity, FourSplitLiveViewActivity.mCamera1, activity.recordButton1, activity.recordTimeText1, activity.recordTimer1, activity.recording1);
        } else if (activity.recording2) {
            FourSplitLiveViewActivity.resetRecording(activity, FourSplitLiveViewActivity.mCamera2, activity.recordButton2, activity.recordTimeText2, activity.recordTimer2, activity.recording2);
        } else if (activity.recording3) {
            FourSplitLiveViewActivity.resetRecording(activity, FourSplitLiveViewActivity.mCamera3, activity.recordButton3, activity.recordTimeText3, activity.recordTimer3, activity.recording3);
        }
    }
}
