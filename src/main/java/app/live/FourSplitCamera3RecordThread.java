/*
 * Starts recording on camera 3 of the four-way split view on this background thread, then counts
 * elapsed ticks with a java.util.Timer. Every tick is posted to the activity's mainHandler, so the
 * shared counters and recordTimeText3 change on that handler's thread. Once the rollover count
 * reaches three, FourSplitLiveViewActivity.resetRecording receives camera 3's button, label and
 * timer.
 */
package app.live;

import com.evlanex.koda.Light_Cam.Grouping.FourSplitLiveViewActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FourSplitCamera3RecordThread extends Thread {
    public final String filePath;
    public final FourSplitLiveViewActivity activity;

    public FourSplitCamera3RecordThread(FourSplitLiveViewActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    public void run() {
        // Recording is started from this thread, and a false result leaves the timer and counters
        // untouched.
        boolean isRecording = FourSplitLiveViewActivity.mCamera3.startRecording(filePath, true);
        if (isRecording) {
            // An existing recordTimer3 keeps its task, so starting again does not schedule a
            // second one.
            if (activity.recordTimer3 == null) {
                activity.recordTimer3 = new Timer();
                activity.recordMinutes3 = 0;
                activity.recordSeconds3 = 0;
                TimerTask recordTask = new TimerTask() {
                    @Override
                    public void run() {
                        activity.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.recordMinutes3++;
                                // recordMinutes3 counts ticks and rolls over into recordSeconds3
                                // at 60. For example, tick 60 displays 01:00, and tick 180 pushes
                                // recordSeconds3 to 3, which triggers resetRecording and sets
                                // recordSeconds3 back to 0.
                                if (activity.recordMinutes3 >= 60) {
                                    activity.recordSeconds3++;
                                    activity.recordMinutes3 = 0;
                                    // stop automatically after three minutes
                                    if (activity.recordSeconds3 >= 3) {
                                        FourSplitLiveViewActivity.resetRecording(activity, FourSplitLiveViewActivity.mCamera3, activity.recordButton3, activity.recordTimeText3, activity.recordTimer3, activity.recording3);
                                        activity.recordSeconds3 = 0;
                                    }
                                }
                                activity.recordTimeText3.setText(String.format("%02d:%02d", activity.recordSeconds3, activity.recordMinutes3));
                            }
                        });
                    }
                };
                // Ticks start 100 ms after scheduling and repeat every 1000 ms.
                activity.recordTimer3.schedule(recordTask, 100, 1000);
            }
        }
    }

}
