/*
 * Holds mutable audio stream settings, defaulting to PCM at 16000 Hz, mono, 16-bit samples, which
 * callers overwrite field by field.
 */
package com.tutk.mediaplayer.util

import com.tutk.libmediaconvert.AudioConvert
import com.tutk.mediaplayer.player.ChannelConfig
import com.tutk.mediaplayer.player.SampleFormat

class AudioFormat {
    var codec: AudioConvert.AudioCodec = AudioConvert.AudioCodec.AUDIO_CODEC_PCM
    var sampleRate = 16000
    var channelConfig: ChannelConfig = ChannelConfig.CHANNEL_FMT_MONO
    var sampleFormat: SampleFormat = SampleFormat.SAMPLE_FMT_16
}
