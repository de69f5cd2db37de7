/*
 * Lists join requests, each with an approve toggle and a deny toggle. Every row shows the student
 * name, and its icons follow the isOn flag for approve and the isOf flag for deny. A tap flips the
 * flag on the JoinRequests object itself, so the choice lives only in the model objects in arr and
 * survives views being rebuilt. Switching one toggle on switches the other off. Switching a toggle
 * off leaves both off. The adapter notifies no one when a toggle changes.
 */
package com.zalnetor.halgat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetor.halgat.R;
import com.zalnetor.halgat.model.JoinRequests;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<JoinRequests> arr;

    /**
     * The list is stored as given, so flag changes made here show up in the caller's objects.
     */
    public ListAdapter(Context context, ArrayList<JoinRequests> arr) {
        this.context = context;
        this.arr = arr;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // getView inflates a new view on every call, so the icons are always set from the
            // model rather than from a recycled row.
            convertView = inflater.inflate(R.layout.details_subpage_item, null);

            final JoinRequests joinRequests = arr.get(position);


            final TextView item1 = (TextView) convertView.findViewById(R.id.itemAccountdetails);

            item1.setText(joinRequests.getStudentName());

            final ImageView approve = (ImageView) convertView.findViewById(R.id.approve);
            final ImageView deny = (ImageView) convertView.findViewById(R.id.deny);
            // The icons are set from the model's current flags, so a rebuilt row shows the choice
            // made earlier.
            if (joinRequests.isOf()) {
                deny.setImageResource(R.drawable.denyon);
            } else {
                deny.setImageResource(R.drawable.denyoff);
            }
            if (joinRequests.isOn()) {
                approve.setImageResource(R.drawable.approveon);
            } else {
                approve.setImageResource(R.drawable.approveoff);
            }
            approve.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Tracing the flags: with both off, tapping approve gives on true and of
                        // false. Tapping approve again gives on false while of stays false, so
                        // both end up off.
                        joinRequests.setOn(!joinRequests.isOn());
                        if (joinRequests.isOn()) {
                            // The result is always false here, because isOn() is true inside
                            // this block.
                            joinRequests.setOf(joinRequests.isOn() ? false : true);
                        }
                        // Both icons are refreshed, because the deny flag may have just changed.
                        if (joinRequests.isOn()) {
                            approve.setImageResource(R.drawable.approveon);
                        } else {
                            approve.setImageResource(R.drawable.approveoff);
                        }
                        if (joinRequests.isOf()) {
                            deny.setImageResource(R.drawable.denyon);
                        } else {
                            deny.setImageResource(R.drawable.denyoff);
                        }


                    } catch (Exception e) {
                    }
                }
            });
            deny.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // This mirrors the approve handler. With approve on, tapping deny sets of
                        // to true and on to false. Tapping deny again sets of to false and leaves
                        // on false.
                        joinRequests.setOf(!joinRequests.isOf());
                        if (joinRequests.isOf()) {
                            // Inside this block isOf() is true, so the result is always false.
                            joinRequests.setOn(joinRequests.isOf() ? false : true);
                        }
                        // Both icons are refreshed, because the approve flag may have just
                        // changed.
                        if (joinRequests.isOf()) {
                            deny.setImageResource(R.drawable.denyon);
                        } else {
                            deny.setImageResource(R.drawable.denyoff);
                        }
                        if (joinRequests.isOn()) {
                            approve.setImageResource(R.drawable.approveon);
                        } else {
                            approve.setImageResource(R.drawable.approveoff);
                        }

                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {

        }
        // If an exception occurs, the row may come back without its listeners or icons set.
        return convertView;
    }


    String loc = "";

}
