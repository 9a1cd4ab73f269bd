package com.tutk.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SlideMenuTest {
    /** The menu button opens the behind view beside the kept strip of content and closes it again. */
    @Test
    public void togglesTheBehindViewAndSurvivesANewContentView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new TextView(activity));
        SlideMenu menu = new SlideMenu(activity);
        View behind = menu.setLeftBehindContentView(android.R.layout.simple_list_item_1);
        assertSame(behind, activity.findViewById(android.R.id.text1));
        assertEquals(View.INVISIBLE, behind.getVisibility());
        menu.layout(0, 0, 1000, 1600);

        menu.setBehindPadding(160);
        menu.toggleLeftDrawer();
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(menu.isClosed());
        assertEquals(View.VISIBLE, behind.getVisibility());
        assertEquals(840, behind.getLayoutParams().width);
        assertEquals(840f, menu.frontView.getTranslationX(), 0.5f);

        // a later setContentView (LiveView's rotation) replaces only the content frame
        activity.setContentView(new TextView(activity));
        assertSame(behind, activity.findViewById(android.R.id.text1));

        menu.closeLeftSideSmooth();
        assertTrue(menu.isClosed());
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, behind.getVisibility());
        assertEquals(0f, menu.frontView.getTranslationX(), 0.5f);
    }
}
