/*
 * Joins a VideoPlayerView with an optional AudioPlayer and a TimeSync that takes the audio and
 * video frames written to it. Callers set the player type and video codec, and may set an audio
 * format or create the audio player. Then they call start, and the view reports status through an
 * inner listener. When the player is ready and the type is not Stream, the listener builds the
 * audio player from the stored format and then the TimeSync. When it stops, the listener releases
 * the audio player and drops the TimeSync. One lock guards creation of the audio player and
 * TimeSync, because the status callback and createAudioPlayer can both create them.
 */
package com.tutk.mediaplayer

import android.content.Context
import android.util.Log
import com.tutk.libmediaconvert.VideoDecoder.VideoCodec
import com.tutk.mediaplayer.player.AudioPlayer
import com.tutk.mediaplayer.player.PlayerStatus
import com.tutk.mediaplayer.sync.TimeSync
import com.tutk.mediaplayer.util.AudioFormat
import com.tutk.mediaplayer.widget.VideoPlayerView
import com.tutk.mediaplayer.widget.VideoPlayerView.OnPlayerStatus
import com.tutk.mediaplayer.widget.VideoPlayerView.PlayerType
import java.io.IOException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class MediaPlayer(private val context: Context,
                  private val view : VideoPlayerView)
{
    companion object
    {
        const val TAG = "TUTK_MediaPlayer"
    }

    private var mPlayerType: PlayerType? = null
    private var mListener: OnPlayerStatus? = null
    private var videoCodec: VideoCodec? = null
    private var audioPlayer: AudioPlayer? = null
    /**
     * Only read when a TimeSync is created, so changing it later has no effect on an existing
     * TimeSync.
     */
    private var skipDrop = false
    /**
     * Volatile because the write methods read it without taking the lock.
     */
    @Volatile private var mTimeSync: TimeSync? = null
    private var mAudioFormat: AudioFormat? = null
    private val lock = ReentrantLock()
    /**
     * Like skipDrop, only passed on when the TimeSync is created.
     */
    private var syncEnabled = true

    var playerStatus: PlayerStatus = PlayerStatus.ID_NONE

    fun setOnPlayerStatusListener(listener: OnPlayerStatus) : MediaPlayer =
            apply { mListener = listener }

    /**
     * Handles its own work for each status first, then passes every event on to the caller's
     * listener, if one is set.
     */
    private val mVideoPlayerStatusListener = object : OnPlayerStatus {
        override fun onStatus(status: PlayerStatus) {
            playerStatus = status

            when (status) {
                PlayerStatus.ID_PLAYER_READY -> {
                    if (mPlayerType != PlayerType.Stream) {
                        // 確認音效播放器狀態
                        if (audioPlayer == null && mAudioFormat != null) {
                            lock.withLock {
                                if (audioPlayer == null) {
                                    audioPlayer = AudioPlayer(context, mAudioFormat!!)
                                    audioPlayer!!.create()
                                }
                            }
                        }
                        // Runs even with no audio format, so a TimeSync can still be built from
                        // the video codec alone.
                        initTimeSync()
                    }
                }

                PlayerStatus.ID_PLAYER_STOPPED -> {
                    lock.withLock {
                        audioPlayer?.release()
                        audioPlayer = null
                    }
                    // After this, writeAudio does nothing and writeVideo fails until a new ready
                    // status builds another TimeSync.
                    mTimeSync = null

                }
                else -> {}
            }
            mListener?.onStatus(status)
        }

        override fun onVideoSizeChanged(width: Int, height: Int) {
            mListener?.onVideoSizeChanged(width, height)
        }

        override fun onInitialFailed(e: Exception) {
            mListener?.onInitialFailed(e)
        }
    }

    private fun initTimeSync() {
        lock.withLock {
            // Builds at most one TimeSync, and only if an audio player or video codec exists;
            // view.player must already be non-null.
            if (mTimeSync == null && (audioPlayer != null || videoCodec != null)) {
                mTimeSync = TimeSync(view.player!!, audioPlayer).apply {
                    skipDropVideo(skipDrop)
                    timeSyncEnabled(syncEnabled)
                }
            }
        }
    }

    /**
     * Saves the format, so a later ready status can reuse it, and then tries to build the TimeSync
     * itself.
     */
    fun createAudioPlayer(format: AudioFormat) {
        setAudioFormat(format)
        lock.withLock {
            if (audioPlayer == null) {
                audioPlayer = AudioPlayer(context, format).also { it.create() }
            }
        }
        initTimeSync()
    }

    /**
     * Needs a TimeSync; the !! throws NullPointerException before one exists.
     */
    fun getTargetVideoDuration() : Long = mTimeSync!!.getTargetVideoDuration()

    fun releaseVideo() { mTimeSync?.releaseVideo() }
    fun setAudioFormat(format: AudioFormat) { mAudioFormat = format }
    fun setMaxFrameSize(width: Int, height: Int) = view.setMaxFrameSize(width, height)
    fun setPlayerType(type: PlayerType) { mPlayerType = type }
    fun setUrl(url: String) { }
    fun setVideoCodec(code: VideoCodec) { videoCodec = code }
    fun skipDropVideo(skip: Boolean) { skipDrop = skip }

    /**
     * Returns false when the player type or video codec is unset; a missing audio player is only
     * logged. For example, a type and codec with no audio player still start.
     */
    fun start() : Boolean {
        var ready = true

        if (mPlayerType == null) {
            Log.w(TAG, "PlayerType not set.")
            ready = false
        } else {
            if (videoCodec == null) {
                Log.w(TAG, "VideoCodec not set.")
                ready = false
            }

            lock.withLock {
                if (audioPlayer == null) {
                    Log.e(TAG, "AudioPlayer not set.")
                } else if (videoCodec != null) {
                    ready = true
                }
            }
        }

        if (!ready) return false


        // The type is assigned before view.start, so the view starts with it.
        view.playerType = mPlayerType!!
        view.start(videoCodec, mVideoPlayerStatusListener)

        return true
    }

    fun stop() { view.stop() }

    fun timeSyncEnabled(enabled: Boolean) { syncEnabled = enabled }

    @Throws(IOException::class)
    fun writeAudio(data: ByteArray, size: Int, timestamp: Long) {
        // Frames are silently dropped while no TimeSync exists.
        mTimeSync?.writeAudio(data, size, timestamp)
    }

    /**
     * Unlike writeAudio, this throws NullPointerException when no TimeSync exists.
     */
    fun writeVideo(data: ByteArray, size: Int, timestamp: Long) : TimeSync.State =
            mTimeSync!!.writeVideo(data, size, timestamp)

}
