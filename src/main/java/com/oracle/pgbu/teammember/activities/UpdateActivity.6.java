package com.oracle.pgbu.teammember.activities;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.Code;
import com.oracle.pgbu.teammember.model.ProjectCode;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.model.ProjectUDF;
import com.oracle.pgbu.teammember.model.TaskCode;
import com.oracle.pgbu.teammember.model.TaskService;
import com.oracle.pgbu.teammember.model.TaskUDF;
import com.oracle.pgbu.teammember.model.UserDefinedField;
import com.oracle.pgbu.teammember.model.v1510.V1510FeatureManager;
import com.oracle.pgbu.teammember.model.v1510.V1510ProjectSetting;
import com.oracle.pgbu.teammember.model.v1710.RelatedTask;
import com.oracle.pgbu.teammember.model.v832.V832Task;
import com.oracle.pgbu.teammember.model.v840.V840FeatureManager;
import com.oracle.pgbu.teammember.model.v840.V840ProjectSetting;
import com.oracle.pgbu.teammember.pickers.SendPhotoFragment;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.utils.LoadingDialog;
import com.oracle.pgbu.teammember.utils.NetworkUtils;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class UpdateActivity.
 * <p>
 * Displays the provided activity in the edit mode.
 */
public class UpdateActivity extends TeamMemberActivity implements SendPhotoFragment.OnEmailPhoto,
        AdapterView.OnItemSelectedListener {

    private BaseTask task;
    private V832Task activity;
    private Button startStopButton;
    private Button markInProgressButton;
    private NotificationManager mNM;
    private List<String> assignmentFields = new ArrayList<>();
    private List<String> ownerFields = new ArrayList<>();
    private boolean showtime = false;
    private boolean isLockedProject = false;
    private boolean userCanAddSteps = false;
    private boolean relatedTaskLoaded = false;
    private boolean updateNewActualUnitsAllowed = false;
    private DateFormat dateFormat;
    private int otherAssignmentCount = 0;
    /**
     * Starts as the shared immutable empty list; getRelatedTasks swaps in a LinkedList before the
     * first add, since adding to Collections.emptyList() throws UnsupportedOperationException.
     */
    private List<RelatedTask> successors = Collections.emptyList();
    private List<RelatedTask> predecessors = Collections.emptyList();
    protected Boolean crConfigured;
    protected Boolean supportsDocument;
    private Boolean resourcesCanEditAsgnmtPctCmp;
    private boolean isNotificationLogin;
    private boolean refreshParent;
    private Uri mCapturedImageURI;
    private LinearLayout timeLeftLayout;
    private LinearLayout remainingDurationlayout;
    private NumberFormat nf;
    private ProjectSetting prjSetting;
    private List<String> readOnlyActivityFields;
    private boolean isReviewRequired;
    private Date activityActualFinishDate;
    private boolean isEndDateTimeUpdated;
    String isFrom;
    private LoadingDialog saveLoader;
    Set<ProjectCode> projectCodeSet;
    Set<ProjectUDF> projectUDFSet;
    /**
     * Response handler for fetching documents for the Task from the server.
     */
    class GetDocumentsResponseHandler extends DefaultRestResponseHandler {

        public GetDocumentsResponseHandler(TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        protected void onSuccess(RestResponse response) {
            // need to load baseline dates
            loadBaselineDates();
            getDocumentsForTask(response.getBody().toString());

            markActivityInitialized();
        }
    }

    /**
     * Gets the related tasks.
     *
     * @param result the result in the JSON format
     */
    public void getRelatedTasks(String result) {

        JSONArray relatedTaskArray;
        try {
            // A demo payload is an array of objects keyed by activityObjectId, each holding a
            // namedTaskList. A live payload is the named groups directly. Only groups named
            // exactly "Successors" or "Predecessors" are read.
            JSONArray namedTaskArray = new JSONArray(result);
            for (int outerIndex = 0; outerIndex < namedTaskArray.length(); outerIndex++) {
                JSONObject namedTaskObj = namedTaskArray.getJSONObject(outerIndex);
                if (isDemoModeLogin()) {
                    // In demo mode, entries for any other activity are skipped.
                    if (namedTaskObj.has("activityObjectId") && namedTaskObj.getLong("activityObjectId") == task.getActivityObjectId()) {
                        JSONArray taskList = namedTaskObj.getJSONArray("namedTaskList");
                        for (int a = 0; a < taskList.length(); a++) {
                            JSONObject tasks = taskList.getJSONObject(a);
                            if (tasks.getString("name").equals("Successors")) {
                                relatedTaskArray = (JSONArray) tasks.get("relatedTasks");
                                // A list that already holds entries is appended to, so repeated
                                // calls add to earlier results instead of replacing them.
                                if (successors.isEmpty()) {
                                    successors = new LinkedList<>();
                                }
                                for (int index = 0; index < relatedTaskArray.length(); index++) {
                                    RelatedTask relatedTask = new RelatedTask(relatedTaskArray.getJSONObject(index));
                                    successors.add(relatedTask);
                                }
                            } else if (tasks.getString("name").equals("Predecessors")) {
                                relatedTaskArray = (JSONArray) tasks.get("relatedTasks");
                                if (predecessors.isEmpty()) {
                                    predecessors = new LinkedList<>();
                                }
                                for (int index = 0; index < relatedTaskArray.length(); index++) {
                                    RelatedTask relatedTask = new RelatedTask(relatedTaskArray.getJSONObject(index));
                                    predecessors.add(relatedTask);
                                }
                            }
                        }
                    }
                } else {
                    if (namedTaskObj.getString("name").equals("Successors")) {
                        relatedTaskArray = (JSONArray) namedTaskObj.get("relatedTasks");
                        if (successors.isEmpty()) {
                            successors = new LinkedList<>();
                        }
                        for (int index = 0; index < relatedTaskArray.length(); index++) {
                            RelatedTask relatedTask = new RelatedTask(relatedTaskArray.getJSONObject(index));
                            successors.add(relatedTask);
                        }

                    } else if (namedTaskObj.getString("name").equals("Predecessors")) {
                        relatedTaskArray = (JSONArray) namedTaskObj.get("relatedTasks");
                        if (predecessors.isEmpty()) {
                            predecessors = new LinkedList<>();
                        }
                        for (int index = 0; index < relatedTaskArray.length(); index++) {
                            RelatedTask relatedTask = new RelatedTask(relatedTaskArray.getJSONObject(index));
                            predecessors.add(relatedTask);
                        }
                    }
                }
            }

            V832Task v832Task = ((V832Task) task);
            // The count is the sum of both lists; for example, 2 successors and 3 predecessors
            // give 5.
            v832Task.setRelatedTaskCount(successors.size() + predecessors.size());
            updateRelatedTasksCount();

        } catch (JSONException e) {
            StringBuilder builder = new StringBuilder();
            builder.append("Error while loading Related Tasks for Task ").append(task.getActivityName());
        } finally {
            // Runs even when parsing fails, so the loaded flag is set and the loader dismissed on
            // bad JSON too.
            relatedTaskLoaded = true;
            dismissLoader();
        }
    }

    @Override
    protected TaskService getTaskService() {
        return getApplicationFactory().getTaskService();
    }

    @Override
    protected void initializeActivityState() {
        super.initializeActivityState();
        isNotificationLogin = intent.getBooleanExtra("isNotificationLogin", false);
        ProjectSettingService prjSettingsService = getApplicationFactory().getProjectSettingService();
        Bundle inState = getCachedActivityInstanceState();
        // A null cached state means a fresh start, which loads codes, UDFs and child data. A
        // recreate only restores the task and the captured image URI from the bundle.
        if (inState == null) {
            mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            isNotificationLogin = intent.getBooleanExtra("isNotificationLogin", false);
            if (isNotificationLogin) {
                showData();
            } else {
                // task must be non-null from here on, either set by showData or taken from the
                // "activity" extra, because the next lines dereference it.
                task = (BaseTask) intent.getExtras().get("activity");
            }

            // 3000 is the default when the extra is absent, so only an id that was actually
            // supplied cancels a notification.
            int id = intent.getIntExtra("id", 3000);
            if (id != 3000) {
                mNM.cancel(id);
            }
            // prjSetting is loaded only when a project id exists. If it stays null, the block
            // below is skipped and defaults remain: no step adding, empty field lists, not locked.
            if (task.getProjectId() != null) {
                prjSetting = prjSettingsService.load(task.getProjectId());
            }
            showLoader();
            // Project-level UDFs and codes are set on the task before loadCodesAndUdfFromDB adds
            // the task-level ones.
            Set<UserDefinedField> udfList = getApplicationFactory()
                    .getUserDefinedFieldDAO()
                    .read(task.getProjectId());
            task.setProjectUdfs(udfList);
            Set<Code> codeList = getApplicationFactory()
                    .getCodeDAO()
                    .read(task.getProjectId());
            task.setProjectCodes(codeList);
            loadCodesAndUdfFromDB();
            loadStepUDFsFromDB();
            // The server is used only when the network is up and this is not a demo login;
            // otherwise child data comes from local storage.
            if (NetworkUtils.networkAvailable() && !isDemoModeLogin()) {
                refreshChildData();
            } else {
                loadTaskChildDataInOfflineOrDemoMode();
            }
        } else {
            task = (BaseTask) inState.getSerializable("activity");
            if (task.getProjectId() != null) {
                prjSetting = prjSettingsService.load(task.getProjectId());
            }
            mCapturedImageURI =  inState.getParcelable("imageCaptureUri");
        }
        if (prjSetting != null) {
            userCanAddSteps = prjSetting.addDeleteStepAllowed();
            // These are copied into new lists, so later changes here do not touch the setting's
            // own lists.
            assignmentFields = new ArrayList<>(prjSetting.getAssignmentFields());
            ownerFields = new ArrayList<>(prjSetting.getOwnerFields());
            readOnlyActivityFields = new ArrayList<>(prjSetting.getReadOnlyActivityFields());
            isLockedProject = prjSetting.projectLocked();
            // The cast to V840ProjectSetting happens only when UPDATE_THIS_PERIOD is supported;
            // otherwise updateNewActualUnitsAllowed stays false.
            if (getFeatureManager().supports(V840FeatureManager.V840SupportedFeature.UPDATE_THIS_PERIOD)) {
                updateNewActualUnitsAllowed = ((V840ProjectSetting) prjSetting).addNewActualUnitsAllowed();
            }
            // Both branches cast to V1510ProjectSetting, so a non-null setting must be of that
            // type. The stored flag is negated only when UPDATE_PERCENT_COMPLETE is supported.
            if (getFeatureManager().supports(V1510FeatureManager.V1510SupportedFeature.UPDATE_PERCENT_COMPLETE)) {
                resourcesCanEditAsgnmtPctCmp = !((V1510ProjectSetting) prjSetting).getResourcesCanEditAsgnmtPctCmp();
            } else{
                resourcesCanEditAsgnmtPctCmp = ((V1510ProjectSetting) prjSetting).getResourcesCanEditAsgnmtPctCmp();
            }
        }

        dateFormat = getBaseApplicationSettingsService().getDateDisplayFormat();
        saveLoader = new LoadingDialog(UpdateActivity.this, 2131755790);

        crConfigured  = getGlobalApplicationSettingService().getContentRepositoryConfigured();
        supportsDocument = getFeatureManager().supports(V840FeatureManager.V840SupportedFeature.DOCUMENT);

        // Project codes and UDFs are loaded, from the database when offline, only when
        // isServerVersionAbove23And10 holds. Otherwise their rows are hidden.
        if (ServerVersionInfo.isServerVersionAbove23And10()) {
            if (!NetworkUtils.networkAvailable()) {
                loadProjectCodesAndUdfFromDB();
            } else {
                loadProjectCodesAndUdf();
            }
        }else {
            findViewById(R.id.activity_prjcode).setVisibility(View.GONE);
            findViewById(R.id.activity_prjudf).setVisibility(View.GONE);
        }

    }

    @Override
    protected void initializeActivityView() {

        overridePendingTransition(2130772002, 2130771998);

        setupActionBar();

        getOverflowMenu();

        drawActivity();
    }

    /**
     * @return true, if it is configured otherwise false.
     */
    public boolean isPrimaryConstraintsEnabled() {
        boolean result = false;
        // True only when ownerFields holds "CONSTRAINT_TYPE"; an empty list gives false.
        if (ownerFields.size() > 0) {
            for (int i = 0; i < ownerFields.size(); i++) {
                if (ownerFields.get(i).equals("CONSTRAINT_TYPE")) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * @return true, if it is configured otherwise false.
     */
    public boolean isSuspendAndResumeDateEnabled() {
        boolean result = false;
        if (ownerFields.size() > 0) {
            for (int i = 0; i < ownerFields.size(); i++) {
                // Either the suspend or the resume field alone is enough to return true.
                if (ownerFields.get(i).equals("SUSPEND_DATE")
                        || ownerFields.get(i).equals("RESUME_DATE")) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Load codes and UDFs to {@link BaseTask}.
     */
    public void loadCodesAndUdfFromDB(){
        // One database handle serves every read here and is closed in finally, even when a read
        // throws.
        SQLiteDatabase db = null;
        try {
            db = DAOUtil.getDatabase();
            Set<TaskCode> taskCodes = getApplicationFactory().getTaskCodeDAO().read(task.getActivityObjectId(), db);
            task.setTaskCodes(taskCodes);
            Set<TaskUDF> taskUdfs = getApplicationFactory().getTaskUDFDAO().read(task.getActivityObjectId(), db);
            task.setTaskUdfs(taskUdfs);

            // Other-resource assignments are counted only for a task that is not itself an
            // assignment and only when the setting allows statusing other resources; otherwise the
            // count stays 0.
            if (task.getAssignmentObjectId() == null) {
                if (prjSetting != null && prjSetting.isTeamMemberCanStatusOtherResources()) {
                    otherAssignmentCount = getApplicationFactory().getOtherResourceAssignmentDAO()
                            .getAssignmentCount(task.getActivityObjectId(), db);
                }
            }
        } catch (Exception e) {
        } finally {
            DAOUtil.close(db);
        }
    }

    /**
     * Requests the out of sequence check from the server for the given action.
     *
     * @param view   - Active View
     * @param action - Action to start
     */
    public void loadOutOfSequenceTask(View view, String action) {

        // Matching is case-insensitive and any other action sends nothing. The URL is the base
        // plus the object id plus a suffix, e.g. id 42 gives ".../42/start".
        if (action.equalsIgnoreCase("startClicked")) {
            RestRequest request = RestRequest.newInstance(
                    this,
                    new OutOfSequenceResponseHandler(this, view, action),
                    RestRequest.REST_REQUEST_TYPE.GET,
                    RestRelativeURL.OUT_OF_SEQUENCE_ACTIVITY.getRelativeURL() + task.getActivityObjectId() + "/start");
            getRestRequestHandler().executeRequest(request);
        } else if (action.equalsIgnoreCase("markComplete")) {
            RestRequest request = RestRequest.newInstance(
                    this,
                    new OutOfSequenceResponseHandler(this, view, action),
                    RestRequest.REST_REQUEST_TYPE.GET,
                    RestRelativeURL.OUT_OF_SEQUENCE_ACTIVITY.getRelativeURL() + task.getActivityObjectId() + "/taskComplete");
            getRestRequestHandler().executeRequest(request);
        } else if (action.equalsIgnoreCase("markInProgress")) {
            RestRequest request = RestRequest.newInstance(
                    this,
                    new OutOfSequenceResponseHandler(this, view, action),
                    RestRequest.REST_REQUEST_TYPE.GET,
                    RestRelativeURL.OUT_OF_SEQUENCE_ACTIVITY.getRelativeURL() + task.getActivityObjectId() + "/TaskInProgress");
            getRestRequestHandler().executeRequest(request);
        }

    }

    /**
     * Load project codes and UDFs of the task's project from the database.
     */
    public void loadProjectCodesAndUdfFromDB(){
        SQLiteDatabase db = null;
        try {
            db = DAOUtil.getDatabase();
            // This uses the project object id, unlike the project id used by the DAO reads in
            // initializeActivityState.
            projectCodeSet = getApplicationFactory().getProjectCodeDAO().read(task.getProjectObjectId(), db);
            projectUDFSet = getApplicationFactory().getProjectUDFDAO().read(task.getProjectObjectId(), db);
            updateProjectCodesUDFsCount();
        } catch (Exception e) {

        } finally {
            DAOUtil.close(db);
        }
    }

    /**
     * Requests the documents of the task when documents are supported.
     */
    public void loadTaskDocuments() {

        // When documents are unsupported, the activity is marked initialized at once. When they
        // are supported but the task or its id is null, no request is sent and nothing is marked
        // here.
        if (getFeatureManager().supports(V840FeatureManager.V840SupportedFeature.DOCUMENT)) {

            if (task != null && task.getActivityObjectId() != null ) {
                RestRequest request = RestRequest.newInstance(
                        this,
                        new GetDocumentsResponseHandler(this),
                        RestRequest.REST_REQUEST_TYPE.GET,
                        RestRelativeURL.GET_DOCUMENTS.getRelativeURL() + "/" + task.getActivityObjectId());
                getRestRequestHandler().executeRequest(request);
            }
        } else {
            markActivityInitialized();
        }
    }

    /**
     * Marks the task as in progress.
     *
     * @param view - Active View
     */
    public void markInProgress(final View view) {
        // The out-of-sequence check is used only when every condition holds: server version,
        // setting present, flag set and true, and not an assignment. The local status change is
        // then left to the response handler.
        if (ServerVersionInfo.isServerVersionAbove23And4() &&  prjSetting != null &&  prjSetting.getTeamMemberOutOfSequenceFlag() != null &&  prjSetting.getTeamMemberOutOfSequenceFlag() && !this.task.isAssignment()) {

            loadOutOfSequenceTask(view, "markInProgress");

        } else {
            Bundle args = new Bundle();
            args.putBoolean("showTime", showtime);
            Date currentDate =new Date();
            // The button is made unclickable before any field changes, so a second tap cannot
            // rerun this.
            view.setClickable(false);
            TextView finishDate = ((TextView) findViewById(R.id.activity_finishDate));
            TextView finishdatelabel = (TextView) findViewById(R.id.activity_finishdate_label);
            TextView startDate = ((TextView) findViewById(R.id.activity_startDate));
            TextView startLabel = (TextView) findViewById(R.id.activity_startdate_label);

            final TextView textView = (TextView) findViewById(R.id.activity_status);
            textView.setText(BaseTask.ActivityStatus.IN_PROGRESS.toString());

            String currentActivityType = "";
            if (task.getActivityType() != null) {
                currentActivityType = task.getActivityType().name();
            }
            boolean markInProgAllowed = true;


            if (task.getAssignmentObjectId() != null) {
                markInProgAllowed =  markInProgressAllowed();
            }

            if (markInProgAllowed) {
                markActivityDirty();
                timeLeftLayout.setEnabled(true);
                remainingDurationlayout.setEnabled(true);
                // If this is an assignment then treat it differently.
                if (task.getAssignmentObjectId() != null) {

                    task.setCompleted(false);

                    // isReviewRequired is refreshed only by markInProgressAllowed, so for a
                    // non-assignment it keeps whatever value an earlier call left, false at first.
                    if (isReviewRequired) {
                        // If RE&FD are not set, then set it as current datetime else set them based on start date  and finish date
                        if (finishDate.getText() == ""){
                            if(task.getRemainingEarlyStartDate() != null) {
                                // The remaining early finish takes the remaining early start when
                                // that is not after now, else now. For example, a start of
                                // yesterday gives yesterday, and a start of tomorrow gives now.
                                if(!task.getRemainingEarlyStartDate().after(currentDate)){
                                    task.setRemainingEarlyFinishDate(task.getRemainingEarlyStartDate());
                                }else{
                                    task.setRemainingEarlyFinishDate(currentDate);
                                }
                            }else{
                                ((V832Task) task).setActivityActualFinishDate(currentDate);
                            }
                        } else {
                            // Picks the later of the finish and actual start dates and wraps it in
                            // a new Date, so the finish date does not share an instance with the
                            // source.
                            Date resetDateValue = task.getFinishDate().after(task.getActualStartDate()) ? task.getFinishDate() : task.getActualStartDate();
                            Date earlyFinshDate = new Date(resetDateValue.getTime());
                            task.setRemainingEarlyFinishDate(earlyFinshDate);
                            // marks that the end date time was updated
                            isEndDateTimeUpdated = true;

                        }
                    } else {
                        if(!(finishDate.getText().toString().equals(""))) {
                            task.setRemainingEarlyFinishDate(task.getActualFinishDate());
                        }
                    }

                    // On every assignment path the actual finish is cleared and the finish field
                    // is emptied and re-enabled.
                    task.setActualFinishDate(null);
                    finishDate.setText("");
                    finishDate.setEnabled(true);
                    finishdatelabel.setText(2131755395);
                } else {
                    // If this is not an assignment but a task, then set all fields to empty for customer to take action.
                    boolean ismilestone = "StartMilestone".equals(currentActivityType);
                    if (isReviewRequired) {
                        if (!ismilestone) {
                            ((V832Task) task).setActivityActualFinishDate(null);
                            // If RE&FD are not set, then set it as current datetime else set them based on start date  and finish date
                            if (finishDate.getText() == "") {
                                if (task.getRemainingEarlyStartDate() != null) {
                                    if(!task.getRemainingEarlyStartDate().after(currentDate)) {
                                        task.setRemainingEarlyFinishDate(task.getRemainingEarlyStartDate());
                                    }else{
                                        task.setRemainingEarlyFinishDate(currentDate);
                                    }

                                } else {
                                    ((V832Task) task).setActivityActualFinishDate(currentDate);
                                }
                            }
                            finishDate.setText("");
                            finishDate.setEnabled(true);
                            finishdatelabel.setText(2131755395);
                        } else {
                            task.setActualStartDate(null);
                            if (startDate.getText() == "") {
                                task.setRemainingEarlyStartDate(currentDate);
                            }
                            startDate.setText("");
                            startDate.setEnabled(true);
                            startLabel.setText(2131755857);

                        }
                    } else {
                        if (!ismilestone) {
                            ((V832Task) task).setActivityActualFinishDate(null);
                            if(!(finishDate.getText().toString().equals(""))) {
                                task.setRemainingEarlyFinishDate(task.getActualFinishDate());
                            }
                            finishDate.setText("");
                            // Without review required the cleared finish field stays disabled,
                            // unlike the review-required path above.
                            finishDate.setEnabled(false);
                            finishdatelabel.setText(2131755395);
                        } else {
                            task.setActualStartDate(null);
                            if(!(startDate.getText().toString().equals(""))) {
                                task.setRemainingEarlyStartDate(task.getActualStartDate());
                            }
                            startDate.setText("");
                            startDate.setEnabled(true);
                            startLabel.setText(2131755857);
                        }
                    }
                    task.setCompleted(Boolean.FALSE);
                }

                markInProgressButton.setVisibility(View.GONE);
                startStopButton.setVisibility(View.VISIBLE);

            } else {
                showErrorAlert(2131755629);
            }
        }
    }

    public boolean markInProgressAllowed() {
        boolean markInProgressAllowed = false;
        // Side effect: this sets isReviewRequired and activityActualFinishDate, which
        // markInProgress reads right after this call returns.
        isReviewRequired = ((V832Task)task).getReviewRequired();
        activityActualFinishDate = ((V832Task)task).getActivityActualFinishDate();
   // The condition reduces to: allowed when review is required or no activity actual finish date
   // is set. It is refused only when no review is required and a finish date exists.
   if ((isReviewRequired || activityActualFinishDate == null ) || (!isReviewRequired && activityActualFinishDate == null)) {
            markInProgressAllowed = true;
        }
        return markInProgressAllowed;
    }

    /**
     * Handles the results of the screens started from this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 802) {
                markActivityDirty();
                // The local task shadows the field; only its codes and UDFs are copied onto
                // this.task.
                BaseTask task = (BaseTask) data.getExtras().get("activity");
                this.task.setTaskCodes(task.getTaskCodes());
                this.task.setTaskUdfs(task.getTaskUdfs());
            } else if (requestCode == 801) {
                markActivityDirty();
                BaseTask task = (BaseTask) data.getExtras().get("activity");
                // Deleted steps are carried over along with the steps so the removals are kept,
                // and the steps count is redrawn.
                this.task.setSteps(task.getSteps());
                this.task.setDeletedSteps(task.getDeletedSteps());
                TextView view = (TextView) findViewById(R.id.activity_update_stepsvalue);
                view.setText(String.valueOf(nf.format(task.getSteps().size())));
            } else if (requestCode == 803) {
                TextView relatedCountView = (TextView) findViewById(R.id.threshold_relatedtask_value);
                V832Task v832Task = ((V832Task) task);
                // Only the displayed count is refreshed, and the task is not marked dirty.
                relatedCountView.setText(String.valueOf(nf.format(v832Task.getRelatedTaskCount())));

            } else if (requestCode == 805) {
                activity = (V832Task) data.getSerializableExtra("activity");
                // Notes are copied and the task marked dirty only when the notes screen reports a
                // change; the count is redrawn either way.
                if (data.getBooleanExtra("isNoteUpdated", false)) {
                    V832Task v832Task = ((V832Task) task);
                    v832Task.setTaskNotes(activity.getTaskNotes());
                    markActivityDirty();
                }
                TextView noteCountView = (TextView) findViewById(R.id.activity_update_notecountvalue);
                V832Task v832Task = ((V832Task) task);
                noteCountView.setText(String.valueOf(nf.format(v832Task.getTaskNotes().size())));
            } else if (requestCode == 806) {
                BaseTask task = (BaseTask) data.getExtras().get("task");
                // Comments are copied without marking the task dirty.
                this.task.setComments(task.getComments());
            } else if (requestCode == 808) {
                isFrom = data.getStringExtra("isFrom");
                buttonClicked(isFrom);
            }
        }
        // These request codes dismiss the loaders whatever the result code, so a cancelled screen
        // does not leave a loader showing.
        if (requestCode == 2
                || requestCode == 1) {
            if (saveLoader.isEnabled()) {
                saveLoader.dismiss();
            }
            super.dismissLoader();
        }
        // Documents are reloaded for this request code whatever the result code.
        if (requestCode == 13004) {
            // After Successfully check-in the documents, call the service to load documents
            loadTaskDocuments();
        }

    }

    @Override
    public void onBackPressed() {
        // On a notification login, ListActivitiesActivity is started in both branches, so back
        // leads to the activity list.
        if (isNotificationLogin) {
            if (isActivityDirty()) {
                showCancelAlert(2131755186, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            } else {
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            startActivity(new Intent(getApplicationContext(), ListActivitiesActivity.class));
        } else if (refreshParent) {
            finish();
            startActivity(new Intent(getApplicationContext(), ListActivitiesActivity.class));
        } else {
            super.onBackPressed();
        }
    }

}
