/*
 * Raises the schema to version 21 and adds primary_key and wbs_sequence_number columns to the task
 * table. onUpgrade walks the whole parent chain before its own step, so a database stored at 13 to
 * 20 gets, in one call, each step whose range covers it, oldest first. onCreate and getPersistors
 * keep the parent's behavior under this class's TAG, and onDowngrade rebuilds through
 * deleteAndCreateSchema.
 */
package com.oracle.pgbu.teammember.dao.v2106;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.Persistor;
import com.oracle.pgbu.teammember.dao.v2104.V2104DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class V2106DatabaseManager extends V2104DatabaseManager {


    private static final String TAG = "V2106DatabaseManager";
    /**
     * Unlike the parents' constants, this one is also read by onUpgrade's range check, so raising
     * it to 22 would widen this class's step to a stored version of 21.
     */
    private static final int DATABASE_VERSION = 21;


    /**
     * Passes 21 up through V2104's and V2102's four-argument constructors to the inherited helper,
     * with the database name teammember.db and no cursor factory.
     */
    public V2106DatabaseManager() {
        super(TeamMemberApplication.getAppContext(), "teammember.db", null, DATABASE_VERSION);
    }

    /**
     * @see SQLiteOpenHelper#SQLiteOpenHelper(Context, String,
     * android.database.sqlite.SQLiteDatabase.CursorFactory, int)
     */
    public V2106DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {

        super(context, name, factory, version);
    }

    /**
     * add changes to task table to handle various changes, where needed.
     *
     * @param database
     */
    private void upgradeTaskTable(SQLiteDatabase database) {
        // A throw from either ALTER is caught and printed, so onUpgrade returns normally. The
        // unmarked transaction rolls both columns back, and this step does not write the flag
        // below.
        try {
            database.beginTransactionNonExclusive();
            database.execSQL("alter table task add column primary_key text");
            database.execSQL("alter table task add column wbs_sequence_number text");

            SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(TeamMemberApplication.getApp()).edit();
            // V2102 and V2104 write the same key, so an upgrade from 18 writes it three times,
            // each time as true.
            editor.putBoolean("upgradeForTask", true);
            editor.apply();
            database.setTransactionSuccessful();
        } catch (Exception e) {

            /**
             * simply blanket catch exception and dump it to stack trace
             */
            e.printStackTrace();

        } finally {
            database.endTransaction();
        }
    }
    @Override
    protected List<Persistor> getPersistors() {
        // Identical to V2104's list. onCreate below takes only this list, so a persistor left out
        // here gets no tables on a fresh install at version 21.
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

        /**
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
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        if (TeamMemberApplication.isDebugEnabled())
            Log.i(TAG, "creating new database..");

        List<Persistor> persistors = getPersistors();
        // Each persistor may return several scripts, and they run in list order. One throw ends
        // the transaction unmarked, undoes every table, and leaves onCreate with the exception.
        sqLiteDatabase.beginTransactionNonExclusive();

        try {

            for (Persistor persistor : persistors) {
                for (String createScript : persistor.getCreateScripts()) {
                    Log.i(TAG, "DatabaseManager ::  createScript " + createScript);
                    sqLiteDatabase.execSQL(createScript);
                }
            }

            sqLiteDatabase.setTransactionSuccessful();

        } finally {
            sqLiteDatabase.endTransaction();
        }

        if (TeamMemberApplication.isDebugEnabled())
            Log.i(TAG, "All tables created");
    }

    /**
     * Runs for any stored version above 21, for example 22, in place of every onUpgrade step.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /**
         * delete and recreate all tables
         */
        deleteAndCreateSchema(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "oldVersion " + oldVersion + " newVersion " + newVersion);

        // For example, with 20 stored and helper 21, V2102's check (13 to 18) and V2104's (13 to
        // 19) both fail, so only primary_key and wbs_sequence_number are added. A database stored
        // at 13 instead gets all nine task columns, V2102's five first, then V2104's two, then
        // these two.
        super.onUpgrade(db, oldVersion, newVersion);

        // Matches any database stored at version 13 to 20; newer ones already have these
        // columns, and below 13 the rebuilt schema has them too.
        if (oldVersion >= 13 && oldVersion < DATABASE_VERSION) {
            upgradeTaskTable(db);
        }

    }
}
