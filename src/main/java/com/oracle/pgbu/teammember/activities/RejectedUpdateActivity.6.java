package com.oracle.pgbu.teammember.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.v1510.V1510FeatureManager;
import com.oracle.pgbu.teammember.model.v1510.V1510ProjectSetting;
import com.oracle.pgbu.teammember.model.v1710.RelatedTask;
import com.oracle.pgbu.teammember.model.v832.V832Task;
import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment;
import com.oracle.pgbu.teammember.pickers.DecimalNumberPickerFragment;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.EmailUtils;
import com.oracle.pgbu.teammember.utils.NetworkUtils;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Activity class to load activity details, to show updated details of a task.
 */
public class RejectedUpdateActivity extends TeamMemberActivity implements AdapterView.OnItemSelectedListener {

    private DateFormat dateFormat;
    private BaseTask task;
    private Uri mCapturedImageURI;
    private ProjectSetting prjSetting;
    private boolean showtime = false;
    private List<RelatedTask> successors = Collections.emptyList();
    private List<RelatedTask> predecessors = Collections.emptyList();
    private NotificationManager mNM;
    private AlertDialog warningDialog;
    private boolean isNotificationLogin;

    private V832Task activity;
    private JSONArray rejectedCodeUdfArray;
    private JSONArray rejectedStepsJSONArray;
    private boolean refreshParent;
    private boolean isStartDateCleared;

    int notificationID;
    TextView resumeDateValue;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case android.R.id.home:

	    // When opened from a notification, the rejected list is started on both branches below,
	    // even while the discard prompt is still showing.
	    if (isNotificationLogin) {

		if (isActivityDirty()) {
		    showCancelAlert(2131755186, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
			    RejectedUpdateActivity.this.finish();
			}
		    });
		} else {
		    finish();

		}

		Intent returnIntent = new Intent(getApplicationContext(),
			RejectedListActivitiesActivity.class);
		startActivity(returnIntent);
	    } else {
		if (isActivityDirty()) {
		    showCancelAlert(2131755186, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
			    RejectedUpdateActivity.this.finish();
			}
		    });

		} else {
		    // With nothing unsaved, refreshParent decides whether the list is started again or
		    // this screen simply finishes.
		    if (refreshParent) {
			finish();
			Intent returnIntent = new Intent(getApplicationContext(),
				RejectedListActivitiesActivity.class);
			startActivity(returnIntent);
		    } else {
			finish();
		    }

		}
	    }

	    // Home is consumed here; every other item breaks out and also reaches the superclass
	    // handler.
	    return true;

	case 2131296853:
	    if (!NetworkUtils.networkAvailable()) {
		Toast.makeText(context, 2131755162, Toast.LENGTH_LONG).show();
	    } else {
		// If user clicks on email, send email with activity
		// details
		String[] assignmentObjectIds = new String[] {};
		EmailUtils.emailTask(this, task, assignmentObjectIds);
	    }

	    break;
	case 2131296790:
	    // Start discussions activity for this activity
	    Intent discussionsIntent = new Intent(getApplicationContext(), DiscussionsActivity.class);
	    discussionsIntent.putExtra("task", task);
	    discussionsIntent.putExtra("activityObjectId", task.getActivityObjectId());

	    // The assignment id is sent as a string and only when present, so the discussions screen
	    // gets no extra for a task without one.
	    if (task.getAssignmentObjectId() != null) {
		discussionsIntent.putExtra("assignmentObjectId", task.getAssignmentObjectId().toString());
	    }
	    System.out.println("discussions :: assignmentObjectId " + task.getAssignmentObjectId());
	    discussionsIntent.putExtra("projectId", task.getProjectId());
	    // The request codes 801 to 806 tell apart the results of the child screens started from
	    // here.
	    startActivityForResult(discussionsIntent, 806);
	    break;
	}
	return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	MenuItem refreshItem = menu.findItem(2131296511);
	refreshItem.setVisible(false);
	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
	super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	// The relationship lists are cast to Serializable; the default empty lists allow this, and any
	// list stored in these fields must too or the cast throws.
	outState.putParcelable("imageCaptureUri", mCapturedImageURI);
	outState.putSerializable("activity", task);
	outState.putSerializable("predecessors", (Serializable) this.predecessors);
	outState.putSerializable("successors", (Serializable) this.successors);
	super.onSaveInstanceState(outState);
    }

    public void openAssignmentList(View view) {
	// With unsaved edits, the negative button discards them and opens the assignments; the
	// positive button saves instead of navigating.
	if (this.isActivityDirty()) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(getString(2131755789))
		    .setNegativeButton(2131755598, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			    Intent codesIntent = new Intent(RejectedUpdateActivity.this, ListAssignmentsActivity.class);
			    codesIntent.putExtra("activityObjectId", String.valueOf(task.getActivityObjectId()));
			    codesIntent.putExtra("activityStatus", task.getActivityStatus().toString());
			    startActivity(codesIntent);
			    RejectedUpdateActivity.this.finish();
			}
		    }).setPositiveButton(2131756041, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			    saveActivityData(true);
			}
		    });
	    builder.create().show();
	} else {
	    Intent codesIntent = new Intent(this, ListAssignmentsActivity.class);
	    codesIntent.putExtra("activityObjectId", String.valueOf(task.getActivityObjectId()));
	    codesIntent.putExtra("activityStatus", task.getActivityStatus().toString());
	    this.startActivity(codesIntent);
	    RejectedUpdateActivity.this.finish();
	}

    }

    public void openCodesandUDFs(View view) {

	Intent intent = new Intent(this, RejectedTasksCodesandUDFs.class);
	intent.putExtra("activity", task);
	intent.putExtra("rejectionCommentCodesUdf",
		(rejectedCodeUdfArray != null ? rejectedCodeUdfArray.toString() : null));
	this.startActivityForResult(intent, 802);
    }

    public void openDocs(View view) {

	// open Docs tab
	Intent showDocsIntent = new Intent(this, DocumentsActivity.class);
	showDocsIntent.putExtra("task", task);
	this.startActivityForResult(showDocsIntent, 804);
    }

    public void openNotebookTopics(View view) {

	// Edit access stays false unless project settings are loaded and the server supports notebook
	// updates; the cast expects V1510 settings in that case.
	boolean hasNoteBookEditAccess = false;
	if (prjSetting != null
		&& getFeatureManager().supports(
			V1510FeatureManager.V1510SupportedFeature.UPDATE_NOTEBOOK_TOPIC)) {
	    hasNoteBookEditAccess = ((V1510ProjectSetting) prjSetting).getEditNoteBookOption();
	}

	// open notebook topics activity
	Intent showNotebookTopicsIntent = new Intent(this, NotebookTopicsActivity.class);
	showNotebookTopicsIntent.putExtra("hasNoteBookEditAccess", hasNoteBookEditAccess);
	showNotebookTopicsIntent.putExtra("activity", task);
	this.startActivityForResult(showNotebookTopicsIntent, 805);
    }

    public void openRelatedTasks(View view) {

	// open related tasks activity
	Intent showRelatedTasksIntent = new Intent(this, RelatedTasksActivity.class);
	showRelatedTasksIntent.putExtra("predecessors", (Serializable) predecessors);
	showRelatedTasksIntent.putExtra("successors", (Serializable) successors);
	this.startActivityForResult(showRelatedTasksIntent, 803);
    }

    public void openSteps(View view) {

	// open steps activity
	Intent stepsIntent = new Intent(this, RejectedStepsActivity.class);
	stepsIntent.putExtra("activity", task);
	stepsIntent.putExtra("rejectionCommentSteps",
		(rejectedStepsJSONArray != null ? rejectedStepsJSONArray.toString() : null));
	this.startActivityForResult(stepsIntent, 801);
    }

    @Override
    protected void redirectToLoginActivity(int requestCode) {

	// A login started from a task reminder cancels that notification, using 2001 when no id was
	// passed, and hands the reminded task to authentication instead of the default redirect.
	isNotificationLogin = intent.getBooleanExtra("isNotificationLogin", false);
	if (isNotificationLogin) {
	    task = (BaseTask) intent.getSerializableExtra("remind_this_task");
	    notificationID = intent.getIntExtra("notificationID", 2001);
	    mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    mNM.cancel(notificationID);
	    requestUserAuthenticationFromTaskReminder(task);
	    finish();
	} else {

	    super.redirectToLoginActivity(requestCode);

	}

    }

    public void remainingDurationClick(final View v) {
	Bundle args = new Bundle();
	args.putInt("titleId", 2131755830);
	args.putDouble("initialNumber", task.getRemainingDuration());
	args.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
	// The trigger is disabled while the picker is open so a second tap cannot open another; both
	// callbacks enable it again.
	v.setClickable(false);
	DecimalNumberPickerFragment dpf = new DecimalNumberPickerFragment();
	dpf.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {

	    @Override
	    public void onCancelDialog() {
		v.setClickable(true);
	    }

	    @Override
	    public void onSetNumber(String number) {
		markActivityDirty();
		// The picker returns text; Double.valueOf throws on anything that is not a number.
		task.setRemainingDuration(Double.valueOf(number));
		final TextView remainingDurationView = (TextView) findViewById(2131297425);
		// The value is shown in units converted with the task's hours-to-days factor, and the same
		// text goes into both accessibility descriptions.
		remainingDurationView.setText(CommonUtilities.getUnitsString(
			Double.valueOf(number).doubleValue(), task.getHoursToDaysFactor().doubleValue()));

		remainingDurationView.setContentDescription(MessageFormat.format(
			(String) getText(2131755053),
			getText(2131755749),
			CommonUtilities.getUnitsString(Double.valueOf(number).doubleValue(), task
				.getHoursToDaysFactor().doubleValue()))
			+ getText(2131755324));
		TextView remDurLabelView = (TextView) findViewById(2131297422);
		remDurLabelView.setContentDescription(MessageFormat.format(
			(String) getText(2131755053),
			getText(2131755749),
			CommonUtilities.getUnitsString(Double.valueOf(number).doubleValue(), task
				.getHoursToDaysFactor().doubleValue()))
			+ getText(2131755324));

		v.setClickable(true);
	    }
	});
	dpf.setArguments(args);
	dpf.show(getSupportFragmentManager(), "numberPicker");
    }

    public void resumeDateClicked(final View v) {
	Date initialDate;
	if (task.getSuspendDate() != null && !task.getSuspendDate().equals("Jan-01-4019")) {
	    initialDate = task.getSuspendDate();

	} else {
	    resumeDateValue.setEnabled(false);
	    initialDate = null;
	}

	new StringBuilder().append("suspend_date").append(task.getSuspendDate());

	Bundle args = new Bundle();
	args.putBoolean("showTime", showtime);
	args.putSerializable("initialDate", initialDate);
	// The suspend date is also the earliest resume date that can be picked.
	args.putSerializable("mindate", initialDate);
	args.putSerializable("needClearButton", true);
	v.setClickable(false);
	DateTimePickerFragment dpf = new DateTimePickerFragment();
	dpf.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {

	    @Override
	    public void onCancelDialog() {
		v.setClickable(true);
	    }

	    @Override
	    public void onSelectDateTime(Date date) {
		task.setResumeDate((Date) date);
		resumeDateValue.setText(dateFormat.format(date));
		markActivityDirty();
		v.setClickable(true);
	    }

	    @Override
	    public void onSelectedToday() {
		Date date = new Date();
		task.setResumeDate((Date) date);
		resumeDateValue.setText(dateFormat.format(date));
		markActivityDirty();
		v.setClickable(true);

	    }

	});
	dpf.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime() {

	    @Override
	    public void clearDateTime() {
		markActivityDirty();

		// Clearing stores the fixed date 01-01-4019 rather than null and blanks the field; a parse
		// failure leaves the stored resume date unchanged.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Date d;
		try {
		    d = sdf.parse("01-01-4019");
		    task.setResumeDate(d);
		} catch (ParseException e) {

		    e.printStackTrace();
		}
		resumeDateValue.setText("");

	    }
	});
	dpf.setArguments(args);
	dpf.show(getSupportFragmentManager(), "DatetimePicker");
    }

    @Override
    protected void setView() {
	setContentView(2131492946);
    }

    public void startDateClicked(final View v) {
	// Tasks neither started nor completed, or without an actual start, open on the planned start;
	// otherwise on the actual start.
	Date initialDate = !task.isCompleted() && !task.isStarted() || task.getActualStartDate() == null ? task
		.getStartDate() : task.getActualStartDate();
	boolean isAssignment = task.isAssignment();
	boolean needClearButton = false;
	if (this.canEnableClearForStart()) {
	    needClearButton = task.getCanUncheckStartedCheckBox();
	    // An activity with no start-checkbox permission but an actual start can be cleared only
	    // while not started; an assignment can be cleared whenever it has no actual start yet.
	    if (!isAssignment && !needClearButton && task.getActualStartDate() != null) {
		// an activity with an actual start date can be cleared only while its status is not started
		needClearButton = (BaseTask.ActivityStatus.NOT_STARTED).equals(task.getActivityStatus());
	    } else if (isAssignment && !needClearButton && !task.getHasActualStartDate()) {
		needClearButton = true;
	    }
	}

	Bundle args = new Bundle();
	args.putBoolean("showTime", showtime);
	args.putSerializable("initialDate", initialDate);
	args.putInt("titleId", 2131755858);
	// Today is the latest start date that can be picked.
	args.putSerializable("maxdate", new Date());
	args.putSerializable("needClearButton", needClearButton);
	v.setClickable(false);
	DateTimePickerFragment dpf = new DateTimePickerFragment();
	dpf.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {

	    @Override
	    public void onCancelDialog() {
		v.setClickable(true);
	    }

	    @Override
	    public void onSelectDateTime(Date date) {
		// The actual start moves only for started tasks; the planned start always follows the
		// choice.
		if (task.isStarted()) {
		    task.setActualStartDate(date);
		}
		task.setStartDate(date);
		final TextView startDateView = (TextView) findViewById(2131297644);
		startDateView.setText(dateFormat.format(date));
		startDateView.setContentDescription(MessageFormat.format(
			(String) getText(2131755054),
			getText(2131755866),
			dateFormat.format(date))
			+ getText(2131755324));
		TextView startDateLabelView = (TextView) findViewById(2131297642);
		startDateLabelView.setContentDescription(MessageFormat.format(
			(String) getText(2131755053),
			getText(2131755866),
			dateFormat.format(date)));
		markActivityDirty();
		v.setClickable(true);
		// Picking a date after a clear marks the task started again and restores the label and
		// date fields.
		if (isStartDateCleared) {
		    task.setStartedCheckBox(true);
		    isStartDateCleared = false;
		    final TextView startDateLabel = (TextView) findViewById(2131297642);
		    startDateLabel.setText(2131755866);
		    enableDateFields();
		}

	    }

	    @Override
	    public void onSelectedToday() {
		Date date = new Date();
		if (task.isStarted()) {
		    task.setActualStartDate(date);
		}
		task.setStartDate(date);
		final TextView startDateView = (TextView) findViewById(2131297644);
		startDateView.setText(dateFormat.format(date));
		startDateView.setContentDescription(MessageFormat.format(
			(String) getText(2131755054),
			getText(2131755866),
			dateFormat.format(date))
			+ getText(2131755324));
		TextView startDateLabelView = (TextView) findViewById(2131297642);
		startDateLabelView.setContentDescription(MessageFormat.format(
			(String) getText(2131755053),
			getText(2131755866),
			dateFormat.format(date)));
		markActivityDirty();
		v.setClickable(true);
		if (isStartDateCleared) {
		    task.setStartedCheckBox(true);
		    isStartDateCleared = false;
		    final TextView startDateLabel = (TextView) findViewById(2131297642);
		    startDateLabel.setText(2131755866);
		    enableDateFields();
		}

	    }
	});
	dpf.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime() {

	    @Override
	    public void clearDateTime() {

		String dialogString = task.isAssignment() ? context
			.getString(2131755498)
			: context.getString(2131755495);

		// Clearing needs confirmation; the dialog cannot be dismissed except by its buttons, and
		// both make the trigger clickable again.
		warningDialog = new AlertDialog.Builder(context).setMessage(dialogString).setTitle("")
			.setPositiveButton(2131755650, new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog, int which) {

				// Confirming unchecks started, blanks the date and disables the other date fields
				// until a new start date is picked.
				task.setStartedCheckBox(false);
				markActivityDirty();

				final TextView startDateView = (TextView) findViewById(2131297644);
				startDateView.setText("");
				isStartDateCleared = true;
				v.setClickable(true);
				startDateView.setContentDescription(MessageFormat.format(
					(String) getText(2131755054),
					getText(2131755857), null)
					+ getText(2131755324));
				TextView startDateLabelView = (TextView) findViewById(2131297642);
				startDateLabelView.setText(2131755857);
				startDateLabelView.setContentDescription(MessageFormat.format(
					(String) getText(2131755053),
					getText(2131755857), null));

				disableDateFields();
			    }
			}).setNegativeButton(2131755184, new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog, int id) {
				v.setClickable(true);
			    }
			}).setCancelable(false).create();
		warningDialog.show();

	    }
	});
	dpf.setArguments(args);
	dpf.show(getSupportFragmentManager(), "DatetimePicker");
    }

}
