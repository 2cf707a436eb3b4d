package com.oracle.pgbu.teammember.activities;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler;
import com.oracle.pgbu.teammember.model.AbstractDataUpdateHandler;
import com.oracle.pgbu.teammember.model.BaseOtherAssignments;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.DataLoadHandler;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.RejectionComments;
import com.oracle.pgbu.teammember.model.TaskNote;
import com.oracle.pgbu.teammember.model.TaskStep;
import com.oracle.pgbu.teammember.model.TeamMemberAndroidException;
import com.oracle.pgbu.teammember.model.v1510.V1510FeatureManager;
import com.oracle.pgbu.teammember.model.v832.V832Task;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;
import com.oracle.pgbu.teammember.utils.LoadingDialog;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for an update the reviewer rejected. Task child data loads as a chain: notes, then steps,
 * then related tasks, then documents. Each success handler starts the next load, and the last one
 * marks the screen initialized.
 */
public class RejectedUpdateActivity extends TeamMemberActivity implements AdapterView.OnItemSelectedListener {

    private JSONArray rejectedStepsJSONArray;
    private BaseTask task;
    private boolean stepsLoaded = false;
    private V832Task activity;
    private ProjectSetting prjSetting;
    private int otherAssignmentCount = 0;


    /**
     * Shows the steps section only when the task has original steps and at least one of them has
     * review status "Rejected" (case-insensitive). Otherwise the label, the rejected marker and
     * the spinner are all hidden.
     */
    public void updateStepsCount() {
        final TextView stepsCount =  findViewById(R.id.stepsCount);
        if((task.getOriginalSteps().size()) == 0) {
            findViewById(R.id.stepsLabel).setVisibility(View.GONE);
            findViewById(R.id.steps_Rejected).setVisibility(View.GONE);
            findViewById(R.id.stepSpinner).setVisibility(View.GONE);
        }
        else{
            findViewById(R.id.stepsLabel).setVisibility(View.VISIBLE);
            findViewById(R.id.steps_Rejected).setVisibility(View.VISIBLE);
            findViewById(R.id.stepSpinner).setVisibility(View.VISIBLE);

            // The codes label is only ever made visible here. It needs project settings with at
            // least one task code type or user-defined field, and nothing in this method hides it
            // again.
            if(prjSetting != null && (prjSetting.getTaskCodeTypes().size() + prjSetting.getUserDefinedFields().size()) != 0){
                findViewById(R.id.stepsCodeLabel).setVisibility(View.VISIBLE);
            }
            int stepCount = 0;
            for(TaskStep step  : (List<TaskStep>)task.getOriginalSteps()){
                if("Rejected".equalsIgnoreCase(step.getStepReviewStatus()))
                   stepCount++;
            }
            // With zero rejected steps, the count text is left unchanged and the section is
            // hidden.
            if(stepCount > 0)
                stepsCount.setText(""+stepCount);
            else{
                findViewById(R.id.stepsLabel).setVisibility(View.GONE);
                findViewById(R.id.steps_Rejected).setVisibility(View.GONE);
                findViewById(R.id.stepSpinner).setVisibility(View.GONE);
            }
        }

    }




    class RejectionCommentsHandler implements DataLoadHandler {

        /**
         * Builds an HTML summary: overall comments, then one line per rejected field, then one
         * "step - field" line per rejected step. Rejected steps are kept in a field for later use.
         * drawActivity runs whether comments are null, parsed or failed to parse.
         */
        public void renderRejectionComments(RejectionComments comments) {

            if(comments != null){
                try {
                    JSONObject commentJson = new JSONObject(comments.getCommentsJSON());
                    JSONArray rejectedFields = commentJson.optJSONArray("rejectedFields");
                    rejectedStepsJSONArray = commentJson.optJSONArray("rejectedSteps");

                    StringBuilder sb = new StringBuilder();
                    sb.append("<b> " + getString(R.string.label_comments) + "</b>");
                    sb.append("<br>");
                    if(commentJson.has("overallComments")){
                        sb.append("<br>");
                        sb.append(commentJson.getString("overallComments"));
                        sb.append("<br>");
                    }

                    sb.append("<br>");
                    String fieldName;
                    // Resource keys for field names. A fieldName outside this list is shown
                    // exactly as the server sent it.
                    List<String> strings = Arrays.asList("approval_actual_start", "approval_actual_finish", "approval_remaining_duration", "approval_start_by", "approval_finish_by", "approval_activity_percentage_complete", "approval_expected_finish", "approval_time_left", "approval_time_spent", "approval_time_left_nonlabor", "approval_time_spent_nonlabor", "approval_step_percentage_complete", "approval_overall_comments", "approval_fields", "approval_steps", "approval_resubmittedby", "approval_resubmission_comments", "approval_actual_labor_units", "approval_actual_nonlabor_units", "approval_remaining_labor_units", "approval_remaining_nonlabor_units", "approval_units_consumed", "approval_actual_units", "approval_remaining_early_finish", "approval_units_left", "approval_remaining_units", "approval_step_name", "approval_suspend", "approval_resume");
                    for (int i = 0; i < rejectedFields.length(); i++) {
                        JSONObject step = rejectedFields.optJSONObject(i);
                        fieldName = step.optString("fieldName");
                        // Known field names are shown with their localized string resource
                        if (strings.contains(fieldName)) {
                            fieldName = getText(getResources().getIdentifier(fieldName, "string", getPackageName())).toString();
                        }
                        sb.append("<b>" + " " + fieldName + " : " + "</b>"
                                + step.optString("comments"));
                        sb.append("<br>");
                        // Adds a blank line between field entries, but none after the last one.
                        if (i != rejectedFields.length() - 1) {
                            sb.append("<br>");
                        }
                        setRejectionCommentFieldUI(step);
                    }
                    // The rejected steps array may be missing or empty, and then no step lines are
                    // added.
                    if(rejectedStepsJSONArray!=null && rejectedStepsJSONArray.length()>0) {
                        for (int i = 0; i < rejectedStepsJSONArray.length(); i++) {
                            sb.append("<br>");
                            JSONObject step = rejectedStepsJSONArray.optJSONObject(i);
                            sb.append("<b>" + " " + step.optString("stepName") + " - " + step.optString("fieldName") + " : "+"</b>"
                                    + step.optString("comments"));
                            sb.append("<br>");
                        }
                    }
                    TextView comment = (TextView)findViewById(R.id.tv_comment);
                    // The text is built as HTML, so tags in it are rendered rather than shown.
                    comment.setText(Html.fromHtml(sb.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            drawActivity();
        }

        @Override
        public void dataLoadFailed(TeamMemberAndroidException exc) {

        }

        @Override
        public void dataLoaded(Object object) {
            RejectionComments comments = (RejectionComments) object;
            this.renderRejectionComments(comments);
        }

        @Override
        public Context getContext() {
            return RejectedUpdateActivity.this.context;
        }
    }

    private LoadingDialog saveLoader;

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    class DocumentsResponseHandler extends DefaultRestResponseHandler {

        public DocumentsResponseHandler(TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        protected void onSuccess(RestResponse response) {
            getDocumentsForTask(response.getBody().toString());

            markActivityInitialized();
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

    class StepsResponseHandler extends DefaultRestResponseHandler {

        public StepsResponseHandler(TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        protected void onSuccess(RestResponse response) {
            // Related tasks are requested before the steps are handled, so the chain goes on even
            // when existing steps are kept.
            loadRelatedTasks();

            // Steps from the response are applied only when the task has none yet. Steps the task
            // already holds are kept, and the response is ignored.
            if (task.getSteps() == null || task.getSteps().isEmpty()) {
                updateSteps(response.getBody().toString());
            }
            else {
                stepsLoaded = true;
            }
        }
    }

    class DocumentActionResultHandler implements RestResponseHandler {
        String fileName;
        public DocumentActionResultHandler(String name) {
            this.fileName = name;
        }

        @Override
        public void handleResponse(RestResponse response) {
            Object[] args = new Object[]{this.fileName};
            // Success is decided by the status name "SUCCESS". On success, documents are reloaded
            // so the deleted file disappears from the list.
            if (response.getStatus().toString().equals("SUCCESS")) {
                // The file name fills placeholder {0} of the message.
                String msg = MessageFormat.format(context.getString(R.string.label_delete_doc_success), args);
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                loadTaskDocuments();
            }
            else {
                Toast.makeText(context, context.getString(R.string.label_delete_doc_failure), Toast.LENGTH_LONG).show();
            }
        }
    }


    class OtherAssignmentHandler extends AbstractDataLoadHandler<List<BaseOtherAssignments>> {
        private boolean redirectToAssignmentList;

        /**
         * When doRedirectToAssignment is true, both success and failure close the save dialog and
         * replace this screen with the assignment list. When it is false, the result only feeds
         * otherAssignmentCount.
         */
        public OtherAssignmentHandler(TeamMemberActivity activity, boolean doRedirectToAssignment) {
            super(activity);
            redirectToAssignmentList = doRedirectToAssignment;
        }

        @Override
        public void dataLoadFailed(TeamMemberAndroidException exc) {
            super.dataLoadFailed(exc);
            if (redirectToAssignmentList) {
                saveLoader.dismiss();
                setResult(Activity.RESULT_OK);
                Intent intent = new Intent(RejectedUpdateActivity.this, ListAssignmentsActivity.class);
                intent.putExtra("activityObjectId", String.valueOf(task.getActivityObjectId()));
                intent.putExtra("activityStatus", task.getActivityStatus().toString());
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void dataLoaded(List<BaseOtherAssignments> assignments) {
            if (redirectToAssignmentList) {
                saveLoader.dismiss();
                setResult(Activity.RESULT_OK);
                Intent intent = new Intent(RejectedUpdateActivity.this, ListAssignmentsActivity.class);
                intent.putExtra("activityObjectId", String.valueOf(task.getActivityObjectId()));
                intent.putExtra("activityStatus", task.getActivityStatus().toString());
                startActivity(intent);
                finish();
            } else {
                // Loads child data, then records the count. A null list counts as zero
                // assignments.
                loadTaskChildDataWhenOnline();
                if (assignments == null) {
                    otherAssignmentCount = 0;
                } else {
                    otherAssignmentCount = assignments.size();
                }
            }
        }
    }

    class TaskUpdateHandler extends AbstractDataUpdateHandler<BaseTask> {

        private boolean refreshAssignments;

        public TaskUpdateHandler(TeamMemberActivity activity, boolean refreshAssignments) {
            super(activity);
            this.refreshAssignments = refreshAssignments;
        }

        @Override
        public void updateSucceeded(BaseTask task) {
            // The notes are read from the task held before this save. The field is overwritten
            // with the returned task only after that check. Saving ends here when the server lacks
            // notebook topic updates or there are no notes. Otherwise it ends in
            // TaskNoteUpdateHandler.
            boolean supported = getFeatureManager().supports(V1510FeatureManager.V1510SupportedFeature.UPDATE_NOTEBOOK_TOPIC);
            if (!supported || ((V832Task)RejectedUpdateActivity.this.task).getTaskNotes().size() <= 0) {
                completeSaving(refreshAssignments);
            } else {
                getApplicationFactory().getTaskNoteService().updateTaskNote(((V832Task)RejectedUpdateActivity.this.task).getTaskNotes(), new TaskNoteUpdateHandler(new TeamMemberActivity(), refreshAssignments));
            }
            // Must stay after the notes check above, which reads the previous task.
            RejectedUpdateActivity.this.task = task;
        }

        @Override
        public void addedToPendingQueue() {
            // A queued offline save finishes the same way as a successful one. The user is told it
            // is pending.
            completeSaving(refreshAssignments);
            Toast.makeText(context, R.string.label_pending_transactions_msg, Toast.LENGTH_LONG).show();
        }
    }

    class TaskNoteUpdateHandler extends AbstractDataUpdateHandler<List<TaskNote>> {
        private boolean refreshAssignment;

        public TaskNoteUpdateHandler(TeamMemberActivity activity, boolean refreshAssignment) {
            super(activity);
            this.refreshAssignment = refreshAssignment;
        }

        @Override
        public void updateSucceeded(List<TaskNote> tasks) {
            ((V832Task)RejectedUpdateActivity.this.task).setTaskNotes(tasks);
            // The notes returned by the server replace the task's notes before saving completes.
            completeSaving(this.refreshAssignment);

        }
    }
    class TaskNotesLoadHandler extends AbstractDataLoadHandler<List<TaskNote>> {
        public TaskNotesLoadHandler(TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        public void dataLoaded(List<TaskNote> taskNotes) {
            // Requests steps, the next load in the chain, and then applies the loaded notes.
            loadTaskSteps();
            updateTaskNotes(taskNotes);
        }
    }
}
