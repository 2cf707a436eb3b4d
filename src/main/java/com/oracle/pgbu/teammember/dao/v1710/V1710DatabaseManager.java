/*
 * Manages the SQLite file "teammember.db" at schema version 11, building it from a list of
 * persistors that each supply their own create and delete scripts. onCreate runs every create
 * script in one transaction. A downgrade, or an upgrade from below version 10, drops and recreates
 * the whole schema, which loses stored rows. An upgrade from version 10 alters the schema in place
 * instead. clear empties data through each DAO's delete method and leaves the tables in place.
 */
package com.oracle.pgbu.teammember.dao.v1710;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.AbstractDatabaseManager;
import com.oracle.pgbu.teammember.dao.EncryptedContentValues;
import com.oracle.pgbu.teammember.dao.Persistor;
import com.oracle.pgbu.teammember.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class V1710DatabaseManager extends AbstractDatabaseManager {
   private static final String TAG = "V1710DatabaseManager";
   /**
    * Raising this number makes the platform call onUpgrade with the installed version. For
    * example, an install at 10 runs upgradeForStatusOther, and an install at 9 gets a full
    * rebuild.
    */
   private static final int DATABASE_VERSION = 11;

   public V1710DatabaseManager() {
      super(TeamMemberApplication.getAppContext(),
              "teammember.db", null, DATABASE_VERSION);
   }

   /**
    * Builds a new list on each call from the application factory. The list order is the order in
    * which create and delete scripts run. A DAO left out of this list gets no table from onCreate
    * or a rebuild.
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
      persistors.add(TeamMemberApplication.getAppFactory().getRejectionCommentsDao());

      return persistors;
   }

   /**
    * Calls each DAO's own delete in turn; clear itself opens no transaction around them. For
    * TaskLocationDAO this opens and closes a separate connection and ignores SQL errors.
    */
   @Override
   public void clear() {
      LogUtils.logMethodEntry(this.getClass());
      TeamMemberApplication.getAppFactory().getSettingDictionaryDAO().delete();
      TeamMemberApplication.getAppFactory().getTaskSummaryDAO().deleteTaskSummaries();
      TeamMemberApplication.getAppFactory().getProjectSettingDAO().delete();
      TeamMemberApplication.getAppFactory().getCodeDAO().delete();
      TeamMemberApplication.getAppFactory().getUserDefinedFieldDAO().delete();
      TeamMemberApplication.getAppFactory().getGlobalApplicationSettingDAO()
              .delete();
      TeamMemberApplication.getAppFactory().getTaskDAO().delete();
      TeamMemberApplication.getAppFactory().getResourceDAO().delete();

      TeamMemberApplication.getAppFactory().getTaskNoteDAO().delete();
      TeamMemberApplication.getAppFactory().getTaskUDFDAO().delete();
      TeamMemberApplication.getAppFactory().getTaskCodeDAO().delete();


      //Timesheet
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


      //Project page
      TeamMemberApplication.getAppFactory().getAssignTaskDAO().delete();
      TeamMemberApplication.getAppFactory().getProjectDataDAO().delete();
      TeamMemberApplication.getAppFactory().getTaskStepDAO().delete();
      TeamMemberApplication.getAppFactory().getTaskCommentDAO().delete();

      // Pending Items
      TeamMemberApplication.getAppFactory().getPendingItemDAO().delete();

      //Task Document
      TeamMemberApplication.getAppFactory().getTaskDocumentDAO().delete();

      // Task relation
      TeamMemberApplication.getAppFactory().getRelatedTaskDAO().delete();

      // Task Location
      TeamMemberApplication.getAppFactory().getTaskLocationDAO().delete();

      // Other resource assignment and rejection comments
      TeamMemberApplication.getAppFactory().getOtherResourceAssignmentDAO().delete();
      TeamMemberApplication.getAppFactory().getRejectionCommentsDao().delete();
      LogUtils.logMethodExit(this.getClass());
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      System.out.println("debug V1710DatabaseManager ");
      TeamMemberApplication.isDebugEnabled();
      List<Persistor> persistors = getPersistors();
      // First Create all tables
      db.beginTransactionNonExclusive();
      try {
         for (Persistor persistor : persistors) {
            String[] createScripts = persistor.getCreateScripts();
            for (String createScript : createScripts) {
               System.out.println("DatabaseManager ::  createScript "+createScript);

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
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      System.out.println("debug :: onUpgrade V170DatabaseManager ");

      // newVersion is not consulted. An old version of 10 gets only the in-place step, and any old
      // version above 10 gets no change here.
      if (oldVersion < 10) {
         deleteAndCreateSchema(db);
      }
      else if (oldVersion == 10)
      {
        // create other resource
         upgradeForStatusOther(db);
      }
   }

   /**
    * Any downgrade rebuilds an empty schema at this version.
    */
   @Override
   public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      deleteAndCreateSchema(db);
   }

   /**
    * Each delete script runs in its own try, so a missing table or index does not stop the
    * rebuild. Create scripts are not guarded: a failure skips setTransactionSuccessful, the whole
    * transaction is rolled back, and the exception propagates.
    */
   private void deleteAndCreateSchema(SQLiteDatabase db) {
      // lets delete and recreate this version first
      TeamMemberApplication.isDebugEnabled();
      List<Persistor> persistors = getPersistors();

      db.beginTransactionNonExclusive();
      try {
         for (Persistor persistor : persistors) {
            String[] deleteScripts = persistor.getDeleteScripts();
            for (String deleteScript : deleteScripts) {
               try {
                  db.execSQL(deleteScript);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }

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
    * In one transaction it creates the other-resource-assignment tables, adds child_object_id to
    * pending_item, and inserts a DISPLAY_RESOURCEID setting with value false into
    * mobile_app_setting. Any exception is printed and not rethrown, so the transaction is never
    * marked successful, but onUpgrade still returns normally.
    */
   private void upgradeForStatusOther(SQLiteDatabase db){
      System.out.println("upgradeForStatusOther :: ");

      String[] createScriptOrResourceAssignment = TeamMemberApplication.getAppFactory().
              getOtherResourceAssignmentDAO().getCreateScripts();

      db.beginTransactionNonExclusive();
      try {
            for (String createScript : createScriptOrResourceAssignment) {
               System.out.println("upgradeForStatusOther ::  createScript "+createScript);

               db.execSQL(createScript);
            }

         // Existing pending_item rows get NULL in the new column.
         final String ALTER_PI_TABLE = "alter table pending_item" + " add column child_object_id text";
            db.execSQL(ALTER_PI_TABLE);

            EncryptedContentValues contentValues = new EncryptedContentValues();
            contentValues.put("name", "DISPLAY_RESOURCEID");
            contentValues.put("value", Boolean.FALSE);
         // If the row breaks a constraint on mobile_app_setting, CONFLICT_ROLLBACK makes the
         // insert throw. The catch below then skips setTransactionSuccessful for the whole
         // upgrade.
         long returnValue = db.insertWithOnConflict("mobile_app_setting", null,
                 contentValues.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK);

            System.out.println("upgradeForStatusOther ::  returnValue "+returnValue);

           db.setTransactionSuccessful();

      }catch (Exception e){
         e.printStackTrace();
      }finally {
         db.endTransaction();
      }
   }
}
