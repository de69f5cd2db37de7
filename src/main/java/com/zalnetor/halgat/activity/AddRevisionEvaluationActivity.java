/*
 * Screen for recording a revision evaluation of one student. It reads the class id, student id and
 * student name from the intent extras, then loads the chapter list asynchronously to fill the from
 * and to spinners. A Hijri date picker is chained to a time picker, and the chosen date and time
 * replace the single entry of the date spinner. Tapping the evaluate layout shows a blocking
 * progress dialog and sends every selection through a Retrofit call; success finishes the
 * activity, and failures show a message. Both calls are kept in fields so onDestroy can cancel
 * whichever is still running.
 */
package com.zalnetor.halgat.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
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

import com.zalnetor.halgat.App;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.model.Chapter;
import com.zalnetor.halgat.model.User;
import com.zalnetor.halgat.utilities.ConnectionDetector;

import java.util.ArrayList;
import java.util.Calendar;

import net.alhazmy13.hijridatepicker.HijriCalendarDialog;
import net.alhazmy13.hijridatepicker.HijriCalendarView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddRevisionEvaluationActivity extends AppCompatActivity implements HijriCalendarView.OnDateSetListener {

    /**
     * Default to empty strings and are overwritten from the extras in onCreate; Bundle.getString
     * returns null for a missing key, so these can become null.
     */
    String classId = "", studentId = "";
    /**
     * Replaced wholesale by the chapter response body; the spinners show the names from it by
     * position.
     */
    ArrayList<Chapter> listChapter = new ArrayList<Chapter>();
    /**
     * Held as a field only so onDestroy can cancel it; it stays null until the evaluate layout is
     * clicked with a connection present.
     */
    Call<User> call;
    Call<ArrayList<Chapter>> chapterCall;
    String studentName = "";
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Wraps the back-arrow drawable for tinting and paints it black. If either the drawable or its
     * wrapper is null, the wrapper is returned untinted. mutate() gives the drawable its own
     * state, so the tint does not spread to other users of the same resource.
     */
    private Drawable getColoredArrow() {
        Drawable arrowDrawable = this.getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        Drawable wrapped = DrawableCompat.wrap(arrowDrawable);
        if (arrowDrawable == null || wrapped == null) {
            return wrapped;
        }
        arrowDrawable.mutate();
        DrawableCompat.setTint(wrapped, Color.BLACK);
        DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(Color.BLACK));
        return wrapped;
    }

    /**
     * Opens the Hijri calendar dialog with this activity as the listener, so onDateSet receives
     * the pick. Any exception while building or showing it is swallowed.
     */
    public void showDatePickerDialog(View v) {
        try {
            new HijriCalendarDialog.Builder(this)
                    .setOnDateSetListener(this)
                    .setMode(HijriCalendarDialog.Mode.Hijri)
                    .setEnableScrolling(false)
                    .show();
        } catch (Exception e) {

        }
    }

    /**
     * Date part chosen in the calendar, stored by onDateSet and read later by the time picker
     * callback to build the full timestamp.
     */
    String date_time = "";

    @Override
    public void onDateSet(int year, int month, int day) {
        try {
            String[] strings = new String[1];
            strings[0] = (year + "-" + (month + 1) + "-" + day);
            date_time = (year + "-" + (month + 1) + "-" + day);
            timePicker();
        } catch (Exception e) {

        }
    }

    /**
     * Shows a 12-hour-style time picker starting at the current hour and minute. On confirmation,
     * the date spinner gets a fresh one-item adapter holding the combined timestamp, which is the
     * value later sent with the evaluation.
     */
    private void timePicker() {
        try {
            Calendar c = Calendar.getInstance();
            int mHour = c.get(Calendar.HOUR_OF_DAY);
            int mMinute = c.get(Calendar.MINUTE);
            System.out.println(mHour + "-------");
            final Spinner spinnerDate = (Spinner) findViewById(R.id.spinner_date);
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay,
                                      int minute) {
                    try {
                        String[] statusList = new String[1];
                        // Hour and minute are not padded, so 14 and 5 produce "1445-9-3 14:5:00".
                        statusList[0] = date_time + " " + hourOfDay + ":" + minute + ":00";
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddRevisionEvaluationActivity.this, R.layout.spinner_item,
                                statusList);
                        adapter
                                .setDropDownViewResource(R.layout.spinner_item);
                        spinnerDate.setAdapter(adapter);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_revision);
        try {
            Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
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
            // The title is applied both to the toolbar and to the support action bar backed by it.
            mToolBar.setTitle(R.string.new_evaluation);
            getSupportActionBar().setTitle(R.string.new_evaluation);
            // The same black arrow is set as the action bar up indicator and as the toolbar
            // navigation icon; each call builds its own wrapped drawable.
            getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
            mToolBar.setNavigationIcon(getColoredArrow());


            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                classId = extras.getString("classId");
                studentId = extras.getString("studentId");
                studentName = extras.getString("studentName");
            }

            final Spinner spinnerFrom = (Spinner) findViewById(R.id.spinner_from);
            final Spinner spinnerTo = (Spinner) findViewById(R.id.spinner_to);
            // Chapters are requested with the argument -1; the result fills both range spinners.
            chapterCall = App.findChapters(this).findChapters(-1);
            // Retrofit on Android delivers these callbacks on the main thread, so the spinners can
            // be updated directly.
            chapterCall.enqueue(new Callback<ArrayList<Chapter>>() {
                @Override
                public void onResponse(Call<ArrayList<Chapter>> call, Response<ArrayList<Chapter>> response) {
                    try {
                        // A null body throws inside the try and is swallowed, leaving both
                        // spinners empty.
                        listChapter = response.body();
                        String[] listValues = new String[listChapter.size()];
                        for (int i = 0; i < listValues.length; i++) {
                            listValues[i] = listChapter.get(i).getName();
                        }
                        // Each spinner gets its own adapter over the same name array, so the two
                        // selections are independent.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item,
                                listValues);
                        adapter
                                .setDropDownViewResource(R.layout.spinner_item);
                        spinnerFrom.setAdapter(adapter);

                        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item,
                                listValues);
                        adapter2
                                .setDropDownViewResource(R.layout.spinner_item);
                        spinnerTo.setAdapter(adapter2);

                    } catch (Exception e) {
                    }
                }

                // A failed chapter load is ignored; the spinners stay empty and a later submission
                // sends empty from and to values.
                @Override
                public void onFailure(Call<ArrayList<Chapter>> call, Throwable t) {

                }
            });


            TextView title = (TextView) findViewById(R.id.title);
            title.setText(studentName);
            final EditText text = (EditText) findViewById(R.id.comment);
            final Spinner spinnerDate = (Spinner) findViewById(R.id.spinner_date);
            String[] spinList = new String[1];
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Seeds the date spinner with today's Gregorian date at midnight, month shown
            // one-based and unpadded, until the user picks another date and time.
            spinList[0] = (year + "-" + (month + 1) + "-" + day + " 00:00:00");
            ArrayAdapter<String> adapters = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.spinner_item, spinList);
            adapters.setDropDownViewResource(R.layout.spinner_item);
            spinnerDate.setAdapter(adapters);
            View.OnTouchListener Spinner_OnTouch=new View.OnTouchListener()
            {
                // Consuming every touch keeps the spinner's own dropdown from opening. Reacting
                // only on ACTION_UP means one tap opens exactly one picker.
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        showDatePickerDialog(v);
                    }
                    return true;
                }
            };
            View.OnKeyListener Spinner_OnKey=new View.OnKeyListener()
            {
               public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Lets keyboard and D-pad users open the picker with the center key; other
                    // keys return false and keep their default handling.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                    {
                        showDatePickerDialog(v);
                        return true;
                    }
                    return false;
                }
            };
            spinnerDate.setOnTouchListener(Spinner_OnTouch);
            spinnerDate.setOnKeyListener(Spinner_OnKey);
            final EditText ayaText = (EditText) findViewById(R.id.aya);
            final EditText aya1Text = (EditText) findViewById(R.id.aya1);
            final Spinner spinnerLevel = (Spinner) findViewById(R.id.spinner_level);
            // Levels are the fixed strings 1 to 5, so the level spinner always has a selected item
            // when the form is sent.
            String[] statusList = new String[5];
            statusList[0] = "1";
            statusList[1] = "2";
            statusList[2] = "3";
            statusList[3] = "4";
            statusList[4] = "5";
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.spinner_item,
                    statusList);
            adapter
                    .setDropDownViewResource(R.layout.spinner_item);
            spinnerLevel.setAdapter(adapter);


            LinearLayout layout1 = (LinearLayout) findViewById(R.id.evaluatestudent);
            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        ConnectionDetector cd = new ConnectionDetector(AddRevisionEvaluationActivity.this);
                        Boolean isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {

                            final Dialog dialog = new Dialog(AddRevisionEvaluationActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setContentView(R.layout.custom_dialog);
                            // Not cancelable, so the user cannot dismiss it; only the response or
                            // failure callback closes it.
                            dialog.setCancelable(false);
                            dialog.show();
                            String fromText = "";
                            String toText = "";
                            // From and to fall back to empty strings when the chapter list has not
                            // loaded and nothing is selected.
                            if (spinnerFrom.getSelectedItem() != null) {
                                fromText = spinnerFrom.getSelectedItem().toString();
                            }
                            if (spinnerTo.getSelectedItem() != null) {
                                toText = spinnerTo.getSelectedItem().toString();
                            }
                            // The argument order is student, class, from chapter, to chapter, the
                            // two aya fields, level and the date spinner text. Level and date are
                            // read without null checks because their adapters were filled above.
                            call = App.addRevision(AddRevisionEvaluationActivity.this).addRevision(studentId, classId, fromText, toText, ayaText.getText().toString(), aya1Text.getText().toString(), spinnerLevel.getSelectedItem().toString(), spinnerDate.getSelectedItem().toString());
                            call.enqueue(new Callback<User>() {
                                @Override
                                public void onResponse(Call<User> call, Response<User> response) {
                                    try {
                                        dialog.cancel();
                                        User user = response.body();
                                        // A non-2xx status shows the generic failure text without
                                        // reading the body.
                                        if (!response.isSuccessful()) {
                                            alertDialog(getResources().getString(R.string.failed));
                                        } else {
                                            // A successful response whose error code reads "500"
                                            // shows the server's error text. Any other code is
                                            // treated as success, and its dialog's OK button
                                            // finishes the activity.
                                            if (user.getErrorCode().toString().equals("500")) {
                                                alertDialog(user.getErrors());
                                            } else {
                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddRevisionEvaluationActivity.this);
                                                alertDialog.setMessage(getResources().getString(R.string.success_join));
                                                alertDialog.setCancelable(false);
                                                alertDialog.setNegativeButton("" + getResources().getString(android.R.string.ok),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                finish();
                                                            }
                                                        });
                                                AlertDialog alert = alertDialog.create();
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
     * Shows a non-cancelable message with a single OK button whose handler only lets the dialog
     * close; errors while showing it are swallowed.
     */
    public void alertDialog(String message) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddRevisionEvaluationActivity.this);

            alertDialog.setMessage(message);
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton(
                    "" + getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            AlertDialog alert = alertDialog.create();
            alert.show();
        } catch (Exception e) {
        }
    }
    protected AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (call != null) {
                call.cancel();
            }
            if (chapterCall != null) {
                chapterCall.cancel();
            }
        } catch (Exception e) {

        }
    }
}
