/*
 * Shows a form for recording a student's evaluation, with a follow-up part and a revision part,
 * and posts it to the server. onCreate reads the class and student from the intent extras, fills
 * the chapter spinners from an asynchronous chapter request, offers levels 1 to 5 and seeds the
 * date field with today. Tapping the date spinner runs showDatePickerDialog, then onDateSet, then
 * timePicker, which together rewrite the shown Hijri date and the gregorian field. Pressing the
 * submit area sends every field in one request and reports the outcome in a dialog, and onDestroy
 * cancels both requests.
 */
package com.zalnetor.halgat.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.zalnetor.halgat.App;
import com.zalnetor.halgat.HijriCalendar;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.model.Chapter;
import com.zalnetor.halgat.model.User;
import com.zalnetor.halgat.utilities.ConnectionDetector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import net.alhazmy13.hijridatepicker.HijriCalendarDialog;
import net.alhazmy13.hijridatepicker.HijriCalendarView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Also serves as the Hijri picker's date listener, so the dialog built in showDatePickerDialog
 * reports back through onDateSet.
 */
public class AddGeneralEvaluationActivity extends AppCompatActivity implements HijriCalendarView.OnDateSetListener{
    /**
     * Submit request, kept so onDestroy can cancel it; it stays null until the submit area is
     * pressed while online.
     */
    Call<User> call;
    /**
     * Chapter list request started in onCreate, also cancelled in onDestroy.
     */
    Call<ArrayList<Chapter>> call2;

    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawable resources can load through AppCompat on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Returns the toolbar back arrow tinted black. mutate gives the drawable its own state, so the
     * tint does not carry over to other uses of the same resource. Each call builds a new
     * drawable, which is why onCreate calls it twice, once for the action bar and once for the
     * toolbar.
     */
    private Drawable getColoredArrow() {
        Drawable arrowDrawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        Drawable wrapped = DrawableCompat.wrap(arrowDrawable);

            if (arrowDrawable != null && wrapped != null) {
                arrowDrawable.mutate();
                DrawableCompat.setTint(wrapped, Color.BLACK);
                // The tint list applies black in every state, such as pressed or disabled, not
                // only the default one.
                DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(Color.BLACK));
            }

        return wrapped;
    }


    /**
     * Both callbacks are empty, so a selection reported to this listener has no effect.
     */
    protected Spinner.OnItemSelectedListener mOnItemSelectedListener = new Spinner.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Filled from the intent extras in onCreate and sent with the evaluation. They stay empty when
     * no extras arrive, but a key missing from extras that do arrive makes them null, as
     * Bundle.getString returns null then.
     */
    String classId = "";
    String studentId = "";

    /**
     * Opens the picker in Hijri mode with scrolling off, and the chosen date comes back through
     * onDateSet. The View argument is not read, so the touch and key listeners can both pass the
     * spinner. An exception while building the dialog is swallowed and nothing opens.
     */
    public void showDatePickerDialog(View v) {
        try {
            new HijriCalendarDialog.Builder(this)
                    .setOnDateSetListener(AddGeneralEvaluationActivity.this)
                    .setMode(HijriCalendarDialog.Mode.Hijri)
                    .setEnableScrolling(false)
                    .show();
        } catch (Exception e) {

        }
    }

    /**
     * Hijri date picked last, as year-month-day with a one-based month; the date spinner shows it
     * once a time is chosen.
     */
    String date_time = "";
    /**
     * Class number from the extras, sent unchanged with the evaluation.
     */
    String classNumber = "";
    /**
     * Gregorian date and time sent with the evaluation, as "Y-M-D H:M:00". onCreate seeds it with
     * today at midnight and onTimeSet replaces it.
     */
    String gregorian = "";
    /**
     * Gregorian date of the last picked Hijri date, held here until onTimeSet appends the time.
     */
    String pickedGregorian = "";



    /**
     * The picker's month is treated as zero-based: it goes to UmmalquraCalendar as it is and has
     * one added for the text, so month index 8 with day 15 is written with "-9-15" at the end. An
     * exception during the conversion is swallowed, and then no time picker opens.
     */
    @Override
    public void onDateSet(int year, int month, int day) {

        try {
            String[] statusList = new String[1];
            statusList[0] = year + "-" + (month + 1) + "-" + day + "";
            date_time = year + "-" + (month + 1) + "-" + day + "";


            // Converts the Hijri date to Gregorian through the shared instant, date only, "Y-M-D"
            // with no time part. gregorian and the spinner take it only once a time is set, so a
            // cancelled time picker leaves both as they were.
            Calendar c = new UmmalquraCalendar(year, month, day);
            GregorianCalendar cal2 = new GregorianCalendar();
            cal2.setTime(c.getTime());
            // Calendar.MONTH is zero-based as well, hence the +1 below, so index 0 gives "1".
            int monthes = cal2.get(Calendar.MONTH);
            pickedGregorian = cal2.get(Calendar.YEAR) + "-" + (monthes + 1) + "-" + cal2.get(Calendar.DAY_OF_MONTH) + "";

            System.out.println("dsadkaskldslfd " + gregorian);
            // Must run after pickedGregorian is set, because onTimeSet appends the time to it.
            timePicker();
        } catch (Exception e) {
        }

    }

    /**
     * Shows a time picker that starts at the current hour and minute in 12-hour display, while
     * onTimeSet still receives the hour in 24-hour form. The date spinner is looked up before the
     * dialog opens so the callback can replace its single entry.
     */
    private void timePicker() {
        try {


            final Calendar c = Calendar.getInstance();
            int mHour = c.get(Calendar.HOUR_OF_DAY);
            int mMinute = c.get(Calendar.MINUTE);
            Spinner spin = (Spinner) findViewById(R.id.spinner_date);


            System.out.println(mHour + "-------");
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    try {
                        String[] statusList = new String[1];
                        statusList[0] = date_time + "";
                        // Hours and minutes are not zero-padded: hour 9 and minute 5 give
                        // "9:5:00", appended after a space to the picked Gregorian date.
                        gregorian = pickedGregorian + " " + hourOfDay + ":" + minute + ":00";
                        // The spinner then shows only the picked Hijri date, without the time, as
                        // its single entry; submitting sends that text alongside gregorian.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddGeneralEvaluationActivity.this, R.layout.spinner_item, statusList);
                        adapter.setDropDownViewResource(R.layout.spinner_item);
                        spin.setAdapter(adapter);
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }

            }, mHour, mMinute, false);
            timePickerDialog.show();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Replaced by the body of the chapter response; only the chapter names are taken from it, to
     * fill the spinners.
     */
    ArrayList<Chapter> listChapter = new ArrayList<>();
    /**
     * Student name from the extras, shown as the page title.
     */
    String studentName = "";

    /**
     * The whole setup sits in one try, so an exception stops the steps after it and the page stays
     * partly set up without any message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_evaluation);


        try {


            Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
            // The up button is wired only when the layout has a toolbar, and tapping it just
            // finishes this activity without sending anything.
            if (mToolBar != null) {
                setSupportActionBar(mToolBar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            mToolBar.setTitle(R.string.new_evaluation);
            getSupportActionBar().setTitle(R.string.new_evaluation);
            getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
            mToolBar.setNavigationIcon(getColoredArrow());

            // Every extra is read as a string; when the intent carries no extras, the four fields
            // keep their empty defaults.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                classId = extras.getString("classId");
                studentId = extras.getString("studentId");
                 studentName = extras.getString("studentName");
                classNumber = extras.getString("classNumber");

            }
            final Spinner spinnerFrom = (Spinner) findViewById(R.id.spinner_from);
            final EditText ayaText = (EditText) findViewById(R.id.aya);
            final Spinner spinnerTo = (Spinner) findViewById(R.id.spinner_to);
            final EditText aya1Text = (EditText) findViewById(R.id.aya1);
            final EditText comment_followup = (EditText) findViewById(R.id.comment_followup);
            final Spinner spin_followup = (Spinner) findViewById(R.id.nice_spinner_followup);

            Resources res = getResources();
            // The follow-up status spinner shows this resource array, and submit reads the same
            // array by the selected position, so the shown text and the sent text match.
            final String statusList_followup[] = res.getStringArray(R.array.status_list);
            ArrayAdapter<String> adapter_followup =
                    new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, statusList_followup);
            adapter_followup.setDropDownViewResource(R.layout.spinner_item);
            spin_followup.setAdapter(adapter_followup);


            //---------------------revision------------
            final Spinner spinnerFromRevision = (Spinner) findViewById(R.id.spinner_from_revision);
            final EditText ayaTextRevision = (EditText) findViewById(R.id.aya_revision);
            final Spinner spinnerToRevision = (Spinner) findViewById(R.id.spinner_to_revision);
            final EditText aya1TextRevision = (EditText) findViewById(R.id.aya1_revision);


            // Asks for chapters with -1 as the argument. The result arrives asynchronously, so the
            // chapter spinners are empty until then, and submitting earlier sends empty chapter
            // names.
            call2 = App.findChapters(AddGeneralEvaluationActivity.this)
                    .findChapters(-1);
            call2.enqueue(new retrofit2.Callback<ArrayList<Chapter>>() {
                @Override
                public void onResponse(Call<ArrayList<Chapter>> call, final Response<ArrayList<Chapter>> response) {
                    try {
                        // A null body makes size() throw; the exception is swallowed and all four
                        // chapter spinners stay empty.
                        listChapter = response.body();
                        String[] listValues = new String[listChapter.size()];
                        for (int i = 0; i < listValues.length; i++) {
                            listValues[i] = listChapter.get(i).getName();

                        }
                        //----------------followup-------------------
                        ArrayAdapter<String> adapter =
                                new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, listValues);
                        adapter.setDropDownViewResource(R.layout.spinner_item);
                        // The same names back all four chapter spinners, with adapter shared by
                        // three of them; each spinner still keeps its own selection.
                        spinnerFrom.setAdapter(adapter);
                        spinnerFromRevision.setAdapter(adapter);
                        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, listValues);
                        adapter2.setDropDownViewResource(R.layout.spinner_item);
                        spinnerTo.setAdapter(adapter2);
                        spinnerToRevision.setAdapter(adapter);


                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Chapter>> call, Throwable t) {

                }
            });

            TextView title = (TextView) findViewById(R.id.title);
            // Uses studentName as read from the extras above, so it is empty when no extras
            // arrived.
            title.setText(studentName);

            //------------------date----------------------
            final Spinner spin = (Spinner) findViewById(R.id.spinner_date);
            String[] spinList = new String[1];

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Today in Gregorian at midnight, with the month made one-based, so month index 0
            // becomes "1"; this is the value sent if the user never opens the pickers.
            gregorian = year + "-" + (month + 1) + "-" + day + " 00:00:00";
            // The spinner's single entry starts as today's date from the Hijri helper with a
            // midnight time added, matching the seeded gregorian value.
            spinList[0] = HijriCalendar.getSimpleDate(c)+" 00:00:00";
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, spinList);
            adapter.setDropDownViewResource(R.layout.spinner_item);
            spin.setAdapter(adapter);


            // Returns true for every touch, so the spinner's own drop-down never opens; the date
            // picker opens once, when the finger lifts.
            View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {

                       showDatePickerDialog(v);


                    }
                    return true;
                }
            };
            View.OnKeyListener Spinner_OnKey = new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    // Lets D-pad users open the picker, once per press, when the key comes up.
                    // Other keys are not handled here, so normal key handling still applies to them.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            showDatePickerDialog(v);
                        }
                        handled = true;
                    }
                    return handled;
                }
            };
            // Both listeners route to the same picker, so touch and D-pad users reach the date and
            // time dialogs the same way.
            spin.setOnTouchListener(Spinner_OnTouch);
            spin.setOnKeyListener(Spinner_OnKey);
            //-----------------------------------------------------
            final Spinner spinnerLevel = (Spinner) findViewById(R.id.spinner_level);
            //-------------------revision--------------------
            final Spinner spinnerLevelRevision = (Spinner) findViewById(R.id.spinner_level_revision);
            // Levels 1 to 5, sent as the selected text; one adapter serves both level spinners.
            String statusList[] = {"1", "2", "3", "4", "5"};
            ArrayAdapter<String> adapters =
                    new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, statusList);
            adapters.setDropDownViewResource(R.layout.spinner_item);
            spinnerLevel.setAdapter(adapters);
            spinnerLevelRevision.setAdapter(adapters);


            // This layout acts as the submit button for the whole form.
            LinearLayout layout1 = (LinearLayout) findViewById(R.id.evaluatestudent);

            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    try {
                        // Without a connection nothing happens at all and no message is shown.
                        if (new ConnectionDetector(AddGeneralEvaluationActivity.this).isConnectingToInternet()) {
                            // A title-less, transparent, non-cancelable dialog from custom_dialog
                            // covers the page until the response or failure callback cancels it.
                            final Dialog dialog = new Dialog(AddGeneralEvaluationActivity.this);


                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                            dialog.setContentView(R.layout.custom_dialog);


                            dialog.setCancelable(false);
                            dialog.show();


                            String fromTextRevision = "";
                            String toTextRevision = "";


                            String fromTextM = "";
                            String toTextM = "";

                            // Chapter spinners have no selection when the chapter list never
                            // loaded, so their text falls back to empty. The level and date
                            // spinners are filled in onCreate and are read below without a check.
                            if (spinnerFromRevision.getSelectedItem() != null) {
                                fromTextRevision = spinnerFromRevision.getSelectedItem().toString();
                            }
                            if (spinnerToRevision.getSelectedItem() != null) {
                                toTextRevision = spinnerToRevision.getSelectedItem().toString();
                            }

                            //-----------------followup--------------------
                            if (spinnerFrom.getSelectedItem() != null) {
                                fromTextM = spinnerFrom.getSelectedItem().toString();
                            }

                            if (spinnerTo.getSelectedItem() != null) {
                                toTextM = spinnerTo.getSelectedItem().toString();
                            }
                            // Arguments are positional and follow addEvaluation's order: student,
                            // class and class number; then the follow-up status, comment, from
                            // chapter and aya, to chapter and aya, and level; then the same range
                            // fields and level for revision; and last the shown Hijri date text
                            // and gregorian.
                            call = App.addEvaluation(AddGeneralEvaluationActivity.this)
                                    .addEvaluation(studentId, classId, classNumber, statusList_followup[spin_followup.getSelectedItemPosition()], comment_followup.getText().toString(), fromTextM, ayaText.getText().toString(), toTextM, aya1Text.getText().toString(), spinnerLevel.getSelectedItem().toString(), fromTextRevision, ayaTextRevision.getText().toString(), toTextRevision, aya1TextRevision.getText().toString(), spinnerLevelRevision.getSelectedItem().toString(), spin.getSelectedItem().toString(), gregorian);
                            call.enqueue(new retrofit2.Callback<User>() {
                                @Override
                                public void onResponse(Call<User> call, final Response<User> response) {
                                    try {
                                        // The waiting dialog is cancelled first, so every branch
                                        // below leaves the page usable again.
                                        dialog.cancel();

                                        final User user = response.body();
                                        // An unsuccessful HTTP status shows the generic failure
                                        // text, and the body is not read in that branch.
                                        if (!response.isSuccessful()) {

                                            alertDialog(getResources().getString(R.string.failed));

                                        } else {
                                            // A successful response can still carry error code
                                            // "500", and then the server's error text is shown and
                                            // the page stays open. A null body or error code
                                            // throws here, and the exception is swallowed with no
                                            // message.
                                            if (user.getErrorCode().toString().equals("500")) {
                                                alertDialog(user.getErrors());

                                            } else {
                                                // On success the dialog cannot be dismissed except
                                                // by OK, which finishes the activity and returns to
                                                // the previous screen.
                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddGeneralEvaluationActivity.this);
                                                alertDialog.setMessage(getResources().getString(R.string.success_join));
                                                alertDialog.setCancelable(false);
                                                alertDialog.setNegativeButton("" + getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        finish();
                                                    }
                                                });
                                                final AlertDialog alert = alertDialog.create();
                                                alert.show();
                                            }
                                        }
                                    } catch (Exception e) {
                                    }

                                }

                                @Override
                                public void onFailure(Call<User> call, Throwable t) {
                                    try {
                                        dialog.cancel();
                                        alertDialog(getResources().getString(R.string.failed));

                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                    }

                }

            });
        } catch (Exception e) {
        }
    }

    /**
     * Shows the message in a non-cancelable dialog whose OK button only closes it, leaving the
     * form as filled. Exceptions while building or showing it are swallowed.
     */
    public void alertDialog(String message) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddGeneralEvaluationActivity.this);
            alertDialog.setMessage(message);
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton("" + getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {


                }
            });
            final AlertDialog alert = alertDialog.create();
            alert.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Cancels any request still in flight. The null checks cover a page closed before the
            // submit area was pressed, when call was never set.
            if (call != null)
                call.cancel();
            if (call2 != null)
                call2.cancel();
        } catch (Exception e) {
        }
    }
}
