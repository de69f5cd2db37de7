/*
 * Shows a single message, passed in through intent extras, as the only entry of a
 * DetailMailboxAdapter list, with its subject as the toolbar title. The floating button opens
 * SendNoteActivity to reply to the sender. Menu item sync1 forwards the same extras to
 * TeacherDetailsMailboxActivity. onCreate runs inside one try, so a failure at any step leaves the
 * later steps undone and shows no message.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnetor.halgat.AdapterCallback;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.adapter.DetailMailboxAdapter;
import com.zalnetor.halgat.model.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;

public class DetailsActivity extends AppCompatActivity {
	static  {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	Call<ArrayList<Message>> call;
	/**
	 * Holds the messages the adapter displays; onCreate adds only the one built from the extras.
	 */
	ArrayList<Message> list = new ArrayList<Message>();
	int pageIndex = 0;
	int pageSize = 20;
	int pageNumber = 0;
	int loadedPageIndex = -1;
	String studentId = "";
	String classId = "";
	String messageId = "";
	String teacherId = "";
	DetailMailboxAdapter adapter = null;
	String dateFirst = "";
	String subjectFirst = "";
	String bodyFirst = "";
	String senderId = "";
	String replyId = "";
	String senderName="";
	String valueToSend = "";
	Message mes = new Message();
	private Drawable getColoredArrow() {
		Drawable myDrawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
		Drawable wrapDrawable = DrawableCompat.wrap(myDrawable);
		if (myDrawable != null && wrapDrawable != null) {
			myDrawable.mutate();
			DrawableCompat.setTint(wrapDrawable, Color.BLACK);
			DrawableCompat.setTintList(wrapDrawable, ColorStateList.valueOf(Color.BLACK));
		}
		return wrapDrawable;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.list_mail_detail);
			final Toolbar toolBar = (Toolbar)this.findViewById(R.id.toolbar);
			if (toolBar != null) {
				this.setSupportActionBar(toolBar);
				this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				this.getSupportActionBar().setHomeButtonEnabled(true);
				toolBar.setNavigationOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
						DetailsActivity.this.finish();
					}
				});
			}
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// Any key missing from the extras makes its field null, replacing the "" default.
				classId = extras.getString("classId");
				messageId = extras.getString("messageId");
				teacherId = extras.getString("teacherId");
				dateFirst = extras.getString("date");
				subjectFirst = extras.getString("subject");
				bodyFirst = extras.getString("body");
				senderId = extras.getString("senderId");
				replyId = extras.getString("replyTo");
				 senderName  = extras.getString("senderName");
			}
			toolBar.setTitle(subjectFirst);
			getSupportActionBar().setTitle(subjectFirst);
			getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
			toolBar.setNavigationIcon(getColoredArrow());
			valueToSend = replyId;
			// The reply target is the incoming replyTo. If replyTo is missing or "n" in any case, the
			// current messageId is used instead.
			if (replyId == null || replyId.trim().toLowerCase().equals("n")) {
				valueToSend = messageId;
			}
			 FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					try{
					Intent i = new Intent(DetailsActivity.this.getApplicationContext(), SendNoteActivity.class);
					i.putExtra("classId", classId);
					i.putExtra("subject",  subjectFirst);
					// Roles are swapped for the reply: the teacher becomes the sender and the
					// original sender the receiver.
					i.putExtra("senderId", teacherId);
					i.putExtra("receiverId",  senderId);
					i.putExtra("isTeacher", "Y");
					i.putExtra("replyTo", valueToSend);
					startActivity(i);
					} catch (Exception ex) {
					}
				}
			});
			Message firstMessage = new Message();
			firstMessage.setMessage( bodyFirst);
			firstMessage.setSubject( subjectFirst);
			// The date extra must start with the yyyy-MM-dd pattern. A null or unparsable value
			// throws, which leaves onCreate through the catch before the list and adapter are set
			// up.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date dates = format.parse(dateFirst);
			firstMessage.setDate(dates);
			firstMessage.setSenderName(senderName);

			list.add(firstMessage);

			ListView accountDetailsList = (ListView) findViewById(R.id.listview);
			adapter = new DetailMailboxAdapter(DetailsActivity.this, list, new AdapterCallback() {
				@Override
				public void onMethodCallback() {
				}
			});
			accountDetailsList.setAdapter(adapter);
			accountDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View v, int position,
										long id) {

					try {

						Message ev = list.get(position);
						if (ev.getPagingValue() != null) {
							ev.getPagingValue().trim().equals("loader");
						}
					}
					catch(Exception ex){
					}
				}
			});
		} catch (Exception ex) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (call != null) {
				call.cancel();
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Inflates menu4 into the options menu and then returns whatever the superclass decides.
	 */
	public boolean onCreateOptionsMenu(final Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.menu4, menu);
		} catch (Exception ex) {
		}
		return super.onCreateOptionsMenu(menu);
	}






	/**
	 * Returns true for any item unless an exception is thrown. In that case the exception is
	 * printed and the superclass handles the item.
	 */
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		try {

			switch (menuItem.getItemId()) {


				case R.id.sync1: {
					// Forwards the raw replyId rather than valueToSend, along with the other
					// extras received.
					Intent i= new Intent(DetailsActivity.this,TeacherDetailsMailboxActivity.class );
					i.putExtra("classId",classId);
					i.putExtra("teacherId",teacherId);
					i.putExtra("messageId",messageId);
					i.putExtra("senderId", senderId);
					i.putExtra("replyTo", replyId);
					i.putExtra("date",dateFirst);
					i.putExtra("subject",subjectFirst);
					i.putExtra("body",bodyFirst);
					i.putExtra("senderName",senderName);

					startActivity(i);
				}
				break;

			}



		} catch (Exception ex) {
			System.out.println(menuItem.getItemId() + " ---- 2131624225" + ex.getMessage() );
			return super.onOptionsItemSelected(menuItem);

		}
		return true;
	}

}
