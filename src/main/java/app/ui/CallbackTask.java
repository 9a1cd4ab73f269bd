/*
 * Advances a recording clock by one second each time it runs, rolls seconds into minutes, and
 * stops recording at three minutes. It then writes the elapsed time as mm:ss. The counters live on
 * the activity reached through the TimerTickTask, so each run reads and updates that shared state.
 */
package app.ui;

import android.view.View;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity.RecordTimer.TimerTickTask;
import com.evlanex.koda.R;

@SuppressWarnings("ALL")
public final class CallbackTask implements Runnable {

    public final int kind;
    public final Object target;

    public CallbackTask(final TimerTickTask task) {
        this.kind = 8;
        this.target = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 8:
                final TimerTickTask task = ((TimerTickTask) target);
                task.owner.activity.recordSeconds++;
                // Example: at 00:59 a tick makes seconds 60, so minutes becomes 1 and seconds 0.
                if (task.owner.activity.recordSeconds >= 60) {
                    task.owner.activity.recordMinutes++;
                    task.owner.activity.recordSeconds = 0;
                    // At 03:00 recording stops, the layouts are reset and minutes returns to 0.
                    if (task.owner.activity.recordMinutes >= 3) {
                        task.owner.activity.stopRecording();

                        // 녹화버튼 배경색 변경
                        task.owner.activity.recordLayout.setBackgroundColor(
                                task.owner.activity.getResources()
                                        .getColor(R.color.KODA_ItemColor));
                        task.owner.activity.recordCountLayout
                                .setVisibility(View.INVISIBLE);
                        task.owner.activity.recordMinutes = 0;
                    }
                }

                // This also runs after that reset, so the text then reads 00:00.
                task.owner.activity.recordCountText.setText(
                        String.format("%02d:%02d", task.owner.activity.recordMinutes,
                                task.owner.activity.recordSeconds));
                break;
            default:
                break;
        }
    }


}
