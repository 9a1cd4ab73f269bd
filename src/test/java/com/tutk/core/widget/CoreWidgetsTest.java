/*
 * Tests three com.tutk.core widgets: a drag on CircleSeekBar, the geometry LineChartView and
 * ScheduleColumnChartView compute when drawn, and the ActionBar's texts and left slide menu.
 * layOut gives each view an exact size at the origin, and touch sends it single-pointer
 * MotionEvents. The assertions read package-visible fields that the widgets fill in during layout,
 * touch handling or draw.
 */
package com.tutk.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tutk.core.R;
import com.tutk.core.app.v7.ActionBar;
import com.tutk.core.util.floatPoint;
import com.tutk.core.util.floatRect;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreWidgetsTest {
    /**
     * EXACTLY specs fix the size no matter what the view would ask for; laying it out at 0,0 makes
     * touch coordinates match the view's own coordinates.
     */
    static void layOut(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Single pointer with meta state 0; the event is recycled because dispatch does not keep
        // it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Dragging the button from 3 o'clock to 6 o'clock moves the value from 90 to 180 degrees. */
    @Test
    public void circleSeekBarFollowsADrag() {
        CircleSeekBar bar = new CircleSeekBar(RuntimeEnvironment.getApplication());
        layOut(bar, 400, 400);
        bar.setAngle(90);
        // The middle of the ring, inside the padding; centerX + track is the 3 o'clock point,
        // where 90 degrees lies.
        float track = bar.radius - bar.ringStrokeWidth / 2f - bar.padding;
        touch(bar, MotionEvent.ACTION_DOWN, bar.centerX + track, bar.centerY);
        // Straight below the centre at track distance, which is 6 o'clock; the extra pixel keeps x
        // just right of the centre.
        touch(bar, MotionEvent.ACTION_MOVE, bar.centerX + 1, bar.centerY + track);
        touch(bar, MotionEvent.ACTION_UP, bar.centerX + 1, bar.centerY + track);
        // 180 degrees is expected as 1800 in currentMinute, 10 per degree, within a tolerance of
        // 10.
        assertEquals(1800, bar.currentMinute, 10);

        final float[] reported = new float[1];
        // The listener is added after the drag, so the 180 it records comes from draw, not from
        // the touch.
        bar.setOnTimeChangedListener(degree -> reported[0] = degree);
        bar.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        assertEquals(180f, reported[0], 1f);
    }

    /** Both charts lay their data out on the grid when drawn. */
    @Test
    public void chartsGivenDataDraw() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(700, 1000, Bitmap.Config.ARGB_8888));
        LineChartView line = new LineChartView(RuntimeEnvironment.getApplication());
        line.setTableX(new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"});
        line.setTableY(new String[]{"0", "10", "20", "30"});
        line.setValues(new ArrayList<>(Arrays.asList(new floatPoint(0, 1), new floatPoint(2, 3))));
        layOut(line, 700, 1000);
        line.draw(canvas);
        // On the 700 by 1000 canvas the plot is expected to start 50 px from the left and end at
        // 920, leaving 80 px below it.
        assertEquals(50, line.plotRect.left);
        assertEquals(920, line.plotRect.bottom);

        ScheduleColumnChartView schedule = new ScheduleColumnChartView(RuntimeEnvironment.getApplication());
        // The first column must sit in the third of seven grid cells (left = 2 × cell) and run
        // from 120 to 300, twice the 60 and 150 passed in.
        schedule.addSchedule(2, 60, 150);
        layOut(schedule, 700, 1000);
        schedule.draw(canvas);
        floatRect column = schedule.columnRects.get(0);
        float cell = (schedule.gridRect.right - schedule.gridRect.left) / 7;
        assertEquals(2 * cell, column.left, 0.01f);
        assertEquals(120f, column.top, 0.01f);
        assertEquals(300f, column.bottom, 0.01f);
    }

    /** A screen with an action bar, as an app using the core ActionBar gives it. */
    public static class BarActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle state) {
            // The AppCompat theme is set before super.onCreate, because AppCompatActivity refuses
            // to build its window without one.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(state);
        }
    }

    /** The bar shows its left and right texts and the left menu icon, which opens the menu. */
    @Test
    public void actionBarShowsItsTextsAndTheMenuIconOpensTheMenu() throws Exception {
        ActionBar bar = new ActionBar(Robolectric.buildActivity(BarActivity.class).setup().get());
        bar.setLeftText("Back");
        bar.setRightText("Done");
        // The left menu is inflated from the core slide_menu layout and given a white background.
        bar.createLeftSlideMenu(R.layout.slide_menu, new ColorDrawable(Color.WHITE));
        // isShown is true only when the view and all of its ancestors are visible and attached to
        // the window.
        assertTrue(bar.leftText.isShown());
        assertTrue(bar.rightText.isShown());
        assertTrue(bar.leftMenuImage.isShown());

        bar.leftMenuImage.performClick();
        // A click on the menu icon should open the slide menu on the left side.
        assertEquals(SlideMenu.SIDE_LEFT, bar.slideMenu.openSide);
    }
}
