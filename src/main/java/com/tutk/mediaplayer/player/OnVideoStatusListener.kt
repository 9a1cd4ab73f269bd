/*
 * Callback for decoded video size changes and PlayerStatus updates.
 */
package com.tutk.mediaplayer.player

interface OnVideoStatusListener {

    fun onVideoSizeChanged(width: Int, height: Int)

    fun onStatus(status: PlayerStatus)

}
