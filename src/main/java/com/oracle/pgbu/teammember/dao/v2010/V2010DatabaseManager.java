/*
 * Creates and migrates the app's SQLite schema at version 17, building on the upgrade steps of the
 * manager it extends. On first creation it collects a fixed list of persistors from the
 * application factory and runs each one's create scripts inside one transaction. Upgrades first
 * run the parent's steps, then add the WBS object id path column to the task table for databases
 * whose old version is 13 to 16. Downgrades are handed to the inherited deleteAndCreateSchema.
 */
package com.oracle.pgbu.teammember.dao.v2010;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.Persistor;
import com.oracle.pgbu.teammember.dao.v2080.V2080DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class V2010DatabaseManager extends V2080DatabaseManager {

    private static final String TAG = "V2010DatabaseManager";
    /**
     * Version given to the helper. Raising it makes onUpgrade run with the stored number, and it
     * is also the upper bound of the WBS step: at 17, old versions 13 through 16 qualify.
     */
    private static final int DATABASE_VERSION = 17;

    public V2010DatabaseManager() {
        // Uses the fixed file name "teammember.db" and a null cursor factory. The context comes
        // from the application, so the application must be set up before this constructor runs.
        super(TeamMemberApplication.getAppContext(), "teammember.db", null, DATABASE_VERSION);
    }

    /**
     * Adds the WBS object id path column to the task table and records the task upgrade
     * in the default shared preferences. Runs inside a non-exclusive transaction.
     */
    private void upgradeTaskForWBSObjIdPath(SQLiteDatabase db) {

        try {
            // setTransactionSuccessful is reached only if the ALTER and the preference write both
            // complete without throwing.
            db.beginTransactionNonExclusive();
            db.execSQL("alter table task add column wbs_obj_id_path text");
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TeamMemberApplication.getApp());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The "upgradeForTask" flag is written only after the ALTER succeeds. apply() saves it
            // asynchronously, and it is not rolled back together with the database transaction.
            editor.putBoolean("upgradeForTask", true);
            editor.apply();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // A failure, such as the column already existing, is printed and swallowed, so
            // onUpgrade carries on. The transaction is then ended without being marked successful.
            e.printStackTrace();
        } finally {
            // Runs on every path and commits only when the transaction was marked successful.
            db.endTransaction();
        }

    }

    /**
     * Returns a new list on each call, and onCreate runs the scripts in this list's order.
     * Overriding it decides which DAOs any caller of getPersistors sees.
     */
    @Override
    protected List<Persistor> getPersistors() {

        List<Persistor> persistorList = new ArrayList<Persistor>();
        persistorList.add(TeamMemberApplication.getAppFactory().getSettingDictionaryDAO());

        persistorList.add(TeamMemberApplication.getAppFactory().getTaskSummaryDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getProjectSettingDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getCodeDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getUserDefinedFieldDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getGlobalApplicationSettingDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getTaskDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getResourceDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getTaskNoteDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getTaskUDFDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getTaskCodeDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getTimesheetPeriodDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getTimesheetDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getTSAssignmentDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getTSResourceHoursDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getTSNonWorksDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getTSExistingAssignmentDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getTSAllNonWorksDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getTSGlobalApplicationSettingDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getTSProjectSettingsDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getTSResourceSettingsDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getProjectDataDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getAssignTaskDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getTaskStepDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getTaskCommentDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getPendingItemDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getTaskDocumentDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getRelatedTaskDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getTaskLocationDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getOtherResourceAssignmentDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getRejectionCommentsDao());
        persistorList.add(TeamMemberApplication.getAppFactory().getStepUserDefinedFieldDAO());
        persistorList.add(TeamMemberApplication.getAppFactory().getStepUDFDAO());

        return persistorList;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        TeamMemberApplication.isDebugEnabled();

        List<Persistor> persistorList = getPersistors();

        // A single transaction covers every create script. There is no catch here, so if any
        // execSQL throws, the finally block rolls back and the exception propagates to the caller.
        db.beginTransactionNonExclusive();

        try {

            //iterate through dao list and run create table script
            for (Persistor pr : persistorList) {
                // A persistor may supply several statements. An empty array adds no tables.
                String[] scripts = pr.getCreateScripts();
                //execute create table scripts for each dao
                for (String s : scripts) {
                    db.execSQL(s);
                }

            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

        TeamMemberApplication.isDebugEnabled();

    }


    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any move to a lower version hands the database to the inherited schema rebuild; no
        // step-by-step downgrade is attempted.
        deleteAndCreateSchema(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Parent migrations run first, so the column addition below comes after them.
        super.onUpgrade(db, oldVersion, newVersion); //2080

        // Databases from version 13 to 16 get the WBS path column here; newer versions skip
        // this step, and below 13 the rebuilt schema already has it.
        if (oldVersion >= 13 && oldVersion < DATABASE_VERSION) {
            // Example: a stored version of 13 gets the column, while a stored version of 17 or
            // more skips this step.
            upgradeTaskForWBSObjIdPath(db);
        }
    }

    /**
     * Lets the caller choose the context, file name, factory and version. onUpgrade still compares
     * the old version against the constant 17, not against the version passed in here.
     */
    public V2010DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
