/*
 * Declares delete plus load and retrieve, both reporting a TSAssignment list through a
 * DataLoadHandler.
 */
package com.oracle.pgbu.teammember.model;

import java.util.List;

public interface TSExistingTasksService
{
  public void delete();

  public void load(DataLoadHandler<List<TSAssignment>> loadHandler);

  public void retrieve(DataLoadHandler<List<TSAssignment>> loadHandler);

}
