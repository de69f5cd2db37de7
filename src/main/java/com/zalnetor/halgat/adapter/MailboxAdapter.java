/*
 * Turns a list of Message objects into ListView rows. An ordinary message becomes a row with
 * sender, subject and date, and a message whose paging value is "loader" becomes a loading row.
 * getView inflates a new view on each call and fills it from the message at that position. Drawing
 * the loading row calls the AdapterCallback, which tells the owner that the end of the list has
 * come into view.
 */
package com.zalnetor.halgat.adapter;

import android.content.Context;
import android.graphics.Typeface;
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

public class MailboxAdapter extends BaseAdapter {
    private ArrayList<Message> arr;
    private Context context;
    String loc = "";
    AdapterCallback adapterCallback;
    public MailboxAdapter(Context con, ArrayList<Message> arr,AdapterCallback adapterCallback){
        this.context = con;
        // Only the reference is stored, so rows the owner adds to or removes from this list appear
        // after notifyDataSetChanged.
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
        // Row ids are plain positions, so an id changes when rows are inserted or removed before
        // it.
        return position;
    }

    public View getView(final int index, View convertView, ViewGroup parent) {
        try {
            Message message = this.arr.get(index);
            // A null paging value counts as an ordinary message. Spaces around "loader" are
            // ignored, but letter case is not.
            if (message.getPagingValue() == null || !message.getPagingValue().trim().equals("loader")) {
                // A new row is inflated on every call, so the bold typeface set for an unread
                // message does not carry over to a read one.
                convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_three, null);
                TextView item1 = (TextView) convertView.findViewById(R.id.liName);
                TextView item2 = (TextView) convertView.findViewById(R.id.liNum);
                TextView liDate = (TextView) convertView.findViewById(R.id.liDate);
                // Formats the date as year-month-day in the default locale and time zone.
                String date = new SimpleDateFormat("yyyy-MM-dd").format(message.getDate());
                item1.setText(message.getSenderName());
                item2.setText(message.getSubject());
                liDate.setText(date);
                // Unread messages are flagged "n", in any case and with surrounding spaces
                // allowed. All three fields are set bold.
                if (message.getIsRead().trim().toLowerCase().equals("n")) {
                    item1.setTypeface(null, Typeface.BOLD);
                    item2.setTypeface(null, Typeface.BOLD);
                    liDate.setTypeface(null, Typeface.BOLD);
                }
            } else {
                convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loader, null);
                TextView item1 = (TextView) convertView.findViewById(R.id.itemAccountdetails);
                item1.setText(this.context.getResources().getString(R.string.loading));
                // Runs each time the loader row is drawn, so the callback can fire several times
                // for the same page.
                this.adapterCallback.onMethodCallback();
            }
        } catch (Exception e) {
            // The exception message is printed, and the view built so far, or the convertView
            // passed in, is returned.
            System.out.println(e.getMessage());
        }
        return convertView;
    }
}
