/*
 * Two ExpandableLayout sections, each holding a header TextView and a content TextView, join one
 * ExpandableLayoutGroup. Header clicks then check that the group keeps at most one section open
 * and tracks it in currentLayout.
 */
package com.tutk.core.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExpandableLayoutGroupTest {
    /**
     * Child 0 serves as the header that is clicked and child 1 as the content that shows or hides.
     */
    static ExpandableLayout section(Context context) {
        ExpandableLayout layout = new ExpandableLayout(context);
        layout.addView(new TextView(context));
        layout.addView(new TextView(context));
        return layout;
    }

    /** Opening one section of a group closes the section that was open. */
    @Test
    public void openingOneSectionClosesTheOther() {
        Context context = RuntimeEnvironment.getApplication();
        ExpandableLayout first = section(context), second = section(context);
        ExpandableLayoutGroup group = new ExpandableLayoutGroup();
        group.addToGroup(first);
        group.addToGroup(second);
        // Joining the group leaves every section closed.
        assertEquals(View.GONE, first.getChildAt(1).getVisibility());

        first.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, first.getChildAt(1).getVisibility());
        second.getChildAt(0).performClick();
        assertEquals(View.GONE, first.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, second.getChildAt(1).getVisibility());
        assertSame(second, group.currentLayout);

        // Clicking the open section's header again closes it, which leaves the group with no
        // current section.
        second.getChildAt(0).performClick();
        assertNull(group.currentLayout);
    }
}
