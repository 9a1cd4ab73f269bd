package notifiers;

import com.zenlavik.player.fnplayerlib.FNPlayer.FNVideoView;

/**
 * Tells the view's listener, if one is set, that playback reached the end; posted to the view's
 * handler.
 */
public class CompleteNotifyRunnable implements Runnable {
    public final FNVideoView view;

    public CompleteNotifyRunnable(FNVideoView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.listener != null) {
            view.listener.onCompletion(view);
        }
    }
}
