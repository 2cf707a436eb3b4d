/*
 * Shows the TaskStep list of a StepsActivity as rows with a name, a locale-formatted percent
 * complete and a checkbox. The positions of checked rows are kept in checkedList. When the first
 * box is checked or the last one cleared, the activity is told to show or hide delete, and each
 * click refreshes its options menu.
 */
package com.oracle.pgbu.teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.StepsActivity;
import com.oracle.pgbu.teammember.model.TaskStep;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class StepsAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private StepsActivity activity;
	private List<TaskStep> listData = Collections.emptyList();
	/**
	 * Holds row positions, not steps, so the entries stay meaningful only while listData keeps its
	 * order and size.
	 */
	private List<Integer> checkedList = new LinkedList<Integer>();
	private boolean allowAddRemoveSteps = false;

	private java.text.NumberFormat nf = java.text.NumberFormat
			.getInstance(Resources.getSystem().getConfiguration().locale);

	public StepsAdapter(Activity stepsactivity, List<TaskStep> stepList,
			boolean allowAddRemoveSteps) {
		activity = (StepsActivity) stepsactivity;
		listData = stepList;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.allowAddRemoveSteps = allowAddRemoveSteps;
	}

	public List<Integer> getCheckedList() {
		return checkedList;
	}

	public int getCount() {
		return listData.size();
	}

	public TaskStep getItemData(int position) {
		return listData.get(position);
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		TaskStep taskStep = listData.get(position);
		StepsViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new StepsViewHolder();
			convertView = inflater.inflate(R.layout.step_list_layout, null);
			TextView stepName = (TextView) convertView
					.findViewById(R.id.stepName);
			TextView percentComplete = (TextView) convertView
					.findViewById(R.id.percentComplete);
			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.checkedStep);

			viewHolder.name = stepName;
			viewHolder.checkbox = checkBox;
			viewHolder.percent = percentComplete;

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (StepsViewHolder) convertView.getTag();
		}

		viewHolder.name.setText(taskStep.getName());
		viewHolder.percent.setText(nf.format(taskStep.getPercentCompleteAsPercentage().intValue()) + "%");

		// The flag is fixed for the adapter's life, so once a checkbox is set GONE it never needs
		// to be made visible again.
		if (allowAddRemoveSteps == false) {
			viewHolder.checkbox.setVisibility(View.GONE);
		}

		// Recycled rows reuse CheckBox views, so the checked state is restored from checkedList
		// for this position.
		viewHolder.checkbox.setChecked(checkedList.contains(position));

		// The listener is replaced on every bind so it captures this row's position and not the
		// one the recycled view last showed.
		viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked()) {
					// An empty list before the add means this is the first checked step, so delete
					// becomes available.
					if (checkedList.size() == 0) {
						activity.setShowDelete(true);
					}
					checkedList.add(position);
				} else {
					// The position needs to be converted to an Object before
					// removal or it will be treated as an index
					checkedList.remove((Integer) position);
					if (checkedList.size() == 0) {
						activity.setShowDelete(false);
					}
				}
				activity.invalidateOptionsMenu();
			}
		});
		
		// Built from the text just set, followed by the double-tap and checkbox hints, so a screen
		// reader announces the name, the percentage and how to check the step.
		convertView.setContentDescription(
				MessageFormat.format((String) activity.getResources().getText(R.string.step_name_complete), viewHolder.name.getText(), viewHolder.percent.getText())
				+ (String) activity.getResources().getText(R.string.double_tap)
				+ (String) activity.getResources().getText(R.string.check_box));

		return convertView;
	}

	static class StepsViewHolder {
		TextView name;
		TextView percent;
		CheckBox checkbox;
	}
}
