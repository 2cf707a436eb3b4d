/*
 * Manages the schema of the app database "teammember.db" at version 13. It creates every table on
 * first open, migrates version 10 to 12 files step by step, and rebuilds the whole schema for
 * anything older or for a downgrade. getPersistors supplies the ordered DAO list whose create and
 * delete scripts onCreate and deleteAndCreateSchema run inside one transaction. Each upgrade step
 * opens its own transaction, and three of them also set a boolean flag in the default shared
 * preferences once their SQL has run. clear empties the tables through the DAOs and leaves the
 * schema alone.
 */
package com.oracle.pgbu.teammember.dao.v1860;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.AbstractDatabaseManager;
import com.oracle.pgbu.teammember.dao.EncryptedContentValues;
import com.oracle.pgbu.teammember.dao.Persistor;
import com.oracle.pgbu.teammember.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class V1860DatabaseManager extends AbstractDatabaseManager {

    private static final String TAG ="V18600DatabaseManager";

    /**
     * Passed to the superclass constructor as the schema version. onUpgrade's branches are written
     * for old versions 10 through 12, so raising this number needs a new branch there.
     */
    private static final int DATABASE_VERSION = 13;
    public V1860DatabaseManager()
    {
        // Takes the application context from TeamMemberApplication, so callers construct the
        // manager without supplying one.
        super(TeamMemberApplication.getAppContext(), "teammember.db", null, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("debug :: onUpgrade V1860DatabaseManager ");
        // Steps chain from the starting version up to the current one. Files older than 10 lose
        // all data.
        if(oldVersion < 10) {
            deleteAndCreateSchema(db);
            return;
        }
        // Only a version-10 file gets the other-resource-assignment scripts, the pending_item
        // column and the DISPLAY_RESOURCEID row; files at 11 or 12 skip this step.
        if(oldVersion == 10) {
            upgradeForStatusOther(db);
        }
        // Deliberately not an else-if, so a version-10 file falls through from the step above into
        // this one.
        if(oldVersion <= 11) {
            upgradeForResourceFilterAndMeasureAbbreviation(db);
        }
        // Each step catches its own exceptions and rolls back only its own transaction. A failure
        // in upgradeForDates is therefore printed, and upgradeForTaskCodes still runs.
        if(oldVersion <= 12) {
            upgradeForDates(db);
            upgradeForTaskCodes(db);
        }

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        deleteAndCreateSchema(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("debug onCreate V1860DatabaseManager ");
        TeamMemberApplication.isDebugEnabled();

        List<Persistor> persistors = getPersistors();
        db.beginTransactionNonExclusive();
        try {
            for (Persistor persistor : persistors) {
                String[] createScripts = persistor.getCreateScripts();

                for (String createScript : createScripts) {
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
     * Drops and recreates every persistor's tables in one transaction. Used both for files older
     * than version 10 and for downgrades.
     */
    private void deleteAndCreateSchema(SQLiteDatabase db) {
        TeamMemberApplication.isDebugEnabled();

        List<Persistor> persistors = getPersistors();
        db.beginTransactionNonExclusive();
        try {
            for (Persistor persistor : persistors) {
                String[] deleteScripts = persistor.getDeleteScripts();
                for (String deleteScript : deleteScripts) {
                    // Each delete script is caught on its own, so a table that doesn't exist yet
                    // doesn't stop the rebuild.
                    try {
                        db.execSQL(deleteScript);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Creates start only after all deletes have finished. A failing create is not caught,
            // so it rolls back the deletes too and the old tables stay in place.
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

    /**
     * Runs the other-resource-assignment DAO's create scripts, adds child_object_id to
     * pending_item, and inserts a DISPLAY_RESOURCEID setting whose value is false.
     */
    private void upgradeForStatusOther(SQLiteDatabase db) {
        System.out.println("upgradeForStatusOther :: ");
        String[] createScripts = TeamMemberApplication.getAppFactory().getOtherResourceAssignmentDAO().getCreateScripts();
        db.beginTransactionNonExclusive();
        try {
            for (String createScript : createScripts) {
                System.out.println("upgradeForStatusOther ::  createScript " + createScript);
                db.execSQL(createScript);
            }
            db.execSQL("alter table pending_item add column child_object_id text");

            EncryptedContentValues encryptedContentValues = new EncryptedContentValues();
            encryptedContentValues.put("name","DISPLAY_RESOURCEID");
            boolean displayResId=false;
            encryptedContentValues.put("value",displayResId);
            // The insert goes through EncryptedContentValues, in the same way as the
            // PRIMARY_RESOURCE row in the next step. The returned row id is only printed.
            long returnValue = db.insertWithOnConflict("mobile_app_setting", null, encryptedContentValues.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK);
            System.out.println("upgradeForStatusOther ::  returnValue " + returnValue);
            db.setTransactionSuccessful();
        } catch(Exception e) {
        e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Adds primary_resource_name and primary_resource_id to task, unitOfMeasureAbbreviation to
     * other_resource_assignment and a PRIMARY_RESOURCE column to mobile_app_setting. It then
     * inserts a PRIMARY_RESOURCE setting row whose value is an empty string.
     */
    private void upgradeForResourceFilterAndMeasureAbbreviation(SQLiteDatabase db)
    {
        System.out.println("upgradeForResourceFilter :: ");
        db.beginTransactionNonExclusive();
        try {
            db.execSQL("alter table task add column primary_resource_name text");
            db.execSQL("alter table task add column primary_resource_id text");
            db.execSQL("alter table other_resource_assignment add column unitOfMeasureAbbreviation text");
            db.execSQL("alter table mobile_app_setting add column PRIMARY_RESOURCE text");

            EncryptedContentValues encryptedContentValues = new EncryptedContentValues();
            encryptedContentValues.put("name","PRIMARY_RESOURCE");
            encryptedContentValues.put("value","");
            long returnValue = db.insertWithOnConflict("mobile_app_setting", null, encryptedContentValues.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK);

            System.out.println("upgradeForResourceFilter :: " + " returnValue " + returnValue);
            db.setTransactionSuccessful();

            // The flag is written after setTransactionSuccessful but before endTransaction
            // commits. It is reached only if every statement above succeeded.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TeamMemberApplication.getApp());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("upgradeForResourceFilter", true);
            editor.apply();

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds work_hours_map and holiday_exception_list to task and records the upgradeForDates flag.
     * Failures are handled in the same way as in the other steps.
     */
    private void upgradeForDates(SQLiteDatabase db)
    {
        try {
            System.out.println("upgradeForDates :: ");
            db.beginTransactionNonExclusive();
            db.execSQL("alter table task add column work_hours_map text");
            db.execSQL("alter table task add column holiday_exception_list text");

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TeamMemberApplication.getApp());
            SharedPreferences.Editor editor = sharedPref.edit();
            // Here the flag is written before setTransactionSuccessful, but only after both ALTER
            // statements have succeeded.
            editor.putBoolean("upgradeForDates", true);
            editor.apply();

            db.setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Adds codename, codeval and codedesc columns to task_code and records the upgradeForTaskCodes
     * flag once all three ALTER statements succeed.
     */
    private void upgradeForTaskCodes(SQLiteDatabase db)
    {
        try {
            System.out.println("upgradeForTaskCodes :: ");
            db.beginTransactionNonExclusive();
            db.execSQL("alter table task_code add column codename text");
            db.execSQL("alter table task_code add column codeval text");
            db.execSQL("alter table task_code add column codedesc text");

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TeamMemberApplication.getApp());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("upgradeForTaskCodes", true);
            editor.apply();

            db.setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void clear() {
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
        TeamMemberApplication.getAppFactory().getOtherResourceAssignmentDAO().delete();
        LogUtils.logMethodExit(this.getClass());
    }

    /**
     * Builds a new list from the app factory on every call. The order sets the sequence of both
     * delete and create scripts. A new DAO has to be added here and in clear, and existing files
     * need an upgrade step, because onUpgrade does not read this list.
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
        persistors.add(TeamMemberApplication.getAppFactory().getOtherResourceAssignmentDAO());
        return persistors;
    }
}
