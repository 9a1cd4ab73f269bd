/*
 * Checks the help navigation: tapping the first help row starts the tutorial list, and tapping
 * that list's second row asks the system to view an https link. The started intents are only
 * recorded, so the test builds each next screen itself from the intent it caught.
 */
package com.evlanex.koda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpGuideListActivityTest {

    /**
     * Taps the button inside one row. Unlaid-out list views have no child rows, so getChildAt
     * would return null without the measure and layout calls. The 1080 by 2400 bounds give room
     * for the rows the tests use. The row index counts visible children only.
     */
    static void tapRow(ListView list, int row) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2400);
        list.getChildAt(row).findViewById(R.id.item_button).performClick();
    }

    /** Help opens the tutorial list, whose rows open their video links in a viewer. */
    @Test
    public void opensTheTutorialListAndAVideoLink() {
        HelpGuideListActivity help = Robolectric.buildActivity(HelpGuideListActivity.class).setup().get();
        tapRow(help.findViewById(R.id.help_guide_listView), 0);
        // Robolectric records the start instead of running it; this pops that recorded intent.
        Intent opened = shadowOf(help).getNextStartedActivity();
        assertEquals(InstallationTutorialListActivity.class.getName(), opened.getComponent().getClassName());

        // Builds the tutorial screen from the caught intent, so any extras it carries reach the
        // new activity.
        InstallationTutorialListActivity tutorials =
                Robolectric.buildActivity(InstallationTutorialListActivity.class, opened).setup().get();
        tapRow(tutorials.findViewById(R.id.help_installation_listView), 1);
        Intent video = shadowOf(tutorials).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https", video.getData().getScheme());
    }
}
