/*
 * Extends the timesheet global application setting reader so it also picks up the
 * timeEntryPrecision setting.
 */
package com.oracle.pgbu.teammember.dao.v2060;

import android.database.Cursor;

import com.oracle.pgbu.teammember.dao.SettingDaoUtil;
import com.oracle.pgbu.teammember.dao.TSGlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.model.SettingDictionary;
import com.oracle.pgbu.teammember.model.V2060.V2060TSBaseGlobalApplicationSetting;

public class V2060TSGlobalApplicationSettingDAO extends TSGlobalApplicationSettingDAO {


    @Override
    protected void addSettingsToDictionary(SettingDictionary sd, Cursor cursor) {
        // Parent settings are read first. The precision setting is added only when the row's name
        // column matches timeEntryPrecision, and its value column is read as a string rather than
        // a number.
        super.addSettingsToDictionary(sd, cursor);
        V2060TSBaseGlobalApplicationSetting.V2060SupportedGlobalApplicationSetting
                setting = V2060TSBaseGlobalApplicationSetting.
                V2060SupportedGlobalApplicationSetting.timeEntryPrecision;


        if (SettingDaoUtil.isSettingOfType(setting, cursor, TSGlobalApplicationSettingDAO.COLUMNS.name)) {
            sd.set(SettingDaoUtil.getStringSetting(setting, cursor, TSGlobalApplicationSettingDAO.COLUMNS.value));
        }

    }
}
