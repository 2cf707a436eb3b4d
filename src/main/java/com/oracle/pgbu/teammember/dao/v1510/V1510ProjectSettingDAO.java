/*
 * Extends the earlier project-setting DAO so that two more boolean project settings are read from
 * each cursor row. It also makes the superclass work with a V1510ProjectSetting instance.
 */
package com.oracle.pgbu.teammember.dao.v1510;

import android.database.Cursor;

import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.SettingDaoUtil;
import com.oracle.pgbu.teammember.dao.v840.V840ProjectSettingDAO;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.SettingDictionary;
import com.oracle.pgbu.teammember.model.v1510.V1510ProjectSetting;

public class V1510ProjectSettingDAO extends V840ProjectSettingDAO {

  /**
   * Lets the superclass handle the row first. It then tests the row's name column against each of
   * the two settings and, on a match, stores the boolean read from the value column. A row
   * matching neither gets only the superclass's handling.
   */
  @Override
  protected void addSettingToDictionary(SettingDictionary pSettingDictionary, Cursor pCursor) {

    super.addSettingToDictionary(pSettingDictionary, pCursor);

    V1510ProjectSetting.V1510SupportedProjectSetting teamMemberCanUpdateNotebooks =
        V1510ProjectSetting.V1510SupportedProjectSetting.teamMemberCanUpdateNotebooks;
    if (SettingDaoUtil.isSettingOfType(teamMemberCanUpdateNotebooks, pCursor, ProjectSettingDAO.COLUMNS.name)) {
      pSettingDictionary.set(
          SettingDaoUtil.getBooleanSetting(teamMemberCanUpdateNotebooks, pCursor, ProjectSettingDAO.COLUMNS.value));
    }

    V1510ProjectSetting.V1510SupportedProjectSetting resourcesCanEditAsgnmtPctCmp =
        V1510ProjectSetting.V1510SupportedProjectSetting.resourcesCanEditAsgnmtPctCmp;
    if (SettingDaoUtil.isSettingOfType(resourcesCanEditAsgnmtPctCmp, pCursor, ProjectSettingDAO.COLUMNS.name)) {
      pSettingDictionary.set(
          SettingDaoUtil.getBooleanSetting(resourcesCanEditAsgnmtPctCmp, pCursor, ProjectSettingDAO.COLUMNS.value));
    }

  }

  /**
   * Factory hook returning a fresh V1510ProjectSetting on each call.
   */
  @Override
  protected ProjectSetting getProjectSetting() {
    return new V1510ProjectSetting();
  }

}
