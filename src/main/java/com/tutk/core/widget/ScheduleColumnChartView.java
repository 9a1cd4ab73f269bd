/*
 * Draws a week-by-hour schedule grid with one column per day and 120 pixels per hour, so 2 pixels
 * per minute, and lets the user scroll it and drag entries to new slots. onDraw rebuilds
 * columnRects from scheduleList on every pass, in grid-relative pixels, and later touch handlers
 * read those rectangles to hit-test. A long press toggles edit mode. A tap selects an entry,
 * scrolling inside it adds to dragOffset, and drawColumn snaps the moved entry to a day column and
 * stores the result in lastRect. The next tap passes lastRect to updateSchedule, which converts
 * pixels back to day and minutes.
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
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tutk.core.util.ScleduleColumnInfo;
import com.tutk.core.util.floatPoint;
import com.tutk.core.util.floatRect;

import java.util.ArrayList;

/**
 * 以星期為欄、以小時為列，顯示並編輯排程的柱形圖元件。
 */
public class ScheduleColumnChartView extends View implements GestureDetector.OnGestureListener,View.OnTouchListener{

	/**
	 * 表示星期的陣列
	 */
	public String dayLabels[] = new String[]{"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};				//one week				
	/**
	 * 表示以24小時制計時資料的陣列
	 */
	public String hourLabels[] = new String[]{"","01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24"};		//24 hr. times
	/**
	 * 儲存記錄資訊的陣列
	 */
	public ArrayList<ScleduleColumnInfo> scheduleList = new ArrayList<ScleduleColumnInfo>();
	/**
	 * 儲存網格大小的rect
	 */
	public floatRect gridRect = new floatRect();
	/**
	 * Fill for entries outside edit mode.
	 */
	public Paint columnPaint = new Paint();
	/**
	 * Fill for the entry being dragged.
	 */
	public Paint highlightPaint = new Paint();
	/**
	 * Outline of the day column the dragged entry would snap to; drawColumn switches it between
	 * light gray and red.
	 */
	public Paint conflictPaint = new Paint();
    /**
     * Fill for entries that are not selected while edit mode is on.
     */
    public Paint editColumnPaint = new Paint();
	public Paint tableLinePaint = new Paint();
	public Paint fillPaint = new Paint();
	public Paint textPaint = new Paint();
	public Paint backgroundPaint = new Paint();
	/**
	 * Horizontal hour lines; transparent by default, so they stay invisible until
	 * setHorizontalDividerColor is called.
	 */
	public Paint dividerPaint = new Paint();
    /**
     * Label strides: only every tableGapX-th day label and every tableGapY-th hour label is drawn.
     * Both are used as divisors in onDraw, so they must not be zero.
     */
    public int tableGapX = 1;
    public int tableGapY = 1;
    /**
     * onDraw negates this and adds it to the grid's left margin, so the default -25 widens the
     * margin by 25 pixels.
     */
    public int tableYTextPadding = -25;
    public GestureDetector gestureDetector;
    //是否正在編輯記錄
    public boolean editMode = false;
    //是否容許編輯記錄
    public boolean editable = false;
    //目前選中的排程索引
    public int selectedIndex = -1;
    //垂直方向移動窗格的位移
    public float scrollOffset;
    //目前選取的排程的拖曳位移
    public floatPoint dragOffset = new floatPoint();
    
    //ScleduleColumnInfo在網格內的相應座標
    public ArrayList<floatRect> columnRects = new ArrayList<floatRect>();

    //拖曳中的排程所對齊的欄位位置，與其他排程衝突時清空
    public floatRect lastRect = new floatRect();
    
    
	public ScheduleColumnChartView(Context context) {
		this(context, null);
	}

	/**
	 * 建構函式
	 */
	public ScheduleColumnChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		tableLinePaint.setStyle(Style.STROKE);
		tableLinePaint.setColor(Color.BLACK);
		tableLinePaint.setStrokeWidth(2);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setColor(Color.BLACK);
		columnPaint.setColor(Color.BLACK);
        highlightPaint.setColor(Color.BLUE);
        editColumnPaint.setColor(Color.GREEN);
		conflictPaint.setColor(Color.LTGRAY);
		conflictPaint.setStyle(Style.STROKE);
		conflictPaint.setStrokeWidth(2);
		textPaint.setTextSize(35);
		textPaint.setColor(Color.BLACK);
		backgroundPaint.setColor(Color.WHITE);
		dividerPaint.setColor(Color.TRANSPARENT);
		dividerPaint.setStrokeWidth(2);
        // The view consumes its own touches and passes each one to the gesture detector, which
        // calls back into the listener methods below.
        this.setOnTouchListener(this);
        gestureDetector = new GestureDetector(getContext(),this);
	}
	
    @Override  
    public void setBackgroundColor(int color) {  
        super.setBackgroundColor(color);  
    } 
    
    public void setEditable(boolean edit)
    {
    	editable = edit;
    }
    
    /**
     * 添加新的排程
     * Adds a new schedule to ScheduleColumnChartView.
     * @param dayOfWeek Day of week. 
     * @param startTimeOfMinute Start time in minutes.
     * @param endTimeOfMinute End time in minutes.
     */
    public void addSchedule(int dayOfWeek, int startTimeOfMinute, int endTimeOfMinute)
    {
    	// Values are stored without range checks and the view is not invalidated; dayOfWeek 0 sits
    	// under the first label, "Sun".
    	ScleduleColumnInfo newScheme = new ScleduleColumnInfo(dayOfWeek, startTimeOfMinute, endTimeOfMinute);
    	scheduleList.add(newScheme);
    }

    /**
     * 將拖曳後的位置寫回指定的排程
     * @param index 排程索引
     * @param dragRect 拖曳後對齊的網格座標
     */
    public final void updateSchedule(int index, floatRect dragRect){
        // A cleaned rect means the last snap position conflicted, or none was set, so the entry
        // keeps its old day and times.
        if(dragRect.isClean()) return;
        float stepX = gridRect.getWidth() / dayLabels.length;
        // Integer division picks the column; for example, left 260 with stepX 100 gives day 2.
        int dayOfWeek = (int) dragRect.left / ((int) stepX);
        // lastRect holds scrollOffset, so it is removed before converting at 2 pixels per minute;
        // for example, a top of 240 pixels unscrolled gives minute 120.
        int startTime = (int) ((dragRect.top - scrollOffset) * 60 / 120);
        int endTime = (int) ((dragRect.bottom - scrollOffset) * 60 / 120);
        // Clamping shifts both ends so the length is kept; for example, start -30 and end 90
        // become 0 and 120, and an end of 1500 pulls both times back by 60.
        if(startTime < 0) { endTime -= startTime; startTime = 0; }
        if(endTime > 1440) { startTime -= endTime - 1440; endTime = 1440; }
        ScleduleColumnInfo column = scheduleList.get(index);
        column.setDayOfWeek(dayOfWeek);
        column.setStartTime(startTime);
        column.setEndTime(endTime);
    }

    /**
     * 繪製選中的排程，並標示其對齊的欄位及是否與其他排程衝突
     */
    public final void drawColumn(Canvas canvas, int columnIndex){
        // The selected entry's resting rectangle is moved by dragOffset and by the scroll, in
        // screen coordinates.
        floatRect drag = columnRects.get(columnIndex);
        floatRect rect = new floatRect(drag.left + gridRect.left + 5 + dragOffset.x,
                drag.top + gridRect.top + scrollOffset + dragOffset.y,
                gridRect.left + drag.right - 5 + dragOffset.x,
                gridRect.top + drag.bottom + scrollOffset + dragOffset.y);
        canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, highlightPaint);
        float stepX = (gridRect.right - gridRect.left) / dayLabels.length;
        boolean conflict = false;
        // The loop picks the day column the dragged rectangle mostly covers: its left edge in a
        // column's left half or its right edge in that column's right half, with 5 pixels of
        // slack. For example, with stepX 100 and the grid at 0, a left edge of 130 selects column
        // 1.
        for(int i = 0; i < dayLabels.length; i++){
            float startX = gridRect.left + stepX * i;
            float endX = gridRect.left + stepX * (i+1);
            float t = endX - rect.left;
            // If no column matches, as when the entry is dragged outside the grid, nothing is
            // outlined and lastRect keeps its previous value.
            if(!(t < stepX && t > stepX / 2 -5) && !((startX - rect.right) > -stepX && (startX - rect.right) < -stepX / 2 + 5)) continue;
            conflictPaint.setColor(Color.LTGRAY);
            // Only entries on the candidate day are compared, and only by their vertical extent.
            for (int k = 0; k < scheduleList.size(); k++) {
                if(selectedIndex == k) continue;
                if (scheduleList.get(k).getDayOfWeek() == i) {
                    floatRect conflictRect = new floatRect(columnRects.get(k).left + gridRect.left + 5,
                            columnRects.get(k).top + gridRect.top + scrollOffset,
                            columnRects.get(k).right + gridRect.left + 5,
                            columnRects.get(k).bottom + gridRect.top + scrollOffset);
                    // The three tests catch another entry that holds the dragged top, holds the
                    // dragged bottom, or lies wholly inside the dragged span.
                    float a = conflictRect.bottom - rect.top;
                    float ah = conflictRect.bottom - conflictRect.top;
                    if((a <= ah && a > 0) || (conflictRect.top - rect.bottom >= -ah && conflictRect.top - rect.bottom < 0) ||
                            (conflictRect.top > rect.top && conflictRect.bottom < rect.bottom)){
                        conflict = true;
                        break;
                    }
                }
            }
            // A conflict clears lastRect, so the commit in updateSchedule is skipped.
            if(conflict) {
                conflictPaint.setColor(Color.RED);
                lastRect.clean();
            }
            canvas.drawRect(startX + 5, rect.top + 5, endX - 5, rect.bottom - 5, conflictPaint);
            // The snap position is stored relative to the grid origin but still includes
            // scrollOffset, which updateSchedule removes.
            if(conflictPaint.getColor() != Color.RED) lastRect.set(startX - gridRect.left, rect.top - gridRect.top, endX - gridRect.left, rect.bottom - gridRect.top);
            // Only the first matching column is handled.
            return;
        }
    }

	/**
	* 工作表所用的排程 
	* Returns the schedule info used in the table. 
	* @return 表格使用的記錄清單
	*/
	public ArrayList<ScleduleColumnInfo> getScheduleList()
	{
		return scheduleList;
	}
	
	/**
	 * 垂直格線文字與格線間的右側位置
	 */
	public void setTableYTextPadding(int padding)
	{
        this.tableYTextPadding = padding;
	}
	
	/**
	 * 設置水平軸上的分隔間隙
	 */
	public void setTableGapX(int tableGap)
	{
		this.tableGapX = tableGap;
		invalidate();
	}
	
	/**
	 * 設置垂直軸上的分隔間隙
	 */
	public void setTableGapY(int tableGap)
	{
		this.tableGapY = tableGap;
		invalidate();
	}
	
	/**
	 * 設置表格線條顏色
	 */
	public void setTableLineColor(int color)
	{
		tableLinePaint.setColor(color);
		invalidate();
	}
	
	/**
	 * 設置Bar Chart的顏色
	 */
	public void setColumnChartColor(int color)
	{
		columnPaint.setColor(color);
		invalidate();
	}
	
	/**
	 * 設置文字顏色
	 */
	public void setTextColor(int color)
	{
		textPaint.setColor(color);
		invalidate();
	}
	
	/**
	 *設置水平格線顏色
	 */
	public void setHorizontalDividerColor(int color)
	{
		dividerPaint.setColor(color);
		invalidate();
	}

    /**
     * 繪製圖表邊框、排程及座標文字
     */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Rect drawRect = new Rect();
		getDrawingRect(drawRect);
		Path tablePath = new Path();
		// The grid is inset from the padded drawing area to leave room for hour labels on the left
		// and day labels above.
		gridRect.left = drawRect.left + getPaddingLeft() + 15 + tableYTextPadding*-1;			//move left 15px and right on padding
		gridRect.top = drawRect.top + getPaddingTop() + 20 + 70;			//move top on 90px
		gridRect.bottom = drawRect.bottom - getPaddingBottom() - 10;			//move bottom on 10px 
		gridRect.right = drawRect.right - getPaddingRight() - 20;			//move right on 20px.
		
		tablePath.moveTo(gridRect.right, gridRect.top);
		tablePath.lineTo(gridRect.left, gridRect.top);
		
		canvas.drawPath(tablePath, tableLinePaint);

		// columnRects is rebuilt only when entries exist; with an empty list it keeps its earlier
		// contents.
		if(scheduleList.size() > 0)
		{	      
			// width of col.
			float cellWidth = (gridRect.right - gridRect.left) / dayLabels.length;

			// columnRects is shared with onSingleTapUp, which locks the same list.
			synchronized (columnRects) {
                columnRects.clear();
                for (int i = 0; i < scheduleList.size(); i++) {
                    ScleduleColumnInfo colInfo = scheduleList.get(i);
                    // The rectangle spans one day column, with 2 pixels per minute, relative to
                    // the grid's top-left corner.
                    floatRect columnRect = new floatRect(colInfo.getDayOfWeek() * cellWidth, colInfo.getStartTimeOfMinute() * 120 / 60f,
                            (colInfo.getDayOfWeek() + 1) * cellWidth, colInfo.getEndTimeOfMinute() * 120 / 60f);
                    columnRects.add(columnRect);
                    // The top terms cancel, leaving 25 rows × 120 pixels minus gridRect.bottom;
                    // for example, a bottom of 1000 limits scrollOffset to between -2000 and 0.
                    float height = hourLabels.length * 120 + gridRect.top - gridRect.top - gridRect.bottom;
                    if (scrollOffset > 0) scrollOffset = 0;
                    else if (scrollOffset < -height) scrollOffset = -height;
                    Paint paint = columnPaint;
                    if (editMode) {
                        // The selected entry is skipped here and drawn last by drawColumn, so it
                        // lies on top of the others.
                        if (selectedIndex == i) continue;
                        paint = editColumnPaint;
                    }
                    canvas.drawRect(gridRect.left + columnRect.left + 5, gridRect.top + columnRect.top + scrollOffset, gridRect.left + columnRect.right - 5, gridRect.top + columnRect.bottom + scrollOffset, paint);
                }
                if (editMode && selectedIndex != -1) {
                    drawColumn(canvas, selectedIndex);
                }
            }
		}

		if(hourLabels != null){
			for(int i = 0; i < hourLabels.length; i++)
			{		
				if(i % tableGapY == 0)
				{
					// draw Y text
					Rect textRect = new Rect();
					textPaint.getTextBounds(hourLabels[i], 0, hourLabels[i].length(), textRect);
					int width = textRect.right-textRect.left;
					int height = textRect.bottom-textRect.top;
					// This bound is half a label height looser than the one used for the columns,
					// so when there are no entries this is the only clamp applied.
					float v = gridRect.top + hourLabels.length * 120 + height / 2 - gridRect.top - gridRect.bottom;
					float centerY = gridRect.top + 120 * i + height/2;
					float startY = centerY - height/2;
					if(scrollOffset > 0) scrollOffset = 0;
					else if(scrollOffset < -v) scrollOffset = -v;
					canvas.drawText(hourLabels[i], gridRect.left - width - 25, centerY + scrollOffset, textPaint);
					// Each line marks the top of its hour row; the label is centred half a text
					// height lower.
					canvas.drawLine(gridRect.left,startY + scrollOffset,gridRect.right,startY + scrollOffset,	dividerPaint);
				}
			}
		}
		Rect rect = new Rect();
        getDrawingRect(rect);
        // Paints over everything that has scrolled above the grid, which also forms the band
        // behind the day labels.
        canvas.drawRect(rect.left, rect.top, rect.right, gridRect.top-1, backgroundPaint);
		// draw X text
		if(dayLabels != null)
		{
			float widthOfCell = (gridRect.right - gridRect.left) / dayLabels.length;
			FontMetrics fontMetrics = textPaint.getFontMetrics();

            float y = fontMetrics.bottom;

			for(int i = 0; i < dayLabels.length; i++)
			{					
				if(i % tableGapX == 0)
				{

					//draw Text
					Rect textRect = new Rect();
					textPaint.getTextBounds(dayLabels[i], 0, dayLabels[i].length(), textRect);
					// Holds the text width; each day label is offset from its column's left edge
					// by half of it.
					int height = textRect.right-textRect.left;					
					canvas.drawText(	 dayLabels[i]
										,gridRect.left+ i*widthOfCell + height/2
										,gridRect.top -20
										,textPaint);					
				}
			}
		}

	}

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true makes the detector keep tracking the gesture, so tap, scroll and
        // long-press callbacks can follow.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The loop reads selectedIndex while changing it. When the loop reaches the selected
        // entry, that entry is committed from lastRect and deselected wherever the tap landed. A
        // hit on another entry then selects it, committing any previous selection first.
        if(editMode){
            synchronized (columnRects){
                for (int i = 0; i < columnRects.size(); i++) {
                    floatRect drag = columnRects.get(i);
                    floatRect rect = new floatRect(drag.left + gridRect.left + 5,
                            drag.top + gridRect.top + scrollOffset,
                            gridRect.left + drag.right - 5,
                            gridRect.top + drag.bottom + scrollOffset);
                    if (selectedIndex == i) {
                        updateSchedule(selectedIndex, lastRect);
                        selectedIndex = -1;
                        dragOffset.set(0, 0);
                        invalidate();
                    } else if ((e.getX() > rect.left && e.getX() < rect.right) && (e.getY() > rect.top && e.getY() < rect.bottom)) {
                        if (selectedIndex == -1) {
                            selectedIndex = i;
                        } else {
                            updateSchedule(selectedIndex, lastRect);
                            selectedIndex = i;
                            dragOffset.set(0, 0);
                        }
                        invalidate();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if(editable) {
            // Leaving edit mode clears the selection without calling updateSchedule, so any
            // uncommitted drag is discarded.
            switchToEdit(!editMode);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean edit = false;
        // A drag moves the entry only while the finger stays inside the entry's current shifted
        // rectangle; otherwise the whole grid scrolls.
        if(editMode && selectedIndex != -1){
            floatRect drag = columnRects.get(selectedIndex);
            floatRect rect = new floatRect(drag.left + gridRect.left + 5 + dragOffset.x,
                    drag.top + gridRect.top + scrollOffset + dragOffset.y,
                    gridRect.left + drag.right - 5 + dragOffset.x,
                    gridRect.top + drag.bottom + scrollOffset + dragOffset.y);
            edit = (e2.getX() > rect.left && e2.getX() < rect.right) && (e2.getY() > rect.top && e2.getY() < rect.bottom);
        }
        if(editMode && edit) {
            // The detector's distances are previous minus current position, so subtracting them
            // moves the entry with the finger.
            dragOffset.y -= distanceY;
            dragOffset.x -= distanceX;
        }
        else{
            // Subtracting distanceY scrolls the content with the finger; onDraw then clamps the
            // value.
            scrollOffset -= distanceY;
        }
        invalidate();
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void switchToEdit(boolean isEdit){
        // Turning edit mode off also drops the selection and any drag offset.
        editMode = isEdit;
        if(!editMode){
            selectedIndex = -1;
            dragOffset.set(0,0);
        }
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result becomes the touch result, so events are consumed as long as onDown
        // keeps returning true.
        return gestureDetector.onTouchEvent(event);
    }
}
