/*
 * Stores a set of task summaries, each a summary type string paired with an integer count, in one
 * SQLite table, and reads them back. create checks its input, opens the database, starts a
 * non-exclusive transaction and replaces the table contents by deleting every row and then
 * inserting each summary. The transaction is marked successful only when every insert succeeds.
 * read queries both columns through a decrypting cursor and rebuilds one summary per row. The
 * column enum supplies both the script column names and the cursor positions, so its constant
 * order must match the query projection.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseTaskSummary;
import com.oracle.pgbu.teammember.model.SummaryType;
import com.oracle.pgbu.teammember.model.TaskSummary;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Exposes its schema through getCreateScripts and getDeleteScripts. The data methods either fetch
 * their own database from DAOUtil or use one passed in by the caller.
 */
public class TaskSummaryDAO implements Persistor {

    protected static String TABLE_NAME = "task_summary";

    /** Logger tag */
    @SuppressWarnings("unused")
    private static final String TAG = TaskSummaryDAO.class.getSimpleName();

    protected static String INDEX_NAME = TABLE_NAME + "_idx";

    protected static String TABLE_CREATE_SCRIPT = "create table " + TABLE_NAME + " (" + COLUMNS.summaryType.name()
            + " TEXT unique not null, " + COLUMNS.count.name() + " INTEGER not null)";

    protected static String INDEX_CREATE_SCRIPT = "create index " + INDEX_NAME + " on " + TABLE_NAME + " ("
            + COLUMNS.summaryType.name() + ")";

    protected static String TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;

    protected static String INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;

    /**
     * The table must exist before its index, so the table script comes first here, while the
     * deletion scripts drop the index before the table.
     */
    protected static String[] TABLE_CREATION_SCRIPTS = {TABLE_CREATE_SCRIPT, INDEX_CREATE_SCRIPT};

    protected static String[] TABLE_DELETION_SCRIPTS = {INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT};

    /**
     * Each constant's ordinal doubles as its column index, which read relies on. The projection
     * lists summaryType then count, giving positions 0 and 1, so reordering the constants would
     * misread rows.
     */
    protected enum COLUMNS implements Column {
        summaryType(" TEXT ", " unique not null "), count(" INTEGER ", " not null ");

        private String datatype;

        private String constraints;

        COLUMNS(String datatype, String constraints) {
            this.datatype = datatype;
            this.constraints = constraints;
        }

        @Override
        public int index() {
            return ordinal();
        }

        @Override
        public String datatype() {
            return datatype;
        }

        @Override
        public String constraints() {
            return constraints;
        }

    }

    @Override
    public String[] getCreateScripts() {
        return TABLE_CREATION_SCRIPTS;
    }

    @Override
    public String[] getDeleteScripts() {
        return TABLE_DELETION_SCRIPTS;
    }

    private EncryptedContentValues getContentValues(TaskSummary taskSummary) {

        EncryptedContentValues values = new EncryptedContentValues(COLUMNS.values().length);
        // Stores the string from type(), the same form read later passes to instance().
        values.put(COLUMNS.summaryType.name(), taskSummary.getType().type());
        values.put(COLUMNS.count.name(), taskSummary.getCount());
        return values;

    }

    /**
     * Returns false for a null or empty set without opening the database. Any exception also
     * yields false, and the finally block still ends the transaction.
     */
    public boolean create(Set<TaskSummary> summaries) {

        // Insertion of null to the database not allowed.
        if (summaries == null) {
            return false;
        }

        // Insertion of empty object to database not allowed.
        if (summaries.isEmpty()) {
            return false;
        }

        SQLiteDatabase database = DAOUtil.getDatabase();

        boolean success = false;
        try {

            /*
             * Begin a non-exclusive transaction.
             */
            database.beginTransactionNonExclusive();
            // Running delete and inserts inside one transaction lets them be committed together or
            // not at all.
            success = replaceTaskSummaries(summaries, database);
            if (success) {
                database.setTransactionSuccessful();
            }

        } catch (Exception e) { // Catch all the exceptions to handle any abnormal exits.
            return false;
        } finally {
            DAOUtil.endTransactionAndClose(database);
        }
        return success;
    }

    /**
     * Starts no transaction itself, so a caller needing the delete and inserts to stay together
     * must wrap this call in one.
     */
    public boolean replaceTaskSummaries(Set<TaskSummary> taskSummaries, SQLiteDatabase database) {

        // Delete the existing Task Summaries in the database.
        deleteTaskSummaries(database);

        // Store the provided Task Summaries.
        return createTaskSummaries(taskSummaries, database);
    }

    /**
     * Stops at the first failed insert. For example, with three summaries where the second fails,
     * the third is never tried and false is returned. An empty set returns true because the flag
     * starts true.
     */
    private boolean createTaskSummaries(Set<TaskSummary> summaries, SQLiteDatabase database) {

        boolean taskSummaryCreated = true;

        for (TaskSummary taskSummary : summaries) {
            taskSummaryCreated = createTaskSummary(taskSummary, database);
            if (!taskSummaryCreated) {
                break;
            }
        }
        return taskSummaryCreated;
    }

    private boolean createTaskSummary(TaskSummary taskSummary, SQLiteDatabase database) {

        boolean taskSummaryInserted = false;
        long rowID;

        EncryptedContentValues entity = getContentValues(taskSummary);

        try {

            // summaryType is unique, so two summaries with the same type string conflict, and
            // CONFLICT_ROLLBACK rolls back the enclosing transaction. A failed insert returns -1.
            rowID = database.insertWithOnConflict(TABLE_NAME, null, entity.getContentValues(),
                    SQLiteDatabase.CONFLICT_ROLLBACK);

            if (rowID > -1) {
                taskSummaryInserted = true;
            } else {
                new StringBuilder().append("Task Summary Insert: Row not inserted for Summary Type: ")
                        .append(taskSummary.getType().type());
            }

        } catch (SQLException e) {

            new StringBuilder().append("Error while storing Task Summary ").append(taskSummary.getType().type());

            return false;
        }

        return taskSummaryInserted;
    }

    /**
     * Opens its own database without a transaction. A SQLException is rethrown only after the
     * database is closed.
     */
    public void deleteTaskSummaries() {
        SQLiteDatabase database = DAOUtil.getDatabase();
        try {
            deleteTaskSummaries(database);
        } catch (SQLException e) {
            throw e;
        } finally {
            DAOUtil.close(database);
        }
    }

    public void deleteTaskSummaries(SQLiteDatabase database) {

        // A null where clause removes every row, and the return value is the number of rows
        // removed.
        int recordsDeleted = database.delete(TABLE_NAME, null, null);

        if (recordsDeleted != 0) {
            if (TeamMemberApplication.isDebugEnabled()) {
                new StringBuilder().append(recordsDeleted).append(" Task Summary records deleted.");
            }
        }
    }

    /**
     * Returns an immutable empty set when the cursor is null or the query throws SQLException. A
     * decryption failure is rethrown to the caller.
     */
    public Set<TaskSummary> read() {

        Set<TaskSummary> summaries = Collections.emptySet();

        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = DAOUtil.getDatabase();
            cursor = database.query(TABLE_NAME, new String[] {COLUMNS.summaryType.name(), COLUMNS.count.name()}, null,
                    null, null, null, null);

            if (cursor != null) {
                // Wrapping comes before any row is read, so the cursor values arrive decrypted.
                cursor = new DataDecryptingCursor(cursor);
                summaries = new HashSet<TaskSummary>();
                while (cursor.moveToNext()) {
                    TaskSummary taskSummary = createTaskSummary(cursor);
                    summaries.add(taskSummary);
                }
            }

        } catch (DataDecryptionFailedException e) {
            throw e;
        } catch (SQLException e) {
            // Do nothing
        } finally {
            DAOUtil.close(cursor);
            DAOUtil.close(database);
        }
        return summaries;
    }

    private TaskSummary createTaskSummary(Cursor cursor) {
        // The first type from the factory's summary types is used only to call instance(), which
        // turns the stored string back into a type.
        SummaryType summaryType =
                TeamMemberApplication.getAppFactory().getTaskSummaries().types().iterator().next();
        return new BaseTaskSummary(summaryType.instance(cursor.getString(COLUMNS.summaryType.ordinal())),
                cursor.getInt(COLUMNS.count.ordinal()));
    }

}
