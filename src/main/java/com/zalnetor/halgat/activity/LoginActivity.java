/*
 * Signs a user in and opens the next screen. onCreate fills the country spinner from the
 * countries.dat asset and wires two buttons to login: false for the teacher button, true for the
 * student one. login checks the fields, then sends App.login or App.studentLogin with the selected
 * country's code behind a progress dialog. On success it starts TeacherManagerActivity or
 * EvaluateStudentActivity with the returned ids as extras. The call field holds the latest request
 * so onDestroy can cancel it.
 */
package com.zalnetor.halgat.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalnetor.halgat.App;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.adapter.CountryAdapter;
import com.zalnetor.halgat.model.Country;
import com.zalnetor.halgat.model.User;
import com.zalnetor.halgat.utilities.ConnectionDetector;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The start screen. A teacher logs in with country, mobile number and password and goes on to
 * TeacherManagerActivity; a student also gives the class number and goes on to the class's
 * follow-up in EvaluateStudentActivity.
 */
public class LoginActivity extends AppCompatActivity {
	static {
		// Lets vector drawables be used through resource references on older platform versions; it
		// runs once, when the class is loaded.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	Call<User> call;
	Spinner mSpinner;
	CountryAdapter mAdapter;
	EditText mobileNumber;
	EditText password;
	EditText classNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		try {
			Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(mToolBar);
			getSupportActionBar().setTitle(R.string.app_name);
			mSpinner = (Spinner) findViewById(R.id.spinner);
			mAdapter = new CountryAdapter(this);
			mSpinner.setAdapter(mAdapter);
			mobileNumber = (EditText) findViewById(R.id.editText1);
			password = (EditText) findViewById(R.id.editText3);
			classNumber = (EditText) findViewById(R.id.editText2);
			findViewById(R.id.layout1).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					login(false);
				}
			});
			findViewById(R.id.layout2).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					login(true);
				}
			});
			// countries.dat is a few hundred short lines: read at once, one Country per line.
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("countries.dat"), "UTF-8"));
			try {
				String line;
				// i is the zero-based line index given to each Country in file order, so spinner
				// positions follow the file's lines.
				int i = 0;
				while ((line = reader.readLine()) != null) {
					mAdapter.add(new Country(this, line, i++));
				}
			} finally {
				// The finally block closes the asset stream even when a Country constructor or a
				// read throws.
				reader.close();
			}
			// Line 181 is the home country, as AddStudentActiviy selects it.
			mSpinner.setSelection(180);
		} catch (Exception e) {
		}
	}

	static boolean isEmpty(EditText editText) {
		// Null text and whitespace-only text both count as empty, so "   " trims to "" and is
		// rejected.
		return editText.getText() == null || editText.getText().toString().trim().equals("");
	}

	/**
	 * Checks the fields in the order mobile, password, class number (students only), then sends
	 * the login; only the first empty field is reported.
	 */
	void login(final boolean student) {
		try {
			if (isEmpty(mobileNumber)) {
				alertDialog(getResources().getString(R.string.mobile_no_required));
			} else if (isEmpty(password)) {
				alertDialog(getResources().getString(R.string.password_required));
			} else if (student && isEmpty(classNumber)) {
				alertDialog(getResources().getString(R.string.class_number_required));
			} else if (new ConnectionDetector(this).isConnectingToInternet()) {
				// The concatenation turns the country code into a String for the request, whatever
				// type getCountryCode returns.
				String countryCode = "" + ((Country) mSpinner.getSelectedItem()).getCountryCode();
				// Read for both kinds of login, but sent, and passed on as the classNumber extra,
				// only for a student.
				final String number = classNumber.getText().toString();
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setContentView(R.layout.custom_dialog);
				dialog.setCancelable(false);
				dialog.show();
				// The login kind picks both the endpoint and, in the callback, the next screen. A
				// student login also carries the class number.
				if (student) {
					call = App.studentLogin(this).studentLogin(countryCode, mobileNumber.getText().toString(), number, password.getText().toString());
				} else {
					call = App.login(this).login(countryCode, mobileNumber.getText().toString(), password.getText().toString());
				}
				call.enqueue(new Callback<User>() {
					@Override
					public void onResponse(Call<User> call, Response<User> response) {
						try {
							dialog.cancel();
							User user = response.body();
							if (!response.isSuccessful()) {
								alertDialog(getResources().getString(R.string.failed));
							} else if (user.getErrorCode().toString().equals("500")) {
								alertDialog(user.getErrors());
							} else if (student) {
								// The student's id, name, class and teacher come from the login
								// answer, while the class number is the one typed.
								Intent i = new Intent(getApplicationContext(), EvaluateStudentActivity.class);
								i.putExtra("places", "studentLogin");
								i.putExtra("id", user.getId());
								i.putExtra("name", user.getName());
								i.putExtra("classId", user.getClassId());
								i.putExtra("teacherId", user.getTeacherId());
								i.putExtra("classNumber", number);
								startActivity(i);
							} else {
								Intent i = new Intent(getApplicationContext(), TeacherManagerActivity.class);
								// For a teacher, the returned user id becomes the teacherId extra.
								i.putExtra("teacherId", user.getId());
								i.putExtra("teacherName", user.getName());
								startActivity(i);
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
			// Only the latest request is held, so this cancels at most one; call is null until the
			// first login attempt.
			if (call != null)
				call.cancel();
		} catch (Exception e) {
		}
	}
}
