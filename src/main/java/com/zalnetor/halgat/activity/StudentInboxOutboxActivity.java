package com.zalnetor.halgat.activity;

import android.support.v4.app.Fragment;

import com.zalnetor.halgat.R;
import com.zalnetor.halgat.fragment.StudentInboxFragment;
import com.zalnetor.halgat.fragment.StudentOutboxFragment;

/**
 * A student's inbox and outbox for one class as two tabs; both read the classId and studentId
 * extras as arguments.
 */
public class StudentInboxOutboxActivity extends TabsActivity {
	public StudentInboxOutboxActivity() {
		super(R.string.mailbox, R.string.inbox, R.string.outbox);
	}

	@Override
	protected Fragment[] pages() {
		return new Fragment[]{withExtras(new StudentInboxFragment()), withExtras(new StudentOutboxFragment())};
	}
}
