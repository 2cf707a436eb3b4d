/*
 * Reads project setting rows into a settings dictionary and adds one setting on top of the
 * inherited reader.
 */
package com.oracle.pgbu.teammember.dao.v2102;

import android.database.Cursor;

import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.SettingDaoUtil;
import com.oracle.pgbu.teammember.dao.v2010.V2010ProjectSettingDAO;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.SettingDictionary;

public class V2102ProjectSettingDAO extends V2010ProjectSettingDAO {


    @Override
    protected void addSettingToDictionary(SettingDictionary dictionary, Cursor cursor) {
        // Inherited settings are read first. Then, only for a row whose name column matches
        // readOnlyActivityFields, SettingDaoUtil builds a string-list setting from the value
        // column and sets it in the dictionary.
        super.addSettingToDictionary(dictionary, cursor);

        final ProjectSetting.DefaultProjectSettings isTaskReadOnly = ProjectSetting.DefaultProjectSettings.readOnlyActivityFields;
        if (SettingDaoUtil.isSettingOfType(isTaskReadOnly, cursor, ProjectSettingDAO.COLUMNS.name)) {
            dictionary.set(SettingDaoUtil.getStringListSetting(isTaskReadOnly, cursor, ProjectSettingDAO.COLUMNS.value));
        }

    }
}
