package com.zalnetor.halgat.activity;

import android.support.v4.app.Fragment;

import com.zalnetor.halgat.R;
import com.zalnetor.halgat.fragment.FollowUpFragment;
import com.zalnetor.halgat.fragment.RevisionFragment;
import com.zalnetor.halgat.fragment.SaveFragment;

/**
 * A student's attendance, memorization and revision records as three tabs. The fragments read
 * the student and class that EvaluateStudentActivity stores in App.
 */
public class RecordsActivity extends TabsActivity {
	public RecordsActivity() {
		super(R.string.follow_up, R.string.label_attendance, R.string.label_memorization, R.string.label_revision);
	}

	@Override
	protected Fragment[] pages() {
		return new Fragment[]{new FollowUpFragment(), new SaveFragment(), new RevisionFragment()};
	}
}
