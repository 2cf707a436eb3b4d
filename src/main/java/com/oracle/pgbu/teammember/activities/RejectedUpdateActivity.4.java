package com.oracle.pgbu.teammember.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.BaseOtherResourceAssignmentService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.TaskNote;
import com.oracle.pgbu.teammember.model.v832.V832Task;
import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.LoadingDialog;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RejectedUpdateActivity extends TeamMemberActivity implements AdapterView.OnItemSelectedListener {

    /**
     * This shared formatter has no zone or fraction in its pattern, so values parse in the
     * device's default time zone. parse(String) stops after the seconds and ignores any trailing
     * text such as a fraction or zone suffix.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private V832Task activity;
    TextView constraintDateValue;
    private DateFormat dateFormat;
    private boolean isCodeUdfRejected;
    private NotificationManager mNM;
    int notificationID;
    private String pendingActualLaborUnits;
    private String pendingActualNonLaborUnits;
    private String pendingActualUnits;
    private String pendingExpectedFinish;
    private String pendingPercentComplete;
    private String pendingRemainingDuration;
    private String pendingRemainingLaborUnits;
    private String pendingRemainingNonLaborUnits;
    private String pendingRemainingUnits;

    /**
     * Rejected code and UDF fields, collected as they are read from the rejection comments.
     * */
    private JSONArray rejectedCodeUdfArray;
    private LoadingDialog saveLoader;
    private BaseTask task;
    private boolean showtime = false;
    /**
     * This stays null until a finish date is cleared, so it is three-state rather than a plain
     * flag.
     */
    private Boolean isEndDateTimeUpdated;
    private boolean isCleared;

    private void setRejectionCommentFieldUI(JSONObject jsonObject) {
        //Extract FieldID and Value from JSON object so that we can display the correct field name, and it's updated field value.
        String fieldID = jsonObject.optString("fieldID"), fieldValue = checkAndFormatToDate(jsonObject.optString("fieldValue"));
        if("PendingActualStart".equalsIgnoreCase(fieldID)){

            findViewById(R.id.rejectedStart).setVisibility(View.VISIBLE);

            // On newer servers the raw value goes through new Date(String), which throws
            // IllegalArgumentException for text it cannot parse. Older servers get the error
            // prefix followed by the value from checkAndFormatToDate.
            String pendingActualStart = ServerVersionInfo.isServerVersionAbove22And7() ? dateFormat.format(new Date(jsonObject.optString("fieldValue"))) : getString(R.string.rejected_server_response_error) + ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));

            TextView rejectedStartFieldValue = findViewById(R.id.rejectedStartFieldValue );
            rejectedStartFieldValue.setText(pendingActualStart);

        }
        else if("PendingExpectedFinish".equalsIgnoreCase(fieldID)) {
            // These values are only kept in fields here; this method does not put them on screen.
            pendingExpectedFinish = ServerVersionInfo.isServerVersionAbove22And7() ? dateFormat.format(new Date(jsonObject.optString("fieldValue"))) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));
        }
        else if("PendingActualFinish".equalsIgnoreCase(fieldID)){
            findViewById(R.id.rejectedActualFinish).setVisibility(View.VISIBLE);

            String pendingActualFinish = ServerVersionInfo.isServerVersionAbove22And7()  ? dateFormat.format(new Date(jsonObject.optString("fieldValue"))) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));
            TextView rejectedActualFinishFieldValue = findViewById(R.id.rejectedActualFinishFieldValue );
            rejectedActualFinishFieldValue.setText(pendingActualFinish);
        }
        else if("PendingRemainingFinish".equalsIgnoreCase(fieldID)){
            // The remaining finish is shown in the same row as the actual finish.
            findViewById(R.id.rejectedActualFinish).setVisibility(View.VISIBLE);

            String pendingRemainingFinish = ServerVersionInfo.isServerVersionAbove22And7()  ? dateFormat.format(new Date(jsonObject.optString("fieldValue"))) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));
            TextView rejectedActualFinishFieldValue = findViewById(R.id.rejectedActualFinishFieldValue );
            rejectedActualFinishFieldValue.setText(pendingRemainingFinish);
        }
        else if("PendingRemainingDuration".equalsIgnoreCase(fieldID)){
            // On newer servers the value must be numeric. Otherwise Double.valueOf throws
            // NumberFormatException out of this method, and the remaining comments are not shown.
            pendingRemainingDuration = ServerVersionInfo.isServerVersionAbove22And7()  ? getString(R.string.rejected_server_response_error)+ ": " + CommonUtilities.getUnitsString(Double.valueOf(jsonObject.optString("fieldValue")), task.getHoursToDaysFactor()) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));

        }
        else if("PendingPercentComplete".equalsIgnoreCase(fieldID)){
            // This uses the value from checkAndFormatToDate for every server version, with no
            // error prefix.
            pendingPercentComplete = fieldValue;

        }
        else if("PendingRemainingLaborUnits".equalsIgnoreCase(fieldID)){
            pendingRemainingLaborUnits = ServerVersionInfo.isServerVersionAbove22And7()  ? getString(R.string.rejected_server_response_error)+ ": " + CommonUtilities.getUnitsString(Double.valueOf(jsonObject.optString("fieldValue")), task.getHoursToDaysFactor()) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));

        }
        else if("PendingActualLaborUnits".equalsIgnoreCase(fieldID)){
            pendingActualLaborUnits = ServerVersionInfo.isServerVersionAbove22And7()  ? getString(R.string.rejected_server_response_error)+ ": " + CommonUtilities.getUnitsString(Double.valueOf(jsonObject.optString("fieldValue")), task.getHoursToDaysFactor()) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));
        }
        else if("PendingActualNonLaborUnits".equalsIgnoreCase(fieldID)){
            pendingActualNonLaborUnits = ServerVersionInfo.isServerVersionAbove22And7()  ? getString(R.string.rejected_server_response_error)+ ": " + CommonUtilities.getUnitsString(Double.valueOf(jsonObject.optString("fieldValue")), task.getHoursToDaysFactor()) : getString(R.string.rejected_server_response_error)+ ": "+ checkAndFormatToDate(jsonObject.optString("fieldValue"));
        }
        else if("PendingRemainingNonLaborUnits".equalsIgnoreCase(fieldID)){
            pendingRemainingNonLaborUnits = ServerVersionInfo.isServerVersionAbove22And7() ?  getString(R.string.rejected_server_response_error)+ ": " + CommonUtilities.getUnitsString(Double.valueOf(jsonObject.optString("fieldValue")), task.getHoursToDaysFactor()) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));
        }
        else if("PendingActualUnits".equalsIgnoreCase(fieldID)){
            pendingActualUnits = ServerVersionInfo.isServerVersionAbove22And7()  ? getString(R.string.rejected_server_response_error)+ ": " + CommonUtilities.getUnitsString(Double.valueOf(jsonObject.optString("fieldValue")), task.getHoursToDaysFactor()) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));
        }
        else if("PendingRemainingUnits".equalsIgnoreCase(fieldID)){
            pendingRemainingUnits = ServerVersionInfo.isServerVersionAbove22And7()  ? getString(R.string.rejected_server_response_error)+ ": " + CommonUtilities.getUnitsString(Double.valueOf(jsonObject.optString("fieldValue")),task.getHoursToDaysFactor()) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));
        }
        else if("PendingSuspendDate".equalsIgnoreCase(fieldID)) {
            TextView rejectedSuspendDate = findViewById(R.id.rejectedSuspendFieldValue);
            findViewById(R.id.rejectedSuspend).setVisibility(View.VISIBLE);
            // This matches the far-future date that clearing a constraint date stores, so a
            // cleared value shows as blank instead of a year far in the future.
            if (fieldValue.equals("Previous Value: Jan-01-4019")) {
                rejectedSuspendDate.setText(" ");
            }else{
            String pendingSuspendDate = ServerVersionInfo.isServerVersionAbove22And7() ? dateFormat.format(new Date(jsonObject.optString("fieldValue"))) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));

            rejectedSuspendDate.setText(pendingSuspendDate);

            }
        }
        else if("PendingResumeDate".equalsIgnoreCase(fieldID)){
            findViewById(R.id.rejectedResume).setVisibility(View.VISIBLE);
            TextView rejectedResumeDate = findViewById(R.id.rejectedResumeFieldValue);
            if(fieldValue.equals("Previous Value: Jan-01-4019")){
                rejectedResumeDate.setText(" ");
            }else{
            String pendingResumeDate = ServerVersionInfo.isServerVersionAbove22And7() ? dateFormat.format(new Date(jsonObject.optString("fieldValue"))) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));

            rejectedResumeDate.setText(pendingResumeDate);
            }
            }
        else if("PendingConstraintDate".equalsIgnoreCase(fieldID)) {
            findViewById(R.id.rejectedConstraint).setVisibility(View.VISIBLE);
            TextView rejectedConstraintDate = findViewById(R.id.rejectedConstraintFieldValue);

            if (fieldValue.equals("Previous Value: Jan-01-4019")) {
                rejectedConstraintDate.setText(" ");
            } else {
                // Without a usable date the formatted field value is shown as it is.
                String pendingConstraintDate = ServerVersionInfo.isServerVersionAbove22And7() ? ((jsonObject.optString("fieldValue") == null || jsonObject.optString("fieldValue").equals("Null") || jsonObject.optString("fieldValue").isEmpty()) ? fieldValue : dateFormat.format(new Date(jsonObject.optString("fieldValue")))) : getString(R.string.rejected_server_response_error) + ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));

                rejectedConstraintDate.setText(pendingConstraintDate);
            }
        }
        else if("PendingConstraintType".equalsIgnoreCase(fieldID)) {
            findViewById(R.id.rejectedConstraintType).setVisibility(View.VISIBLE);
            TextView rejectedConstraintType = findViewById(R.id.rejectedConstraintTypeValue);

                // The constraint type is shown as formatted, with no server version check.
                String pendingConstraintType = fieldValue;

                rejectedConstraintType.setText(pendingConstraintType);
            }

        else{
                if(rejectedCodeUdfArray==null){
                    rejectedCodeUdfArray = new JSONArray();
                }

            isCodeUdfRejected = true;

                findViewById(R.id.rejectionCommentCodeValuesHeader).setVisibility(View.VISIBLE);
                findViewById(R.id.rejectionCommentCodeValuesHeader).setClickable(true);

                TextView updatedCodeValueTextView  = findViewById(R.id.rejectionCommentCodeValuesHeaderCodeValue);
                updatedCodeValueTextView.setTextColor(getResources().getColor(R.color.fullBlack));
                TextView updatedCodeTypetextView = findViewById(R.id.rejectionCommentCodeValuesHeaderCodeType);
                updatedCodeTypetextView.setTextColor(getResources().getColor(R.color.fullBlack));

                rejectedCodeUdfArray.put(jsonObject);

        }
    }


    private void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().t(true);
        getSupportActionBar().v(R.string.update_details);
    }


    private void showData() {
        task = (BaseTask) intent.getSerializableExtra("remind_this_task");

        // When the extra is absent, 2001 is cancelled.
        notificationID = intent.getIntExtra("notificationID", 2001);
        // A logged-out user has to sign in again before the task can be shown.

        if (getUserAccessRelatedPreferences().getBoolean("isUserLogout", false)) {
            // Sign-in is requested for the task read above, so the task extra is read before this
            // check.
            requestUserAuthenticationFromTaskReminder(task);
            finish();
        }

        // finish() does not return from this method, so the notification is cancelled on both
        // paths.
        mNM.cancel(notificationID);
    }

    private void updateDocumentsForTaskCount(){
        findViewById(R.id.taskDocumentsInfoLine).setVisibility(View.GONE);
        findViewById(R.id.wpDocumentsInfoLine).setVisibility(View.GONE);
    }

    private void updateNotebookTopicsCount() {
        // This requires task to be a V832Task; any other type throws ClassCastException. When
        // there are no notes, both count rows are hidden and the count text is left as it was.
        final int numberOfNoteBooks = ((V832Task) task).getTaskNotes().size();
        final TextView noteBookToipicCountTextView = findViewById(R.id.notebookTopicsCount);

        if (numberOfNoteBooks == 0) {
            findViewById(R.id.taskNotesNotebookTopicsCountIncomplete).setVisibility(View.GONE);
            findViewById(R.id.taskNotesNotebookTopicsCountComplete).setVisibility(View.GONE);
        } else {
            findViewById(R.id.taskNotesNotebookTopicsCountIncomplete).setVisibility(View.VISIBLE);
            findViewById(R.id.taskNotesNotebookTopicsCountComplete).setVisibility(View.VISIBLE);
            noteBookToipicCountTextView.setText("" + numberOfNoteBooks);
        }
    }


    private void updateRelatedTasksCount(){
        findViewById(R.id.relatedActivitiesCountLine).setVisibility(View.GONE);
        findViewById(R.id.relatedActivitiesInfoLine).setVisibility(View.GONE);

    }

    private void updateTaskNotes(final List<TaskNote> updatedNotes) {
        try {
            ((V832Task) task).setTaskNotes(updatedNotes);
            updateNotebookTopicsCount();
        } finally {
            dismissLoader();
        }
    }

    /**
     * Depending on what info was available in the WebService response, update the
     * current task.
     * @param jsonObject response holding the changed task fields
     */
    private void updatedTaskWithChanges(final JSONObject jsonObject) {
        // One try block covers every field. A JSONException, for example a non-boolean
        // "completed", abandons all the fields after it, and those fields keep their old values. A
        // ParseException in a date skips only that date.
        try {
            // Only update the task instance object with only certain values
            // if they were part of the WS' response object.
            if (jsonObject.has("completed")) {
                task.setCompleted(jsonObject.getBoolean("completed"));
            }
            if (jsonObject.has("started")) {
                task.setStarted(jsonObject.getBoolean("started"));
            }


            if (jsonObject.has("actualStartDate")) {
                try {
                    task.setActualStartDate(sdf.parse(jsonObject.getString("actualStartDate")));
                } catch (ParseException e) {
                    // Ignored.
                }
            }

            if (jsonObject.has("actualFinishDate")) {
                try {
                    task.setActualFinishDate(sdf.parse(jsonObject.getString("actualFinishDate")));
                } catch (ParseException e) {
                    // Ignored.
                }
            }
            if (jsonObject.has("remainingEarlyFinishDate")) {
                try {
                    task.setRemainingEarlyFinishDate(sdf.parse(jsonObject.getString("remainingEarlyFinishDate")));
                } catch (ParseException e) {
                    // Ignored.
                }
            }


            if (jsonObject.has("flagged")) {
                task.setFlagged(jsonObject.getBoolean("flagged"));
            }



                if (jsonObject.has("actualUnits")) {
                    task.setActualUnits(jsonObject.getDouble("actualUnits"));
                }

                if (jsonObject.has("remainingUnits")) {
                    task.setRemainingUnits(jsonObject.getDouble("remainingUnits"));
                }

                if (jsonObject.has("remainingDuration")) {
                    task.setRemainingDuration(jsonObject.getDouble("remainingDuration"));
                }
                if (jsonObject.has("remainingNonLaborUnits")) {
                    task.setRemainingNonLaborUnits(jsonObject.getDouble("remainingNonLaborUnits"));
                }

                if (jsonObject.has("percentComplete")) {
                    task.setPercentComplete(jsonObject.getDouble("percentComplete"));
                }

                if (jsonObject.has("suspendDate")) {
                    try {
                        task.setSuspendDate(sdf.parse(jsonObject.getString("suspendDate")));
                    } catch (ParseException e) {
                        // Ignored.
                    }
                }
                if (jsonObject.has("resumeDate")) {
                    try {
                        task.setResumeDate(sdf.parse(jsonObject.getString("resumeDate")));
                    } catch (ParseException e) {
                        // Ignored.
                    }
                }
                if (jsonObject.has("constraintType")) {
                    task.setConstraintType(jsonObject.getString("constraintType"));
                }
                if (jsonObject.has("constraintDate")) {
                    try {
                        task.setConstraintDate(sdf.parse(jsonObject.getString("constraintDate")));
                    } catch (ParseException e) {
                        // Ignored.
                    }
                }
            } catch (Exception ex) {
                // Ignored.
            }

        }


    public boolean compareResumeDate(){
        try{
            TextView etResumeDateValues = (TextView) findViewById(R.id.etResumeDateValue);
            String ResumeDateValues =etResumeDateValues.getText().toString();
            TextView etSuspendDateValues = (TextView) findViewById(R.id.etSuspendDateValue);
            // Returns true if the suspend text equals the cleared date, or if the resume date is
            // on or before the suspend date. It returns false if resume is later or if either text
            // fails to parse, because the catch falls through to false.
            String SuspendDateValues = etSuspendDateValues.getText().toString();
            Date resumeDateUpdate = new Date(ResumeDateValues);
            Date suspendDateOld = new Date(SuspendDateValues);
            boolean result = false;
            if(SuspendDateValues.equals("01-01-4019")){
                return true;
            }
            if (resumeDateUpdate.getTime() > suspendDateOld.getTime()) {
                result = false;
            } else {
                result = true;
            }
            return result;
        }
        catch(Exception e){
            e.getStackTrace();
        }
        return false;
    }
    public boolean compareSuspendDate(){
        try{
            TextView etResumeDateValues = (TextView) findViewById(R.id.resumeDateValue);
            String ResumeDateValues =etResumeDateValues.getText().toString();
            TextView etSuspendDateValues = (TextView) findViewById(R.id.etSuspendDateValue);
            String SuspendDateValues = etSuspendDateValues.getText().toString();
            // This reads the resume date from resumeDateValue and the suspend date from the edit
            // field. It returns true for the cleared suspend date, or when suspend is on or before
            // resume. Any parse failure returns false.
            Date resumeDateOld = new Date(ResumeDateValues);
            Date suspendDateUpdate =new Date(SuspendDateValues);
            boolean result = false;
            if(SuspendDateValues.equals("01-01-4019")){
                return true;
            }
            if (suspendDateUpdate.getTime() > resumeDateOld.getTime()) {
                result = false;
            } else {
                result = true;
            }
            return result;
        }
        catch(Exception e){
            e.getStackTrace();
        }
        return false;
    }

    public void completeSaving(boolean otherAssignmentsPending){
        if(!otherAssignmentsPending) {
            // The list is restarted with this activity's object id mapped to true, so it can mark
            // the task as updated. This activity then finishes.
            saveLoader.dismiss();
                setResult(RESULT_OK);
                Intent RejectedActivitiesIntent = new Intent(getApplicationContext(),RejectedListActivitiesActivity.class);
                HashMap<Object, Boolean> taskUpdateMap = new HashMap<Object,Boolean>();
                taskUpdateMap.put(task.getActivityObjectId(), true);
                RejectedActivitiesIntent.putExtra("taskUpdateMap",taskUpdateMap);
                startActivity(RejectedActivitiesIntent);
                finish();
        }
        else{
            // With other assignments still pending, the loader stays up and nothing finishes here.
            // Instead the other assignments for this activity are retrieved.
            BaseOtherResourceAssignmentService.getInstance().retrieve(String.valueOf(task.getActivityObjectId()),new OtherAssignmentHandler(this, true));
        }
    }

    public void constraintDateClicked(final View view) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showTime", this.showtime);

        bundle.putSerializable("needClearButton", true);
        // The view stays unclickable while the picker is open so that a second picker cannot be
        // stacked on it. Every callback, including cancel and clear, restores it.
        view.setClickable(false);
        final DateTimePickerFragment dateTimeFragment = new DateTimePickerFragment();

        dateTimeFragment.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {

            @Override
            public void onCancelDialog() {
                view.setClickable(true);
            }


            @Override
            public void onSelectDateTime(final Date date) {
                // Each of the three outcomes updates both the task and the label, and marks the
                // activity dirty, so that the change is saved.
                task.setConstraintDate(date);
                constraintDateValue.setText(dateFormat.format(date));
                markActivityDirty();
                view.setClickable(true);
            }

            @Override
            public void onSelectedToday() {
                final Date date = new Date();

                task.setConstraintDate(date);
                constraintDateValue.setText(dateFormat.format(date));
                markActivityDirty();
                view.setClickable(true);
            }
        });
        dateTimeFragment.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime() {
            @Override
            public void clearDateTime() {
                markActivityDirty();
                Date no_of_days_ago = null;

                try {
                    // A far-future date marks the constraint date as cleared.
                    no_of_days_ago = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
                    task.setConstraintDate(no_of_days_ago);
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }
                isCleared=true;
                constraintDateValue.setText("");
                view.setClickable(true);
            }
        });
        dateTimeFragment.setArguments(bundle);
        dateTimeFragment.show(getSupportFragmentManager(), "DatetimePicker");
    }
    public void finishDateClicked(final View view) {
        final Date date;
        if (task.isCompleted()) {
            date = task.getActualFinishDate();
        } else {
            date = task.getRemainingEarlyFinishDate();
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("showTime", this.showtime);
        if (date != null) {
            bundle.putSerializable("initialDate", date);
        }
        // Clearing is offered only for a completed task, because clearing removes the actual
        // finish and reopens the task.
        final boolean needClearButton = task.isCompleted() && canEnableClearForStart();
        bundle.putBoolean("needClearButton", needClearButton);
        bundle.putInt("titleId", R.string.select_finish_date);
        view.setClickable(false);
        // A completed task edits the actual finish, which must fall between the actual start and
        // now. An open task edits the remaining early finish, which may not come before the finish
        // date. If the finish date is missing, the remaining early start is used instead.
        if (task.isCompleted()) {
            if (task.getActualStartDate() != null) {
                bundle.putSerializable("mindate", task.getActualStartDate());
            }
            bundle.putSerializable("maxdate", new Date());
        } else {
            Date startDate;
            if (task.getFinishDate() != null) {
                startDate = task.getFinishDate();
            } else {
                startDate = task.getRemainingEarlyStartDate();
            }
            bundle.putSerializable("mindate", startDate);
        }
        final DateTimePickerFragment dateTimeFragment = new DateTimePickerFragment();
        dateTimeFragment.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {

            @Override
            public void onCancelDialog() {
                view.setClickable(true);
            }


            @Override
            public void onSelectDateTime(final Date date) {
                // Whether the task is completed decides the target field, just as it did when the
                // initial date was chosen above.
                if (task.isCompleted()) {
                    task.setActualFinishDate(date);
                } else {
                    task.setRemainingEarlyFinishDate(date);
                }
                final TextView textView = (TextView) findViewById(R.id.etActualFinishValue);
                textView.setText(dateFormat.format(date));
                final TextView actualFinishFlag = (TextView) findViewById(R.id.SectionActualFinish);
                actualFinishFlag.setContentDescription(MessageFormat.format((String) getText(R.string.activity_details_date_value_content_description),
                        getText(R.string.label_actual_finish), dateFormat.format(date)));
                markActivityDirty();
                view.setClickable(true);
            }

            @Override
            public void onSelectedToday() {
                final Date date = new Date();

                if (task.isCompleted()) {
                    task.setActualFinishDate(date);
                } else {
                    task.setRemainingEarlyFinishDate(date);
                }
                final TextView textView = (TextView) findViewById(R.id.etActualFinishValue);
                textView.setText(dateFormat.format(date));
                final TextView actualFinishFlag = (TextView) findViewById(R.id.SectionActualFinish);
                actualFinishFlag.setContentDescription(MessageFormat.format((String) getText(R.string.activity_details_date_value_content_description),
                        getText(R.string.label_actual_finish), dateFormat.format(date)));
                markActivityDirty();
                view.setClickable(true);
            }
        });
        dateTimeFragment.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime() {

            @Override
            public void clearDateTime() {
                final TextView finishText = (TextView) findViewById(R.id.etActualFinishValue);
                final TextView finishLabel = (TextView) findViewById(R.id.SectionActualFinish);
                // Clearing turns the task back into an open one. The label switches to remaining
                // finish and the actual finish is set to null, so later edits go to the remaining
                // early finish.
                task.setCompleted(false);
                finishText.setText("");
                finishLabel.setText(R.string.label_remaining_finish);
                // Only assignments keep the finish field editable after clearing.
                if (!task.isAssignment()) {
                    finishText.setEnabled(false);
                }
                // A missing activity type or a finish milestone falls back to the finish date
                // unchanged.
                if (task.getActivityType() == null || "FinishMilestone".equals(task.getActivityType().toString())) {
                    task.setRemainingEarlyFinishDate(task.getFinishDate());
                }
                else {
                    // The remaining finish may not lie before the actual start.
                    final Date start1 = (task.getFinishDate().after(task.getActualStartDate())) ? (task.getFinishDate()) : (task.getActualStartDate());
                    task.setRemainingEarlyFinishDate(new Date(start1.getTime()));
                }
                isEndDateTimeUpdated = true;
                task.setActualFinishDate(null);
                view.setClickable(true);
                markActivityDirty();
            }
        });
        dateTimeFragment.setArguments(bundle);
        dateTimeFragment.show(getSupportFragmentManager(), "DatetimePicker");
    }
}
