/*
 * Manages the SQLite schema of teammember.db at version 19 and adds five task columns for
 * databases stored at versions 13 to 18. onCreate runs every create script from getPersistors in
 * one transaction, onUpgrade runs the inherited steps and then this class's column step, and
 * onDowngrade hands off to deleteAndCreateSchema. Subclasses reuse the upgrade path through
 * super.onUpgrade, and because upgradeTaskTable is private, each class in the chain runs only its
 * own column step.
 */
package com.oracle.pgbu.teammember.dao.v2102;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.Persistor;
import com.oracle.pgbu.teammember.dao.v2012.V2012DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class V2102DatabaseManager extends V2012DatabaseManager {


    private static final String TAG = "V2102DatabaseManager";
    /**
     * Only the no-argument constructor passes this value. Subclasses call the four-argument
     * constructor with their own version, so a V2104DatabaseManager opens the helper at 20, not
     * 19.
     */
    private static final int DATABASE_VERSION = 19;


    public V2102DatabaseManager() {
        super(TeamMemberApplication.getAppContext(), "teammember.db", null, DATABASE_VERSION);
    }

    /**
     * @see SQLiteOpenHelper#SQLiteOpenHelper(Context, String,
     * android.database.sqlite.SQLiteDatabase.CursorFactory, int)
     */
    public V2102DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {

        super(context, name, factory, version);
    }

    /**
     * add changes to task table to handle various changes, where needed.
     *
     * @param database
     */
    private void upgradeTaskTable(SQLiteDatabase database) {
        // Any failing statement, such as an ALTER for a column the table already has, jumps to the
        // catch before setTransactionSuccessful, so endTransaction undoes all five ALTERs and the
        // flag is not written. Within onUpgrade this transaction nests inside the one
        // SQLiteOpenHelper opens, and Android rolls the outer one back, version change included,
        // when a nested one ends unmarked.
        try {
            database.beginTransactionNonExclusive();
            database.execSQL("alter table task add column suspend_date text");
            database.execSQL("alter table task add column resume_date text");
            // SQLite accepts a NOT NULL column in ALTER TABLE ADD only with a non-null default, so
            // existing task rows get FALSE.
            database.execSQL("ALTER TABLE task ADD critical boolean NOT NULL DEFAULT FALSE");
            database.execSQL("alter table task add column bl_start_date text");
            database.execSQL("alter table task add column bl_finish_date text");

            // Reached only after all five columns were added. apply() updates the preferences in
            // memory at once and writes them to disk in the background; V2104DatabaseManager and
            // V2106DatabaseManager set the same key.
            SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(TeamMemberApplication.getApp()).edit();
            editor.putBoolean("upgradeForTask", true);
            editor.apply();
            database.setTransactionSuccessful();
        } catch (Exception e) {

            /*
             * simply blanket catch exception and dump it to stack trace
             */
            e.printStackTrace();

        } finally {
            database.endTransaction();
        }
    }
    @Override
    protected List<Persistor> getPersistors() {
        // A new list is built on each call, and its order is the order in which onCreate runs the
        // create scripts. On a fresh install the task columns come from the task DAO's scripts,
        // since onCreate never calls upgradeTaskTable.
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

        /*
         * Assign tasks persistors
         */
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
        return persistors;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (TeamMemberApplication.isDebugEnabled())
            Log.i(TAG, "creating new database..");

        List<Persistor> persistors = getPersistors();
        // getPersistors dispatches to a subclass override when there is one. If any execSQL
        // throws, endTransaction runs unmarked, every table made in this call is rolled back, and
        // the exception leaves onCreate, unlike in upgradeTaskTable, which swallows it.
        db.beginTransactionNonExclusive();

        try {

            for (Persistor persistor : persistors) {
                for (String createScript : persistor.getCreateScripts()) {
                    Log.i(TAG, "DatabaseManager ::  createScript " + createScript);
                    db.execSQL(createScript);
                }
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

        if (TeamMemberApplication.isDebugEnabled())
            Log.i(TAG, "All tables created");
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is above the helper's, for example 20
     * stored and 19 requested; overriding it replaces the platform default, which throws.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /*
         * delete and recreate all tables
         */
        deleteAndCreateSchema(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "oldVersion " + oldVersion + " newVersion " + newVersion);

        // super runs first so the older steps land before these columns. For example, with 15
        // stored and helper 19, the inherited steps run, this check passes and five columns are
        // added. With 19 stored under a V2104DatabaseManager (version 20), this check fails and
        // only V2104's own step adds columns.
        super.onUpgrade(db, oldVersion, newVersion);

        // Matches any database stored at version 13 to 18; the task columns are new in this
        // version. Below 13 the rebuilt schema already has them.
        if (oldVersion >= 13 && oldVersion <= 18) {
            upgradeTaskTable(db);
        }

    }
}
