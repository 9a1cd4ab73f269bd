/*
 * Player result and state codes. PLAYER_PLAYING is posted by ordinal, so reordering changes the
 * messages sent.
 */
package com.tutk.mediaplayer.player

enum class PlayerStatus {
    ID_NONE,
    ID_SUCCESS,
    ID_FAILED,
    ID_BUFFERING,
    ID_PLAYER_READY,
    ID_PLAYER_PLAYING,
    ID_PLAYER_STOPPED,
    ID_PLAYER_LOADING
}
