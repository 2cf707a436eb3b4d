/*
 * Extends the inherited per-row parsing of project settings so that two more boolean flags are
 * read: after the parent has handled its settings, the cursor's current row is checked by its name
 * column against each flag, and on a match the boolean from the value column is stored in the
 * dictionary.
 */
package com.oracle.pgbu.teammember.dao.v2304;

import android.database.Cursor;

import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.SettingDaoUtil;
import com.oracle.pgbu.teammember.dao.v2102.V2102ProjectSettingDAO;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.SettingDictionary;

public class V2304ProjectSettingDAO extends V2102ProjectSettingDAO {

    @Override
    protected void addSettingToDictionary(SettingDictionary projectSettings, Cursor c) {
        // The parent handles the settings it already knows before the two checks below run.
        super.addSettingToDictionary(projectSettings, c);

        ProjectSetting.DefaultProjectSettings setting;

        setting = ProjectSetting.DefaultProjectSettings.teamMemberDisplayDiscussionsFlag;
        // A row whose name matches neither setting leaves projectSettings unchanged.
        if (SettingDaoUtil.isSettingOfType(setting, c, ProjectSettingDAO.COLUMNS.name)) {
            projectSettings.set(SettingDaoUtil.getBooleanSetting(setting, c, ProjectSettingDAO.COLUMNS.value));
        }

        setting = ProjectSetting.DefaultProjectSettings.teamMemberOutOfSequenceFlag;
        if (SettingDaoUtil.isSettingOfType(setting, c, ProjectSettingDAO.COLUMNS.name)) {
            projectSettings.set(SettingDaoUtil.getBooleanSetting(setting, c, ProjectSettingDAO.COLUMNS.value));
        }
    }
}
