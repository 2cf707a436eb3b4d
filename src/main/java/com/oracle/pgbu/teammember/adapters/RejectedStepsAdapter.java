/*
 * Lists a task's steps on the rejected-steps screen, showing each step's name and whole percent
 * complete and giving each row an accessibility description. The hosting activity must be a
 * RejectedStepsActivity, because the constructor casts to it. Checkbox clicks add or remove the
 * row's position in checkedList and tell the activity to show or hide its delete action and
 * rebuild its options menu. getView hides each row's checkbox, so those clicks depend on the
 * checkbox being shown elsewhere.
 */
package com.oracle.pgbu.teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.RejectedStepsActivity;
import com.oracle.pgbu.teammember.model.TaskStep;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

/**
 * Adapter class for Rejected Steps List
 *
 */
public class RejectedStepsAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<TaskStep> listData = Collections.emptyList();
	/**
	 * Positions of checked rows. A position is added on check and removed by value on uncheck;
	 * entries are not adjusted when setListData replaces the list.
	 */
	private List<Integer> checkedList = new LinkedList<Integer>();
	private RejectedStepsActivity activity;
	private boolean allowAddRemoveSteps = false;
	private final JSONArray rejectionCommentStepsJSONArray;
	
	public RejectedStepsAdapter(Activity activity, List<TaskStep> listData, boolean allowAddRemoveSteps, JSONArray rejectionCommentStepsJSONArray) {
		// Throws ClassCastException if the activity is not a RejectedStepsActivity.
		this.activity = (RejectedStepsActivity) activity;
		this.listData = listData;
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.allowAddRemoveSteps = allowAddRemoveSteps;
		this.rejectionCommentStepsJSONArray = rejectionCommentStepsJSONArray;
	}

	public List<Integer> getCheckedList() {
		return checkedList;
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	public List<TaskStep> getListData() {
		return this.listData;
	}
	
	public void setListData(List<TaskStep> listData) {
		// Swaps the list without notifying observers.
		this.listData = listData;
	}
	
	public TaskStep getItemData(int position) {
		return listData.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	/**
	   * This method populates the respective views corresponding to the steps
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TaskStep step = listData.get(position);
		final StepsViewHolder viewHolder;
		// reuse views
		if (convertView == null) {
			viewHolder = new StepsViewHolder();
			convertView = inflater.inflate(R.layout.step_list_layout, null);

			// configure view holder
			TextView name = (TextView) convertView.findViewById(R.id.stepName);
			TextView percent = (TextView) convertView.findViewById(R.id.percentComplete);
			TextView rejectionCommentTxt = (TextView) convertView.findViewById(R.id.rejectionCommentTxt);
			CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkedStep);

			viewHolder.name = name;
			viewHolder.checkbox = checkbox;
			viewHolder.rejectionCommentTxt = rejectionCommentTxt;
			viewHolder.percent = percent;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (StepsViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(step.getName());
		// intValue drops any fraction, e.g. a value of 66.7 is shown as "66%".
		viewHolder.percent.setText((step.getPercentCompleteAsPercentage()).intValue() + "%");
                
		viewHolder.checkbox.setVisibility(View.GONE);
			// Set again on every bind so the listener captures this row's position rather than the
			// one the recycled view last showed.
			viewHolder.checkbox.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					if (cb.isChecked()) {
						// The delete action appears when the first row is checked and hides once
						// no row remains checked.
						if (checkedList.size() == 0)
							activity.setShowDelete(true);
						checkedList.add(position);
					} else {
						// The cast selects remove(Object), so the position value is removed rather
						// than the element at that index; e.g. with [3, 5], unchecking row 5
						// removes 5 instead of failing on index 5.
						checkedList.remove((Object) position);
						if (checkedList.size() == 0)
							activity.setShowDelete(false);
					}
					activity.invalidateOptionsMenu();
				}
			});
		
		StringBuilder contentDescriptionBuilder = new StringBuilder();
		String contentdescrcheck = (String) activity.getResources().getText(R.string.check_box);
		String contentdescrdouble = (String) activity.getResources().getText(R.string.double_tap);
		
		// Built from the texts just set on the views, so the spoken description matches the name
		// and percent the row shows.
		String contentdescrname = MessageFormat.format((String) activity.getResources().getText(R.string.step_name_complete), viewHolder.name.getText(), viewHolder.percent.getText());

		contentDescriptionBuilder.append(contentdescrname).append(contentdescrdouble).append(contentdescrcheck);
		
		convertView.setContentDescription(contentDescriptionBuilder.toString());
		convertView.setVisibility(View.VISIBLE);
		return convertView;
	}

	/**
	 * View holder pattern.
	 * 
	 */
	static class StepsViewHolder {
		TextView name;
		CheckBox checkbox;
		TextView percent;
		TextView rejectionCommentTxt;
	}

}
