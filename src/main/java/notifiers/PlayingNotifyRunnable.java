package notifiers;

import com.zenlavik.player.fnplayerlib.FNPlayer.FNVideoView;

/**
 * Tells the view's listener, if one is set, that playback is running; posted to the view's
 * handler.
 */
public class PlayingNotifyRunnable implements Runnable {
    public final FNVideoView view;

    public PlayingNotifyRunnable(FNVideoView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.listener != null) {
            view.listener.onPlaying(view);
        }
    }
}
