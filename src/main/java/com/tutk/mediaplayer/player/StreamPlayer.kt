/*
 * Plays a URL stream with ExoPlayer inside a LivePlayerView and lets the user pan and zoom the
 * picture. setUrl picks a media source factory from the URL's host, scheme and last path segment,
 * then prepares the player. It keeps the source so the error listener can prepare it once more.
 * Player state changes become PlayerStatus messages sent through mRunUiThread. onZoom and onMoved
 * write an absolute scale and offset into one shared Matrix, clamp it and apply it to the
 * TextureView, and detaching the view from its window releases the player.
 */
package com.tutk.mediaplayer.player

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.net.Uri
import android.util.Log
import android.view.TextureView
import android.view.View
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.video.VideoListener
import com.tutk.mediaplayer.controler.StreamController
import com.tutk.mediaplayer.player.widget.LivePlayerView

class StreamPlayer(val view : LivePlayerView) : VideoPlayer(view) , StreamController {
    /**
     * Adaptive track selection with a bandwidth meter lets the player choose among stream variants
     * by measured throughput.
     */
    private val player = SimpleExoPlayer.Builder(view.context).setTrackSelector(DefaultTrackSelector(AdaptiveTrackSelection.Factory()))
            .setBandwidthMeter(DefaultBandwidthMeter()).build()
    override val controllerView = PlayerControlView(view.context)
    private val playerView = view

    /**
     * Holds the pan and zoom transform: value entries 0 and 4 are the x and y scales, and 2 and 5
     * are the x and y translations, as read by onMoved, onZoom and clampTranslation.
     */
    private val matrix = Matrix()

    private val videoListener = object  : VideoListener {

        // Forwards each new decoded video size to setSize.
        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            setSize(width, height)
        }

        override fun onRenderedFirstFrame() {

        }

    }

    /**
     * Releasing on detach frees the player even when no caller invokes release.
     */
    private val onAttachStateChangeListener = object : View.OnAttachStateChangeListener {
        override fun onViewDetachedFromWindow(p0: View?) {
            release()
        }

        override fun onViewAttachedToWindow(p0: View?) {

        }

    }

    /**
     * One player instance drives both the controller and the view, so the transport controls and
     * the surface act on the same playback.
     */
    init {
        controllerView.player = player
        // A negative timeout keeps the controls on screen instead of hiding them after a delay.
        controllerView.showTimeoutMs = -1
        view.player = player
        view.addOnAttachStateChangeListener(onAttachStateChangeListener)
        player.addVideoListener(videoListener)
        player.addListener(object : Player.EventListener {
            override fun onSeekProcessed() {

            }

            override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {

            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

            }

            // Retries the last media source after a playback error
            override fun onPlayerError(error: ExoPlaybackException) {
                // Both reset flags are false, so the same source is prepared again at the current
                // position and state. This runs once until playback gets ready again.
                if (retried) {
                    mRunUiThread.sendEmptyMessage(PlayerStatus.ID_PLAYER_STOPPED.ordinal)
                    return
                }
                retried = true
                mRunUiThread.sendEmptyMessage(PlayerStatus.ID_PLAYER_LOADING.ordinal)
                player.prepare(mediaSource!!, false, false)
                player.playWhenReady = true
            }

            override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {

            }

            override fun onRepeatModeChanged(repeatMode: Int) {

            }

            override fun onLoadingChanged(isLoading: Boolean) {

            }

            override fun onPositionDiscontinuity(reason: Int) {

            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // STATE_IDLE sends nothing; errors are reported from onPlayerError.
                when(playbackState) {
                    Player.STATE_READY -> {
                        // Clearing the flag re-arms the single retry for the next error.
                        retried = false
                        mRunUiThread.sendEmptyMessage(PlayerStatus.ID_PLAYER_PLAYING.ordinal)
                    }

                    Player.STATE_BUFFERING -> {
                        mRunUiThread.sendEmptyMessage(PlayerStatus.ID_PLAYER_LOADING.ordinal)
                    }

                    Player.STATE_ENDED -> {
                        mRunUiThread.sendEmptyMessage(PlayerStatus.ID_PLAYER_STOPPED.ordinal)
                    }
                }
            }

        })
    }

    // Pulls the scaled video back so that it keeps covering the whole view
    private fun clampTranslation() {
        val value = FloatArray(9)
        matrix.getValues(value)
        var foo: Float

        // This is the scaled content width: scale 2 on a 1000 px view gives 2000.
        foo = value[0] * playerView.width
        if (value[2] > 0) {
            matrix.postTranslate(-value[2], 0f)
            mVideoOffset.x -= value[2]
        } else if (foo - Math.abs(value[2]) < playerView.width) {
            matrix.postTranslate(playerView.width-(foo - Math.abs(value[2])) , 0f)
            mVideoOffset.x += playerView.width-(foo - Math.abs(value[2]))
        }
        // The vertical pass repeats the horizontal one, using scale entry 4, translation entry 5
        // and the view height.
        foo = value[4] * playerView.height
        if (value[5] > 0) {
            matrix.postTranslate(0f, -value[5])
            mVideoOffset.y -= value[5]
        } else if (foo - Math.abs(value[5]) < playerView.height) {
            matrix.postTranslate(0f,  playerView.height-(foo - Math.abs(value[5])))
            mVideoOffset.y += playerView.height-(foo - Math.abs(value[5]))
        }
        (view.videoSurfaceView as TextureView).setTransform(matrix)
    }

    override fun getCurrentTime(): Long = player.currentPosition

    /**
     * A frame can only be read when the surface is a TextureView; any other surface yields null.
     */
    override fun getFrameBitmap(): Bitmap? {
        playerView.videoSurfaceView?.let {
            if (it is TextureView) {
                return it.bitmap
            }
        }
        return null
    }

    /**
     * When the duration is unknown, as for live streams, ExoPlayer reports TIME_UNSET.
     */
    override fun getTotalTime(): Long = player.duration

    /**
     * x and y are absolute offsets. Subtracting the current translation makes the matrix
     * translation equal (x, y) before clamping, and mVideoOffset changes here only by the clamp's
     * corrections.
     */
    override fun onMoved(x: Float, y: Float) {
        val value = FloatArray(9)
        matrix.getValues(value)

        matrix.postTranslate(x-value[2], y-value[5])

        (view.videoSurfaceView as TextureView).setTransform(matrix)

        clampTranslation()
    }

    /**
     * scale is absolute. Dividing by the current scales makes both scales equal scale after
     * postScale, which pivots about center. With a null center nothing is scaled, but the offsets
     * are still synced and clamped.
     */
    override fun onZoom(scale : Float, center : PointF?) {
        center?.let { point->
            val value = FloatArray(9)
            matrix.getValues(value)

            matrix.postScale( scale/value[0] , scale/value[4] , point.x , point.y)

            (view.videoSurfaceView as TextureView).setTransform(matrix)
        }

        val value = FloatArray(9)
        matrix.getValues(value)
        // Syncing mVideoOffset to the matrix first lets clampTranslation's relative corrections
        // start from the real offset.
        mVideoOffset.x = value[2]
        mVideoOffset.y = value[5]

        clampTranslation()
    }

    override fun pause() {
        player.playWhenReady = false
    }

    override fun play() {
        player.playWhenReady = true
    }

    /**
     * Also runs from onViewDetachedFromWindow. The base class is released first, then the player
     * is stopped and released, and both listeners are removed.
     */
    override fun release() {
        super.release()
        player.stop()
        player.release()
        player.removeVideoListener(videoListener)

        playerView.removeOnAttachStateChangeListener(onAttachStateChangeListener)
    }

    override fun seekTo(positionMs: Long) {
        player.seekTo(positionMs)
    }

    /**
     * Only the speed changes; pitch stays at 1.0.
     */
    override fun setSpeed(speed: Float) {
        val playbackParams = PlaybackParameters(speed, 1.0f)

        player.setPlaybackParameters(playbackParams)
    }

    /**
     * A playing player is stopped first. A host in NOT_SUPPORT_HOSTS, a null scheme or any scheme
     * other than http, https or rtmp leaves NOT_SUPPORT; RTMP also gets no factory. In these cases
     * the method logs and returns with nothing newly prepared. play only ever sets playWhenReady,
     * and false does not clear it.
     */
    override fun setUrl(url: String, play: Boolean) {
        if (player.playWhenReady) {
            player.stop()
        }
        val uri = Uri.parse(url)
        var urlProtocol = StreamProtocol.NOT_SUPPORT
        var hostSupported = true

        // Hosts are matched by exact equality with uri.host.
        for(host in NOT_SUPPORT_HOSTS) {
            if (host==uri.host) {
                Log.w("ACME_LivePlayer", "Not support this host : "+host)
                hostSupported = false
                break
            }
        }
        if (hostSupported) {
            uri.scheme?.let { scheme->
                when(scheme) {
                    "http" -> {
                        uri.lastPathSegment.let {
                            // lastIndexOf > 0 needs text before ".m3u8": "live.m3u8" is HLS, but a
                            // bare ".m3u8" segment is HTTP. Both http and https URLs are checked this way.
                            urlProtocol = if (it != null && it.lastIndexOf(".m3u8")>0) StreamProtocol.M3U8 else StreamProtocol.HTTP
                        }
                    }
                    "https" -> {
                        uri.lastPathSegment.let {
                            urlProtocol = if (it != null && it.lastIndexOf(".m3u8")>0) StreamProtocol.M3U8 else StreamProtocol.HTTPS
                        }
                    }
                    "rtmp" -> {
                        urlProtocol = StreamProtocol.RTMP
                    }
                }
            }
        }

        val mediaFactory = createMediaSourceFactory(urlProtocol)
        if (mediaFactory==null) {
            Log.w("ACME_LivePlayer", "Not support this host : "+uri.host)
            return
        }
        mediaSource = mediaFactory.createMediaSource(MediaItem.fromUri(uri))
        // Each new source gets its own single retry.
        retried = false

        player.prepare(mediaSource!!)
        if (play) {
            player.playWhenReady = true
        }
    }

    override fun write(data: ByteArray, size: Int, duration: Long): PlayerStatus {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    /**
     * Returns null for NOT_SUPPORT and RTMP. M3U8 and HLS get an HLS factory, and every other
     * protocol (HTTP, HTTPS) gets a progressive one.
     */
    private fun createMediaSourceFactory(protocol : StreamProtocol) : MediaSourceFactory? {
        var factory : MediaSourceFactory? = null
        when(protocol) {
            // RTMP needs the ExoPlayer RTMP extension and its native librtmp, which are not to be had.
            StreamProtocol.NOT_SUPPORT, StreamProtocol.RTMP -> {
                return null
            }

            StreamProtocol.M3U8 , StreamProtocol.HLS -> {

                factory = HlsMediaSource.Factory(DefaultDataSourceFactory(playerView.context, "HELO_ACME")).setExtractorFactory(
                        DefaultHlsExtractorFactory()
                )

            }
            else -> {
                // Arguments are the user agent, no transfer listener, 8000 ms connect and read
                // timeouts, and cross-protocol redirects allowed, so an http to https redirect
                // still loads.
                factory = ProgressiveMediaSource.Factory(DefaultHttpDataSourceFactory("HELO_ACME",
                        null, 8000, 8000, true)
                ).setExtractorsFactory(
                        DefaultExtractorsFactory()
                )
            }
        }

        return factory
    }


    /**
     * The last prepared source, which onPlayerError prepares again.
     */
    private var mediaSource : MediaSource? = null

    /**
     * Set after one retry, and cleared by STATE_READY and by setUrl.
     */
    private var retried = false

    private companion object {
        val NOT_SUPPORT_HOSTS = arrayOf("www.youtube.com")
    }

}
