/*
 * Models one non-work row of a timesheet period together with its list of resource hours. The
 * JSONObject constructor reads the ids first and derives a negative map id from the period and
 * type. It then copies those three ids into each resource-hours entry before parsing it, and reads
 * the row status by enum name. getTotalTime sums the entries' pending hours and formats them by
 * time type. toJSON writes the row back out, with its entries produced by getResourceHoursJson.
 */
package com.oracle.pgbu.teammember.model;

import android.text.Html;
import android.util.Log;

import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.TimeConversionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TSNonWorks implements Serializable
{

  private Long _ID;
  private Integer sequenceNumber;
  private String nonworkCode;
  /**
   * The JSON holds this constant's name under the _status key.
   */
  private TSAssignment.RowStatus status;
  private String nonworkType;
  /**
   * These are the entries whose pending counts getTotalTime sums and which toJSON serializes. The
   * field is null on an instance built with the no-argument constructor until a list is set.
   */
  private List<TSResourceHours> tsResourceHours;
  private Integer nonworkTypeId;
  private Long timesheetPeriodId, timesheetMapId;
  private static final String TAG = TSNonWorks.class.getSimpleName();
  private static final String SLASH = "/";

  public TSNonWorks ()
  {
    super();
  }


  /**
   * Constructor to initialize TSNonWorks from JSON obj
   * 
   * @param nonworks
   * @throws JSONException
   */
  public TSNonWorks (JSONObject nonworks) throws JSONException
  {

    // Rejects a null or key-less object before any field is set; every later key is optional.
    if (nonworks == null || nonworks.length() == 0)
    {
      throw new JSONException("Null JSON Object retrieved for Assignment");
    }
    if (nonworks.has("nonworkTypeId"))
    {
      setNonworkTypeId(nonworks.getInt("nonworkTypeId"));
    }
    // timesheetMapId is set only when timesheetPeriodId is present. Otherwise it stays null, and
    // so do the map ids copied into the entries.
    if (nonworks.has("timesheetPeriodId"))
    {
      setTimesheetPeriodId(nonworks.getLong("timesheetPeriodId"));

      // nonworkTypeId must already be set, because the map id is made of both ids: the period id
      // in the high 32 bits, the type id in the low ones, negated so that it never equals an
      // assignment's map id. For example, period 1000 and type 5 give -(1000 * 2^32 + 5).
      setTimesheetMapId(-((getTimesheetPeriodId() << 32) + getNonworkTypeId()));
    }
    if (nonworks.has("sequenceNumber"))
    {
      setSequenceNumber(nonworks.getInt("sequenceNumber"));
    }
    if (nonworks.has("nonworkCode"))
    {
      setNonworkCode(Html.fromHtml(nonworks.getString("nonworkCode")).toString());
    }

    if (nonworks.has("nonworkType"))
    {
      setNonworkType(Html.fromHtml(nonworks.getString("nonworkType")).toString());
    }
    // The list is created before the key check, so when no resourceHours key exists the object
    // keeps this empty list rather than a null field.
    tsResourceHours = new ArrayList<TSResourceHours>();
    if (nonworks.has("resourceHours"))
    {
      try
      {
        JSONArray jsonArray = nonworks.getJSONArray("resourceHours");
        int limit = jsonArray.length();
        for (int index = 0; index < limit; index++)
        {
          try
          {
            // getJSONObject returns the entry held inside the caller's array, so the three puts
            // below change the caller's JSON too. A put with a null id removes that key from the
            // entry instead of storing null.
            JSONObject jsonObject = jsonArray.getJSONObject(index);
            jsonObject.put("timesheetPeriodId", getTimesheetPeriodId());
            jsonObject.put("timesheetMapId", getTimesheetMapId());
            jsonObject.put("nonworkTypeId", getNonworkTypeId());

            tsResourceHours.add(new TSResourceHours(jsonObject));
          }
          catch (JSONException entryException)
          {
            // A malformed entry is skipped; the other entries are still parsed
            Log.e(TAG, "Malformed resource hours entry at index " + index, entryException);
          }
        }
      }
      catch (JSONException jsonException)
      {
        // Malformed resource hours are skipped; the entries parsed so far are kept
        Log.e(TAG, "Malformed resource hours for non work " + getNonworkTypeId(), jsonException);
      }
      setTsResourceHours(tsResourceHours);
    }

    if (nonworks.has("_status"))
    {
      // valueOf needs the decoded text to match a RowStatus constant name exactly, case included.
      // Any other text throws IllegalArgumentException, which is not a JSONException and so passes
      // out of the constructor.
      setStatus(TSAssignment.RowStatus.valueOf(Html.fromHtml(nonworks.getString("_status")).toString()));
    }


  }

  /**
   * Builds a fresh array from each entry's toJSON in list order. An empty list gives an empty
   * array, since getTsResourceHours never returns null.
   */
  private JSONArray getResourceHoursJson ()
  {

    JSONArray resourceHoursJsonArray = new JSONArray();
    List<TSResourceHours> nonWorkResourceHours = getTsResourceHours();
    for (TSResourceHours nonWorkResourceHour : nonWorkResourceHours)
    {
      resourceHoursJsonArray.put(nonWorkResourceHour.toJSON());
    }
    return resourceHoursJsonArray;
  }

  public String getNonworkCode ()
  {
    return nonworkCode;
  }

  public String getNonworkType ()
  {
    return nonworkType;
  }

  public Integer getNonworkTypeId ()
  {
    return nonworkTypeId;
  }

  public Integer getSequenceNumber ()
  {
    return sequenceNumber;
  }

  public TSAssignment.RowStatus getStatus ()
  {
    return status;
  }

  public Long getTimesheetMapId ()
  {
    return timesheetMapId;
  }

  public Long getTimesheetPeriodId ()
  {
    return timesheetPeriodId;
  }

  /**
   * This method sums up hourCount and overTimeHourCount from list of TSResourceHours for the non
   * work, if hourCount or overTimeHourCount is null, counts it as zero, and returns the total
   * formatted by timeType, followed by "/" and the overtime total when overtime is visible.
   * @param decimalDigits
   * @param hourAbbr
   * @param minuteAbbr
   * @param timeType
   * @param isVisibleOvertime
   * @return formatted total time
   */
  public String getTotalTime (Integer decimalDigits, String hourAbbr, String minuteAbbr, String timeType, boolean isVisibleOvertime)
  {
    Double totalHours = Double.valueOf(0);
    Double OvertimeHours = Double.valueOf(0);
    String returnValue = 0+"";
    // Null pending counts add nothing. For example, pending hours 2.5 and null with pending
    // overtime 1.0 and 0.5 give totalHours 2.5 and OvertimeHours 1.5.
    if (getTsResourceHours() != null && !getTsResourceHours().isEmpty())
    {
      for (TSResourceHours resourceHour : getTsResourceHours())
      {
        if (resourceHour.getPendingHourCount() == null)
        {
          totalHours = totalHours + 0;
        }
        else
        {
          totalHours = totalHours + resourceHour.getPendingHourCount();
        }
        if (resourceHour.getPendingOvertimeHourCount() == null)
        {
          OvertimeHours = OvertimeHours + 0;
        }
        else
        {
          OvertimeHours = OvertimeHours + resourceHour.getPendingOvertimeHourCount();
        }
      }
    }
          if ("QT_Minutes".equals(timeType))
          {
            if (isVisibleOvertime)
            {
              returnValue = TimeConversionUtils.decimalToHours(totalHours, hourAbbr, minuteAbbr) + SLASH + TimeConversionUtils.decimalToHours(OvertimeHours, hourAbbr, 
                        minuteAbbr);
            }
            else
            {
              returnValue = TimeConversionUtils.decimalToHours(totalHours, hourAbbr, minuteAbbr);
            }
          }
          else if ("QT_Hours".equals(timeType))
          {
            if (isVisibleOvertime)
            {
              returnValue = TimeConversionUtils.decimalToQuarter(totalHours, hourAbbr, minuteAbbr) + SLASH + TimeConversionUtils.decimalToQuarter(OvertimeHours, hourAbbr, 
                        minuteAbbr);
            }
            else
            {
              returnValue = TimeConversionUtils.decimalToQuarter(totalHours, hourAbbr, minuteAbbr);
              
            }
          }
          else
          {
            // Only this branch reads decimalDigits, so it must be non-null here. hourAbbr is
            // appended once after the last value, not after each total.
            if (isVisibleOvertime)
            {
              returnValue = String.valueOf(CommonUtilities.roundHours(totalHours, decimalDigits.intValue()) + SLASH + CommonUtilities.roundHours(OvertimeHours, decimalDigits.intValue()) + hourAbbr);
            }
            else
            {
              returnValue = String.valueOf(CommonUtilities.roundHours(totalHours, decimalDigits.intValue()) + hourAbbr);
            }
          }
    return returnValue;
  }

  public List<TSResourceHours> getTsResourceHours ()
  {
    if (tsResourceHours != null)
    {
      return tsResourceHours;
    }
    // A new empty list is returned when the field is null, so adding to it does not change this
    // object.
    return new ArrayList<TSResourceHours>(Collections.<TSResourceHours>emptyList());
  }

  public Long get_ID ()
  {
    return _ID;
  }

  public void setNonworkCode (String nonworkCode)
  {
    this.nonworkCode = nonworkCode;
  }

  public void setNonworkType (String nonworkType)
  {
    this.nonworkType = nonworkType;
  }

  public void setNonworkTypeId (Integer nonworkTypeId)
  {
    this.nonworkTypeId = nonworkTypeId;
  }

  public void setSequenceNumber (Integer sequenceNumber)
  {
    this.sequenceNumber = sequenceNumber;
  }

  public void setStatus (TSAssignment.RowStatus status)
  {
    this.status = status;
  }

  public void setTimesheetMapId (Long timesheetMapId)
  {
    this.timesheetMapId = timesheetMapId;
  }

  public void setTimesheetPeriodId (Long timesheetPeriodId)
  {
    this.timesheetPeriodId = timesheetPeriodId;
  }

  public void setTsResourceHours (List<TSResourceHours> tsResourceHours)
  {
    this.tsResourceHours = tsResourceHours;
  }

  public void set_ID (Long _id)
  {
    _ID = _id;
  }

  /**
   * This method represents the JsonObject of NonWorks entity
   * 
   * @return JSON representation of this non work
   */
  public JSONObject toJSON ()
  {
    // timesheetPeriodId, timesheetMapId and _ID are not written. A null field is left out, because
    // put with a null value removes the key, and the constructor's has() checks then skip it.
    JSONObject nonWorks = new JSONObject();
    try
    {
      nonWorks.put("sequenceNumber", getSequenceNumber());
      nonWorks.put("nonworkCode", getNonworkCode());
      // The enum constant is stored as is. When the object is turned into text it appears as its
      // name, which the constructor reads back with RowStatus.valueOf.
      nonWorks.put("_status", getStatus());
      nonWorks.put("nonworkType", getNonworkType());
      nonWorks.put("nonworkTypeId", getNonworkTypeId());
      nonWorks.put("resourceHours", getResourceHoursJson());

    }
    catch (JSONException jsonException)
    {
      String errorMessage = "Error while creating JSONRepresentation for Non works "
          + getNonworkTypeId();
    }
    return nonWorks;

  }

}
