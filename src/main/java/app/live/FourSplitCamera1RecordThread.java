/*
 * Starts recording on camera 1 of the four-way split view on this background thread, then drives
 * an elapsed-time label from a java.util.Timer. Each timer tick posts to the activity's
 * mainHandler, so the tick counters stored on the activity and the label change on that handler's
 * thread. When the count reaches three full rollovers, FourSplitLiveViewActivity.resetRecording is
 * called with camera 1's button, label and timer.
 */
package app.live;

import com.evlanex.koda.Light_Cam.Grouping.FourSplitLiveViewActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FourSplitCamera1RecordThread extends Thread {
    public final String filePath;
    public final FourSplitLiveViewActivity activity;

    public FourSplitCamera1RecordThread(FourSplitLiveViewActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    public void run() {
        // startRecording runs here, off the caller's thread, and its result gates all of the
        // counting below.
        boolean isRecording = FourSplitLiveViewActivity.mCamera1.startRecording(filePath, true);
        if (isRecording) {
            // A timer already in place is left alone, so a repeated start does not add a second
            // counting task.
            if (activity.recordTimer1 == null) {
                activity.recordTimer1 = new Timer();
                activity.recordMinutes1 = 0;
                activity.recordSeconds1 = 0;
                TimerTask recordTask = new TimerTask() {
                    @Override
                    public void run() {
                        activity.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.recordMinutes1++;
                                // recordMinutes1 counts ticks and rolls into recordSeconds1 at 60.
                                // For example, tick 60 shows 01:00, and at tick 180 recordSeconds1
                                // reaches 3, resetRecording runs and the label shows 00:00.
                                if (activity.recordMinutes1 >= 60) {
                                    activity.recordSeconds1++;
                                    activity.recordMinutes1 = 0;
                                    // stop automatically after three minutes
                                    if (activity.recordSeconds1 >= 3) {
                                        FourSplitLiveViewActivity.resetRecording(activity, FourSplitLiveViewActivity.mCamera1, activity.recordButton1, activity.recordTimeText1, activity.recordTimer1, activity.recording1);
                                        activity.recordSeconds1 = 0;
                                    }
                                }
                                activity.recordTimeText1.setText(String.format("%02d:%02d", activity.recordSeconds1, activity.recordMinutes1));
                            }
                        });
                    }
                };
                // The first tick comes after 100 ms, then one every 1000 ms.
                activity.recordTimer1.schedule(recordTask, 100, 1000);
            }
        }
    }
}
