/*
 * Lists pending-item documents by file name: each bean's task JSON field holds a file path, and
 * the row shows only the last segment of that path. Rows reuse a one-TextView holder, and the list
 * is held by reference, so its order is the row order.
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

import java.io.File;
import java.util.ArrayList;

public class PendingItemDocumentsAdapter extends  BaseAdapter {
   
	 static class PendingViewHolder {
	        TextView documentname;
	    }
	ArrayList<PendingItemBean> pendingItem_documents;
	private LayoutInflater inflater = null;
   
    public PendingItemDocumentsAdapter(ArrayList<PendingItemBean> pendingItem_documents, Activity activity) {
    	this.pendingItem_documents = pendingItem_documents;
         inflater = (LayoutInflater)activity.
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return pendingItem_documents.size();
    }

    @Override
    public PendingItemBean getItem(int position) {
        return pendingItem_documents.get(position);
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
            vi = inflater.inflate(R.layout.pendingitem_list_documents, null);
            TextView documentname = (TextView)vi.findViewById(R.id.name); 

            holder.documentname = documentname;
            vi.setTag(holder);
        }
        else {
        	
        	holder = (PendingViewHolder)vi.getTag();
        }
        
        final PendingItemBean pendingItemBean = getItem(position);
        String text = pendingItemBean.getTaskJson();
		// File.getName returns the part after the last separator, so "/sdcard/docs/plan.pdf" shows
		// "plan.pdf" and a path without separators shows unchanged; the name is also written to
		// standard output.
		File f = new File(text);
		System.out.println(f.getName());
		HeapInternal.suppress_android_widget_TextView_setText(holder.documentname, (CharSequence)f.getName());
		return vi;
    
	}
}
