/*
 * Version-16 database manager that builds on V2060DatabaseManager. onCreate builds the full schema
 * from getPersistors in one transaction without calling the parent's onCreate. onUpgrade lets the
 * V2060 chain run first. Then, for starting versions 13 through 15, it adds a delete_flag column
 * to task_comment and creates the two step user defined field tables from getStepUDFPersistors, in
 * two separate transactions. A downgrade rebuilds the schema through deleteAndCreateSchema.
 */
package com.oracle.pgbu.teammember.dao.v2080;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.Persistor;
import com.oracle.pgbu.teammember.dao.v2060.V2060DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class V2080DatabaseManager extends V2060DatabaseManager {

    private static final String TAG = "V2080DatabaseManager";

    /**
     * Reaches V2060DatabaseManager through its four-arg constructor, which overrides that class's
     * own version 15.
     */
    private static final int DATABASE_VERSION = 16;

    public V2080DatabaseManager() {
        super(TeamMemberApplication.getAppContext(), "teammember.db", null, DATABASE_VERSION);
    }

    public V2080DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                int version) {
        super(context, name, factory, version);
    }

    /**
     * delete_flag is added without a default, so existing comments read NULL. An ALTER failure is
     * printed, rolled back and swallowed, and the upgradeForTaskComment flag is then not written.
     */
    private void upgradeForTaskComment(SQLiteDatabase db) {
        try {
            db.beginTransactionNonExclusive();
            db.execSQL("alter table task_comment add column delete_flag boolean");

            SharedPreferences defaultSharedPrefs = PreferenceManager.
                    getDefaultSharedPreferences(TeamMemberApplication.getApp());
            SharedPreferences.Editor editor = defaultSharedPrefs.edit();
            editor.putBoolean("upgradeForTaskComment", true);
            editor.apply();

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Holds the same DAOs in the same order as the version-18 manager's list, and that order is
     * the order in which onCreate runs create scripts. The upgrade creates only the tables of the
     * last two entries, through getStepUDFPersistors. Any other DAO added here is therefore
     * created by onCreate alone unless onUpgrade is changed too.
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
        persistors.add(TeamMemberApplication.getAppFactory()
                .getTSExistingAssignmentDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTSAllNonWorksDAO());
        persistors.add(TeamMemberApplication.getAppFactory()
                .getTSGlobalApplicationSettingDAO());
        persistors.add(TeamMemberApplication.getAppFactory()
                .getTSProjectSettingsDAO());
        persistors.add(TeamMemberApplication.getAppFactory()
                .getTSResourceSettingsDAO());

        persistors.add(TeamMemberApplication.getAppFactory().getProjectDataDAO());

        // Task dependent schemas
        persistors.add(TeamMemberApplication.getAppFactory().getAssignTaskDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTaskStepDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTaskCommentDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getPendingItemDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTaskDocumentDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getRelatedTaskDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getTaskLocationDAO());
        persistors.add(TeamMemberApplication.getAppFactory()
                .getOtherResourceAssignmentDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getRejectionCommentsDao());
        persistors.add(TeamMemberApplication.getAppFactory()
                .getStepUserDefinedFieldDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getStepUDFDAO());

        return persistors;
    }

    /**
     * Holds only the two step user defined field DAOs, in the same order as at the end of
     * getPersistors; onUpgrade runs just their create scripts.
     */
    protected List<Persistor> getStepUDFPersistors() {
        List<Persistor> persistors = new ArrayList<>();
        persistors.add(TeamMemberApplication.getAppFactory()
                .getStepUserDefinedFieldDAO());
        persistors.add(TeamMemberApplication.getAppFactory().getStepUDFDAO());

        return persistors;
    }

    /**
     * Does not call super.onCreate, so V2060's onCreate and its debug print never run. Any failing
     * script rolls back every table in the shared transaction, and the exception propagates.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        TeamMemberApplication.isDebugEnabled();
        List<Persistor> persistors = getPersistors();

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
        deleteAndCreateSchema(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // For oldVersion 14, the inherited steps run first, including V2060's two total_float
        // columns; then the switch maps 14 to 15 and runs the step below.
        super.onUpgrade(db, oldVersion, newVersion);

        // Versions 13 to 15 run this step, so a database already at 16 never reruns these create
        // scripts. Below 13 the whole current schema was rebuilt, tables included.
        switch (oldVersion >= 13 && oldVersion <= 15 ? 15 : oldVersion) {
            case 15: {
                // Runs in its own transaction and swallows its own failure, so the table creation
                // below still runs when the column could not be added.
                upgradeForTaskComment(db);

                List<Persistor> persistors = getStepUDFPersistors();

                // Unlike the column step, there is no catch here. A failing create script rolls
                // back both step tables, and the exception leaves onUpgrade after the delete_flag
                // column has already been committed.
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
                break;
            }

            default: {
                break;
            }

        }
    }

}
