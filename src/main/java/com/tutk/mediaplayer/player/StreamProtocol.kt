/*
 * Enumerates stream protocol kinds, with NOT_SUPPORT as a separate value.
 */
package com.tutk.mediaplayer.player

enum class StreamProtocol {
    NOT_SUPPORT, HTTP, HTTPS, RTMP, M3U8, HLS
}
