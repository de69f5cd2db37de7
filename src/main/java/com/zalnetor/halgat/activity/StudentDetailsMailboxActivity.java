/*
 * Shows one mail thread to a student: the root message on top, then its replies page by page, plus
 * a button to write a reply. onCreate reads the tapped message from the intent extras and works
 * out the thread root id in valueToSend. It then fetches the root message into mes, and only after
 * that does callApi load page 0 and build the adapter. Later pages come through onMethodCallback
 * and callApi2, which append to the same list and keep one loader row at its end while more pages
 * remain. pageIndex, loadedPageIndex and the call field are shared by these methods, and refresh
 * and onDestroy cancel the page in flight.
 */
package com.zalnetor.halgat.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnetor.halgat.AdapterCallback;
import com.zalnetor.halgat.App;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.adapter.DetailMailboxAdapter;
import com.zalnetor.halgat.model.Message;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentDetailsMailboxActivity extends AppCompatActivity implements AdapterCallback {

    /**
     * Rows handed to the adapter, in order: the root message, then replies in page order, then at
     * most one trailing row whose paging value is "loader".
     */
    ArrayList<Message> list = new ArrayList<Message>();
    // loadedPageIndex tracks the last page placed in the list
    int pageIndex = 0, pageSize = 20, pageNumber = 0, loadedPageIndex = -1;
    String studentId = "", classId = "", messageId = "";
    DetailMailboxAdapter adapter = null;
    /**
     * Values of the tapped message taken from the intent; each becomes null when its extra is
     * missing, because Bundle.getString returns null for an absent key.
     */
    String dateFirst = "", subjectFirst = "", bodyFirst = "", replyId = "", senderId = "";
    /**
     * Root message of the thread, set from the first row of the findMessage answer; it stays an
     * empty Message when that answer has no rows, and callApi puts it at the top of every fresh
     * list.
     */
    Message mes = new Message();

    static {
        // Lets AppCompat load vector drawable resources on older platforms, which the back arrow
        // used by getColoredArrow needs; it runs once when the class loads, before any activity is
        // created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Builds a black back arrow: mutate gives this drawable its own state so the tint does not
     * spread to other users of the same resource. Each call loads and tints a new drawable, so the
     * toolbar and the action bar each get their own.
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

    /**
     * Thread root id: replies are fetched under it and a new reply is sent with it as replyTo, so
     * every reply joins the root rather than the tapped message.
     */
    String valueToSend = "", senderName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.list_mail_detail);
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
            // When the activity starts without extras the fields keep their "" defaults, so
            // replyId is "" rather than null and the root check below does not match it.
            Bundle extras1 = getIntent().getExtras();
            if (extras1 != null) {
                studentId = extras1.getString("studentId");
                classId = extras1.getString("classId");
                messageId = extras1.getString("messageId");
                dateFirst = extras1.getString("date");
                subjectFirst = extras1.getString("subject");
                bodyFirst = extras1.getString("body");
                senderId = extras1.getString("senderId");
                replyId = extras1.getString("replyTo");
                senderName = extras1.getString("senderName");
            }
            // The thread subject becomes the title; if the layout had no toolbar, this call throws
            // and the outer catch skips the rest of setup.
            mToolBar.setTitle(subjectFirst);
            getSupportActionBar().setTitle(subjectFirst);
            getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
            mToolBar.setNavigationIcon(getColoredArrow());
            // A message that is not a reply ("n") is itself the root of the thread
            valueToSend = replyId;
            // The check ignores case and surrounding spaces, so " N " also marks a root message; so
            // does no replyTo at all (StudentMailboxActivity passes none).
            if (replyId == null || replyId.trim().toLowerCase().equals("n")) {
                valueToSend = messageId;
            }

            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The student is the sender and the original sender the receiver, so the
                        // reply goes back the way the message came; "N" marks a non-teacher
                        // sender.
                        Intent i = new Intent(getApplicationContext(), SendNoteActivity.class);
                        i.putExtra("classId", classId);
                        i.putExtra("subject", subjectFirst);
                        i.putExtra("senderId", studentId);
                        i.putExtra("receiverId", senderId);
                        i.putExtra("isTeacher", "N");
                        i.putExtra("replyTo", valueToSend);
                        startActivity(i);
                    } catch (Exception e) {
                    }
                }
            });

            // Page loading starts only from this answer, so mes holds the root before callApi
            // places it on top. This call is kept only in a local, so refresh and onDestroy cannot
            // cancel it.
            Call<ArrayList<Message>> findCall = App.findMessage(this).findMessage(valueToSend, -1);
            findCall.enqueue(new Callback<ArrayList<Message>>() {
                @Override
                public void onResponse(Call<ArrayList<Message>> call, Response<ArrayList<Message>> response) {
                    try {

                        ArrayList<Message> listValues = response.body();
                        // A null body throws here and the catch swallows it, so no page is ever
                        // loaded and the list stays empty.
                        if (listValues.size() > 0) {
                            mes = listValues.get(0);
                        }

                        // Same starting state as refresh: loadedPageIndex -1 means no page is
                        // placed yet, and a null adapter makes callApi build a new one.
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

                @Override
                public void onFailure(Call<ArrayList<Message>> call, Throwable t) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Reloads the thread from page 0. The root message is not fetched again; callApi reuses the
     * one already in mes.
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
            // Only one page is ever in flight. After page 0 arrives, loadedPageIndex is 0, so one
            // callback raises pageIndex to 1. Further callbacks are ignored until page 1 arrives or
            // fails.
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
     * Holds only the latest page request; callApi and callApi2 overwrite it, so refresh and
     * onDestroy cancel just that one.
     */
    Call<ArrayList<Message>> call;

    public void callApi2() {
        try {
            // Same request as callApi, but pageIndex was already raised by onMethodCallback, so
            // this asks for the next page of replies under the same root.
            call = App.findReplies(this).findReplies(valueToSend, pageIndex, pageSize, "date");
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
                        // the next onMethodCallback may ask for one more.
                        loadedPageIndex += 1;
                        // Drop the trailing row before appending the new page
                        if (list.size() > 0) {
                            list.remove(list.size() - 1);
                        }
                        list.addAll(listValues);
                        // The header gives the highest page index. Example: header "2" with
                        // pageIndex 1 gives 2 > 1, so a loader row is added; on page 2, 2 > 2
                        // fails and the list ends with a reply.
                        pageNumber = Integer.parseInt(maxIndex);
                        if (pageNumber > pageIndex) {
                            Message loaderItem = new Message();
                            loaderItem.setPagingValue("loader");
                            list.add(loaderItem);
                        }
                        if (response.isSuccessful()) {
                            // The adapter was built over this same list field in callApi, so
                            // notifying it shows the rows just appended.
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
            // Loads page 0 of the replies with sort key "date" and builds the adapter; both
            // callers clear the list first, so the guard below finds nothing to remove on those
            // paths.
            call = App.findReplies(this).findReplies(valueToSend, pageIndex, pageSize, "date");
            // The anonymous callback's own this is the Callback, so the activity is captured here
            // to hand to the adapter as its AdapterCallback.
            final AdapterCallback activity = this;
            call.enqueue(new Callback<ArrayList<Message>>() {
                @Override
                public void onResponse(Call<ArrayList<Message>> call, Response<ArrayList<Message>> response) {
                    try {
                        // The page is counted before the body or header is read, so if either step
                        // below throws, loadedPageIndex still matches pageIndex and the view is
                        // never built.
                        loadedPageIndex += 1;
                        if (list.size() > 0) {
                            list.remove(list.size() - 1);
                        }
                        // The root message goes in before the replies, so it is always the first
                        // row of a fresh list.
                        list.add(mes);

                        ArrayList<Message> listValues = response.body();

                        // A null body makes addAll throw here; the catch swallows it, and no
                        // adapter is set.
                        list.addAll(listValues);
                        // A missing header makes parseInt throw, so the list keeps its rows but no
                        // adapter is attached. Example: header "0" gives 0 > 0 false, so a
                        // single-page thread gets no loader row.
                        pageNumber = Integer.parseInt(response.headers().get("X-Page-Max-Index"));
                        if (pageNumber > pageIndex) {
                            Message loaderItem = new Message();
                            loaderItem.setPagingValue("loader");
                            list.add(loaderItem);
                        }
                        if (response.isSuccessful()) {
                            ListView accountDetailsList = (ListView) findViewById(R.id.listview);
                            // Built over the list field itself, which callApi2 later appends to
                            // before notifying this adapter; the activity is passed as the
                            // callback that reaches onMethodCallback.
                            adapter = new DetailMailboxAdapter(StudentDetailsMailboxActivity.this, list, activity);
                            accountDetailsList.setAdapter(adapter);
                            // A tap on any row, loader or not, leads to no action in this view.
                            accountDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        Message ev = list.get(position);
                                        if (ev.getPagingValue() != null) {
                                            if (ev.getPagingValue().trim().equals("loader")) {

                                            }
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
