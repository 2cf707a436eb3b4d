/*
 * Shows editable timesheet reminder rows with a spinner, an on/off switch, a delete icon and a
 * tappable reminder time. getView binds one TimesheetReminderRowItem per row and installs
 * listeners that write spinner, switch and time changes back into that item in the shared
 * listItems list. Tapping the time opens a time-only DateTimePickerFragment whose callback updates
 * both the row text and the item's timeInMilliSec. Deleting removes the item and calls
 * notifyDataSetChanged.
 */
package com.oracle.pgbu.teammember.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.heapanalytics.android.internal.HeapInternal;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.beans.TimesheetReminderRowItem;
import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimesheetReminderRowAdapter extends BaseAdapter{

	Context context;
	/**
	 * Backing list exposed through getListItems and setListItems; getCount treats null as an empty
	 * list.
	 */
	ArrayList<TimesheetReminderRowItem> listItems;

	public TimesheetReminderRowAdapter(Context context) {
		this.context = context;
		listItems = new ArrayList<TimesheetReminderRowItem>();
	}

	public ArrayList<TimesheetReminderRowItem> getListItems() {
		return listItems;
	}

	/**
	 * Swaps the list reference without notifying, so callers must refresh the view themselves.
	 */
	public void setListItems(ArrayList<TimesheetReminderRowItem> list) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView,final ViewGroup parent) {
		View_Holder holder;
		final TimesheetReminderRowItem rowItem = (TimesheetReminderRowItem) getItem(position);
		// Twelve-hour clock with an AM/PM marker in the default locale, so 14:05 formats as 02:05
		// PM in an English locale; the same instance formats both the initial text and the picker
		// results.
		final SimpleDateFormat timeFormat=new SimpleDateFormat("hh:mm a");

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.timesheet_reminder_single_row_layout, null);

			holder = new View_Holder();
			holder.vhSpinner = (Spinner) convertView.findViewById(R.id.reminderStatesSpinner);
			holder.vhSwitch = (Switch) convertView.findViewById(R.id.ReminderOnOff);
			holder.vhDelete = (ImageView)convertView.findViewById(R.id.delete);
			holder.vhRemindMeText = (TextView) convertView.findViewById(R.id.remindMeValue);
			holder.vhSpinner.setAdapter(rowItem.getSpinnerAdapter());
			holder.vhSpinner.setSelection(rowItem.spinnerValue);
			holder.vhSwitch.setChecked(rowItem.aSwitchValue);
			HeapInternal.suppress_android_widget_TextView_setText(holder.vhRemindMeText, timeFormat.format(rowItem.timeInMilliSec));
			convertView.setTag(holder);

		} else {
			holder = (View_Holder) convertView.getTag();
			// Clearing the old listener first stops setChecked from writing this item's switch
			// state into the item the recycled row showed before.
			holder.vhSwitch.setOnCheckedChangeListener(null);
			holder.vhSpinner.setAdapter(rowItem.getSpinnerAdapter());
			holder.vhSpinner.setSelection(rowItem.spinnerValue);
			holder.vhSwitch.setChecked(rowItem.aSwitchValue);
			HeapInternal.suppress_android_widget_TextView_setText(holder.vhRemindMeText, timeFormat.format(rowItem.timeInMilliSec));
		}

		final View_Holder rowHolder = holder;
		holder.vhSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentSpinner, View selectedView,
									   int spinnerValue, long id) {
				HeapInternal.capture_android_widget_AdapterView_OnItemSelectedListener_onItemSelected(selectedView);
				rowHolder.vhSpinner.setSelection(spinnerValue);
				// Remembered on the item so the next bind restores it through setSelection.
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
				// Uses the position captured at bind time; notifyDataSetChanged then asks the list
				// to rebuild its rows.
				listItems.remove(position);
				notifyDataSetChanged();
			}
		});

		holder.vhRemindMeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View remindMeView) {
				HeapInternal.capture_android_view_View_OnClickListener_onClick(remindMeView);

				Bundle bundle=new Bundle();
				// Requests a time-only picker that opens at the item's current reminder time and
				// uses set_reminder_time as its title.
				bundle.putBoolean("showTime", true);
				bundle.putBoolean("showDate", false);
				bundle.putSerializable("initialDate", new Date(rowItem.timeInMilliSec));
				bundle.putInt("titleId", R.string.set_reminder_time);

				DateTimePickerFragment newFragment = new DateTimePickerFragment();
				newFragment.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {

					@Override
					public void onSelectDateTime(Date date) {
						HeapInternal.suppress_android_widget_TextView_setText(rowHolder.vhRemindMeText, timeFormat.format(date));
						// The content description combines the accessibility_is_tag pattern, the
						// set_reminder_time label and the formatted time, followed by the
						// double_tap hint.
						rowHolder.vhRemindMeText.setContentDescription(MessageFormat.format((String)context.getText(R.string.accessibility_is_tag), context.getText(R.string.set_reminder_time),timeFormat.format(date))+((String)context.getText(R.string.double_tap)));
						rowHolder.vhRemindMeText.setClickable(true);
						// Saves the picked time in milliseconds so later binds and the caller's
						// list see the new value.
						rowItem.timeInMilliSec = date.getTime();
					}

					@Override
					public void onCancelDialog() {
						// Cancelling leaves the stored time unchanged and only makes the text
						// clickable again.
						rowHolder.vhRemindMeText.setClickable(true);
					}
				});
				newFragment.setArguments(bundle);
				// Requires context to be an AppCompatActivity, since its support fragment manager
				// hosts the dialog under the tag SetReminderTime.
				newFragment.show(((AppCompatActivity)context).getSupportFragmentManager(), "SetReminderTime");
			}
		});

		return convertView;
	}

	public static class View_Holder {
		private Spinner vhSpinner;
		private Switch vhSwitch;
		private TextView vhRemindMeText;
		private ImageView vhDelete;
		private Long vhTimeInMilliSec;
	}
}
