/*
 * Declares a serializable bean of server-wide settings, read and written through paired getters
 * and setters. The settings cover timesheet approval and rejection rules, date, time and number
 * formatting symbols, due and overdue display fields, password policy, content repository and
 * start-of-week options. Implementations travel through the DataLoadHandler callbacks of
 * GlobalApplicationSettingService, so whatever fields an implementation keeps must themselves be
 * serializable. Each getter has a setter of the same type, and new settings should keep that
 * pairing.
 */
package com.oracle.pgbu.teammember.model;

import java.io.Serializable;

public interface GlobalApplicationSetting extends Serializable{

	public String getAllowApprovedTSRejection();
	public void setAllowApprovedTSRejection(String allowApprovedTSRejection);
	/**
	 * Flags typed as the Boolean wrapper may return null, so callers that unbox them into a
	 * boolean must check for null first. The flags declared with a primitive boolean further down
	 * cannot be null.
	 */
	public Boolean getCheckboxTwoLevelApproval();
	public void setCheckboxTwoLevelApproval(Boolean checkboxTwoLevelApproval);
	public Boolean getContentRepositoryConfigured();
	public void setContentRepositoryConfigured(
			Boolean contentRepositoryConfigured);
	public String getDateFormat();
	public void setDateFormat(String dateFormat);
	public String getDateSeparator();
	public void setDateSeparator(String dateSeparator);
	public String getDayChar();
	public void setDayChar(String dayChar);
	public String getDecimalSymbol();
	public void setDecimalSymbol(String decimalSymbol);
	public String getDigitGroupingSymbol();
	public void setDigitGroupingSymbol(String digitGroupingSymbol);
	/**
	 * The due and overdue settings each come as three fields. Only the third field of each group
	 * has companion current-date-spinner and custom-date values.
	 */
	public String getDueField1();
	public void setDueField1(String dueField1);
	public String getDueField2();
	public void setDueField2(String dueField2);
	public String getDueField3();
	public void setDueField3(String dueField3);
	public String getDueField3CurrentDateSpinner();
	public void setDueField3CurrentDateSpinner(String dueField3CurrentDateSpinner);
	public String getDueField3CustomDate();
	public void setDueField3CustomDate(String dueField3CustomDate);
	public boolean getFourDigitYear();
	public void setFourDigitYear(boolean fourDigitYear);
	public String getHourChar();
	public void setHourChar(String hourChar);
	public boolean getIs24HourTime();
	public void setIs24HourTime(boolean is24HourTime);
	public boolean getLeadingZeros();
	public void setLeadingZeros(boolean leadingZeros);
	public String getMinuteChar();
	public void setMinuteChar(String minuteChar);
	public String getMonthChar();
	public void setMonthChar(String monthChar);
	public boolean getMonthName();
	public void setMonthName(boolean monthName);
	public String getOverdueField1();
	public void setOverdueField1(String overdueField1);
	public String getOverdueField2();
	public void setOverdueField2(String overdueField2);
	public String getOverdueField3();
	public void setOverdueField3(String overdueField3);
	public String getOverdueField3CurrentDateSpinner();
	public void setOverdueField3CurrentDateSpinner(
			String overdueField3CurrentDateSpinner);
	public String getOverdueField3CustomDate();
	public void setOverdueField3CustomDate(String overdueField3CustomDate);
	public Boolean getPasswordPolicyEnabled();
	public void setPasswordPolicyEnabled(Boolean passwordPolicyEnabled);
	public String getStartDateSetting();
	public void setStartDateSetting(String startDateSetting);
	/**
	 * The start day is an Integer, so it may be null when unset; this interface fixes no range for
	 * it.
	 */
	public Integer getStartDayOfWeek();
	public void setStartDayOfWeek(Integer startDayOfWeek);
	public String getTaskWithStatus();
	public void setTaskWithStatus(String taskWithStatus);
	/**
	 * The approval level and approval type are plain Strings, with no allowed values fixed here.
	 */
	public String getTimesheetApprovalOrderLevel();
	public void setTimesheetApprovalOrderLevel(
			String timesheetApprovalOrderLevel);
	public String getTimesheetApprovalType();
	public void setTimesheetApprovalType(String timesheetApprovalType);
	public String getTsRejectionTimeFrame();
	public void setTsRejectionTimeFrame(String tsRejectionTimeFrame);
	public String getWeekChar();
	public void setWeekChar(String weekChar);
	public String getYearChar();
	public void setYearChar(String yearChar);
}
