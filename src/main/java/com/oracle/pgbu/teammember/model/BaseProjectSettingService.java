/*
 * Keeps project settings in SQLite together with each project's task codes, user-defined fields
 * and step user-defined fields, and refreshes them from the server. When rows exist, load answers
 * from the database and attaches the three related collections to each setting; otherwise it calls
 * retrieve. retrieve's response handler parses the JSON array, replaces every stored row through
 * store and then hands the set to the caller. Writes clear the old rows first inside one
 * transaction, so a failed write leaves the earlier data intact. The projectInitialised flag
 * caches a positive answer from isInitialized until deleteProjectSettings clears it.
 */
package com.oracle.pgbu.teammember.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.CodeDAO;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.DataDecryptionFailedException;
import com.oracle.pgbu.teammember.dao.ProjectSettingDAO;
import com.oracle.pgbu.teammember.dao.StepUserDefinedFieldDAO;
import com.oracle.pgbu.teammember.dao.UserDefinedFieldDAO;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestRequester;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseProjectSettingService implements ProjectSettingService, RestRequester
{

    private static final String         TAG                 = "BaseProjectSettingService";

    /**
     * Typed as the interface and set only by getInstance; the protected constructor allows
     * subclasses, but getInstance builds the base class.
     */
    protected static ProjectSettingService svc =null;
    /* singleton implementation */
    protected BaseProjectSettingService(){
    }

    /**
     * Gets the Singleton ProjectSettingService instance
     * @return ProjectSettingService
     */
    public static synchronized ProjectSettingService getInstance(){
        if(svc==null){
            svc=new BaseProjectSettingService();
        }
        return svc;
    }

	@Override
	public void deleteProjectSettings() {
		SQLiteDatabase database = null;
		try {
			database = DAOUtil.getDatabase();
			// All four tables are cleared in one transaction: either every table is emptied or, on
			// an SQLException, none of the deletes is kept.
			database.beginTransactionNonExclusive();

			deleteProjectSettings(database);

			database.setTransactionSuccessful();
			// Reset so the next isInitialized call goes back to the database instead of trusting
			// the cached flag.
			projectInitialised = false;
		} catch (SQLException e) {

		} finally {
			DAOUtil.endTransactionAndClose(database);
		}
	}

	protected CodeDAO getCodeDAO(){
		return TeamMemberApplication.getAppFactory().getCodeDAO();
	}

	/**
	 * Hook the response handler uses for each JSON element, so a subclass can build its own
	 * ProjectSetting type.
	 */
	protected ProjectSetting getProjectSetting(JSONObject psJson) throws JSONException{
		return new ProjectSetting(psJson);
	}

	protected ProjectSettingDAO getProjectSettingDAO(){
		return TeamMemberApplication.getAppFactory().getProjectSettingDAO();
	}

    protected RestResponseHandler getRestResponseHandler(final DataLoadHandler<Set<ProjectSetting>> dataLoadHandler)
    {
        return new ProjectSettingRetrievalRestResponseHandler(dataLoadHandler);
    }

	protected StepUserDefinedFieldDAO getStepUserDefinedFieldDAO(){
		return TeamMemberApplication.getAppFactory().getStepUserDefinedFieldDAO();
	}

	protected UserDefinedFieldDAO getUserDefinedFieldDAO(){
		return TeamMemberApplication.getAppFactory().getUserDefinedFieldDAO();
	}
	/**
	 * Only a true result is cached, so while the table is empty every isInitialized call repeats
	 * the count query. store does not set this flag.
	 */
	public boolean projectInitialised=false;

	@Override
	public boolean isInitialized() {
		 if(projectInitialised) return true; //if initialized already then no need to call DB.
		 projectInitialised = getProjectSettingDAO().findNumberOfProjectSettingEntries() > 0;
		 return projectInitialised;
	}

	@Override
	public void load(DataLoadHandler<Set<ProjectSetting>> dataLoadHandler) {
		Set<ProjectSetting> projectSettings = null;
		try {
			// A DataDecryptionFailedException is handled like an empty table, so unreadable cached
			// settings lead to a fresh download.
			projectSettings = getProjectSettingDAO().read();
		} catch (DataDecryptionFailedException e) {
		}
		if(projectSettings == null || projectSettings.isEmpty())
		{
		    retrieve(dataLoadHandler);
		}
		else
        {
            for(ProjectSetting projectSetting : projectSettings)
            {
                // Codes and both kinds of UDFs are attached from their own DAOs, three reads per
                // project, so three projects cost nine queries.
                projectSetting.setTaskCodeTypes(getCodeDAO().read(projectSetting.getProjectId()));
                projectSetting.setUserDefinedFields(getUserDefinedFieldDAO().read(projectSetting .getProjectId()));
                projectSetting.setStepUserDefinedFields(getStepUserDefinedFieldDAO().read(projectSetting .getProjectId()));
            }

            // The cache path calls the handler synchronously; the network path calls it later from
            // the response handler.
            dataLoadHandler.dataLoaded(projectSettings);
        }
	}

    @Override
    public void retrieve(final DataLoadHandler<Set<ProjectSetting>> dataLoadHandler)
    {
        ApplicationSettingService applicationSettingService = TeamMemberApplication.getAppFactory().getApplicationSettingsService();
        // Credentials come from the settings service; if it is not initialised, the failure goes
        // to the handler and no request is made.
        if(applicationSettingService.initialized())
        {
            RestRequestHandler rrHandler = TeamMemberApplication.getAppFactory().getRestRequestHandler();
            RestResponseHandler rrRequestHandler = getRestResponseHandler(dataLoadHandler);
            RestRequest request = RestRequest.newInstance(this, rrRequestHandler, RestRequest.REST_REQUEST_TYPE.GET,
                    RestRelativeURL.PROJECT_SETTINGS.getRelativeURL(),
                    ((BaseApplicationSettingService)applicationSettingService).getUsername(),
                    ((BaseApplicationSettingService)applicationSettingService).getPassword());
            rrHandler.executeRequest(request);
        }
        else
        {
            dataLoadHandler.dataLoadFailed(new UninitializedApplicationSettingsException("Retrieving Project Settings: Application Settings Not Initialized Error"));
        }
    }

	protected class ProjectSettingRetrievalRestResponseHandler extends AbstractDataRetrievalRestResponseHandler
    {
        public ProjectSettingRetrievalRestResponseHandler(final DataLoadHandler<Set<ProjectSetting>> dataLoadHandler)
        {
            super(dataLoadHandler);
        }

        @Override
        protected void onFailure(final RestResponse response)
        {
            super.onFailure(response);

            // After a failed request, a false or missing "hasTeamMemberAccess" preference also
            // gives the handler an empty set, so callers can continue with no projects.
            SharedPreferences preferences = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
            boolean hasTeamMemberAccess = preferences.getBoolean("hasTeamMemberAccess", false);

            if(!hasTeamMemberAccess)
            {
                Set<ProjectSetting> projectSettings = new LinkedHashSet<ProjectSetting>(0);
                dataLoadHandler.dataLoaded(projectSettings);
            }
        }

        @Override
        protected void onSuccess(final RestResponse response)
        {
            Set<ProjectSetting> projectSettings;
            JSONArray json;

            try
            {
                json = new JSONArray(response.getBody().toString());
                // LinkedHashSet keeps the server's order, and elements equal under
                // ProjectSetting's equals collapse to one.
                projectSettings = new LinkedHashSet<ProjectSetting>(json.length());

                for(int i = 0; i < json.length(); ++i)
                {
                    JSONObject psJson = json.getJSONObject(i);
                    projectSettings.add(getProjectSetting(psJson));
                }

                // Persisted before the handler is told, but the boolean is ignored, so a database
                // failure still delivers the parsed set.
                store(projectSettings);
            }
            catch(JSONException e)
            {
                // A parse error skips both store and dataLoaded; the superclass decides what the
                // caller hears.
                handleJSONException(response, e);
                return;
            }

            dataLoadHandler.dataLoaded(projectSettings);
        }
    }

	/**
     * Method to store project settings in the DB
     *
     * @param projectSettings
     * @return boolean
     */
    public boolean store(Set<ProjectSetting> projectSettings) {
        boolean success = true;

        // A null set returns before the database is opened, so nothing is deleted.
        if (projectSettings == null) {
            return false;
        }

        SQLiteDatabase database = null;
        try {

            database = DAOUtil.getDatabase();
            database.beginTransactionNonExclusive();

            // clear all existing data in the DB
            deleteProjectSettings(database);

            // The loop stops at the first failure. With two settings where the second one's code
            // insert fails, success becomes false, the loop breaks and the transaction is not
            // marked successful. The deletes and the first setting's rows are then all rolled
            // back. An empty set keeps success true and commits the deletes, which empties every
            // table.
            for (ProjectSetting projectSetting : projectSettings) {
                if (projectSetting != null) {

                    // The base record is written first. Each related collection below is inserted
                    // only when the previous step succeeded and the collection is non-null and
                    // non-empty.
                    if (success && getProjectSettingDAO().create(projectSetting, database)) {
                        success = true;
                    } else {
                        success = false;
                    }

                    if (success && projectSetting.getTaskCodeTypes() != null && !projectSetting.getTaskCodeTypes().isEmpty()) {
                        success = getCodeDAO().create(projectSetting.getTaskCodeTypes(), database);
                    }

                    if (success && projectSetting.getUserDefinedFields() != null && !projectSetting.getUserDefinedFields().isEmpty()) {
                        success = getUserDefinedFieldDAO().create(projectSetting.getUserDefinedFields(), database);
                    }

                    if (success && projectSetting.getStepUserDefinedFields() != null && !projectSetting.getStepUserDefinedFields().isEmpty()) {
                        if ((success && getStepUserDefinedFieldDAO().create(projectSetting.getStepUserDefinedFields(), database))) {
                            success = true;
                        } else {
                            success = false;
                        }
                    }
                } else {
                    // A null element counts as a failure and aborts the whole store.
                    success = false;
                }

                if (!success) {
                    break;
                }
            }

            // Commits only when every step succeeded and the database is still open.
            if (success && database.isOpen()) {
                database.setTransactionSuccessful();
            }

        } catch (SQLException e) {
            // An SQLException from any DAO call turns into false, and the transaction ends without
            // being marked successful.
            success = false;
        } finally {
            DAOUtil.endTransactionAndClose(database);
        }

        return success;
    }


	protected void deleteProjectSettings(SQLiteDatabase database) {
		// Runs inside the caller's transaction and does not commit, so these deletes stick only if
		// the caller marks the transaction successful.
		getProjectSettingDAO().delete(database);
		getCodeDAO().delete(database);
		getUserDefinedFieldDAO().delete(database);
		getStepUserDefinedFieldDAO().delete(database);
	}

	/**
	 * Method to fetch ProjectSetting metadata from the DB.
	 *
	 * @param projectId ,The ProjectId
	 * @returns the project settings found by read.
	 */
	@Override
	public ProjectSetting load(String projectId){
		// Returns only what the settings DAO reads for this id; unlike the handler-based load, no
		// code or UDF reads are done here.
		return getProjectSettingDAO().read(projectId);
	}

	protected void deleteProjectSettings(ProjectSetting project, SQLiteDatabase database) {
		// The same four deletes, limited to one project id, so other projects' rows stay.
		getProjectSettingDAO().delete(project.getProjectId(), database);
		getCodeDAO().delete(project.getProjectId(), database);
		getUserDefinedFieldDAO().delete(project.getProjectId(), database);
		getStepUserDefinedFieldDAO().delete(project.getProjectId(), database);
	}

	protected boolean store(final ProjectSetting projectSetting) {
		boolean success = false;
  		SQLiteDatabase database = null;
		try
		{
		    database = DAOUtil.getDatabase();
			database.beginTransactionNonExclusive();
			// A null setting leaves success false, so the transaction ends without a commit and
			// nothing changes.
			if(projectSetting != null)
			{
			    // clear all existing data of the project id in the DB if any.
			    deleteProjectSettings(projectSetting,database);

	            // Replaces one project's rows: the old records are deleted and the new ones
	            // inserted in one transaction, using the same step-by-step success chain as the
	            // set version.
	            success = getProjectSettingDAO().create(projectSetting, database);

	            if(success && projectSetting.getTaskCodeTypes() != null && !projectSetting.getTaskCodeTypes().isEmpty())
	            {
	                success = getCodeDAO().create(projectSetting.getTaskCodeTypes(), database);
	            }

	            if(success && projectSetting.getUserDefinedFields() != null && !projectSetting.getUserDefinedFields().isEmpty())
	            {
	                success = getUserDefinedFieldDAO().create(projectSetting.getUserDefinedFields(), database);
	            }
			    if(success && projectSetting.getStepUserDefinedFields() != null &&
			       !projectSetting.getStepUserDefinedFields().isEmpty()){
			        success = success && getStepUserDefinedFieldDAO().create(projectSetting.getStepUserDefinedFields(), database);
			    }
			}

			if(success){
			    database.setTransactionSuccessful();
			}
		}catch (SQLException e){
		    success = false;
		}
		finally
		{
			DAOUtil.endTransactionAndClose(database);
		}
		return success;
	}

}
