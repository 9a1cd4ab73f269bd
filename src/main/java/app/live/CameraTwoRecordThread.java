/*
 * Starts recording camera 2 into filePath on its own thread and, if the camera accepts, schedules
 * a one-second timer that advances the activity's recordMinute2 and recordSecond2 counters, shows
 * them in recordTimeText2 and stops recording at three minutes. The counters and the label are
 * changed only on the activity's uiHandler.
 */
package app.live;

import com.evlanex.koda.Light_Cam.Grouping.TwoSplitLiveViewActivity;

import java.util.Timer;
import java.util.TimerTask;

public class CameraTwoRecordThread extends Thread {
    public final TwoSplitLiveViewActivity activity;
    public final String filePath;

    public CameraTwoRecordThread(TwoSplitLiveViewActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    public void run() {
        boolean isRecording = TwoSplitLiveViewActivity.mCamera2.startRecording(filePath, true);
        if (isRecording) {
            // A timer already in recordTimer2 means one is counting, so a repeated start keeps the
            // running count instead of scheduling a second task.
            if (activity.recordTimer2 == null) {
                activity.recordTimer2 = new Timer();
                activity.recordMinute2 = 0;
                activity.recordSecond2 = 0;
                TimerTask recordTask = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask.run executes on the Timer's own thread, so the counter change
                        // and the TextView update are posted to the UI thread.
                        activity.uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.recordMinute2++;
                                // recordMinute2 counts ticks and carries into recordSecond2 at 60,
                                // so 75 ticks read "01:15". Recording stops at tick 180.
                                if (activity.recordMinute2 >= 60) {
                                    activity.recordSecond2++;
                                    activity.recordMinute2 = 0;
                                    // stop automatically after three minutes
                                    if (activity.recordSecond2 >= 3) {
                                        TwoSplitLiveViewActivity.stopRecording(activity, TwoSplitLiveViewActivity.mCamera2, activity.videoRecordButton2, activity.recordTimeText2, activity.recordTimer2, activity.recording2);
                                        // At tick 180 recordSecond2 reaches 3, the recording is
                                        // stopped and the counter reset, so the label set below
                                        // reads "00:00".
                                        activity.recordSecond2 = 0;
                                    }
                                }
                                activity.recordTimeText2.setText(String.format("%02d:%02d", activity.recordSecond2, activity.recordMinute2));
                            }
                        });
                    }
                };
                activity.recordTimer2.schedule(recordTask, 100, 1000);
            }
        }
    }
}
