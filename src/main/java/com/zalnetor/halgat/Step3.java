/*
 * Builds one stepper page with three spinners and two text fields, filled in init and read back in
 * verifyStep. The level spinner gets fixed labels at once, while the from and to spinners stay
 * empty until an asynchronous chapter request answers and fills both with the same names. The
 * listener given to the constructor is replaced on attach when the hosting context implements
 * OnNavigationBarListener, and cleared on detach.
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

/**
 * Last step page of the stepper, for the revision. It collects a from/to chapter, two free-text
 * fields and a level, and hands them to the navigation listener when the step is verified.
 */
public class Step3 extends FrameLayout implements Step {
    private static final int TAP_THRESHOLD = 2;

    @Nullable
    private OnNavigationBarListener onNavigationBarListener;
    private Button button;
    /**
     * Labels for spinnerLevel; init writes "1" to "5" into the five slots before building the
     * adapter, so the level spinner has a selected item once init gets that far.
     */
    final  String[] statusList = new String[5];
    Spinner spinnerFrom=null;
    EditText ayaText=null;
    Spinner spinnerTo=null;
    EditText aya1Text=null;
    Spinner spinnerLevel=null;
    View rootView=null;

    private int count = 0;

    public  Step3(Context context, OnNavigationBarListener onNavigationBarListener) {
        super(context);
        init(context, onNavigationBarListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Get parent's onNavigationBarListener
        final Context c = getContext();
        // A context implementing the interface takes precedence over the listener passed to the
        // constructor; otherwise the constructor's listener stays.
        if (c instanceof OnNavigationBarListener) {
            this.onNavigationBarListener = (OnNavigationBarListener) c;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Make sure we don't leak the activity...
        this.onNavigationBarListener = null;
    }

    private void init(Context context,  OnNavigationBarListener onNavigationBarListener) {
        try {
            // With attachToRoot true, inflate returns this FrameLayout, so v and rootView are this
            // view and the lookups search its children.
            final View v = LayoutInflater.from(context).inflate(R.layout.fragment_step3, this, true);
            this.onNavigationBarListener = onNavigationBarListener;
            rootView = v;
            spinnerFrom = (Spinner)v.findViewById(R.id.spinner_from);
            ayaText = (EditText) v.findViewById(R.id.aya);
            spinnerTo = (Spinner)v.findViewById(R.id.spinner_to);
            aya1Text = (EditText) v.findViewById(R.id.aya1);
            spinnerLevel = (Spinner)v.findViewById(R.id.spinner_level);

            statusList[0] = "1";
            statusList[1] = "2";
            statusList[2] = "3";
            statusList[3] = "4";
            statusList[4] = "5";

            ArrayAdapter<String> adapters = new ArrayAdapter<String>(v.getContext(), R.layout.spinner_item, statusList);
            adapters.setDropDownViewResource(R.layout.spinner_item);
            spinnerLevel.setAdapter(adapters);

            // The request runs in the background and Retrofit hands the callback back on the main
            // thread, so setting adapters there is allowed; until it answers both chapter spinners
            // are empty.
            Call<ArrayList<Chapter>> call2 = App.findChapters(v.getContext()).findChapters(-1);
            call2.enqueue(new Callback<ArrayList<Chapter>>() {
                @Override
                public void onResponse(Call<ArrayList<Chapter>> call, Response<ArrayList<Chapter>> response) {

                    try {
                        ArrayList<Chapter> listChapter = response.body();
                        // A null body, as on an error status, throws here and the catch leaves
                        // both spinners empty.
                        String[] listValues = new String[listChapter.size()];
                        for (int i = 0; i < listValues.length; i++) {
                            listValues[i] = listChapter.get(i).getName();
                        }
                        // Both spinners list the names in response order, so position i in either
                        // spinner is item i of the returned list.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(v.getContext(), R.layout.spinner_item, listValues);
                        adapter.setDropDownViewResource(R.layout.spinner_item);
                        spinnerFrom.setAdapter(adapter);

                        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(v.getContext(), R.layout.spinner_item, listValues);
                        adapter2.setDropDownViewResource(R.layout.spinner_item);
                        spinnerTo.setAdapter(adapter2);

                    } catch (Exception e) {
                    }
                }

                // A failed request leaves the chapter spinners empty, and verifyStep then sends
                // empty strings for from and to.
                @Override
                public void onFailure(Call<ArrayList<Chapter>> call, Throwable t) {

                }
            });
        } catch (Exception e) {

        }

    }

    private boolean isAboveThreshold() {
        return count >= TAP_THRESHOLD;
    }

    @Override
    public VerificationError verifyStep() {
            try {
                String fromText ="";
                String toText ="";
                // An empty chapter spinner has no selected item, so from and to fall back to the
                // empty string instead of throwing.
                if (spinnerFrom.getSelectedItem() != null) {
                     fromText = spinnerFrom.getSelectedItem().toString();
                }
                if (spinnerTo.getSelectedItem() != null) {
                     toText = spinnerTo.getSelectedItem().toString();
                }
                // A null listener, as after detach, throws here and the catch drops the values
                // without any message.
                onNavigationBarListener.updateStep3(fromText, ayaText.getText().toString(), toText, aya1Text.getText().toString(), spinnerLevel.getSelectedItem().toString());
            }catch (Exception e){

            }
        // Always null, so this page never blocks the stepper, whatever happened above.
        return null;
    }


    private void updateNavigationBar() {
        if (onNavigationBarListener != null) {
        }
    }

    @Override
    public void onSelected() {
        updateNavigationBar();
    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }


}
