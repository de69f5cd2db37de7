/*
 * Lets the user pick a Hijri date and a time, and hands the Hijri text and a matching Gregorian
 * date-time to the navigation listener. init shows today's date as the only item of a spinner and
 * replaces its dropdown with a Hijri calendar dialog. Picking a date calls onDateSet, which
 * converts it to Gregorian and opens a time dialog; its onTimeSet writes gregorian and replaces
 * the spinner item together. The fields gregorian, date_time and gregorianDay carry values between
 * these callbacks, and verifyStep reads the spinner item and gregorian.
 */
package com.zalnetor.halgat;

import android.app.TimePickerDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.alhazmy13.hijridatepicker.HijriCalendarDialog;
import net.alhazmy13.hijridatepicker.HijriCalendarView;

public class StepViewSample extends FrameLayout implements Step, HijriCalendarView.OnDateSetListener{
    private static final int TAP_THRESHOLD = 2;

    @Nullable
    private OnNavigationBarListener onNavigationBarListener;
    private Button button;
    /**
     * Gregorian date-time sent by verifyStep, as year-month-day hour:minute:00 with no zero
     * padding.
     */
    String gregorian = "";
    /**
     * Hijri date picked in the calendar dialog, as year-month-day; it becomes the spinner item
     * once a time is set.
     */
    String date_time="";
    /**
     * Gregorian year-month-day of the picked Hijri date, waiting for onTimeSet to add the time.
     */
    String gregorianDay="";

    View rootView=null;
    private int count = 0;


    public StepViewSample(final Context context, OnNavigationBarListener onNavigationBarListener) {
        super(context);
        init(context, onNavigationBarListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Get parent's onNavigationBarListener
        final Context c = getContext();
        if (c instanceof OnNavigationBarListener) {
            this.onNavigationBarListener = (OnNavigationBarListener) c;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Make sure we don't leak the activity...
        this.onNavigationBarListener = null;
    }

    private void init(final Context context, OnNavigationBarListener onNavigationBarListener) {
        final View v = LayoutInflater.from(context).inflate(R.layout.fragment_step, this, true);

        try {
            this.onNavigationBarListener = onNavigationBarListener;
            rootView=v;
            final Spinner spin = (Spinner) findViewById(R.id.spinner_date);

            String[] spinList = new String[1];

            Calendar c = Calendar.getInstance();

            int year = c.get(Calendar.YEAR);

            int month = c.get(Calendar.MONTH);

            int day = c.get(Calendar.DAY_OF_MONTH);

            // Calendar.MONTH counts from 0, hence the +1: MONTH 2 and day 5 give the current year
            // followed by -3-5 00:00:00.
            gregorian =year + "-" + (month +1)+"-"+day+" 00:00:00";
            // The single item is today's text from HijriCalendar.getSimpleDate with midnight
            // appended, so verifyStep has a value even if no date is picked.
            spinList[0] =HijriCalendar.getSimpleDate(c)+" 00:00:00";
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(v.getContext(), R.layout.spinner_item, spinList);
            adapter.setDropDownViewResource(R.layout.spinner_item);
            spin.setAdapter(adapter);

            View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Opening the dialog only on ACTION_UP shows it once per tap, and returning
                    // true for every event keeps the spinner's own dropdown from opening.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                        showDatePickerDialog(view);
                    }
                    return true;
                }
            };
            View.OnKeyListener Spinner_OnKey = new View.OnKeyListener() {
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    boolean res = false;
                    // The D-pad centre key opens the same dialog; other keys return false and keep
                    // their normal handling.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        showDatePickerDialog(view);
                        res = true;
                    }
                    return res;
                }
            };
            spin.setOnTouchListener(Spinner_OnTouch);
            spin.setOnKeyListener(Spinner_OnKey);


        } catch (Exception e) {
        }
    }



    public void showDatePickerDialog(View v) {

        try {
            // The dialog calls back onDateSet on this view with the picked Hijri year, month and
            // day.
            new HijriCalendarDialog.Builder(v.getContext())
                    .setOnDateSetListener(StepViewSample.this)
                    // Mode Hijri or Gregorian
                    .setMode(HijriCalendarDialog.Mode.Hijri)
                    // Enable and disable the scrolling
                    .setEnableScrolling(false)
                    .show();

        }catch (Exception e){

        }
    }

    private boolean isAboveThreshold() {
        return count >= TAP_THRESHOLD;
    }

    @Override
    public VerificationError verifyStep() {
        //return null if the user can go to the next step, create a new VerificationError instance otherwise
        try {
            // rootView is this view, so this finds the same spinner that init and timePicker use.
            Spinner spin = (Spinner) rootView.findViewById(R.id.spinner_date);
            // The item is today's text from init, or date_time once a time was set.
            onNavigationBarListener.addHijirDate(spin.getSelectedItem().toString());
            onNavigationBarListener.addGregorianDate(gregorian);
        }catch (Exception e) {

        }
        // Always null, so this page never blocks the stepper; a null listener after detach throws
        // inside the try and nothing is sent.
        return null;
    }


    private void updateNavigationBar() {
        if (onNavigationBarListener != null) {}
    }

    @Override
    public void onSelected() {
        updateNavigationBar();
    }

    @Override
    public void onError(@NonNull VerificationError error) {
    }

    @Override
    public void onDateSet(int year, int month, int day) {

        try {
            String[] statusList = new String[1];
            // The month is shown +1 while the same value goes unchanged into UmmalquraCalendar, so
            // both treat it as counting from 0.
            statusList[0] = year + "-" + (month + 1)+"-"+day;
            date_time = year + "-" + (month + 1)+"-"+day;

            // The Hijri fields fix an instant; copying that instant into a GregorianCalendar lets
            // its fields be read as the Gregorian date of the same day.
            Calendar uCal = new UmmalquraCalendar(year, month, day);
            GregorianCalendar gCal = new GregorianCalendar();
            gCal.setTime(uCal.getTime());
            int monthes = gCal.get(Calendar.MONTH);
            // gregorian keeps the last whole date and time until onTimeSet appends a time to this
            // day, so dismissing the time dialog leaves it matching the spinner.
            gregorianDay =  gCal.get(Calendar.YEAR) + "-" + (monthes + 1)+"-"+gCal.get(Calendar.DAY_OF_MONTH);

            // The spinner also changes only in onTimeSet, so cancelling the time dialog leaves the
            // previous spinner item in place.
            timePicker();

        }catch (Exception e) {

        }



    }
    private void timePicker( ) {
        try {

            // The dialog opens at the current hour and minute; the false argument shows a 12-hour
            // clock, while onTimeSet still receives hourOfDay from 0 to 23.
            final Calendar c = Calendar.getInstance();
            int mHour = c.get(Calendar.HOUR_OF_DAY);
            int mMinute = c.get(Calendar.MINUTE);
            System.out.println(mHour+"-------");
            final Spinner spin = (Spinner) findViewById(R.id.spinner_date);
            TimePickerDialog timePickerDialog = new TimePickerDialog(rootView.getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    try {
                        String[] statusList = new String[1];
                        statusList[0] = date_time;
                        // Example: a gregorianDay ending -3-5 with hour 9 and minute 7 gives a
                        // value ending -3-5 9:7:00; the spinner then shows date_time, the Hijri
                        // date with no time.
                        gregorian = gregorianDay + " "+hourOfDay +":"+minute+":00";
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(rootView.getContext(), R.layout.spinner_item, statusList);
                        adapter.setDropDownViewResource(R.layout.spinner_item);
                        spin.setAdapter(adapter);
                    }catch (Exception e){
                        System.out.println(e.getMessage());
                    }
                }
            },mHour,mMinute,false);
            timePickerDialog.show();
        }catch (Exception e){
            System.out.println(e.getMessage());
        }
    }
}
