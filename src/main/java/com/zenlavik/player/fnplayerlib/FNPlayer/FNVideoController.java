package com.zenlavik.player.fnplayerlib.FNPlayer;

import android.widget.RelativeLayout;

/**
 * Playback controls laid over an FNVideoView (setVideoController): the view supplies its layout,
 * tells it the path it is to play and when playback stopped.
 */
public interface FNVideoController {
    RelativeLayout createView(FNVideoView videoView);

    void setVideoPath(String path);

    void onStopped();
}
