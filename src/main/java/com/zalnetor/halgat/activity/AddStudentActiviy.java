/*
 * Lets a user find students by mobile number and country code and add one of them to a class.
 * onCreate sets up the toolbar, reads classId from the intent and starts a background task. The
 * task parses a countries asset into the shared data list and mCountriesMap, then fills the
 * spinner adapter on the UI thread. Tapping layout1 checks the number and sends findStudents. With
 * no match it offers registration; with matches it shows a pick list, and a pick sends addStudent.
 * Both requests are held in fields so onDestroy can cancel them.
 */
package com.zalnetor.halgat.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zalnetor.halgat.App;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.adapter.CountryAdapter;
import com.zalnetor.halgat.model.Country;
import com.zalnetor.halgat.model.Student;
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

public class AddStudentActiviy extends AppCompatActivity {
	static  {
		// Runs once when the class loads, before any instance exists, so AppCompat can inflate
		// vector drawables from resources on this screen.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	protected CountryAdapter mAdapter;
	/**
	 * Groups parsed countries by numeric country code. Several countries can share one code, so
	 * each key maps to a list. Only the background task writes to it.
	 */
	protected SparseArray<ArrayList<Country>> mCountriesMap;
	protected Spinner mSpinner;
	protected static final TreeSet<String> CANADA_CODES = new TreeSet<>();
	/**
	 * Each tap replaces this field, so only the most recent lookup request is kept for cancelling
	 * in onDestroy.
	 */
	Call<ArrayList<Student>> call;
	/**
	 * Replaced on every pick from the student list; only the latest add request is kept.
	 */
	Call<User> call2;
	protected AdapterView.OnItemSelectedListener mOnItemSelectedListener;

	{
		mCountriesMap = new SparseArray<>();
		// Both callbacks are empty; the selected country is read straight from the spinner when
		// layout1 is tapped.
		mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
			}

			public void onNothingSelected(final AdapterView<?> adapterView) {
			}
		};
		// 232 is only the initial capacity; the list still grows if the asset has more lines. Its
		// order matches spinner positions because the whole list is handed to the adapter in
		// order.
		this.data = new ArrayList<Country>(232);
		// Stays empty if the intent has no extras. If extras exist but lack the key,
		// Bundle.getString replaces it with null.
		this.classId = "";

	}
	/**
	 * Parsing runs off the main thread in doInBackground. onPostExecute then runs on the UI thread
	 * and gives the result to the spinner.
	 */
	class AsyncPhoneInitTask extends AsyncTask<Void, Void, String> {
		private int mSpinnerPosition;
		private Context mContext;

		{
			this.mSpinnerPosition = -1;
		}

		public AsyncPhoneInitTask(final Context mContext) {
			this.mContext = mContext;
		}

		/**
		 * Each line of countries.dat becomes one Country, given its line index. The same object
		 * goes into data and into its code's bucket. An IOException silently ends reading, and
		 * whatever was parsed before it is kept. The returned string is not used.
		 */
		protected String doInBackground(final Void... params) {
			BufferedReader reader = null;
			try {
				int i = 0;
				reader = new BufferedReader(new InputStreamReader(AddStudentActiviy.this.getAssets().open("countries.dat"), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					final Country value = new Country(this.mContext, line, i);
					AddStudentActiviy.this.data.add(value);
					final int countryCode = value.getCountryCode();
					// For example, the first country with code 1 creates and stores a new bucket,
					// and a later country with code 1 is appended to that same bucket.
					ArrayList<Country> list = mCountriesMap.get(countryCode);
					if (list == null) {
						list = new ArrayList<Country>();
						mCountriesMap.put(countryCode, list);
					}
					list.add(value);
					++i;
				}
			} catch (IOException ex) {
			} finally {
				// reader is still null when opening the asset failed, so there is nothing to
				// close.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ex2) {
					}
				}
			}
			return "";
		}

		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			try {
				// Runs only after parsing ends, so until then the spinner has no entries and
				// getSelectedItem returns null.
				mAdapter.addAll(AddStudentActiviy.this.data);
				// Preselects index 180 of the parsed list; any exception from this step is
				// ignored.
				AddStudentActiviy.this.mSpinner.setSelection(180);
			} catch (Exception ex) {
			}
		}
	}

	ArrayList<Country> data;
	String classId;
	/**
	 * Wraps the AppCompat back icon and tints it black. mutate gives this drawable its own state,
	 * so the tint does not change other uses of the same resource. Each call builds a new
	 * drawable.
	 */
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
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_student);

		try {
			final Toolbar toolBar = (Toolbar)this.findViewById(R.id.toolbar);
			if (toolBar != null) {
				this.setSupportActionBar(toolBar);
				this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				this.getSupportActionBar().setHomeButtonEnabled(true);
				toolBar.setNavigationOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
						AddStudentActiviy.this.finish();
					}
				});
			}
			toolBar.setTitle(R.string.add_student);
			getSupportActionBar().setTitle(R.string.add_student);
			getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
			toolBar.setNavigationIcon(getColoredArrow());
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				classId = extras.getString("classId");
			}
			this.mSpinner = (Spinner)this.findViewById(R.id.spinner);
			this.mSpinner.setOnItemSelectedListener(this.mOnItemSelectedListener);
			this.mAdapter = new CountryAdapter(this);
			this.mSpinner.setAdapter(this.mAdapter);
			// The application context is passed to each Country the task creates.
			final AddStudentActiviy.AsyncPhoneInitTask task = new AddStudentActiviy.AsyncPhoneInitTask(this.getApplicationContext());
			task.execute();
			 final EditText mobileNumber = (EditText)this.findViewById(R.id.editText1);

			LinearLayout layout1 = (LinearLayout)this.findViewById(R.id.layout1);
			layout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// A missing or whitespace-only number shows the required message and sends
						// no request.
						if (mobileNumber.getText() == null || (mobileNumber.getText().toString().trim().equals(""))) {
							alertDialog(getResources().getString(R.string.mobile_no_required));
						} else {
							ConnectionDetector cd = new ConnectionDetector(AddStudentActiviy.this);
							Boolean isInternetPresent = cd.isConnectingToInternet();
							// The spinner's entries are added on this thread once the countries are
							// read; until then nothing is selected and the tap does nothing.
							final Country country = (Country) mSpinner.getSelectedItem();
							// Without a connection or a selected country the tap does nothing and
							// shows no message.
							if (isInternetPresent && country != null) {
								// Non-cancelable progress dialog; both callbacks below close it
								// before showing any result.
								final Dialog dialog = new Dialog(AddStudentActiviy.this);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								dialog.setContentView(R.layout.custom_dialog);
								dialog.setCancelable(false);
								dialog.show();
								 // The country code comes from the spinner's selected country.
								 call = App.findStudents(AddStudentActiviy.this).
										findStudents(mobileNumber.getText().toString(), country.getCountryCode() + "", -1);

								// Retrofit on Android delivers these callbacks on the main thread,
								// so they can touch dialogs directly.
								call.enqueue(new Callback<ArrayList<Student>>() {
									@Override
									public void onResponse(Call<ArrayList<Student>> call, Response<ArrayList<Student>> response) {
										try {
											dialog.cancel();
											final ArrayList<Student> listStudents = response.body();
											// response received from server

											if (!response.isSuccessful()) {
												alertDialog( getResources().getString(R.string.failed));
											} else {

												// An empty result means the number is not
												// registered, so the user is offered the
												// registration screen.
												if (listStudents.size() == 0) {
													AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddStudentActiviy.this);
													alertDialog.setMessage(getResources().getString(R.string.not_registered));
													alertDialog.setCancelable(false);
													alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
														}
													});
													alertDialog.setPositiveButton(getResources().getString(R.string.add_register), new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															Intent i = new Intent(AddStudentActiviy.this.getApplicationContext(), RegisterAddStudentActivity.class);
															i.putExtra("classId", classId);
															// The country code is read again from data at the
															// spinner's current position. This relies on data
															// indexes matching spinner positions; for example,
															// position 5 reads data.get(5).
															i.putExtra("countryCode", data.get(mSpinner.getSelectedItemPosition()).getCountryCode() + "");
															i.putExtra("mobileNumber", mobileNumber.getText().toString());
															startActivity(i);
														}
													});
													AlertDialog alert = alertDialog.create();
													alert.show();

												} else {
													// Entries are added as "name-mobile" in the same
													// order as listStudents, so the clicked index which
													// maps back to listStudents.get(which).
													AlertDialog.Builder builderSingle = new AlertDialog.Builder(dialog.getContext());
													final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(AddStudentActiviy.this, android.R.layout.select_dialog_item);
													for (int k = 0; k < listStudents.size(); k++) {
														arrayAdapter.add(listStudents.get(k).getName() + "-" + listStudents.get(k).getMobileNumber());
													}

													builderSingle.setNegativeButton(
															getResources().getString(R.string.cancel),
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(DialogInterface dialog, int which) {
																}
															});


													builderSingle.setAdapter(
															arrayAdapter,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	try {


																		final Dialog dialogs = new Dialog(AddStudentActiviy.this);
																		dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
																		dialogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
																		dialogs.setContentView(R.layout.custom_dialog);
																		dialogs.setCancelable(false);
																		dialogs.show();
																		 call2 = App.addStudent(AddStudentActiviy.this).
																				addStudent(classId, listStudents.get(which).getId(), "Y");
																		call2.enqueue(new Callback<User>() {
																			@Override
																			public void onResponse(Call<User> call, Response<User> response) {
																				try {
																					dialogs.cancel();
																					final User user = response.body();
																					// response received from server

																					if (!response.isSuccessful()) {
																						alertDialog( getResources().getString(R.string.failed));
																					} else {

																						// A successful HTTP response can still carry error
																						// code "500" in its body; the server's error text is
																						// then shown instead of success.
																						if ((user.getErrorCode().toString().equals("500"))) {
																							alertDialog(user.getErrors());
																						} else {
																							AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddStudentActiviy.this);
																							alertDialog.setMessage(
																									getResources().getString(R.string.success_join));
																							alertDialog.setCancelable(false);
																							alertDialog.setNegativeButton("" + getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {

																								public void onClick(DialogInterface dialog, int which) {

																								}


																							});
																							AlertDialog alert = alertDialog.create();
																							alert.show();

																						}

																					}
																				} catch (Exception ex) {
																				}
																			}

																			@Override
																			public void onFailure(Call<User> call, Throwable t) {
																				try {
																					dialogs.cancel();
																					alertDialog("" + getResources().getString(R.string.failed));
																				} catch (Exception e) {

																				}
																			}
																		});
																	} catch (Exception e) {
																	}
																}
															});
													builderSingle.show();
												}
											}
										} catch (Exception ex) {
										}
									}
									@Override
									public void onFailure(Call<ArrayList<Student>> call, Throwable t) {
										try {
											dialog.cancel();
											alertDialog( getResources().getString(R.string.failed));
										} catch (Exception e) {

										}
									}
								});
							}
						}
					} catch (Exception ex) {
					}
				}
			});


		} catch (Exception ex) {
		}
	}


	/**
	 * Shows a non-cancelable message with a single OK button that only dismisses it; any exception
	 * while building or showing it is ignored.
	 */
	public void alertDialog(String alertText) {
		try{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this );
		alertDialog.setMessage(alertText);
		alertDialog.setCancelable(false);
		alertDialog.setNegativeButton("" + getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}


		});




		AlertDialog alert = alertDialog.create();
		alert.show();

	} catch (Exception ex ){
	}
}
	/**
	 * Cancels the last lookup and add requests that are still held, so their network work stops
	 * once the screen is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (call != null) {
				call.cancel();
			}
			if (call2 != null) {
				call2.cancel();
			}
		} catch (Exception ex) {

		}
	}
}
