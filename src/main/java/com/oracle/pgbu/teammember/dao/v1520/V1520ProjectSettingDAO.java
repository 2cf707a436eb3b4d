/*
 * Project-setting DAO that inherits its row handling unchanged and whose factory hook supplies a
 * V1520ProjectSetting instead.
 */
package com.oracle.pgbu.teammember.dao.v1520;

import android.database.Cursor;

import com.oracle.pgbu.teammember.dao.v1510.V1510ProjectSettingDAO;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.SettingDictionary;
import com.oracle.pgbu.teammember.model.v1520.V1520ProjectSetting;

public class V1520ProjectSettingDAO extends V1510ProjectSettingDAO {

  /**
   * Only delegates to the superclass, so rows are read as before.
   */
  @Override
  protected void addSettingToDictionary( SettingDictionary pSettingDictionary, Cursor pCursor ) {

    super.addSettingToDictionary( pSettingDictionary, pCursor );
  }

  /**
   * Fresh instance on every call.
   */
  @Override
  protected ProjectSetting getProjectSetting() {
    return new V1520ProjectSetting();
  }

}
