/*
 * Supplies the data access objects and services used for the V2010 server version, extending the
 * common TeamMemberApplicationFactory. It hands out three kinds of objects: the database manager
 * is built on first request and then reused, each DAO getter builds a new object on every call,
 * and each service getter returns that service's shared getInstance singleton. The classes come
 * from several versions: V2010 for tasks and project settings, V2060 for global application
 * settings and V832 for task summaries. The feature manager is never built here and must be
 * injected through setFeatureManager.
 */
package com.oracle.pgbu.teammember.model.V2010;

import com.oracle.pgbu.teammember.dao.DatabaseManager;
import com.oracle.pgbu.teammember.dao.OtherResourceAssignmentDAO;
import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.RejectionCommentsDAO;
import com.oracle.pgbu.teammember.dao.StepUDFDAO;
import com.oracle.pgbu.teammember.dao.TSGlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v2010.V2010DatabaseManager;
import com.oracle.pgbu.teammember.dao.v2010.V2010ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.v2010.V2010TaskDAO;
import com.oracle.pgbu.teammember.dao.v2060.V2060TSGlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.model.BaseRejectionCommentService;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.model.RejectionCommentService;
import com.oracle.pgbu.teammember.model.TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.TaskService;
import com.oracle.pgbu.teammember.model.TaskSummaries;
import com.oracle.pgbu.teammember.model.TeamMemberApplicationFactory;
import com.oracle.pgbu.teammember.model.V2060.V2060TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.v832.V832TaskSummaries;

public class V2010ApplicationFactory extends TeamMemberApplicationFactory {
    /**
     * Stays null until setFeatureManager is called, so getFeatureManager returns null before then.
     */
    private FeatureManager featureManager = null;
    protected DatabaseManager dbMgr = null;

    @Override
    public DatabaseManager getDatabaseManager() {
        // Built on the first call and cached in the field, so every later call on this factory
        // returns the same V2010DatabaseManager.
        if (this.dbMgr == null) {
            this.dbMgr = new V2010DatabaseManager();
        }
        return this.dbMgr;
    }

    @Override
    public FeatureManager getFeatureManager() {
        return this.featureManager;
    }

    @Override
    public OtherResourceAssignmentDAO getOtherResourceAssignmentDAO() {
        // A new DAO is built on each call; callers do not share DAO instances the way they share
        // the database manager.
        return new OtherResourceAssignmentDAO();
    }

    @Override
    public ProjectSettingDAO getProjectSettingDAO() {
        return new V2010ProjectSettingDAO();
    }

    @Override
    public ProjectSettingService getProjectSettingService() {
        // Returns the process-wide singleton, so every factory and every caller get the same
        // project setting service.
        return V2010ProjectSettingService.getInstance();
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
    public TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService() {
        // Global settings use the V2060 service and DAO, so this factory shares that behaviour
        // with the V2060 line.
        return V2060TSBaseGlobalApplicationSetting.getInstance();
    }

    @Override
    public TSGlobalApplicationSettingDAO getTSGlobalApplicationSettingDAO() {
        return new V2060TSGlobalApplicationSettingDAO();
    }

    @Override
    public TaskDAO getTaskDAO() {
        return new V2010TaskDAO();
    }

    @Override
    public TaskService getTaskService() {
        return V2010TaskService.getInstance();
    }

    @Override
    public TaskSummaries getTaskSummaries() {
        // Task summaries are taken from the V832 implementation unchanged.
        return V832TaskSummaries.getInstance();
    }

    public void setFeatureManager(FeatureManager featureManager) {
        this.featureManager = featureManager;
    }
}
