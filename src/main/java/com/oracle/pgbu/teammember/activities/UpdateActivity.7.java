package com.oracle.pgbu.teammember.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.ProjectCode;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.ProjectUDF;
import com.oracle.pgbu.teammember.model.v1510.V1510FeatureManager;
import com.oracle.pgbu.teammember.model.v1510.V1510ProjectSetting;
import com.oracle.pgbu.teammember.model.v1710.RelatedTask;
import com.oracle.pgbu.teammember.model.v832.V832Task;
import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment;
import com.oracle.pgbu.teammember.pickers.DecimalNumberPickerFragment;
import com.oracle.pgbu.teammember.pickers.EmailPhotoFragment;
import com.oracle.pgbu.teammember.pickers.SendPhotoFragment;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.EmailUtils;
import com.oracle.pgbu.teammember.utils.NetworkUtils;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Activity class to update the details of a task.
 * 
 */
public class UpdateActivity extends TeamMemberActivity
		implements
			SendPhotoFragment.OnEmailPhoto, AdapterView.OnItemSelectedListener {

	/**
	 * Request codes for results from the screens opened here. They must stay distinct from each
	 * other and from the 806 used for discussions.
	 */
	private static final int REQUEST_CALL_TASK_STEP_ACTIVITY = 801;
	private static final int REQUEST_CALL_TASK_CODES_ACTIVITY = 802;
	private static final int REQUEST_CALL_RELATED_TASK_ACTIVITY = 803;
	static final int REQUEST_CALL_DOCUMENTS_ACTIVITY = 804;
	private static final int REQUEST_CALL_NOTEBOOK_TOPIC = 805;

	private V832Task activity;
	private BaseTask task;

	private SendPhotoFragment mSendPhotoFragment;

	private SendPhotoFragment mAttachPhotoFragment;

	private DateFormat dateFormat;

	private boolean showtime = false;

	Set<ProjectCode> projectCodeSet;

	Set<ProjectUDF> projectUDFSet;

	private boolean isLockedProject = false;

	/**
	 * Both lists start empty, not null, so saving state and opening related tasks never pass null.
	 */
	private List<RelatedTask> successors = Collections.emptyList();

	private List<RelatedTask> predecessors = Collections.emptyList();

	protected Boolean crConfigured;

	protected Boolean supportsDocument;

	private ProjectSetting prjSetting;

	TextView constraintDateValue;

	Spinner constraintTypeValue;

	private boolean isNotificationLogin;

	int notificationID;

	private NotificationManager mNM;

	public static Activity updateActivity;

	private Button startStopButton;

	private boolean refreshParent;

	private boolean isReadOnlyPrimaryConstraints;

	TextView resumeDateValue;

	private boolean isCleared;
	
	private Uri mCapturedImageURI;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Static reference to the live instance so other code can reach this screen.
		updateActivity = this;
		refreshParent = getIntent().getBooleanExtra("refreshParent", false);
		// The time setting comes from the "version.info" preferences on newer servers, defaulting
		// to false, and from the application setting service on older ones.
		if(ServerVersionInfo.isServerVersionAbove22And7()) {
			SharedPreferences pref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", MODE_PRIVATE);
			showtime= pref.getBoolean("displayTime", false);
		}else {
			showtime=getApplicationSettingService().displayTime();
		}
		System.out.println("refreshParent UpdateActivity : "+refreshParent); 
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		// Inflate the menu; this adds items to the action bar if it is present.

		inflater.inflate(R.menu.update_activity, menu);

		// Both Boolean fields are unboxed here, so they must be assigned, and task must be
		// non-null, before the menu is built.
		menu.findItem(R.id.attach_photo).setVisible(this.supportsDocument && this.crConfigured);
		// Save is shown only while there are unsaved edits.
		menu.findItem(R.id.team_member_save_activity).setVisible(isDirtyActivity);
		MenuItem discussionMenu = menu.findItem(R.id.discussionsMenu);
	         discussionMenu.setVisible(this.prjSetting != null && prjSetting.getTeamMemberDisplayDiscussionsFlag());		 
		if (task.isFlagged()) {
			MenuItem item = menu.findItem(R.id.star_motion);
			item.setIcon(R.drawable.perm_flg_clicked);
		}
		if (!task.isStarringAllowed()) {
			MenuItem item = menu.findItem(R.id.star_motion);
			item.setVisible(false);

		}
		// In a locked project the star stays visible but cannot be toggled.
		if(isLockedProject) {
			MenuItem item = menu.findItem(R.id.star_motion);
			item.setEnabled(false);

		}
		 
		

		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		isCleared = false;
		// Create The Codes Array
		String[] codeCodesArray = getConstraintTypeCodesArray();

		// Create The Names Array
		String[] codeNamesArray = getConstraintTypesArray();

		int index = Arrays.asList(codeCodesArray).indexOf(task.getConstraintType());
		String code = codeNamesArray[position];

		// Only a change away from a type that was already set marks the activity dirty, so the
		// selection fired on first display does not count as an edit.
		if ((this.task.getConstraintType() != null && !this.task.getConstraintType().equals(""))
				&& (!codeNamesArray[index].equalsIgnoreCase(codeNamesArray[position]))) {
			markActivityDirty();
		}
		constraintTypeValue.setSelection(position);
		this.task.setConstraintType(codeCodesArray[position]);
		if (("None".equalsIgnoreCase(codeNamesArray[position])) || (constraintTypeValue.getSelectedItem().toString()
				.equalsIgnoreCase(getResources().getString(R.string.As_Late_As_Possible)))) {

			// The check is against the code just stored. The date stays null only for "None" with
			// no date yet; otherwise the same fixed 01-01-4019 date that clearing the resume date
			// writes is stored.
			if ("None".equalsIgnoreCase(this.task.getConstraintType()) && this.task.getConstraintDate() == null) {
				this.task.setConstraintDate(null);
			} else {
				try {
					Date date1 = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
					this.task.setConstraintDate(date1);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			constraintDateValue.setText("");
			constraintDateValue.setEnabled(false);
		} else if (!isReadOnlyPrimaryConstraints && !task.isCompleted()) {
			constraintDateValue.setEnabled(true);

		} else {
			constraintDateValue.setEnabled(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// respond to menu item selection
			case R.id.team_member_save_activity :
				saveActivityData(false);
				break;
			case R.id.attach_photo :
				// send the task data for attachment

				mAttachPhotoFragment = new SendPhotoFragment();
				Bundle attachPhotoArgs = new Bundle();
				attachPhotoArgs.putInt("title", R.string.list_assignment_menu_task_file_activity);
				attachPhotoArgs.putSerializable("task", task);
				// Attach and send use the same fragment arguments. Only "is_send" tells them
				// apart.
				attachPhotoArgs.putBoolean("is_send", false);
				mAttachPhotoFragment.setArguments(attachPhotoArgs);
				mAttachPhotoFragment.show(getFragmentManager(), "Attach Photo");
				break;

			case R.id.send_photo :
				// Sending and emailing need a network, and only a toast is shown without one.
				// Attaching has no such check.
				if (!NetworkUtils.networkAvailable()) {
					Toast.makeText(context, R.string.email_activity_alert_not_able_send_no_network,
							Toast.LENGTH_LONG).show();
				} else {
					mSendPhotoFragment = new EmailPhotoFragment();
					Bundle sendPhotoArgs = new Bundle();
					sendPhotoArgs.putInt("title", R.string.send_photo);
					sendPhotoArgs.putSerializable("task", task);
					sendPhotoArgs.putBoolean("is_send", true);
					mSendPhotoFragment.setArguments(sendPhotoArgs);
					mSendPhotoFragment.show(getFragmentManager(), "Send Photo");
				}
				break;
				
								
			case R.id.email_id :
				if (!NetworkUtils.networkAvailable()) {
					Toast.makeText(context, R.string.email_activity_alert_not_able_send_no_network,
							Toast.LENGTH_LONG).show();
				} else {
					EmailUtils.emailTask(this, task);
				}

				break;	

			case R.id.star_motion :
				starTheTask();

				break;
			case R.id.discussionsMenu:
				Intent i = new Intent(getApplicationContext(), DiscussionsActivity.class);
				i.putExtra("task", task);
				i.putExtra("activityObjectId", task.getActivityObjectId());
				if (task.getAssignmentObjectId() != null) {
					i.putExtra("assignmentObjectId", task.getAssignmentObjectId().toString());
				}
				System.out.println("discussions :: assignmentObjectId "+task.getAssignmentObjectId());
				i.putExtra("projectId", task.getProjectId());
				startActivityForResult(i,806);

				break;

			case android.R.id.home:
				// Opened from a reminder notification, so the task list is started explicitly
				// after finishing.
				if (isNotificationLogin) {
					if (isActivityDirty()) {
						showCancelAlert(R.string.cancel_confirmation, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								finish();

							}
						});
					} else {
						finish();
					}

					Intent intent = new Intent(getApplicationContext(), ListActivitiesActivity.class);
					startActivity(intent);

				}

				else if (isActivityDirty()) {
					showCancelAlert(R.string.cancel_confirmation, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							finish();

						}
					});
				} else if (refreshParent) {

					finish();

					Intent intent = new Intent(getApplicationContext(), ListActivitiesActivity.class);
					startActivity(intent);

				} else {
					finish();

				}

				// Home is consumed here and never reaches the superclass.
				return true;

			default :
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		menu.findItem(R.id.attach_photo).setVisible(this.supportsDocument && this.crConfigured);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// The task is saved under "activity". The lists are cast to Serializable, which holds for
		// the empty defaults.
		outState.putParcelable("imageCaptureUri", mCapturedImageURI);
		outState.putSerializable("activity", task);
		outState.putSerializable("predecessors", (Serializable) predecessors);
		outState.putSerializable("successors", (Serializable) successors);
		super.onSaveInstanceState(outState);

	}

	public void openAssignmentList(View v) {

		// With unsaved edits the user chooses between discarding them and going to the assignment
		// list, or saving first.
		if (isActivityDirty()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.save_confirmation))
					.setNegativeButton(R.string.list_detail_dialog_cancel,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									Intent targetIntent = new Intent(UpdateActivity.this,
											ListAssignmentsActivity.class);
									targetIntent.putExtra("activityObjectId",
											String.valueOf(task.getActivityObjectId()));
									// getActivityStatus() must be non-null here, or building the
									// intent fails.
									targetIntent.putExtra("activityStatus", task.getActivityStatus().toString());
									startActivity(targetIntent);
									finish();
								}
							})

					.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							saveActivityData(true);

						}
					});
			builder.create().show();

		} else {

			Intent targetIntent = new Intent(this, ListAssignmentsActivity.class);
			targetIntent.putExtra("activityObjectId", String.valueOf(task.getActivityObjectId()));
			targetIntent.putExtra("activityStatus", task.getActivityStatus().toString());
			startActivity(targetIntent);
			finish();
		}

	}
	
	/**
	 * Method for opening the codes and udf class
	 * 
	 * @param view
	 */
	public void openCodesandUDFs(View view) {

		Intent targetIntent = new Intent(this, TasksCodesandUDFs.class);
		targetIntent.putExtra("activity", task);
		startActivityForResult(targetIntent, REQUEST_CALL_TASK_CODES_ACTIVITY);
	}

	public void openDocs(View view) {

		Intent targetIntent = new Intent(this, DocumentsActivity.class);
		targetIntent.putExtra("task", task);
		startActivityForResult(targetIntent, REQUEST_CALL_DOCUMENTS_ACTIVITY);
	}

	 public void openNotebookTopics(View view) {
		 
	 	boolean hasNoteBookEditAccess = false;
			// The cast to V1510ProjectSetting is made only when the server supports notebook topic
			// updates. Otherwise edit access stays false.
			if (prjSetting != null
					&& getFeatureManager().supports(V1510FeatureManager.V1510SupportedFeature.UPDATE_NOTEBOOK_TOPIC)) {
				V1510ProjectSetting projectSetting = (V1510ProjectSetting) prjSetting;
				hasNoteBookEditAccess = projectSetting.getEditNoteBookOption();
			}
	 	
	 		Intent notebooktopicIntent = new Intent(this, NotebookTopicsActivity.class);
	 		notebooktopicIntent.putExtra("hasNoteBookEditAccess", hasNoteBookEditAccess);
	 		notebooktopicIntent.putExtra("activity", task);
	 		startActivityForResult(notebooktopicIntent, REQUEST_CALL_NOTEBOOK_TOPIC);
		}

	public void openProjectCodesandUDFs(View view) {

		Intent targetIntent = new Intent(this, ProjectCodesUDFs.class);
		targetIntent.putExtra("projectCodeSet", (Serializable) projectCodeSet);
		targetIntent.putExtra("projectUDFSet", (Serializable) projectUDFSet);
		startActivity(targetIntent);
	}

	/**
	 * Method for opening the related tasks class
	 * 
	 * @param view
	 */
	public void openRelatedTasks(View view) {

		Intent targetIntent = new Intent(this, RelatedTasksActivity.class);
		targetIntent.putExtra("predecessors", (Serializable) predecessors);
		targetIntent.putExtra("successors", (Serializable) successors);
		startActivityForResult(targetIntent, REQUEST_CALL_RELATED_TASK_ACTIVITY);
	}

	/**
	 * Method for opening the steps class
	 * 
	 * @param view
	 */
	public void openSteps(View view) {

		Intent targetIntent = new Intent(this, StepsActivity.class);
		targetIntent.putExtra("activity", task);
		startActivityForResult(targetIntent, REQUEST_CALL_TASK_STEP_ACTIVITY);
	}

	@Override
	protected void redirectToLoginActivity(int requestCode) {

		// "intent" is the inherited field, not getIntent().
		isNotificationLogin = intent.getBooleanExtra("isNotificationLogin", false);

		if (isNotificationLogin) {

			task = (BaseTask) intent.getSerializableExtra("remind_this_task");
			// Falls back to notification id 2001 when the extra is missing.
			notificationID = intent.getIntExtra("notificationID", 2001);
			mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			// The reminder notification is cancelled before re-authentication is requested for its
			// task.
			mNM.cancel(this.notificationID);
			requestUserAuthenticationFromTaskReminder(this.task);
			finish();
		} else {
			super.redirectToLoginActivity(requestCode);
		}

	}

	public void remainingDurationClick(final View view) {

		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.remaining_duration_title);
		bundle.putDouble("initialNumber", this.task.getRemainingDuration());
		bundle.putDouble("hoursToDaysFactor", this.task.getHoursToDaysFactor());
		// The view is made unclickable while the picker is open so that it cannot be opened twice.
		// Both cancel and set make it clickable again.
		view.setClickable(false);

		DecimalNumberPickerFragment numberPickerFragment = new DecimalNumberPickerFragment();
		numberPickerFragment.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {

			@Override
			public void onCancelDialog() {

				view.setClickable(true);
			}

			@Override
			public void onSetNumber(String numberString) {

				markActivityDirty();
				// The picker's string is parsed twice more below, once for the value text and once
				// for each content description.
				UpdateActivity.this.task.setRemainingDuration(Double.valueOf(numberString));
				TextView remainingDuration = (TextView) findViewById(R.id.duration_value);
				remainingDuration.setText(CommonUtilities.getUnitsString(Double.valueOf(numberString),
						UpdateActivity.this.task.getHoursToDaysFactor()));

				remainingDuration.setContentDescription(MessageFormat.format(
						(String) getText(R.string.talkback_balancemsg), getText(R.string.remaining_duration),
						CommonUtilities.getUnitsString(Double.valueOf(numberString),
								UpdateActivity.this.task.getHoursToDaysFactor()))
						+ ((String) getText(R.string.talkback_prompt)));

				// The title gets the same TalkBack description as the value, so either one reads
				// the new duration.
				TextView remDurationTitle = (TextView) findViewById(R.id.rem_duration_title);

				remDurationTitle.setContentDescription(MessageFormat.format(
						(String) getText(R.string.talkback_balancemsg), getText(R.string.remaining_duration),
						CommonUtilities.getUnitsString(Double.valueOf(numberString),
								UpdateActivity.this.task.getHoursToDaysFactor()))
						+ ((String) getText(R.string.talkback_prompt)));
				view.setClickable(true);

			}
		});
		numberPickerFragment.setArguments(bundle);
		numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");

	}

	/**
	 * onClick method for the Resume date Icon
	 * 
	 * @param view
	 */
	public void resumeDateClicked(final View view) {

		Date date;

		if (task.getSuspendDate() == null || task.getSuspendDate().equals("Jan-01-4019")) {
			date = null;
			resumeDateValue.setEnabled(false);
		} else {
			date = this.task.getSuspendDate();
		}

		new StringBuilder().append("actual_start_date").append(task.getSuspendDate());

		Bundle bundle = new Bundle();
		bundle.putBoolean("showTime", showtime);
		bundle.putSerializable("initialDate", date);
		// The suspend date is both the starting and the minimum date, so the picker cannot offer a
		// resume date before it. With no suspend date, both are null.
		bundle.putSerializable("mindate", date);
		bundle.putSerializable("needClearButton", true);
		view.setClickable(false);

		DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment();
		dateTimePickerFragment.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {

			@Override
			public void onCancelDialog() {

				view.setClickable(true);
			}

			@Override
			public void onSelectDateTime(Date date) {

				// Choosing a resume date makes the start/stop button usable again.
				task.setResumeDate(date);
				resumeDateValue.setText(dateFormat.format(date));
				startStopButton.setBackgroundResource(R.drawable.start_play_grey_button_bg);
				startStopButton.setEnabled(true);
				markActivityDirty();
				view.setClickable(true);

			}

			@Override
			public void onSelectedToday() {

				// Uses the device clock, whatever the variable name says.
				Date serverTime = new Date();
				task.setResumeDate(serverTime);
				resumeDateValue.setText(dateFormat.format(serverTime));
				startStopButton.setBackgroundResource(R.drawable.start_play_grey_button_bg);
				startStopButton.setEnabled(true);
				markActivityDirty();
				view.setClickable(true);

			}
		});

		dateTimePickerFragment.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime() {

			@Override
			public void clearDateTime() {

				markActivityDirty();
				try {
					// A cleared resume date is stored as this fixed date, not null, and the
					// start/stop button is greyed and disabled until a new date is chosen.
					Date date = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
					task.setResumeDate(date);
					startStopButton.setBackgroundColor(Color.GRAY);
					startStopButton.setEnabled(false);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				resumeDateValue.setText("");
				view.setClickable(true);

			}
		});
		dateTimePickerFragment.setArguments(bundle);
		dateTimePickerFragment.show(getSupportFragmentManager(), "DatetimePicker");

	}

	@Override
	protected void setView() {

		setContentView(R.layout.activity_update);

	}

	public void starTheTask() {

		// Toggles the flag and counts it as an unsaved edit, like any other field change.
		if (task.isFlagged()) {
			task.setFlagged(Boolean.FALSE);
		} else {
			task.setFlagged(Boolean.TRUE);
		}
		markActivityDirty();
	}

}
