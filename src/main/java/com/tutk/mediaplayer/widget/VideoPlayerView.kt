/*
 * A FrameLayout that, on each start, swaps in a rendering child view chosen by playerType and then
 * creates the matching VideoPlayer on it. The Stream type creates its player at once. The Dewarp,
 * hardware and software types wait for their surface and create the player in its callback. Player
 * status and size events are forwarded to the caller's OnPlayerStatus, and readiness is reported
 * as ID_PLAYER_READY. Set playerType and the max frame size before start, and call write only
 * after READY, because the player field stays null until then.
 */
package com.tutk.mediaplayer.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import com.tutk.libmediaconvert.VideoDecoder
import com.tutk.mediaplayer.controler.DewarpController
import com.tutk.mediaplayer.controler.StreamController
import com.tutk.mediaplayer.player.DewarpPlayer
import com.tutk.mediaplayer.player.HardwarePlayer
import com.tutk.mediaplayer.player.OnVideoStatusListener
import com.tutk.mediaplayer.player.PlayerStatus
import com.tutk.mediaplayer.player.SoftwarePlayer
import com.tutk.mediaplayer.player.StreamPlayer
import com.tutk.mediaplayer.player.VideoPlayer
import com.tutk.mediaplayer.player.widget.DewarpSurfaceView
import com.tutk.mediaplayer.player.widget.LivePlayerView
import com.tutk.mediaplayer.player.widget.OnSurfaceViewListener

class VideoPlayerView : FrameLayout {
    enum class PlayerType {
        None, HardwareDecode, SoftwareDecode, Dewarp, Stream
    }

    interface OnPlayerStatus {
        fun onInitialFailed(excp: Exception)

        fun onStatus(status: PlayerStatus)

        fun onVideoSizeChanged(width: Int, height: Int)
    }

    /**
     * Hiding or showing the layout is passed on to the rendering child, so stop's GONE also hides
     * the surface.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        playerView?.visibility = visibility
    }

    private var listener: OnPlayerStatus? = null

    /**
     * Forwards player events to whichever listener the latest start stored; if that listener is
     * null, the events are dropped.
     */
    private val videoStatusListener: OnVideoStatusListener = object : OnVideoStatusListener {
        override fun onStatus(status: PlayerStatus) {
            listener?.onStatus(status)
        }

        override fun onVideoSizeChanged(width: Int, height: Int) {
            listener?.onVideoSizeChanged(width, height)
        }
    }

    /**
     * Replaced on each start, after removeAllViews detaches the previous one.
     */
    private var playerView: View? = null
    var player: VideoPlayer? = null
        private set

    /**
     * Read when create is called, so for Dewarp and texture types a setMaxFrameSize between start
     * and surface creation still takes effect.
     */
    private var maxWidth = 1920
    private var maxHeight = 1088

    /**
     * Read again inside onSurfaceTextureAvailable, so changing it to None, Dewarp or Stream before
     * the texture arrives yields a null player and "Can not get decoder".
     */
    var playerType: PlayerType = PlayerType.HardwareDecode

    fun setMaxFrameSize(width: Int, height: Int) {
        maxHeight = height
        maxWidth = width
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.setBackgroundColor(Color.BLACK)
    }

    fun displayLock(lock: Boolean) {
        player?.displayLock(lock)
    }

    /**
     * Returns null with a warning for non-Dewarp types and also for a Dewarp view whose surface
     * has not been created yet.
     */
    fun getDewarpController(): DewarpController? {
        return if (player is DewarpPlayer) {
            (player!! as DewarpController)
        } else {
            Log.w("TUTK_VideoPlayer", "This player is not Dewarp player.")
            null
        }
    }

    val frameBitmap: Bitmap?
        get() = if (player != null) {
            player!!.getFrameBitmap()
        } else {
            null
        }

    fun getStreamController(): StreamController? {
        return if (player is StreamPlayer) {
            (player!! as StreamController)
        } else {
            Log.w("TUTK_VideoPlayer", "This player is not RTMP Exo player.")
            null
        }
    }

    /**
     * Reports 0 until a player exists.
     */
    val videoHeight: Int
        get() = if (player == null) 0 else player!!.height

    val videoWidth: Int
        get() = if (player == null) 0 else player!!.width

    /**
     * Uses View.isShown, which reflects visibility of this view and its ancestors, not decoder
     * activity.
     */
    val isPlaying: Boolean
        get() = isShown

    /**
     * Set true only after create succeeds; cleared by stop and by surface destruction.
     */
    var isPrepared = false
        private set

    fun start(videoCodec: VideoDecoder.VideoCodec?, listener: OnPlayerStatus?) {
        this.listener = listener
        removeAllViews()
        playerView = if (playerType == PlayerType.Dewarp) {
            DewarpSurfaceView(context)
        } else if (playerType == PlayerType.Stream) {
            LivePlayerView(context)
        } else {
            TextureView(context)
        }

        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.CENTER
        addView(playerView, params)
        this.visibility = VISIBLE

        // Only this branch tolerates a null videoCodec; the surface-based branches apply !! and
        // throw on null when the surface arrives. READY is reported before start returns.
        if (playerType == PlayerType.Stream){
            val livePlayerView = playerView as LivePlayerView
            player = StreamPlayer(livePlayerView)
            player!!.create(videoCodec, maxWidth, maxHeight, videoStatusListener)
            isPrepared = true
            this.listener?.onStatus(PlayerStatus.ID_PLAYER_READY)
        } else if (playerType == PlayerType.Dewarp) {
            val surfaceView = playerView as DewarpSurfaceView
            // The Dewarp player can only be created once the surface exists, so creation and READY
            // are deferred to this callback.
            surfaceView.setOnSurfaceViewListener(object : OnSurfaceViewListener {
                override fun onSurfaceCreated() {
                    player = DewarpPlayer(surfaceView)
                    if (!player!!.create(videoCodec!!, maxWidth, maxHeight, videoStatusListener)) {
                        // Detaching the listener stops later surface callbacks from touching the
                        // failed player.
                        surfaceView.setOnSurfaceViewListener(null)
                        this@VideoPlayerView.listener?.onInitialFailed(Exception("Create Video player failed : This codec not support."))
                        return
                    }
                    isPrepared = true
                    this@VideoPlayerView.listener?.onStatus(PlayerStatus.ID_PLAYER_READY)
                }

                override fun onSurfaceChanged() {
                }

                // Releases the player but, unlike the texture path, sends no ID_PLAYER_STOPPED.
                override fun onSurfaceDestroyed() {
                    player?.release()
                    isPrepared = false
                }
            })
        } else {
            val textureView = playerView as TextureView
            textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
                    // For example, HardwareDecode gives HardwarePlayer, while None gives null and
                    // the failure branch below.
                    player = when (playerType) {
                        PlayerType.HardwareDecode -> HardwarePlayer(textureView)
                        PlayerType.SoftwareDecode -> SoftwarePlayer(textureView)
                        else -> null
                    }

                    if (player == null) {
                        textureView.surfaceTextureListener = null
                        this@VideoPlayerView.listener?.onInitialFailed(Exception("Can not get decoder"))
                        return
                    }
                    if (!player!!.create(videoCodec!!, maxWidth, maxHeight, videoStatusListener)) {
                        textureView.surfaceTextureListener = null
                        this@VideoPlayerView.listener?.onInitialFailed(Exception("Create Video player failed : This codec not support."))
                        return
                    }
                    isPrepared = true
                    this@VideoPlayerView.listener?.onStatus(PlayerStatus.ID_PLAYER_READY)
                }

                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {}

                // Releases the player, detaches the listener so later texture events are ignored,
                // and reports STOPPED; returning true lets TextureView release the SurfaceTexture
                // itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
                    player!!.release()
                    isPrepared = false
                    textureView.surfaceTextureListener = null
                    isPrepared = false
                    this@VideoPlayerView.listener?.onStatus(PlayerStatus.ID_PLAYER_STOPPED)
                    return true
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {}
            }
        }
    }

    /**
     * Does not release the player; release happens only in the surface-destroyed callbacks.
     */
    fun stop() {
        this.visibility = GONE
        isPrepared = false
    }

    /**
     * Throws NullPointerException if called before the player is created, so wait for
     * ID_PLAYER_READY.
     */
    fun write(data: ByteArray, size: Int, duration: Long): PlayerStatus {
        return player!!.write(data, size, duration)
    }


}
