/*
 * Builds one row per day for a timesheet day summary, used both as the spinner's selected view and
 * as its drop-down entries. Each row shows the day, the date and a regular/overtime total whose
 * format depends on the time-entry precision read from the global timesheet settings service. The
 * same values are also set as accessibility content descriptions.
 */
package com.oracle.pgbu.teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.heapanalytics.android.internal.HeapInternal;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.ListTimesheetActivitiesActivity;
import com.oracle.pgbu.teammember.model.V2060.V2060TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.TimeConversionUtils;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class TimesheetDaySummaryAdapter extends ArrayAdapter<String> {

	/***********  Declare Used Variables *********/
	private Activity activity;
	private ArrayList data;
	public Resources res;
	/**
	 * Holds the DaysTotal of the row most recently drawn; each getCustomView call overwrites it.
	 */
	ListTimesheetActivitiesActivity.DaysTotal tempValues=null;
	LayoutInflater inflater;
	private static final String SLASH = "/";
	private static final String SPACE = " ";
	/**
	 * Number format for the device's system locale taken from Resources.getSystem(), used only in
	 * the plain-decimal branch.
	 */
	private NumberFormat nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);

	/*************  TimesheetDaySummaryAdapter Constructor *****************/
	public TimesheetDaySummaryAdapter(ListTimesheetActivitiesActivity activitySpinner,
									  int textViewResourceId, ArrayList objects,Resources resLocal) {
		super(activitySpinner, textViewResourceId, objects);

		/********** Take passed values **********/
		activity = activitySpinner;
		data     = objects;
		res      = resLocal;

        /***********  Layout inflater used to inflate the row layout **********************/
		inflater = ( LayoutInflater )activity.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// This funtion called for each row ( Called data.size() times )
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down and closed spinner views both go through getCustomView, so they show the same
		// three-field layout.
		return getCustomView(position, convertView, parent);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	// This funtion called for each row ( Called data.size() times )
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		/********** Inflate timesheet_daysummay_row layout for each row ************/
		TimesheetDaySummeryViewHolder holder;
		if (convertView == null) {
			holder = new TimesheetDaySummeryViewHolder();

			// Inflates against the parent with attachToRoot false, so the parent's layout params
			// apply while the list still adds the view itself.
			convertView = inflater.inflate(R.layout.timesheet_daysummay_row, parent, false);
			TextView day=(TextView)convertView.findViewById(R.id.Day);
			TextView date=(TextView)convertView.findViewById(R.id.Date);
			TextView regularTime=(TextView)convertView.findViewById(R.id.regulartime);
			holder.date = date;
			holder.day = day;
			holder.regularTime = regularTime;
			convertView.setTag(holder);
		}else{
			holder = (TimesheetDaySummeryViewHolder) convertView.getTag();
		}

		/***** Get each Model object from Arraylist ********/
		tempValues = (ListTimesheetActivitiesActivity.DaysTotal) data.get(position);
		// Settings are looked up through the application factory on every row rather than cached
		// in the adapter.
		Integer hourDecimalCount = getTSGlobalApplicationSettingService().getDecimalDigitsHrs();
		String hourAbbr = getTSGlobalApplicationSettingService().getTimePeriodHourAbbrevation();
		String minAbbr = getTSGlobalApplicationSettingService().getTimePeriodMinuteAbbrevation();
		String timeEntryPrecision = getTSGlobalApplicationSettingService().getTimeEntryPrecision();
		HeapInternal.suppress_android_widget_TextView_setText(holder.day, tempValues.getDay());
		HeapInternal.suppress_android_widget_TextView_setText(holder.date, tempValues.getDate());

		// Precision picks the format: QT_Minutes converts through decimalToHours, QT_Hours through
		// decimalToQuarter, and any other value rounds both totals to getDecimalDigitsHrs places,
		// formats them with nf and appends one hour abbreviation, giving regular, slash, overtime,
		// space, abbreviation.
		if("QT_Minutes".equals(timeEntryPrecision)) {
			HeapInternal.suppress_android_widget_TextView_setText(holder.regularTime, TimeConversionUtils.decimalToHours(tempValues.getRegularTime(), hourAbbr, minAbbr) + SLASH + TimeConversionUtils.decimalToHours(tempValues.getOverTime(), hourAbbr, minAbbr));
		} else if("QT_Hours".equals(timeEntryPrecision)) {
			HeapInternal.suppress_android_widget_TextView_setText(holder.regularTime, TimeConversionUtils.decimalToQuarter(tempValues.getRegularTime(), hourAbbr, minAbbr) + SLASH + TimeConversionUtils.decimalToQuarter(tempValues.getOverTime(), hourAbbr, minAbbr));
		} else {
			// getDecimalDigitsHrs must not return null here, because it is unboxed with intValue.
			HeapInternal.suppress_android_widget_TextView_setText(holder.regularTime, nf.format(CommonUtilities.roundHours(Double.valueOf(tempValues.getRegularTime()),hourDecimalCount.intValue())) + SLASH + nf.format(CommonUtilities.roundHours(Double.valueOf(tempValues.getOverTime()), hourDecimalCount.intValue())) + SPACE + hourAbbr);
		}

		holder.day.setContentDescription(tempValues.getDay().toString());
		holder.date.setContentDescription(tempValues.getDate().toString());
		// The spoken description uses the raw String.valueOf totals rather than the
		// precision-specific text, wrapped in the accessibility_on_tag pattern with the time_spent
		// label, so it can differ from what the row displays.
		holder.regularTime.setContentDescription(MessageFormat.format((String)activity.getText(R.string.accessibility_on_tag),
				activity.getText(R.string.time_spent),
				String.valueOf(tempValues.getRegularTime()) + SLASH + String.valueOf(tempValues.getOverTime()) + SPACE + hourAbbr));
		return convertView;
	}

	static class TimesheetDaySummeryViewHolder {
		TextView day;
		TextView date;
		TextView regularTime;
	}

	/**
	 * Casts the factory's settings service to the V2060 type, so the factory must supply that
	 * implementation or this throws ClassCastException.
	 */
	private V2060TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService() {
		return (V2060TSBaseGlobalApplicationSetting)
				TeamMemberApplication.getApplicationFactory().getTSGlobalApplicationSettingService();
	}
}
