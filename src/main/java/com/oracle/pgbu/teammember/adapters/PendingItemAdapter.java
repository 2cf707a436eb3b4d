/*
 * Lists pending items grouped into rows, putting entries whose first pending item has a non-empty
 * resubmitComment in its task JSON ahead of the others, with each group under a title. The
 * constructor sorts the map's entries once into mDataRejected and mDataNormal. getCount and
 * getItem treat those two lists as one sequence, rejected entries first, and getView places the
 * group titles by position. A row shows the activity name from the task DAO, or the name stored
 * with the item, plus an error icon when the first item has an error message. Tapping that icon
 * opens a dialog whose retry starts a resync of the task through NetworkConnectivityIntentService
 * when the network is up.
 */
package com.oracle.pgbu.teammember.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.heapanalytics.android.internal.HeapInternal;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.beans.PendingItemBean;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.services.NetworkConnectivityIntentService;
import com.oracle.pgbu.teammember.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingItemAdapter extends BaseAdapter {
    /**
     * Row views plus the progress bar's visibility as inflated, used to reset the bar when the
     * view is recycled.
     */
    static class PendingItemViewHolder {
		TextView taskname;
        ImageView error;
        TextView taskTitle;
    	ProgressBar progressBar;
    	int progressBarVisibility;
        
    }
	private Activity activity;
    private LayoutInflater inflater =null;
    /**
     * Each entry becomes one row; the LinkedHashMap's iteration order fixes the row order within
     * each group.
     */
    private LinkedHashMap<String, ArrayList<PendingItemBean>> hashmap = new LinkedHashMap<String, ArrayList<PendingItemBean>>();
    /**
     * Raw lists of Map.Entry objects; getItem casts them back.
     */
    ArrayList mDataNormal = new ArrayList();
    ArrayList mDataRejected= new ArrayList();
    
    
    public PendingItemAdapter( Activity activity, LinkedHashMap<String, ArrayList<PendingItemBean>> task_hashmap) {
    	 this.activity= activity;
         this.hashmap = task_hashmap;
         // The try is inside the loop, so a JSONException leaves only that entry in neither
         // group.
        	 for (Map.Entry<String, ArrayList<PendingItemBean>> entry : hashmap.entrySet()) {
        	      try {
        	        // only the first pending item of each task decides its group
        	        Iterator<PendingItemBean> iterator = entry.getValue().iterator();
        	        if (iterator.hasNext()) {
        	        	PendingItemBean pendingItemBean = iterator.next();
        	  				JSONArray taskJsonArray = null;
        	  				JSONObject taskJsonObject = null;
        	                
        	                // Task JSON is either a single object or an array; for an array only
        	                // element 0 is checked.
        	                if ( pendingItemBean.getTaskJson().startsWith("{")) {
        		        		 taskJsonObject = new JSONObject(pendingItemBean.getTaskJson());
        		        		 // optString returns an empty string for a missing key, so an
        		        		 // absent or empty resubmitComment sends the entry to the normal
        		        		 // group.
        		        		 if (taskJsonObject.optString("resubmitComment") != null && !"".equalsIgnoreCase(taskJsonObject.optString("resubmitComment"))){
        		 		       		 mDataRejected.add(entry);
        		 		       	 } else {
        		 		       		 mDataNormal.add(entry);
        		 		       	 }	        	        	 

        	                } else {
        	                	 taskJsonArray = new JSONArray(pendingItemBean.getTaskJson());
        	                	 if (taskJsonArray.optJSONObject(0).optString("resubmitComment") != null && !"".equalsIgnoreCase(taskJsonArray.optJSONObject(0).optString("resubmitComment"))) {
        		 		       		 mDataRejected.add(entry);
        		 		       	 } else {
        		 		       		 mDataNormal.add(entry);
        		 		       	 }	        	        	 
        	                }
        	        }
        	      } catch (JSONException e) {
        	          e.printStackTrace();
        	      }
        	 }
         
        
        // Each instance keeps the inflater of its own activity.
        inflater = ( LayoutInflater)activity.
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One row per grouped entry; the group titles are drawn inside ordinary rows and are not
        // counted separately.
        return mDataRejected.size() + mDataNormal.size();
    }

   

    @Override
    public Map.Entry<String, ArrayList<PendingItemBean>> getItem(int position) {
    	// With 2 rejected and 3 normal entries, position 1 is mDataRejected[1] and position 3 is
    	// mDataNormal[3 - 2], that is mDataNormal[1].
    	if (position < mDataRejected.size()) {
    		return (Map.Entry<String, ArrayList<PendingItemBean>>) mDataRejected.get(position);
    	} else {
    		return (Map.Entry<String, ArrayList<PendingItemBean>>) mDataNormal.get(position - mDataRejected.size());
    	}
    }

    

    @Override
    public long getItemId(int position) {
        // Row ids are not used; every row reports 0.
        return 0;
    }
    
	@Override
    public View getView(int position, View vi, ViewGroup parent) {
   	 final PendingItemViewHolder holder ;
        if(vi==null){
       	 
       	 holder = new PendingItemViewHolder();

        vi = inflater.inflate(R.layout.pendingitem_list_row, null);
        TextView taskname = (TextView)vi.findViewById(R.id.taskName);  
        ImageView error = (ImageView)vi.findViewById(R.id.erroricon);  
    	ProgressBar progressBar = (ProgressBar) vi.findViewById(R.id.progressBar);
        TextView taskTitle= (TextView) vi.findViewById(R.id.taskTitle);		
        
        holder.taskname=taskname;
        holder.error = error;
        holder.progressBar = progressBar;
        // Records the bar's visibility from the layout, before a retry can change it.
        holder.progressBarVisibility = progressBar.getVisibility();
        holder.taskTitle = taskTitle;
        vi.setTag(holder);
        }
    	else {
    		holder=(PendingItemViewHolder)vi.getTag();
    		// Restores that visibility, so a spinner that retry showed for one task does not carry
    		// over to the task this view now shows.
    		holder.progressBar.setVisibility(holder.progressBarVisibility);
    	}

    	
        // With 2 rejected entries, position 0 shows the rejected title and position 2 the my-tasks
        // title. With none, position 0 equals the rejected size and shows only the my-tasks title.
        // GONE on all other rows hides a title left over from recycling.
        if (position == 0 && mDataRejected.size() > 0) {
    		holder.taskTitle.setVisibility(View.VISIBLE);
    		HeapInternal.suppress_android_widget_TextView_setText(holder.taskTitle, R.string.rejected_status);
    	} else if ( position == mDataRejected.size()) {
    		holder.taskTitle.setVisibility(View.VISIBLE);
    		HeapInternal.suppress_android_widget_TextView_setText(holder.taskTitle, R.string.my_tasks);
    	} else {
    		holder.taskTitle.setVisibility(View.GONE);
    	}
    	
     
    	  final Map.Entry<String, ArrayList<PendingItemBean>> entry = getItem(position);
    
    	  // Entries with no items never enter either group, so index 0 exists; this first item
    	  // stands for the row, as it did in the grouping.
    	  final PendingItemBean pendingItem = entry.getValue().get(0);

    	// Prefers the activity name from the local task DAO, looked up by task id and associated
    	// object id, and falls back to the name saved with the pending item when no task is found.
    	BaseTask task = TeamMemberApplication.getApplicationFactory().getTaskDAO().readactivityObjectId(pendingItem.getTaskId(), pendingItem.associatedObjectId);
    	if (task != null) {
    		HeapInternal.suppress_android_widget_TextView_setText(holder.taskname, task.getActivityName());

    	} else {
    		HeapInternal.suppress_android_widget_TextView_setText(holder.taskname, pendingItem.getTaskName());
    	}

    	
     	// The icon and its click handler are set only when the first item has an error message.
     	if (pendingItem.getErrormsg() != null) {
     		holder.error.setVisibility(View.VISIBLE);
     		holder.error.setOnClickListener(new View.OnClickListener() {
     			@Override
                public void onClick(View v) {
     				HeapInternal.capture_android_view_View_OnClickListener_onClick(v);
     				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
     				// The message is the localized error prefix followed by the item's error text.
     				builder.setMessage(activity.getString(R.string.error_string) + pendingItem.getErrormsg())
     				.setTitle(R.string.sync_error).setCancelable(true)
     				.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
     					@Override
     					public void onClick(DialogInterface dialog, int id) {
     						HeapInternal.capture_android_content_DialogInterface_OnClickListener_onClick(dialog, id);
     						// Online, it shows the row's progress bar and starts the service with
     						// action pendingitem.resync and the task id as the taskid extra;
     						// offline it only shows a toast.
     						if (NetworkUtils.networkAvailable()) {
     							holder.progressBar.setVisibility(View.VISIBLE);
     							Intent intentservice = new Intent (activity, NetworkConnectivityIntentService.class );
     							intentservice.setAction("pendingitem.resync");
     							intentservice.putExtra("taskid", pendingItem.getTaskId());
     							activity.startService(intentservice);
     						} else {
     							Toast.makeText(activity, R.string.assign_task_offline_msg, Toast.LENGTH_SHORT).show();
     						}
     					}
     				})
     				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
     					@Override
     					public void onClick(DialogInterface dialog, int id) {
     						HeapInternal.capture_android_content_DialogInterface_OnClickListener_onClick(dialog, id);
     					}
     				});

     				AlertDialog errAlert = builder.create();
     				errAlert.show();
     			}
     		});
     	} else {
     		// a recycled row must not keep the error icon of another task
     		holder.error.setVisibility(View.GONE);
     	}
       
    return vi;
   }
  
}
