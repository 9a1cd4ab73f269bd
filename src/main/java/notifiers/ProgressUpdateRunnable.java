package notifiers;

import com.zenlavik.player.fnplayerlib.FNPlayer.FNVideoView;

/**
 * Tells the view's listener, if one is set, the playback position and duration in milliseconds;
 * posted to the view's handler by the progress tick.
 */
public class ProgressUpdateRunnable implements Runnable {
    public final FNVideoView view;
    public final long currentTime;
    public final long totalTime;

    public ProgressUpdateRunnable(FNVideoView view, long currentTime, long totalTime) {
        this.view = view;
        this.currentTime = currentTime;
        this.totalTime = totalTime;
    }

    @Override
    public void run() {
        if (view.listener != null) {
            view.listener.onTimeChange(view, currentTime, totalTime);
        }
    }
}
