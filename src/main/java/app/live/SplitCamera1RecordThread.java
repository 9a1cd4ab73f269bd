/*
 * Starts recording on camera 1 of the split view on this background thread, then drives
 * recordTimeText1 from a java.util.Timer. Each tick is posted to the activity's uiHandler, so
 * recordMinutes, recordSeconds and the label change on that handler's thread. After three
 * rollovers, SplitLiveViewActivity.stopVideoRecording is called with camera 1's button, label,
 * timer and recordActive1.
 */
package app.live;

import com.evlanex.koda.Light_Cam.Grouping.SplitLiveViewActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplitCamera1RecordThread extends Thread {
    public final SplitLiveViewActivity activity;
    public final String filePath;

    public SplitCamera1RecordThread(SplitLiveViewActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    public void run() {
        // startRecording runs on this thread; only a true result leads to the counter setup.
        Boolean isRecording = activity.mCamera1.startRecording(filePath, true);
        if (isRecording) {
            // An existing recordTimer1 is left running as it is, so a second start does not
            // schedule another task.
            if (activity.recordTimer1 == null) {
                activity.recordTimer1 = new Timer();
                activity.recordMinutes = 0;
                activity.recordSeconds = 0;
                TimerTask recordTask = new TimerTask() {
                    @Override
                    public void run() {
                        activity.uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.recordMinutes++;
                                // recordMinutes counts ticks and rolls into recordSeconds at 60.
                                // For example, tick 60 shows 01:00, and at tick 180 recordSeconds
                                // reaches 3, recording stops and the label reads 00:00.
                                if (activity.recordMinutes >= 60) {
                                    activity.recordSeconds++;
                                    activity.recordMinutes = 0;
                                    // stop automatically after three minutes
                                    if (activity.recordSeconds >= 3) {
                                        SplitLiveViewActivity.stopVideoRecording(activity, activity.mCamera1, activity.recordButton1, activity.recordTimeText1, activity.recordTimer1, activity.recordActive1);
                                        activity.recordSeconds = 0;
                                    }
                                }
                                activity.recordTimeText1.setText(String.format("%02d:%02d", activity.recordSeconds, activity.recordMinutes));
                            }
                        });
                    }
                };
                // The first tick comes 100 ms after scheduling, then one every 1000 ms.
                activity.recordTimer1.schedule(recordTask, 100, 1000);
            }
        }
    }
}
