/*
 * Drives the search-period screen under Robolectric. It opens the start picker, sets a date and
 * time, and confirms. It then taps done and checks the result intent. That intent must carry the
 * picked start as yyyyMMddHHmm and an end equal, to the minute, to the clock when the screen was
 * built.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.evlanex.koda.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The period the event list and the gallery search by comes back as yyyyMMddHHmm. */
@RunWith(RobolectricTestRunner.class)
public class OptionSearchActivityTest {
    @Test
    public void returnsThePickedStartAndTheDefaultEnd() {
        SimpleDateFormat minutes = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        // The clock is read to the minute just before and just after the screen is built, so a
        // default end taken at creation must equal one of the two even if the minute rolls over in
        // between.
        String before = minutes.format(System.currentTimeMillis());
        OptionSearchActivity search = Robolectric.buildActivity(OptionSearchActivity.class).setup().get();
        String after = minutes.format(System.currentTimeMillis());

        search.findViewById(R.id.optionSearch_beginDate_layout).performClick();
        // The picker is the latest dialog the click showed; DatePicker months start at 0, so 2
        // here is March, as the 2026/03/05 text check confirms.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2026, 2, 5);
        TimePicker time = picker.findViewById(R.id.timepicker);
        time.setHour(9);
        time.setMinute(7);
        picker.findViewById(R.id.btnOK).performClick();
        assertTrue(search.beginDateText.getText().toString().startsWith("2026/03/05 09:07"));

        search.findViewById(R.id.optionSearch_done).performClick();
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The start extra is the picked moment in yyyyMMddHHmm: 2026, month index 2 plus one, day
        // 5, 09:07 gives 202603050907.
        assertEquals("202603050907", result.getStringExtra("Start_date"));
        String end = result.getStringExtra("end_date");
        // The end value is passed as the message so a failure shows what came back.
        assertTrue(end, end.equals(before) || end.equals(after));
        assertTrue(search.isFinishing());
    }
}
