/*
 * Declares accessors for global timesheet settings. They cover every field of
 * TSApplicationSettings except the per-bucket negative-hours flag, plus audit, hours-per-day,
 * search-limit, maximum-resource-hour and completion values. Every accessor uses a wrapper or
 * String type, so implementations can report any setting as null. Extending Serializable means an
 * implementation's state must itself be serializable to be passed or stored whole.
 */
package com.oracle.pgbu.teammember.model;

import java.io.Serializable;

public interface TSGlobalApplicationSetting extends Serializable
{

  Boolean getAfterActivityFinishDateFlag();

  Boolean getBeforeActivityStartDateFlag();

  Boolean getCompletedActivitiesFlag();

  Boolean getCompletedAssignmentsFlag();

  Boolean getDailyFlag();

  Integer getDecimalDigitsHrs();

  Boolean getEditSubordinateTSFlag();

  /**
   * EnableTSAudit and LogHoursCompleted are Strings while TsCompleted is a Boolean, so callers
   * compare text for the first two.
   */
  String getEnableTSAudit();

  Boolean getFutureActivitiesFlag();

  Integer getFutureTSPeriodsCount();

  /**
   * Hours per day and maximum resource hours are Doubles, which allows fractional values such as
   * 7.5.
   */
  Double getHoursPerDay();

  String getLogHoursCompleted();

  Integer getMaxSearchResults();

  /**
   * This is declared separately from getMaxTimesheetResourceHours. Nothing in the interface
   * requires one to be set when the other is.
   */
  Boolean getMaxTimesheetResourceHourFlag();

  Double getMaxTimesheetResourceHours();

  Boolean getNegativeHoursFlag();

  Boolean getNonStartedActivitiesFlag();

  Integer getPastTSPeriodsCount();

  String getTimePeriodDayAbbrevation();

  String getTimePeriodHourAbbrevation();

  String getTimePeriodMinuteAbbrevation();

  String getTsApprovalLevels();

  Boolean getTsCompleted();

  void setAfterActivityFinishDateFlag(Boolean afterActivityFinishDateFlag);

  void setBeforeActivityStartDateFlag(Boolean beforeActivityStartDateFlag);

  void setCompletedActivitiesFlag(Boolean completedActivitiesFlag);

  void setCompletedAssignmentsFlag(Boolean completedAssignmentsFlag);

  void setDailyFlag(Boolean dailyFlag);

  void setDecimalDigitsHrs(Integer decimalDigitsHrs);

  void setEditSubordinateTSFlag(Boolean editSubordinateTSFlag);

  void setEnableTSAudit(String enableTSAudit);

  void setFutureActivitiesFlag(Boolean futureActivitiesFlag);

  void setFutureTSPeriodsCount(Integer futureTSPeriodsCount);

  void setHoursPerDay(Double hoursPerDay);

  void setLogHoursCompleted(String logHoursCompleted);

  void setMaxSearchResults(Integer maxSearchResults);

  void setMaxTimesheetResourceHourFlag(Boolean maxTimesheetResourceHourFlag);

  void setMaxTimesheetResourceHours(Double maxTimesheetResourceHours);

  void setNegativeHoursFlag(Boolean negativeHoursFlag);

  void setNonStartedActivitiesFlag(Boolean nonStartedActivitiesFlag);

  void setPastTSPeriodsCount(Integer pastTSPeriodsCount);

  void setTimePeriodDayAbbrevation(String timePeriodDayAbbrevation);

  void setTimePeriodHourAbbrevation(String timePeriodHourAbbrevation);

  void setTimePeriodMinuteAbbrevation(String timePeriodMinuteAbbrevation);

  void setTsApprovalLevels(String tsApprovalLevels);

  void setTsCompleted(Boolean tsCompleted);

}
