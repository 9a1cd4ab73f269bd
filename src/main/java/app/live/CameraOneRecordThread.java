/*
 * Starts recording camera 1 into filePath on its own thread and, if the camera accepts, schedules
 * a one-second timer that advances the activity's recordMinute1 and recordSecond1 counters, shows
 * them in recordTimeText1 and stops recording at three minutes. The counters and the label are
 * changed only on the activity's uiHandler.
 */
package app.live;

import com.evlanex.koda.Light_Cam.Grouping.TwoSplitLiveViewActivity;

import java.util.Timer;
import java.util.TimerTask;

public class CameraOneRecordThread extends Thread {
    public final TwoSplitLiveViewActivity activity;
    public final String filePath;

    public CameraOneRecordThread(TwoSplitLiveViewActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    public void run() {
        boolean isRecording = TwoSplitLiveViewActivity.mCamera1.startRecording(filePath, true);
        if (isRecording) {
            // A timer already in recordTimer1 means one is counting, so a repeated start keeps the
            // running count instead of scheduling a second task.
            if (activity.recordTimer1 == null) {
                activity.recordTimer1 = new Timer();
                activity.recordMinute1 = 0;
                activity.recordSecond1 = 0;
                TimerTask recordTask = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask.run executes on the Timer's own thread, so the counter change
                        // and the TextView update are posted to the UI thread.
                        activity.uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.recordMinute1++;
                                // recordMinute1 counts ticks and carries into recordSecond1 at 60,
                                // so 75 ticks read "01:15". Recording stops at tick 180.
                                if (activity.recordMinute1 >= 60) {
                                    activity.recordSecond1++;
                                    activity.recordMinute1 = 0;
                                    // stop automatically after three minutes
                                    if (activity.recordSecond1 >= 3) {
                                        TwoSplitLiveViewActivity.stopRecording(activity, TwoSplitLiveViewActivity.mCamera1, activity.videoRecordButton1, activity.recordTimeText1, activity.recordTimer1, activity.recording1);
                                        // At tick 180 recordSecond1 reaches 3, the recording is
                                        // stopped and the counter reset, so the label set below
                                        // reads "00:00".
                                        activity.recordSecond1 = 0;
                                    }
                                }
                                activity.recordTimeText1.setText(String.format("%02d:%02d", activity.recordSecond1, activity.recordMinute1));
                            }
                        });
                    }
                };
                activity.recordTimer1.schedule(recordTask, 100, 1000);
            }
        }
    }
}
