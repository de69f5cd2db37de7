/*
 * Shows one message, built entirely from the launching intent's extras, as the single row of a
 * list, and lets a student reply to it or open the mailbox view of its thread. onCreate copies the
 * extras into fields, tints the back arrow, decides which message id a reply should point to, and
 * builds the list. The reply button and the sync1 menu item later read those same fields to fill
 * the extras of the activities they start.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.zalnetor.halgat.AdapterCallback;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.adapter.DetailMailboxAdapter;
import com.zalnetor.halgat.model.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;

public class DetailsStudentActivity extends AppCompatActivity {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    Call<ArrayList<Message>> call;
    ArrayList<Message> list = new ArrayList<Message>();
    int pageIndex = 0;
    int pageSize = 20;
    int pageNumber = 0;

    int loadedPageIndex = -1;

    String studentId = "";
    String classId = "";
    String messageId = "";
    DetailMailboxAdapter adapter = null;
    String dateFirst = "";
    String subjectFirst = "";
    String bodyFirst = "";
    String replyId = "", senderId = "";
    Message mes = new Message();

    String valueToSend = "";

    String senderName = "";

    /**
     * Builds a fresh black-tinted back arrow on each call. mutate() gives the drawable its own
     * state, so the tint does not carry over to other uses of the same resource.
     */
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
        // Every setup step shares this try, so the first exception skips all steps after it
        // without any message. For example, a date extra that cannot be parsed leaves the list
        // empty.
        try {
            setContentView(R.layout.list_mail_detail);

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

            // Bundle.getString returns null for a missing key, so any field whose extra is absent
            // becomes null rather than keeping its empty-string default.
            Bundle b = getIntent().getExtras();
            if (b != null) {
                studentId = b.getString("studentId");
                classId = b.getString("classId");
                messageId = b.getString("messageId");
                dateFirst = b.getString("date");
                subjectFirst = b.getString("subject");
                bodyFirst = b.getString("body");
                senderId = b.getString("senderId");
                replyId = b.getString("replyTo");
                senderName = b.getString("senderName");

            }

            mToolBar.setTitle(subjectFirst);
            getSupportActionBar().setTitle(subjectFirst);
            getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
            mToolBar.setNavigationIcon(getColoredArrow());

            // a message that is not a reply starts its own thread
            valueToSend = replyId;
            // The check ignores case and surrounding spaces, so "N" and " n " also match, as does no
            // replyTo at all. Any other value is passed on unchanged as replyTo.
            if (replyId == null || replyId.trim().toLowerCase().equals("n"))
                valueToSend = messageId;

            // Answers go from this student (studentId) back to whoever sent the message
            // (senderId), marked as not coming from a teacher.
            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent i = new Intent(getApplicationContext(), SendNoteActivity.class);
                        i.putExtra("classId", classId);
                        i.putExtra("subject", subjectFirst);
                        i.putExtra("senderId", studentId);
                        i.putExtra("receiverId", senderId);
                        i.putExtra("isTeacher", "N");
                        i.putExtra("replyTo", valueToSend);
                        startActivity(i);
                    } catch (Exception ex) {

                    }

                }
            });


            final Message message = new Message();
            message.setMessage(bodyFirst);
            message.setSubject(subjectFirst);
            message.setSenderName(senderName);

            // parse reads only the leading yyyy-MM-dd part, so trailing time text is ignored. A
            // string that does not start in that form throws, and the catch below ends setup.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            Date date = fmt.parse(dateFirst);

            message.setDate(date);

            // The list only ever holds this one message.
            list.add(message);

            ListView accountDetailsList = (ListView) findViewById(R.id.listview);
            // The callback body is empty, so this screen loads no further pages.
            adapter = new DetailMailboxAdapter(this, list, new AdapterCallback() {
                @Override
                public void onMethodCallback() {

                }
            });
            accountDetailsList.setAdapter(adapter);


        } catch (Exception ex) {

        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*
    * Cancels the pending request when the activity is destroyed.
    * */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (call != null)
                call.cancel();
        } catch (Exception ex) {

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            // The menu4 items are added before the superclass call, and a failed inflate leaves
            // the menu without them.
            getMenuInflater().inflate(R.menu.menu4, menu);
        } catch (Exception ex) {

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Forwards the original replyTo extra (replyId), not the computed valueToSend, so the
            // next screen sees the same extras this one received.
            if (item.getItemId() == R.id.sync1) {
                Intent i = new Intent(this, StudentDetailsMailboxActivity.class);
                i.putExtra("classId", classId);
                i.putExtra("studentId", studentId);
                i.putExtra("messageId", messageId);
                i.putExtra("senderId", senderId);
                i.putExtra("replyTo", replyId);
                i.putExtra("date", dateFirst);
                i.putExtra("subject", subjectFirst);
                i.putExtra("body", bodyFirst);
                i.putExtra("senderName", senderName);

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
