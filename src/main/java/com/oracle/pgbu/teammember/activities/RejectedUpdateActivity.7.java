package com.oracle.pgbu.teammember.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.TaskStep;
import com.oracle.pgbu.teammember.model.v832.V832Task;
import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment;
import com.oracle.pgbu.teammember.pickers.DecimalNumberPickerFragment;
import com.oracle.pgbu.teammember.pickers.NumberPickerFragment;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit screen for a task update, with pickers for the suspend date, time left and time spent. Each
 * accepted pick writes into the task and marks the activity dirty.
 */
public class RejectedUpdateActivity extends TeamMemberActivity
        implements AdapterView.OnItemSelectedListener {
    TextView suspendDateValue;
    TextView resumeDateValue;
    TextView percentageComplete;

    private BaseTask task;
    private DateFormat dateFormat;
    private boolean showtime = false;
    private boolean stepsLoaded = false;
    private boolean updateNewActualUnitsAllowed = false;
    /**
     * Last time-spent value entered in buffered mode; the picker starts from it and edits are
     * measured against it.
     */
    private double timeSpentBuffer = 0;
    private V832Task activity;
    private ProjectSetting prjSetting;

    public void suspendDateClicked(final View clickedView) {
        Date startDate = null;
        // The actual start date is both the initial and the minimum date, and both stay null when
        // there is no actual start.
        if (task.getActualStartDate() != null) {
            startDate = task.getActualStartDate();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("showTime", showtime);
        bundle.putSerializable("initialDate", startDate);
        bundle.putSerializable("mindate",startDate);
        bundle.putSerializable("needClearButton",true);
        // The tapped view stays unclickable while the picker is open, so a second tap cannot open
        // another picker. Every callback, including cancel and clear, re-enables it.
        clickedView.setClickable(false);
        DateTimePickerFragment newFragment = new DateTimePickerFragment();
        newFragment.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {
            @Override
            public void onCancelDialog() {
                clickedView.setClickable(true);
            }

            @Override
            public void onSelectDateTime(Date date) {
                task.setSuspendDate(date);
                suspendDateValue.setText(dateFormat.format(date));
                markActivityDirty();
                // The resume date becomes editable only after a suspend date is set; clearing
                // disables it again.
                resumeDateValue.setEnabled(true);
                clickedView.setClickable(true);

            }

            @Override
            public void onSelectedToday() {
                Date todayDate = new Date();
                task.setSuspendDate(todayDate);
                suspendDateValue.setText(dateFormat.format(todayDate));
                markActivityDirty();
                resumeDateValue.setEnabled(true);
                clickedView.setClickable(true);
            }
        });
        newFragment.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime(){

            @Override
            public void clearDateTime() {
                markActivityDirty();
                Date clearDate;
                try {
                    // Clearing stores a fixed far-future date in both suspend and resume instead
                    // of null, while the labels are blanked. After a clear, the stored dates and
                    // the displayed text therefore differ.
                    clearDate = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
                    task.setSuspendDate(clearDate);
                    task.setResumeDate(clearDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                suspendDateValue.setText(" ");
                resumeDateValue.setText(" ");
                resumeDateValue.setEnabled(false);
                clickedView.setClickable(true);
            }
        });
        newFragment.setArguments(bundle);
        newFragment.show(getSupportFragmentManager(), "DatetimePicker");
    }

    public void timeLeftClicked(final View clickedView) {
        Bundle numberBundle = new Bundle();
        numberBundle.putInt("titleId", R.string.ATE_titleTimeLeft);
        numberBundle.putDouble("initialNumber", task.getRemainingUnits());
        numberBundle.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
        // The picker is told the hours-to-days factor so it can show the value in the task's
        // units.
        clickedView.setClickable(false);
        DecimalNumberPickerFragment newFragment = new DecimalNumberPickerFragment();
        newFragment.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {
            @Override
            public void onCancelDialog() {
                clickedView.setClickable(true);
            }

            @Override
            public void onSetNumber(String number) {
                markActivityDirty();
                // The picked string is parsed again for each use below, so task value, label and
                // spoken text all come from the same input.
                task.setRemainingUnits(Double.valueOf(number));
                TextView timeLeftValue = findViewById(R.id.textDetailTimeLeftValue);
                timeLeftValue.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));
                timeLeftValue.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue), getText(R.string.ATE_LabelTimeLeft), CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()))
                        + getText(R.string.ALE_Accessibility_double_tap));
                // The remaining label gets the same spoken description as the time-left value so
                // both read the new figure.
                TextView remainUnitslabel = findViewById(R.id.textDetailRemainingValue);
                remainUnitslabel.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue), getText(R.string.ATE_LabelTimeLeft), CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()))
                        + getText(R.string.ALE_Accessibility_double_tap));
                clickedView.setClickable(true);
            }
        });
        newFragment.setArguments(numberBundle);
        newFragment.show(getSupportFragmentManager(), "numberPicker");
    }

    public void timeSpentClicked(final View clickedView) {
        Bundle numberBundle = new Bundle();
        numberBundle.putInt("titleId", R.string.ACRT_FieldActualUnits);
        numberBundle.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
        numberBundle.putDouble("initialNumber", task.getActualUnits());
        // With buffered entry the whole-number picker is used. It allows negative values and
        // starts from the buffer, and these puts replace the titleId and initialNumber set above.
        if (updateNewActualUnitsAllowed) {
            numberBundle.putInt("titleId", R.string.ATE_titleTimeSpent);
            numberBundle.putBoolean("negativeValueAllowed", updateNewActualUnitsAllowed);
            numberBundle.putDouble("initialNumber", timeSpentBuffer);
            // The lower bound is total actuals minus the buffered entry; for example, actual 10
            // and buffer 4 give 6.
            numberBundle.putDouble("minValueAllowed",task.getActualUnits()-timeSpentBuffer);
            clickedView.setClickable(false);
            NumberPickerFragment newFragment = new NumberPickerFragment();
            newFragment.setSetNumberCancelDialog(
                new NumberPickerFragment.SetNumberCancelDialog() {

                    @Override
                    public void onCancelDialog() {
                        clickedView.setClickable(true);
                    }

                    @Override
                    public void onSetNumber(String number) {
                        markActivityDirty();
                        // In direct entry the picked number replaces total actuals, and remaining
                        // absorbs the change. For example, actual 10, pick 12 and remaining 20
                        // give diff 2 and new remaining 18.
                        double diff = Double.valueOf(number) - task.getActualUnits();
                        double newRemaining = task.getRemainingUnits() - diff;
                        // In buffered entry the number is time spent since the last entry. For
                        // example, buffer 2, pick 5, actual 10 and remaining 20 give diff 3,
                        // actual 13 and remaining 17.
                        if (updateNewActualUnitsAllowed) {
                            diff = Double.valueOf(number) - timeSpentBuffer;
                            double newActualUnits = task.getActualUnits() + diff;
                            newRemaining = task.getRemainingUnits() - diff;
                            TextView actualUnitsValue = findViewById(R.id.textDetailActualUnitsValue);
                            TextView actualUnitsLabel = findViewById(R.id.textDetailActualValue);

                            String actualText;

                            // A negative total is shown and stored as zero. Remaining is still
                            // reduced by the unclamped diff.
                            if (newActualUnits < 0) {
                                actualText = CommonUtilities.getUnitsString(0.0, task.getHoursToDaysFactor());
                                task.setActualUnits(0.0);
                            } else {
                                actualText = CommonUtilities.getUnitsString(newActualUnits, task.getHoursToDaysFactor());
                                task.setActualUnits(newActualUnits);
                            }

                            actualUnitsLabel.setText(actualText);

                            actualUnitsLabel.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue), getText(R.string.PFAE_FieldTotalActuals), actualText)
                                    + getText(R.string.ALE_Accessibility_double_tap));

                            actualUnitsValue.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));

                            actualUnitsValue.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue),
                                    getText(R.string.ATE_titleTimeSpent),
                                    CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()))
                                    + getText(R.string.ALE_Accessibility_double_tap));
                            // The buffer now holds the latest entry, so the next pick applies only
                            // its change from this value and is not added twice.
                            timeSpentBuffer = Double.valueOf(number);
                        } else {
                            task.setActualUnits(Double.valueOf(number));
                            TextView actualUnits = findViewById(R.id.textDetailActualUnitsValue);
                            actualUnits.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));
                            actualUnits.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue), getText(R.string.ATE_titleTimeSpent), CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor())));
                        }
                        // Remaining is never stored below zero, and a completed task always gets
                        // zero regardless of the diff.
                        if (newRemaining <= 0 || task.isCompleted()) {
                            task.setRemainingUnits(0.0);
                        } else {
                            task.setRemainingUnits(newRemaining);
                        }

                        TextView timeLeftValue = findViewById(R.id.textDetailTimeLeftValue);
                        timeLeftValue.setText(CommonUtilities.getUnitsString(task.getRemainingUnits(), task.getHoursToDaysFactor()));
                        timeLeftValue.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue), getText(R.string.ATE_LabelTimeLeft), CommonUtilities.getUnitsString(task.getRemainingUnits(), task.getHoursToDaysFactor()))+ getText(R.string.ALE_Accessibility_double_tap));

                        clickedView.setClickable(true);

                    }
                });
            newFragment.setArguments(numberBundle);
            newFragment.show(getSupportFragmentManager(), "numberPicker");
        } else {
            clickedView.setClickable(false);
            DecimalNumberPickerFragment newFragment = new DecimalNumberPickerFragment();
            newFragment.setSetNumberCancelDialog(
                    new DecimalNumberPickerFragment.SetNumberCancelDialog() {

                        @Override
                        public void onCancelDialog() {
                            clickedView.setClickable(true);
                        }

                        @Override
                        public void onSetNumber(String number) {
                            markActivityDirty();
                            double diff = Double.valueOf(number) - task.getActualUnits();
                            double newRemaining = task.getRemainingUnits() - diff;
                            if (updateNewActualUnitsAllowed) {
                                diff = Double.valueOf(number) - timeSpentBuffer;
                                double newActualUnits = task.getActualUnits() + diff;
                                newRemaining = task.getRemainingUnits() - diff;
                                TextView actualUnitsValue = findViewById(R.id.textDetailActualUnitsValue);
                                TextView actualUnitsLabel = findViewById(R.id.textDetailActualValue);

                                String actualText;

                                if (newActualUnits < 0) {
                                    actualText = CommonUtilities.getUnitsString(0.0, task.getHoursToDaysFactor());
                                    task.setActualUnits(0.0);
                                } else {
                                    actualText = CommonUtilities.getUnitsString(newActualUnits, task.getHoursToDaysFactor());
                                    task.setActualUnits(newActualUnits);
                                }

                                actualUnitsLabel.setText(actualText);
                                actualUnitsLabel.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue), getText(R.string.PFAE_FieldTotalActuals), actualText)
                                        + getText(R.string.ALE_Accessibility_double_tap));
                                actualUnitsValue.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));

                                actualUnitsValue.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue),
                                        getText(R.string.ATE_titleTimeSpent),
                                        CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()))
                                        + getText(R.string.ALE_Accessibility_double_tap));
                                timeSpentBuffer = Double.valueOf(number);

                            } else {
                                task.setActualUnits(Double.valueOf(number));
                                TextView actualUnits = findViewById(R.id.textDetailActualUnitsValue);
                                actualUnits.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));
                                actualUnits.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue), getText(R.string.ATE_titleTimeSpent), CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor())));
                            }
                            if (newRemaining <= 0 || task.isCompleted()) {
                                task.setRemainingUnits(0.0);
                            } else {
                                task.setRemainingUnits(newRemaining);
                            }

                            TextView timeLeftValue = findViewById(R.id.textDetailTimeLeftValue);
                            timeLeftValue.setText(CommonUtilities.getUnitsString(task.getRemainingUnits(), task.getHoursToDaysFactor()));
                            timeLeftValue.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue), getText(R.string.ATE_LabelTimeLeft), CommonUtilities.getUnitsString(task.getRemainingUnits(), task.getHoursToDaysFactor()))+ getText(R.string.ALE_Accessibility_double_tap));

                            clickedView.setClickable(true);

                        }
                    });
            newFragment.setArguments(numberBundle);
            newFragment.show(getSupportFragmentManager(), "numberPicker");
        }
    }

    /**
     * Parses a JSON array of steps and replaces the task's steps with it, then updates the
     * percent-complete control and dismisses the loader.
     */
    protected void updateSteps(String result) {
        try {
            JSONArray jsonSteps = new JSONArray(result);
            // Existing steps are cleared first so a reload does not add duplicates.
            task.clearSteps();

            // In demo mode the array holds one object per activity. Only the entry whose
            // activityObjectId equals this task's id has its steps used.
            if (isDemoModeLogin()) {
                for (int j = 0; j < jsonSteps.length(); j++) {
                    JSONObject activity = jsonSteps.getJSONObject(j);
                    if (activity.has("activityObjectId") && activity.getLong("activityObjectId") == task.getActivityObjectId()) {

                        JSONArray steps = activity.getJSONArray("steps");
                        for (int i = 0; i < steps.length(); i++) {
                            TaskStep step = new TaskStep(steps.getJSONObject(i));
                            task.addStep(step);
                        }
                        // The original-steps set is a read-only wrapper over the task's step set.
                        task.setOriginalSteps(Collections.unmodifiableSet(task.getSteps()));
                        updateStepsCount();
                    }
                }

            } else if (jsonSteps.length() > 0){
                for (int i = 0; i < jsonSteps.length(); i++) {
                    TaskStep step = new TaskStep(jsonSteps.getJSONObject(i));
                    task.addStep(step);
                    // Original steps are set only when some step's review status is Rejected,
                    // compared case-insensitively; a null status is skipped.
                    if (step.getStepReviewStatus() != null
                            && "Rejected".equalsIgnoreCase(step.getStepReviewStatus())) {
                        task.setOriginalSteps(Collections.unmodifiableSet(task.getSteps()));
                    }
                }
                if (task.getOriginalSteps().size() == 0) {
                    findViewById(R.id.steplayout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.steplayout).setVisibility(View.GONE);
                    updateStepsCount();
                }
            }

        } catch (JSONException e) {
            (new StringBuilder()).append("Error while loading Steps for Task ").append(task.getActivityName());
        } finally {
            // This block runs even when parsing fails. Percent complete is locked when the project
            // derives it from steps, the task has steps, and the type is Physical. The spoken text
            // then omits the double-tap hint.
            if (percentageComplete != null && prjSetting != null && prjSetting.activityPercentCompleteBasedOnActivitySteps() && !task.getSteps().isEmpty() && task.getPercentCompleteType() == BaseTask.PercentCompleteType.Physical) {
                percentageComplete.setEnabled(false);
                // Percent complete is held as a fraction, so 0.25 is announced as 25.
                percentageComplete.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_percentComplete),
                        (double) task.getPercentComplete() * 100));
            } else {
                if (percentageComplete != null)
                    percentageComplete.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_percentComplete),
                        (double) task.getPercentComplete() * 100) + getText(R.string.ALE_Accessibility_double_tap));
            }
            // Steps count as loaded and the loader is dismissed on both success and failure.
            stepsLoaded = true;
            dismissLoader();
        }
    }

}
