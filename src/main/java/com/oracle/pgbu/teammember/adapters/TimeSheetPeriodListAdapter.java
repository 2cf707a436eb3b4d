/*
 * Renders timesheet periods as rows showing a period label and its status, taken from two parallel
 * arrays at the same index.
 */
package com.oracle.pgbu.teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.heapanalytics.android.internal.HeapInternal;
import com.oracle.pgbu.teammember.R;

public class TimeSheetPeriodListAdapter extends ArrayAdapter<String> {
	String[] period;
	String[] status;
	Context context;

	/**
	 * The row count comes from Periodtext passed to the super constructor, so status needs at
	 * least as many entries or getView throws ArrayIndexOutOfBoundsException.
	 */
	public TimeSheetPeriodListAdapter(Activity context, String[] Periodtext, String[] status) {
		super(context, R.layout.timesheet_period_list, Periodtext);
		this.period = Periodtext;
		this.status = status;
		this.context = context;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimesheetPeriodListViewHolder holder;
		View rowView = convertView;
		// Inflates and caches the two TextViews only for a new row; recycled rows reuse the holder
		// from the tag and just get new text.
		if (rowView == null){
			holder = new TimesheetPeriodListViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
				        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.timesheet_period_list, null, true);
				TextView periodTime = (TextView) rowView.findViewById(R.id.periodTime);
				TextView timeSheetstatus = (TextView) rowView.findViewById(R.id.timeSheetstatus);
				holder.textView1 = periodTime;
				holder.textView2 = timeSheetstatus;
				rowView.setTag(holder);
		}else{
			holder = (TimesheetPeriodListViewHolder) rowView.getTag();
		}
		// Text is set on every call, including for recycled rows, so values left from a previous
		// position are overwritten.
		HeapInternal.suppress_android_widget_TextView_setText(holder.textView1, period[position]);
		HeapInternal.suppress_android_widget_TextView_setText(holder.textView2, status[position]);
		return rowView;
	}

	static class TimesheetPeriodListViewHolder {
		TextView textView1;
		TextView textView2;
	}



}
