/*
 * Shows one teacher's classes and lets the user create, manage, edit or delete them. The teacher's
 * id and name come from the launching intent in onCreate, and every onResume reloads that
 * teacher's classes through a Retrofit service. The loaded list is kept in teacherClassesList and
 * shown in the spinner as "number-name" labels. The manage, edit and delete buttons take the class
 * at the spinner's selected position in that list. Editing opens another screen with that class's
 * fields, while deletion is confirmed, sent to the server and then followed by a reload. The
 * pending list and delete requests are held in fields so onDestroy can cancel them.
 */
package com.zalnetor.halgat.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalnetor.halgat.App;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.model.Teacher;
import com.zalnetor.halgat.model.User;
import com.zalnetor.halgat.utilities.ConnectionDetector;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity to manage the Teacher
 */
public class TeacherManagerActivity extends AppCompatActivity
{
    static {
        // Lets AppCompat load vector drawables from resources on older platforms; it runs once
        // when the class is loaded, before any instance exists.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Latest class-list request, kept so onDestroy can cancel it; each callApi replaces it.
     */
    Call<ArrayList<Teacher>> call;
    /**
     * Latest delete request, kept for cancellation in onDestroy; each confirmed delete replaces
     * it.
     */
    Call<User> call2;
    /**
     * Empty until onCreate reads the intent extras; callApi sends it as the teacher filter.
     */
    String teacherId = "";
    String teacherName = "";
    /**
     * Classes from the last load that had a body, in server order; spinner positions index into
     * this list.
     */
    ArrayList<Teacher> teacherClassesList = new ArrayList<Teacher>();
    /**
     * getting back button with color
     */
    private Drawable getColoredArrow(){
        Drawable arrowDrawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        Drawable wrapped = DrawableCompat.wrap(arrowDrawable);
        if(arrowDrawable != null && wrapped != null){
            // mutate gives this drawable its own state, so tinting it does not recolour other
            // users of the same resource.
            arrowDrawable.mutate();
            DrawableCompat.setTint(wrapped, Color.BLACK);
            DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(Color.BLACK));
        }
        // The wrapped drawable is returned because the tint was applied to the wrapper.
        return  wrapped;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teachmanagement);
        // Any exception during setup skips the rest of it silently, leaving later buttons without
        // listeners.
        try {
        /*--- Toolbar ---*/
            Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
            if (mToolBar != null) {
                setSupportActionBar(mToolBar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                // The back arrow closes this screen.
                mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            mToolBar.setTitle(R.string.teacher_management_title);
            getSupportActionBar().setTitle(R.string.teacher_management_title);
            // getColoredArrow is called twice, so the action bar and the toolbar each get their
            // own tinted drawable.
            getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
            mToolBar.setNavigationIcon(getColoredArrow());
        /*Intent*/
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Bundle.getString returns null for a missing key, so the name or id becomes null
                // rather than empty if that extra is absent.
                teacherId = bundle.getString("teacherId");
                teacherName = bundle.getString("teacherName");
            }
        /*Find View*/
            final TextView title = (TextView) findViewById(R.id.title);
            title.setText(teacherName);
            final LinearLayout createclass = (LinearLayout) findViewById(R.id.createclass);
            createclass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(getApplicationContext(),
                                CreateClassActivity.class);
                        // Only the teacher id is passed; the new class is not added to the list
                        // until onResume reloads it.
                        i.putExtra("teacherId", teacherId);
                        startActivity(i);
                    } catch (Exception e) {
                    }
                }
            });
            final LinearLayout manageclass = (LinearLayout) findViewById(R.id.manageclass);
            manageclass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // With nothing loaded yet, the user is asked to choose a class instead of
                        // opening a screen.
                        if (teacherClassesList.size() <= 0) {
                            alertDialog(getResources().getString(
                                    R.string.choose_class));
                        } else {
                            Spinner nice_spinner = (Spinner) findViewById(R.id.nice_spinner);
                            // The spinner's items were built from this list in the same order, so
                            // the selected position picks the matching class.
                            Teacher teacher = teacherClassesList.get(nice_spinner
                                    .getSelectedItemPosition());
                            Intent i = new Intent(getApplicationContext(),
                                    ManageClassActivity.class);
                            i.putExtra("teacherId", teacher.getTeacherId());
                            i.putExtra("id", teacher.getId());
                            i.putExtra("className", teacher.getName());
                            // The class id is sent under both "id" and "classId".
                            i.putExtra("classId", teacher.getId());
                            i.putExtra("number", teacher.getNumber());
                            startActivity(i);

                        }
                    } catch (Exception e) {
                    }
                }
            });
            final LinearLayout editclass = (LinearLayout) findViewById(R.id.editclass);
            editclass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (teacherClassesList.size() <= 0) {
                            alertDialog(getResources().getString(
                                    R.string.choose_class));
                        } else {
                            Spinner nice_spinner = (Spinner) findViewById(R.id.nice_spinner);
                            Teacher teacher = teacherClassesList.get(nice_spinner
                                    .getSelectedItemPosition());
                            Intent i = new Intent(getApplicationContext(),
                                    ModifyClassActivity.class);
                            // Passes the class's name, coordinates and owning teacher id so the
                            // edit screen can be prefilled.
                            i.putExtra("id", teacher.getId());
                            i.putExtra("name", teacher.getName());
                            i.putExtra("longitude", teacher.getLonitude());
                            i.putExtra("latitude", teacher.getLatitude());
                            i.putExtra("teacherId", teacher.getTeacherId());
                            startActivity(i);

                        }
                    } catch (Exception e) {
                    }
                }
            });
            final LinearLayout deleteclass = (LinearLayout) findViewById(R.id.deleteclass);
            deleteclass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (teacherClassesList.size() <= 0) {
                            alertDialog(getResources().getString(
                                    R.string.choose_class));
                        } else {
                            Spinner nice_spinner = (Spinner) findViewById(R.id.nice_spinner);
                            final Teacher teacher = teacherClassesList.get(nice_spinner
                                    .getSelectedItemPosition());
                            // The delete path runs only with a connection; without one, the click
                            // does nothing.
                            ConnectionDetector cd = new ConnectionDetector(TeacherManagerActivity.this);
                            Boolean isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                // The confirmation cannot be dismissed by tapping outside it, so
                                // one of Yes or No must be chosen.
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(TeacherManagerActivity.this,R.style.DialogTheme);
                                alertDialog.setMessage(getResources().getString(R.string.delete_message));
                                alertDialog.setPositiveButton(""
                                                + getResources().getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog2,
                                                                int which) {
                                                try {
                                                    // Untitled progress dialog with a transparent
                                                    // background; it cannot be cancelled, so it blocks
                                                    // the screen until a callback closes it.
                                                    final Dialog dialog = new Dialog(TeacherManagerActivity.this);
                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    dialog.getWindow().setBackgroundDrawable(
                                                            new ColorDrawable(Color.TRANSPARENT));
                                                    dialog.setContentView(R.layout.custom_dialog);
                                                    dialog.setCancelable(false);
                                                    dialog.show();
                                                   // Stored in call2 so a delete still running when the
                                                   // screen is destroyed is cancelled.
                                                   call2 = App.deleteClass(TeacherManagerActivity.this)
                                                           .deleteClass(teacher.getId());
                                                    call2.enqueue(new Callback<User>() {
                                                        @Override
                                                        public void onResponse(Call<User> call, Response<User> response)  {
                                                            try {
                                                                // The progress dialog is closed first, so it is
                                                                // dismissed even if the later steps throw.
                                                                dialog.cancel();
                                                                User user = response.body();
                                                                // A non-2xx answer counts as a failed delete,
                                                                // whatever the body holds.
                                                                if (!response.isSuccessful()) {
                                                                    alertDialog(getResources()
                                                                            .getString(R.string.delete_failure));
                                                                } else {
                                                                    // Reloads the class list so the deleted class leaves
                                                                    // the spinner, then reports success.
                                                                    callApi();
                                                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(TeacherManagerActivity.this);
                                                                    alertDialog.setMessage(getResources().getString(R.string.delete_success));
                                                                    alertDialog.setCancelable(false);
                                                                    alertDialog.setNegativeButton( ""+ getResources().getString(android.R.string.ok),
                                                                            new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dialog, int which) {

                                                                                }
                                                                            });
                                                                    final AlertDialog alert = alertDialog.create();
                                                                    alert.show();

                                                                }

                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                        @Override
                                                        public void onFailure(Call<User> call, Throwable t) {
                                                            try {
                                                                // A network failure also closes the progress dialog
                                                                // and shows the failure message.
                                                                dialog.cancel();
                                                                alertDialog(getResources().getString(
                                                                        R.string.delete_failure));
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                // No just closes the confirmation without sending anything.
                                alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                alertDialog.setCancelable(false);
                                final AlertDialog alert = alertDialog.create();
                                alert.show();
                            }



                        }
                    } catch (Exception e) {
                    }

                }
            });
        }
        catch ( Exception e)
        {

        }
    }
    protected void onResume() {
        super.onResume();
        try {
            // Reloading on every resume picks up classes created, edited or deleted in the screens
            // this one opens.
            callApi();
        }
        catch ( Exception e){
        }
    }

    /** Called When Activity Is Destroyed */
    public void onDestroy() {
        super.onDestroy();
        try {
            //release
            if (call != null) {
                // Retrofit reports a cancelled enqueued call through onFailure, which callApi's
                // failure handler checks before showing an alert.
                call.cancel();
            }
            if(call2!=null)
            {
                call2.cancel();
            }
        }
        catch ( Exception e){
        }
    }

    public void callApi()
    {
        try {
            // Queries the classes of teacherId; the result arrives asynchronously in the callback
            // below.
            call = App.findClasses(this).findClasses(teacherId, -1);
            call.enqueue(new Callback<ArrayList<Teacher>>() {
                @Override
                public void onResponse(Call<ArrayList<Teacher>> call, Response<ArrayList<Teacher>> response) {
                    try {
                        ArrayList<Teacher> teachers = response.body();
                        // An error answer has no body; the classes the spinner still shows stay.
                        if (teachers != null) {
                            teacherClassesList = teachers;
                        }
                        if (response.isSuccessful()) {
                            // The spinner is made visible only once a successful load has come
                            // back.
                            Spinner nice_spinner = (Spinner) findViewById(R.id.nice_spinner);
                            nice_spinner.setVisibility(View.VISIBLE);
                            ArrayList<String> names = new ArrayList<String>();
                            for (int i = 0; i < teachers.size(); i++) {
                                // Each label is number, a dash, then name, for example number 3
                                // and name "Math" give "3-Math".
                                names.add(teachers.get(i).getNumber() + "-"
                                        + teachers.get(i).getName());
                            }
                            // The adapter keeps the list's order, which keeps spinner positions
                            // aligned with teacherClassesList.
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, names);
                            adapter.setDropDownViewResource(R.layout.spinner_item);
                            nice_spinner.setAdapter(adapter);

                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Teacher>> call, Throwable t) {
                    // A load that fails on the network is told, not passed over as no classes.
                    if (!call.isCanceled()) {
                        alertDialog(getResources().getString(R.string.failed));
                    }
                }
            });
        } catch (Exception e) {
        }
    }
    /**
     * Shows a modal message that cannot be dismissed by tapping outside it; any error while
     * building it is swallowed.
     */
    public void alertDialog(String message) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(TeacherManagerActivity.this);

            alertDialog.setMessage(message);
            alertDialog.setCancelable(false);
            // The OK handler is empty because an AlertDialog button already dismisses the dialog.
            alertDialog.setNegativeButton(""+getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            AlertDialog alert = alertDialog.create();
            alert.show();
        }
        catch ( Exception e){
        }
    }
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try{
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        }
        catch ( Exception e){
        }
        // Any error while inflating is ignored, and the superclass still decides whether the menu
        // is shown.
        return super.onCreateOptionsMenu(menu);
    }
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        try {

            // The student-registration screen opens with no extras, while the inbox screen below
            // gets the teacher id.
            if (item.getItemId() == R.id.registerStudent) {
                Intent is = new Intent(getApplicationContext(), RegisterStudentActivity.class);
                startActivity(is);
           }
            else if (item.getItemId() == R.id.email) {
                Intent is = new Intent(getApplicationContext(), TeacherInboxOutboxActivity.class);
                is.putExtra("teacherId", teacherId);
                startActivity(is);
            }
            // The item counts as handled when no exception occurs, even if it matched neither id.
            result = true;
        }
        catch ( Exception e){
            // The superclass handles the item only when starting an activity threw.
            result = super.onOptionsItemSelected(item);
        }
        return result;

    }
}
