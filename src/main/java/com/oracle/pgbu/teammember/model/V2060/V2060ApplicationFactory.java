/*
 * Hands out the data-access objects and services the app obtains through the
 * TeamMemberApplicationFactory overrides at this level. The database manager is built lazily on
 * first request and then kept in dbMgr. Each DAO getter builds a new object per call. Services
 * come from their classes' static getInstance methods, so every caller gets the same shared
 * object. The feature manager is never created here: it stays null until setFeatureManager stores
 * one.
 */
package com.oracle.pgbu.teammember.model.V2060;

import com.oracle.pgbu.teammember.dao.DatabaseManager;
import com.oracle.pgbu.teammember.dao.OtherResourceAssignmentDAO;
import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.RejectionCommentsDAO;
import com.oracle.pgbu.teammember.dao.StepUDFDAO;
import com.oracle.pgbu.teammember.dao.TSGlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v2060.V2060DatabaseManager;
import com.oracle.pgbu.teammember.dao.v2060.V2060ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.v2060.V2060TSGlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.dao.v2060.V2060TaskDAO;
import com.oracle.pgbu.teammember.model.BaseRejectionCommentService;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.model.RejectionCommentService;
import com.oracle.pgbu.teammember.model.TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.TaskService;
import com.oracle.pgbu.teammember.model.TaskSummaries;
import com.oracle.pgbu.teammember.model.TeamMemberApplicationFactory;
import com.oracle.pgbu.teammember.model.v832.V832TaskSummaries;

public class V2060ApplicationFactory extends TeamMemberApplicationFactory {
    /**
     * Null until the first getDatabaseManager call; protected, so subclasses can read or preset
     * it.
     */
    protected DatabaseManager dbMgr = null;
    private FeatureManager featureManager = null;

    @Override
    public DatabaseManager getDatabaseManager() {
        // The first call creates a V2060DatabaseManager and later calls return that same object,
        // so callers of this factory share one manager.
        if (dbMgr == null) {
            dbMgr = new V2060DatabaseManager();
        }

        return dbMgr;
    }

    @Override
    public FeatureManager getFeatureManager() {
        // Returns whatever setFeatureManager last stored, or null if it has not been called.
        return featureManager;
    }

    @Override
    public OtherResourceAssignmentDAO getOtherResourceAssignmentDAO() {
        // A new DAO on every call, so two calls never return the same object.
        return new OtherResourceAssignmentDAO();
    }

    @Override
    public ProjectSettingDAO getProjectSettingDAO() {
        return new V2060ProjectSettingDAO();
    }

    @Override
    public ProjectSettingService getProjectSettingService() {
        // Class-wide singleton, shared with any other factory that asks V2060ProjectSettingService
        // for its instance.
        return V2060ProjectSettingService.getInstance();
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
        return new V2060TaskDAO();
    }

    @Override
    public TaskService getTaskService() {
        return V2060TaskService.getInstance();
    }

    @Override
    public TaskSummaries getTaskSummaries() {
        // Task summaries reuse the V832 singleton rather than a class from this package.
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
        // The global settings singleton may reload its store from its DAO when that store is
        // empty; see its getInstance.
        return V2060TSBaseGlobalApplicationSetting.getInstance();
    }

}
