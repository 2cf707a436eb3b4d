/*
 * Opens a date-time picker when a date UDF field is clicked. It decides whether the picker shows
 * time from the server-version check and starts at the current moment when the field shows the
 * empty placeholder, otherwise at the TaskUDF's stored date. It hands the picker a
 * DateSelectListener and a DateClearListener, each built with this listener and the clicked view.
 */
package com.oracle.pgbu.teammember.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.TaskUDF;
import com.oracle.pgbu.teammember.model.UserDefinedField;
import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.text.DateFormat;
import java.util.Date;

class DateFieldClickListener implements android.view.View.OnClickListener {

	final StepDetails            details;
	final String                 currentValue;

	final String                 emptyValue;
	final TaskUDF                taskUdf;

	final UserDefinedField       udf;

	final TextView               valueView;

	final DateFormat             dateFormat;

	DateFieldClickListener(StepDetails stepdetails, String currentValue, String emptyValue, TaskUDF taskudf, UserDefinedField field, TextView textview, DateFormat dateformat) {
		this.details = stepdetails;
		this.currentValue = currentValue;
		this.emptyValue = emptyValue;
		this.taskUdf = taskudf;
		this.udf = field;
		this.valueView = textview;
		this.dateFormat = dateformat;
	}

	@Override
	public void onClick(View view) {

		boolean displayTime;
		// Newer servers keep the choice in the version.info preferences under displayTime, default
		// false; older ones use the StepDetails' application setting service.
		if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
			SharedPreferences sharedPreferences;
			sharedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
			displayTime = sharedPreferences.getBoolean("displayTime", false);
		}
		else {
			displayTime = details.getApplicationSettingService().displayTime().booleanValue();
		}
		Date date;
		if (currentValue.equals(emptyValue))// if current value is the empty placeholder
		{
			date = new Date();
		}
		else {
			// Reached only when the shown text differs from the placeholder, so the TaskUDF value
			// must then be a Date or this cast throws ClassCastException.
			date = (Date) taskUdf.getValue();
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("showTime", displayTime);
		bundle.putSerializable("initialDate", date);
		bundle.putBoolean("needClearButton", true);
		bundle.putString("title", udf.getTitle());
		// Stops further taps on the field from opening a second picker while this one is shown;
		// the same view is handed to both picker listeners.
		view.setClickable(false);
		final View clickedView = view;

		final DateTimePickerFragment addFixedDate = new DateTimePickerFragment();
		DateTimePickerFragment.SelectDateAndCancelDialog selectDateAndCancelDialog = new DateSelectListener(this, clickedView);

		addFixedDate.setSelectDateAndCancelDialog(selectDateAndCancelDialog);

		DateTimePickerFragment.SetClearDateTime setClearDateTime = new DateClearListener(this, clickedView);

		addFixedDate.setSetClearDateTime(setClearDateTime);

		addFixedDate.setArguments(bundle);
		// The bundle keys showTime, initialDate, needClearButton and title are the arguments the
		// picker fragment receives; it is shown under the tag "Date".
		addFixedDate.show(details.getSupportFragmentManager(), "Date");

	}
}
