package com.oracle.pgbu.teammember.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.TaskCode;
import com.oracle.pgbu.teammember.model.TaskUDF;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.model.v1610.V1610FeatureManager;
import com.oracle.pgbu.teammember.model.v832.V832FeatureManager;
import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment;
import com.oracle.pgbu.teammember.pickers.DecimalNumberPickerFragment;
import com.oracle.pgbu.teammember.pickers.DoubleNumberPickerFragment;
import com.oracle.pgbu.teammember.pickers.NumberPickerFragment;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.NetworkUtils;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;
import com.oracle.pgbu.teammember.utils.TaskConstants;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This is an Activity class that corresponds to the screen used to resubmit a
 * rejected activity.
 */

public class RejectedUpdateActivity extends TeamMemberActivity implements AdapterView.OnItemSelectedListener {

    TextView constraintDateValue;

    Spinner constraintTypeValue;

    private DateFormat dateFormat;

    private ArrayList<LinearLayout> layouts;

    private Button markInProgressButton;

    /**
     * Values waiting to be sent. When non-null, they are written over the matching field in
     * drawActivity.
     */
    private String pendingActualLaborUnits;

    private String pendingActualNonLaborUnits;

    private String pendingActualUnits;

    private String pendingExpectedFinish;

    private String pendingPercentComplete;

    private String pendingRemainingDuration;

    private String pendingRemainingLaborUnits;

    private String pendingRemainingNonLaborUnits;

    private String pendingRemainingUnits;

    private ProjectSetting prjSetting;

    private LinearLayout remainingDurationlayout;

    private Button resubmitButton;

    private EditText resubmitComments;

    TextView resumeDateValue;

    TextView suspendDateValue;

    private BaseTask task;

    private LinearLayout timeLeftLayout;

    private LinearLayout timespentLayout;

    /**
     * Fields updatable on the assignment. A null list hides none of the assignment rows.
     */
    private List<String> assignmentFields = new ArrayList<>();

    /**
     * Fields updatable as owner. Position i is shown in layouts.get(i).
     */
    private List<String> ownerFields = new ArrayList<>();

    /**
     * Passed to the expected-finish picker as its showTime argument.
     */
    private boolean showtime = false;

    private boolean isLockedProject = false;

    /**
     * When true, actual units are entered as an amount to add rather than as a new total.
     */
    private boolean updateNewActualUnitsAllowed = false;

    // Buffers for the actual labor and non-labor units entered in the add pickers
    private double timeSpentLaborBuffer = 0.0;

    private double timeSpentNonLaborBuffer = 0.0;

    TextView percentageComplete;

    /**
     * Unboxed only for assignments when timesheet access is on.
     */
    private Boolean resourcesCanEditAsgnmtPctCmp;

    /**
     * Attached to the constraint-type spinner only when the task has an activity type.
     */
    ArrayAdapter adapter;

    /**
     * Builds the rejected-activity screen from task. dateFormat, ownerFields and assignmentFields
     * must be set before it runs, and prjSetting as well for non-assignments. It is written so
     * that a second call does not insert the add-units view twice.
     */
    private void drawActivity() {
        String status;

        timeLeftLayout = (LinearLayout) findViewById(2131297776);
        timespentLayout = (LinearLayout) findViewById(2131297789);
        remainingDurationlayout = (LinearLayout) findViewById(2131297426);
        LinearLayout startDateRow = (LinearLayout) findViewById(2131297632);
        LinearLayout finishDateRow = (LinearLayout) findViewById(2131296911);
        LinearLayout timespentEditLayout = (LinearLayout) findViewById(2131297836);
        resubmitButton = (Button) findViewById(2131297450);
        markInProgressButton = (Button) findViewById(2131297086);
        resubmitComments = (EditText) findViewById(2131297451);
        LinearLayout suspendLayout = (LinearLayout) findViewById(2131297698);
        LinearLayout resumeLayout = (LinearLayout) findViewById(2131297456);
        LinearLayout constraintDateLayout = (LinearLayout) findViewById(2131296698);
        LinearLayout constraintTypeLayout = (LinearLayout) findViewById(2131296703);

        TextView startDateValue = (TextView) findViewById(2131297644);
        TextView finishDateValue = (TextView) findViewById(2131296913);
        TextView actualUnitsValue = (TextView) findViewById(2131297790);
        TextView remainingUnitsValue = (TextView) findViewById(2131297779);
        TextView remainingDurationValue = (TextView) findViewById(2131297425);
        TextView actualUnitsDetailValue = (TextView) findViewById(2131297838);
        TextView actualUnitsLabelValue = (TextView) findViewById(2131297786);
        TextView statusValue = (TextView) findViewById(2131297658);
        suspendDateValue = (TextView) findViewById(2131297699);
        resumeDateValue = (TextView) findViewById(2131297457);
        constraintDateValue = (TextView) findViewById(2131296699);
        constraintTypeValue = (Spinner) findViewById(2131296704);

        // The constraint types offered depend on the activity type
        if (task.getActivityType() != null) {
            String activityType = task.getActivityType().toString();
            switch (activityType) {
                case "ResourceDependent":
                case "TaskDependent":
                    adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                            getResources().getStringArray(2130903049));
                    break;
                case "FinishMilestone":
                    adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                            getResources().getStringArray(2130903047));
                    break;
                case "StartMilestone":
                    adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                            getResources().getStringArray(2130903048));
                    break;
                default:
                    adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new ArrayList<String>());
                    break;
            }
            constraintTypeValue.setAdapter(adapter);
            constraintTypeValue.setOnItemSelectedListener(this);
        }

        boolean isCompleted = task.isCompleted();

        boolean isStarted = task.isStarted();

        // Timesheet access comes from the shared preferences file and defaults to false when the
        // key was never written.
        boolean hasTimeSheetAccess = TeamMemberApplication.getAppContext()
                .getSharedPreferences("version.info", Context.MODE_PRIVATE)
                .getBoolean("hasTimeSheetAccess", false);

        // A completed task is treated as started as well, so the started-only rows and dates below
        // also apply to it.
        if (isCompleted) {
            isStarted = true;
        }

        String activityType;
        if (task.getActivityType() != null) {
            activityType = task.getActivityType().name();
        } else {
            activityType = "";
        }

        if (task.isCompleted()) {
            status = getText(2131755256).toString();
        } else if (!task.isCompleted() && task.isStarted()) {
            status = getText(2131755880).toString();
        } else {
            status = getText(2131755883).toString();
        }
        statusValue.setText(status);
        statusValue.setEnabled(false);
        statusValue.setContentDescription(MessageFormat.format((String) getText(2131755049),
                getText(2131755882).toString(), status));

        // Count rejected activity codes and UDFs
        TextView activityCodeValue = (TextView) findViewById(2131296657);

        // Codes and UDFs count as rejected when their review status is "Rejected", compared
        // ignoring case.
        int rejectCount = 0;
        for (TaskCode taskCode : task.getTaskCodes()) {
            if ("Rejected".equalsIgnoreCase(taskCode.getCodeReviewStatus())) {
                rejectCount += 1;
            }
        }

        for (TaskUDF taskUdf : task.getTaskUdfs()) {
            if ("Rejected".equalsIgnoreCase(taskUdf.getUdfReviewStatus())) {
                rejectCount += 1;
            }
        }

        // With nothing rejected, the total of project codes and UDFs is shown instead, and the
        // rows are hidden when that total is zero. Any rejection forces the rows visible with the
        // rejected count.
        if (rejectCount == 0) {
            if (task.getProjectCodes() != null && task.getProjectUdfs() != null) {
                activityCodeValue.setText(String.valueOf(task.getProjectCodes().size() + task.getProjectUdfs().size()));
                if (task.getProjectCodes().size() + task.getProjectUdfs().size() == 0) {
                    findViewById(2131296655).setVisibility(View.GONE);
                    findViewById(2131296656).setVisibility(View.GONE);
                }
            }
        } else {
            activityCodeValue.setText(String.valueOf(rejectCount));
            findViewById(2131296655).setVisibility(View.VISIBLE);
            findViewById(2131296656).setVisibility(View.VISIBLE);
        }

        TextView activityIdName = (TextView) findViewById(2131296393);

        StringBuilder contentDescription = new StringBuilder();

        SharedPreferences sharedPref = TeamMemberApplication.getAppContext()
                .getSharedPreferences("version.info", Context.MODE_PRIVATE);

        String activityIdNameString;
        // If activity id setting is checked, display activity id and name
        if (ServerVersionInfo.isServerVersionAbove22And7() ? sharedPref.getBoolean("displayActivityId", false)
                : getBaseApplicationSettingsService().displayActivityId()) {
            activityIdNameString = task.getActivityId() + " - " + task.getActivityName();
            contentDescription.append(MessageFormat.format((String) getText(2131755075),
                    task.getActivityId(), task.getActivityName()));
        } else {
            activityIdNameString = task.getActivityName();

            contentDescription.append(MessageFormat.format((String) getText(2131755074), task.getActivityName()));
        }
        activityIdName.setText(activityIdNameString);

        TextView wbs = (TextView) findViewById(2131297916);
        wbs.setText(task.getWbsName());
        contentDescription.append(",");
        contentDescription.append(MessageFormat.format((String) getText(2131756034), task.getWbsName()));

        TextView projectValue = (TextView) findViewById(2131297367);

        String projectNameId;
        // If the project id is to be shown and the server supports it, display project id and name.
        // Else, display only the project name.
        BaseApplicationSettingService appSettings = (BaseApplicationSettingService) TeamMemberApplication
                .getAppFactory().getApplicationSettingsService();
        // The project id is shown only when the display setting is on and the server supports the
        // project-id feature.
        if ((ServerVersionInfo.isServerVersionAbove22And7() ? sharedPref.getBoolean("displayProjectId", false)
                : getBaseApplicationSettingsService().displayProjectId())
                && getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
            projectNameId = task.getProjectId() + " - " + task.getProjectName();
            projectValue.setText(projectNameId);

            contentDescription.append(MessageFormat.format((String) getText(2131755720), task.getProjectId(),
                    task.getProjectName()));
        } else {
            projectNameId = task.getProjectName();
            projectValue.setText(projectNameId);

            contentDescription.append(",");
            contentDescription.append((String) getText(2131755721));
            contentDescription.append(task.getProjectName());
        }

        if (task.isFlagged()) {
            contentDescription.append(",");
            contentDescription.append((String) getText(2131755854));
        }

        contentDescription.append(",");
        contentDescription.append(((TextView) findViewById(2131297398)).getText().toString());

        String startDateString;
        String startDateDescription;

        TextView startDateLabelValue = (TextView) findViewById(2131297642);
        // A started task shows its actual start. An unstarted one shows its planned start date
        // under a different label.
        if (isStarted) {
            if (task.getActualStartDate() != null) {
                Date startDate = task.getActualStartDate();
                startDateString = getText(2131755866).toString();
                String startDateValueString = dateFormat.format(startDate);
                startDateValue.setText(startDateValueString);
                startDateDescription = MessageFormat.format((String) getText(2131755054),
                        startDateString, startDateValueString);
            } else {
                startDateValue.setText("");
                startDateDescription = null;
                startDateString = null;
            }

            // When a suspend date exists, a value that formats as "Jan-01-4019" is shown as a
            // blank rather than the date.
            if (task.getSuspendDate() != null && !task.getSuspendDate().equals("Jan-01-4019")) {
                Date suspendedDate = task.getSuspendDate();
                String suspendedDateString = dateFormat.format(suspendedDate);
                if (suspendedDateString.equals("Jan-01-4019")) {
                    suspendDateValue.setText(" ");
                } else {
                    suspendDateValue.setText(suspendedDateString);
                }
            } else {
                suspendLayout.setVisibility(View.GONE);
            }

            if (task.getResumeDate() != null && !dateFormat.format(task.getResumeDate()).equals("Jan-01-4019")) {
                Date resumeDate = task.getResumeDate();
                String resumedDateString = dateFormat.format(resumeDate);
                if (resumedDateString.equals("Jan-01-4019")) {
                    resumeDateValue.setText(" ");
                } else {
                    resumeDateValue.setText(resumedDateString);
                }
            } else {
                suspendLayout.setVisibility(View.GONE);
            }

        } else if (task.getStartDate() != null) {
            Date startDate = task.getStartDate();
            startDateLabelValue.setText(2131755857);
            startDateString = getText(2131755857).toString();
            String startDateValueString = dateFormat.format(startDate);
            startDateValue.setText(startDateValueString);

            startDateDescription = MessageFormat.format((String) getText(2131755049),
                    getText(2131755856).toString(), startDateValueString);
        } else {
            startDateValue.setText("");
            startDateDescription = null;
            startDateString = null;
        }

        // Team member assignments have no constraint type
        if (!task.isAssignment()) {
            if (task.getConstraintType() != null) {
                // Only non-assignments set a constraint selection. Without a constraint type, the
                // first entry is selected.
                constraintTypeValue.setSelection(getSelectedItem(task.getConstraintType()));
            } else {
                constraintTypeValue.setSelection(0);
            }
        }

        // A constraint date is shown only for servers above 21.2. A value that formats as
        // "Jan-01-4019" counts as no date and leaves the field disabled.
        if (task.getConstraintDate() != null && !dateFormat.format(task.getConstraintDate()).equals("Jan-01-4019")
                && ServerVersionInfo.isServerVersionAbove21And2()) {
            Date constraintDate = task.getConstraintDate();
            String constraintDateStr = dateFormat.format(constraintDate);
            if (constraintDateStr.equals("Jan-01-4019")) {
                constraintDateValue.setText(" ");
                //Disable view
                constraintDateValue.setEnabled(false);
            } else {
                constraintDateValue.setText(constraintDateStr);
                //Enabling view
                constraintDateValue.setEnabled(true);
            }
        } else {
            constraintDateValue.setText(" ");
            //Disable view
            constraintDateValue.setEnabled(false);
        }

        startDateLabelValue.setContentDescription(startDateString);
        startDateValue.setContentDescription(startDateDescription + getText(2131755324));

        String finishDateString;
        String finishDateDescription;

        TextView finishDateLabelValue = (TextView) findViewById(2131296909);

        // A completed task shows its actual finish. Otherwise the remaining early finish is shown,
        // and the label is still set when that date is missing.
        if (isCompleted) {
            if (task.getActualFinishDate() != null) {
                Date finishDate = task.getActualFinishDate();
                finishDateString = getText(2131755404).toString();
                String finishDateValueString = String.valueOf(dateFormat.format(finishDate));
                finishDateValue.setText(finishDateValueString);
                finishDateDescription = MessageFormat.format((String) getText(2131755054),
                        finishDateString, finishDateValueString);
            } else {
                finishDateValue.setText("");
                finishDateDescription = null;
                finishDateString = null;
            }
        } else if (task.getRemainingEarlyFinishDate() != null) {
            Date finishDate = task.getRemainingEarlyFinishDate();
            finishDateString = getText(2131755395).toString();
            String finishDateValueString = String.valueOf(dateFormat.format(finishDate));
            finishDateValue.setText(finishDateValueString);

            finishDateDescription = MessageFormat.format((String) getText(2131755049),
                    getText(2131755394).toString(), finishDateValueString);
        } else {
            finishDateValue.setText("");
            finishDateString = getText(2131755395).toString();
            finishDateDescription = null;
        }

        finishDateLabelValue.setText(finishDateString);

        finishDateValue.setContentDescription(finishDateDescription + getText(2131755324));

        String timeSpentString;

        // In add mode the main actual-units field shows the amount being added, starting at zero,
        // and the detail field shows the existing total. Otherwise only the total is shown, and
        // the add layout is hidden.
        if (updateNewActualUnitsAllowed) {
            actualUnitsValue.setText(CommonUtilities.getUnitsString(0.0,
                    task.getHoursToDaysFactor().doubleValue()));
            actualUnitsDetailValue.setText(CommonUtilities.getUnitsString(
                    task.getActualUnits().doubleValue(),
                    task.getHoursToDaysFactor().doubleValue()));
            timeSpentString = null;
        } else {
            timeSpentString = CommonUtilities.getUnitsString(task.getActualUnits(),
                    task.getHoursToDaysFactor());
            timespentEditLayout.setVisibility(View.GONE);
        }

        TextView timeSpentLabelValue = (TextView) findViewById(2131297834);
        if (isStarted) {
            timeSpentLabelValue.setContentDescription(MessageFormat.format(
                    (String) getText(2131755053),
                    getText(2131755971), timeSpentString));
        }
        actualUnitsValue.setText(timeSpentString);

        if (pendingActualUnits != null) {
            ((TextView) findViewById(2131297787)).setText(pendingActualUnits);
        }

        String remainingUnitString = CommonUtilities.getUnitsString(task.getRemainingUnits(),
                task.getHoursToDaysFactor());
        String remainingDurationString = CommonUtilities.getUnitsString(task.getRemainingDuration(),
                task.getHoursToDaysFactor());

        remainingUnitsValue.setText(remainingUnitString);
        remainingDurationValue.setText(remainingDurationString);

        // A start milestone keeps its start label in step with completion: the actual-start text
        // when completed, the planned-start text otherwise.
        if ("StartMilestone".equals(activityType)) {
            if (isCompleted) {
                startDateLabelValue.setText(2131755866);
            } else {
                startDateLabelValue.setText(2131755857);
            }
        }

        // Hide appropriate fields for milestones
        if ("StartMilestone".equals(activityType)) {
            timeLeftLayout.setVisibility(View.GONE);
            remainingDurationlayout.setVisibility(View.GONE);
            finishDateRow.setVisibility(View.GONE);
            timespentLayout.setVisibility(View.GONE);
            timespentEditLayout.setVisibility(View.GONE);

        } else if ("FinishMilestone".equals(activityType)) {
            timeLeftLayout.setVisibility(View.GONE);
            remainingDurationlayout.setVisibility(View.GONE);
            startDateRow.setVisibility(View.GONE);
            timespentLayout.setVisibility(View.GONE);
            timespentEditLayout.setVisibility(View.GONE);

        }

        actualUnitsValue.setContentDescription(MessageFormat.format((String) getText(2131755053),
                getText(2131755931), timeSpentString)
                + (String) getText(2131755324));

        remainingDurationValue.setContentDescription(MessageFormat.format(
                (String) getText(2131755053),
                getText(2131755749), remainingDurationString)
                + (String) getText(2131755324));
        remainingUnitsValue.setContentDescription(MessageFormat.format(
                (String) getText(2131755053),
                getText(2131755928), remainingUnitString)
                + (String) getText(2131755324));

        if (pendingRemainingUnits != null) {
            ((TextView) findViewById(2131297773)).setText(pendingRemainingUnits);
        }

        if (pendingRemainingDuration != null) {
            ((TextView) findViewById(2131297423)).setText(pendingRemainingDuration);
        }

        // disable or enable fields based on assignment or non-assignment
        if (task.isAssignment()) {
            ImageView desc = (ImageView) findViewById(2131296388);
            desc.setImageResource(2131230836);
            // For assignments, rows are hidden only when assignmentFields is non-null and leaves
            // out the matching field. A null list hides nothing here.
            if ((assignmentFields != null) && (!assignmentFields.contains("REMAINING_UNITS"))) {
                timeLeftLayout.setVisibility(View.GONE);
            }
            if ((assignmentFields != null) && (!assignmentFields.contains("ACTUAL_UNITS"))) {
                timespentLayout.setVisibility(View.GONE);
                timespentEditLayout.setVisibility(View.GONE);
            } else {
                if (!updateNewActualUnitsAllowed) {
                    actualUnitsLabelValue.setText(2131755971);
                    actualUnitsValue.setContentDescription(MessageFormat.format(
                            (String) getText(2131755053),
                            getText(2131755971), timeSpentString)
                            + (String) getText(2131755324));
                } else {
                    actualUnitsValue.setText(CommonUtilities.getUnitsString(0.0,
                            task.getHoursToDaysFactor().doubleValue()));
                }
                if (pendingActualLaborUnits != null) {
                    ((TextView) findViewById(2131297787)).setText(pendingActualLaborUnits);
                }
            }
            if ((assignmentFields != null) && (!assignmentFields.contains("REMAINING_DURATION"))) {
                remainingDurationlayout.setVisibility(View.GONE);
            }
            // Suspend, resume and constraint rows are hidden for assignments
            suspendLayout.setVisibility(View.GONE);
            resumeLayout.setVisibility(View.GONE);
            constraintDateLayout.setVisibility(View.GONE);
            constraintTypeLayout.setVisibility(View.GONE);
        } else {
            // Suspend and resume dates are read-only for completed activities
            if (task.isCompleted() && ServerVersionInfo.isServerVersion21()) {
                if (task.getSuspendDate() != null && !dateFormat.format(task.getSuspendDate()).equals("Jan-01-4019")) {
                    //Disable view
                    suspendDateValue.setEnabled(false);
                } else {
                    suspendLayout.setVisibility(View.GONE);
                }

                if (task.getResumeDate() != null && !dateFormat.format(task.getResumeDate()).equals("Jan-01-4019")) {
                    //Disable view
                    resumeDateValue.setEnabled(false);
                } else {
                    resumeLayout.setVisibility(View.GONE);
                }
            } else if (ServerVersionInfo.isServerVersion21()) {

                suspendLayout.setVisibility(View.VISIBLE);
                resumeLayout.setVisibility(View.VISIBLE);
                if (task.getSuspendDate() == null || dateFormat.format(task.getSuspendDate()).equals("Jan-01-4019")) {
                    suspendLayout.setVisibility(View.GONE);
                }

                if (task.getResumeDate() == null || dateFormat.format(task.getResumeDate()).equals("Jan-01-4019")) {
                    resumeLayout.setVisibility(View.GONE);
                }

            } else {
                suspendLayout.setVisibility(View.GONE);
                resumeLayout.setVisibility(View.GONE);
            }

            // Level-of-effort and WBS summary activities never show constraint rows.
            if (task.getActivityType() != null && (task.getActivityType().toString().equals("LevelOfEffort")
                    || task.getActivityType().toString().equals("WBSSummary"))) {
                constraintTypeLayout.setVisibility(View.GONE);
                constraintDateLayout.setVisibility(View.GONE);
            } else if (task.isCompleted() && ServerVersionInfo.isServerVersionAbove21And2()) {
                if (task.getConstraintDate() != null && !dateFormat.format(task.getConstraintDate()).equals("Jan-01-4019")) {
                    //Disable view
                    constraintDateValue.setEnabled(false);
                } else {
                    constraintDateLayout.setVisibility(View.GONE);
                }

                // A completed activity keeps its constraint type visible but read-only. The row is
                // hidden when the type is null or empty.
                if (task.getConstraintType() != null && !task.getConstraintType().equals("")) {
                    //Disable view
                    constraintTypeValue.setEnabled(false);
                } else {
                    constraintTypeLayout.setVisibility(View.GONE);
                }
            } else if (ServerVersionInfo.isServerVersionAbove21And2()) {
                constraintDateLayout.setVisibility(View.VISIBLE);
                constraintTypeLayout.setVisibility(View.VISIBLE);

                if (task.getConstraintDate() == null || dateFormat.format(task.getConstraintDate()).equals("Jan-01-4019")) {
                    constraintDateValue.setText("");
                }

                if (task.getConstraintType() == null || task.getConstraintType().equals("")) {
                    constraintTypeLayout.setVisibility(View.GONE);
                }

            } else {
                constraintDateLayout.setVisibility(View.GONE);
                constraintTypeLayout.setVisibility(View.GONE);
            }

            // The add-units row is hidden for non-assignments before the owner loop, which may
            // show it again if it is paired with a field.
            timespentEditLayout.setVisibility(View.GONE);

            // The row order here is the position order used by ownerFields and by every
            // remaining-units refresh; changing it remaps fields to different rows. The list is
            // built only for non-assignments.
            layouts = new ArrayList<>();
            layouts.add(timespentLayout);
            layouts.add(timespentEditLayout);
            layouts.add(timeLeftLayout);
            layouts.add(remainingDurationlayout);

            // The finish date field is enabled only for completed non-assignments. The locked or
            // not-started check further down can disable it again.
            if (isCompleted) {

                finishDateValue.setEnabled(true);

            } else {

                finishDateValue.setEnabled(false);
            }

            // Update rows are paired by position: ownerFields.get(i) is shown in layouts.get(i).
            // The order of ownerFields therefore decides which row shows which field. Positions
            // past the four rows get a null row, and their view updates are skipped.
            for (int i = 0; i < ownerFields.size(); i++) {

                LinearLayout updateLayout = null;

                if (i < layouts.size()) {
                    updateLayout = layouts.get(i);
                }

                if (updateLayout != null) {
                    // Every paired row is made visible first, and the field-specific checks below
                    // may hide it again. This also shows timespentEditLayout again when it sits at
                    // the second position.
                    updateLayout.setVisibility(View.VISIBLE);
                }
                if ("PERCENT_COMPLETE".equals(ownerFields.get(i))) {
                    if (updateLayout != null && !isStarted || isCompleted) {
                        updateLayout.setVisibility(View.GONE);
                    }

                    if (updateLayout != null) {
                        percentageComplete = (TextView) updateLayout.getChildAt(2);
                        ((TextView) updateLayout.getChildAt(0)).setText(2131755687);
                    }
                    // Percent complete is held as a fraction and shown times 100 with at most two
                    // decimals. US symbols force '.' as the separator in any locale: 0.4567 shows
                    // as "45.67", and 0.5 as "50".
                    double formPercentComplete = task.getPercentComplete() * 100.0;
                    NumberFormat formatter = new DecimalFormat("##.##", new DecimalFormatSymbols(
                            Locale.US));
                    String formattedPctComplete = formatter.format(formPercentComplete);

                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(2)).setText(formattedPctComplete + "%");
                    }

                    // percent complete is read-only when it is based on the activity steps
                    if (prjSetting != null &&
                            prjSetting.activityPercentCompleteBasedOnActivitySteps()) {
                        if (!task.getSteps().isEmpty()
                                && task.getPercentCompleteType() == BaseTask.PercentCompleteType.Physical) {
                            percentageComplete.setEnabled(false);
                            percentageComplete.setContentDescription(MessageFormat.format(
                                    (String) getText(2131755689),
                                    task.getPercentComplete().doubleValue() * 100.0));
                        } else {
                            percentageComplete.setEnabled(true);
                            percentageComplete.setContentDescription(MessageFormat.format(
                                    (String) getText(2131755689),
                                    task.getPercentComplete().doubleValue() * 100.0)
                                    + (String) getText(2131755324));
                        }
                    } else {
                        percentageComplete.setEnabled(true);
                        percentageComplete.setContentDescription(MessageFormat.format(
                                (String) getText(2131755689),
                                task.getPercentComplete().doubleValue() * 100.0)
                                + (String) getText(2131755324));
                    }

                    final LinearLayout pctCompleteLayout = updateLayout;

                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(2)).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Bundle args = new Bundle();
                                args.putInt("titleId", 2131755829);
                                // The picker starts from the stored fraction times 100 and is
                                // limited to whole values from 0 to 100.
                                args.putString("initialDouble", String.valueOf(task.getPercentComplete()
                                        .doubleValue() * 100.0));
                                args.putInt("minInteger", 0);
                                args.putInt("maxInteger", 100);
                                // The tapped field stays unclickable while the picker is open, so
                                // a second tap cannot open another picker. Every set, select,
                                // clear and cancel callback makes it clickable again.
                                view.setClickable(false);
                                DoubleNumberPickerFragment numberPickerFragment = new DoubleNumberPickerFragment();
                                numberPickerFragment
                                        .setSetNumberCancelDialog(new DoubleNumberPickerFragment.SetNumberCancelDialog() {
                                            @Override
                                            public void onSetNumber(String number) {
                                                // The picker hands back a string that must contain a
                                                // '.': the digits before it are the whole percent,
                                                // and the digits after it are an index into
                                                // TaskConstants.doubleArray rather than a literal
                                                // fraction. The text at that index becomes the
                                                // decimal part. "100" is kept without a fraction so
                                                // the value cannot be rebuilt past 100.
                                                String[] s = String.valueOf(number).split("\\.");
                                                String intPart = s[0];
                                                String decimalPart = TaskConstants.doubleArray[Integer.valueOf(s[1])];

                                                if ("100".equals(intPart)) {
                                                    number = intPart;
                                                } else {
                                                    number = intPart + "." + decimalPart;
                                                }
                                                NumberFormat formatter = new DecimalFormat("#.####", new DecimalFormatSymbols(
                                                        Locale.US));

                                                // The rebuilt percent is divided by 100 and stored
                                                // as a fraction rounded to four decimals, so a
                                                // rebuilt 45.5 is stored as 0.455 and "100" as 1.0.
                                                // Formatting with US symbols keeps '.' as the
                                                // separator, which Double.valueOf needs to parse the
                                                // result back.
                                                task.setPercentComplete(Double.valueOf(formatter
                                                        .format(Double.valueOf(number).doubleValue() / 100.0)));
                                                TextView updatePctComplete = (TextView) pctCompleteLayout.getChildAt(2);
                                                if ("100".equals(intPart)) {
                                                    updatePctComplete.setText(intPart + "%");
                                                    updatePctComplete.setContentDescription(MessageFormat.format(
                                                            (String) getText(2131755689),
                                                            intPart) + (String) getText(2131755324));
                                                } else {

                                                    // Outside the "100" case the rebuilt number is shown
                                                    // through Double.valueOf, so "45.50" displays as
                                                    // "45.5%".
                                                    updatePctComplete.setText(Double.valueOf(number) + "%");
                                                    updatePctComplete.setContentDescription(MessageFormat.format(
                                                            (String) getText(2131755689),
                                                            number) + (String) getText(2131755324));
                                                }
                                                view.setClickable(true);
                                            }

                                            @Override
                                            public void onCancelDialog() {
                                                view.setClickable(true);
                                            }

                                        });
                                numberPickerFragment.setArguments(args);
                                numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
                            }

                        });
                    }

                    // Values waiting to be sent are written to child 3 of the row, and the row is
                    // forced visible even if it was hidden above.
                    if (pendingPercentComplete != null) {
                        if (updateLayout != null) {
                            updateLayout.setVisibility(View.VISIBLE);
                            ((TextView) updateLayout.getChildAt(3)).setText(pendingPercentComplete);

                        }
                    }

                } else if ("ACTUAL_LABOR_UNITS".equals(ownerFields.get(i))) {
                    // hide this actual labor units layout for finish/start milestones and for not started
                    // activities
                    if (!isStarted || "FinishMilestone".equals(activityType) || "StartMilestone".equals(activityType)) {
                        if (updateLayout != null) {
                            updateLayout.setVisibility(View.GONE);
                        }
                    }
                    if (!updateNewActualUnitsAllowed) {
                        // update the title to Actual Labor Units
                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(0)).setText(2131755087);
                            // update the field to current actual labor units value
                            ((TextView) updateLayout.getChildAt(2)).setText(CommonUtilities.getUnitsString(
                                    task.getActualUnits().doubleValue(),
                                    task.getHoursToDaysFactor().doubleValue()));
                        }
                        String timeSpent = CommonUtilities.getUnitsString(task.getActualUnits(),
                                task.getHoursToDaysFactor());
                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(2)).setContentDescription(MessageFormat.format(
                                    (String) getText(2131755053),
                                    getText(2131755087), timeSpent) + (String) getText(2131755324));
                        }
                        final LinearLayout actualLaborUnitsLayout = updateLayout;

                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(2)).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Bundle args = new Bundle();
                                    args.putInt("titleId", 2131755442);
                                    args.putDouble("initialNumber", task.getActualUnits());
                                    args.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
                                    view.setClickable(false);
                                    DecimalNumberPickerFragment numberPickerFragment = new DecimalNumberPickerFragment();
                                    numberPickerFragment
                                            .setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {
                                                @Override
                                                public void onSetNumber(String number) {
                                                    markActivityDirty();
                                                    // Direct entry replaces the total actual units, and
                                                    // remaining units absorb the difference. With actual
                                                    // 8 and remaining 16, entering 10 gives remaining
                                                    // 14. Entering 30 would give -6, so remaining is set
                                                    // to 0 instead.
                                                    double workChanged = Double.valueOf(number)
                                                            - task.getActualUnits();
                                                    task.setActualUnits(Double.valueOf(number));
                                                    double updatedRemainingUnits = task.getRemainingUnits()
                                                            - workChanged;
                                                    // A completed task always ends with zero remaining
                                                    // units, whatever was entered.
                                                    if (updatedRemainingUnits <= 0 || task.isCompleted()) {
                                                        task.setRemainingUnits(0.0d);
                                                    } else {
                                                        task.setRemainingUnits(updatedRemainingUnits);
                                                    }

                                                    // The remaining-units row is found by the same
                                                    // position rule that pairs ownerFields with layouts.
                                                    // If that field is not an owner field, nothing else
                                                    // is refreshed.
                                                    int remainingIndex = ownerFields.indexOf("REMAINING_LABOR_UNITS");
                                                    if (remainingIndex != -1) {
                                                        ((TextView) layouts.get(remainingIndex).getChildAt(2))
                                                                .setText(CommonUtilities.getUnitsString(
                                                                        task.getRemainingUnits().doubleValue(),
                                                                        task.getHoursToDaysFactor().doubleValue()));
                                                        ((TextView) layouts.get(remainingIndex).getChildAt(2))
                                                                .setContentDescription(MessageFormat.format(
                                                                        (String) getText(2131755053),
                                                                        getText(2131755087),
                                                                        CommonUtilities.getUnitsString(
                                                                                task.getRemainingUnits().doubleValue(),
                                                                                task.getHoursToDaysFactor().doubleValue()))
                                                                        + (String) getText(2131755324));
                                                    }

                                                    ((TextView) actualLaborUnitsLayout.getChildAt(2))
                                                            .setText(CommonUtilities
                                                                    .getUnitsString(Double.valueOf(number).doubleValue(),
                                                                            task.getHoursToDaysFactor().doubleValue()));

                                                    ((TextView) actualLaborUnitsLayout.getChildAt(2))
                                                            .setContentDescription(MessageFormat.format(
                                                                    (String) getText(2131755053),
                                                                    getText(2131755087),
                                                                    CommonUtilities.getUnitsString(Double
                                                                            .valueOf(number).doubleValue(),
                                                                            task.getHoursToDaysFactor().doubleValue()))
                                                                    + (String) getText(2131755324));

                                                    view.setClickable(true);
                                                }

                                                @Override
                                                public void onCancelDialog() {
                                                    view.setClickable(true);
                                                }
                                            });
                                    numberPickerFragment.setArguments(args);
                                    numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
                                }
                            });
                        }
                    }

                    else {
                        View timespentEdit = getLayoutInflater().inflate(2131493172, null);
                        // Don't add if already displayed
                        if (updateLayout != null) {
                            // drawActivity can insert the add-units view into the same row on a
                            // later call, so it is added only when child 0 is not already that
                            // view. Once it is inserted, the row's original children shift by one.
                            // That is why the label is read from child 1 and the value from child
                            // 3 below.
                            if (updateLayout.getChildAt(0).getId() != timespentEdit.getId()) {
                                updateLayout.addView(timespentEdit, 0);
                            }
                        }
                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(0).findViewById(
                                    2131297834)).setText(2131755087);
                        }
                        String actualStr = CommonUtilities.getUnitsString(task.getActualUnits(),
                                task.getHoursToDaysFactor());
                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(0).findViewById(
                                    2131297838)).setText(actualStr);
                            ((TextView) updateLayout.getChildAt(0).findViewById(
                                    2131297838)).setContentDescription(MessageFormat.format(
                                    (String) getText(2131755053),
                                    getText(2131755087), actualStr));
                            ((TextView) updateLayout.getChildAt(1)).setText(2131755088);
                        }
                        String addStr = CommonUtilities.getUnitsString(0.0,
                                task.getHoursToDaysFactor());
                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(3)).setText(addStr);
                            ((TextView) updateLayout.getChildAt(1)).setContentDescription(MessageFormat.format(
                                    (String) getText(2131755053), getText(2131755088),
                                    addStr));
                            ((TextView) updateLayout.getChildAt(3)).setContentDescription(MessageFormat.format(
                                    (String) getText(2131755053),
                                    getText(2131755088), addStr) + (String) getText(2131755324));
                        }
                        final LinearLayout actualLaborUnitsLayout = updateLayout;

                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(3)).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Bundle args = new Bundle();
                                    args.putInt("titleId", 2131755931);
                                    args.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
                                    // This row was built only when updateNewActualUnitsAllowed was
                                    // true, so negative additions are requested here. The minimum
                                    // passed is the actual units less what this screen has already
                                    // added.
                                    args.putBoolean("negativeValueAllowed", updateNewActualUnitsAllowed);
                                    args.putDouble("initialNumber", timeSpentLaborBuffer);
                                    args.putDouble("minValueAllowed", task.getActualUnits()
                                            - timeSpentLaborBuffer);
                                    view.setClickable(false);
                                    NumberPickerFragment numberPickerFragment = new NumberPickerFragment();
                                    numberPickerFragment
                                            .setSetNumberCancelDialog(new NumberPickerFragment.SetNumberCancelDialog() {
                                                @Override
                                                public void onSetNumber(String number) {
                                                    markActivityDirty();
                                                    // The add picker edits the amount added on this
                                                    // screen, not the total. Only the difference from
                                                    // the last added amount is applied, so re-editing
                                                    // replaces the addition instead of stacking it. With
                                                    // actual 8 and remaining 16, adding 3 gives actual
                                                    // 11, remaining 13 and buffer 3. Changing the
                                                    // addition to 5 then applies +2, giving actual 13
                                                    // and remaining 11.
                                                    double workChanged = Double.valueOf(number) - timeSpentLaborBuffer;
                                                    double updatedActualUnits = task.getActualUnits() + workChanged;
                                                    double updatedRemainingUnits = task.getRemainingUnits()
                                                            - workChanged;
                                                    Double zeroUnits = 0.0;
                                                    String updatedActualStr;
                                                    // Actual units are floored at zero when a negative
                                                    // addition would take them below it. The buffer
                                                    // below still records the number that was entered.
                                                    if (updatedActualUnits < 0.0) {
                                                        updatedActualStr = CommonUtilities.getUnitsString(0.0,
                                                                task.getHoursToDaysFactor());
                                                        task.setActualUnits(zeroUnits);

                                                    } else {
                                                        updatedActualStr = CommonUtilities.getUnitsString(
                                                                updatedActualUnits, task.getHoursToDaysFactor());
                                                        task.setActualUnits(updatedActualUnits);

                                                    }

                                                    ((TextView) actualLaborUnitsLayout.getChildAt(0).findViewById(
                                                            2131297838)).setText(updatedActualStr);
                                                    ((TextView) actualLaborUnitsLayout.getChildAt(0).findViewById(
                                                            2131297838)).setContentDescription(MessageFormat.format(
                                                            (String) getText(2131755053),
                                                            getText(2131755971), updatedActualStr));
                                                    TextView addValue = (TextView) actualLaborUnitsLayout.getChildAt(3);
                                                    addValue.setText(CommonUtilities.getUnitsString(
                                                            Double.valueOf(number).doubleValue(),
                                                            task.getHoursToDaysFactor().doubleValue()));
                                                    addValue.setContentDescription(MessageFormat.format(
                                                            (String) getText(2131755053),
                                                            getText(2131755087),
                                                            CommonUtilities.getUnitsString(Double
                                                                    .valueOf(number).doubleValue(),
                                                                    task.getHoursToDaysFactor().doubleValue())));

                                                    // The buffer is updated only after the task values
                                                    // are changed, because the difference above must be
                                                    // taken against the previous addition.
                                                    timeSpentLaborBuffer = Double.valueOf(number);

                                                    if (updatedRemainingUnits <= 0 || task.isCompleted()) {
                                                        task.setRemainingUnits(zeroUnits);
                                                    } else {
                                                        task.setRemainingUnits(updatedRemainingUnits);
                                                    }

                                                    int remainingIndex = ownerFields.indexOf("REMAINING_LABOR_UNITS");
                                                    if (remainingIndex != -1)
                                                        ((TextView) layouts.get(remainingIndex).getChildAt(2))
                                                                .setText(CommonUtilities.getUnitsString(
                                                                        task.getRemainingUnits().doubleValue(),
                                                                        task.getHoursToDaysFactor().doubleValue()));
                                                    view.setClickable(true);
                                                }

                                                @Override
                                                public void onCancelDialog() {
                                                    view.setClickable(true);
                                                }
                                            });
                                    numberPickerFragment.setArguments(args);
                                    numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
                                }
                            });
                        }
                    }
                    // A pending labor value takes precedence over a pending percent complete for
                    // child 3 of this row.
                    if (pendingActualLaborUnits != null) {
                        if (updateLayout != null) {
                            updateLayout.setVisibility(View.VISIBLE);
                            ((TextView) updateLayout.getChildAt(3)).setText(pendingActualLaborUnits);
                        }

                    } else if (pendingPercentComplete != null) {
                        if (updateLayout != null) {
                            updateLayout.setVisibility(View.VISIBLE);
                            ((TextView) updateLayout.getChildAt(3)).setText(pendingPercentComplete);
                        }

                    }
                } else if ("ACTUAL_NON_LABOR_UNITS".equals(ownerFields.get(i))) {
                    // hide this actual non labor units layout for finish/start milestones and for not started
                    // activities
                    if (!isStarted || "FinishMilestone".equals(activityType) || "StartMilestone".equals(activityType)) {
                        if (updateLayout != null) {
                            updateLayout.setVisibility(View.GONE);
                        }
                    }
                    if (!updateNewActualUnitsAllowed) {
                        // update the title to Actual Non-Labor Units
                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(0)).setText(2131755089);
                        }
                        String actualNonLaborUnits = CommonUtilities.getUnitsString(task.getActualNonLaborUnits(),
                                task.getHoursToDaysFactor());

                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(2)).setText(actualNonLaborUnits);
                            ((TextView) updateLayout.getChildAt(2)).setContentDescription(MessageFormat.format(
                                    (String) getText(2131755053),
                                    getText(2131755089), actualNonLaborUnits)
                                    + (String) getText(2131755324));
                        }

                        final LinearLayout actualNonLaborUnitsLayout = updateLayout;

                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(2)).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Bundle args = new Bundle();
                                    args.putInt("titleId", 2131755625);
                                    args.putDouble("initialNumber", task.getActualNonLaborUnits());
                                    args.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
                                    view.setClickable(false);
                                    DecimalNumberPickerFragment numberPickerFragment = new DecimalNumberPickerFragment();
                                    numberPickerFragment
                                            .setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {
                                                @Override
                                                public void onSetNumber(String number) {
                                                    markActivityDirty();
                                                    // This works like the labor picker, but on the
                                                    // non-labor pair. The change in actual non-labor
                                                    // units is taken off remaining non-labor units, and
                                                    // the result is floored at zero or zeroed when the
                                                    // task is completed.
                                                    double workChanged = Double.valueOf(number)
                                                            - task.getActualNonLaborUnits();

                                                    task.setActualNonLaborUnits(Double.valueOf(number));

                                                    double updatedRemainingUnits = task.getRemainingNonLaborUnits()
                                                            - workChanged;
                                                    if (updatedRemainingUnits <= 0 || task.isCompleted()) {
                                                        task.setRemainingNonLaborUnits(0.0d);
                                                    } else {
                                                        task.setRemainingNonLaborUnits(updatedRemainingUnits);
                                                    }

                                                    int remainingIndex = ownerFields.indexOf("REMAINING_NON_LABOR_UNITS");
                                                    if (remainingIndex != -1) {
                                                        ((TextView) layouts.get(remainingIndex).getChildAt(2))
                                                                .setText(CommonUtilities.getUnitsString(
                                                                        task.getRemainingNonLaborUnits().doubleValue(),
                                                                        task.getHoursToDaysFactor().doubleValue()));

                                                        ((TextView) layouts.get(remainingIndex).getChildAt(2))
                                                                .setContentDescription(MessageFormat.format(
                                                                        (String) getText(2131755053),
                                                                        getText(2131755089),
                                                                        CommonUtilities.getUnitsString(
                                                                                task.getRemainingNonLaborUnits().doubleValue(),
                                                                                task.getHoursToDaysFactor().doubleValue())));
                                                    }
                                                    ((TextView) actualNonLaborUnitsLayout.getChildAt(2))
                                                            .setText(CommonUtilities
                                                                    .getUnitsString(Double.valueOf(number).doubleValue(),
                                                                            task.getHoursToDaysFactor().doubleValue()));

                                                    ((TextView) actualNonLaborUnitsLayout.getChildAt(2))
                                                            .setContentDescription(MessageFormat.format(
                                                                    (String) getText(2131755053),
                                                                    getText(2131755089),
                                                                    CommonUtilities.getUnitsString(Double
                                                                            .valueOf(number).doubleValue(),
                                                                            task.getHoursToDaysFactor().doubleValue()))
                                                                    + (String) getText(2131755324));

                                                    view.setClickable(true);
                                                }

                                                @Override
                                                public void onCancelDialog() {
                                                    view.setClickable(true);
                                                }
                                            });
                                    numberPickerFragment.setArguments(args);
                                    numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
                                }
                            });
                        }

                    } else {
                        View timespentEdit = getLayoutInflater().inflate(2131493172, null);
                        if (updateLayout != null) {
                            // The same one-time insertion as in the labor branch, with the same
                            // one-step shift of the original children.
                            if (updateLayout.getChildAt(0).getId() != timespentEdit.getId()) {
                                updateLayout.addView(timespentEdit, 0);
                            }
                            ((TextView) updateLayout.getChildAt(0).findViewById(
                                    2131297834)).setText(2131755089);
                        }
                        String nonLaborStr = CommonUtilities.getUnitsString(
                                task.getActualNonLaborUnits(),
                                task.getHoursToDaysFactor());
                        String zeroStr = CommonUtilities.getUnitsString(0.0,
                                task.getHoursToDaysFactor());
                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(0).findViewById(
                                    2131297838)).setText(nonLaborStr);
                            ((TextView) updateLayout.getChildAt(1)).setText(2131755090);
                            ((TextView) updateLayout.getChildAt(3)).setText(zeroStr);
                            ((TextView) updateLayout.getChildAt(0).findViewById(
                                    2131297838)).setContentDescription(MessageFormat.format((String) getText(2131755053),
                                    getText(2131755089), nonLaborStr));

                            ((TextView) updateLayout.getChildAt(1)).setContentDescription(MessageFormat.format((String) getText(2131755053),
                                    getText(2131755090), zeroStr));
                            ((TextView) updateLayout.getChildAt(3)).setContentDescription(MessageFormat.format((String) getText(2131755053),
                                    getText(2131755090), zeroStr) + (String) getText(2131755324));
                        }
                        final LinearLayout actualNonLaborUnitLayout = updateLayout;

                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(3)).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Bundle args = new Bundle();
                                    args.putInt("titleId", 2131755931);
                                    args.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
                                    args.putBoolean("negativeValueAllowed", updateNewActualUnitsAllowed);
                                    args.putDouble("initialNumber", timeSpentNonLaborBuffer);
                                    args.putDouble("minValueAllowed", task.getActualNonLaborUnits()
                                            - timeSpentNonLaborBuffer);
                                    view.setClickable(false);
                                    NumberPickerFragment numberPickerFragment = new NumberPickerFragment();
                                    numberPickerFragment
                                            .setSetNumberCancelDialog(new NumberPickerFragment.SetNumberCancelDialog() {
                                                @Override
                                                public void onSetNumber(String number) {
                                                    markActivityDirty();
                                                    // Non-labor counterpart of the add-mode labor
                                                    // picker. timeSpentNonLaborBuffer holds the amount
                                                    // already added, so only the difference is applied:
                                                    // adding 2 and then changing it to 1 applies +2 and
                                                    // then -1.
                                                    double workChanged = Double.valueOf(number)
                                                            - timeSpentNonLaborBuffer;
                                                    double updatedActualUnits = task.getActualNonLaborUnits()
                                                            + workChanged;
                                                    double updatedRemainingUnits = task.getRemainingNonLaborUnits()
                                                            - workChanged;
                                                    Double zeroUnits = 0.0;
                                                    String updatedActualStr;
                                                    if (updatedActualUnits < 0.0) {
                                                        updatedActualStr = CommonUtilities.getUnitsString(0.0,
                                                                task.getHoursToDaysFactor());
                                                        task.setActualNonLaborUnits(zeroUnits);
                                                    } else {
                                                        updatedActualStr = CommonUtilities.getUnitsString(
                                                                updatedActualUnits, task.getHoursToDaysFactor());
                                                        task.setActualNonLaborUnits(updatedActualUnits);
                                                    }

                                                    ((TextView) actualNonLaborUnitLayout.getChildAt(0).findViewById(
                                                            2131297838)).setText(updatedActualStr);
                                                    ((TextView) actualNonLaborUnitLayout.getChildAt(0).findViewById(
                                                            2131297838)).setContentDescription(MessageFormat.format((String) getText(2131755053),
                                                            getText(2131755971), updatedActualStr));

                                                    TextView addValue = (TextView) actualNonLaborUnitLayout.getChildAt(3);
                                                    addValue.setText(CommonUtilities.getUnitsString(
                                                            Double.valueOf(number).doubleValue(),
                                                            task.getHoursToDaysFactor().doubleValue()));

                                                    addValue.setContentDescription(MessageFormat.format((String) getText(2131755053),
                                                            getText(2131755089),
                                                            CommonUtilities.getUnitsString(Double.valueOf(number).doubleValue(),
                                                                    task.getHoursToDaysFactor().doubleValue())));

                                                    timeSpentNonLaborBuffer = Double.valueOf(number);
                                                    if (updatedRemainingUnits <= 0 || task.isCompleted()) {
                                                        task.setRemainingNonLaborUnits(zeroUnits);
                                                    } else {
                                                        task.setRemainingNonLaborUnits(updatedRemainingUnits);
                                                    }

                                                    int remainingIndex = ownerFields.indexOf("REMAINING_NON_LABOR_UNITS");
                                                    if (remainingIndex != -1) {
                                                        ((TextView) layouts.get(remainingIndex).getChildAt(2))
                                                                .setText(CommonUtilities.getUnitsString(
                                                                        task.getRemainingNonLaborUnits().doubleValue(),
                                                                        task.getHoursToDaysFactor().doubleValue()));
                                                    }
                                                    view.setClickable(true);
                                                }

                                                @Override
                                                public void onCancelDialog() {
                                                    view.setClickable(true);
                                                }
                                            });
                                    numberPickerFragment.setArguments(args);
                                    numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
                                }
                            });
                        }
                    }
                    if (pendingActualNonLaborUnits != null) {
                        if (updateLayout != null) {
                            updateLayout.setVisibility(View.VISIBLE);
                            ((TextView) updateLayout.getChildAt(3)).setText(pendingActualNonLaborUnits);
                        }
                    }
                } else if ("EXPECTED_FINISH".equals(ownerFields.get(i))) {
                    // hide the layout for finished or not started activities
                    if ((updateLayout != null && isCompleted) || !isStarted) {
                        updateLayout.setVisibility(View.GONE);
                    }

                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(0)).setText(2131755385);
                    }
                    // A missing expected finish shows as empty text. Its spoken description uses a
                    // separate placeholder string instead.
                    String expectedFinish;
                    if (task.getExpectedFinishDate() == null) {
                        expectedFinish = "";
                    } else {
                        expectedFinish = dateFormat.format(task.getExpectedFinishDate());
                    }

                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(2)).setText(expectedFinish);
                    }

                    if (expectedFinish == "") {
                        expectedFinish = (String) getText(2131755999);
                    }

                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(2)).setContentDescription(MessageFormat.format(
                                (String) getText(2131755053),
                                getText(2131755385), expectedFinish) + (String) getText(2131755324));
                    }

                    final LinearLayout expectedFinishDateLayout = updateLayout;

                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(2)).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // The picker opens on the stored expected finish, or on the
                                // current time when there is none. The current time is also passed
                                // as the minimum date.
                                Date expectedFinishDate = task.getExpectedFinishDate() == null ? new Date() : task
                                        .getExpectedFinishDate();

                                Bundle args = new Bundle();
                                args.putBoolean("showTime", showtime);
                                args.putSerializable("initialDate", expectedFinishDate);

                                // Pass in the dialog title
                                args.putInt("titleId", 2131755828);
                                args.putSerializable("mindate", new Date());
                                args.putBoolean("needClearButton", true);
                                view.setClickable(false);
                                DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment();
                                dateTimePickerFragment
                                        .setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {

                                            @Override
                                            public void onSelectDateTime(Date expectedFinishDate) {
                                                // The task is changed before the row text, and the
                                                // activity is marked dirty only after a date is
                                                // chosen. Cancelling leaves both the task and the
                                                // dirty state unchanged.
                                                task.setExpectedFinishDate(expectedFinishDate);
                                                TextView updateExpectedFinish = (TextView) expectedFinishDateLayout
                                                        .getChildAt(2);
                                                updateExpectedFinish.setText(dateFormat
                                                        .format(expectedFinishDate));
                                                updateExpectedFinish.setContentDescription(MessageFormat.format(
                                                        (String) getText(2131755053),
                                                        getText(2131755385),
                                                        dateFormat.format(expectedFinishDate))
                                                        + (String) getText(2131755324));
                                                view.setClickable(true);
                                                markActivityDirty();
                                            }

                                            @Override
                                            public void onSelectedToday() {
                                                Date today = new Date();
                                                task.setExpectedFinishDate(today);
                                                TextView updateExpectedFinish = (TextView) expectedFinishDateLayout
                                                        .getChildAt(2);
                                                updateExpectedFinish.setText(dateFormat.format(today));
                                                updateExpectedFinish.setContentDescription(MessageFormat.format(
                                                        (String) getText(2131755053),
                                                        getText(2131755385), dateFormat.format(today))
                                                        + (String) getText(2131755324));

                                                view.setClickable(true);
                                                markActivityDirty();
                                            }

                                            @Override
                                            public void onCancelDialog() {
                                                view.setClickable(true);
                                            }
                                        });

                                // Clearing stores a fixed date of 1 January 4019 at local midnight
                                // instead of null. The display checks in this screen treat any
                                // date that dateFormat renders as "Jan-01-4019" as no date, and
                                // show it blank or hide the row.
                                dateTimePickerFragment.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime() {
                                    @Override
                                    public void clearDateTime() {
                                        ((TextView) expectedFinishDateLayout.getChildAt(2)).setText(null);
                                        // A cleared date is stored as Jan-01-4019
                                        Calendar expectedFinishDate = Calendar.getInstance();
                                        expectedFinishDate.set(Calendar.YEAR, 4019);
                                        expectedFinishDate.set(Calendar.MONTH, 0);
                                        expectedFinishDate.set(Calendar.DATE, 1);
                                        expectedFinishDate.set(Calendar.HOUR_OF_DAY, 0);
                                        expectedFinishDate.set(Calendar.MINUTE, 0);
                                        expectedFinishDate.set(Calendar.SECOND, 0);
                                        expectedFinishDate.set(Calendar.MILLISECOND, 0);
                                        Date expected = expectedFinishDate.getTime();
                                        task.setExpectedFinishDate(expected);
                                        view.setClickable(true);
                                        markActivityDirty();
                                    }
                                });

                                dateTimePickerFragment.setArguments(args);
                                dateTimePickerFragment.show(getSupportFragmentManager(), "ExpectedFinishDate");
                            }
                        });
                    }
                    if (pendingExpectedFinish != null) {
                        if (updateLayout != null) {
                            updateLayout.setVisibility(View.VISIBLE);
                            ((TextView) updateLayout.getChildAt(3)).setText(pendingExpectedFinish);
                        }

                    }
                } else if ("REMAINING_LABOR_UNITS".equals(ownerFields.get(i))) {
                    // Remaining labor units are hidden once the task is completed, because
                    // completion zeroes them in the pickers above.
                    if ((updateLayout != null && task.isCompleted())) {
                        updateLayout.setVisibility(View.GONE);
                    }
                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(0)).setText(2131755750);

                    }
                    String remainingLaborUnits = CommonUtilities.getUnitsString(task.getRemainingUnits(),
                            task.getHoursToDaysFactor());

                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(2)).setText(remainingLaborUnits);
                        ((TextView) updateLayout.getChildAt(2)).setContentDescription(MessageFormat.format(
                                (String) getText(2131755053),
                                getText(2131755750), remainingLaborUnits)
                                + (String) getText(2131755324));
                    }

                    final LinearLayout remainingLaborUnitsLayout = updateLayout;
                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(2)).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Bundle args = new Bundle();
                                args.putInt("titleId", 2131755441);
                                args.putDouble("initialNumber", task.getRemainingUnits());
                                args.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
                                view.setClickable(false);
                                DecimalNumberPickerFragment numberPickerFragment = new DecimalNumberPickerFragment();
                                numberPickerFragment
                                        .setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {
                                            @Override
                                            public void onSetNumber(String number) {
                                                markActivityDirty();
                                                // Setting remaining units directly leaves actual
                                                // units untouched. Unlike the actual-units pickers,
                                                // nothing else is recalculated.
                                                task.setRemainingUnits(Double.valueOf(number));
                                                TextView updateRemainingLaborLayout = (TextView) remainingLaborUnitsLayout
                                                        .getChildAt(2);
                                                updateRemainingLaborLayout.setText(CommonUtilities
                                                        .getUnitsString(Double.valueOf(number).doubleValue(),
                                                                task.getHoursToDaysFactor().doubleValue()));
                                                updateRemainingLaborLayout.setContentDescription(MessageFormat
                                                        .format((String) getText(2131755053),
                                                                getText(2131755750),
                                                                CommonUtilities.getUnitsString(
                                                                        Double.valueOf(number).doubleValue(),
                                                                        task.getHoursToDaysFactor().doubleValue()))
                                                        + (String) getText(2131755324));

                                                view.setClickable(true);
                                            }

                                            @Override
                                            public void onCancelDialog() {
                                                view.setClickable(true);
                                            }
                                        });
                                numberPickerFragment.setArguments(args);
                                numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
                            }
                        });
                    }
                    if (pendingRemainingLaborUnits != null) {
                        if (updateLayout != null) {
                            updateLayout.setVisibility(View.VISIBLE);
                            ((TextView) updateLayout.getChildAt(3)).setText(pendingRemainingLaborUnits);
                        }

                    }
                } else if ("REMAINING_NON_LABOR_UNITS".equals(ownerFields.get(i))) {
                    // Remaining non-labor units are hidden once the task is completed.
                    if ((updateLayout != null && task.isCompleted())) {
                        updateLayout.setVisibility(View.GONE);
                    }
                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(0)).setText(2131755751);

                    }
                    String remainingNonLaborUnits = CommonUtilities.getUnitsString(task.getRemainingNonLaborUnits(),
                            task.getHoursToDaysFactor());
                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(2)).setText(remainingNonLaborUnits);
                        ((TextView) updateLayout.getChildAt(2)).setContentDescription(MessageFormat.format(
                                (String) getText(2131755053),
                                getText(2131755751), remainingNonLaborUnits)
                                + (String) getText(2131755324));
                    }
                    final LinearLayout remainingNonLaborUnitsLayout = updateLayout;
                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(2)).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Bundle args = new Bundle();
                                args.putInt("titleId", 2131755624);
                                args.putDouble("initialNumber", task.getRemainingNonLaborUnits());
                                args.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
                                view.setClickable(false);
                                DecimalNumberPickerFragment numberPickerFragment = new DecimalNumberPickerFragment();
                                numberPickerFragment
                                        .setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {
                                            @Override
                                            public void onSetNumber(String number) {
                                                markActivityDirty();
                                                // Setting remaining non-labor units directly leaves
                                                // actual non-labor units untouched.
                                                task.setRemainingNonLaborUnits(Double.valueOf(number));
                                                TextView updateRemainingNonLayout = (TextView) remainingNonLaborUnitsLayout
                                                        .getChildAt(2);
                                                updateRemainingNonLayout.setText(CommonUtilities
                                                        .getUnitsString(Double.valueOf(number).doubleValue(),
                                                                task.getHoursToDaysFactor().doubleValue()));
                                                updateRemainingNonLayout.setContentDescription(MessageFormat
                                                        .format((String) getText(2131755053),
                                                                getText(2131755751),
                                                                CommonUtilities.getUnitsString(
                                                                        Double.valueOf(number).doubleValue(),
                                                                        task.getHoursToDaysFactor().doubleValue()))
                                                        + (String) getText(2131755324));
                                                view.setClickable(true);
                                            }

                                            @Override
                                            public void onCancelDialog() {
                                                view.setClickable(true);
                                            }
                                        });
                                numberPickerFragment.setArguments(args);
                                numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
                            }
                        });
                    }
                    if (pendingRemainingNonLaborUnits != null) {
                        if (updateLayout != null) {
                            updateLayout.setVisibility(View.VISIBLE);
                            ((TextView) updateLayout.getChildAt(3)).setText(pendingRemainingNonLaborUnits);
                        }
                    }
                }
            }

            // Hide the update rows that have no owner field
            for (int i = ownerFields.size(); i < layouts.size(); i++) {
                LinearLayout layout = layouts.get(i);

                layout.setVisibility(View.GONE);
            }
        }

        // On a locked project the resubmit button, looked up here by its id, is disabled.
        if (isLockedProject) {
            findViewById(2131297450).setEnabled(false);
        }

        // An assignment on a user with timesheet access cannot edit actual units here.
        if (hasTimeSheetAccess && task.isAssignment()) {
            actualUnitsValue.setEnabled(false);
            actualUnitsDetailValue.setEnabled(false);
        }

        boolean isMilestone = "FinishMilestone".equals(activityType) ||
                "StartMilestone".equals(activityType);

        if (isCompleted || isMilestone) {
            remainingDurationValue.setEnabled(false);
        }

        if (task.isAssignment()) {
            if (isCompleted || isMilestone || !task.isStarted()) {
                remainingDurationValue.setEnabled(false);
            }

            // resourcesCanEditAsgnmtPctCmp is unboxed only when timesheet access is on. It must be
            // non-null for assignments in that case.
            if (isCompleted || isMilestone || (hasTimeSheetAccess && !resourcesCanEditAsgnmtPctCmp)
                    || !task.isStarted()) {
                remainingUnitsValue.setEnabled(false);
            }
        } else if (prjSetting.isTeamMemberCanStatusOtherResources()) {
            if ((assignmentFields != null) &&
                    assignmentFields.contains("ACTUAL_UNITS")) {
                int index = ownerFields.indexOf("ACTUAL_LABOR_UNITS");
                // Child 2 is disabled when it is a TextView, otherwise child 1. Which child holds
                // the value depends on whether the add-units view was inserted into the row.
                if (index != -1 && index <= layouts.size()) {
                    View view1 = layouts.get(index).getChildAt(2);
                    View view2 = layouts.get(index).getChildAt(1);
                    if (view1 instanceof TextView) {
                        ((TextView) layouts.get(index).getChildAt(2)).setEnabled(false);
                    } else if (view2 instanceof TextView) {
                        ((TextView) layouts.get(index).getChildAt(1)).setEnabled(false);
                    }
                }
            }

            if ((assignmentFields != null) &&
                    assignmentFields.contains("REMAINING_UNITS")) {
                int index = ownerFields.indexOf("REMAINING_LABOR_UNITS");
                if (index != -1 && index <= layouts.size()) {
                    View view1 = layouts.get(index).getChildAt(2);
                    View view2 = layouts.get(index).getChildAt(1);
                    if (view1 instanceof TextView) {
                        ((TextView) layouts.get(index).getChildAt(2)).setEnabled(false);
                    } else if (view2 instanceof TextView) {
                        ((TextView) layouts.get(index).getChildAt(1)).setEnabled(false);
                    }
                }
            }
        }

        // Locked projects and unstarted tasks get every editable value disabled. Their
        // descriptions are rebuilt without the editable-field suffix.
        if (isLockedProject || !isStarted) {
            findViewById(2131297644).setEnabled(false);
            finishDateValue.setEnabled(false);
            remainingUnitsValue.setEnabled(false);
            remainingUnitsValue.setContentDescription(MessageFormat.format((String) getText(2131755053),
                    getText(2131755928), remainingUnitString));
            actualUnitsValue.setEnabled(false);
            actualUnitsValue.setContentDescription(MessageFormat.format((String) getText(2131755053),
                    getText(2131755931), timeSpentString));
            remainingDurationValue.setEnabled(false);
            remainingDurationValue.setContentDescription(MessageFormat.format(
                    (String) getText(2131755053),
                    getText(2131755749), remainingDurationString));

        }

        updateStepsCount();

        // Related tasks are shown only where the server supports them
        if (getFeatureManager().supports(V832FeatureManager.V832SupportedFeature.RELATED_TASK)) {
            updateRelatedTasksCount();
        } else {
            findViewById(2131297412).setVisibility(View.GONE);
            findViewById(2131297410).setVisibility(View.GONE);
            findViewById(2131297413).setVisibility(View.GONE);
        }

        // Notebook topics are shown only where the server supports them
        if (getFeatureManager().supports(V832FeatureManager.V832SupportedFeature.NOTEBOOK_TOPIC)) {
            updateNotebookTopicsCount();
        } else {
            findViewById(2131297217).setVisibility(View.GONE);
            findViewById(2131297218).setVisibility(View.GONE);
            findViewById(2131297220).setVisibility(View.GONE);
        }

        // Hours to days factor is not shown on this screen
        findViewById(2131296807).setVisibility(View.GONE);
        findViewById(2131296806).setVisibility(View.GONE);
        findViewById(2131296804).setVisibility(View.GONE);

        // Planned units appear only when the server supports them, the project setting is present
        // and on, and the task has planned units. The Boolean setting is null-checked before it is
        // unboxed.
        if (getFeatureManager().supports(V1610FeatureManager.V1610SupportedFeature.PLANNED_UNITS)
                && prjSetting != null && prjSetting.getTeammemberDisplayPlannedUnits() != null
                && task.getPlannedUnits() != null && prjSetting.getTeammemberDisplayPlannedUnits()) {

            TextView plannedUnitsValue = (TextView) findViewById(2131297324);
            TextView plannedUnitsLabel = (TextView) findViewById(2131297322);
            if (task.isAssignment()) {
                plannedUnitsLabel.setText("Planned Units");
            } else {
                plannedUnitsLabel.setText("Planned Labor Unit");
            }
            plannedUnitsValue.setText(CommonUtilities.getUnitsString(
                    task.getPlannedUnits().doubleValue(), task.getHoursToDaysFactor()
                            .doubleValue()));
            String plannedUnits = CommonUtilities.getUnitsString(task.getPlannedUnits(), task.getHoursToDaysFactor());
            contentDescription.append(",");
            contentDescription.append(MessageFormat.format((String) getText(2131755053), getText(2131755694), plannedUnits));
        } else {
            // When planned units are not shown, the row's children are removed rather than the row
            // being hidden.
            LinearLayout plannedUnitsLayout = (LinearLayout) findViewById(2131297323);
            if (plannedUnitsLayout.getChildCount() > 0) {
                plannedUnitsLayout.removeAllViews();
            }
        }

        // The card's spoken description joins the parts gathered above, separated by commas.
        LinearLayout layout = (LinearLayout) findViewById(2131296569);
        layout.setContentDescription(contentDescription.toString());

        resubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A comment is required to resubmit. Any text, including whitespace only, passes
                // the check.
                if (!"".equalsIgnoreCase(resubmitComments.getText().toString())) {
                    // Online, the save waits for the user to confirm the alert. Offline, the
                    // comment is saved at once without asking.
                    if (NetworkUtils.networkAvailable()) {
                        showCancelAlert(2131755774, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                task.setResubmitComment(resubmitComments.getText().toString());
                                saveActivityData(false);
                            }
                        });
                    } else {
                        task.setResubmitComment(resubmitComments.getText().toString());
                        saveActivityData(false);
                    }
                } else {
                    // A comment is required to resubmit
                    Context context = RejectedUpdateActivity.this;
                    Toast.makeText(context, context.getString(2131755773), Toast.LENGTH_LONG).show();
                }
            }
        });

        // This runs after every enabled state and listener set above, so anything it changes
        // overrides them.
        disableAllFields();
    }

}
