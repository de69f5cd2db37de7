/*
 * Sends one note and closes on success. onCreate reads the sender, receiver, class, subject,
 * thread and isTeacher extras into fields, prefills the subject and wires the send button. The
 * button checks subject, then message, and if a connection is detected sends App.sendMessage
 * behind a non-cancelable progress dialog, stamped with the device's current time. A good answer
 * shows a success message whose OK finishes the activity. An HTTP error, an error code "500" or a
 * network failure shows a message and leaves the typed text in place for another try. call holds
 * the request so onDestroy can cancel it.
 */
package com.zalnetor.halgat.activity;

import android.app.Dialog;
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
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.zalnetor.halgat.App;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.model.User;
import com.zalnetor.halgat.utilities.ConnectionDetector;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Writes a note from senderId to receiverId in a class, a new thread (replyTo "N") or a reply to
 * the thread whose root messageId is replyTo. isTeacher tells which side sends.
 */
public class SendNoteActivity extends AppCompatActivity {
	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	Call<User> call;
	/**
	 * These stay "" only when the intent has no extras at all; any key missing from present extras
	 * becomes null.
	 */
	String classId = "";
	String subject = "";
	String senderId = "";
	String receiverId = "";
	String isTeacher = "";
	String replyTo = "";

	/**
	 * getDrawable returns a new instance on each call, and mutate keeps the black tint from
	 * spreading to other users of the resource.
	 */
	private Drawable getColoredArrow() {
		Drawable backArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
		Drawable wrapped = DrawableCompat.wrap(backArrow);
		if (backArrow != null && wrapped != null) {
			backArrow.mutate();
			DrawableCompat.setTint(wrapped, Color.BLACK);
			DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(Color.BLACK));
		}
		return wrapped;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_note);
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
			mToolBar.setTitle(R.string.send_note);
			getSupportActionBar().setTitle(R.string.send_note);
			getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
			mToolBar.setNavigationIcon(getColoredArrow());
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				classId = extras.getString("classId");
				subject = extras.getString("subject");
				senderId = extras.getString("senderId");
				receiverId = extras.getString("receiverId");
				isTeacher = extras.getString("isTeacher");
				replyTo = extras.getString("replyTo");
			}
			final EditText subjectEdit = (EditText) findViewById(R.id.editText);
			final EditText messageEdit = (EditText) findViewById(R.id.editText1);
			// A reply keeps the thread's subject.
			if (subject != null) {
				subjectEdit.setText(subject);
			}
			findViewById(R.id.layout1).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Only the first blank field is reported, and whitespace-only text counts
						// as blank. On a reply the prefilled subject can still be edited, and the
						// field's text, not the subject extra, is what is sent.
						if (subjectEdit.getText() == null || subjectEdit.getText().toString().trim().equals("")) {
							alertDialog(getResources().getString(R.string.subject_required));
						} else if (messageEdit.getText() == null || messageEdit.getText().toString().trim().equals("")) {
							alertDialog(getResources().getString(R.string.message_required));
						} else if (new ConnectionDetector(SendNoteActivity.this).isConnectingToInternet()) {
							final Dialog dialog = new Dialog(SendNoteActivity.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							dialog.setContentView(R.layout.custom_dialog);
							dialog.setCancelable(false);
							dialog.show();
							// Arguments go in the order sender, receiver, class, subject, message,
							// time, replyTo, isTeacher. The time is the device clock, formatted in
							// the default locale and time zone as year-month-day then 24-hour
							// hours:minutes:seconds.
							call = App.sendMessage(SendNoteActivity.this).sendMessage(senderId, receiverId, classId,
									subjectEdit.getText().toString(), messageEdit.getText().toString(),
									new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), replyTo, isTeacher);
							call.enqueue(new Callback<User>() {
								@Override
								public void onResponse(Call<User> call, Response<User> response) {
									try {
										// The progress dialog is closed before the answer is
										// examined, so it goes away on every outcome.
										dialog.cancel();
										User user = response.body();
										if (!response.isSuccessful()) {
											alertDialog(getResources().getString(R.string.failed));
										} else if (user.getErrorCode().toString().equals("500")) {
											alertDialog(user.getErrors());
										} else {
											AlertDialog.Builder alertDialog = new AlertDialog.Builder(SendNoteActivity.this);
											alertDialog.setMessage(getResources().getString(R.string.send_success));
											alertDialog.setCancelable(false);
											alertDialog.setNegativeButton("" + getResources().getString(android.R.string.ok),
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															// Finishing only from OK keeps the success message
															// visible until it is acknowledged.
															finish();
														}
													});
											alertDialog.create().show();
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
	 * Shows a modal message whose OK button only dismisses it.
	 */
	public void alertDialog(String message) {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(message);
			alertDialog.setCancelable(false);
			alertDialog.setNegativeButton("" + getResources().getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertDialog.create().show();
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// call is null until the first send.
			if (call != null)
				call.cancel();
		} catch (Exception e) {
		}
	}
}
