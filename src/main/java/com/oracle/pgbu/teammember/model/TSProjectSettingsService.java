/*
 * Declares one method taking a period id and project id strings, with a DataUpdateHandler for a
 * TSProjectSettings list.
 */
package com.oracle.pgbu.teammember.model;

import java.util.List;
import java.util.Set;

public interface TSProjectSettingsService
{
  public void postProjToFetchSettings(Long timesheetperiodId, Set<String> projectIdParm,
      DataUpdateHandler<List<TSProjectSettings>> updateHandler);
}
