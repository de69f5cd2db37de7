/*
 * Shows a teacher's sent messages as a paged list, newest first, fetched from the server twenty at
 * a time. onCreateView and refresh reset the paging fields and call callApi, which loads page 0,
 * builds the OutboxAdapter over the shared list and opens DetailsActivity when an item is clicked.
 * Later pages come through onMethodCallback, reached through the AdapterCallback handed to the
 * adapter; it asks callApi2 for the next page only when no page is pending, and callApi2 appends
 * to the same list. Both loaders keep their request in call, which refresh and onDestroyView
 * cancel.
 */
package com.zalnetor.halgat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnetor.halgat.AdapterCallback;
import com.zalnetor.halgat.App;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.activity.DetailsActivity;
import com.zalnetor.halgat.adapter.OutboxAdapter;
import com.zalnetor.halgat.model.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeacherOutboxFragment extends Fragment implements AdapterCallback{
    /**
     * Holds only the latest request, since callApi and callApi2 each overwrite it; an earlier page
     * still pending can no longer be cancelled through it.
     */
    Call<ArrayList<Message>> call;
    View rootView;
    ArrayList<Message> list = new ArrayList<>();
    /**
     * Index of the page most recently asked for; it runs one ahead of loadedPageIndex while that
     * page is pending and is rolled back when the request fails.
     */
    int pageIndex = 0;
    int pageSize = 20;
    /**
     * Highest page index reported by the X-Page-Max-Index header; while it exceeds pageIndex a
     * loader row ends the list.
     */
    int pageNumber = 0;
    /**
     * Index of the last page applied to the list. Starting at -1 means it only equals pageIndex
     * after page 0 is back.
     */
    int loadedPageIndex = -1;
    /**
     * Built by callApi when page 0 arrives; callApi2 notifies it, and the guard in
     * onMethodCallback lets callApi2 run only after that point.
     */
    OutboxAdapter adapter = null;
    String teacherId = "";
    public TeacherOutboxFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = null;
        try {
            rootView = inflater.inflate(R.layout.list_mail_frag, container, false);

            // The fragment object outlives its view, so these fields keep the last screen's values
            // unless they are reset before the first request.
            pageIndex = 0;
            pageSize = 20;
            pageNumber = 0;
            loadedPageIndex = -1;
            adapter = null;
            // Without arguments getArguments returns null, and the catch keeps the earlier
            // teacherId, which starts empty.
            try{teacherId = getArguments().getString("teacherId", "");}catch (Exception ex){}
            // Clearing here stops a recreated view from showing the old rows with page 0 appended
            // after them.
            list.clear();
            callApi();
            v = rootView;
        }catch (Exception ex){}
        return v;
    }
    public void refresh()
    {try {
        // A page still on its way belongs to the old list, so it is cancelled.
        if (call != null) {
            call.cancel();
        }
        // The same reset as in onCreateView, so page 0 is requested again.
        pageIndex = 0;
        pageSize = 20;
        pageNumber = 0;
        loadedPageIndex = -1;

        list.clear();
        // The list view still holds the old adapter until the new one is set.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // With adapter null and loadedPageIndex at -1, onMethodCallback starts no page until
        // callApi has built the new adapter.
        adapter = null;
        callApi();}catch (Exception ex){}
    }
    @Override
    public void onResume() {
        super.onResume();
    }
@Override
public void onMethodCallback() {
    try {

        // Equal only when the last page asked for has been applied. Example: once page 0 is
        // applied both are 0, so pageIndex becomes 1 and callApi2 runs; further callbacks compare
        // 0 with 1 and do nothing until that page lands.
        if (loadedPageIndex == pageIndex) {
            pageIndex += 1;
            callApi2();
        }
    }catch (Exception ex){}
}
@Override
    public void onDestroyView() {
        super.onDestroyView();
        try{
            if (call != null) {
                // A cancelled call still reaches onFailure, where callApi2 sees isCanceled and
                // leaves pageIndex as it is.
                call.cancel();
            }
        }
        catch(Exception ex){}
    }
    public void callApi2() {
        try{
        call = App.findTeacherOutboxMessages(rootView.getContext()).findTeacherOutboxMessages(teacherId, pageIndex, pageSize, "-date");
        call.enqueue(new Callback<ArrayList<Message>>() {
            @Override
            public void onResponse(Call<ArrayList<Message>> call, Response<ArrayList<Message>> response) {

                try {
                    ArrayList<Message> listValues = response.body();
                    String maxIndex = response.headers().get("X-Page-Max-Index");
                    // An error answer has no body, and a page without the header can't be placed:
                    // the list stays, and the loader row asks again when next shown.
                    if (listValues == null || maxIndex == null) {
                        // Rolling back makes loadedPageIndex equal pageIndex again, so the guard
                        // in onMethodCallback lets the same page be asked for once more.
                        pageIndex = loadedPageIndex;
                        return;
                    }
                    // Now matches pageIndex, which reopens the guard in onMethodCallback.
                    loadedPageIndex += 1;
                    if(list.size()>0)
                    {
                        // The last row is taken to be the loader row left by the previous page; it
                        // is removed so the new messages follow the real ones and a fresh loader
                        // row, if any, ends the list.
                        list.remove(list.size() - 1);
                    }
                    list.addAll(listValues);
                    // Example: with a max index of 2, pages 0 and 1 each end with a loader row;
                    // after page 2 the test 2 > 2 fails and the list ends without one.
                    pageNumber = Integer.parseInt(maxIndex);
                    if(pageNumber>pageIndex) {
                        Message loaderItem = new Message();
                        loaderItem.setPagingValue("loader");
                        list.add(loaderItem);
                    }
                    if (response.isSuccessful()) {
                        adapter.notifyDataSetChanged();
                    }
                }catch (Exception ex){}
            }

            @Override
            public void onFailure(Call<ArrayList<Message>> call, Throwable t) {
                // The page is asked for again when the loader row is next shown. A cancelled call
                // belongs to a list that was refreshed or closed.
                if (!call.isCanceled()) {
                    pageIndex = loadedPageIndex;
                }
            }
        });
    }catch (Exception ex){}
    }
    public void callApi() {
        try {
            call = App.findTeacherOutboxMessages(rootView.getContext()).findTeacherOutboxMessages(teacherId, pageIndex, pageSize, "-date");
            call.enqueue(new Callback<ArrayList<Message>>() {
                @Override
                public void onResponse(Call<ArrayList<Message>> call, Response<ArrayList<Message>> response) {

                    try {
                        ArrayList<Message> listValues = response.body();
                        // Goes from -1 to 0, which first lets onMethodCallback ask for page 1.
                        loadedPageIndex = loadedPageIndex + 1;

                        // After a reset the list is empty, so on this first page nothing is
                        // removed.
                        if(list.size()>0)
                        {
                            list.remove(list.size() - 1);
                        }
                        list.addAll(listValues);
                        pageNumber = Integer.parseInt(response.headers().get("X-Page-Max-Index"));
                        if (pageNumber > pageIndex) {
                        Message loaderItem = new Message();
                        loaderItem.setPagingValue("loader");
                        list.add(loaderItem);

                        }
                        if (response.isSuccessful()) {
                            // A new adapter over the shared list replaces any earlier one; rows
                            // that callApi2 appends later show up once it notifies this adapter.
                            final ListView accountDetailsList = (ListView) rootView.findViewById(R.id.listview);
                            adapter = new OutboxAdapter(rootView.getContext(), list, TeacherOutboxFragment.this);
                            accountDetailsList.setAdapter(adapter);

                            accountDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    try {
                                        Message selectedMessage = list.get(position);
                                        // The loader row only stands for more pages and opens
                                        // nothing; a message whose paging value is null counts as
                                        // a real one.
                                        if (selectedMessage.getPagingValue() == null || !selectedMessage.getPagingValue().trim().equals("loader")) {
                                            Intent intent = new Intent(rootView.getContext(), DetailsActivity.class);
                                            intent.putExtra("classId", selectedMessage.getClassId());
                                            intent.putExtra("teacherId", teacherId);
                                            intent.putExtra("messageId", selectedMessage.getMessageId());
                                            // In the outbox the other party is the receiver, so
                                            // its id here and its name below fill the sender
                                            // extras.
                                            intent.putExtra("senderId", selectedMessage.getReceiverId());
                                            intent.putExtra("replyTo", selectedMessage.getReplyTo());
                                            // The date goes out as yyyy-MM-dd in the device's time
                                            // zone; a null date makes format throw, the catch
                                            // swallows it, and no screen opens.
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                            String reportDate = dateFormat.format(selectedMessage.getDate());
                                            intent.putExtra("date", reportDate);
                                            intent.putExtra("subject", selectedMessage.getSubject());
                                            intent.putExtra("body", selectedMessage.getMessage());
                                            intent.putExtra("senderName", selectedMessage.getReceiverName());
                                            startActivity(intent);
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            });
                        }
                    }catch (Exception ex){}
                }

                // A failed first page leaves no adapter and loadedPageIndex at -1, so
                // onMethodCallback loads nothing more until refresh or a new view starts over.
                @Override
                public void onFailure(Call<ArrayList<Message>> call, Throwable t) {

                }
            });
        } catch (Exception ex) {

        }
    }
}
