/*
 * Draws a circular hue wheel with a draggable pointer and reports the picked color. init reads
 * sizes from attributes and builds the paints. onMeasure fits the wheel into the measured box and
 * stores the centre offsets, and onDraw translates the canvas to that centre so every shape sits
 * around the origin. onTouchEvent turns finger positions into the angle mAngle, and ave turns that
 * angle into the wheel color under the pointer; drags, setHue and onRestoreInstanceState all
 * update mAngle, mCenterColor and mCenterHaloPaint together. When a drag ends, the color goes to
 * the OnColorChangedListener.
 */
package com.tutk.core.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tutk.core.R;

public class ColorCircleSeekBar extends View {
    // Variable for color wheel
    public Paint mColorWheelPaint;
    public Paint mPointerHaloPaint;
    /**
     * White fill drawn under the pointer as its halo disc.
     */
    public Paint mPointerColor;
    public int mColorWheelThickness;
    public int mColorWheelRadius;
    /**
     * Radius requested by attributes; onMeasure keeps it as the reference for scaling the centre
     * sizes, while mColorWheelRadius is recomputed from the measured size.
     */
    public int mPreferredColorWheelRadius;
    public RectF mColorWheelRectangle = new RectF();
    /**
     * Half the measured width, the x of the wheel centre in view coordinates; touch x is reduced
     * by it before any hit test.
     */
    public float mTranslationOffset;

    // Paints and bounds around the center
    public Paint oldCenterColorPaint;
    public Paint newCenterColorPaint;
    public RectF mCenterRectangle = new RectF();
    public RectF bigOval = new RectF();

    //Variable for circle Indicator
    public Paint circleIndicator;

    public int mColorCenterHaloRadius;
    public int mPreferredColorCenterHaloRadius;
    public int mColorCenterRadius;
    public int mCenterColor;
    public Paint mCenterHaloPaint;
    public int mColorPointerRadius;
    public int mColorPointerHaloRadius;

    // All colors for the wheel
    public static final int[] ALL_COLORS = {0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
            0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};

    // Variable for the different Angle
    public float mAngle = (float) (-Math.PI / 2); // use to set the start point
    /**
     * Offset of the first touch from the pointer centre, subtracted on every move so that grabbing
     * the pointer off-centre does not make it jump; zero when the ring itself was touched.
     */
    public float mStartX;
    public float mStartY;

    /**
     * Hue in degrees, 0 to 360, as Color.colorToHSV reports it for the current wheel color.
     */
    public float hue;
    /**
     * Color whose saturation and value are kept when a drag changes only the hue; see
     * onTouchEvent.
     */
    public int resultColor;
    /**
     * Stroke color of the thin inner ring drawn in onDraw; it stays 0, fully transparent, until
     * setCircleColor is called.
     */
    public int circleColor;
    public OnColorChangedListener onColorChangedListener;

    public float getHue() {
        return hue;
    }

    /**
     * Maps hue degrees to a negated angle in radians, so hue 90 gives -π/2, which
     * calculatePointerPosition places straight above the centre; the pointer color is then
     * recomputed from that angle.
     */
    public void setHue(float hue) {
        this.hue = hue;
        mAngle = (float) Math.toRadians(-this.hue);
        mCenterColor = ave(mAngle);
        mCenterHaloPaint.setColor(mCenterColor);
        invalidate();
    }

    public ColorCircleSeekBar(Context context) {
        super(context);
        init(null, 0);
    }

    public ColorCircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ColorCircleSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Runs from every constructor, so paints and sizes exist before the first measure or draw;
     * each dimension falls back to the library's dimen resource when the attribute is absent.
     */
    public final void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ColorCircleSeekBar, defStyle, 0);

        final Resources res = getContext().getResources();

        mColorWheelThickness = a.getDimensionPixelSize(
                R.styleable.ColorCircleSeekBar_color_wheel_thickness,
                res.getDimensionPixelSize(R.dimen.color_wheel_thickness));
        mPreferredColorWheelRadius = mColorWheelRadius = a.getDimensionPixelSize(
                R.styleable.ColorCircleSeekBar_color_wheel_radius,
                res.getDimensionPixelSize(R.dimen.color_wheel_radius));
        mColorCenterRadius = a.getDimensionPixelSize(
                R.styleable.ColorCircleSeekBar_color_center_radius,
                res.getDimensionPixelSize(R.dimen.color_center_radius));
        mPreferredColorCenterHaloRadius = mColorCenterHaloRadius = a.getDimensionPixelSize(
                R.styleable.ColorCircleSeekBar_color_center_halo_radius,
                res.getDimensionPixelSize(R.dimen.color_center_halo_radius));
        mColorPointerRadius = a.getDimensionPixelSize(
                R.styleable.ColorCircleSeekBar_color_pointer_radius,
                res.getDimensionPixelSize(R.dimen.color_pointer_radius));
        mColorPointerHaloRadius = a.getDimensionPixelSize(
                R.styleable.ColorCircleSeekBar_color_pointer_halo_radius,
                res.getDimensionPixelSize(R.dimen.color_pointer_halo_radius));

        a.recycle();

        mAngle = (float) (-Math.PI / 2);
        // The gradient is centred at 0,0 because onDraw translates the canvas to the wheel centre;
        // with null positions the seven colors are spread evenly over the full turn, starting on
        // the positive x axis.
        SweepGradient sweepGradient = new SweepGradient(0, 0, ALL_COLORS, null);

        mColorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorWheelPaint.setShader(sweepGradient);
        mColorWheelPaint.setStyle(Paint.Style.STROKE);
        mColorWheelPaint.setStrokeWidth(mColorWheelThickness);

        mPointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerHaloPaint.setColor(Color.WHITE);
        mPointerHaloPaint.setStyle(Paint.Style.STROKE);
        mPointerHaloPaint.setStrokeWidth(mColorWheelThickness/4);

        mPointerColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerColor.setColor(Color.WHITE);

        // The start angle -π/2 puts the pointer at the top, and the halo and both centre paints
        // start with the color found there.
        mCenterColor = ave(mAngle);

        mCenterHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterHaloPaint.setColor(mCenterColor);

        oldCenterColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        oldCenterColorPaint.setColor(mCenterColor);
        oldCenterColorPaint.setStyle(Paint.Style.FILL);

        newCenterColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        newCenterColorPaint.setColor(mCenterColor);
        newCenterColorPaint.setStyle(Paint.Style.FILL);

        circleIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleIndicator.setColor(Color.BLACK);
        // Alpha 0 keeps the central circle invisible; onTouchEvent sets it back to 0 on release as
        // well.
        circleIndicator.setAlpha(0);

        // Seeds the old color, so setNewCenterColor leaves it alone on its first call unless this
        // color is 0.
        oldCenterColor = mCenterColor;
    }

    // Color on the wheel at the given angle, interpolated between the neighbouring wheel colors
    public final int ave(float angle) {
        // Turns the angle into a fraction of a turn and wraps negatives once into 0 to 1; atan2
        // yields -π to π, so one wrap is enough, and -π/2 becomes 0.75.
        float f = (float) (angle / (2 * Math.PI));
        if ( f < 0)
            f +=  1.0f;
        // Exactly 0 (angle 0), anything still negative, and anything at or past a full turn take
        // an end color directly, which also keeps i+1 inside the array.
        if (f <= 0)
            return ALL_COLORS[0];
        if (f >= 1)
            return ALL_COLORS[ALL_COLORS.length - 1];
        // Scales into the six segments between the seven colors: 0.75 gives p 4.5, so i is 4 and l
        // is 0.5, blending ALL_COLORS[4] and ALL_COLORS[5] half and half in every channel.
        float p = f * (ALL_COLORS.length - 1);
        int i = (int) p;
        float l = p - i;

        int s = ALL_COLORS[i];
        int r = ALL_COLORS[i+1];

        int sa = Color.alpha(s);
        int ra = Color.alpha(r);
        int a = interpolate(sa, ra, l);

        int sR = Color.red(s);
        int rR = Color.red(r);
        int R = interpolate(sR, rR, l);

        int sG = Color.green(s);
        int rG = Color.green(r);
        int G = interpolate(sG, rG, l);

        int sB = Color.blue(s);
        int rB = Color.blue(r);
        int B = interpolate(sB, rB, l);

        return Color.argb(a, R, G, B);
    }

    /**
     * Linear blend of one 0-255 channel, rounded; start 0 and end 255 at p 0.5 give 0 +
     * round(127.5) = 128.
     */
    public final int interpolate(int start, int end, float p) {
        return start + Math.round(p * (end - start));
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Size that fits the preferred wheel plus one pointer halo on each side; used when the
        // parent imposes no size.
        final int intrinsicSize = 2 * (mPreferredColorWheelRadius + mColorPointerHaloRadius);

        // Variable used with the call to setMeasuredDimension
        int measuredWidth;
        int measuredHeight;

        // Get the width measurement
        int widthWithoutPadding;
        int heightWithoutPadding;
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        switch (widthMode) {
            case MeasureSpec.UNSPECIFIED: {
                measuredWidth = intrinsicSize;
                break;
            }

            // AT_MOST width takes the whole offered width, while AT_MOST height below is capped at
            // the intrinsic size.
            case MeasureSpec.AT_MOST: {
                widthWithoutPadding = widthSize;
                measuredWidth = widthWithoutPadding;
                break;
            }

            case MeasureSpec.EXACTLY: {
                measuredWidth = widthSize;
                break;
            }

            default:
                measuredWidth = intrinsicSize;
        }

        // Get the height measurement
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.UNSPECIFIED: {
                measuredHeight = intrinsicSize;
                break;
            }

            case MeasureSpec.AT_MOST: {
                heightWithoutPadding = heightSize;
                measuredHeight = Math.min(intrinsicSize, heightWithoutPadding);
                break;
            }

            case MeasureSpec.EXACTLY: {
                measuredHeight = heightSize;
                break;
            }

            default:
                measuredHeight = intrinsicSize;
        }

        // The smaller side bounds the wheel, so it stays circular in a view that is not square.
        int min = Math.min(measuredWidth, measuredHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);

        // Centre of the view; onDraw translates by these values and onTouchEvent subtracts them.
        mTranslationOffset = measuredWidth * 0.5f;
        mTranslationDown = measuredHeight * 0.5f;

        // The stroke is centred on the circle, so half the thickness is taken off: min 400 and
        // thickness 20 give radius 190, whose outer edge meets the 200 boundary.
        mColorWheelRadius = min / 2 - mColorWheelThickness / 2;
        mColorWheelRectangle.set(-mColorWheelRadius, -mColorWheelRadius,
                mColorWheelRadius, mColorWheelRadius);
        int outerRadius = mColorWheelRadius + mColorWheelThickness * 5 / 8;
        mCenterRectangle.set(-outerRadius, -outerRadius, outerRadius, outerRadius);
        // Centre sizes scale by the ratio of the fitted radius to the preferred one, so a wheel
        // shrunk to half its preferred size gets a centre halo half as large.
        float scale = (float) mColorWheelRadius / mPreferredColorWheelRadius;
        int centerRadius = (int) (mColorCenterRadius * scale);
        mColorCenterHaloRadius = (int) (scale * mPreferredColorCenterHaloRadius);
        bigOval.set(-centerRadius, -centerRadius, centerRadius, centerRadius);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // All later coordinates are relative to the wheel centre.
        canvas.translate(mTranslationOffset, mTranslationDown);
        canvas.drawOval(mColorWheelRectangle, mColorWheelPaint);

        // Inner ring drawn 10 pixels inside the wheel's inner edge, in circleColor.
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3);
        canvas.drawCircle(0, 0, mColorWheelRadius - mColorWheelThickness/2 -10, circlePaint);


        // The pointer is a white disc of the halo radius with a smaller disc in the current wheel
        // color on top.
        float[] point = calculatePointerPosition(mAngle);
        canvas.drawCircle(point[0], point[1], mColorPointerHaloRadius, mPointerColor);
        canvas.drawCircle(point[0], point[1], mColorPointerRadius, mCenterHaloPaint);

        // Centre circle in circleIndicator, whose alpha is 0 after init and after each release.
        canvas.drawCircle(0, 0, mColorCenterHaloRadius, circleIndicator);
    }

    /**
     * Half the measured height, the y of the wheel centre.
     */
    public float mTranslationDown;
    /**
     * True from an accepted ACTION_DOWN until ACTION_UP; moves are ignored while it is false.
     */
    public boolean isPressIndicator = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claims the gesture from the parent at once, so scrolling containers do not take the
        // drag; the claim is released when the touch misses the control.
        getParent().requestDisallowInterceptTouchEvent(true);
        float x = event.getX();
        float y = event.getY();
        float[] ps = calculatePointerPosition(mAngle);
        // Touch point relative to the wheel centre, the same frame calculatePointerPosition uses.
        float xx = x - mTranslationOffset;
        float yy = y - mTranslationDown;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The first hit test is the square of side twice the halo radius around the
                // pointer; the second is the ring band around the wheel.
                if ((xx >= ps[0] - mColorPointerHaloRadius && xx <= ps[0] + mColorPointerHaloRadius && yy >= ps[1] - mColorPointerHaloRadius && yy <= ps[1] + mColorPointerHaloRadius)) {
                   mStartX = xx - ps[0];
                    mStartY = yy - ps[1];
                    isPressIndicator = true;
                    invalidate();
                } else if (pointInTheCircle(xx,yy)) {
                    mStartX = 0;
                    mStartY = 0;
                    isPressIndicator = true;
                    invalidate();
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    // Returning false on DOWN means the view receives no further events of this
                    // gesture.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isPressIndicator){
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                // On screen y grows downwards, so atan2 angles increase clockwise like the sweep
                // gradient, and ave returns the color under the pointer.
                mAngle = (float) Math.atan2(yy - mStartY, xx - mStartX);
                mCenterColor = ave(mAngle);
                mCenterHaloPaint.setColor(mCenterColor);
                float[] hsv = new float[3];
                Color.colorToHSV(mCenterColor, hsv);
                // Only the hue follows the wheel; saturation and value come from resultColor, and
                // the blended color becomes the new centre color, which also redraws the view.
                this.hue = hsv[0];
                float[] new_hsv = new float[3];
                Color.colorToHSV(getResultColor(), new_hsv);
                new_hsv[0] = getHue();
                setNewCenterColor(Color.HSVToColor(new_hsv));

                break;
            case MotionEvent.ACTION_UP:
                isPressIndicator = false;
                circleIndicator.setAlpha(0);
                // The listener gets the pure wheel color, not the blend made from resultColor.
                if (onColorChangedListener != null)
                    onColorChangedListener.onColorSendCmd(this.mCenterColor);
                invalidate();
                break;
        }
        return true;
    }

    private boolean pointInTheCircle(float xx, float yy) {
        // Accepts points whose distance from the centre is within the halo radius of the wheel
        // circle: radius 190 and halo 20 accept distances from 170 to 210.
        double s1 = yy * yy + xx * xx;
        if (Math.sqrt(s1) <= mColorWheelRadius + mColorPointerHaloRadius && Math.sqrt(s1) >= mColorWheelRadius - mColorPointerHaloRadius){
            return true;
        }
        return false;
    }

    /**
     * Polar to Cartesian around the centre at the wheel radius; angle -π/2 gives (0, -radius), the
     * top of the wheel.
     */
    public final float[] calculatePointerPosition(float r) {
        return new float[]{(float) (Math.cos(r) * mColorWheelRadius), (float) (Math.sin(r) * mColorWheelRadius)};
    }

    public int getOldCenterColor() {
        return oldCenterColor;
    }

    public int oldCenterColor;

    /**
     * Also updates the paint; onRestoreInstanceState calls it with the saved color.
     */
    public void setOldCenterColor(int oldCenterColor) {
        this.oldCenterColor = oldCenterColor;
        oldCenterColorPaint.setColor(oldCenterColor);
        invalidate();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState, with the superclass state stored under
        // parent.
        Bundle bundle = (Bundle) state;
        final Parcelable superState = bundle.getParcelable("parent");
        super.onRestoreInstanceState(superState);
        mAngle = bundle.getFloat("angle");
        setOldCenterColor(bundle.getInt("color"));
        // The pointer color is recomputed from the angle, since only the angle is saved.
        mCenterColor = ave(mAngle);
        mCenterHaloPaint.setColor(mCenterColor);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable("parent", superState);
        state.putFloat("angle", mAngle);
        // Only the angle and the old centre color are saved, next to the superclass state.
        state.putInt("color", oldCenterColor);
        return state;
    }

    public OnColorChangedListener getOnColorChangedListener() {
        return onColorChangedListener;
    }

    public int getResultColor() {
        return resultColor;
    }

    /**
     * Sets the base whose saturation and value drags keep, and shows it at once as the new centre
     * color.
     */
    public void setResultColor(int color) {
        resultColor = color;
        setNewCenterColor(color);
        invalidate();
    }

    public void setNewCenterColor(int newCenterColor) {
        newCenterColorPaint.setColor(newCenterColor);
        // 0 counts as unset, so the first color given also becomes the old color; an old color of
        // 0 (transparent black) is replaced the same way.
        if(oldCenterColor == 0){
            oldCenterColor = newCenterColor;
            oldCenterColorPaint.setColor(oldCenterColor);
        }
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        this.onColorChangedListener = onColorChangedListener;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    /**
     * Called once per drag, on release, with the wheel color.
     */
    public interface OnColorChangedListener {
        void onColorSendCmd(int color);
    }
}
