/*
 * Raises the teammember.db schema to version 23. The project code and project UDF DAOs are added
 * to the create-script list, and an upgrade from version 22 only sets the upgradeForTask
 * preference. onUpgrade first runs the whole inherited chain, whose version 22 step alters the
 * task table for old versions 13 to 21, then applies its own step. onCreate and onDowngrade follow
 * the parent's pattern: one transaction over every persistor's create scripts, and a hand-off to
 * deleteAndCreateSchema.
 */
package com.oracle.pgbu.teammember.dao.v2304;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.Persistor;
import com.oracle.pgbu.teammember.dao.v2207.V2207DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class V2310DatabaseManager extends V2207DatabaseManager {

    private static final String TAG = "V2310DatabaseManager";
    /**
     * Private and separate from the parent's constant; passed up the constructor chain so that the
     * helper opens at 23.
     */
    private static final int DATABASE_VERSION = 23;

    public V2310DatabaseManager() {
        // Uses the parent's four-argument constructor, so version 23 rather than 22 reaches the
        // base helper.
        super(TeamMemberApplication.getAppContext(), "teammember.db", null, DATABASE_VERSION);
    }

    public V2310DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    protected List<Persistor> getPersistors() {
        // The same 33 DAOs in the same order as the version 22 list, followed by two new ones for
        // 35 in all; onCreate runs their create scripts in this order.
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

    @Override
    public void onCreate(SQLiteDatabase db) {

        if (TeamMemberApplication.isDebugEnabled()) {
            Log.d(TAG, "DatabaseManager :: ENTER onCreate");
        }

        List<Persistor> persistors = getPersistors();

        // One transaction for the whole schema: a failing script skips setTransactionSuccessful,
        // so endTransaction rolls everything back and the exception propagates.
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
        // Any downgrade rebuilds through the inherited deleteAndCreateSchema.
        deleteAndCreateSchema(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {

        Log.d(TAG, "oldVersion " + oldVersion + " newVersion " + newVersion);

        // The parent's onUpgrade calls its own private upgradeTaskTable, not the one below,
        // because private methods are not overridden; old versions 13 to 21 therefore get the task
        // columns there before this switch runs.
        super.onUpgrade(db, oldVersion, newVersion);

        int version = oldVersion;

        // Example: oldVersion 22 fails the parent's 13-to-21 check and reaches case 22 here,
        // getting only the preference flag; oldVersion 18 gets the columns and the flag from the
        // parent and matches no case here.
        switch (version) {
            case 22:
                upgradeTaskTable(db);
                break;
        }
    }

    /**
     * Only sets upgradeForTask to true; the transaction it opens wraps no SQL statements.
     */
    private void upgradeTaskTable(SQLiteDatabase db) {
        try {
            db.beginTransactionNonExclusive();

            SharedPreferences.Editor sharedPrefEditor = PreferenceManager.getDefaultSharedPreferences(TeamMemberApplication.getApp()).edit();
            sharedPrefEditor.putBoolean("upgradeForTask", true);
            // apply commits the preference asynchronously and is independent of the database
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
