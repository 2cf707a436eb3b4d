/*
 * Opens the local teammember.db SQLite store at schema version 22. It lists the DAOs whose create
 * scripts build a fresh schema, and adds one task-table step to the inherited upgrade path.
 * onCreate runs every persistor's create scripts in a single transaction, and onDowngrade hands
 * off to the inherited deleteAndCreateSchema. onUpgrade first lets the parent class run its steps,
 * then adds two task columns for older versions and records that in default shared preferences.
 */
package com.oracle.pgbu.teammember.dao.v2207;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.Persistor;
import com.oracle.pgbu.teammember.dao.v2106.V2106DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class V2207DatabaseManager extends V2106DatabaseManager {
    private static final String TAG = "V2207DatabaseManager";
    /**
     * Private, so this class's onUpgrade compares against 22 even when a subclass opens the helper
     * at a higher version.
     */
    private static final int DATABASE_VERSION = 22;

    public V2207DatabaseManager() {
        // Opens the app-wide database file with the default cursor factory at version 22.
        super(TeamMemberApplication.getAppContext(), "teammember.db", null, DATABASE_VERSION);
    }

    /**
     * Lets a subclass pass its own version number up the same constructor chain.
     */
    public V2207DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    protected List<Persistor> getPersistors() {
        // Builds a new list on every call; the order of these 33 DAOs is the order in which
        // onCreate runs their create scripts.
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

        return persistors;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        if (TeamMemberApplication.isDebugEnabled()) {
            Log.d(TAG, "DatabaseManager :: ENTER onCreate");
        }

        List<Persistor> persistors = getPersistors();

        // All create scripts share one transaction: if any execSQL throws,
        // setTransactionSuccessful is skipped, endTransaction rolls every table back and the
        // exception leaves onCreate.
        db.beginTransactionNonExclusive();
        try {
            for (Persistor persistor : persistors) {
                for (String createScript : persistor.getCreateScripts()) {
                    if (TeamMemberApplication.isDebugEnabled()) {
                        Log.d(TAG, "DatabaseManager ::  createScript " + createScript);
                    }
                    db.execSQL(createScript);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        if (TeamMemberApplication.isDebugEnabled()) {
            Log.d(TAG, "DatabaseManager :: EXIT onCreate");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion,
                            int newVersion) {
        // Any move to a lower version goes through the inherited deleteAndCreateSchema instead of
        // a step-by-step path.
        deleteAndCreateSchema(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {

        Log.d(TAG, "oldVersion " + oldVersion + " newVersion " + newVersion);

        // The parent's steps run first, so the task-table change here is applied on top of
        // whatever the earlier upgrades produced.
        super.onUpgrade(db, oldVersion, newVersion);

        int version = oldVersion;

        // Any old version from 13 to 21 gets the task-table change here. Below 13 the rebuilt
        // schema already has it.
        if (version >= 13 && version < DATABASE_VERSION) {
                // Example: oldVersion 18 passes 13 <= 18 < 22 and gets both columns, while
                // oldVersion 22 or 10 falls outside the range and nothing is altered here.
                upgradeTaskTable(db);
        }
    }

    /**
     * Adds driving_path_flag and resource_id to task and records upgradeForTask = true in default
     * shared preferences.
     */
    private void upgradeTaskTable(SQLiteDatabase db) {
        try {
            db.beginTransactionNonExclusive();

            // If either ALTER throws, for instance because the column already exists, the catch
            // prints the trace and endTransaction runs without success, so neither column is
            // committed and the preference line is never reached.
            db.execSQL("ALTER TABLE task ADD driving_path_flag boolean NOT NULL DEFAULT FALSE");
            db.execSQL("ALTER TABLE task add column resource_id text");

            SharedPreferences.Editor sharedPrefEditor = PreferenceManager.getDefaultSharedPreferences(TeamMemberApplication.getApp()).edit();
            sharedPrefEditor.putBoolean("upgradeForTask", true);
            // apply writes the preference asynchronously and is not part of the database
            // transaction.
            sharedPrefEditor.apply();

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

}
