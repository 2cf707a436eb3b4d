/*
 * Supplies the DAOs and services that callers request through TeamMemberApplicationFactory. It
 * uses V2304 project-setting classes, the V2207 database manager, task DAO and task service, and
 * the V2060 global-setting DAO and service. The database manager is built on first request and
 * then kept by this factory. Each DAO getter builds a new object on every call. Each service
 * getter returns whatever that class's getInstance() gives back.
 */
package com.oracle.pgbu.teammember.model.v2304;

import com.oracle.pgbu.teammember.dao.DatabaseManager;
import com.oracle.pgbu.teammember.dao.OtherResourceAssignmentDAO;
import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.RejectionCommentsDAO;
import com.oracle.pgbu.teammember.dao.StepUDFDAO;
import com.oracle.pgbu.teammember.dao.TSGlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v2060.V2060TSGlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.dao.v2207.V2207DatabaseManager;
import com.oracle.pgbu.teammember.dao.v2207.V2207TaskDAO;
import com.oracle.pgbu.teammember.dao.v2304.V2304ProjectSettingDAO;
import com.oracle.pgbu.teammember.model.BaseRejectionCommentService;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.model.RejectionCommentService;
import com.oracle.pgbu.teammember.model.TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.TaskService;
import com.oracle.pgbu.teammember.model.TaskSummaries;
import com.oracle.pgbu.teammember.model.TeamMemberApplicationFactory;
import com.oracle.pgbu.teammember.model.V2060.V2060TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.v2207.V2207TaskService;
import com.oracle.pgbu.teammember.model.v832.V832TaskSummaries;

public class V2304ApplicationFactory extends TeamMemberApplicationFactory {

	/**
	 * Stays null until setFeatureManager is called, so getFeatureManager returns null before then.
	 */
	private FeatureManager featureManager = null;
	/**
	 * Protected, so a subclass can read it or set it ahead of time; a value already present is
	 * kept by getDatabaseManager rather than replaced.
	 */
	protected DatabaseManager dbMgr = null;

	@Override
	public DatabaseManager getDatabaseManager() {
		// Only the first call on this factory creates the V2207DatabaseManager; every later call
		// returns that same object.
		if ( dbMgr == null ) {
			dbMgr = new V2207DatabaseManager();
		}
		return dbMgr;
	}

	@Override
	public FeatureManager getFeatureManager() {
		return featureManager;
	}

	@Override
	public OtherResourceAssignmentDAO getOtherResourceAssignmentDAO() {
		// A new DAO is made per call, so no DAO state carries over between callers; the other DAO
		// getters here work the same way.
		return new OtherResourceAssignmentDAO();
	}

	@Override
	public ProjectSettingDAO getProjectSettingDAO() {
		return new V2304ProjectSettingDAO();
	}

	@Override
	public ProjectSettingService getProjectSettingService() {
		return V2304ProjectSettingService.getInstance();
	}

	@Override
	public RejectionCommentService getRejectionCommentService() {
		return BaseRejectionCommentService.getInstance();
	}

	@Override

	public RejectionCommentsDAO getRejectionCommentsDao() {
		return new RejectionCommentsDAO();
	}

	@Override
	public StepUDFDAO getStepUDFDAO() {
		return new StepUDFDAO();
	}

	@Override
	public TSGlobalApplicationSettingDAO getTSGlobalApplicationSettingDAO() {
		return new V2060TSGlobalApplicationSettingDAO();
	}

	@Override
	public TaskDAO getTaskDAO() {
		return new V2207TaskDAO();
	}

	@Override
	public TaskService getTaskService() {
		return V2207TaskService.getInstance();
	}

	@Override
	public TaskSummaries getTaskSummaries() {
		return V832TaskSummaries.getInstance();
	}

	/**
	 * featureManager is private, so within this class this setter is its only writer; call it
	 * before anything relies on getFeatureManager.
	 */
	public void setFeatureManager( FeatureManager featureManager ) {
		this.featureManager = featureManager;
	}

	@Override
	public TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService() {
		return V2060TSBaseGlobalApplicationSetting.getInstance();
	}

}
