/*
 * Wraps a View with touch handling for panning, fling gliding and pinch zoom, and leaves drawing,
 * decoding and frame capture to subclasses through the abstract hooks. Touches flow from
 * ParentTouchListener into mVideoOffset and scale, which are passed to onMoved and onZoom before
 * the view is invalidated. setSize records the video dimensions and computes an aspect-fit rect
 * against the view. It then posts a message so the main-looper handler resizes the view, resets
 * zoom to 1 and notifies mListener. The same handler turns PlayerStatus ordinals into onStatus
 * calls and keeps isPlaying in step, so create must supply the listener before status messages
 * reach anyone.
 */
package com.tutk.mediaplayer.player

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.tutk.libmediaconvert.VideoDecoder

abstract class VideoPlayer(private val view: View) {

    /**
     * When true, onTouch consumes every event without panning or zooming; it is set through
     * displayLock.
     */
    private var displayLocked = false
    var mVideoCodec : VideoDecoder.VideoCodec? = null
    var mListener   : OnVideoStatusListener? = null
    var isPlaying    = false
    /**
     * Accumulated pan offset in view pixels, passed whole to onMoved after every step.
     */
    var mVideoOffset = PointF(0f,0f)
    /**
     * Current zoom factor, kept between 1 and mMaxScale by the pinch code and reset to 1 on each
     * fitted size change.
     */
    private var scale = 1f
    /**
     * Aspect-fit size of the video inside the view; only right and bottom are ever written, so
     * left and top stay at 0.
     */
    val mVideoFitRect = Rect(0,0,0,0)
    private val videoSize   = Rect(0,0,0,0)

    /**
     * Defaults until create overwrites width and height; mMaxScale is the upper bound for pinch
     * zoom.
     */
    var mMaxWidth   = 1920
    var mMaxHeight  = 1088
    var mMaxScale   = 5f

    /**
     * Bound to the main looper, so layout changes and listener callbacks run on the UI thread
     * whatever thread sends the message; what is matched against both the ID_ constants and
     * PlayerStatus ordinals.
     */
    val mRunUiThread: Handler = object : Handler(Looper.getMainLooper()) {
        //重写handleMessage()方法，此方法在UI线程运行
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                ID_VIDEO_SIZE_CHANGED -> {
                    // Resize the view to the aspect-fit rect, then reset zoom to 1 about the centre
                    // of the fit rect.
                    val lp = view.layoutParams
                    lp.height = mVideoFitRect.height()
                    lp.width  = mVideoFitRect.width()
                    view.layoutParams = lp
                    setScale(1F)
                    onZoom(1F, PointF(mVideoFitRect.width() / 2f, mVideoFitRect.height() / 2f))
                    view.invalidate()
                    // width and height here are the video dimensions from videoSize, not the
                    // view's.
                    mListener?.onVideoSizeChanged(width, height)
                }
                ID_VIDEO_SIZE_CHANGED_SKIP_FIT -> {
                    mListener?.onVideoSizeChanged(width, height)
                }
                // isPlaying only changes when a listener is set; with mListener null the message
                // is dropped.
                PlayerStatus.ID_PLAYER_PLAYING.ordinal ->{
                    if(mListener != null){
                        mListener!!.onStatus(PlayerStatus.ID_PLAYER_PLAYING)
                        isPlaying = true
                    }
                }
                PlayerStatus.ID_PLAYER_STOPPED.ordinal -> {
                    if (mListener != null){
                        mListener!!.onStatus(PlayerStatus.ID_PLAYER_STOPPED)
                        isPlaying = false
                    }
                }
                PlayerStatus.ID_PLAYER_LOADING.ordinal -> {
                    if (mListener != null){
                        mListener!!.onStatus(PlayerStatus.ID_PLAYER_LOADING)
                    }
                }
            }
        }
    }

    // Gesture Touch Setting
    private val parentTouchListener = ParentTouchListener(view)
    /**
     * Installing the listener in the constructor routes every touch on the view through the
     * gesture code below.
     */
    init {
        view.setOnTouchListener(parentTouchListener)
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Internal Functions
    ////////////////////////////////////////////////////////////////////////////////
    // 頻幕點擊偵測
    private inner class ParentTouchListener(view: View) : View.OnTouchListener {

        private val gestureDetector: GestureDetector
        private val lastTouch = PointF(0f, 0f)
        private var startScale = 1f
        private var startDistance = 0
        private var touchState = 0
        private var zoomCenter = PointF()

        inner class SmoothGesture : GestureDetector.SimpleOnGestureListener() {

            internal inner class SmoothRunnable : Runnable {

                /**
                 * Each 10 ms tick divides the velocity by 1.05 and moves by the result, so the
                 * glide decays geometrically; a fling giving velocityX 20 stops after about 61
                 * ticks, once both components are at most 1.05.
                 */
                override fun run() {
                    val speedX = velocityX / divValue
                    val speedY = velocityY / divValue
                    velocityX = speedX
                    velocityY = speedY
                    pointX += speedX
                    pointY += speedY
                    panVideo(pointX, pointY)
                    if (Math.abs(velocityX) > divValue || Math.abs(velocityY) > divValue) {
                        handler.postDelayed(this, 10)
                    }
                }
            }

            // Created without a looper, so it posts to the looper of the thread that constructs
            // the player.
            private val handler = Handler()
            private val smoothRunnable = SmoothRunnable()
            private var velocityX = 0f
            private var velocityY = 0f
            private var pointX = 0f
            private var pointY = 0f
            private val divValue = 1.05f
            // A new touch cancels any glide still running.
            override fun onDown(e: MotionEvent?): Boolean {
                handler.removeCallbacksAndMessages(null)
                return true
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                // Android reports pixels per second; dividing by 100 gives the per-tick step the
                // runnable starts from, and the glide begins at the position where the fling
                // ended.
                this.velocityX = velocityX / 100
                this.velocityY = velocityY / 100
                pointX = e2!!.x
                pointY = e2.y
                handler.removeCallbacksAndMessages(null)
                handler.post(smoothRunnable)
                return true
            }
        }

        private fun distance(width: Float, height: Float): Int {
            return Math.sqrt(Math.pow(width.toDouble(), 2.0) + Math.pow(height.toDouble(), 2.0)).toInt()
        }

        private fun panVideo(pointX: Float, pointY: Float) {
            // Moves by the delta from the previous point, then stores the new point, so successive
            // calls add up rather than jump to absolute positions.
            mVideoOffset.offset(pointX - lastTouch.x, pointY - lastTouch.y)
            lastTouch[pointX] = pointY
            onMoved(mVideoOffset.x, mVideoOffset.y)
            view.invalidate()
        }

        /**
         * touchState is 1 while one finger pans, 2 while two fingers pinch and 0 otherwise;
         * returning true keeps the event stream coming to this listener.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if(displayLocked) return true
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // Down, single-finger move and up are fed to the detector so it can recognise
                    // flings; pinch moves are not.
                    gestureDetector.onTouchEvent(event)
                    lastTouch[event.x] = event.y
                    touchState = 1
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    // Zero blocks panning with the remaining finger until a fresh down, and saving
                    // scale lets the next pinch continue from the current zoom.
                    touchState = 0
                    startScale = scale
                }
                MotionEvent.ACTION_MOVE -> if (event.pointerCount <= 1 && touchState == 1) {
                    gestureDetector.onTouchEvent(event)
                    panVideo(event.x, event.y)
                } else if (event.pointerCount > 1 && touchState > 1) {
                    val newRect = RectF(event.getX(0), event.getY(0), event.getX(1), event.getY(1))
                    val distance = distance(newRect.width(), newRect.height())
                    // Each 100 px change in finger spacing adds or removes 1 from the zoom:
                    // startScale 1, startDistance 200 and distance 350 give 2.5.
                    var newScale = startScale + (distance - startDistance) / 100f
                    // Clamping at 1 and rebasing startDistance makes a later spread grow from this
                    // spacing instead of first undoing the overshoot.
                    if (newScale < 1) {
                        newScale = 1f
                        startDistance = distance
                        startScale = 1f
                    }
                    if (newScale <= mMaxScale) scale = newScale
                    else {
                        scale = mMaxScale
                        startScale = mMaxScale
                        //重新設定,必須做,要不然會放大大圖
                        val rect = RectF(event.getX(0), event.getY(0), event.getX(1), event.getY(1))
                        startDistance = distance(rect.width(), rect.height())
                    }
                    onZoom(scale, zoomCenter)
                    view.invalidate()
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    // Only the first two pointers are measured; any further fingers are ignored.
                    touchState = 2
                    val newRect = RectF(event.getX(0), event.getY(0), event.getX(1), event.getY(1))
                    startDistance = distance(newRect.width(), newRect.height())
                    val point1 = PointF(event.getX(0), event.getY(0))
                    val point2 = PointF(event.getX(1), event.getY(1))
                    val center = PointF()
                    // Each axis takes the smaller coordinate plus half the gap, i.e. the midpoint:
                    // fingers at (100,300) and (300,100) give centre (200,200). The centre stays
                    // fixed for the whole pinch.
                    if (point1.x > point2.x) center.x = point2.x + (point1.x - point2.x) / 2 else center.x = point1.x + (point2.x - point1.x) / 2
                    if (point1.y > point2.y) center.y = point2.y + (point1.y - point2.y) / 2 else center.y = point1.y + (point2.y - point1.y) / 2
                    zoomCenter = center
                }
                MotionEvent.ACTION_UP -> {
                    gestureDetector.onTouchEvent(event)
                    touchState = 0
                }
            }
            return true
        }

        /**
         * Updates startScale too, so the next pinch measures from the new zoom rather than an old
         * one.
         */
        internal fun setScale(scale:Float){
            this@VideoPlayer.scale = scale
            startScale = scale
        }

        init {
            gestureDetector = GestureDetector(view.context, SmoothGesture())
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Public Functions
    ////////////////////////////////////////////////////////////////////////////////
    // 雙指縮放
    fun setScale(scale:Float) = parentTouchListener.setScale(scale)

    // Extension Codec Handler
    internal open fun create(codec: VideoDecoder.VideoCodec?, width:Int, height:Int, listener: OnVideoStatusListener):Boolean{
        // Stores the listener, codec and size limits; width and height become mMaxWidth and
        // mMaxHeight, and the base version always returns true.
        this.mListener = listener
        this.mMaxHeight = height
        this.mMaxWidth = width
        this.mVideoCodec = codec
        return true
    }

    // 螢幕鎖
    internal fun displayLock(lock:Boolean) { displayLocked = lock }

    // Memory Recycle
    internal open fun release(){ isPlaying = false }

    // Set Video Size ,and it can execute on UI Thread
    @JvmOverloads
    internal open fun setSize(width:Int, height:Int, skipVideoFit:Boolean = false){
        // Only a real change of dimensions does anything, so repeated calls with the same size
        // post no message.
        if (videoSize.width() != width || videoSize.height() != height) {
            videoSize.set(0,0,width,height)
            if(!skipVideoFit){
                // Fits the video inside the view keeping aspect: a 1920x1080 video gives ratio
                // 0.5625; a 1080x1000 view yields 1080x607, while a 1080x500 view would overflow
                // in height and yields 888x500.
                val ratio = height.toFloat() / width.toFloat()
                if ((view.width * ratio).toInt() > view.height) {
                    mVideoFitRect.right = (view.height / ratio).toInt()
                    mVideoFitRect.bottom = view.height
                } else {
                    mVideoFitRect.right = view.width
                    mVideoFitRect.bottom = (view.width * ratio).toInt()
                }
                // Layout and zoom reset happen in the handler on the main thread; the skip branch
                // only notifies the listener, leaving view size and zoom untouched.
                mRunUiThread.sendEmptyMessage(ID_VIDEO_SIZE_CHANGED)
            } else mRunUiThread.sendEmptyMessage(ID_VIDEO_SIZE_CHANGED_SKIP_FIT)
        }
    }

    // Get Video Height
    internal val height get() = videoSize.height()

    // Get Video Width
    internal val width get() = videoSize.width()

    ////////////////////////////////////////////////////////////////////////////////
    // Abstract
    ////////////////////////////////////////////////////////////////////////////////
    // Video Display Zoom
    abstract fun onZoom(scaleFactor:Float, focus: PointF?)

    // Video Display Move
    abstract fun onMoved(offsetX: Float, offsetY: Float)

    // Grab Current Video Image
    abstract fun getFrameBitmap(): Bitmap?

    // Send Encoded Data to Decoder
    abstract fun write(data:ByteArray, size:Int, duration:Long) : PlayerStatus

    /**
     * Message ids that share the handler's what space with PlayerStatus ordinals.
     */
    companion object {
        // UI Thread Message Id
        const val ID_VIDEO_SIZE_CHANGED = 101
        const val ID_VIDEO_SIZE_CHANGED_SKIP_FIT = 102
    }
}
