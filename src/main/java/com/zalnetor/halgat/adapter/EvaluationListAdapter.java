/*
 * Feeds a ListView with evaluations, one line per row, and marks paging points with a loader row.
 * A row whose paging value trims to "loader" shows loading text and calls
 * adapterCallback.onMethodCallback, which asks the owner for more data. Every other row inflates
 * item_one and shows the Hijri date and the status. getView inflates a new view on every call.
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

public class EvaluationListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Evaluation> arr;
    AdapterCallback adapterCallback;

    /**
     * The list is stored as given, so later changes by the owner appear on the next refresh.
     */
    public EvaluationListAdapter(Context context, ArrayList<Evaluation> arr, AdapterCallback adapterCallback) {
        this.context = context;
        this.arr = arr;
        this.adapterCallback = adapterCallback;

    }

    @Override
    public int getCount() {
        return arr.size();
    }

    @Override
    public Object getItem(int position) {
        return arr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its position in the list.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            Evaluation evaluation = arr.get(position);
            if (evaluation.getPagingValue() != null && evaluation.getPagingValue().trim().equals("loader")) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.loader, null);
                TextView item1 = (TextView) convertView.findViewById(R.id.itemAccountdetails);
                item1.setText(context.getResources().getString(R.string.loading));
                // The callback fires each time the loader row is drawn, so it can fire more than
                // once for the same row.
                adapterCallback.onMethodCallback();
            } else {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_one, null);

                TextView item1 = (TextView) convertView.findViewById(R.id.itemAccountdetails);
                // String concatenation turns null parts into the text "null". For example, a date
                // "D" and a status "S" give "D - S".
                item1.setText(evaluation.getDateHijri() +" - "+ evaluation.getStatus()+ "");
            }

        } catch (Exception e) {

        }

        // Exceptions are dropped without output, and the row may come back partly filled.
        return convertView;
    }


    String loc = "";

}
