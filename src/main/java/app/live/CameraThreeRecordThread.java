/*
 * Starts recording camera 3 into filePath on its own thread and, if the camera accepts, schedules
 * a one-second timer that advances the activity's recordMinute3 and recordSecond3 counters, shows
 * them in recordTimeText3 and stops recording at three minutes. The counters and the label are
 * changed only on the activity's uiHandler.
 */
package app.live;

import com.evlanex.koda.Light_Cam.Grouping.TwoSplitLiveViewActivity;

import java.util.Timer;
import java.util.TimerTask;

public class CameraThreeRecordThread extends Thread {
    public final TwoSplitLiveViewActivity activity;
    public final String filePath;

    public CameraThreeRecordThread(TwoSplitLiveViewActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    public void run() {
        boolean isRecording = TwoSplitLiveViewActivity.mCamera3.startRecording(filePath, true);
        if (isRecording) {
            // A timer already in recordTimer3 means one is counting, so a repeated start keeps the
            // running count instead of scheduling a second task.
            if (activity.recordTimer3 == null) {
                activity.recordTimer3 = new Timer();
                activity.recordMinute3 = 0;
                activity.recordSecond3 = 0;
                TimerTask recordTask = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask.run executes on the Timer's own thread, so the counter change
                        // and the TextView update are posted to the UI thread.
                        activity.uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.recordMinute3++;
                                // recordMinute3 counts ticks and carries into recordSecond3 at 60,
                                // so 75 ticks read "01:15". Recording stops at tick 180.
                                if (activity.recordMinute3 >= 60) {
                                    activity.recordSecond3++;
                                    activity.recordMinute3 = 0;
                                    // stop automatically after three minutes
                                    if (activity.recordSecond3 >= 3) {
                                        TwoSplitLiveViewActivity.stopRecording(activity, TwoSplitLiveViewActivity.mCamera3, activity.videoRecordButton3, activity.recordTimeText3, activity.recordTimer3, activity.recording3);
                                        // At tick 180 recordSecond3 reaches 3, the recording is
                                        // stopped and the counter reset, so the label set below
                                        // reads "00:00".
                                        activity.recordSecond3 = 0;
                                    }
                                }
                                activity.recordTimeText3.setText(String.format("%02d:%02d", activity.recordSecond3, activity.recordMinute3));
                            }
                        });
                    }
                };
                activity.recordTimer3.schedule(recordTask, 100, 1000);
            }
        }
    }
}
