/*
 * Gives TextureView-based players pan and zoom through one Matrix applied with setTransform, and
 * takes frames from the TextureView bitmap. onZoom and onMoved set an absolute scale and offset.
 * clampTranslation then keeps the picture's edges outside the view and keeps mVideoOffset in step.
 * Decoding is left to subclasses through write.
 */
package com.tutk.mediaplayer.player

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.view.TextureView

abstract class TextureViewPlayer(textureView : TextureView) : VideoPlayer(textureView) {
    val mTextureView = textureView

    private val matrix = Matrix()

    /**
     * Null until the TextureView's surface is available.
     */
    override fun getFrameBitmap(): Bitmap? = mTextureView.bitmap


    /**
     * x and y are absolute: the matrix translation becomes (x, y) before clamping.
     */
    override fun onMoved(x: Float, y: Float) {
        val value = FloatArray(9)
        matrix.getValues(value)

        matrix.postTranslate(x-value[2], y-value[5])

        mTextureView.setTransform(matrix)

        clampTranslation()
    }

    override fun onZoom(scale :Float, center : PointF?) {
        center?.let { point->
            val value = FloatArray(9)
            matrix.getValues(value)

            // Dividing by the current scale makes the result equal scale: a current scale of 2
            // with scale 3 posts 1.5.
            matrix.postScale( scale/value[0] , scale/value[4] , point.x , point.y)

            mTextureView.setTransform(matrix)
        }

        val value = FloatArray(9)
        matrix.getValues(value)
        mVideoOffset.x = value[2]
        mVideoOffset.y = value[5]

        clampTranslation()
    }

    // Pulls the scaled video back so that it keeps covering the whole view
    private fun clampTranslation() {
        val value = FloatArray(9)
        matrix.getValues(value)
        var foo: Float

        // Example: width 1000, scale 2 and tx -1200 leave 800 px covering the view, so the picture
        // shifts right by 200.
        foo = value[0] * mTextureView.width
        if (value[2] > 0) {
            matrix.postTranslate(-value[2], 0f)
            mVideoOffset.x -= value[2]
        } else if (foo - Math.abs(value[2]) < mTextureView.width) {
            matrix.postTranslate(mTextureView.width-(foo - Math.abs(value[2])) , 0f)
            mVideoOffset.x += mTextureView.width-(foo - Math.abs(value[2]))
        }
        foo = value[4] * mTextureView.height
        if (value[5] > 0) {
            matrix.postTranslate(0f, -value[5])
            mVideoOffset.y -= value[5]
        } else if (foo - Math.abs(value[5]) < mTextureView.height) {
            matrix.postTranslate(0f,  mTextureView.height-(foo - Math.abs(value[5])))
            mVideoOffset.y += mTextureView.height-(foo - Math.abs(value[5]))
        }
        mTextureView.setTransform(matrix)
    }

    abstract override fun write(data: ByteArray, size: Int, duration: Long): PlayerStatus
}
