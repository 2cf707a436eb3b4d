/*
 * Hands out the app's data-access objects and services from one place. Each DAO getter builds a
 * new object on every call, and each service getter returns the shared instance from that class's
 * getInstance. The REST request handler and encryption manager are held in fields that only
 * initialize fills, so callers must run initialize before relying on getRestRequestHandler or
 * getEncryptionManager. Both of those getters return null until then.
 */
package com.oracle.pgbu.teammember.model;

import android.util.Log;

import com.oracle.pgbu.teammember.dao.AssignTaskDAO;
import com.oracle.pgbu.teammember.dao.CodeDAO;
import com.oracle.pgbu.teammember.dao.GlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.dao.PendingItemDAO;
import com.oracle.pgbu.teammember.dao.ProjectCodeDAO;
import com.oracle.pgbu.teammember.dao.ProjectDataDAO;
import com.oracle.pgbu.teammember.dao.ProjectUDFDAO;
import com.oracle.pgbu.teammember.dao.ResourceDAO;
import com.oracle.pgbu.teammember.dao.SettingDictionaryDAO;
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
import com.oracle.pgbu.teammember.rest.RestClient;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.security.v2.ApplicationInitializationPendingException;
import com.oracle.pgbu.teammember.security.v2.EncryptionManager;
import com.oracle.pgbu.teammember.security.v2.EncryptionManagerFactory;

/**
 * Left abstract so subclasses can supply the rest of ApplicationFactory. The getters here are
 * ordinary public methods, so a subclass can override any of them to return a different
 * implementation.
 */
public abstract class TeamMemberApplicationFactory implements ApplicationFactory {

	private static final String TAG = "TeamMemberAppFactory";

	/**
	 * Stays null until initialize runs, and stays null after it if encryption setup is deferred.
	 */
	protected EncryptionManager encryptionManager = null;

	/**
	 * Assigned in initialize before the encryption manager is requested, so a deferred encryption
	 * setup still leaves this set.
	 */
	protected RestRequestHandler requestHandler = null;

	/**
	 * Returns the shared NonCredentialApplicationSettingService instance, not a new object per
	 * call.
	 */
	public ApplicationSettingService getApplicationSettingsService() {
		return NonCredentialApplicationSettingService.getInstance();
	}

	/**
	 * A new DAO on every call, so callers never share DAO state; the same holds for every other
	 * DAO getter in this class.
	 */
	public AssignTaskDAO getAssignTaskDAO() {
		return new AssignTaskDAO();
	}

	public AssignTasksService getAssignTasksService() {
		return BaseAssignTasksService.getInstance();
	}
	
	public CodeDAO getCodeDAO() {
		return new CodeDAO();
	}

	/**
	 * May return null when initialize has not run or when encryption setup was deferred; callers
	 * must check before use.
	 */
	public EncryptionManager getEncryptionManager() {
		return encryptionManager;
	}

	public GlobalApplicationSettingDAO getGlobalApplicationSettingDAO() {
		return new GlobalApplicationSettingDAO();
	}

	public GlobalApplicationSettingService getGlobalApplicationSettingService() {
		return BaseGlobalApplicationSetting.getInstance();
	}

	public LicenseAgreementManager getLicenseAgreementManager() {
		return LicenseAgreementManager.getInstance();
	}

	public AuthenticationManager getNativeAuthenticationManager() {
		return NativeAuthenticationManager.getInstance();
	}

	public PendingItemDAO getPendingItemDAO() {
		return new PendingItemDAO();
	}

	public ProjectCodeDAO getProjectCodeDAO() {
		return new ProjectCodeDAO();
	}

	public ProjectCodeService getProjectCodeService() {
		return BaseProjectCodeService.getInstance();
	}

	public ProjectDataDAO getProjectDataDAO() {
		return new ProjectDataDAO();
	}

	public ProjectDataService getProjectDataService() {
		return BaseProjectDataService.getInstance();
	}

	public ProjectUDFDAO getProjectUDFDAO() {
		return new ProjectUDFDAO();
	}

	public ProjectUDFService getProjectUdfService() {
		return BaseProjectUDFService.getInstance();
	}

	public RelatedTaskDao getRelatedTaskDAO() {
		return new RelatedTaskDao();
	}

	public ResourceDAO getResourceDAO() {
		return new ResourceDAO();
	}

	/**
	 * Returns whatever initialize stored, or null if initialize has not run.
	 */
	@Override
	public RestRequestHandler getRestRequestHandler() {
		return requestHandler;
	}

	public SettingDictionaryDAO getSettingDictionaryDAO() {
		return new SettingDictionaryDAO();
	}

	public StepUserDefinedFieldDAO getStepUserDefinedFieldDAO() {
		return new StepUserDefinedFieldDAO();
	}

	public TSAllNonWorksDAO getTSAllNonWorksDAO() {
		return new TSAllNonWorksDAO();
	}

	public TSApplicationSettingsDAO getTSApplicationSettingsDAO() {
		return new TSApplicationSettingsDAO();
	}

	public TSAssignmentDAO getTSAssignmentDAO() {
		return new TSAssignmentDAO();
	}

	public TSExistingAssignmentDAO getTSExistingAssignmentDAO() {
		return new TSExistingAssignmentDAO();
	}

	public TSExistingTasksService getTSExistingTasksService() {
		return BaseTSExistingTasksService.getInstance();
	}

	public TSGlobalApplicationSettingDAO getTSGlobalApplicationSettingDAO() {
		return new TSGlobalApplicationSettingDAO();
	}

	public TSGlobalApplicationSettingService getTSGlobalApplicationSettingService() {
		return TSBaseGlobalApplicationSetting.getInstance();
	}

	public TSNonWorksDAO getTSNonWorksDAO() {
		return new TSNonWorksDAO();
	}

	public TSOverheadTasksService getTSOverheadTasksService() {
		return BaseTSOverheadTasksService.getInstance();
	}

	public TSProjectSettingsDAO getTSProjectSettingsDAO() {
		return new TSProjectSettingsDAO();
	}

	public TSProjectSettingsService getTSProjectSettingsService() {
		return BaseTSProjectSettingsService.getInstance();
	}

	public TSResourceHoursDAO getTSResourceHoursDAO() {
		return new TSResourceHoursDAO();
	}

	public TSResourceSettingsDAO getTSResourceSettingsDAO() {
		return new TSResourceSettingsDAO();
	}

	public TaskCodeDAO getTaskCodeDAO() {
		return new TaskCodeDAO();
	}

	public TaskCommentDAO getTaskCommentDAO() {
		return new TaskCommentDAO();
	}

	public TaskDocumentDAO getTaskDocumentDAO() {
		return new TaskDocumentDAO();
	}

	public TaskLocationDAO getTaskLocationDAO() {
		return new TaskLocationDAO();
	}

	public TaskNoteDAO getTaskNoteDAO() {
		return new TaskNoteDAO();
	}

	public TaskNoteService getTaskNoteService() {
		return BaseTaskNoteService.getInstance();
	}

	public TaskStepDAO getTaskStepDAO() {
		return new TaskStepDAO();
	}

	public TaskSummaryDAO getTaskSummaryDAO() {
		return new TaskSummaryDAO();
	}

	public TaskUDFDAO getTaskUDFDAO() {
		return new TaskUDFDAO();
	}

	public TimesheetDAO getTimesheetDAO() {
		return new TimesheetDAO();
	}

	public TimesheetPeriodDAO getTimesheetPeriodDAO() {
		return new TimesheetPeriodDAO();
	}

	public TimesheetPeriodService getTimesheetPeriodService() {
		return BaseTimesheetPeriodService.getInstance();
	}

	public TimesheetService getTimesheetService() {
		return BaseTimesheetService.getInstance();
	}

	public UserDefinedFieldDAO getUserDefinedFieldDAO() {
		return new UserDefinedFieldDAO();
	}

	/**
	 * Meant to be called once before the getters that depend on these fields are used. The one
	 * exception that is tolerated lets startup continue before encryption can be prepared.
	 */
	public void initialize() throws ApplicationFactoryInitializationException {
		try {
			// This runs first, so if the next line throws, the request handler is already stored.
			requestHandler = RestClient.getInstance();
			encryptionManager = EncryptionManagerFactory.getEncryptionManager();
		} catch (Throwable e) {
			// A pending-initialization exception is treated as normal: it is logged and initialize
			// returns without throwing, leaving encryptionManager null for a later call to fill.
			if (e instanceof ApplicationInitializationPendingException) {
				Log.i(TAG,
						"Encryption manager initialization deferred pending application initialization "
								+ e.getMessage());
			} else {
				Log.i(TAG,
						"Error encountered while initializing Application Factory "
								+ e.getMessage());
				// Every other Throwable, Errors included, is wrapped so callers see one checked
				// exception type, and its message is logged first.
				throw new ApplicationFactoryInitializationException(e);
			}
		}
	}
}
