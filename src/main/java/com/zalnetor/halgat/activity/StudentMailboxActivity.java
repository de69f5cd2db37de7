/*
 * Lists a student's inbox messages for one class, page by page, and opens the thread view for a
 * tapped message. onCreate reads studentId and classId from the intent, resets the paging fields
 * and calls callApi. callApi loads page 0, builds the MailboxAdapter over the list field and wires
 * row clicks. Further pages go through onMethodCallback and callApi2, which append to that same
 * list and keep one loader row at its end while the X-Page-Max-Index header shows more pages.
 * pageIndex, loadedPageIndex and the call field are shared by these methods, and refresh and
 * onDestroy cancel the page in flight.
 */
package com.zalnetor.halgat.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zalnetor.halgat.AdapterCallback;
import com.zalnetor.halgat.App;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.adapter.MailboxAdapter;
import com.zalnetor.halgat.model.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentMailboxActivity extends AppCompatActivity implements AdapterCallback {

    /**
     * Rows handed to the adapter: inbox messages in page order, then at most one trailing row
     * whose paging value is "loader".
     */
    ArrayList<Message> list = new ArrayList<Message>();
    // loadedPageIndex tracks the last page placed in the list
    int pageIndex = 0, pageSize = 20, pageNumber = 0, loadedPageIndex = -1;
    /**
     * Both stay "" when the activity starts without extras, and become null if only one of the two
     * extras is present.
     */
    String studentId = "", classId = "";
    MailboxAdapter adapter = null;

    static {
        // Lets AppCompat load vector drawable resources on older platforms, which the back arrow
        // from getColoredArrow needs; it runs once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Builds a black back arrow: mutate gives the drawable its own state so the tint stays local.
     * Each call returns a new drawable, so the toolbar and action bar do not share one.
     */
    private Drawable getColoredArrow() {
        Drawable arrowDrawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        Drawable wrappedDrawable = DrawableCompat.wrap(arrowDrawable);
        if (arrowDrawable != null && wrappedDrawable != null) {
            arrowDrawable.mutate();
            DrawableCompat.setTint(wrappedDrawable, Color.BLACK);
            DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(Color.BLACK));
        }
        return wrappedDrawable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.list_mail);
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
            // A toolbar missing from the layout makes this line throw, and the outer catch then
            // skips the rest of setup, including the first page load.
            mToolBar.setTitle(R.string.mailbox);
            getSupportActionBar().setTitle(R.string.mailbox);
            getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
            mToolBar.setNavigationIcon(getColoredArrow());

            Bundle extras1 = getIntent().getExtras();
            if (extras1 != null) {
                studentId = extras1.getString("studentId");
                classId = extras1.getString("classId");
            }

            // loadedPageIndex -1 means no page is placed yet; the first answer raises it to 0 to
            // match pageIndex.
            pageIndex = 0;
            pageSize = 20;
            pageNumber = 0;
            loadedPageIndex = -1;
            adapter = null;
            list.clear();

            callApi();
        } catch (Exception e) {
        }
    }

    /**
     * Reloads the inbox from page 0 with the same class and student, dropping all rows already
     * shown.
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
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onMethodCallback() {
        try {
            // Only one page request runs at a time. loadedPageIndex starts at -1 and rises by one
            // per page placed, so it equals pageIndex only after the current page has arrived or
            // failed.
            if (loadedPageIndex == pageIndex) {
                pageIndex++;
                callApi2();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (call != null) {
                call.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Holds only the latest page request, since callApi and callApi2 overwrite it; that one
     * request is what refresh and onDestroy cancel.
     */
    Call<ArrayList<Message>> call;

    public void callApi2() {
        try {
            // Same query as callApi with sort key "-date", and pageIndex already raised by
            // onMethodCallback, so the next page follows the previous one.
            call = App.findStudentInboxMessages(this).findStudentInboxMessages(classId, studentId, pageIndex, pageSize, "-date");
            call.enqueue(new Callback<ArrayList<Message>>() {
                @Override
                public void onResponse(Call<ArrayList<Message>> call, Response<ArrayList<Message>> response) {
                    try {
                        ArrayList<Message> listValues = response.body();
                        String maxIndex = response.headers().get("X-Page-Max-Index");
                        // An error answer has no body, and a page without the header can't be
                        // placed: the list stays, and the loader row asks again when next shown.
                        if (listValues == null || maxIndex == null) {
                            pageIndex = loadedPageIndex;
                            return;
                        }
                        // Counts the page as placed, so loadedPageIndex equals pageIndex again and
                        // the next onMethodCallback may go on.
                        loadedPageIndex += 1;
                        // Drop the trailing row before appending the new page
                        if (list.size() > 0) {
                            list.remove(list.size() - 1);
                        }
                        list.addAll(listValues);
                        // The header gives the highest page index. Example: header "3" with
                        // pageIndex 2 gives 3 > 2, so a loader row goes on the end; once page 3
                        // arrives, no loader row is added.
                        pageNumber = Integer.parseInt(maxIndex);
                        if (pageNumber > pageIndex) {
                            Message loaderItem = new Message();
                            loaderItem.setPagingValue("loader");
                            list.add(loaderItem);
                        }
                        if (response.isSuccessful()) {
                            // The adapter from callApi wraps this same list field, so notifying it
                            // shows the appended rows.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Message>> call, Throwable t) {
                    // The page is asked for again when the loader row is next shown. A cancelled
                    // call belongs to a list that was refreshed or closed.
                    if (!call.isCanceled()) {
                        pageIndex = loadedPageIndex;
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public void callApi() {
        try {
            // Loads page 0 and builds the adapter; both callers clear the list first, so on those
            // paths the trailing-row guard below removes nothing.
            call = App.findStudentInboxMessages(this).findStudentInboxMessages(classId, studentId, pageIndex, pageSize, "-date");
            // Captured because the callback's own this is the Callback; the adapter needs the
            // activity as its AdapterCallback.
            final AdapterCallback activity = this;
            call.enqueue(new Callback<ArrayList<Message>>() {
                @Override
                public void onResponse(Call<ArrayList<Message>> call, Response<ArrayList<Message>> response) {
                    try {
                        // Writes the whole page as JSON to standard output before anything else
                        // reads the body.
                        System.out.println("scas " + new Gson().toJson(response.body()));
                        ArrayList<Message> listValues = response.body();
                        // The page is counted before the body and header are used, so if addAll or
                        // parseInt throws, loadedPageIndex still matches pageIndex and no adapter
                        // is set.
                        loadedPageIndex += 1;
                        if (list.size() > 0) {
                            list.remove(list.size() - 1);
                        }
                        // A null body makes addAll throw; the catch swallows it and the list view
                        // stays without an adapter.
                        list.addAll(listValues);
                        // A missing header makes parseInt throw; rows already added stay in the
                        // list but the adapter is never built.
                        pageNumber = Integer.parseInt(response.headers().get("X-Page-Max-Index"));
                        if (pageNumber > pageIndex) {
                            Message loaderItem = new Message();
                            loaderItem.setPagingValue("loader");
                            list.add(loaderItem);
                        }
                        if (response.isSuccessful()) {
                            ListView accountDetailsList = (ListView) findViewById(R.id.listview);
                            // Built over the list field itself, which callApi2 appends to later;
                            // the activity is passed as the callback that reaches
                            // onMethodCallback.
                            adapter = new MailboxAdapter(StudentMailboxActivity.this, list, activity);
                            accountDetailsList.setAdapter(adapter);
                            accountDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        // A loader row is ignored; any other row, with or without
                                        // a paging value, opens the thread view with the same
                                        // extras.
                                        Message ev = list.get(position);
                                        if (ev.getPagingValue() != null) {
                                            if (ev.getPagingValue().trim().equals("loader")) {

                                            } else {
                                                // No replyTo extra is sent, so the thread view
                                                // treats the tapped message as the thread root.
                                                Intent i = new Intent(getApplicationContext(), StudentDetailsMailboxActivity.class);
                                                i.putExtra("classId", classId);
                                                i.putExtra("studentId", studentId);
                                                i.putExtra("messageId", ev.getMessageId());
                                                i.putExtra("senderId", ev.getSenderId());
                                                // The date is passed as "yyyy-MM-dd" text; if
                                                // formatting throws, the catch swallows it and no
                                                // screen opens.
                                                String date = (new SimpleDateFormat("yyyy-MM-dd")).format(ev.getDate());
                                                i.putExtra("date", date);
                                                i.putExtra("subject", ev.getSubject());
                                                i.putExtra("body", ev.getMessage());
                                                i.putExtra("senderName", ev.getSenderName());
                                                startActivity(i);
                                            }
                                        } else {
                                            // Rows with no paging value at all are real messages
                                            // and open the thread view the same way.
                                            Intent i = new Intent(getApplicationContext(), StudentDetailsMailboxActivity.class);
                                            i.putExtra("classId", classId);
                                            i.putExtra("studentId", studentId);
                                            i.putExtra("messageId", ev.getMessageId());
                                            i.putExtra("senderId", ev.getSenderId());
                                            String date = (new SimpleDateFormat("yyyy-MM-dd")).format(ev.getDate());
                                            i.putExtra("date", date);
                                            i.putExtra("subject", ev.getSubject());
                                            i.putExtra("body", ev.getMessage());
                                            i.putExtra("senderName", ev.getSenderName());
                                            startActivity(i);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Message>> call, Throwable t) {

                }
            });
        } catch (Exception e) {
        }
    }

}
