/*
 * Shows a horizontal or vertical bar with a white-to-uiColor gradient and a draggable pointer
 * drawable, and reports a 0-100 value to a listener when the finger lifts. initAttributes reads
 * sizes and the pointer drawable from styled attributes. onMeasure fixes the bar length and the
 * pointer's travel limits and parks the pointer at the far end. onSizeChanged builds the bar
 * rectangle and gradient. Touch moves the pointer, and setSaturation maps a 0-1 value back to a
 * pointer position. These methods share pointerPosition, barLength, saturationRange and the
 * min/max limits, so setSaturation depends on a prior measure pass.
 */
package com.tutk.core.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tutk.core.R;

public class SaturationBar extends View {
	public int uiColor;
	/**
	 * barLength is reset on each measure, while initialBarLength keeps the attribute value as the
	 * desired length.
	 */
	public int barLength;
	public int initialBarLength;
	public int pointerRadius;
	public int barThickness;
	public int haloRadius;
	public int gripSpace;

	public int pointerPosition;
	public Paint saturationPaint;
	public Shader gradientShader;
	public Paint haloPaint;
	public Drawable pointerDrawable;
	public float[] hsvValues;
	/**
	 * Always barLength as a float, the pixel span that saturation fractions are scaled over.
	 */
	public float saturationRange;

	public boolean horizontal;
	public OnSaturationChangedListener saturationListener;
	/**
	 * Offset used by both the release percentage and setSaturation, pulling the pointer in from
	 * the ends.
	 */
	public int pointerMargin = 40;
	public RectF barRect;
	/**
	 * Set in onMeasure. Until then both are 0, so clamping against them pins the pointer to 0.
	 */
	public float minPointerPosition;
	public float maxPointerPosition;
	public interface OnSaturationChangedListener {
		public void onSaturationPointer(int value, int pos);
	}
	public SaturationBar(Context context) {
		super(context);
		barRect = new RectF();
		hsvValues = new float[3];
		initAttributes(null, 0);
	}

	public SaturationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		barRect = new RectF();
		hsvValues = new float[3];
		initAttributes(attrs, 0);
	}

	public SaturationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		barRect = new RectF();
		hsvValues = new float[3];
		initAttributes(attrs, defStyle);
	}

	public final void initAttributes(AttributeSet attrs, int style) {
		final TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ColorBars, style, 0);
		Resources resources = getContext().getResources();
		barLength = array.getDimensionPixelSize(R.styleable.ColorBars_bar_length, resources.getDimensionPixelSize(R.dimen.bar_length));
		initialBarLength = barLength;

		haloRadius = array.getDimensionPixelSize(R.styleable.ColorBars_bar_pointer_halo_radius, resources.getDimensionPixelSize(R.dimen.bar_pointer_halo_radius));

		horizontal = array.getBoolean(R.styleable.ColorBars_bar_orientation_horizontal, true);
		pointerDrawable = getResources().getDrawable(array.getResourceId(R.styleable.ColorBars_bar_pointer_drawable, R.mipmap.saturation_pointer));
		pointerRadius = pointerDrawable.getIntrinsicHeight() / 2;

		gripSpace = getResources().getDimensionPixelSize(R.dimen.grip_space);

		// The bar is as thick as the pointer drawable plus the grip space around it.
		barThickness = 2 * pointerRadius + gripSpace;
		array.recycle();

		saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		saturationPaint.setShader(gradientShader);

		// Starts the pointer at the far end of the bar until a size is known.
		pointerPosition = barLength + haloRadius - pointerRadius;

		haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		haloPaint.setColor(Color.WHITE);
		haloPaint.setAlpha(0);

		saturationRange = barLength/ (float) 1;
	}

	public int getColor() {
		return uiColor;
	}

	public OnSaturationChangedListener getOnSaturationChangedListener() {
		return saturationListener;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Draw the bar
		canvas.drawRoundRect(barRect, barThickness/2, barThickness / 2, saturationPaint);

		// Draw the halo
		if (horizontal) {
			canvas.drawCircle(pointerPosition, barThickness / 2, haloRadius, haloPaint);
		} else {
			canvas.drawCircle(haloRadius, pointerPosition, haloRadius, haloPaint);
		}
		pointerDrawable.draw(canvas);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredLength = initialBarLength + 2 * haloRadius;
		int measureSpec = horizontal ? widthMeasureSpec : heightMeasureSpec;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int length;
		if (mode == MeasureSpec.EXACTLY) {
			length = size;
		} else if (mode == MeasureSpec.AT_MOST) {
			length = Math.min(desiredLength, size);
		} else {
			length = desiredLength;
		}
		// This value is used only for vertical bars; a horizontal bar takes the full measured
		// length.
		barLength = length - (haloRadius * 2);
		if (horizontal) {
			barLength = length;
			setMeasuredDimension(barLength, barThickness);
		} else {
			setMeasuredDimension(2 * haloRadius, barLength + 2 * haloRadius);
		}
		int grip_offset_x = gripSpace / 2;
		int grip_offset_y = gripSpace / 2;
		// Pointer centres are kept half a grip space plus a radius from each end. For example,
		// 600px, gripSpace 20 and pointerRadius 30 give limits 40 to 560.
		minPointerPosition = grip_offset_x + pointerRadius;
		maxPointerPosition = barLength - minPointerPosition;
		int position = (int) (maxPointerPosition - pointerRadius);
		// Places the pointer drawable at the max end, so in that example it spans x 530 to 590 and
		// y 10 to 70.
		pointerDrawable.setBounds(position, grip_offset_y, position + 2 * pointerRadius, grip_offset_y + 2 * pointerRadius);
	}

	@TargetApi(3)
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		int length;
		int size;
		if (horizontal) {
			length = barLength;
			size = barThickness;
			// A horizontal bar fills the measured box, and its rounded ends come from
			// barThickness/2 in onDraw.
			barRect.set(0, 0, length, size);
		} else {
			length = barThickness;
			size = barLength + haloRadius;
			barLength = h - 2 * haloRadius;
			barRect.set(haloRadius - length/2, haloRadius, haloRadius + length/2, haloRadius + barLength);
		}
		if (!isInEditMode()) {
			// The gradient starts at haloRadius, so anything before that point is clamped to
			// white.
			gradientShader = new LinearGradient(haloRadius, 0, length, size, new int[] { Color.WHITE, uiColor }, null, Shader.TileMode.CLAMP);
		} else {
			gradientShader = new LinearGradient(0, 0, length, size, new int[] { Color.WHITE, 0xFF81FF00 }, null, Shader.TileMode.CLAMP);
			Color.colorToHSV(0xFF81FF00, hsvValues);
		}
		saturationPaint.setShader(gradientShader);

		saturationRange = barLength / (float) 1;
		float[] colorHSV = new float[3];
		Color.colorToHSV(uiColor, colorHSV);
		if (!isInEditMode()) {
			// Places the pointer from the hue's saturation. For S = 0.5, barLength 600, haloRadius
			// 20 and pointerRadius 30: 300 + 20 - 30 - 5 = 285.
			pointerPosition = Math.round(saturationRange * colorHSV[1] + haloRadius - pointerRadius - 5.0F);
		} else {
			pointerPosition = barLength + haloRadius - pointerRadius - 5;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Keeps a scrolling parent from taking over the drag, and the method returns true so every
		// event in the gesture reaches this view.
		getParent().requestDisallowInterceptTouchEvent(true);

		int x;
		float y;

		if (horizontal) {
			x = (int) event.getX();
			// For a horizontal bar the raw x becomes the pointer position, while the clamped x
			// only moves the drawable.
			y = event.getX();

			if (x < minPointerPosition) {
				x = (int) minPointerPosition;
			} else if (x > maxPointerPosition) {
				x = (int) maxPointerPosition;
			}
		} else {
			x = 0;
			y = event.getY();
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			pointerPosition = Math.round(y);
			int xx = x - pointerRadius;
			// Centres the drawable on the clamped x and keeps its vertical bounds from onMeasure.
			pointerDrawable.setBounds(xx, pointerDrawable.getBounds().top, xx + 2 * pointerRadius, pointerDrawable.getBounds().bottom);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			int percent;
			// Releases past the middle leave out the margin offset. With barLength 600, haloRadius
			// 20 and margin 40, a pointer at 450 gives (430/560)*100 = 76, and a pointer at 200 on
			// the near half gives (140/560)*100 = 25.
			if ((y > (barLength/2 + haloRadius) && y > haloRadius)) {
				percent = (int) ((Math.round(pointerPosition - haloRadius) / (saturationRange-pointerMargin)) * 100);
			}
			else {
				percent = (int) ((Math.round(pointerPosition - haloRadius - pointerMargin) / (saturationRange-pointerMargin)) * 100);
			}
			if (percent >= 100) {
				percent = 100;
			} else if (percent <= 0) {
				percent = 0;
			}
			// Expects a listener to have been set by now, since it is called without a check.
			saturationListener.onSaturationPointer(percent, pointerPosition);
			break;
		}
		return true;
	}

	public void setColor(int color) {
		int length;
		int size;
		if (horizontal) {
			length = barLength + haloRadius;
			size = barThickness;
		} else {
			length = barThickness;
			size = barLength + haloRadius;
		}
		// The given color only fills hsvValues; the gradient is rebuilt from the current uiColor.
		Color.colorToHSV(color, hsvValues);
		gradientShader = new LinearGradient(haloRadius, 0, length, size, new int[] { Color.WHITE, uiColor }, null, Shader.TileMode.CLAMP);
		saturationPaint.setShader(gradientShader);
		invalidate();
	}

	public void setOnSaturationChangedListener(OnSaturationChangedListener listener) {
		saturationListener = listener;
	}

	public void setSaturation(float saturation) {
		// Uses a different formula for each quarter of the range. With saturationRange 600,
		// haloRadius 20 and margin 40: 0.2 gives 120 + 20 + 20 = 160, 0.5 gives 610*0.5 + 20 + 40
		// = 365, and 0.9 gives 560*0.9 + 20 + 4 = 528.
		if (saturation <= 0.25) {
			pointerPosition = Math.round((saturationRange * (saturation)) + haloRadius);
			pointerPosition += pointerMargin/2;
		} else if (saturation <= 0.5) {
			pointerPosition = Math.round((saturationRange + pointerMargin/4) * (saturation) + haloRadius);
			pointerPosition += pointerMargin;
		} else if (saturation <= 0.75) {
			pointerPosition = Math.round(((saturationRange - pointerMargin) * (saturation) + haloRadius));
			pointerPosition += pointerMargin/4;
		} else {
			pointerPosition = Math.round(((saturationRange - pointerMargin) * (saturation) + haloRadius) +
										pointerMargin * (1 - saturation));
		}

		// Clamped to the limits set in onMeasure, 40 to 560 in the earlier example.
		if (pointerPosition < minPointerPosition) {
			pointerPosition = (int) minPointerPosition;
		} else if (pointerPosition > maxPointerPosition) {
			pointerPosition = (int) maxPointerPosition;
		}
		int xx = pointerPosition - pointerRadius;
		pointerDrawable.setBounds(xx, pointerDrawable.getBounds().top, xx + 2 * pointerRadius, pointerDrawable.getBounds().bottom);
		invalidate();
	}

	public void setUiColor(int color) {
		uiColor = color;
		int length;
		int size;
		if (horizontal) {
			length = barLength + haloRadius;
			size = barThickness;
		} else {
			length = barThickness;
			size = barLength + haloRadius;
		}
		// Ends the gradient at barLength + haloRadius along the bar, going from white to the new
		// color.
		gradientShader = new LinearGradient(haloRadius, 0, length, size, new int[] { Color.WHITE, uiColor }, null, Shader.TileMode.CLAMP);
		saturationPaint.setShader(gradientShader);
		invalidate();
	}

}
