/*
 * Shared constants: the software decoder's pixel format, the matching Bitmap config, maximum zoom
 * and dewarp reset defaults.
 */
package com.tutk.mediaplayer.player

import android.graphics.Bitmap

import com.tutk.libmediaconvert.VideoDecoder

object PlayerConfigs {
    /**
     * Both formats must describe the same pixel layout, because decoded bytes are copied directly
     * into bitmaps.
     */
    val DECODE_COLOR_FORMAT = VideoDecoder.ColorFormat.RGB565
    val BITMAP_COLOR_FORMAT = Bitmap.Config.RGB_565
    const val MAX_ZOOM_LEVEL = 5.0f
    const val DEWARP_RESET_DEFAULT_SCALE = 1.0f	
    const val DEWARP_RESET_DEFAULT_AXIS_X = 0.0f
    const val DEWARP_RESET_DEFAULT_AXIS_Y = 0.0f
}
