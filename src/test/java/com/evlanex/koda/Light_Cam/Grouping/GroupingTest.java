/*
 * Drives the camera list's Grouping tab end to end in Robolectric, against a local stub cloud
 * holding one account with four cameras. A single test follows one group through its whole life.
 * The add page refuses one camera and saves two. An edit adds two more after a confirmation
 * dialog. Play starts the four-pane view with the group as an extra, and delete removes the group
 * after its own dialog. The helpers share the activity field: idle lays out the window and runs
 * the main looper so list rows exist as child views, groupRow and pick click those rows, and
 * dialog checks the newest dialog's message before handing it back.
 */
package com.evlanex.koda.Light_Cam.Grouping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cloudstub.CloudServer;
import cloudstub.CloudState;
import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.PelnozaMethed;
import com.evlanex.koda.Push_Class.PushUIDDatabase;
import com.evlanex.koda.R;
import com.google.firebase.FirebaseApp;
import com.tutk.pelnoza.v3.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Groups made, edited, played and deleted on the camera list's Grouping tab. */
@RunWith(RobolectricTestRunner.class)
public class GroupingTest {
    static final String EMAIL = "ann@home.test";
    /**
     * Shares the camera UIDs with GroupLiveViewTest; the test reads indexes 0 to 3, so the array
     * needs at least four.
     */
    static final String[] UIDS = GroupLiveViewTest.UIDS;
    LightCamViewActivity activity;

    @After
    public void tearDown() {
        // The timer is a static field that outlives the activity, so it is cancelled and cleared
        // here to keep it from running on into the next test.
        if (MainActivity.networkCheckTimer != null) MainActivity.networkCheckTimer.cancel();
        MainActivity.networkCheckTimer = null;
    }

    /** Lays the screen out and runs what is due on the main thread. */
    void idle() {
        View root = activity.getWindow().getDecorView();
        // Robolectric does not lay views out by itself, and a ListView creates its row views only
        // during layout, so without an exact 1080 by 1920 pass getChildAt would return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Advances the main looper 400 ms of virtual time, which also runs delayed messages due
        // within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    View groupRow(int position, int id) {
        // getChildAt counts visible children, not adapter positions; the two match only while the
        // list is short and not scrolled.
        return activity.groupingListView.getChildAt(position).findViewById(id);
    }

    void pick(int... positions) {
        ListView devices = activity.addGroupingClass.deviceListView;
        for (int p : positions) {
            // Position and id are both p; idle after each click lets the list re-lay out before
            // the next row is fetched.
            devices.performItemClick(devices.getChildAt(p), p, p);
            idle();
        }
    }

    AlertDialog dialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The exact message tells the dialogs apart; the dialog is returned so the caller can
        // press one of its buttons.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void groupsAreSavedEditedPlayedAndDeleted() throws Exception {
        CloudState cloud = CloudServer.start();
        // The stub's state is shared, so reset drops anything a previous test left in it.
        cloud.reset();
        cloud.addAccount(EMAIL, "secret");
        for (int i = 0; i < 4; i++) cloud.addDevice(EMAIL, UIDS[i], "Cam" + (i + 1), "kodalm01Ab1" + i);
        PelnozaMethed app = (PelnozaMethed) RuntimeEnvironment.getApplication();
        // Points the app at the stub by saving its domain where the app reads it, in the "PelnoZa"
        // preferences under "PelnozaDomain".
        app.getSharedPreferences("PelnoZa", 0).edit().putString("PelnozaDomain", CloudServer.DOMAIN).commit();
        String token = cloud.issueToken(EMAIL);
        new Settings(app).setToken(token, cloud.tokens.get(token).refresh);
        // as the login screen leaves the app: its cloud client and an empty push UID row
        app.init(CloudServer.DOMAIN);
        new PushUIDDatabase(app, "pushUIDItem", null, 1).addPushUID("");
        // on a phone Firebase's provider initialises it; Robolectric runs no providers
        FirebaseApp.initializeApp(app);

        activity = Robolectric.buildActivity(LightCamViewActivity.class).setup().get();
        // Waits until all four cameras, the account email and the product name are loaded and the
        // loading overlay is hidden; clicking the tab earlier would race the load.
        GroupLiveViewTest.await("camera list", () -> MainActivity.CameraList != null && MainActivity.CameraList.size() == 4
                && EMAIL.equals(MainActivity.USER_EMAIL) && activity.productName != null && activity.loadingLayout.getVisibility() != View.VISIBLE);
        // Opens the same "grouping.db" file the activity writes, so saved groups can be read back
        // directly.
        GroupingDatabase database = new GroupingDatabase(activity, "grouping.db", null, 1);

        // the tab lists no group, only the "+" row, which opens the add page
        activity.groupingTab.performClick();
        idle();
        // One row means the list holds only the "+" row.
        assertEquals(1, activity.groupingListView.getAdapter().getCount());
        groupRow(0, R.id.add_layout).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.addGroupingView.getVisibility());

        // one camera is refused; two are saved under the name
        pick(0);
        activity.addGroupingClass.nameEditText.setText("Yard");
        activity.findViewById(R.id.grouping_finish).performClick();
        // Pressing the positive button on the one-camera warning only closes it, so the count
        // stays 0.
        dialog(activity.getString(R.string.grouping_message1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, database.count());
        pick(1);
        // The first two picks go into splitLayout; the third and fourth go into splitBottomLayout.
        assertEquals(2, activity.addGroupingClass.splitLayout.getChildCount());
        activity.findViewById(R.id.grouping_finish).performClick();
        idle();
        GroupingInformation saved = database.queryGroupingInformation(0);
        assertEquals("Yard", saved.GroupingName);
        // Unused camera slots hold "none", so two cameras read back as UIDS[0] + UIDS[1] + "none"
        // + "none".
        assertEquals(UIDS[0] + UIDS[1] + "nonenone", saved.FirstCamera + saved.SecondCamera + saved.ThirdCamera + saved.FourthCamera);
        assertEquals(EMAIL, saved.UserEmail);
        // Two rows: the saved group plus the "+" row.
        assertEquals(2, activity.groupingListView.getAdapter().getCount());

        // editing adds two more; four ask for confirmation
        groupRow(0, R.id.grouping_list_edit_button).performClick();
        idle();
        assertEquals("Yard", activity.addGroupingClass.nameEditText.getText().toString());
        pick(2, 3);
        assertEquals(2, activity.addGroupingClass.splitBottomLayout.getChildCount());
        activity.findViewById(R.id.grouping_finish).performClick();
        // With four cameras the save waits for the message2 dialog; its positive button confirms.
        dialog(activity.getString(R.string.grouping_message2)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        saved = database.queryGroupingInformation(0);
        assertEquals(UIDS[2] + UIDS[3], saved.ThirdCamera + saved.FourthCamera);
        // Still one group: the edit rewrote the existing group instead of adding another.
        assertEquals(1, database.count());

        // play opens the four-pane view with the group
        groupRow(0, R.id.grouping_list_play_button).performClick();
        // Robolectric records the start intent rather than launching the activity, so only the
        // intent is checked.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FourSplitLiveViewActivity.class.getName(), started.getComponent().getClassName());
        // The whole group travels as a Serializable extra under "GroupingInformation".
        assertEquals(UIDS[3], ((GroupingInformation) started.getSerializableExtra("GroupingInformation")).FourthCamera);

        // delete asks, then removes the group
        groupRow(0, R.id.grouping_list_delete_button).performClick();
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("Yard"));
        // On this dialog the negative button is the one that deletes.
        dialog(String.format(activity.getString(R.string.grouping_delete_message), "Yard")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, database.count());
        assertNull(database.queryGroupingInformation(0));
        // Only the "+" row remains.
        assertEquals(1, activity.groupingListView.getAdapter().getCount());
    }
}
