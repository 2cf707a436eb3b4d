/*
 * Selects tasks whose dates fall in a calendar window (next month, next week, this month or this
 * week), measured as whole-day offsets from today's midnight. Each selector takes a filter string.
 * "all" keeps started, uncompleted tasks outright, and otherwise keeps tasks whose remaining early
 * start or finish lies in the window or whose span covers it. "due" looks only at the remaining
 * early finish, and "completed", where handled, uses the actual finish date. Week windows depend
 * on the caller's first day of the week, and isRejectedFeatureAva decides availability from the
 * server version string.
 */
package com.oracle.pgbu.teammember.utils;

import android.content.Context;

import com.oracle.pgbu.teammember.model.BaseTask;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TaskUtils {

    /**
     * Any filter other than "all" or "due", including "completed", adds no task. The returned list
     * keeps input order.
     */
    public static List<BaseTask> getNextMonthDueTasks(List<BaseTask> tasks, String filter){
        List<BaseTask> nextMonthDueTasks = new LinkedList<BaseTask>();
        //get current month and year
        Calendar calendar = Calendar.getInstance();

        // Offsets are whole days, from integer division of the millisecond gap between
        // time-stripped dates.
        final long DAY_IN_MILLS = 24*60*60*1000;
        Date todayDate = CommonUtilities.getDateWithoutTime(new Date());
        // Setting day 1 before adding a month keeps a late day from being clamped into a shorter
        // month. Day 1 plus one month is the start of next month, and the actual maximum day is
        // its end. For example, today on day 20 of a 30-day month with a 31-day next month gives
        // offsets 11 and 41.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        calendar.add(Calendar.MONTH, 1);
        Date monthStartDate = calendar.getTime();
        monthStartDate = CommonUtilities.getDateWithoutTime(monthStartDate);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date monthEndDate = calendar.getTime();
        monthEndDate = CommonUtilities.getDateWithoutTime(monthEndDate);

        long monthStartDifferenceInDays = (monthStartDate.getTime() - todayDate.getTime()) / DAY_IN_MILLS;
        long monthEndDifferenceInDays = (monthEndDate.getTime() - todayDate.getTime()) / DAY_IN_MILLS;

        for(BaseTask task : tasks) {
           if("all".equals(filter)){
                // Started, uncompleted tasks are kept whatever their dates.
                if(task.isStarted() && !task.isCompleted()){
                    nextMonthDueTasks.add(task);
                }else {
                    // Under "all", tasks lacking either remaining early date are dropped.
                    if(task.getRemainingEarlyStartDate() != null && task.getRemainingEarlyFinishDate() != null){
                        Date startDate = CommonUtilities.getDateWithoutTime(task.getRemainingEarlyStartDate());
                        Date finisDate = CommonUtilities.getDateWithoutTime(task.getRemainingEarlyFinishDate());
                        long startDateDifferenceInDays = (startDate.getTime() - todayDate.getTime()) / DAY_IN_MILLS;
                        long finishDateDifferenceInDays = (finisDate.getTime() - todayDate.getTime()) / DAY_IN_MILLS;

                        // Keeps a task that starts in the window, finishes in it, or starts before
                        // and finishes after it; both window ends are inclusive.
                        if(startDateDifferenceInDays <= monthEndDifferenceInDays && startDateDifferenceInDays >= monthStartDifferenceInDays){
                            nextMonthDueTasks.add(task);
                        }else if(finishDateDifferenceInDays <= monthEndDifferenceInDays && finishDateDifferenceInDays >= monthStartDifferenceInDays) {
                            nextMonthDueTasks.add(task);
                        }else if(startDateDifferenceInDays < monthStartDifferenceInDays && finishDateDifferenceInDays > monthEndDifferenceInDays) {
                            nextMonthDueTasks.add(task);
                        }
                    }
                }
           }else if("due".equals(filter)){
                // Only the remaining early finish date matters here, inclusive on both month ends.
                if(task.getRemainingEarlyFinishDate() != null) {
                    Date finisDate = CommonUtilities.getDateWithoutTime(task.getRemainingEarlyFinishDate());
                    long finishDateDifferenceInDays = (finisDate.getTime() - todayDate.getTime()) / DAY_IN_MILLS;
                    if(finishDateDifferenceInDays >= monthStartDifferenceInDays && finishDateDifferenceInDays <= monthEndDifferenceInDays) {
                        nextMonthDueTasks.add(task);
                    }
                }
            }
        }
        return nextMonthDueTasks;
    }

    /**
     * Windows are half-open day ranges built from firstDayOfNextWeek (n): next week is [n, n+7),
     * and "completed" uses [n-14, n-7), the week before the current one. firstDayOfWeek uses
     * Calendar.DAY_OF_WEEK numbering.
     */
    public static List<BaseTask> getNextWeekDueTasks(List<BaseTask> tasks, String filter, int firstDayOfWeek){
        // Checks each task's dates against the days of next week
        List<BaseTask> thisWeekDueTasks = new LinkedList<BaseTask>();
        Date todayDate = new Date();
        final long oneDayInMills = 1000 * 60 * 60 * 24;

        Calendar calendar = Calendar.getInstance();

        // 1 for Sunday through 7 for Saturday.
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

        // days from today until the first day of next week
        int firstDayOfNextWeek = firstDayOfWeek - currentDay;
        // If today is the first day of the week the difference is 0 and becomes 7, so next week
        // never starts today. With Monday (2) first and today Wednesday (4), -2 becomes 5, and
        // next week covers offsets 5 to 11.
        if (firstDayOfNextWeek <= 0) {
            firstDayOfNextWeek += 7;
        }

        for(BaseTask task : tasks) {
            if("all".equals(filter)) {
                if (task.isStarted() && !task.isCompleted()) {
                    thisWeekDueTasks.add(task);
                } else {
                    if (task.getRemainingEarlyStartDate() != null && task.getRemainingEarlyFinishDate() != null) {
                        Date startDate = CommonUtilities.getDateWithoutTime(task.getRemainingEarlyStartDate());
                        Date finisDate = CommonUtilities.getDateWithoutTime(task.getRemainingEarlyFinishDate());
                        // todayDate starts with the current time of day and is stripped here
                        // before its first use; stripping it again for later tasks leaves it
                        // unchanged.
                        todayDate = CommonUtilities.getDateWithoutTime(todayDate);
                        long startDateDifferenceInDays = (startDate.getTime() - todayDate.getTime()) / oneDayInMills;

                        long finishDateDifferenceInDays = (finisDate.getTime() - todayDate.getTime()) / oneDayInMills;

                        // Same three-way rule as the monthly selector, but the end bound n+7 is
                        // excluded.
                        if (startDateDifferenceInDays < (firstDayOfNextWeek + 7) && (startDateDifferenceInDays >= firstDayOfNextWeek)) {
                            thisWeekDueTasks.add(task);
                        } else if (finishDateDifferenceInDays < (firstDayOfNextWeek + 7) && finishDateDifferenceInDays >= firstDayOfNextWeek) {
                            thisWeekDueTasks.add(task);
                        } else if (startDateDifferenceInDays < (firstDayOfNextWeek) && finishDateDifferenceInDays >= (firstDayOfNextWeek + 7)) {
                            thisWeekDueTasks.add(task);
                        }
                    }
                }
            }else if("due".equals(filter)){
                if (task.getRemainingEarlyFinishDate() != null) {
                    Date finisDate = CommonUtilities.getDateWithoutTime(task.getRemainingEarlyFinishDate());
                    todayDate = CommonUtilities.getDateWithoutTime(todayDate);
                    long finishDateDifferenceInDays = (finisDate.getTime() - todayDate.getTime()) / oneDayInMills;
                    // "due" keeps remaining early finishes inside [n, n+7).
                    if (finishDateDifferenceInDays < (firstDayOfNextWeek + 7) && (finishDateDifferenceInDays >= firstDayOfNextWeek)) {
                        thisWeekDueTasks.add(task);
                    }
                }
            }else if ("completed".equals(filter)) {
                if (task.getActualFinishDate() != null) {
                    Date finisDate = CommonUtilities.getDateWithoutTime(task.getActualFinishDate());
                    todayDate = CommonUtilities.getDateWithoutTime(todayDate);
                    long finishDateDifferenceInDays = (finisDate.getTime() - todayDate.getTime()) / oneDayInMills;
                    // With n = 5 this accepts actual finishes from 9 to 3 days ago.
                    if (finishDateDifferenceInDays < (firstDayOfNextWeek - 7) && (finishDateDifferenceInDays >= firstDayOfNextWeek - 14)) {
                        thisWeekDueTasks.add(task);
                    }
                }
            }
        }
        return thisWeekDueTasks;
    }

    /**
     * Works like the next-month selector but for the current month, so the start offset is zero or
     * negative and the end offset zero or positive; it also handles "completed".
     */
    public static List<BaseTask> getThisMonthDueTasks(List<BaseTask> tasks, String filter){
        List<BaseTask> thisMonthDueTasks = new LinkedList<BaseTask>();
        Calendar calendar = Calendar.getInstance();
        final long DAY_IN_MILLS = 24*60*60*1000;
        Date todayDate = new Date();
        todayDate = CommonUtilities.getDateWithoutTime(todayDate);
        // Day 1 and the actual last day of the current month bound the window.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        Date monthStartDate = calendar.getTime();
        monthStartDate = CommonUtilities.getDateWithoutTime(monthStartDate);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date monthEndDate = calendar.getTime();
        monthEndDate = CommonUtilities.getDateWithoutTime(monthEndDate);

        long monthEndDifferenceInDays = (monthEndDate.getTime() - todayDate.getTime()) / DAY_IN_MILLS;
        long monthStartDifferenceInDays = (monthStartDate.getTime() - todayDate.getTime()) / DAY_IN_MILLS;
        for(BaseTask task : tasks) {
            if("all".equals(filter)){
                if(task.isStarted() && !task.isCompleted()){
                    thisMonthDueTasks.add(task);
                }else {
                    if(task.getRemainingEarlyStartDate() != null && task.getRemainingEarlyFinishDate() != null){
                        Date startDate = CommonUtilities.getDateWithoutTime(task.getRemainingEarlyStartDate());
                        Date finisDate = CommonUtilities.getDateWithoutTime(task.getRemainingEarlyFinishDate());
                        todayDate = CommonUtilities.getDateWithoutTime(todayDate);
                        long startDateDifferenceInDays = (startDate.getTime() - todayDate.getTime()) / DAY_IN_MILLS;
                        long finishDateDifferenceInDays = (finisDate.getTime() - todayDate.getTime()) / DAY_IN_MILLS;

                        if(startDateDifferenceInDays <= monthEndDifferenceInDays && startDateDifferenceInDays >= monthStartDifferenceInDays){
                            thisMonthDueTasks.add(task);
                        }else if(finishDateDifferenceInDays <= monthEndDifferenceInDays && finishDateDifferenceInDays >= monthStartDifferenceInDays) {
                            thisMonthDueTasks.add(task);
                        }else if(startDateDifferenceInDays < monthStartDifferenceInDays && finishDateDifferenceInDays > monthEndDifferenceInDays) {
                            thisMonthDueTasks.add(task);
                        }
                    }
                }
            }else if("due".equals(filter)){
                if(task.getRemainingEarlyFinishDate() !=null){
                    Date finisDate = task.getRemainingEarlyFinishDate();
                    finisDate = CommonUtilities.getDateWithoutTime(finisDate);
                    todayDate = CommonUtilities.getDateWithoutTime(todayDate);
                    long finishDateDifferenceInDays = (finisDate.getTime() - todayDate.getTime()) / DAY_IN_MILLS;
                    // Both month ends are inclusive, so tasks due earlier this month, already
                    // past, are kept.
                    if(finishDateDifferenceInDays >= monthStartDifferenceInDays && finishDateDifferenceInDays <= monthEndDifferenceInDays){
                        thisMonthDueTasks.add(task);
                    }
                }
            }else if("completed".equals(filter)) {
                if(task.getActualFinishDate() !=null){
                    Date finisDate = task.getActualFinishDate();
                    finisDate = CommonUtilities.getDateWithoutTime(finisDate);
                    todayDate = CommonUtilities.getDateWithoutTime(todayDate);
                    long finishDateDifferenceInDays = (finisDate.getTime() - todayDate.getTime()) / DAY_IN_MILLS;
                    // Keeps tasks finished from the first of this month up to today, inclusive;
                    // finish dates after today are excluded.
                    if(finishDateDifferenceInDays <= 0 && finishDateDifferenceInDays >= monthStartDifferenceInDays){
                        thisMonthDueTasks.add(task);
                    }
                }
            }
        }
        return thisMonthDueTasks;
    }

    /**
     * The current week is [n-7, n), where n is the day offset to the next first day of the week.
     * With Monday first and today Wednesday, n is 5 and the week covers offsets -2 to 4. "due" and
     * "completed" both use that window, so a completed task dated later this week is also kept.
     */
    public static List<BaseTask> getThisWeekDueTasks(List<BaseTask> tasks, String filter, int firstDayOfWeek) {

        List<BaseTask> thisWeekDueTasks = new LinkedList<BaseTask>();
        Date todayDate = new Date();
        final long oneDayInMills = 1000 * 60 * 60 * 24;
        todayDate = CommonUtilities.getDateWithoutTime(todayDate);
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

        int firstDayOfNextWeek = firstDayOfWeek - currentDay;
        if (firstDayOfNextWeek <= 0) {
            firstDayOfNextWeek += 7;
        }

        for(BaseTask task : tasks) {
            if("all".equals(filter)){
                if (task.isStarted() && !task.isCompleted()) {
                    thisWeekDueTasks.add(task);
                } else if (task.getRemainingEarlyStartDate() != null && task.getRemainingEarlyFinishDate() != null) {
                    Date startDate = CommonUtilities.getDateWithoutTime(task.getRemainingEarlyStartDate());
                    Date finisDate = CommonUtilities.getDateWithoutTime(task.getRemainingEarlyFinishDate());
                    long startDateDifferenceInDays = (startDate.getTime() - todayDate.getTime()) / oneDayInMills;
                    long finishDateDifferenceInDays = (finisDate.getTime() - todayDate.getTime()) / oneDayInMills;
                    if (startDateDifferenceInDays < firstDayOfNextWeek && (startDateDifferenceInDays >= (firstDayOfNextWeek - 7))) {
                        thisWeekDueTasks.add(task);
                    } else if (finishDateDifferenceInDays < (firstDayOfNextWeek) && finishDateDifferenceInDays >= (firstDayOfNextWeek - 7)) {
                        thisWeekDueTasks.add(task);
                    } else if (finishDateDifferenceInDays >= firstDayOfNextWeek && startDateDifferenceInDays <= (firstDayOfNextWeek - 7)) {
                        thisWeekDueTasks.add(task);
                    }
                }
            }else if("due".equals(filter)){
                if (task.getRemainingEarlyFinishDate() != null) {
                    Date finisDate = CommonUtilities.getDateWithoutTime(task.getRemainingEarlyFinishDate());
                    long finishDateDifferenceInDays = (finisDate.getTime() - todayDate.getTime()) / oneDayInMills;
                    // Days of this week already past are included.
                    if (finishDateDifferenceInDays < firstDayOfNextWeek && (finishDateDifferenceInDays >= (firstDayOfNextWeek - 7))) {
                        thisWeekDueTasks.add(task);
                    }
                }
            }else if("completed".equals(filter)) {
                if (task.getActualFinishDate() != null) {
                    Date finisDate = CommonUtilities.getDateWithoutTime(task.getActualFinishDate());
                    long finishDateDifferenceInDays = (finisDate.getTime() - todayDate.getTime()) / oneDayInMills;
                    if (finishDateDifferenceInDays < firstDayOfNextWeek && (finishDateDifferenceInDays >= (firstDayOfNextWeek - 7))) {
                        thisWeekDueTasks.add(task);
                    }
                }
            }
        }
        return thisWeekDueTasks;
    }
    /**
     * Requires a dot after the major number, and for major 19 also a dot after the minor number,
     * or substring throws. A major above 19 gives true, major 19 needs a minor of 10 or more, and
     * a smaller major gives false.
     */
    public static boolean isRejectedFeatureAva(Context context){
        String ver = ServerVersionInfo.getServerVersion();
        int verEndIndex=ver.indexOf(".");
        int firstPart=Integer.valueOf(ver.substring(0,verEndIndex));
        if(firstPart==19){
            // replaceAll treats "19." as a regex whose dot matches any character; for "19.12.0" it
            // leaves "12.0", so the minor is 12 and the result is true.
            String ver2=ver.replaceAll("19.","");
            int ver2indexDot=ver2.indexOf(".");
            int secondPart=Integer.valueOf(ver2.substring(0,ver2indexDot));
            if(secondPart>=10){
                return true;
            }
        }else if(firstPart > 19){
            return true;
        }
        return false;
    }


}
