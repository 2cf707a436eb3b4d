/*
 * Supplies the database manager, DAOs and services the app uses at this server level. The database
 * manager is built lazily and kept for this factory, DAOs are new objects on each call, and
 * services are shared singletons. The task service builds V1910Task objects, project settings come
 * from V1910ProjectSettingService, and summaries come from V832TaskSummaries. The feature manager
 * is only stored here and stays null until setFeatureManager is called.
 */
package com.oracle.pgbu.teammember.model.v1910;

import com.oracle.pgbu.teammember.dao.DatabaseManager;
import com.oracle.pgbu.teammember.dao.OtherResourceAssignmentDAO;
import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.RejectionCommentsDAO;
import com.oracle.pgbu.teammember.dao.StepUDFDAO;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v1910.V1910DatabaseManager;
import com.oracle.pgbu.teammember.dao.v1910.V1910ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.v1910.V1910TaskDAO;
import com.oracle.pgbu.teammember.model.BaseRejectionCommentService;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.model.RejectionCommentService;
import com.oracle.pgbu.teammember.model.TaskService;
import com.oracle.pgbu.teammember.model.TaskSummaries;
import com.oracle.pgbu.teammember.model.TeamMemberApplicationFactory;
import com.oracle.pgbu.teammember.model.v832.V832TaskSummaries;

public class V1910ApplicationFactory extends TeamMemberApplicationFactory {
    /**
     * Created on the first getDatabaseManager call and reused afterwards; being protected,
     * subclasses can read or replace it.
     */
    protected DatabaseManager dbMgr = null;

    /**
     * Injected from outside through setFeatureManager; nothing in this class builds one, so
     * getFeatureManager returns null until it is set.
     */
    private FeatureManager featureManager = null;

    public V1910ApplicationFactory() {
        super();
    }
    @Override
    public DatabaseManager getDatabaseManager() {
        // Lazy creation: the first caller builds the manager, and every later call on this factory
        // returns that same object.
        if (dbMgr == null) {
            dbMgr = new V1910DatabaseManager();
        }
        return dbMgr;
    }

    @Override
    public FeatureManager getFeatureManager() {
        return featureManager;
    }

    @Override
    public OtherResourceAssignmentDAO getOtherResourceAssignmentDAO() {
        // DAO getters return a new object on each call, unlike the service getters, which hand
        // back shared singletons.
        return new OtherResourceAssignmentDAO();
    }

    @Override
    public ProjectSettingDAO getProjectSettingDAO() {
        return new V1910ProjectSettingDAO();
    }

    @Override
    public ProjectSettingService getProjectSettingService() {
        return V1910ProjectSettingService.getInstance();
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
        return new V1910TaskDAO();
    }

    @Override
    public TaskService getTaskService() {
        return V1910TaskService.getInstance();
    }

    @Override
    public TaskSummaries getTaskSummaries() {
        // Task summaries reuse the V832 implementation unchanged at this level.
        return V832TaskSummaries.getInstance();
    }

    public void setFeatureManager(FeatureManager featureManager) {
        this.featureManager = featureManager;
    }
}
