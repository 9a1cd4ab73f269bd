/*
 * Draws a red outlined circle centred in the view, with a stroke two density-independent pixels
 * wide. A global-layout listener resizes the circle whenever the view's size changes, so it stays
 * just inside the top and bottom edges. The paint is configured once at construction; only the
 * radius changes later.
 */
package com.tutk.mediaplayer.player.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager

class DewarpAdjustCenterView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val circlePaint = Paint()
    /**
     * Pixel radius used until the first layout with a changed size replaces it.
     */
    private var radius = 30f

    /**
     * Size seen by the last layout pass; starting at 0 makes the first non-empty layout compute
     * the radius.
     */
    private var lastWidth = 0
    private var lastHeight = 0

    constructor(context: Context) : this(context, null)

    init {
        val wm = this.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        circlePaint.color = Color.RED
        circlePaint.style = Paint.Style.STROKE
        // 2 dp in pixels, e.g. density 3 gives a 6 px stroke.
        circlePaint.strokeWidth = 2 * dm.density
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), radius, circlePaint)
    }

    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Global layout fires for changes anywhere in the tree, so recompute only when this
            // view's own size changed.
            if (width == lastWidth && height == lastHeight) return
            lastWidth = width
            lastHeight = height

            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val dm = DisplayMetrics()
            wm.defaultDisplay.getMetrics(dm)

            // Half the height less 5 dp, e.g. height 400 px at density 2 gives 200 - 10 = 190 px.
            radius = (height / 2) - 5 * dm.density
        }
    }

    init {
        // Initializers run in declaration order, so this block follows layoutListener to find it
        // already set.
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }
}
