/*
 * Creates a class in two requests that must run in order. The button first asks
 * App.generateClassNumber for a number for teacherId, and only after a good answer does addClass
 * send the class with that number. teacherId, call and alertDialog come from ModifyClassActivity,
 * and call holds whichever of the two requests is current. One non-cancelable progress dialog
 * spans both requests: the first callback passes it on instead of closing it, and addClass's
 * callbacks close it. After the success message, its OK button finishes the activity.
 */
package com.zalnetor.halgat.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnetor.halgat.App;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.model.User;
import com.zalnetor.halgat.utilities.ConnectionDetector;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Creates a class for the teacher in the teacherId extra. The form, the place picker and the
 * location permission are ModifyClassActivity's; the class gets its number from
 * App.generateClassNumber before App.addClass sends it.
 */
public class CreateClassActivity extends ModifyClassActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The form comes from the parent's onCreate, so this must run before the views below are
		// looked up.
		super.onCreate(savedInstanceState);
		try {
			Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
			mToolBar.setTitle(R.string.create_class);
			getSupportActionBar().setTitle(R.string.create_class);
			((TextView) findViewById(R.id.layout1Text)).setText(R.string.create_class);
			final EditText className = (EditText) findViewById(R.id.editText);
			final EditText longitudeEdit = (EditText) findViewById(R.id.editText1);
			final EditText latitudeEdit = (EditText) findViewById(R.id.editText2);
			// A new class starts empty, not with the "null" of the missing extras.
			className.setText("");
			longitudeEdit.setText("");
			latitudeEdit.setText("");
			findViewById(R.id.layout1).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Fields are checked in the order name, longitude, latitude. Only the
						// first blank one is reported, and whitespace-only text counts as blank.
						if (className.getText() == null || className.getText().toString().trim().equals("")) {
							alertDialog(getResources().getString(R.string.name_required));
						} else if (longitudeEdit.getText() == null || longitudeEdit.getText().toString().trim().equals("")) {
							alertDialog(getResources().getString(R.string.longitude_required));
						} else if (latitudeEdit.getText() == null || latitudeEdit.getText().toString().trim().equals("")) {
							alertDialog(getResources().getString(R.string.latitude_required));
						} else if (new ConnectionDetector(CreateClassActivity.this).isConnectingToInternet()) {
							final Dialog dialog = new Dialog(CreateClassActivity.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							dialog.setContentView(R.layout.custom_dialog);
							dialog.setCancelable(false);
							dialog.show();
							// The number request goes out first, because the class cannot be sent
							// before its number is known.
							call = App.generateClassNumber(CreateClassActivity.this).generateClassNumber(teacherId);
							call.enqueue(new Callback<User>() {
								@Override
								public void onResponse(Call<User> call, Response<User> response) {
									try {
										User user = response.body();
										// An HTTP error and a body with error code "500" both
										// close the dialog here, since addClass is never reached.
										// Only the third branch leaves the dialog open.
										if (!response.isSuccessful()) {
											dialog.cancel();
											alertDialog(getResources().getString(R.string.failed));
										} else if (user.getErrorCode().toString().equals("500")) {
											dialog.cancel();
											alertDialog(user.getErrors());
										} else {
											// The trimmed checks above only gate the request; the
											// raw field texts, spaces included, are what is sent.
											addClass(dialog, longitudeEdit.getText().toString(), latitudeEdit.getText().toString(), className.getText().toString(), user.getNumber());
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
	 * Sends the new class with its generated number; the progress dialog stays up until the answer.
	 */
	void addClass(final Dialog dialog, String longitude, String latitude, String name, String number) {
		// Reassigning call replaces the number request, which has already answered, so call refers
		// to the request still in flight.
		call = App.addClass(this).addClass(teacherId, longitude, latitude, name, number);
		call.enqueue(new Callback<User>() {
			@Override
			public void onResponse(Call<User> call, Response<User> response) {
				try {
					// The dialog handed over from the number request is closed first, whatever the
					// answer.
					dialog.cancel();
					User user = response.body();
					if (!response.isSuccessful()) {
						alertDialog(getResources().getString(R.string.failed));
					} else if (user.getErrorCode().toString().equals("500")) {
						alertDialog(user.getErrors());
					} else {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(CreateClassActivity.this);
						alertDialog.setMessage(getResources().getString(R.string.success_join));
						alertDialog.setCancelable(false);
						alertDialog.setNegativeButton("" + getResources().getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Leaving only from OK keeps the success message on screen
										// until it is acknowledged.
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
}
