/*
 * Collects a from and to chapter, two verse texts and a level from 1 to 5 as a stepper page, and
 * verifyStep passes them as strings to the listener's updateStep2. Chapter names arrive
 * asynchronously from the FindChapters endpoint, and until that call succeeds both chapter
 * spinners are empty. The listener is handled as in Step1: the constructor value is replaced on
 * attach by an implementing host Context and set to null on detach.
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

import com.zalnetor.halgat.model.Chapter;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Step2 extends FrameLayout implements Step {
    private static final int TAP_THRESHOLD = 2;

    private Button button;

    @Nullable
    private OnNavigationBarListener onNavigationBarListener;

    /**
     * The level spinner always has these five items, so it has a selection, which lets verifyStep
     * read it without a null check.
     */
    final String[] statusList = new String[5];
    Spinner spinnerFrom = null;
    EditText ayaText = null;
    Spinner spinnerTo = null;
    EditText aya1Text = null;
    Spinner spinnerLevel = null;
    View rootView = null;

    private int count = 0;

    public Step2(Context context, OnNavigationBarListener listener) {
        super(context);
        init(context, listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();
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

        try {

            // Inflation sits inside the try, so if it fails every view field stays null and later
            // calls on them throw.
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_step2, this, true);

            onNavigationBarListener = listener;

            rootView = view;

            spinnerFrom = (Spinner) view.findViewById(R.id.spinner_from);
            ayaText = (EditText) view.findViewById(R.id.aya);
            spinnerTo = (Spinner) view.findViewById(R.id.spinner_to);
            aya1Text = (EditText) view.findViewById(R.id.aya1);
            spinnerLevel = (Spinner) view.findViewById(R.id.spinner_level);

            statusList[0] = "1";
            statusList[1] = "2";
            statusList[2] = "3";
            statusList[3] = "4";
            statusList[4] = "5";
            ArrayAdapter<String> adapters = new ArrayAdapter<String>(view.getContext(), R.layout.spinner_item, statusList);
            adapters.setDropDownViewResource(R.layout.spinner_item);
            spinnerLevel.setAdapter(adapters);

            // Retrofit performs the request off the main thread and delivers the callback on the
            // Android main thread, where setting adapters is allowed.
            Call<ArrayList<Chapter>> chaptersCall = App.findChapters(view.getContext()).findChapters(-1);
            chaptersCall.enqueue(new Callback<ArrayList<Chapter>>() {
                @Override
                public void onResponse(Call<ArrayList<Chapter>> call, Response<ArrayList<Chapter>> response) {

                    try {
                        // A non-success response has a null body, so size() throws and the catch
                        // leaves both spinners empty.
                        ArrayList<Chapter> listChapter = response.body();
                        String[] listValues = new String[listChapter.size()];
                        for (int i = 0; i < listValues.length; i++) {

                            String arabic = listChapter.get(i).getName();
                            listValues[i] = arabic;
                        }
                        // Each spinner gets its own adapter over the same name array, so a
                        // position means the same chapter in both. The adapters use
                        // App.getCurrentContext(), not this view's context.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(App.getCurrentContext(), R.layout.spinner_item, listValues);
                        adapter.setDropDownViewResource(R.layout.spinner_item);
                        spinnerFrom.setAdapter(adapter);

                        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(App.getCurrentContext(), R.layout.spinner_item, listValues);
                        adapter2.setDropDownViewResource(R.layout.spinner_item);
                        spinnerTo.setAdapter(adapter2);
                    } catch (Exception ignored) {
                    }

                }

                // Failure is ignored, so the spinners stay empty and verifyStep then reports empty
                // chapter names.
                @Override
                public void onFailure(Call<ArrayList<Chapter>> call, Throwable t) {
                }
            });


        } catch (Exception ignored) {
        }

    }

    private boolean isAboveThreshold() {
        return count >= TAP_THRESHOLD;
    }

    @Override
    public VerificationError verifyStep() {
        try {

            // These defaults apply when a chapter spinner has no selection, e.g. before the list
            // loads, so updateStep2 receives "" instead of a null dereference throwing.
            String fromText = "";
            String toText = "";

            if(spinnerFrom.getSelectedItem() != null)
                fromText = spinnerFrom.getSelectedItem().toString();

            if(spinnerTo.getSelectedItem() != null)
                toText = spinnerTo.getSelectedItem().toString();

            // Verse texts are passed raw, unparsed. From "A", verse "3", to "B", verse "7", level
            // "2" arrive in exactly that argument order. A null listener throws here and the
            // exception is swallowed.
            onNavigationBarListener.updateStep2(fromText, ayaText.getText().toString(), toText, aya1Text.getText().toString(), spinnerLevel.getSelectedItem().toString());

        } catch (Exception ignored) {
        }
        // A null result means the stepper always treats the step as valid.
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
