/*
 * Collects the settings for one timesheet period from a server JSON object: the period id, a daily
 * flag, resource settings, per-project settings and application settings. The JSON constructor
 * reads them in a fixed order because later parts reuse earlier ones. The period id and daily flag
 * are injected into the resource settings JSON, and the period id is passed to each project's
 * settings. Project settings are kept both as a list and as a map keyed by the project id string,
 * and setTsProjectSettings rebuilds the map from the list.
 */
package com.oracle.pgbu.teammember.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TimesheetSettings implements Serializable {

    private static final String TAG = "TimesheetSettings";

    private Boolean dailyFlag;
    private Long timesheetPeriodId;
    private TSApplicationSettings tsApplicationSettings;
    private List<TSProjectSettings> tsProjectSettings;
    /**
     * Lookup of tsProjectSettings by projectId.toString(); it stays in step with the list only
     * when the list is set through setTsProjectSettings.
     */
    private HashMap<String, TSProjectSettings> tsProjectSettingsMap;
    private TSResourceSettings tsResourceSettings;

    public TimesheetSettings() {
        // default
    }

    /**
     * @return the dailyFlag
     */
    public Boolean getDailyFlag() {
        return dailyFlag;
    }

    /**
     * @return the timesheetPeriodId
     */
    public Long getTimesheetPeriodId() {
        return timesheetPeriodId;
    }

    /**
     * @return the tsApplicationSettings
     */
    public TSApplicationSettings getTsApplicationSettings() {
        return tsApplicationSettings;
    }

    /**
     * @return the tsProjectSettings
     */
    public List<TSProjectSettings> getTsProjectSettings() {
        return tsProjectSettings;
    }

    /**
     * @return the tsProjectSettingsMap
     */
    public HashMap<String, TSProjectSettings> getTsProjectSettingsMap() {
        return tsProjectSettingsMap;
    }

    /**
     * @return the tsResourceSettings
     */
    public TSResourceSettings getTsResourceSettings() {
        return tsResourceSettings;
    }

    /**
     * @param dailyFlag
     *            the dailyFlag to set
     */
    public void setDailyFlag(Boolean dailyFlag) {
        this.dailyFlag = dailyFlag;
    }

    /**
     * @param timesheetPeriodId
     *            the timesheetPeriodId to set
     */
    public void setTimesheetPeriodId(Long timesheetPeriodId) {
        this.timesheetPeriodId = timesheetPeriodId;
    }

    /**
     * @param tsApplicationSettings
     *            the tsApplicationSettings to set
     */
    public void setTsApplicationSettings(
        TSApplicationSettings tsApplicationSettings) {
        this.tsApplicationSettings = tsApplicationSettings;
    }

    /**
     * @param tsProjectSettings
     *            the tsProjectSettings to set
     */
    public void setTsProjectSettings(List<TSProjectSettings> tsProjectSettings) {
        this.tsProjectSettings = tsProjectSettings;
        // A null list throws NullPointerException here. If two entries share a project id, the
        // later one in the list replaces the earlier one in the map.
        int totalProjectSettings = tsProjectSettings.size();
        tsProjectSettingsMap = new HashMap<String, TSProjectSettings>();

        for (int i = 0; i < totalProjectSettings; i++) {
            tsProjectSettingsMap.put(tsProjectSettings.get(i).getProjectId()
                .toString(), tsProjectSettings.get(i));
        }

        setTsProjectSettingsMap(tsProjectSettingsMap);
    }

    /**
     * @param tsProjectSettingsMap
     *            the tsProjectSettingsMap to set
     */
    public void setTsProjectSettingsMap(
        HashMap<String, TSProjectSettings> tsProjectSettingsMap) {
        this.tsProjectSettingsMap = tsProjectSettingsMap;
    }

    /**
     * @param tsResourceSettings
     *            the tsResourceSettings to set
     */
    public void setTsResourceSettings(TSResourceSettings tsResourceSettings) {
        this.tsResourceSettings = tsResourceSettings;
    }

    public TimesheetSettings(JSONObject jsonObj) {
        try {
            // A null object or one with no keys is rejected; the JSONException is rethrown
            // unchecked by the outer catch.
            if (jsonObj == null || jsonObj.length() == 0) {
                throw new JSONException(
                    "Null JSON Object retrieved for TimesheetSettings");
            }
            if (jsonObj.has("timesheetPeriodId")) {
                setTimesheetPeriodId(jsonObj.getLong("timesheetPeriodId"));
            }

            if (jsonObj.has("applicationSettings")) {
                JSONObject appSettings = jsonObj
                    .getJSONObject("applicationSettings");
                // DAILY_FLAG is read here, before resourceSettings, so the flag is already set
                // when it is copied into that object.
                if (appSettings.has("DAILY_FLAG")) {
                    setDailyFlag(appSettings.getBoolean("DAILY_FLAG"));
                }
            }

            if (jsonObj.has("resourceSettings")) {
                JSONObject resourceSettings = jsonObj.getJSONObject("resourceSettings");
                // These puts change the nested object inside the caller's JSON, adding the period
                // id and daily flag before the object is passed to TSResourceSettings.
                resourceSettings.put("timesheetPeriodId",
                    getTimesheetPeriodId());
                resourceSettings.put("dailyFlag", getDailyFlag());

                setTsResourceSettings(new TSResourceSettings(resourceSettings));
            }

            // Both collections are created even when projectSettings is missing, so after this
            // constructor they are empty rather than null.
            tsProjectSettings = new ArrayList<TSProjectSettings>();
            tsProjectSettingsMap = new HashMap<String, TSProjectSettings>();
            if (jsonObj.has("projectSettings")) {
                try {
                    JSONObject projectSettings = jsonObj
                        .getJSONObject("projectSettings");

                    Iterator<String> iterator = projectSettings.keys();

                    while (iterator.hasNext()) {
                        // Each key is a project id; values that are not JSON objects are skipped.
                        String projId = iterator.next();

                        if (projectSettings.get(projId) instanceof JSONObject) {
                            JSONObject projSettings = (JSONObject) projectSettings.get(projId);
                            tsProjectSettings.add(new TSProjectSettings(projId,
                                projSettings, getTimesheetPeriodId()));
                        }

                    }
                } catch (JSONException jsonException) {
                }
                // Runs even after a parse error above, so the map is built from whatever entries
                // were added before the failure.
                setTsProjectSettings(tsProjectSettings);
            }

            if (jsonObj.has("applicationSettings")) {
                JSONObject appSettings = jsonObj
                    .getJSONObject("applicationSettings");
                setTsApplicationSettings(new TSApplicationSettings(appSettings));
            }
        } catch (JSONException e) {
            // sneakyThrow rethrows the JSONException, so this constructor can fail with it even
            // though it declares no checked exception; the outer throw only satisfies the
            // compiler.
            throw sneakyThrow(e);
        }

    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original checked exception is thrown as it is;
        // T is inferred as RuntimeException at the call site.
        throw (T) thrown;
    }
}
