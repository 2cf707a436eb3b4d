/*
 * Lets the user review and edit the hours that one timesheet row holds over a period. The row is a
 * project assignment or, when overheadFlag is set, a non-work entry. setView picks the layout,
 * initializeActivityState reads the period, the row and the timesheet from the intent or from
 * cached saved state, and initializeActivityView calls drawActivity to build one record per day
 * and fill the card and totals. Edits mark the activity dirty and show the Done item. Done or a
 * confirmed Remove runs saveActivityData, which rebuilds tsResourceHoursUpdatedList (reusing hour
 * ids from tsResourceHoursMap) and returns it in the launching intent with RESULT_OK.
 */
package com.oracle.pgbu.teammember.activities;

import teammember.adapters.TimesheetDayHoursAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.model.TSAssignment;
import com.oracle.pgbu.teammember.model.TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.TSNonWorks;
import com.oracle.pgbu.teammember.model.TSResourceHours;
import com.oracle.pgbu.teammember.model.Timesheet;
import com.oracle.pgbu.teammember.model.TimesheetSettings;
import com.oracle.pgbu.teammember.model.V2060.V2060TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.model.v1610.V1610FeatureManager;
import com.oracle.pgbu.teammember.model.v840.V840FeatureManager;
import com.oracle.pgbu.teammember.pickers.DecimalNumberPickerFragment;
import com.oracle.pgbu.teammember.pickers.DoubleNumberPickerFragment;
import com.oracle.pgbu.teammember.pickers.HoursMinutesPickerFragment;
import com.oracle.pgbu.teammember.utils.ActivityStatusEnum;
import com.oracle.pgbu.teammember.utils.Alert;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.InputFilterMinMax;
import com.oracle.pgbu.teammember.utils.LoadingDialog;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;
import com.oracle.pgbu.teammember.utils.TaskConstants;
import com.oracle.pgbu.teammember.utils.TimeConversionUtils;
import com.oracle.pgbu.teammember.utils.TimesheetStatusEnum;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Fills in the setView, initializeActivityState and initializeActivityView hooks of
 * TeamMemberActivity. drawActivity reads the period dates, flags and records that
 * initializeActivityState stores, so the state hook has to run before the view hook.
 */
public class UpdateTimesheetActivity extends TeamMemberActivity {
    /**
     * Set to true only inside the Remove confirmation and sent back as the "isRemoved" extra; the
     * Done path sends whatever value it holds at that moment.
     */
    Boolean removed = false;
    /**
     * Evaluated once, when the instance is constructed, through the global settings service.
     * onCreateOptionsMenu reads it to decide whether Remove stays visible for submitted
     * timesheets, while enableDisableHoursField reads the same setting again on each call.
     */
    boolean isAutoSubmission = getTSGlobalApplicationSettingService().getTsApprovalLevels().equals("AUTO_SUBMISSION");
    /**
     * Settings of currentTimesheet, assigned in drawActivity; the Done handler reads its
     * per-bucket negative-hours flag, so Done depends on drawActivity having run first.
     */
    TimesheetSettings tsSettings;
    private static final String TAG = "UpdateTimesheetActivity";
    /**
     * Display format for the dates on the activity card. It starts as yyyy-MM-dd and
     * initializeActivityState replaces it with the application's date display format for
     * assignment rows; non-work rows keep the default.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Fixed yyyy-MM-dd format for every work-date string: the key of tsResourceHoursMap, the date
     * on rebuilt records and the sort key. Because the pattern is zero-padded with the year first,
     * string order equals date order.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Formats the read-only totals in daily decimal mode with the system configuration locale, so
     * the decimal separator follows the device setting.
     */
    private final NumberFormat nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);
    /**
     * Never set to true in this class, so drawActivity always disables the time-left field at
     * first; a later step in drawActivity can enable it again.
     */
    private boolean isStarted = false;
    /**
     * Non-work day indices from the timesheet's resource settings, handed unchanged to the
     * day-hours adapter.
     */
    public Integer[] nonWorkDaysIndices;
    /**
     * True means hours are entered per day in the list and the two total fields are read-only
     * sums; false hides the list and the total fields take one entry for the whole period.
     */
    private boolean dailyFlag;
    /**
     * Number of period days counting both ends; used only as the initial capacity of
     * tsResourceHoursCompleteList.
     */
    private int noofDays;
    private Date periodStartDate;
    private Date periodEndDate;
    /**
     * Exactly one of this field and nonWorksActivities is set, chosen by overheadFlag: the
     * assignment for project rows, the non-work record for overhead rows. The other stays null,
     * which is why the card section of drawActivity runs only for assignments.
     */
    private TSAssignment timesheetActivity;
    private TSNonWorks nonWorksActivities;
    /**
     * Whole timesheet taken from the intent; it supplies the status, the timesheet settings and
     * the non-work day indices.
     */
    private Timesheet currentTimesheet;

    /**
     * Bound in drawActivity. They show the summed regular and overtime hours, as read-only text in
     * daily mode and as editable input otherwise.
     */
    public EditText regularHoursValue;
    public EditText overTimeHoursValue;
    private ListView addhoursList;
    /**
     * Records loaded from the row. It is left null when the row has none, and drawActivity then
     * counts zero items.
     */
    private ArrayList<TSResourceHours> tsResourceHoursList;
    /**
     * One record per period day, either a loaded record or an empty placeholder, in date order.
     * The adapter shows this list, so row i of the list view stands for day i of the period.
     */
    private ArrayList<TSResourceHours> tsResourceHoursCompleteList;
    /**
     * Loaded records keyed by work-date string; when two records share a date, the later one wins.
     * saveActivityData uses it to copy existing hour ids onto the records it rebuilds.
     */
    private Map<String, TSResourceHours> tsResourceHoursMap;
    /**
     * Cleared and refilled by every saveActivityData call, then returned as the "HoursEntryList"
     * extra. It holds only the days where at least one hours field was non-blank.
     */
    private ArrayList<TSResourceHours> tsResourceHoursUpdatedList;
    private TimesheetDayHoursAdapter updateHoursAdapter;
    /**
     * From the project's timesheet settings. It picks percent-complete or remaining-units display
     * and gates the write-back at the end of saveActivityData.
     */
    private boolean showPercentCompleteFlag = false;
    /**
     * Read from the "overheadFlag" extra; true means the row is a non-work entry rather than an
     * assignment.
     */
    private boolean overheadFlag;
    /**
     * List position the caller sent as "listItemPositionClicked", echoed back as
     * "listItemposition" so the caller can find the row.
     */
    private int assignmentPosition;
    /**
     * Created only for assignment rows; onActivityResult dismisses it for request codes 1 and 2.
     */
    private LoadingDialog saveLoader;
    private String projectCode;
    /**
     * Sums of pending hours over the period, accumulated in drawActivity. They start at zero and
     * are only added to, so they hold correct values only if drawActivity runs once.
     */
    private Double totalRegularHours = 0.0;
    private Double totalOvertimeHours = 0.0;
    /**
     * Copy of the resource-level overtime setting. It controls the overtime column, the overtime
     * label and the adapter's overtime handling.
     */
    Boolean overtimeEnabled = false;
    /**
     * Drives the visibility of the Done item. Every edit path and updateMenu set it, and it is
     * cleared only when Done succeeds.
     */
    private boolean doneButtonEnabled;
    /**
     * Never assigned in this class, so the time-left picker always receives false for
     * "negativeValueAllowed".
     */
    private boolean updateNewActualUnitsAllowed;
    /**
     * Loaded by project code for assignment rows and null for overhead rows; every check against
     * it then falls back to hiding the item or keeping the default.
     */
    private ProjectSetting prjSetting;
    /**
     * activityId and projectCode go to the discussions screen; assignmentID and nonworksID are
     * stamped on every record saveActivityData builds.
     */
    private long activityId;
    private int assignmentID;
    private int nonworksID;

    /**
     * Attached only to the two total fields in non-daily mode and run on both focus gain and focus
     * loss. Reformatting is skipped until markTSActivityInitialized has run. Decimal mode parses
     * the text and rounds it to the configured digits; other modes pass it through
     * decimalToTextHrs. Unparseable text, including an empty field in decimal mode, throws
     * NumberFormatException and the field is cleared. Each rewrite goes through setText, so the
     * text watchers fire and mark the activity dirty.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Integer deciamalDigits = getTSGlobalApplicationSettingService().getDecimalDigitsHrs();
            String precisionSettingLevel = getTSGlobalApplicationSettingService().getTimeEntryPrecision();

            if (isTSactivityInitialized()) {
                EditText currentHoursFocus = (EditText) v;
                try {
                    if ("QT_Decimal".equalsIgnoreCase(precisionSettingLevel)) {
                        Double roundedHours = CommonUtilities.roundHours(Double.parseDouble(currentHoursFocus.getText().toString()), deciamalDigits);
                        currentHoursFocus.setText(roundedHours.toString());
                    } else {
                        String newLevelHours = TimeConversionUtils.decimalToTextHrs(currentHoursFocus.getText().toString(), precisionSettingLevel);
                        currentHoursFocus.setText(newLevelHours);
                    }
                } catch (NumberFormatException nfe) {
                    currentHoursFocus.setText("");
                }
            }
        }
    };

    /**
     * Every global timesheet setting is read through this method. It fetches the service from the
     * factory on each call and casts it to the V2060 type.
     */
    private V2060TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService() {
        V2060TSBaseGlobalApplicationSetting tsGlobalApplicationSettingsService =
                (V2060TSBaseGlobalApplicationSetting) TeamMemberApplication.getFactory()
                        .getTSGlobalApplicationSettingService();
        return tsGlobalApplicationSettingsService;
    }

    /**
     * Passes a decimal hour value through decimalToQuarter with empty unit labels and back through
     * hoursToDecimal, so each day adds into the total in the same form the quarter-hour fields
     * display.
     */
    private Double getQrtrHrs(Double actualHrs) {
        String newLevelHours = TimeConversionUtils.decimalToQuarter(actualHrs, "", "");
        Double toQuarterHours = TimeConversionUtils.hoursToDecimal(newLevelHours);
        return toQuarterHours;
    }

    /**
     * Builds the per-day records and totals, binds the adapter, fills either the assignment card
     * or only the non-work code, and then sets up the total fields according to dailyFlag. It
     * relies on the fields set by initializeActivityState and must run only once, because the
     * totals are added to rather than reset.
     */
    private void drawActivity() {

        LinearLayout activitySummaryLayout = (LinearLayout) findViewById(R.id.activitySummaryLayout);
        LinearLayout remainingUnitsLayout = (LinearLayout) findViewById(R.id.remainingUnitsDateLayout);
        LinearLayout percentCompleteLayout = (LinearLayout) findViewById(R.id.percentCompleteLayout);
        LinearLayout totalFloatLayout = (LinearLayout) findViewById(R.id.totalFloatLayout);
        LinearLayout baselineLayout2 = (LinearLayout) findViewById(R.id.baselinesLayout2);
        LinearLayout baselineDateLayout = (LinearLayout) findViewById(R.id.baselineDateLayout);
        TextView nonworksType = (TextView) findViewById(R.id.nonworksType);
        TextView activityNameText = (TextView) findViewById(R.id.activityNameText);
        TextView projectIdText = (TextView) findViewById(R.id.projectIdText);
        TextView wbsNameText = (TextView) findViewById(R.id.wbsNameText);
        TextView startDateText = (TextView) findViewById(R.id.startDateText);
        TextView finishDateText = (TextView) findViewById(R.id.finishDateText);
        TextView roleNameText = (TextView) findViewById(R.id.roleNameText);
        TextView costAccountNameText = (TextView) findViewById(R.id.costAccountNameText);
        Button workFinishedButton = (Button) findViewById(R.id.workFinishedButton);
        final TextView timeLeftText = (TextView) findViewById(R.id.timeLeftText);
        final TextView percentCompleteText = (TextView) findViewById(R.id.percentCompleteText);
        regularHoursValue = (EditText) findViewById(R.id.hoursValue);
        overTimeHoursValue = (EditText) findViewById(R.id.overTimeHoursValue);
        TextView totalFloatLabel = (TextView) findViewById(R.id.totalFloatLabel);
        TextView totalFloatValue = (TextView) findViewById(R.id.totalFloatValue);
        TextView baselineStartDateLabel = (TextView) findViewById(R.id.baselineStartDateLabel);
        TextView baselineStartDate = (TextView) findViewById(R.id.baselineStartDate);
        TextView baselineFinishDateLabel = (TextView) findViewById(R.id.baselineFinishDateLabel);
        TextView baselineFinishDate = (TextView) findViewById(R.id.baselineFinishDate);
        final TextView activityStartDateLabel = (TextView) findViewById(R.id.activityStartDateLabel);
        final TextView activityFinishDateLabel = (TextView) findViewById(R.id.activityFinishDateLabel);
        View timeRow = findViewById(R.id.timeRow);

        // Read once here and reused for every day and for both total fields.
        Integer deciamalDigits = getTSGlobalApplicationSettingService().getDecimalDigitsHrs();
        String precisionSettingLevel = getTSGlobalApplicationSettingService().getTimeEntryPrecision();
        String hours = getTSGlobalApplicationSettingService().getTimePeriodHourAbbrevation();
        String minutes = getTSGlobalApplicationSettingService().getTimePeriodMinuteAbbrevation();

        TSResourceHours resourceHours;
        Resources res = getResources();
        // noofDays only sizes the backing array; the date loop below decides how many entries are
        // added.
        tsResourceHoursCompleteList = new ArrayList<TSResourceHours>(noofDays);
        tsResourceHoursUpdatedList = new ArrayList<TSResourceHours>();
        tsResourceHoursMap = new HashMap<String, TSResourceHours>();

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.setTime(periodStartDate);
        end.setTime(periodEndDate);

        // Overhead rows take their hours from the non-work record and label the screen with its
        // code; assignment rows take hours from the assignment. An empty hours list leaves
        // tsResourceHoursList unchanged.
        if (overheadFlag) {
            if (nonWorksActivities.getTsResourceHours().size() != 0) {
                tsResourceHoursList = (ArrayList<TSResourceHours>) nonWorksActivities.getTsResourceHours();
            }
            nonworksType.setText(nonWorksActivities.getNonworkCode());

        } else {
            start.setTime(periodStartDate);
            end.setTime(periodEndDate);
            if (timesheetActivity.getTsResourceHours().size() != 0) {
                tsResourceHoursList = (ArrayList<TSResourceHours>) timesheetActivity.getTsResourceHours();
            }
        }

        // Keys are the workDate strings exactly as stored, so a day matches only if the stored
        // string equals the yyyy-MM-dd text dateFormat produces.
        tsResourceHoursMap = new HashMap<String, TSResourceHours>();
        int totalNumberItems = tsResourceHoursList == null ? 0 : tsResourceHoursList.size();

        for (int i = 0; i < totalNumberItems; i++) {
            tsResourceHoursMap.put(tsResourceHoursList.get(i).getWorkDate(), tsResourceHoursList.get(i));
        }

        // Walks every day from start to end, inclusive. A day with a loaded record keeps that
        // record and adds its hours to the totals; a day without one gets a placeholder with null
        // counts, so the list still shows one row per day. Example: a seven-day period with
        // records on two days gives seven entries, two loaded and five placeholders, and the
        // totals sum only those two days.
        Date dateIter = start.getTime();
        while (!start.after(end)) {
            String dateFormatter = dateFormat.format(dateIter);
            if (tsResourceHoursMap.containsKey(String.valueOf(dateFormatter))) {
                tsResourceHoursCompleteList.add(tsResourceHoursMap.get(String.valueOf(dateFormatter)));

                // In QT_Hours mode each day's value, or 0.0 when null, goes through getQrtrHrs
                // before it is summed, so the total is a sum of converted day values rather than a
                // conversion of the raw sum. Other modes add the raw values and treat null as
                // zero.
                if ("QT_Hours".equalsIgnoreCase(precisionSettingLevel)) {
                    if (tsResourceHoursMap.get(String.valueOf(dateFormatter)).getPendingHourCount() == null) {
                        totalRegularHours = totalRegularHours + getQrtrHrs(0.0);
                    } else {
                        totalRegularHours = totalRegularHours
                                + getQrtrHrs(tsResourceHoursMap.get(String.valueOf(dateFormatter)).getPendingHourCount());
                    }
                    if (tsResourceHoursMap.get(String.valueOf(dateFormatter)).getPendingOvertimeHourCount() == null) {
                        totalOvertimeHours = totalOvertimeHours + getQrtrHrs(0.0);
                    } else {
                        totalOvertimeHours = totalOvertimeHours
                                + getQrtrHrs(tsResourceHoursMap.get(String.valueOf(dateFormatter)).getPendingOvertimeHourCount());
                    }
                } else {
                    if (tsResourceHoursMap.get(String.valueOf(dateFormatter)).getPendingHourCount() == null) {
                        totalRegularHours = totalRegularHours + 0;
                    } else {
                        totalRegularHours = totalRegularHours
                                + tsResourceHoursMap.get(String.valueOf(dateFormatter)).getPendingHourCount();
                    }
                    if (tsResourceHoursMap.get(String.valueOf(dateFormatter)).getPendingOvertimeHourCount() == null) {
                        totalOvertimeHours = totalOvertimeHours + 0;
                    } else {
                        totalOvertimeHours = totalOvertimeHours
                                + tsResourceHoursMap.get(String.valueOf(dateFormatter)).getPendingOvertimeHourCount();
                    }
                }
            } else {
                // Placeholder for a day with no stored hours. It has no hour id, so saving it
                // later creates a new entry unless the session is in demo mode, where
                // saveActivityData assigns a random id.
                resourceHours = new TSResourceHours();
                resourceHours.setPendingHourCount(null);
                resourceHours.setPendingOvertimeHourCount(null);
                resourceHours.setWorkDate(String.valueOf(dateFormatter));
                tsResourceHoursCompleteList.add(resourceHours);
            }
            start.add(Calendar.DATE, 1);
            dateIter = start.getTime();
        }
        // Orders entries by their yyyy-MM-dd strings, which sort chronologically. An entry with a
        // null date compares equal to any other entry.
        Collections.sort(tsResourceHoursCompleteList, new Comparator() {
            public int compareWorkDates(TSResourceHours obj1, TSResourceHours obj2) {
                if ((obj1.getWorkDate() != null) && (obj2.getWorkDate() != null))
                    return obj1.getWorkDate().compareTo(obj2.getWorkDate());
                else
                    return 0;
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareWorkDates((TSResourceHours) o1, (TSResourceHours) o2);
            }
        });

        this.addhoursList = (ListView) findViewById(R.id.addhourslist);

        // The status name goes to the adapter and later to enableDisableHoursField, which compares
        // it with ACTIVE, RE_ACTIVE and NOT_STARTED.
        String timeSheetStatus = currentTimesheet.getTimesheetData().getStatus().name();
        tsSettings = currentTimesheet.getTimesheetSettings();

        overtimeEnabled = currentTimesheet.getTimesheetSettings().getTsResourceSettings().getOvertimeEnabled();

        // The adapter supplies the row views that saveActivityData and updateDailyHoursTotals
        // later read by child index.
        updateHoursAdapter = new TimesheetDayHoursAdapter(this, timesheetActivity, R.layout.row_update_timesheet_timeperiod_daily_data,
                tsResourceHoursCompleteList, res, timeSheetStatus, tsSettings, overheadFlag, nonWorkDaysIndices, overtimeEnabled);

        addhoursList.setAdapter(updateHoursAdapter);
        // measures the list height, then dismisses the loader
        new ListHeightLoadTask().execute();
        LinearLayout addhoursLinearLayoutHeader = (LinearLayout) findViewById(R.id.addhours_linearlayouthr);
        TextView timesheetAddhoursTimeOvertime = (TextView) findViewById(R.id.timesheetAddhourstimeovertime);
        // The overtime column header in the list follows the overtime setting.
        if (overtimeEnabled) {
            timesheetAddhoursTimeOvertime.setVisibility(View.VISIBLE);
        } else {
            timesheetAddhoursTimeOvertime.setVisibility(View.GONE);
        }

        // The whole card section applies only to assignment rows, since timesheetActivity is null
        // for overhead rows.
        if (!overheadFlag) {

            // Collects the spoken text for the activity, WBS and project; it becomes the content
            // description of the summary layout.
            StringBuilder contentDescription = new StringBuilder();
            final SharedPreferences vInfoPrefs = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
            String activityNameTextToSet = "";
            // When either server-version check passes, the display flags come from the
            // "version.info" shared preferences, defaulting to false; otherwise they come from the
            // base application settings service. Both branches format the name the same way: "code
            // - name" when the activity id is shown, the name alone otherwise. Example: code A100
            // and name Pour slab give "A100 - Pour slab".
            if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                if (vInfoPrefs.getBoolean("displayActivityId", false)) {
                    String activityNameString =
                            MessageFormat.format((String) getText(R.string.activity_name_project_name_content_description),
                                    timesheetActivity.getActivityCode(), timesheetActivity.getActivityName());
                    activityNameTextToSet = timesheetActivity.getActivityCode() + " - " + timesheetActivity.getActivityName();
                    contentDescription.append(activityNameString);
                } else {
                    activityNameTextToSet = timesheetActivity.getActivityName();
                    String activityNameString =
                            MessageFormat.format((String) getText(R.string.list_timesheetactivities_leftnav_selected_hint),
                                    timesheetActivity.getActivityName());
                    contentDescription.append(activityNameString);
                }
            } else {
                if (this.getBaseApplicationSettingsService().displayActivityId()) {
                    String activityNameString =
                            MessageFormat.format((String) getText(R.string.activity_name_project_name_content_description),
                                    timesheetActivity.getActivityCode(), timesheetActivity.getActivityName());
                    activityNameTextToSet = timesheetActivity.getActivityCode() + " - " + timesheetActivity.getActivityName();
                    contentDescription.append(activityNameString);
                } else {
                    activityNameTextToSet = timesheetActivity.getActivityName();
                    String activityNameString =
                            MessageFormat.format((String) getText(R.string.list_timesheetactivities_leftnav_selected_hint),
                                    timesheetActivity.getActivityName());
                    contentDescription.append(activityNameString);
                }
            }
            activityNameText.setText(activityNameTextToSet);
            wbsNameText.setText(timesheetActivity.getWbsName());
            wbsNameText.setContentDescription(MessageFormat.format((String) getText(R.string.leftnav_selected_hint),
                    timesheetActivity.getWbsName()));
            contentDescription.append(",");
            contentDescription.append(MessageFormat.format((String) getText(R.string.leftnav_selected_hint),
                    timesheetActivity.getWbsName()));
            BaseApplicationSettingService settingService =
                    (BaseApplicationSettingService) TeamMemberApplication.getFactory().getApplicationSettingsService();

            // The project line uses the same split for the source of its flag, and showing the
            // project id also needs the DISPLAY_PROJECT_ID feature. If the id is wanted but the
            // project code is null, the project text and its description are left as they were.
            if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                if (vInfoPrefs.getBoolean("displayProjectId", false) &&
                        getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
                    if (timesheetActivity.getProjectCode() != null) {
                        projectIdText.setText(timesheetActivity.getProjectCode() + " - " + timesheetActivity.getProjectName());
                        projectIdText.setContentDescription(
                                MessageFormat.format((String) getText(R.string.flexible_project_name_project_id_hint),
                                        timesheetActivity.getProjectCode(), timesheetActivity.getProjectName()));
                        contentDescription.append(MessageFormat.format((String) getText(R.string.flexible_project_name_project_id_hint),
                                timesheetActivity.getProjectCode(), timesheetActivity.getProjectName()));
                    }
                } else {
                    projectIdText.setText(timesheetActivity.getProjectName());
                    projectIdText.setContentDescription(
                            MessageFormat.format((String) getText(R.string.flexible_project_name_project_name_hint),
                                    timesheetActivity.getProjectName()));
                    contentDescription.append(MessageFormat.format((String) getText(R.string.flexible_project_name_project_name_hint),
                            timesheetActivity.getProjectName()));
                }
            } else {
                if (getBaseApplicationSettingsService().displayProjectId() &&
                        getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
                    if (timesheetActivity.getProjectCode() != null) {
                        projectIdText.setText(timesheetActivity.getProjectCode() + " - " + timesheetActivity.getProjectName());
                        projectIdText.setContentDescription(
                                MessageFormat.format((String) getText(R.string.flexible_project_name_project_id_hint),
                                        timesheetActivity.getProjectCode(), timesheetActivity.getProjectName()));
                        contentDescription.append(MessageFormat.format((String) getText(R.string.flexible_project_name_project_id_hint),
                                timesheetActivity.getProjectCode(), timesheetActivity.getProjectName()));
                    }
                } else {
                    projectIdText.setText(timesheetActivity.getProjectName());
                    projectIdText.setContentDescription(
                            MessageFormat.format((String) getText(R.string.flexible_project_name_project_name_hint),
                                    timesheetActivity.getProjectName()));
                    contentDescription.append(MessageFormat.format((String) getText(R.string.flexible_project_name_project_name_hint),
                            timesheetActivity.getProjectName()));
                }
            }

            activitySummaryLayout.setContentDescription(contentDescription.toString());
            String dateFormatText = (String) getText(R.string.leftnavtimeperioddateshint);

            // When there is no explicit activity start date, the code falls back by status:
            // remaining early start for NOT_STARTED, actual start for IN_PROGRESS and COMPLETED.
            // Any other status leaves the date null.
            Date startDate = timesheetActivity.getActivityStartDate();
            if (startDate == null) {
                if (timesheetActivity.getActivityStatus().name().equals("NOT_STARTED")) {
                    startDate = timesheetActivity.getRemainingEarlyStartDate();
                } else if (timesheetActivity.getActivityStatus().name().equals("IN_PROGRESS")) {
                    startDate = timesheetActivity.getActualStartDate();
                } else if (timesheetActivity.getActivityStatus().name().equals("COMPLETED")) {
                    startDate = timesheetActivity.getActualStartDate();
                }
            }
            startDateText.setText(df.format(startDate).toString());

            // Finish date fallback: remaining early finish for NOT_STARTED and IN_PROGRESS, actual
            // finish for COMPLETED.
            Date finishDate = timesheetActivity.getActivityFinishDate();
            if (finishDate == null) {
                if (timesheetActivity.getActivityStatus().name().equals("NOT_STARTED")) {
                    finishDate = timesheetActivity.getRemainingEarlyFinishDate();
                } else if (timesheetActivity.getActivityStatus().name().equals("IN_PROGRESS")) {
                    finishDate = timesheetActivity.getRemainingEarlyFinishDate();
                } else if (timesheetActivity.getActivityStatus().name().equals("COMPLETED")) {
                    finishDate = timesheetActivity.getActualFinishDate();
                }
            }
            finishDateText.setText(df.format(finishDate).toString());

            // When there is no role, both the role text and the separator view next to it are
            // hidden.
            if (timesheetActivity.getRoleName() != null) {
                roleNameText.setText(timesheetActivity.getRoleName().toString());
                roleNameText.setContentDescription(MessageFormat.format((String) getText(R.string.role_name_hint),
                        timesheetActivity.getRoleName().toString()));
            } else {
                roleNameText.setVisibility(View.GONE);
                findViewById(R.id.activityCardDetailsStackLayoutLine1Span1).setVisibility(View.GONE);
            }

            // The cost account name is read from the "accountName" key of the cost account map. If
            // the map or the key is missing, the text and its separator view are hidden.
            if ((timesheetActivity.getCostAccountMap() != null) && (timesheetActivity.getCostAccountMap().get("accountName") != null)) {
                costAccountNameText.setText((CharSequence) timesheetActivity.getCostAccountMap().get("accountName"));
                costAccountNameText.setContentDescription(MessageFormat.format((String) getText(R.string.cost_account_text),
                        timesheetActivity.getCostAccountMap().get("accountName")));
            } else {
                costAccountNameText.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.activityCardDetailsStackLayoutLine2Span1)).setVisibility(View.GONE);
            }

            // A completed activity gets the disabled text, the completed colour and a disabled
            // button, so the click handler below cannot be reached through it.
            if ((timesheetActivity.getActivityStatus() != null) &&
                    (timesheetActivity.getActivityStatus().name().toString().equals("COMPLETED"))) {
                workFinishedButton.setText(R.string.activity_card_workfinisheddisabledtext);
                workFinishedButton
                        .setBackgroundColor(getResources().getColor(R.color.my_timesheet_workfinishedbuttoncompleted_color));
                workFinishedButton.setEnabled(false);
                workFinishedButton.setContentDescription((String) getText(R.string.activity_card_workfinisheddisabledtext));
            }

            // For any other status the label reflects the pending state: a pending finish or an
            // actual finish date shows the disabled wording, otherwise the enabled wording. The
            // button stays clickable either way.
            if (!timesheetActivity.getActivityStatus().name().toString().equals("COMPLETED")) {
                if (timesheetActivity.getPendingFinished() || (timesheetActivity.getActualFinishDate() != null)) {
                    workFinishedButton.setText(R.string.activity_card_workfinisheddisabledtext);
                    workFinishedButton
                            .setContentDescription((String) getText(R.string.activity_card_workfinisheddisabledtext));
                } else {
                    workFinishedButton.setText(R.string.activity_card_workfinishedenabledtext);
                    workFinishedButton
                            .setContentDescription((String) getText(R.string.activity_card_workfinishedenabledtext));
                }
            }

            // Toggles the pending finish. Un-finishing clears the flag. Finishing sets remaining
            // units to 0.0 and pending percent to 100, and updates both displays; the
            // remaining-units text changes only when hours per day is known. In demo mode the
            // activity status itself flips between IN_PROGRESS and COMPLETED. Every click marks
            // the activity dirty and shows Done, even when the status is already COMPLETED and
            // nothing toggles.
            workFinishedButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    markTSActivityDirty();
                    doneButtonEnabled = true;
                    UpdateTimesheetActivity.this.invalidateOptionsMenu();
                    final Button workFinishedButton1 = (Button) v;
                    if (!timesheetActivity.getActivityStatus().name().equals("COMPLETED")) {
                        if (timesheetActivity.getPendingFinished() || (timesheetActivity.getActualFinishDate() != null)) {
                            timesheetActivity.setPendingFinished(false);
                            if (isDemoModeLogin()) {

                                timesheetActivity.setActivityStatus(ActivityStatusEnum.IN_PROGRESS);
                            }

                            workFinishedButton1.setText(R.string.activity_card_workfinishedenabledtext);
                            workFinishedButton1.setContentDescription(
                                    (String) getText(R.string.activity_card_workfinishedenabledtext));
                        } else {
                            timesheetActivity.setPendingFinished(true);
                            timesheetActivity.setPendingRemainingUnits(0.0);
                            timesheetActivity.setPendingCompletePct(100.00d);
                            if (isDemoModeLogin()) {

                                timesheetActivity.setActivityStatus(ActivityStatusEnum.COMPLETED);
                            }
                            final TextView percentComplete = ((TextView) findViewById(R.id.percentCompleteText));
                            percentComplete.setText("100%");

                            final TextView remainingUnitsTv = (TextView) findViewById(R.id.timeLeftText);
                            if (remainingUnitsTv != null && timesheetActivity.getHoursPerDay() != null) {
                                remainingUnitsTv
                                        .setText(CommonUtilities.getUnitsString(0.0, timesheetActivity.getHoursPerDay().doubleValue()));
                            }
                            workFinishedButton1.setText(R.string.activity_card_workfinisheddisabledtext);
                            workFinishedButton1.setContentDescription(
                                    (String) getText(R.string.activity_card_workfinisheddisabledtext));
                        }
                    }
                }
            });

            // Remaining units prefer the pending value, then the stored value, then 0.0. Hours per
            // day defaults to 0.0 before both go to getUnitsString.
            Double remainingUnitsVal = 0.0, microAssignHoursPerDay = 0.0;
            if (timesheetActivity.getPendingRemainingUnits() != null) {
                remainingUnitsVal = timesheetActivity.getPendingRemainingUnits();
            } else if (timesheetActivity.getRemainingUnits() != null) {
                remainingUnitsVal = timesheetActivity.getRemainingUnits();
            }

            if (timesheetActivity.getHoursPerDay() != null) {
                microAssignHoursPerDay = timesheetActivity.getHoursPerDay();
            }
            String remainingUnits = CommonUtilities.getUnitsString(remainingUnitsVal, microAssignHoursPerDay).toString();

            timeLeftText.setText(remainingUnits);

            // isStarted is always false here, so the field starts disabled. The no-percent branch
            // below can enable it again.
            if (!isStarted) {
                findViewById(R.id.timeLeftText).setEnabled(false);
            }

            // Shown as the Double's string plus "%": 45.5 becomes "45.5%". saveActivityData strips
            // the last character to read the value back. The text is empty when there is no
            // pending percent.
            String percentComplete = "";
            if (timesheetActivity.getPendingCompletePct() != null) {
                percentComplete = timesheetActivity.getPendingCompletePct().toString();
            }
            percentCompleteText.setText(percentComplete.equals("") ? percentComplete : percentComplete + "%");

            // With a null assignment status the defaults apply: active, started, not completed.
            // Otherwise "active" means the activity, not the assignment, is IN_PROGRESS.
            boolean isMicroAssignmentActivate = true, isMicroAssignmentStarted = true, isMicroAssignmentCompleted = false;

            if (timesheetActivity.getAssignmentStatus() != null) {

                isMicroAssignmentActivate = timesheetActivity.getActivityStatus()
                        .equals(ActivityStatusEnum.valueOf("IN_PROGRESS"));
                isMicroAssignmentStarted = !timesheetActivity.getAssignmentStatus()
                        .equals(TSAssignment.AssignmentStatusEnum.valueOf("NOT_STARTED"));
                isMicroAssignmentCompleted = timesheetActivity.getAssignmentStatus()
                        .equals(TSAssignment.AssignmentStatusEnum.valueOf("COMPLETED"));
            }

            // The start and finish labels switch wording once the assignment has started or
            // completed; the date descriptions below read these labels.
            if (isMicroAssignmentStarted) {
                activityStartDateLabel.setText(R.string.activity_timesheet_daily_start_date);
            }

            if (isMicroAssignmentCompleted) {
                activityFinishDateLabel.setText(R.string.activity_card_finished_text);
            }

            // Only one of the two progress layouts remains. Without percent-complete, the percent
            // layout is removed and time-left is editable only for an in-progress activity; with
            // it, the remaining-units layout is removed and percent is editable under the same
            // condition.
            if (!showPercentCompleteFlag) {
                percentCompleteLayout.setVisibility(View.GONE);
                timeLeftText.setEnabled(isMicroAssignmentActivate);
                final TextView timeLeftTextView = (TextView) findViewById(R.id.timeLeftLabel);
                timeLeftTextView.setContentDescription(
                        MessageFormat.format((String) getText(R.string.leftnav_all_selected_hint), getText(R.string.time_left_text),
                                remainingUnits));
                timeLeftText.setContentDescription(MessageFormat.format((String) getText(R.string.leftnav_all_selected_hint),
                        getText(R.string.time_left_text), remainingUnits) + (String) getText(R.string.leftnav_enabled_hint));
            } else {
                remainingUnitsLayout.setVisibility(View.GONE);
                percentCompleteText.setEnabled(isMicroAssignmentActivate);

                findViewById(R.id.percentCompleteLabel).setContentDescription(MessageFormat.format(
                        (String) getText(R.string.update_timesheet_activity_percent_complete_hint), percentComplete));
                percentCompleteText.setContentDescription(MessageFormat.format(
                        (String) getText(R.string.update_timesheet_activity_percent_complete_hint), percentComplete)
                        + (String) getText(R.string.leftnav_enabled_hint));
            }

            // These descriptions read the label text, so they must come after the label changes
            // above.
            startDateText.setContentDescription(MessageFormat.format(dateFormatText,
                    activityStartDateLabel.getText().toString(), df.format(startDate).toString()));
            finishDateText.setContentDescription(MessageFormat.format(dateFormatText,
                    activityFinishDateLabel.getText().toString(), df.format(finishDate).toString()));
            // These replace the role and cost account descriptions set earlier with the generic
            // label-and-value form. They use the current text, which is empty when the view was
            // hidden.
            roleNameText.setContentDescription(MessageFormat.format((String) getText(R.string.leftnav_all_selected_hint),
                    (String) getText(R.string.role_text), roleNameText.getText().toString()));
            costAccountNameText.setContentDescription(MessageFormat.format((String) getText(R.string.leftnav_all_selected_hint),
                    (String) getText(R.string.cost_account_text), costAccountNameText.getText().toString()));

            // Planned units appear only when the feature is supported, the project setting and its
            // flag are non-null, the flag is true, and the activity has planned units. Otherwise
            // the children of the parent layout are removed so nothing takes up space.
            if (getFeatureManager().supports(V1610FeatureManager.V1610SupportedFeature.PLANNED_UNITS) && prjSetting != null &&
                    prjSetting.getTeammemberDisplayPlannedUnits() != null && timesheetActivity.getPlannedUnits() != null
                    && this.prjSetting.getTeammemberDisplayPlannedUnits()) {
                final TextView plannedUnitsText = (TextView) findViewById(R.id.plandUnitsText);
                plannedUnitsText.setText(CommonUtilities.getUnitsString(timesheetActivity.getPlannedUnits().doubleValue(),
                        timesheetActivity.getHoursToDaysFactor()));
                String plannedUnits = CommonUtilities.getUnitsString(timesheetActivity.getPlannedUnits(),
                        timesheetActivity.getHoursToDaysFactor());
                plannedUnitsText.setContentDescription(MessageFormat.format((String) getText(R.string.leftnav_all_selected_hint),
                        getText(R.string.planned_units_text_withoutSpaces), plannedUnits));
            } else {
                LinearLayout plandUnitsTextParentLayout = (LinearLayout) findViewById(R.id.plandUnitsTextParentLayout);
                if (plandUnitsTextParentLayout.getChildCount() > 0) {
                    plandUnitsTextParentLayout.removeAllViews();
                }
            }

            // Total float is formatted with the hours-to-days factor; it is empty when null and
            // the field is always disabled.
            if (timesheetActivity.getTotalFloat() != null) {
                String totalFloatFinal = CommonUtilities.getUnitsString(timesheetActivity.getTotalFloat(),
                        timesheetActivity.getHoursToDaysFactor());
                totalFloatValue.setText(totalFloatFinal);
            } else {
                totalFloatValue.setText("");
            }

            totalFloatLabel.setText(getText(R.string.activity_total_float_label).toString());
            totalFloatValue.setContentDescription(MessageFormat.format((String) getText(R.string.leftnav_all_selected_hint),
                    getText(R.string.activity_total_float_label), totalFloatValue.getText().toString()));
            totalFloatValue.setEnabled(false);

            // The float layout is hidden only when the project flag is explicitly false; a missing
            // setting or flag leaves it visible.
            if (prjSetting != null) {
                if (prjSetting.getTeamMemberDisplayTotalFloatFlag() != null) {
                    if (!prjSetting.getTeamMemberDisplayTotalFloatFlag()) {
                        totalFloatLayout.setVisibility(View.GONE);
                    }
                }
            }
            // Baseline dates are shown only when the project flag is true and both baseline dates
            // exist; otherwise both baseline layouts are hidden.
            if (prjSetting != null && prjSetting.getTeamMemberDisplayBaselineDatesFlag() != null
                    && prjSetting.getTeamMemberDisplayBaselineDatesFlag() && timesheetActivity.getBaselineStartDate() != null
                    && timesheetActivity.getBaselineFinishDate() != null) {
                baselineDateLayout.setVisibility(LinearLayout.VISIBLE);
                baselineLayout2.setVisibility(LinearLayout.VISIBLE);
                baselineStartDate.setText(this.df.format(timesheetActivity.getBaselineStartDate()));
                baselineStartDate.setEnabled(false);
                baselineStartDate.setContentDescription(MessageFormat.format(
                        (String) getText(R.string.baseline_date_content_description), getText(R.string.start_text),
                        baselineStartDate.getText().toString()));

                baselineFinishDate.setText(this.df.format(timesheetActivity.getBaselineFinishDate()));
                baselineFinishDate.setEnabled(false);
                baselineFinishDate.setContentDescription(MessageFormat.format(
                        (String) getText(R.string.baseline_date_content_description), getText(R.string.finish_text),
                        baselineFinishDate.getText().toString()));

            } else {
                baselineDateLayout.setVisibility(LinearLayout.GONE);
                baselineLayout2.setVisibility(LinearLayout.GONE);
            }
        }

        // The overtime label follows the same setting for both row types.
        if (overtimeEnabled) {
            findViewById(R.id.overtimeTextView).setVisibility(View.VISIBLE);
        } else {

            findViewById(R.id.overtimeTextView).setVisibility(View.GONE);
        }

        // Daily mode: both totals are read-only and formatted with the configured hour and minute
        // abbreviations. Decimal mode uses the locale formatter plus the hour abbreviation. Their
        // spoken descriptions use the displayed text.
        if (dailyFlag) {

            regularHoursValue.setClickable(false);
            regularHoursValue.setFocusable(false);
            regularHoursValue.setEnabled(false);
            overTimeHoursValue.setFocusable(false);
            overTimeHoursValue.setClickable(false);
            overTimeHoursValue.setEnabled(false);
            if ("QT_Minutes".equalsIgnoreCase(precisionSettingLevel)) {
                regularHoursValue.setText(TimeConversionUtils.decimalToHours(totalRegularHours.doubleValue(), hours, minutes));
                overTimeHoursValue.setText(TimeConversionUtils.decimalToHours(totalOvertimeHours.doubleValue(), hours, minutes));
            } else if ("QT_Hours".equalsIgnoreCase(precisionSettingLevel)) {
                regularHoursValue.setText(TimeConversionUtils.decimalToQuarter(totalRegularHours.doubleValue(), hours, minutes));
                overTimeHoursValue.setText(TimeConversionUtils.decimalToQuarter(totalOvertimeHours.doubleValue(), hours, minutes));
            } else {
                regularHoursValue
                        .setText(nf.format(CommonUtilities.roundHours(totalRegularHours, deciamalDigits)) + hours);
                overTimeHoursValue
                        .setText(nf.format(CommonUtilities.roundHours(totalOvertimeHours, deciamalDigits)) + hours);
            }
            findViewById(R.id.hoursLabel).setContentDescription(MessageFormat.format(
                    (String) getText(R.string.leftnav_all_selected_hint), getText(R.string.hours_label), regularHoursValue.getText().toString()));
            findViewById(R.id.overTimeHoursLabel).setContentDescription(MessageFormat.format(
                    (String) getText(R.string.leftnav_all_selected_hint), getText(R.string.overtime_text), overTimeHoursValue.getText().toString()));
        } else {
            // Non-daily mode hides the time row, the day list and its header, and makes the totals
            // editable. Their spoken descriptions use the raw Double totals.
            timeRow.setVisibility(LinearLayout.GONE);
            addhoursList.setVisibility(View.GONE);
            addhoursLinearLayoutHeader.setVisibility(View.GONE);
            regularHoursValue.setClickable(true);
            regularHoursValue.setFocusable(true);
            regularHoursValue.setEnabled(true);
            findViewById(R.id.hoursLabel).setContentDescription(MessageFormat.format(
                    (String) getText(R.string.leftnav_all_selected_hint), getText(R.string.hours_label), totalRegularHours.toString()));
            regularHoursValue.setContentDescription(MessageFormat.format((String) getText(R.string.leftnav_all_selected_hint),
                    getText(R.string.hours_label), totalRegularHours.toString()) + (String) getText(R.string.leftnav_enabled_hint));
            overTimeHoursValue.setFocusable(true);
            overTimeHoursValue.setClickable(true);
            overTimeHoursValue.setEnabled(true);
            findViewById(R.id.overTimeHoursLabel).setContentDescription(MessageFormat.format(
                    (String) getText(R.string.leftnav_all_selected_hint), getText(R.string.overtime_text), totalOvertimeHours.toString()));
            overTimeHoursValue.setContentDescription(MessageFormat.format((String) getText(R.string.leftnav_all_selected_hint),
                    getText(R.string.overtime_text), totalOvertimeHours.toString()) + (String) getText(R.string.leftnav_enabled_hint));

            // These use empty abbreviations, so the editable text carries no unit labels. The
            // decimal branch appends no abbreviation either.
            if ("QT_Minutes".equalsIgnoreCase(precisionSettingLevel)) {
                regularHoursValue.setText(TimeConversionUtils.decimalToHours(totalRegularHours.doubleValue(), "", ""));
                overTimeHoursValue.setText(TimeConversionUtils.decimalToHours(totalOvertimeHours.doubleValue(), "", ""));
            } else if ("QT_Hours".equalsIgnoreCase(precisionSettingLevel)) {
                regularHoursValue.setText(TimeConversionUtils.decimalToQuarter(totalRegularHours.doubleValue(), "", ""));
                overTimeHoursValue.setText(TimeConversionUtils.decimalToQuarter(totalOvertimeHours.doubleValue(), "", ""));
            } else {
                regularHoursValue.setText(CommonUtilities.roundHours(totalRegularHours, deciamalDigits).toString());
                overTimeHoursValue.setText(CommonUtilities.roundHours(totalOvertimeHours, deciamalDigits).toString());
            }

            // The focus listener and the watchers are attached only after the initial setText
            // calls, so filling the fields does not mark the activity dirty; later edits do,
            // including reformatting by the focus listener.
            regularHoursValue.setOnFocusChangeListener(onFocusChangeListener);
            overTimeHoursValue.setOnFocusChangeListener(onFocusChangeListener);

            // setFilters replaces any filters from the layout with a single InputFilterMinMax
            // bounded by 0.00 and 10000000.00.
            regularHoursValue.setFilters(new InputFilter[] { new InputFilterMinMax("0.00", "10000000.00") });
            overTimeHoursValue.setFilters(new InputFilter[] { new InputFilterMinMax("0.00", "10000000.00") });

            regularHoursValue.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(final Editable s) {

                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    // Every text change marks the activity dirty, enables Done and rebuilds the
                    // menu.
                    doneButtonEnabled = true;
                    markTSActivityDirty();
                    invalidateOptionsMenu();
                }
            });

            overTimeHoursValue.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(final Editable s) {

                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    doneButtonEnabled = true;
                    markTSActivityDirty();
                    invalidateOptionsMenu();
                }
            });

            // Runs last so its decisions can override the enabling above.
            enableDisableHoursField(timeSheetStatus, tsSettings);
        }

    }

    /**
     * Applies the timesheet status and the global logging rules to the two total fields; it only
     * ever disables them. Under auto submission the status and activity rules are ignored. The
     * overtime field is disabled whenever overtime is off, except in demo mode, where overtime
     * always counts as enabled.
     */
    private void enableDisableHoursField(final String status, final TimesheetSettings tsSettings) {
        boolean autoSubmission = getTSGlobalApplicationSettingService().getTsApprovalLevels().equals("AUTO_SUBMISSION");
        // Only ACTIVE, RE_ACTIVE and NOT_STARTED timesheets allow editing.
        boolean editable =
                (status.equals("ACTIVE") || status.equals("RE_ACTIVE") || status.equals("NOT_STARTED")) ? true : false;
        Boolean overtimeEnabled = isDemoModeLogin() ? Boolean.TRUE : tsSettings.getTsResourceSettings().getOvertimeEnabled();

        TSBaseGlobalApplicationSetting tsglobalappsetting = getTSGlobalApplicationSettingService();
        Boolean nonStartedActivitiesLogged = tsglobalappsetting.getNonStartedActivitiesFlag();
        Boolean completedActivitiesLogged = tsglobalappsetting.getCompletedActivitiesFlag();
        Boolean completedAssignmentsLogged = tsglobalappsetting.getCompletedAssignmentsFlag();
        Boolean disableActivity = false;
        String disableString = "";
        // The first matching rule wins: a non-started activity when those may not be logged, a
        // completed activity, then a completed assignment. Overhead rows skip all three. Example:
        // a COMPLETED activity with completed-activity logging off disables both fields unless
        // auto submission is on.
        if (!overheadFlag) {
            ActivityStatusEnum activityStatus = timesheetActivity.getActivityStatus();
            TSAssignment.AssignmentStatusEnum assignmentStatus = timesheetActivity.getAssignmentStatus();
            if (!nonStartedActivitiesLogged && (activityStatus == ActivityStatusEnum.valueOf("NOT_STARTED"))) {
                disableActivity = true;
                disableString =
                        getText(R.string.adding_hours_not_allowed_not_started_activity_text).toString();
            } else if (!completedActivitiesLogged && (activityStatus == ActivityStatusEnum.valueOf("COMPLETED"))) {
                disableActivity = true;
                disableString = getText(R.string.adding_hours_not_allowed_finished_activity_text).toString();
            } else if (!completedAssignmentsLogged &&
                    (assignmentStatus == TSAssignment.AssignmentStatusEnum.valueOf("COMPLETED"))) {
                disableActivity = true;
                disableString = getText(R.string.adding_hours_not_allowed_finished_activity_text).toString();
            }
        }

        if (!(autoSubmission)) {
            if (!editable || disableActivity) {
                regularHoursValue.setEnabled(false);
                overTimeHoursValue.setEnabled(false);
            }
        }
        if (!overtimeEnabled)
            overTimeHoursValue.setEnabled(false);

    }

    /**
     * Reaches the settings service through getApplicationFactory rather than through the static
     * TeamMemberApplication factory used elsewhere.
     */
    private BaseApplicationSettingService getBaseApplicationSettingsService() {
        BaseApplicationSettingService baseApplicationSettingsService =
                (BaseApplicationSettingService) getApplicationFactory().getApplicationSettingsService();
        return baseApplicationSettingsService;
    }

    /**
     * Shows the loader before it starts, measures the day list in doInBackground and dismisses the
     * loader afterwards. The measuring calls adapter.getView on the background thread; only
     * applying the new layout params goes back to the UI thread.
     */
    class ListHeightLoadTask extends
            AsyncTask<Void, Void, Void> {

        protected Void measureListHeight(final Void... params) {
            setListViewHeightBasedOnChildren(addhoursList);
            return null;
        }

        /**
         * Empty progress hook; nothing in the task calls publishProgress.
         */
        protected void onProgress(final Void... progress) {
        }

        @Override
        protected Void doInBackground(final Void... params) {
            return measureListHeight(params);
        }

        @Override
        protected void onPostExecute(final Void result) {
            dismissLoaderDelayed(result);
        }

        @Override
        protected void onPreExecute() {
            showLoader();
        }

        @Override
        protected void onProgressUpdate(final Void... progress) {
            onProgress(progress);
        }

        /**
         * Lists with more than 60 rows keep the loader for another 4000 ms; shorter lists dismiss
         * it at once. Example: 61 rows wait, 60 rows do not.
         */
        protected void dismissLoaderDelayed(final Void result) {
            if (addhoursList != null && addhoursList.getCount() > 60) {
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoader();
                    }
                }, 4000L);
            } else {
                dismissLoader();
            }
        }
    }

    @Override
    public void dismissLoader() {
        super.dismissLoader();
    }

    /**
     * Reads overheadFlag first, because it decides which record type to read. On a fresh start the
     * period, dailyFlag and record come from the intent and the loader is shown. On restore the
     * record comes from the cached saved state, so edits made before the restart survive, while
     * the period and flags still come from the intent. The timesheet, position and project
     * settings always come from the intent.
     */
    @Override
    protected void initializeActivityState() {
        Bundle savedState = getCachedActivityInstanceState();
        Bundle extras = this.intent.getExtras();
        this.overheadFlag = extras.getBoolean("overheadFlag");

        if (savedState == null) {
            this.periodStartDate = (Date) this.intent.getSerializableExtra("periodStartDate");
            this.periodEndDate = (Date) this.intent.getSerializableExtra("periodEndDate");
            // Counts whole days between the two dates and adds one for the inclusive end. Example:
            // an end six days after the start gives 6 × 86,400,000 ms / 86,400,000 = 6, plus one =
            // 7. Integer division drops any partial day.
            long duration = Math.abs(this.periodStartDate.getTime() - this.periodEndDate.getTime());
            long diffDays = duration / (24 * 60 * 60 * 1000);
            this.noofDays = (int) diffDays;
            this.dailyFlag = this.intent.getExtras().getBoolean("dailyFlag");
            this.noofDays = this.noofDays + 1;
            if (!overheadFlag) {
                this.timesheetActivity = (TSAssignment) this.intent.getSerializableExtra("timesheetActivity");
                assignmentID = timesheetActivity.getAssignmentId();
                this.activityId = this.intent.getExtras().getLong("activityId");
                this.projectCode = this.intent.getExtras().getString("projectId");
                this.df = getBaseApplicationSettingsService().getDateDisplayFormat();
                this.saveLoader = new LoadingDialog(this, R.string.adding_task_loader_text);
            } else {
                this.nonWorksActivities = (TSNonWorks) this.intent.getSerializableExtra("timesheetActivity");
                nonworksID = nonWorksActivities.getNonworkTypeId();
            }
            showLoader();
        } else {
            // This branch does not recompute noofDays, so it stays 0; it only sizes the day list's
            // initial capacity.
            this.periodStartDate = (Date) this.intent.getSerializableExtra("periodStartDate");
            this.periodEndDate = (Date) this.intent.getSerializableExtra("periodEndDate");
            this.dailyFlag = this.intent.getExtras().getBoolean("dailyFlag");
            if (!overheadFlag) {
                this.timesheetActivity = (TSAssignment) savedState.getSerializable("timesheetActivity");
                assignmentID = timesheetActivity.getAssignmentId();
                this.activityId = this.intent.getExtras().getLong("activityId");
                this.projectCode = this.intent.getExtras().getString("projectId");
                this.df = getBaseApplicationSettingsService().getDateDisplayFormat();
                this.saveLoader = new LoadingDialog(this, R.string.adding_task_loader_text);
            } else {
                this.nonWorksActivities = (TSNonWorks) savedState.getSerializable("timesheetActivity");
                nonworksID = nonWorksActivities.getNonworkTypeId();
            }
        }

        ProjectSettingService projectSettingsService = TeamMemberApplication.getFactory().getProjectSettingService();

        this.currentTimesheet = (Timesheet) this.intent.getSerializableExtra("currentTimesheet");
        this.assignmentPosition = this.intent.getExtras().getInt("listItemPositionClicked");

        // These indices come from the timesheet in the intent and are the same for both row types.
        this.nonWorkDaysIndices =
                this.currentTimesheet.getTimesheetSettings().getTsResourceSettings().getNonWorkDaysIndices();

        // Project settings are loaded by project code, while the percent-complete flag is looked
        // up by project id in the timesheet's settings map; with no entry the flag stays false.
        if (!overheadFlag) {
            prjSetting = projectSettingsService.load(timesheetActivity.getProjectCode());

            if (this.currentTimesheet.getTimesheetSettings().getTsProjectSettingsMap()
                    .get(timesheetActivity.getProjectId()) != null) {
                showPercentCompleteFlag = this.currentTimesheet.getTimesheetSettings().getTsProjectSettingsMap()
                        .get(timesheetActivity.getProjectId()).getWorkLeftPercentageCompleteFlag();
            }

            getFeatureManager().supports(V840FeatureManager.V840SupportedFeature.UPDATE_THIS_PERIOD);
        }
    }

    /**
     * Order matters: toolbar, overflow menu, drawActivity, and then markTSActivityInitialized,
     * which turns on the focus listener's reformatting for later focus changes.
     */
    @Override
    protected void initializeActivityView() {
        overridePendingTransition(R.anim.hold, R.anim.slide_out_down);

        this.setupActionBar();
        getOverflowMenu();
        drawActivity();
        markTSActivityInitialized();

    }

    /**
     * Request codes 1 and 2 close both the save loader and the base loader whatever the result
     * code.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 2) || (requestCode == 1)) {
            if (this.saveLoader.isEnabled()) {
                this.saveLoader.dismiss();
            }
            super.dismissLoader();
        }

        // A return from discussions sets RESULT_OK with no data, whatever the result code, and
        // toggles the soft keyboard.
        if (requestCode == 701) { //comments activity
            setResult(RESULT_OK);
            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs again each time invalidateOptionsMenu is called, so every edit path refreshes Done
     * visibility through here.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.update_tasklog_menu, menu);
        MenuItem doneItem = menu.findItem(R.id.menu_done);
        doneItem.setVisible(this.doneButtonEnabled);
        // The status enum is turned into its name and compared case-insensitively. Remove shows
        // for editable statuses and, under auto submission, also for the three submitted statuses;
        // it is hidden for any other status.
        String timeSheetStatus = String.valueOf(this.currentTimesheet.getTimesheetData().getStatus());

        if (timeSheetStatus.equalsIgnoreCase(String.valueOf(TimesheetStatusEnum.ACTIVE)) ||
                timeSheetStatus.equalsIgnoreCase(String.valueOf(TimesheetStatusEnum.RE_ACTIVE)) ||
                timeSheetStatus.equalsIgnoreCase(String.valueOf(TimesheetStatusEnum.NOT_STARTED))) {
            menu.findItem(R.id.menu_removetimeperiod).setVisible(true);

        } else if (isAutoSubmission && (timeSheetStatus.equalsIgnoreCase(String.valueOf(TimesheetStatusEnum.SUBMITTED)) ||
                timeSheetStatus.equalsIgnoreCase(String.valueOf(TimesheetStatusEnum.RE_SUBMITTED)) ||
                timeSheetStatus.equalsIgnoreCase(String.valueOf(TimesheetStatusEnum.RE_SUBMIT_RESOURCE_MANAGER)))) {
            menu.findItem(R.id.menu_removetimeperiod).setVisible(true);
        } else {
            menu.findItem(R.id.menu_removetimeperiod).setVisible(false);
        }

        // Discussions need a loaded project setting with the discussions flag set, and an
        // assignment row.
        MenuItem item = menu.findItem(R.id.menu_discussions);
        item.setVisible(this.prjSetting != null && this.prjSetting.getTeamMemberDisplayDiscussionsFlag() && !overheadFlag);

        return true;
    }

    /**
     * Home returns at once. Every other case, handled or not, ends by falling through to the base
     * implementation.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.menu_discussions: {
                Intent intent = new Intent(getApplicationContext(), DiscussionsActivity.class);
                intent.putExtra("isTimesheetComment", true);
                intent.putExtra("activityObjectId", activityId);
                intent.putExtra("assignmentObjectId", assignmentID);
                intent.putExtra("projectId", projectCode);
                startActivityForResult(intent, 701);

                break;
            }
            // saveActivityData runs first, so the negative-hours check sees the freshly rebuilt
            // list.
            case R.id.menu_done:
                saveActivityData();
                ArrayList<Boolean> negativeHoursAdded = new ArrayList<Boolean>();
                negativeHoursAdded.clear();
                boolean negativeHoursFlag = false;
                // The per-bucket flag is read only for servers passing the version check. The
                // blocking condition below also requires that check, so older servers never block
                // on negative hours.
                if (ServerVersionInfo.isServerVersionAbove23And4())
                    negativeHoursFlag = tsSettings.getTsApplicationSettings().getNegativeHoursFlagPerBucket();
                else
                    negativeHoursFlag = false;
                // A value counts as negative when its Double string contains "-": -1.5 prints as
                // "-1.5" and is caught, while 0.0 and positive values pass. The list only ever
                // receives true, so any non-empty list means a negative entry was found.
                if (tsResourceHoursUpdatedList.size() > 0) {

                    for (int i = 0; i < tsResourceHoursUpdatedList.size(); i++) {
                        if ((tsResourceHoursUpdatedList.get(i).getPendingHourCount() != null &&
                                (tsResourceHoursUpdatedList.get(i).getPendingHourCount()).toString().contains("-")) ||
                                (tsResourceHoursUpdatedList.get(i).getPendingOvertimeHourCount() != null &&
                                        (tsResourceHoursUpdatedList.get(i).getPendingOvertimeHourCount()).toString().contains("-"))) {
                            negativeHoursAdded.add(true);
                        }
                    }
                }
                if (ServerVersionInfo.isServerVersionAbove23And4() && !negativeHoursFlag && negativeHoursAdded.size() > 0 &&
                        negativeHoursAdded.contains(true)) {
                    new Alert(context, getResources().getString(R.string.negative_hours_alert)).showAlert();
                } else {
                    // On success Done is hidden again and the launching intent is filled and
                    // returned. The assignment is always included, and is null for overhead rows;
                    // the non-work record is added only for overhead rows.
                    doneButtonEnabled = false;
                    this.intent.putExtra("HoursEntryList", this.tsResourceHoursUpdatedList);
                    this.intent.putExtra("updatedActivity", this.timesheetActivity);
                    this.intent.putExtra("isSavedValue", false);
                    this.intent.putExtra("isRemoved", this.removed);
                    if (overheadFlag) {
                        this.intent.putExtra("isOverhead", true);
                        this.intent.putExtra("listItemposition", assignmentPosition);
                        this.intent.putExtra("nonWorksActivities", this.nonWorksActivities);
                    } else {
                        this.intent.putExtra("listItemposition", assignmentPosition);
                        this.intent.putExtra("isOverhead", false);
                    }
                    this.setResult(RESULT_OK, this.intent);
                    this.finish();
                }
                break;
            // Remove is not offered in demo mode. The confirmation text differs for non-work rows,
            // and on confirm the same extras as Done are returned with isRemoved set to true.
            case R.id.menu_removetimeperiod:
                if (!isDemoModeLogin()) {
                    String dialogMessage = getString(R.string.list_timesheets_remove_confirmation);
                    if (overheadFlag) {
                        dialogMessage =
                                getString(R.string.list_timesheets_remove_nonwork_confirmation);
                    }
                    showRemoveCancelAlert(dialogMessage, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            saveActivityData();
                            removed = true;
                            UpdateTimesheetActivity.this.intent.putExtra("HoursEntryList",
                                    UpdateTimesheetActivity.this.tsResourceHoursUpdatedList);
                            UpdateTimesheetActivity.this.intent.putExtra("updatedActivity",
                                    UpdateTimesheetActivity.this.timesheetActivity);
                            UpdateTimesheetActivity.this.intent.putExtra("isSavedValue", false);
                            UpdateTimesheetActivity.this.intent.putExtra("isRemoved", removed);
                            if (overheadFlag) {
                                UpdateTimesheetActivity.this.intent.putExtra("isOverhead", true);
                                UpdateTimesheetActivity.this.intent.putExtra("listItemposition", assignmentPosition);
                                UpdateTimesheetActivity.this.intent.putExtra("nonWorksActivities", nonWorksActivities);
                            } else {
                                UpdateTimesheetActivity.this.intent.putExtra("listItemposition", assignmentPosition);
                                UpdateTimesheetActivity.this.intent.putExtra("isOverhead", false);
                            }
                            setResult(RESULT_OK, UpdateTimesheetActivity.this.intent);
                            finish();

                            dialog.dismiss();
                        }
                    });
                }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds tsResourceHoursUpdatedList from the current fields. It clears the list first, so
     * repeated calls never duplicate entries.
     */
    private void saveActivityData() {
        new ListTimesheetActivitiesActivity().isSaved = false;
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.setTime(periodStartDate);
        end.setTime(periodEndDate);
        final TextView percentCompleteText = (TextView) findViewById(R.id.percentCompleteText);

        String precisionSettingLevel = getTSGlobalApplicationSettingService().getTimeEntryPrecision();

        this.tsResourceHoursUpdatedList.clear();

        // Daily mode pairs child i of the list with day i of the period, which relies on every row
        // existing as a child in date order. setListViewHeightBasedOnChildren sizes the list to
        // the sum of all row heights.
        if (this.dailyFlag) {
            Date dateIter = start.getTime();
            int i = 0;
            while (!start.after(end)) {
                String dateFormatter = this.dateFormat.format(dateIter);

                View noteRow = addhoursList.getChildAt(i);
                EditText hoursInputPicker = (EditText) noteRow.findViewById(R.id.add_prev_task_hours_edit);

                EditText hoursInputPicker2 = (EditText) noteRow.findViewById(R.id.add_prev_task_hours_edit2);

                // Clearing focus before reading lets any focus handling on the field settle its
                // text first.
                if (hoursInputPicker.hasFocus()) {
                    hoursInputPicker.clearFocus();
                }
                if (hoursInputPicker2.hasFocus()) {
                    hoursInputPicker2.clearFocus();
                }
                String startHours = "", startHours2 = "";
                startHours = hoursInputPicker.getText().toString();
                startHours2 = hoursInputPicker2.getText().toString();

                // A day with both fields blank is left out. When only one field is blank, that
                // count is stored as null.
                if (startHours.equals("") && startHours2.equals("")) {
                    // nothing
                } else {
                    TSResourceHours taskLog = new TSResourceHours();
                    // In demo mode each record gets the row's timesheet map id and, for a day with
                    // no stored record, a random hour id. Outside demo mode a new day has no hour
                    // id, while an existing day always reuses its stored one.
                    if (isDemoModeLogin()) {
                        taskLog.setTimesheetMapId(overheadFlag ? nonWorksActivities.getTimesheetMapId()
                                : timesheetActivity.getTimesheetMapId());
                    }
                    taskLog.setWorkDate(this.dateFormat.format(dateIter));
                    if (!overheadFlag) {
                        taskLog.setAssignmentId(assignmentID);
                    } else {
                        taskLog.setNonworkTypeId(nonworksID);
                    }

                    if (tsResourceHoursMap.containsKey((this.dateFormat.format(dateIter)))) {
                        taskLog.setHourId(tsResourceHoursMap.get(this.dateFormat.format(dateIter)).getHourId());
                    } else {
                        if (isDemoModeLogin()) {
                            taskLog.setHourId(new Random().nextLong());
                        }
                    }
                    if (startHours.equals("")) {
                        taskLog.setPendingHourCount(null);
                    } else {
                        // In non-decimal modes the text is parsed with hoursToDecimal; in decimal
                        // mode it is parsed with Double.valueOf.
                        if (!"QT_Decimal".equalsIgnoreCase(precisionSettingLevel)) {
                            taskLog.setPendingHourCount(TimeConversionUtils.hoursToDecimal(startHours));
                        } else {
                            taskLog.setPendingHourCount(Double.valueOf(startHours));
                        }
                    }

                    if (startHours2.equals("")) {
                        taskLog.setPendingOvertimeHourCount(null);
                    } else {
                        if (!"QT_Decimal".equalsIgnoreCase(precisionSettingLevel)) {
                            taskLog.setPendingOvertimeHourCount(TimeConversionUtils.hoursToDecimal(startHours2));
                        } else {
                            taskLog.setPendingOvertimeHourCount(Double.valueOf(startHours2));
                        }
                    }

                    tsResourceHoursUpdatedList.add(taskLog);
                }
                i++;
                start.add(Calendar.DATE, 1);
                dateIter = start.getTime();
            }
            // Keeps the returned list in chronological order using the same date-string comparison
            // as drawActivity.
            Collections.sort(tsResourceHoursUpdatedList, new Comparator() {
                public int compareWorkDates(TSResourceHours obj1, TSResourceHours obj2) {
                    if ((obj1.getWorkDate() != null) && (obj2.getWorkDate() != null))
                        return obj1.getWorkDate().compareTo(obj2.getWorkDate());
                    else
                        return 0;
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareWorkDates((TSResourceHours) o1, (TSResourceHours) o2);
                }
            });
        } else {

            // Non-daily mode builds at most one record, dated the last day of the period. A blank
            // field becomes 0.00 rather than null, so the single entry carries both counts.
            Date dateIter = end.getTime();
            EditText hoursInputPicker = (EditText) findViewById(R.id.hoursValue);
            EditText hoursInputPicker2 = (EditText) findViewById(R.id.overTimeHoursValue);

            // Clearing focus here runs onFocusChangeListener, which rounds or reformats the text
            // before it is read; unparseable text has been cleared by then and is saved as 0.00.
            if (hoursInputPicker.hasFocus()) {
                hoursInputPicker.clearFocus();
            }
            if (hoursInputPicker2.hasFocus()) {
                hoursInputPicker2.clearFocus();
            }

            String startHours = hoursInputPicker.getText().toString();
            String startHours2 = hoursInputPicker2.getText().toString();

            if (startHours.equals("") && startHours2.equals("")) {
                // nothing
            } else {
                TSResourceHours taskLog = new TSResourceHours();

                if (isDemoModeLogin()) {
                    taskLog.setTimesheetMapId(overheadFlag ? nonWorksActivities.getTimesheetMapId()
                            : timesheetActivity.getTimesheetMapId());
                }
                taskLog.setWorkDate(this.dateFormat.format(dateIter));
                if (overheadFlag) {
                    taskLog.setNonworkTypeId(nonworksID);
                } else {
                    taskLog.setAssignmentId(assignmentID);
                }
                if (tsResourceHoursMap.containsKey((this.dateFormat.format(dateIter)))) {
                    taskLog.setHourId(tsResourceHoursMap.get(this.dateFormat.format(dateIter)).getHourId());
                } else {
                    if (isDemoModeLogin()) {
                        taskLog.setHourId(new Random().nextLong());
                    }
                }

                if (startHours.equals("")) {
                    taskLog.setPendingHourCount(0.00);
                } else {
                    if (!"QT_Decimal".equalsIgnoreCase(precisionSettingLevel)) {
                        taskLog.setPendingHourCount(TimeConversionUtils.hoursToDecimal(startHours));
                    } else {
                        taskLog.setPendingHourCount(Double.valueOf(startHours));
                    }
                }
                if (startHours2.equals("")) {
                    taskLog.setPendingOvertimeHourCount(0.00);
                } else {
                    if (!"QT_Decimal".equalsIgnoreCase(precisionSettingLevel)) {
                        taskLog.setPendingOvertimeHourCount(TimeConversionUtils.hoursToDecimal(startHours2));
                    } else {
                        taskLog.setPendingOvertimeHourCount(Double.valueOf(startHours2));
                    }
                }
                tsResourceHoursUpdatedList.add(taskLog);
            }
        }

        // Strips the trailing "%" from the display ("45.5%" becomes "45.5") and attaches the
        // rebuilt list to the record. A value that fails to parse keeps the previous pending
        // percent; an empty display sets it to null.
        if (this.showPercentCompleteFlag) {
            String percentComplete = null;

            if (!percentCompleteText.getText().toString().equals("")) {
                percentComplete = percentCompleteText.getText().toString()
                        .substring(0, percentCompleteText.getText().toString().length() - 1);
            }

            if (overheadFlag) {
                this.nonWorksActivities.setTsResourceHours(this.tsResourceHoursUpdatedList);
            } else {
                this.timesheetActivity.setTsResourceHours(this.tsResourceHoursUpdatedList);
                if ((percentComplete != null) && !(percentComplete.equals(""))) {
                    try {
                        this.timesheetActivity.setPendingCompletePct(Double.valueOf(percentComplete));
                    } catch (Exception ce) {

                    }
                } else {
                    this.timesheetActivity.setPendingCompletePct(null);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Both row types are stored under the same key, and initializeActivityState reads it back as
     * the type that overheadFlag selects.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        if (overheadFlag) {
            outState.putSerializable("timesheetActivity", this.nonWorksActivities);
        } else {
            outState.putSerializable("timesheetActivity", this.timesheetActivity);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The up arrow set here arrives as android.R.id.home in onOptionsItemSelected and leads to
     * onBackPressed.
     */
    private void setupActionBar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        this.setSupportActionBar(myToolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeActionContentDescription(R.string.time_period_hamburger_menu_update_timesheet);
    }

    /**
     * Opens the hours picker for one field, passing the precision mode and the field's current
     * text. The tapped view stays unclickable until the picker sets a value or is cancelled, which
     * stops a second picker from opening. A set value is written to the field and the daily totals
     * are recomputed.
     */
    public void addHoursClicked(final View view, final EditText hoursInput) {

        Bundle bundle = new Bundle();
        bundle.putString("timeEntryPrecision", getTSGlobalApplicationSettingService().getTimeEntryPrecision());
        bundle.putString("currentValue", hoursInput.getText().toString());
        view.setClickable(false);
        HoursMinutesPickerFragment hoursMinutesFragment = new HoursMinutesPickerFragment();

        hoursMinutesFragment.setSetNumberCancelDialog(new HoursMinutesPickerFragment.SetNumberCancelDialog() {

            @Override
            public void onSetNumber(final String value) {
                hoursInput.setText(value);
                updateDailyHoursTotals();
                view.setClickable(true);
            }

            @Override
            public void onCancelDialog() {
                view.setClickable(true);
            }
        });
        hoursMinutesFragment.setArguments(bundle);
        hoursMinutesFragment.show(getSupportFragmentManager(), "numberPicker");
    }

    /**
     * Opens the percent picker limited to 0–100, starting from the pending percent or "0.0", with
     * the same click lock as the hours picker.
     */
    public void percentCompleteClicked(final View view) {

        Bundle bundle = new Bundle();
        bundle.putInt("titleId", R.string.label_percent_complete_text);

        if (timesheetActivity.getPendingCompletePct() != null) {
            bundle.putString("initialDouble", String.valueOf(timesheetActivity.getPendingCompletePct()));
        } else {
            bundle.putString("initialDouble", "0.0");
        }

        bundle.putInt("minInteger", 0);
        bundle.putInt("maxInteger", 100);
        view.setClickable(false);
        DoubleNumberPickerFragment percentNumFragment = new DoubleNumberPickerFragment();
        percentNumFragment.setSetNumberCancelDialog(new DoubleNumberPickerFragment.SetNumberCancelDialog() {

            @Override
            public void onCancelDialog() {
                view.setClickable(true);
            }

            @Override
            public void onSetNumber(final String percentComplete) {
                markTSActivityDirty();
                doneButtonEnabled = true;
                invalidateOptionsMenu();
                String percentFinal;
                // Splits the picker result at the decimal point. The whole part is kept and the
                // fractional digits index TaskConstants.doubleArray; "45.3" gives "45", index 3,
                // and "45." followed by doubleArray[3]. Any result whose whole part is "100"
                // becomes exactly "100".
                String[] intDouble = String.valueOf(percentComplete).split("\\.");
                String intItem = intDouble[0];
                String doubleItem = TaskConstants.doubleArray[Integer.valueOf(intDouble[1])];

                if ("100".equals(intItem)) {
                    percentFinal = intItem;
                } else {
                    percentFinal =
                            intItem + "." + doubleItem;
                }

                DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
                final DecimalFormat df = new DecimalFormat("#.####", otherSymbols);
                timesheetActivity.setPendingCompletePct(Double.valueOf(percentFinal));

                TextView percentCompleteText = ((TextView) findViewById(R.id.percentCompleteText));

                if ("100".equals(intItem)) {
                    percentCompleteText.setText(intItem + "%");
                    percentCompleteText.setContentDescription(MessageFormat
                            .format((String) getText(R.string.update_timesheet_activity_percent_complete_hint), intItem)
                            + (String) getText(R.string.leftnav_enabled_hint));
                } else {
                    // The display shows the parsed Double rather than the raw text, so trailing
                    // zeros after the decimal point are dropped.
                    percentCompleteText.setText(Double.valueOf(percentFinal) + "%");
                    percentCompleteText.setContentDescription(MessageFormat
                            .format((String) getText(R.string.update_timesheet_activity_percent_complete_hint), percentFinal)
                            + (String) getText(R.string.leftnav_enabled_hint));
                }
                view.setClickable(true);
            }
        });
        percentNumFragment.setArguments(bundle);
        percentNumFragment.show(getSupportFragmentManager(), "numberPicker");
    }

    /**
     * Opens the remaining-units picker, starting from the pending value, then the stored value,
     * then 0.0. The hours-to-days factor is passed only when hours per day is known.
     */
    public void timeLeftClicked(final View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("titleId", R.string.tab_time_left_title);

        if (timesheetActivity.getPendingRemainingUnits() != null) {
            bundle.putDouble("initialNumber", timesheetActivity.getPendingRemainingUnits());
        } else {
            if (timesheetActivity.getRemainingUnits() != null) {
                bundle.putDouble("initialNumber", timesheetActivity.getRemainingUnits());
            } else {
                bundle.putDouble("initialNumber", 0.0);
            }
        }
        /** Hours per day from micro-assignment details **/
        if (timesheetActivity.getHoursPerDay() != null) {
            bundle.putDouble("hoursToDaysFactor", timesheetActivity.getHoursPerDay());
        }

        bundle.putBoolean("negativeValueAllowed", updateNewActualUnitsAllowed);
        view.setClickable(false);
        DecimalNumberPickerFragment decimalNumFragment = new DecimalNumberPickerFragment();
        decimalNumFragment.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {

            @Override
            public void onCancelDialog() {
                view.setClickable(true);
            }

            @Override
            public void onSetNumber(final String number) {
                markTSActivityDirty();
                doneButtonEnabled = true;
                invalidateOptionsMenu();
                // The new remaining units are always stored. The text and both descriptions change
                // only when hours per day is known; otherwise the display keeps its old value.
                timesheetActivity.setPendingRemainingUnits(Double.valueOf(number));
                TextView timeLeftText = ((TextView) findViewById(R.id.timeLeftText));

                if (timesheetActivity.getHoursPerDay() != null) {
                    timeLeftText.setText(
                            CommonUtilities.getUnitsString(Double.valueOf(number),
                                    timesheetActivity.getHoursPerDay().doubleValue()));
                }

                if (timesheetActivity.getHoursPerDay() != null) {
                    timeLeftText.setContentDescription(
                            MessageFormat.format((String) getText(R.string.leftnav_all_selected_hint),
                                    getText(R.string.time_left_text),
                                    CommonUtilities.getUnitsString(Double.valueOf(number),
                                            timesheetActivity.getHoursPerDay().doubleValue()))
                                    + (String) getText(R.string.leftnav_enabled_hint));
                }

                if (timesheetActivity.getHoursPerDay() != null) {
                    ((TextView) findViewById(R.id.timeLeftLabel)).setContentDescription(
                            MessageFormat.format((String) getText(R.string.leftnav_all_selected_hint),
                                    getText(R.string.time_left_text),
                                    CommonUtilities.getUnitsString(Double.valueOf(number),
                                            timesheetActivity.getHoursPerDay().doubleValue()))
                                    + (String) getText(R.string.leftnav_enabled_hint));
                }
                view.setClickable(true);
            }
        });
        decimalNumFragment.setArguments(bundle);
        decimalNumFragment.show(getSupportFragmentManager(), "numberPicker");
    }

    /**
     * Opens the remaining-duration picker with no starting value and the hours-per-day factor.
     * Setting a value marks the activity dirty but leaves doneButtonEnabled and the menu
     * unchanged.
     */
    public void remainingDurationClick(final View view) {

        Bundle bundle = new Bundle();
        bundle.putInt("titleId", R.string.tab_remaining_duration_title);
        bundle.putDouble("hoursToDaysFactor", timesheetActivity.getHoursPerDay());
        view.setClickable(false);
        DecimalNumberPickerFragment decimalNumFragment = new DecimalNumberPickerFragment();
        decimalNumFragment.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {

            @Override
            public void onCancelDialog() {
                view.setClickable(true);
            }

            @Override
            public void onSetNumber(final String number) {
                markTSActivityDirty();
                final TextView remainingDurationText =
                        (TextView) findViewById(R.id.RemainingDurationText);
                remainingDurationText.setText(CommonUtilities.getUnitsString(Double.valueOf(number),
                        timesheetActivity.getHoursPerDay().doubleValue()));
                remainingDurationText.setContentDescription(
                        MessageFormat.format((String) getText(R.string.leftnav_all_selected_hint),
                                getText(R.string.remaining_duration_text),
                                CommonUtilities.getUnitsString(Double.valueOf(number),
                                        timesheetActivity.getHoursPerDay().doubleValue()))
                                + (String) getText(R.string.leftnav_enabled_hint));
                findViewById(R.id.remainingDurationTextLabel).setContentDescription(
                        MessageFormat.format((String) getText(R.string.leftnav_all_selected_hint),
                                getText(R.string.remaining_duration_text),
                                CommonUtilities.getUnitsString(Double.valueOf(number),
                                        timesheetActivity.getHoursPerDay().doubleValue()))
                                + (String) getText(R.string.leftnav_enabled_hint));
                view.setClickable(true);
            }
        });
        decimalNumFragment.setArguments(bundle);
        decimalNumFragment.show(getSupportFragmentManager(), "numberPicker");
    }

    /**
     * Sets the list's height to the sum of every row's unconstrained measured height plus one
     * divider between each pair of rows, so the list shows all rows at once. Example: seven rows
     * of 100 px with a 2 px divider give 700 + 2 × 6 = 712 px.
     */
    public void setListViewHeightBasedOnChildren(final ListView listView) {
        final Adapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        View view = null;

        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            totalHeight += view.getMeasuredHeight();
        }

        // The params are applied through runOnUiThread because this method is called from the
        // background task.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        final ViewGroup.LayoutParams paramsFinal = params;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                listView.setLayoutParams(paramsFinal);
            }
        });

    }

    /**
     * Overhead rows get the layout without percent complete. Missing extras count as false and
     * give the full layout.
     */
    @Override
    protected void setView() {
        Bundle extras = getIntent().getExtras();
        boolean overHeadFlag = false;
        if (extras != null) {
            overHeadFlag = extras.getBoolean("overheadFlag");
        }

        if (overHeadFlag) {
            setContentView(R.layout.activity_update_timesheet_no_percent_complete);
        } else {
            setContentView(R.layout.activity_update_timesheet);
        }

    }

    /**
     * Re-reads every day row, adds up the regular and overtime values, and rewrites each non-blank
     * field in the standard form for the precision mode. It then writes both totals without unit
     * labels. A row whose child view is null, because getChildAt has no view at that index, adds
     * nothing. Example in decimal mode: rows "2" and "1.5" give a regular total of 3.5 before
     * rounding.
     */
    public void updateDailyHoursTotals() {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.setTime(periodStartDate);
        end.setTime(periodEndDate);
        int i;

        Integer deciamalDigits = getTSGlobalApplicationSettingService().getDecimalDigitsHrs();
        String precisionSettingLevel2 = getTSGlobalApplicationSettingService().getTimeEntryPrecision();

        Date dateIter = start.getTime();

        double regularHoursLocal = 0.0;
        double overtimeHoursLocal = 0.0;

        i = 0;
        while (!start.after(end)) {
            View taskView = addhoursList.getChildAt(i);
            if (taskView != null) {
                EditText hoursInputPicker = (EditText) taskView.findViewById(R.id.add_prev_task_hours_edit);
                EditText hoursInputPicker2 = (EditText) taskView.findViewById(R.id.add_prev_task_hours_edit2);
                String startHours = hoursInputPicker.getText().toString();
                String startHours2 = hoursInputPicker2.getText().toString();

                Double actualFinalHrs = 0.0;

                try {

                    if (!(startHours.equals(""))) {
                        if (!"QT_Decimal".equalsIgnoreCase(precisionSettingLevel2)) {
                            actualFinalHrs = TimeConversionUtils.hoursToDecimal(startHours);
                        } else {
                            actualFinalHrs = Double.parseDouble(startHours);

                        }
                        regularHoursLocal += actualFinalHrs;

                        if (!"QT_Decimal".equalsIgnoreCase(precisionSettingLevel2)) {
                            // Fields are rewritten in their mode's form: decimalToQuarter for
                            // QT_Hours, decimalToHours for the other non-decimal modes, and
                            // roundHours to the configured digits for decimal.
                            hoursInputPicker.setText("QT_Hours".equalsIgnoreCase(precisionSettingLevel2)
                                    ? TimeConversionUtils.decimalToQuarter(actualFinalHrs, "", "")
                                    : TimeConversionUtils.decimalToHours(actualFinalHrs, "", ""));
                        } else {
                            hoursInputPicker
                                    .setText(CommonUtilities.roundHours(Double.valueOf(startHours), deciamalDigits).toString());
                        }

                    }

                    if (!(startHours2.equals(""))) {
                        if (!"QT_Decimal".equalsIgnoreCase(precisionSettingLevel2)) {
                            actualFinalHrs = TimeConversionUtils.hoursToDecimal(startHours2);
                        } else {
                            actualFinalHrs = Double.parseDouble(startHours2);

                        }
                        overtimeHoursLocal += actualFinalHrs;

                        if (!"QT_Decimal".equalsIgnoreCase(precisionSettingLevel2)) {
                            hoursInputPicker2.setText("QT_Hours".equalsIgnoreCase(precisionSettingLevel2)
                                    ? TimeConversionUtils.decimalToQuarter(actualFinalHrs, "", "")
                                    : TimeConversionUtils.decimalToHours(actualFinalHrs, "", ""));
                        } else {
                            hoursInputPicker2
                                    .setText(CommonUtilities.roundHours(Double.valueOf(startHours2), deciamalDigits).toString());
                        }
                    }

                } catch (NumberFormatException e) {
                    // invalid input leaves the remaining fields of this row out of the totals
                }

            }

            start.add(Calendar.DATE, 1);
            dateIter = start.getTime();
            i++;
        }

        // The totals use the same empty-label formats as the non-daily setup. In daily mode these
        // fields have no text watchers, so the rewrite does not mark the activity dirty.
        if ("QT_Minutes".equalsIgnoreCase(precisionSettingLevel2)) {
            regularHoursValue.setText(TimeConversionUtils.decimalToHours(regularHoursLocal, "", ""));
            overTimeHoursValue.setText(TimeConversionUtils.decimalToHours(overtimeHoursLocal, "", ""));
        } else if ("QT_Hours".equalsIgnoreCase(precisionSettingLevel2)) {
            regularHoursValue.setText(TimeConversionUtils.decimalToQuarter(regularHoursLocal, "", ""));
            overTimeHoursValue.setText(TimeConversionUtils.decimalToQuarter(overtimeHoursLocal, "", ""));
        } else {
            regularHoursValue.setText(CommonUtilities.roundHours(regularHoursLocal, deciamalDigits).toString());
            overTimeHoursValue.setText(CommonUtilities.roundHours(overtimeHoursLocal, deciamalDigits).toString());
        }

    }

    /**
     * Lets callers set Done visibility directly; invalidateOptionsMenu makes onCreateOptionsMenu
     * apply the new value.
     */
    public void updateMenu(Boolean value) {
        this.doneButtonEnabled = value;

        invalidateOptionsMenu();
    }

}
