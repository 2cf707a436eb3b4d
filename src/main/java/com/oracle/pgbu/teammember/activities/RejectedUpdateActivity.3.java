package com.oracle.pgbu.teammember.activities;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.DAOUtil;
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
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.utils.DocumentType;
import com.oracle.pgbu.teammember.utils.LoadingDialog;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class RejectedUpdateActivity extends TeamMemberActivity implements AdapterView.OnItemSelectedListener
{
    private LoadingDialog saveLoader;
    private boolean isTaskUpdated;

    private BaseTask task;
    /**
     * A flag to check whether the steps have been loaded for current activity
     */
    private boolean stepsLoaded = false;

    private boolean relatedTaskLoaded = false;

    private boolean docsLoaded = false;
    /**
     * Both lists start as the shared immutable empty list until the first related task is added.
     */
    private List<RelatedTask> successors = Collections.emptyList();
    private List<RelatedTask> predecessors = Collections.emptyList();

    /**
     * Passed to updateTask as is, and it may be null.
     */
    private Boolean isEndDateTimeUpdated;

    /**
     * Keyed by view id and holds whether each date or constraint view is enabled.
     */
    private Map<Integer, Boolean> datesStateMap;
    /**
     * {@link ProjectSetting} object for the task's project.
     */
    private ProjectSetting prjSetting;

    TextView suspendDateValue;
    TextView resumeDateValue;
    Spinner constraintTypeValue;
    TextView constraintDateValue;
    private DateFormat dateFormat;
    /**
     * Read in setPrimaryConstraintData to pick the first constraint code when the constraint date
     * is unset.
     */
    private boolean isCleared;

    /**
     * Each label array lines up index by index with the matching code array below it.
     */
    String[] constraintTypesStartMilestone;
    String[] constraintTypeCodesStartMilestone;
    String[] constraintTypesFinishMilestone;
    String[] constraintTypeCodesFinishMilestone;
    String[] constraintTypesTaskAndResource;
    String[] constraintTypeCodesTaskAndResource;

    /**
     * Handler class to handle the loading of task notes
     */
    class TaskNotesLoadHandler extends AbstractDataLoadHandler<List<TaskNote>> {

        public TaskNotesLoadHandler(TeamMemberActivity context) {
            super(context);
        }

        @Override
        public void dataLoaded(List<TaskNote> data) {
            // The steps request starts before the notes are applied, so notes, steps, related
            // tasks and documents load as a chain.
            loadTaskSteps();
            updateTaskNotes(data);
        }
    }
    /**
     * Handler class to handle the AssignmentSteps REST response
     *
     */
    class StepsResponseHandler extends DefaultRestResponseHandler
    {
        public StepsResponseHandler(TeamMemberActivity context)
        {
            super(context);
        }

        @Override
        protected void onSuccess(RestResponse response)
        {
            // Load related task even when steps are loaded
            loadRelatedTasks();

            // Steps already on the task take precedence, and the response body is parsed only when
            // the task has none.
            if (task.getSteps() != null && !task.getSteps().isEmpty())
            {
                stepsLoaded = true;
            }
            else
            {
                RejectedUpdateActivity.this.updateSteps(response.getBody().toString());
            }
        }
    }
    /**
     * Handler class to handle the AssignmentRelatedTasks REST response
     *
     */
    class RelatedTasksResponseHandler extends DefaultRestResponseHandler
    {
        public RelatedTasksResponseHandler(TeamMemberActivity context)
        {
            super(context);
        }

        @Override
        protected void onSuccess(RestResponse response)
        {
            // Documents are requested before the related tasks are parsed, which continues the
            // chain that began with notes and steps.
            loadTaskDocuments();
            getRelatedTasks(response.getBody().toString());
        }
    }

    private void loadRelatedTasks() {
        if (getFeatureManager().supports(V832FeatureManager.V832SupportedFeature.RELATED_TASK)) {
            RestRequestHandler requestHandler = getRestRequestHandler();
            RestRequest request = RestRequest.newInstance(this, new RelatedTasksResponseHandler(this), RestRequest.REST_REQUEST_TYPE.GET,
                    RestRelativeURL.RELATED_TASKS.getRelativeURL() + "/" + task.getActivityObjectId());
            requestHandler.executeRequest(request);
        }
    }

    private boolean isValidDate (String value)  {
        SimpleDateFormat formatter = new SimpleDateFormat("MMM DD,YYYY hh:mm:ss a", Locale.US);
        try {
            formatter.parse(value);
            return true;
        } catch (ParseException pe) {
            return false;
        }
    }

    /**
     * Returns the constraint type codes that match the activity type of the task.
     *
     * @return the constraint type codes, or an empty array for an unknown activity type
     */
    private String[] getConstraintTypeCodesArray() {
        // This switch must match the one in getConstraintTypesArray, so that a label and its code
        // share the same index.
        if (task.getActivityType() != null) {
            String activityType = task.getActivityType().toString();
            switch (activityType) {
                case "ResourceDependent":
                case "TaskDependent":
                    return constraintTypeCodesTaskAndResource;
                case "FinishMilestone":
                    return constraintTypeCodesFinishMilestone;
                case "StartMilestone":
                    return constraintTypeCodesStartMilestone;
                default:
                    return new String[0];
            }
        }
        return new String[0];
    }

    /**
     * Returns the constraint type labels that match the activity type of the task.
     *
     * @return the constraint type labels, or an empty array for an unknown activity type
     */
    private String[] getConstraintTypesArray() {
        if (task.getActivityType() != null) {
            String activityType = task.getActivityType().toString();
            switch (activityType) {
                case "ResourceDependent":
                case "TaskDependent":
                    return constraintTypesTaskAndResource;
                case "FinishMilestone":
                    return constraintTypesFinishMilestone;
                case "StartMilestone":
                    return constraintTypesStartMilestone;
                default:
                    return new String[0];
            }
        }
        return new String[0];
    }

    /**
     * Returns the position of the given constraint type code, or 0 when it is not found.
     */
    private int getSelectedItem(String constraintTypeCode) {
        String[] constraintTypeCodes = getConstraintTypeCodesArray();
        int selected = 0;
        // The last matching index wins. Position 0 is returned when nothing matches or the array
        // is empty, so the first entry is the default.
        for (int index = 0; index < constraintTypeCodes.length; index++) {
            if (constraintTypeCodes[index].equals(constraintTypeCode)) {
                selected = index;
            }
        }
        return selected;
    }

    private void refreshChildData() {
        boolean isAssignmentData = TeamMemberApplication.getAppContext()
                .getSharedPreferences("version.info", Context.MODE_PRIVATE)
                .getBoolean("assignmentDataDownloaded", false);

        // Other resources' assignments are fetched only for a task with no assignment object id.
        // It also needs either assignment data not yet downloaded or a project that lets team
        // members status other resources. A null project setting counts as not allowed.
        if (task.getAssignmentObjectId() == null &&
                (!isAssignmentData || (prjSetting != null && prjSetting.isTeamMemberCanStatusOtherResources()))) {
            BaseOtherResourceAssignmentService.getInstance().retrieve(
                    String.valueOf(task.getActivityObjectId()),
                    new OtherAssignmentHandler(this, false));
        } else {
            loadTaskChildDataWhenOnline();
        }
    }

    /**
     * Enable or disable the date fields of the activity. It will determine the state
     * based on the data stored regarding the state of date fields.
     *
     */
    private void enableDateFields() {
        // Getting instance of dates and constraint type views
        TextView actualStartDate = (TextView) findViewById(R.id.actual_start_date_value);
        TextView actualFinishDate = (TextView) findViewById(R.id.actual_finish_date_value);
        TextView remDuration = (TextView) findViewById(R.id.rem_duration_value);
        TextView plannedStartDate = (TextView) findViewById(R.id.planned_start_date_value);
        TextView plannedFinishDate = (TextView) findViewById(R.id.planned_finish_date_value);
        TextView earlyStartDate = (TextView) findViewById(R.id.early_start_date_value);

        Spinner constraintTypeView = (Spinner) findViewById(R.id.constraint_type_value);


        // Enable-disable date field views based on the state stored in datesStateMap
        actualStartDate.setEnabled(datesStateMap.get(actualStartDate.getId()));
        actualFinishDate.setEnabled(datesStateMap.get(actualFinishDate.getId()));
        remDuration.setEnabled(datesStateMap.get(remDuration.getId()));
        plannedStartDate.setEnabled(datesStateMap.get(plannedStartDate.getId()));
        plannedFinishDate.setEnabled(datesStateMap.get(plannedFinishDate.getId()));
        suspendDateValue.setEnabled(datesStateMap.get(2131297699));
        resumeDateValue.setEnabled(datesStateMap.get(2131297457));
        earlyStartDate.setEnabled(datesStateMap.get(earlyStartDate.getId()));
        constraintTypeView.setEnabled(datesStateMap.get(constraintTypeView.getId()));


    }

    /**
     * Method to get an instance of  {@link BaseApplicationSettingService}
     *
     * @return a {@link BaseApplicationSettingService} instance
     */
    private BaseApplicationSettingService getBaseApplicationSettingsService() {
        return (BaseApplicationSettingService) getApplicationFactory().getApplicationSettingsService();
    }

    /**
     * Method to get an instance of  {@link BaseGlobalApplicationSetting}
     *
     * @return a {@link BaseGlobalApplicationSetting}  instance
     */
    private BaseGlobalApplicationSetting getGlobalApplicationSettingService() {
        return (BaseGlobalApplicationSetting) getApplicationFactory().getGlobalApplicationSettingService();
    }

    /**
     * Method to get an instance of {@link RestRequestHandler}
     *
     * @return an instance of {@link RestRequestHandler}
     */
    private RestRequestHandler getRestRequestHandler() {
        return getApplicationFactory().getRestRequestHandler();
    }

    private void loadTaskChildDataWhenOnline() {
        Version version = TeamMemberApplication.getApp().getAppVersions()
                .getVersion(ApplicationVersionInfo.SupportedVersionType.SERVER_APP_VERSION);
        Version version840 = Version.getInstance(ApplicationVersionInfo.SupportedVersion.V840.toString());
        // Only a server strictly newer than V840 loads notes first. V840 itself and older servers
        // go straight to steps, and the cast assumes the task is a V832Task.
        if (version.compareTo(version840) > 0) {
            V832Task task832 = (V832Task) task;
            getApplicationFactory().getTaskNoteService().retrieve(task832.getActivityObjectId(), new TaskNotesLoadHandler(this));
        } else {
            loadTaskSteps();
        }
    }
    private void loadTaskSteps() {
        RestRequestHandler requestHandler = getRestRequestHandler();
        RestRequest request = RestRequest.newInstance(this, new StepsResponseHandler(this), RestRequest.REST_REQUEST_TYPE.GET, RestRelativeURL.UPDATE_TASK_STEP.getRelativeURL() + "/" + task.getActivityObjectId());
        requestHandler.executeRequest(request);
    }

    private void loadStepUDFsFromDB() {
        SQLiteDatabase db = null;
        try {
            db = DAOUtil.getDatabase();
            Set<UserDefinedField> uDFs = getApplicationFactory().getStepUserDefinedFieldDAO().read(task.getProjectId(), db);
            task.setStepUDFs(uDFs);
        } catch (Exception ex) {
        } finally {
            // The database is closed in finally whether or not the read succeeds.
            DAOUtil.close(db);
        }
    }

    private void loadRejectionComments() {

        // Tasks without an assignment object id are passed as "0".
        String projId = task.getAssignmentObjectId() == null ? "0" : String.valueOf(task.getAssignmentObjectId());
        getApplicationFactory().getRejectionCommentService().load(projId, String.valueOf(task.getActivityObjectId()),
                new RejectionCommentsHandler(), isTaskUpdated);
    }

    private void loadTaskChildDataInOfflineOrDemoMode() {
        SQLiteDatabase database = this.getApplicationFactory().getDatabaseManager().getDatabase();
        try {
            // All offline reads share one non-exclusive transaction. The finally block ends it and
            // closes the database even when a read throws. In that case the loaded flags and the
            // loader dismissal below are never reached.
            database.beginTransactionNonExclusive();
            Version version = TeamMemberApplication.getApp().getAppVersions()
                    .getVersion(ApplicationVersionInfo.SupportedVersionType.SERVER_APP_VERSION);
            Version version840 = Version.getInstance(ApplicationVersionInfo.SupportedVersion.V840.toString());
            // Pending changes for the task, keyed by the kind of data
            HashMap<String, String> tasks = this.getApplicationFactory().getPendingItemDAO().getConsolidatedJsonMap(task.getActivityObjectId().toString(), task.getAssignmentObjectId(), database);
            if (version.compareTo(version840) > 0) {
                if (tasks.containsKey("Notebook")) {
                    String notesString = tasks.get("Notebook");
                    try {
                        JSONArray notes = new JSONArray(notesString);
                        int totalNotes = notes.length();
                        List<TaskNote> notesList = new ArrayList<>();
                        for (int notesCount = 0; notesCount < totalNotes; notesCount++) {
                            JSONObject note = notes.getJSONObject(notesCount);
                            TaskNote taskNote = new TaskNote(note);
                            notesList.add(taskNote);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    List<TaskNote> taskNotes = getApplicationFactory().getTaskNoteDAO().read(task.getActivityObjectId(), database);
                    updateTaskNotes(taskNotes);
                }
            }
            if (tasks.containsKey("Task")) {
                String taskString = tasks.get("Task");
                try {
                    JSONObject jsonObject = new JSONObject(taskString);
                    updatedTaskWithChanges(jsonObject);
                } catch (Exception e) {
                }
            }

            Set<TaskStep> steps;
            if (tasks.containsKey("Steps")) {
                String stepString = tasks.get("Steps");
                try {
                    JSONArray jsonArray = new JSONArray(stepString);
                    int length = jsonArray.length();
                    steps = new HashSet<TaskStep>();

                    for (int index = 0; index < length; index++) {
                        try {
                            JSONObject stepJson = jsonArray.getJSONObject(index);
                            steps.add(new TaskStep(stepJson));
                        } catch (Exception e) {
                            // A step entry that cannot be read stops the loop, and only the steps
                            // before it are kept.
                            break;
                        }
                    }
                } catch (Exception e) {
                    // If the steps text is not a JSON array, the task gets null steps instead of
                    // the stored ones.
                    steps = null;
                }
            } else {
                steps = getApplicationFactory().getTaskStepDAO().read(task.getActivityObjectId(), database);
            }
            // The original and the current steps are set to the same set instance.
            task.setOriginalSteps(steps);
            task.setSteps(steps);
            updateStepsCount();


            List<TaskDocument> documents = getApplicationFactory().getTaskDocumentDAO().read(task.getActivityObjectId(), database);
            List<TaskDocument> projectDocs = new ArrayList<>();
            List<TaskDocument> wpDocs = new ArrayList<>();
            for (TaskDocument document : documents) {
                // Only CR_DOCS documents count as project documents, and every other type goes to
                // the WP documents.
                if (document.getDocumentType().equals(DocumentType.CR_DOCS)) {
                    projectDocs.add(document);
                } else {
                    wpDocs.add(document);
                }
            }
            ((V832Task) task).setProjectDocuments(projectDocs);
            ((V832Task) task).setWpDocuments(wpDocs);
            updateDocumentsForTaskCount();


            for (RelatedTask relatedTask : getApplicationFactory().getRelatedTaskDAO().read(task.getActivityObjectId(), database)) {
                if (relatedTask.isPredecessor()) {
                    // Both lists start as the immutable Collections.emptyList(), so each is
                    // replaced by a LinkedList before its first add.
                    if (predecessors.isEmpty()) {
                        predecessors = new LinkedList<>();
                    }
                    predecessors.add(relatedTask);
                } else {
                    if (successors.isEmpty()) {
                        successors = new LinkedList<>();
                    }
                    successors.add(relatedTask);
                }
            }
            ((V832Task) task).setRelatedTaskCount(successors.size() + predecessors.size());
            updateRelatedTasksCount();

            // Stored UDFs are left untouched unless a pending "Udf" entry exists. A malformed
            // array sets them to null, and a bad element keeps only the entries before it.
            if (tasks.containsKey("Udf")) {
                String udfString = tasks.get("Udf");
                Set<TaskUDF> udfList;
                try {
                    JSONArray jsonArray = new JSONArray(udfString);
                    int udfSize = jsonArray.length();
                    udfList = new HashSet<TaskUDF>();

                    for (int index = 0; index < udfSize; index++) {
                        try {
                            JSONObject udfJson = jsonArray.getJSONObject(index);
                            udfList.add(TaskUDF.newInstance(udfJson));
                        } catch (Exception e) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    udfList = null;
                }
                task.setTaskUdfs(udfList);
            }

            // Codes are replaced only when pending. A malformed array leaves them null, and a bad
            // element keeps the codes read before it.
            if (tasks.containsKey("Codes")) {
                String codeString = tasks.get("Codes");
                Set<TaskCode> codes = null;
                try {
                    JSONArray jsonArray = new JSONArray(codeString);
                    codes = new HashSet<TaskCode>();
                    int length = jsonArray.length();
                    for (int index = 0; index < length; index++) {
                        JSONObject codeJson = jsonArray.getJSONObject(index);
                        codes.add(new TaskCode(codeJson));
                    }
                } catch (Exception e) {
                }
                task.setTaskCodes(codes);

            }
            database.setTransactionSuccessful();
        } finally {
            DAOUtil.endTransactionAndClose(database);
        }
        // These flags are set only after the transaction has finished without an exception.
        stepsLoaded = true;
        docsLoaded = true;
        relatedTaskLoaded = true;
        dismissLoader();
    }
    /**
     *  Save data for the activity after validating the date fields and setting the constraint fields
     *
     * @param autoSaved flag passed on to the {@link TaskUpdateHandler}
     */
    private void saveActivityData(boolean autoSaved) {
        // Checks run in a fixed order, and the first failure shows its dialog and skips the save.
        // The suspend and resume checks apply only to tasks that are not assignments.
        if (compareDate()) {
            // Create the alert dialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Add a message and the options(OK) along with a listener for OK button
            builder.setMessage(getString(R.string.dates_compare_error))
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (!task.isAssignment() && compareSuspendDate()) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            // Add a message and the options(OK) along with a listener for OK button
            builder1.setMessage(getString(R.string.activity_details_suspend_date_compare_error))
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            AlertDialog alert = builder1.create();
            alert.show();
        }
        else if (!task.isAssignment() && compareResumeDate()) {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            // Add a message and the options(OK) along with a listener for OK button
            builder2.setMessage(getString(R.string.compare_resume_date_message))
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            AlertDialog alert = builder2.create();
            alert.show();
        } else {
            // Shows the loader
            saveLoader.show();
            // Pass the loader to activity service class
            BaseTaskService base = (BaseTaskService) getTaskService();
            base.setLoadingDialog(saveLoader);

            if (!task.isAssignment()
                    ) {
                // With primary constraints disabled, the constraint is cleared to type NONE with
                // no date.
                if(!isPrimaryConstraintsEnabled())
                {
                    task.setConstraintDate(null);
                    task.setConstraintType("NONE");
                }
                else{
                    setPrimaryConstraintData();
                }
            }
            else {
                // Assignments always save type NONE with the 01-01-4019 placeholder date, whatever
                // the spinner shows.
                task.setConstraintType("NONE");
                Date defaultDate = null;
                try {
                    defaultDate = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                task.setConstraintDate(defaultDate);
            }

            // Calling updateTask() method with the corresponding response handler
            getTaskService().updateTask(task, new TaskUpdateHandler(this, autoSaved), false, isEndDateTimeUpdated);

        }
    }

    private void setPrimaryConstraintData() {
        String[] constraintList = getConstraintTypeCodesArray();

        // && binds tighter than ||, so either a "None" type (any case) or an empty type clears the
        // constraint, but only when there is no date.
        if ("None".equalsIgnoreCase(task.getConstraintType()) && task.getConstraintDate() == null ||
                "".equals(task.getConstraintType()) && task.getConstraintDate() == null)
        {
            task.setConstraintDate(null);
            task.setConstraintType("NONE");
        }
        else if(task.getConstraintDate() == null || dateFormat.format(task.getConstraintDate()).equals("Jan-01-4019"))
        {
            // Spinner labels are compared case-insensitively with localized strings, so the labels
            // must match the string resources.
            if (constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_none)) ||
                    constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_as_late))

                    )
            {
                Date defaultDate;
                try {
                    defaultDate = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
                    task.setConstraintDate(defaultDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                constraintDateValue.setText("");
                constraintDateValue.setEnabled(false);
            }
            else if (isCleared)
            {
                // After a clear, the type falls back to the first code for the task's activity
                // type, with the placeholder date.
                task.setConstraintType(constraintList[0]);
                Date defaultDate;
                try {
                    defaultDate = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
                    task.setConstraintDate(defaultDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                constraintDateValue.setText("");
                constraintDateValue.setEnabled(false);
            }

            else if (constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_start_no_later)) ||
                    constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_start_no_earlier)) ||
                    constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_start_on)) ||
                    constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_mand_start)))
            {
                // Start-type constraints copy the task start date, and finish-type constraints
                // below copy the finish date.
                task.setConstraintDate(task.getStartDate());
                constraintDateValue.setText(dateFormat.format(task.getStartDate()));
            } else if (constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_finish_on)) ||
                    constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_finish_no_earlier)) ||
                    constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_finish_no_later)) ||
                    constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_mand_finish)))

            {
                task.setConstraintDate(task.getFinishDate());
                constraintDateValue.setText(dateFormat.format(task.getFinishDate()));
            }
        }
    }
}
