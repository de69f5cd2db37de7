/*
 * Feeds a ListView with messages and marks paging points with a loader row. getView inflates a new
 * view on every call. When a message's paging value trims to "loader", it shows a loading row and
 * calls adapterCallback.onMethodCallback, so drawing that row is what asks the owner for more. Any
 * other message shows its sender, its text and its date as yyyy-MM-dd.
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

public class DetailMailboxAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Message> arr;
    AdapterCallback adapterCallback;

    /**
     * The list is stored as given. Changes the owner makes to it appear after the owner calls
     * notifyDataSetChanged.
     */
    public DetailMailboxAdapter(Context context, ArrayList<Message> arr, AdapterCallback adapterCallback) {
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
        // A row's id is its position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            Message message = arr.get(position);
            // The callback fires each time this row is drawn, so scrolling the loader row back
            // into view calls it again.
            if (message.getPagingValue() != null && message.getPagingValue().trim().equals("loader")) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.loader, null);
                TextView item1 = (TextView) convertView.findViewById(R.id.itemAccountdetails);
                item1.setText(context.getResources().getString(R.string.loading));
                adapterCallback.onMethodCallback();
            } else {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_three, null);


                TextView item1 = (TextView) convertView.findViewById(R.id.liName);
                TextView item2 = (TextView) convertView.findViewById(R.id.liNum);
                TextView liDate = (TextView) convertView.findViewById(R.id.liDate);
                // A new formatter is created for every row, using the device's default time zone
                // and locale.
                String date = new SimpleDateFormat("yyyy-MM-dd").format(message.getDate());
                item1.setText(message.getSenderName());
                item2.setText(message.getMessage());
                liDate.setText(date);

            }
        } catch (Exception e) {
            // On an exception, the message is printed and whatever convertView holds is returned:
            // either the passed-in view or a newly inflated, partly filled row.
            System.out.println(e.getMessage());
        }
        return convertView;
    }



    String loc = "";
}
