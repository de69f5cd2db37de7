package com.zalnetor.halgat.activity;

import android.os.Bundle;

import com.zalnetor.halgat.R;

/**
 * Registers a new student in no class. Unlike RegisterAddStudentActivity, the mobile number is
 * typed here.
 */
public class RegisterStudentActivity extends RegisterAddStudentActivity {
	{
		// There are no extras, and the country task selects the country of countryCode: start at the home country.
		countryCode = "966";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			findViewById(R.id.editText1).setEnabled(true);
		} catch (Exception e) {
		}
	}
}
