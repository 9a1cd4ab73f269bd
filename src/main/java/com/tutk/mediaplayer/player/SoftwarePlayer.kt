/*
 * Decodes frames with VideoDecoder into RGB565 byte arrays and draws them from a separate thread
 * onto the TextureView's canvas. write decodes into a new buffer, updates the player size and
 * offers the buffer to ThreadDrawer's bounded queue as a WeakReference. The drawer polls that
 * queue, copies each frame into a Bitmap and scales it into the view. create starts the drawer,
 * and release stops and joins it before freeing the decoder.
 */
package com.tutk.mediaplayer.player

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.SystemClock
import android.view.TextureView

import com.tutk.libmediaconvert.VideoDecoder

import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue

class SoftwarePlayer(textureView: TextureView) : TextureViewPlayer(textureView) {

    private var drawer: ThreadDrawer? = null
    private var decoder: VideoDecoder? = null

    /**
     * Returns false when the native decoder rejects the codec, and in that case no drawer thread
     * is started.
     */
    @Synchronized
    override fun create(codec: VideoDecoder.VideoCodec?, width: Int, height: Int, listener: OnVideoStatusListener): Boolean {
        super.create(codec, width, height, listener)
        this.decoder = VideoDecoder()
        if (!this.decoder!!.create(codec, PlayerConfigs.DECODE_COLOR_FORMAT))
            return false

        this.drawer = ThreadDrawer(this)
        this.drawer!!.start()

        return true
    }

    @Synchronized
    override fun release() {
        // running is volatile so the drawer loop sees the change; join waits out its current
        // iteration before the decoder is released.
        this.drawer?.running = false
        this.drawer?.join()

        if (this.decoder != null) {
            this.decoder!!.release()
            this.decoder = null
        }
    }

    @Synchronized
    override fun write(data: ByteArray, size: Int, duration: Long): PlayerStatus {
        if (this.decoder == null) {
            return PlayerStatus.ID_FAILED
        }
        var ret = false
        val ms = System.currentTimeMillis()
        // Allocated fresh on every call at 4 bytes per pixel of the maximum size; for example,
        // 1920x1080 gives 8,294,400 bytes.
        var temp = ByteArray(mMaxWidth * mMaxHeight * 4)
        val params = IntArray(2)
        // On success, params holds the decoded width and height.
        ret = this.decoder!!.decode(data, size, temp, params)
        if (ret) {
            val width = params[0]
            val height = params[1]
            if (this.width == 0 || this.height == 0 || width != this.width || height != this.height) {
                this.setSize(width, height)
            }
            drawer?.let {
                // offer does not block: when the queue already holds MAX_QUEUE_SIZE frames, this
                // frame is dropped.
                it.frameQueue.offer(WeakReference(temp))
            }
            if (!isPlaying) {
                mRunUiThread.sendEmptyMessage(PlayerStatus.ID_PLAYER_PLAYING.ordinal)
            }
            // Same pacing as the hardware player: the rest of the frame duration is slept off
            // after decoding.
            val sleepMs = (duration - (System.currentTimeMillis() - ms))
            if (sleepMs > 0) {
                val fps = 1000 / sleepMs
                Thread.sleep(sleepMs)
            }
        }
        return if (ret) PlayerStatus.ID_SUCCESS else PlayerStatus.ID_FAILED
    }

    /**
     * Drawing thread; it reads player.width and player.height, which write sets from the decoded
     * size.
     */
    class ThreadDrawer(val player: SoftwarePlayer) : Thread() {

        companion object {
            var MAX_QUEUE_SIZE = 10

            val VIDEO_COLOR_FORMAT = PlayerConfigs.BITMAP_COLOR_FORMAT
        }

        /**
         * Capacity is read from MAX_QUEUE_SIZE when the drawer is built, so a later change affects
         * only new drawers.
         */
        val frameQueue = LinkedBlockingQueue<WeakReference<ByteArray?>?>(MAX_QUEUE_SIZE)
        val paint: Paint = Paint()
        var bitmap: Bitmap? = null
        @Volatile
        var running = true

        override fun run() {
            super.run()
            while (running) {
                val ms = System.currentTimeMillis()

                val frameWeakRef = frameQueue.poll()
                if (frameWeakRef != null) {
                    // A reference cleared by garbage collection yields null, and that frame is
                    // skipped.
                    val frame = frameWeakRef.get()
                    if (frame != null) {
                        // The previous frame's bitmap is recycled before a new one is allocated
                        // for each frame.
                        if (bitmap != null && !bitmap!!.isRecycled) {
                            bitmap!!.recycle()
                            System.gc()
                        }
                        val rect = Rect()
                        player.mTextureView.getDrawingRect(rect)
                        val buffer = ByteBuffer.wrap(frame)
                        bitmap = Bitmap.createBitmap(
                            player.width,
                            player.height,
                            VIDEO_COLOR_FORMAT
                        )
                        // RGB_565 copies width times height times 2 bytes from the start of the
                        // frame array.
                        bitmap?.copyPixelsFromBuffer(buffer)
                        // lockCanvas gives null when no surface is available, and the frame is
                        // then dropped.
                        val canvas: Canvas? = player.mTextureView.lockCanvas()
                        if (canvas != null) {
                            canvas.drawColor(Color.BLACK)
                            // A null source rectangle draws the whole bitmap, scaled to the view's
                            // drawing rect.
                            canvas.drawBitmap(bitmap, null, rect, paint)
                            player.mTextureView.unlockCanvasAndPost(canvas)
                            var usage = System.currentTimeMillis() - ms
                            if (usage > 0) {
                                val fps = 1000 / usage
                            }
                        }
                    }
                }

                //Avoid occupy CPU 100%
                SystemClock.sleep(10)
            }
        }
    }

    companion object {

        private var tag = "TUTK_SoftwarePlayer"

        fun getTAG(): String {
            return tag
        }
    }
}
