/*
 * Registers a student into a class. onCreate reads classId, the mobile number and a dial code from
 * extras, and shows the number read-only. It then starts a background task that reads
 * countries.dat from the assets into Country objects, kept in data and grouped by dial code. On
 * the main thread the task adds them to the spinner and selects the country matching the passed
 * dial code. Submitting checks the four fields, then sends a registration with the selected
 * country's code and reports the result in dialogs. onDestroy cancels the stored call.
 */
package com.zalnetor.halgat.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zalnetor.halgat.App;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.adapter.CountryAdapter;
import com.zalnetor.halgat.model.Country;
import com.zalnetor.halgat.model.User;
import com.zalnetor.halgat.utilities.ConnectionDetector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TreeSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterAddStudentActivity extends AppCompatActivity {
	protected Spinner mSpinner;
	protected CountryAdapter mAdapter;
	/**
	 * Maps each integer dial code to every Country with that code, in the order the countries
	 * appear in the file.
	 */
	protected SparseArray<ArrayList<Country>> mCountriesMap = new SparseArray<ArrayList<Country>>();
	/**
	 * Selection changes are ignored; the chosen country is read from the spinner only at submit
	 * time.
	 */
	protected AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			//Do nothing
		}
	};

	/**
	 * Reads the country list off the main thread, then hands it to the spinner on the main thread.
	 * Between the two steps it shares data and positionToSelect with the activity.
	 */
	class AsyncPhoneInitTask extends AsyncTask<Void, Void, String> {
		private Context mContext;
		private int mSpinnerPosition = -1;
		public AsyncPhoneInitTask(Context context) {
			mContext = context;
		}
		@Override
		protected String doInBackground(Void... params) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(
						new InputStreamReader(getAssets().open("countries.dat"), "UTF-8"));
				// do reading, usually loop until end of file reading
				int i =0;
				String mLine;
				while ((mLine = reader.readLine()) != null) {
					// Each raw line and its index are passed to Country, which does the parsing.
					Country c = new Country(mContext,mLine,i);
					data.add(c);
					// Looks up the existing list for this dial code; the first country with a new
					// code starts a new list.
					ArrayList < Country > list = mCountriesMap.get(c.getCountryCode());
					if (list == null) {
						list = new ArrayList < Country > ();
						// countryCode is compared as the plain integer string callers pass, such
						// as "44"; a missing or other value matches none. Among countries sharing
						// a code, the earliest line wins.
						if ((c.getCountryCode() + "").equals(countryCode))
							positionToSelect = i;
						mCountriesMap.put(c.getCountryCode(), list);
					}
					list.add(c);
					i++;
				}
			} catch (IOException e) {
			} finally {
				// Closes the reader whether reading finished or failed.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
			// The result string carries nothing; the task's output lies in data and
			// positionToSelect.
			return "";
		}

		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
		 * Stays 0, which selects the first country, when no code matches.
		 */
		int positionToSelect = 0;
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// positionToSelect is an index into data, so it points at the intended country
				// only when the adapter's items follow data's order.
				mAdapter.addAll(data);
				mSpinner.setSelection(positionToSelect);
			}
			catch (Exception e){
			}
		}
	}
	/**
	 * Initial capacity 232 only sizes the list in advance. The file may hold any number of lines.
	 */
	ArrayList<Country> data = new ArrayList<Country>(232);
	String teacherId ="";
	String id ="";
	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	private Drawable getColoredArrow() {
		Drawable yourDrawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
		Drawable wrapped = DrawableCompat.wrap(yourDrawable);
		if (yourDrawable != null && wrapped != null) {
			yourDrawable.mutate(); //If you don't do this, the color will apply to all the arrows globally.
			DrawableCompat.setTint(wrapped, Color.BLACK);
			DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(Color.BLACK));
		}
		return wrapped;
	}
	protected static final TreeSet<String> CANADA_CODES = new TreeSet<String>();
	String classId = "";
	Call<User> call;
	String mobileNumberParam = "";
	/**
	 * Expected as a plain integer string such as "44". AsyncPhoneInitTask compares country codes
	 * against it.
	 */
	String countryCode = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_student);
		try {
			Toolbar mToolBar=(Toolbar)findViewById(R.id.toolbar);
			if(mToolBar!=null){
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
			mToolBar.setTitle(R.string.registration_student);
			getSupportActionBar().setTitle(R.string.registration_student);
			getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
			mToolBar.setNavigationIcon(getColoredArrow());
			mSpinner = (Spinner) findViewById(R.id.spinner);
			// The extras must be read before the task starts, because doInBackground reads
			// countryCode.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				classId = extras.getString("classId");
				mobileNumberParam = extras.getString("mobileNumber");
				countryCode = extras.getString("countryCode");
			}
			mSpinner.setOnItemSelectedListener(mOnItemSelectedListener);
			// The adapter is attached before the task runs, so onPostExecute has it to fill.
			mAdapter = new CountryAdapter(this);
			mSpinner.setAdapter(mAdapter);
			AsyncPhoneInitTask task = new AsyncPhoneInitTask(getApplicationContext());
			task.execute();
			final EditText mobileNumber = (EditText) findViewById(R.id.editText1);
			final EditText password = (EditText) findViewById(R.id.editText3);
			final EditText emailAddress = (EditText) findViewById(R.id.editText2);
			final EditText fullName = (EditText) findViewById(R.id.editText);
			// If the extra is missing, setText(null) leaves the field empty. The first check then
			// reports the mobile number as required.
			mobileNumber.setText(mobileNumberParam);
			mobileNumber.setEnabled(false);
			LinearLayout submitLayout = (LinearLayout) findViewById(R.id.layout1);
			submitLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Checks run in the order mobile number, password, full name, email, and
						// only the first blank one is reported. Text made only of spaces counts as
						// blank.
						if (mobileNumber.getText() != null && !mobileNumber.getText().toString().trim().equals("")) {
							if (password.getText() != null && !password.getText().toString().trim().equals("")) {
								if (fullName.getText() != null && !fullName.getText().toString().trim().equals("")) {
									if (emailAddress.getText() != null && !emailAddress.getText().toString().trim().equals("")) {
										ConnectionDetector cd = new ConnectionDetector(RegisterAddStudentActivity.this);
										Boolean isInternetPresent = cd.isConnectingToInternet();
										// The spinner's entries are added on this thread once the
										// countries are read; until then nothing is selected.
										final Country country = (Country) mSpinner.getSelectedItem();
										// When offline, or before the countries are in, nothing is
										// sent and no message is shown.
										if (isInternetPresent == true && country != null) {
											final Dialog dialog = new Dialog(RegisterAddStudentActivity.this);
											dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
											dialog.getWindow().setBackgroundDrawable(
													new ColorDrawable(android.graphics.Color.TRANSPARENT));
											dialog.setContentView(R.layout.custom_dialog);
											dialog.setCancelable(false);
											dialog.show();
											// The dial code is the spinner's selected country's.
											// The argument order must match registerStudent's
											// parameters.
											call = App.registerStudent(RegisterAddStudentActivity.this)
													.registerStudent(""+country.getCountryCode(), mobileNumber.getText().toString(), password.getText().toString(), fullName.getText().toString(), emailAddress.getText().toString(), "", "Y", classId, "Y");
											// The callbacks run on the main thread; call was
											// assigned before enqueue, so onDestroy can cancel it.
											call.enqueue(new Callback<User>() {
												@Override
												public void onResponse(Call<User> call, Response<User> response) {
													try {
														dialog.cancel();
														User user = response.body();
														if (response.isSuccessful()) {
															// A successful reply whose error code is "500" means
															// the server refused the registration. Its errors
															// text is shown and the screen stays open. Any other
															// code is treated as success.
															if (user.getErrorCode().toString().equals("500")) {
																alertDialog(user.getErrors());
															} else {
																AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegisterAddStudentActivity.this);
																alertDialog.setMessage(RegisterAddStudentActivity.this.getResources().getString(R.string.success_register));
																alertDialog.setCancelable(false);
																alertDialog.setNegativeButton(""+RegisterAddStudentActivity.this.getResources().getString(android.R.string.ok),
																		new DialogInterface.OnClickListener() {
																			public void onClick(DialogInterface dialog, int which) {
																				// The screen closes only when OK on the success
																				// message is tapped.
																				RegisterAddStudentActivity.this.finish();
																			}
																		});
																AlertDialog alert = alertDialog.create();
																alert.show();
															}
														} else {
															// Reached for a non-2xx HTTP status.
															alertDialog(RegisterAddStudentActivity.this.getResources().getString(R.string.register_failure));
														}
													} catch (Exception e) {
													}
												}
												@Override
												public void onFailure(Call<User> call, Throwable t) {
													// Reached on network errors, and with Retrofit also
													// when the call is cancelled.
													try {
														dialog.cancel();
														alertDialog(RegisterAddStudentActivity.this.getResources().getString(R.string.register_failure));
													} catch (Exception e) {
													}
												}
											});
										}
									} else {
										alertDialog(RegisterAddStudentActivity.this.getResources().getString(R.string.email_required));
									}
								} else {
									alertDialog(RegisterAddStudentActivity.this.getResources().getString(R.string.fullname_required));
								}
							} else {
								alertDialog(RegisterAddStudentActivity.this.getResources().getString(R.string.password_required));
							}
						} else {
							alertDialog(RegisterAddStudentActivity.this.getResources().getString(R.string.mobile_no_required));
						}
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
	}
	/**
	 * Shows a non-cancellable message whose only button, OK, just dismisses it.
	 */
	public void alertDialog(String message) {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegisterAddStudentActivity.this);
			alertDialog.setMessage(message);
			alertDialog.setCancelable(false);
			alertDialog.setNegativeButton("" + RegisterAddStudentActivity.this.getResources().getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog alert = alertDialog.create();
			alert.show();
		} catch (Exception e) {
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Cancels only the request from the latest submit, if any.
			if (call != null)
				call.cancel();
		} catch (Exception e) {
		}
	}
}
