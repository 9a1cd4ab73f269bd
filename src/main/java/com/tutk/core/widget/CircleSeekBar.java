/*
 * Draws a circular seek control: a dark track ring, a colored arc sweeping clockwise from 12
 * o'clock to the current angle, and two round buttons, one fixed at 12 o'clock and one at the arc
 * end. onTouchEvent drags the arc-end button, updates radian and currentMinute, then invalidates.
 * onDraw renders from those fields and reports currentMinute / 10 to the listener on every draw.
 * onMeasure sets the center and radius that both drawing and hit testing depend on, and only
 * radian is carried through instance-state save and restore.
 */
package com.tutk.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class CircleSeekBar extends View {
    public float centerX, centerY;
    /**
     * Current arc-end angle in radians, clockwise from 12 o'clock; touch dragging keeps it within
     * [0, 2π], but setAngle does not.
     */
    public float radian;
    /**
     * 圓環寬度
     */
    public float ringStrokeWidth;
    public float radius;
    public float buttonRadius;
    public float smallTextSize;
    public float centerTextSize;
    public float tickTextSize;
    public float padding;
    public int ringColor;
    public int endButtonColor;
    public int lineColor;
    public int lineBackgroundColor;
    public int centerTextColor;
    public int tickColor;
    public int tickTextColor;
    /**
     * Angle scaled so one full turn is 3600, e.g. radian π gives 1800; currentMinute / 10
     * therefore equals the angle in degrees.
     */
    public int currentMinute;
    public float dividerWidth;
    public Paint ringPaint;
    public Paint endButtonPaint;
    public Paint linePaint;
    public Paint startButtonPaint;
    public Paint centerTextPaint;
    public Paint tickTextPaint;
    public Paint tickPaint;
    public Paint lineBackgroundPaint;
    /**
     * Angle of the previous touch point, used to turn each move event into a relative rotation
     * instead of jumping the button to the finger.
     */
    public float lastTouchAngle;
    public boolean startTouched, endTouched;
    /**
     * Chooses which button is drawn last, and so on top, when the two overlap.
     */
    public boolean endTouchActive;

    public OnChangedListener timeChangedListener;

    /**
     * 获取以12点方向为起始，顺时针的弧度
     */
    public final float computeAngle(float x, float y) {
        // The atan result alone covers only half the circle, so the quadrant checks shift it. For
        // example, a point at (centerX + 10, centerY + 10) gives atan(-1) = -π/4, and adding π
        // yields 3π/4, which is 135° clockwise from 12 o'clock.
        float angle = (float) Math.atan((x - centerX) / (centerY - y));
        if (x > centerX && y > centerY) {
            angle = (float) (angle + Math.PI);
        } else if (x < centerX && y > centerY) {
            angle = (float) (angle + Math.PI);
        } else if (x < centerX && y < centerY) {
            angle = (float) (angle + Math.PI * 2);
        }
        return angle;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // Draws the dark track on the same circle as the arc, using a stroke 2 * buttonRadius + 8
        // wide so the buttons fit inside it.
        canvas.drawCircle(centerX, centerY, radius - ringStrokeWidth / 2f - padding, lineBackgroundPaint);

        canvas.save();
        // Rotating by -90° makes drawArc's 0°, which points at 3 o'clock, line up with 12 o'clock.
        canvas.rotate(-90, centerX, centerY);
        RectF rect = new RectF(centerX - (radius - ringStrokeWidth / 2f - padding), centerY - (radius - ringStrokeWidth / 2f - padding), centerX
                + (radius - ringStrokeWidth / 2f - padding), centerY + (radius - ringStrokeWidth / 2f - padding));
        float endAngle = radian;
        // A negative radian, which setAngle can produce, is drawn as a sweep of 360° plus its
        // degrees; for example, -90° sweeps 270°.
        if (0 > radian) {
            canvas.drawArc(rect, (float) Math.toDegrees((float) 0), (float) Math.toDegrees((float) Math.PI * 2) - (float) Math.toDegrees((float) 0)
                    + (float) Math.toDegrees(radian), false, linePaint);
        } else {
            canvas.drawArc(rect, (float) Math.toDegrees((float) 0), (float) Math.toDegrees(endAngle) - (float) Math.toDegrees((float) 0), false, linePaint);
        }

        canvas.restore();

        canvas.save();

        canvas.rotate((float) Math.toDegrees(radian), centerX, centerY);
        // With linePaint's wide stroke, a 0.01-radius circle renders as a dot about the stroke
        // width across, rounding off the arc end. The y value is the 12 o'clock point on the
        // track, and the rotation moves it to the arc end.
        canvas.drawCircle(centerX, ringStrokeWidth / 2f + (getMeasuredHeight() / 2 - radius) + padding, 0.01f, linePaint);
        canvas.restore();

        canvas.save();
        canvas.rotate((float) Math.toDegrees(0), centerX, centerY);
        // The same round cap, placed at the arc start at 12 o'clock.
        canvas.drawCircle(centerX, ringStrokeWidth / 2f + (getMeasuredHeight() / 2 - radius) + padding, 0.01f, linePaint);
        canvas.restore();

        canvas.save();
        // Whichever button the last touch landed on is drawn second so it appears above the other.
        if (endTouchActive) {
            canvas.rotate((float) Math.toDegrees(radian), centerX, centerY);
            canvas.drawCircle(centerX, ringStrokeWidth / 2f + (getMeasuredHeight() / 2 - radius) + padding, buttonRadius,
                    endButtonPaint);
            canvas.restore();

            canvas.save();
            canvas.rotate((float) Math.toDegrees(0), centerX, centerY);
            canvas.drawCircle(centerX, ringStrokeWidth / 2f + (getMeasuredHeight() / 2 - radius) + padding, buttonRadius,
                    startButtonPaint);
            canvas.restore();
            canvas.save();
        } else {
            canvas.rotate((float) Math.toDegrees(0), centerX, centerY);
            canvas.drawCircle(centerX, ringStrokeWidth / 2f + (getMeasuredHeight() / 2 - radius) + padding, buttonRadius,
                    startButtonPaint);
            canvas.restore();

            canvas.save();
            canvas.rotate((float) Math.toDegrees(radian), centerX, centerY);
            canvas.drawCircle(centerX, ringStrokeWidth / 2f + (getMeasuredHeight() / 2 - radius) + padding, buttonRadius,
                    endButtonPaint);
            canvas.restore();
            canvas.save();
        }

        int time = currentMinute / 150;

        if (timeChangedListener != null) {
            // Fires on every redraw, not only on user drags, so setAngle and color changes
            // followed by a redraw also notify the listener.
            timeChangedListener.onAngleChanged((currentMinute / 10f));
        }

        canvas.restore();

        canvas.save();

        canvas.restore();
        super.onDraw(canvas);
    }

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All sizes are converted from dp to pixels for the current screen density.
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, getContext().getResources().getDisplayMetrics());
        // default values in DP
        smallTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getContext().getResources().getDisplayMetrics());
        dividerWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, .5f, getContext().getResources().getDisplayMetrics());
        buttonRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, getContext().getResources().getDisplayMetrics());
        ringStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getContext().getResources().getDisplayMetrics());
        centerTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38f, getContext().getResources().getDisplayMetrics());
        tickTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, getContext().getResources().getDisplayMetrics());
        ringColor = 0xffe9e2d9;
        endButtonColor = Color.WHITE;
        lineColor = 0xfffece02;
        tickColor = 0xff68c5d7;
        lineBackgroundColor = 0xff181318;
        centerTextColor = Color.WHITE;
        tickTextColor = 0x99f0f9ff;

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringStrokeWidth);

        endButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        endButtonPaint.setColor(endButtonColor);
        endButtonPaint.setAntiAlias(true);
        endButtonPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        // Stroke width gives the arc 4 px of margin on each side of a button's diameter;
        // lineBackgroundPaint uses the same width so the track and arc coincide.
        linePaint.setStrokeWidth((2 * buttonRadius) + 8);
        linePaint.setStyle(Paint.Style.STROKE);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(tickColor);
        tickPaint.setStrokeWidth(dividerWidth);

        lineBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineBackgroundPaint.setColor(lineBackgroundColor);
        lineBackgroundPaint.setTextSize(smallTextSize);
        lineBackgroundPaint.setTextAlign(Paint.Align.CENTER);
        lineBackgroundPaint.setStyle(Paint.Style.STROKE);
        lineBackgroundPaint.setStrokeWidth((2 * buttonRadius) + 8);

        centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerTextPaint.setColor(centerTextColor);
        centerTextPaint.setTextSize(centerTextSize);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);

        tickTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickTextPaint.setColor(tickTextColor);
        tickTextPaint.setTextSize(tickTextSize);
        tickTextPaint.setTextAlign(Paint.Align.CENTER);

        startButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        startButtonPaint.setColor(0xfffa7777);
        startButtonPaint.setTextAlign(Paint.Align.CENTER);
        startButtonPaint.setTextSize(centerTextSize);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division truncates odd sizes, matching the getMeasuredHeight() / 2 used in
        // onDraw.
        centerX = desiredWidth / 2;
        centerY = desiredHeight / 2;
        // With the defaults of 30 dp padding, 1 dp stroke and 15 dp button, the first branch
        // applies. At density 1 and width 300 it gives a radius of 149.5 and a track radius of
        // 149.5 - 0.5 - 30 = 119. Only the width sets the radius; the height affects only centerY.
        if (padding + ringStrokeWidth >= buttonRadius) {
            radius = desiredWidth / 2 - ringStrokeWidth / 2f;
        } else {
            radius = desiredWidth / 2 - ((buttonRadius - padding) - ringStrokeWidth / 2f);
        }
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("instance_status"));
            radian = bundle.getFloat("status_radian");
            // Rebuilds currentMinute from the restored radian with the same scaling used by
            // dragging and setAngle.
            currentMinute = (int) (radian * (60 / (Math.PI * 2)) * 60);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instance_status", super.onSaveInstanceState());
        // The keys here must match those read in onRestoreInstanceState.
        bundle.putFloat("status_radian", radian);
        return bundle;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ANDing with the masked action still yields the masked action code, so pointer-index bits
        // do not affect the case match.
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                startTouched = false;
                // Radius of the circle the buttons sit on, the same value onDraw uses.
                float trackRadius = radius - ringStrokeWidth / 2f - padding;
                // distance from the touch point to the button at the current angle
                float dx = event.getX() - (float) (Math.sin(radian) * trackRadius + centerX);
                float dy = event.getY() - (float) (centerY - Math.cos(radian) * trackRadius);
                // The button at the current angle is tested first, so when both buttons overlap at
                // 12 o'clock this one wins and becomes draggable.
                if (Math.sqrt(dy * dy + dx * dx) < buttonRadius && isEnabled()) {
                    startTouched = true;
                    endTouchActive = false;
                    lastTouchAngle = computeAngle(event.getX(), event.getY());
                } else {
                    // distance from the touch point to the button at angle 0
                    float zeroDx = event.getX() - (float) (Math.sin(0) * trackRadius + centerX);
                    float zeroDy = event.getY() - (float) (centerY - Math.cos(0) * trackRadius);
                    // Touching the fixed 12 o'clock button only raises it in drawing order;
                    // ACTION_MOVE ignores endTouched, so this button never moves.
                    if (Math.sqrt(zeroDy * zeroDy + zeroDx * zeroDx) < buttonRadius && isEnabled()) {
                        endTouched = true;
                        endTouchActive = true;
                        lastTouchAngle = computeAngle(event.getX(), event.getY());
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (startTouched && isEnabled()) {
                    float newAngle = computeAngle(event.getX(), event.getY());
                    // Unwraps crossings of 12 o'clock so the delta stays small. For example,
                    // moving from 350° to 10° shifts the last angle to -10°, which gives a +20°
                    // step instead of -340°.
                    if (lastTouchAngle > Math.toRadians(270) && newAngle < Math.toRadians(90)) {
                        lastTouchAngle = (float) (lastTouchAngle - 2 * Math.PI);
                    } else if (lastTouchAngle < Math.toRadians(90) && newAngle > Math.toRadians(270)) {
                        lastTouchAngle = (float) (lastTouchAngle + 2 * Math.PI);
                    }
                    radian += (newAngle - lastTouchAngle);
                    lastTouchAngle = newAngle;
                    // Wraps radian back into [0, 2π]; exactly 2π is left as is.
                    if (radian > 2 * Math.PI) {
                        radian -= (float) (2 * Math.PI);
                    }
                    if (radian < 0) {
                        radian += (float) (2 * Math.PI);
                    }
                    currentMinute = (int) (radian * (60 / (Math.PI * 2)) * 60);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (startTouched && isEnabled()) {
                    startTouched = false;
                } else if (endTouched && isEnabled()) {
                    endTouched = false;
                }
                break;
        }
        // Returning true for every event keeps this view receiving the move and up events of a
        // gesture.
        return true;
    }

    /**
     * @param degree
     *            角度，12点方向为0，顺时针旋转
     */
    public void setAngle(float degree) {
        // No wrapping is applied here; for example, 90 gives π/2 and a currentMinute of 900, while
        // a negative degree value produces a negative radian and currentMinute.
        radian = degree * (float) (Math.PI / 180);
        currentMinute = (int) (radian * (60 / (Math.PI * 2)) * 60);
        invalidate();
    }

    /**
     * The new color shows on the next redraw, since this method does not call invalidate().
     */
    public void setLineBackgroundColor(int color) {
        lineBackgroundColor = color;
        lineBackgroundPaint.setColor(lineBackgroundColor);
    }

    public void setEndButtonColor(int color) {
        endButtonPaint.setColor(color);
    }

    public void setStartButtonColor(int color) {
        startButtonPaint.setColor(color);
    }

    public void setLineColor(int color) {
        lineColor = color;
        linePaint.setColor(color);
    }

    public void setOnTimeChangedListener(OnChangedListener listener) {
        // Passing null leaves the current listener in place.
        if (listener != null) {
            timeChangedListener = listener;
        }
    }

    public interface OnChangedListener {
        /**
         * Receives currentMinute / 10, which is 0 to 360 while radian stays within [0, 2π].
         */
        void onAngleChanged(float degree);
    }
}
