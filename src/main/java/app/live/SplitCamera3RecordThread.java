/*
 * Starts recording on camera 3 of the split view on this background thread, then drives
 * recordTimeText3 from a java.util.Timer. Each tick is posted to the activity's uiHandler, so
 * pendingCount3, pendingCount4 and the label are updated on that handler's thread. When
 * pendingCount4 reaches three, SplitLiveViewActivity.stopVideoRecording is called with camera 3's
 * button, label, timer and recordActive3.
 */
package app.live;

import com.evlanex.koda.Light_Cam.Grouping.SplitLiveViewActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplitCamera3RecordThread extends Thread {
    public final String filePath;
    public final SplitLiveViewActivity activity;

    public SplitCamera3RecordThread(SplitLiveViewActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    public void run() {
        // Recording is started from this thread, and its boolean result decides whether any
        // counting is set up.
        boolean isRecording = activity.mCamera3.startRecording(filePath, true);
        if (isRecording) {
            // If recordTimer3 is already set, no further task is added, so the counters are not
            // advanced twice per second.
            if (activity.recordTimer3 == null) {
                activity.recordTimer3 = new Timer();
                activity.pendingCount3 = 0;
                activity.pendingCount4 = 0;
                TimerTask recordTask = new TimerTask() {
                    @Override
                    public void run() {
                        activity.uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.pendingCount3++;
                                // pendingCount3 counts ticks and rolls over into pendingCount4 at
                                // 60. For example, tick 60 reads 01:00, and at tick 180
                                // pendingCount4 hits 3, recording stops and pendingCount4 returns
                                // to 0.
                                if (activity.pendingCount3 >= 60) {
                                    activity.pendingCount4++;
                                    activity.pendingCount3 = 0;
                                    // stop automatically after three minutes
                                    if (activity.pendingCount4 >= 3) {
                                        SplitLiveViewActivity.stopVideoRecording(activity, activity.mCamera3, activity.recordButton3, activity.recordTimeText3, activity.recordTimer3, activity.recordActive3);
                                        activity.pendingCount4 = 0;
                                    }
                                }
                                activity.recordTimeText3.setText(String.format("%02d:%02d", activity.pendingCount4, activity.pendingCount3));
                            }
                        });
                    }
                };
                // Scheduling delay is 100 ms, with a 1000 ms period between ticks.
                activity.recordTimer3.schedule(recordTask, 100, 1000);
            }
        }
    }
}
