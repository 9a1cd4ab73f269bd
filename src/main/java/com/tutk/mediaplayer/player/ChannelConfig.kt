package com.tutk.mediaplayer.player

/**
 * Mono or stereo audio.
 */
enum class ChannelConfig {

    CHANNEL_FMT_MONO,

    CHANNEL_FMT_STEREO
}
