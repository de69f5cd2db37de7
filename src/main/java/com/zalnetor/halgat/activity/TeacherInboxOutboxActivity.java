package com.zalnetor.halgat.activity;

import android.support.v4.app.Fragment;

import com.zalnetor.halgat.R;
import com.zalnetor.halgat.fragment.TeacherInboxFragment;
import com.zalnetor.halgat.fragment.TeacherOutboxFragment;

/**
 * A teacher's inbox and outbox as two tabs; both read the teacherId extra as an argument.
 */
public class TeacherInboxOutboxActivity extends TabsActivity {
	public TeacherInboxOutboxActivity() {
		super(R.string.mailbox, R.string.inbox, R.string.outbox);
	}

	@Override
	protected Fragment[] pages() {
		return new Fragment[]{withExtras(new TeacherInboxFragment()), withExtras(new TeacherOutboxFragment())};
	}
}
