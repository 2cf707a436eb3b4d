/*
 * Keeps the user's tasks in a local SQLite store and exchanges them with a REST server, acting as
 * the shared task service that getInstance returns. Reads select stored tasks by each project's
 * assignment option and, as a side effect, rebuild the All, Completed, Flagged, Due and Overdue
 * counts, narrowed by the project or WBS selection that getFilteredList records on the instance.
 * An online edit travels as a chain of PUT requests: main task fields first, then steps, codes and
 * UDFs. Each inner response handler diffs the edit against the stored original to pick the next
 * request, and the last link writes the server's copy locally. Offline edits are split into one
 * pending item per kind of change, and a persisted job is scheduled to run once an unmetered
 * network appears.
 */
package com.oracle.pgbu.teammember.model;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.CodeDAO;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.PendingItemDAO;
import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.ResourceDAO;
import com.oracle.pgbu.teammember.dao.StepUDFDAO;
import com.oracle.pgbu.teammember.dao.TaskCodeDAO;
import com.oracle.pgbu.teammember.dao.TaskCommentDAO;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.TaskStepDAO;
import com.oracle.pgbu.teammember.dao.TaskSummaryDAO;
import com.oracle.pgbu.teammember.dao.TaskUDFDAO;
import com.oracle.pgbu.teammember.dao.UserDefinedFieldDAO;
import com.oracle.pgbu.teammember.model.BaseTask.SupportedTaskCategory;
import com.oracle.pgbu.teammember.model.BaseTaskSummaries.DefaultSummaryType;
import com.oracle.pgbu.teammember.model.v832.V832ProjectSetting.BaseAssignmentOptions;
import com.oracle.pgbu.teammember.model.v832.V832Task;
import com.oracle.pgbu.teammember.rest.MultiRestClient;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequest.REST_REQUEST_TYPE;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestRequester;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;
import com.oracle.pgbu.teammember.services.NetworkStatusService;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.LoadingDialog;
import com.oracle.pgbu.teammember.utils.LogUtils;
import com.oracle.pgbu.teammember.utils.NetworkUtils;
import com.oracle.pgbu.teammember.utils.ReminderHelper;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;
import com.oracle.pgbu.teammember.utils.TaskJsonResponseParser;
import com.oracle.pgbu.teammember.utils.TaskUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable state lives on the instance and is read by the inner handler classes through their
 * enclosing object: the loading dialog, the completeTask flag and the filter selections. Because
 * getFilteredList replaces the selections and every category load rebuilds the summaries from
 * them, the selection in force at the time of a load decides the stored counts.
 */
public class BaseTaskService implements TaskService, RestRequester {

  private static final String TAG = "TaskService";

  /**
   * Lazily created by getInstance and null until its first call; a subclass instance built through
   * the protected constructor is not stored here.
   */
  private static BaseTaskService taskService;

  /**
   * Optional; set through setLoadingDialog and dismissed by the update handlers only when the
   * server answers with an "error" entry, after the warning dialog is shown. A null value is
   * allowed and simply skips the dismissal.
   */
  private LoadingDialog loadingDialog;
  /**
   * Copied once from the "IS_ONLINE" preference at construction, defaulting to false when the key
   * is absent, and not refreshed afterwards.
   */
  private boolean isOnlineEnabled;
  /**
   * Private "version.info" preference file, opened once in the constructor.
   */
  SharedPreferences userAccessInfo;

  /**
   * Position-indexed lookup lists: each Integer in the applied checked-item sets is an index into
   * these lists, so lists and sets must come from the same getFilteredList call. Example:
   * projectIdList ["P1","P2"] with checked {1} selects "P2".
   */
  private List<String> projectIdList = new ArrayList<>();
  private List<Long> wbsObjectIdList = new ArrayList<>();

  /**
   * Set to true by updateTask when the outgoing JSON carries completed=true, after which
   * UpdateTaskRequestResponseHandler also writes completion status. Only ever set to true within
   * this class, so once set it applies to every later successful main update made through this
   * instance.
   */
  public boolean completeTask = false;

  /**
   * Checked-item indexes, empty until getFilteredList sets them. updateTaskSummaryTable and the
   * filtered-list helpers call size() on them.
   */
  private Set<Integer> appliedProjectCheckedItems = new HashSet<>(), appliedWbsCheckedItems = new HashSet<>();

  /**
   * Protected so subclasses can extend the service; the application context must already exist
   * because the preference file is opened here.
   */
  protected BaseTaskService() {

    userAccessInfo = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
    this.isOnlineEnabled = userAccessInfo.getBoolean("IS_ONLINE", false);
  }

  /**
   * Downcast of the factory's settings service; the credentials for every request in this class
   * come from it, and a settings service of another type would throw ClassCastException here.
   */
  private BaseApplicationSettingService getBaseAppStngSvc() {
    return (BaseApplicationSettingService) this.getAppStngSvc();
  }

  /**
   * Translates the applied project indexes into project ids in HashSet iteration order. Example:
   * projectIdList ["P1","P2","P3"] with checked {0,2} yields ["P1","P3"]; an index at or beyond
   * the list size throws IndexOutOfBoundsException.
   */
  private List<String> getFilteredProjectList() {
    List<String> projctId = new ArrayList<>();
    if (appliedProjectCheckedItems.size() > 0) {
      for (int iId : appliedProjectCheckedItems) {
        projctId.add(projectIdList.get(iId));
      }
    }
    return projctId;
  }

  /**
   * Same translation for the WBS selection, mapping each checked index to its Long object id in
   * wbsObjectIdList.
   */
  private List<Long> getFilteredWbsList() {
    List<Long> wbsObjId = new ArrayList<>();

    if (appliedWbsCheckedItems.size() > 0) {
      for (int iIdWbs : appliedWbsCheckedItems) {
        wbsObjId.add(wbsObjectIdList.get(iIdWbs));
      }
    }
    return wbsObjId;
  }

  /**
   * Synchronized so concurrent first calls cannot create two instances; the first call also reads
   * the online preference through the constructor.
   */
  public static synchronized BaseTaskService getInstance() {
    if (taskService == null) {
      taskService = new BaseTaskService();
    }
    return taskService;
  }

  private TaskSummaryDAO getTaskSummaryDAO() {
    return TeamMemberApplication.getAppFactory().getTaskSummaryDAO();
  }

  /**
   * Collects the UDFs of every current step without comparing them to any earlier state, so the
   * result is non-empty whenever any step has a UDF. The LinkedHashSet keeps step order and drops
   * entries that compare equal.
   */
  private Set<TaskUDF> getToBeUpdatedStepUDFs(BaseTask updateTask) {
    Set<TaskUDF> stepUDFs = new LinkedHashSet<>();
    for (TaskStep step : updateTask.getSteps()) {
      stepUDFs.addAll(step.getStepUDFs());
    }
    return stepUDFs;
  }

  /**
   * Returns the codes of updateTask that are new or differ from originalTask's code with the same
   * code id, skipping read-only project codes. Codes present only in originalTask are not
   * reported, so removals never appear in this result. Each task code's id must be found among the
   * project's codes, since a missing one leaves epsCode null before isReadOnly is called on it.
   */
  private Set<TaskCode> getToBeUpdatedTaskCodes(BaseTask updateTask, BaseTask originalTask) {
    Set<TaskCode> toBeUpdatedTaskCodes;

    HashMap exisitingTaskCodes = new HashMap(originalTask.getTaskCodes().size());
    for (TaskCode exisitingTaskCode : originalTask.getTaskCodes()) {
      exisitingTaskCodes.put(exisitingTaskCode.getCodeId(), exisitingTaskCode);
    }

    // Project codes are fetched through the code service for the edited task's project and keyed
    // by object id, which the loop below matches against each task code's code id.
    Set<Code> projectCodes = getProjectCodeService().load(updateTask.getProjectId());
    HashMap projectCodesMap = new HashMap(projectCodes.size());
    for (Code code : projectCodes) {
      projectCodesMap.put(code.getObjectId(), code);
    }

    toBeUpdatedTaskCodes = new LinkedHashSet<>();
    for (TaskCode taskCode : updateTask.getTaskCodes()) {
      TaskCode existingTaskCode = (TaskCode) exisitingTaskCodes.get(taskCode.getCodeId());
      Code epsCode = (Code) projectCodesMap.get(taskCode.getCodeId());
      // Example: original code id 7 with value A edited to B, on a writable project code, is sent;
      // the same edit on a read-only project code is dropped. A code with no original compares
      // unequal to null and is kept when writable.
      if (!taskCode.equals(existingTaskCode) && !epsCode.isReadOnly()) {
        toBeUpdatedTaskCodes.add(taskCode);
      }
    }
    return toBeUpdatedTaskCodes;
  }

  /**
   * Serializes each code with toJSON in the set's insertion order.
   */
  private JSONArray getToBeUpdatedTaskCodesJSON(Set<TaskCode> toBeUpdatedTaskCodes) {
    JSONArray updatedTaskCodesJSONArray = new JSONArray();
    for (TaskCode taskCode : toBeUpdatedTaskCodes) {
      updatedTaskCodesJSONArray.put(taskCode.toJSON());
    }

    return updatedTaskCodesJSONArray;
  }

  /**
   * Both tasks are cast to V832Task, so only that type may be passed. Notes are matched by object
   * id; a note that is new or compares unequal to its stored counterpart is returned, while notes
   * deleted from the edit are not reported.
   */
  private Set<TaskNote> getToBeUpdatedTaskNotes(BaseTask updateBaseTask, BaseTask originalBaseTask) {
    V832Task originalTask = (V832Task) originalBaseTask;
    Set<TaskNote> toBeUpdatedTaskNotes;
    HashMap exisitingTaskNotes = new HashMap(originalTask.getTaskNotes().size());
    for (TaskNote exisitingTaskNote : originalTask.getTaskNotes()) {
      exisitingTaskNotes.put(exisitingTaskNote.getObjectId(), exisitingTaskNote);
    }

    toBeUpdatedTaskNotes = new LinkedHashSet<>();
    for (TaskNote taskNote : ((V832Task) updateBaseTask).getTaskNotes()) {
      TaskNote existingTaskNote = (TaskNote) exisitingTaskNotes.get(taskNote.getObjectId());

      if (!taskNote.equals(existingTaskNote)) {
        toBeUpdatedTaskNotes.add(taskNote);
      }
    }
    return toBeUpdatedTaskNotes;
  }

  private JSONArray getToBeUpdatedTaskNotesJSON(Set<TaskNote> toBeUpdatedTaskNotes) {
    JSONArray updatedTaskNotesJSONArray = new JSONArray();
    for (TaskNote taskNote : toBeUpdatedTaskNotes) {
      updatedTaskNotesJSONArray.put(taskNote.toJSON());
    }

    return updatedTaskNotesJSONArray;
  }

  /**
   * Compares the task's current steps with its own original steps by object id, taking a step when
   * it has no original counterpart or its toString differs, then appends every deleted step.
   * Example: originals {1:"a"}, current {1:"a", 2:"b"}, deleted [3] gives [2, 3]. The original
   * snapshot comes from updateTask itself, not from a separately loaded task.
   */
  private List<TaskStep> getToBeUpdatedTaskSteps(BaseTask updateTask) {
    List<TaskStep> toBeUpdatedTaskSteps;

    HashMap originalTaskSteps = new HashMap(updateTask.getOriginalSteps().size());
    for (TaskStep originalTaskStep : updateTask.getOriginalSteps()) {
      originalTaskSteps.put(originalTaskStep.getObjectId(), originalTaskStep);
    }

    toBeUpdatedTaskSteps = new LinkedList<>();
    for (TaskStep updatedTaskStep : updateTask.getSteps()) {
      if (originalTaskSteps.get(updatedTaskStep.getObjectId()) == null
              || !updatedTaskStep.toString()
              .equals(((TaskStep) originalTaskSteps.get(updatedTaskStep.getObjectId())).toString())) {
        toBeUpdatedTaskSteps.add(updatedTaskStep);
      }
    }
    // Deleted steps go last and travel in the same array as changed ones; what they carry is
    // decided by their own toJSON.
    toBeUpdatedTaskSteps.addAll(updateTask.getDeletedSteps());

    return toBeUpdatedTaskSteps;
  }

  private JSONArray getToBeUpdatedTaskStepsJSON(List<TaskStep> toBeUpdatedTaskSteps) {
    JSONArray updatedTaskStepsJSONArray = new JSONArray();

    for (TaskStep taskStep : toBeUpdatedTaskSteps) {
      updatedTaskStepsJSONArray.put(taskStep.toJSON());
    }
    return updatedTaskStepsJSONArray;
  }

  /**
   * Returns task UDFs that differ from the original with the same UDF id, belong to a writable
   * project UDF and are not an untouched blank indicator. UDFs missing from the project's
   * definitions are skipped rather than failing, unlike the code diff.
   */
  private Set<TaskUDF> getToBeUpdatedTaskUDFs(BaseTask updateTask, BaseTask originalTask) {
    Set<TaskUDF> toBeUpdatedTaskUDFs;
    HashMap exisitingTaskUDFs = new HashMap(originalTask.getTaskUdfs().size());
    for (TaskUDF exisitingTaskUDF : originalTask.getTaskUdfs()) {
      exisitingTaskUDFs.put(exisitingTaskUDF.getUdfId(), exisitingTaskUDF);
    }

    Set<UserDefinedField> projectUDFs = getProjectUdfService().load(updateTask.getProjectId());
    HashMap projectUDFsMap = new HashMap();
    for (UserDefinedField userDefinedField : projectUDFs) {
      projectUDFsMap.put(userDefinedField.getObjectId(), userDefinedField);
    }

    toBeUpdatedTaskUDFs = new LinkedHashSet<>();
    for (TaskUDF taskUDF : updateTask.getTaskUdfs()) {
      TaskUDF existingTaskUDF = (TaskUDF) exisitingTaskUDFs.get(taskUDF.getUdfId());
      UserDefinedField epsUDF = (UserDefinedField) projectUDFsMap.get(taskUDF.getUdfId());
      // The last clause drops only a UDF that has no stored original, holds the string "NONE" and
      // is of INDICATOR type. Example: a new indicator UDF still at "NONE" is not sent, but the
      // same value replacing a stored indicator value is sent because existingTaskUDF is non-null.
      if (!taskUDF.equals(existingTaskUDF) && (epsUDF != null && !epsUDF.isReadOnly()) && (existingTaskUDF != null
              || !taskUDF.getStringValue().equals("NONE")
              || taskUDF.getUdfType() != UserDefinedField.DataType.INDICATOR)) {
        toBeUpdatedTaskUDFs.add(taskUDF);
      }
    }

    return toBeUpdatedTaskUDFs;
  }

  /**
   * Serialized in set order; also used for step UDFs, which are TaskUDF objects as well.
   */
  private JSONArray getToBeUpdatedTaskUDFsJSON(Set<TaskUDF> toBeUpdatedTaskUDFs) {
    JSONArray updatedTaskUDFsJSONArray = new JSONArray();
    for (TaskUDF taskUDF : toBeUpdatedTaskUDFs) {
      updatedTaskUDFsJSONArray.put(taskUDF.toJSON());
    }

    return updatedTaskUDFsJSONArray;
  }

  /**
   * Builds the main update body: activityId, then the assignment object id when present or else
   * the activity object id, then every field getUpdatedFields reports changed. The object is
   * returned even when a JSONException interrupts it, so the caller may get a partial body; the
   * failure reaches the handler only when one is supplied.
   */
  private JSONObject getUpdateTaskRequestBody(BaseTask updateTask,BaseTask originalTask, DataUpdateHandler<BaseTask> dataUpdateHandler) {
    Map<String, Object> updatedFields = updateTask.getUpdatedFields(
            originalTask);

    JSONObject obj = new JSONObject();
    try {
      obj.put("activityId", updateTask.getActivityId());
      if (updateTask.getAssignmentObjectId() != null) {
        obj.put("assignmentObjectId", updateTask.getAssignmentObjectId());
      } else {
        obj.put("activityObjectId", updateTask.getActivityObjectId());
      }
      for (String fieldName : updatedFields.keySet()) {
        // Any changed field whose name contains "Date" and whose value is non-null goes through
        // BaseTask.sdf, so such values must be formattable dates.
        if (fieldName.contains("Date") && updatedFields.get(fieldName) != null) {
          obj.put(fieldName, BaseTask.sdf.format(updatedFields.get(fieldName)));
        } else {
          // With org.json on Android, putting a null value removes the key, so a field cleared to
          // null is left out of the body rather than sent as null.
          obj.put(fieldName, updatedFields.get(fieldName));
        }
      }
    } catch (JSONException e) {
      if (dataUpdateHandler != null) {
        dataUpdateHandler.updateFailed(new UpdateMessageCreationException(
                R.string.message_creation_exception,
                "Error while creating JSON representation of Task for updating it to the remote server", e));
      }
    }

    return obj;
  }

  /**
   * Precondition: toBeUpdatedTaskCodes is non-empty, because the first element is read with
   * iterator().next(); the callers check this. The rejected-code endpoint is chosen only when a
   * non-empty resubmit comment exists and the first code carries a review status; the other codes
   * do not influence the choice. The response handler continues the chain with UDFs.
   */
  private void requestTaskCodesUpdate(Set<TaskCode> toBeUpdatedTaskCodes,BaseTask updateTask,
                                      BaseTask originalTask, BaseTask serverRetrievedTask,
                                      DataUpdateHandler dataUpdateHandler) {
    if (getAppStngSvc().initialized()) {
      JSONArray updatedTaskCodesJSONArray = getToBeUpdatedTaskCodesJSON(toBeUpdatedTaskCodes);

      if (updateTask.getResubmitComment() != null && !"".equalsIgnoreCase(updateTask.getResubmitComment())
              && toBeUpdatedTaskCodes.iterator().next().getCodeReviewStatus() != null) {
        getRestRequestHandler().executeRequest(RestRequest.newInstance(this,
                getUpdateTaskCodeRequestResponseHandler(updateTask, originalTask, serverRetrievedTask, dataUpdateHandler),
                RestRequest.REST_REQUEST_TYPE.PUT, RestRelativeURL.UPDATE_REJECTED_TASK_CODE.getRelativeURL(),
                updatedTaskCodesJSONArray.toString(), getBaseAppStngSvc().getUsername(),
                getBaseAppStngSvc().getPassword()));
      } else {
        getRestRequestHandler().executeRequest(RestRequest.newInstance(this,
                getUpdateTaskCodeRequestResponseHandler(updateTask, originalTask, serverRetrievedTask, dataUpdateHandler),
                RestRequest.REST_REQUEST_TYPE.PUT, RestRelativeURL.UPDATE_TASK_CODE.getRelativeURL(),
                updatedTaskCodesJSONArray.toString(), getBaseAppStngSvc().getUsername(),
                getBaseAppStngSvc().getPassword()));
      }
    } else {
      // dataUpdateHandler is dereferenced without a null check on this path, so callers must pass
      // a handler.
      dataUpdateHandler.updateFailed(new UninitializedApplicationSettingsException(
              "Updating Task Code: Application Settings Not Initialized Error"));
    }
  }

  /**
   * Precondition: the list is non-empty because get(0) is read. Unlike the code and UDF variants,
   * only a null resubmit comment is excluded here, so an empty comment with a reviewed first step
   * still goes to the rejected-step endpoint. The response handler continues with codes, then
   * UDFs.
   */
  private void requestTaskStepsUpdate(List<TaskStep> toBeUpdatedTaskSteps,
                                      BaseTask updateTask, BaseTask originalTask,
                                      BaseTask serverRetrievedTask, DataUpdateHandler dataUpdateHandler) {
    if (getAppStngSvc().initialized()) {
      JSONArray updatedTaskStepsJSONArray = getToBeUpdatedTaskStepsJSON(toBeUpdatedTaskSteps);

      if (updateTask.getResubmitComment() != null
              && toBeUpdatedTaskSteps.get(0).getStepReviewStatus() != null) {
        getRestRequestHandler().executeRequest(RestRequest.newInstance(this,
                getUpdateTaskStepRequestResponseHandler(updateTask, originalTask, serverRetrievedTask, dataUpdateHandler),
                RestRequest.REST_REQUEST_TYPE.PUT, RestRelativeURL.UPDATE_REJECTED_TASK_STEP.getRelativeURL(),
                updatedTaskStepsJSONArray.toString(), getBaseAppStngSvc().getUsername(),
                getBaseAppStngSvc().getPassword()));
      } else {
        getRestRequestHandler().executeRequest(RestRequest.newInstance(this,
                getUpdateTaskStepRequestResponseHandler(updateTask, originalTask, serverRetrievedTask, dataUpdateHandler),
                RestRequest.REST_REQUEST_TYPE.PUT, RestRelativeURL.UPDATE_TASK_STEP.getRelativeURL(),
                updatedTaskStepsJSONArray.toString(), getBaseAppStngSvc().getUsername(),
                getBaseAppStngSvc().getPassword()));
      }
    } else {
      dataUpdateHandler.updateFailed(new UninitializedApplicationSettingsException(
              "Updating Task Step: Application Settings Not Initialized Error"));
    }
  }

  /**
   * Last request of the chain; same non-empty precondition and endpoint rule as the code variant,
   * decided by the first UDF's review status. Its handler writes the server copy locally and
   * reports success.
   */
  private void requestTaskUDFsUpdate(Set<TaskUDF> toBeUpdatedTaskUDFs,BaseTask updateTask,
                                     BaseTask originalTask, BaseTask serverRetrievedTask, DataUpdateHandler dataUpdateHandler) {
    if (getAppStngSvc().initialized()) {
      JSONArray updatedTaskUDFsJSONArray = getToBeUpdatedTaskUDFsJSON(toBeUpdatedTaskUDFs);

      if (updateTask.getResubmitComment() != null
              && !"".equalsIgnoreCase(updateTask.getResubmitComment())
              && toBeUpdatedTaskUDFs.iterator().next().getUdfReviewStatus() != null) {
        getRestRequestHandler().executeRequest(RestRequest.newInstance(this,
                getUpdateTaskUDFRequestResponseHandler(updateTask, originalTask, serverRetrievedTask, dataUpdateHandler),
                RestRequest.REST_REQUEST_TYPE.PUT, RestRelativeURL.UPDATE_REJECTED_TASK_UDF.getRelativeURL(),
                updatedTaskUDFsJSONArray.toString(), getBaseAppStngSvc().getUsername(),
                getBaseAppStngSvc().getPassword()));
      } else {
        getRestRequestHandler().executeRequest(RestRequest.newInstance(this,
                getUpdateTaskUDFRequestResponseHandler(updateTask, originalTask, serverRetrievedTask, dataUpdateHandler),
                RestRequest.REST_REQUEST_TYPE.PUT, RestRelativeURL.UPDATE_TASK_UDF.getRelativeURL(),
                updatedTaskUDFsJSONArray.toString(), getBaseAppStngSvc().getUsername(),
                getBaseAppStngSvc().getPassword()));
      }
    } else {
      dataUpdateHandler.updateFailed(new UninitializedApplicationSettingsException(
              "Updating Task UDF: Application Settings Not Initialized Error"));
    }
  }

  // Schedules a persisted job that runs once an unmetered network is available.
  private void schedulejob(){

    // Scheduling happens only from API level 24 (N); on older devices the call does nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
      JobScheduler mJobScheduler = null;
      Context context = TeamMemberApplication.getAppContext();

      mJobScheduler = (JobScheduler) context.getSystemService( Context.JOB_SCHEDULER_SERVICE );
      ComponentName componentName = new ComponentName(context, NetworkStatusService.class);
      // Job id 1 is fixed, so each call replaces the earlier job with that id instead of adding
      // another; setPersisted keeps the job across device reboots.
      JobInfo info = new JobInfo.Builder(1, componentName)
              .setRequiredNetworkType( JobInfo.NETWORK_TYPE_UNMETERED)
              .setPersisted(true)
              .build();

      mJobScheduler.schedule(info);
    }
  }

  /**
   * Inserts the rejected task's codes, UDFs and steps with create inside the caller's transaction,
   * skipping null or empty collections. Step UDFs are not written here, unlike in storeTask.
   */
  private void updateRejectedCodeAndUdfs(BaseTask rejectedTask, SQLiteDatabase database){
    if (rejectedTask.getTaskCodes() != null &&
            !(rejectedTask.getTaskCodes().isEmpty()))
      getTaskCodeDAO().create(rejectedTask.getTaskCodes(), database);

    if (rejectedTask.getTaskUdfs() != null && !(rejectedTask.getTaskUdfs().isEmpty()))
      getTaskUDFDAO().create(rejectedTask.getTaskUdfs(), database);


    if (rejectedTask.getSteps() != null && !(rejectedTask.getSteps().isEmpty()))
      getTaskStepDAO().create(rejectedTask.getSteps(), database);
  }

  /**
   * Rebuilds the summary table from the given tasks in the caller's transaction. Tasks are
   * bucketed into not completed, completed and flagged; the due and overdue buckets use the
   * configurable rules when the server version equals 21 and the built-in date windows otherwise.
   * Only the completed and not-completed buckets exclude each other, so a flagged task also counts
   * in one of them.
   */
  private void updateTaskSummaryTable(List<BaseTask> tasks, SQLiteDatabase database) {
    Set<TaskSummary> taskSummaries = new HashSet<>();
    List<BaseTask> allTasksList = new LinkedList<BaseTask>();
    List<BaseTask> completedTaskList = new LinkedList<BaseTask>();
    List<BaseTask> starredTaskList = new LinkedList<BaseTask>();
    List<BaseTask> dueTaskListVersion21 = new LinkedList<BaseTask>();
    List<BaseTask> dueTaskListLegacy = new LinkedList<BaseTask>();
    List<BaseTask> overdueTaskListVersion21 = new LinkedList<BaseTask>();
    List<BaseTask> overdueTaskListLegacy = new LinkedList<BaseTask>();
    for (BaseTask task : tasks) {
      if (!task.isCompleted()) {
        allTasksList.add(task);
      }

      if (task.isCompleted()) {
        completedTaskList.add(task);
      }

      if (task.isFlagged()) {
        starredTaskList.add(task);
      }
    }

    // due and overdue

    Calendar calendar = Calendar.getInstance();
    // Setting DAY_OF_WEEK to its minimum moves to that weekday within the current week as the
    // default locale defines it; the earlier of that day and the first of the month becomes the
    // window start. Example: when today is the 2nd and that weekday fell on the 30th of the
    // previous month, the window starts on that 30th.
    calendar.set(Calendar.DAY_OF_WEEK, calendar.getActualMinimum(Calendar.DAY_OF_WEEK));
    Calendar monthCalendar = Calendar.getInstance();
    monthCalendar.set(Calendar.DATE, monthCalendar.getActualMinimum(Calendar.DATE));
    Date startOfWeek = null;
    if (calendar.before(monthCalendar)) {
      startOfWeek = CommonUtilities.getDateWithoutTime(calendar.getTime());
    } else {
      startOfWeek = CommonUtilities.getDateWithoutTime(monthCalendar.getTime());
    }
    // The window ends on the last day of next month. Example: mid-month in a 31-day month followed
    // by a 30-day month, the start is day 1, the end is the next month's 30th, and diffDays is 60.
    monthCalendar.add(Calendar.MONTH, 1);
    monthCalendar.set(Calendar.DATE, monthCalendar.getActualMaximum(Calendar.DATE));
    long diff = CommonUtilities.getDateWithoutTime(monthCalendar.getTime()).getTime()
            - startOfWeek.getTime();
    // Milliseconds become whole days by integer division, dropping any remainder.
    long diffDays = diff / (24 * 60 * 60 * 1000);
    for (BaseTask task : tasks) {
      if (!task.isCompleted()) {

        if (ServerVersionInfo.isServerVersionEquals21()) {
          boolean isDueTask = this.isDueTask(task.getStartDate(), task.getFinishDate(), task.getBlStartDate(),task.getBlFinishDate(),task.getPlannedStartDate(),task.getPlannedFinishDate());
          if(isDueTask) {
            dueTaskListVersion21.add(task);
          }

        } else {
          // Legacy rule: a task is due when its remaining early finish, stripped of time, lies 0
          // to diffDays days after the window start. Example: start on day 1 and finish on day 20
          // give diffInDays 19, inside 0..60; a finish in the previous month is negative and
          // excluded. Either date being non-null admits the test, but only the remaining early
          // finish enters the arithmetic.
          Date remainingLateFinishWithoutTime = task.getRemainingEarlyFinishDate();
          Date actualfinishDate = task.getActualFinishDate();
          if (remainingLateFinishWithoutTime != null || actualfinishDate != null) {
            long diffInDays = (CommonUtilities.getDateWithoutTime(remainingLateFinishWithoutTime).getTime()
                    - CommonUtilities.getDateWithoutTime(startOfWeek).getTime()) / (24 * 60 * 60 * 1000);
            if (diffInDays <= diffDays && diffInDays >= 0) {
              dueTaskListLegacy.add(task);
            }
          }
        }
      }
    }

    for (BaseTask task : tasks) {
      if (!task.isCompleted()) {
        if (ServerVersionInfo.isServerVersionEquals21()) {
          boolean isOverdueTask = this.isOverdueTask(task.getStartDate(), task.getFinishDate(), task.getBlStartDate(),task.getBlFinishDate(),task.getPlannedStartDate(),task.getPlannedFinishDate());
          if(isOverdueTask) {
            overdueTaskListVersion21.add(task);
          }
        } else {
          // Legacy overdue rule: the finish date is set before the null checks, so every
          // incomplete task reaching here needs one. A task is overdue when today's year, then
          // month, then day is strictly later than the finish date's. Example: a finish on the
          // 10th of this month is overdue on the 11th but not on the 10th.
          Calendar date = Calendar.getInstance();
          date.setTime(task.getFinishDate());
          Calendar cal = Calendar.getInstance();
          if (task.getActualFinishDate() != null || task.getRemainingEarlyFinishDate() != null) {
            if (cal.get(Calendar.YEAR) > date.get(Calendar.YEAR)) {
              overdueTaskListLegacy.add(task);
            } else if (cal.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
              if (cal.get(Calendar.MONTH) > date.get(Calendar.MONTH)) {
                overdueTaskListLegacy.add(task);
              } else if (cal.get(Calendar.MONTH) == date.get(Calendar.MONTH)) {
                if (cal.get(Calendar.DAY_OF_MONTH) > date.get(Calendar.DAY_OF_MONTH)) {
                  overdueTaskListLegacy.add(task);
                }
              }
            }
          }
        }
      }
    }

    // A WBS filter takes precedence over a project filter. With neither applied, the counts are
    // unfiltered. Both checked-item sets stay empty until getFilteredList sets them.
    if (appliedWbsCheckedItems.size() > 0) {
      taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.All,
              getSelectedWbsModifiedList(allTasksList).size()));
      taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.Completed,
              getSelectedWbsModifiedList(completedTaskList).size()));
      taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.Flagged,
              getSelectedWbsModifiedList(starredTaskList).size()));
      if (ServerVersionInfo.isServerVersionEquals21()) {
        taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.Due,
                getSelectedWbsModifiedList(dueTaskListVersion21).size()));
        taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.Overdue,
                getSelectedWbsModifiedList(overdueTaskListVersion21).size()));
      } else {
        taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.Due,
                getSelectedWbsModifiedList(dueTaskListLegacy).size()));
        taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.Overdue,
                getSelectedWbsModifiedList(overdueTaskListLegacy).size()));
      }
    } else if (appliedProjectCheckedItems.size() > 0 && appliedWbsCheckedItems.size() == 0) {
      taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.All,
              getSelectedProjectModifiedList(allTasksList).size()));
      taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.Completed,
              getSelectedProjectModifiedList(completedTaskList).size()));
      taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.Flagged,
              getSelectedProjectModifiedList(starredTaskList).size()));
      if (ServerVersionInfo.isServerVersionEquals21()) {
        taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.Due,
                getSelectedProjectModifiedList(dueTaskListVersion21).size()));
        taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.Overdue,
                getSelectedProjectModifiedList(overdueTaskListVersion21).size()));
      } else {
        taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.Due,
                getSelectedProjectModifiedList(dueTaskListLegacy).size()));
        taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.Overdue,
                getSelectedProjectModifiedList(overdueTaskListLegacy).size()));
      }
    }

    else {
      // No selection applied: counts come straight from the bucket sizes.
      taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.All, allTasksList.size()));
      taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.Completed, completedTaskList.size()));
      taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.Flagged, starredTaskList.size()));
      if (ServerVersionInfo.isServerVersionEquals21()) {
        taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.Due, dueTaskListVersion21.size()));
        taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.Overdue, overdueTaskListVersion21.size()));
      } else {
        taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.Due, dueTaskListLegacy.size()));
        taskSummaries.add(new BaseTaskSummary(DefaultSummaryType.Overdue, overdueTaskListLegacy.size()));
      }
    }

    // Each of the three branches adds five summaries before this point, and the replacement runs
    // in the same transaction as the task read.
    if (!taskSummaries.isEmpty()) {
      getTaskSummaryDAO().replaceTaskSummaries(taskSummaries, database);
    }
  }

  /**
   * Queues a raw request body for one task as a pending item of kind "Task", storing reqData both
   * as the request and as the display body with no resubmit comment. Returns the DAO's result;
   * nothing is sent now.
   */
  public boolean addTaskToPendingItem(String reqData,String taskId,
                                      Long assignObjId, String taskName) {

    PendingItemDAO pendingItemDAO = TeamMemberApplication.getAppFactory().getPendingItemDAO();

    return pendingItemDAO.createPendingItem(taskId, assignObjId, reqData, "Task", "Task", taskName, reqData, null);

  }

  /**
   * Offline counterpart of the online update chain: every diff is computed up front against
   * originalTask, then one pending item is created per kind of change (fields, codes, UDFs, steps,
   * step UDFs, notes). Each item carries the diff as its request and the task's full current
   * collection as its display body, plus the resubmit comment. The note diff's casts mean both
   * tasks must be V832Task.
   */
  public void addToPendingItem(BaseTask updatedTask, BaseTask originalTask) {
    // Check which all fields are updated, populate JSON with those fields and add that
    // to pending queue.
    Set<TaskCode> updatedTaskCodes = getToBeUpdatedTaskCodes(updatedTask, originalTask);
    Set<TaskUDF> updatedTaskUDFs = getToBeUpdatedTaskUDFs(updatedTask, originalTask);
    List<TaskStep> updatedTaskSteps = getToBeUpdatedTaskSteps(updatedTask);
    Set<TaskUDF> updatedStepUDFs = getToBeUpdatedStepUDFs(updatedTask);
    Set<TaskNote> updatedTaskNotes = getToBeUpdatedTaskNotes(updatedTask, originalTask);

    PendingItemDAO pendingItemDAO = TeamMemberApplication.getAppFactory().getPendingItemDAO();

    Map<String, Object> updatedFields = updatedTask.getUpdatedFields(
            originalTask);

    // The main body is built with a null handler, so a JSONException while building it is dropped
    // and the possibly partial body is queued.
    if (!updatedFields.isEmpty()) {
      System.out.println("addToPendingItem :: task modified");
      JSONObject reqBody = getUpdateTaskRequestBody(updatedTask, originalTask,
              null);
      pendingItemDAO.createPendingItem(originalTask.getActivityObjectId().toString(),
              originalTask.getAssignmentObjectId(), reqBody.toString(), "Task", "Task",
              originalTask.getActivityName(), reqBody.toString(), updatedTask.getResubmitComment());
    }

    // The request carries only the changed codes; the display body lists every current code.
    if (!updatedTaskCodes.isEmpty()) {
      JSONArray reqBody = getToBeUpdatedTaskCodesJSON(updatedTaskCodes);
      Set<TaskCode> updatedTaskCode = updatedTask.getTaskCodes();
      JSONArray bodyCodeArray = new JSONArray();
      for (TaskCode taskCode : updatedTaskCode) {
        bodyCodeArray.put(taskCode.toJSON());
      }

      System.out.println("addToPendingItem :: task code string :: " + bodyCodeArray.toString());

      pendingItemDAO.createPendingItem(originalTask.getActivityObjectId().toString(),
              originalTask.getAssignmentObjectId(), reqBody.toString(), "Task", "Codes", "Codes",
              bodyCodeArray.toString(), updatedTask.getResubmitComment());
    }

    // Stored with kind "Udf" and display name "Codes"; the request holds the changed UDFs and the
    // display body all of them.
    if (!updatedTaskUDFs.isEmpty()) {
      System.out.println("addToPendingItem :: udf updated");
      JSONArray reqBody = getToBeUpdatedTaskUDFsJSON(updatedTaskUDFs);
      Set<TaskUDF> updatedTaskUdfs = updatedTask.getTaskUdfs();
      JSONArray bodyUdfArray = new JSONArray();
      for (TaskUDF taskUDF : updatedTaskUdfs) {
        bodyUdfArray.put(taskUDF.toJSON());
      }

      System.out.println("addToPendingItem :: task udf string :: " + bodyUdfArray.toString());

      pendingItemDAO.createPendingItem(originalTask.getActivityObjectId().toString(),
              originalTask.getAssignmentObjectId(), reqBody.toString(), "Task", "Udf", "Codes",
              bodyUdfArray.toString(), updatedTask.getResubmitComment());
    }

    // Each changed step in the request gets a "Udf" array describing the task's step UDF
    // definitions (object id, project id, title, data type, sequence number). getJSONObject
    // returns the element held in reqBody, so the put below edits the array in place and the later
    // toString includes the definitions.
    if (!updatedTaskSteps.isEmpty()) {
      System.out.println("addToPendingItem :: step updated");
      JSONArray reqBody = getToBeUpdatedTaskStepsJSON(updatedTaskSteps);

      Set<TaskStep> steps = updatedTask.getSteps();
      Set<UserDefinedField> udfs = updatedTask.getStepUDFs();
      JSONArray bodyStepArray = new JSONArray();
      for (TaskStep taskStep : steps) {
        bodyStepArray.put(taskStep.toJSON());
      }

      JSONArray bodyUdfArray = new JSONArray();
      for (UserDefinedField taskUDF : udfs) {
        JSONObject obj = new JSONObject();
        try {
          obj.put("objectId", taskUDF.getObjectId());
          obj.put("projectId", taskUDF.getProjectId());
          obj.put("title", taskUDF.getTitle());
          obj.put("udfDataType", taskUDF.getDataType());
          obj.put("sequenceNumber", taskUDF.getSequenceNumber());
        } catch (JSONException e) {
        }
        bodyUdfArray.put(obj);
      }

      try {
        if (reqBody.length() > 0) {
          for (int i = 0; i < reqBody.length(); i++) {
            JSONObject stepJson = reqBody.getJSONObject(i);
            stepJson.put("Udf", bodyUdfArray);
          }
        }
      } catch (JSONException e) {
        throw new RuntimeException(e);
      }

      pendingItemDAO.createPendingItem(originalTask.getActivityObjectId().toString(),
              originalTask.getAssignmentObjectId(), reqBody.toString(), "Task", "Steps", "Steps",
              bodyStepArray.toString(), updatedTask.getResubmitComment());
    }

    // Because the step UDF set is every step's UDFs, a StepUDFs pending item is queued on each
    // offline save of a task whose steps have any UDF, even when none changed.
    if (!updatedStepUDFs.isEmpty()) {
      JSONArray reqBody = getToBeUpdatedTaskUDFsJSON(updatedStepUDFs);

      Set<TaskStep> steps = updatedTask.getSteps();
      JSONArray bodyUdfArray = new JSONArray();
      for (TaskStep taskStep : steps) {
        List<TaskUDF> udfs = taskStep.getStepUDFs();
        for (TaskUDF taskUDF : udfs) {
          bodyUdfArray.put(taskUDF.toJSON());
        }
      }

      pendingItemDAO.createPendingItem(originalTask.getActivityObjectId().toString(),
              originalTask.getAssignmentObjectId(), reqBody.toString(), "Task", "StepUDFs",
              "StepUDFs", bodyUdfArray.toString(), updatedTask.getResubmitComment());
    }

    // Notes are read through the V832Task view; the request holds new or changed notes and the
    // display body all current notes.
    if (!updatedTaskNotes.isEmpty()) {
      System.out.println("addToPendingItem :: notes updated");
      JSONArray reqBody = getToBeUpdatedTaskNotesJSON(updatedTaskNotes);
      List<TaskNote> updatedTaskNote = ((V832Task) updatedTask).getTaskNotes();
      JSONArray bodyNoteArray = new JSONArray();
      for (TaskNote taskNote : updatedTaskNote) {
        bodyNoteArray.put(taskNote.toJSON());
      }

      pendingItemDAO.createPendingItem(originalTask.getActivityObjectId().toString(),
              originalTask.getAssignmentObjectId(), reqBody.toString(), "Task", "Notebook",
              "Notebook", bodyNoteArray.toString(), updatedTask.getResubmitComment());
    }
  }

  /**
   * The raw response body is handed to the load handler as a string, leaving parsing to the
   * caller.
   */
  @Override
  public void checkForRejectedTask(DataLoadHandler<String> dataLoadHandler) {
    if (getAppStngSvc().initialized()) {
      getRestRequestHandler()
              .executeRequest(
                      RestRequest.newInstance(this,
                              getRejectedTaskCheckResponseHandler(dataLoadHandler), REST_REQUEST_TYPE.GET,
                              RestRelativeURL.CHECK_FOR_REJECTED_TASK.getRelativeURL(),
                              getBaseAppStngSvc().getUsername(), getBaseAppStngSvc().getPassword()));
    } else {
      dataLoadHandler.dataLoadFailed(new UninitializedApplicationSettingsException(
              "Retrieving Active Tasks: Application Settings Not Initialized Error"));
    }
  }

  /**
   * Completes a task online, or queues it when no network is available. Where
   * isServerVersionAbove21And2 holds, assignments and tasks with an empty constraint type get
   * "NONE", so a non-assignment must have a non-null constraint type. Reminder alarms are
   * cancelled as soon as the request is issued or queued, before any server confirmation; with
   * settings uninitialized the alarms stay and the handler gets updateFailed.
   */
  @Override
  public void completeTask(BaseTask completeTask, DataUpdateHandler<BaseTask> dataUpdateHandler) {
    if (ServerVersionInfo.isServerVersionAbove21And2()) {
      if ((completeTask.isAssignment()) || (completeTask.getConstraintType().equals(""))) {
        completeTask.setConstraintType("NONE");
      }
    }
    JSONObject completeTaskJSON = completeTask.getJsonData(completeTask);
    // workHoursMap and holidayExceptionsList are stripped from the body before it is sent or
    // queued.
    completeTaskJSON.remove("workHoursMap");
    completeTaskJSON.remove("holidayExceptionsList");
    if (getAppStngSvc().initialized()) {
      if (NetworkUtils.networkAvailable()) {
        // The activity object id is appended to the UPDATE_TASK path; the completion handler later
        // writes the server's answer locally.
        getRestRequestHandler().executeRequest(
                RestRequest.newInstance(this, this.getCompleteTaskRequestResponseHandler(dataUpdateHandler, completeTask),
                        REST_REQUEST_TYPE.PUT,
                        RestRelativeURL.UPDATE_TASK.getRelativeURL() + completeTask.getActivityObjectId(),
                        completeTaskJSON.toString(), getBaseAppStngSvc().getUsername(),
                        getBaseAppStngSvc().getPassword()));
      } else {
        //adding to pending queue
        addTaskToPendingItem(completeTaskJSON.toString(), completeTask.getActivityObjectId().toString(),
                completeTask.getAssignmentObjectId(), completeTask.getActivityName());

        dataUpdateHandler.addedToPendingQueue();

      }

      Context context = TeamMemberApplication.getAppContext();
      ReminderHelper.cancelAlarmsForTask(String.valueOf(completeTask.getActivityObjectId()), context);
    } else {

      dataUpdateHandler.updateFailed(new UninitializedApplicationSettingsException(
              "Completing Task: Application Settings Not Initialized Error"));
    }
  }

  /**
   * Clears every row of each child table in the given transaction, task rows excluded; callers
   * pair it with deleteTasks(database). Each DAO call takes only the database, so nothing is
   * filtered per task.
   */
  protected void deleteAssociatedTaskObjects(SQLiteDatabase database) {
    getTaskUDFDAO().delete(database);
    getTaskCodeDAO().delete(database);
    getResourceDAO().delete(database);
    getTaskStepDAO().delete(database);
    getStepUDFDAO().delete(database);
    getTaskCommentDAO().delete(database);
    getApplicationFactory().getTaskNoteDAO().delete(database);
    getApplicationFactory().getTaskDocumentDAO().delete(database);
    getApplicationFactory().getRelatedTaskDAO().delete(database);
  }

  /**
   * Both deletions run in one non-exclusive transaction. A SQLException skips
   * setTransactionSuccessful, so the helper ends the transaction without it being marked
   * successful and no error reaches the caller.
   */
  @Override
  public void deleteTasks() {
    SQLiteDatabase database = null;
    try {
      database = DAOUtil.getDatabase();
      database.beginTransactionNonExclusive();
      deleteAssociatedTaskObjects(database);
      deleteTasks(database);
      database.setTransactionSuccessful();
    } catch (SQLException ex) {

    } finally {
      DAOUtil.endTransactionAndClose(database);
    }
  }

  protected ApplicationSettingService getAppStngSvc() {
    return getApplicationFactory()
            .getApplicationSettingsService();
  }

  /**
   * Every DAO and service getter in this class resolves through the application factory on each
   * call, and subclasses may override any of them.
   */
  protected ApplicationFactory getApplicationFactory() {
    return TeamMemberApplication.getAppFactory();
  }

  protected CodeDAO getCodeDAO() {
    return getApplicationFactory().getCodeDAO();
  }

  protected CompleteTaskRequestResponseHandler getCompleteTaskRequestResponseHandler(
          DataUpdateHandler<BaseTask> handler, BaseTask completeTask) {
    return new CompleteTaskRequestResponseHandler(handler, completeTask);
  }

  protected SQLiteDatabase getDatabase() {
    return getApplicationFactory().getDatabaseManager().getDatabase();
  }

  /**
   * Stores the given lists and index sets by reference, then reloads through loadAllFilteredTasks
   * so the summary table reflects the new selection; the loaded list itself is discarded. The sets
   * must be non-null because size() is called on them, and each index must be valid for its list.
   */
  public void getFilteredList(List<String> projectId, List<Long> objectId, Set<Integer> setFilteredProjectCheckedItem, Set<Integer> setFilteredWbsCheckedItem ){

    this.projectIdList = projectId;
    this.wbsObjectIdList = objectId;
    this.appliedProjectCheckedItems = setFilteredProjectCheckedItem;
    this.appliedWbsCheckedItems = setFilteredWbsCheckedItem;
    getInstance().loadAllFilteredTasks();
  }

  protected BaseGlobalApplicationSetting getGlobalApplicationSettingService() {
    return (BaseGlobalApplicationSetting) getApplicationFactory()
            .getGlobalApplicationSettingService();
  }

  protected ProjectCodeService getProjectCodeService() {
    return getApplicationFactory().getProjectCodeService();
  }

  protected ProjectSettingDAO getProjectSettingDAO() {
    return getApplicationFactory().getProjectSettingDAO();
  }

  protected ProjectUDFService getProjectUdfService() {
    return getApplicationFactory().getProjectUdfService();
  }

  protected RestResponseHandler getRejectedTaskCheckResponseHandler(
          DataLoadHandler<String> dataLoadHandler) {
    return new TasksRetrievalRestCheckResponseHandler(dataLoadHandler);
  }

  protected ResourceDAO getResourceDAO() {
    return getApplicationFactory().getResourceDAO();
  }

  protected RestRequestHandler getRestRequestHandler() {
    return getApplicationFactory().getRestRequestHandler();
  }

  /**
   * Keeps tasks whose project id equals an id from the project selection, in input order. A task
   * is added once per matching id, so duplicate ids in projectIdList add it repeatedly. Example:
   * selection ["P1","P3"] over tasks in P1, P2 and P3 keeps the P1 and P3 tasks; an empty
   * selection returns an empty list.
   */
  public List<BaseTask> getSelectedProjectModifiedList(List<BaseTask> taskToBeUpdated) {
    List<BaseTask> modifiedActiveTaskList = new ArrayList<BaseTask>();
    List<String> projIdList = new ArrayList<String>();
    projIdList.addAll(getFilteredProjectList());

    modifiedActiveTaskList.clear();

    for (int taskCount = 0; taskCount < taskToBeUpdated
            .size(); taskCount++) {

      for (int projCount = 0; projCount < projIdList.size(); projCount++) {

        if(projIdList.get(projCount).equals(taskToBeUpdated.get(taskCount).getProjectId())) {
          modifiedActiveTaskList.add(taskToBeUpdated.get(taskCount));
        }
      }

    }

    return modifiedActiveTaskList;
  }

  /**
   * WBS counterpart of the project filter, matching each task's WBS object id with Long.equals, so
   * a task with a null WBS id never matches.
   */
  public List<BaseTask> getSelectedWbsModifiedList(List<BaseTask> taskToBeUpdated) {
    List<BaseTask> modifiedActiveTaskList = new ArrayList<BaseTask>();
    List<Long> objIdList = new ArrayList<Long>();
    objIdList.addAll(getFilteredWbsList());

    modifiedActiveTaskList.clear();

    for (int taskCount = 0; taskCount < taskToBeUpdated
            .size(); taskCount++) {

      for (int projCount = 0; projCount < objIdList.size(); projCount++) {

        if(objIdList.get(projCount).equals(taskToBeUpdated.get(taskCount).getWbsObjectId())) {
          modifiedActiveTaskList.add(taskToBeUpdated.get(taskCount));
        }
      }

    }

    return modifiedActiveTaskList;
  }

  protected StarTaskRequestResponseHandler getStarTaskRequestResponseHandler(
          DataUpdateHandler<BaseTask> handler, BaseTask starredTask) {
    return new StarTaskRequestResponseHandler(handler, starredTask);
  }

  protected StepUDFDAO getStepUDFDAO() {
    return getApplicationFactory().getStepUDFDAO();
  }

  protected TaskCodeDAO getTaskCodeDAO() {
    return getApplicationFactory().getTaskCodeDAO();
  }

  protected TaskCommentDAO getTaskCommentDAO() {
    return getApplicationFactory().getTaskCommentDAO();
  }

  protected TaskDAO getTaskDAO() {
    return getApplicationFactory().getTaskDAO();
  }

  /**
   * Factory hook for turning server JSON into a task; subclasses can return a more specific task
   * type.
   */
  public BaseTask getTaskInstance(JSONObject object) throws JSONException {
    return new BaseTask(object);
  }

  /**
   * Like the other handler factories, lets subclasses substitute their own response handlers; the
   * flags are passed through unchanged.
   */
  protected RestResponseHandler getTaskRetrievalResponseHandler(
          DataLoadHandler<List<BaseTask>> dataLoadHandler, boolean fetchChildData, boolean isUpdatedRejectedTask) {
    return new TasksRetrievalRestResponseHandler(dataLoadHandler, fetchChildData, isUpdatedRejectedTask);
  }

  protected TaskStepDAO getTaskStepDAO() {
    return getApplicationFactory().getTaskStepDAO();
  }

  protected TaskUDFDAO getTaskUDFDAO() {
    return getApplicationFactory().getTaskUDFDAO();
  }

  protected RestResponseHandler getUpdateTaskCodeRequestResponseHandler(
          BaseTask updateTask, BaseTask originalTask, BaseTask serverRetrievedUpdateTask,
          DataUpdateHandler<BaseTask> dataUpdateHandler) {
    return new UpdateTaskCodeRequestResponseHandler<BaseTask>(updateTask, originalTask,
            serverRetrievedUpdateTask, dataUpdateHandler);
  }

  protected RestResponseHandler getUpdateTaskRequestResponseHandler(
          BaseTask updateTask, BaseTask originalTask,
          DataUpdateHandler<BaseTask> dataUpdateHandler) {
    return new UpdateTaskRequestResponseHandler<BaseTask>(updateTask,originalTask, dataUpdateHandler);
  }

  protected RestResponseHandler getUpdateTaskStepRequestResponseHandler(
          BaseTask updateTask, BaseTask originalTask, BaseTask serverRetrievedUpdateTask,
          DataUpdateHandler<BaseTask> dataUpdateHandler) {
    return new UpdateTaskStepRequestResponseHandler<BaseTask>(updateTask,
            originalTask, serverRetrievedUpdateTask, dataUpdateHandler);
  }

  protected RestResponseHandler getUpdateTaskUDFRequestResponseHandler(
          BaseTask updateTask, BaseTask originalTask, BaseTask serverRetrievedUpdateTask,
          DataUpdateHandler<BaseTask> dataUpdateHandler) {
    return new UpdateTaskUDFRequestResponseHandler<BaseTask>(updateTask, originalTask,
            serverRetrievedUpdateTask, dataUpdateHandler);
  }

  protected UserDefinedFieldDAO getUserDefinedFieldDAO() {
    return getApplicationFactory().getUserDefinedFieldDAO();
  }

  /**
   * Evaluates compareDate against compWithDate for the five operator strings, which must match
   * exactly; any other operator returns false. With onlyDate the dates are compared as yyyyMMdd
   * strings, which order like calendar days, so times are ignored; otherwise millisecond values
   * are compared. Example: 10:00 and 18:00 on one day are "equal to" only when onlyDate is true. A
   * null operator throws in the switch, and a null date throws when its case compares it.
   */
  public boolean isDueActivity(Date compareDate, String operator, Date compWithDate, boolean onlyDate) {

    DateFormat df = new SimpleDateFormat("yyyyMMdd");
    boolean isValueTrue = false;
    switch (operator) {
      case "is less than":
        if (onlyDate) {
          String date1 = df.format(compareDate);
          String date2 = df.format(compWithDate);
          if (date1.compareTo(date2) < 0) {
            isValueTrue = true;
          }
        } else {
          if (compareDate.compareTo(compWithDate) < 0) {
            isValueTrue = true;
          }
        }
        break;
      case "equal to":
        if (onlyDate) {
          String date1 = df.format(compareDate);
          String date2 = df.format(compWithDate);
          if (date1.compareTo(date2) == 0) {
            isValueTrue = true;
          }
        } else {
          if (compareDate.compareTo(compWithDate) == 0) {
            isValueTrue = true;
          }
        }
        break;
      case "is greater than":
        if (onlyDate) {
          String date1 = df.format(compareDate);
          String date2 = df.format(compWithDate);
          if (date1.compareTo(date2) > 0) {
            isValueTrue = true;
          }
        } else {
          if (compareDate.compareTo(compWithDate) > 0) {
            isValueTrue = true;
          }
        }
        break;
      case "is greater than or equals":
        if (onlyDate) {
          String date1 = df.format(compareDate);
          String date2 = df.format(compWithDate);
          if (date1.compareTo(date2) > 0 || date1.compareTo(date2) == 0) {
            isValueTrue = true;
          }
        } else {
          if (compareDate.compareTo(compWithDate) > 0 || compareDate.compareTo(compWithDate) == 0) {
            isValueTrue = true;
          }
        }
        break;
      case "is less than or equals":
        if (onlyDate) {
          String date1 = df.format(compareDate);
          String date2 = df.format(compWithDate);
          if (date1.compareTo(date2) < 0 || date1.compareTo(date2) == 0) {
            isValueTrue = true;
          }
        } else {
          if (compareDate.compareTo(compWithDate) < 0 || compareDate.compareTo(compWithDate) == 0) {
            isValueTrue = true;
          }
        }
        break;
      default:
        break;
    }
    return isValueTrue;
  }

  /**
   * Decides whether a task is due from three global settings: field 1 picks the task's start or
   * finish date, field 2 the operator, field 3 the reference date. Any other field 1 value leaves
   * the task date null. Example: "Finish Date", "is less than or equals", "Current Date" with
   * offset "7" counts a task due when it finishes on or before the day a week from today.
   */
  public boolean isDueTask(Date startDate,Date finishDate,Date blStartDate,Date blFinishDate,Date plannedStartDate,Date plannedFinishDate) {
    boolean isValueTrue = false;
    String dueField1 = getGlobalApplicationSettingService().getDueField1();
    String dueField2 = getGlobalApplicationSettingService().getDueField2();
    String dueField3 = getGlobalApplicationSettingService().getDueField3();
    String dueField3CurrentDateSpinner = getGlobalApplicationSettingService()
            .getDueField3CurrentDateSpinner();
    // The offset defaults to "0" and is parsed with Integer.parseInt, so a non-numeric setting
    // throws NumberFormatException in the Current Date case.
    String dueField3CurrentDate = "0";
    if (dueField3CurrentDateSpinner == null
            || getGlobalApplicationSettingService().getDueField3CurrentDateSpinner().equals("0")) {

    } else {
      dueField3CurrentDate = getGlobalApplicationSettingService().getDueField3CurrentDateSpinner();
    }

    String dueField3CustomDate = getGlobalApplicationSettingService().getDueField3CustomDate();
    Date customDate = null;
    String customDateStr = "";
    // An unset custom date leaves an empty string, which fails to parse below and yields a null
    // reference date.
    if (dueField3CustomDate == null
            || getGlobalApplicationSettingService().getDueField3CustomDate().equals("")) {

    } else {
      customDateStr = getGlobalApplicationSettingService().getDueField3CustomDate();
    }
    boolean isCurrentData = false;
    Date endDate = null;
    if (dueField1.equalsIgnoreCase("Start Date")) {
      endDate = startDate;
    } else if (dueField1.equalsIgnoreCase("Finish Date")) {
      endDate = finishDate;
    }
    if (dueField3.equalsIgnoreCase("Current Date")) {

      // Formatting today as dd-MM-yyyy and parsing it back drops the time of day, so the reference
      // is local midnight plus the offset in days. Only this case sets isCurrentData, making the
      // comparison date-only.
      DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
      String currentDate = dateFormat.format(Calendar.getInstance().getTime());
      Calendar cal = Calendar.getInstance();
      try {
        cal.setTime(dateFormat.parse(currentDate));
      } catch (ParseException e) {
        e.printStackTrace();
      }
      cal.add(Calendar.DATE, Integer.parseInt(dueField3CurrentDate));
      customDate = new Date(cal.getTimeInMillis());
      isCurrentData = true;
    } else if (dueField3.equalsIgnoreCase("Custom Date")) {
      // The custom date has no zone in its pattern, so it is read in the device's local zone and
      // compared as a full timestamp.
      DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      try {
        customDate = dateFormat.parse(customDateStr);
      } catch (ParseException e) {
        e.printStackTrace();
        customDate = null;
      }
    } else if (dueField3.equalsIgnoreCase("BL Project Start")) {
      // Baseline choices fall back to the task's current start or finish when the baseline date is
      // null.
      if (blStartDate != null) {
        customDate = blStartDate;
      } else {
        customDate = startDate;
      }
    } else if (dueField3.equalsIgnoreCase("BL Project finish")) {
      if (blFinishDate != null) {
        customDate = blFinishDate;
      } else {
        customDate = finishDate;
      }
    } else if (dueField3.equalsIgnoreCase("Planned Start")) {
      customDate = plannedStartDate;
    } else if (dueField3.equalsIgnoreCase("Planned Finish")) {
      customDate = plannedFinishDate;
    } else {
      customDate = null;
    }
    isValueTrue = isDueActivity(endDate, dueField2, customDate, isCurrentData);
    return isValueTrue;
  }

  /**
   * Same operator rules as isDueActivity, kept as a separate method for the overdue settings.
   */
  public boolean isOverdueActivity(Date compareDate, String operator, Date compWithDate, boolean onlyDate) {
    DateFormat df = new SimpleDateFormat("yyyyMMdd");
    boolean isValueTrue = false;
    switch (operator) {
      case "is less than":
        if (onlyDate) {
          String date1 = df.format(compareDate);
          String date2 = df.format(compWithDate);
          if (date1.compareTo(date2) < 0) {
            isValueTrue = true;
          }
        } else {
          if (compareDate.compareTo(compWithDate) < 0) {
            isValueTrue = true;
          }
        }
        break;
      case "equal to":
        if (onlyDate) {
          String date1 = df.format(compareDate);
          String date2 = df.format(compWithDate);
          if (date1.compareTo(date2) == 0) {
            isValueTrue = true;
          }
        } else {
          if (compareDate.compareTo(compWithDate) == 0) {
            isValueTrue = true;
          }
        }
        break;
      case "is greater than":
        if (onlyDate) {
          String date1 = df.format(compareDate);
          String date2 = df.format(compWithDate);
          if (date1.compareTo(date2) > 0) {
            isValueTrue = true;
          }
        } else {
          if (compareDate.compareTo(compWithDate) > 0) {
            isValueTrue = true;
          }
        }
        break;
      case "is greater than or equals":
        if (onlyDate) {
          String date1 = df.format(compareDate);
          String date2 = df.format(compWithDate);
          if (date1.compareTo(date2) > 0 || date1.compareTo(date2) == 0) {
            isValueTrue = true;
          }
        } else {
          if (compareDate.compareTo(compWithDate) > 0 || compareDate.compareTo(compWithDate) == 0) {
            isValueTrue = true;
          }
        }
        break;
      case "is less than or equals":
        if (onlyDate) {
          String date1 = df.format(compareDate);
          String date2 = df.format(compWithDate);
          if (date1.compareTo(date2) < 0 || date1.compareTo(date2) == 0) {
            isValueTrue = true;
          }
        } else {
          if (compareDate.compareTo(compWithDate) < 0 || compareDate.compareTo(compWithDate) == 0) {
            isValueTrue = true;
          }
        }
        break;
      default:
        break;
    }
    return isValueTrue;
  }

  /**
   * Overdue counterpart of isDueTask, reading the overdue settings; date selection, offset
   * handling and fallbacks match it case by case. Example: "Finish Date", "is less than", "Current
   * Date" with offset "0" marks a task overdue when it finishes before today.
   */
  public boolean isOverdueTask(Date startDate, Date finishDate, Date blStartDate, Date blFinishDate, Date plannedStartDate, Date plannedFinishDate) {
    boolean isValueTrue = false;
    String overdueField1 = getGlobalApplicationSettingService().getOverdueField1();
    String overdueField2 = getGlobalApplicationSettingService().getOverdueField2();
    String overdueField3 = getGlobalApplicationSettingService().getOverdueField3();
    String currentDateSpinner = getGlobalApplicationSettingService()
            .getOverdueField3CurrentDateSpinner();
    String overDueCurrentDateSpinner = "0";
    if (currentDateSpinner == null
            || getGlobalApplicationSettingService().getOverdueField3CurrentDateSpinner().equals("0")) {

    } else {
      overDueCurrentDateSpinner = getGlobalApplicationSettingService().getOverdueField3CurrentDateSpinner();
    }

    String overdueField3CustomDate = getGlobalApplicationSettingService().getOverdueField3CustomDate();
    Date customDate = null;
    String customDateStr = "";
    if (overdueField3CustomDate == null
            || getGlobalApplicationSettingService().getOverdueField3CustomDate().equals("")) {
    } else {
      customDateStr = getGlobalApplicationSettingService().getOverdueField3CustomDate();
    }
    boolean isCurrentData = false;
    Date endDate = null;

    if (overdueField1.equalsIgnoreCase("Start Date")) {
      endDate = startDate;
    } else if (overdueField1.equalsIgnoreCase("Finish Date")) {
      endDate = finishDate;
    }
    if (overdueField3.equalsIgnoreCase("Current Date")) {
      DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
      String currentDate = dateFormat.format(Calendar.getInstance().getTime());
      Calendar cal = Calendar.getInstance();
      try {
        cal.setTime(dateFormat.parse(currentDate));
      } catch (ParseException e) {
        e.printStackTrace();
      }
      cal.add(Calendar.DATE, Integer.parseInt(overDueCurrentDateSpinner));
      customDate = new Date(cal.getTimeInMillis());
      isCurrentData = true;
    } else if (overdueField3.equalsIgnoreCase("Custom Date")) {
      DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      try {
        customDate = dateFormat.parse(customDateStr);
      } catch (ParseException e) {
        e.printStackTrace();
        customDate = null;
      }
    } else if (overdueField3.equalsIgnoreCase("BL Project Start")) {
      if (blStartDate != null) {
        customDate = blStartDate;
      } else {
        customDate = startDate;
      }
    } else if (overdueField3.equalsIgnoreCase("BL Project finish")) {
      if (blFinishDate != null) {
        customDate = blFinishDate;
      } else {
        customDate = finishDate;
      }
    } else if (overdueField3.equalsIgnoreCase("Planned Start")) {
      customDate = plannedStartDate;
    } else if (overdueField3.equalsIgnoreCase("Planned Finish")) {
      customDate = plannedFinishDate;
    } else {
      customDate = null;
    }
    isValueTrue = isOverdueActivity(endDate, overdueField2, customDate, isCurrentData);
    return isValueTrue;
  }

  /**
   * When any task is stored locally, the handler immediately receives an empty list rather than
   * the stored tasks; only an empty store triggers a remote fetch, without child data.
   */
  @Override
  public void load(DataLoadHandler<List<BaseTask>> dataLoadHandler) {
    List<BaseTask> moreTasks = Collections.emptyList();
    if (getTaskDAO().getAllUserTasksCount() > 0) {
      dataLoadHandler.dataLoaded(moreTasks);
    } else {
      retrieve(dataLoadHandler, false);
    }
  }

  /**
   * Like every category loader here, goes through loadAllTasks, so each call also rewrites the
   * summary table using the current filter selection.
   */
  protected List<BaseTask> loadActiveTasks() {
    List<BaseTask> activeTasks = new LinkedList<BaseTask>();
    List<BaseTask> userTasks = loadAllTasks();

    if (userTasks != null) {
      for (BaseTask task : userTasks) {
        if (!task.isCompleted()) {
          activeTasks.add(task);
        }
      }
    }
    return activeTasks;
  }

  /**
   * Same selection logic as loadAllTasks; getFilteredList calls it so the summary table is rebuilt
   * right after a new filter selection.
   */
  protected List<BaseTask> loadAllFilteredTasks() {
    LinkedList<BaseTask> filteredtask = new LinkedList<BaseTask>();
    SQLiteDatabase database = null;
    try {
      database = getDatabase();
      database.beginTransactionNonExclusive();
      List<BaseTask> userTasks = getTaskDAO().read(database);
      // With no stored tasks or no project settings, the result is empty, the summary table is
      // left unchanged and the transaction is not marked successful.
      if (userTasks != null && !userTasks.isEmpty()) {
        Set<ProjectSetting> projectSettings = getProjectSettingDAO().read(database);
        if (projectSettings != null && !projectSettings.isEmpty()) {
          Map<String, ProjectSetting> projectSettingsMap = new HashMap<String, ProjectSetting>();
          for (ProjectSetting projectSetting : projectSettings) {
            projectSettingsMap.put(projectSetting.getProjectId(), projectSetting);
          }

          for (BaseTask task : userTasks) {
            ProjectSetting projectSetting = projectSettingsMap.get(task.getProjectId());
            if (projectSetting != null) {
              // Assignment option rules: BOTH keeps every task, OWNER keeps tasks created from an
              // activity, RESOURCE keeps tasks from a resource assignment. Tasks whose project has
              // no setting are dropped.
              if (projectSetting.getAssignmentOptions().equals(BaseAssignmentOptions.BOTH)) {
                filteredtask.add(task);
              } else if (projectSetting.getAssignmentOptions().equals(BaseAssignmentOptions.OWNER)) {
                if (task.getCreatedFrom().equals(BaseTask.TaskSource.ACTIVITY)) {

                  filteredtask.add(task);
                }
              } else if (projectSetting.getAssignmentOptions()
                      .equals(BaseAssignmentOptions.RESOURCE)) {
                if (task.getCreatedFrom().equals(BaseTask.TaskSource.RESOURCE_ASSIGNMENT)) {
                  filteredtask.add(task);
                }
              }
            }
          }

          // Associated objects are filled only for tasks that passed the assignment filter; the
          // base hook does nothing.
          for (BaseTask task : filteredtask) {

            populateTaskWithAssociatedObjects(task, database);
          }

          updateTaskSummaryTable(filteredtask, database);

          database.setTransactionSuccessful();
        }
      }
    } catch (Exception ex) {
      // Any failure is logged and the tasks collected so far are returned, with the transaction
      // left unmarked.
      LogUtils.e(TAG, "Error while loading filtered tasks from the local store", ex);
    } finally {
      DAOUtil.endTransactionAndClose(database);
    }
    return filteredtask;
  }

  /**
   * Returns every stored task allowed by its project's assignment option, with associated objects
   * filled through the hook, and rewrites the summary table in the same transaction.
   */
  protected List<BaseTask> loadAllTasks() {
    LinkedList<BaseTask> filteredtask = new LinkedList<BaseTask>();
    SQLiteDatabase database = null;
    try {
      database = getDatabase();
      database.beginTransactionNonExclusive();
      List<BaseTask> userTasks = getTaskDAO().read(database);
      if (userTasks != null && !userTasks.isEmpty()) {
        Set<ProjectSetting> projectSettings = getProjectSettingDAO().read(database);
        if (projectSettings != null && !projectSettings.isEmpty()) {
          Map<String, ProjectSetting> projectSettingsMap = new HashMap<String, ProjectSetting>();
          for (ProjectSetting projectSetting : projectSettings) {
            projectSettingsMap.put(projectSetting.getProjectId(), projectSetting);
          }

          for (BaseTask task : userTasks) {
            ProjectSetting projectSetting = projectSettingsMap.get(task.getProjectId());
            if (projectSetting != null) {
              if (projectSetting.getAssignmentOptions().equals(BaseAssignmentOptions.BOTH)) {
                filteredtask.add(task);
              } else if (projectSetting.getAssignmentOptions().equals(BaseAssignmentOptions.OWNER)) {
                if (task.getCreatedFrom().equals(BaseTask.TaskSource.ACTIVITY)) {

                  filteredtask.add(task);
                }
              } else if (projectSetting.getAssignmentOptions()
                      .equals(BaseAssignmentOptions.RESOURCE)) {
                if (task.getCreatedFrom().equals(BaseTask.TaskSource.RESOURCE_ASSIGNMENT)) {
                  filteredtask.add(task);
                }
              }
            }
          }

          for (BaseTask task : filteredtask) {

            populateTaskWithAssociatedObjects(task, database);
          }

          updateTaskSummaryTable(filteredtask, database);

          database.setTransactionSuccessful();
        }
      }
    } catch (Exception ex) {
      LogUtils.e(TAG, "Error while loading tasks from the local store", ex);
    } finally {
      DAOUtil.endTransactionAndClose(database);
    }
    return filteredtask;
  }

  protected List<BaseTask> loadCompletedTasks() {
    List<BaseTask> completedTasks = new LinkedList<BaseTask>();
    List<BaseTask> userTasks = loadAllTasks();

    if (userTasks != null) {
      for (BaseTask task : userTasks) {
        if (task.isCompleted()) {
          completedTasks.add(task);
        }
      }
    }
    return completedTasks;
  }

  /**
   * Applies the same due window and server-version switch as updateTaskSummaryTable; both lists
   * are built but only the one matching the server version is returned, the other staying empty.
   */
  protected List<BaseTask> loadDueTasks() {
    List<BaseTask> dueTasksLegacy = new LinkedList<BaseTask>();
    List<BaseTask> dueTasksVersion21 = new LinkedList<BaseTask>();

    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.DAY_OF_WEEK, calendar.getActualMinimum(Calendar.DAY_OF_WEEK));
    Calendar monthCalendar = Calendar.getInstance();
    monthCalendar.set(Calendar.DATE, monthCalendar.getActualMinimum(Calendar.DATE));
    Date startOfWeek = null;
    if (calendar.before(monthCalendar)) {
      startOfWeek = CommonUtilities.getDateWithoutTime(calendar.getTime());
    } else {
      startOfWeek = CommonUtilities.getDateWithoutTime(monthCalendar.getTime());
    }
    monthCalendar.add(Calendar.MONTH, 1);
    monthCalendar.set(Calendar.DATE, monthCalendar.getActualMaximum(Calendar.DATE));
    long diff = CommonUtilities.getDateWithoutTime(monthCalendar.getTime()).getTime()
            - startOfWeek.getTime();
    long diffDays = diff / (24 * 60 * 60 * 1000);

    List<BaseTask> userTasks = loadAllTasks();

    if (userTasks != null) {
      for (BaseTask task : userTasks) {
        if (!task.isCompleted()) {
          if (ServerVersionInfo.isServerVersionEquals21()) {
            boolean isDueTask = this.isDueTask(task.getStartDate(), task.getFinishDate(), task.getBlStartDate(),task.getBlFinishDate(),task.getPlannedStartDate(),task.getPlannedFinishDate());
            if(isDueTask) {
              dueTasksVersion21.add(task);
            }
          } else {
            Date remainingLateFinishWithoutTime = task.getRemainingEarlyFinishDate();
            Date actualfinishDate = task.getActualFinishDate();
            if (remainingLateFinishWithoutTime != null || actualfinishDate != null) {
              long diffInDays = (CommonUtilities.getDateWithoutTime(remainingLateFinishWithoutTime).getTime()
                      - CommonUtilities.getDateWithoutTime(startOfWeek).getTime()) / (24 * 60 * 60 * 1000);
              if (diffInDays <= diffDays && diffInDays >= 0) {
                dueTasksLegacy.add(task);
              }
            }
          }
        }
      }
    }
    if (ServerVersionInfo.isServerVersionEquals21())
    {
      return dueTasksVersion21;
    } else
      return dueTasksLegacy;
  }

  /**
   * Same overdue rules as updateTaskSummaryTable, so the legacy branch again needs a finish date
   * on every incomplete task.
   */
  protected List<BaseTask> loadOverdueTasks() {
    List<BaseTask> overdueTasksLegacy = new LinkedList<BaseTask>();
    List<BaseTask> overdueTasksVersion21 = new LinkedList<BaseTask>();

    List<BaseTask> userTasks = loadAllTasks();

    if (userTasks != null) {
      for (BaseTask task : userTasks) {
        if (!task.isCompleted()) {
          if (ServerVersionInfo.isServerVersionEquals21()) {
            boolean isOverdueTask = this.isOverdueTask(task.getStartDate(), task.getFinishDate(), task.getBlStartDate(),task.getBlFinishDate(),task.getPlannedStartDate(),task.getPlannedFinishDate());
            if(isOverdueTask) {
              overdueTasksVersion21.add(task);
            }
          } else {
            Calendar date = Calendar.getInstance();
            date.setTime(task.getFinishDate());
            Calendar cal = Calendar.getInstance();
            if (task.getActualFinishDate() != null || task.getRemainingEarlyFinishDate() != null) {
              if (cal.get(Calendar.YEAR) > date.get(Calendar.YEAR)) {
                overdueTasksLegacy.add(task);
              } else if (cal.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
                if (cal.get(Calendar.MONTH) > date.get(Calendar.MONTH)) {
                  overdueTasksLegacy.add(task);
                } else if (cal.get(Calendar.MONTH) == date.get(Calendar.MONTH)) {
                  if (cal.get(Calendar.DAY_OF_MONTH) > date.get(Calendar.DAY_OF_MONTH)) {
                    overdueTasksLegacy.add(task);
                  }
                }
              }
            }
          }
        }
      }
    }
    if (ServerVersionInfo.isServerVersionEquals21())
    {
      return overdueTasksVersion21;
    } else
      return overdueTasksLegacy;
  }

  /**
   * Mirrors load: any locally stored rejected task yields an empty list at once; otherwise
   * rejected tasks are fetched with child data and the handler runs in update mode, marking and
   * updating them in place rather than replacing the store.
   */
  @Override
  public void loadRejectedTask(DataLoadHandler<List<BaseTask>> dataLoadHandler) {
    List<BaseTask> moreTasks = Collections.emptyList();
    if (getTaskDAO().getAllRejectedUserTasksCount() > 0) {
      dataLoadHandler.dataLoaded(moreTasks);
    } else {
      retrieveRejectedTasks(dataLoadHandler, true, true);
    }
  }

  /**
   * A task counts as rejected by its stored rejected flag, which updateTask(List) sets before
   * writing.
   */
  protected List<BaseTask> loadRejectedTasks() {
    List<BaseTask> rejectedTasks = new LinkedList<BaseTask>();
    List<BaseTask> userTasks = loadAllTasks();

    if (userTasks != null) {
      for (BaseTask task : userTasks) {
        if (task.getRejected()) {
          rejectedTasks.add(task);
        }
      }
    }
    return rejectedTasks;
  }

  protected List<BaseTask> loadStarredTasks() {
    List<BaseTask> starredTasks = new LinkedList<BaseTask>();
    List<BaseTask> userTasks = loadAllTasks();

    if (userTasks != null) {
      for (BaseTask task : userTasks) {
        if (task.isFlagged()) {
          starredTasks.add(task);
        }
      }
    }
    return starredTasks;

  }

  /**
   * A null id returns false without touching the database.
   */
  @Override
  public boolean markTaskCommentsAsRead(Long taskId) {
    if (taskId == null) {
      return false;
    }
    return getTaskDAO().updateUnreadCommentCount(taskId);
  }

  /**
   * The handler, created with its update flag false, replaces the local store with the response
   * and, when fetchChildData is set, follows with child requests.
   */
  @Override
  public void retrieve(DataLoadHandler<List<BaseTask>> dataLoadHandler, boolean fetchChildData) {
    if (getAppStngSvc().initialized()) {
      getRestRequestHandler()
              .executeRequest(
                      RestRequest.newInstance(this,
                              getTaskRetrievalResponseHandler(dataLoadHandler, fetchChildData, false),
                              REST_REQUEST_TYPE.GET,
                              RestRelativeURL.ACTIVE_AND_COMPLETED_TASKS.getRelativeURL(),
                              getBaseAppStngSvc().getUsername(), getBaseAppStngSvc().getPassword()));
    } else {
      dataLoadHandler.dataLoadFailed(new UninitializedApplicationSettingsException(
              "Retrieving Active Tasks: Application Settings Not Initialized Error"));
    }
  }

  /**
   * isUpdatedRejectedTask decides how the handler treats the result: true marks and updates the
   * tasks in place, false makes them replace the store like a normal retrieval.
   */
  @Override
  public void retrieveRejectedTasks(DataLoadHandler<List<BaseTask>> dataLoadHandler, boolean fetchChildData, boolean isUpdatedRejectedTask) {
    if (getAppStngSvc().initialized()) {
      getRestRequestHandler()
              .executeRequest(
                      RestRequest.newInstance(this,
                              getTaskRetrievalResponseHandler(dataLoadHandler,fetchChildData, isUpdatedRejectedTask),
                              REST_REQUEST_TYPE.GET, RestRelativeURL.REJECTED_TASKS.getRelativeURL(),
                              getBaseAppStngSvc().getUsername(), getBaseAppStngSvc().getPassword()));
    } else {
      dataLoadHandler.dataLoadFailed(new UninitializedApplicationSettingsException(
              "Retrieving Active Tasks: Application Settings Not Initialized Error"));
    }
  }

  public void setLoadingDialog(LoadingDialog loadingDialog) {
    this.loadingDialog = loadingDialog;
  }

  /**
   * All start and end alarms are cancelled before new ones are added, so tasks missing from the
   * list lose their reminders.
   */
  public void setReminders(List<BaseTask> fetchedTasksList) {
    Context appContext = TeamMemberApplication.getAppContext();
    ReminderHelper.cancelTaskStartAlarms(appContext);
    ReminderHelper.cancelTaskEndAlarms(appContext);
    for (BaseTask task : fetchedTasksList) {
      ReminderHelper.addStartTaskReminder(task, appContext);
      ReminderHelper.addTaskEndReminder(task, appContext);
    }
  }

  /**
   * Builds a minimal flag update: activityId, then the assignment object id and completed state
   * for assignments or the activity object id otherwise, and "flagged" as the Boolean's string
   * form. Dispatch follows completeTask: an online PUT to the task path, otherwise a pending item.
   */
  @Override
  public void starTask(BaseTask starredTask, DataUpdateHandler<BaseTask> dataUpdateHandler) {
    JSONObject starredTaskJSON = new JSONObject();
    try {
      starredTaskJSON.put("activityId", starredTask.getActivityId());
      if (starredTask.isAssignment()) {
        starredTaskJSON.put("assignmentObjectId", starredTask.getAssignmentObjectId());
        starredTaskJSON.put("completed", starredTask.isCompleted());
      } else {
        starredTaskJSON.put("activityObjectId", starredTask.getActivityObjectId());
      }
      starredTaskJSON.put("flagged", starredTask.isFlagged().toString());
    } catch (JSONException e) {
      String.format("Error while constructing JSON request for Flagging Task %s",
              starredTask.getActivityId());
      dataUpdateHandler.updateFailed(new DataUpdateException(R.string.json_exception,
              "Error while constructing JSON request for Flagging Task", e));
    }

    if (getAppStngSvc().initialized()) {

      if (NetworkUtils.networkAvailable()) {
        getRestRequestHandler().executeRequest(
                RestRequest.newInstance(this, getStarTaskRequestResponseHandler(dataUpdateHandler, starredTask),
                        REST_REQUEST_TYPE.PUT,
                        RestRelativeURL.UPDATE_TASK.getRelativeURL() + starredTask.getActivityObjectId(),
                        starredTaskJSON.toString(), getBaseAppStngSvc().getUsername(),
                        getBaseAppStngSvc().getPassword()));
      } else {
        //adding to pending queue
        addTaskToPendingItem(starredTaskJSON.toString(), starredTask.getActivityObjectId().toString(),
                starredTask.getAssignmentObjectId(), starredTask.getActivityName());

        dataUpdateHandler.addedToPendingQueue();

      }
    } else {

      dataUpdateHandler.updateFailed(new UninitializedApplicationSettingsException(
              "Starring Task: Application Settings Not Initialized Error"));
    }
  }

  /**
   * Replaces the stored task list in one transaction. Task rows are always deleted, child rows
   * only when deleteExisting is true, and the retrieval handler passes fetchChildData here.
   * Success is marked only from the last non-null task's storeTask result, since each call
   * overwrites it. Example: results true, false, true mark the batch successful; true, true, false
   * leave it unmarked. A null or empty list returns false without touching the store, and a
   * SQLException returns false.
   */
  public boolean store(List<BaseTask> byActivitylist, boolean deleteExisting) {
    boolean categoryFilterResult = false;

    if (byActivitylist != null && !(byActivitylist.isEmpty())) {
      SQLiteDatabase database = null;
      try {
        database = getDatabase();
        database.beginTransactionNonExclusive();

        if (deleteExisting) {
          deleteAssociatedTaskObjects(database);
        }
        deleteTasks(database);

        for (BaseTask task : byActivitylist) {
          if (task != null) {
            categoryFilterResult = storeTask(task, database);
          }
        }
        if (categoryFilterResult) {
          database.setTransactionSuccessful();
        }
      } catch (SQLException ex) {
        return false;
      } finally {
        DAOUtil.endTransactionAndClose(database);
      }
    }

    return categoryFilterResult;
  }

  /**
   * Writes the task row, then its codes, UDFs, steps and the union of all steps' UDFs; only the
   * task row's result is returned, so child write results never affect the caller's commit
   * decision.
   */
  protected boolean storeTask(BaseTask task, SQLiteDatabase database) {
    boolean result = getTaskDAO().create(task, database);

    if (task.getTaskCodes() != null && !(task.getTaskCodes().isEmpty()))
      getTaskCodeDAO().create(task.getTaskCodes(), database);

    if (task.getTaskUdfs() != null && !(task.getTaskUdfs().isEmpty()))
      getTaskUDFDAO().create(task.getTaskUdfs(), database);

    if (task.getSteps() != null && !(task.getSteps().isEmpty())) {
      getTaskStepDAO().create(task.getSteps(), database);

      Set<TaskUDF> allStepUDFs = new HashSet<>();
      for (TaskStep taskStep : task.getSteps()) {
        allStepUDFs.addAll(taskStep.getStepUDFs());
      }
      getStepUDFDAO().create(allStepUDFs, database);
    }
    return result;
  }

  /**
   * Updates the task row and inserts codes, UDFs and steps with create; the transaction is marked
   * successful only when the task row update reports true. A SQLException leaves it unmarked and
   * the method returns false.
   */
  @Override
  public boolean updateRejectedTask(BaseTask rejectedTask) {
    boolean updated = false;
    if (rejectedTask == null) {
      return false;
    }

    SQLiteDatabase database = null;
    try {
      database = DAOUtil.getDatabase();
      database.beginTransactionNonExclusive();
      updated = getTaskDAO().updateRejectedTask(rejectedTask, database);

      updateRejectedCodeAndUdfs(rejectedTask, database);

      if (updated) {
        database.setTransactionSuccessful();
      } else {
        String.format("Update of Task with Id %s and Name %s in persistence store failed", rejectedTask.getObjectId(),
                rejectedTask.getActivityName());
      }
    } catch (SQLException ex) {
      String.format("Update of Task with Id %s and Name %s in persistence store failed", rejectedTask.getObjectId(),
              rejectedTask.getActivityName());
    } finally {
      DAOUtil.endTransactionAndClose(database);
    }

    return updated;
  }

  /**
   * Reloads the stored copy first, because date recalculation and every later diff compare against
   * it rather than against the edited object. Offline, the diffs become pending items and the
   * network job is scheduled; in demo mode only the local store is updated and the reloaded task
   * reported; otherwise the main PUT starts the request chain. Once settings are initialized,
   * reminders are reset on every path whenever dates changed, before any server confirmation.
   */
  @Override
  public void updateTask(BaseTask updateTask, DataUpdateHandler<BaseTask> dataUpdateHandler, boolean isUpdate, boolean isOnlineMode) {

    BaseTask originalTask = load(updateTask.getObjectId());
    // Recalculate dates in edit mode before sending the update
    updateTask.updateDatesWrtCalendar(originalTask, isUpdate, isOnlineMode);

    JSONObject updateTaskJSON = updateTask.getJsonData(updateTask);
    updateTaskJSON.remove("workHoursMap");
    updateTaskJSON.remove("holidayExceptionsList");
    // The pending endpoints take an array, so the single task is wrapped in one.
    JSONArray updatedTaskArray = new JSONArray();
    updatedTaskArray.put(updateTaskJSON);
    try {
      // A completed task sets the shared flag so the main response handler also writes completion
      // status.
      if (updateTaskJSON.has("completed") && updateTaskJSON.getBoolean("completed")) {
        completeTask = true;
      }

      if (getAppStngSvc().initialized()) {
        if (!NetworkUtils.networkAvailable()) {
          addToPendingItem(updateTask, originalTask);
          dataUpdateHandler.addedToPendingQueue();

          schedulejob();
        } else if (getBaseAppStngSvc().isDemoMode()) {
          updateTask(updateTask);
          dataUpdateHandler.updateSucceeded(load(updateTask.getObjectId()));
        } else {
          // A null resubmit comment selects the normal endpoint; any other value, an empty string
          // included, selects the rejected-task endpoint.
          if (updateTask.getResubmitComment() == null) {
            getRestRequestHandler().executeRequest(RestRequest.newInstance(this,
                    getUpdateTaskRequestResponseHandler(updateTask, originalTask, dataUpdateHandler), REST_REQUEST_TYPE.PUT,
                    RestRelativeURL.UPDATE_TASK_PENDING.getRelativeURL(), updatedTaskArray.toString(),
                    getBaseAppStngSvc().getUsername(), getBaseAppStngSvc().getPassword()));
          } else {
            getRestRequestHandler().executeRequest(RestRequest.newInstance(this,
                    getUpdateTaskRequestResponseHandler(updateTask, originalTask, dataUpdateHandler),
                    REST_REQUEST_TYPE.PUT, RestRelativeURL.UPDATE_REJECTED_TASK_PENDING.getRelativeURL(),
                    updatedTaskArray.toString(),
                    getBaseAppStngSvc().getUsername(), getBaseAppStngSvc().getPassword()));

          }
        }

        if (updateTask.datesChanged(originalTask)) {
          Context appContext = TeamMemberApplication.getAppContext();
          ReminderHelper.cancelAlarmsForTask(String.valueOf(updateTask.getActivityObjectId()),
                  appContext);
          ReminderHelper.addStartTaskReminder(updateTask, appContext);
          ReminderHelper.addTaskEndReminder(updateTask, appContext);
        }
      } else {

        dataUpdateHandler.updateFailed(new UninitializedApplicationSettingsException(
                "Updating Task: Application Settings Not Initialized Error"));
      }
    }catch(JSONException e){
      e.printStackTrace();
    }
  }

  /**
   * Local data wins; an empty or null result (null for unsupported categories) falls back to a
   * remote fetch.
   */
  @Override
  public void load(TaskCategory category, DataLoadHandler<List<BaseTask>> dataLoadHandler,
                   boolean fetchChildData) {
    List<BaseTask> tasks = load(category);
    if (tasks != null && !tasks.isEmpty()) {
      dataLoadHandler.dataLoaded(tasks);
    } else {
      retrieve(dataLoadHandler, fetchChildData);
    }
  }

  /**
   * Removes task rows only; child rows are cleared separately by deleteAssociatedTaskObjects.
   */
  protected void deleteTasks(SQLiteDatabase database) {
    getTaskDAO().delete(database);
  }

  /**
   * The category is cast to SupportedTaskCategory, so another TaskCategory type throws
   * ClassCastException. Each case reads the database and rewrites the summary table; the default
   * returns null.
   */
  @Override
  public List<BaseTask> load(TaskCategory category) {
    List<BaseTask> categoryFilterResult;
    switch ((SupportedTaskCategory) category) {
      case Active:
        categoryFilterResult = loadActiveTasks();
        break;
      case Completed:
        categoryFilterResult = loadCompletedTasks();
        break;
      case Due:
        categoryFilterResult = loadDueTasks();
        break;
      case Overdue:
        categoryFilterResult = loadOverdueTasks();
        break;
      case Starred:
        categoryFilterResult = loadStarredTasks();
        break;
      case ActiveAndCompleted:
        categoryFilterResult = loadAllTasks();
        break;
      case Rejected:
        categoryFilterResult = loadRejectedTasks();
        break;
      default:
        categoryFilterResult = null;
        break;
    }
    return categoryFilterResult;
  }

  /**
   * Empty hook in the base service; subclasses override it to attach associated objects to a task
   * using the caller's transaction.
   */
  protected void populateTaskWithAssociatedObjects(BaseTask task, SQLiteDatabase database) {
  }

  /**
   * A null or zero id returns null without opening the database. Any exception is swallowed and
   * yields null, and the transaction is marked successful even when no row is found.
   */
  @Override
  public BaseTask load(Long taskObjectId) {
    BaseTask task = null;
    if (taskObjectId != null && taskObjectId != 0) {
      SQLiteDatabase database = null;
      try {
        database = DAOUtil.getDatabase();
        database.beginTransactionNonExclusive();
        task = getTaskDAO().read(taskObjectId, database);
        if (task != null) {
          populateTaskWithAssociatedObjects(task, database);
        }
        database.setTransactionSuccessful();
      } catch (Exception ex) {
      } finally {
        DAOUtil.endTransactionAndClose(database);
      }
    }
    return task;
  }

  /**
   * Marks each task rejected and updates it locally; only the last task's result is returned, and
   * an empty list returns false.
   */
  public boolean updateTask(List<BaseTask> rejectedTasks) {

    boolean updateRejectedTask = false;
    for (BaseTask rejectedTask : rejectedTasks) {
      rejectedTask.setRejected(Boolean.TRUE);
      updateRejectedTask = updateRejectedTask(rejectedTask);
    }
    return updateRejectedTask;
  }

  /**
   * Local write of an edited task in one transaction: the task row, then codes and UDFs by
   * replace, then steps by deleting the activity's steps and recreating them. Each later part runs
   * only while the earlier ones succeeded, and success is marked only when all did. Empty
   * collections are skipped, so an emptied step set leaves the old steps stored; step UDFs are not
   * written here.
   */
  @Override
  public boolean updateTask(BaseTask updatedTask) {
    boolean updated = false;
    if (updatedTask == null) {
      return false;
    }

    SQLiteDatabase database = null;
    try {
      database = DAOUtil.getDatabase();
      database.beginTransactionNonExclusive();
      if (!database.isOpen()) {
        database = DAOUtil.getDatabase();
      }
      updated = getTaskDAO().update(updatedTask, database);

      if (updated && updatedTask.getTaskCodes() != null && !(updatedTask.getTaskCodes().isEmpty())) {
        updated = updated && getTaskCodeDAO().replace(updatedTask.getTaskCodes(), database);
      }

      if (updated && updatedTask.getTaskUdfs() != null && !(updatedTask.getTaskUdfs().isEmpty())) {
        updated = updated && getTaskUDFDAO().replace(updatedTask.getTaskUdfs(), database);
      }

      if (updated && updatedTask.getSteps() != null && !(updatedTask.getSteps().isEmpty())) {
        getTaskStepDAO().delete(updatedTask.getActivityObjectId(), database);
        updated = updated && getTaskStepDAO().create(updatedTask.getSteps(), database);
      }

      if (updated) {
        database.setTransactionSuccessful();
      } else {
        String.format("Update of Task with Id %s and Name %s in persistence store failed",
                updatedTask.getObjectId(), updatedTask.getActivityName());
      }
    } catch (SQLException ex) {
      String.format("Update of Task with Id %s and Name %s in persistence store failed",
              updatedTask.getObjectId(), updatedTask.getActivityName());
    } finally {
      DAOUtil.endTransactionAndClose(database);
    }

    return updated;
  }


  /**
   * Hands the raw response body to the load handler as a string; failures go through the base
   * handler.
   */
  protected class TasksRetrievalRestCheckResponseHandler extends
          AbstractDataRetrievalRestResponseHandler implements RestRequester {

    protected TasksRetrievalRestCheckResponseHandler(DataLoadHandler<String> dataLoadHandler) {
      super(dataLoadHandler);
    }

    @Override
    protected void onFailure(RestResponse response) {
      super.onFailure(response);
    }

    @Override
    protected void onSuccess(RestResponse response) {
      dataLoadHandler.dataLoaded(response.getBody().toString());
    }
  }

  /**
   * On success the flagged state is written from the locally held task; the response body is not
   * read.
   */
  protected class StarTaskRequestResponseHandler extends
          AbstractDataUpdateRestResponseResponseHandler {

    protected StarTaskRequestResponseHandler(DataUpdateHandler dataUpdateHandler, BaseTask starredTask) {
      super(dataUpdateHandler, starredTask);
    }

    @Override
    protected void onSuccess(RestResponse response) {
      BaseTask starredTask = (BaseTask) updatedData;

      getTaskDAO().updateTaskFlaggedStatus(starredTask);

      dataUpdateHandler.updateSucceeded(starredTask);
    }
  }

  /**
   * Parses the server's version of the completed task and copies the local row id onto it so the
   * local update hits the same row. If the body is not valid JSON, only the completion status of
   * the cached task is written. Success is reported in both cases.
   */
  protected class CompleteTaskRequestResponseHandler extends
          AbstractDataUpdateRestResponseResponseHandler {

    protected CompleteTaskRequestResponseHandler(DataUpdateHandler dataUpdateHandler,
                                                 BaseTask completeTask) {
      super(dataUpdateHandler, completeTask);
    }

    @Override
    protected void onSuccess( RestResponse response) {
      BaseTask completedTask = null;
      try {
        completedTask = getTaskInstance(new JSONObject(response.getBody().toString()));
        completedTask
                .set_ID(((BaseTask) updatedData).get_ID());
        getApplicationFactory().getTaskService().updateTask(completedTask);
      } catch (JSONException jsonException) {
        LogUtils
                .e(getClass().getSimpleName(),
                        "Incorrect response received while trying to mark Task as complete. Updating local database, with cached copy of Task, which will be out of sync with server task state");
        completedTask = (BaseTask) updatedData;
        getTaskDAO().updateTaskCompletionStatus(completedTask);
      }
      dataUpdateHandler.updateSucceeded(completedTask);
    }
  }

  protected class TasksRetrievalRestResponseHandler
          extends AbstractDataRetrievalRestResponseHandler implements RestRequester {
    /**
     * Parsed response; null until onSuccess runs, and onFailure passes on whatever it holds.
     */
    private List<BaseTask> userTasks;
    private boolean fetchChildData;
    /**
     * When true, fetched tasks are marked rejected and updated in place instead of replacing the
     * store.
     */
    private final boolean isUpdate;

    protected TasksRetrievalRestResponseHandler(DataLoadHandler<List<BaseTask>> dataLoadHandler,
                                                boolean fetchChildData, boolean isUpdateRejectedTask) {
      super(dataLoadHandler);
      this.fetchChildData = fetchChildData;
      this.isUpdate = isUpdateRejectedTask;
    }

    /**
     * Caches each project's UDF definitions and codes in local maps, so each project is read from
     * the DAOs once however many fetched tasks belong to it.
     */
    private void populateProjectCodesAndUDFs() {
      Map<String, Set<UserDefinedField>> projectUDFMap = new HashMap<String, Set<UserDefinedField>>();
      Map<String, Set<Code>> projectCodesMap = new HashMap<String, Set<Code>>();
      if (userTasks != null) {
        for (BaseTask userTask : userTasks) {
          String projectId = userTask.getProjectId();

          if (projectUDFMap.containsKey(projectId)) {
            userTask.setProjectUdfs(projectUDFMap.get(projectId));
          } else {
            Set<UserDefinedField> projectUDFs =
                    getUserDefinedFieldDAO().read(projectId);
            userTask.setProjectUdfs(projectUDFs);
            projectUDFMap.put(projectId, projectUDFs);
          }

          if (projectCodesMap.containsKey(projectId)) {
            userTask.setProjectCodes(projectCodesMap.get(projectId));
          } else {
            Set<Code> codes = getCodeDAO().read(projectId);
            userTask.setProjectCodes(codes);
            projectCodesMap.put(projectId, codes);
          }
        }
      }
    }

    /**
     * Reports the failure through the base handler, then still calls dataLoaded with userTasks,
     * which is null when onSuccess never ran on this handler.
     */
    @Override
    protected void onFailure(RestResponse response) {
      super.onFailure(response);
      dataLoadHandler.dataLoaded(userTasks);
    }

    /**
     * Parses the body, then either updates rejected tasks in place or replaces the store, carrying
     * over rejected flags, resetting reminders and optionally fetching child data for tasks due in
     * the configured window.
     */
    @Override
    protected void onSuccess(RestResponse response) {
      final TaskJsonResponseParser parser = new TaskJsonResponseParser();
      userTasks = parser.create(response.getBody());
      if (getAppStngSvc().initialized()) {
        final BaseTaskService taskService =
                (BaseTaskService) getApplicationFactory().getTaskService();
        if(isUpdate){
          taskService.updateTask(userTasks);
          dataLoadHandler.dataLoaded(userTasks);
        }else {
          // Stored rejected tasks are read before store runs, since store deletes the existing
          // task rows.
          List<BaseTask> rejectedTask = taskService.load(SupportedTaskCategory.Rejected);

          if (rejectedTask.size() > 0) {
            for (BaseTask existingRejectedTask : rejectedTask) {
              for (BaseTask newTask : userTasks) {
                // Flags carry over only between ids of the same kind: assignment to assignment by
                // assignment object id, activity to activity by activity object id; an assignment
                // never matches an activity. Example: a stored rejected assignment 42 marks the
                // fetched assignment 42 as rejected.
                if (existingRejectedTask.isAssignment() && newTask.isAssignment()) {
                  if (existingRejectedTask.getAssignmentObjectId()
                          .equals(newTask.getAssignmentObjectId())) {
                    newTask.setRejected(true);
                  }
                } else if (existingRejectedTask.getActivityObjectId()
                        .equals(newTask.getActivityObjectId()) && !existingRejectedTask.isAssignment() && !newTask.isAssignment()) {
                  newTask.setRejected(true);
                }
              }
            }
          }

          // fetchChildData doubles as deleteExisting, so child tables are cleared only when child
          // data will be fetched again.
          taskService.store(userTasks, fetchChildData);

          try {
            // Reminder errors are swallowed so a reminder failure does not stop the load.
            setReminders(userTasks);
          } catch (Exception e) {
            String excp = String.valueOf(e);
          }
          final List<String> fetchChildTaskIds = new ArrayList<String>();

          // The reset option is compared with enum ordinals; an option matching none of the four
          // windows leaves the child id list empty.
          int resetOption =
                  ((BaseApplicationSettingService) getApplicationFactory()
                          .getApplicationSettingsService()).getResetOption();

          String activityType =
                  ((BaseApplicationSettingService) getApplicationFactory()
                          .getApplicationSettingsService()).getActivityTypeFilter();

          // An empty activity type filter is treated as "all".
          if (activityType.equals("")) {
            activityType = "all";
          }

          int startDayOfWeek = ((BaseGlobalApplicationSetting) getApplicationFactory()
                  .getGlobalApplicationSettingService()).getStartDayOfWeek();

          if (resetOption == BaseApplicationSettingService.RESET_OPTIONS.THIS_WEEK.ordinal()) {

            List<BaseTask> tasks =
                    TaskUtils.getThisWeekDueTasks(userTasks, activityType, startDayOfWeek);
            for (BaseTask task : tasks) {
              fetchChildTaskIds.add(task.getActivityObjectId().toString());
            }

          } else if (resetOption == BaseApplicationSettingService.RESET_OPTIONS.NEXT_WEEK
                  .ordinal()) {

            List<BaseTask> tasks =
                    TaskUtils.getNextWeekDueTasks(userTasks, activityType, startDayOfWeek);
            for (BaseTask task : tasks) {
              fetchChildTaskIds.add(task.getActivityObjectId().toString());
            }

          } else if (resetOption == BaseApplicationSettingService.RESET_OPTIONS.THIS_MONTH
                  .ordinal()) {

            List<BaseTask> tasks = TaskUtils.getThisMonthDueTasks(userTasks, activityType);
            for (BaseTask task : tasks) {
              fetchChildTaskIds.add(task.getActivityObjectId().toString());
            }

          } else if (resetOption == BaseApplicationSettingService.RESET_OPTIONS.NEXT_MONTH
                  .ordinal()) {

            List<BaseTask> tasks = TaskUtils.getNextMonthDueTasks(userTasks, activityType);
            for (BaseTask task : tasks) {
              fetchChildTaskIds.add(task.getActivityObjectId().toString());
            }

          }

          // With child data, MultiRestClient receives the selected activity ids, the fetched tasks
          // and the load handler, and dataLoaded is not called here.
          if (fetchChildData) {
            MultiRestClient.getInstance().executeRequest(fetchChildTaskIds, userTasks, this.dataLoadHandler);
          } else {

            dataLoadHandler.dataLoaded(userTasks);
          }
        }
      } else {

        dataLoadHandler.dataLoadFailed(new UninitializedApplicationSettingsException(
                "Retrieving Completed Tasks: Application Settings Not Initialized Error"));
      }
    }
  }

  /**
   * First link of the online update chain. An "error" entry in the response array shows a warning
   * dialog, dismisses the loading dialog and ends the chain without notifying the handler.
   * Otherwise the "object" entry becomes the modified task, and steps, codes and UDFs follow in
   * that priority.
   */
  protected class UpdateTaskRequestResponseHandler<T extends BaseTask> extends
          AbstractDataUpdateRestResponseResponseHandler implements RestRequester {

    /**
     * Stored copy loaded by updateTask before the edit; every later diff compares against it.
     */
    protected T originalTask;

    protected UpdateTaskRequestResponseHandler(T updateTask, T originalTask,
                                               DataUpdateHandler dataUpdateHandler) {
      super(dataUpdateHandler, updateTask);
      this.originalTask = originalTask;
    }

    @Override
    protected void onSuccess(RestResponse response) {
      BaseTask modifiedTask = null;
      String updatedTaskJSON = null;
      try {
        // When several entries carry "object", the last one wins.
        JSONArray jsonArray = new JSONArray(response.getBody().toString());
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jobj = jsonArray.getJSONObject(i);
          if (jobj.has("error")) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity());
            builder.setMessage(jobj.getString("error")).setTitle(R.string.warning_title)
                    .setCancelable(true).setNegativeButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                      }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            if (loadingDialog != null && loadingDialog.isEnabled()) {
              loadingDialog.dismiss();
            }
            return;
          }
          if (jobj.has("object")) {
            updatedTaskJSON = jobj.getString("object");
          }
        }
      } catch (JSONException jsonException) {
        jsonException.printStackTrace();
      }

      // The server's object supplies the fields, while the local row id, the edited steps and the
      // notes come from the local task. If the object cannot be parsed, the locally edited task is
      // used instead.
      try {
        modifiedTask = getTaskInstance(new JSONObject(updatedTaskJSON));
        modifiedTask
                .set_ID(((BaseTask) updatedData).get_ID());
        modifiedTask.setSteps(((BaseTask) updatedData)
                .getUpdatedSteps());
        ((V832Task) modifiedTask).setTaskNotes(((V832Task) updatedData).getTaskNotes());
      } catch (JSONException jsonException) {
        modifiedTask = (BaseTask) updatedData;
        LogUtils
                .e(getClass().getSimpleName(),
                        "JSON Error response receieved for Task Update, continuing with local cached Task Data. Task Data for "
                                + ((BaseTask) updatedData).getActivityName()
                                + " out of sync",
                        jsonException);
      }


      if(completeTask){
        getTaskDAO().updateTaskCompletionStatus(modifiedTask);
      }

      // When the stored task was rejected and the ids match, its saved rejection comments are
      // deleted; the assignment key is "0" for non-assignment tasks.
      if (this.originalTask != null && "rejected".equalsIgnoreCase(this.originalTask.getTaskReviewStatus())
              && modifiedTask.getActivityObjectId().compareTo(this.originalTask.getActivityObjectId()) == 0) {

        getApplicationFactory().getRejectionCommentsDao().delete(String.valueOf(this.originalTask.getActivityObjectId()), this.originalTask.getAssignmentObjectId() == null ? "0" : String.valueOf(this.originalTask.getAssignmentObjectId()));
      }

      // Only one follow-up request is sent here; its handler chains the remaining kinds. With no
      // steps, codes or UDFs to send, the modified task is written locally and success reported
      // right away.
      List<TaskStep> toBeUpdatedTaskSteps = getToBeUpdatedTaskSteps(((BaseTask) updatedData));

      if (!toBeUpdatedTaskSteps.isEmpty()) {
        requestTaskStepsUpdate(toBeUpdatedTaskSteps, ((BaseTask) updatedData), this.originalTask,
                modifiedTask, dataUpdateHandler);
      } else {

        Set<TaskCode> toBeUpdatedTaskCodes = getToBeUpdatedTaskCodes(((BaseTask) updatedData), this.originalTask);

        if (!toBeUpdatedTaskCodes.isEmpty()) {
          requestTaskCodesUpdate(toBeUpdatedTaskCodes, ((BaseTask) updatedData), this.originalTask,
                  modifiedTask, dataUpdateHandler);
        } else {

          Set<TaskUDF> toBeUpdatedTaskUDFs = getToBeUpdatedTaskUDFs(((BaseTask) updatedData), this.originalTask);

          if (!toBeUpdatedTaskUDFs.isEmpty()) {
            requestTaskUDFsUpdate(toBeUpdatedTaskUDFs, ((BaseTask) updatedData),
                    this.originalTask, modifiedTask, dataUpdateHandler);
          } else {
            getApplicationFactory().getTaskService().updateTask(modifiedTask);
            dataUpdateHandler.updateSucceeded(modifiedTask);
          }
        }
      }
    }
  }

  protected class UpdateTaskStepRequestResponseHandler<T extends BaseTask> extends
          AbstractDataUpdateRestResponseResponseHandler implements RestRequester {

    /**
     * Stored copy used for diffs; serverRetrievedTask below is the server's version, which
     * collects the results of each link and is stored at the end.
     */
    protected T originalTask;
    protected T serverRetrievedTask;

    public UpdateTaskStepRequestResponseHandler(T updateTask, T originalTask,
                                                T serverRetrievedUpdateTask,
                                                DataUpdateHandler<BaseTask> dataUpdateHandler) {
      super(dataUpdateHandler, updateTask);
      this.originalTask = originalTask;
      this.serverRetrievedTask = serverRetrievedUpdateTask;

    }

    /**
     * Returns false only when the response reports an error, after the warning dialog is shown.
     * Each "object" entry triggers a rebuild of the whole step set from all entries, so the
     * outcome is the same however many entries there are. The rebuilt steps also become the
     * original steps as an unmodifiable view, and deleted steps are cleared. A JSONException goes
     * to handleJSONException and still returns true, letting the chain continue.
     */
    private boolean setModifiedStepsOnTask(RestResponse response) {
      JSONArray jsonArray = null;

      try {
        jsonArray = new JSONArray(response.getBody().toString());
        if (jsonArray.length() > 0) {
          JSONObject jobj = null;
          for (int i = 0; i < jsonArray.length(); i++) {
            jobj = jsonArray.getJSONObject(i);
            if (jobj.has("error")) {
              AlertDialog.Builder builder =
                      new AlertDialog.Builder(getActivity());
              builder.setMessage(jobj.getString("error")).setTitle(R.string.warning_title)
                      .setCancelable(true).setNegativeButton(R.string.ok,
                      new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                      });
              AlertDialog alert = builder.create();
              alert.show();
              if (loadingDialog != null && loadingDialog.isEnabled()) {
                loadingDialog.dismiss();
              }
              return false;
            } else if (jobj.has("object")) {
              Set<TaskStep> updatedTaskSteps = new HashSet<>(jsonArray.length());
              for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jObj = new JSONObject(jsonArray.getJSONObject(j).getString("object"));
                updatedTaskSteps.add(new TaskStep(jObj));
              }

              serverRetrievedTask.getDeletedSteps().clear();
              serverRetrievedTask.setSteps(updatedTaskSteps);
              serverRetrievedTask
                      .setOriginalSteps(Collections.<TaskStep> unmodifiableSet(updatedTaskSteps));
            }
          }
        }
      } catch (JSONException jsonException) {
        handleJSONException(response, jsonException);
      }
      return true;
    }

    /**
     * After steps, codes go next if any changed; otherwise UDFs, and for a rejected task the step
     * UDFs join the task UDFs in that one request. With nothing left, the server copy is written
     * locally and success reported.
     */
    @Override
    protected void onSuccess(RestResponse response) {
      if (!setModifiedStepsOnTask(response)) {
        return;
      }
      Set<TaskCode> toBeUpdatedTaskCodes = getToBeUpdatedTaskCodes((BaseTask) updatedData, originalTask);

      if (!toBeUpdatedTaskCodes.isEmpty()) {
        requestTaskCodesUpdate(toBeUpdatedTaskCodes, (BaseTask) updatedData, originalTask,
                serverRetrievedTask, dataUpdateHandler);
      } else {
        Set<TaskUDF> toBeUpdatedTaskUDFs = getToBeUpdatedTaskUDFs((BaseTask) updatedData, originalTask);

        if(((BaseTask) updatedData).getRejected()) {

          Set<TaskUDF> toBeUpdatedStepUDFs = getToBeUpdatedStepUDFs((BaseTask) updatedData);
          toBeUpdatedTaskUDFs.addAll(toBeUpdatedStepUDFs);
        }

        if (!toBeUpdatedTaskUDFs.isEmpty()) {
          requestTaskUDFsUpdate(toBeUpdatedTaskUDFs, (BaseTask) updatedData, originalTask,
                  serverRetrievedTask, dataUpdateHandler);
        } else {
          getApplicationFactory().getTaskService().updateTask(serverRetrievedTask);
          dataUpdateHandler.updateSucceeded(serverRetrievedTask);
        }
      }
    }
  }

  /**
   * The response body is not read: the edited codes and steps are copied onto the server copy,
   * then the chain moves on to UDFs, adding step UDFs for rejected tasks, or finishes with a local
   * write.
   */
  protected class UpdateTaskCodeRequestResponseHandler<T extends BaseTask> extends
          AbstractDataUpdateRestResponseResponseHandler implements RestRequester {

    protected T originalTask;
    protected T serverRetrievedTask;

    public UpdateTaskCodeRequestResponseHandler(T updateTask, T originalTask,
                                                T serverRetrievedUpdateTask,
                                                DataUpdateHandler<BaseTask> dataUpdateHandler) {
      super(dataUpdateHandler, updateTask);
      this.originalTask = originalTask;
      this.serverRetrievedTask = serverRetrievedUpdateTask;
    }

    @Override
    protected void onSuccess(RestResponse response) {

      serverRetrievedTask.setTaskCodes( ((BaseTask) updatedData).getTaskCodes());
      serverRetrievedTask.setSteps( ((BaseTask) updatedData).getSteps());
      Set<TaskUDF> toBeUpdatedTaskUDFs = getToBeUpdatedTaskUDFs((BaseTask) updatedData, originalTask);
      if(((BaseTask) updatedData).getRejected()) {
        Set<TaskUDF> toBeUpdatedStepUDFs = getToBeUpdatedStepUDFs((BaseTask) updatedData);
        toBeUpdatedTaskUDFs.addAll(toBeUpdatedStepUDFs);
      }
      if (!toBeUpdatedTaskUDFs.isEmpty()) {
        requestTaskUDFsUpdate(toBeUpdatedTaskUDFs, (BaseTask) updatedData, originalTask,
                serverRetrievedTask, dataUpdateHandler);
      } else {
        getApplicationFactory().getTaskService().updateTask(serverRetrievedTask);
        dataUpdateHandler.updateSucceeded(serverRetrievedTask);
      }
    }
  }

  /**
   * Last link: copies the edited UDFs and steps onto the server copy, writes it locally through
   * updateTask and reports success; the response body is not read.
   */
  protected class UpdateTaskUDFRequestResponseHandler<T extends BaseTask> extends
          AbstractDataUpdateRestResponseResponseHandler implements RestResponseHandler {

    protected T originalTask;
    protected T serverRetrievedTask;

    public UpdateTaskUDFRequestResponseHandler(T updateTask, T originalTask,
                                               T serverRetrievedUpdateTask,
                                               DataUpdateHandler<BaseTask> dataUpdateHandler) {
      super(dataUpdateHandler, updateTask);
      this.originalTask = originalTask;
      this.serverRetrievedTask = serverRetrievedUpdateTask;
    }

    @Override
    protected void onSuccess(RestResponse response) {
      serverRetrievedTask.setTaskUdfs(((BaseTask) updatedData).getTaskUdfs());
      serverRetrievedTask.setSteps(((BaseTask) updatedData).getSteps());
      getApplicationFactory().getTaskService().updateTask(serverRetrievedTask);
      dataUpdateHandler.updateSucceeded(serverRetrievedTask);
    }
  }

}
