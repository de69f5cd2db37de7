/*
 * Shows a form for editing a student's details, prefilled from the launching intent's extras, and
 * sends the edited values to the server. onCreate wires the toolbar, fills the fields and starts
 * AsyncPhoneInitTask. That task reads countries.dat from assets off the main thread, groups the
 * entries by numeric country code in mCountriesMap, then fills the spinner and selects the entry
 * matching the passed code. A tap on layout1 checks that the four fields are not blank. If the
 * device is online and a country is selected, it then shows a progress dialog and enqueues the
 * update, keeping the request in call so onDestroy can cancel it.
 */
package com.zalnetor.halgat.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalnetor.halgat.App;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.adapter.CountryAdapter;
import com.zalnetor.halgat.model.Country;
import com.zalnetor.halgat.model.User;
import com.zalnetor.halgat.utilities.ConnectionDetector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TreeSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("ALL")


public class UpdateStudentActivity extends AppCompatActivity {



    /**
     * Holds the most recently enqueued update request and stays null until the first submit. Each
     * submit overwrites it, so onDestroy can cancel only the latest one.
     */
    Call<User> call;
    protected static final TreeSet<String> CANADA_CODES = new TreeSet<>();
    static {
        // Runs once, when the class loads, and acts for the whole process. It lets AppCompat
        // inflate vector drawables from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);


    }

    @SuppressWarnings("deprecation")
    private Drawable getColoredArrow() {
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        if (drawable != null && wrappedDrawable != null) {
            // mutate() gives this drawable its own state, so tinting does not change other users
            // of the same resource.
            drawable.mutate();
            DrawableCompat.setTint(wrappedDrawable, Color.BLACK);
            DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(Color.BLACK));
        }
        return wrappedDrawable;


    }


    protected Spinner mSpinner;
    protected CountryAdapter mAdapter;
    /**
     * Maps each numeric country code to every Country sharing that code, in file order. It is
     * filled only by AsyncPhoneInitTask.doInBackground.
     */
    protected SparseArray<ArrayList<Country>> mCountriesMap = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the registration layout; the action label is switched to the update text further
        // down.
        setContentView(R.layout.register_student);
        // Any exception during setup is caught here, and every step after the failing one is
        // skipped.
        try {
            Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
            if (mToolBar != null) {
                setSupportActionBar(mToolBar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                // Tapping the toolbar's navigation icon closes the screen without setting a
                // result.
                mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            mToolBar.setTitle(R.string.edit_student);
            getSupportActionBar().setTitle(R.string.edit_student);
            // The home indicator and the navigation icon each get their own tinted arrow.
            getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
            mToolBar.setNavigationIcon(getColoredArrow());
            mSpinner = (Spinner) findViewById(R.id.spinner);
            // When extras are present, every key below is read, and a key that is absent yields
            // null for its field. When there are no extras, the fields keep their empty-string
            // defaults.
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                classId = extras.getString("classId");
                mobileNumberParam = extras.getString("mobileNumber");
                email1 = extras.getString("email");
                // The student id, sent as the last argument of the update request.
                ids = extras.getString("id");
                password1 = extras.getString("password");
                name1 = extras.getString("name");
                // The background task compares against this value to choose the initial spinner
                // entry, so it has to be set before task.execute below.
                countryCode = extras.getString("countryCode");
            }
            // The listener ignores changes. The chosen country is read from the spinner only at
            // submit time.
            mSpinner.setOnItemSelectedListener(mOnItemSelectedListener);

            mAdapter = new CountryAdapter(this);
            mSpinner.setAdapter(mAdapter);

            // Started only after mAdapter is attached, because onPostExecute adds the parsed
            // countries to it. The application context is handed to each Country the task builds.
            AsyncPhoneInitTask task = new AsyncPhoneInitTask(getApplicationContext());
            task.execute();

            // The fields map to view ids as follows: editText1 is the mobile number, editText3 the
            // password, editText2 the email and editText the full name.
            final EditText mobileNumber = (EditText) findViewById(R.id.editText1);
            final EditText password = (EditText) findViewById(R.id.editText3);
            final EditText emailAddress = (EditText) findViewById(R.id.editText2);
            final EditText fullName = (EditText) findViewById(R.id.editText);
            TextView eeddd = (TextView) findViewById(R.id.eeddd);
            eeddd.setText(getResources().getString(R.string.update));

            mobileNumber.setText(mobileNumberParam);
            password.setText(password1);
            emailAddress.setText(email1);
            fullName.setText(name1);
            LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout1);
            // layout1 acts as the submit button.
            layout1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // The four checks run in order: mobile, password, full name, email. The
                        // first field that is blank after trimming shows its message and ends the
                        // tap, so only one message appears at a time. For example, a mobile of "
                        // " together with an empty password shows only the mobile-number message.
                        if (mobileNumber.getText() != null && !mobileNumber.getText().toString().trim().equals("")) {
                        } else {
                            alertDialog(getResources().getString(R.string.mobile_no_required));
                            return;
                        }
                        if (password.getText() != null && !password.getText().toString().trim().equals("")) {
                        } else {
                            alertDialog(getResources().getString(R.string.password_required));
                            return;
                        }
                        if (fullName.getText() != null && !fullName.getText().toString().trim().equals("")) {
                        } else {
                            alertDialog(getResources().getString(R.string.fullname_required));
                            return;
                        }
                        if (emailAddress.getText() != null && !emailAddress.getText().toString().trim().equals("")) {
                        } else {
                            alertDialog(getResources().getString(R.string.email_required));
                            return;
                        }


                        // Connectivity is checked on every tap, before any dialog or request is
                        // created.
                        ConnectionDetector cd = new ConnectionDetector(UpdateStudentActivity.this);
                        Boolean isInternetPresent = cd.isConnectingToInternet();
                        // The spinner's entries are added on this thread once the countries are
                        // read; until then nothing is selected.
                        final Country country = (Country) mSpinner.getSelectedItem();
                        // When there is no connection, or the countries are not in yet, the tap
                        // does nothing further.
                        if (isInternetPresent && country != null) {

                            // A progress dialog with no title, a transparent background and no
                            // cancel option. Both callbacks dismiss it before showing anything
                            // else.
                            final Dialog dialog = new Dialog(UpdateStudentActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setContentView(R.layout.custom_dialog);
                            dialog.setCancelable(false);
                            dialog.show();


                            // The country code comes from the spinner's selected country. The
                            // request is kept in call so onDestroy can cancel it.
                            call = App.updateStudent(UpdateStudentActivity.this).updateStudent("" + country.getCountryCode(), mobileNumber.getText().toString(), password.getText().toString(), fullName.getText().toString(), emailAddress.getText().toString(), "Y", ids);

                            // Retrofit on Android delivers these callbacks on the main thread, so
                            // they can touch dialogs and views directly.
                            call.enqueue(new Callback<User>() {

                                @Override
                                public void onResponse(Call<User> call, Response<User> response) {
                                    try {
                                        // The progress dialog is closed first, whatever the
                                        // response.
                                        dialog.cancel();

                                        User user = response.body();


                                        // A response that is not 2xx shows the generic failure
                                        // text. A 2xx body whose error code is "500" shows the
                                        // server's own error text, and any other code counts as
                                        // success. If the body or its error code is null, the
                                        // exception is caught below and nothing further is shown.
                                        if (!response.isSuccessful()) {
                                            alertDialog(getResources().getString(R.string.update_failed));

                                        } else {
                                            if (user.getErrorCode().toString().equals("500")) {
                                                alertDialog(user.getErrors());
                                            } else {

                                                {
                                                    // The success dialog cannot be cancelled. Its OK
                                                    // button closes the screen.
                                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(UpdateStudentActivity.this);
                                                    alertDialog.setMessage(getResources().getString(R.string.sucessful_update));
                                                    alertDialog.setCancelable(false);
                                                    alertDialog.setNegativeButton("" + getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            finish();
                                                        }
                                                    });
                                                    AlertDialog alert = alertDialog.create();
                                                    alert.show();
                                                }
                                            }
                                        }


                                    } catch (Exception e) {


                                    }
                                }

                                @Override
                                public void onFailure(Call<User> call, Throwable t) {
                                    try {
                                        // Transport failures end here: the progress dialog is
                                        // closed and the generic failure message is shown.
                                        dialog.cancel();

                                        alertDialog(getResources().getString(R.string.update_failed));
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
     * Written by doInBackground and read by onPostExecute, which AsyncTask runs after it. The task
     * runs once, from onCreate.
     */
    ArrayList<Country> data = new ArrayList<>(232);
    String teacherId = "";
    String id = "";
    String classId = "";
    /**
     * The student id from the extras, passed to the update request.
     */
    String ids = "";
    /**
     * Fills the country spinner from the countries.dat asset. doInBackground parses it on a worker
     * thread, and onPostExecute applies the result on the main thread.
     */
    class AsyncPhoneInitTask extends AsyncTask<Void, Void, String> {

        private Context mContext;
        private int mSpinnerPosition = -1;

        public AsyncPhoneInitTask(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(Void... params) {


            BufferedReader reader = null;
            try {
                // The asset is read as UTF-8, and each line becomes one Country.
                reader = new BufferedReader(
                        new InputStreamReader(getAssets().open("countries.dat"), "UTF-8"));

                String line;
                int pos = 0;

                while ((line = reader.readLine()) != null) {
                    // pos is the zero-based line index. Because the adapter starts empty and
                    // receives data in this order, pos is also the entry's spinner index. For
                    // example, a match on the fifth line gives pos 4, and the spinner selects
                    // index 4.
                    Country c = new Country(mContext, line, pos);
                    data.add(c);
                    ArrayList<Country> list = mCountriesMap.get(c.getCountryCode());
                    if (list == null) {
                        list = new ArrayList<Country>();
                        // Prints the requested code once for each newly seen country code.
                        System.out.println("" + countryCode);

                        // This runs only for the first country seen with a given code. When codes
                        // are shared, the earliest line in the file is the one selected.
                        // countryCode is compared as the plain integer string callers pass; a
                        // missing or other value matches none.
                        if ((c.getCountryCode() + "").equals(countryCode)) {
                            positionToSelect = pos;
                        }


                        mCountriesMap.put(c.getCountryCode(), list);
                    }
                    // Every country is added to the list for its code, including the first one
                    // that created the list.
                    list.add(c);

                    pos++;
                }

            } catch (IOException e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
            // The result is not used. If an IOException occurs, the lines read before it stay in
            // data and still reach the spinner.
            return "";


        }

        /**
         * Stays 0 when no line matches, so the spinner then shows the first entry.
         */
        int positionToSelect = 0;

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {


                // add data to adapter and then select proper country if possible
                mAdapter.addAll(data);
                // Runs after addAll, so the index exists whenever at least that many lines were
                // read.
                mSpinner.setSelection(positionToSelect);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Selection changes are ignored. The chosen country is read only at submit time, through
     * getSelectedItem.
     */
    protected AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    /**
     * Shows a message with an OK button that only dismisses it. Back cannot close it, because
     * cancelable is off. Failures while building or showing the dialog are caught, for example
     * when the activity has already gone.
     */
    public void alertDialog(String message) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(message);
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton("" + getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alert = alertDialog.create();
            alert.show();
        } catch (Exception e) {


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            // Cancels the pending update so its callbacks do not act after the screen is
            // destroyed. It is null if nothing was ever submitted.
            if (call != null) {
                call.cancel();
            }

        } catch (Exception e) {


        }
    }

    /**
     * These hold the extras read in onCreate. They stay empty strings when the intent carries no
     * extras.
     */
    String mobileNumberParam = "";
    String email1 = "";
    String name1 = "";
    String password1 = "";
    String countryCode = "";
}
