package com.tutk.mediaplayer.player.widget

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import com.google.android.exoplayer2.Player

/**
 * Shows an ExoPlayer's video on a TextureView, so StreamPlayer can pan and zoom it through the
 * view's transform and read the current frame.
 */
class LivePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val textureView = TextureView(context)

    val videoSurfaceView: View?
        get() = textureView

    var player: Player? = null
        set(value) {
            if (field === value) return
            field?.clearVideoTextureView(textureView)
            field = value
            value?.setVideoTextureView(textureView)
        }

    init {
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
