package com.zenlavik.player.fnplayerlib.FN360Player;

/**
 * Playback events of a MediaPlayerWrapper, heard by the FNVRVideoView that owns it.
 */
public interface OnFNVideoViewListener {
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
