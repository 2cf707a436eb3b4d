/*
 * Manages the "teammember.db" schema at version 2 for a fixed list of DAO persistors that supply
 * create and delete SQL. getPersistors fixes that list and its order. onCreate runs all create
 * scripts in one transaction, while onUpgrade and onDowngrade both call deleteAndCreateSchema,
 * which runs every delete script and then every create script in a single transaction. clear
 * reaches the same DAOs through the application factory but calls their own delete methods instead
 * of the scripts.
 */
package com.oracle.pgbu.teammember.dao.v830;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.AbstractDatabaseManager;
import com.oracle.pgbu.teammember.dao.Persistor;
import com.oracle.pgbu.teammember.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class V830DatabaseManager extends AbstractDatabaseManager {

    private static final String TAG = "V830DatabaseManager";
    /**
     * Passed to the superclass; opening a file stored at a different version leads to a full
     * rebuild, because both version hooks below take the same path.
     */
    private static final int DATABASE_VERSION = 2;

    public V830DatabaseManager() {
        super(TeamMemberApplication.getAppContext(), "teammember.db", null, DATABASE_VERSION);
        System.out.println("debug V830DatabaseManager constructor ");
    }

    /**
     * Makes two passes over the same list: first every persistor's delete scripts, then every
     * persistor's create scripts, so no create runs while a delete is still pending. Both passes
     * share one transaction. An exception from any execSQL skips setTransactionSuccessful, and
     * endTransaction then rolls back, leaving the previous schema in place.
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

    /**
     * This method clears all application data
     *
     */
    @Override
    public void clear() {
        // Calls each DAO's own delete method rather than the persistors' delete scripts; the task
        // summary DAO is cleared through deleteTaskSummaries. It covers the same 29 DAOs that
        // getPersistors lists, though assign-task is cleared before project data here. There is no
        // transaction around these calls, so an exception part-way leaves the earlier DAOs cleared
        // and the later ones untouched.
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
     * Builds a new list of 29 DAOs on each call. This order is the order scripts run in both
     * onCreate and deleteAndCreateSchema. Because both call getPersistors(), a subclass override
     * changes the set they work on as well.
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
     * Runs only the create scripts, in list order, in one transaction that rolls back entirely if
     * any statement throws.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        System.out.println("debug V830DatabaseManager ");
        TeamMemberApplication.isDebugEnabled();
        List<Persistor> persistors = getPersistors();
        database.beginTransactionNonExclusive();
        try {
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

    /**
     * Does not look at oldVersion or newVersion, so moving down from any stored version runs the
     * delete scripts and then the create scripts.
     */
    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        deleteAndCreateSchema(database);
    }

    /**
     * Takes the same rebuild path as a downgrade; for example, 1 to 2 and 3 to 2 both end in a
     * freshly created schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        deleteAndCreateSchema(database);
    }
}
