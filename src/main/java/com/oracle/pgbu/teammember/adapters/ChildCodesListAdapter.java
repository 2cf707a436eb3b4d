/*
 * Lists code values for the ActivityCodeDetails screen, with a "none" entry placed first. Each row
 * shows a value and its description. An arrow image appears only for values that have child
 * values, and tapping it calls the activity's rePopulateView with the row position. Position 0 is
 * the blank entry, and the set's values start at 1.
 */
package com.oracle.pgbu.teammember.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.heapanalytics.android.internal.HeapInternal;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.ActivityCodeDetails;
import com.oracle.pgbu.teammember.model.Code.CodeValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ChildCodesListAdapter extends BaseAdapter{
	
	private ActivityCodeDetails activity;
	/**
	 * Starts empty and is replaced in the constructor by a copy of the set, in the set's iteration
	 * order.
	 */
	private List<CodeValue> listData=Collections.emptyList();
	private static LayoutInflater inflater=null;
	
	public ChildCodesListAdapter(ActivityCodeDetails codeDetailsActivity, Set<CodeValue> codeValues){
		this.activity=codeDetailsActivity;		
		this.listData=new ArrayList<CodeValue>(codeValues);
		// The blank entry holds only the localized none text as its value. Inserting it at index 0
		// shifts every real value down one position.
		CodeValue blankCodeValue = new CodeValue();
		blankCodeValue.setValue(String.valueOf(activity.getText(R.string.none)));
		listData.add(0,blankCodeValue);
        // Static inflater, shared across instances and replaced by each constructor.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {		
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChildCodesListViewHolder viewHolder;
		
		// Rows are inflated once and their views cached in a holder on the tag; recycled rows
		// reuse it.
		if(convertView==null){
			viewHolder=new ChildCodesListViewHolder();			
			convertView = inflater.inflate(R.layout.childcodes_list_row, null);
			final TextView childCodeValueView=(TextView)convertView.findViewById(R.id.childCodeName);
			final TextView childCodeDescView=(TextView)convertView.findViewById(R.id.childCodeDesc);
			final ImageView image =(ImageView)convertView.findViewById(R.id.imageGoNext);
			viewHolder.childCodeDescView=childCodeDescView;
			viewHolder.childCodeValueView=childCodeValueView;
			viewHolder.image=image;
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ChildCodesListViewHolder) convertView.getTag();
		}	
		final CodeValue childCodeValue= listData.get(position);
		// Visibility is set in both directions because a recycled row keeps the previous row's
		// visibility.
		if(childCodeValue.hasChildCodeValue()==false){
			viewHolder.image.setVisibility(View.GONE);
		}else{
			viewHolder.image.setVisibility(View.VISIBLE);
		}
		HeapInternal.suppress_android_widget_TextView_setText(viewHolder.childCodeValueView, childCodeValue.getValue());
		HeapInternal.suppress_android_widget_TextView_setText(viewHolder.childCodeDescView, childCodeValue.getDescription());
		
		//Listener on Image		
		viewHolder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HeapInternal.capture_android_view_View_OnClickListener_onClick(v);
				// A new listener is attached on every bind and captures this row's position, so a
				// recycled view reports its current index.
				activity.rePopulateView(position);
			}
		});		
		return convertView;
	}	
	/**
	 * Views of one code-value row, cached in the row's tag by getView.
	 */
	static class ChildCodesListViewHolder{
		TextView childCodeValueView;
		TextView childCodeDescView;
		ImageView image;
	}
}
