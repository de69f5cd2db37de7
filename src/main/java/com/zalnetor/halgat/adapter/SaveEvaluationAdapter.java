/*
 * Maps Evaluation objects to two-line ListView rows. An entry whose paging value is "loader"
 * becomes a loading row instead. The first line joins the date string with a labelled perfection
 * score out of 5, and the second line shows the chapter and verse range. Drawing the loading row
 * calls the AdapterCallback, which in the fragments here requests the next page.
 */
package com.zalnetor.halgat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnetor.halgat.AdapterCallback;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.model.Evaluation;

import java.util.ArrayList;

public class SaveEvaluationAdapter extends BaseAdapter {
    private ArrayList<Evaluation> arr;
    private Context context;
    String loc = "";
    AdapterCallback adapterCallback;
    public SaveEvaluationAdapter(Context con, ArrayList<Evaluation> arr,AdapterCallback adapterCallback){
        this.context = con;
        this.arr = arr;
        this.adapterCallback = adapterCallback;
    }

    public int getCount() {
        return this.arr.size();
    }

    public Object getItem(int position) {
        return this.arr.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int index, View convertView, ViewGroup parent) {
        try {
            Evaluation evaluation = this.arr.get(index);
            // Spaces around "loader" are trimmed, and a null paging value counts as an ordinary
            // entry.
            if (evaluation.getPagingValue() == null || !evaluation.getPagingValue().trim().equals("loader")) {
                convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_two, null);
                TextView item1 = (TextView) convertView.findViewById(R.id.itemAccountdetails);
                TextView item2 = (TextView) convertView.findViewById(R.id.itemAccountdetailsTwo);
                // For a perfection of 4 the line ends in " 4/5". The score is printed as it is,
                // with no range check.
                item1.setText(evaluation.getDateHijri() + " - " + this.context.getResources().getString(R.string.moustawa_itiqan) + " " + evaluation.getPerfection() + "/5");
                // For chapter A verse 3 through chapter B verse 7 this gives "A(3)-B(7)".
                item2.setText(evaluation.getFromChapter() + "(" + evaluation.getFromVerse() + ")-" + evaluation.getToChapter() + "(" + evaluation.getToVerse() + ")");
            } else {
                convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loader, null);
                TextView item1 = (TextView) convertView.findViewById(R.id.itemAccountdetails);
                item1.setText(this.context.getResources().getString(R.string.loading));
                // Fires on every draw of the loader row, not only on the first one.
                this.adapterCallback.onMethodCallback();
            }
        } catch (Exception e) {
        }
        // Any exception is dropped silently, and the view built so far, or the convertView passed
        // in, is returned.
        return convertView;
    }
}
