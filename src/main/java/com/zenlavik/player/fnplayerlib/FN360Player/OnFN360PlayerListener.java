package com.zenlavik.player.fnplayerlib.FN360Player;

/**
 * Playback events of an FNVRVideoView (setOnFN360PlayerListener).
 */
public interface OnFN360PlayerListener {
    void onPlaying();

    void onPause();

    void onStop();

    void onCompletion();

    void onError();

    /**
     * Position and duration in milliseconds, about once a second while playing.
     */
    void onTimeChange(long currentTime, long totalTime);
}
