/*
 * Supplies the DAOs and services behind TeamMemberApplicationFactory. The choices match the V2304
 * factory except that the database manager is a V2310DatabaseManager. The project-code and
 * project-UDF DAO getters are declared here but simply return the inherited results. The database
 * manager is created once per factory on first request. The other DAOs are rebuilt on each call,
 * and the services come from each class's getInstance().
 */
package com.oracle.pgbu.teammember.model.v2310;

import com.oracle.pgbu.teammember.dao.DatabaseManager;
import com.oracle.pgbu.teammember.dao.OtherResourceAssignmentDAO;
import com.oracle.pgbu.teammember.dao.ProjectCodeDAO;
import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.ProjectUDFDAO;
import com.oracle.pgbu.teammember.dao.RejectionCommentsDAO;
import com.oracle.pgbu.teammember.dao.StepUDFDAO;
import com.oracle.pgbu.teammember.dao.TSGlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v2060.V2060TSGlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.dao.v2207.V2207TaskDAO;
import com.oracle.pgbu.teammember.dao.v2304.V2304ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.v2304.V2310DatabaseManager;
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
import com.oracle.pgbu.teammember.model.v2304.V2304ProjectSettingService;
import com.oracle.pgbu.teammember.model.v832.V832TaskSummaries;

public class V2310ApplicationFactory extends TeamMemberApplicationFactory {

	/**
	 * Null until setFeatureManager runs; getFeatureManager returns whatever is stored, including
	 * null.
	 */
	private FeatureManager featureManager = null;
	/**
	 * Protected, so subclasses can read it or pre-set it; getDatabaseManager replaces it only
	 * while it is null.
	 */
	protected DatabaseManager dbMgr = null;

	@Override
	public DatabaseManager getDatabaseManager() {
		// Lazy creation: the first call builds the V2310DatabaseManager and later calls on this
		// factory reuse it.
		if ( dbMgr == null ) {
			dbMgr = new V2310DatabaseManager();
		}
		return dbMgr;
	}

	@Override
	public FeatureManager getFeatureManager() {
		return featureManager;
	}

	@Override
	public OtherResourceAssignmentDAO getOtherResourceAssignmentDAO() {
		// Returns a new DAO per call, as the other DAO getters do, so callers never share one
		// through this factory.
		return new OtherResourceAssignmentDAO();
	}
	
	@Override
	public ProjectCodeDAO getProjectCodeDAO( ) {
		// Delegates to the inherited getter, so the result is exactly what
		// TeamMemberApplicationFactory provides.
		return super.getProjectCodeDAO();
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
	public ProjectUDFDAO getProjectUDFDAO( ) {
		// Same pass-through as getProjectCodeDAO: the base factory decides which ProjectUDFDAO is
		// returned.
		return super.getProjectUDFDAO();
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
	 * The only writer of the private featureManager field in this class; it must run before
	 * callers expect a non-null feature manager.
	 */
	public void setFeatureManager( FeatureManager featureManager ) {
		this.featureManager = featureManager;
	}

	@Override
	public TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService() {
		return V2060TSBaseGlobalApplicationSetting.getInstance();
	}

}
