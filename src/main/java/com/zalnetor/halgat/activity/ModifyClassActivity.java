/*
 * Lets the user edit a class's name, longitude and latitude and send the change to the server.
 * onCreate fills three text fields from the launching intent's extras. Tapping the place row opens
 * a place picker, and onActivityResult writes the picked coordinates back into the two coordinate
 * fields. Tapping the update row checks the fields, shows a blocking progress dialog and enqueues
 * an update call kept in call. The callbacks close the dialog and report the outcome, and
 * onDestroy cancels the kept call.
 */
package com.zalnetor.halgat.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.zalnetor.halgat.App;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.model.User;
import com.zalnetor.halgat.utilities.ConnectionDetector;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyClassActivity extends AppCompatActivity {
	/**
	 * Request from the most recent submit, assigned before enqueue so onDestroy can cancel it;
	 * null until the first submit.
	 */
	Call<User> call;
	/**
	 * These fields are filled from extras of the same names in onCreate; for a missing key
	 * getString returns null, which replaces the empty default.
	 */
	String teacherId = "";
	String longitude = "";
	/**
	 * Identifies the class being edited and is the first argument of updateClass.
	 */
	String id = "";
	String latitude = "";
	String name = "";
	static {
		// Runs once when the class loads, letting AppCompat inflate vector drawables from
		// resources on older platform versions.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	/**
	 * If either coarse or fine location is not yet granted, both are requested together under
	 * request code 1. The request is made whether or not a rationale is due. Results arrive
	 * asynchronously, so the caller does not wait here.
	 */
	public static void requestForMapsPermission(Activity activity) {
		if (ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
					Manifest.permission.ACCESS_COARSE_LOCATION)) {
				ActivityCompat.requestPermissions(activity, new String[] {
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION }, 1);
			} else {
				ActivityCompat.requestPermissions(activity, new String[] {
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION }, 1);
			}
		}
	}
	/**
	 * Builds a black-tinted copy of the AppCompat back arrow; onCreate calls it twice, so the
	 * action bar and the toolbar each get their own drawable.
	 */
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify);
		try {
			// The permission prompt appears asynchronously, so the rest of onCreate carries on
			// while it is open.
			requestForMapsPermission(ModifyClassActivity.this);
			Toolbar mToolBar=(Toolbar)findViewById(R.id.toolbar);
			if(mToolBar!=null){
				setSupportActionBar(mToolBar);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
				// Tapping the toolbar's navigation icon closes the screen without sending
				// anything.
				mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
			mToolBar.setTitle(R.string.modify_class);
			getSupportActionBar().setTitle(R.string.modify_class);
			getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
			mToolBar.setNavigationIcon(getColoredArrow());
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				teacherId = extras.getString("teacherId");
				name = extras.getString("name");
				longitude = extras.getString("longitude");
				latitude = extras.getString("latitude");
				id = extras.getString("id");
			}
			LinearLayout layoutPlace = (LinearLayout) findViewById(R.id.layoutPlace);
			layoutPlace.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Code 1 is the value onActivityResult checks to recognise the picker's
					// result.
					int PLACE_PICKER_REQUEST = 1;
					try {
						PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
						startActivityForResult(builder.build(ModifyClassActivity.this), PLACE_PICKER_REQUEST);
					}
					catch (Exception e){

					}
				}
			});
			final EditText className = (EditText) findViewById(R.id.editText);
			final EditText longitudeEdit = (EditText) findViewById(R.id.editText1);
			final EditText latitudeEdit = (EditText) findViewById(R.id.editText2);
			// Prefixing an empty string turns a null extra into the text null, so a missing value
			// shows as those four letters.
			className.setText(""+name);
			longitudeEdit.setText(""+longitude);
			latitudeEdit.setText(""+latitude);
			LinearLayout updateLayout = (LinearLayout) findViewById(R.id.layout1);
			updateLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Fields are checked in the order name, longitude, latitude, and only the
						// first blank one is reported. Text made only of spaces counts as blank,
						// but the values are sent untrimmed and are not checked to be numbers.
						if (className.getText() != null && !className.getText().toString().trim().equals("")) {
							if (longitudeEdit.getText() != null && !longitudeEdit.getText().toString().trim().equals("")) {
								if (latitudeEdit.getText() != null && !latitudeEdit.getText().toString().trim().equals("")) {
									ConnectionDetector cd = new ConnectionDetector(ModifyClassActivity.this);
									Boolean isInternetPresent = cd.isConnectingToInternet();
									// When there is no connection, nothing is sent and no message
									// is shown.
									if (isInternetPresent == true) {
										final Dialog dialog = new Dialog(ModifyClassActivity.this);
										dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										dialog.getWindow().setBackgroundDrawable(
												new ColorDrawable(android.graphics.Color.TRANSPARENT));
										dialog.setContentView(R.layout.custom_dialog);
										// Because the dialog cannot be cancelled, it blocks input
										// until the response or failure handler cancels it.
										dialog.setCancelable(false);
										dialog.show();
										// Arguments go in the order id, longitude, latitude, name.
										// They must match the parameter order of updateClass.
										call = App.updateClass(ModifyClassActivity.this)
												.updateClass(id, longitudeEdit.getText().toString(), latitudeEdit.getText().toString(), className.getText().toString());
										// The request runs off the main thread. On Android,
										// Retrofit delivers these callbacks on the main thread, so
										// they can show dialogs directly.
										call.enqueue(new Callback<User>() {
											@Override
											public void onResponse(Call<User> call, Response<User> response) {
												try {
													dialog.cancel();
													User user = response.body();
													if (response.isSuccessful()) {
														// A successful HTTP reply whose error code is "500"
														// means the server refused the change. Its errors
														// text is shown and the screen stays open. Any other
														// code is treated as success.
														if (user.getErrorCode().toString().equals("500")) {
															alertDialog(user.getErrors());
														} else {
															AlertDialog.Builder alertDialog = new AlertDialog.Builder(ModifyClassActivity.this);
															alertDialog.setMessage(ModifyClassActivity.this.getResources().getString(R.string.sucessful_update));
															alertDialog.setCancelable(false);
															alertDialog.setNegativeButton("" + ModifyClassActivity.this.getResources().getString(android.R.string.ok),
																	new DialogInterface.OnClickListener() {
																		public void onClick(DialogInterface dialog, int which) {
																			// The screen closes only when OK on the success
																			// message is tapped.
																			ModifyClassActivity.this.finish();
																		}
																	});
															AlertDialog alert = alertDialog.create();
															alert.show();
														}
													} else {
														// Reached for a non-2xx HTTP status.
														alertDialog(ModifyClassActivity.this.getResources().getString(R.string.update_failed));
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
													alertDialog(ModifyClassActivity.this.getResources().getString(R.string.update_failed));
												} catch (Exception e) {
												}
											}
										});
									}
								} else {
									alertDialog(ModifyClassActivity.this.getResources().getString(R.string.latitude_required));
								}
							} else {
								alertDialog(ModifyClassActivity.this.getResources().getString(R.string.longitude_required));
							}
						} else {
							alertDialog(ModifyClassActivity.this.getResources().getString(R.string.name_required));
						}
					} catch (Exception e) {
					}
				}
			});
		}
		catch (Exception e){

		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request code 1 changes anything. Backing out of the picker leaves
		// both fields as they were.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				Place place = PlacePicker.getPlace(data, this);
				LatLng location = place.getLatLng();
				EditText longitudeEdit = (EditText) findViewById(R.id.editText1);
				EditText latitudeEdit = (EditText) findViewById(R.id.editText2);
				// Coordinates are written as decimal text; for example, a latitude of 51.5 becomes
				// "51.5".
				longitudeEdit.setText(""+location.longitude);
				latitudeEdit.setText(""+location.latitude);
			}
		}
	}
	/**
	 * Shows a message with a single OK button that only dismisses it. The dialog is not
	 * cancellable, so the user must tap OK.
	 */
	public void alertDialog(String message) {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(ModifyClassActivity.this);
			alertDialog.setMessage(message);
			alertDialog.setCancelable(false);
			alertDialog.setNegativeButton("" + ModifyClassActivity.this.getResources().getString(android.R.string.ok),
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
