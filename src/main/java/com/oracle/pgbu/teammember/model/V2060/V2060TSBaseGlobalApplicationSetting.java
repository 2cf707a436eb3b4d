/*
 * Holds the global timesheet settings as a singleton over the inherited settingStore dictionary
 * and adds a time entry precision setting. getInstance creates the object once. On later calls, if
 * the store has no entries, it refills it from the DAO given by getTSGlobalApplicationSettingDAO.
 * setSettings(JSONObject) runs the parent's parsing first, then stores the precision. The nested
 * enum names the setting keys.
 */
package com.oracle.pgbu.teammember.model.V2060;

import com.oracle.pgbu.teammember.model.SettingDictionary;
import com.oracle.pgbu.teammember.model.SettingImpl;
import com.oracle.pgbu.teammember.model.SettingType;
import com.oracle.pgbu.teammember.model.TSBaseGlobalApplicationSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class V2060TSBaseGlobalApplicationSetting extends TSBaseGlobalApplicationSetting {

    @SuppressWarnings("unused")
    private static final String TAG = "V2060TSBaseGlobalApplicationSetting";

    private static V2060TSBaseGlobalApplicationSetting globalAppSettingSvc = null;

    private V2060TSBaseGlobalApplicationSetting() {
    }

    public static synchronized V2060TSBaseGlobalApplicationSetting getInstance() {

        if (globalAppSettingSvc == null) {
            globalAppSettingSvc = new V2060TSBaseGlobalApplicationSetting();
        } else if (globalAppSettingSvc.getSettings().getAll().size() == 0) {
            globalAppSettingSvc.setSettings(globalAppSettingSvc.getTSGlobalApplicationSettingDAO().read());
        }

        return globalAppSettingSvc;
    }

    private SettingDictionary getSettings() {
        return settingStore;
    }

    public String getTimeEntryPrecision() {
        // Stays empty unless a timeEntryPrecision entry exists, has a non-null value and passes
        // the check below; otherwise it becomes that value cast to String.
        String time = "";
        V2060SupportedGlobalApplicationSetting key = V2060SupportedGlobalApplicationSetting.timeEntryPrecision;
        if (settingStore.get(key.getName()) != null && settingStore.get(key.getName()).getValue() != "") {
            time = (String) settingStore.get(key.getName()).getValue();
        }
        return time;
    }

    @Override
    protected void setSettings(JSONObject json) throws JSONException {
        // Parent parsing runs first, and the precision entry is stored after it.
        super.setSettings(json);
        if(json.has("TIME_ENTRY_PRECISION")){
            setTimeEntryPrecision(json.getString("TIME_ENTRY_PRECISION"));
        } else {
            // With no TIME_ENTRY_PRECISION key in the JSON, the setting falls back to
            // "QT_Decimal", so it is always set after a JSON load.
            setTimeEntryPrecision("QT_Decimal");
        }
    }

    /**
     * Wraps the string in a SettingImpl under the key "timeEntryPrecision" and stores it; the
     * value is not validated.
     */
    public void setTimeEntryPrecision(String precision) {
        SettingImpl<String> setting = new SettingImpl<String>(
                V2060SupportedGlobalApplicationSetting.timeEntryPrecision.getName(), precision);
        settingStore.set(setting);
    }

    /**
     * Swaps in the given dictionary as the whole store rather than merging entries.
     */
    private void setSettings(SettingDictionary settings) {
        settingStore = settings;
    }

    /**
     * Each key's name is its constant spelling, for example "timeEntryPrecision", because getName
     * returns name().
     */
    public static enum   V2060SupportedGlobalApplicationSetting implements SettingType {
        editSubordinateTSFlag,
        futureActivitiesFlag,
        negativeHoursFlag,
        timePeriodMinuteAbbrevation,
        completedActivitiesFlag,
        decimalDigitsHrs,
        completedAssignmentsFlag,
        dailyFlag,
        nonStartedActivitiesFlag,
        futureTSPeriodsCount,
        tsApprovalLevels,
        afterActivityFinishDateFlag,
        timePeriodHourAbbrevation,
        pastTSPeriodsCount,
        beforeActivityStartDateFlag,
        timePeriodDayAbbrevation,
        maxSearchResults,
        maxTimesheetResourceHourFlag,
        maxTimesheetResourceHours,
        hoursPerDay,
        enableTSAudit,
        tsCompleted,
        logHoursCompleted,
        timeEntryPrecision;
        @Override
        public String getName() {
            return this.name();
        }
    }

}
