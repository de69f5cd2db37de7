/*
 * Shows a teacher's inbox as a paged list of messages. onCreate reads the teacher id, resets
 * paging and calls callApi, which creates a MailboxAdapter over the shared list for page 0. Later
 * pages are fetched through onMethodCallback and callApi2 and appended to the same list, with a
 * trailing "loader" row while the server reports more pages. Tapping a message opens
 * TeacherDetailsMailboxActivity and passes the message's fields as extras, because that screen
 * shows them and replies from them.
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

public class TeacherMailboxActivity extends AppCompatActivity implements AdapterCallback {
    /**
     * Rows shown by the adapter: inbox messages in page order, then possibly one "loader"
     * placeholder; the adapter holds this same list object.
     */
    ArrayList<Message> list = new ArrayList<>();

    /**
     * pageIndex is the page last requested and loadedPageIndex the last page received; they are
     * equal when nothing is pending, and -1 lets the first response bring the received index to 0.
     */
    int pageIndex = 0;
    int pageSize = 20;
    /**
     * Highest page index reported in the X-Page-Max-Index header.
     */
    int pageNumber = 0;
    int loadedPageIndex = -1;

    /**
     * Left as "" when no extras are passed, and sent unchanged to the inbox query.
     */
    String teacherId = "";

    MailboxAdapter adapter = null;
    /**
     * Latest page request, kept so refresh and onDestroy can cancel it.
     */
    Call<ArrayList<Message>> call;

    static {
        // Lets vector drawables load from resources on older platform versions, once per class
        // load.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Returns the back arrow tinted black; mutate() keeps the tint off other uses of the same
     * resource, and each call yields a separate drawable.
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

            mToolBar.setTitle(R.string.mailbox);
            getSupportActionBar().setTitle(R.string.mailbox);

            getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
            mToolBar.setNavigationIcon(getColoredArrow());

            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                teacherId = extras.getString("teacherId");
            }
            // Same reset that refresh performs, but with no pending call to cancel yet.
            pageIndex = 0;
            pageSize = 20;
            pageNumber = 0;
            loadedPageIndex = -1;
            adapter = null;
            list.clear();
            callApi();
        }
        catch (Exception ex){

        }
    }

    /**
     * Restarts the inbox from page 0; callApi then builds a new adapter over the cleared list.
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
        catch (Exception e){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * Called through AdapterCallback. With pageIndex 2 and loadedPageIndex 1, page 2 is pending
     * and the call is ignored; once it arrives the next call asks for page 3.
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
        catch (Exception e){

        }
    }

    /**
     * Cancelling the pending page keeps its callback from changing the list after the screen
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
        catch (Exception e){

        }
    }

    /**
     * Fetches page pageIndex of this teacher's inbox with sort key "-date" and appends it; it
     * relies on the adapter that callApi created.
     */
    public void callApi2()
    {
        try {
            call = App.findTeacherInboxMessages(this).findTeacherInboxMessages(teacherId, pageIndex, pageSize, "-date");

            call.enqueue(new Callback<ArrayList<Message>>() {
                @Override
                public void onResponse(Call<ArrayList<Message>> call, Response<ArrayList<Message>> response) {
                    try {
                        ArrayList<Message> listValues = response.body();
                        String maxIndex = response.headers().get("X-Page-Max-Index");
                        // An error answer has no body, and a page without the header can't be
                        // placed: the list stays, and the loader row asks again when next shown.
                        if (listValues == null || maxIndex == null) {
                            // Rolling back to the last received page makes loadedPageIndex equal
                            // pageIndex again, so onMethodCallback can re-request the page.
                            pageIndex = loadedPageIndex;
                            return;
                        }
                        loadedPageIndex = loadedPageIndex + 1;
                        // The last entry is expected to be the previous loader placeholder,
                        // replaced by the new page.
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
                    catch (Exception e){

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
        catch (Exception e){

        }
    }

    /**
     * Loads page 0, fills the list and creates the adapter with this activity as its callback,
     * then attaches it to the list view and sets the tap handler.
     */
    public void callApi()
    {
        try {
            call = App.findTeacherInboxMessages(this).findTeacherInboxMessages(teacherId, pageIndex, pageSize, "-date");

            final AdapterCallback activity = this;

            call.enqueue(new Callback<ArrayList<Message>>() {
                @Override
                public void onResponse(Call<ArrayList<Message>> call, Response<ArrayList<Message>> response) {
                    try {
                        ArrayList<Message> listValues = response.body();
                        // Moves from -1 to 0, matching pageIndex so page 1 can be requested next.
                        loadedPageIndex = loadedPageIndex + 1;
                        if (list.size() > 0) {
                            list.remove(list.size() - 1);
                        }
                        // A null body throws here, so the list view gets no adapter.
                        list.addAll(listValues);

                        // A missing header makes parseInt throw, which the catch below reports.
                        pageNumber = Integer.parseInt(response.headers().get("X-Page-Max-Index"));

                        if (pageNumber > pageIndex) {
                            Message loaderItem = new Message();
                            loaderItem.setPagingValue("loader");
                            list.add(loaderItem);
                        }

                        if (response.isSuccessful()) {
                            final ListView accountDetailsList = (ListView) findViewById(R.id.listview);
                            // The adapter receives this activity as its AdapterCallback, which is
                            // how later pages get requested.
                            adapter = new MailboxAdapter(TeacherMailboxActivity.this, list, activity);
                            accountDetailsList.setAdapter(adapter);
                            accountDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        Message ev = list.get(position);
                                        // Loader rows are not opened; any row without a paging
                                        // value, or with a different one, counts as a message.
                                        if (ev.getPagingValue() == null || !ev.getPagingValue().trim().equals("loader")) {
                                            // No "replyTo" extra is put here, so the details
                                            // screen reads null for it and uses this message's id
                                            // as the thread root.
                                            Intent i = new Intent(getApplicationContext(), TeacherDetailsMailboxActivity.class);
                                            i.putExtra("classId", ev.getClassId());
                                            i.putExtra("teacherId", teacherId);
                                            i.putExtra("messageId",ev.getMessageId());
                                            i.putExtra("senderId",ev.getSenderId());
                                            // The pattern matches the one the details screen uses
                                            // to parse "date" back. A null date makes format
                                            // throw, and the catch then skips opening the screen.
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                            String date=dateFormat.format(ev.getDate());

                                            i.putExtra("date",date);
                                            i.putExtra("subject",ev.getSubject());
                                            i.putExtra("body",ev.getMessage());
                                            i.putExtra("senderName",ev.getSenderName());

                                            startActivity(i);
                                        }
                                    } catch (Exception ec) {

                                    }
                                }
                            });
                        }
                    }
                    catch (Exception e){
                        System.out.println(e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Message>> call, Throwable t) {

                }

            });
        }
        catch (Exception e){

        }
    }
}
