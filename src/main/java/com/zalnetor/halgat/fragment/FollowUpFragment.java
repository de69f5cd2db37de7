/*
 * Shows evaluations from the findAttendance service in a ListView, one page at a time, with a
 * trailing loader row while more pages remain. callApi fetches page 0 and binds a new
 * EvaluationListAdapter over the shared list. onMethodCallback, the AdapterCallback handed to that
 * adapter, advances pageIndex and calls callApi2. callApi2 then replaces the loader row with the
 * next page and notifies the adapter. pageIndex and loadedPageIndex together allow only one page
 * request at a time. Tapping an evaluation that has a comment shows the comment in a dialog.
 */
package com.zalnetor.halgat.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnetor.halgat.AdapterCallback;
import com.zalnetor.halgat.App;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.adapter.EvaluationListAdapter;
import com.zalnetor.halgat.model.Evaluation;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowUpFragment extends Fragment implements AdapterCallback {
    /**
     * Holds the latest request so refresh and onDestroyView can cancel it. Each new request
     * overwrites it.
     */
    Call<ArrayList<Evaluation>> call;
    View rootView;
    ArrayList<Evaluation> list = new ArrayList<>();
    /**
     * Index of the page most recently requested.
     */
    int pageIndex = 0;
    /**
     * Rows asked for per page. refresh and onCreateView reset it to 20.
     */
    int pageSize = 20;
    /**
     * Highest page index, read from the X-Page-Max-Index response header.
     */
    int pageNumber = 0;
    /**
     * Counts pages applied to the list, starting at -1 so it becomes 0 after the first page. It
     * equals pageIndex only when no page request is pending.
     */
    int loadedPageIndex = -1;
    /**
     * Created only by callApi on a successful first response. callApi2 notifies it.
     */
    EvaluationListAdapter adapter=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.fragment_follow, container, false);
            // The fragment object can outlive its view, so all paging state is reset before page 0
            // is requested again.
            pageIndex = 0;
            pageSize = 20;
            pageNumber = 0;
            loadedPageIndex = -1;
            adapter = null;
            list.clear();
            callApi();
            return rootView;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Starts the list over from page 0. The new adapter is bound once callApi's response arrives.
     */
    public void refresh() {
        try {
            // A page still on its way belongs to the old list, so it is cancelled.
            if (call != null)
                call.cancel();
            pageIndex = 0;
            pageSize = 20;
            pageNumber = 0;
            loadedPageIndex = -1;
            list.clear();
            // The list view still holds the old adapter until the new one is set.
            if (adapter != null)
                adapter.notifyDataSetChanged();
            adapter = null;
            callApi();
        }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onMethodCallback() {
        try {
            // Example: after page 0 both indexes are 0, so the first loader draw sets pageIndex to
            // 1 and requests it. Later draws see 0 against 1 and do nothing until that page lands.
            if (loadedPageIndex == pageIndex) {
                pageIndex += 1;
                callApi2();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // A cancelled call reports to onFailure instead of onResponse, so no page is applied
            // after the view is gone.
            if (call != null)
                call.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the page at pageIndex, which onMethodCallback has already advanced, and appends it
     * to the existing list in place.
     */
    public  void callApi2(){
        try {

             call = (App.findAttendance(rootView.getContext()).findAttendance(App.getStudentId(),App.getClassId(),pageIndex,pageSize,"-date"));
             call.enqueue(new Callback<ArrayList<Evaluation>>() {

                 @Override
                 public void onResponse(Call<ArrayList<Evaluation>> call, Response<ArrayList<Evaluation>> response) {
                     try {
                         ArrayList<Evaluation> listValues = response.body();
                         String maxIndex = response.headers().get("X-Page-Max-Index");
                         // An error answer has no body, and a page without the header can't be
                         // placed: the list stays, and the loader row asks again when next shown.
                         if (listValues == null || maxIndex == null) {
                             pageIndex = loadedPageIndex;
                             return;
                         }
                         // Brings loadedPageIndex level with pageIndex again, which reopens the
                         // guard in onMethodCallback.
                         loadedPageIndex += 1;
                         if (list.size() > 0) {
                             // The last row is the loader row that triggered this request. It is
                             // dropped before the new rows go in.
                             list.remove(list.size() - 1);
                         }
                         list.addAll(listValues);
                         // The header holds the highest page index.
                         pageNumber = Integer.parseInt(maxIndex);
                         // With a max index of 2, pages 0 and 1 each end with a loader row and
                         // page 2 does not, so the list stops there.
                         if (pageNumber > pageIndex) {
                             Evaluation loaderItem = new Evaluation();
                             loaderItem.setPagingValue("loader");
                             list.add(loaderItem);
                         }
                         if (response.isSuccessful()) {
                             // The adapter wraps this same list, so notifying it is enough to show
                             // the appended rows.
                             adapter.notifyDataSetChanged();

                         }

                     } catch (Exception e) {
                     }
                 }

                 @Override
                 public void onFailure(Call<ArrayList<Evaluation>> call, Throwable t) {
                     // The page is asked for again when the loader row is next shown. A cancelled
                     // call belongs to a list that was refreshed or closed.
                     if (!call.isCanceled())
                         pageIndex = loadedPageIndex;
                 }

             });

        } catch (Exception e) {
        }
    }

    /**
     * Requests page 0. On success it binds a new adapter over the list and sets up item taps.
     */
    public  void callApi(){
        try {

             call = (App.findAttendance(rootView.getContext()).findAttendance(App.getStudentId(),App.getClassId(),pageIndex,pageSize,"-date"));
             call.enqueue(new Callback<ArrayList<Evaluation>>() {

                 @Override
                 public void onResponse(Call<ArrayList<Evaluation>> call, Response<ArrayList<Evaluation>> response) {
                     try {
                         ArrayList<Evaluation> listValues = response.body();
                         // Moves from -1 to 0, matching pageIndex, so the loader row can then
                         // request page 1.
                         loadedPageIndex += 1;
                         if (list.size() > 0) {
                             // After a reset the list is empty, so on a first load nothing is
                             // removed here.
                             list.remove(list.size() - 1);
                         }
                         list.addAll(listValues);
                         // If the max index is 0, no loader row is added and the list is complete
                         // after one page.
                         pageNumber = Integer.parseInt(response.headers().get("X-Page-Max-Index"));
                         if (pageNumber > pageIndex) {
                             Evaluation loaderItem = new Evaluation();
                             loaderItem.setPagingValue("loader");
                             list.add(loaderItem);
                         }
                         if (response.isSuccessful()) {
                             final ListView accountDetailsList  = (ListView) rootView.findViewById(R.id.listview);
                             // The adapter shares list with the fragment, so pages added later by
                             // callApi2 reach it without rebinding.
                             adapter = new EvaluationListAdapter(rootView.getContext(), list, FollowUpFragment.this);
                             accountDetailsList.setAdapter(adapter);
                             accountDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                 @Override
                                 public void onItemClick(AdapterView<?> arg0, View view, int index, long id) {
                                     try {
                                         Evaluation ev = list.get(index);
                                         // The loader row has no evaluation behind it, so taps on
                                         // it are ignored.
                                         if(ev.getPagingValue() != null && ev.getPagingValue().trim().equals("loader"))
                                             return;
                                         // Only evaluations with a non-blank comment open the
                                         // dialog.
                                         if(ev.getComment() == null || ev.getComment().toString().trim().equals(""))
                                             return;
                                         AlertDialog.Builder alertDialog = new AlertDialog.Builder(rootView.getContext());
                                         alertDialog.setMessage(ev.getComment());
                                         // The dialog can't be cancelled, so it closes only
                                         // through its OK button. That button dismisses it and
                                         // does nothing else.
                                         alertDialog.setCancelable(false);
                                         alertDialog.setNegativeButton("" + getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                             public void onClick(DialogInterface dialog, int which) {
                                             }
                                         });
                                         AlertDialog alert = alertDialog.create();
                                         alert.show();
                                     } catch (Exception e) {
                                     }
                                 }

                             });

                         }

                     } catch (Exception e) {
                     }
                 }

                 @Override
                 public void onFailure(Call<ArrayList<Evaluation>> call, Throwable t) {

                 }

             });

        }catch (Exception e){}
    }



}
