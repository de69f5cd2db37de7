/*
 * Shows a student's inbox for one class as a list that grows by one page of 20 messages at a time,
 * and opens a message when it is tapped. callApi fetches page 0, builds the MailboxAdapter over
 * the shared list and installs the click handler. After that, onMethodCallback, the
 * AdapterCallback hook handed to that adapter, asks callApi2 for each following page; callApi2
 * appends to the same list and only notifies the adapter. pageIndex is the page asked for and
 * loadedPageIndex the last page stored, and they match only while no page is in flight. A trailing
 * row whose paging value is "loader" stands for pages not yet fetched, and each new page replaces
 * it.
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
import com.zalnetor.halgat.adapter.MailboxAdapter;
import com.zalnetor.halgat.model.Message;
import com.zalnetor.halgat.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentInboxFragment extends Fragment  implements AdapterCallback{
    View rootView;
   
    /**
     * Rows for the list view: every stored page's messages in order, plus a loader row at the end
     * while more pages exist. The adapter and the click handler read this same object, so it is
     * cleared and refilled but never reassigned.
     */
    ArrayList<Message> list=new ArrayList<Message>();

    int pageIndex = 0;
	int pageSize = 20;
	/**
	 * Highest page index the service reports in the X-Page-Max-Index header; a loader row is kept
	 * only while it is above pageIndex.
	 */
	int pageNumber = 0;
	/**
	 * -1 means no page has been stored yet. Because it then differs from pageIndex 0,
	 * onMethodCallback asks for nothing until the first page lands.
	 */
	int loadedPageIndex=-1;
	MailboxAdapter adapter=null;
	String classId = "";
	String studentId = "";
	String teacherId = "";
	public StudentInboxFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	try {
			rootView = inflater.inflate(R.layout.list_mail_frag, container, false);

			// The fragment object can outlive its view, so paging state left over from an earlier
			// view is reset before page 0 is asked for again.
			pageIndex = 0;
			pageSize = 20;
			pageNumber = 0;
			loadedPageIndex=-1;
			adapter=null;

			try {
				// With no arguments set, this throws and the catch ignores it, so the ids keep
				// their current values, which are blank on first creation.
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
    	// Trace: once page 0 is stored, loadedPageIndex and pageIndex are both 0, so this moves
    	// pageIndex to 1 and calls callApi2. Further calls are ignored until page 1 lands
    	// (loadedPageIndex becomes 1) or fails (pageIndex falls back to 0).
    	try {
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
			// call holds only the newest request, so that is the one cancelled here.
			if(call!=null) {
				call.cancel();
			}
		} catch (Exception e) {
		}
		
	}
    Call<ArrayList<Message>> call;
    public void callApi2(){
    	try {
			call=App.findStudentInboxMessages(rootView.getContext()).findStudentInboxMessages(classId,studentId,pageIndex,pageSize,"-date");
			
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

				    	// Removing the last row first keeps the previous page's loader row from
				    	// ending up between two pages; a new loader, if needed, goes after the new
				    	// messages.
				    	loadedPageIndex=loadedPageIndex+1;
				    	if(list.size()>0) {
				    		list.remove(list.size()-1);
				    	}
						list.addAll(listValues);
						pageNumber=Integer.parseInt(maxIndex);
						// Example: a header of 3 after page 1 keeps a loader row, since pages 2
						// and 3 remain; after page 3, none is added.
						if (pageNumber>pageIndex) {
							Message loaderItem = new Message();
							loaderItem.setPagingValue("loader");
							list.add(loaderItem);
						}
			        	if(response.isSuccessful()) {
			        		// The adapter built in callApi already reads list, so a notify is
			        		// enough to show the new rows.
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
			// Asks for page 0, since onCreateView and refresh both reset pageIndex before calling
			// this.
			call=App.findStudentInboxMessages(rootView.getContext()).findStudentInboxMessages(classId,studentId,pageIndex,pageSize,"-date");
			final AdapterCallback callback=this;
			call.enqueue(new Callback<ArrayList<Message>>() {
				@Override
			    public void onResponse(Call<ArrayList<Message>> call, Response<ArrayList<Message>> response) {
			        try {
			        	// Prints the page body as JSON to standard output before using it.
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
							// A new adapter and click listener are set on each first-page load, so
							// after refresh the list view moves from the emptied old adapter to
							// this one.
							ListView accountDetailsList = (ListView)rootView.findViewById(R.id.listview);
						    adapter = new MailboxAdapter(rootView.getContext(),list,callback);
						    accountDetailsList.setAdapter(adapter);
						    
						    accountDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
										        @Override
										        public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
										        	try {
														// The tapped position is used directly as the list
														// index; a tap on the loader row does nothing.
														Message item=list.get(i);
										        		if (item.getPagingValue()!=null && item.getPagingValue().trim().equals("loader")) {
										        		}else {
										        			Intent intent = new Intent(rootView.getContext(), DetailsStudentActivity.class);
										        			intent.putExtra("classId", classId);
										        			intent.putExtra("studentId", studentId);
									            			intent.putExtra("messageId", item.getMessageId());
									            			intent.putExtra("senderId", item.getSenderId());
									            			intent.putExtra("replyTo", item.getReplyTo());
															// SimpleDateFormat without a locale formats with the
															// device's default locale; the details screen
															// receives the date only as this text.
															String dateString = new SimpleDateFormat("yyyy-MM-dd").format(item.getDate());
															intent.putExtra("date", dateString);
									            			intent.putExtra("subject", item.getSubject());
									            			intent.putExtra("body", item.getMessage());
									            			intent.putExtra("senderName", item.getSenderName());
															startActivity(intent); 

															// Marked read on the device at once. The server
															// update below runs in the background and both of
															// its answers are ignored, so the local mark stays
															// whether or not the server accepts it.
															item.setIsRead("Y");
															adapter.notifyDataSetChanged();

								        					Call<User> call2;
									    					// The update is keyed by the item's id, while the
									    					// details screen was given its messageId.
									    					call2=App.updateMessage(rootView.getContext()).updateMessage(item.getId());
									    					call2.enqueue(new Callback<User>() {
									    						@Override
									            				public void onResponse(Call<User> call, Response<User> response) {
									    						}
									    						@Override
									    						public void onFailure(Call<User> call, Throwable t) {
									    						}
									    					});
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
