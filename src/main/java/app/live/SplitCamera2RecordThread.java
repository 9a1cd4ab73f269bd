/*
 * Starts recording on camera 2 of the split view on this background thread, then drives
 * recordTimeText2 from a java.util.Timer. Ticks are posted to the activity's uiHandler, so the
 * shared counters pendingCount1 and pendingCount2 and the label change on that handler's thread.
 * Three rollovers trigger SplitLiveViewActivity.stopVideoRecording for camera 2's button, label,
 * timer and recordActive2.
 */
package app.live;

import com.evlanex.koda.Light_Cam.Grouping.SplitLiveViewActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplitCamera2RecordThread extends Thread {
    public final String filePath;
    public final SplitLiveViewActivity activity;

    public SplitCamera2RecordThread(SplitLiveViewActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    public void run() {
        // The recording start happens here, and a false result skips all of the counting.
        boolean isRecording = activity.mCamera2.startRecording(filePath, true);
        if (isRecording) {
            // A timer that already exists keeps its task, so repeated starts do not double the
            // tick rate.
            if (activity.recordTimer2 == null) {
                activity.recordTimer2 = new Timer();
                activity.pendingCount1 = 0;
                activity.pendingCount2 = 0;
                TimerTask recordTask = new TimerTask() {
                    @Override
                    public void run() {
                        activity.uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.pendingCount1++;
                                // pendingCount1 counts ticks and carries into pendingCount2 every
                                // 60. For example, tick 120 shows 02:00, and tick 180 makes
                                // pendingCount2 equal 3, which stops recording and resets
                                // pendingCount2 to 0.
                                if (activity.pendingCount1 >= 60) {
                                    activity.pendingCount2++;
                                    activity.pendingCount1 = 0;
                                    // stop automatically after three minutes
                                    if (activity.pendingCount2 >= 3) {
                                        SplitLiveViewActivity.stopVideoRecording(activity, activity.mCamera2, activity.recordButton2, activity.recordTimeText2, activity.recordTimer2, activity.recordActive2);
                                        activity.pendingCount2 = 0;
                                    }
                                }
                                activity.recordTimeText2.setText(String.format("%02d:%02d", activity.pendingCount2, activity.pendingCount1));
                            }
                        });
                    }
                };
                // The first tick fires after 100 ms, later ones every 1000 ms.
                activity.recordTimer2.schedule(recordTask, 100, 1000);
            }
        }
    }
}
