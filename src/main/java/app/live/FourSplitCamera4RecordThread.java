/*
 * Starts recording on camera 4 of the four-way split view on this background thread, then counts
 * elapsed ticks with a java.util.Timer. Each tick is handed to the activity's mainHandler, so the
 * counters on the activity and recordTimeText4 change on that handler's thread. When
 * recordSeconds4 reaches three, FourSplitLiveViewActivity.resetRecording is called with camera 4's
 * button, label and timer.
 */
package app.live;

import com.evlanex.koda.Light_Cam.Grouping.FourSplitLiveViewActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FourSplitCamera4RecordThread extends Thread {
    public final String filePath;
    public final FourSplitLiveViewActivity activity;

    public FourSplitCamera4RecordThread(FourSplitLiveViewActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    public void run() {
        // The start call runs here, and the counting below only happens when it reports success.
        boolean isRecording = FourSplitLiveViewActivity.mCamera4.startRecording(filePath, true);
        if (isRecording) {
            // When recordTimer4 is already non-null, nothing new is scheduled, so two tasks do not
            // count into the same fields.
            if (activity.recordTimer4 == null) {
                activity.recordTimer4 = new Timer();
                activity.recordMinutes4 = 0;
                activity.recordSeconds4 = 0;
                TimerTask recordTask = new TimerTask() {
                    @Override
                    public void run() {
                        activity.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.recordMinutes4++;
                                // recordMinutes4 counts ticks and carries into recordSeconds4 each
                                // 60. For example, tick 60 gives 01:00 on the label, and at tick
                                // 180 recordSeconds4 hits 3, the recording is reset and
                                // recordSeconds4 returns to 0.
                                if (activity.recordMinutes4 >= 60) {
                                    activity.recordSeconds4++;
                                    activity.recordMinutes4 = 0;
                                    // stop automatically after three minutes
                                    if (activity.recordSeconds4 >= 3) {
                                        FourSplitLiveViewActivity.resetRecording(activity, FourSplitLiveViewActivity.mCamera4, activity.recordButton4, activity.recordTimeText4, activity.recordTimer4, activity.recording4);
                                        activity.recordSeconds4 = 0;
                                    }
                                }
                                activity.recordTimeText4.setText(String.format("%02d:%02d", activity.recordSeconds4, activity.recordMinutes4));
                            }
                        });
                    }
                };
                // The first tick fires after 100 ms, later ticks every 1000 ms.
                activity.recordTimer4.schedule(recordTask, 100, 1000);
            }
        }
    }

}
