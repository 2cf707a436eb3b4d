/*
 * Supplies the v2106 set of data-access objects and services to code that works through the
 * TeamMemberApplicationFactory type. The database manager is created on the first
 * getDatabaseManager call and cached in dbMgr. DAOs are constructed anew on each call, and
 * services come from each class's getInstance method. Only the database manager, task DAO and task
 * service are v2106; project settings stay v2102, global settings v2060 and task summaries v832.
 */
package com.oracle.pgbu.teammember.model.v2106;

import com.oracle.pgbu.teammember.dao.DatabaseManager;
import com.oracle.pgbu.teammember.dao.OtherResourceAssignmentDAO;
import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.RejectionCommentsDAO;
import com.oracle.pgbu.teammember.dao.StepUDFDAO;
import com.oracle.pgbu.teammember.dao.TSGlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v2060.V2060TSGlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.dao.v2102.V2102ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.v2106.V2106DatabaseManager;
import com.oracle.pgbu.teammember.dao.v2106.V2106TaskDAO;
import com.oracle.pgbu.teammember.model.BaseRejectionCommentService;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.model.RejectionCommentService;
import com.oracle.pgbu.teammember.model.TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.TaskService;
import com.oracle.pgbu.teammember.model.TaskSummaries;
import com.oracle.pgbu.teammember.model.TeamMemberApplicationFactory;
import com.oracle.pgbu.teammember.model.V2060.V2060TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.v2102.V2102ProjectSettingService;
import com.oracle.pgbu.teammember.model.v832.V832TaskSummaries;

public class V2106ApplicationFactory extends TeamMemberApplicationFactory
{
    /**
     * Stays null until setFeatureManager is called, so getFeatureManager can return null.
     */
    private FeatureManager featureManager = null;
    /**
     * Cached database manager; null until the first getDatabaseManager call fills it.
     */
    protected DatabaseManager dbMgr = null;

    public DatabaseManager getDatabaseManager()
    {
        // Only the first call creates the manager; later calls return that same object.
        if (dbMgr == null)
        {
            dbMgr = new V2106DatabaseManager();
        }
        return dbMgr;
    }

    public FeatureManager getFeatureManager()
    {
        return featureManager;
    }

    public OtherResourceAssignmentDAO getOtherResourceAssignmentDAO()
    {
        // Each call returns a new DAO, so callers share no DAO instance.
        return new OtherResourceAssignmentDAO();
    }

    public ProjectSettingDAO getProjectSettingDAO()
    {
        return new V2102ProjectSettingDAO();
    }

    public ProjectSettingService getProjectSettingService()
    {
        return V2102ProjectSettingService.getInstance();
    }

    public RejectionCommentService getRejectionCommentService()
    {
        return BaseRejectionCommentService.getInstance();
    }

    public RejectionCommentsDAO getRejectionCommentsDao()
    {
        return new RejectionCommentsDAO();
    }

    public StepUDFDAO getStepUDFDAO()
    {
        return new StepUDFDAO();
    }

    public TSGlobalApplicationSettingDAO getTSGlobalApplicationSettingDAO()
    {
        return new V2060TSGlobalApplicationSettingDAO();
    }

    public TaskDAO getTaskDAO()
    {
        // The v2106 task DAO is paired with V2106TaskService from getTaskService.
        return new V2106TaskDAO();
    }

    public TaskService getTaskService()
    {
        // getInstance creates one service under a class lock and then reuses it; its
        // getTaskInstance builds V2106Task objects from JSON.
        return V2106TaskService.getInstance();
    }

    public TaskSummaries getTaskSummaries()
    {
        return V832TaskSummaries.getInstance();
    }

    /**
     * Public setter for featureManager
     */
    public void setFeatureManager( FeatureManager featureManager )
    {
        this.featureManager = featureManager;
    }

    @Override
    public TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService()
    {
        // Matches the v2060 DAO returned by getTSGlobalApplicationSettingDAO.
        return V2060TSBaseGlobalApplicationSetting.getInstance();
    }
}
