/*
 * Records microphone audio with AudioRecord and returns it one frame at a time, either as raw PCM
 * or encoded by AudioEncoder, depending on the format's codec. create must run before read: it
 * sets up the encoder for non-PCM codecs and starts recording. Each read fills a buffer of
 * frameSize bytes and, if savePcmToFile was called, also writes the raw PCM to that file. It then
 * returns a copy trimmed to the real size. create, read and release all synchronize on the
 * instance, and release stops and frees the recorder, encoder and file.
 */
package com.tutk.mediaplayer.catcher

import android.media.AudioRecord
import android.media.MediaRecorder
import com.tutk.libmediaconvert.AudioConvert.AudioCodec
import com.tutk.libmediaconvert.AudioEncoder
import com.tutk.mediaplayer.player.ChannelConfig
import com.tutk.mediaplayer.player.SampleFormat
import com.tutk.mediaplayer.util.AudioFormat
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class AudioCatcher(private val format: AudioFormat) {
    companion object

    private var audioEncoder: AudioEncoder? = null
    private var audioRecord: AudioRecord? = null
    private var fileOutputStream: FileOutputStream? = null
    /**
     * Size in bytes of both the PCM read buffer and the encoder output buffer, so encoded frames
     * are capped at this size; set it with setFrameSize before reading.
     */
    private var frameSize = 640

    private fun openRecord() {
        // Any value other than mono maps to stereo, and any sample format other than 8-bit maps to
        // 16-bit PCM.
        val channelConfig = if (format.channelConfig == ChannelConfig.CHANNEL_FMT_MONO)
            android.media.AudioFormat.CHANNEL_IN_MONO else android.media.AudioFormat.CHANNEL_IN_STEREO

        val sampleFormat = if (format.sampleFormat == SampleFormat.SAMPLE_FMT_8)
            android.media.AudioFormat.ENCODING_PCM_8BIT else android.media.AudioFormat.ENCODING_PCM_16BIT

        // The platform's minimum buffer size is passed to the recorder unchanged.
        val bufSize = AudioRecord.getMinBufferSize(
                format.sampleRate,
                channelConfig,
                sampleFormat)

        audioRecord = AudioRecord(
                MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                format.sampleRate,
                channelConfig,
                sampleFormat,
                bufSize
        )
        audioRecord?.startRecording()
    }

    fun create() {
        synchronized(this) {

            if (format.codec != AudioCodec.AUDIO_CODEC_PCM) {
                // The encoder takes 0 for 8-bit or mono and 1 otherwise, matching the same checks
                // used in openRecord.
                val sampleFormat = if (format.sampleFormat == SampleFormat.SAMPLE_FMT_8) 0 else 1
                val channelConfig = if (format.channelConfig == ChannelConfig.CHANNEL_FMT_MONO) 0 else 1
                audioEncoder = AudioEncoder().also {
                    it.create(format.codec, format.sampleRate, sampleFormat, channelConfig)
                }
            }
            openRecord()
        }
    }

    @Throws(IOException::class)
    fun read() : ByteArray? {
        synchronized(this) {
            audioRecord?.let {
                val buffer = ByteArray(frameSize)
                val readSize = it.read(buffer, 0, buffer.size)
                // Zero and negative results, such as error codes, both end the read with null.
                if (readSize <= 0) {
                    return null
                }

                // The file always gets the raw PCM, before any encoding.
                fileOutputStream?.write(buffer, 0, readSize)

                var encData : ByteArray? = null

                if (format.codec == AudioCodec.AUDIO_CODEC_PCM) {
                    encData = buffer.copyOf(readSize)
                } else {
                    val data = ByteArray(frameSize)
                    val encSize = audioEncoder!!.encode(buffer, readSize, data)
                    // An encoder result of zero or less leaves encData null, so that frame is
                    // returned as null.
                    if (encSize > 0)
                        encData = data.copyOf(encSize)
                }

                return encData
            }
        }
        // Reached when create was never called or release has run.
        return null
    }

    @Throws(IOException::class)
    fun release() {
        synchronized(this) {
            // stop is only called on a recorder that initialized.
            audioRecord?.takeIf { it.state == AudioRecord.STATE_INITIALIZED }?.stop()
            audioRecord?.release()
            audioRecord = null
            audioEncoder?.release()
            audioEncoder = null
            fileOutputStream?.close()
            fileOutputStream = null
        }
    }

    @Throws(FileNotFoundException::class)
    fun savePcmToFile(path: String) : AudioCatcher {
        val file= File(path)
        // Creates missing parent directories so the stream can be opened.
        if (!file.parentFile.exists()) file.parentFile.mkdirs()
        // Opened outside the lock; the stream stays open until release closes it.
        fileOutputStream = FileOutputStream(file)
        return this
    }

    /**
     * Returns this so it can be chained with savePcmToFile.
     */
    fun setFrameSize(size: Int) : AudioCatcher {
        frameSize = size
        return this
    }
}
