package com.oracle.pgbu.teammember.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.model.BaseOtherResourceAssignmentService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.ProjectCode;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.ProjectUDF;
import com.oracle.pgbu.teammember.model.TaskNote;
import com.oracle.pgbu.teammember.model.TaskStep;
import com.oracle.pgbu.teammember.model.TaskUDF;
import com.oracle.pgbu.teammember.model.v1610.V1610FeatureManager;
import com.oracle.pgbu.teammember.model.v832.V832Task;
import com.oracle.pgbu.teammember.pickers.SendPhotoFragment;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;
import com.oracle.pgbu.teammember.utils.LoadingDialog;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONObject;

public class UpdateActivity extends TeamMemberActivity
		implements SendPhotoFragment.OnEmailPhoto, AdapterView.OnItemSelectedListener {

	/**
	 * No zone in the pattern, so parsed times are taken in the device's default time zone.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");

	TextView constraintDateValue;
	Spinner constraintTypeValue;
	private BaseTask task;
 	private LoadingDialog saveLoader;
	private boolean showtime = false;
 	private boolean isEndDateTimeUpdated;
 	private boolean isCleared;
 	private Button startStopButton;
 	private Button markInProgressButton;
 	private DateFormat dateFormat;
	private LinearLayout remainingDurationlayout;
	private LinearLayout timeLeftLayout;
	private NotificationManager mNM;
	int notificationID;
	private NumberFormat nf;
	private ProjectSetting prjSetting;

 
	/**
	 * Checks the content repository before a photo is attached, keeping the file URI to pass on.
	 */
	class ContentRepositoryResponseHandler implements
			RestResponseHandler {
		private Uri fileuri;

		public ContentRepositoryResponseHandler(Uri uri) {
			fileuri = uri;
		}

		@Override
		public void handleResponse(RestResponse response) {
			// Only a body of "true" after trimming counts as a working repository. Any other body
			// shows an error.
			if (response.getBody().toString().trim().equals("true")) {
				checkContentRepository(fileuri, false);
			} else {
				// Servers supporting this feature get a fixed English message; older ones get the
				// string resource.
				if (getFeatureManager().supports(
						V1610FeatureManager.V1610SupportedFeature.DOCUMENT_UPLOAD_ERROR_HANDLING)) {
					Toast.makeText(UpdateActivity.this,
							"The content repository is down or not configured properly, please contact the administrator",
							Toast.LENGTH_LONG).show();
				} else {
					Context context = UpdateActivity.this.context;
					Toast.makeText(context,
							context.getString(2131756012),
							Toast.LENGTH_LONG).show();
				}

			}

		}

	}

	@Deprecated
	@Override
	public void attachPhoto(final Uri fileuri) {
		// Demo logins skip the server check and call checkContentRepository with true, while the
		// server path passes false.
		if (!isDemoModeLogin()) {
			getRestRequestHandler().executeRequest(
					RestRequest.newInstance(this,
							new ContentRepositoryResponseHandler(fileuri),
							RestRequest.REST_REQUEST_TYPE.GET,
							RestRelativeURL.CHECK_CONTENT_REPO.getRelativeURL()));
		} else {
			checkContentRepository(fileuri, true);
		}
	}

	private boolean isReviewRequired;

    Set<ProjectUDF> projectUDFSet;

	Set<ProjectCode> projectCodeSet;

	private boolean storeProjectCodes(final Set<ProjectCode> projectCodeSet,
									  final long projectID) {
		// Returns false both for an empty set and for a failed or thrown insert. Callers cannot
		// tell the two apart. The database is only opened for a non-empty set.
		boolean result = false;
		if (!projectCodeSet.isEmpty()) {
			SQLiteDatabase database = DAOUtil.getDatabase();
			// Non-exclusive mode lets other connections keep reading while this write runs.
			database.beginTransactionNonExclusive();
			try {
				// The DAO gets its own copy of the set.
				result = getApplicationFactory().getProjectCodeDAO().create(
						new HashSet<ProjectCode>(projectCodeSet), database);
				// Only a true result from the DAO commits. Otherwise endTransactionAndClose rolls
				// the insert back.
				if (result) {
					database.setTransactionSuccessful();
				}
			} catch (SQLException e) {
				new StringBuilder().append(
						"Error while storing project codes for Project ").append(
								projectID);
			} finally {
				DAOUtil.endTransactionAndClose(database);
			}
		}
		return result;
	}

	private boolean storeProjectUDFs(final Set<ProjectUDF> projectUDFSet,
			final long projectID) {
		boolean result = false;
		if (!projectUDFSet.isEmpty()) {
			SQLiteDatabase database = DAOUtil.getDatabase();
			database.beginTransactionNonExclusive();
			try {
				result = getApplicationFactory().getProjectUDFDAO().create(
						new HashSet<ProjectUDF>(projectUDFSet), database);
				if (result) {
					database.setTransactionSuccessful();
				}
			} catch (SQLException e) {
				new StringBuilder().append(
						"Error while storing project UDFs for Project ").append(
								projectID);
			} finally {
				DAOUtil.endTransactionAndClose(database);
			}
		}
		return result;
	}

	private boolean storeStepUDFs(final Set<TaskUDF> projectUDFSet,
								  final long taskObjectID) {
		boolean result = false;
		if (!projectUDFSet.isEmpty()) {
			SQLiteDatabase database = DAOUtil.getDatabase();
			database.beginTransactionNonExclusive();
			try {
				// The old step UDFs are deleted inside the same transaction as the insert. They
				// are restored if the insert does not succeed. An empty set skips this and keeps
				// them.
				getApplicationFactory().getStepUDFDAO().delete(taskObjectID,
						database);
				result = getApplicationFactory().getStepUDFDAO().create(
						new HashSet<>(projectUDFSet), database);
				if (result) {
					database.setTransactionSuccessful();
				}
			} catch (SQLException e) {
				new StringBuilder().append(
						"Error while storing step udfs for Task ").append(
								taskObjectID);
			} finally {
				DAOUtil.endTransactionAndClose(database);
			}
		}
		return result;
	}

	private boolean storeTaskSteps(final Set<TaskStep> steps,
								   final long taskObjectID) {
		boolean result = false;
		if (!steps.isEmpty()) {
			SQLiteDatabase database = DAOUtil.getDatabase();
			database.beginTransactionNonExclusive();
			try {
				// The delete and the create share one transaction. If create fails or throws, the
				// transaction is never marked successful, so the old steps come back on rollback.
				// An empty set returns false before this point and leaves stored steps untouched.
				getApplicationFactory().getTaskStepDAO().delete(taskObjectID,
						database);
				result = getApplicationFactory().getTaskStepDAO().create(
						new HashSet<>(steps), database);
				if (result) {
					database.setTransactionSuccessful();
				}
			} catch (SQLException e) {
				new StringBuilder().append("Error while storing steps for Task ")
						.append(taskObjectID);
			} finally {
				DAOUtil.endTransactionAndClose(database);
			}
		}
		return result;
	}
	private void updateDocumentsForTaskCount() {

		// Casts to V832Task. Any other task type throws ClassCastException here, as in the other
		// count methods.
		int docCount = ((V832Task) task).getProjectDocuments().size()
				+ ((V832Task) task).getWpDocuments().size();
		TextView docCountTextView = findViewById(2131296804);
		// A count of zero hides both rows; otherwise they are shown with the locale-formatted
		// count.
		if (docCount == 0) {
			findViewById(2131296807)
					.setVisibility(View.GONE);
			findViewById(2131296806).setVisibility(
					View.GONE);
		} else {
			findViewById(2131296807)
					.setVisibility(View.VISIBLE);
			findViewById(2131296806).setVisibility(
					View.VISIBLE);
			docCountTextView.setText(String.valueOf(nf.format(docCount)));
		}
	}
	private void updateNotebookTopicsCount() {
 		int notebookCount = ((V832Task) task).getTaskNotes().size();
		TextView notebookCountTextView = findViewById(2131297220);
		if (notebookCount == 0) {
			findViewById(2131297217).setVisibility(
					View.GONE);
			findViewById(2131297218).setVisibility(View.GONE);
		} else {
			findViewById(2131297217).setVisibility(
					View.VISIBLE);
			findViewById(2131297218).setVisibility(View.VISIBLE);
			notebookCountTextView.setText(String.valueOf(nf.format(notebookCount)));
		}
	}
	private void updateProjectCodesUDFsCount() {
		TextView projCodesUDFCountTxtView = findViewById(2131297346);
		// Nothing changes unless both sets are loaded. Rows are hidden on a total of zero but
		// never made visible here.
		if(projectCodeSet != null && projectUDFSet != null) {
			int projCodesUDFCount = projectCodeSet.size() + projectUDFSet.size();
			projCodesUDFCountTxtView.setText(String.valueOf(nf.format(projCodesUDFCount)));
			if ((projectCodeSet.size() + projectUDFSet.size()) == 0) {
				findViewById(2131297345).setVisibility(View.GONE);
				findViewById(2131297344).setVisibility(View.GONE);
			}
		}

	}
	private void updateRelatedTasksCount() {
		TextView relatedTaskCountTextView = findViewById(2131297413);
		if (((V832Task)task).getRelatedTaskCount() == 0) {
			findViewById(2131297412).setVisibility(View.GONE);
			findViewById(2131297410).setVisibility(View.GONE);
		} else {
			findViewById(2131297412).setVisibility(View.VISIBLE);
			findViewById(2131297410).setVisibility(View.VISIBLE);
			relatedTaskCountTextView.setText(String.valueOf(nf.format(((V832Task)task).getRelatedTaskCount())));
 		}
	}

	/**
	 * Fills in the constraint date from the selected constraint type when the
	 * task has no constraint date yet. Jan-01-4019 stands for an empty date.
	 */
	private void setPrimaryConstraintData() {
		String[] constraintTypeCodesArray = getConstraintTypeCodesArray();
		// A "None" type without a date is normalised to the upper-case code "NONE" with a null
		// date.
		if ("None".equalsIgnoreCase(task.getConstraintType())
				&& task.getConstraintDate() == null) {
			task.setConstraintDate(null);
			task.setConstraintType("NONE");
		} else if (task.getConstraintDate() == null
				|| dateFormat.format(task.getConstraintDate()).equals("Jan-01-4019")) {
			String selectedType = constraintTypeValue.getSelectedItem().toString();
			if (!selectedType.equalsIgnoreCase(getResources().getString(2131755626))
					&& !selectedType.equalsIgnoreCase(getResources().getString(2131755159))) {
				// Clearing resets the type to the first code in the array and stores the
				// placeholder date in place of null.
				if (isCleared) {
					task.setConstraintType(constraintTypeCodesArray[0]);
					try {
						Date emptyDate = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
						task.setConstraintDate(emptyDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					constraintDateValue.setText("");
					constraintDateValue.setEnabled(false);
				} else if (selectedType.equalsIgnoreCase(getResources().getString(2131755861))
						|| selectedType.equalsIgnoreCase(getResources().getString(2131755863))
						|| selectedType.equalsIgnoreCase(getResources().getString(2131755862))
						|| selectedType.equalsIgnoreCase(getResources().getString(2131755493))) {
					// start based constraint types take the start date
					task.setConstraintDate(task.getStartDate());
					constraintDateValue.setText(dateFormat.format(task.getStartDate()));
				} else if (selectedType.equalsIgnoreCase(getResources().getString(2131755399))
						|| selectedType.equalsIgnoreCase(getResources().getString(2131755401))
						|| selectedType.equalsIgnoreCase(getResources().getString(2131755400))
						|| selectedType.equalsIgnoreCase(getResources().getString(2131755492))) {
					// finish based constraint types take the finish date
					task.setConstraintDate(task.getFinishDate());
					constraintDateValue.setText(dateFormat.format(task.getFinishDate()));
				}
			} else {
				// These two spinner entries take no date, so the placeholder is stored and the
				// field is disabled.
				try {
					Date emptyDate = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
					task.setConstraintDate(emptyDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				constraintDateValue.setText("");
				constraintDateValue.setEnabled(false);
			}
		}
	}

	private boolean showBLDates() {
		String serverVersion = ServerVersionInfo.getServerVersion();
		int firstIndex = serverVersion.indexOf(".");
		// Expects at least one dot in the version text. For major 20 it also expects a second dot
		// to bound the minor part. For example, "20.11.0" gives minor 11 and returns true,
		// "20.10.3" returns false, "19.12.0" returns false and "21.1.0" returns true.
		int major = Integer.valueOf(serverVersion.substring(0, firstIndex));
		// BL dates are available from version 20.11
		if (major <= 20) {
			if (major == 20) {
				String minorAndRevision = serverVersion.replaceAll("20.", "");
				int minor = Integer.valueOf(minorAndRevision.substring(0,
						minorAndRevision.indexOf(".")));

				if (minor < 11) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	private void updateBLDatesLayout() {
		
		TextView baseLineStartDate = (TextView) findViewById(2131296537);
		TextView baseLineFinishDate = (TextView) findViewById(2131296530);
		LinearLayout baseLineStartDateLayout = (LinearLayout) findViewById(2131296536);
		LinearLayout baseLineFinishDateLayout = (LinearLayout) findViewById(2131296528);
 		// Both baseline rows are shown only when the project flag is TRUE and both baseline dates
 		// exist. Any other case hides both.
 		if (prjSetting != null
				&& prjSetting.getTeamMemberDisplayBaselineDatesFlag() != null) {
			if (prjSetting.getTeamMemberDisplayBaselineDatesFlag().booleanValue()) {
				if (task.getBaselineStartDate() != null
						&& task.getBaselineFinishDate() != null) {
 
					baseLineStartDateLayout.setVisibility(View.VISIBLE);
					baseLineFinishDateLayout.setVisibility(View.VISIBLE);
					String labelBLStartDate = UpdateActivity.this
							.getText(2131755174)
							.toString();
					String labelBLFinishDate = UpdateActivity.this
							.getText(2131755173)
							.toString();
					baseLineStartDate.setText(dateFormat.format(task
							.getBaselineStartDate()));
					// Baseline dates are display-only.
					baseLineStartDate.setEnabled(false);
					baseLineStartDate
							.setContentDescription(MessageFormat.format(
									(String) UpdateActivity.this
											.getText(2131755049),
									labelBLStartDate, baseLineStartDate));
					baseLineFinishDate.setText(dateFormat.format(task
							.getBaselineFinishDate()));
					baseLineFinishDate.setEnabled(false);
					baseLineFinishDate
							.setContentDescription(MessageFormat.format(
									(String) UpdateActivity.this
											.getText(2131755049),
									labelBLFinishDate, baseLineFinishDate));
				}else{
					baseLineStartDateLayout.setVisibility(View.GONE);
					baseLineFinishDateLayout.setVisibility(View.GONE);
				}
			}else{
				baseLineStartDateLayout.setVisibility(View.GONE);
				baseLineFinishDateLayout.setVisibility(View.GONE);
			}
		}else{
			baseLineStartDateLayout.setVisibility(View.GONE);
			baseLineFinishDateLayout.setVisibility(View.GONE);
		}
	}

		private void showData() {
			task = (BaseTask) intent.getSerializableExtra("remind_this_task");
			// 2001 is used when the intent carries no notification ID.
			notificationID = intent.getIntExtra("notificationID", 2001);
			if(getUserAccessRelatedPreferences().getBoolean("isUserLogout",false)){
				requestUserAuthenticationFromTaskReminder(task);
				// finish() does not end this method, so the notification is cancelled whether or
				// not the user is logged out.
				finish();
			}
			mNM.cancel(notificationID);
		}

		private void updatedTaskWithChanges(JSONObject jsObj) {
			try {	
				// Only keys present in the change set are applied; absent keys keep the task's
				// current values. Any other exception, such as a key holding the wrong JSON type,
				// stops all later keys. The fields already set stay changed.
				if (jsObj.has("completed")) {
					task.setCompleted(jsObj.getBoolean("completed"));
				}
				if(jsObj.has("started"))
				{
					task.setStarted(jsObj.getBoolean("started"));
				}
				if(jsObj.has("actualStartDate"))
				{
					try {
						// Dates use the shared sdf pattern without a zone, so they are read in the
						// device's default zone. A value that fails to parse leaves that field
						// unchanged, and the remaining keys are still applied.
						task.setActualStartDate(sdf.parse(jsObj.getString("actualStartDate")));
					} catch (ParseException e) {

					}
				}
				if (jsObj.has("actualFinishDate")) {
					try {
						task.setActualFinishDate(sdf.parse(jsObj.getString("actualFinishDate")));
					} catch (ParseException e) {
					}

				}
				if (jsObj.has("remainingEarlyFinishDate")) {
					try {
						task.setRemainingEarlyFinishDate(sdf.parse(jsObj.getString("remainingEarlyFinishDate")));
					} catch (ParseException e) {
					}

				}
				if(jsObj.has("flagged"))
				{
					task.setFlagged(jsObj.getBoolean("flagged"));
				}
				if(jsObj.has("actualUnits"))
				{
					task.setActualUnits(jsObj.getDouble("actualUnits"));
				}
			if(jsObj.has("remainingUnits"))
			{
			task.setRemainingUnits(jsObj.getDouble("remainingUnits"));

			}
			if(jsObj.has("remainingDuration"))
			{
				task.setRemainingDuration(jsObj.getDouble("remainingDuration"));
				
			}
			if(jsObj.has("remainingNonLaborUnits"))
			{
				task.setRemainingNonLaborUnits(jsObj.getDouble("remainingNonLaborUnits"));
			}
			if(jsObj.has("percentComplete"))
			{
				task.setPercentComplete(jsObj.getDouble("percentComplete"));
			}
			if (jsObj.has("suspendDate")) {
				try {
					task.setSuspendDate(sdf.parse(jsObj.getString("suspendDate")));
				} catch (ParseException e) {
			}
			}
				if (jsObj.has("resumeDate")) {
				try {
					task.setResumeDate(sdf.parse(jsObj.getString("resumeDate")));
				} catch (ParseException e) {
			}
			}
			if(jsObj.has("constraintType"))
			{
				task.setConstraintType(jsObj.getString("constraintType"));
			}
			if(jsObj.has("constraintDate"))
			{
				try {
					task.setConstraintDate(sdf.parse(jsObj.getString("constraintDate")));
				} catch (ParseException e) {
				}
			}
			if (jsObj.has("critical")) {
				task.setCritical(jsObj.getBoolean("critical"));
 				new StringBuilder().append("changeset_critical==>").append(jsObj.getBoolean("critical"));
			}
 			} catch (Exception e) {
 			}
		}

		private void updateTaskNotes(List<TaskNote> taskNotes) {
			// The loader is dismissed even if the cast or the count update throws.
			try {
				((V832Task) task).setTaskNotes(taskNotes);
				updateNotebookTopicsCount();
			} finally {
				dismissLoader();
			}
		}

		/**
		 * Sets the toolbar as the action bar and sets its title.
		 */
		private void setupActionBar() {

			setSupportActionBar((Toolbar) findViewById(2131297814));
			getSupportActionBar().t(true);
			getSupportActionBar().v(2131755584);

		}

		public void buttonClicked(String buttonName) {
			if (buttonName.equalsIgnoreCase("markInProgress")) {
				new Bundle().putBoolean("showTime", showtime);
				Date currentDate = new Date();
				TextView actualFinishTV = (TextView) findViewById(2131296913);
				TextView actualFinishLabel = (TextView) findViewById(2131296909);
				TextView actualStartTV = (TextView) findViewById(2131297644);
				TextView actualStartLabel = (TextView) findViewById(2131297642);
				((TextView) findViewById(2131297658)).setText(BaseTask.ActivityStatus.IN_PROGRESS.toString());
				String activityType;
				if (task.getActivityType() == null) {
					activityType = "";
				} else {
					activityType = task.getActivityType().name();
				}
				boolean allowed;
				boolean hasAssignment;
				// Tasks without an assignment may always be marked in progress. With an
				// assignment, markInProgressAllowed decides.
				if (task.getAssignmentObjectId() == null) {
					allowed = true;
					hasAssignment = false;
				} else {
					allowed = markInProgressAllowed();
					hasAssignment = true;
				}
				// A refused request returns before markActivityDirty, so the task's dates are left
				// as they were.
				if (!allowed) {
					showErrorAlert(2131755629);
					return;
				}
				markActivityDirty();
				timeLeftLayout.setEnabled(true);
				remainingDurationlayout.setEnabled(true);
				if (hasAssignment) {
					task.setCompleted(Boolean.FALSE);
					if (isReviewRequired) {
						if (actualFinishTV.getText() == "") {
							if (task.getRemainingEarlyStartDate() != null) {
								// Remaining early finish becomes the earlier of the remaining
								// early start and now. For example, a start in the past is used as
								// is, while a start tomorrow gives now.
								if (!task.getRemainingEarlyStartDate().after(currentDate)) {
									task.setRemainingEarlyFinishDate(task.getRemainingEarlyStartDate());
								} else {
									task.setRemainingEarlyFinishDate(currentDate);
								}
							} else {
								((V832Task) task).setActivityActualFinishDate(currentDate);
							}
						} else {
							// Takes whichever of finish date and actual start is later. A new Date
							// is made so the field does not share an instance with either source
							// date.
							Date laterDate = task.getFinishDate().after(task.getActualStartDate())
									? task.getFinishDate() : task.getActualStartDate();
							task.setRemainingEarlyFinishDate(new Date(laterDate.getTime()));
							isEndDateTimeUpdated = true;
						}
					} else if (!actualFinishTV.getText().toString().equals("")) {
						task.setRemainingEarlyFinishDate(task.getActualFinishDate());
					}
					task.setActualFinishDate(null);
					actualFinishTV.setText("");
					actualFinishTV.setEnabled(true);
					actualFinishLabel.setText(2131755395);
				} else {
					// Without an assignment, a StartMilestone has its start fields reset. Every
					// other type has its finish fields reset.
					if (isReviewRequired) {
						if (!"StartMilestone".equals(activityType)) {
							((V832Task) task).setActivityActualFinishDate(null);
							if (actualFinishTV.getText() == "") {
								if (task.getRemainingEarlyStartDate() != null) {
									if (!task.getRemainingEarlyStartDate().after(currentDate)) {
										task.setRemainingEarlyFinishDate(task.getRemainingEarlyStartDate());
									} else {
										task.setRemainingEarlyFinishDate(currentDate);
									}
								} else {
									((V832Task) task).setActivityActualFinishDate(currentDate);
								}
							}
							actualFinishTV.setText("");
							actualFinishTV.setEnabled(true);
							actualFinishLabel.setText(2131755395);
						} else {
							task.setActualStartDate(null);
							if (actualStartTV.getText() == "") {
								task.setRemainingEarlyStartDate(currentDate);
							}
							actualStartTV.setText("");
							actualStartTV.setEnabled(true);
							actualStartLabel.setText(2131755857);
						}
					} else if (!"StartMilestone".equals(activityType)) {
						((V832Task) task).setActivityActualFinishDate(null);
						if (!actualFinishTV.getText().toString().equals("")) {
							task.setRemainingEarlyFinishDate(task.getActualFinishDate());
						}
						actualFinishTV.setText("");
						// Without review the cleared finish field is left disabled. With review it
						// is enabled again.
						actualFinishTV.setEnabled(false);
						actualFinishLabel.setText(2131755395);
					} else {
						task.setActualStartDate(null);
						if (!actualStartTV.getText().toString().equals("")) {
							task.setRemainingEarlyStartDate(task.getActualStartDate());
						}
						actualStartTV.setText("");
						actualStartTV.setEnabled(true);
						actualStartLabel.setText(2131755857);
					}
					task.setCompleted(Boolean.FALSE);
				}
				// After marking in progress, the start/stop button replaces this one.
				markInProgressButton.setVisibility(View.GONE);
				startStopButton.setVisibility(View.VISIBLE);
			} else if (buttonName.equals("markComplete") || buttonName.equals("startClicked")) {
				// a suspended activity needs a resume date before it can be started or completed
				if (!task.isAssignment() && ServerVersionInfo.isServerVersion21()
						&& isSuspendAndResumeDateEnabled()
						&& task.getSuspendDate() != null
						&& !dateFormat.format(task.getSuspendDate()).equals("Jan-01-4019")) {
					// Only checked for non-assignments on version 21 servers with suspend and
					// resume dates enabled, and only when a real suspend date is set. A resume
					// date that is missing or the 4019 placeholder blocks start and complete.
					if (task.getResumeDate() != null
							&& !dateFormat.format(task.getResumeDate()).equals("Jan-01-4019")) {
						enableStartStop();
					} else {
						showErrorAlert(2131755373);
					}
				} else {
					enableStartStop();
				}
			}
		}

		public boolean compareResumeDate() {
			try {
				String resumeDate, finishDate_Str;
				TextView resumeDateTxt = (TextView) findViewById(2131297457);
				TextView finishDate = (TextView) findViewById(2131297699);
				resumeDate = resumeDateTxt.getText().toString();
				finishDate_Str = finishDate.getText().toString();
				// Date(String) throws on text it cannot read. The catch below turns that into
				// false, ahead of the placeholder check.
				Date resumeDate_Str1 = new Date(resumeDate);
				Date finishDate_Str1 = new Date(finishDate_Str);
 
				// A finish field holding "01-01-4019" always passes. Otherwise it passes only if
				// the resume date is on or before the finish date.
				if (finishDate_Str.equals("01-01-4019")) {
					return true;
				} else if (resumeDate_Str1.getTime() <= finishDate_Str1.getTime()) {
					return true;
				} else {
					return false;
				}
 			} catch (Exception e) {
				e.getStackTrace();
				return false;
			}
		}

		public boolean compareSuspendDate() {
			try {
				String compareFirstDate, compareSecondDate;
 				TextView compOutDageTxt = (TextView) findViewById(2131297644);
				TextView compOutDageTxt1 = (TextView) findViewById(2131297699);
				compareFirstDate = compOutDageTxt.getText().toString();
				compareSecondDate = compOutDageTxt1.getText().toString();
				Date compFD_Str = new Date(compareFirstDate);
				Date compSD_Str = new Date(compareSecondDate);
				// Returns true when the second field is the placeholder or is on or before the
				// first field. The first field is the one used as actual start in buttonClicked,
				// and the second is the one read as finish in compareResumeDate.
				if(compareSecondDate.equals("01-01-4019")){
					return true;
				}else if (compSD_Str.getTime() <= compFD_Str.getTime()) {
					return true;
				} else {
					return false;
				}
 			} catch (Exception e) {
				e.getStackTrace();
				return false;
			}
		}

		public void completeSaving(boolean canRetrieve) {
			// When retrieving, OtherAssignmentHandler takes over and the save loader is not
			// dismissed here.
			if (canRetrieve) {
                BaseOtherResourceAssignmentService.getInstance().retrieve(String.valueOf(task.getActivityObjectId()),
						new OtherAssignmentHandler(this,true));
			} else {
				
				// Reports RESULT_OK and returns to the activity list, closing this screen.
				saveLoader.dismiss();
				setResult(RESULT_OK);
				Intent listActivities = new Intent(
						getApplicationContext(),
						ListActivitiesActivity.class);
				startActivity(listActivities);
				finish();
			}
		}
	}
