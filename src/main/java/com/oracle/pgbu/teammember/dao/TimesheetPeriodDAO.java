/*
 * Stores timesheet periods in an SQLite table and converts between `TimesheetPeriod` objects and
 * rows. Rows are written through `EncryptedContentValues` and read back through
 * `DataDecryptingCursor`. Dates are stored as text formatted by `Timesheet.sdf`, and statuses by
 * their string form. Methods without a database parameter open their own database through
 * `DAOUtil` and close it before returning. The overloads that take a `SQLiteDatabase` leave
 * opening, closing and transactions to the caller. The bulk `create` wraps the per-row inserts in
 * one transaction and commits it only when every insert succeeds.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.Timesheet;
import com.oracle.pgbu.teammember.model.TimesheetPeriod;
import com.oracle.pgbu.teammember.utils.TimesheetStatusEnum;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimesheetPeriodDAO implements Persistor {

    @SuppressWarnings("unused")
    private static final String TAG = TimesheetPeriodDAO.class.getSimpleName();

    /**
     * Declaration order is significant: `index()` returns the ordinal, and `COLUMN_NAMES` is built
     * in the same order, so cursor positions match only while queries project `COLUMN_NAMES`.
     * Inserting or reordering a constant shifts every index read in `getTimesheetPeriod`.
     */
    protected enum COLUMNS implements Column {
        _id(" INTEGER ", " unique not null "),
        timesheet_period_id(" INTEGER ", " unique not null "),
        start_date(" TEXT ", " not null "),
        end_date(" TEXT ", " not null "),
        status(" TEXT ", " not null "),
        /**
         * The blank constraint leaves this column nullable, unlike the others; a null here is read
         * back as `TimesheetStatusEnum.NULL`.
         */
        prev_ts_status(" TEXT ", " ");

        private String datatype;

        private String constraints;

        COLUMNS(final String datatype, final String constraints) {
            this.datatype = datatype;
            this.constraints = constraints;
        }

        @Override
        public String constraints() {
            return this.constraints;
        }

        @Override
        public String datatype() {
            return this.datatype;
        }

        @Override
        public int index() {
            return ordinal();
        }

        @Override
        public String toString() {
            // Returning the bare name lets a constant be concatenated straight into SQL text as
            // its column name.
            return name();
        }
    }

    protected static final String TABLE_NAME = "timesheet_periods";

    protected static final String INDEX_NAME = TABLE_NAME + "_idx";

    protected static final String TIMESHT_IDX_NAME = TABLE_NAME + "_timesht_idx";

    /**
     * Single bound argument selecting by the server-side period id; `update`, `delete(Long, ...)`
     * and `read(Long, ...)` share it.
     */
    protected static final String TIMESHT_WHERE_CLAUSE = COLUMNS.timesheet_period_id.name()
            + " = ? ";

    protected static String TABLE_CREATE_SCRIPT;

    protected static String INDEX_CREATE_SCRIPT;

    protected static String TIMESHT_IDX_CREATE_SCRIPT;

    protected static String TABLE_DELETE_SCRIPT;

    protected static String INDEX_DELETE_SCRIPT;

    protected static String TIMESHT_IDX_DEL_SCRIPT;

    protected static String[] TABLE_CREATION_SCRIPTS;

    protected static String[] TABLE_DELETION_SCRIPTS;

    protected static String[] COLUMN_NAMES;

    static {
        // Yields text like "create table timesheet_periods (_id INTEGER  unique not null , ...,
        // PRIMARY KEY (_id ASC))". `createContentValues` never supplies `_id`, so inserts rely on
        // SQLite filling that integer primary key itself.
        TABLE_CREATE_SCRIPT = "create table " + TABLE_NAME + " (" + COLUMNS._id
                + COLUMNS._id.datatype() + COLUMNS._id.constraints() + ", " + COLUMNS.timesheet_period_id
                + COLUMNS.timesheet_period_id.datatype() + COLUMNS.timesheet_period_id.constraints()
                + ", " + COLUMNS.start_date + COLUMNS.start_date.datatype()
                + COLUMNS.start_date.constraints() + ", " + COLUMNS.end_date
                + COLUMNS.end_date.datatype() + COLUMNS.end_date.constraints() + ", "
                + COLUMNS.status + COLUMNS.status.datatype() + COLUMNS.status.constraints()
                + ", " + COLUMNS.prev_ts_status + COLUMNS.prev_ts_status.datatype()
                + COLUMNS.prev_ts_status.constraints() + "," + "  PRIMARY KEY ("
                + COLUMNS._id + " ASC))";

        INDEX_CREATE_SCRIPT = "create index " + INDEX_NAME + " on " + TABLE_NAME + " ("
                + COLUMNS._id.name() + ")";

        TIMESHT_IDX_CREATE_SCRIPT = "create index " + TIMESHT_IDX_NAME + " on " + TABLE_NAME + " ("
                + COLUMNS.timesheet_period_id.name() + ")";

        TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;

        INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;

        TIMESHT_IDX_DEL_SCRIPT = "drop index " + TIMESHT_IDX_NAME;

        // Creation runs the table first because both indexes refer to it; the deletion array below
        // drops the indexes before the table, in reverse order.
        TABLE_CREATION_SCRIPTS = new String[] {TABLE_CREATE_SCRIPT, INDEX_CREATE_SCRIPT,
                TIMESHT_IDX_CREATE_SCRIPT};

        TABLE_DELETION_SCRIPTS = new String[] {TIMESHT_IDX_DEL_SCRIPT, INDEX_DELETE_SCRIPT,
                TABLE_DELETE_SCRIPT};

        // Built eagerly in ordinal order so the projection used by both `read` methods lines up
        // with `COLUMNS.index()`.
        COLUMN_NAMES = new String[COLUMNS.values().length];
        for (int i = 0; i < COLUMNS.values().length; i++) {
            COLUMN_NAMES[i] = COLUMNS.values()[i].name();
        }
    }

    /**
     * Returns the immutable `Collections.emptyList()` for a null or empty cursor, so callers must
     * not add to the result in that case. Rows are consumed from the cursor's current position
     * onward.
     */
    private List<TimesheetPeriod> getTimesheetPeriods(final Cursor cursor) {
        List<TimesheetPeriod> timesheetPeriodList = Collections.emptyList();
        if (null != cursor && cursor.getCount() > 0) {
            timesheetPeriodList = new ArrayList<TimesheetPeriod>(cursor.getCount());
            while (cursor.moveToNext()) {
                timesheetPeriodList.add(getTimesheetPeriod(cursor));
            }
        }
        return timesheetPeriodList;
    }

    protected ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getAppFactory();
    }

    /**
     * A null or empty list returns false without opening the database. If any insert fails, the
     * transaction is never marked successful, so ending it rolls back rows already inserted in
     * this call.
     */
    public boolean create(final List<TimesheetPeriod> aTimesheetPeriods) {
        if (null != aTimesheetPeriods && !aTimesheetPeriods.isEmpty()) {
            boolean success = false;
            SQLiteDatabase sqlDB = DAOUtil.getDatabase();
            sqlDB.beginTransactionNonExclusive();
            try {
                success = this.create(aTimesheetPeriods, sqlDB);
                if (success) {
                    sqlDB.setTransactionSuccessful();
                }
            } finally {
                DAOUtil.endTransactionAndClose(sqlDB);
            }
            return success;

        }
        return false;
    }

    /**
     * `_id` is left out so SQLite assigns it, and `prev_ts_status` is omitted when null so the
     * column stays NULL. A null status throws `NullPointerException` at `toString()`. Capacity is
     * sized to the column count.
     */
    protected EncryptedContentValues createContentValues(final TimesheetPeriod timesheetPeriod) {
        EncryptedContentValues cv = new EncryptedContentValues(COLUMNS.values().length);
        cv.put(COLUMNS.timesheet_period_id.name(), timesheetPeriod.getTimesheetPeriodID());
        cv.put(COLUMNS.status.name(), timesheetPeriod.getStatus().toString());
        cv.put(COLUMNS.end_date.name(), Timesheet.sdf.format(timesheetPeriod.getEndDate()));
        cv.put(COLUMNS.start_date.name(), Timesheet.sdf.format(timesheetPeriod.getStartDate()));
        if (timesheetPeriod.getPreviousTSStatus() != null) {
            cv.put(COLUMNS.prev_ts_status.name(), timesheetPeriod.getPreviousTSStatus().toString());
        }
        return cv;
    }

    /**
     * Removes every row; a `SQLException` is swallowed, so the caller cannot tell whether anything
     * was deleted.
     */
    public void delete() {
        SQLiteDatabase sqlDB = DAOUtil.getDatabase();
        try {
            this.delete(sqlDB);
        } catch (SQLException se) {
        } finally {
            DAOUtil.close(sqlDB);
        }
    }

    /**
     * Lazily rebuilds the names only if the static initializer's array was cleared; normally it
     * returns the prebuilt array.
     */
    protected String[] getColumnNames() {
        if (COLUMN_NAMES == null) {
            COLUMN_NAMES = new String[COLUMNS.values().length];
            for (int i = 0; i < COLUMNS.values().length; i++) {
                COLUMN_NAMES[i] = COLUMNS.values()[i].name();
            }
        }
        return COLUMN_NAMES;
    }

    public String[] getCreateScripts() {
        return TABLE_CREATION_SCRIPTS;
    }

    public String[] getDeleteScripts() {
        return TABLE_DELETION_SCRIPTS;
    }

    /**
     * Any failure, including opening the database, yields 0, so a zero count does not distinguish
     * an empty table from an error.
     */
    public long getTSPeriodsCount() {
        long count = 0L;
        SQLiteDatabase db = null;
        try {
            db = DAOUtil.getDatabase();
            count = DatabaseUtils.queryNumEntries(db, TABLE_NAME);
        } catch (Exception e) {
            // ignore, return zero
        } finally {
            DAOUtil.close(db);
        }
        return count;
    }

    protected TimesheetDAO getTimesheetDAO() {
        return this.getApplicationFactory().getTimesheetDAO();
    }

    /**
     * Reads the cursor's current row by ordinal. An unparseable date becomes null instead of
     * failing the read. A status text that is not an enum name makes `valueOf` throw
     * `IllegalArgumentException`.
     */
    protected TimesheetPeriod getTimesheetPeriod(final Cursor cursor) {
        TimesheetPeriod timesheetPeriod = new TimesheetPeriod();
        timesheetPeriod.set_ID(cursor.getLong(COLUMNS._id.index()));
        timesheetPeriod.setTimesheetPeriodID(cursor.getLong(COLUMNS.timesheet_period_id.index()));
        if (!cursor.isNull(COLUMNS.start_date.index())) {
            try {
                timesheetPeriod.setStartDate(Timesheet.sdf.parse(cursor.getString(COLUMNS.start_date
                        .index())));
            } catch (final ParseException pe) {

                timesheetPeriod.setStartDate(null);
            }
        }
        if (!cursor.isNull(COLUMNS.end_date.index())) {
            try {
                timesheetPeriod.setEndDate(Timesheet.sdf.parse(cursor
                        .getString(COLUMNS.end_date.index())));
            } catch (final ParseException pe) {

                timesheetPeriod.setEndDate(null);
            }
        }
        timesheetPeriod
                .setStatus(TimesheetStatusEnum.valueOf(cursor.getString(COLUMNS.status.index())));

        // Maps SQL NULL to the `TimesheetStatusEnum.NULL` constant, so a period stored without a
        // previous status comes back with that constant rather than Java null.
        if (cursor.getString(COLUMNS.prev_ts_status.index()) != null) {
            timesheetPeriod.setPreviousTSStatus(TimesheetStatusEnum.valueOf(cursor
                    .getString(COLUMNS.prev_ts_status.index())));
        } else {
            timesheetPeriod.setPreviousTSStatus(TimesheetStatusEnum.NULL);
        }

        return timesheetPeriod;
    }

    /**
     * The caller owns `db`, which is never closed here; only the cursor is closed. The result is
     * null when the query throws `SQLException`, an empty list when there are no rows, and
     * decryption failures propagate to the caller.
     */
    public List<TimesheetPeriod> read(final SQLiteDatabase db) {
        List<TimesheetPeriod> timesheetPeriods = null;
        Cursor cursor = null;
        if (db == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        try {
            cursor = db.query(TABLE_NAME, getColumnNames(), null, null, null, null, null);
            if (cursor != null) {
                // Decrypt content from the cursor
                DataDecryptingCursor ddCursor = new DataDecryptingCursor(cursor);
                // Reassigning `cursor` makes the finally block close the decrypting wrapper rather
                // than only the raw cursor.
                cursor = ddCursor;
                timesheetPeriods = this.getTimesheetPeriods(ddCursor);
            }
        } catch (DataDecryptionFailedException e) {
            throw e;
        } catch (final SQLException se) {
        } finally {
            DAOUtil.close(cursor);
        }
        return timesheetPeriods;
    }

    /**
     * Only `timesheet_period_id` and `status` are written, so dates and the previous status keep
     * their stored values. Success requires exactly one affected row: an unknown id gives 0 and
     * returns false. The method opens and closes its own database.
     */
    public boolean update(TimesheetPeriod timesheetPeriod) {
        boolean success = true;
        SQLiteDatabase sqlDB = DAOUtil.getDatabase();
        EncryptedContentValues cv = new EncryptedContentValues();
        cv.put(COLUMNS.timesheet_period_id.name(), timesheetPeriod.getTimesheetPeriodID());
        cv.put(COLUMNS.status.name(), timesheetPeriod.getStatus().toString());
        try {
            int updated = sqlDB.updateWithOnConflict(TABLE_NAME, cv.getContentValues(),
                    TIMESHT_WHERE_CLAUSE, new String[] {String.valueOf(timesheetPeriod
                            .getTimesheetPeriodID())}, SQLiteDatabase.CONFLICT_IGNORE);
            if (updated != 1) {
                success = false;
                StringBuilder error = new StringBuilder("Error while updating TS Period ");
                error.append(timesheetPeriod);
            }
        } catch (final SQLException se) {
            success = false;
            StringBuilder error = new StringBuilder("Error while updating TS Period ");
            error.append(timesheetPeriod);
        } finally {
            DAOUtil.close(sqlDB);
        }
        return success;
    }

    /**
     * Deletes all rows on the caller's database without closing it; the deleted count is only
     * assembled when debug is enabled.
     */
    public void delete(final SQLiteDatabase sqldb) {
        int deleted = sqldb.delete(TABLE_NAME, null, null);
        if (TeamMemberApplication.isDebugEnabled()) {
            StringBuilder debugMsg = new StringBuilder();
            debugMsg.append(deleted);
            debugMsg.append(" TimesheetPeriods deleted");
        }
    }

    /**
     * Inserts in list order and stops at the first failure. Because `success` holds the last
     * insert's result, true means every element was stored. A null or empty list returns false. No
     * transaction is started here, so earlier inserts stay unless the caller rolls back.
     */
    public boolean create(final List<TimesheetPeriod> timesheetPeriods, final SQLiteDatabase db) {
        boolean success = false;
        if (db == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        if (null != timesheetPeriods && !timesheetPeriods.isEmpty()) {
            for (TimesheetPeriod timesheetPeriod : timesheetPeriods) {
                success = this.create(timesheetPeriod, db);
                if (!success) {
                    break;
                }
            }
        }
        return success;
    }

    public void delete(final Long timesheetPeriodId, final SQLiteDatabase sqlDB) {
        int deleted = sqlDB.delete(TABLE_NAME, TIMESHT_WHERE_CLAUSE, new String[] {String
                .valueOf(timesheetPeriodId)});
        if (TeamMemberApplication.isDebugEnabled()) {
            StringBuilder debugMsg = new StringBuilder();
            debugMsg.append(deleted);
            debugMsg.append(" TimesheetPeriods deleted");
        }
    }

    /**
     * A null id returns an empty list before querying. Because `timesheet_period_id` is unique,
     * the list holds at most one period.
     */
    public List<TimesheetPeriod> read(final Long timesheetPeriodId, final SQLiteDatabase sqlDB) {
        List<TimesheetPeriod> timesheetPeriodList = Collections.emptyList();
        Cursor periodCursor = null;
        if (sqlDB == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        if (timesheetPeriodId == null) {
            return timesheetPeriodList;
        }
        try {
            // Projects `COLUMN_NAMES` directly, so the column order matches `COLUMNS.index()`
            // exactly as in `read(SQLiteDatabase)`.
            periodCursor = sqlDB.query(TABLE_NAME, COLUMN_NAMES, TIMESHT_WHERE_CLAUSE,
                    new String[] {String.valueOf(timesheetPeriodId)}, null, null, null);
            if (null != periodCursor && periodCursor.getCount() > 0) {
                DataDecryptingCursor ddCursor = new DataDecryptingCursor(periodCursor);
                periodCursor = ddCursor;
                timesheetPeriodList = new ArrayList<TimesheetPeriod>(periodCursor.getCount());
                while (periodCursor.moveToNext()) {
                    timesheetPeriodList.add(this.getTimesheetPeriod(periodCursor));
                }
            }

        } catch (final SQLException se) {
            StringBuilder error = new StringBuilder("Error while loading Timesheet Period ");
            error.append(timesheetPeriodId);

        } finally {
            DAOUtil.close(periodCursor);
        }
        return timesheetPeriodList;
    }

    /**
     * Returns false for a null period and throws for a null database. A duplicate
     * `timesheet_period_id` violates the unique constraint; `CONFLICT_ROLLBACK` applies, and the
     * result is -1 or a caught `SQLException`, both giving false.
     */
    public boolean create(final TimesheetPeriod timesheetPeriod, final SQLiteDatabase db) {
        boolean success = false;
        long rowId = -1L;
        if (db == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }

        if (timesheetPeriod == null) {
            return false;
        }

        EncryptedContentValues cv = this.createContentValues(timesheetPeriod);
        try {
            rowId = db.insertWithOnConflict(TABLE_NAME, null, cv.getContentValues(),
                    SQLiteDatabase.CONFLICT_ROLLBACK);
            // `insertWithOnConflict` signals failure with -1, so any non-negative row id counts as
            // stored.
            if (rowId > -1) {
                success = true;
            } else {
                StringBuilder error = new StringBuilder("Error while storing timesheetPeriod ");
                error.append(timesheetPeriod.getTimesheetPeriodID());

            }
        } catch (final SQLException se) {
            StringBuilder error = new StringBuilder("Error while storing timesheetPeriod ");
            error.append(timesheetPeriod.getTimesheetPeriodID());

        }
        return success;
    }
}
