package com.oracle.pgbu.teammember.model;

import java.util.List;

/**
 * Results arrive through the DataLoadHandler callback, so callers update the UI there rather than
 * using a return value.
 */
public interface ProjectDataService{  
  /**  * Retrieves ProjectData available for the resource.   
   * @param handler {@link DataLoadHandler} object where the calling activity is set as the handler and which handles the after-load updates to the UI.   */
  void retrieve(DataLoadHandler<List<ProjectData>> handler);  
  /**   * Loads existing project data from DB    * @param handler {@link DataLoadHandler} object where the calling activity is set as the handler and which handles the after-load updates to the UI.  
   */  
  void load(DataLoadHandler<List<ProjectData>> handler);
  /** 
   * deletes the project data from Db   
   */  
  
  void delete();
 
}
