/*
 * Creates and upgrades the local teammember.db schema at version 18. getPersistors lists the DAOs
 * whose create scripts make up the schema, and onCreate runs every script of every listed DAO, in
 * list order, inside one transaction. onUpgrade first lets the inherited upgrade chain run. For
 * databases starting at version 13 through 17 it then adds three boolean columns to the task table
 * and sets a shared-preference flag. onDowngrade throws the schema away and rebuilds it through
 * the inherited deleteAndCreateSchema.
 */
package com.oracle.pgbu.teammember.dao.v2012;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.Persistor;
import com.oracle.pgbu.teammember.dao.v2010.V2010DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class V2012DatabaseManager extends V2010DatabaseManager {

    private static final String TAG = "V2012DatabaseManager";

    /**
     * Version the no-arg constructor passes to the parent; onUpgrade treats 17 as the newest
     * starting version that still lacks the task columns added here.
     */
    private static final int DATABASE_VERSION = 18;

    /**
     * Passes the application context, the fixed file name teammember.db, no cursor factory and
     * DATABASE_VERSION to the parent.
     */
    public V2012DatabaseManager() {
        super(TeamMemberApplication.getAppContext(), "teammember.db", null, DATABASE_VERSION);
    }

    /**
     * Passes every argument to the parent unchanged; DATABASE_VERSION is not used on this path.
     */
    public V2012DatabaseManager(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Builds a new list on each call, and its order is the order in which onCreate runs the create
     * scripts. The task DAO is added before the persistors grouped under task dependent schemas,
     * so keep any new task dependent DAO after getTaskDAO.
     */
    @Override
    protected List<Persistor> getPersistors() {
        List<Persistor> persistors = new ArrayList<>();

        // Non task dependent persistors
        persistors
                .add(TeamMemberApplication.getAppFactory().getSettingDictionaryDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTaskSummaryDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getProjectSettingDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getCodeDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getUserDefinedFieldDAO());
        persistors.add(TeamMemberApplication.getAppFactory()
                .getGlobalApplicationSettingDAO());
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
        persistors.add(TeamMemberApplication.getAppFactory()
                .getTSGlobalApplicationSettingDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTSProjectSettingsDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTSResourceSettingsDAO());

        persistors.add(TeamMemberApplication.getAppFactory().getProjectDataDAO());

        // Task dependent schemas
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
        TeamMemberApplication.isDebugEnabled();
        List<Persistor> persistors = getPersistors();

        // All create scripts share one transaction. If any execSQL throws,
        // setTransactionSuccessful is skipped, endTransaction rolls back every table made so far,
        // and the exception leaves onCreate because there is no catch.
        db.beginTransactionNonExclusive();
        try {
            for (Persistor persistor : persistors) {
                String[] createScripts = persistor.getCreateScripts();
                for (String createScript : createScripts) {
                    db.execSQL(createScript);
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
        // Any downgrade discards stored data instead of migrating it, by rebuilding the schema
        // through deleteAndCreateSchema.
        deleteAndCreateSchema(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The parent's steps run first, so the older upgrades are already applied when the switch
        // below runs.
        super.onUpgrade(db, oldVersion, newVersion);

        // Every starting version from 13 up to 17 takes the version-17 step; it is the only step
        // this class adds. Below 13 the rebuilt schema already has the columns.
        switch (oldVersion >= 13 && oldVersion <= 17 ? 17 : oldVersion) {

            // For example, oldVersion 15 maps to 17 and runs upgradeTaskTable; oldVersion 18 or 12
            // falls to default and does nothing here.
            case 17: {
                upgradeTaskTable(db);
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Adds the three task columns as NOT NULL with DEFAULT FALSE, so existing rows read false. All
     * three ALTERs share one transaction, and the preference flag is written only after all three
     * succeed.
     */
    private void upgradeTaskTable(SQLiteDatabase db) {
        try {
            db.beginTransactionNonExclusive();
            db.execSQL("ALTER TABLE task ADD can_uncheck_start_date boolean NOT NULL DEFAULT FALSE");
            db.execSQL("ALTER TABLE task ADD started_checkbox boolean NOT NULL DEFAULT FALSE");
            db.execSQL("ALTER TABLE task ADD has_actual_start_date boolean NOT NULL DEFAULT FALSE");

            SharedPreferences defaultSharedPrefs = PreferenceManager.
                    getDefaultSharedPreferences(TeamMemberApplication.getApp());
            SharedPreferences.Editor editor = defaultSharedPrefs.edit();
            // The flag goes to the default shared preferences through apply, which is not part of
            // the database transaction and is not undone if that transaction rolls back.
            editor.putBoolean("upgradeForTask", true);
            editor.apply();

            db.setTransactionSuccessful();
        } catch (Exception e) {
            // A failure is only printed: endTransaction then rolls back whichever columns were
            // already added, and the exception does not reach onUpgrade.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
