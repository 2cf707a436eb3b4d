/*
 * Extends the project setting DAO so that it produces V832ProjectSetting objects and also
 * understands one extra setting, TMAssignmentOption. That setting's stored text is turned into a
 * BaseAssignmentOptions enum value.
 */
package com.oracle.pgbu.teammember.dao.v832;

import android.database.Cursor;

import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.SettingDaoUtil;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.SettingDictionary;
import com.oracle.pgbu.teammember.model.SettingImpl;
import com.oracle.pgbu.teammember.model.v832.V832ProjectSetting;

public class V832ProjectSettingDAO extends ProjectSettingDAO {

    /**
     * Reads the current row's value column as an enum constant name. Enum.valueOf throws
     * IllegalArgumentException when the text matches no constant, and throws as well when the
     * value is null.
     */
    private V832ProjectSetting.BaseAssignmentOptions getAssgnOptnStoredValue(Cursor cursor) {
        String storedValue = cursor.getString(COLUMNS.value.index());
        return V832ProjectSetting.BaseAssignmentOptions.valueOf(storedValue);
    }

    @Override
    protected ProjectSetting getProjectSetting() {
        return new V832ProjectSetting();
    }

    /**
     * Lets the parent record the row first. Then, only when the row's name column marks it as
     * TMAssignmentOption, it sets a typed entry under that option's name holding the parsed enum.
     */
    @Override
    protected void addSettingToDictionary(SettingDictionary dictionary, Cursor cursor) {
        super.addSettingToDictionary(dictionary, cursor);
        V832ProjectSetting.V832SupportedProjectSetting tmOption = V832ProjectSetting.V832SupportedProjectSetting.TMAssignmentOption;
        if (SettingDaoUtil.isSettingOfType(tmOption, cursor, COLUMNS.name)) {
            dictionary.set(new SettingImpl<V832ProjectSetting.BaseAssignmentOptions>(tmOption.getName(), getAssgnOptnStoredValue(cursor)));
        }
    }
}
