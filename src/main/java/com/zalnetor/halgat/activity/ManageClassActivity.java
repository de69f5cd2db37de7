/*
 * Shows one class's students and pending join requests and sends the teacher's changes to them.
 * onCreate reads the class and teacher ids from the extras and wires the student list, the add
 * button and the approve button. onResume calls callApi, which loads both lists into the students
 * and requests fields and their ListViews. Deleting a student and sending the request choices both
 * go through send, which reloads both lists after a success. Each request kind has its own field
 * (call, call2, call3), so onDestroy can cancel whichever are pending.
 */
package com.zalnetor.halgat.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zalnetor.halgat.App;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.adapter.ListAdapter;
import com.zalnetor.halgat.model.JoinRequests;
import com.zalnetor.halgat.model.Student;
import com.zalnetor.halgat.model.User;
import com.zalnetor.halgat.utilities.ConnectionDetector;

import java.net.URLEncoder;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One class of a teacher: its students (evaluate, edit or delete one, add one) and its pending
 * join requests, whose approve/deny choices are sent back with App.approveRequest.
 */
public class ManageClassActivity extends AppCompatActivity {
	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	Call<ArrayList<Student>> call;
	Call<ArrayList<JoinRequests>> call2;
	Call<User> call3;
	/**
	 * These keep "" only when the intent has no extras; a key missing from present extras makes
	 * getString return null.
	 */
	String teacherId = "";
	String className = "";
	String classId = "";
	String number = "";
	/**
	 * The lists the two ListViews show, replaced on each load.
	 */
	ArrayList<Student> students = new ArrayList<Student>();
	/**
	 * Must stay the same list the requests ListAdapter was built with, because the adapter's
	 * toggles change these objects and the approve button serializes this field.
	 */
	ArrayList<JoinRequests> requests = new ArrayList<JoinRequests>();

	private Drawable getColoredArrow() {
		Drawable backArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
		Drawable wrapped = DrawableCompat.wrap(backArrow);
		if (backArrow != null && wrapped != null) {
			// getDrawable gives a new instance on each call, and mutate keeps the black tint from
			// reaching other users of the same resource, so the toolbar and the action bar each
			// get their own arrow.
			backArrow.mutate();
			DrawableCompat.setTint(wrapped, Color.BLACK);
			DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(Color.BLACK));
		}
		return wrapped;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_class);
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
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				teacherId = extras.getString("teacherId");
				className = extras.getString("className");
				classId = extras.getString("classId");
				number = extras.getString("number");
			}
			// The title is set only after the extras are read, since className comes from them.
			mToolBar.setTitle(className);
			getSupportActionBar().setTitle(className);
			getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
			mToolBar.setNavigationIcon(getColoredArrow());
			ListView studentsList = (ListView) findViewById(R.id.listview);
			studentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					try {
						// The row position indexes students directly. This holds because callApi
						// builds the name list in the same order as students.
						final Student student = students.get(position);
						AlertDialog.Builder builder = new AlertDialog.Builder(ManageClassActivity.this);
						builder.setTitle(student.getName());
						builder.setItems(new String[]{getResources().getString(R.string.evaluate),
										getResources().getString(R.string.edit), getResources().getString(R.string.delete)},
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Item indexes follow the array above: 0 is evaluate, 1 is
										// edit, and anything else is delete.
										if (which == 0) {
											Intent i = new Intent(getApplicationContext(), EvaluateStudentActivity.class);
											i.putExtra("name", student.getName());
											i.putExtra("id", student.getId());
											i.putExtra("classId", classId);
											i.putExtra("classNumber", number);
											i.putExtra("teacherId", teacherId);
											startActivity(i);
										} else if (which == 1) {
											// The edit screen receives the student's stored
											// fields, password and country code included, plus
											// this class's id.
											Intent i = new Intent(getApplicationContext(), UpdateStudentActivity.class);
											i.putExtra("classId", classId);
											i.putExtra("mobileNumber", student.getMobileNumber());
											i.putExtra("email", student.getEmail());
											i.putExtra("id", student.getId());
											i.putExtra("password", student.getPassword());
											i.putExtra("name", student.getName());
											i.putExtra("countryCode", student.getCountryCode());
											startActivity(i);
										} else {
											deleteStudent(student);
										}
									}
								});
						builder.show();
					} catch (Exception e) {
					}
				}
			});
			findViewById(R.id.layout1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only classId is passed; the new student shows up on return because onResume
					// reloads both lists.
					Intent i = new Intent(getApplicationContext(), AddStudentActiviy.class);
					i.putExtra("classId", classId);
					startActivity(i);
				}
			});
			findViewById(R.id.layout2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// With no connection detected, the button does nothing.
						if (new ConnectionDetector(ManageClassActivity.this).isConnectingToInternet()) {
							// The requests go back with the approve (on) and deny (of) flags the
							// list's toggles set, as JSON; the query is sent as encoded, so it is
							// URL-encoded here.
							send(App.approveRequest(ManageClassActivity.this).approveRequest(classId,
											URLEncoder.encode(new Gson().toJson(requests), "UTF-8")),
									R.string.success_join, R.string.failed);
						}
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Picks up students added, edited or approved in the screens started from here.
			callApi();
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the class's students and its pending join requests.
	 */
	public void callApi() {
		// Students and requests come from two independent requests, so either list may update
		// first or alone. A failed load leaves that list as it was.
		call = App.classStudents(this).classStudents(classId, "Y", -1);
		call.enqueue(new Callback<ArrayList<Student>>() {
			@Override
			public void onResponse(Call<ArrayList<Student>> call, Response<ArrayList<Student>> response) {
				try {
					if (response.isSuccessful()) {
						// students is replaced before the adapter is rebuilt, so row positions and
						// the click handler refer to the same list.
						students = response.body();
						ArrayList<String> names = new ArrayList<String>();
						for (int i = 0; i < students.size(); i++) {
							names.add(students.get(i).getName());
						}
						ListView studentsList = (ListView) findViewById(R.id.listview);
						// Only names are shown; the Student objects stay in students for the click
						// handler.
						studentsList.setAdapter(new ArrayAdapter<String>(ManageClassActivity.this, R.layout.spinner_item, names));
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Call<ArrayList<Student>> call, Throwable t) {
			}
		});
		call2 = App.findRequests(this).findRequests(classId, "N", -1);
		call2.enqueue(new Callback<ArrayList<JoinRequests>>() {
			@Override
			public void onResponse(Call<ArrayList<JoinRequests>> call, Response<ArrayList<JoinRequests>> response) {
				try {
					if (response.isSuccessful()) {
						// The approve button later serializes this same list, with the adapter's
						// toggles applied to its objects.
						requests = response.body();
						ListView requestsList = (ListView) findViewById(R.id.requests);
						requestsList.setAdapter(new ListAdapter(ManageClassActivity.this, requests));
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Call<ArrayList<JoinRequests>> call, Throwable t) {
			}
		});
	}

	/**
	 * Asks yes/no, then removes the student from this class.
	 */
	void deleteStudent(final Student student) {
		// With no connection detected, nothing is asked and nothing is sent.
		if (!new ConnectionDetector(this).isConnectingToInternet()) {
			return;
		}
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.DialogTheme);
		alertDialog.setMessage(getResources().getString(R.string.delete_message));
		alertDialog.setPositiveButton("" + getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// The student is removed by this classId and the student's id. The two message
					// ids choose the texts send shows.
					send(App.deleteStudent(ManageClassActivity.this).deleteStudent(classId, student.getId()),
							R.string.delete_success, R.string.delete_failure);
				} catch (Exception e) {
				}
			}
		});
		alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.setCancelable(false);
		alertDialog.create().show();
	}

	/**
	 * Runs a change behind the progress dialog; on success both lists are reloaded and the success
	 * message is shown.
	 */
	void send(Call<User> request, final int success, final int failure) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setCancelable(false);
		dialog.show();
		// Kept in call3 so onDestroy can cancel it; a second send replaces the reference to the
		// first.
		call3 = request;
		call3.enqueue(new Callback<User>() {
			@Override
			public void onResponse(Call<User> call, Response<User> response) {
				try {
					dialog.cancel();
					User user = response.body();
					if (!response.isSuccessful()) {
						alertDialog(getResources().getString(failure));
					} else if (user.getErrorCode().toString().equals("500")) {
						alertDialog(user.getErrors());
					} else {
						// Reloading before the message refreshes the lists behind it, while a
						// refused or failed change leaves them untouched.
						callApi();
						alertDialog(getResources().getString(success));
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Call<User> call, Throwable t) {
				try {
					dialog.cancel();
					alertDialog(getResources().getString(failure));
				} catch (Exception e) {
				}
			}
		});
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
			// Each request field stays null until its first request, hence the checks.
			if (call != null)
				call.cancel();
			if (call2 != null)
				call2.cancel();
			if (call3 != null)
				call3.cancel();
		} catch (Exception e) {
		}
	}
}
