/*
 * Maps Message objects to ListView rows that show the receiver name, subject and year-month-day
 * date. A message whose paging value is "loader" is drawn as a loading row instead. That row calls
 * the AdapterCallback every time it is drawn, so the owner knows the end of the list is visible.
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
import com.zalnetor.halgat.model.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OutboxAdapter extends BaseAdapter {
    private ArrayList<Message> arr;
    private Context context;
    String loc = "";
    AdapterCallback adapterCallback;
    public OutboxAdapter(Context con, ArrayList<Message> arr,AdapterCallback adapterCallback){
        this.context = con;
        this.arr = arr;
        this.adapterCallback = adapterCallback;
    }

    /**
     * The count includes the trailing loader row whenever the owner has added one.
     */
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
            Message message = this.arr.get(index);
            // A null paging value is treated as an ordinary message. Surrounding spaces are
            // trimmed before the comparison, but case must match.
            if (message.getPagingValue() == null || !message.getPagingValue().trim().equals("loader")) {
                // A new row is inflated on every call. No typeface is changed, so every row keeps
                // the layout's default style.
                convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_three, null);
                TextView item1 = (TextView) convertView.findViewById(R.id.liName);
                TextView item2 = (TextView) convertView.findViewById(R.id.liNum);
                TextView liDate = (TextView) convertView.findViewById(R.id.liDate);
                String date = new SimpleDateFormat("yyyy-MM-dd").format(message.getDate());
                item1.setText(message.getReceiverName());
                item2.setText(message.getSubject());
                liDate.setText(date);

            } else {
                convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loader, null);
                TextView item1 = (TextView) convertView.findViewById(R.id.itemAccountdetails);
                item1.setText(this.context.getResources().getString(R.string.loading));
                // Can fire repeatedly for the same page, once for each draw of the loader row.
                this.adapterCallback.onMethodCallback();
            }
        } catch (Exception e) {
            // The exception message is printed, and the current convertView is returned.
            System.out.println(e.getMessage());
        }
        return convertView;
    }
}
