package notifiers;

import com.zenlavik.player.fnplayerlib.FNPlayer.FNVideoView;

/**
 * Tells the view's listener, if one is set, that playback failed; posted to the view's
 * handler.
 */
public class ErrorNotifyRunnable implements Runnable {
    public final FNVideoView view;

    public ErrorNotifyRunnable(FNVideoView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.listener != null) {
            view.listener.onError(view);
        }
    }
}
