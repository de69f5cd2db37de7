/*
 * Lists the messages a student sent in one class, 20 per page, and opens one when it is tapped.
 * callApi loads page 0 and sets up the OutboxAdapter and click handler over the shared list.
 * Afterwards, each call to onMethodCallback, the AdapterCallback hook given to the adapter,
 * requests the next page through callApi2, which appends to the list and notifies the adapter.
 * pageIndex names the page requested and loadedPageIndex the last page stored, and a new request
 * goes out only when they match. A final row with paging value "loader" stands for pages not yet
 * fetched; unlike the inbox lists, a tap here sends nothing to the server.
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

import com.google.gson.Gson;
import com.zalnetor.halgat.AdapterCallback;
import com.zalnetor.halgat.App;
import com.zalnetor.halgat.R;
import com.zalnetor.halgat.activity.DetailsStudentActivity;
import com.zalnetor.halgat.adapter.OutboxAdapter;
import com.zalnetor.halgat.model.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentOutboxFragment extends Fragment implements AdapterCallback{
    View rootView;
    
    /**
     * Messages of every stored page in order, followed by a loader row while more pages exist. The
     * adapter and the click handler share this object, so it is only cleared and refilled.
     */
    ArrayList<Message> list=new ArrayList<Message>();
    
    int pageIndex = 0;
	int pageSize = 20;
	/**
	 * Highest page index reported in the X-Page-Max-Index header; compared with pageIndex to
	 * decide whether a loader row follows the new page.
	 */
	int pageNumber = 0;
	String classId = "";
	String studentId = "";
	/**
	 * Starts at -1, so onMethodCallback can't fire a request before page 0 has been stored.
	 */
	int loadedPageIndex=-1;
	OutboxAdapter adapter=null;
	String teacherId = "";
	
	public StudentOutboxFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	try {
			rootView = inflater.inflate(R.layout.list_mail_frag, container, false);

			// The fragment can outlive its view, so paging state from an earlier view is reset
			// here.
			pageIndex = 0;
			pageSize = 20;
			pageNumber = 0;
			loadedPageIndex=-1;
			adapter=null;
			
			try {
								// If no arguments were set, the exception is swallowed and the ids
								// keep their current values.
								Bundle bundle = this.getArguments();
				    	classId = bundle.getString("classId", "");
				    	studentId = bundle.getString("studentId", "");
			} catch (Exception e) {
			}
	    	
	    	list.clear();
	    	callApi();
	    	return rootView;
		} catch (Exception e) {
		}
        return null;
    }
    public void refresh(){
	   	try {
			// A page still on its way belongs to the old list, so it is cancelled.
			if(call!=null) {
				call.cancel();
			}
			pageIndex = 0;
			pageSize = 20;
			pageNumber = 0;
			loadedPageIndex=-1;
	    	
	    	list.clear();
			// The list view still holds the old adapter until the new one is set.
			if(adapter!=null) {
				adapter.notifyDataSetChanged();
			}
			adapter=null;
	    	callApi();
		} catch (Exception e) {
		}

   	
   }
    @Override
	public void onResume() {
		super.onResume();
		
	}
    @Override
    public void onMethodCallback() {
    	try {
			// Example: after page 2 is stored, both indexes are 2, so page 3 is requested. Calls
			// arriving while page 3 is in flight see 2 against 3 and are dropped.
			if(loadedPageIndex==pageIndex) {
				pageIndex=pageIndex+1;
		    	callApi2();
			}
		} catch (Exception e) {
		}
    }
    @Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Cancels the newest request only, the one held in call.
			if(call!=null) {
				call.cancel();
			}
		} catch (Exception e) {
		}
		
	}
    Call<ArrayList<Message>> call;
    public void callApi2(){
    	try {
			call=App.findStudentOutboxMessages(rootView.getContext()).findStudentOutboxMessages(classId,studentId,pageIndex,pageSize,"-date");
			
			call.enqueue(new Callback<ArrayList<Message>>() {
				@Override
			    public void onResponse(Call<ArrayList<Message>> call, Response<ArrayList<Message>> response) {
			        try {
			        	ArrayList<Message> listValues=response.body();
			        	String maxIndex=response.headers().get("X-Page-Max-Index");
			        	// An error answer has no body, and a page without the header can't be
			        	// placed: the list stays, and the loader row asks again when next shown.
			        	if(listValues==null || maxIndex==null) {
			        		pageIndex=loadedPageIndex;
			        		return;
			        	}

				    	loadedPageIndex=loadedPageIndex+1;
				    	// The old last row is removed before the new messages go in, so a loader
				    	// row from the previous page doesn't stay between pages.
				    	if(list.size()>0) {
				    		list.remove(list.size()-1);
				    	}
						list.addAll(listValues);
						pageNumber=Integer.parseInt(maxIndex);
						// Example: header 4 after page 2 adds a loader row, while header 2 after
						// page 2 adds none, since no pages remain.
						if (pageNumber>pageIndex) {
							Message loaderItem = new Message();
							loaderItem.setPagingValue("loader");
							list.add(loaderItem);
						}
			        	if(response.isSuccessful()) {
			        		// The list view already uses the adapter from callApi, which reads
			        		// list, so notifying it is enough.
			        		adapter.notifyDataSetChanged();
			        	}
			    	} catch (Exception e) {
					}
				
			        
			    }
			
			    @Override
			    public void onFailure(Call<ArrayList<Message>> call, Throwable t) {
			    	// The page is asked for again when the loader row is next shown. A cancelled
			    	// call belongs to a list that was refreshed or closed.
			    	if(!call.isCanceled()) {
			    		pageIndex=loadedPageIndex;
			    	}
			    }
			});
		} catch (Exception e) {
		}
	
    }       
    public void callApi(){
    	try {
			// Fetches page 0; both callers reset pageIndex to 0 first.
			call=App.findStudentOutboxMessages(rootView.getContext()).findStudentOutboxMessages(classId,studentId,pageIndex,pageSize,"-date");
			final AdapterCallback callback=this;
			call.enqueue(new Callback<ArrayList<Message>>() {
				@Override
			    public void onResponse(Call<ArrayList<Message>> call, Response<ArrayList<Message>> response) {
			        try {
			        	// Writes the body as JSON to standard output before the page is stored.
			        	Gson gson = new Gson(); 
					    String json1 = gson.toJson(response.body()); 
					    System.out.println("scas "+json1);
			        	ArrayList<Message> listValues=response.body();
				    	loadedPageIndex=loadedPageIndex+1;
				    	if(list.size()>0) {
				    		list.remove(list.size()-1);
				    	}
						list.addAll(listValues);
						pageNumber=Integer.parseInt(response.headers().get("X-Page-Max-Index"));
						if (pageNumber>pageIndex) {
							Message loaderItem = new Message();
							loaderItem.setPagingValue("loader");
							list.add(loaderItem);
						}
			        	if(response.isSuccessful()) {
							// Each first-page load sets a fresh adapter and click listener,
							// replacing any left from before a refresh.
							ListView accountDetailsList = (ListView)rootView.findViewById(R.id.listview);
						    adapter = new OutboxAdapter(rootView.getContext(),list,callback);
						    accountDetailsList.setAdapter(adapter);
						    
						    accountDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
										        @Override
										        public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
										        	try {
														// The position indexes list directly; the loader row
														// is skipped.
														Message item=list.get(i);
										        		if (item.getPagingValue()!=null && item.getPagingValue().trim().equals("loader")) {
										        		}else {
										        			Intent intent = new Intent(rootView.getContext(), DetailsStudentActivity.class);
										        			intent.putExtra("classId", classId);
										        			intent.putExtra("studentId", studentId);
									            			intent.putExtra("messageId", item.getMessageId());
															// For a sent message the other party is the
															// receiver, so the receiver's id and name go under
															// the "senderId" and "senderName" keys that the
															// details screen reads.
															intent.putExtra("senderId", item.getReceiverId());
															intent.putExtra("replyTo", item.getReplyTo());
															// Formatted with the device's default locale, since
															// no locale is given.
															String dateString = new SimpleDateFormat("yyyy-MM-dd").format(item.getDate());
															intent.putExtra("date", dateString);
									            			intent.putExtra("subject", item.getSubject());
									            			intent.putExtra("body", item.getMessage());
															intent.putExtra("senderName", item.getReceiverName());
															startActivity(intent); 
										        		}
													} catch (Exception e) {
													}
										        }
											  });
			        	}
			    	} catch (Exception e) {
					}
			    }
			
			    @Override
			    public void onFailure(Call<ArrayList<Message>> call, Throwable t) {
			
			    }
			});
		} catch (Exception e) {
		}
	
    }       
}
