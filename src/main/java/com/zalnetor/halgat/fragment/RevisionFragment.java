/*
 * Lists evaluations from the findRevisionForClass service one page at a time through a
 * SaveEvaluationAdapter. callApi requests page 0 and binds a new adapter over the shared list. The
 * adapter calls onMethodCallback whenever it draws the trailing loader row, and that hands off to
 * callApi2, which appends the next page to the same list. pageIndex and loadedPageIndex together
 * allow only one page request in flight. refresh and onCreateView reset both before starting over.
 */
package com.zalnetor.halgat.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalnetor.halgat.AdapterCallback;
import com.zalnetor.halgat.App;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.adapter.SaveEvaluationAdapter;
import com.zalnetor.halgat.model.Evaluation;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RevisionFragment extends Fragment implements AdapterCallback {
    /**
     * Overwritten by each callApi or callApi2 request, so refresh and onDestroyView cancel
     * whichever request is current.
     */
    Call<ArrayList<Evaluation>> call;
    View rootView;
    ArrayList<Evaluation> list = new ArrayList<>();
    /**
     * Index of the page last requested.
     */
    int pageIndex = 0;
    /**
     * Rows per page, reset to 20 on each restart.
     */
    int pageSize = 20;
    /**
     * Highest page index reported in the X-Page-Max-Index header.
     */
    int pageNumber = 0;
    /**
     * Counts pages applied to the list, starting at -1. It equals pageIndex only when no page
     * request is pending.
     */
    int loadedPageIndex = -1;
    /**
     * Bound by callApi on a successful first page and notified by callApi2.
     */
    SaveEvaluationAdapter adapter=null;
    @Override
    public void onMethodCallback() {
        try {
            // Example: after page 0 both indexes are 0, so the first loader draw requests page 1.
            // Further draws see 0 against 1 and are ignored until that response lands.
            if (loadedPageIndex == pageIndex) {
                pageIndex += 1;
                callApi2();
            }
        } catch (Exception e) {
        }
    }

    public  void callApi2(){
        try {

            // Asks for the page at pageIndex, which onMethodCallback has already advanced.
            call = (App.findRevisionForClass(rootView.getContext()).findRevisionForClass(App.getStudentId(),App.getClassId(),pageIndex,pageSize,"-date"));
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
                        // Catches up with pageIndex, so the next loader draw may request another
                        // page.
                        loadedPageIndex += 1;
                        if (list.size() > 0) {
                            // Removes the loader row whose drawing triggered this request.
                            list.remove(list.size() - 1);
                        }
                        list.addAll(listValues);
                        // Highest page index from the header.
                        pageNumber = Integer.parseInt(maxIndex);
                        // A loader row is added back only while pages remain. With a max index of
                        // 1, page 0 gets one and page 1 does not.
                        if (pageNumber > pageIndex) {
                            Evaluation loaderItem = new Evaluation();
                            loaderItem.setPagingValue("loader");
                            list.add(loaderItem);
                        }
                        if (response.isSuccessful()) {
                            // The adapter wraps this same list, so this redraw shows the appended
                            // rows.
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
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Restarts the list from page 0. A fresh adapter comes from callApi's response.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The fragment instance keeps its fields when its view is recreated, so paging state
            // is reset here.
            rootView = inflater.inflate(R.layout.fragment_follow, container, false);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // A cancelled call goes to onFailure, where the isCanceled check leaves pageIndex as
            // it is.
            if (call != null)
                call.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * Loads page 0 and binds a fresh SaveEvaluationAdapter to the list view.
     */
    public  void callApi(){
        try {

            call = (App.findRevisionForClass(rootView.getContext()).findRevisionForClass(App.getStudentId(),App.getClassId(),pageIndex,pageSize,"-date"));
            call.enqueue(new Callback<ArrayList<Evaluation>>() {

                @Override
                public void onResponse(Call<ArrayList<Evaluation>> call, Response<ArrayList<Evaluation>> response) {
                    try {
                        ArrayList<Evaluation> listValues = response.body();
                        // Goes from -1 to 0, equal to pageIndex, so the loader row can request
                        // page 1.
                        loadedPageIndex += 1;
                        if (list.size() > 0) {
                            // The list is empty after a reset, so on a first load nothing is
                            // removed.
                            list.remove(list.size() - 1);
                        }
                        list.addAll(listValues);
                        pageNumber = Integer.parseInt(response.headers().get("X-Page-Max-Index"));
                        // With a max index of 0, no loader row is added and the list is complete.
                        if (pageNumber > pageIndex) {
                            Evaluation loaderItem = new Evaluation();
                            loaderItem.setPagingValue("loader");
                            list.add(loaderItem);
                        }
                        if (response.isSuccessful()) {
                            final ListView accountDetailsList  = (ListView) rootView.findViewById(R.id.listview);
                            // The adapter shares list with the fragment, so callApi2 only has to
                            // notify it.
                            adapter = new SaveEvaluationAdapter(rootView.getContext(), list, RevisionFragment.this);
                            accountDetailsList.setAdapter(adapter);

                        }

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Evaluation>> call, Throwable t) {

                }

            });

        } catch (Exception e) {
        }
    }

}
