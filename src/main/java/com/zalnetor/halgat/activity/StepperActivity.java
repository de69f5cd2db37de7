/*
 * Collects one evaluation across four step views and sends it in a single request. The steps
 * report through the OnNavigationBarListener methods, which only store their arguments in this
 * activity's fields; nothing is sent until save. The next button verifies the current step, then
 * either shows its error or moves one step ahead, and on the last step it calls save. The shared
 * state is the steps array, the current index and the value fields that save reads.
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
import android.widget.FrameLayout;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;
import com.zalnetor.halgat.App;
import com.zalnetor.halgat.OnNavigationBarListener;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.Step1;
import com.zalnetor.halgat.Step2;
import com.zalnetor.halgat.Step3;
import com.zalnetor.halgat.StepViewSample;
import com.zalnetor.halgat.model.User;
import com.zalnetor.halgat.utilities.ConnectionDetector;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A new evaluation in four steps: date, attendance, memorization, revision. Each step hands its
 * values to this listener when verified; after the last one they go out in App.addEvaluation.
 */
public class StepperActivity extends AppCompatActivity implements OnNavigationBarListener {
	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	Call<User> call;
	/**
	 * The starting "" is what save sends for anything no step has reported; a key missing from
	 * present extras sets null instead.
	 */
	String classId = "";
	String studentId = "";
	String studentName = "";
	String classNumber = "";
	String hijriDate = "";
	String gregorianDate = "";
	String status = "";
	String comment = "";
	String fromChapterForM = "";
	String fromVerseForM = "";
	String toChapterForM = "";
	String toVerseForM = "";
	String perfectionForM = "";
	String fromChapterForR = "";
	String fromVerseForR = "";
	String toChapterForR = "";
	String toVerseForR = "";
	String perfectionForR = "";
	/**
	 * current indexes the one visible step. It starts at 0 and only grows, up to steps.length - 1.
	 */
	Step[] steps;
	int current = 0;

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
		setContentView(R.layout.activity_stepper);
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
				classId = extras.getString("classId");
				studentId = extras.getString("studentId");
				studentName = extras.getString("studentName");
				classNumber = extras.getString("classNumber");
			}
			// A blank or missing student name falls back to the generic title.
			if (studentName != null && !studentName.trim().equals("")) {
				mToolBar.setTitle(studentName);
				getSupportActionBar().setTitle(studentName);
			} else {
				mToolBar.setTitle(R.string.new_evaluation);
				getSupportActionBar().setTitle(R.string.new_evaluation);
			}
			getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
			mToolBar.setNavigationIcon(getColoredArrow());
			// All steps stay attached, since a detached step drops its listener; one shows at a time.
			FrameLayout frame = (FrameLayout) findViewById(R.id.steps);
			// The order here is the order shown. Each view gets this activity both as its context
			// and as its listener.
			steps = new Step[]{new StepViewSample(this, this), new Step1(this, this), new Step2(this, this), new Step3(this, this)};
			for (int i = 0; i < steps.length; i++) {
				((View) steps[i]).setVisibility(i == 0 ? View.VISIBLE : View.GONE);
				frame.addView((View) steps[i]);
			}
			// The first step is never reached through the button, so it gets its onSelected here.
			steps[0].onSelected();
			findViewById(R.id.layout1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A null VerificationError means the step accepts its input; any other
						// value keeps the user on that step.
						VerificationError error = steps[current].verifyStep();
						if (error != null) {
							steps[current].onError(error);
						} else if (current < steps.length - 1) {
							((View) steps[current]).setVisibility(View.GONE);
							// There is no way back a step: current only increments, and the
							// toolbar's arrow finishes the activity instead.
							current++;
							((View) steps[current]).setVisibility(View.VISIBLE);
							steps[current].onSelected();
						} else {
							// current stays on the last step, so pressing again after a failed or
							// refused save verifies and sends again.
							save();
						}
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
	}

	void save() {
		// With no connection detected, save ends silently and the user stays on the last step.
		if (!new ConnectionDetector(this).isConnectingToInternet()) {
			return;
		}
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setCancelable(false);
		dialog.show();
		// Seventeen values in the endpoint's order: student, class and class number; status and
		// comment; the five ForM fields; the five ForR fields; then the Hijri and Gregorian dates.
		call = App.addEvaluation(this).addEvaluation(studentId, classId, classNumber, status, comment,
				fromChapterForM, fromVerseForM, toChapterForM, toVerseForM, perfectionForM,
				fromChapterForR, fromVerseForR, toChapterForR, toVerseForR, perfectionForR, hijriDate, gregorianDate);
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
					} else {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(StepperActivity.this);
						alertDialog.setMessage(getResources().getString(R.string.success_join));
						alertDialog.setCancelable(false);
						alertDialog.setNegativeButton("" + getResources().getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// finish runs only from OK, so the success message stays
										// until acknowledged.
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

	@Override
	public void addHijirDate(String text) {
		// Each listener method overwrites its fields, so a step that reports twice keeps only its
		// latest values.
		hijriDate = text;
	}

	@Override
	public void addGregorianDate(String text) {
		gregorianDate = text;
	}

	@Override
	public void updateStatusAndComment(String status, String comment) {
		this.status = status;
		this.comment = comment;
	}

	@Override
	public void updateStep2(String fromChapter, String fromVerse, String toChapter, String toVerse, String perfection) {
		// updateStep2's values fill the ForM fields and updateStep3's fill the ForR fields,
		// matching their places in the save request.
		fromChapterForM = fromChapter;
		fromVerseForM = fromVerse;
		toChapterForM = toChapter;
		toVerseForM = toVerse;
		perfectionForM = perfection;
	}

	@Override
	public void updateStep3(String fromChapter, String fromVerse, String toChapter, String toVerse, String perfection) {
		fromChapterForR = fromChapter;
		fromVerseForR = fromVerse;
		toChapterForR = toChapter;
		toVerseForR = toVerse;
		perfectionForR = perfection;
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
			// call is null until the first save.
			if (call != null)
				call.cancel();
		} catch (Exception e) {
		}
	}
}
