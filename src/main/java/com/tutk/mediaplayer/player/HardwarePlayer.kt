/*
 * Decodes compressed video with Android MediaCodec and renders the output straight onto a Surface
 * wrapped around the TextureView's SurfaceTexture. create maps the codec enum to a MIME type,
 * checks that a matching non-encoder codec exists, and then configures and starts a decoder sized
 * to mMaxWidth by mMaxHeight. Each write queues one frame, waits for decoded output, renders it
 * and sleeps out the rest of the frame duration. An IllegalStateException during write rebuilds
 * the decoder once per create call. create, release and write are synchronized on the player.
 */
package com.tutk.mediaplayer.player

import android.annotation.SuppressLint
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import android.view.TextureView

import com.tutk.libmediaconvert.VideoDecoder

import java.nio.ByteBuffer
import java.util.ArrayList

class HardwarePlayer(textureView: TextureView) : TextureViewPlayer(textureView) {

    private var decoder: MediaCodec? = null
    private var mimeType: String? = null
    private var codecInfos = ArrayList<MediaCodecInfo>()
    /**
     * Set after write has rebuilt the decoder once; create clears it, so a second
     * IllegalStateException after the rebuild returns ID_FAILED instead of rebuilding again.
     */
    private var hasRestarted = false
    private var surface: Surface? = null

    private val bufferInfo = MediaCodec.BufferInfo()

    /**
     * Needs mimeType from a successful create. An IllegalStateException from stop or release is
     * only printed, so teardown still reaches the rebuild with the same MIME type and maximum
     * size.
     */
    private fun restartDecoder() {
        try {
            decoder!!.stop()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        try {
            decoder!!.release()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        surface?.release()
        // The fresh codec gets a new Surface over the same SurfaceTexture, because the old Surface
        // was just released.
        surface = Surface(mTextureView.surfaceTexture)
        this.decoder = MediaCodec.createDecoderByType(mimeType!!)
        this.decoder!!.configure(MediaFormat.createVideoFormat(mimeType!!, mMaxWidth, mMaxHeight), surface, null, 0)
        this.decoder!!.start()
    }

    //獲取解碼後的資料
    private var dequeueRetries = 0
    /**
     * The timeout is given in milliseconds and passed as microseconds. The method recurses until
     * five calls have timed out, so a timeout of 100 waits up to about 500 ms before returning
     * INFO_TRY_AGAIN_LATER. Any result ends the chain and resets the counter to 0.
     */
    private fun dequeueOutputBuffer(timeoutMs: Long): Int {
        val result = decoder!!.dequeueOutputBuffer(bufferInfo, timeoutMs * 1000)
        if (result == MediaCodec.INFO_TRY_AGAIN_LATER) {
            dequeueRetries++
            if (dequeueRetries < 5) {
                return dequeueOutputBuffer(timeoutMs)
            }
        }
        dequeueRetries = 0
        return result
    }

    /**
     * Fills codecInfos with decoders that list mimeType exactly. On Lollipop and later a decoder
     * must also report video capabilities; older APIs only need non-null capabilities. create
     * checks only whether the list is empty.
     */
    @SuppressLint("NewApi")
    private fun findDecoders(mimeType: String) {
        // Cleared so that repeated create calls do not pile up entries.
        codecInfos.clear()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val mediaCodecList = MediaCodecList(MediaCodecList.ALL_CODECS)
            val list = mediaCodecList.codecInfos
            for (codecInfo in list) {
                if (codecInfo.isEncoder) {
                    continue
                }
                val types = codecInfo.supportedTypes
                for (type in types) {
                    if (type != mimeType) {
                        continue
                    }

                    val capabilities = codecInfo.getCapabilitiesForType(type)
                    if (capabilities != null && capabilities.videoCapabilities != null) {
                        codecInfos.add(codecInfo)
                    }
                }
            }
        } else {
            var i = 0
            val count = MediaCodecList.getCodecCount()
            while (i < count) {
                val mediaCodecInfo = MediaCodecList.getCodecInfoAt(i)
                if (mediaCodecInfo.isEncoder || !mediaCodecInfo.supportedTypes.contains(mimeType)) {
                    i++
                    continue
                }
                val capabilities = mediaCodecInfo.getCapabilitiesForType(mimeType)
                if (capabilities != null) {
                    codecInfos.add(mediaCodecInfo)
                }
                i++
            }
        }
    }

    /**
     * Returns false when the codec is not H264, H263, MPEG4 or HEVC, or when no decoder is found.
     * Otherwise it starts the platform's default decoder for the type, which createDecoderByType
     * picks rather than an entry from codecInfos.
     */
    @Synchronized
    override fun create(codec: VideoDecoder.VideoCodec?, width: Int, height: Int, listener: OnVideoStatusListener): Boolean {
        super.create(codec, width, height, listener)
        // Each successful create grants one more decoder rebuild inside write.
        hasRestarted = false
        mimeType = when (codec) {
            VideoDecoder.VideoCodec.VIDEO_CODEC_H264 -> MediaFormat.MIMETYPE_VIDEO_AVC
            VideoDecoder.VideoCodec.VIDEO_CODEC_H263 -> MediaFormat.MIMETYPE_VIDEO_H263
            VideoDecoder.VideoCodec.VIDEO_CODEC_MPEG4 -> MediaFormat.MIMETYPE_VIDEO_MPEG4
            VideoDecoder.VideoCodec.VIDEO_CODEC_HEVC -> MediaFormat.MIMETYPE_VIDEO_HEVC
            else -> null
        }
        if (mimeType == null) {
            Log.w("TUTK_HardwarePlayer", "Not support this video codec : $codec")
            return false
        }
        findDecoders(mimeType!!)
        if (codecInfos.size == 0) {
            Log.w("TUTK_HardwarePlayer", "Not support this video codec : $mimeType")
            return false
        }
        surface = Surface(mTextureView.surfaceTexture)
        this.decoder = MediaCodec.createDecoderByType(mimeType!!)
        // The real frame size arrives later through INFO_OUTPUT_FORMAT_CHANGED in write.
        this.decoder!!.configure(MediaFormat.createVideoFormat(mimeType!!, mMaxWidth, mMaxHeight), surface, null, 0)
        this.decoder!!.start()
        decoder!!.codecInfo.name
        return true
    }

    /**
     * Nulling the decoder makes later write calls return ID_FAILED; the surface is released
     * whether or not a decoder existed.
     */
    @Synchronized
    override fun release() {
        if (this.decoder != null) {
            this.decoder!!.stop()
            this.decoder!!.release()
            this.decoder = null
        }
        surface?.release()
        surface = null
    }

    /**
     * Returns ID_SUCCESS only after a decoded frame was rendered, ID_BUFFERING after a 5 ms sleep
     * when no frame came out, and ID_FAILED without a decoder or after a failed rebuild.
     */
    @Synchronized
    override fun write(data: ByteArray, size: Int, duration: Long): PlayerStatus {
        if (this.decoder == null) {
            return PlayerStatus.ID_FAILED
        }
        val ms = System.currentTimeMillis()
        try {
            // With a zero timeout, input is skipped when no buffer is free, but output is still
            // drained below.
            val inIndex = this.decoder!!.dequeueInputBuffer(0)
            if (inIndex >= 0) {
                val buffer: ByteBuffer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    decoder!!.getInputBuffer(inIndex)
                } else {
                    decoder!!.inputBuffers[inIndex]
                }!!
                buffer.clear()
                buffer.put(data, 0, size)
                // Queued with presentation time 0 and no flags.
                this.decoder!!.queueInputBuffer(inIndex, 0, size, 0, 0)
            }

            val outIndex = dequeueOutputBuffer(100)
            when (outIndex) {
                MediaCodec.INFO_TRY_AGAIN_LATER -> Log.e("TUTK_HardwarePlayer", "decoder timeout , please set dequeueOutputBuffer's timeout time.")
                // A size change goes to setSize only when it differs, then the call returns
                // ID_BUFFERING.
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    val width = decoder!!.outputFormat.getInteger(MediaFormat.KEY_WIDTH)
                    val height = decoder!!.outputFormat.getInteger(MediaFormat.KEY_HEIGHT)

                    if (width != this.width || height != this.height) {
                        this.setSize(width, height)
                    }
                }
                else -> if (outIndex >= 0) {
                    // Passing true renders the buffer to the configured surface.
                    decoder!!.releaseOutputBuffer(outIndex, true)

                    if (!isPlaying) {
                        mRunUiThread.sendEmptyMessage(PlayerStatus.ID_PLAYER_PLAYING.ordinal)
                    }

                    // Paces to the caller's frame duration: with a duration of 40 and 15 ms
                    // already spent, it sleeps 25 ms.
                    val sleepMs = (duration - (System.currentTimeMillis() - ms))
                    if (sleepMs > 0) {
                        Thread.sleep(sleepMs)
                    }

                    return PlayerStatus.ID_SUCCESS
                }
            }
        } catch (e: IllegalStateException) {
            // The retry rebuilds the codec and decodes the same data again through a recursive
            // write.
            if (hasRestarted) {
                Log.w("TUTK_HardwarePlayer", "decode failed.")
                return PlayerStatus.ID_FAILED
            }
            hasRestarted = true
            restartDecoder()
            return write(data, size, duration)
        }
        SystemClock.sleep(5)
        return PlayerStatus.ID_BUFFERING
    }

    private companion object {
        private val TAG = "TUTK_HardwarePlayer"
        private val DEF_DECODER_HEVC = "OMX.google.hevc.decoder"
        private val DEF_DECODER_H264 = "OMX.google.h264.decoder"
        private val DEF_DECODER_H263 = "OMX.google.h263.decoder"
        private val DEF_DECODER_MPEG4 = "OMX.google.mpeg4.decoder"
    }

}
