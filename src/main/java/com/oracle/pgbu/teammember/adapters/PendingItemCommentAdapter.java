/*
 * Lists the comment text of pending items, one row per PendingItemBean. Each bind parses the
 * bean's task JSON as an object and copies the value of its commentText key into the row's
 * TextView. The activity only supplies the layout inflater.
 */
package com.oracle.pgbu.teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.heapanalytics.android.internal.HeapInternal;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.beans.PendingItemBean;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class PendingItemCommentAdapter extends  BaseAdapter {
   
	static class PendingViewHolder {
        TextView comments;
    }
    
	/**
	 * Held by reference, not copied; the list's order is the row order.
	 */
	ArrayList<PendingItemBean> pendingItem_comments;
    private LayoutInflater inflater = null;

   
    public PendingItemCommentAdapter(ArrayList<PendingItemBean> pendingItem_comments, String taskid, Activity activity) {
    
        this.pendingItem_comments = pendingItem_comments;
        inflater = (LayoutInflater)activity.
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
    
    	return pendingItem_comments.size();
    }

    @Override
    public PendingItemBean getItem(int position) {
        return pendingItem_comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(int position, View vi, ViewGroup parent) {
    	 
		PendingViewHolder holder;
        if(vi==null){
        	holder = new PendingViewHolder();
            // Uses the same single-TextView row layout as the documents and child-data adapters.
            vi = inflater.inflate(R.layout.pendingitem_list_documents, null);
            TextView comments = (TextView)vi.findViewById(R.id.name); 
            holder.comments = comments; 
            vi.setTag(holder);
            
            
        }
        else {
        	
        	holder = (PendingViewHolder)vi.getTag();
        }
        

        final PendingItemBean pendingItemBean = getItem(position);
        pendingItemBean.getTaskJson();
        try {
    		// The task JSON must be an object; an array or malformed text throws, the stack trace
    		// is printed, and the row's text stays unchanged.
    		JSONObject jsonObject =new JSONObject(pendingItemBean.getTaskJson()); 
    		Iterator<?> keys = jsonObject.keys();
    		while (keys.hasNext()){
    			String key = (String)keys.next();
    			// Only the commentText value is shown; if the key is absent the text stays
    			// unchanged.
    			if ( key.equals("commentText")){
    				HeapInternal.suppress_android_widget_TextView_setText(holder.comments, jsonObject.getString(key));
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	} 
        
        return vi;
        
       }
    
}
