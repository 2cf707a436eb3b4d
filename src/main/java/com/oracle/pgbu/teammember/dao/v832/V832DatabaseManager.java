/*
 * Keeps the "teammember.db" schema at version 4 for 29 DAO persistors, each providing create and
 * delete SQL. The persistor list drives three paths. A new database gets only create scripts. Any
 * upgrade or downgrade gets a delete-then-create rebuild. clear() empties data through each DAO's
 * own delete call. Every script-based path runs inside a single transaction, so a failing
 * statement rolls back the whole pass.
 */
package com.oracle.pgbu.teammember.dao.v832;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.AbstractDatabaseManager;
import com.oracle.pgbu.teammember.dao.Persistor;
import com.oracle.pgbu.teammember.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class V832DatabaseManager extends AbstractDatabaseManager{

    private static final String TAG = "V832DatabaseManager";
    /**
     * Passed to the superclass by the constructor; a stored file at any other version takes the
     * rebuild path, since neither version hook checks the numbers.
     */
    private static final int DATABASE_VERSION = 4;

    public V832DatabaseManager(){
        super(TeamMemberApplication.getAppContext(), "teammember.db", null, DATABASE_VERSION);
    }

    /**
     * Runs all delete scripts across all persistors before any create script, so recreation starts
     * only after every persistor's delete has run. Both loops share one transaction. If any
     * statement throws, the success mark is never set and endTransaction rolls everything back to
     * the schema that existed before.
     */
    private void deleteAndCreateSchema(SQLiteDatabase database){
        TeamMemberApplication.isDebugEnabled();
        List<Persistor> persistors = getPersistors();
        database.beginTransactionNonExclusive();
        try{
            for(Persistor persistor : persistors){
                String[] deleteScripts = persistor.getDeleteScripts();
                for(String deleteScript : deleteScripts){
                    database.execSQL(deleteScript);
                }
            }

            for(Persistor persistor : persistors){
                String[] createScripts = persistor.getCreateScripts();
                for(String createScript : createScripts){
                    database.execSQL(createScript);
                }
            }
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }
        TeamMemberApplication.isDebugEnabled();
    }

    /**
     * This method clears all application data
     *
     */
    @Override
    public void clear() {
        // Clears through each DAO's own delete method, with deleteTaskSummaries for task
        // summaries, rather than the scripts used by the rebuild. It reaches the same 29 DAOs as
        // getPersistors, with assign-task before project data. No transaction wraps these calls,
        // so a failure midway leaves only the earlier DAOs emptied.
        LogUtils.logMethodEntry(this.getClass());

        TeamMemberApplication.getAppFactory().getSettingDictionaryDAO().delete();
        TeamMemberApplication.getAppFactory().getTaskSummaryDAO().deleteTaskSummaries();
        TeamMemberApplication.getAppFactory().getProjectSettingDAO().delete();
        TeamMemberApplication.getAppFactory().getCodeDAO().delete();
        TeamMemberApplication.getAppFactory().getUserDefinedFieldDAO().delete();
        TeamMemberApplication.getAppFactory().getGlobalApplicationSettingDAO().delete();
        TeamMemberApplication.getAppFactory().getTaskDAO().delete();
        TeamMemberApplication.getAppFactory().getResourceDAO().delete();
        TeamMemberApplication.getAppFactory().getTaskNoteDAO().delete();
        TeamMemberApplication.getAppFactory().getTaskUDFDAO().delete();
        TeamMemberApplication.getAppFactory().getTaskCodeDAO().delete();
        TeamMemberApplication.getAppFactory().getTimesheetPeriodDAO().delete();
        TeamMemberApplication.getAppFactory().getTimesheetDAO().delete();
        TeamMemberApplication.getAppFactory().getTSAssignmentDAO().delete();
        TeamMemberApplication.getAppFactory().getTSResourceHoursDAO().delete();
        TeamMemberApplication.getAppFactory().getTSNonWorksDAO().delete();
        TeamMemberApplication.getAppFactory().getTSExistingAssignmentDAO().delete();
        TeamMemberApplication.getAppFactory().getTSAllNonWorksDAO().delete();
        TeamMemberApplication.getAppFactory().getTSGlobalApplicationSettingDAO().delete();
        TeamMemberApplication.getAppFactory().getTSProjectSettingsDAO().delete();
        TeamMemberApplication.getAppFactory().getTSResourceSettingsDAO().delete();
        TeamMemberApplication.getAppFactory().getAssignTaskDAO().delete();
        TeamMemberApplication.getAppFactory().getProjectDataDAO().delete();
        TeamMemberApplication.getAppFactory().getTaskStepDAO().delete();
        TeamMemberApplication.getAppFactory().getTaskCommentDAO().delete();
        TeamMemberApplication.getAppFactory().getPendingItemDAO().delete();
        TeamMemberApplication.getAppFactory().getTaskDocumentDAO().delete();
        TeamMemberApplication.getAppFactory().getRelatedTaskDAO().delete();
        TeamMemberApplication.getAppFactory().getTaskLocationDAO().delete();

        LogUtils.logMethodExit(this.getClass());
    }

    /**
     * Returns a new list on each call. onCreate and deleteAndCreateSchema both run scripts in this
     * order, so a persistor whose SQL depends on another's table must appear after it.
     */
    protected List<Persistor> getPersistors() {
        List<Persistor> persistors = new ArrayList<Persistor>();
        persistors.add(TeamMemberApplication.getAppFactory().getSettingDictionaryDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTaskSummaryDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getProjectSettingDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getCodeDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getUserDefinedFieldDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getGlobalApplicationSettingDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTaskDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getResourceDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTaskNoteDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTaskUDFDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTaskCodeDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTimesheetPeriodDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTimesheetDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTSAssignmentDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTSResourceHoursDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTSNonWorksDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTSExistingAssignmentDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTSAllNonWorksDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTSGlobalApplicationSettingDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTSProjectSettingsDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTSResourceSettingsDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getProjectDataDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getAssignTaskDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTaskStepDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTaskCommentDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getPendingItemDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTaskDocumentDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getRelatedTaskDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTaskLocationDAO());
        return persistors;
    }

    /**
     * Executes each persistor's create scripts in list order inside one transaction; any exception
     * means endTransaction rolls back every statement already run.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        TeamMemberApplication.isDebugEnabled();
        List<Persistor> persistors = getPersistors();
        database.beginTransactionNonExclusive();
        try{
            for(Persistor persistor : persistors){
                String[] createScripts = persistor.getCreateScripts();
                for(String createScript : createScripts){
                    database.execSQL(createScript);
                }
            }
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }
        TeamMemberApplication.isDebugEnabled();
    }

    /**
     * Discards and recreates the schema whatever the two version numbers are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        deleteAndCreateSchema(database);
    }

    /**
     * Uses the same delete-then-create rebuild as a downgrade; moving from 2 to 4, for example,
     * runs every delete script and then every create script.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        deleteAndCreateSchema(database);
    }
}
