package com.zenlavik.player.fnplayerlib.FNPlayer;

/**
 * Playback events of an FNVideoView, delivered on the view's handler thread.
 */
public interface OnFNVideoViewListener {
    void onPlaying(FNVideoView view);

    void onPause(FNVideoView view);

    void onStop(FNVideoView view);

    void onCompletion(FNVideoView view);

    void onError(FNVideoView view);

    /**
     * Position and duration in milliseconds, about once a second while playing.
     */
    void onTimeChange(FNVideoView view, long currentTime, long totalTime);
}
