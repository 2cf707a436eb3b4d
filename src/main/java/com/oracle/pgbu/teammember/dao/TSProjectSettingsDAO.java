package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.TSProjectSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO for the 'ts_proj_settings' table.
 */
public class TSProjectSettingsDAO implements Persistor {

    private static final String TAG = "TSExistingtsProjectSettingDAO";

    /**
     * The name of this table in the database
     */
    protected static final String TABLE_NAME = "ts_proj_settings";

    /**
     * The name of the index for this table
     */
    protected static final String INDEX_NAME = "ts_proj_settings_idx";

    /**
     * The name of the index for projet id
     */
    protected static final String PROJ_IDX_NAME = "ts_proj_settings_proj_idx";


    /**
     * Table creation script
     */
    protected static String TABLE_CREATE_SCRIPT;

    /**
     * Index creation script
     */
    protected static String INDEX_CREATE_SCRIPT;


    /**
     * Proj Index creation script
     */
    protected static String PROJ_IDX_CREATE_SCRIPT;


    /**
     * Table deletion script
     */
    protected static String TABLE_DELETE_SCRIPT;

    /**
     * Index deletion script
     */
    protected static String INDEX_DELETE_SCRIPT;

    /**
     * Proj Index deletion script
     */
    protected static String PROJ_IDX_DEL_SCRIPT;




    /**
     * Table deletion scripts
     */
    protected static String[] TABLE_DELETION_SCRIPTS;

    /**
     * table creation scripts
     */
    protected String[] TABLE_CREATION_SCRIPTS;


    /**
     * An array of ts_proj_settings column names
     */
    protected String[] COLUMN_NAMES;


    /**
     * Rows are matched on timesheet_period_id, bound as a string parameter.
     */
    protected static final String TMSHT_PERIOD_WHERE_CLAUSE = COLUMNS.timesheet_period_id.name() + " = ? ";

    /**
     * Columns for this table
     */
    protected enum COLUMNS implements Column {
        /**
         * The order of these constants is part of the schema. index() returns the ordinal, and
         * populateProjectSetting reads cursor columns by that index. The create script and
         * getColumnNames list columns in this order too. Reordering or inserting a constant shifts
         * every read.
         */
        _id (" INTEGER ", " not null "),
        timesheet_period_id (" REAL ", "  "),
        project_id (" REAL ", "  "),
        work_left_pct_complete_Flag (" BOOLEAN ", "  ")
        ;

        private COLUMNS(final String datatype, final String constraints) {
            this.datatype = datatype;
            this.constraints = constraints;
        }

        private String datatype;
        private String constraints;

        @Override
        public String constraints() {
            return constraints;
        }

        @Override
        public String datatype() {
            return datatype;
        }

        @Override
        public int index() {
            return this.ordinal();
        }
    };

    static {
        // _id is declared not null and is the only primary key column.
        TABLE_CREATE_SCRIPT = "create table " + TABLE_NAME + " ("
                + COLUMNS._id.name() + COLUMNS._id.datatype() + COLUMNS._id.constraints() + ", "
                + COLUMNS.timesheet_period_id.name() + COLUMNS.timesheet_period_id.datatype() + COLUMNS.timesheet_period_id.constraints() + ", "
                + COLUMNS.project_id.name() + COLUMNS.project_id.datatype() + COLUMNS.project_id.constraints() + ", "
                + COLUMNS.work_left_pct_complete_Flag.name() + COLUMNS.work_left_pct_complete_Flag.datatype() + COLUMNS.work_left_pct_complete_Flag.constraints()
                + ",  PRIMARY KEY (" + COLUMNS._id.name() + " ASC))";
        INDEX_CREATE_SCRIPT = "create index " + INDEX_NAME + " on " + TABLE_NAME + " (" + COLUMNS._id.name() + ")";
        PROJ_IDX_CREATE_SCRIPT = "create index " + PROJ_IDX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.project_id.name() + ")";
        TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;
        PROJ_IDX_DEL_SCRIPT = "drop index " + PROJ_IDX_NAME;
        INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;
        // The indexes are dropped before the table. Dropping the table removes its indexes, so a
        // later "drop index" would fail on an index that no longer exists.
        TABLE_DELETION_SCRIPTS = new String[] {PROJ_IDX_DEL_SCRIPT, INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT};
    }

    /**
     * Constructor.
     */
    public TSProjectSettingsDAO() {
        // The table script comes first because both indexes need the table to exist. It is taken
        // from getTableCreationScript() so a subclass can supply its own.
        TABLE_CREATION_SCRIPTS = new String[] {getTableCreationScript(),
                INDEX_CREATE_SCRIPT, PROJ_IDX_CREATE_SCRIPT};
        // The names are built lazily by getColumnNames() on first use.
        COLUMN_NAMES = null;
    }


    /**
     * Creates TSProjectSettings entries in a single transaction.
     *
     * @param timeSheetensettings TSProjectSettings instances.
     * @return true - if the entries were created successfully or there was nothing to create. False - if they were not created.
     */
    public boolean create(final List<TSProjectSettings> timeSheetensettings) {
        // An empty or null list counts as saved without opening the database.
        boolean isSaved = true;
        if (timeSheetensettings != null && ! timeSheetensettings.isEmpty()) {
            // From here on, false is returned unless every row was inserted. That includes an
            // SQLException thrown mid-loop, which leaves this value false.
            isSaved = false;
            final SQLiteDatabase database = DAOUtil.getDatabase();
            database.beginTransactionNonExclusive();
            try {
                isSaved = create(timeSheetensettings, database);
                if(isSaved) {
                    // The transaction is marked successful only when all rows were saved.
                    // Otherwise endTransaction rolls back every insert in the batch.
                    database.setTransactionSuccessful();
                }
            } catch (SQLException e) {
                new StringBuilder().append("Error while storing task.").append(e.getMessage());
            } finally {
                DAOUtil.endTransactionAndClose(database);
            }
        }
        return isSaved;
    }

    /**
     * Creates a ContentValues instance populated with the ProjectSetting details.
     *
     * @param projectsettings projectSettings instance
     * @return a populated ContentValues instance from the given TSProjectSettings instance
     */
    protected EncryptedContentValues createContentValues(final TSProjectSettings projectsettings) {
        EncryptedContentValues encryptedContentValues = new EncryptedContentValues();

        // _id is never put here, so the insert relies on SQLite assigning the integer primary key.
        encryptedContentValues.put(COLUMNS.timesheet_period_id.name(), projectsettings.getTimesheetPeriodId());
        encryptedContentValues.put(COLUMNS.project_id.name(), projectsettings.getProjectId());
        encryptedContentValues.put(COLUMNS.work_left_pct_complete_Flag.name(), projectsettings.getWorkLeftPercentageCompleteFlag());
        return encryptedContentValues;
    }

    /**
     * Removes all rows. SQL errors are passed on and the database is always closed.
     */
    public void delete() {
        final SQLiteDatabase database = DAOUtil.getDatabase();
        try {
            delete(database);
        } catch (final SQLException e) {
            throw e;
        } finally {
            DAOUtil.close(database);
        }
    }

    /**
     * Retrieves an application factory instance.
     *
     * @return application factory instance
     */
    protected ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getAppFactory();
    }

    /**
     * Retrieves an array of ts_proj_settings column names.
     *
     * @return string array of ts_proj_settings column names
     */
    protected String[] getColumnNames() {
        // The array is built once per instance, in enum ordinal order, to match index().
        if (COLUMN_NAMES == null) {
            COLUMN_NAMES = new String[COLUMNS.values().length];
            for (int i = 0; i < COLUMNS.values().length; i++) {
                COLUMN_NAMES[i] = COLUMNS.values()[i].name();
            }
        }
        return COLUMN_NAMES;
    }

    @Override
    public String[] getCreateScripts() {
        return TABLE_CREATION_SCRIPTS;
    }

    @Override
    public String[] getDeleteScripts() {
        return TABLE_DELETION_SCRIPTS;
    }

    /**
     * Retrieves table creation script
     *
     * @return the table creation script
     */
    protected String getTableCreationScript() {
        return TABLE_CREATE_SCRIPT;
    }

    /**
     * Retrieves a new project settings instance.
     *
     * @return a new, empty project settings instance
     */
    protected TSProjectSettings getTaskInstance() {
        return new TSProjectSettings();
    }


    /**
     * Retrieves a ProjectSettings instance populated with values from the cursor.
     *
     * @param cursor Database query that returns a cursor. Cursor cannot be null.
     * @return populated ProjectSettings instance
     */
    protected TSProjectSettings populateProjectSetting(final Cursor cursor) {
        final TSProjectSettings projectsetting = getTaskInstance();
        // Positions come from the enum ordinal. This only works because read() projects
        // getColumnNames(), which lists columns in enum order.
        projectsetting.set_ID(cursor.getLong(COLUMNS._id.index()));
        // These columns are declared REAL but are written and read as long ids.
        projectsetting.setTimesheetPeriodId(cursor.getLong(COLUMNS.timesheet_period_id.index()));
        projectsetting.setProjectId(cursor.getLong(COLUMNS.project_id.index()));
        // The flag is written as a boolean and read back as an integer. Any value above zero
        // counts as true.
        projectsetting.setWorkLeftPercentageCompleteFlag(cursor.getInt(COLUMNS.work_left_pct_complete_Flag.index()) > 0);

        return projectsetting;
    }

    /**
     * Retrieves a List of ProjectSettings instance (s) populated with values from the cursor.
     *
     * @param cursor Database query that returns a cursor.
     * @return populated List of ProjectSettings instances.
     */
    private List<TSProjectSettings> populateProjectSettings(final Cursor cursor, final SQLiteDatabase database) {
        List<TSProjectSettings> projectSettings = Collections.emptyList();
        // A null or empty cursor yields Collections.emptyList(), which is immutable. Callers must
        // not add to the returned list.
        if (cursor != null && cursor.getCount() > 0) {
            projectSettings = new ArrayList<TSProjectSettings>(cursor.getCount());

            // A fresh cursor starts before the first row, so moveToNext visits every row, starting
            // from the first.
            while (cursor.moveToNext()) {
                projectSettings.add(populateProjectSetting(cursor));
            }
        }
        return projectSettings;
    }




    /**
     * Retrieves all ProjectSettings with the given TimesheetPeriodId
     *
     * @param timesheetPeriodId the TimesheetPeriodId
     * @return a List of TSProjectSettings instances with the given TimesheetPeriodId.
     */
    public List<TSProjectSettings> read(final Long timesheetPeriodId) {
        // The database is closed even when the query throws.
        final SQLiteDatabase database = DAOUtil.getDatabase();
        try {
            return read(timesheetPeriodId, database);
        } finally {
            DAOUtil.close(database);
        }
    }



    /**
     * Deletes all ProjectSettings instance (s).
     *
     * @param database SQLite instance
     */
    public void delete(final SQLiteDatabase database) {
        // A null where clause deletes every row. The return value is the number of rows removed.
        final int rowsDeleted = database.delete(TABLE_NAME, null, null);
        if (TeamMemberApplication.isDebugEnabled()) {
            new StringBuilder().append(rowsDeleted).append(" rows deleted from table ").append(TABLE_NAME);
        }
    }

    /**
     * Deletes all ProjectSettings instance (s) of the given timesheetPeriodId.
     *
     * @param timesheetPeriodId TimesheetPeriodId
     * @param database SQLite instance
     */
    public void delete(final Long timesheetPeriodId, final SQLiteDatabase database) {
        // A null timesheetPeriodId is passed as the string "null" rather than as SQL NULL.
        final int rowsDeleted = database.delete(TABLE_NAME, TMSHT_PERIOD_WHERE_CLAUSE, new String[]{String.valueOf(timesheetPeriodId)});
        if (TeamMemberApplication.isDebugEnabled()) {
            new StringBuilder().append(rowsDeleted).append(" TS proj settings deleted.");
        }
    }

    /**
     * Retrieves all ProjectSettings instances with the given TimesheetPeriodId.
     *
     * @param timesheetPeriodId the timesheetPeriodId.
     * @param database SQLiteDatabase instance.
     * @return a List of ts_proj_settings instances with the given TimesheetPeriodId.
     */
    public List<TSProjectSettings> read(final Long timesheetPeriodId, final SQLiteDatabase database) {
        List<TSProjectSettings> projectsettings = Collections.emptyList();
        if (database != null) {
            Cursor cursor = null;
            try {
                cursor = database.query(TABLE_NAME,
                        getColumnNames(),
                        TMSHT_PERIOD_WHERE_CLAUSE,
                        new String[] {String.valueOf(timesheetPeriodId)},
                        null, null, null);

                if (cursor != null) {
                    final DataDecryptingCursor ddc = new DataDecryptingCursor(cursor);
                    // The wrapper is assigned back to cursor so that the finally block closes it
                    // rather than only the raw cursor.
                    cursor = ddc;
                    projectsettings = populateProjectSettings(ddc, database);
                }
            } catch (final DataDecryptionFailedException e2) {
                // Decryption failures are rethrown to the caller. Any other SQLException is
                // rethrown by the branch below as well.
                throw e2;
            } catch (final SQLException e) {
                throw e;
            } finally {
                DAOUtil.close(cursor);
            }
        }
        else {
            // A null database is rejected with an exception rather than returning an empty list.
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        return projectsettings;
    }

    /**
     * Creates ProjectSettings entries.
     *
     * @param projectsettings TSProjectSettings instances.
     * @param database SQLiteDatabase instance.
     * @return true - if the instances were created successfully. False - if not created.
     */
    public boolean create(final List<TSProjectSettings> projectsettings, final SQLiteDatabase database) {
        boolean isSaved = true;
        if (database != null) {
            if (projectsettings != null && ! projectsettings.isEmpty()) {
                // The loop stops at the first failed row. Rows already inserted stay unless the
                // caller's transaction is rolled back.
                for (final TSProjectSettings projectsetting : projectsettings) {
                    isSaved = create(projectsetting, database);
                    if (!isSaved) {
                        break;
                    }
                }
            }
        } else {
            // A null database throws, even when the list is empty.
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        return isSaved;
    }


    /**
     * Creates ts_proj_settings entry.
     *
     * @param projectsettings TSProjectSettings instance.
     * @param database SQLiteDatabase instance.
     * @return true if the ts_proj_settings entry was successfully created, or false if it wasn't created.
     */
    public boolean create(final TSProjectSettings projectsettings, final SQLiteDatabase database) {
        boolean isSaved = false;
        if (database != null) {
            // A null entry returns false. When called from the list variant, this stops the batch.
            if (projectsettings == null) {
                return false;
            }

            final EncryptedContentValues values = createContentValues(projectsettings);
            try {
                // CONFLICT_ROLLBACK rolls back the whole enclosing transaction on a constraint
                // conflict, not just this row. Any earlier inserts in the same transaction are
                // lost. A failed insert returns -1.
                if (database.insertWithOnConflict(TABLE_NAME, null, values.getContentValues(),SQLiteDatabase.CONFLICT_ROLLBACK) > -1) {
                    isSaved = true;
                } else {
                    new StringBuilder().append("Error while storing proj settings for ").append(projectsettings.getTimesheetPeriodId()).append(" : ").append(projectsettings.getProjectId());
                }
            } catch (final SQLException e) {
                    new StringBuilder().append("Error while storing proj settings for ").append(projectsettings.getTimesheetPeriodId()).append(" : ").append(projectsettings.getProjectId());
            }
        } else {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        return isSaved;
    }


}
