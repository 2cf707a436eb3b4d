/*
 * Extends the parent's mapping of project setting rows into a dictionary so that it also reads the
 * teamMemberDisplayBaselineDatesFlag setting.
 */
package com.oracle.pgbu.teammember.dao.v2010;

import android.database.Cursor;

import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.SettingDaoUtil;
import com.oracle.pgbu.teammember.dao.v2060.V2060ProjectSettingDAO;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.SettingDictionary;

public class V2010ProjectSettingDAO extends V2060ProjectSettingDAO {

    @Override
    protected void addSettingToDictionary(SettingDictionary dictionary, Cursor cursor) {
        // The parent mapping runs first, then the same row is also checked against the
        // baseline-dates flag.
        super.addSettingToDictionary(dictionary, cursor);
        ProjectSetting.DefaultProjectSettings setting = ProjectSetting.DefaultProjectSettings.teamMemberDisplayBaselineDatesFlag;

        // The dictionary is set only when the row's name column matches this setting, with the
        // value column read as a boolean. Rows for other settings leave the dictionary unchanged.
        if (SettingDaoUtil.isSettingOfType(setting, cursor, ProjectSettingDAO.COLUMNS.name)) dictionary.set(SettingDaoUtil.getBooleanSetting(setting, cursor, ProjectSettingDAO.COLUMNS.value));
    }


}
