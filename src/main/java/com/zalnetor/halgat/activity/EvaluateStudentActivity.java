/*
 * Lists a student's evaluations one page at a time and offers actions that depend on who is
 * looking. The "places" extra picks the role. "studentLogin" hides the new-evaluation and records
 * buttons, sets the follow-up title and menu, and sends notes from student to teacher; any other
 * value sends them from teacher to student. refresh resets the paging fields and calls callApi,
 * which fetches page 0 and creates the adapter with this activity as its AdapterCallback. Each
 * onMethodCallback then asks callApi2 for the next page, which is appended to the same list. The
 * two requests share pageIndex, loadedPageIndex, pageNumber, list, adapter and call, and rely on
 * the adapter that callApi creates.
 */
package com.zalnetor.halgat.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalnetor.halgat.AdapterCallback;
import com.zalnetor.halgat.App;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.adapter.EvaluationAdapter;
import com.zalnetor.halgat.model.Evaluation;
import com.zalnetor.halgat.model.Student;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EvaluateStudentActivity extends AppCompatActivity implements AdapterCallback{
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private ViewPager mViewPager;

    /**
     * pageIndex is the page last requested, pageNumber is the highest page index the server
     * reported, and pageSize is the number of rows asked for per request.
     */
    int pageIndex = 0;
    int pageSize = 20;
    int pageNumber = 0;

    /**
     * Index of the last page appended to the list; -1 means none has arrived yet.
     */
    int loadedPageIndex = -1;

    String studentName = "";
    String studentId = "";
    String classId = "";
    String teacherId = "";
    String places = "";
    String classNumber = "";

    String id = "";

    /**
     * Holds the most recent request, so refresh can cancel it.
     */
    Call<ArrayList<Evaluation>> call;
    ArrayList<Evaluation> list = new ArrayList<Evaluation>();
    EvaluationAdapter adapter = null;

    /**
     * Not used by the code in this file.
     */
    ArrayList<Student> studentClassesList = new ArrayList<Student>();

    private Drawable getColoredArrow() {
        Drawable backArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        Drawable compatBackArrow = DrawableCompat.wrap(backArrow);
        if (backArrow != null && compatBackArrow != null) {
            backArrow.mutate();
            DrawableCompat.setTint(compatBackArrow, Color.BLACK);
            DrawableCompat.setTintList(compatBackArrow, ColorStateList.valueOf(Color.BLACK));
        }

        return compatBackArrow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set outside the try, so a layout failure is not swallowed by the catch below.
        setContentView(R.layout.activity_evaluate_new);

        try {

            final Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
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
            getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
            mToolBar.setNavigationIcon(getColoredArrow());

            // These two buttons are the teacher-only actions that the student role hides.
            LinearLayout newEvaluation=(LinearLayout)findViewById(R.id.newevaluation);
            LinearLayout records=(LinearLayout)findViewById(R.id.layout2);

            Bundle b = getIntent().getExtras();
            if (b != null) {
                studentName = b.getString("name");
                // The student's id and name arrive under the keys "id" and "name", not
                // "studentId".
                studentId = b.getString("id");
                classId = b.getString("classId");
                classNumber = b.getString("classNumber");

                // students only follow up; they cannot create evaluations
                try {
                    places = b.getString("places");
                    if (places != null && places.trim().equals("studentLogin")) {
                        newEvaluation.setVisibility(View.GONE);
                        records.setVisibility(View.GONE);
                        mToolBar.setTitle(R.string.follow_up);
                        getSupportActionBar().setTitle(R.string.follow_up);
                    }

                } catch (Exception ex) {

                }
                // Both roles read teacherId from the same extra. It is the receiver of a student's
                // note and the sender of a teacher's note.
                try {
                    if (places != null && places.trim().equals("studentLogin")) {
                        teacherId = b.getString("teacherId");
                    } else {
                        teacherId = b.getString("teacherId");
                    }
                } catch (Exception ex) {

                }
            }

            // callApi and callApi2 read the student id from App, not from the field, so this must
            // run before refresh starts the first request.
            App.setStudentId(studentId);
            App.setClassId(classId);

            // Only the teacher view uses the student's name as its title; the student view keeps
            // the follow-up title set above.
            if (places == null || !places.trim().equals("studentLogin"))
                getSupportActionBar().setTitle(studentName);
            refresh();

            LinearLayout sendnote=(LinearLayout)findViewById(R.id.sendnote);

            // The role sets the direction: studentLogin sends from student to teacher with
            // isTeacher "N", and otherwise from teacher to student with "Y". A replyTo of "N"
            // marks the note as a new thread, which DetailsStudentActivity also treats as "not a
            // reply".
            sendnote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Intent i = new Intent(getApplicationContext(), SendNoteActivity.class);
                        i.putExtra("classId", classId);

                        if (places != null && places.trim().equals("studentLogin")) {
                            i.putExtra("senderId", studentId);
                            i.putExtra("receiverId", teacherId);
                            i.putExtra("isTeacher", "N");
                        } else {
                            i.putExtra("senderId", teacherId);
                            i.putExtra("receiverId", studentId);
                            i.putExtra("isTeacher", "Y");

                        }

                        i.putExtra("replyTo", "N");
                        startActivity(i);
                    } catch (Exception ex) {

                    }
                }
            });
            // Starts the evaluation flow with the class, the student and the class number.
            newEvaluation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Intent i = new Intent(getApplicationContext(), StepperActivity.class);
                        i.putExtra("classId", classId);
                        i.putExtra("studentId", studentId);
                        i.putExtra("studentName", studentName);
                        i.putExtra("classNumber", classNumber);
                        startActivity(i);
                    } catch (Exception ex) {

                    }
                }
            });
            records.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // RecordsActivity is started with no extras.
                    startActivity(new Intent(getApplicationContext(), RecordsActivity.class));
                }
            });
        } catch (Exception ex) {

        }

    }

    /**
     * Coming back to this screen does not reload the list; only refresh, reached from the sync
     * menu item, does.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Puts the paging fields back to their start values and empties the list. The null adapter
     * tells callApi to build and attach a new one.
     */
    public void refresh() {
        try {
            // A page still on its way belongs to the old list, so it is cancelled.
            if (call != null) {
                call.cancel();
            }
            pageIndex = 0;
            pageSize = 20;
            pageNumber = 0;
            loadedPageIndex = -1;
            list.clear();
            // The list view still holds the old adapter until the new one is set.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            adapter = null;

            callApi();
        } catch (Exception ex) {

        }
    }

    /**
     * The adapter receives this activity as its callback. For example, once page 0 arrives,
     * loadedPageIndex and pageIndex are both 0, so pageIndex becomes 1 and page 1 is requested.
     * Further callbacks while page 1 is in flight see 0 against 1 and request nothing.
     */
    @Override
    public void onMethodCallback() {
        try {
            // load the next page only once the current one has arrived
            if (loadedPageIndex == pageIndex) {
                pageIndex++;
                callApi2();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Fetches the page at pageIndex (0 after refresh) for the student id in App and the class
     * number, passing "-date" as the sort argument.
     */
    public void callApi() {
        try {
            // Kept because, inside the anonymous Callback, this refers to the callback. The dialog
            // needs the activity, and the adapter needs it as its AdapterCallback.
            final EvaluateStudentActivity activity = this;

            call = App.findEvaluation(this).findEvaluation(App.getStudentId(),classNumber,pageIndex, pageSize, "-date");
            call.enqueue(new Callback<ArrayList<Evaluation>>() {
                             @Override
                             public void onResponse(Call<ArrayList<Evaluation>> call, Response<ArrayList<Evaluation>> response) {
                                 try {
                                     ArrayList<Evaluation> listValues = response.body();
                                     String maxIndex = response.headers().get("X-Page-Max-Index");
                                     // An error answer has no body, and a page without the header
                                     // can't be placed: the screen says so, and Refresh asks again.
                                     if (listValues == null || maxIndex == null) {
                                         new AlertDialog.Builder(activity).setMessage(R.string.failed)
                                                 .setNegativeButton(android.R.string.ok, null).show();
                                         return;
                                     }

                                     // Marks the page as arrived. After refresh this moves -1 to 0
                                     // and matches pageIndex, which lets onMethodCallback request
                                     // the next page.
                                     loadedPageIndex++;

                                     // drop the trailing loader item
                                     if (list.size() > 0) {
                                         // After refresh the list is empty and nothing is removed;
                                         // the size check covers that case.
                                         list.remove(list.size() - 1);
                                     }

                                     list.addAll(listValues);
                                     // highest page index reported by the server
                                     pageNumber = Integer.parseInt(maxIndex);
                                     // A loader row is appended only while pages remain. For
                                     // example, with a max index of 2, pages 0 and 1 end with a
                                     // loader but page 2 does not.
                                     if (pageNumber > pageIndex) {
                                         Evaluation loaderItem = new Evaluation();
                                         loaderItem.setPagingValue("loader");
                                         list.add(loaderItem);
                                     }
                                     // The adapter wraps the list object itself, so the rows that
                                     // callApi2 adds later appear through notifyDataSetChanged
                                     // without a new adapter.
                                     if (response.isSuccessful()) {
                                         ListView accountDetailsList = (ListView) findViewById(R.id.listview);
                                         adapter = new EvaluationAdapter(getApplicationContext(), list,activity);
                                         accountDetailsList.setAdapter(adapter);
                                     }

                                 } catch (Exception ex) {

                                 }
                             }

                             @Override
                             public void onFailure(Call<ArrayList<Evaluation>> call, Throwable t) {
                                 // A cancelled call belongs to a list that was refreshed.
                                 if (!call.isCanceled()) {
                                     pageIndex = pageIndex - 1;
                                 }

                             }
                         }
            );
        } catch (Exception ex) {

        }
    }

    /**
     * Appends the page at pageIndex to the existing list. It uses the adapter callApi created, so
     * it is only meant to run after the first page has been shown.
     */
    public void callApi2() {
        try {
            call = App.findEvaluation(this).findEvaluation(App.getStudentId(),classNumber,pageIndex, pageSize, "-date");
            call.enqueue(new Callback<ArrayList<Evaluation>>() {
                             @Override
                             public void onResponse(Call<ArrayList<Evaluation>> call, Response<ArrayList<Evaluation>> response) {
                                 try {
                                     ArrayList<Evaluation> listValues = response.body();
                                     String maxIndex = response.headers().get("X-Page-Max-Index");
                                     // An error answer has no body, and a page without the header
                                     // can't be placed: the list stays, and the loader row asks
                                     // again when next shown.
                                     if (listValues == null || maxIndex == null) {
                                         // Making pageIndex equal loadedPageIndex again lets the
                                         // next onMethodCallback ask for the same page. For
                                         // example, with page 1 loaded and page 2 failing,
                                         // pageIndex returns to 1 and the next callback requests 2
                                         // again.
                                         pageIndex = loadedPageIndex;
                                         return;
                                     }
                                     // The increment matches the pageIndex that onMethodCallback
                                     // raised, so loadedPageIndex equals pageIndex once more.
                                     loadedPageIndex++;

                                     // drop the trailing loader item
                                     if (list.size() > 0) {
                                         list.remove(list.size() - 1);
                                     }

                                     list.addAll(listValues);
                                     // highest page index reported by the server
                                     pageNumber = Integer.parseInt(maxIndex);
                                     // For example, with a max index of 2, fetching page 2 adds no
                                     // loader row, so the adapter has nothing more to ask for.
                                     if (pageNumber > pageIndex) {
                                         Evaluation loaderItem = new Evaluation();
                                         loaderItem.setPagingValue("loader");
                                         list.add(loaderItem);
                                     }
                                     if (response.isSuccessful()) {
                                         // The list was changed in place, so notifying the
                                         // existing adapter is enough to show the new rows.
                                         adapter.notifyDataSetChanged();
                                     }


                                 } catch (Exception ex) {

                                 }
                             }

                             @Override
                             public void onFailure(Call<ArrayList<Evaluation>> call, Throwable t) {
                                 // Rolls pageIndex back so it equals loadedPageIndex again; the
                                 // next callback then retries the same page. For example, if page
                                 // 1 fails, pageIndex returns to 0 and the next callback requests
                                 // page 1 again. A cancelled call belongs to a list that was
                                 // refreshed.
                                 if (!call.isCanceled()) {
                                     pageIndex = pageIndex - 1;
                                 }

                             }
                         }
            );
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
                // Relies on onCreate having already read places: studentLogin gets menu3, and
                // every other value, including null, gets menu2.
                if (places != null && places.trim().equals("studentLogin"))
                    getMenuInflater().inflate(R.menu.menu3, menu);
                else
                    getMenuInflater().inflate(R.menu.menu2, menu);
        } catch (Exception ex) {

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // sync reloads from page 0. email opens the inbox and outbox for this class and
            // student.
            if (item.getItemId() == R.id.sync) {
                refresh();
            } else if (item.getItemId() == R.id.email) {
                Intent i = new Intent(getApplicationContext(), StudentInboxOutboxActivity.class);
                i.putExtra("classId", classId);
                i.putExtra("studentId", studentId);
                startActivity(i);
            }
            // Returns true for every item, so the superclass handles an item only when an
            // exception is thrown.
            return true;
        } catch (Exception ex) {
            return super.onOptionsItemSelected(item);
        }
    }

}
