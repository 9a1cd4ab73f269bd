/*
 * Draws a line chart with labelled axes on a banded background. Each onDraw works out a plot
 * rectangle inside the view's padding, writes the x labels under it, draws alternating row bands
 * with y labels to their left, and then joins the points with one path, marking each point with a
 * circle. Point coordinates are in label units: x is scaled by the column width and y by the band
 * height, and both come from the label array lengths. Each setter stores a value and, except
 * setTableYPadding, asks for a redraw.
 */
package com.tutk.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.tutk.core.util.floatPoint;

import java.util.ArrayList;

public class LineChartView extends View {
	/**
	 * Coordinates are in label units, not pixels: x counts columns along xLabels and y counts row
	 * bands. setValues replaces the whole list.
	 */
	public ArrayList<floatPoint> points = new ArrayList<floatPoint>();
	
	public Rect plotRect = new Rect();
	
	public Paint tableLinePaint = new Paint(), linePaint = new Paint(), fillPaint = new Paint(), textPaint = new Paint(), pointPaint = new Paint();
	public Paint evenRowPaint = new Paint(), oddRowPaint = new Paint();
	public String []xLabels, yLabels;
	/**
	 * The two gap fields draw only every Nth label or band, so a gap of 0 makes the modulo throw
	 * ArithmeticException. tableYPadding is negated when added to the left margin, so the default
	 * of -35 moves the plot 35px right to make room for the y labels.
	 */
	public int tableGapX = 1, tableGapY = 1, tableYPadding = -35;

	public LineChartView(Context context) {
		this(context, null);
	}
	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		tableLinePaint = new Paint();
		tableLinePaint.setStyle(Style.STROKE);
		tableLinePaint.setColor(Color.BLACK);
		tableLinePaint.setStrokeWidth(2);
		
		fillPaint = new Paint();
		fillPaint.setStyle(Style.FILL);
		fillPaint.setColor(Color.BLACK);
		
		linePaint = new Paint();
		linePaint.setStyle(Style.STROKE);
		linePaint.setColor(Color.BLACK);
		linePaint.setStrokeWidth(2);
		
		pointPaint = new Paint();
		pointPaint.setStyle(Style.STROKE);
		pointPaint.setColor(Color.BLACK);
		pointPaint.setStrokeWidth(2);
		
		textPaint = new Paint();
		textPaint.setTextSize(35);
		textPaint.setColor(Color.BLACK);
		
		evenRowPaint.setColor(Color.LTGRAY);
		oddRowPaint.setColor(Color.WHITE);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		getDrawingRect(rect);

		Path curve = new Path();
		// Rebuilt on every draw from the view bounds. With no padding and the default
		// tableYPadding, left = 15 + 35 = 50.
		plotRect.left = rect.left + getPaddingLeft() + 15  + (-1 * tableYPadding);
		plotRect.top = rect.top + getPaddingTop() + 20;
		plotRect.bottom = rect.bottom - getPaddingBottom() - 80;
		plotRect.right = rect.right -  getPaddingRight() - 20;
		
		if(xLabels != null) {
			// Integer column width. A plot 600px wide with 4 labels gives 150, so label i starts
			// at left + 150*i.
			int xgap = (plotRect.right - plotRect.left) / xLabels.length;
			FontMetrics fh = textPaint.getFontMetrics();
			// The full font height, so each label sits one text line below the plot bottom.
			float xbottom = fh.bottom - fh.top;
			for(int i = 0; i < xLabels.length; ++i) {
				// With tableGapX = 2, only labels 0, 2, 4 and so on are drawn.
				if(i % tableGapX != 0) continue;
				int x = plotRect.left + xgap * i;
				canvas.drawText(xLabels[i], x, plotRect.bottom+xbottom, textPaint);
			}
		}

		if(yLabels != null) {
			// Needs at least two y labels, because one label divides by zero. A plot 500px tall
			// with 6 labels gives 500/5 - 20 = 80px per band.
			int ygap = (plotRect.bottom - plotRect.top)/ (yLabels.length-1) - 20;
			for(int i = 0; i < yLabels.length ; ++i) {
				if(i % tableGapY != 0) continue;
				int y = plotRect.bottom - ygap * i;
				int yRectBottom = plotRect.bottom - ygap * (i+1);
				int yRectTop = y;
				// Band i runs from bottom - ygap*i up to bottom - ygap*(i+1): light gray for even
				// i and white for odd i.
				if(i % 2 == 0) {
					canvas.drawRect(plotRect.left, yRectBottom, plotRect.right, yRectTop, evenRowPaint);
				}else {
					canvas.drawRect(plotRect.left, yRectBottom, plotRect.right, yRectTop, oddRowPaint);
				}
				Rect boundRect = new Rect();
				textPaint.getTextBounds(yLabels[i], 0, yLabels[i].length(), boundRect);
				int textWidth = boundRect.right - boundRect.left;
				// Right-aligns the label so it ends 20px left of the plot, with its baseline on
				// the lower edge of its band.
				canvas.drawText(yLabels[i], plotRect.left-textWidth-20, y , textPaint);
			}
		}

		// draw line chart

		if(points.size() > 0) {
			// Uses the same gaps as the labels, so points line up with them; both label arrays
			// must be set before any points are drawn.
			int xgap = (plotRect.right - plotRect.left) / xLabels.length;
			int ygap = (plotRect.bottom - plotRect.top)/ (yLabels.length-1) - 20;

			for(int i = 0; i< points.size(); ++i) {
				floatPoint point = points.get(i);
				// For example, with xgap 150 and ygap 80, the point (2, 1.5) lands at left + 300
				// and bottom - 120.
				float x = plotRect.left + xgap * point.x;
				float y = plotRect.bottom - ygap * point.y;
				if(i == 0) {
					curve.moveTo(x, y);
				}else {
					curve.lineTo(x, y);
				}
				canvas.drawCircle(x, y, 10, pointPaint);
			}
			canvas.drawPath(curve, linePaint);
		}
	}
	
	public void setValues(ArrayList<floatPoint> update) {
		points.clear();
		// ArrayList.clone is a shallow copy, so later changes to the caller's list do not reach
		// the chart, but the point objects themselves are shared.
		points = (ArrayList<floatPoint>) update.clone();
		this.invalidate();
	}

	public void setLineChartColor(int color) {
		pointPaint.setColor(color);
		linePaint.setColor(color);
		this.invalidate();
	}
	public void setTextColor(int color) {
		textPaint.setColor(color);
		this.invalidate();
	}
	public void setTableLineColor(int color) {
		tableLinePaint.setColor(color);
		this.invalidate();
	}
	public void setTableX(String[] values) {
		xLabels = values;
		this.invalidate();
	}
	public void setTableY(String[] values) {
		yLabels = values;
		this.invalidate();
	}
	public void setTableGapX(int gapNumber) {
		tableGapX = gapNumber;
		this.invalidate();
	}
	public void setTableGapY(int gapNumber) {
		tableGapY = gapNumber;
		this.invalidate();
	}
	/**
	 * No invalidate here, so the new padding shows at the next redraw for any other reason.
	 */
	public void setTableYPadding(int padding) {
		tableYPadding = padding;
	}
}
