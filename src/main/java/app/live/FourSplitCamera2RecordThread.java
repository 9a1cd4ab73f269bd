/*
 * Starts recording on camera 2 of the four-way split view on this background thread, then drives
 * an elapsed-time label from a java.util.Timer. Each tick posts to the activity's mainHandler, so
 * the counters held on the activity and the label are updated on that handler's thread. After
 * three full rollovers of the tick counter, FourSplitLiveViewActivity.resetRecording is called
 * with camera 2's button, label and timer.
 */
package app.live;

import com.evlanex.koda.Light_Cam.Grouping.FourSplitLiveViewActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FourSplitCamera2RecordThread extends Thread {
    public final String filePath;
    public final FourSplitLiveViewActivity activity;

    public FourSplitCamera2RecordThread(FourSplitLiveViewActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    public void run() {
        // The recording start happens on this thread, and only a true result sets up the counter.
        boolean isRecording = FourSplitLiveViewActivity.mCamera2.startRecording(filePath, true);
        if (isRecording) {
            // If recordTimer2 is already set, no new task is scheduled, so ticks are never counted
            // twice by two tasks.
            if (activity.recordTimer2 == null) {
                activity.recordTimer2 = new Timer();
                activity.recordMinutes2 = 0;
                activity.recordSeconds2 = 0;
                TimerTask recordTask = new TimerTask() {
                    @Override
                    public void run() {
                        activity.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.recordMinutes2++;
                                // recordMinutes2 holds ticks and carries into recordSeconds2 every
                                // 60. For example, tick 120 reads 02:00, and tick 180 makes
                                // recordSeconds2 equal 3, which resets the recording and zeroes
                                // recordSeconds2.
                                if (activity.recordMinutes2 >= 60) {
                                    activity.recordSeconds2++;
                                    activity.recordMinutes2 = 0;
                                    // stop automatically after three minutes
                                    if (activity.recordSeconds2 >= 3) {
                                        FourSplitLiveViewActivity.resetRecording(activity, FourSplitLiveViewActivity.mCamera2, activity.recordButton2, activity.recordTimeText2, activity.recordTimer2, activity.recording2);
                                        activity.recordSeconds2 = 0;
                                    }
                                }
                                activity.recordTimeText2.setText(String.format("%02d:%02d", activity.recordSeconds2, activity.recordMinutes2));
                            }
                        });
                    }
                };
                // Delay 100 ms before the first tick, period 1000 ms after that.
                activity.recordTimer2.schedule(recordTask, 100, 1000);
            }
        }
    }
}
