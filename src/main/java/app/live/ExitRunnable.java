/*
 * Turns off live sound and recording on the split view's cameras, checking cameras 1, 2 and 3 in
 * that order through the activity's soundEnabled and recording flags. Each chain is an else-if, so
 * one run stops sound on at most one camera and recording on at most one camera, in each case the
 * lowest-numbered camera whose flag is set.
 */
package app.live;

import com.evlanex.koda.Light_Cam.Grouping.TwoSplitLiveViewActivity;

public class ExitRunnable implements Runnable {
    public final TwoSplitLiveViewActivity activity;

    public ExitRunnable(TwoSplitLiveViewActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (activity.soundEnabled1) {
            TwoSplitLiveViewActivity.stopVolume(activity, TwoSplitLiveViewActivity.mCamera1, activity.videoSoundButton1, activity.soundEnabled1);
        } else if (activity.soundEnabled2) {
            TwoSplitLiveViewActivity.stopVolume(activity, TwoSplitLiveViewActivity.mCamera2, activity.videoSoundButton2, activity.soundEnabled2);
        } else if (activity.soundEnabled3) {
            TwoSplitLiveViewActivity.stopVolume(activity, TwoSplitLiveViewActivity.mCamera3, activity.videoSoundButton3, activity.soundEnabled3);
        }

        // This chain does not depend on the sound chain above, so one camera may have its sound
        // stopped and another its recording in the same run.
        if (activity.recording1) {
            TwoSplitLiveViewActivity.stopRecording(activity, TwoSplitLiveViewActivity.mCamera1, activity.videoRecordButton1, activity.recordTimeText1, activity.recordTimer1, activity.recording1);
        } else if (activity.recording2) {
            TwoSplitLiveViewActivity.stopRecording(activity, TwoSplitLiveViewActivity.mCamera2, activity.videoRecordButton2, activity.recordTimeText2, activity.recordTimer2, activity.recording2);
        } else if (activity.recording3) {
            TwoSplitLiveViewActivity.stopRecording(activity, TwoSplitLiveViewActivity.mCamera3, activity.videoRecordButton3, activity.recordTimeText3, activity.recordTimer3, activity.recording3);
        }
    }
}
