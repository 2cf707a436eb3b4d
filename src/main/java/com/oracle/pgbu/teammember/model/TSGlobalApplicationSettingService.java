/*
 * Declares delete, an isInitialized check, and load and retrieve methods that report a
 * TSGlobalApplicationSetting through a DataLoadHandler.
 */
package com.oracle.pgbu.teammember.model;

public interface TSGlobalApplicationSettingService
{

  public void delete();

  public boolean isInitialized();

  public void load(DataLoadHandler<TSGlobalApplicationSetting> tsApplicationSettingLoadHandler);

  public void retrieve(
      DataLoadHandler<TSGlobalApplicationSetting> tsApplicationSettingLoadHandler);

}
