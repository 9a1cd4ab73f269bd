package com.tutk.mediaplayer.player

import android.content.Context
import android.media.AudioManager
import android.media.AudioTrack
import com.tutk.mediaplayer.util.AudioFormat

/**
 * Plays the camera's PCM audio through an AudioTrack in streaming mode, with the format's rate,
 * channels and sample width. Writes before create() or after release() are dropped.
 */
class AudioPlayer(private val context: Context, private val format: AudioFormat) {

    private var audioTrack: AudioTrack? = null

    @Synchronized
    fun create() {
        if (audioTrack != null) return
        val channelConfig = if (format.channelConfig == ChannelConfig.CHANNEL_FMT_MONO)
            android.media.AudioFormat.CHANNEL_OUT_MONO else android.media.AudioFormat.CHANNEL_OUT_STEREO
        val encoding = if (format.sampleFormat == SampleFormat.SAMPLE_FMT_8)
            android.media.AudioFormat.ENCODING_PCM_8BIT else android.media.AudioFormat.ENCODING_PCM_16BIT
        val bufSize = AudioTrack.getMinBufferSize(format.sampleRate, channelConfig, encoding)
        audioTrack = AudioTrack(AudioManager.STREAM_MUSIC, format.sampleRate, channelConfig, encoding,
                bufSize, AudioTrack.MODE_STREAM).apply { play() }
    }

    @Synchronized
    fun write(data: ByteArray, len: Int) {
        audioTrack?.write(data, 0, len)
    }

    @Synchronized
    fun release() {
        audioTrack?.let {
            it.stop()
            it.release()
        }
        audioTrack = null
    }
}
