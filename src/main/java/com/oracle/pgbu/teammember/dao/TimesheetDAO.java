package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.TSApplicationSettings;
import com.oracle.pgbu.teammember.model.TSAssignment;
import com.oracle.pgbu.teammember.model.TSNonWorks;
import com.oracle.pgbu.teammember.model.TSProjectSettings;
import com.oracle.pgbu.teammember.model.TSResourceSettings;
import com.oracle.pgbu.teammember.model.Timesheet;
import com.oracle.pgbu.teammember.model.TimesheetData;
import com.oracle.pgbu.teammember.model.TimesheetPeriod;
import com.oracle.pgbu.teammember.model.TimesheetSettings;
import com.oracle.pgbu.teammember.utils.TimesheetStatusEnum;

import java.text.ParseException;
import java.util.List;

/**
 * DAO used for getting and saving a complete Timesheet information. Related
 * information such as assignments, non-works and settings is delegated to
 * their respective DAOs.
 * 
 */
public class TimesheetDAO implements Persistor {
  /**
   * Tag used for logging.
   */
  private static final String TAG = "TimesheetDAO";

  /**
   * Column names in the database.
   */
  @SuppressWarnings("javadoc")
  protected enum COLUMNS implements Column {
    /* Column Name          Column Datatype    Column Constraints */
    _id                    (" INTEGER ",       " unique not null "),
    timesheet_id           (" INTEGER ",       " unique not null "),
    start_date             (" TEXT ",          " not null "),
    end_date               (" TEXT ",          " not null "),
    status                 (" TEXT ",          " not null "),
    /**
     * SQLite keeps BOOLEAN as an integer (1 or 0). getTimesheet treats any value above zero as
     * true.
     */
    daily_flag             (" BOOLEAN ",             " not null ");

    private String datatype, constraints;

    COLUMNS(final String datatype,
            final String constraints) {
      this.datatype = datatype;
      this.constraints = constraints;
    }

    /* (non-Javadoc)
     * @see com.oracle.pgbu.teammember.dao.Column#constraints()
     */
    @Override
    public String constraints() {
      return this.constraints;
    }

    /* (non-Javadoc)
     * @see com.oracle.pgbu.teammember.dao.Column#datatype()
     */
    @Override
    public String datatype() {
      return this.datatype;
    }

    /* (non-Javadoc)
     * @see com.oracle.pgbu.teammember.dao.Column#index()
     */
    @Override
    public int index() {
      // Column positions in a cursor follow the declaration order, because COLUMN_NAMES is built
      // from values() and getTimesheet reads by ordinal. Reordering or inserting constants changes
      // every index read.
      return this.ordinal();
    }

    /* (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
      return this.name();
    }
  };

  /**
   * Name of the Timesheet table.
   */
  protected static final String TABLE_NAME = "timesheet";

  /**
   * Name of the index on Timesheet table.
   */
  protected static final String INDEX_NAME = "timesheet_idx";

  /**
   * Name of the index on timesheet_id column
   */
  protected static final String TIMESHT_IDX_NAME = "timesheet_timesht_idx";

  /**
   * Columns in the Table to be created
   */
  protected static String[] COLUMN_NAMES;

  /**
   * Where clause of Timesheet table
   */
  protected static final String TIMESHT_WHERE_CLAUSE = COLUMNS.timesheet_id.name() + " = ? ";

  /**
   * CREATE command for Timesheet table
   */
  protected static String TABLE_CREATE_SCRIPT = "create table " + TABLE_NAME + " ("
      + COLUMNS._id + COLUMNS._id.datatype() + COLUMNS._id.constraints()
      + ", " + COLUMNS.timesheet_id + COLUMNS.timesheet_id.datatype()
      + COLUMNS.timesheet_id.constraints()
      + ", " + COLUMNS.start_date + COLUMNS.start_date.datatype()
      + COLUMNS.start_date.constraints()
      + ", " + COLUMNS.end_date + COLUMNS.end_date.datatype()
      + COLUMNS.end_date.constraints()
      + ", " + COLUMNS.status + COLUMNS.status.datatype()
      + COLUMNS.status.constraints()
      + ", " + COLUMNS.daily_flag + COLUMNS.daily_flag.datatype()
      + COLUMNS.daily_flag.constraints()
      + ", " + " PRIMARY KEY (" + COLUMNS._id  + " ASC))";

  /**
   * CREATE command for index on Timesheet table
   */
  protected static String INDEX_CREATE_SCRIPT = "create index " + INDEX_NAME + " on " + TABLE_NAME
      + " (" + COLUMNS._id.name() + ")";

  /**
   * Supports lookups by TIMESHT_WHERE_CLAUSE, which filter on timesheet_id.
   */
  protected static String TIMESHT_IDX_CREATE_SCRIPT = "create index " + TIMESHT_IDX_NAME + " on "
      + TABLE_NAME + " (" + COLUMNS.timesheet_id.name() + ")";

  /**
   * DELETE TABLE command for Timesheet table
   */
  protected static String TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;

  /**
   * DELETE INDEX command for Timesheet table  
   */
  protected static String INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;

  protected static String TIMESHT_IDX_DEL_SCRIPT = "drop index " + TIMESHT_IDX_NAME;

  /**
   * Used during database creation to create the Timesheet table
   */
  protected static String[] TABLE_CREATION_SCRIPTS = {TABLE_CREATE_SCRIPT, INDEX_CREATE_SCRIPT,
    TIMESHT_IDX_CREATE_SCRIPT};

  /**
   * These are used during database drop to drop the Timesheet table and its
   * indexes. Note the order in which they are dropped is opposite to the
   * order of their creation
   */
  protected static String[] TABLE_DELETION_SCRIPTS = {TIMESHT_IDX_DEL_SCRIPT, INDEX_DELETE_SCRIPT,
    TABLE_DELETE_SCRIPT};

  static {
    // Names are stored in ordinal order, matching the indices returned by COLUMNS.index().
    COLUMN_NAMES = new String[COLUMNS.values().length];
    for (int i = 0; i < COLUMNS.values().length; i++) {
      COLUMN_NAMES[i] = COLUMNS.values()[i].name();
    }
  }

  /**
   * Constructor
   */
  public TimesheetDAO() {
    super();
  }

  /**
   * Stores the Timesheet along with its assignments, non-works and settings.
   */
  public boolean create(final Timesheet timesheet,
                        final SQLiteDatabase database) {
    long result;

    // The database is checked first, so a null database throws even when the timesheet is also
    // null. A null timesheet alone just returns false.
    if (null == database) {
      throw new SQLException("Null SQLiteDatabase reference passed");
    }

    if (null == timesheet) {
      return false;
    }

    boolean isSuccess = false;
    final EncryptedContentValues values = createContentValues(timesheet);

    try {
      // timesheet_id is unique, so storing an existing id is a conflict. ROLLBACK undoes the
      // caller's enclosing transaction, and the failure surfaces either as -1 or as an
      // SQLException; both paths return false.
      result = database.insertWithOnConflict(TABLE_NAME,
                                             null,
                                             values.getContentValues(),
                                             SQLiteDatabase.CONFLICT_ROLLBACK);
      // Child rows are written only after the timesheet row is in place, so no assignments or
      // settings get stored for a timesheet that failed to insert.
      if (result > -1) {
        // Store all the Assignments
        getTSAssignmentDAO().create(timesheet.getTimesheetData().getTsAssignments(),
                                    database);
        // Store all the TSNonWorks
        getTSNonWorksDAO().create(timesheet.getTimesheetData().getTsNonWorks(),
                                  database);
        // Store all the TSProjectSettings
        getTSProjectSettingsDAO().create(timesheet.getTimesheetSettings().getTsProjectSettings(),
                                         database);
        // Store all the TSResourceSettings
        getTSResourceSettingsDAO().create(timesheet.getTimesheetSettings().getTsResourceSettings(),
                                          database);


        isSuccess = true;
      }
      else {
        final StringBuilder msg = new StringBuilder();
        msg.append("Error while storing timesheet ")
           .append(timesheet.getTimesheetData().getTimesheetPeriodId());
      }
    }
    catch (final SQLException exception) {
      final StringBuilder msg = new StringBuilder();
      msg.append("Error while storing timesheet ")
         .append(timesheet.getTimesheetData().getTimesheetPeriodId());
    }

    return isSuccess;
  }

  /**
   * @param timesheet
   * 
   * @return
   */
  protected EncryptedContentValues createContentValues(final Timesheet timesheet) {
    // Store the Timesheet first
    final EncryptedContentValues values = new EncryptedContentValues(COLUMNS.values().length);

    // _id is not supplied. As the INTEGER primary key, it takes the rowid SQLite assigns.
    values.put(COLUMNS.timesheet_id.name(), timesheet.getTimesheetData().getTimesheetPeriodId());
    // This is read back with TimesheetStatusEnum.valueOf, so the stored text must equal the
    // constant's name or the read throws.
    values.put(COLUMNS.status.name(), timesheet.getTimesheetData().getStatus().toString());
    // Both dates are written with the same Timesheet.sdf used to parse them in getTimesheet. A
    // different format would make them read back as null.
    values.put(COLUMNS.end_date.name(), Timesheet.sdf
                                                    .format(timesheet.getTimesheetData().getEndDate()));
    values.put(COLUMNS.start_date.name(), Timesheet.sdf
                                                      .format(timesheet.getTimesheetData().getStartDate()));
    values.put(COLUMNS.daily_flag.name(), timesheet.getTimesheetSettings()
                                                   .getTsApplicationSettings().getDailyFlag());
    return values;
  }

  /**
   * Delete the Timesheet information along with TSAssignments, TSNonWorks and
   * so on
   */
  public void delete() {
    // This opens and closes its own database. An SQLException during deletion is ignored, so the
    // caller cannot tell whether anything was removed.
    final SQLiteDatabase database = DAOUtil.getDatabase();

    try {
      delete(database);
    }
    catch (final SQLException exception) {
      // Not an important error.
    }
    finally {
      DAOUtil.close(database);
    }
  }

  /**
   * Get a reference to the ApplicationFactory
   *
   * @return ApplicationFactory
   */
  protected ApplicationFactory getApplicationFactory() {
    return TeamMemberApplication.getAppFactory();
  }

  /**
   * Gets the Column Names array
   * 
   * @return String[]
   */
  protected String[] getColumnNames() {

    // The static block already fills this array. This branch runs only if the non-final field has
    // been set back to null.
    if (COLUMN_NAMES == null) {
      COLUMN_NAMES = new String[COLUMNS.values().length];
      for (int i = 0; i < COLUMNS.values().length; i++) {
        COLUMN_NAMES[i] = COLUMNS.values()[i].name();
      }
    }
    return COLUMN_NAMES;
  }

  /**
   * This will be used for table creation
   */
  @Override
  public String[] getCreateScripts() {
    // Returns the shared static array itself, so a change made by a caller affects every later
    // call.
    String[] creationScripts = TABLE_CREATION_SCRIPTS;

    return creationScripts;
  }

  /**
   * This will be used for table deletion
   */
  @Override
  public String[] getDeleteScripts() {
    String[] deletionScripts = TABLE_DELETION_SCRIPTS;

    return deletionScripts;
  }

  /**
   * Gets DAO for TSAllNonWorks
   * @return TSAllNonWorksDAO
   */
  protected TSAllNonWorksDAO getTSAllNonWorksDAO() {
    return getApplicationFactory().getTSAllNonWorksDAO();
  }

  /**
   * Gets DAO for TSApplicationSettings
   * @return TSApplicationSettingsDAO
   */
  protected TSApplicationSettingsDAO getTSApplicationSettingsDAO() {
    return getApplicationFactory().getTSApplicationSettingsDAO();
  }

  /**
   * Gets DAO for TSAssignment 
   * @return TSAssignmentDAO
   */
  protected TSAssignmentDAO getTSAssignmentDAO() {
    return getApplicationFactory().getTSAssignmentDAO();
  }

  /**
   * Gets DAO for TSExistingAssignment
   * @return TSExistingAssignmentDAO
   */
  protected TSExistingAssignmentDAO getTSExistingAssignmentDAO() {
    return getApplicationFactory().getTSExistingAssignmentDAO();
  }

  /**
   * Gets DAO for TSNonWorks 
   * @return TSNonWorksDAO
   */
  protected TSNonWorksDAO getTSNonWorksDAO() {
    return getApplicationFactory().getTSNonWorksDAO();
  }

  /**
   * Gets DAO for TSProjectSettings 
   * @return TSProjectSettingsDAO
   */
  protected TSProjectSettingsDAO getTSProjectSettingsDAO() {
    return getApplicationFactory().getTSProjectSettingsDAO();
  }

  /**
   * Gets DAO for TSResourceHours
   * @return TSResourceHoursDAO
   */
  protected TSResourceHoursDAO getTSResourceHoursDAO() {
    return getApplicationFactory().getTSResourceHoursDAO();
  }

  /**
   * Gets DAO for TSResourceSettings 
   * @return TSResourceSettingsDAO 
   */
  protected TSResourceSettingsDAO getTSResourceSettingsDAO() {
    return getApplicationFactory().getTSResourceSettingsDAO();
  }

  /**
   * Get Count of timesheets existing in the TIMESHEET table for the given
   * timesheet ID
   * 
   * @param timesheetId Timesheet Id 
   * 
   * @return long - no. of matching timesheets
   */
  public long getTSsCount(final long timesheetId) {
    SQLiteDatabase database = null;

    try {
      database = DAOUtil.getDatabase();
      // Any exception yields 0, so a result of 0 means either no matching timesheet or a failed
      // query.
      return DatabaseUtils.queryNumEntries(database, 
                                           TABLE_NAME,
                                           TIMESHT_WHERE_CLAUSE,
          new String[] {String.valueOf(timesheetId)});
    }
    catch (final Exception exception) {
      // No count
    }
    finally {
      DAOUtil.close(database);
    }
    return 0;
  }

  /**
   * @param cursor
   * 
   * @return
   */
  protected Timesheet getTimesheet(final Cursor cursor) {
    final Timesheet newTimesheetObj = new Timesheet();
    final TimesheetData lTimesheetData = new TimesheetData();
    final TimesheetSettings lTimesheetSettings = new TimesheetSettings();
    final TSApplicationSettings lTSApplicationSettings =
      new TSApplicationSettings();

    lTimesheetData.setTimesheetPeriodId(cursor
                                              .getLong(COLUMNS.timesheet_id
                                                                           .index()));
    // A NULL date leaves the field unset. A date that fails to parse is set to null rather than
    // failing the whole read.
    if (!cursor.isNull(COLUMNS.start_date.index())) {
      try {
        lTimesheetData.setStartDate(Timesheet.sdf.parse(cursor
                                                              .getString(COLUMNS.start_date
                                                                                         .index())));
      }
      catch (final ParseException e) {
        lTimesheetData.setStartDate(null);
      }
    }
    if (!cursor.isNull(COLUMNS.end_date.index())) {
      try {
        lTimesheetData.setEndDate(Timesheet.sdf.parse(cursor.getString(COLUMNS.end_date
                                                                                     .index())));
      }
      catch (final ParseException e) {
        lTimesheetData.setEndDate(null);
      }
    }
    lTimesheetData.setStatus(TimesheetStatusEnum
                                                .valueOf(cursor
                                                                .getString(COLUMNS.status
                                                                                       .index())));
    // Any positive stored value counts as daily; zero or negative is false.
    lTSApplicationSettings
                          .setDailyFlag((cursor.getInt(COLUMNS.daily_flag
                                                                         .index())) > 0);
    lTimesheetSettings.setTsApplicationSettings(lTSApplicationSettings);

    newTimesheetObj.setTimesheetData(lTimesheetData);
    newTimesheetObj.setTimesheetSettings(lTimesheetSettings);
    // The period id is copied onto the Timesheet as well as its data, so both carry the same
    // value.
    newTimesheetObj.setTimesheetPeriodId(lTimesheetData.getTimesheetPeriodId());

    return newTimesheetObj;
  }

  /**
   * Loads the Timesheet and its associated entities like Assignments and
   * Non-work information
   */
  public Timesheet read(final Long timesheetId, final SQLiteDatabase database) {

    if (null == database) {
      throw new SQLException("Null SQLiteDatabase reference passed");
    }

    Cursor cursor = null;
    Cursor newCursor = null;
    List<TSAssignment> tsAssignmentsList = null;
    List<TSNonWorks> tsNonWorksList = null;
    List<TSResourceSettings> tsResourceSettings = null;
    List<TSProjectSettings> tsProjectSettings = null;
    Timesheet newTimesheetObj = null;

    if (null == timesheetId) {
      return null;
    }

    try {
      cursor = database.query(TABLE_NAME,
                              COLUMN_NAMES,
                              TIMESHT_WHERE_CLAUSE,
                              new String[] {String.valueOf(timesheetId)},
                              null,
                              null,
                              null);

      // When no row matches, null is returned and no child DAO is queried.
      if ((cursor != null) && (cursor.getCount() > 0)) {
        // Values written through EncryptedContentValues are read back through this wrapper.
        // Reading the raw cursor would return the stored form.
        newCursor = new DataDecryptingCursor(cursor);

        // timesheet_id is unique, so at most one row matches. If there were several, the last row
        // would win.
        while (newCursor.moveToNext()) {
          newTimesheetObj = getTimesheet(newCursor);
        }
        // Now, load all the TSAssignments AND TSNonWorks, TSResourceSettings,
        // TSProjectSettings
        tsAssignmentsList = getTSAssignmentDAO().read(timesheetId, database);

        tsNonWorksList = getTSNonWorksDAO().read(timesheetId, database);

        newTimesheetObj.getTimesheetData().setTsAssignments(tsAssignmentsList);
        newTimesheetObj.getTimesheetData().setTsNonWorks(tsNonWorksList);
        final TSApplicationSettings lTSApplicationSettings =
          newTimesheetObj.getTimesheetSettings().getTsApplicationSettings();
        newTimesheetObj.setTimesheetSettings(new TimesheetSettings());
        newTimesheetObj.getTimesheetSettings().setTsApplicationSettings(lTSApplicationSettings);

        tsResourceSettings = getTSResourceSettingsDAO().read(timesheetId, database);

        tsProjectSettings = getTSProjectSettingsDAO().read(timesheetId, database);

        newTimesheetObj.getTimesheetSettings().setTsProjectSettings(tsProjectSettings);

        // Only the first resource settings entry is attached to the timesheet.
        newTimesheetObj.getTimesheetSettings().setTsResourceSettings(tsResourceSettings.get(0));
      }
    }
    catch (final DataDecryptionFailedException e) {
      // Decryption failures propagate to the caller. An SQLException is swallowed instead, and the
      // method returns whatever was built so far: null, or a timesheet without some of its
      // children.
      throw e;
    }
    catch (final SQLException e) {
      final StringBuilder msg = new StringBuilder();
      msg.append("Error while loading timesheet ").append(timesheetId);
    }
    finally {
      // Close the decrypting wrapper if one was created, else the raw cursor
      DAOUtil.close(newCursor != null ? newCursor : cursor);
    }

    return newTimesheetObj;

  }

  /**
   * Updates specific columns of the structure
   * 
   * @param timePeriod
   */
  public boolean update(final TimesheetPeriod timePeriod) {

    // get database
    SQLiteDatabase database = DAOUtil.getDatabase();
    boolean isSuccess = false;
    EncryptedContentValues values = null;

    // fill the columns you want to update with values

    values = new EncryptedContentValues();
    // Only the status column is rewritten; dates and the daily flag keep their stored values.
    values.put(COLUMNS.status.name(), timePeriod.getStatus().toString());

    // do SQL-UPDATE command
    int nmofUpdatedRows = 0;
    try {
      // CONFLICT_IGNORE turns a constraint conflict into zero updated rows instead of an
      // exception. Only exactly one updated row counts as success, so an unknown period id returns
      // false.
      nmofUpdatedRows = database.updateWithOnConflict(TABLE_NAME,
                                                      values.getContentValues(),
                                                      TIMESHT_WHERE_CLAUSE,
                                                      new String[] {String.valueOf(timePeriod.getTimesheetPeriodID())},
                                                      SQLiteDatabase.CONFLICT_IGNORE);
      if (nmofUpdatedRows == 1) {
        isSuccess = true;
      }
      else {
        final StringBuilder msg = new StringBuilder();
        msg.append("Error while updating timesheet ").append(timePeriod);
      }
    }
    catch (final SQLException exception) {
      final StringBuilder msg = new StringBuilder();
      msg.append("Error while updating timesheet ").append(timePeriod);
    }
    finally {
      // clean up
      DAOUtil.close(database);
    }
    return isSuccess;
  }

  /**
   * Deletes every kind of Timesheet information available in the schema.
   * 
   * @param database @link {@link SQLiteDatabase} the database to use for the
   *          deletion
   */
  public void delete(final SQLiteDatabase database) {
    // A null where clause removes every row and returns the count removed.
    final int deletedCount = database.delete(TABLE_NAME, null, null);

    // Delete all associated objects
    getTSAssignmentDAO().delete(database);
    getTSNonWorksDAO().delete(database);
    getTSProjectSettingsDAO().delete(database);
    getTSResourceSettingsDAO().delete(database);
    // Unlike the per-id delete, the full delete also clears resource hours, existing assignments
    // and all non-works.
    getTSResourceHoursDAO().delete(database);
    getTSExistingAssignmentDAO().delete(database);
    getTSAllNonWorksDAO().delete(database);

    // The caller must already have begun a transaction on this database. It is marked successful
    // even when the timesheet table was already empty, so the child-table deletions above commit.
    database.setTransactionSuccessful();
    if (TeamMemberApplication.isDebugEnabled()) {
      final StringBuilder msg = new StringBuilder();
      msg.append(deletedCount).append(" Timesheets deleted");
    }
  }

  /**
   * Deletes every kind of timesheet information for a particular timesheet.
   * 
   * @param database @link {@link SQLiteDatabase} the database to use for the
   *          deletion
   * @param timePeriodId - Id of the timePeriodId associated with the timesheet.
   */
  public void delete(final Long timePeriodId, final SQLiteDatabase database) {

    // A null id binds as the text "null", which matches no timesheet row.
    final int deletedCount = database.delete(TABLE_NAME, TIMESHT_WHERE_CLAUSE, new String[] {String.valueOf(timePeriodId)});
    // Child rows are deleted for this id even when no timesheet row matched.
    getTSAssignmentDAO().delete(timePeriodId, database);
    getTSNonWorksDAO().delete(timePeriodId, database);
    getTSProjectSettingsDAO().delete(timePeriodId, database);
    getTSResourceSettingsDAO().delete(timePeriodId, database);

    if (TeamMemberApplication.isDebugEnabled()) {
      final StringBuilder msg = new StringBuilder();
      msg.append(deletedCount).append(" Timesheets deleted");
    }

  }

}
