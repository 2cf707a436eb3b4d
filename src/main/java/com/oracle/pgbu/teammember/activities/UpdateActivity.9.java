package com.oracle.pgbu.teammember.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.JsonParser.OutOfSequenceActivityJsonParser;
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler;
import com.oracle.pgbu.teammember.model.AbstractDataUpdateHandler;
import com.oracle.pgbu.teammember.model.BaseOtherAssignments;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.NotStartedPendingApprovalModel;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.TaskNote;
import com.oracle.pgbu.teammember.model.TaskStep;
import com.oracle.pgbu.teammember.model.TaskUDF;
import com.oracle.pgbu.teammember.model.TeamMemberAndroidException;
import com.oracle.pgbu.teammember.model.v1510.V1510FeatureManager;
import com.oracle.pgbu.teammember.model.v1610.V1610FeatureManager;
import com.oracle.pgbu.teammember.model.v832.V832Task;
import com.oracle.pgbu.teammember.pickers.SendPhotoFragment;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;
import com.oracle.pgbu.teammember.utils.LoadingDialog;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends TeamMemberActivity implements
        SendPhotoFragment.OnEmailPhoto, AdapterView.OnItemSelectedListener {

    private BaseTask task;
    private LoadingDialog saveLoader;
    private boolean isLockedProject = false;
    private boolean userCanAddSteps = false;
    private boolean stepsLoaded = false;
    private int otherAssignmentCount = 0;
    private ProjectSetting prjSetting;
    TextView percentageComplete;
    private NumberFormat nf;
    private ArrayList<NotStartedPendingApprovalModel> outOfSequenceActivitiesList;

    /**
     * Steps come in two shapes. In a normal login the body is a flat array of steps for this task.
     * In demo mode it is an array of per-activity objects, and only the entries whose
     * activityObjectId matches this task contribute their "steps" array.
     */
    protected void updateSteps(String steps) {
        try {

            final JSONArray jsonArray = new JSONArray(steps);
            // Existing steps are cleared first so that a reload does not add the same steps twice.
            task.clearSteps();

            if (!isDemoModeLogin()) {
                // An empty array leaves the original steps and the step count unchanged.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        TaskStep step = new TaskStep(jsonObject);
                        task.addStep(step);
                    }
                    task.setOriginalSteps(Collections.unmodifiableSet(task.getSteps()));
                    updateStepsCount();
                }
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("activityObjectId") &&
                            jsonObject.getLong("activityObjectId") == task.getActivityObjectId()) {
                        JSONArray jsonArrTaskSteps = jsonObject.getJSONArray("steps");
                        for (int j = 0; j < jsonArrTaskSteps.length(); j++) {
                            JSONObject jSonObjStep = jsonArrTaskSteps.getJSONObject(j);
                            TaskStep step = new TaskStep(jSonObjStep);
                            task.addStep(step);
                        }
                        // If several demo entries match the task, their steps add up and the
                        // original-steps snapshot is taken again after each entry.
                        task.setOriginalSteps(Collections.unmodifiableSet(task.getSteps()));
                        updateStepsCount();
                    }
                }
            }
            // Steps are stored even when none were parsed, so the stored list for this activity
            // matches the task.
            storeTaskSteps(task.getSteps(), task.getActivityObjectId());

            Set<TaskUDF> stepsUdfs = new HashSet<TaskUDF>();

            for (TaskStep step : task.getSteps()) {

                List<TaskUDF> udfs = step.getStepUDFs();
                for (TaskUDF udf : udfs) {
                    // Each UDF is tagged with its step's objectId before storing, so stored UDFs
                    // can be tied back to their steps.
                    udf.setStepId(step.getObjectId());
                }
                stepsUdfs.addAll(udfs);
            }
            storeStepUDFs(stepsUdfs, task.getActivityObjectId());
        } catch (JSONException e) {
            // an unparsable response leaves the steps as they are
        } finally {

            if (percentageComplete != null) {
                // The percent field is read-only in two cases. It is read-only when the project
                // derives percent complete from steps, the task has steps and its type is
                // Physical. It is always read-only for Scope.
                if (prjSetting != null && prjSetting.activityPercentCompleteBasedOnActivitySteps() && !task.getSteps().isEmpty() && task.getPercentCompleteType() == BaseTask.PercentCompleteType.Physical) {
                    percentageComplete.setEnabled(false);
                    percentageComplete.setContentDescription(MessageFormat.format(
                            (String) getText(R.string.percentage_complete_desc),
                            task.getPercentComplete() * 100));
                } else if (task.getPercentCompleteType() == BaseTask.PercentCompleteType.Scope) {
                    percentageComplete.setEnabled(false);
                    percentageComplete.setContentDescription(MessageFormat.format(
                            (String) getText(R.string.percentage_complete_desc),
                            task.getPercentComplete() * 100));
                } else {
                    // Only this branch marks the field as an edit box in its content description.
                    percentageComplete
                            .setContentDescription(MessageFormat
                                    .format((String) getText(R.string.percentage_complete_desc),
                                            task.getPercentComplete() * 100)
                                    + (String) getText(R.string.editbox));
                }
            }

            // This runs even when parsing failed, so the screen never waits on the loader for
            // steps.
            stepsLoaded = true;
            dismissLoader();
        }
    }

    public void updateStepsCount() {
        TextView stepCount = (TextView) findViewById(R.id.taskSteps);
        // The step row is hidden only when there are no original and no current steps and the user
        // cannot add any, or the project is locked.
        if (task.getOriginalSteps().size() == 0 && task.getSteps().size() == 0 && (!userCanAddSteps || isLockedProject)) {
            findViewById(R.id.stepRow).setVisibility(View.GONE);
            findViewById(R.id.stepImg).setVisibility(View.GONE);
            findViewById(R.id.stepDetailsBtn).setVisibility(View.GONE);


        } else {
            findViewById(R.id.stepRow).setVisibility(View.VISIBLE);
            findViewById(R.id.stepImg).setVisibility(View.VISIBLE);
            findViewById(R.id.stepDetailsBtn).setVisibility(View.VISIBLE);
            // The UDF/code row is only ever made visible here, and only when the project defines
            // at least one code type or UDF.
            if (prjSetting != null && (prjSetting.getTaskCodeTypes().size() + prjSetting.getUserDefinedFields().size()) != 0) {
                findViewById(R.id.activityUDFAndActivityCodeRow).setVisibility(View.VISIBLE);
            }
            // The count shows the current steps and falls back to the original steps when the
            // current set is empty.
            stepCount.setText("" + (task.getSteps().size() == 0 ? nf.format(task.getOriginalSteps().size()) : nf.format(task.getSteps().size())));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    class TaskStepsResponseHandler extends DefaultRestResponseHandler {

        public TaskStepsResponseHandler(TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        protected void onSuccess(RestResponse restResponse) {
            // Each child-data handler starts the next load in the chain before it handles its own
            // body: steps, then related tasks, documents and baseline dates.
            loadRelatedTasks();


            // Steps are parsed from the response only when the task has none yet. Otherwise the
            // steps already on the task are kept and only the loaded flag is set.
            if (task.getSteps() == null || task.getSteps().isEmpty()) {
                updateSteps(restResponse.getBody().toString());
            } else {
                stepsLoaded = true;
            }
        }
    }

    class RelatedTasksResponseHandler extends DefaultRestResponseHandler {

        public RelatedTasksResponseHandler(TeamMemberActivity activity) {
            super(activity);
        }


        @Override
        protected void onSuccess(RestResponse response) {
            loadTaskDocuments();
            getRelatedTasks(response.getBody().toString());

        }
    }

    class BaselineDatesResponseHandler extends DefaultRestResponseHandler {

        public BaselineDatesResponseHandler(TeamMemberActivity activity) {
            super(activity);
        }


        @Override
        protected void onSuccess(RestResponse response) {

            getBLDatesForTask(response.getBody().toString());
            markActivityInitialized();

        }
    }

    class GetDocumentsResponseHandler extends DefaultRestResponseHandler {

        public GetDocumentsResponseHandler(TeamMemberActivity activity) {
            super(activity);
        }


        @Override
        protected void onSuccess(RestResponse response) {
            loadBaselineDates();

            getDocumentsForTask(response.getBody().toString());

            markActivityInitialized();

        }

    }

    /**
     * The Handler Class for CodesUdfResponse
     */
    class CodesUdfResponseHandler extends DefaultRestResponseHandler {

        public CodesUdfResponseHandler(TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        protected void onSuccess(RestResponse resp) {
            getCodesUdfResponseTasks(resp.getBody().toString());
        }
    }

    /**
     * The Hander for other resource count
     */
    class OtherAssignmentHandler extends AbstractDataLoadHandler<List<BaseOtherAssignments>> {
        private boolean redirectToAssignmentList;

        public OtherAssignmentHandler(TeamMemberActivity activity, boolean redirectToAssignmentList) {
            super(activity);
            this.redirectToAssignmentList = redirectToAssignmentList;
        }

        @Override
        public void dataLoadFailed(TeamMemberAndroidException e) {
            super.dataLoadFailed(e);
            // After a save, a failed load still goes on to the assignment list, just like a
            // successful one.
            if (redirectToAssignmentList) {
                saveLoader.dismiss();
                setResult(RESULT_OK);
                Intent i = new Intent(UpdateActivity.this, ListAssignmentsActivity.class);
                // Both extras are passed as strings.
                i.putExtra("activityObjectId", String.valueOf(task.getActivityObjectId()));
                i.putExtra("activityStatus", task.getActivityStatus().toString());
                startActivity(i);
                finish();
            }
        }

        @Override
        public void dataLoaded(List<BaseOtherAssignments> items) {
            if (redirectToAssignmentList) {
                saveLoader.dismiss();
                setResult(RESULT_OK);
                Intent i = new Intent(UpdateActivity.this, ListAssignmentsActivity.class);
                i.putExtra("activityObjectId", String.valueOf(task.getActivityObjectId()));
                i.putExtra("activityStatus", task.getActivityStatus().toString());
                startActivity(i);
                finish();
            } else {
                // Outside a save, this starts loading the rest of the task's child data.
                loadTaskChildDataWhenOnline();
                // A null result counts as no other assignments.
                if (items == null) {
                    otherAssignmentCount = 0;
                } else {
                    otherAssignmentCount = items.size();
                }
                LinearLayout otherAssignmentsLayout = (LinearLayout) findViewById(R.id.otherAssignmentsDetailsLayout);
                View taskPercentCompleteRow = findViewById(R.id.taskPercentCompleteRow);
                // Other assignments and the percent-complete row are shown only when the project
                // lets team members status other resources and at least one such assignment
                // exists.
                if (prjSetting.isTeamMemberCanStatusOtherResources() && otherAssignmentCount != 0) {
                    otherAssignmentsLayout.setVisibility(View.VISIBLE);
                    taskPercentCompleteRow.setVisibility(View.VISIBLE);
                    TextView otherAssignmentsCount = (TextView) findViewById(R.id.taskOtherAssignments);
                    otherAssignmentsCount.setText(String.valueOf(nf.format(otherAssignmentCount)));
                } else {
                    otherAssignmentsLayout.setVisibility(View.GONE);
                    taskPercentCompleteRow.setVisibility(View.GONE);
                }
            }
        }
    }

    private void loadAssignmentsFromDB() {

    }


    class TaskUpdateHandler extends AbstractDataUpdateHandler<BaseTask> {
        private boolean refreshAssignments;


        public TaskUpdateHandler(TeamMemberActivity activity, boolean refreshAssignments) {
            super(activity);
            this.refreshAssignments = refreshAssignments;

        }

        @Override
        public void updateSucceeded(BaseTask result) {
            // Notes are saved before the save is finished. When the server supports notebook topic
            // updates and the task has notes, completeSaving runs only from TaskNoteUpdateHandler;
            // otherwise it runs here at once.
            if (getFeatureManager().supports(V1510FeatureManager.V1510SupportedFeature.UPDATE_NOTEBOOK_TOPIC) && ((V832Task) task).getTaskNotes().size() > 0) {
                getApplicationFactory().getTaskNoteService().updateTaskNote(((V832Task) task).getTaskNotes(), new TaskNoteUpdateHandler(new TeamMemberActivity(), refreshAssignments));
            } else {
                completeSaving(refreshAssignments);
            }
            // The task is replaced only after the note request has been issued, so the notes sent
            // are those of the task as edited here, not of the returned result.
            task = result;
        }

        @Override
        public void addedToPendingQueue() {
            completeSaving(refreshAssignments);
            Toast.makeText(context, R.string.task_update_offline, Toast.LENGTH_LONG).show();
        }
    }

    class TaskNotesLoadHandler extends AbstractDataLoadHandler<List<TaskNote>> {

        public TaskNotesLoadHandler(TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        public void dataLoaded(List<TaskNote> result) {
            // Steps are loaded next, before the fetched notes are applied to the screen.
            loadTaskSteps();
            updateTaskNotes(result);
        }
    }

    class TaskNoteUpdateHandler extends AbstractDataUpdateHandler<List<TaskNote>> {

        private boolean refreshAssignment;

        public TaskNoteUpdateHandler(TeamMemberActivity teamMemberActivity, boolean refreshAssignment) {
            super(teamMemberActivity);
            this.refreshAssignment = refreshAssignment;
        }

        @Override
        public void updateSucceeded(List<TaskNote> result) {
            ((V832Task) task).setTaskNotes(result);
            completeSaving(refreshAssignment);
        }
    }

    class ContentRepositoryResponseHandler implements RestResponseHandler {
        private Uri fileuri;

        public ContentRepositoryResponseHandler(Uri fileuri) {
            this.fileuri = fileuri;
        }

        @Override
        public void handleResponse(RestResponse response) {
            // The body is compared after trimming, so "true" followed by a newline still counts as
            // success.
            if (response.getBody().toString().trim().equals("true")) {
                checkContentRepository(fileuri, false);
            } else {
                // Servers with document-upload error handling get a specific message. Others get
                // the generic upload failure text.
                if (getFeatureManager().supports(
                        V1610FeatureManager.V1610SupportedFeature.DOCUMENT_UPLOAD_ERROR_HANDLING)) {
                    Toast.makeText(
                            UpdateActivity.this,
                            "The content repository is down or not configured properly, please contact the administrator",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, context.getString((R.string.upload_min_70)), Toast.LENGTH_LONG)
                            .show();
                }


            }
        }
    }

    class UploadResponseHandler implements RestResponseHandler {
        String fileName;

        public UploadResponseHandler(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public void handleResponse(RestResponse response) {
            Object[] msgobj = new Object[1];
            msgobj[0] = fileName;
            // The status is compared by its string form "SUCCESS".
            if (response.getStatus().toString().equals("SUCCESS")) {

                Toast.makeText(context,
                        MessageFormat.format(context.getString(R.string.docupload_id_584), msgobj),
                        Toast.LENGTH_LONG).show();
                // Documents are reloaded so the uploaded file appears in the list.
                loadTaskDocuments();
            } else {
                Toast.makeText(context, context.getString((R.string.upload_min_70)), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    class OutOfSequenceResponseHandler extends DefaultRestResponseHandler {
        View anchorView;
        String isFrom;

        public OutOfSequenceResponseHandler(TeamMemberActivity activity, View anchorView, String isFrom) {
            super(activity);
            this.anchorView = anchorView;
            this.isFrom = isFrom;
        }

        @Override
        protected void onSuccess(RestResponse response) {
            OutOfSequenceActivityJsonParser parser = new OutOfSequenceActivityJsonParser();
            // The parsed list is kept in a field and also passed to the next screen as an extra.
            outOfSequenceActivitiesList = parser.create(
                    response.getBody());
            // When no activity is out of sequence, the action named by isFrom goes ahead at once.
            // Otherwise the user reviews the list first, and the result comes back with request
            // code 808.
            if (outOfSequenceActivitiesList.size() > 0) {
                Intent geDetailsFromCreateActivityModel = new Intent(context, CheckOutOfSequenceActivity.class);
                geDetailsFromCreateActivityModel.putExtra("activityId", task.getActivityObjectId().toString());
                geDetailsFromCreateActivityModel.putExtra("isFrom", isFrom);
                geDetailsFromCreateActivityModel.putExtra("outOfSequenceList", outOfSequenceActivitiesList);
                startActivityForResult(geDetailsFromCreateActivityModel, 808);
            } else {
                buttonClicked(isFrom);
            }
        }
    }

}
