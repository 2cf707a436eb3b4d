/*
 * Builds and migrates the "teammember.db" schema at version 24 from a list of DAO persistors, each
 * supplying its own create SQL. getPersistors fixes which persistors take part and in what order.
 * onCreate runs every create script inside one transaction, and onDowngrade rebuilds the whole
 * schema. onUpgrade defers to the parent chain first, then adds one step for databases coming from
 * version 23.
 */
package com.oracle.pgbu.teammember.dao.v2404;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.Persistor;
import com.oracle.pgbu.teammember.dao.v2304.V2310DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class V2404DatabaseManager extends V2310DatabaseManager {

    private static final String TAG = "V2310DatabaseManager";
    /**
     * Schema version handed to the superclass by the no-argument constructor; opening a file
     * stored at 23 goes through onUpgrade below and so also sets the task upgrade flag.
     */
    private static final int DATABASE_VERSION = 24;

    /**
     * Opens the shared "teammember.db" file with the application context, the default cursor
     * factory and version 24.
     */
    public V2404DatabaseManager() {
        super(TeamMemberApplication.getAppContext(), "teammember.db", null, DATABASE_VERSION);
    }

    /**
     * Passes every argument through unchanged, so the schema version in use is the caller's value,
     * not DATABASE_VERSION.
     */
    public V2404DatabaseManager(Context context, String databaseName, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, databaseName, cursorFactory, version);
    }

    /**
     * Builds a fresh list of 35 DAOs from the application factory on each call. onCreate walks the
     * list in this order, so a script that needs another persistor's table must come after that
     * persistor.
     */
    @Override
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
        persistors.add(TeamMemberApplication.getAppFactory().getOtherResourceAssignmentDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getRejectionCommentsDao());
        persistors.add(TeamMemberApplication.getAppFactory().getStepUserDefinedFieldDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getStepUDFDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getProjectCodeDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getProjectUDFDAO());

        return persistors;
    }

    /**
     * Runs every create script of every persistor, in list order, inside one transaction. If any
     * execSQL throws, setTransactionSuccessful is skipped and endTransaction in the finally block
     * rolls back all of them, so no half-built schema is left.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {

        boolean isDebugEnabled = TeamMemberApplication.isDebugEnabled();
        List<Persistor> persistors = getPersistors();
        database.beginTransactionNonExclusive();
        try {
            for (Persistor persistor : persistors) {
                String[] createScripts = persistor.getCreateScripts();
                for (String createScript : createScripts) {
                    if (isDebugEnabled) {
                        StringBuilder sbuf = new StringBuilder("DatabaseManager ::  createScript ");
                        sbuf.append(createScript);
                    }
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
     * Ignores both version numbers: any downgrade discards the schema and rebuilds it through the
     * superclass's deleteAndCreateSchema instead of migrating.
     */
    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        deleteAndCreateSchema(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        StringBuilder sbuf = new StringBuilder("oldVersion ");
        sbuf.append(oldVersion).append(" newVersion ").append(newVersion);

        // The parent's upgrade runs first, so its steps for oldVersion are applied before the
        // version-23 step. For example, 23 to 24 runs super.onUpgrade and then sets the flag,
        // while 22 to 24 runs only super.onUpgrade.
        super.onUpgrade(database, oldVersion, newVersion);
        if (oldVersion == 23) {
            upgradeTaskTable(database);
        }

    }

    /**
     * Makes no schema change; it stores upgradeForTask=true in the default shared preferences.
     * apply() is not part of the SQLite transaction, so a rollback would not undo it. Any
     * exception is printed and swallowed, so the upgrade carries on.
     */
    private void upgradeTaskTable(SQLiteDatabase db) {
        try {
            db.beginTransactionNonExclusive();

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TeamMemberApplication.getApp());
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("upgradeForTask", true);
            editor.apply();

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
