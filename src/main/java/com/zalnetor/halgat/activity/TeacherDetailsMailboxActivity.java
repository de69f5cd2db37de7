/*
 * Shows one message thread to a teacher. It reads the opened message's fields from the launching
 * intent and picks the thread root id. It then looks up the root message and loads the replies
 * page by page into a list view. callApi builds the list and adapter for page 0, with the root
 * message first. callApi2 appends each later page, started from onMethodCallback, which the
 * adapter can reach because callApi hands it this activity as its AdapterCallback. The paging
 * counters and the shared list are read and changed by these network callbacks in turn, and a
 * floating button opens SendNoteActivity to reply into the same thread.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeacherDetailsMailboxActivity extends AppCompatActivity implements AdapterCallback {
    /**
     * Rows shown by the adapter: the root message, then replies in page order, then possibly one
     * trailing "loader" placeholder. The adapter is given this same list object, so edits appear
     * after notifyDataSetChanged.
     */
    ArrayList<Message> list = new ArrayList<>();

    /**
     * pageIndex is the page last requested and loadedPageIndex the last page received; starting at
     * -1 lets the first response bring it to 0, so the two match when no request is pending.
     */
    int pageIndex = 0;
    int pageSize = 20;
    /**
     * Highest page index reported by the server in the X-Page-Max-Index header, compared with
     * pageIndex to decide whether a loader row is needed.
     */
    int pageNumber = 0;
    int loadedPageIndex = -1;

    String studentId = "";
    String classId = "";
    String messageId = "";
    String teacherId = "";

    DetailMailboxAdapter adapter = null;
    /**
     * Latest page request, kept so refresh and onDestroy can cancel it; the root-message lookup in
     * onCreate is not stored here.
     */
    Call<ArrayList<Message>> call;
    String dateFirst="";
    String subjectFirst="";
    String bodyFirst="";
    String senderId="";
    String replyId="";
    String senderName="";
    /**
     * Thread root id, used both to fetch replies and as the replyTo of any new note, so replies
     * stay in one thread.
     */
    String valueToSend="";
    /**
     * Root message returned by the lookup in onCreate and placed first by callApi; it stays a
     * blank Message if the lookup returns an empty list.
     */
    Message mes =new Message();
    static {
        // Lets vector drawables load from resources on older platform versions; it runs once when
        // the class loads, before any instance exists.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Builds the toolbar back arrow tinted black; mutate() gives the drawable its own state so the
     * tint does not spread to other uses of the same resource. Each call returns a new drawable,
     * so toolbar and action bar get separate ones.
     */
    private Drawable getColoredArrow() {
        Drawable backArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        Drawable wrapDrawable = DrawableCompat.wrap(backArrow);

        if (backArrow != null && wrapDrawable != null) {
            backArrow.mutate();
            DrawableCompat.setTint(wrapDrawable,
                    Color.BLACK);
            DrawableCompat.setTintList(wrapDrawable,
                    ColorStateList.valueOf(Color.BLACK));
        }
        return wrapDrawable;
    }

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

            // Without extras every field keeps its "" default.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                classId = extras.getString("classId");
                messageId = extras.getString("messageId");
                teacherId = extras.getString("teacherId");

                dateFirst = extras.getString("date");
                subjectFirst = extras.getString("subject");
                bodyFirst=extras.getString("body");
                senderId=extras.getString("senderId");
                replyId=extras.getString("replyTo");
                senderName=extras.getString("senderName");
            }

            mToolBar.setTitle(subjectFirst);
            getSupportActionBar().setTitle(subjectFirst);

            getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
            mToolBar.setNavigationIcon(getColoredArrow());

            // A replyTo such as "42" keeps 42 as the root; null or "n" in any case or padding
            // switches to this message's own id below.
            valueToSend=replyId;

            // A message that is not a reply is its own thread root
            if(replyId == null || replyId.trim().toLowerCase().equals("n")) {
                valueToSend=messageId;
            }

            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            // The reply swaps the roles: this teacher becomes the sender and the original sender
            // the receiver, while replyTo carries the thread root.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent i = new Intent(getApplicationContext(), SendNoteActivity.class);

                        i.putExtra("classId", classId);
                        i.putExtra("subject", subjectFirst);
                        i.putExtra("senderId",teacherId);
                        i.putExtra("receiverId",senderId);
                        i.putExtra("isTeacher","Y");
                        i.putExtra("replyTo",valueToSend);
                        startActivity(i);
                    } catch (Exception ex) {

                    }
                }
            });

            // The replies load only after this lookup answers, so the root message is known when
            // callApi puts it first; the -1 argument is passed through as given.
            Call<ArrayList<Message>> findCall = App.findMessage(this).findMessage(valueToSend, -1);

            findCall.enqueue(new Callback<ArrayList<Message>>() {
                @Override
                public void onResponse(Call<ArrayList<Message>> call, Response<ArrayList<Message>> response) {
                    try {
                        ArrayList<Message> listValues1 = response.body();
                        // A null body throws here; the catch then skips callApi and no list is
                        // built.
                        if(listValues1.size()>0) {
                            mes = listValues1.get(0);
                        }

                        // Same reset as refresh, so the reply list starts again at page 0 and
                        // callApi creates a new adapter.
                        pageIndex = 0;
                        pageSize = 20;
                        pageNumber = 0;
                        loadedPageIndex = -1;
                        adapter = null;
                        list.clear();
                        callApi();
                    }
                    catch (Exception ec){

                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Message>> call, Throwable t) {

                }

            });
        }
        catch (Exception ex){

        }
    }

    /**
     * Restarts the reply list from page 0 and rebuilds the adapter through callApi; the root
     * message fetched in onCreate is reused, not looked up again.
     */
    public void refresh(){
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
        }
        catch (Exception ec){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * Called through AdapterCallback. With pageIndex 1 and loadedPageIndex 0, page 1 is still
     * pending and repeated calls do nothing; once it arrives both are 1 and the next call asks for
     * page 2.
     */
    @Override
    public void onMethodCallback() {
        try {
            // Request the next page only once the current one has arrived
            if (loadedPageIndex == pageIndex) {
                pageIndex = pageIndex + 1;
                callApi2();
            }
        }
        catch (Exception ec){

        }
    }

    /**
     * Cancelling the pending page stops its callback from changing the list after the screen
     * closes.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();

        try {
            if (call != null) {
                call.cancel();
            }
        }
        catch (Exception ec){

        }
    }

    /**
     * Fetches page pageIndex of the thread's replies with sort key "date" and appends it to the
     * list that callApi built, so it needs the adapter callApi created.
     */
    public void callApi2()
    {
        try {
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
                            // Rolling pageIndex back to the last received page lets the equality
                            // check in onMethodCallback allow the same page to be requested again.
                            pageIndex = loadedPageIndex;
                            return;
                        }
                        loadedPageIndex = loadedPageIndex + 1;
                        // The last entry is expected to be the loader placeholder left after the
                        // previous page, and the new page replaces it.
                        if (list.size() > 0) {
                            list.remove(list.size() - 1);
                        }
                        list.addAll(listValues);

                        // The header gives the highest page index available. With a value of 2, a
                        // loader row follows pages 0 and 1 but not page 2.
                        pageNumber = Integer.parseInt(maxIndex);

                        if (pageNumber > pageIndex) {
                            Message loaderItem = new Message();
                            loaderItem.setPagingValue("loader");
                            list.add(loaderItem);
                        }

                        if (response.isSuccessful()) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    catch (Exception ec){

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
        }
        catch (Exception ex){

        }
    }

    /**
     * Loads page 0 and builds the screen: root message first, then the replies, then a loader row
     * if more pages exist. It then creates the adapter with this activity as its callback and
     * attaches it to the list view; refresh calls it again for a fresh start.
     */
    public void callApi()
    {
        try {
            call = App.findReplies(this).findReplies(valueToSend, pageIndex, pageSize, "date");
            final AdapterCallback activity=this;

            call.enqueue(new Callback<ArrayList<Message>>() {
                @Override
                public void onResponse(Call<ArrayList<Message>> call, Response<ArrayList<Message>> response) {
                    try {
                        // Moves from -1 to 0 on the first page, matching pageIndex so that
                        // onMethodCallback may request page 1.
                        loadedPageIndex = loadedPageIndex + 1;
                        if (list.size() > 0) {
                            list.remove(list.size() - 1);
                        }

                        Message message = new Message();
                        message.setMessage(bodyFirst);
                        message.setSubject(subjectFirst);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                        // An empty or null date fails to parse and throws, so the catch ends this
                        // response before the root message or replies are added.
                        message.setDate(dateFormat.parse(dateFirst));
                        message.setSenderName(senderName);

                        // The fetched root message, not the one built just above, heads the list.
                        list.add(mes);

                        ArrayList<Message> listValues = response.body();

                        // A null body throws here, and the catch leaves the list without an
                        // adapter.
                        list.addAll(listValues);

                        // A missing header gives parseInt a null and throws, so this header is
                        // required for page 0.
                        pageNumber = Integer.parseInt(response.headers().get("X-Page-Max-Index"));

                        if (pageNumber > pageIndex) {
                            Message loaderItem = new Message();
                            loaderItem.setPagingValue("loader");
                            list.add(loaderItem);
                        }

                        if (response.isSuccessful()) {
                            final ListView accountDetailsList = (ListView) findViewById(R.id.listview);
                            // The adapter is given this activity as its AdapterCallback, which is
                            // how onMethodCallback gets called for later pages.
                            adapter = new DetailMailboxAdapter(TeacherDetailsMailboxActivity.this, list, activity);
                            accountDetailsList.setAdapter(adapter);
                            accountDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        Message ev = list.get(position);
                                        if (ev.getPagingValue() == null || !ev.getPagingValue().trim().equals("loader")) {

                                        }
                                    } catch (Exception ec) {

                                    }
                                }
                            });
                        }
                    }
                    catch (Exception e){
                        System.out.println(e.getMessage()+"dsdad");
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Message>> call, Throwable t) {

                }

            });
        }
        catch (Exception ex){

        }
    }
}
