package notifiers;

import com.zenlavik.player.fnplayerlib.FNPlayer.FNVideoView;

/**
 * Tells the view's listener, if one is set, that playback paused; posted to the view's
 * handler.
 */
public class PauseNotifyRunnable implements Runnable {
    public final FNVideoView view;

    public PauseNotifyRunnable(FNVideoView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.listener != null) {
            view.listener.onPause(view);
        }
    }
}
