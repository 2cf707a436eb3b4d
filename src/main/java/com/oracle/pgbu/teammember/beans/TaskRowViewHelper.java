/*
 * Static helpers that fill in one task row of a list: the left text (units done or left), the
 * right text (a start or finish date), the overdue checks, and the progress indicator.
 * getLeftTextView and getRightTextView each return a string that the caller places in the row; a
 * null or empty result means the slot has no text. setImageLayout decides between a lock icon, a
 * milestone icon and a pie chart, and uses isOverdue to pick colours and icons. Because it removes
 * any pie tagged "pie" before adding a new one, it can be called again on the same row without
 * stacking charts.
 */
package com.oracle.pgbu.teammember.beans;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.ListActivitiesActivity;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.v1710.RelatedTask;
import com.oracle.pgbu.teammember.pickers.PiechartView;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TaskRowViewHelper {
    /**
     * Shared formatter for the percentage label, built from the system locale; for example 75
     * becomes "75" followed by "%".
     */
    private static NumberFormat nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);
    
    static private DateFormat dateFormat = DateFormat.getDateInstance();

    protected static ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getAppFactory();
    }
    
    protected static BaseApplicationSettingService getApplicationSettingService() {
        return (BaseApplicationSettingService) (getApplicationFactory().getApplicationSettingsService());
    }
    
    /**
     * Milestones always get an empty string. A completed task shows its actual units. An open
     * assignment shows its remaining units, and any other open task shows its remaining duration.
     * Both use the hours-to-days factor and are inserted as {0} into the "complete" or "remaining"
     * string resource.
     */
    public static String getLeftTextView(Activity activity, BaseTask task) {
        String leftText = "";
        boolean isCompleted = task.isCompleted();
        String activityType = task.getActivityType() != null ? task.getActivityType().name() : "";
        if (isCompleted)
        {
            if ("FinishMilestone".equals(activityType) || "StartMilestone".equals(activityType)) {
                leftText="";
            } else {
                String[] formatArgs = new String[1];
                formatArgs[0] = CommonUtilities.getUnitsString(task.getActualUnits(), task.getHoursToDaysFactor());
                MessageFormat mf = new MessageFormat((String)activity.getText(R.string.complete));
                String completeLine = mf.format(formatArgs);
                leftText = completeLine;
            }
        } 
        else
        {
            String[] formatArgs = new String[1];
            if(task.isAssignment()) {
                formatArgs[0] = CommonUtilities.getUnitsString(task.getRemainingUnits(), task.getHoursToDaysFactor());
            } else {
                formatArgs[0] = CommonUtilities.getUnitsString(task.getRemainingDuration(),task.getHoursToDaysFactor());
            }
            if ("FinishMilestone".equals(activityType) || "StartMilestone".equals(activityType)) {
                leftText = "";
            } else {
                String completeLine = MessageFormat.format((String)activity.getText(R.string.remaining), formatArgs); // $NON-NLS-1$
                leftText += completeLine;
            }
        }
        return leftText;
    }    
    
    /**
     * Builds the start label when start is true and the finish label otherwise, using date-time or
     * date-only format according to the display-time setting. The result can be null: a started
     * task with no actual start date, the finish slot of a StartMilestone, and the start slot of a
     * FinishMilestone.
     */
    public static String getRightTextView(Activity activity, BaseTask task, Boolean start, DateFormat dateFormat) {
        DateFormat planDateFormat = null;
        
        boolean displaytime;
        // Newer servers keep the display-time flag in the "version.info" preferences, where it
        // defaults to false when absent; older ones read it from the settings service.
        if(ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            SharedPreferences settings  = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
            displaytime = settings.getBoolean("displayTime", false);
        }else {
            displaytime = getApplicationSettingService().displayTime().booleanValue();
        }
        
        if (displaytime) {
             planDateFormat = new SimpleDateFormat(CommonUtilities.getDateTimeFormatString());
        } else {
             planDateFormat = new SimpleDateFormat(CommonUtilities.getDateFormatString());
        }
        
        String rightText = null;
        boolean isCompleted = task.isCompleted();
        String activityType = task.getActivityType() != null ? task.getActivityType().name() : "";
        if (start){
            if (task.isStarted())
            {
                if (task.getActualStartDate()!=null){
                    rightText = activity.getText(R.string.started) + " : " + planDateFormat.format(task.getActualStartDate()); //$NON-NLS-1$
                }
            }
            else
            {
                rightText = activity.getText(R.string.est_start) + " " + planDateFormat.format(task.getStartDate()); //$NON-NLS-1$
            }
            // A StartMilestone overrides the isStarted branch above, so its label depends only on
            // whether it is completed.
            if ("StartMilestone".equals(activityType)) {
                if (isCompleted) {
                    if (task.getActualStartDate()!=null) {
                        rightText = activity.getText(R.string.started) + " : " + planDateFormat.format(task.getActualStartDate()); //$NON-NLS-1$
                    }
                } else {
                    rightText = activity.getText(R.string.est_start) + " " + planDateFormat.format(task.getStartDate()); //$NON-NLS-1$
                }
            }
        }else {
            if (isCompleted)
            {
                rightText = activity.getText(R.string.finished) + " : " +  planDateFormat.format(task.getActualFinishDate()); //$NON-NLS-1$
            }
            else{
                // An open task shows the remaining early finish when it is set, and falls back to
                // the planned finish date otherwise.
                rightText = (activity.getText(R.string.est_finish)) + " " + planDateFormat.format(task.getRemainingEarlyFinishDate() != null ? task.getRemainingEarlyFinishDate() : task.getFinishDate()); //$NON-NLS-1$
            }
        }
        // This runs last so it clears any label set above, leaving each milestone with only its
        // one relevant date.
        if (("StartMilestone".equals(activityType) && !start)
                || ("FinishMilestone".equals(activityType) && start)) {
            rightText = null;
        }
        return rightText;
    }
    
    /**
     * Only an incomplete task with an actual finish or a remaining early finish date can be
     * overdue. Today is compared with the finish date field by field (year, then month, then day),
     * so the time of day is ignored. For example, in the same month and year, a finish on day 5
     * and today being day 6 gives true, while today being day 5 gives false.
     */
    public static boolean isOverdue(BaseTask task) {
        boolean isCompleted = task.isCompleted();
        if (!isCompleted) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(task.getFinishDate());
            
            Calendar today = Calendar.getInstance();
            if (task.getActualFinishDate()!=null || (task.getActualFinishDate()==null && task.getRemainingEarlyFinishDate()!=null)) {
                if ((today.get(Calendar.YEAR))>(cal.get(Calendar.YEAR))){
                    return true;
                } else if ((today.get(Calendar.YEAR))==(cal.get(Calendar.YEAR))&&(today.get(Calendar.MONTH))>(cal.get(Calendar.MONTH))){
                    return true;
                } else if ((today.get(Calendar.YEAR))==(cal.get(Calendar.YEAR))&&(today.get(Calendar.MONTH))==(cal.get(Calendar.MONTH))&&(today.get(Calendar.DAY_OF_MONTH))>(cal.get(Calendar.DAY_OF_MONTH))){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both dates have their time removed before comparing, so a finish date of today is not
     * overdue; only a strictly later current day returns true.
     */
    static public boolean isOverdueActivity(ActivityBean activity) {
        boolean isCompleted = activity.isCompleted();
        if (!isCompleted) {
            
            Date today = new Date();
            Date baseline = CommonUtilities.getDateWithoutTime(today);
            Date taskDate = CommonUtilities.getDateWithoutTime(activity.getFinishDate());
            int rc = baseline.compareTo(taskDate);
            return rc > 0;
        }
        return false;
    }
    
    /**
     * Same rule as isOverdueActivity: an incomplete related task is overdue only once the current
     * day is past its finish day.
     */
    static public boolean isOverdueTask(RelatedTask task) {
        boolean isCompleted = task.isCompleted();
        if (!isCompleted) {
            Date today = new Date();
            Date baseline = CommonUtilities.getDateWithoutTime(today);
            Date taskDate = CommonUtilities.getDateWithoutTime(task.getFinishDate());
            int rc = baseline.compareTo(taskDate);
            return rc > 0;
        }
        return false;
    }
    
    public static void setImageLayout(Activity activity, BaseTask t, LinearLayout layout, TextView percentEdit) {
        // Made visible first because the lock and milestone branches hide it, and the same row may
        // be redrawn with a different kind of task.
        percentEdit.setVisibility(View.VISIBLE);
        
        // delete pie
        View pie = layout.findViewWithTag("pie"); //$NON-NLS-1$
        if (pie != null) { // if a pie exists then delete it
            layout.removeView(pie);
        }
        ImageView image = (ImageView) (layout.findViewById(R.id.imageView));
        long percentValue;
        if (t.isCompleted())
            percentValue = 100;
        else if (t.isAssignment())
        {
            // A zero total is checked so the division below never runs with a zero denominator;
            // such an assignment shows 0%.
            if (t.getActualUnits() + t.getRemainingUnits() == 0) {
                percentValue = 0;
            } else {
                // For example, 3 actual and 1 remaining units give 3/4 * 100 = 75.
                percentValue = Math.round(t.getActualUnits()
                        / (t.getActualUnits() + t.getRemainingUnits()) * 100.0f);
            }
        }
        else if (!t.isAssignment()) {
            // Percent complete is treated as a fraction, so 0.42 rounds to 42.
            percentValue = Math.round( t.getPercentComplete() * 100);
        }else {
            percentValue = 0;
        }
        
        ProjectSetting pLock = null;
        // The project lock is only looked up when the row belongs to a ListActivitiesActivity;
        // otherwise no lock icon is shown.
        if (activity instanceof ListActivitiesActivity) {
            pLock = ((ListActivitiesActivity)activity).getProjectsettingById(t.getProjectId());
        }
        
        // Lock takes priority over the milestone and pie cases, and the percentage text is hidden.
        if (pLock != null && pLock.projectLocked()) {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.ic_lock_outline);
            percentEdit.setVisibility(View.GONE);
        } 
        else if (t.getActivityType()!=null && ("FinishMilestone".equals(t.getActivityType().name()) || "StartMilestone".equals(t.getActivityType().name()))) {
            image.setVisibility(View.VISIBLE);
            if (TaskRowViewHelper.isOverdue(t)) {
                image.setImageResource(R.drawable.overdue);
            } else {
                image.setImageResource(R.drawable.milestone);
            }
            
            percentEdit.setVisibility(View.GONE);
            
        } else {
            
            PiechartView pieView = new PiechartView(activity, layout.getLayoutParams().width);
            // Integer arithmetic converts the percentage into degrees: 75 gives 270, and 33 gives
            // 11880 / 100 = 118.
            long degree = (360 * percentValue / 100);
            pieView.setPercent(degree);
            pieView.setBackgroundColor(Color.parseColor("#A1A1A1"));
            pieView.setPieColor(Color.parseColor("#80CF00"));
            pieView.setPieWidth(layout.getLayoutParams().width);
            percentEdit.setTextColor(Color.parseColor("#3C4352"));

            // An overdue task gets a different pie colour.
            if (TaskRowViewHelper.isOverdue(t)) {
                pieView.setPieColor(Color.parseColor("#E20C0B")); 
                percentEdit.setTextColor(Color.parseColor("#3C4352"));
            }
            image.setVisibility(View.GONE);
            layout.addView(pieView);
            // The tag lets the next call find and remove this pie.
            pieView.setTag("pie"); //$NON-NLS-1$
            percentEdit.setText(nf.format(percentValue) + "%");

        }
    }
}
