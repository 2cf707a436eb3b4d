/*
 * Builds, rebuilds and empties the local SQLite schema for team-member data by walking a fixed
 * list of persistors taken from the application factory. getPersistors supplies the list. onCreate
 * runs each persistor's create scripts, while onUpgrade and onDowngrade both go through
 * deleteAndCreateSchema, which runs every delete script and then every create script. Schema work
 * runs inside one non-exclusive transaction, so a failing script rolls the whole batch back. clear
 * leaves the tables in place and calls each DAO's delete method one by one, outside any
 * transaction.
 */
package com.oracle.pgbu.teammember.dao.v1510;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.AbstractDatabaseManager;
import com.oracle.pgbu.teammember.dao.Persistor;
import com.oracle.pgbu.teammember.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class V1510DatabaseManager extends AbstractDatabaseManager {
  private static final String TAG = "V1510DatabaseManager";
  /**
   * Version handed to the superclass along with the file name "teammember.db". The version
   * callbacks below ignore the old and new numbers, so any mismatch leads to a full
   * drop-and-create.
   */
  private static final int DATABASE_VERSION = 4;

  public V1510DatabaseManager() {
    super(TeamMemberApplication.getAppContext(), "teammember.db",
      null, DATABASE_VERSION);
  }

  /**
   * Shared by both version callbacks. The list is fetched once, so the delete pass and the create
   * pass see the same persistors in the same order.
   */
  private void deleteAndCreateSchema(SQLiteDatabase database) {

    TeamMemberApplication.isDebugEnabled();

    List<Persistor> persistors = getPersistors();

    // If any execSQL throws, setTransactionSuccessful is skipped. endTransaction in the finally
    // block then rolls back every drop and create already run, and the exception propagates to the
    // caller.
    database.beginTransactionNonExclusive();
    try {

      // Every persistor's delete scripts run before any create script, so the create pass starts
      // only once all listed deletes have succeeded.
      for (Persistor persistor : persistors) {
        for (String deleteScript : persistor.getDeleteScripts()) {
          database.execSQL (deleteScript);
        }
      }

      for (Persistor persistor : persistors) {
        for (String createScript : persistor.getCreateScripts()) {
          database.execSQL (createScript);
        }
      }

      database.setTransactionSuccessful();

    } finally {
      database.endTransaction();
    }

    TeamMemberApplication.isDebugEnabled();
  }

  /**
   * Empties stored data without running any schema script, calling delete on each DAO in turn
   * (deleteTaskSummaries for task summaries). There is no transaction here, so an exception
   * part-way leaves earlier DAOs already cleared and later ones untouched. The DAO set matches
   * getPersistors, with AssignTask and ProjectData in swapped order.
   */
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
    
    LogUtils.logMethodExit(this.getClass());
  }

  /**
   * Builds a new list on every call. List position is the order in which scripts run in both
   * onCreate and deleteAndCreateSchema, and each entry supplies the script lists those methods
   * iterate.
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
    return persistors;
  }

  /**
   * Runs only create scripts, in persistor order, since a newly created database has nothing to
   * drop. It uses the same commit-or-roll-back pattern as deleteAndCreateSchema.
   */
  @Override
  public void onCreate(SQLiteDatabase database) {
    TeamMemberApplication.isDebugEnabled();

    List<Persistor> persistors = getPersistors();

    database.beginTransactionNonExclusive();
    try {
      for (Persistor persistor : persistors) {
        for (String script : persistor.getCreateScripts()) {
          database.execSQL (script);
        }
      }
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }

    TeamMemberApplication.isDebugEnabled();
  }

  /**
   * Upgrade and downgrade both disregard oldVersion and newVersion. Going from 3 to 4, or from 5
   * back to 4, takes the same path: all delete scripts, then all create scripts.
   */
  @Override
  public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    deleteAndCreateSchema(database);
  }

  /**
   * There are no migration steps keyed on oldVersion; every upgrade is a full rebuild.
   */
  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    deleteAndCreateSchema(database);
  }
}
