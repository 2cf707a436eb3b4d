/*
 * Keeps the inherited V1510 project-setting handling, but its getProjectSetting factory hook
 * returns V1520ProjectSetting instances. addSettingToDictionary only delegates to the superclass.
 */
package com.oracle.pgbu.teammember.dao.v1860;

import android.database.Cursor;

import com.oracle.pgbu.teammember.dao.v1510.V1510ProjectSettingDAO;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.SettingDictionary;
import com.oracle.pgbu.teammember.model.v1520.V1520ProjectSetting;

public class V1860ProjectSettingDAO extends V1510ProjectSettingDAO {

    @Override
    protected ProjectSetting getProjectSetting()
    {
        return new V1520ProjectSetting();
    }

    @Override
    protected void addSettingToDictionary(SettingDictionary dictionary, Cursor cursor) {
        super.addSettingToDictionary(dictionary, cursor);
    }
}
