/*
 * Shows a status spinner and a comment box as a stepper page, and on verifyStep hands the chosen
 * status text and the comment to an OnNavigationBarListener. The listener comes from the
 * constructor, is replaced on attach by the host Context when that Context implements the
 * interface, and is set to null on detach.
 */
package com.zalnetor.halgat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

public class Step1 extends FrameLayout implements Step {
    private static final int TAP_THRESHOLD = 2;

    private Button button;

    @Nullable
    private OnNavigationBarListener onNavigationBarListener;

    EditText comment_followup = null;
    Spinner spin_followup = null;
    String[] statusList_followup = null;
    View rootView = null;

    private int count = 0;

    public Step1(Context context, OnNavigationBarListener listener) {
        super(context);
        init(context, listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();
        // If the host Context does not implement the interface, the constructor listener remains
        // until detach.
        if (context instanceof OnNavigationBarListener) {
            onNavigationBarListener = (OnNavigationBarListener) context;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onNavigationBarListener = null;
    }

    private void init(Context context, OnNavigationBarListener listener) {

        // Attaching to this FrameLayout makes the later findViewById calls on this find the
        // inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_step1, this, true);
        try {

            onNavigationBarListener = listener;

            rootView = view;

            comment_followup = (EditText) findViewById(R.id.comment_followup);
            spin_followup = (Spinner) findViewById(R.id.nice_spinner_followup);

            // verifyStep indexes this same array by selected position, so the reported string is
            // exactly the one displayed.
            statusList_followup = this.getResources().getStringArray(R.array.status_list);
            ArrayAdapter<String> adapter_followup = new ArrayAdapter<String>(rootView.getContext(), R.layout.spinner_item, statusList_followup);
            adapter_followup.setDropDownViewResource(R.layout.spinner_item);
            spin_followup.setAdapter(adapter_followup);

        } catch (Exception ignored) {
        }

    }

    private boolean isAboveThreshold() {
        return count >= TAP_THRESHOLD;
    }

    @Override
    public VerificationError verifyStep() {
        try {

            // With no selection the position is -1 and indexing throws. That, or a null listener,
            // is swallowed, and nothing is reported.
            onNavigationBarListener.updateStatusAndComment(statusList_followup[spin_followup.getSelectedItemPosition()], comment_followup.getText().toString());

        } catch (Exception ignored) {
        }
        // A null result tells the stepper the step passed, so navigation proceeds whatever
        // happened above.
        return null;
    }

    @Override
    public void onSelected() {
        updateNavigationBar();
    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }

    private void updateNavigationBar() {
        if (onNavigationBarListener != null) {

        }
    }


}
