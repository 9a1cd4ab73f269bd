package com.tutk.mediaplayer.controler

import android.view.View

/**
 * What a caller can do with a URL stream player (VideoPlayerView.getStreamController()): open a URL,
 * play, pause, seek, change speed, read the position and length in milliseconds, and show the
 * player's own controls view.
 */
interface StreamController {
    val controllerView: View

    fun setUrl(url: String, play: Boolean)

    fun play()

    fun pause()

    fun seekTo(positionMs: Long)

    fun setSpeed(speed: Float)

    fun getCurrentTime(): Long

    fun getTotalTime(): Long
}
