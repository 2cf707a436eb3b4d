/*
 * Hands out the data-access objects and services for this level. It reuses the V2060
 * project-setting, global-setting and task DAOs and services, plus V832TaskSummaries. Its own
 * database manager is a V2080DatabaseManager, created on first request and then kept in dbMgr.
 * Each DAO getter builds a new object per call, while services come from static getInstance
 * methods. The feature manager stays null until setFeatureManager is called.
 */
package com.oracle.pgbu.teammember.model.V2080;

import com.oracle.pgbu.teammember.dao.DatabaseManager;
import com.oracle.pgbu.teammember.dao.OtherResourceAssignmentDAO;
import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.RejectionCommentsDAO;
import com.oracle.pgbu.teammember.dao.StepUDFDAO;
import com.oracle.pgbu.teammember.dao.TSGlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v2060.V2060ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.v2060.V2060TSGlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.dao.v2060.V2060TaskDAO;
import com.oracle.pgbu.teammember.dao.v2080.V2080DatabaseManager;
import com.oracle.pgbu.teammember.model.BaseRejectionCommentService;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.model.RejectionCommentService;
import com.oracle.pgbu.teammember.model.TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.TaskService;
import com.oracle.pgbu.teammember.model.TaskSummaries;
import com.oracle.pgbu.teammember.model.TeamMemberApplicationFactory;
import com.oracle.pgbu.teammember.model.V2060.V2060ProjectSettingService;
import com.oracle.pgbu.teammember.model.V2060.V2060TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.V2060.V2060TaskService;
import com.oracle.pgbu.teammember.model.v832.V832TaskSummaries;

public class V2080ApplicationFactory extends TeamMemberApplicationFactory {
    /**
     * Null until the first getDatabaseManager call; protected, so subclasses can read or preset
     * it.
     */
    protected DatabaseManager dbMgr = null;
    private FeatureManager featureManager = null;

    @Override
    public DatabaseManager getDatabaseManager() {
        // The first call creates a V2080DatabaseManager and later calls return that same object.
        if (dbMgr == null)
            dbMgr = new V2080DatabaseManager();

        return dbMgr;
    }

    @Override
    public FeatureManager getFeatureManager() {
        // Returns whatever setFeatureManager last stored, or null if it has not been called.
        return featureManager;
    }

    @Override
    public OtherResourceAssignmentDAO getOtherResourceAssignmentDAO() {
        return new OtherResourceAssignmentDAO();
    }

    @Override
    public ProjectSettingDAO getProjectSettingDAO() {
        // Project settings are stored through the V2060 DAO; this level does not add its own.
        return new V2060ProjectSettingDAO();
    }

    @Override
    public ProjectSettingService getProjectSettingService() {
        // Because getInstance returns a class-wide singleton, this factory and the V2060 factory
        // hand out the same service object.
        return V2060ProjectSettingService.getInstance();
    }
    
    @Override
    public RejectionCommentService getRejectionCommentService() {
        return BaseRejectionCommentService.getInstance();
    }
    
    @Override
    public RejectionCommentsDAO getRejectionCommentsDao() {
        // A new DAO on every call, so two calls never return the same object.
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
        return new V2060TaskDAO();
    }

    @Override
    public TaskService getTaskService() {
        // This is the V2060 task service singleton, so tasks parsed from JSON here are V2060Task
        // objects.
        return V2060TaskService.getInstance();
    }
    
    @Override
    public TaskSummaries getTaskSummaries() {
        return V832TaskSummaries.getInstance();
    }
    
    

    /**
     * Callers must set this before relying on getFeatureManager returning a non-null value.
     */
    public void setFeatureManager(FeatureManager featureManager) {
        this.featureManager = featureManager;
    }

	@Override
	public TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService() {
		// Shares the V2060 global settings singleton, which may reload its store from its DAO when
		// that store is empty.
		return V2060TSBaseGlobalApplicationSetting.getInstance();
	}

}
