/*
 * Hosts an OpenGL ES 3 surface drawn by a `KIRender` renderer that redraws only on request. It
 * records the latest surface lifecycle event and forwards it to one optional listener. Setting a
 * listener replays that last event, so a listener attached late still learns whether the surface
 * exists.
 */
package com.tutk.mediaplayer.player.widget

import android.content.Context
import android.opengl.GLSurfaceView
import android.view.SurfaceHolder
import com.tutk.module.kidewarp.KIRender

class DewarpSurfaceView(context: Context): GLSurfaceView(context) {

    /**
     * Exposed so callers can drive the renderer directly.
     */
    val render = KIRender()
    private var listener: OnSurfaceViewListener? = null
    /**
     * Last lifecycle event; STATUS_NONE until the first callback, and `notifyStatus` ignores it.
     */
    private var status = STATUS_NONE

    companion object {
        const val GL_VERSION = 3
        const val STATUS_NONE = 0
        const val STATUS_CREATED = 1
        const val STATUS_CHANGED = 2
        const val STATUS_DESTROYED = 3
    }


    init {
        // Use an OpenGL ES 3 context
        setEGLContextClientVersion(GL_VERSION)
        setRenderer(render)
        // Frames are drawn only after `requestRender`, not continuously.
        renderMode = RENDERMODE_WHEN_DIRTY
    }

    private fun notifyStatus() {
        when(status) {
            STATUS_CREATED -> listener?.onSurfaceCreated()
            STATUS_CHANGED -> listener?.onSurfaceChanged()
            STATUS_DESTROYED -> listener?.onSurfaceDestroyed()
        }
    }

    /**
     * Replaces any previous listener and immediately reports the current status to it; null just
     * detaches.
     */
    fun setOnSurfaceViewListener(l: OnSurfaceViewListener?) {
        listener = l
        notifyStatus()
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, w: Int, h: Int) {
        // Base handling of the surface runs before the listener hears about it.
        super.surfaceChanged(holder, format, w, h)
        status = STATUS_CHANGED
        notifyStatus()
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        // Base handling runs first, then the status is recorded and reported.
        super.surfaceCreated(holder)
        status = STATUS_CREATED
        notifyStatus()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        // Base handling runs first, so the listener is told only after the surface is torn down.
        super.surfaceDestroyed(holder)
        status = STATUS_DESTROYED
        notifyStatus()
    }
}
