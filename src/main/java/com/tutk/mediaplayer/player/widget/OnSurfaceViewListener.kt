package com.tutk.mediaplayer.player.widget

/**
 * Surface events of a DewarpSurfaceView, told after the view's GL thread has seen them.
 */
interface OnSurfaceViewListener {
    fun onSurfaceCreated()

    fun onSurfaceChanged()

    fun onSurfaceDestroyed()
}
