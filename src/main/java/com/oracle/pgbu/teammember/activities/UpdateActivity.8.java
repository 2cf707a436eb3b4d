package com.oracle.pgbu.teammember.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.NotStartedPendingApprovalModel;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.v832.V832Task;
import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment;
import com.oracle.pgbu.teammember.pickers.DecimalNumberPickerFragment;
import com.oracle.pgbu.teammember.pickers.NumberPickerFragment;
import com.oracle.pgbu.teammember.pickers.SendPhotoFragment;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Screen for editing a task's progress: the start date, the suspend and resume dates, and the time
 * left and time spent. Each picker disables the view that opened it until one of its callbacks
 * runs.
 */
public class UpdateActivity extends TeamMemberActivity
		implements SendPhotoFragment.OnEmailPhoto, AdapterView.OnItemSelectedListener {

	TextView suspendDateValue;
	TextView resumeDateValue;
	private BaseTask task;
	private V832Task activity;
	private DateFormat dateFormat;
	private boolean showtime = false;
	private ProjectSetting prjSetting;
	private ArrayList<NotStartedPendingApprovalModel> outOfSequenceActivitiesList;
	private boolean isStartDateCleared;
	private Button startStopButton;

	private boolean updateNewActualUnitsAllowed = false;
	/**
	 * Last value entered in "new units spent" mode. Only the change from this value is added to
	 * actual units. Example: actual 10, buffer 0, enter 3, actual becomes 13; then enter 5, the
	 * change is 2, actual becomes 15.
	 */
	private double timeSpentBuffer =0;

	private AlertDialog warningDialog;

	public void startDateClicked(final View view) {

		Date actualStartedDate=null;

		// A started or completed task shows its actual start. Otherwise, or if no actual start is
		// set yet, it shows the planned start.
		if((task.isCompleted() || task.isStarted()) && task.getActualStartDate() != null) {
			actualStartedDate=task.getActualStartDate();
		}
		else {
			actualStartedDate = task.getStartDate();
		}

		boolean isAssignment = task.isAssignment();
		boolean _canEnableClearForStart = canEnableClearForStart();
		boolean showWithoutSettingMinDate;

		// The clear button is offered only if clearing is allowed at all. It is then also forced
		// on for a non-assignment that has an actual start but is NOT_STARTED, or for an
		// assignment with no actual start.
		if(_canEnableClearForStart){

			showWithoutSettingMinDate = task.getCanUncheckStartedCheckBox();
			if(!isAssignment && !showWithoutSettingMinDate && task.getActualStartDate()!=null){

				if(BaseTask.ActivityStatus.NOT_STARTED.equals(task.getActivityStatus())){

					showWithoutSettingMinDate = true;
				}
			}else if(isAssignment && !showWithoutSettingMinDate){
				if(!task.getHasActualStartDate()) {
					showWithoutSettingMinDate = true;
				}
			}
		}else{
			showWithoutSettingMinDate = false;
		}

		Bundle bundle = new Bundle();
		bundle.putBoolean("showTime", showtime);
		bundle.putSerializable("initialDate", actualStartedDate);
		bundle.putInt("titleId", R.string.lbl_started);
		// A start date later than now cannot be picked.
		bundle.putSerializable("maxdate",new Date());
		bundle.putSerializable("needClearButton", showWithoutSettingMinDate);

		// Blocks a second picker from opening. Every callback path below must set it clickable
		// again.
		view.setClickable(false);
		DateTimePickerFragment startedDateFragment = new DateTimePickerFragment();
		startedDateFragment.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {
			@Override
			public void onCancelDialog() {
				view.setClickable(true);
			}

			@Override
			public void onSelectDateTime(Date selectedDate) {
				// Only a started task gets its actual start changed. The planned start is always
				// updated.
				if(task.isStarted()){
					task.setActualStartDate(selectedDate);
				}
				task.setStartDate(selectedDate);
				TextView tv= (TextView) findViewById(R.id.dvStartValue);
				tv.setText(dateFormat.format(selectedDate));
				tv.setContentDescription(MessageFormat.format((String)getText(R.string.product_backlog_tasks_detail_button_content_desc_param),getText(R.string.startDateTimeLbl),dateFormat.format(selectedDate))+(String)getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));
				TextView tvStart= (TextView) findViewById(R.id.dvStart);
				tvStart.setContentDescription(MessageFormat.format((String)getText(R.string.dv_label_content_desc_param),getText(R.string.startDateTimeLbl),dateFormat.format(selectedDate)));
				// Picking a date after the start was cleared re-checks "started" and turns the
				// dependent date fields back on.
				if(isStartDateCleared){
					task.setStartedCheckBox(true);
					isStartDateCleared = false;
					tvStart.setText(R.string.startDateTimeLbl);
					enableDateFields();

				}
				markActivityDirty();
				view.setClickable(true);
			}

			@Override
			public void onSelectedToday() {
				Date today=new Date();
				if(task.isStarted()){
					task.setActualStartDate(today);
				}
				task.setStartDate(today);
				TextView tv= (TextView) findViewById(R.id.dvStartValue);
				tv.setText(dateFormat.format(today));
				tv.setContentDescription(MessageFormat.format((String)getText(R.string.product_backlog_tasks_detail_button_content_desc_param),getText(R.string.startDateTimeLbl),dateFormat.format(today))+(String)getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));
				TextView tvStart= (TextView) findViewById(R.id.dvStart);
				tvStart.setContentDescription(MessageFormat.format((String)getText(R.string.dv_label_content_desc_param),getText(R.string.startDateTimeLbl),dateFormat.format(today)));
				if(isStartDateCleared){
					task.setStartedCheckBox(true);
					isStartDateCleared = false;
					tvStart.setText(R.string.startDateTimeLbl);
					enableDateFields();
				}
				markActivityDirty();
				view.setClickable(true);
			}
		});
		startedDateFragment.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime() {
			@Override
			public void clearDateTime() {
				String message;
				if(task.isAssignment()){
					message = context.getString(R.string.confirmation_for_removing_assignment_started_chkbox);
				}else {
					message = context.getString(R.string.confirmation_for_removing_started_chkbox);
				}
				warningDialog = new AlertDialog.Builder(context)
						.setMessage(message)
						.setTitle("")
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										// Unchecks "started" and disables the dependent date
										// fields. isStartDateCleared lets the next date pick undo
										// this.
										task.setStartedCheckBox(false);
										markActivityDirty();
										TextView tv = (TextView) findViewById(R.id.dvStartValue);
										tv.setText("");
										view.setClickable(true);
										isStartDateCleared = true;
										disableDateFields();
										tv.setContentDescription(MessageFormat.format((String) getText(R.string.product_backlog_tasks_detail_button_content_desc_param), getText(R.string.none), null) + getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));
										TextView tvLabel = (TextView) findViewById(R.id.dvStart);
										tvLabel.setText(R.string.none);
										tvLabel.setContentDescription(MessageFormat.format((String) getText(R.string.dv_label_content_desc_param), getText(R.string.none), null));
										dialog.dismiss();

									}
								})
						.setNegativeButton(R.string.alert_dialog_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										view.setClickable(true);
									}
								})
						.setCancelable(false)
						.create();
				warningDialog.show();
			}
		});
		startedDateFragment.setArguments(bundle);
		startedDateFragment.show(getSupportFragmentManager(), "DatetimePicker");

	}

	public void startStop(View view) {
		outOfSequenceActivitiesList.size();

		// On servers above 23.4 with the project's out-of-sequence flag on, a non-assignment task
		// goes through the out-of-sequence flow. It returns before the suspend/resume check.
		// Assignments fall through to that check.
		if(ServerVersionInfo.isServerVersionAbove23And4()){

			if(prjSetting!=null && prjSetting.getTeamMemberOutOfSequenceFlag()!=null && prjSetting.getTeamMemberOutOfSequenceFlag()){
				if(!task.isAssignment()) {
					if (!task.isStarted()) {
						loadOutOfSequenceTask(view, "startClicked");
					}
					else if (task.isStarted()) {
						loadOutOfSequenceTask(view, "markComplete");
					}
					return;
				}
			}


		}

		// A suspend or resume date of Jan-01-4019 stands for a cleared date
		if (!task.isAssignment() && ServerVersionInfo.isServerVersion21() && isSuspendAndResumeDateEnabled() && task.getSuspendDate() != null
				&& !dateFormat.format(task.getSuspendDate()).equals("Jan-01-4019")) {
			// A task with a real suspend date needs a real resume date before it can be started or
			// stopped. A null resume date or the Jan-01-4019 placeholder shows an error.
			if (task.getResumeDate() == null || dateFormat.format(task.getResumeDate()).equals("Jan-01-4019")) {
				showErrorAlert(R.string.resumedatereq);
			} else {
				enableStartStop();
			}
		} else {
			enableStartStop();
		}
	}

	public void suspendDateClicked(final View view) {
		// The suspend date cannot be earlier than the actual start. With no actual start there is
		// no lower bound and no initial date.
		Date minDate = null;
		if (task.getActualStartDate() != null) {
			minDate = task.getActualStartDate();
		}

		Bundle bundle = new Bundle();
		bundle.putBoolean("showTime", showtime);
		bundle.putSerializable("initialDate", minDate);
		bundle.putSerializable("mindate", minDate);
		bundle.putSerializable("needClearButton", true);
		view.setClickable(false);
		DateTimePickerFragment suspendedDateFragment = new DateTimePickerFragment();
		suspendedDateFragment.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {
			@Override
			public void onCancelDialog() {
				view.setClickable(true);
			}

			@Override
			public void onSelectDateTime(Date selectedDate) {
				task.setSuspendDate(selectedDate);
				suspendDateValue.setText(dateFormat.format(selectedDate));

				markActivityDirty();
				view.setClickable(true);
				// A resume date can be set only once a suspend date exists.
				resumeDateValue.setEnabled(true);
			}

			@Override
			public void onSelectedToday() {
				Date today = new Date();
				task.setSuspendDate(today);
				suspendDateValue.setText(dateFormat.format(today));

				markActivityDirty();
				view.setClickable(true);
				resumeDateValue.setEnabled(true);
			}
		});
		suspendedDateFragment.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime() {
			@Override
			public void clearDateTime() {
				// Clearing stores the 4019 placeholder in both dates instead of null, and
				// startStop compares against that placeholder. This local format shadows the field
				// dateFormat.
				markActivityDirty();
				try {
					// 01-01-4019 marks the suspend and resume dates as cleared
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
					Date dfrmt = dateFormat.parse("01-01-4019");
					task.setSuspendDate(dfrmt);
					task.setResumeDate(dfrmt);

				} catch ( ParseException e) {
					e.printStackTrace();
				}
				suspendDateValue.setText("");
				resumeDateValue.setText("");
				resumeDateValue.setEnabled(false);

				// With the suspend date cleared, the resume-date check in startStop no longer
				// applies, so start/stop is turned on again.
				startStopButton.setBackgroundResource(R.drawable.btn_shape_enabled);
				startStopButton.setEnabled(true);

				view.setClickable(true);
			}
		});
		suspendedDateFragment.setArguments(bundle);
		suspendedDateFragment.show(getSupportFragmentManager(), "DatetimePicker");

	}

	public void timeLeftClicked(final View view) {


		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.lbl_time_left);
		bundle.putDouble("initialNumber", task.getRemainingUnits());
		// Lets the picker show the value as days as well as hours.
		bundle.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());


		view.setClickable(false);
		DecimalNumberPickerFragment numberPickerFragment = new DecimalNumberPickerFragment();
		numberPickerFragment.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {
			@Override
			public void onCancelDialog() {
				view.setClickable(true);
			}

			@Override
			public void onSetNumber(String number) {
				markActivityDirty();
				// Sets time left directly. Actual units are left unchanged. Double.valueOf throws
				// on text that is not a number.
				task.setRemainingUnits(Double.valueOf(number));
				TextView tv = (TextView) findViewById(R.id.dvRemainingValue);
				tv.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));
				tv.setContentDescription(MessageFormat.format((String) getText(R.string.dv_label_content_desc_param), getText(R.string.lbl_rem), CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor())) + (String) getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));
				TextView tvRemLabel = (TextView) findViewById(R.id.dvRemLabel);
				tvRemLabel.setContentDescription(MessageFormat.format((String) getText(R.string.dv_label_content_desc_param), getText(R.string.lbl_rem), CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor())) + (String) getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));
				view.setClickable(true);
			}
		});
		numberPickerFragment.setArguments(bundle);
		numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
	}

	public void timeSpentClicked(final View view) {

		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.lbl_spent);
		bundle.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
		bundle.putDouble("initialNumber", task.getActualUnits());
		// In "new units spent" mode the picker starts from the last entry, not the total actual,
		// and negative entries are allowed. The titleId and initialNumber put above are
		// overwritten here.
		if(updateNewActualUnitsAllowed){
			bundle.putInt("titleId", R.string.lbl_new_unit_spent);
			bundle.putBoolean("negativeValueAllowed", updateNewActualUnitsAllowed);
			bundle.putDouble("initialNumber", timeSpentBuffer);
			bundle.putDouble("minValueAllowed", task.getActualUnits() - timeSpentBuffer);

			view.setClickable(false);
			NumberPickerFragment numberPickerFragment = new NumberPickerFragment();
			numberPickerFragment.setSetNumberCancelDialog(new NumberPickerFragment.SetNumberCancelDialog() {
				@Override
				public void onCancelDialog() {
					view.setClickable(true);
				}

				@Override
				public void onSetNumber(String number) {
					markActivityDirty();
					// Default case: the new total replaces the actual units, and remaining shrinks
					// by the same change. Example: actual 10, remaining 8, enter 12, the change is
					// 2, remaining becomes 6.
					double diffrenceUnit = Double.valueOf(number) - task.getActualUnits();
					double remainingUnits = task.getRemainingUnits() - diffrenceUnit;



					if(updateNewActualUnitsAllowed){
						// In buffer mode the change is taken against the previous entry, not
						// against the actual units.
						diffrenceUnit = Double.valueOf(number) - timeSpentBuffer;
						double newActualUnits = task.getActualUnits() + diffrenceUnit;
						remainingUnits = task.getRemainingUnits() - diffrenceUnit;



						TextView tvActualUnits = (TextView) findViewById(R.id.dvNewActualValue);
						// dvNewActualValue receives the total actual units, and dvActualValue
						// receives the value just entered.
						TextView tvNewNumber = (TextView) findViewById(R.id.dvActualValue);
						String displayedUnitString = "";
						// Actual units never go below zero, in the task or on screen.
						if(newActualUnits < 0) {
							displayedUnitString = CommonUtilities.getUnitsString(0.0, task.getHoursToDaysFactor());
							task.setActualUnits(0.0);
						}else{
							displayedUnitString = CommonUtilities.getUnitsString(newActualUnits, task.getHoursToDaysFactor());
							task.setActualUnits(newActualUnits);
						}
						tvActualUnits.setText(displayedUnitString);
						tvActualUnits.setContentDescription(MessageFormat.format(
								(String) getText(R.string.dv_label_content_desc_param),
								getText(R.string.dv_label_actual),
								displayedUnitString)
								+ (String) getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));

						tvNewNumber.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));
						tvNewNumber.setContentDescription(MessageFormat.format(
								(String) getText(R.string.dv_label_content_desc_param),
								getText(R.string.lbl_new_unit_spent),
								CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()))
								+ (String) getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));

						// Keeps this entry so the next edit applies only its difference.
						timeSpentBuffer = Double.valueOf(number);
					}else{
						task.setActualUnits(Double.valueOf(number));
						TextView tv = (TextView) findViewById(R.id.dvActualValue);
						tv.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));
						tv.setContentDescription(MessageFormat.format(
								(String) getText(R.string.dv_label_content_desc_param),
								getText(R.string.lbl_new_unit_spent),
								CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor())));
					}
					// Remaining units never go below zero, and they are forced to zero once the
					// task is completed.
					if(remainingUnits <= 0 || task.isCompleted()){
						task.setRemainingUnits(0.0);
					}
					else {
						task.setRemainingUnits(remainingUnits);
					}
					TextView remUnitView = (TextView) findViewById(R.id.dvRemainingValue);
					remUnitView.setText(CommonUtilities.getUnitsString(task.getRemainingUnits(), task.getHoursToDaysFactor()));
					remUnitView.setContentDescription(MessageFormat.format((String)getText(R.string.dv_label_content_desc_param),getText(R.string.lbl_rem),CommonUtilities.getUnitsString(task.getRemainingUnits(), task.getHoursToDaysFactor()))+(String)getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));
					view.setClickable(true);
				}
			});
			numberPickerFragment.setArguments(bundle);
			numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
		}else{
			// Same handling as above, but with the decimal picker, used when "new units spent"
			// mode is off.
			view.setClickable(false);
			DecimalNumberPickerFragment numberPickerFragment = new DecimalNumberPickerFragment();
			numberPickerFragment.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {
				@Override
				public void onCancelDialog() {
					view.setClickable(true);
				}

				@Override
				public void onSetNumber(String number) {
					markActivityDirty();
					double diffrenceUnit = Double.valueOf(number) - task.getActualUnits();
					double remainingUnits = task.getRemainingUnits() - diffrenceUnit;



					if(updateNewActualUnitsAllowed){
						diffrenceUnit = Double.valueOf(number) - timeSpentBuffer;
						double newActualUnits = task.getActualUnits() + diffrenceUnit;
						remainingUnits = task.getRemainingUnits() - diffrenceUnit;



						TextView tvActualUnits = (TextView) findViewById(R.id.dvNewActualValue);
						TextView tvNewNumber = (TextView) findViewById(R.id.dvActualValue);
						String displayedUnitString = "";
						if(newActualUnits < 0) {
							displayedUnitString = CommonUtilities.getUnitsString(0.0, task.getHoursToDaysFactor());
							task.setActualUnits(0.0);
						}else{
							displayedUnitString = CommonUtilities.getUnitsString(newActualUnits, task.getHoursToDaysFactor());
							task.setActualUnits(newActualUnits);
						}
						tvActualUnits.setText(displayedUnitString);
						tvActualUnits.setContentDescription(MessageFormat.format(
								(String) getText(R.string.dv_label_content_desc_param),
								getText(R.string.dv_label_actual),
								displayedUnitString)
								+ (String) getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));

						tvNewNumber.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));
						tvNewNumber.setContentDescription(MessageFormat.format(
								(String) getText(R.string.dv_label_content_desc_param),
								getText(R.string.lbl_new_unit_spent),
								CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()))
								+ (String) getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));

						timeSpentBuffer = Double.valueOf(number);
					}else{
						task.setActualUnits(Double.valueOf(number));
						TextView tv = (TextView) findViewById(R.id.dvActualValue);
						tv.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));
						tv.setContentDescription(MessageFormat.format(
								(String) getText(R.string.dv_label_content_desc_param),
								getText(R.string.lbl_new_unit_spent),
								CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor())));
					}
					if(remainingUnits <= 0 || task.isCompleted()){
						task.setRemainingUnits(0.0);
					}
					else {
						task.setRemainingUnits(remainingUnits);
					}
					TextView remUnitView = (TextView) findViewById(R.id.dvRemainingValue);
					remUnitView.setText(CommonUtilities.getUnitsString(task.getRemainingUnits(), task.getHoursToDaysFactor()));
					remUnitView.setContentDescription(MessageFormat.format((String)getText(R.string.dv_label_content_desc_param),getText(R.string.lbl_rem),CommonUtilities.getUnitsString(task.getRemainingUnits(), task.getHoursToDaysFactor()))+(String)getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));
					view.setClickable(true);
				}
			});
			numberPickerFragment.setArguments(bundle);
			numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
		}
	}
}
