/*
 * Factory that hands out the V2102 database manager, project-setting DAO and service, task DAO and
 * task service. The rejection comment, step UDF and other resource assignment DAOs are the shared
 * base classes, task summaries come from V832, and global TS application settings come from V2060.
 * The database manager is created once per factory, DAOs are new on each call, and services are
 * singletons. The feature manager must be injected through setFeatureManager; until then
 * getFeatureManager returns null.
 */
package com.oracle.pgbu.teammember.model.v2102;

import com.oracle.pgbu.teammember.dao.DatabaseManager;
import com.oracle.pgbu.teammember.dao.OtherResourceAssignmentDAO;
import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.RejectionCommentsDAO;
import com.oracle.pgbu.teammember.dao.StepUDFDAO;
import com.oracle.pgbu.teammember.dao.TSGlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v2060.V2060TSGlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.dao.v2102.V2102DatabaseManager;
import com.oracle.pgbu.teammember.dao.v2102.V2102ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.v2102.V2102TaskDAO;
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

public class V2102ApplicationFactory extends TeamMemberApplicationFactory {
    /**
     * Filled lazily by getDatabaseManager and then reused for the life of this factory.
     */
    protected DatabaseManager dbMgr = null;

    /**
     * Set only through setFeatureManager; nothing here creates one.
     */
    private FeatureManager featureManager = null;

    public V2102ApplicationFactory() {
        super();
    }
    @Override
    public DatabaseManager getDatabaseManager() {
        // Only the first call creates a V2102DatabaseManager; later calls return the cached one.
        if (dbMgr == null) {
            dbMgr = new V2102DatabaseManager();
        }
        return dbMgr;
    }

    @Override
    public FeatureManager getFeatureManager() {
        return featureManager;
    }

    @Override
    public OtherResourceAssignmentDAO getOtherResourceAssignmentDAO() {
        return new OtherResourceAssignmentDAO();
    }

    @Override
    public ProjectSettingDAO getProjectSettingDAO() {
        return new V2102ProjectSettingDAO();
    }

    @Override
    public ProjectSettingService getProjectSettingService() {
        // V2102ProjectSettingService parses settings the V2010 way, except that each object
        // becomes a V1510ProjectSetting.
        return V2102ProjectSettingService.getInstance();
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
    public TaskDAO getTaskDAO() {
        return new V2102TaskDAO();
    }

    @Override
    public TaskService getTaskService() {
        // Singleton service whose tasks are V2102Task objects, which add suspend, resume and
        // baseline dates.
        return V2102TaskService.getInstance();
    }

    @Override
    public TaskSummaries getTaskSummaries() {
        return V832TaskSummaries.getInstance();
    }

    public void setFeatureManager(FeatureManager featureManager) {
        this.featureManager = featureManager;
    }

    @Override
    public TSGlobalApplicationSettingDAO getTSGlobalApplicationSettingDAO() {
        return new V2060TSGlobalApplicationSettingDAO();
    }

    /**
     * Shared V2060 singleton; every call returns the same settings object.
     */
    public TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService() {
        return V2060TSBaseGlobalApplicationSetting.getInstance();
    }

}
