/*
 * Lets the user pick a start and end time and returns them to the caller. onCreate fills both with
 * a default range from one hour ago to now, stored as yyyy/MM/dd HH:mm and shown with an AM or PM
 * label. Tapping either row opens a dialog with a date picker and a 24-hour time picker, whose OK
 * button overwrites that value. Done strips the separators and returns both values as yyyyMMddHHmm
 * strings with RESULT_OK. The back key and the back button finish without setting a result.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class OptionSearchActivity extends AppCompatActivity {
    public String logTag = "SmartHome", logPrefix = "OptionSearchActivity - ";
    /**
     * Held in yyyy/MM/dd HH:mm form until Done removes the separators.
     */
    public String beginDate;
    public String endDate;
    public TextView beginDateText;
    public TextView endDateText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_search_acitivity);
        ImageButton backButton = (ImageButton) findViewById(R.id.optionSearch_back);
        backButton.setOnClickListener(new BackClickListener());

        Button doneButton = (Button) findViewById(R.id.optionSearch_done);
        doneButton.setOnClickListener(new DoneClickListener());

        LinearLayout beginDateLayout = (LinearLayout) findViewById(R.id.optionSearch_beginDate_layout);
        beginDateLayout.setOnClickListener(new BeginDateClickListener());

        beginDateText = (TextView) findViewById(R.id.optionSearch_beginDate_text);

        LinearLayout endDateLayout = (LinearLayout) findViewById(R.id.optionSearch_endDate_layout);
        endDateLayout.setOnClickListener(new EndDateClickListener());

        endDateText = (TextView) findViewById(R.id.optionSearch_endDate_text);


        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);

        // In this pattern the hour HH sits at characters 11 and 12, which the substring(11, 13)
        // calls below read.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        timeFormat.setTimeZone(TimeZone.getDefault());
        endDate = timeFormat.format(System.currentTimeMillis());
        String ampm = endDate.substring(11, 13);

        // Hours 12 to 23 get the PM label and hours 0 to 11 get AM. For example, a value ending
        // 14:05 reads 14 and shows PM; the 24-hour digits stay in the text.
        if (Integer.parseInt(ampm) > 11) {
            endDateText.setText(endDate + " " + getString(R.string.option_search_pm));
        } else {
            endDateText.setText(endDate + " " + getString(R.string.option_search_am));
        }


        // Calendar also rolls the date back when needed, so at 00:30 the begin value is 23:30 on
        // the previous day.
        calendar.add(Calendar.HOUR, -1);
        beginDate = timeFormat.format(calendar.getTimeInMillis());

        String beginampm = beginDate.substring(11, 13);

        if (Integer.parseInt(beginampm) > 11) {
            beginDateText.setText(beginDate + " " + getString(R.string.option_search_pm));
        } else {
            beginDateText.setText(beginDate + " " + getString(R.string.option_search_am));
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes with the slide transition, then still passes the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Turns yyyy/MM/dd HH:mm into 12 digits yyyyMMddHHmm; for example, the time part 09:05 becomes
     * 0905.
     */
    public class DoneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            beginDate = beginDate.replace("/", "");
            beginDate = beginDate.replace(":", "");
            beginDate = beginDate.replace(" ", "");

            endDate = endDate.replace("/", "");
            endDate = endDate.replace(":", "");
            endDate = endDate.replace(" ", "");

            Intent intent = new Intent();
            intent.putExtra("Start_date", beginDate);
            intent.putExtra("end_date", endDate);
            // The two keys differ in case (Start_date, end_date), and the caller must read them
            // exactly so.
            setResult(RESULT_OK, intent);


            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Each tap builds a fresh dialog. selectedBeginDay lives on this listener and is reset from
     * the picker on every tap.
     */
    public class BeginDateClickListener implements View.OnClickListener {
        public String selectedBeginDay = "";

        @Override
        public void onClick(View v) {
            View customView = View.inflate(OptionSearchActivity.this, R.layout.search_custom, null);
            AlertDialog dialog = new AlertDialog.Builder(OptionSearchActivity.this).create();
            final DatePicker datePicker = (DatePicker) customView.findViewById(R.id.datepicker);
            final TimePicker timePicker = (TimePicker) customView.findViewById(R.id.timepicker);
            timePicker.setIs24HourView(true);

            // The picker starts at today's date. The calendar copies its current values, and init
            // below sets the same date again only to attach the change listener.
            Calendar calendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            // Matches the date part of beginDate. The day is seeded at once, so OK without
            // touching the date uses the picker's date.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            //Date 的建構子以 1900 年起算年份，所以要減 1900。
            selectedBeginDay = dateFormat.format(new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth()));

            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                            // Only the day is tracked here; the time is read from the time picker
                            // when OK is pressed.
                            selectedBeginDay = dateFormat.format(new Date(year - 1900, monthOfYear, dayOfMonth));
                            String TAG = logTag;
                        }
                    });


            View doneButton = customView.findViewById(R.id.btnOK);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int hour = timePicker.getCurrentHour();
                    int minute = timePicker.getCurrentMinute();
                    // Zero-pads to HH:mm, so 9 and 5 give 09:05. This keeps the yyyy/MM/dd HH:mm
                    // layout that Done expects.
                    String time = String.format("%02d:%02d", hour, minute);

                    beginDate = selectedBeginDay + " " + time;

                    // The time picker is in 24-hour mode, so hours 12 to 23 mean PM.
                    if (hour > 11) {
                        beginDateText.setText(beginDate + " " + getString(R.string.option_search_pm));

                    } else {
                        beginDateText.setText(beginDate + " " + getString(R.string.option_search_am));
                    }


                    dialog.dismiss();
                }
            });
            // Only OK writes beginDate. Closing the dialog any other way keeps the previous value.
            dialog.setView(customView);
            dialog.show();
        }
    }


    /**
     * Same dialog flow as BeginDateClickListener, but it writes endDate and endDateText.
     */
    public class EndDateClickListener implements View.OnClickListener {
        public String selectedEndDay = "";

        @Override
        public void onClick(View v) {
            View customView = View.inflate(OptionSearchActivity.this, R.layout.search_custom, null);
            AlertDialog dialog = new AlertDialog.Builder(OptionSearchActivity.this).create();
            final DatePicker datePicker = (DatePicker) customView.findViewById(R.id.datepicker);
            final TimePicker timePicker = (TimePicker) customView.findViewById(R.id.timepicker);
            timePicker.setIs24HourView(true);

            // Same setup as the begin dialog: the picker starts at today, and init sets that date
            // again with a listener.
            Calendar calendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            //Date 的建構子以 1900 年起算年份，所以要減 1900。
            selectedEndDay = dateFormat.format(new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth()));

            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                            selectedEndDay = dateFormat.format(new Date(year - 1900, monthOfYear, dayOfMonth));
                            String TAG = logTag;
                        }
                    });


            View doneButton = customView.findViewById(R.id.btnOK);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int hour = timePicker.getCurrentHour();
                    int minute = timePicker.getCurrentMinute();
                    String time = String.format("%02d:%02d", hour, minute);

                    // Replaces the whole end value, both date and time, on each OK.
                    endDate = selectedEndDay + " " + time;

                    if (hour > 11) {
                        endDateText.setText(endDate + " " + getString(R.string.option_search_pm));

                    } else {
                        endDateText.setText(endDate + " " + getString(R.string.option_search_am));
                    }

                    dialog.dismiss();
                }
            });
            dialog.setView(customView);
            dialog.show();
        }
    }

    /**
     * Each restart sends exactly one of two broadcasts, chosen by MainActivity.isRestartApp.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (MainActivity.isRestartApp) {
            Intent i = new Intent("returnLoginActivity");
            OptionSearchActivity.this.sendBroadcast(i);
        } else {
            Intent i = new Intent("stopCountdownAppFinishTimer");
            OptionSearchActivity.this.sendBroadcast(i);
        }
    }

}
