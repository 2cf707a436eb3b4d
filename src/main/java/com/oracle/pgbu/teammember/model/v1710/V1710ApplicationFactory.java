/*
 * Supplies the database manager, DAOs and services used at this level. The database manager is
 * built on first request and cached per factory. Each DAO getter returns a new object on every
 * call, while services come from their shared getInstance singletons. The feature manager is never
 * created here: it stays null until setFeatureManager is called, so that call must come before
 * getFeatureManager is used.
 */
package com.oracle.pgbu.teammember.model.v1710;

import com.oracle.pgbu.teammember.dao.DatabaseManager;
import com.oracle.pgbu.teammember.dao.OtherResourceAssignmentDAO;
import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.RejectionCommentsDAO;
import com.oracle.pgbu.teammember.dao.StepUDFDAO;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v1520.V1520ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.v1520.V1520TaskDAO;
import com.oracle.pgbu.teammember.dao.v1710.V1710DatabaseManager;
import com.oracle.pgbu.teammember.model.BaseRejectionCommentService;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.model.RejectionCommentService;
import com.oracle.pgbu.teammember.model.TaskService;
import com.oracle.pgbu.teammember.model.TaskSummaries;
import com.oracle.pgbu.teammember.model.TeamMemberApplicationFactory;
import com.oracle.pgbu.teammember.model.v1520.V1520ProjectSettingService;
import com.oracle.pgbu.teammember.model.v832.V832TaskSummaries;

public class V1710ApplicationFactory extends TeamMemberApplicationFactory {

  /**
   * Null until setFeatureManager is called; getFeatureManager returns whatever was last set.
   */
  private FeatureManager featureManager = null;
  protected DatabaseManager dbMgr = null;

  @Override
  public DatabaseManager getDatabaseManager() {
    // Built on the first call and reused by every later call on the same factory instance.
    if (dbMgr == null) {
      dbMgr = new V1710DatabaseManager();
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
    // A fresh DAO on every call, so separate callers never share a DAO instance.
    return new OtherResourceAssignmentDAO();
  }
  
  @Override
  public ProjectSettingDAO getProjectSettingDAO() {
    // The project-setting DAO and service both come from the V1520 classes, not from V1710 ones.
    return new V1520ProjectSettingDAO();
  }

  @Override
  public ProjectSettingService getProjectSettingService() {
    return V1520ProjectSettingService.getInstance();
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
		return new V1520TaskDAO();
	}

	@Override
	public TaskService getTaskService() {
	  // Tasks are handled by the V1710 service, which extends the V1620 service chain.
	  return V1710TaskService.getInstance();
	}

  @Override
  public TaskSummaries getTaskSummaries() {
    // Task summaries come from the shared V832 singleton.
    return V832TaskSummaries.getInstance();
  }
  
  public void setFeatureManager(FeatureManager featureManager) {
    this.featureManager = featureManager;
  }
  
}
