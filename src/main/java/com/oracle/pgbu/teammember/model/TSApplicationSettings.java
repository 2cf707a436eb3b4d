/*
 * Holds the timesheet application settings as nullable wrapper fields, filled either through plain
 * setters or by the JSONObject constructor. The constructor first checks that the object has at
 * least one key. It then copies each known key it finds through the matching setter, so any absent
 * key leaves its field null. The four text values pass through Html.fromHtml before storage, while
 * flags and counts are stored as read. Because the class is Serializable, an instance can be
 * passed or written out whole.
 */
package com.oracle.pgbu.teammember.model;

import android.text.Html;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TSApplicationSettings implements Serializable
{

  /**
   * The strings hold text after Html.fromHtml has decoded it, so an entity such as "&amp;" is
   * stored as "&".
   */
  private String timePeriodMinuteAbbrevation, timePeriodDayAbbrevation, timePeriodHourAbbrevation, tsApprovalLevels;
  /**
   * These are wrapper Booleans, so null means the setting was not in the source JSON. Code that
   * unboxes one into a boolean must check for null first.
   */
  private Boolean editSubordinateTSFlag, futureActivitiesFlag, negativeHoursFlag, completedActivitiesFlag, completedAssignmentsFlag, dailyFlag, nonStartedActivitiesFlag, beforeActivityStartDateFlag, afterActivityFinishDateFlag, negativeHoursFlagPerBucket;
  /**
   * These counts are read with getInt and are null when the key was absent. No range check is
   * applied, so a negative or zero count is stored unchanged.
   */
  private Integer decimalDigitsHrs, futureTSPeriodsCount, pastTSPeriodsCount;

  

  private static final String TAG = TSApplicationSettings.class.getSimpleName();

  /**
   * Leaves every field null; callers fill it through the setters.
   */
  public TSApplicationSettings()
  {
  }

  public Boolean getAfterActivityFinishDateFlag()
  {
    return afterActivityFinishDateFlag;
  }

  public Boolean getBeforeActivityStartDateFlag()
  {
    return beforeActivityStartDateFlag;
  }

  public Boolean getCompletedActivitiesFlag()
  {
    return completedActivitiesFlag;
  }

  public Boolean getCompletedAssignmentsFlag()
  {
    return completedAssignmentsFlag;
  }

  public Boolean getDailyFlag()
  {
    return dailyFlag;
  }

  /**
   * This is null when the source lacked DECIMAL_DIGITS_HRS, so code that formats hours with it
   * must supply its own fallback.
   */
  public Integer getDecimalDigitsHrs()
  {
    return decimalDigitsHrs;
  }

  public Boolean getEditSubordinateTSFlag()
  {
    return editSubordinateTSFlag;
  }

  public Boolean getFutureActivitiesFlag()
  {
    return futureActivitiesFlag;
  }

  public Integer getFutureTSPeriodsCount()
  {
    return futureTSPeriodsCount;
  }

  public Boolean getNegativeHoursFlag()
  {
    return negativeHoursFlag;
  }

  public Boolean getNegativeHoursFlagPerBucket()
  {
    return negativeHoursFlagPerBucket;
  }

  public Boolean getNonStartedActivitiesFlag()
  {
    return nonStartedActivitiesFlag;
  }

  public Integer getPastTSPeriodsCount()
  {
    return pastTSPeriodsCount;
  }

  public String getTimePeriodDayAbbrevation()
  {
    return timePeriodDayAbbrevation;
  }

  public String getTimePeriodHourAbbrevation()
  {
    return timePeriodHourAbbrevation;
  }

  public String getTimePeriodMinuteAbbrevation()
  {
    return timePeriodMinuteAbbrevation;
  }

  public String getTsApprovalLevels()
  {
    return tsApprovalLevels;
  }


  /**
   * Setters store the value as given, with no HTML decoding or validation. Only the JSON
   * constructor decodes the text fields.
   */
  public void setAfterActivityFinishDateFlag(Boolean afterActivityFinishDateFlag)
  {
    this.afterActivityFinishDateFlag = afterActivityFinishDateFlag;
  }

  public void setBeforeActivityStartDateFlag(Boolean beforeActivityStartDateFlag)
  {
    this.beforeActivityStartDateFlag = beforeActivityStartDateFlag;
  }

  public void setCompletedActivitiesFlag(Boolean completedActivitiesFlag)
  {
    this.completedActivitiesFlag = completedActivitiesFlag;
  }

  public void setCompletedAssignmentsFlag(Boolean completedAssignmentsFlag)
  {
    this.completedAssignmentsFlag = completedAssignmentsFlag;
  }

  public void setDailyFlag(Boolean dailyFlag)
  {
    this.dailyFlag = dailyFlag;
  }

  public void setDecimalDigitsHrs(Integer decimalDigitsHrs)
  {
    this.decimalDigitsHrs = decimalDigitsHrs;
  }

  public void setEditSubordinateTSFlag(Boolean editSubordinateTSFlag)
  {
    this.editSubordinateTSFlag = editSubordinateTSFlag;
  }

  public void setFutureActivitiesFlag(Boolean futureActivitiesFlag)
  {
    this.futureActivitiesFlag = futureActivitiesFlag;
  }

  public void setFutureTSPeriodsCount(Integer futureTSPeriodsCount)
  {
    this.futureTSPeriodsCount = futureTSPeriodsCount;
  }

  public void setNegativeHoursFlag(Boolean negativeHoursFlag)
  {
    this.negativeHoursFlag = negativeHoursFlag;
  }

  public void setNegativeHoursFlagPerBucket(Boolean negativeHoursFlagPerBucket)
  {
    this.negativeHoursFlagPerBucket = negativeHoursFlagPerBucket;
  }

  public void setNonStartedActivitiesFlag(Boolean nonStartedActivitiesFlag)
  {
    this.nonStartedActivitiesFlag = nonStartedActivitiesFlag;
  }

  public void setPastTSPeriodsCount(Integer pastTSPeriodsCount)
  {
    this.pastTSPeriodsCount = pastTSPeriodsCount;
  }

  public void setTimePeriodDayAbbrevation(String timePeriodDayAbbrevation)
  {
    this.timePeriodDayAbbrevation = timePeriodDayAbbrevation;
  }

  public void setTimePeriodHourAbbrevation(String timePeriodHourAbbrevation)
  {
    this.timePeriodHourAbbrevation = timePeriodHourAbbrevation;
  }

  public void setTimePeriodMinuteAbbrevation(String timePeriodMinuteAbbrevation)
  {
    this.timePeriodMinuteAbbrevation = timePeriodMinuteAbbrevation;
  }

  public void setTsApprovalLevels(String tsApprovalLevels)
  {
    this.tsApprovalLevels = tsApprovalLevels;
  }

  /**
   * The constructor throws before touching any field when the object is null or has no keys, so an
   * empty response never yields a half-built instance. A key that is present but holds a value
   * that can't be read as the expected type makes getBoolean, getInt or getString throw
   * JSONException. That aborts construction and discards the fields already set. Each key is
   * checked on its own, and the order of the checks has no effect on the result.
   */
  public TSApplicationSettings(JSONObject responseCache) throws JSONException
  {
      if (responseCache == null || responseCache.length() == 0)
      {
        throw new JSONException("Null JSON Object retrieved for TS Application Settings");
      }
      // has() is true for a key mapped to JSON null as well. For such a key getBoolean throws and
      // construction fails.
      if (responseCache.has("EDIT_SUBORDINATE_TS_FLAG"))
      {
        setEditSubordinateTSFlag(responseCache.getBoolean("EDIT_SUBORDINATE_TS_FLAG"));
      }
      if (responseCache.has("FUTURE_ACTIVITIES_FLAG"))
      {
        setFutureActivitiesFlag(responseCache.getBoolean("FUTURE_ACTIVITIES_FLAG"));
      }
      if (responseCache.has("NEGATIVE_HOURS_FLAG"))
      {
        setNegativeHoursFlag(responseCache.getBoolean("NEGATIVE_HOURS_FLAG"));
      }
      if (responseCache.has("ALLOW_NEGATIVE_HOURS_FLAG_PER_BUCKET"))
      {
        // The JSON key carries an ALLOW_ prefix that the field and setter names lack.
        setNegativeHoursFlagPerBucket(responseCache.getBoolean("ALLOW_NEGATIVE_HOURS_FLAG_PER_BUCKET"));
      }
      if (responseCache.has("TIME_PERIOD_MINUTE_ABBREVATION"))
      {
        // Html.fromHtml also strips markup tags, and toString drops styling spans, so only plain
        // text remains. A JSON null here is read by getString as the text "null" rather than
        // failing.
        setTimePeriodMinuteAbbrevation(Html.fromHtml(responseCache.getString("TIME_PERIOD_MINUTE_ABBREVATION")).toString());
      }
      if (responseCache.has("COMPLETED_ACTIVITIES_FLAG"))
      {
        setCompletedActivitiesFlag(responseCache.getBoolean("COMPLETED_ACTIVITIES_FLAG"));
      }
      if (responseCache.has("DECIMAL_DIGITS_HRS"))
      {
        // getInt accepts a number or a numeric string and cuts a fractional value to its integer
        // part; for example, 2.9 is stored as 2.
        setDecimalDigitsHrs(responseCache.getInt("DECIMAL_DIGITS_HRS"));
      }
      if (responseCache.has("COMPLETED_ASSIGNMENTS_FLAG"))
      {
        setCompletedAssignmentsFlag(responseCache.getBoolean("COMPLETED_ASSIGNMENTS_FLAG"));
      }
      if (responseCache.has("DAILY_FLAG"))
      {
        setDailyFlag(responseCache.getBoolean("DAILY_FLAG"));
      }
      if (responseCache.has("NON_STARTED_ACTIVITIES_FLAG"))
      {
        setNonStartedActivitiesFlag(responseCache.getBoolean("NON_STARTED_ACTIVITIES_FLAG"));
      }
      if (responseCache.has("FUTURE_TS_PERIODS_COUNT"))
      {
        setFutureTSPeriodsCount(responseCache.getInt("FUTURE_TS_PERIODS_COUNT"));
      }
      if (responseCache.has("TS_APPROVAL_LEVELS"))
      {
        // The approval levels value is decoded like the abbreviations and kept as a single string.
        // Nothing splits or parses it here.
        setTsApprovalLevels(Html.fromHtml(responseCache.getString("TS_APPROVAL_LEVELS")).toString());
      }
      if (responseCache.has("AFTER_ACTIVITY_FINISH_DATE_FLAG"))
      {
        setAfterActivityFinishDateFlag(responseCache.getBoolean("AFTER_ACTIVITY_FINISH_DATE_FLAG"));
      }
      if (responseCache.has("TIME_PERIOD_HOUR_ABBREVATION"))
      {
        setTimePeriodHourAbbrevation(Html.fromHtml(responseCache.getString("TIME_PERIOD_HOUR_ABBREVATION")).toString());
      }
      if (responseCache.has("PAST_TS_PERIODS_COUNT"))
      {
        setPastTSPeriodsCount(responseCache.getInt("PAST_TS_PERIODS_COUNT"));
      }
      if (responseCache.has("BEFORE_ACTIVITY_START_DATE_FLAG"))
      {
        setBeforeActivityStartDateFlag(responseCache.getBoolean("BEFORE_ACTIVITY_START_DATE_FLAG"));
      }
      if (responseCache.has("TIME_PERIOD_DAY_ABBREVATION"))
      {
        setTimePeriodDayAbbrevation(Html.fromHtml(responseCache.getString("TIME_PERIOD_DAY_ABBREVATION")).toString());
      }
  }

}
