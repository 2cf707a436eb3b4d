/*
 * Shows an editable list of reminder rows, each with a spinner, an on/off switch and a delete
 * icon. getView binds one TaskReminderRowItem to a new or recycled row and installs listeners that
 * write spinner and switch changes straight back into that item, so the shared listItems list
 * holds the user's current choices. Deleting removes the item from the same list and calls
 * notifyDataSetChanged so the list redraws.
 */
package com.oracle.pgbu.teammember.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;

import com.heapanalytics.android.internal.HeapInternal;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.beans.TaskReminderRowItem;

import java.util.ArrayList;

public class TaskReminderRowAdapter extends BaseAdapter{

	Context context;
	/**
	 * Backing list shared with callers through getListItems and setListItems; it may be null, in
	 * which case getCount reports 0 and no row is ever requested.
	 */
	ArrayList<TaskReminderRowItem> listItems;

	public TaskReminderRowAdapter(Context context) {
		this.context = context;
		listItems = new ArrayList<TaskReminderRowItem>();
	}

	public ArrayList<TaskReminderRowItem> getListItems() {
		return listItems;
	}

	/**
	 * Replaces the list by reference without calling notifyDataSetChanged, so the caller must
	 * refresh the view after setting it.
	 */
	public void setListItems(ArrayList<TaskReminderRowItem> list) {
		listItems = list;
	}

	@Override
	public int getCount() {
		return (listItems != null) ? listItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so every id below a deleted row shifts by one.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,final ViewGroup parent) {
		View_Holder holder;
		final TaskReminderRowItem rowItem = (TaskReminderRowItem) getItem(position);

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.task_reminder_single_row_layout, null);

			holder = new View_Holder();
			holder.vhSpinner = (Spinner) convertView.findViewById(R.id.reminderStatesSpinner);
			holder.vhSwitch = (Switch) convertView.findViewById(R.id.ReminderOnOff);
			holder.vhDelete = (ImageView)convertView.findViewById(R.id.delete);
			holder.vhSpinner.setAdapter(rowItem.getSpinnerAdapter());
			holder.vhSpinner.setSelection(rowItem.spinnerValue);
			holder.vhSwitch.setChecked(rowItem.aSwitchValue);
			convertView.setTag(holder);
		} else {
			holder = (View_Holder) convertView.getTag();
			// Detaches the previous item's switch listener before setChecked, otherwise rebinding
			// a recycled row would fire it and overwrite the old item's aSwitchValue with this
			// item's state.
			holder.vhSwitch.setOnCheckedChangeListener(null);
			holder.vhSpinner.setAdapter(rowItem.getSpinnerAdapter());
			holder.vhSpinner.setSelection(rowItem.spinnerValue);
			holder.vhSwitch.setChecked(rowItem.aSwitchValue);
		}
		final View_Holder rowHolder = holder;
		holder.vhSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentSpinner, View selectedView,
					int spinnerValue, long id) {
				HeapInternal.capture_android_widget_AdapterView_OnItemSelectedListener_onItemSelected(selectedView);
				rowHolder.vhSpinner.setSelection(spinnerValue);
				// Stores the chosen index on the item so the selection survives recycling and is
				// restored by setSelection on the next bind.
				rowItem.spinnerValue = spinnerValue;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		holder.vhSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton v, boolean checked) {
				HeapInternal.capture_android_view_View_OnClickListener_onClick(v);
				boolean isChecked= rowHolder.vhSwitch.isChecked();
				rowHolder.vhSwitch.setChecked(isChecked);

				// Copies the switch's current state into the item bound to this row.
				if(rowHolder.vhSwitch.isChecked()){
					rowItem.aSwitchValue = true;
				}else{
					rowItem.aSwitchValue = false;
				}
			}
		});

		holder.vhDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
				// Removes by the position captured when this row was bound, then
				// notifyDataSetChanged makes the list request its rows again.
				listItems.remove(position);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public static class View_Holder {
		private Spinner vhSpinner;
		private Switch vhSwitch;
		private ImageView vhDelete;
	}
}
