/*
 * Carries one frame's bytes, valid size, timestamp and I-frame flag.
 */
package com.tutk.mediaplayer.util

class FrameInfo(val frame_data: ByteArray, val frame_size: Int) {
    var timestamp = 0L
    var isIFrame = false
}
