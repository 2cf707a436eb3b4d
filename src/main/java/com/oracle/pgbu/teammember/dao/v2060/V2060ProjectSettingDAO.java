/*
 * Reads one more project setting, the total float display flag, on top of what
 * V1910ProjectSettingDAO reads.
 */
package com.oracle.pgbu.teammember.dao.v2060;

import android.database.Cursor;

import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.SettingDaoUtil;
import com.oracle.pgbu.teammember.dao.v1910.V1910ProjectSettingDAO;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.SettingDictionary;

public class V2060ProjectSettingDAO extends V1910ProjectSettingDAO {

    @Override
    protected void addSettingToDictionary(SettingDictionary sd, Cursor cursor) {
        // The parent handles its settings first. Then, only when the row's name column matches
        // teamMemberDisplayTotalFloatFlag, the value column is read as a boolean and set into the
        // dictionary.
        super.addSettingToDictionary(sd, cursor);
        ProjectSetting.DefaultProjectSettings setting =
                ProjectSetting.DefaultProjectSettings.teamMemberDisplayTotalFloatFlag;
        if (SettingDaoUtil.isSettingOfType(setting, cursor,
                ProjectSettingDAO.COLUMNS.name)) {
            sd.set(SettingDaoUtil.getBooleanSetting(setting, cursor,
                    ProjectSettingDAO.COLUMNS.value));
        }

    }
}
