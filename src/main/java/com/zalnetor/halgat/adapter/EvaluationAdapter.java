/*
 * Feeds a ListView with evaluations and marks paging points with a loader row. A row whose paging
 * value trims to "loader" shows loading text and calls adapterCallback.onMethodCallback, which
 * asks the owner for more data. Every other row inflates item_four and shows the status, the Hijri
 * date and two groups, M and R. Each group has a perfection value and a range written as
 * fromChapter(fromVerse)-toChapter(toVerse).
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

public class EvaluationAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Evaluation> arr;
    AdapterCallback adapterCallback;

    /**
     * The list is stored as given, so later changes by the owner appear on the next refresh.
     */
    public EvaluationAdapter(Context context, ArrayList<Evaluation> arr, AdapterCallback adapterCallback) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // getView inflates a new view for every call, so nothing from a previously drawn row
            // carries over.
            Evaluation evaluation = arr.get(position);
            if (evaluation.getPagingValue() != null && evaluation.getPagingValue().trim().equals("loader")) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.loader, null);
                TextView item1 = (TextView) convertView.findViewById(R.id.itemAccountdetails);
                item1.setText(context.getResources().getString(R.string.loading));
                // The callback fires each time the loader row is drawn, not just once.
                adapterCallback.onMethodCallback();
            } else {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_four, null);

                // The view ids do not follow the field order. The M range goes to value2, the M
                // perfection to value, the R perfection to value3 and the R range to value4.
                TextView item1 = (TextView) convertView.findViewById(R.id.value2);
                TextView item2 = (TextView) convertView.findViewById(R.id.value);
                TextView item3 = (TextView) convertView.findViewById(R.id.value3);
                TextView item4 = (TextView) convertView.findViewById(R.id.value4);
                TextView date = (TextView) convertView.findViewById(R.id.date);
                TextView presentation = (TextView) convertView.findViewById(R.id.presentation);
                presentation.setText(evaluation.getStatus());
                date.setText(evaluation.getDateHijri());
                item2.setText(evaluation.getPerfectionForM());
                // The range is written only when all four parts are non-null; otherwise the
                // layout's default text stays. For example, parts 2, 5, 3 and 10 give
                // "2(5)-3(10)".
                if (evaluation.getFromChapterForM() != null && evaluation.getFromVerseForM() != null && evaluation.getToChapterForM() != null && evaluation.getToVerseForM() != null) {
                    item1.setText(evaluation.getFromChapterForM() + "(" + evaluation.getFromVerseForM() + ")-" + evaluation.getToChapterForM() + "(" + evaluation.getToVerseForM() + ")");
                }
                item3.setText(evaluation.getPerfectionForR());
                // The R range follows the same all-four-non-null rule as the M range above.
                if (evaluation.getFromChapterForR() != null && evaluation.getFromVerseForR() != null && evaluation.getToChapterForR() != null && evaluation.getToVerseForR() != null) {
                    item4.setText(evaluation.getFromChapterForR() + "(" + evaluation.getFromVerseForR() + ")-" + evaluation.getToChapterForR() + "(" + evaluation.getToVerseForR() + ")");
                }


            }
        } catch (Exception e) {
            // On an exception, the message is printed, and the row may be returned partly filled.
            System.out.println(e.getMessage());
        }
        return convertView;
    }



    String loc = "";
}
