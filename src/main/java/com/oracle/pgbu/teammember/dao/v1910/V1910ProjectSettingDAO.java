/*
 * Project-setting DAO for this version. It keeps the v1860 cursor-reading logic but builds its
 * settings objects as V1520ProjectSetting.
 */
package com.oracle.pgbu.teammember.dao.v1910;

import android.database.Cursor;

import com.oracle.pgbu.teammember.dao.v1860.V1860ProjectSettingDAO;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.SettingDictionary;
import com.oracle.pgbu.teammember.model.v1520.V1520ProjectSetting;

public class V1910ProjectSettingDAO extends V1860ProjectSettingDAO {

    /**
     * Overrides the v1860 factory method, so each call yields a new V1520ProjectSetting.
     */
    @Override
    protected ProjectSetting getProjectSetting() {
        return new V1520ProjectSetting();
    }

    @Override
    protected void addSettingToDictionary(SettingDictionary settingDictionary, Cursor cursor) {
        super.addSettingToDictionary(settingDictionary, cursor);
    }

}
