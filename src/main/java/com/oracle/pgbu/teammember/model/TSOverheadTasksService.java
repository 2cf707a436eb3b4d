/*
 * Declares delete plus load and retrieve, both reporting a TSNonWorks list through a
 * DataLoadHandler.
 */
package com.oracle.pgbu.teammember.model;

import java.util.List;

public interface TSOverheadTasksService
{
  public void delete();

  public void load(DataLoadHandler<List<TSNonWorks>> loadHandler);

  public void retrieve(DataLoadHandler<List<TSNonWorks>> loadHandler);


}
