/*
 * Creates, migrates and wipes the app's local SQLite database, which stands at schema version 14.
 * A single list of persistors, each supplying its own create and drop scripts, drives three paths:
 * creating a new schema, rebuilding it on a downgrade, and rebuilding it on an upgrade from a
 * version below 13. An upgrade from exactly version 13 instead alters existing tables in place.
 * Each group of new columns gets its own transaction and its own shared-preference flag, and the
 * rejection comments tables are created last. clear() empties data through the same DAOs taken
 * from the application factory.
 */
package com.oracle.pgbu.teammember.dao.v1910;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.AbstractDatabaseManager;
import com.oracle.pgbu.teammember.dao.Persistor;
import com.oracle.pgbu.teammember.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class V1910DatabaseManager extends AbstractDatabaseManager {
    private static final String TAG = "V1910DatabaseManager";
    /**
     * The no-argument constructor passes this version to the helper base. A database stored at a
     * lower version is routed to onUpgrade, and one stored at a higher version to onDowngrade.
     */
    private static final int DATABASE_VERSION = 14;

    /**
     * Uses the application-wide context and the fixed file name teammember.db, so every instance
     * built this way opens the same database at DATABASE_VERSION.
     */
    public V1910DatabaseManager() {
        super(TeamMemberApplication.getAppContext(), "teammember.db", null, DATABASE_VERSION);
    }

    /**
     * Lets the caller choose the file, cursor factory and version. Whatever version is passed,
     * onUpgrade only recognises old versions below 13 and exactly 13.
     */
    public V1910DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Calls delete on each DAO rather than running drop scripts. There is no enclosing transaction
     * here, so an exception partway leaves the earlier DAOs cleared and the later ones untouched.
     * The DAOs listed match those in getPersistors, so a DAO added there needs a matching call
     * here.
     */
    @Override
    public void clear() {
        LogUtils.logMethodEntry(getClass());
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
        TeamMemberApplication.getAppFactory().getOtherResourceAssignmentDAO().delete();
        TeamMemberApplication.getAppFactory().getRejectionCommentsDao().delete();
        LogUtils.logMethodExit(getClass());
    }

    /**
     * Rebuilds the whole schema in one transaction. Every persistor's drop scripts run first, then
     * every create script, so no freshly created table can be removed by a later drop. A drop that
     * throws, for example on a table that does not exist yet, is printed and skipped. A create
     * that throws leaves the loops, the transaction ends unmarked and the exception reaches the
     * caller. All stored rows are lost either way.
     */
    protected void deleteAndCreateSchema(SQLiteDatabase db) {
        TeamMemberApplication.isDebugEnabled();
        List<Persistor> daos = getPersistors();

        db.beginTransactionNonExclusive();
        try {
            for (Persistor dao : daos) {
                for (String deleteScript : dao.getDeleteScripts()) {
                    try {
                        db.execSQL(deleteScript);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Create scripts run in getPersistors order and are not wrapped in a try, so the first
            // failure stops the rebuild.
            for (Persistor dao : daos) {
                for (String createScript : dao.getCreateScripts()) {
                    db.execSQL(createScript);
                }
            }
            // Reached only when every create script has run, so endTransaction in the finally
            // block commits only a complete schema.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        TeamMemberApplication.isDebugEnabled();
    }

    /**
     * Builds a new list on each call, holding every DAO whose tables this manager owns, in the
     * order their scripts run. onCreate and deleteAndCreateSchema both rely on it, so a new table
     * is only created or rebuilt once its DAO is added here.
     */
    protected List<Persistor> getPersistors() {
        List<Persistor> daos = new ArrayList<>();

        daos.add(TeamMemberApplication.getAppFactory().getSettingDictionaryDAO());
        daos.add(TeamMemberApplication.getAppFactory().getTaskSummaryDAO());
        daos.add(TeamMemberApplication.getAppFactory().getProjectSettingDAO());
        daos.add(TeamMemberApplication.getAppFactory().getCodeDAO());
        daos.add(TeamMemberApplication.getAppFactory().getUserDefinedFieldDAO());
        daos.add(TeamMemberApplication.getAppFactory().getGlobalApplicationSettingDAO());
        daos.add(TeamMemberApplication.getAppFactory().getTaskDAO());
        daos.add(TeamMemberApplication.getAppFactory().getResourceDAO());
        daos.add(TeamMemberApplication.getAppFactory().getTaskNoteDAO());
        daos.add(TeamMemberApplication.getAppFactory().getTaskUDFDAO());
        daos.add(TeamMemberApplication.getAppFactory().getTaskCodeDAO());
        daos.add(TeamMemberApplication.getAppFactory().getTimesheetPeriodDAO());
        daos.add(TeamMemberApplication.getAppFactory().getTimesheetDAO());
        daos.add(TeamMemberApplication.getAppFactory().getTSAssignmentDAO());
        daos.add(TeamMemberApplication.getAppFactory().getTSResourceHoursDAO());
        daos.add(TeamMemberApplication.getAppFactory().getTSNonWorksDAO());
        daos.add(TeamMemberApplication.getAppFactory().getTSExistingAssignmentDAO());
        daos.add(TeamMemberApplication.getAppFactory().getTSAllNonWorksDAO());
        daos.add(TeamMemberApplication.getAppFactory().getTSGlobalApplicationSettingDAO());
        daos.add(TeamMemberApplication.getAppFactory().getTSProjectSettingsDAO());
        daos.add(TeamMemberApplication.getAppFactory().getTSResourceSettingsDAO());
        daos.add(TeamMemberApplication.getAppFactory().getProjectDataDAO());
        daos.add(TeamMemberApplication.getAppFactory().getAssignTaskDAO());
        daos.add(TeamMemberApplication.getAppFactory().getTaskStepDAO());
        daos.add(TeamMemberApplication.getAppFactory().getTaskCommentDAO());
        daos.add(TeamMemberApplication.getAppFactory().getPendingItemDAO());
        daos.add(TeamMemberApplication.getAppFactory().getTaskDocumentDAO());
        daos.add(TeamMemberApplication.getAppFactory().getRelatedTaskDAO());
        daos.add(TeamMemberApplication.getAppFactory().getTaskLocationDAO());
        daos.add(TeamMemberApplication.getAppFactory().getOtherResourceAssignmentDAO());
        daos.add(TeamMemberApplication.getAppFactory().getRejectionCommentsDao());
        return daos;
    }

    /**
     * Holds only the rejection comments DAO. The upgrade from 13 runs just these create scripts,
     * so those tables appear without rebuilding the rest.
     */
    protected List<Persistor> getRejectedPersistors() {
        List<Persistor> daos = new ArrayList<>();
        daos.add(TeamMemberApplication.getAppFactory().getRejectionCommentsDao());
        return daos;
    }

    /**
     * Runs for a database with no stored version. It executes every persistor's create scripts in
     * list order inside one transaction, with no drop step. Any failing script leaves the
     * transaction unmarked and the exception propagates.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("debug onCreate V1860DatabaseManager ");
        TeamMemberApplication.isDebugEnabled();
        List<Persistor> daos = getPersistors();

        db.beginTransactionNonExclusive();
        try {
            for (final Persistor dao : daos) {
                for (final String createScript : dao.getCreateScripts()) {
                    System.out.println("DatabaseManager ::  createScript " + createScript);
                    db.execSQL(createScript);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        TeamMemberApplication.isDebugEnabled();
    }

    /**
     * A stored version newer than the requested one, for example 15 opened at 14, has no migration
     * path here. The whole schema is dropped and recreated, and its data is discarded.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        deleteAndCreateSchema(db);
    }

    /**
     * Picks a path from the stored version. For example, 12 takes the full rebuild and loses data,
     * while 13 keeps its rows, gains new columns and then gets the rejection comments tables. Any
     * old version above 13 matches neither branch and leaves the schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("debug :: onUpgrade V1910DatabaseManager ");
        if (oldVersion < 13) {// Databases older than v13 are dropped and recreated.
            deleteAndCreateSchema(db);
        } else {
            if (oldVersion == 13) {
                // Each step opens and ends its own transaction and catches its own exceptions, so
                // a failing step does not stop the steps after it.
                upgradeForTaskCodes(db);
                upgradeForTaskUdfs(db);
                upgradeForTaskSteps(db);
                upgradeForTask(db);
                upgradeForPendingItems(db);
                upgradeForTaskComment(db);
                // Runs after the alters in a separate transaction. Unlike the alter steps, a
                // failing create script here is not caught and propagates out of onUpgrade.
                List<Persistor> daos = getRejectedPersistors();
                db.beginTransactionNonExclusive();
                try {
                    for (final Persistor dao : daos) {
                        for (final String createScript : dao.getCreateScripts()) {
                            System.out.println("DatabaseManager ::  createScript " + createScript);
                            db.execSQL(createScript);
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Adds resubmit_comment to pending_item. Like the other upgrade steps, it sets a preference
     * flag named after the method only once the ALTER has succeeded. On any exception it prints
     * the error and ends the transaction without marking it successful.
     */
    private void upgradeForPendingItems(SQLiteDatabase db) {
        try {
            System.out.println("upgradeForPendingItems :: ");
            db.beginTransactionNonExclusive();
            db.execSQL("alter table pending_item add column resubmit_comment text");
            // The flag goes to the application's default shared preferences, outside the database
            // transaction; apply() saves it asynchronously.
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TeamMemberApplication.getApp());
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("upgradeForPendingItems", true);
            editor.apply();
            // Skipped when anything above throws, so endTransaction in the finally block then does
            // not commit this step.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds five columns to task in one transaction. If any ALTER throws, for example because the
     * column already exists, the remaining ALTERs and the upgradeForTask flag are skipped.
     */
    private void upgradeForTask(SQLiteDatabase db) {
        try {
            System.out.println("upgradeForTask :: ");
            db.beginTransactionNonExclusive();
            db.execSQL("alter table task add column task_review_status text");
            db.execSQL("alter table task add column task_Transaction_id text");
            db.execSQL("alter table task add column resubmit_comment text");
            db.execSQL("alter table task add column is_rejected BOOLEAN");
            db.execSQL("alter table task add column resource_object_id text");
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TeamMemberApplication.getApp());
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("upgradeForTask", true);
            editor.apply();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds the review-status and transaction-id columns to task_code. A failure on the first ALTER
     * also skips the second and leaves the upgradeForTaskCodes flag unset.
     */
    private void upgradeForTaskCodes(SQLiteDatabase db) {
        try {
            System.out.println("upgradeForTaskCodes :: ");
            db.beginTransactionNonExclusive();
            db.execSQL("alter table task_code add column code_review_status text");
            db.execSQL("alter table task_code add column code_transaction_id text");
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TeamMemberApplication.getApp());
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("upgradeForTaskCodes", true);
            editor.apply();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds rejected_comment_text to task_comment and sets the upgradeForTaskComment flag only
     * after that ALTER succeeds.
     */
    private void upgradeForTaskComment(SQLiteDatabase db) {
        try {
            System.out.println("upgradeForTaskComment :: ");
            db.beginTransactionNonExclusive();
            db.execSQL("alter table task_comment add column rejected_comment_text text");
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TeamMemberApplication.getApp());
            final SharedPreferences.Editor editor = sharedPreferences.edit();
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
     * Adds the review-status and transaction-id columns to task_step, with the same all-or-nothing
     * handling and a flag named upgradeForTaskSteps.
     */
    private void upgradeForTaskSteps(SQLiteDatabase db) {
        try {
            System.out.println("upgradeForTaskSteps :: ");
            db.beginTransactionNonExclusive();
            db.execSQL("alter table task_step add column step_review_status text");
            db.execSQL("alter table task_step add column step_transaction_id text");
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TeamMemberApplication.getApp());
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("upgradeForTaskSteps", true);
            editor.apply();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds the review-status and transaction-id columns to task_udf. Any exception is printed, and
     * onUpgrade carries on with the next step.
     */
    private void upgradeForTaskUdfs(SQLiteDatabase db) {
        try {
            System.out.println("upgradeForTaskUdfs :: ");
            db.beginTransactionNonExclusive();
            db.execSQL("alter table task_udf add column udf_review_status text");
            db.execSQL("alter table task_udf add column udf_transaction_id text");
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TeamMemberApplication.getApp());
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("upgradeForTaskUdfs", true);
            editor.apply();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
