package com.oracle.pgbu.teammember.activities;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.ProjectCodeDAO;
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler;
import com.oracle.pgbu.teammember.model.ApplicationVersionInfo;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.BaseOtherResourceAssignmentService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.BaseTaskService;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.TaskCode;
import com.oracle.pgbu.teammember.model.TaskDocument;
import com.oracle.pgbu.teammember.model.TaskNote;
import com.oracle.pgbu.teammember.model.TaskStep;
import com.oracle.pgbu.teammember.model.TaskUDF;
import com.oracle.pgbu.teammember.model.UserDefinedField;
import com.oracle.pgbu.teammember.model.Version;
import com.oracle.pgbu.teammember.model.v1710.RelatedTask;
import com.oracle.pgbu.teammember.model.v832.V832FeatureManager;
import com.oracle.pgbu.teammember.model.v832.V832Task;
import com.oracle.pgbu.teammember.pickers.SendPhotoFragment;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.utils.DocumentType;
import com.oracle.pgbu.teammember.utils.LoadingDialog;
import com.oracle.pgbu.teammember.utils.NetworkUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity class for Update Activity screen
 */
public class UpdateActivity extends TeamMemberActivity implements SendPhotoFragment.OnEmailPhoto,
		AdapterView.OnItemSelectedListener {

	/**
	 * Shared by all instances. The pattern has no zone or fraction part, so times are read in the
	 * device's default zone. parse(String) stops at the end of the pattern, so
	 * "2020-03-01T08:00:00.000Z" reads as 08:00:00 local time and ".000Z" is ignored.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	private BaseTask task;

	private boolean stepsLoaded = false;

	private boolean relatedTaskLoaded = false;

	private boolean docsLoaded = false;


	private List<RelatedTask> successors = Collections.emptyList();

	private List<RelatedTask> predecessors = Collections.emptyList();


	private LoadingDialog saveLoader;

	private ProjectSetting prjSetting;

	private boolean isStartDateTimeUpdated;
	private boolean isEndDateTimeUpdated;
	/**
	 * Keyed by view id. The value is whether that field or button is enabled.
	 */
	private Map<Integer, Boolean> datesStateMap;

	private Button startStopButton;
	private Button markInProgressButton;

	/**
	 * datesStateMap must hold an entry for every id read here, because a missing key unboxes null
	 * and throws. Both buttons get their background reset on every call.
	 */
	private void enableDateFields()
	{
		TextView reviseStartDate = findViewById(R.id.update_activity_revisedStart);
		TextView reviseFinishDate = findViewById(R.id.update_activity_revisedFinish);
		TextView myStartDate = findViewById(R.id.update_activity_myStartDate);
		TextView baselineStartDate = findViewById(R.id.update_activity_bl_start);
		TextView baselineFinishDate = findViewById(R.id.update_activity_bl_finish);
		TextView actualStartDate = findViewById(R.id.update_activity_date_actual_start);
		TextView actualFinishDate = findViewById(R.id.update_activity_date_actual_finish);
		TextView suspendDate = findViewById(R.id.update_activity_suspend);

		Spinner remainingDurationTypeSpinner=findViewById(R.id.update_activity_duration_type_spinner);
		reviseStartDate.setEnabled(datesStateMap.get(R.id.update_activity_revisedStart));
		reviseFinishDate.setEnabled(datesStateMap.get(R.id.update_activity_revisedFinish));
		myStartDate.setEnabled(datesStateMap.get(R.id.update_activity_myStartDate));
		baselineStartDate.setEnabled(datesStateMap.get(R.id.update_activity_bl_start));
		baselineFinishDate.setEnabled(datesStateMap.get(R.id.update_activity_bl_finish));
		startStopButton.setEnabled(datesStateMap.get(R.id.update_activity_start_stop));
		markInProgressButton.setEnabled(datesStateMap.get(R.id.update_activity_mark_inprogress));
		startStopButton.setBackground(ContextCompat.getDrawable(context, R.drawable.button_copy_style));
		markInProgressButton.setBackground(ContextCompat.getDrawable(context, R.drawable.button_copy_style));
		actualStartDate.setEnabled(datesStateMap.get(R.id.update_activity_date_actual_start));
		actualFinishDate.setEnabled(datesStateMap.get(R.id.update_activity_date_actual_finish));
		suspendDate.setEnabled(datesStateMap.get(R.id.update_activity_suspend));
		remainingDurationTypeSpinner.setEnabled(datesStateMap.get(R.id.update_activity_duration_type_spinner));
	}

	String[] constraintTypesStartMilestone;
	String[] constraintTypeCodesStartMilestone;


	String[] constraintTypesFinishMilestone;
	String[] constraintTypeCodesFinishMilestone;


	String[] constraintTypesTaskAndResource;
	String[] constraintTypeCodesTaskAndResource;


	/**
	 * A null activity type, or one not listed here, yields no constraint choices.
	 */
	private String[] getConstraintTypesArray() {
		String[] constrints;
		if (task.getActivityType() != null) {
			switch (task.getActivityType().toString()) {
				case "StartMilestone":
					constrints = constraintTypesStartMilestone;
					break;
				case "FinishMilestone":
					constrints = constraintTypesFinishMilestone;
					break;
				case "TaskDependent":
				case "ResourceDependent":
					constrints = constraintTypesTaskAndResource;
					break;
				default:
					constrints = new String[]{};
			}
		} else {
			constrints = new String[]{};
		}
		return constrints;
	}

	/**
	 * The result is index-aligned with getConstraintTypesArray, so both switches must map the same
	 * activity types. A null or unlisted type gives an empty array.
	 */
	private String[] getConstraintTypeCodesArray() {
		String[] constraintTypeCodes;
		if (task.getActivityType() != null) {
			switch (task.getActivityType().toString()) {
				case "StartMilestone":
					constraintTypeCodes = constraintTypeCodesStartMilestone;
					break;
				case "FinishMilestone":
					constraintTypeCodes = constraintTypeCodesFinishMilestone;
					break;
				case "TaskDependent":
				case "ResourceDependent":
					constraintTypeCodes = constraintTypeCodesTaskAndResource;
					break;
				default:
					constraintTypeCodes = new String[]{};
			}
		} else {
			constraintTypeCodes = new String[]{};
		}
		return constraintTypeCodes;
	}
	/**
	 * Returns the index of the last code equal to selected, or 0 when nothing matches. For
	 * example, with codes {"A","B"}, "B" gives 1 and "C" gives 0.
	 */
	private int getSelectedItem(String selected) {
		String[] codesArray = getConstraintTypeCodesArray();
		int iterator = 0;
		for (int i = 0; i < codesArray.length; i++) {
			if (codesArray[i].equals(selected)) {
				iterator = i;
			}
		}
		return iterator;
	}
	private RestRequestHandler getRestRequestHandler() {
		return getApplicationFactory().getRestRequestHandler();
	}

	private BaseApplicationSettingService getBaseApplicationSettingsService() {
		return (BaseApplicationSettingService) getApplicationFactory().getApplicationSettingsService();
	}

	private BaseGlobalApplicationSetting getGlobalApplicationSettingService() {
		return (BaseGlobalApplicationSetting) getApplicationFactory().getGlobalApplicationSettingService();
	}

	private ProjectCodeDAO getProjectCodeDAO() {
		return getApplicationFactory().getProjectCodeDAO();
	}

	/**
	 * A null or empty response leaves the dates unchanged. A missing key stops before either date
	 * is set. A bad finish date leaves the new start date in place. The loader is dismissed on
	 * every path.
	 */
	private void getBLDatesForTask(String response){
		try{

			if(response!=null&&!response.equals("")){
				JSONObject object=new JSONObject(response);
				String baselineStartDate=object.get("BaselineStartDate").toString();
				String baselineFinishDate=object.get("BaselineFinishDate").toString();
				try
				{
					task.setBaselineStartDate(sdf.parse(baselineStartDate));
					task.setBaselineFinishDate(sdf.parse(baselineFinishDate));
				}
				catch(ParseException e)
				{
					e.printStackTrace();
				}
				updateBLDatesLayout(); // To refresh baseline start and Baseline Finish dates with values retrieved from server.
			}}
		catch(JSONException e){
			//Do Nothing
		}finally {
			dismissLoader();
		}

	}
	private void loadBaselineDates()
	{
		if(showBLDates())
		{
			// Activities and assignments use different endpoints, but both are keyed by project
			// and activity object ids.
			if(!task.isAssignment()){
				getRestRequestHandler().executeRequest(RestRequest.newInstance(this,
						new BaselineDatesResponseHandler(this),
						RestRequest.REST_REQUEST_TYPE.GET, RestRelativeURL.GET_ACTIVITY_BL_DATES.getRelativeURL()+"/"+task.getProjectObjectId()+"/"+task.getActivityObjectId()));
			}else{
				getRestRequestHandler().executeRequest(RestRequest.newInstance(this,
						new BaselineDatesResponseHandler(this),
						RestRequest.REST_REQUEST_TYPE.GET, RestRelativeURL.GET_ASSIGNMENT_BL_DATES.getRelativeURL()+"/"+task.getProjectObjectId()+"/"+task.getActivityObjectId()));

			}
		}
		else
		{
			markActivityInitialized();
		}
	}
	private void loadProjectCodesAndUdf() {
		// When offline no request is made, and codes and UDFs stay as they are.
		if (NetworkUtils.networkAvailable()) {
			getRestRequestHandler().executeRequest(RestRequest.newInstance(this,
					new CodesUdfResponseHandler(this), RestRequest.REST_REQUEST_TYPE.GET,
					RestRelativeURL.PROJECT_CODES_AND_UDF.getRelativeURL() + task.getProjectObjectId()));
		}
	}

	class CodesUdfResponseHandler extends DefaultRestResponseHandler {
		public CodesUdfResponseHandler(TeamMemberActivity activity) {
			super(activity);
		}

		@Override
		protected void onSuccess(RestResponse response) {
			getCodesUdfResponseTasks(response.getBody().toString());
		}
	}

	private void loadTaskSteps() {
		getRestRequestHandler().executeRequest(RestRequest.newInstance(this, new TaskStepsResponseHandler(this),
				RestRequest.REST_REQUEST_TYPE.GET, RestRelativeURL.UPDATE_TASK_STEP.getRelativeURL() + "/" + task.getActivityObjectId()));
	}

	class TaskStepsResponseHandler extends DefaultRestResponseHandler {
		public TaskStepsResponseHandler(TeamMemberActivity activity) {
			super(activity);
		}

		@Override
		protected void onSuccess(RestResponse response) {
			// The related-tasks request is started before the steps response is handled, so the
			// chain goes on even when the existing steps are kept.
			loadRelatedTasks();
			// Steps already on the task win. The response body is then ignored and only the loaded
			// flag is set.
			if(task.getSteps() == null || task.getSteps().isEmpty()) {
				updateSteps(response.getBody().toString());
			} else {
				stepsLoaded = true;
			}
		}
	}

	private void loadRelatedTasks() {
		if (getFeatureManager().supports(V832FeatureManager.V832SupportedFeature.RELATED_TASK)) {
			getRestRequestHandler().executeRequest(RestRequest.newInstance(this, new RelatedTasksResponseHandler(this),
					RestRequest.REST_REQUEST_TYPE.GET, RestRelativeURL.RELATED_TASKS.getRelativeURL() + "/" +
					task.getActivityObjectId()));
		}
	}

	class RelatedTasksResponseHandler extends DefaultRestResponseHandler {
		public RelatedTasksResponseHandler(TeamMemberActivity activity) {
			super(activity);
		}

		@Override
		protected void onSuccess(RestResponse response) {
			// The documents request is made only from here, so task documents are requested only
			// when the server supports RELATED_TASK.
			loadTaskDocuments();
			getRelatedTasks(response.getBody().toString());
		}
	}
	
	class BaselineDatesResponseHandler extends DefaultRestResponseHandler
	{
		public BaselineDatesResponseHandler(TeamMemberActivity activity)
		{
			super(activity);
		}

		@Override
		protected void onSuccess(RestResponse response)
		{
			getBLDatesForTask(response.getBody().toString());
			// Initialization completes only after the baseline dates have been applied.
			// loadBaselineDates marks it directly when they are not shown.
			markActivityInitialized();
		}
	}
	
	/**
	 * Any failure leaves the step UDFs unchanged. The database is closed either way.
	 */
	private void loadStepUDFsFromDB()
	{
		SQLiteDatabase readDatabase = null;
		try {
			readDatabase = DAOUtil.getDatabase();
			Set<UserDefinedField> stepUdfs = getApplicationFactory().getStepUserDefinedFieldDAO().read(task.getProjectId(), readDatabase);
			task.setStepUDFs(stepUdfs);
		} catch (Exception e) {
		} finally {
			DAOUtil.close(readDatabase);
		}
	} 
	
	/**
	 * Pending local edits, read by key from the consolidated map, take priority over the stored
	 * rows for notes, task, steps, UDFs and codes. Documents and related tasks always come from
	 * the stored rows.
	 */
	private void loadTaskChildDataInOfflineOrDemoMode() {
		List<TaskDocument> documents;
		SQLiteDatabase readDatabase = getApplicationFactory().getDatabaseManager().getDatabase();
		try {
			// All reads share one transaction. If any step throws, it is not marked successful,
			// and the loaded flags and loader dismissal below are skipped.
			readDatabase.beginTransactionNonExclusive();
			Version serverAppVer = TeamMemberApplication.getApp().getAppVersions().getVersion(ApplicationVersionInfo.SupportedVersionType.SERVER_APP_VERSION);
			
			HashMap<String, String> consolidatedValues = getApplicationFactory().getPendingItemDAO().getConsolidatedJsonMap(this.task.getActivityObjectId().toString(), this.task.getAssignmentObjectId(), readDatabase);
			
			// Update task notes
			if (serverAppVer.compareTo(Version.getInstance(ApplicationVersionInfo.SupportedVersion.V840.toString())) > 0) {
				if (consolidatedValues.containsKey("Notebook")) {
					String noteBookJson = consolidatedValues.get("Notebook");
					try {
						JSONArray array = new JSONArray(noteBookJson);
						int length = array.length();
						List<TaskNote> notes = new ArrayList<>();
						for (int i = 0; i < length; i++) {
							notes.add(new TaskNote(array.getJSONObject(i)));
						}
					} catch (Exception e) {
						//record not found in db or some other exception, do nothing
					}
				} else {
					List<TaskNote> notes = getApplicationFactory().getTaskNoteDAO().read(task.getActivityObjectId(), readDatabase);
					updateTaskNotes(notes);
				}
			}
			
			// update task
			if (consolidatedValues.containsKey("Task")) {
				String taskJsonStr = consolidatedValues.get("Task");
					try {
						JSONObject taskJson = new JSONObject(taskJsonStr);
						updatedTaskWithChanges(taskJson);
						
					} catch (Exception e) {
						// record not found in db or some other exception, do nothing
					}
			}
			
			// update steps
			Set<TaskStep> taskSteps = new HashSet<TaskStep>();
			Set<TaskUDF> stepUdfsSet = new HashSet<TaskUDF>();
			if (consolidatedValues.containsKey("Steps")) {
				String taskStepJson = consolidatedValues.get("Steps");
				try {
					JSONArray taskStepsArray = new JSONArray(taskStepJson);
					int taskStepsArraySize = taskStepsArray.length();
					for (int i = 0; i < taskStepsArraySize; i++) {
						taskSteps.add(new TaskStep(taskStepsArray.getJSONObject(i)));
					}
				} catch (Exception e) {
				}
		
				String stepUdfJson=null;
				// When pending steps exist, their UDFs come only from "StepUDFs". If that key is
				// absent, every step gets an empty UDF list.
				if (consolidatedValues.containsKey("StepUDFs")) {
					stepUdfJson = consolidatedValues.get("StepUDFs");
					try {
						JSONArray stepUdfArray = new JSONArray(stepUdfJson);
						int taskStepsUdfSize = stepUdfArray.length();
						for (int i = 0; i < taskStepsUdfSize; i++) {
							stepUdfsSet.add(TaskUDF.newInstance(stepUdfArray.getJSONObject(i)));
						}
					} catch (Exception e) {
					}
				}
				
			} else {
				taskSteps = getApplicationFactory().getTaskStepDAO().read(task.getActivityObjectId(), readDatabase);
				stepUdfsSet = getApplicationFactory().getStepUDFDAO().read(task.getActivityObjectId(), readDatabase);
			}
			
			// A UDF is attached to the step whose object id equals its step id. This costs steps ×
			// UDFs comparisons.
			for (TaskStep step : taskSteps) {
				List<TaskUDF> udfs = new ArrayList<TaskUDF>();
				for (TaskUDF udf : stepUdfsSet) {
					if (udf.getStepId().equals(step.getObjectId())) {
						udfs.add(udf);
					}
				}
				step.setStepUDFs(udfs);
			}
			task.setOriginalSteps(taskSteps);
			task.setSteps(taskSteps); // update steps
			updateStepsCount(); // update steps count
			
			// update docs
			documents = getApplicationFactory().getTaskDocumentDAO().read(task.getActivityObjectId(), readDatabase);
			List<TaskDocument> projectDocs = new ArrayList<TaskDocument>();
			List<TaskDocument> wpDocs = new ArrayList<TaskDocument>();
			for (TaskDocument tDoc: documents) {
				// CR_DOCS go to project documents. Every other type is treated as a work product
				// document.
				if (tDoc.getDocumentType().equals(DocumentType.CR_DOCS)) {
					projectDocs.add(tDoc);
				} else {
					wpDocs.add(tDoc);
				}
			}
			((V832Task) task).setProjectDocuments(projectDocs); // update project docs
			((V832Task) task).setWpDocuments(wpDocs); // update work product docs
			updateDocumentsForTaskCount(); // update docs count
			
			// update related tasks
			List<RelatedTask> relTasks = getApplicationFactory().getRelatedTaskDAO().read(task.getActivityObjectId(), readDatabase);
			for (RelatedTask relTask : relTasks) {
				if (relTask.isPredecessor()) {
					// predecessors and successors start as Collections.emptyList(), which throws
					// on add, so each is swapped for a LinkedList before its first element is
					// added.
					if (predecessors.isEmpty())
						predecessors = new LinkedList<RelatedTask>();
					predecessors.add(relTask);
				} else {
					if (successors.isEmpty())
						successors = new LinkedList<RelatedTask>();
					successors.add(relTask);
				}
			}
			//reset the related task count for the task
			((V832Task) task).setRelatedTaskCount(successors.size() + predecessors.size());
			updateRelatedTasksCount();
			// update task udfs
			if (consolidatedValues.containsKey("Udf")) {
				String taskUdfJson = consolidatedValues.get("Udf");
				// If the JSON text fails to parse, null is stored. If a later element fails, the
				// elements read so far are kept.
				Set<TaskUDF> taskUdfSet = null;
				try {
					JSONArray taskUdfArray = new JSONArray(taskUdfJson);
					int taskUdfArraySize = taskUdfArray.length();
					taskUdfSet = new HashSet<TaskUDF>();
					for (int i = 0; i < taskUdfArraySize; i++) {
						taskUdfSet.add(TaskUDF.newInstance(taskUdfArray.getJSONObject(i)));
					}
				} catch (Exception e) {
				}
				task.setTaskUdfs(taskUdfSet);
			}

			// update task codes
			if (consolidatedValues.containsKey("Codes")) {
				String taskCodesJson = consolidatedValues.get("Codes");
				Set<TaskCode> taskCodes = null;
				try {
					JSONArray taskCodesArray = new JSONArray(taskCodesJson);
					taskCodes = new HashSet<TaskCode>();
					int taskCodesArraySize = taskCodesArray.length();
					for (int i = 0; i < taskCodesArraySize; i++) {
						taskCodes.add(new TaskCode(taskCodesArray.getJSONObject(i)));
					}
				} catch (Exception e) {
				}
				task.setTaskCodes(taskCodes);
			}
			readDatabase.setTransactionSuccessful();
		} finally {
			DAOUtil.endTransactionAndClose(readDatabase);
		}
		// These flags are set only after the transaction block completes without throwing.
		stepsLoaded = true; // set steps, udfs, docs are loaded and available
		docsLoaded = true;
		relatedTaskLoaded = true;
		dismissLoader();
	}

	private void loadTaskChildDataWhenOnline() {
		// When online
		Version serverAppVer = TeamMemberApplication.getApp().getAppVersions().getVersion(ApplicationVersionInfo.SupportedVersionType.SERVER_APP_VERSION);
		// The comparison is strictly greater than V840, so a V840 server takes the steps-first
		// path without notes.
		if (serverAppVer.compareTo(Version.getInstance(ApplicationVersionInfo.SupportedVersion.V840.toString())) > 0) {
			V832Task _task = (V832Task) task;
			getApplicationFactory().getTaskNoteService().retrieve(_task.getActivityObjectId(), new TaskNotesLoadHandler(this));
		} else {
			// load task steps, related tasks and task documents
			loadTaskSteps();
		}
	}

	private void refreshChildData() {
		boolean assignmentDataDownloaded = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", 0)
				.getBoolean("assignmentDataDownloaded", false);
		// With no assignment id the task is an activity. Other resources' assignments are fetched
		// first unless assignment data is already downloaded and the project does not let team
		// members status other resources. A null prjSetting counts as not allowed.
		if(task.getAssignmentObjectId()==null){
			if (assignmentDataDownloaded && (prjSetting == null || !prjSetting.isTeamMemberCanStatusOtherResources())) {
				loadTaskChildDataWhenOnline();
			}else{
				BaseOtherResourceAssignmentService.getInstance().retrieve(String.valueOf(task.getActivityObjectId()), new OtherAssignmentHandler(this, false));
			}
		}else{
			loadTaskChildDataWhenOnline();
		}
	}

	/**
	 * Checks run in order: date comparison, then suspend date, then resume date. The last two
	 * apply only to activities. The first failing check shows one dialog and stops the save.
	 */
	private void saveActivityData(boolean reloadTaskAfterSave) {
		if (compareDate()) {
			if (compareDate()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(2131755371))
						.setCancelable(true)
						.setPositiveButton(2131755184, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		} else if (!task.isAssignment() && compareSuspendDate()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(2131755375))
					.setCancelable(true)
					.setPositiveButton(2131755184, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else if (!task.isAssignment() && compareResumeDate()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(2131755374))
					.setCancelable(true)
					.setPositiveButton(2131755184, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			// The loader is shown and handed to the task service before the update is sent.
			saveLoader.show();
			((BaseTaskService) getTaskService()).setLoadingDialog(saveLoader);
			Date constraintDate = null;
			if (!task.isAssignment()) {
				// With primary constraints disabled, the constraint is cleared to type "NONE" with
				// no date.
				if (!isPrimaryConstraintsEnabled()) {
					task.setConstraintDate(null);
					task.setConstraintType("NONE");
				} else {
					setPrimaryConstraintData();
				}
			} else {
				// assignments are sent without a constraint type and with a fixed placeholder date
				task.setConstraintType("NONE");
				try {
					constraintDate = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				task.setConstraintDate(constraintDate);
			}
			// The two flags tell the service whether the start or end time was edited.
			getTaskService().updateTask(task, new TaskUpdateHandler(this, reloadTaskAfterSave), isStartDateTimeUpdated, isEndDateTimeUpdated);
		}
	}

	class TaskNotesLoadHandler extends AbstractDataLoadHandler<List<TaskNote>> {
		
		public TaskNotesLoadHandler(TeamMemberActivity activity) {
			super(activity);
		}

		@Override
		public void dataLoaded(List<TaskNote> dataList) {
			// For newer servers, notes are loaded first and then the steps, related tasks and
			// documents chain begins.
			loadTaskSteps();
			updateTaskNotes(dataList);
		}
	}

}
