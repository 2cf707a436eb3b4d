/*
 * Extends V832ProjectSettingDAO so every setting that class already parses is still handled. It
 * also recognises the teamMemberAddNewActualUnits flag and stores it as a boolean. It makes the
 * base class build a V840ProjectSetting as the result.
 */
package com.oracle.pgbu.teammember.dao.v840;

import android.database.Cursor;

import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.SettingDaoUtil;
import com.oracle.pgbu.teammember.dao.v832.V832ProjectSettingDAO;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.SettingDictionary;
import com.oracle.pgbu.teammember.model.v840.V840ProjectSetting;

public class V840ProjectSettingDAO extends V832ProjectSettingDAO {

    @Override
    protected void addSettingToDictionary(SettingDictionary settingDictionary,
                                          Cursor cursor) {
        // The parent runs first so the settings it knows keep loading; the check below only adds a
        // case for one more name, matched against the cursor's name column.
        super.addSettingToDictionary(settingDictionary, cursor);
        if (SettingDaoUtil.isSettingOfType(V840ProjectSetting.V840SupportedProjectSetting.teamMemberAddNewActualUnits, cursor, ProjectSettingDAO.COLUMNS.name)) {
            // This setting's value column is read as a boolean and put into the same dictionary
            // the parent has been filling.
            settingDictionary.set(SettingDaoUtil.getBooleanSetting(V840ProjectSetting.V840SupportedProjectSetting.teamMemberAddNewActualUnits, cursor, ProjectSettingDAO.COLUMNS.value));
        }
    }

    @Override
    protected ProjectSetting getProjectSetting() {
        // Overriding this factory method means settings collect into the V840 model, whose nested
        // enum supplies the flag read above.
        return new V840ProjectSetting();
    }
}
