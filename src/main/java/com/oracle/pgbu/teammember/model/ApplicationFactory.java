/*
 * Contract for the object that hands out the app's managers, services, DAOs, REST request handler,
 * encryption manager and database manager. Callers get these through the abstract types declared
 * here rather than through concrete classes. initialize() is the only member that declares a
 * checked exception. The interface does not fix whether a getter returns one shared instance or a
 * new one per call, so callers should not rely on either.
 */
package com.oracle.pgbu.teammember.model;

import com.oracle.pgbu.teammember.dao.AssignTaskDAO;
import com.oracle.pgbu.teammember.dao.CodeDAO;
import com.oracle.pgbu.teammember.dao.DatabaseManager;
import com.oracle.pgbu.teammember.dao.GlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.dao.OtherResourceAssignmentDAO;
import com.oracle.pgbu.teammember.dao.PendingItemDAO;
import com.oracle.pgbu.teammember.dao.ProjectCodeDAO;
import com.oracle.pgbu.teammember.dao.ProjectDataDAO;
import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.ProjectUDFDAO;
import com.oracle.pgbu.teammember.dao.RejectionCommentsDAO;
import com.oracle.pgbu.teammember.dao.ResourceDAO;
import com.oracle.pgbu.teammember.dao.SettingDictionaryDAO;
import com.oracle.pgbu.teammember.dao.StepUDFDAO;
import com.oracle.pgbu.teammember.dao.StepUserDefinedFieldDAO;
import com.oracle.pgbu.teammember.dao.TSAllNonWorksDAO;
import com.oracle.pgbu.teammember.dao.TSApplicationSettingsDAO;
import com.oracle.pgbu.teammember.dao.TSAssignmentDAO;
import com.oracle.pgbu.teammember.dao.TSExistingAssignmentDAO;
import com.oracle.pgbu.teammember.dao.TSGlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.dao.TSNonWorksDAO;
import com.oracle.pgbu.teammember.dao.TSProjectSettingsDAO;
import com.oracle.pgbu.teammember.dao.TSResourceHoursDAO;
import com.oracle.pgbu.teammember.dao.TSResourceSettingsDAO;
import com.oracle.pgbu.teammember.dao.TaskCodeDAO;
import com.oracle.pgbu.teammember.dao.TaskCommentDAO;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.TaskNoteDAO;
import com.oracle.pgbu.teammember.dao.TaskStepDAO;
import com.oracle.pgbu.teammember.dao.TaskSummaryDAO;
import com.oracle.pgbu.teammember.dao.TaskUDFDAO;
import com.oracle.pgbu.teammember.dao.TimesheetDAO;
import com.oracle.pgbu.teammember.dao.TimesheetPeriodDAO;
import com.oracle.pgbu.teammember.dao.UserDefinedFieldDAO;
import com.oracle.pgbu.teammember.dao.v1710.RelatedTaskDao;
import com.oracle.pgbu.teammember.dao.v1710.TaskDocumentDAO;
import com.oracle.pgbu.teammember.dao.v1710.TaskLocationDAO;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.security.v2.EncryptionManager;

public interface ApplicationFactory {
    /**
     * Declares ApplicationFactoryInitializationException for a failed set-up, so every caller must
     * catch or declare it. Nothing in the interface says whether the getters work before this
     * call.
     */
    public void initialize() throws ApplicationFactoryInitializationException;

    public FeatureManager getFeatureManager();

    public AuthenticationManager getNativeAuthenticationManager();

    public LicenseAgreementManager getLicenseAgreementManager();

    public TimesheetService getTimesheetService();

    public TimesheetPeriodService getTimesheetPeriodService();

    public TaskService getTaskService();

    public TaskNoteService getTaskNoteService();

    public ProjectUDFService getProjectUdfService();

    /**
     * Declared without public, but interface methods are implicitly public, so implementers must
     * still make it public.
     */
    RestRequestHandler getRestRequestHandler();



    public RejectionCommentService getRejectionCommentService();

    public ProjectSettingService getProjectSettingService();

    /**
     * Returns the ProjectSettingDAO type, so an implementation can supply any subtype without
     * callers changing.
     */
    public ProjectSettingDAO getProjectSettingDAO();

    public GlobalApplicationSettingService getGlobalApplicationSettingService();

    public AssignTasksService getAssignTasksService() ;
    public OtherResourceAssignmentDAO getOtherResourceAssignmentDAO() ;

    public TaskCodeDAO getTaskCodeDAO();

    public TimesheetPeriodDAO getTimesheetPeriodDAO();

    public ProjectCodeService getProjectCodeService();

    public ApplicationSettingService getApplicationSettingsService();
    /**
     * The TS-prefixed getters form their own group of settings, assignment, non-work and
     * resource-hours accessors beside the non-TS setting getters. The two groups return distinct
     * types, so one cannot be used in place of the other.
     */
    public TSApplicationSettingsDAO getTSApplicationSettingsDAO();
    public  TSResourceSettingsDAO getTSResourceSettingsDAO() ;
    public TSProjectSettingsService getTSProjectSettingsService();
    public TSProjectSettingsDAO getTSProjectSettingsDAO();
    public TSGlobalApplicationSettingService getTSGlobalApplicationSettingService();

    public TSAssignmentDAO getTSAssignmentDAO() ;
    public TSNonWorksDAO getTSNonWorksDAO();
    public TSAllNonWorksDAO getTSAllNonWorksDAO();
    public TSResourceHoursDAO getTSResourceHoursDAO();

    /**
     * RelatedTaskDao, TaskDocumentDAO and TaskLocationDAO come from the dao.v1710 package, unlike
     * the other DAOs returned here.
     */
    public RelatedTaskDao getRelatedTaskDAO();
    public TaskUDFDAO getTaskUDFDAO();

    public TaskDAO getTaskDAO();
    public TimesheetDAO getTimesheetDAO();
    public ProjectDataDAO getProjectDataDAO();
    public ProjectDataService getProjectDataService();

    /**
     * The returned EncryptionManager is the type from the security.v2 package.
     */
    public EncryptionManager getEncryptionManager();

    public GlobalApplicationSettingDAO getGlobalApplicationSettingDAO();

    public TaskLocationDAO getTaskLocationDAO();

    public TaskNoteDAO getTaskNoteDAO();

    public ProjectCodeDAO getProjectCodeDAO();

    public TaskDocumentDAO getTaskDocumentDAO();

    public PendingItemDAO getPendingItemDAO();

    public ResourceDAO getResourceDAO();

    public CodeDAO getCodeDAO();

    public TaskCommentDAO getTaskCommentDAO();

    public SettingDictionaryDAO getSettingDictionaryDAO();

    public TSGlobalApplicationSettingDAO getTSGlobalApplicationSettingDAO();

    public TSExistingTasksService getTSExistingTasksService();
    /**
     * TaskSummaries is returned as a type of its own, not through a service or DAO like the
     * getters around it.
     */
    public TaskSummaries getTaskSummaries();
    public TSOverheadTasksService getTSOverheadTasksService();

    public TSExistingAssignmentDAO getTSExistingAssignmentDAO();

    public ProjectUDFDAO getProjectUDFDAO();

    public UserDefinedFieldDAO getUserDefinedFieldDAO();

    /**
     * The DatabaseManager is exposed next to the DAOs, so callers can reach it directly as well as
     * through them.
     */
    public DatabaseManager getDatabaseManager();

    public TaskSummaryDAO getTaskSummaryDAO();
    public RejectionCommentsDAO getRejectionCommentsDao();
    public TaskStepDAO getTaskStepDAO();
    public AssignTaskDAO getAssignTaskDAO();
    public StepUDFDAO getStepUDFDAO();
    public StepUserDefinedFieldDAO getStepUserDefinedFieldDAO();
}
