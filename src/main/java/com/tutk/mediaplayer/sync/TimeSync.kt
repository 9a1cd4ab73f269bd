/*
 * Paces decoded audio and video against each other and against the wall clock, using millisecond
 * timestamps. `writeVideo` derives each frame's display duration from consecutive timestamps and
 * tracks when the next frame is due. It drops frames when audio persistently leads by more than
 * 150 ms or when video falls behind that schedule. It then hands the frame to the video player
 * with a shortened duration. `writeAudio` drops audio that lags the clock or the video, and sleeps
 * when audio runs ahead. `audioTimestamp` is volatile because the video path reads the value the
 * audio path writes.
 */
package com.tutk.mediaplayer.sync

import android.util.Log
import com.tutk.mediaplayer.player.AudioPlayer
import com.tutk.mediaplayer.player.PlayerStatus
import com.tutk.mediaplayer.player.VideoPlayer
import java.io.IOException

class TimeSync(private val videoPlayer: VideoPlayer, private val audioPlayer: AudioPlayer?) {

    enum class State {
        SUCCESS, LOADING, WRITE_FAILED, DROPPING
    }

    /**
     * Zero means no video frame yet, or the schedule was reset by a drop.
     */
    private var videoTimestamp = 0L
    @Volatile private var audioTimestamp = 0L
    /**
     * Grows by 5 while audio leads video by more than 150 ms and the lead widens; above 50, video
     * frames drop.
     */
    private var syncWeight = 0L
    private var frameGapWeight = 0L
    private var delayRange = 0L
    /**
     * Wall-clock time at which the next video frame is due, advanced by each frame's duration.
     */
    private var frameGapStart = 0L
    private var audioGapStart = 0L
    private var skipVideoDrop = false
    private var syncDisabled = false
    /**
     * Timestamp distance from the first video frame to the first one written successfully;
     * `writeAudio` subtracts it.
     */
    private var firstVideoOffset = 0L
    private var videoDuration = 0L
    private var firstVideoTimestamp = 0L

    fun releaseVideo() {
        firstVideoOffset = 0
        firstVideoTimestamp = 0
    }

    fun skipDropVideo(enable: Boolean) {
        skipVideoDrop = enable
    }

    fun timeSyncEnabled(enable: Boolean) {
        syncDisabled = !enable
    }

    fun getTargetVideoDuration(): Long {
        return videoDuration
    }

    @Throws(IOException::class)
    fun writeAudio(data: ByteArray, len: Int, timeStamp: Long) {
        // Dropping
        if (audioTimestamp != 0L) {
            val timeDiff = timeStamp - audioTimestamp
            if (audioGapStart == 0L) {
                audioGapStart = System.currentTimeMillis()
            } else {
                // Audio deadline advances by the timestamp step; more than 150 ms of wall-clock
                // lag drops this frame and resets tracking.
                audioGapStart += timeDiff
                if (System.currentTimeMillis() - audioGapStart > 150) {
                    Log.w(TAG, "Audio frame dropping...(frame gap : ${System.currentTimeMillis() - audioGapStart})")
                    audioTimestamp = 0
                    audioGapStart = 0
                    return
                }
            }
        }
        audioTimestamp = timeStamp
        // Sync
        if (videoTimestamp != 0L && !syncDisabled) {
            // E.g. video 10000, offset 0, audio 9800 gives 200, so audio is dropped; audio 10200
            // gives -200, a 200 ms sleep.
            val diff = videoTimestamp - firstVideoOffset - audioTimestamp
            if (diff > 150) {
                audioTimestamp = 0
                audioGapStart = 0
                return
            } else if (diff < -150) {
                try {
                    Thread.sleep(Math.abs(diff))
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag and skips writing this frame.
                    Thread.currentThread().interrupt()
                    return
                }
            }
        }
        audioPlayer?.write(data, len)
    }

    fun writeVideo(data: ByteArray, len: Int, timeStamp: Long): State {
        // Set player first timestamp
        if (firstVideoTimestamp == 0L) {
            firstVideoTimestamp = timeStamp
        }
        // Adjust timestamp
        val systemTimestamp = System.currentTimeMillis()
        // Local duration shadows the field; it is 0 for the first frame or after a reset.
        var videoDuration = if (videoTimestamp == 0L) 0L else timeStamp - videoTimestamp
        videoTimestamp = timeStamp
        // A/V Syncing
        var state = State.SUCCESS
        if (audioPlayer != null && !syncDisabled && audioTimestamp > 0) {
            val delay = audioTimestamp - videoTimestamp
            if (delay > 150) {
                // E.g. audio 1200, video 1000: a delay of 200 adds 5 if it exceeds the previous
                // delay; a delay under 50 clears the weight.
                if (delay > delayRange) {
                    syncWeight += 5
                }
                delayRange = delay
                Log.w(TAG, "A/V Syncing...(Weight : $syncWeight , delayRange : $delayRange)")
            } else if (delay < 50) {
                syncWeight = 0
                delayRange = 0
            }
            if (syncWeight > 50) {
                Log.w(TAG, "Video frame dropping...(Weight : $syncWeight)")
                state = State.DROPPING
            }
        }
        // Returning here leaves `frameGapStart` unadvanced for the dropped frame.
        if (state != State.SUCCESS) {
            return state
        }
        // Dropping
        if (!skipVideoDrop && videoTimestamp > 0) {
            if (frameGapStart == 0L) {
                // First frame after a reset: due time is now plus its duration.
                frameGapStart = System.currentTimeMillis()
                frameGapWeight = 0
                frameGapStart += videoDuration
            } else {
                Log.w(TAG, "Gap : ${System.currentTimeMillis() - frameGapStart}) , Duration : $videoDuration")
                val diff = (System.currentTimeMillis() - frameGapStart)
                if (diff > 150) {
                    // Each late frame adds 5; the eleventh consecutive one pushes the weight past
                    // 50 and resets the schedule.
                    frameGapWeight += 5
                    if (frameGapWeight > 50) {
                        frameGapWeight = 0
                        videoTimestamp = 0
                        frameGapStart = 0
                        Log.w(TAG, "Video frame dropping...(frame gap : ${System.currentTimeMillis() - frameGapStart})")
                        state = State.DROPPING
                    } else {
                        frameGapStart += videoDuration
                    }
                } else {
                    // At or ahead of schedule, so the accumulated lateness penalty is cleared.
                    if (diff <= 0) {
                        frameGapWeight = 0
                    }
                    frameGapStart += videoDuration
                }
            }
        } else {
            frameGapStart += videoDuration
        }
        if (state != State.SUCCESS) {
            return state
        }
        // Write to video player
        videoDuration -= syncWeight + (System.currentTimeMillis() - systemTimestamp) + frameGapWeight
        if (videoDuration < 0) {
            videoDuration = 0
        }
        // Only a successful write publishes the duration and fixes `firstVideoOffset`; buffering
        // maps to LOADING.
        return when (videoPlayer.write(data, len, videoDuration)) {
            PlayerStatus.ID_BUFFERING -> State.LOADING
            PlayerStatus.ID_SUCCESS -> {
                this.videoDuration = videoDuration
                if (firstVideoOffset == 0L) {
                    // Set once, e.g. first timestamp 5000 and first successful one 5400 gives 400.
                    firstVideoOffset = timeStamp - firstVideoTimestamp
                }
                State.SUCCESS
            }
            else -> State.WRITE_FAILED
        }
    }

    companion object {
        private const val TAG = "TUTK_TimeSync"
    }
}
