/*
 * Creates and rebuilds the local SQLite schema for team-member data, and empties its stored rows,
 * using an ordered list of persistors from the application factory. onCreate runs only create
 * scripts. onUpgrade and onDowngrade delegate to deleteAndCreateSchema, which runs all delete
 * scripts and then all create scripts. Each schema pass happens in a single non-exclusive
 * transaction that commits only if every script succeeds. clear instead calls a delete method on
 * each DAO in sequence, with no transaction around the calls.
 */
package com.oracle.pgbu.teammember.dao.v1520;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.AbstractDatabaseManager;
import com.oracle.pgbu.teammember.dao.Persistor;
import com.oracle.pgbu.teammember.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class V1520DatabaseManager extends AbstractDatabaseManager {
  private static final String TAG = "V1520DatabaseManager";
  /**
   * Passed to the superclass with the file name "teammember.db". Neither version callback looks at
   * the old or new number, so any difference triggers the same full rebuild.
   */
  private static final int DATABASE_VERSION = 6;

  public V1520DatabaseManager() {
    super( TeamMemberApplication.getAppContext(), "teammember.db",
      null, DATABASE_VERSION );
  }

  /**
   * Used for both upgrade and downgrade. Fetching the list once keeps the two passes over the same
   * persistors in the same order.
   */
  private void deleteAndCreateSchema( final SQLiteDatabase database ) {

    TeamMemberApplication.isDebugEnabled();

    List<Persistor> persistors = getPersistors();

    // A throw from any execSQL skips setTransactionSuccessful, so endTransaction in the finally
    // block undoes every statement already run. The exception still reaches the caller.
    database.beginTransactionNonExclusive();
    try {

      // The delete pass finishes for every persistor before the create pass begins for any.
      for ( Persistor persistor : persistors ) {
        for ( String deleteScript : persistor.getDeleteScripts() ) {
          database.execSQL( deleteScript );
        }
      }

      for ( Persistor persistor : persistors ) {
        for ( String createScript : persistor.getCreateScripts() ) {
          database.execSQL( createScript );
        }
      }

      database.setTransactionSuccessful();

    }
    finally {
      database.endTransaction();
    }

    TeamMemberApplication.isDebugEnabled();
  }

  /**
   * Calls delete on each DAO in turn (deleteTaskSummaries for the task-summary DAO) and runs no
   * schema scripts. Without a surrounding transaction, a failure part-way keeps the deletions
   * already done and skips the rest. The DAOs are those in getPersistors, except that AssignTask
   * comes before ProjectData here.
   */
  @Override
  public void clear() {

    LogUtils.logMethodEntry( this.getClass() );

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

    LogUtils.logMethodExit( this.getClass() );
  }

  /**
   * Returns a new list on each call, filled from the application factory. The order here is the
   * order in which onCreate and deleteAndCreateSchema run each persistor's scripts.
   */
  protected List<Persistor> getPersistors() {

    List<Persistor> persistors = new ArrayList<Persistor>();

    persistors.add( TeamMemberApplication.getAppFactory().getSettingDictionaryDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getTaskSummaryDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getProjectSettingDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getCodeDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getUserDefinedFieldDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getGlobalApplicationSettingDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getTaskDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getResourceDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getTaskNoteDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getTaskUDFDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getTaskCodeDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getTimesheetPeriodDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getTimesheetDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getTSAssignmentDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getTSResourceHoursDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getTSNonWorksDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getTSExistingAssignmentDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getTSAllNonWorksDAO() );

    persistors.add( TeamMemberApplication.getAppFactory().getTSGlobalApplicationSettingDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getTSProjectSettingsDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getTSResourceSettingsDAO() );

    persistors.add( TeamMemberApplication.getAppFactory().getProjectDataDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getAssignTaskDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getTaskStepDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getTaskCommentDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getPendingItemDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getTaskDocumentDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getRelatedTaskDAO() );
    persistors.add( TeamMemberApplication.getAppFactory().getTaskLocationDAO() );
    return persistors;
  }

  /**
   * A newly created database has nothing to drop, so only create scripts run, in persistor order
   * and inside one transaction.
   */
  @Override
  public void onCreate( final SQLiteDatabase database ) {
    TeamMemberApplication.isDebugEnabled();

    List<Persistor> persistors = getPersistors();

    database.beginTransactionNonExclusive();
    try {
      for ( Persistor persistor : persistors ) {
        for ( String script : persistor.getCreateScripts() ) {
          database.execSQL( script );
        }
      }
      database.setTransactionSuccessful();
    }
    finally {
      database.endTransaction();
    }

    TeamMemberApplication.isDebugEnabled();
  }

  /**
   * oldVersion and newVersion are unused. Moving from 7 down to 6 is handled exactly like moving
   * from 5 up to 6.
   */
  @Override
  public void onDowngrade( final SQLiteDatabase database, final int oldVersion, final int newVersion ) {
    deleteAndCreateSchema( database );
  }

  /**
   * Every upgrade is a full rebuild; there is no per-version migration path.
   */
  @Override
  public void onUpgrade( final SQLiteDatabase database, final int oldVersion, final int newVersion ) {
    deleteAndCreateSchema( database );
  }

}
