/*
 * Binds one list row per work day of a timesheet assignment, each with a day label and editable
 * regular and overtime hour fields. getView inflates or reuses a row, writes the pending hour
 * counts in the format set by the time entry precision setting, then calls enableDisableHourFields
 * to decide from timesheet status, assignment status and dates whether the fields accept input.
 * Text watchers on newly inflated rows tell the activity to enable its done action once a user
 * types a non-empty value. The regularTime and overTime fields point at the row bound last, and
 * the helper methods act on them, so they work only right after getView assigns them.
 */
package com.oracle.pgbu.teammember.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.UpdateTimesheetActivity;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.TSAssignment;
import com.oracle.pgbu.teammember.model.TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.TSResourceHours;
import com.oracle.pgbu.teammember.model.TimesheetSettings;
import com.oracle.pgbu.teammember.model.V2060.V2060TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.utils.ActivityStatusEnum;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.TimeConversionUtils;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * To display and handle the updation of hours of a particular assignment from Add/Update TS Screen
 */
public class UpdateTimesheetDayHoursAdapter extends ArrayAdapter<String> {

    /**
     * Supplies strings and colours, and receives the updateMenu, addHoursClicked and
     * isTSactivityInitialized calls made from this adapter.
     */
    public UpdateTimesheetActivity activity;
    public Resources res;
    LayoutInflater inflater;
    /**
     * Hold the fields of the row bound most recently; enableDisableHourFields, setListeners and
     * convertDecimalToTextHrs act on whatever these point to at the time of the call.
     */
    public EditText regularTime,overTime;
    /**
     * Same list handed to the ArrayAdapter superclass; getView copies it into list, whose elements
     * are read as TSResourceHours.
     */
    private ArrayList data;
    /**
     * Assigned only inside getView, so getListItem depends on at least one row having been bound.
     */
    ArrayList<TSResourceHours> list;
    private String currentTSStatus;
    private TimesheetSettings tsSettings;
    /**
     * Refreshed from the resource settings on every getView call and then read by
     * enableDisableHourFields for the date checks.
     */
    private Boolean dailyFlag;
    private static final String TAG=UpdateTimesheetDayHoursAdapter.class.getSimpleName();
    private TSAssignment tsAssignment;
    private boolean overheadFlag;
    /**
     * Keys are row positions of non-working days; every value is 1, and only key presence is
     * checked.
     */
    private HashMap<Integer,Integer> nonWorkIndicesMap= new HashMap<>();
    private Integer[] nonWorkIndices;
    /**
     * Becomes true on the first non-empty user edit; no code here sets it back to false.
     */
    private boolean doneButtonEnabled=false;
    /**
     * True only while getView writes stored hours into the fields, so the text watchers can tell
     * those writes from user typing.
     */
    private boolean bindingRow=false;
    /**
     * Formats decimal hours in the system locale, so 7.5 shows as "7,5" where the comma is the
     * decimal separator.
     */
    private NumberFormat nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);

    /**
     * Builds the spoken value of the regular field. Text "7:30" splits into "7" and "30", giving 7
     * plus the hours string, " , ", 30 plus the minutes string. Integer.valueOf drops leading
     * zeros, so "07:05" is read as 7 and 5.
     */
    final View.AccessibilityDelegate accessibilityDelegateReg = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            String str = "";
            if (info.getText() != null) {
                String temp = info.getText().toString();
                if(temp.contains(":")) {
                    String[] arr = temp.split(":");
                    try {
                    str = Integer.valueOf(arr[0]).toString().
                            concat((String) activity.getText(R.string.hrs)).
                            concat(" , ").
                            concat(Integer.valueOf(arr[1]).toString()).
                            concat((String) activity.getText(R.string.mins));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        // Reached for text such as "7:" (split yields one element) or "a:b" (not
                        // numeric); the raw text is read with only the hours suffix.
                        str = temp.concat((String) activity.getText(R.string.hrs));
                    }
                }
                else
                    str = temp.concat((String) activity.getText(R.string.hrs));
            }

            // The field label and the spoken value are passed as the first and second
            // MessageFormat arguments of the accessibility_is_tag pattern.
            info.setText(MessageFormat.format
                    ((String) activity.getText(R.string.accessibility_is_tag),
                            activity.getText(R.string.regular_label),str));
        }
    };

    /**
     * Same reading rules as the regular delegate; only the label passed to the pattern differs.
     */
    final View.AccessibilityDelegate accessibilityDelegateOt = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            String str = "";
            if (info.getText() != null) {
                String temp = info.getText().toString();
                if(temp.contains(":")) {
                    String[] arr = temp.split(":");
                    try {
                    str = Integer.valueOf(arr[0]).toString().
                            concat((String) activity.getText(R.string.hrs)).
                            concat(" , ").
                            concat(Integer.valueOf(arr[1]).toString()).
                            concat((String) activity.getText(R.string.mins));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        str = temp.concat((String) activity.getText(R.string.hrs));
                    }
                }
                else
                    str = temp.concat((String) activity.getText(R.string.hrs));
            }
            info.setText(MessageFormat.format
                    ((String) activity.getText(R.string.accessibility_is_tag),
                            activity.getText(R.string.overtime_label),str));
        }
    };

    /**
     * Initialization of global variables
     * @param activity
     * @param assignment
     * @param textViewResourceId
     * @param listLocal
     * @param resLocal
     * @param status
     * @param tsSettings
     * @param overheadFlag
     * @param nonWorkIndices
     */
    public UpdateTimesheetDayHoursAdapter(UpdateTimesheetActivity activity, TSAssignment assignment, int textViewResourceId,
                                          ArrayList listLocal, Resources resLocal,String status,
                                          TimesheetSettings tsSettings,
                                          boolean overheadFlag, Integer[] nonWorkIndices) {
        // Passing the list to the superclass makes the adapter's item count equal to the number of
        // days.
        super(activity, textViewResourceId, listLocal);
        this.activity = activity;
        data = listLocal;
        res = resLocal;
        inflater = ( LayoutInflater )activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.tsSettings=tsSettings;
        this.tsAssignment=assignment;
        this.overheadFlag=overheadFlag;
        this.currentTSStatus=status;
        this.nonWorkIndices=nonWorkIndices;
        // Must follow the assignment of nonWorkIndices, since the map is built from that array.
        fillNonWorkMap();

    }

    /**
     * To get nonWorkingDay populated in a Map
     */
    private  void fillNonWorkMap()
    {
       // Duplicate indices collapse into a single key.
       int length= nonWorkIndices.length;
       for(int i=0;i<length;i++)
       {
           nonWorkIndicesMap.put(nonWorkIndices[i],1);
       }
    }


    /**
     * gets position of the row and
     * Create a holder object to reduce the number of calls to findViewById method.
     * @param position
     * @param view
     * @param parent
     * @return
     */
    public View getView(int position, View view, ViewGroup parent)
    {
        View vi = view;

        String tempString="";
        Date workDate=new Date();
        String formattedWorkDateString="",workDateString="";
        // Precision and display settings are read from the application factory on every bind, so a
        // setting change applies to rows bound afterwards.
        Integer hourDecimalCount=getTSGlobalApplicationSettingService().getDecimalDigitsHrs();
        String hourAbbr=getTSGlobalApplicationSettingService().getTimePeriodHourAbbrevation();
        String timeEntryPrecision=getTSGlobalApplicationSettingService().getTimeEntryPrecision();
        boolean maxHrsAllowed=getTSGlobalApplicationSettingService().getMaxTimesheetResourceHourFlag();
        list = data;

        // A fresh holder is stored only when a row is inflated; on reuse it is replaced by the one
        // kept in the view tag.
        UpdateTimeSheetViewholder updateTimeSheetViewholder = new UpdateTimeSheetViewholder();
        dailyFlag=tsSettings.getTsResourceSettings().getDailyFlag();
        TextView day,regularHourString,overtimeHourString;

        workDateString=list.get(position).getWorkDate();
        // The grey background is applied only at inflation, so a recycled row whose non-working
        // state differs from this position is dropped; otherwise a grey non-working row could be
        // reused for a working day.
        if (vi != null && ((UpdateTimeSheetViewholder) vi.getTag()).nonWork != nonWorkIndicesMap.containsKey(position)) {
            vi = null;
        }
        // Inflate the list view
        if(vi==null) {

            vi = inflater.inflate(R.layout.add_hours_timesheet_details_row, parent, false);

            if (nonWorkIndicesMap.containsKey(position))
            {
                // Marks non-working days by colour; working rows keep the layout's default
                // background.
                vi.setBackgroundColor(activity.getResources().getColor(R.color.divider));
            }
            day = (TextView) vi.findViewById(R.id.DaywithMonthDate); // day name in List
            regularTime = (EditText) vi.findViewById((R.id.regularTimeEntry));
            regularHourString = (TextView) vi.findViewById(R.id.regularhourString);

            overTime = (EditText) vi.findViewById(R.id.overtimeEntry);
            overtimeHourString = (TextView) vi.findViewById(R.id.overtimehourString);
            // In daily mode with the maximum hours flag and a non-decimal precision, tapping a
            // field hands it to the activity's addHoursClicked instead of relying on typing, and
            // the unit labels are hidden.
            if(dailyFlag && maxHrsAllowed && !("QT_Decimal".equalsIgnoreCase(timeEntryPrecision))) {
                regularTime.setOnClickListener(new HoursClickListener(regularTime));
                overTime.setOnClickListener(new HoursClickListener(overTime));
                regularHourString.setVisibility(View.INVISIBLE);
                overtimeHourString.setVisibility(View.INVISIBLE);
            }
            else
            {
                // Daily mode without the maximum hours flag and a non-decimal precision still uses
                // typed entry, but text is rewritten on focus change and the unit labels are
                // hidden.
                if(dailyFlag && !maxHrsAllowed && !("QT_Decimal".equalsIgnoreCase(timeEntryPrecision))){
                    regularHourString.setVisibility(View.INVISIBLE);
                    overtimeHourString.setVisibility(View.INVISIBLE);
                    convertDecimalToTextHrs(timeEntryPrecision);
                }

                // Both fields take focus for direct typing and do not act as click targets here.
                regularTime.setFocusable(true);
                regularTime.setFocusableInTouchMode(true);
                regularTime.setClickable(false);
                overTime.setFocusable(true);
                overTime.setFocusableInTouchMode(true);
                overTime.setClickable(false);
            }

                    updateTimeSheetViewholder.day = day;
                    updateTimeSheetViewholder.overTime = overTime;
                    updateTimeSheetViewholder.overtimeHourString = overtimeHourString;
                    updateTimeSheetViewholder.regularHourString = regularHourString;
                    updateTimeSheetViewholder.regularTime = regularTime;
                    // Records the non-working state this row was inflated for, which the reuse
                    // check compares against.
                    updateTimeSheetViewholder.nonWork = nonWorkIndicesMap.containsKey(position);

                    //Store the Holder variable for future usages and to recreate from view.
                    vi.setTag(updateTimeSheetViewholder);
                }
                    else {
                        // On reuse the shared field references are repointed to this row's fields
                        // so the enabling and listener helpers act on the correct row.
                        updateTimeSheetViewholder = (UpdateTimeSheetViewholder) vi.getTag();
                        regularTime = updateTimeSheetViewholder.regularTime;
                        overTime = updateTimeSheetViewholder.overTime;
                    }

                    updateTimeSheetViewholder.regularHourString.setText(hourAbbr);
                    updateTimeSheetViewholder.overtimeHourString.setText(hourAbbr);

                    // Work dates arrive as year-month-day text; the label becomes the full weekday
                    // name followed by month and day without leading zeros, joined by a slash.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try
                    {
                        Date date=(Date)sdf.parse(workDateString);
                        // workDate is what enableDisableHourFields compares against the assignment
                        // start and finish dates.
                        workDate=(Date)sdf.parse(list.get(position).getWorkDate());
                        SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
                        formattedWorkDateString=formatter.format(date);
                        SimpleDateFormat formatterMonth = new SimpleDateFormat("M");
                        SimpleDateFormat formatterDate = new SimpleDateFormat("d");

                        tempString=formatterMonth.format(date) + "/" + formatterDate.format(date);

                    }
                    catch( ParseException e )
                    {
                        // On a parse failure the label parts stay empty and workDate keeps the
                        // time of this call, which then drives the date checks.
                        System.out.println("Unparseable using "+ sdf);
                    }


                    updateTimeSheetViewholder.day.setText(formattedWorkDateString+" "+tempString);

                    // Set before the setText calls so the watchers ignore them.
                    bindingRow=true;
                    // A null pending count shows as an empty field rather than zero.
                    if(list.get(position).getPendingHourCount()==null)
                    {
                        updateTimeSheetViewholder.regularTime.setText("");
                    }
                else
                {

                    // Minutes precision shows hours and minutes via decimalToHours, quarter-hour
                    // precision uses decimalToQuarter, and any other precision rounds to
                    // hourDecimalCount digits through CommonUtilities.roundHours before locale
                    // formatting.
                    if("QT_Minutes".equalsIgnoreCase(timeEntryPrecision)){
                        regularTime.
                                setText(TimeConversionUtils.decimalToHours(list.get(position).getPendingHourCount().doubleValue(),"",""));
                    }
                    else if("QT_Hours".equalsIgnoreCase(timeEntryPrecision)){
                        regularTime.
                                setText(TimeConversionUtils.decimalToQuarter(list.get(position).getPendingHourCount().doubleValue(),"",""));
                    }
                   else {
                        updateTimeSheetViewholder.regularTime.setText(nf.
                                format(CommonUtilities.roundHours(list.get(position).getPendingHourCount()
                                        , hourDecimalCount)));
                    }
                }
                // Overtime follows the same null and precision rules as regular hours.
                if(list.get(position).getPendingOvertimeHourCount()==null)
                {
                    updateTimeSheetViewholder.overTime.setText("");
                }
                else
                {
                    if("QT_Minutes".equalsIgnoreCase(timeEntryPrecision)){
                        overTime.
                                setText(TimeConversionUtils.decimalToHours(list.get(position).
                                        getPendingOvertimeHourCount().doubleValue(),"",""));
                    }
                    else if("QT_Hours".equalsIgnoreCase(timeEntryPrecision)){
                        overTime.
                                setText(TimeConversionUtils.decimalToQuarter(list.get(position).
                                        getPendingOvertimeHourCount().doubleValue(),"",""));
                    }
                    else {
                        updateTimeSheetViewholder.overTime.setText(nf.
                                format(CommonUtilities.roundHours(list.get(position).
                                        getPendingOvertimeHourCount(), hourDecimalCount)));
                    }
                }
                // Cleared only after both fields are written, so later changes are treated as user
                // edits.
                bindingRow=false;
                // Gives screen readers the same weekday and date text that is displayed.
                updateTimeSheetViewholder.day.setContentDescription(formattedWorkDateString+" "+tempString);
                updateTimeSheetViewholder.regularTime.
                        setAccessibilityDelegate(accessibilityDelegateReg);

                updateTimeSheetViewholder.overTime.setAccessibilityDelegate(accessibilityDelegateOt);

        // Enabling rules are applied on every bind, including reused rows; text watchers are added
        // once per inflated row.
        enableDisableHourFields(workDate);
        // vi differs from view whenever a row was inflated, including when a mismatched recycled
        // view was discarded; adding watchers on reused rows as well would stack a new pair on
        // every bind.
        if (vi != view) {
            setListeners();
        }

        return vi;
    }

    /**
     * To Enable and Disable hour fields based on conditions
     * @param workDate
     */
    private void enableDisableHourFields(Date workDate)
    {
        // Becomes true when an activity or assignment rule forbids entry for this row.
        Boolean statusFlag=false;
        // Only these three timesheet statuses allow editing, unless approval is by auto
        // submission.
        Boolean isStateActive=(currentTSStatus.equals("ACTIVE")||currentTSStatus.equals("RE_ACTIVE")||currentTSStatus.equals("NOT_STARTED"));
        // Demo mode allows overtime regardless of the resource setting.
        Boolean overtimeFlag=isDemoMode()?true:tsSettings.getTsResourceSettings().getOvertimeEnabled();


        TSBaseGlobalApplicationSetting tsGlobalApplicationSettingService = getTSGlobalApplicationSettingService();
        Boolean nonStartedActivitiesFlag=tsGlobalApplicationSettingService.getNonStartedActivitiesFlag();
        Boolean completedActivitiesFlag=tsGlobalApplicationSettingService.getCompletedActivitiesFlag();
        Boolean completedAssignmentsFlag=tsGlobalApplicationSettingService.getCompletedAssignmentsFlag();
        Boolean beforeActivityStartDateFlag=tsGlobalApplicationSettingService.getBeforeActivityStartDateFlag();
        Boolean afterActivityFinishDateFlag=tsGlobalApplicationSettingService.getAfterActivityFinishDateFlag();
        Boolean autoSubmission=tsGlobalApplicationSettingService.getTsApprovalLevels().equals("AUTO_SUBMISSION");

        // Both fields are reset to enabled first because row views are reused, so a disabled state
        // from an earlier bind does not carry over.
        regularTime.setEnabled(true);
        overTime.setEnabled(true);
        if(!overtimeFlag)
        {
            activity.getText(R.string.ts_overtime_not_allowed).toString();
            overTime.setEnabled(false);
        }

        // Without overtime the keyboard on the regular field offers Done, since the overtime field
        // is disabled; otherwise Next moves focus onward.
        if(!overtimeFlag) {
            regularTime.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        else{
            regularTime.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            overTime.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }


        // Overhead rows skip every activity, assignment and date rule; only the status and
        // overtime checks apply to them.
        if(!overheadFlag) //member activities
        {

            //Decide to Enable/disable days based on activity and assignment status
            ActivityStatusEnum activityStatus=tsAssignment.getActivityStatus();
            TSAssignment.AssignmentStatusEnum assignmentStatus=tsAssignment.getAssignmentStatus();
            Date assignmentFinishDate;
            Date assignmentStartDate;
            // Actual dates take priority; remaining early dates are used when the assignment has
            // no actual start or finish.
            if(tsAssignment.getActualStartDate()!=null)
            {
                assignmentStartDate=tsAssignment.getActualStartDate();

            }
            else
            {
                assignmentStartDate=tsAssignment.getRemainingEarlyStartDate();

            }

            if(tsAssignment.getActualFinishDate()!=null)
            {
                assignmentFinishDate=tsAssignment.getActualFinishDate();

            }
            else
            {
                assignmentFinishDate=tsAssignment.getRemainingEarlyFinishDate();

            }
            // The rules are checked in order and the first match wins; for example a NOT_STARTED
            // activity with non-started entry off disables the row without reaching the date
            // checks.
            if(!nonStartedActivitiesFlag && (activityStatus==ActivityStatusEnum.valueOf("NOT_STARTED")))
            {
                statusFlag=true;
                activity.getText(R.string.ts_activity_not_started).toString();
            }
            else if(!completedActivitiesFlag &&(activityStatus==ActivityStatusEnum.valueOf("COMPLETED")))
                {
                    statusFlag=true;
                    activity.getText(R.string.ts_activity_completed).toString();
                }
            else if(!completedAssignmentsFlag &&(assignmentStatus==TSAssignment.AssignmentStatusEnum.valueOf("COMPLETED")))
            {
                statusFlag=true;
                activity.getText(R.string.ts_activity_completed).toString();
            }
            else
            {
                // Date limits are checked only in daily entry mode; in other modes only the status
                // rules above apply.
                if(dailyFlag) //Run this check for Daily Entry Mode
                {
                    // A work day earlier than the start date disables entry unless entry before
                    // the start date is allowed; the finish date rule mirrors this for days after
                    // the finish.
                    if(!beforeActivityStartDateFlag && workDate.before(assignmentStartDate)) {
                        statusFlag=true;
                        activity.getText(R.string.ts_before_activity_start_date).toString();
                    }
                    else if(!afterActivityFinishDateFlag && workDate.after(assignmentFinishDate)) {
                        statusFlag=true;
                        activity.getText(R.string.ts_after_activity_finish_date).toString();
                    }
                }
            }


        }

        // Both fields are enabled at the start of this method and disabled here when needed. The overtime field can
        // still be disabled above by the overtime setting, even under auto submission.
        if(!autoSubmission ) {
            // Entry is locked when the timesheet is not in an editable status or a rule above
            // fired; under auto submission neither lock applies.
            if (!isStateActive || statusFlag) {
                regularTime.setEnabled(false);
                overTime.setEnabled(false);
            }
        }
    }

    /*
    *To Set the Listeners to the fields to perform save
     */
    private void setListeners() {
        getTSGlobalApplicationSettingService().getDecimalDigitsHrs();

       // Only afterTextChanged acts; the other two callbacks are required by the interface.
       TextWatcher textWatcherRegular= new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                    // Edits made before the activity finishes initialising or while a row is being
                    // bound are ignored, and clearing a field never changes the menu state.
                    if(activity.isTSactivityInitialized() && !bindingRow){
                        if(!s.toString().isEmpty()) {
                            doneButtonEnabled = true;
                            activity.updateMenu(doneButtonEnabled);
                        }
                    }

            }


        };

            // Behaves the same as the regular watcher, for the overtime field.
            TextWatcher textWatcherOverTime= new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Do nothing
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(activity.isTSactivityInitialized() && !bindingRow)
                    {

                        if(!s.toString().isEmpty()) {
                        doneButtonEnabled = true;
                        activity.updateMenu(doneButtonEnabled);
                        }
                    }

                }

            };

        // Attaches to the fields current in the shared references, so this must run right after
        // getView assigns them for a newly inflated row.
        regularTime.addTextChangedListener(textWatcherRegular);
        overTime.addTextChangedListener(textWatcherOverTime);
    }

    /**
     * Returns the TSResourceHours for the position, typed as Object.
     */
    public Object getListItem(int position)
    {
        return list.get(position);
    }

    /**
     * Get  V2060TSBaseGlobalApplicationSetting
     * @return
     */
    private V2060TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService() {
        // The factory's service is cast to the V2060 type; any other implementation would raise a
        // ClassCastException.
        return (V2060TSBaseGlobalApplicationSetting) TeamMemberApplication.getApplicationFactory()
                .getTSGlobalApplicationSettingService();
    }

    /**
     * Consulted by enableDisableHourFields to allow overtime in demo mode.
     */
    private boolean isDemoMode() {
        final BaseApplicationSettingService applicationSettingService = (BaseApplicationSettingService) TeamMemberApplication
                .getApplicationFactory().getApplicationSettingsService();
        return applicationSettingService.isDemoMode();
    }

    /**
     * This is a holder class. It is to reduce the number of calls to findViewById method
     */
    static class UpdateTimeSheetViewholder
    {
        EditText regularTime,overTime;
        TextView day,regularHourString,overtimeHourString;
        /**
         * Compared in getView with the current position's non-working state to decide whether the
         * view can be reused.
         */
        boolean nonWork;
    }
    /**
     * Forwards a tap to the activity, passing the clicked view together with the field this
     * listener was built for.
     */
    class HoursClickListener implements View.OnClickListener {

        EditText textValue;


        public HoursClickListener(EditText textValue) {
            this.textValue = textValue;

        }

        public void onClick(View v) {
            activity.addHoursClicked(v,this.textValue);
        }

    }

    /**
     * Method to set the default hours in Text Field for Daily Entry Mode
     * @param timeEntryPrecision
     */
    private void convertDecimalToTextHrs(final String timeEntryPrecision){

        // Runs on both gaining and losing focus, since the focus flag is not checked; non-empty
        // text is rewritten by decimalToTextHrs for the current precision, and empty text is left
        // alone.
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean b){
                String tempString;
                EditText currentText = (EditText)view;
                tempString= currentText.getText().toString();
                if(!tempString.isEmpty()){
                    currentText.
                            setText(TimeConversionUtils.decimalToTextHrs(tempString,timeEntryPrecision));
                }
            }
        };
        // Set only at inflation, so a reused row keeps the listener chosen when it was created.
        regularTime.setOnFocusChangeListener(listener);
        overTime.setOnFocusChangeListener(listener);
    }

}
