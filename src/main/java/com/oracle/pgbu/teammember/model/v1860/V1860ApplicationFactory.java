/*
 * Supplies the database manager, DAOs and services for the V1860 level. It uses V1860 classes for
 * the database manager, project settings and tasks, and keeps the shared rejection-comment service
 * and V832 task summaries. The database manager is created lazily and cached. DAOs are created
 * fresh on each call. The feature manager must be supplied through setFeatureManager before it can
 * be read.
 */
package com.oracle.pgbu.teammember.model.v1860;

import com.oracle.pgbu.teammember.dao.DatabaseManager;
import com.oracle.pgbu.teammember.dao.OtherResourceAssignmentDAO;
import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.RejectionCommentsDAO;
import com.oracle.pgbu.teammember.dao.StepUDFDAO;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v1860.V1860DatabaseManager;
import com.oracle.pgbu.teammember.dao.v1860.V1860ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.v1860.V1860TaskDAO;
import com.oracle.pgbu.teammember.model.BaseRejectionCommentService;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.model.RejectionCommentService;
import com.oracle.pgbu.teammember.model.TaskService;
import com.oracle.pgbu.teammember.model.TaskSummaries;
import com.oracle.pgbu.teammember.model.TeamMemberApplicationFactory;
import com.oracle.pgbu.teammember.model.v832.V832TaskSummaries;

public class V1860ApplicationFactory extends TeamMemberApplicationFactory {

  /**
   * Stays null until setFeatureManager is called.
   */
  private FeatureManager featureManager = null;
  protected DatabaseManager dbMgr = null;

  @Override
  public DatabaseManager getDatabaseManager() {
    // Created on the first call and reused afterwards on this factory.
    if (dbMgr == null) {
      dbMgr = new V1860DatabaseManager();
    }
    return dbMgr;
  }
  
  @Override
  public FeatureManager getFeatureManager() {
    return featureManager;
  }
  /**
   * @return the otherResourceAssignmentDAO
   */
  @Override
  public OtherResourceAssignmentDAO getOtherResourceAssignmentDAO() {
    return new OtherResourceAssignmentDAO();
  }
  
  @Override
  public ProjectSettingDAO getProjectSettingDAO() {
    // A new V1860 project-setting DAO is returned on every call.
    return new V1860ProjectSettingDAO();
  }

  @Override
  public ProjectSettingService getProjectSettingService() {
    // A singleton service that builds settings as V1510ProjectSetting.
    return V1860ProjectSettingService.getInstance();
  }
  
  /**
   * @return the RejectionCommentService
   */
  @Override
  public RejectionCommentService getRejectionCommentService() {
    return BaseRejectionCommentService.getInstance();
  }
  
  /**
   * @return the rejectionCommentsDao
   */
  @Override
  public RejectionCommentsDAO getRejectionCommentsDao() {
    return new RejectionCommentsDAO();
  }
  
  /**
   * @return the stepUDFDAO
   */
  @Override
  public StepUDFDAO getStepUDFDAO() {
    return new StepUDFDAO();
  }

	@Override
	public TaskDAO getTaskDAO() {
		// A new DAO per call.
		return new V1860TaskDAO();
	}

	@Override
	public TaskService getTaskService() {
	  // The V1860 task service extends V832TaskService directly.
	  return V1860TaskService.getInstance();
	}

  @Override
  public TaskSummaries getTaskSummaries() {
    // Same summaries singleton as the V1710 factory.
    return V832TaskSummaries.getInstance();
  }
  
  public void setFeatureManager(FeatureManager featureManager) {
    this.featureManager = featureManager;
  }
  
}
