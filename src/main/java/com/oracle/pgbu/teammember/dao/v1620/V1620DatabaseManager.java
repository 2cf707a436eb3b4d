/*
 * Creates, rebuilds and empties the app's SQLite schema from one ordered list of DAO persistors.
 * The constructor opens "teammember.db" at schema version 7 through the superclass. onCreate runs
 * each persistor's create scripts in one transaction. A version change in either direction goes
 * through deleteAndCreateSchema, which drops and recreates every table, so stored rows are
 * discarded rather than migrated. clear() removes rows table by table through the application
 * factory's DAOs and leaves the schema in place, while getPersistors fixes the order in which the
 * schema scripts run.
 */
package com.oracle.pgbu.teammember.dao.v1620;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.AbstractDatabaseManager;
import com.oracle.pgbu.teammember.dao.Persistor;
import com.oracle.pgbu.teammember.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class V1620DatabaseManager extends AbstractDatabaseManager {
    private static final String TAG = V1620DatabaseManager.class.getSimpleName();

    /**
     * Passed to the superclass as the schema version; because onUpgrade and onDowngrade both
     * rebuild from scratch, changing this value loses all locally stored rows instead of migrating
     * them.
     */
    private static final int DATABASE_VERSION = 7;

    /**
     * Takes its context from the static TeamMemberApplication, so this no-argument constructor
     * depends on that context already being available.
     */
    public V1620DatabaseManager() {
        super(TeamMemberApplication.getAppContext(), "teammember.db", null,
                 DATABASE_VERSION);
    }

    @Override
    public void clear() {
        LogUtils.logMethodEntry(this.getClass());

        // Empties tables through each DAO's own delete method, keeping tables and indexes; the
        // calls share no transaction here, so an exception part-way leaves the tables already
        // processed empty and the rest untouched. Task summaries use deleteTaskSummaries rather
        // than delete.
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
        TeamMemberApplication.getAppFactory().getTaskStepDAO().delete();
        TeamMemberApplication.getAppFactory().getTaskCommentDAO().delete();
        TeamMemberApplication.getAppFactory().getPendingItemDAO().delete();
        TeamMemberApplication.getAppFactory().getTaskDocumentDAO().delete();
        TeamMemberApplication.getAppFactory().getRelatedTaskDAO().delete();
        TeamMemberApplication.getAppFactory().getTaskLocationDAO().delete();


        LogUtils.logMethodExit(this.getClass());
    }

    /**
     * Builds a fresh list on every call; its order is the order create scripts run in onCreate and
     * the order of both drop and create passes in deleteAndCreateSchema, so a DAO left out here
     * never gets a table.
     */
    protected List<Persistor> getPersistors(){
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

    @Override
    public void onCreate(SQLiteDatabase database) {
        TeamMemberApplication.isDebugEnabled();
        List<Persistor> persistors = getPersistors();
        // One non-exclusive transaction makes creation all-or-nothing: if any script throws,
        // setTransactionSuccessful is skipped and endTransaction in the finally block rolls back,
        // leaving no partial schema.
        database.beginTransactionNonExclusive();
        try {
            for (Persistor persistor : persistors) {
                String[] createScripts = persistor.getCreateScripts();
                for (String createScript : createScripts) {
                    System.out.println("DatabaseManager ::  createScript "+createScript);
                    database.execSQL(createScript);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        TeamMemberApplication.isDebugEnabled();
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // A lower stored version is treated exactly like a higher one, so downgrading also wipes
        // and recreates every table.
        deleteAndCreateSchema(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        deleteAndCreateSchema(database);
    }

    /**
     * Runs every drop script before any create script, all inside one transaction, so a failure in
     * either pass rolls back the whole rebuild and leaves the old schema as it was.
     */
    private void deleteAndCreateSchema(SQLiteDatabase database) {
        TeamMemberApplication.isDebugEnabled();
        List<Persistor> persistors = getPersistors();
        database.beginTransactionNonExclusive();
        try {
            for (Persistor persistor : persistors) {
                String[] deleteScripts = persistor.getDeleteScripts();
                for (String deleteScript : deleteScripts) {
                    database.execSQL(deleteScript);
                }
            }

            // Creation starts only after every persistor has dropped its objects, so no new table
            // or index meets an old one of the same name.
            for (Persistor persistor : persistors) {
                String[] createScripts = persistor.getCreateScripts();
                for (String createScript : createScripts) {
                    database.execSQL(createScript);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        TeamMemberApplication.isDebugEnabled();
    }
}
