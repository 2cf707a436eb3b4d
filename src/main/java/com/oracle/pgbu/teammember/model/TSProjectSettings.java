/*
 * Holds one project's work-left percentage-complete flag for a timesheet period. An instance is
 * either set field by field or built from a settings JSONObject together with the project and
 * period ids.
 */
package com.oracle.pgbu.teammember.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TSProjectSettings implements Serializable
{

  private Boolean workLeftPercentageCompleteFlag;
  /**
   * _ID is set only through set_ID; neither constructor touches it.
   */
  private Long _ID, projectId, timesheetPeriodId;

  private static final String TAG = TSProjectSettings.class.getSimpleName();

  public TSProjectSettings()
  {
    super();
  }

  public Long getProjectId()
  {
    return projectId;
  }

  public Long getTimesheetPeriodId()
  {
    return timesheetPeriodId;
  }

  public Boolean getWorkLeftPercentageCompleteFlag()
  {
    return workLeftPercentageCompleteFlag;
  }

  public Long get_ID()
  {
    return _ID;
  }

  public void setProjectId(Long projectId)
  {
    this.projectId = projectId;
  }

  public void setTimesheetPeriodId(Long timesheetPeriodId)
  {
    this.timesheetPeriodId = timesheetPeriodId;
  }

  public void setWorkLeftPercentageCompleteFlag(Boolean workLeftPercentageCompleteFlag)
  {
    this.workLeftPercentageCompleteFlag = workLeftPercentageCompleteFlag;
  }

  public void set_ID(Long _ID)
  {
    this._ID = _ID;
  }

  /**
   * Constructor to initialize TSProjectSettings from JSON obj
   * 
   * @param projectId
   * @param responseCache
   * @param timesheetPeriodId
   * @throws JSONException
   */
  public TSProjectSettings(String projectId, JSONObject responseCache, Long timesheetPeriodId) throws JSONException
  {
    // The empty-object check runs before any id is stored, so a rejected response leaves no partly
    // built object.
    if (responseCache == null || responseCache.length() == 0)
    {
      throw new JSONException("Null JSON Object retrieved for TSProjectSettings");
    }
    setTimesheetPeriodId(timesheetPeriodId);
    // Long.valueOf throws NumberFormatException when projectId is null or not a decimal integer,
    // such as "12a". timesheetPeriodId is stored as given, null included.
    setProjectId(Long.valueOf(projectId));

    // Without this key the flag stays null even though both ids are set.
    if (responseCache.has("WORK_LEFT_PERCENTAGE_COMPLETE_FLAG"))
    {
      setWorkLeftPercentageCompleteFlag(responseCache.getBoolean("WORK_LEFT_PERCENTAGE_COMPLETE_FLAG"));
    }

  }


}
