/*
 * Shows one timesheet period as a list of task assignments followed by overhead rows, and lets the
 * user open a row for hour entry, select rows to mark them finished or delete them, add tasks or
 * overhead time, and save, submit or withdraw the timesheet. initializeActivityState reads the
 * period from the intent and asks TimesheetService to load it. TimesheetDataRefreshHandler then
 * stores the result in the static currentTimesheet and in assignmentList, and calls
 * initializeActivityView, which builds the list in populateList and computes per-day totals in
 * populateDayListNew. Child screens report back through onActivityResult request codes 1501, 1502,
 * 12001 and 12002; these patch assignmentList or updatedList in place and set the inherited dirty
 * flag. onCreateOptionsMenu and onPrepareOptionsMenu then rebuild the menu from the checked-row
 * count, the timesheet status and that flag.
 */
package com.oracle.pgbu.teammember.activities;

import teammember.adapters.DaysTotalAdapter;
import teammember.adapters.TimesheetAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.TSProjectSettingsDAO;
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler;
import com.oracle.pgbu.teammember.model.AbstractDataUpdateHandler;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.DataLoadHandler;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.model.TSAssignment;
import com.oracle.pgbu.teammember.model.TSNonWorks;
import com.oracle.pgbu.teammember.model.TSProjectSettings;
import com.oracle.pgbu.teammember.model.TSResourceHours;
import com.oracle.pgbu.teammember.model.TeamMemberAndroidException;
import com.oracle.pgbu.teammember.model.Timesheet;
import com.oracle.pgbu.teammember.model.TimesheetPeriod;
import com.oracle.pgbu.teammember.model.TimesheetService;
import com.oracle.pgbu.teammember.model.V2060.V2060TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.rest.TimesheetApiCall;
import com.oracle.pgbu.teammember.utils.Alert;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.GroupingUtils;
import com.oracle.pgbu.teammember.utils.LoadingDialog;
import com.oracle.pgbu.teammember.utils.NetworkUtils;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;
import com.oracle.pgbu.teammember.utils.TimeConversionUtils;
import com.oracle.pgbu.teammember.utils.TimesheetStatusEnum;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Depends on TeamMemberActivity for the loader, the dirty-timesheet flag, the intent, the context
 * and the user preferences. The loaded timesheet must be in currentTimesheet and assignmentList
 * before populateList, populateDayListNew or the menu code runs.
 */
public class ListTimesheetActivitiesActivity extends TeamMemberActivity {

	/**
	 * Sits between the regular total and the overtime total on the second line of the footer text
	 * built by getTotalRegularAndOverheadTime.
	 */
	private static final String EXTRA_SPACE = "             ";

    private static final String NEW_LINE = "\n";

    /**
     * Static, so it is shared by every instance of this screen. TimesheetDataRefreshHandler sets
     * it, and it is both read here and passed whole to child screens in intents.
     */
    public static Timesheet currentTimesheet;
    /**
     * Handed to asynchronous handlers and dialog listeners that need the screen as a
     * TeamMemberActivity. The withdraw dialog sets it to this again before it is used.
     */
    private TeamMemberActivity activity = this;

    private DaysTotalAdapter adapterDaySummary;

    /**
     * Refers to the assignment list inside currentTimesheet, so changes made here are also changes
     * to the timesheet data. Rows the user deletes stay in this list with status DELETED, and
     * populateList filters them out.
     */
    List<TSAssignment> assignmentList;
    private TimesheetAdapter assignmentAdapter;

    /**
     * Holds the selected assignments.
     */
    private List<TSAssignment> checkedItems = new LinkedList<TSAssignment>();
    /**
     * Only ONE_TASK_SELECTED is read in the shown code: it becomes the subtitle label when exactly
     * one row is checked.
     */
    public static final int ZERO_TASK_SELECTED = 0;
    public static final int ONE_TASK_SELECTED = 1;
    private boolean dailyFlag;
    /**
     * Assignments returned by the add-tasks screen (request 1502). They are appended to
     * assignmentList after being copied here.
     */
    private List<TSAssignment> existingTasksAdded;
    /**
     * Grouping choices, read from preferences or application settings when no cached state exists.
     * In populateList a true groupByWBS wins over groupByProj.
     */
    private boolean groupByProj = false;
    private boolean groupByWBS = false;
    private ListView list;
    private Menu myMenu;
    /**
     * Overhead work types loaded in initializeActivityState. When it holds at least one entry,
     * onCreateOptionsMenu shows the add-overhead item.
     */
    private List<TSNonWorks> nonWorksList;
    /**
     * Period bounds copied from selectedPeriod in populateList. While they are null, the day loops
     * in populateDayListNew and getTSPeriodList start and end at the current moment, which gives a
     * single day.
     */
    private Date periodEndDate;
    private Date periodStartDate;
    private TimesheetPeriod selectedPeriod;
    /**
     * Progress dialog for save, submit, withdraw, reload and reject handling. Each result handler
     * dismisses it.
     */
    private LoadingDialog saveLoader;
    public TextView status;
    /**
     * Sent to the add-tasks screen and written to saved state under "activityList".
     */
    private List<TSAssignment> tasks = null;
    private Button timesheetTotals;
    TextView timesheetsFor;

    /**
     * Overhead rows of the current timesheet. populateList sets it from the timesheet data,
     * request 1501 replaces it, and request 12001 edits its rows in place.
     */
    private List<TSNonWorks> updatedList;
    /**
     * Name of the SharedPreferences file that holds the "isUserLogout" flag and, on newer servers,
     * the grouping choices.
     */
    private static final String USERNAME_INFO_FILENAME = "version.info";

    /**
     * Key format for the per-day maps. A TSResourceHours work date is counted only if its string
     * matches this format exactly; for example "2024-03-05" matches a key, but a date in any other
     * format is skipped.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * isSubmitted and isSaved follow the submit and withdraw flows. isActive and isAutoSubmission
     * are recomputed in onPrepareOptionsMenu, and onCreateOptionsMenu reads isAutoSubmission to
     * decide whether delete is allowed on submitted timesheets.
     */
    public boolean isSaved = false;
    public boolean isSubmitted = false;
    public boolean isActive = false;
    public boolean isAutoSubmission = false;

    /**
     * Latest list of per-day totals. It is rebuilt in initializeActivityView and each time the
     * footer button is pressed.
     */
    ArrayList<DaysTotal> daylist;

    DateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy");

    /**
     * Running regular and overtime hour sums keyed by yyyy-MM-dd. populateDayListNew resets every
     * day of the period to 0.0 before summing, so totals never carry over between calls.
     */
    HashMap<String, Double> daySummaryMapRegular = new HashMap<String, Double>();
	HashMap<String, Double> daySummaryMapOverTime = new HashMap<String, Double>();
    /**
     * Tracks whether the day-summary popup is open, so the footer button toggles it.
     */
    private boolean isDaySummaryViewShown = false;
    private ListPopupWindow daySummaryPopup;
    /**
     * Maps a status enum name to its display label. It is filled in onCreateOptionsMenu, so
     * lookups made before the first menu build return null. Several statuses share a label; for
     * example, RE_SUBMITTED and REVIEW_RESOURCE_MANAGER both show the submitted text.
     */
    HashMap<String, String> statusMap = new HashMap<String, String>();
    /**
     * Notification id cancelled when the intent carries no "notificationID" extra.
     */
    private static final int NOTIFICATION = 1001;

	/**
	 * Set by getTotalRegularAndOverheadTime. onPrepareOptionsMenu disables Submit while both are
	 * 0.0.
	 */
	private double totalRegularTime = 0.0;
	private double totalOverheadTime = 0.0;
    private boolean isNotificationLogin = false;

	/**
	 * True while the adapter is in bulk-edit mode. A back press leaves that mode first instead of
	 * closing the screen.
	 */
	private boolean bulkEditActive = false;
    /**
     * Recomputed in onPrepareOptionsMenu from the status name. It is true for SUBMITTED,
     * RE_SUBMITTED, RE_SUBMIT_RESOURCE_MANAGER and REVIEW_RESOURCE_MANAGER.
     */
    private boolean canWithdraw = false;
    /**
     * Number format for the system locale, used for totals in the actual-precision footer; for
     * example, 7.5 may show as "7,5" in a locale that uses a decimal comma.
     */
    private NumberFormat nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);


	/**
	 * This checks if all the activities are completed by the user.
	 *
	 * @param selectedActivityIds holds the selected activities of the timesheet.
	 *
	 * @return boolean value whether all activities are completed.
	 */
	private boolean allCompleted(List<TSAssignment> selectedActivityIds) {
		// Stays true only while no row either is COMPLETED or lacks both a pending finish and an
		// actual finish date. A true result therefore means every row is finished but not
		// COMPLETED. An empty list returns true.
		boolean cmp = true;

		for (int index = 0, size = selectedActivityIds.size(); index < size; index++) {
			TSAssignment assignment = selectedActivityIds.get(index);
			if ((assignment.getActivityStatus() != null && assignment.getActivityStatus().name().equals("COMPLETED")) || (!assignment.getPendingFinished() && assignment.getActualFinishDate() == null)) {
				cmp = false;
				break;
			}
		}

		return cmp;
	}

	/**
	 * This check if all the activities are incomplete by the user.
	 *
	 * @param selectedActivityIds holds the selected activities of the timesheet.
	 *
	 * @return boolean value whether all activities are incomplete.
	 */
	private boolean allNonCompleted(List<TSAssignment> selectedActivityIds) {
		// Becomes false at the first row that is not COMPLETED but has a pending finish or an
		// actual finish date. A true result means every row is either COMPLETED or still
		// unfinished. An empty list returns true.
		boolean ncmpt = true;

		for (int index = 0, size = selectedActivityIds.size(); index < size; index++) {
			TSAssignment assignment = selectedActivityIds.get(index);
			if ((assignment.getActivityStatus() == null || !assignment.getActivityStatus().name().equals("COMPLETED")) && (assignment.getPendingFinished() || assignment.getActualFinishDate() != null)) {
				ncmpt = false;
				break;
			}
		}

		return ncmpt;
	}

	/**
	 * This API will check if the selected activities contains non reversable and if the acitvity contains the status as completed then it will display only complete option in the menu
	 *
	 * @param selectedActivityIds : It holds the selected activities of the timesheet
	 * @return boolean value whether non-reversable activities are available
	 */
	private boolean containsNonReversable(List<TSAssignment> selectedActivityIds) {
		// onCreateOptionsMenu checks this before allCompleted. As a result, any selection that
		// includes a COMPLETED row gets the complete menu with Start hidden, whatever the other
		// rows hold.
		boolean contains = false;

		/* if any one of the selected items has 'COMPLETED' status then hide Start */
		for (int index = 0, size = selectedActivityIds.size(); index < size; index++) {
			TSAssignment assignment = selectedActivityIds.get(index);
			if (assignment.getActivityStatus() != null && assignment.getActivityStatus().name().equals("COMPLETED")) {
				contains = true;
				break;
			}
		}

		return contains;
	}

    /**
     * Converts the hours to quarter-hour text with empty unit labels, then parses that text back
     * to decimal. The number returned is the value the quarter-hour display would show.
     */
    private Double getQrtrHrs(Double totalTime) {
		String localeDecimal = TimeConversionUtils.decimalToQuarter(totalTime,"","");
		return TimeConversionUtils.hoursToDecimal(localeDecimal);
	}

	private V2060TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService() {
		// The cast fails with ClassCastException if the factory returns a setting service of
		// another type.
		return (V2060TSBaseGlobalApplicationSetting) TeamMemberApplication.getAppFactory().getTSGlobalApplicationSettingService();
	}
    
    private TimesheetService getTimesheetService(){
    	return getApplicationFactory().getTimesheetService();
    }
    


	/**
	 * Builds one DaysTotal per calendar day of the period, inclusive, with summed regular and
	 * overtime hours from non-deleted assignments and from the overhead rows in updatedList. It
	 * also refreshes the footer button text as a side effect. For example, a seven-day period with
	 * 4 hours logged on the first day by two assignments gives seven entries: the first with 8.0
	 * regular hours and the rest with 0.0.
	 */
	private ArrayList<DaysTotal> populateDayListNew() {

        V2060TSBaseGlobalApplicationSetting tsAppSetting = getTSGlobalApplicationSettingService();
        // Chooses the rounding: "QT_Hours" rounds each assignment entry to quarter hours before
        // adding it, and other values add the raw hours.
        String precision = tsAppSetting.getTimeEntryPrecision();

        ArrayList<DaysTotal> totalsList = new ArrayList<DaysTotal>();

        Calendar startCalendar = Calendar.getInstance();

        if(periodStartDate != null)
        	startCalendar.setTime(periodStartDate);
        
        Calendar endCalendar = Calendar.getInstance();
        if(periodEndDate != null)
        	endCalendar.setTime(periodEndDate);
        
        // Zeroes every day in the period first, so only dates inside the period can receive hours
        // later.
        if(startCalendar != null && endCalendar != null){
            Date nextDate = startCalendar.getTime();
            while(!startCalendar.after(endCalendar)){
            	daySummaryMapRegular.put(df.format(nextDate), 0.0);
                daySummaryMapOverTime.put(df.format(nextDate), 0.0);
            	startCalendar.add(Calendar.DATE, 1);
            	nextDate = startCalendar.getTime();
            }
        }
        double regularTime = 0.00;
		double overTime = 0.00;
        if(assignmentList != null && assignmentList.size() > 0){
        	
        	for(TSAssignment assignment : assignmentList){
        		// Assignments flagged DELETED are left out of the totals, but they stay in
        		// assignmentList.
        		if(assignment.getTsResourceHours() != null && assignment.get_status() != TSAssignment.RowStatus.DELETED){
	        		for(TSResourceHours resHours: assignment.getTsResourceHours()){
	                	String workDate = resHours.getWorkDate();
	                	// A null hour count counts as zero; in the quarter-hour case it still goes
	                	// through getQrtrHrs.
	                	if("QT_Hours".equalsIgnoreCase(precision)){
	                		if(resHours.getPendingHourCount() != null){
	                			regularTime = getQrtrHrs(resHours.getPendingHourCount());
	                		}else {
								regularTime = getQrtrHrs(0.0);
	                		}
	                		if(resHours.getPendingOvertimeHourCount() != null){
	                			overTime = getQrtrHrs(resHours.getPendingOvertimeHourCount());
	                		}else{
								overTime = getQrtrHrs(0.0);
	                		}
	                	}else{
	                		if(resHours.getPendingHourCount() != null){
	                			regularTime = resHours.getPendingHourCount();
	                		}else{
	                			regularTime = 0.00;
	                		}
	                		
	                		if(resHours.getPendingOvertimeHourCount() != null){
	                			overTime = resHours.getPendingOvertimeHourCount();
	                		}else{
	                			overTime = 0.00;
	                		}
	                	}
	                	
	                	// A work date outside the period has no key and is ignored rather than
	                	// added as a new day.
	                	if(daySummaryMapRegular.get(workDate) != null){
	    					double dayTimeTemp = daySummaryMapRegular.get(workDate);
	    					daySummaryMapRegular.put(workDate,dayTimeTemp+regularTime);
	    				}
	                	if(daySummaryMapOverTime.get(workDate) != null){
	    					double dayTimeTemp = daySummaryMapOverTime.get(workDate);
	    					daySummaryMapOverTime.put(workDate,dayTimeTemp+overTime);
	    				}
	                }
        		}                
        	}
        }
        
        // Overhead hours are added as entered, with no quarter-hour rounding, and a null count is
        // taken as 0.0.
        if(updatedList != null){
	    	for(TSNonWorks tsNonWorks : updatedList){
	    		if(tsNonWorks.getTsResourceHours() != null){
		        	for(TSResourceHours resHours: tsNonWorks.getTsResourceHours()){
		            	String workDate = resHours.getWorkDate();
	
		            	if(resHours.getPendingHourCount() != null){
							regularTime = resHours.getPendingHourCount();
		            	}else{
							regularTime = 0.0;
		            	}
		            	if(resHours.getPendingOvertimeHourCount() != null){
		            		overTime = resHours.getPendingOvertimeHourCount();
		            	}else{
		            		overTime = 0.0;
		            	}
		            	if(daySummaryMapRegular.get(workDate) != null){
		                    double dayTimeTemp = daySummaryMapRegular.get(workDate);
		                    daySummaryMapRegular.put(workDate,dayTimeTemp+regularTime);
	                    }
		            	if(daySummaryMapOverTime.get(workDate) != null){
		                    double dayTimeTemp = daySummaryMapOverTime.get(workDate);
		                    daySummaryMapOverTime.put(workDate,dayTimeTemp+overTime);
	                    }
		            }
	    		}
	    	}
        }
        
        // A second pass over the same range reads the finished sums. The map values are unboxed,
        // so every day of the period must have a key, which the first loop guarantees.
        Calendar updatedStartCalendar = Calendar.getInstance();
        if(periodStartDate != null)
        	updatedStartCalendar.setTime(periodStartDate);
        
        Calendar updatedEndCalendar = Calendar.getInstance();
        if(periodEndDate != null)
        	updatedEndCalendar.setTime(periodEndDate);
        
        if(updatedStartCalendar != null && updatedEndCalendar != null){
            Date nextDate = updatedStartCalendar.getTime();
            while(!updatedStartCalendar.after(updatedEndCalendar)){  
            	totalsList.add(new DaysTotal(nextDate,daySummaryMapRegular.get(df.format(nextDate)),daySummaryMapOverTime.get(df.format(nextDate))));
            	updatedStartCalendar.add(Calendar.DATE, 1);
            	nextDate = updatedStartCalendar.getTime();
            }
         }
        
        // Orders entries by date; when either date is null, the pair compares as equal.
        Collections.sort(totalsList, new Comparator<DaysTotal>() {
			@Override
			public int compare(DaysTotal totalList1, DaysTotal totalList2) {
				 return compareDaysTotals(totalList1, totalList2);
			}

			private int compareDaysTotals(DaysTotal totalList1, DaysTotal totalList2) {
			 if(totalList1.getDateTime() != null && totalList2.getDateTime() != null){
			  return totalList1.getDateTime().compareTo(totalList2.getDateTime());
			 }
			 		return 0;
            }
        });
        // The footer is updated only once the button has been looked up. The same total text is
        // also used in the accessibility description, followed by the hours suffix.
        if(timesheetTotals != null){
            timesheetTotals.setText(getTotalRegularAndOverheadTime(totalsList));
	        timesheetTotals.setContentDescription(MessageFormat.format((String) getText(
	        		R.string.at_total_timeentry_day), getText(R.string.textview_timesheets_totals), getTotalRegularAndOverheadTime(totalsList))+getText(R.string.accessibility_hours));
        }
        return totalsList;
    }

	/**
	 * Displays the Withdraw button based on ServerVersion
	 *
	 * @param context
	 *            : holds the android context
	 * @return boolean value whether the version is 20.2 or above
	 */
	public static boolean showWithdraw(Context context) {
		// Parses the server version text. The part before the first dot is the major number; above
		// 20 allows withdraw. When the major number is 20, the text between the removed "20."
		// prefix and the next dot is the minor number, and 2 or more allows withdraw. A major of
		// 20 with minor 1, or any major below 20, returns false. A version text without a dot
		// makes substring throw.
		boolean withdraw = false;
		String serverVersionInfo = ServerVersionInfo.getServerVersion();
		int index = serverVersionInfo.indexOf(".");

		int majorVersion = Integer.valueOf(serverVersionInfo.substring(0,index));
		if(majorVersion > 20){
			withdraw = true;
		} else if (majorVersion == 20){
			String serverVersionReplaced = serverVersionInfo.replaceAll("20.", "");
			int minorVersion = Integer.valueOf(serverVersionReplaced.substring(0, serverVersionReplaced.indexOf(".")));
			if (minorVersion >= 2) {
				withdraw = true;
			}
		}
		return withdraw;
	}

	/**
	 * Switches back to the user's own timesheet and reloads it.
	 */
	public void callSubordinateResources() {
		// Order matters here. The preferences are first reset to the user's own resource (id "0",
		// no subordinate name), and only then are the local timesheet period data deleted, the
		// timesheet API called and the period reloaded. The reload then runs for the user rather
		// than the subordinate.
		SharedPreferences.Editor editor = getUserAccessRelatedPreferences().edit();
		String defaultSubordinateResourceId = "0";
		editor.putString("subordinateResourceId", defaultSubordinateResourceId);
		editor.putBoolean("isSubordinateResource", false);
		editor.putString("subordinateResourceName", "");
		editor.putBoolean("currentUser", false);
		editor.apply();

		saveLoader.show();
		getApplicationFactory().getTimesheetPeriodService().deleteTS();

		new TimesheetApiCall().callTimesheetApi(currentTimesheet, activity);

		getTimesheetService().load(selectedPeriod.getTimesheetPeriodID(),new TimesheetDataRefreshHandler(activity));
	}

    @Override
    protected void ensureApplicationIsReady() {
        // Readiness is handled by running the same setup as initializeActivity.
        initializeActivity();
    }

	protected BaseApplicationSettingService getApplicationSettingsService(){
	    return (BaseApplicationSettingService) getApplicationFactory().getApplicationSettingsService();
	}

	public List<TSAssignment> getCheckedItems() {
		return checkedItems;
	}

	public ListView getListView() {
      return list;
  }

	protected ProjectSettingService getProjectSettingService(){
	    return getApplicationFactory().getProjectSettingService();
	}

	/**
	 * Returns one Date per day from start to end, inclusive. For example, a period whose start and
	 * end fall on the same day gives one entry, and a Monday-to-Sunday period gives seven.
	 */
	protected ArrayList<Date> getTSPeriodList(){
		ArrayList<Date> daysWorkedInSelectedPeriod = new ArrayList<Date>();
      Calendar calendarPeriodStartDate = Calendar.getInstance();
      if(periodStartDate != null)
      	calendarPeriodStartDate.setTime(periodStartDate);
      Calendar calendarPeriodEndDate = Calendar.getInstance();
      if(periodEndDate != null)
      	calendarPeriodEndDate.setTime(periodEndDate);
      while(!calendarPeriodStartDate.after(calendarPeriodEndDate)) {
      	daysWorkedInSelectedPeriod.add(calendarPeriodStartDate.getTime());
      	calendarPeriodStartDate.add(Calendar.DATE, 1);
      }
		return daysWorkedInSelectedPeriod;
	}

	protected TSProjectSettingsDAO getTSProjectSettingsDAO(){
	 return getApplicationFactory().getTSProjectSettingsDAO();
	}

	/* Calculates the total regular and overtime hours shown in the footer */
	protected String getTotalRegularAndOverheadTime(ArrayList<DaysTotal> daysTotalList){
		// Sums the regular and overtime hours of all days into the totalRegularTime and
		// totalOverheadTime fields, then formats the footer text according to the precision
		// setting. The overtime flag controls whether a second column is shown. For example, days
		// with 8.0, 7.5 and 0.0 regular hours give totalRegularTime 15.5. The fields are reset
		// first so each call starts from zero.
		Integer decimalDigitsHrs = getTSGlobalApplicationSettingService().getDecimalDigitsHrs();
		String hoursTxt = getTSGlobalApplicationSettingService().getTimePeriodHourAbbrevation();
		String minutesTxt = getTSGlobalApplicationSettingService().getTimePeriodMinuteAbbrevation();
		String precision = getTSGlobalApplicationSettingService().getTimeEntryPrecision();
		String time = null;
		totalRegularTime = 0.00;
		totalOverheadTime = 0.00;
		
		// For QT_Hours each day total is rounded to quarter hours again before it is summed; other
		// precisions sum the raw day values.
		if("QT_Hours".equals(precision)){
			for(DaysTotal dayTotal: daysTotalList){
				totalRegularTime += getQrtrHrs(dayTotal.getRegularTime());
			}

			for(DaysTotal dayTotal: daysTotalList){
				totalOverheadTime += getQrtrHrs(dayTotal.getOverTime());
			}
    	}else{
			for(DaysTotal dayTotal: daysTotalList){
				totalRegularTime += dayTotal.getRegularTime();
			}

			for(DaysTotal dayTotal: daysTotalList){
				totalOverheadTime += dayTotal.getOverTime();
			}
		}
		
		Boolean overtimeFlag = currentTimesheet.getTimesheetSettings().getTsResourceSettings().getOvertimeEnabled();

        // QT_Minutes prints totals as hours and minutes. With overtime enabled, the first line
        // holds the two labels and the second line holds the two values separated by EXTRA_SPACE.
        if("QT_Minutes".equals(precision)){
            if(overtimeFlag){
                time = getText(R.string.at_total).toString() + "         " + getText(R.string.at_overtime).toString() + NEW_LINE
                        + TimeConversionUtils.decimalToHours(totalRegularTime,hoursTxt,minutesTxt) + EXTRA_SPACE
                        + TimeConversionUtils.decimalToHours(totalOverheadTime,hoursTxt,minutesTxt);
            }else{
                time = getText(R.string.at_total).toString() + "         " + NEW_LINE
                        + TimeConversionUtils.decimalToHours(totalRegularTime,hoursTxt,minutesTxt);
            }
    	}else if("QT_Hours".equals(precision)){
			if(overtimeFlag){
				time = getText(R.string.at_total).toString() + "         " + getText(R.string.at_overtime).toString() + NEW_LINE
						+ TimeConversionUtils.decimalToQuarter(totalRegularTime,hoursTxt,minutesTxt) + EXTRA_SPACE
						+ TimeConversionUtils.decimalToQuarter(totalOverheadTime,hoursTxt,minutesTxt);
			}else{
				time = getText(R.string.at_total).toString() + "         " + TimeConversionUtils.decimalToQuarter(totalRegularTime,hoursTxt,minutesTxt);
			}
    	}else{ /* ACTUAL PRECISION FORMAT*/
    		// Actual precision rounds the sums to the configured number of decimal digits before
    		// formatting. The rounded values stay in the fields, so the Submit check in
    		// onPrepareOptionsMenu sees them.
    		totalRegularTime = CommonUtilities.roundHours(totalRegularTime,decimalDigitsHrs);
            totalOverheadTime = CommonUtilities.roundHours(totalOverheadTime,decimalDigitsHrs);
            /* SHOW HOURS FOR ACTUAL PRECISION*/
            if(overtimeFlag){
                time = getText(R.string.at_total).toString() + "         " + getText(R.string.at_overtime).toString() + NEW_LINE
                        + nf.format(totalRegularTime) + hoursTxt + EXTRA_SPACE
                        + nf.format(totalOverheadTime) + hoursTxt;
            }else{
                time = getText(R.string.at_total).toString() + "         " + nf.format(totalRegularTime) + hoursTxt;
            }
    	}
		
    	return time;
	}

    @Override
    protected void initializeActivity() {
        initializeActivityState();
    }
    @Override
    protected void initializeActivityState() {
        super.initializeActivityState();
        // The save loader is created before any load starts, because the handlers below dismiss
        // it.
        saveLoader = new LoadingDialog(this, R.string.textview_saving);

        // The caller must put the period under "timesheetPeriod"; every later load uses its id.
        selectedPeriod = (TimesheetPeriod) intent.getSerializableExtra("timesheetPeriod");
        int notificationId = intent.getIntExtra("notificationID",NOTIFICATION);

        // When the screen is opened from a reminder notification, the user may have logged out
        // since. The "isUserLogout" preference decides between loading the timesheet and asking
        // for login.
        isNotificationLogin = intent.getBooleanExtra("isNotificationLogin",false);

        if(isNotificationLogin){
            SharedPreferences sharedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences(USERNAME_INFO_FILENAME, Context.MODE_PRIVATE);
            boolean isUserLogout = sharedPreferences.getBoolean("isUserLogout", false);
            // If the user is not logged out, then only load the timesheet.
            if (!isUserLogout) {
                showLoader();
                // A period never started is started on the server first, as the period list does.
                if (selectedPeriod.getStatus() == TimesheetStatusEnum.NOT_STARTED || selectedPeriod.getStatus() == TimesheetStatusEnum.NULL) {
                    getApplicationFactory().getTimesheetPeriodService().saveTSPeriod(selectedPeriod, new TimesheetPeriodStartHandler(this));
                } else {
                    getTimesheetService().load(selectedPeriod.getTimesheetPeriodID(), new TimesheetDataRefreshHandler(this));
                }

                // Grouping is read only on a fresh start. Servers newer than the 22.7 check keep
                // it in the local preferences file, and older ones keep it in application
                // settings.
                if (getCachedActivityInstanceState() == null) {
					if (ServerVersionInfo.isServerVersionAbove22And7()) {
						SharedPreferences groupingBy = TeamMemberApplication.getAppContext().getSharedPreferences(USERNAME_INFO_FILENAME, Context.MODE_PRIVATE);
                        groupByProj = groupingBy.getBoolean("groupByProject", false);
						groupByWBS = groupingBy.getBoolean("groupByWbs", false);
                    } else {
                        groupByProj = getApplicationSettingsService().getGroupTasksByProject();
						groupByWBS = getApplicationSettingsService().getGroupTasksByWBS();
                    }
                }

                // The reminder that opened the screen is cleared once its timesheet is being
                // loaded.
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
            }else{
                // The logout flag is cleared before authentication is requested, so the next
                // notification open loads directly.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isUserLogout",false);
                editor.apply();
                requestUserAuthenticationFromTSReminder(selectedPeriod);
            }

        }else {
            showLoader();
            getTimesheetService().load(selectedPeriod.getTimesheetPeriodID(), new TimesheetDataRefreshHandler(this));

            if (getCachedActivityInstanceState() == null) {
				if (ServerVersionInfo.isServerVersionAbove22And7()) {
					SharedPreferences groupingBy = TeamMemberApplication.getAppContext().getSharedPreferences(USERNAME_INFO_FILENAME, Context.MODE_PRIVATE);
					groupByProj = groupingBy.getBoolean("groupByProject", false);
					groupByWBS = groupingBy.getBoolean("groupByWbs", false);
                } else {
                    groupByProj = getApplicationSettingsService().getGroupTasksByProject();
					groupByWBS = getApplicationSettingsService().getGroupTasksByWBS();
                }
            }
        }

        // Loads the overhead work types in parallel with the timesheet. Their arrival dismisses
        // the shared loader and fills nonWorksList, which the menu reads to show add-overhead.
        getApplicationFactory().getTSOverheadTasksService().load(new DataLoadHandler() {

            @Override
            public void dataLoaded(Object result) {
                onNonWorksLoaded((List<TSNonWorks>) result);
            }
            public void onNonWorksLoaded(List<TSNonWorks> result) {
              nonWorksList = new ArrayList<TSNonWorks>();
              nonWorksList = result;
              dismissLoader();
            }
            @Override
            public void dataLoadFailed(TeamMemberAndroidException e) {
            }

            @Override
            public Context getContext() {
                return null;
            }
          });
    }

    @Override
    protected void initializeActivityView() {

    	// Runs after every successful load. The toolbar is set up each time, but the list is
    	// rebuilt only on a fresh start, while the day totals and footer are recomputed every
    	// time.
    	Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.textview_list_timesheets);
        getOverflowMenu();

        if (getCachedActivityInstanceState() == null) {
            loadView();
        }

        daylist = populateDayListNew();
    }

    /**
     * Checked rows are cleared before the adapter is rebuilt, so the menu built next sees zero
     * selected rows and shows the period menu.
     */
    public void loadView() {
        getCheckedItems().clear();
        populateList();
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1501 && resultCode == Activity.RESULT_OK)
        {
            // The returned overhead list replaces the timesheet's overhead rows. When it is
            // non-empty, Submit is shown again and isSubmitted is cleared.
            updatedList = (ArrayList<TSNonWorks>) data.getSerializableExtra("tsNonWorksList");
            if(currentTimesheet != null && updatedList != null){
                currentTimesheet.getTimesheetData().setTsNonWorks(updatedList);
            }
            assignmentAdapter.notifyDataSetChanged();
            markTSActivityDirty();
            myMenu.findItem(R.id.menuTimesheetSave).setVisible(isDirtyTSActivity);
            if(updatedList.size() > 0){
                myMenu.findItem(R.id.menuTimesheetSubmit).setVisible(true);
                isSubmitted = false;
                invalidateOptionsMenu();
            }
            populateList();
        }else if(requestCode == 12001 && resultCode != Activity.RESULT_OK) {
        	populateList();
        }else if (requestCode == 12001 && resultCode == Activity.RESULT_OK && null != data) {

            markTSActivityDirty();
            myMenu.findItem(R.id.menuTimesheetSave).setVisible(isDirtyTSActivity);
            // An edited row is either an assignment or an overhead row. A removal is recorded only
            // as status DELETED, so populateList and the totals leave it out while save still
            // sends it.
            boolean isOverhead = data.getExtras().getBoolean("isOverhead");

            TSAssignment updatedAssignment = (TSAssignment) data.getSerializableExtra("updatedActivity");
            isSaved = data.getExtras().getBoolean("isSavedValue");
            ArrayList<TSResourceHours> tsResourceHoursList = (ArrayList<TSResourceHours>) data.getSerializableExtra("HoursEntryList");

            data.getExtras().getInt("listItemposition");

            boolean isRemoved = data.getExtras().getBoolean("isRemoved");
            if(!isOverhead){
            	// Every assignment with a matching activity id gets the returned hours, percent
            	// complete, remaining units and pending-finished flag.
            	for(int i =0; i<assignmentList.size();i++){
                	if(assignmentList.get(i).getActivityId() == updatedAssignment.getActivityId()){
                		if(isRemoved){
                			assignmentList.get(i).set_status(TSAssignment.RowStatus.DELETED);
                		}
                		assignmentList.get(i).setTsResourceHours(tsResourceHoursList);
                        assignmentList.get(i).setPendingCompletePct(updatedAssignment.getPendingCompletePct());
                        assignmentList.get(i).setPendingRemainingUnits(updatedAssignment.getPendingRemainingUnits());
                        assignmentList.get(i).setPendingFinished(updatedAssignment.getPendingFinished());
                    }
                }
                currentTimesheet.getTimesheetData().setTsAssignments(assignmentList);
            }else{
                TSNonWorks updatedNonWorks = (TSNonWorks) data.getSerializableExtra("nonWorksActivities");
            	// Overhead rows are matched by non-work type id, and the timesheet's overhead list
            	// is set again after each match.
            	for(int i =0; i<updatedList.size();i++){
                	if(updatedList.get(i).getNonworkTypeId().equals(updatedNonWorks.getNonworkTypeId())){
                		if(isRemoved){
                			updatedList.get(i).setStatus(TSAssignment.RowStatus.DELETED);
                		}
                		updatedList.get(i).setTsResourceHours(tsResourceHoursList);
                		currentTimesheet.getTimesheetData().setTsNonWorks(updatedList);
                	}
                }

            }

            // Totals are recomputed before the list is rebuilt, so the footer shows the new hours.
            populateDayListNew();
            populateList();
        } else if(requestCode == 1502 ){
            if(resultCode == Activity.RESULT_OK) {
                markTSActivityDirty();
                myMenu.findItem(R.id.menuTimesheetSave).setVisible(isDirtyTSActivity);
            	// Added assignments are appended after the existing ones. A non-empty addition
            	// shows Submit and clears isSubmitted.
            	ArrayList<TSAssignment> addedTSActivities;
            	existingTasksAdded = new ArrayList<TSAssignment>();
            	addedTSActivities =(ArrayList<TSAssignment>) data.getSerializableExtra("selectedAssignments");
                for (int i=0, size = addedTSActivities.size();i < size;i++) {
                	existingTasksAdded.add(addedTSActivities.get(i));
                }
                for (int i=0, size = existingTasksAdded.size();i < size;i++) {
                    assignmentList.add(existingTasksAdded.get(i));
                }
                if(existingTasksAdded.size() > 0){
                    myMenu.findItem(R.id.menuTimesheetSubmit).setVisible(true);
                    isSubmitted = false;
                    invalidateOptionsMenu();
                }
                currentTimesheet.getTimesheetData().setTsAssignments(assignmentList);
            	assignmentAdapter.notifyDataSetChanged();
                populateList();
            }
        } else if(requestCode == 12002){
            if(resultCode == Activity.RESULT_OK){
                saveLoader.show();
                // Marks the reload as coming from the subordinate picker before the chosen
                // resource's timesheet is loaded.
                isFromSubordinate = true;
                getTimesheetService().load(selectedPeriod.getTimesheetPeriodID(), new TimesheetDataRefreshHandler(this));
            }

        }else{
        	loadView();
        }
    }

    @Override
    public void onBackPressed() {

    	// The first back press in bulk-edit mode only leaves that mode.
    	if(bulkEditActive && assignmentAdapter != null){
    		bulkEditActive  = false;
            assignmentAdapter.exitBulkEditMode();
            return;
    	}

        // When the screen was opened from a notification, no caller is waiting for a result, so
        // the summary screen is started directly; otherwise the intent is returned as the result.
        Intent i = new Intent(context, TimesheetSummaryActivity.class);
        i.putExtra("backPressed",true);
        if(isNotificationLogin){
            startActivity(i);
        }else{
            setResult(Activity.RESULT_OK, i);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();

        DateFormat dateFormat;
        ActionBar actBar = getSupportActionBar();
        status = (TextView)findViewById(R.id.textViewStatus);
    	Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        mActionBarToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
    	
        // Filled here because string resources are read through the activity. populateList and
        // onPrepareOptionsMenu look up labels in this map.
        statusMap.put("NOT_STARTED", getText(R.string.timesheet_status_not_started).toString());
        statusMap.put("ACTIVE", getText(R.string.timesheet_status_active).toString());
        statusMap.put("RE_ACTIVE", getText(R.string.timesheet_status_active).toString());
        statusMap.put("IN_PROGRESS", getText(R.string.timesheet_status_in_progress).toString());
        statusMap.put("SUBMITTED", getText(R.string.timesheet_status_submitted).toString());
        statusMap.put("RE_SUBMITTED", getText(R.string.timesheet_status_submitted).toString());
        
        statusMap.put("REVIEW_RESOURCE_MANAGER", getText(R.string.timesheet_status_submitted).toString());
        statusMap.put("RE_SUBMIT_RESOURCE_MANAGER", getText(R.string.timesheet_status_submitted).toString());
        
        statusMap.put("APPROVED",getText(R.string.timesheet_status_approved).toString());
        statusMap.put("RESOURCE_MANAGER_APPROVED", getText(R.string.timesheet_status_resource_manager_approved).toString());
        statusMap.put("PROJECT_MANAGER_APPROVED", getText(R.string.timesheet_status_project_manager_approved).toString());
        statusMap.put("REJECTED",getText(R.string.timesheet_status_rejected).toString());
        
        status.setText(statusMap.get(selectedPeriod.getStatus().name()));
        // Any status whose label equals the submitted text counts as submitted. That covers
        // SUBMITTED, RE_SUBMITTED, REVIEW_RESOURCE_MANAGER and RE_SUBMIT_RESOURCE_MANAGER.
        if(getText(R.string.timesheet_status_submitted).toString().equals(statusMap.get(selectedPeriod.getStatus().name()))){
            isSubmitted = true;
            isSaved = true;
        }
        
        timesheetTotals = (Button) findViewById(R.id.TimesheetTotalsFooter);
        timesheetTotals.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                totalButtonClicked(v);
            }
        });

        // Takes the adapter's selection, so the count below reflects the checkboxes on screen.
        if(list != null && list.getAdapter() != null){
            checkedItems =  ((TimesheetAdapter)list.getAdapter()).getCheckedItems();
        }
        int checkedCount = checkedItems.size();
        String checkedLabel = "";

        String status = String.valueOf(currentTimesheet.getTimesheetData().getStatus());

        Boolean isUserAuthorizedToUpdate;

        // Delete is allowed for ACTIVE, RE_ACTIVE and NOT_STARTED timesheets. It is also allowed
        // for submitted ones when approval is automatic; for example, a SUBMITTED timesheet allows
        // delete only if isAutoSubmission was true at the last menu preparation.
        if((status.equalsIgnoreCase(String.valueOf(TimesheetStatusEnum.ACTIVE))) ||
                (status.equalsIgnoreCase(String.valueOf(TimesheetStatusEnum.RE_ACTIVE))) ||
                (status.equalsIgnoreCase(String.valueOf(TimesheetStatusEnum.NOT_STARTED)))) {
            isUserAuthorizedToUpdate = true;
        }else if(isAutoSubmission &&
                ((status.equalsIgnoreCase(String.valueOf(TimesheetStatusEnum.SUBMITTED)))||
                (status.equalsIgnoreCase(String.valueOf(TimesheetStatusEnum.RE_SUBMITTED)))||
                (status.equalsIgnoreCase(String.valueOf(TimesheetStatusEnum.RE_SUBMIT_RESOURCE_MANAGER))))){
            isUserAuthorizedToUpdate = true;
        }else{
            isUserAuthorizedToUpdate = false;
        }
        
        // With no selection the period dates and main menu are shown; one row gets a menu by its
        // own state; several rows get a menu chosen by the helper checks.
        switch (checkedCount) {
        case 0:
            actBar.setDisplayHomeAsUpEnabled(true);
            actBar.setDisplayShowHomeEnabled(true);
            dateFormat = new SimpleDateFormat(CommonUtilities.getDateFormatString());
            actBar.setSubtitle(dateFormat.format(selectedPeriod.getStartDate()).toString()
                    + "  -  "
                    + dateFormat.format(selectedPeriod.getEndDate()).toString());
            inflater.inflate(R.menu.timesheet_details_menu, menu);

            // The bulk-edit and exit-bulk-edit items are mutually exclusive and follow the
            // adapter's mode.
            if(list != null){
                TimesheetAdapter adapter = (TimesheetAdapter)list.getAdapter();

                boolean inBulkEditMode = adapter.isBulkEditMode();

                MenuItem bulkEditMenuItem = menu.findItem(R.id.menuTimesheetBulkEdit);
                bulkEditMenuItem.setVisible(!inBulkEditMode);

                MenuItem exitBulkEditMenuItem = menu.findItem(R.id.menuTimesheetExitBulkEdit);
                exitBulkEditMenuItem.setVisible(inBulkEditMode);

            }
            SharedPreferences userPreferences = userAccessRelatedPreferences;
            boolean isSubordinateResource = userPreferences.getBoolean("isSubordinateResource", false);
            boolean currentUser = userPreferences.getBoolean("currentUser", false);

            MenuItem switchToSelfMenuItem = menu.findItem(R.id.menuSwitchToSelf);
            // Switch-to-self appears only while a subordinate's timesheet is shown and the
            // current-user flag is false.
            switchToSelfMenuItem.setVisible(isSubordinateResource && !currentUser);

            if(!showWithdraw(context)){
                MenuItem menuWithdrawVisibility = menu.findItem(R.id.menuTimesheetWithdraw);
                menuWithdrawVisibility.setVisible(false);
            }

            //subordinate resource timesheet
            if(getTSGlobalApplicationSettingService().getEditSubordinateTSFlag() && currentTimesheet.getTimesheetSettings().getTsResourceSettings().getEditResourceTimesheetPriv()){
                MenuItem subResourceMenu = menu.findItem(R.id.menuSubordinateResourceTimesheet);
                subResourceMenu.setVisible(true);
            }else{
                MenuItem subResourceMenu = menu.findItem(R.id.menuSubordinateResourceTimesheet);
                subResourceMenu.setVisible(false);
            }
            break;
        case 1:
            checkedLabel = ONE_TASK_SELECTED+"";
            actBar.setDisplayHomeAsUpEnabled(true);
            actBar.setDisplayShowHomeEnabled(true);
            actBar.setSubtitle(MessageFormat.format(getText(
                            R.string.timeenrty_selected_task_header)
                            .toString(),
                    checkedLabel));

            TSAssignment assignment = checkedItems.get(0);

	        // A single row that is COMPLETED or finished gets the completed menu; an unfinished
	        // row gets the not-completed menu.
	        if(assignment.getActivityStatus() != null && assignment.getActivityStatus().name().equals("COMPLETED")){
	        	inflater.inflate(R.menu.timesheets_completed_menu, menu);
                if(isUserAuthorizedToUpdate){
                    MenuItem deleteMenu = menu.findItem(R.id.timeMenuDelete);
                    deleteMenu.setVisible(true);
                }else{
                    MenuItem deleteMenu = menu.findItem(R.id.timeMenuDelete);
                    deleteMenu.setVisible(false);
                }
	        }else if ((assignment.getActivityStatus() == null || !assignment.getActivityStatus().name().equals("COMPLETED")) && (assignment.getPendingFinished() || assignment.getActualFinishDate() != null)) {
	            inflater.inflate(R.menu.timesheets_completed_menu, menu);
                if(isUserAuthorizedToUpdate){
                    MenuItem deleteMenu = menu.findItem(R.id.timeMenuDelete);
                    deleteMenu.setVisible(true);
                }else{
                    MenuItem deleteMenu = menu.findItem(R.id.timeMenuDelete);
                    deleteMenu.setVisible(false);
                }
	        }else{
                inflater.inflate(R.menu.timesheet_not_completed, menu);
                if(isUserAuthorizedToUpdate){
                    MenuItem deleteMenu = menu.findItem(R.id.timeMenuDelete);
                    deleteMenu.setVisible(true);
                }else{
                    MenuItem deleteMenu = menu.findItem(R.id.timeMenuDelete);
                    deleteMenu.setVisible(false);
                }
            }
            break;
        default:
            checkedLabel = checkedCount+"";
            actBar.setSubtitle(MessageFormat.format(getText(
                            R.string.timeenrty_selected_task_header)
                            .toString(),
                    checkedLabel));
            
            // Order of checks: any COMPLETED row comes first, then all finished, then all
            // unfinished, and a mixed selection falls to the generic item menu.
            if (containsNonReversable(checkedItems)) {
            	inflater.inflate(R.menu.timesheets_complete, menu);
            	MenuItem startMenu = menu.findItem(R.id.timeMenuStart);
            	startMenu.setVisible(false);
                if(isUserAuthorizedToUpdate){
                    MenuItem deleteMenu = menu.findItem(R.id.timeMenuDelete);
                    deleteMenu.setVisible(true);
                }else{
                    MenuItem deleteMenu = menu.findItem(R.id.timeMenuDelete);
                    deleteMenu.setVisible(false);
                }
            }else if (allCompleted(checkedItems)) {
            	inflater.inflate(R.menu.timesheets_complete, menu);
                if(isUserAuthorizedToUpdate){
                    MenuItem deleteMenu = menu.findItem(R.id.timeMenuDelete);
                    deleteMenu.setVisible(true);
                }else{
                    MenuItem deleteMenu = menu.findItem(R.id.timeMenuDelete);
                    deleteMenu.setVisible(false);
                }
            } else if(allNonCompleted(checkedItems)) {
                inflater.inflate(R.menu.timesheet_start, menu);
                if(isUserAuthorizedToUpdate){
                    MenuItem deleteMenu = menu.findItem(R.id.timeMenuDelete);
                    deleteMenu.setVisible(true);
                }else{
                    MenuItem deleteMenu = menu.findItem(R.id.timeMenuDelete);
                    deleteMenu.setVisible(false);
                }
            } else {
                inflater.inflate(R.menu.timesheetlist_menu_item, menu);
                if(isUserAuthorizedToUpdate){
                    MenuItem deleteMenu = menu.findItem(R.id.timeMenuDelete);
                    deleteMenu.setVisible(true);
                }else{
                    MenuItem deleteMenu = menu.findItem(R.id.timeMenuDelete);
                    deleteMenu.setVisible(false);
                }
            }
            break;
        }

        // Kept so that onActivityResult can show the Save and Submit items without a menu rebuild.
        myMenu = menu;
        MenuItem save = menu.findItem(R.id.menuTimesheetSave);
        save.setVisible(isDirtyTSActivity);

        // Add-overhead is shown only when overhead types have loaded and the inflated menu has
        // that item.
        if (nonWorksList != null && nonWorksList.size() > 0) {
			if(menu.findItem(R.id.addOverheadTime) != null){
				menu.findItem(R.id.addOverheadTime).setVisible(true);

			}
        } else {
            if(menu.findItem(R.id.addOverheadTime) != null){
				menu.findItem(R.id.addOverheadTime).setVisible(false);

			}
        }

    	return true;
    }

    private MenuItem myItem;
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem){
        // Stored so the withdraw dialog listener, which runs later, can disable the same item.
        myItem = menuItem;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menuTimesheetBulkEdit:
                // Bulk edit, adding tasks or overhead, movement, submit, save, switching resource
                // and withdraw all require a network; without one they only show a toast.
                if(NetworkUtils.networkAvailable()){
                    assignmentAdapter.enterBulkEditMode();
                    bulkEditActive = true;
                }else{
                    Toast.makeText(context, R.string.no_network,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menuTimesheetExitBulkEdit:
                assignmentAdapter.exitBulkEditMode();
                bulkEditActive = false;
                break;
            case R.id.menuTimeReverse:
                // Reverse and stop act on the first checked row only, while complete and start act
                // on all checked rows.
                startStopSingle(checkedItems);
                break;
            case R.id.menuTimeStop:
                startStopSingle(checkedItems);
                break;
            case R.id.menuTimeComplete:
                startStopMultiple(checkedItems);
                break;
            case R.id.timeMenuStart:
                startStopMultiple(checkedItems);
                break;
            case R.id.timeMenuDelete:
                // Demo-mode logins cannot delete. Otherwise deletion happens only after the user
                // confirms the dialog.
                if(!isDemoModeLogin()){
                    showCancelAlert(R.string.alert_delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            removeMultiple(checkedItems);
                            dialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.addTimeEntry:
                if (NetworkUtils.networkAvailable()) {
                    Intent addTimesheetIntent = new Intent(getApplicationContext(), AddExistingTasksActivity.class);
                    addTimesheetIntent.putExtra("assignmentListPresent", (Serializable) assignmentList);
                    addTimesheetIntent.putExtra("checkedItems", (Serializable) checkedItems);
                    addTimesheetIntent.putExtra("activityList", (Serializable) tasks);
                    addTimesheetIntent.putExtra("timesheetId", currentTimesheet.getTimesheetPeriodId());
                    startActivityForResult(addTimesheetIntent, 1502);
                } else {
                    Toast.makeText(context, R.string.no_network,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.addOverheadTime:
                if (NetworkUtils.networkAvailable()) {
                    Intent addTimesheetIntent = new Intent(getApplicationContext(), OverheadTimeActivity.class);

                    addTimesheetIntent.putExtra("addedOverHeadList", (Serializable) updatedList);
					addTimesheetIntent.putExtra("timeSheetData", currentTimesheet);
                    startActivityForResult(addTimesheetIntent, 1501);
                } else {
                    Toast.makeText(context, R.string.no_network,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menuTimesheetMovement:
                if (NetworkUtils.networkAvailable()) {
                    Intent moveLaunch = new Intent(getApplicationContext(), TimeSheetStaffRolesActivity.class);
                    moveLaunch.putExtra("timesheetPeriod", selectedPeriod);
                    moveLaunch.putExtra("timesheetId", currentTimesheet.getTimesheetPeriodId());
                    moveLaunch.putExtra("startDate", currentTimesheet.getTimesheetData().getStartDate());
                    moveLaunch.putExtra("endDate", currentTimesheet.getTimesheetData().getEndDate());
                    moveLaunch.putExtra("status", currentTimesheet.getTimesheetData().getStatus());
                    moveLaunch.putExtra("tsAssignments", (Serializable)currentTimesheet.getTimesheetData().getTsAssignments());
                    startActivity(moveLaunch);
                } else {
                    Toast.makeText(context, R.string.no_network,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menuTimesheetDisc:
            {
                Intent replyIntent = new Intent(getApplicationContext(), DiscussionsActivity.class);
                replyIntent.putExtra("isTimesheetComment",true);
                // The discussion screen receives the ids of the first checked row.
                replyIntent.putExtra("activityObjectId",checkedItems.get(0).getActivityId());
                replyIntent.putExtra("assignmentObjectId", checkedItems.get(0).getAssignmentId());
                replyIntent.putExtra("projectId",checkedItems.get(0).getProjectCode());
                startActivityForResult(replyIntent, 701);
            }
            break;
            case R.id.menuTimesheetSubmit:
                if(NetworkUtils.networkAvailable()){
                    // isSubmitted is set before the call and the item is disabled.
                    // TimesheetSubmitHandler re-enables the item and clears the flag on failure.
                    isSubmitted = true;
                    saveLoader.show();
                    getTimesheetService().submitTimesheet(currentTimesheet, new TimesheetSubmitHandler(this, menuItem));

                    // Disabling timesheet submit button
                    menuItem.setEnabled(false);
                }else{
                    Toast.makeText(context, R.string.no_network,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menuTimesheetSave:
                if(NetworkUtils.networkAvailable()){
                    saveLoader.show();
                    getTimesheetService().saveTimesheet(currentTimesheet, new TimesheetSaveHandler(this, menuItem));
                }else{
                    Toast.makeText(context, R.string.no_network,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menuSwitchToSelf:
                if(NetworkUtils.networkAvailable()){
                    // Unsaved edits need confirmation before switching, and the dirty flag is
                    // cleared so the edits are dropped.
                    if(isDirtyTSActivity){
                        showCancelAlert(R.string.alert_switching_to_self, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                resetDirtyTSActivityFlag();
                                callSubordinateResources();
                            }
                        });
                    }else {
                        callSubordinateResources();
                    }
                }else{
                    Toast.makeText(this,R.string.no_network,Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.menuSubordinateResourceTimesheet:
                if(!isDemoModeLogin()){
                    if(NetworkUtils.networkAvailable()){
                        if(isDirtyTSActivity){
                            showCancelAlert(R.string.alert_switching_to_self, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    openSubordinateResourcePage();
                                }
                            });
                        }else {
                            openSubordinateResourcePage();
                        }
                    }else{
                        Toast.makeText(this,R.string.no_network,Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        case R.id.menuTimesheetWithdraw:
            if (NetworkUtils.networkAvailable()) {
                AlertDialog.Builder builder;
                activity = this;
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.timesheet_withdraw_msg);
                builder.setPositiveButton(R.string.button_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // isSubmitted is cleared before the call; TimesheetWithdrawHandler
                                // sets it back to true if the withdraw fails.
                                isSubmitted = false;
                                saveLoader.show();
                                getTimesheetService().withdrawTimesheet(currentTimesheet,
                                        new TimesheetWithdrawHandler(activity, myItem));
                                myItem.setEnabled(false);
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(R.string.button_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();

                            }
                        });
                builder.create().show();
            } else {
                Toast.makeText(context, R.string.no_network,
                        Toast.LENGTH_LONG).show();
            }
            break;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        menu.findItem(R.id.menuTimesheetSave).setVisible(isDirtyTSActivity);
        List<TSNonWorks> updatedNonWorks = Collections.emptyList();
        String timesheetStatusName = "";
        // Before a timesheet is loaded the status name stays empty, so none of the status checks
        // below match.
        if(currentTimesheet != null && currentTimesheet.getTimesheetData() != null){
            timesheetStatusName = currentTimesheet.getTimesheetData().getStatus().name();
            updatedNonWorks = currentTimesheet.getTimesheetData().getTsNonWorks();
        }


        // isActive and isAutoSubmission are stored in fields because onCreateOptionsMenu reads
        // them on the next rebuild.
        isActive = timesheetStatusName.equals("ACTIVE") || timesheetStatusName.equals("RE_ACTIVE") || timesheetStatusName.equals("NOT_STARTED");

        String autoSubmissionSetting = getTSGlobalApplicationSettingService().getTsApprovalLevels();
        isAutoSubmission = autoSubmissionSetting.equals("AUTO_SUBMISSION");
        
       canWithdraw = ("SUBMITTED").equals(timesheetStatusName)||("RE_SUBMITTED").equals(timesheetStatusName)
                ||("RE_SUBMIT_RESOURCE_MANAGER").equals(timesheetStatusName)||("REVIEW_RESOURCE_MANAGER").equals(timesheetStatusName);
        
        if(isAutoSubmission || isActive){
        	if(menu.findItem(R.id.addTimeEntry) != null){
				menu.findItem(R.id.addTimeEntry).setEnabled(true);
			}
        	if(menu.findItem(R.id.addOverheadTime) != null){
				menu.findItem(R.id.addOverheadTime).setEnabled(true);
			}
        	if(menu.findItem(R.id.menuTimesheetSubmit) != null){
				menu.findItem(R.id.menuTimesheetSubmit).setEnabled(true);
			}
        	if(menu.findItem(R.id.menuTimesheetMovement) != null){
				menu.findItem(R.id.menuTimesheetMovement).setEnabled(true);
			}
        }else {
        	if(menu.findItem(R.id.addTimeEntry) != null){
				menu.findItem(R.id.addTimeEntry).setEnabled(false);
			}
        	if(menu.findItem(R.id.addOverheadTime) != null){
				menu.findItem(R.id.addOverheadTime).setEnabled(false);
			}
        	if(menu.findItem(R.id.menuTimesheetSubmit) != null){
				menu.findItem(R.id.menuTimesheetSubmit).setEnabled(false);
			}
        	if(menu.findItem(R.id.menuTimesheetMovement) != null){
				menu.findItem(R.id.menuTimesheetMovement).setEnabled(false);
			}
        }

        // The movement item is visible only when the server version check for 21.9 passes.
        if(menu.findItem(R.id.menuTimesheetMovement) !=null) {
        	menu.findItem(R.id.menuTimesheetMovement).setVisible(ServerVersionInfo.isServerVersionEquals21And9());
		}
        
        // Withdraw is hidden when the status is not a submitted one, or when approval is
        // automatic.
        if(!canWithdraw || isAutoSubmission){
			if(menu.findItem(R.id.menuTimesheetWithdraw) != null) {
				menu.findItem(R.id.menuTimesheetWithdraw).setVisible(false);
			}
		}
        
        if(totalRegularTime == 0.00 && totalOverheadTime == 0.00){
            if(menu.findItem(R.id.menuTimesheetSubmit) != null){
				menu.findItem(R.id.menuTimesheetSubmit).setEnabled(false);

			}
        }

		// With no assignments and no overhead rows, Submit is disabled and Save is hidden even if
		// the dirty flag is set.
		if((assignmentList == null || assignmentList.size() == 0) && updatedNonWorks.size() == 0){
        	menu.findItem(R.id.menuTimesheetSubmit).setEnabled(false);
        	menu.findItem(R.id.menuTimesheetSave).setVisible(false);
        }

        // Under automatic approval, Submit is hidden rather than only disabled.
        if(isAutoSubmission && menu.findItem(R.id.menuTimesheetSubmit) != null){
			menu.findItem(R.id.menuTimesheetSubmit).setVisible(false);

		}

		status = (TextView)findViewById(R.id.textViewStatus);
        status.setText(statusMap.get(timesheetStatusName));

        menu.findItem(R.id.timeMenuDelete);

        
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
          // The selection, the period and the grouping choices are saved so a recreated screen can
          // restore them.
          savedInstanceState.putSerializable("activityList", (Serializable) tasks);
          savedInstanceState.putSerializable("checkedItems", (Serializable) checkedItems);
          savedInstanceState.putSerializable("timesheetPeriod", selectedPeriod);
          savedInstanceState.putBoolean("groupByProj",groupByProj);
		  savedInstanceState.putBoolean("groupByWBS",groupByWBS);
          super.onSaveInstanceState(savedInstanceState);
    }

    boolean isFromSubordinate=false;

    public void openSubordinateResourcePage(){
		Intent subordinateResources = new Intent(this, TimesheetSubordinateResourceListActivity.class);
		subordinateResources.putExtra("currentTimesheet",currentTimesheet);
		// The chosen subordinate comes back as request 12002, which reloads the period for that
		// resource.
		startActivityForResult(subordinateResources,12002);
    }
    

    @SuppressLint("DefaultLocale")
	public void populateList() {
        try{
        // A rejected timesheet shows an alert and saves the period again. On success
        // TimesheetPeriodSaveHandler marks the timesheet RE_ACTIVE.
        if(currentTimesheet.getTimesheetData().getStatus() == TimesheetStatusEnum.REJECTED){
        	showErrorAlert(R.string.alert_rejected);
        	saveLoader.show();
        	TimesheetPeriod timesheetPeriod = new TimesheetPeriod();
        	timesheetPeriod.setTimesheetPeriodID(currentTimesheet.getTimesheetData().getTimesheetPeriodId());
            getApplicationFactory().getTimesheetPeriodService().saveTSPeriod(timesheetPeriod, new TimesheetPeriodSaveHandler(this));
        }
        timesheetTotals = (Button)findViewById(R.id.TimesheetTotalsFooter);
        status = (TextView)findViewById(R.id.textViewStatus);
        list = (ListView) findViewById(R.id.listView1);

        updatedList = currentTimesheet.getTimesheetData().getTsNonWorks();
        dailyFlag = currentTimesheet.getTimesheetSettings().getTsResourceSettings().getDailyFlag();
        periodStartDate = selectedPeriod.getStartDate();
        periodEndDate = selectedPeriod.getEndDate();
        status.setText(statusMap.get(currentTimesheet.getTimesheetData().getStatus().name()));
        timesheetsFor = (TextView)findViewById(R.id.TimesheetsFor);
		View tsLinearLayout = findViewById(R.id.includeLine);
        String subordinateResourceName = getUserAccessRelatedPreferences().getString("subordinateResourceName","");

        SharedPreferences userPreferences = getUserAccessRelatedPreferences();
        boolean isSubordinateResource = userPreferences.getBoolean("isSubordinateResource", false);
        boolean currentUser = userAccessRelatedPreferences.getBoolean("currentUser", false);


        if(!subordinateResourceName.equalsIgnoreCase("")){
            timesheetsFor.setText(getResources().getString(R.string.timesheet_for)+" "+subordinateResourceName);
        }

        // The "timesheet for" banner and its divider show only while a subordinate's timesheet is
        // open.
        if(isSubordinateResource && !currentUser){
            timesheetsFor.setVisibility(View.VISIBLE);
			tsLinearLayout.setVisibility(View.VISIBLE);
        }else{
            timesheetsFor.setVisibility(View.GONE);
			tsLinearLayout.setVisibility(View.GONE);
        }
        list.setVisibility(View.VISIBLE);

        list.refreshDrawableState();
        List<TSAssignment> assignments = new ArrayList<TSAssignment>();
        for (int index = 0; index < assignmentList.size();index++){
        	// An assignment with a null status is kept. Overhead rows below call getStatus
        	// directly, so each must carry a status.
        	if(null == assignmentList.get(index).get_status() || !assignmentList.get(index).get_status().equals(TSAssignment.RowStatus.DELETED)){
        		assignments.add(assignmentList.get(index));
        	}
        }

        List<TSNonWorks> nonworks = new ArrayList<TSNonWorks>();
        for (int index = 0; index < updatedList.size();index++){
        	if(!updatedList.get(index).getStatus().equals((TSAssignment.RowStatus.DELETED))){
        		nonworks.add(updatedList.get(index));
        	}
        }

        // Grouping by project applies only when WBS grouping is off.
        if (groupByProj && !groupByWBS) {
            this.assignmentAdapter = new TimesheetAdapter(this, GroupingUtils.doTsGroupingByProject(assignments), nonworks, groupByProj, groupByWBS, currentTimesheet.getTimesheetSettings().getTsResourceSettings().getOvertimeEnabled());
		} else if(groupByWBS) {
			this.assignmentAdapter = new TimesheetAdapter(this, GroupingUtils.doTsGroupingByWBS(assignments), nonworks, groupByProj, groupByWBS, currentTimesheet.getTimesheetSettings().getTsResourceSettings().getOvertimeEnabled());
        } else {
			this.assignmentAdapter = new TimesheetAdapter(this, assignments, nonworks , currentTimesheet.getTimesheetSettings().getTsResourceSettings().getOvertimeEnabled());

        }

        list.setAdapter(this.assignmentAdapter);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        Intent updatetimesheetIntent = new Intent(getApplicationContext(), UpdateTimesheetActivity.class);
                        updatetimesheetIntent.putExtra("currentTimesheet", currentTimesheet);
						updatetimesheetIntent.putExtra("dailyFlag", dailyFlag);
                        updatetimesheetIntent.putExtra("periodStartDate", periodStartDate);
                        updatetimesheetIntent.putExtra("periodEndDate", periodEndDate);
                        TimesheetAdapter adapter = (TimesheetAdapter)parent.getAdapter();
                        // Overhead rows sit at the end of the adapter, so a position below count
                        // minus the overhead count is an assignment. For example, with a count of
                        // 6 and 2 overhead rows, positions 0 to 3 are assignments and position 4
                        // opens overhead row 0. Results come back as request 12001.
                        if (position < (adapter.getCount() - nonworks.size())) {
                            updatetimesheetIntent.putExtra("activityId",adapter.getAssignment(position).getActivityId());
                            updatetimesheetIntent.putExtra("projectId",adapter.getAssignment(position).getProjectCode());
                            updatetimesheetIntent.putExtra("timesheetActivity", adapter.getAssignment(position));
                            updatetimesheetIntent.putExtra("listItemPositionClicked", position);
                            updatetimesheetIntent.putExtra("overheadFlag",false);
                        }else{
                            List<TSNonWorks> updateNonWorks= new ArrayList<TSNonWorks>();

                            // Rebuilds the non-deleted overhead list from the timesheet so that
                            // the index matches the adapter's overhead rows.
                            for (TSNonWorks nonWorks:currentTimesheet.getTimesheetData().getTsNonWorks()){
                            	if(nonWorks.getStatus() == null || !nonWorks.getStatus().equals(TSAssignment.RowStatus.DELETED)){
                            		updateNonWorks.add(nonWorks);
                            	}
                            }
                            updatetimesheetIntent.putExtra("timesheetActivity", (Serializable)updateNonWorks.get(position - (adapter.getCount() - nonworks.size())));
                            updatetimesheetIntent.putExtra("listItemPositionClicked", position - assignments.size());
                            updatetimesheetIntent.putExtra("overheadFlag",true);
                        }
                        startActivityForResult(updatetimesheetIntent,12001);
                    }
                });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            	// A long press on an assignment row checks it and starts bulk edit. Header rows
            	// (containing tsHeaderText) are left alone.
            	if(position < (assignmentAdapter.getCount() - nonworks.size())){
            		// A null status on the view, or a row that already has its checkbox ticked, is
            		// not added to the selection twice.
            		ViewGroup vg = (ViewGroup) view;
                	if (vg != null && vg.findViewById(R.id.tsHeaderText) == null) {
                        CheckBox checkBox = (CheckBox) vg.findViewById(R.id.chkBulkEdit);
                        if(!checkBox.isChecked()){
                            getCheckedItems().add(assignmentAdapter.getAssignment(position));
                            checkBox.setChecked(true);
                        }
                        assignmentAdapter.enterBulkEditMode();
                        bulkEditActive = true;
                	}

            	}
                // Returning false lets the list also handle the press normally.
                return false;
            }
        });

        } catch (Exception ex) {
            new Alert(context, ex.toString()).showAlert();
		}

    }

    public void removeMultiple(List<TSAssignment> selectedActivityIds) {
    	// Rows are flagged DELETED, not removed, so populateList leaves them out.
    	for (int index = 0, size = selectedActivityIds.size(); index < size; index++) {
    		// The dirty flag and a menu refresh are set for every selected row; an empty selection
    		// changes nothing but still recomputes totals and the list.
    		TSAssignment assignment = selectedActivityIds.get(index);
    		markTSActivityDirty();
            invalidateOptionsMenu();
    		assignment.set_status(TSAssignment.RowStatus.DELETED);
    	}
    	populateDayListNew();
    	populateList();
    }
    
    public void setCheckedItems(List<TSAssignment> checkedItems) {
        this.checkedItems = checkedItems;
    }

    @Override
    @SuppressLint("DefaultLocale")
    protected void setView() {
        setContentView(R.layout.update_timesheet);
    }

    /**
     * Toggles the finish state of each selected row; COMPLETED rows are left as they are. For
     * example, a row with no pending finish and no actual finish date becomes pending finished
     * with 0.0 remaining units and 100.0 percent complete. Running it again sets only the pending
     * flag back to false, leaving units and percent unchanged.
     */
    public void startStopMultiple(List<TSAssignment> selectedActivityIds) {
    	for (int index = 0, size = selectedActivityIds.size(); index < size; index++) {
    		TSAssignment assignment = selectedActivityIds.get(index);
            markTSActivityDirty();
            invalidateOptionsMenu();
    		// Rows in COMPLETED status are never changed. The others toggle between finished, with
    		// 0 remaining units and 100% complete, and not pending finished. A null activity
    		// status counts as not completed.
    		if(assignment.getActivityStatus() == null || !assignment.getActivityStatus().name().equals("COMPLETED")){
    			if(!assignment.getPendingFinished() && assignment.getActualFinishDate() == null){
    				assignment.setPendingFinished(true);
    				assignment.setPendingRemainingUnits(0.0);
    				assignment.setPendingCompletePct(100.0);
    			}else{
    				assignment.setPendingFinished(false);
    			}
    		}
    	}
    	assignmentAdapter.notifyDataSetChanged();
    }
    
    public void startStopSingle(List<TSAssignment> selectedActivityIds) {
    	// Acts on the first selected assignment only, with the same toggle rule as
    	// startStopMultiple.
    	TSAssignment assignment = selectedActivityIds.get(0);
    	// Throws if the selection is empty, since it reads the first element.
    	markTSActivityDirty();
        invalidateOptionsMenu();
		if(assignment.getActivityStatus() == null || !assignment.getActivityStatus().name().equals("COMPLETED")){
			if(!assignment.getPendingFinished() && assignment.getActualFinishDate() == null){
				assignment.setPendingFinished(true);
				assignment.setPendingRemainingUnits(0.0);
				assignment.setPendingCompletePct(100.0);
			}else{
				assignment.setPendingFinished(false);
			}
		}
    	assignmentAdapter.notifyDataSetChanged();
    }
    public void totalButtonClicked(View view) {

        Resources res= getResources();
        // Reuses the popup while it is shown so that the second press can dismiss it; otherwise a
        // new popup is built. Totals are recomputed on every press.
        final ListPopupWindow popupWindow = (isDaySummaryViewShown && daySummaryPopup != null) ? daySummaryPopup : new ListPopupWindow(this);
        daySummaryPopup = popupWindow;
        daylist = populateDayListNew();
        popupWindow.setAnchorView(view);
        adapterDaySummary = new DaysTotalAdapter(this, R.layout.timesheet_day_wise_summary,daylist,res,currentTimesheet.getTimesheetSettings().getTsResourceSettings().getOvertimeEnabled());
        popupWindow.setAdapter(adapterDaySummary);
        // The daily breakdown exists only for daily time entry; otherwise the footer button is
        // disabled after the first press.
        if(dailyFlag){
            if(!isDaySummaryViewShown){
                popupWindow.show();
                isDaySummaryViewShown = true;
            }
            else{
                popupWindow.dismiss();
                isDaySummaryViewShown = false;
            }
        }else {
            timesheetTotals.setEnabled(false);
        }
    }

    /**
     * Hours for one calendar day. The totals popup shows it, and it orders by date, with null
     * dates treated as equal.
     */
    public class DaysTotal implements Comparable<DaysTotal>{
        private Date dateTime;
		private double overTime = 0.0;
        private double regularTime =0.0;

		public DaysTotal(Date dateTime,double regularTime,double overTime){
			this.overTime = overTime;
			this.regularTime = regularTime;
            this.dateTime = dateTime;
		}
		/**
		 * Builds month/day without leading zeros; for example, March 5 gives "3/5".
		 */
		public String getDate() {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M");
			String dateNumeric = simpleDateFormat.format(dateTime);
			simpleDateFormat = new SimpleDateFormat("d");
			dateNumeric += "/"+ simpleDateFormat.format(dateTime);
			return dateNumeric;
		}

		public Date getDateTime(){
		    return this.dateTime;
		}

		/**
		 * Full weekday name in the default locale, such as "Tuesday".
		 */
		public String getDay() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
            String dayOfTheWeek = simpleDateFormat.format(dateTime);
            return dayOfTheWeek;
        }

        public double getOverTime() {
        	return overTime;
        }

        public double getRegularTime() {
        	return regularTime;
        }

        @Override
        public int compareTo(DaysTotal object) {
            if(this.getDateTime() != null && object.getDateTime() != null){
                return this.getDateTime().compareTo(object.getDateTime());
            }
            return 0;
        }
	}

    /**
     * Applies a loaded timesheet to the screen. On success it replaces currentTimesheet and
     * assignmentList, attaches the locally stored project settings, rebuilds the view and menu,
     * and marks the activity initialized. Both loaders are dismissed on every outcome.
     */
    class TimesheetDataRefreshHandler extends AbstractDataLoadHandler<Timesheet> {
        public TimesheetDataRefreshHandler(TeamMemberActivity currentActivity) {
            super(currentActivity);
        }

        @Override
        public void dataLoaded(Timesheet result) {
            // A non-empty error message from the server is shown, and the previous timesheet is
            // kept.
            if (result.getErrorMsg() != null && !result.getErrorMsg().equals("")) {
                new Alert(ListTimesheetActivitiesActivity.this.context, result.getErrorMsg()).showAlert();
            } else {
                currentTimesheet = result;
                assignmentList = currentTimesheet.getTimesheetData().getTsAssignments();

				// For a NOT_STARTED timesheet that already has assignments, a clean flag is set to
				// dirty so Save appears, and a dirty flag is reset. With no assignments the flag
				// is reset.
				if(result.getTimesheetData().getStatus().getValueName().equals("NOT_STARTED")){
					if(assignmentList != null && assignmentList.size() > 0){
						if(!isDirtyTSActivity){
                            markTSActivityDirty();
                        }else{
                            resetDirtyTSActivityFlag();
                        }
					}else {
                        resetDirtyTSActivityFlag();
                    }
				}
                TSProjectSettingsDAO tsProjectSettingsDAO = getTSProjectSettingsDAO();
                // Project settings are read from the local store for this period and attached
                // before the view is built.
                List<TSProjectSettings> projectSettingsList = tsProjectSettingsDAO.read(result.getTimesheetPeriodId());
                currentTimesheet.getTimesheetSettings().setTsProjectSettings(projectSettingsList);
                initializeActivityView();
                invalidateOptionsMenu();
                markActivityInitialized();

            }
            saveLoader.dismiss();
            dismissLoader();
        }

        @Override
        public void dataLoadFailed(TeamMemberAndroidException e) {
            // A failed load closes the screen through the normal back handling.
            onBackPressed();
        }
    }

    /**
     * Handles the result of saving. An empty error message means success: the flag is cleared,
     * Save is hidden and the status is set to ACTIVE locally. Outside demo mode a fresh copy is
     * then fetched from the server; in demo mode the view is rebuilt from local data.
     */
    class TimesheetSaveHandler extends AbstractDataUpdateHandler<Timesheet> {
        MenuItem menuItem;

        public TimesheetSaveHandler(TeamMemberActivity currentActivity, MenuItem menuItem) {
            super(currentActivity);
            this.menuItem = menuItem;
        }

        @Override
        public void updateSucceeded(Timesheet timesheet) {
            if (timesheet.getErrorMsg().equals("")) {
                resetDirtyTSActivityFlag();
                menuItem.setVisible(false);
                Context context = ListTimesheetActivitiesActivity.this.context;
                Toast.makeText(context, context.getString(R.string.timesheet_save_success), Toast.LENGTH_LONG).show();
                selectedPeriod.setStatus(TimesheetStatusEnum.ACTIVE);
                currentTimesheet.getTimesheetData().setStatus(TimesheetStatusEnum.ACTIVE);
                status.setText(R.string.status_active);

                if (!isDemoModeLogin()) {
                    getTimesheetService().retrieve(selectedPeriod.getTimesheetPeriodID(),new TimesheetDataRefreshHandler(new TeamMemberActivity()));
                } else {
					saveLoader.dismiss();
					initializeActivityView();
					invalidateOptionsMenu();
					markActivityInitialized();
				}
            } else {
                new Alert(ListTimesheetActivitiesActivity.this.context, timesheet.getErrorMsg()).showAlert();
                saveLoader.dismiss();
            }
        }

        @Override
        public void updateFailed(TeamMemberAndroidException e) {
            saveLoader.dismiss();
            Context context = ListTimesheetActivitiesActivity.this.context;
            Toast.makeText(context, context.getString(R.string.timesheets_save_failed), Toast.LENGTH_LONG).show();
            super.updateFailed(e);
        }
    }

    /**
     * Handles the result of submitting. Success clears the dirty flag and keeps Submit disabled.
     * Outside demo mode the timesheet is then fetched again, while demo mode sets SUBMITTED
     * locally. Failure clears isSubmitted and re-enables Submit.
     */
    class TimesheetSubmitHandler extends AbstractDataUpdateHandler<Timesheet> {
        MenuItem menuItem;

        public TimesheetSubmitHandler(TeamMemberActivity currentActivity, MenuItem menuItem) {
            super(currentActivity);
            this.menuItem = menuItem;
        }

        @Override
        public void updateFailed(TeamMemberAndroidException e) {
            isSubmitted = false;
            saveLoader.dismiss();
            menuItem.setEnabled(true);
            super.updateFailed(e);
        }

        @Override
        public void updateSucceeded(Timesheet timesheet) {
        
            if (timesheet.getErrorMsg().equals("")) {
            	isDirtyTSActivity = false;
            	menuItem.setEnabled(false);
                Context context = ListTimesheetActivitiesActivity.this.context;
                Toast.makeText(context, context.getString(R.string.timesheet_submit_success), Toast.LENGTH_LONG).show();
                if (!isDemoModeLogin()) {
                    getTimesheetService().retrieve(selectedPeriod.getTimesheetPeriodID(),new TimesheetDataRefreshHandler(new TeamMemberActivity()));
                } else {
					selectedPeriod.setStatus(TimesheetStatusEnum.SUBMITTED);
					currentTimesheet.getTimesheetData().setStatus(TimesheetStatusEnum.SUBMITTED);
					invalidateOptionsMenu();
					saveLoader.dismiss();
				}
            } else {
                new Alert(ListTimesheetActivitiesActivity.this.context, timesheet.getErrorMsg()).showAlert();
                saveLoader.dismiss();
            }
        }
    }

    /**
     * Handles the re-save of a rejected period. Both "true" and an empty message count as success
     * and set the timesheet to RE_ACTIVE; any other text is shown as an alert. The loader is
     * dismissed in every case.
     */
    class TimesheetPeriodSaveHandler extends AbstractDataUpdateHandler<TimesheetPeriod> {
        public TimesheetPeriodSaveHandler(TeamMemberActivity currentActivity) {
            super(currentActivity);
        }

        @Override
        public void updateSucceeded(TimesheetPeriod result) {
            if (result != null) {
                if (result.getErrorMsg().equals("true")|| result.getErrorMsg().equals("")) {
                    currentTimesheet.getTimesheetData().setStatus(TimesheetStatusEnum.RE_ACTIVE);
                    status.setText(R.string.status_active);
                } else {
                    new Alert(ListTimesheetActivitiesActivity.this.context, result.getErrorMsg()).showAlert();
                }
            }
            saveLoader.dismiss();
        }
    }

    /**
     * Starts a NOT_STARTED period before its first load on the notification path. Success leads
     * into the normal load and TimesheetDataRefreshHandler.
     */
    class TimesheetPeriodStartHandler extends AbstractDataUpdateHandler<TimesheetPeriod> {
        public TimesheetPeriodStartHandler(TeamMemberActivity currentActivity) {
            super(currentActivity);
        }

        @Override
        public void updateSucceeded(TimesheetPeriod result) {
            // The server answers "true" when the timesheet is started; any other text says why not.
            if ("true".equals(result.getErrorMsg())) {
                getTimesheetService().load(selectedPeriod.getTimesheetPeriodID(), new TimesheetDataRefreshHandler(ListTimesheetActivitiesActivity.this));
            } else {
                dismissLoader();
                new Alert(ListTimesheetActivitiesActivity.this.context, result.getErrorMsg()).showAlert();
            }
        }
    }

    /**
     * Handles the result of withdrawing. Success clears the dirty flag and disables the item;
     * outside demo mode the timesheet is then fetched again, and in demo mode the status returns
     * to ACTIVE locally. Failure sets isSubmitted back to true and re-enables the item.
     */
    class TimesheetWithdrawHandler extends AbstractDataUpdateHandler<Timesheet> {
        MenuItem menuItem;
        public TimesheetWithdrawHandler(TeamMemberActivity currentActivity, MenuItem menuItem) {
            super(currentActivity);
            this.menuItem = menuItem;
        }
        @Override
        public void updateFailed(TeamMemberAndroidException e) {
            isSubmitted = true;
            saveLoader.dismiss();
            menuItem.setEnabled(true);
            super.updateFailed(e);
        }
        @Override
        public void updateSucceeded(Timesheet timesheet) {
            if (timesheet.getErrorMsg().equals("")) {
            	isDirtyTSActivity = false;
            	menuItem.setEnabled(false);
                Context context = ListTimesheetActivitiesActivity.this.context;
                Toast.makeText(context, context.getString(R.string.timesheet_withdraw_success), Toast.LENGTH_LONG).show();
                if (!isDemoModeLogin()) {
                    getTimesheetService().retrieve(selectedPeriod.getTimesheetPeriodID(),new TimesheetDataRefreshHandler(new TeamMemberActivity()));
                } else {
					selectedPeriod.setStatus(TimesheetStatusEnum.ACTIVE);
					currentTimesheet.getTimesheetData().setStatus(TimesheetStatusEnum.ACTIVE);
					invalidateOptionsMenu();
					saveLoader.dismiss();
				}
            } else {
                new Alert(ListTimesheetActivitiesActivity.this.context, timesheet.getErrorMsg()).showAlert();
                saveLoader.dismiss();
            }
        }
    }
}
