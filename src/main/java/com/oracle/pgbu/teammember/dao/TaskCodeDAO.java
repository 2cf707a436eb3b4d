/*
 * Stores task code records in one SQLite table and reads them back, keyed by task (activity object
 * id), code and code value. Queries project the columns in COLUMNS order, wrap a non-empty cursor
 * in DataDecryptingCursor, and turn each row into a TaskCode by enum position. Writes go through
 * EncryptedContentValues. Most operations come in two forms. One opens its own database via
 * DAOUtil, closes it afterwards and often turns failure into null or false. The other takes the
 * caller's SQLiteDatabase, rejects a null one with SQLException and rethrows query errors. The
 * create and delete script arrays are handed out through the Persistor methods.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.TaskCode;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Data Access Object for task codes
 *
 */
public class TaskCodeDAO implements Persistor {

    /**
     * Static and rebuilt by every keyword search before its placeholder is filled in, so it holds
     * only the most recent search's finished clause and is shared by all instances of this DAO.
     */
    protected static String TASK_CODE_SEARCH_CLAUSE;

    private static final String TAG = "TaskCodeDAO";
    protected static final String TABLE_NAME = "task_code";
    protected static final String INDEX_NAME = "task_code_idx";
    protected static final String CODE_IDX_NAME = "task_code_code_idx";
    protected static final String TASK_IDX_NAME = "task_code_task_idx";

    protected final static String TASK_WHERE_CLAUSE = COLUMNS.activity_object_id + " = ? ";
    protected final static String ID_WHERE_CLAUSE = COLUMNS._id + " = ? ";
    /**
     * The placeholder is replaced with a comma-joined id list: ids 10 and 12 give
     * "activity_object_id IN (10,12) ORDER BY activity_object_id , codeval_id". The ORDER BY
     * travels inside the selection string, because the query call passes null for orderBy.
     */
    protected String TASK_CODE_IN_CLAUSE = COLUMNS.activity_object_id + " IN (<act_obj_id>) ORDER BY " + COLUMNS.activity_object_id + " , " + COLUMNS.codeval_id;
    /**
     * Filled the same way with code value ids, for example "codeval_id IN (5,7)". It has no
     * ordering, which the HashSet receiving the results would not keep anyway.
     */
    protected String TASK_IN_CLAUSE = COLUMNS.codeval_id + " IN (<code_val_id>)";

    /**
     * Both update-by-pair methods bind the activity object id first and the code id second,
     * matching the order of the placeholders here.
     */
    protected final static String TASK_CODE_WHERE_CLAUSE = COLUMNS.activity_object_id + " = ? " + " AND " +
            COLUMNS.code_id + " = ?";

    protected static String TABLE_CREATE_SCRIPT;

    static {
        // Each column name is concatenated directly with padded datatype and constraint strings,
        // whose leading and trailing spaces act as separators, for example "_id" + " INTEGER " + "
        // unique not null ". The column order here differs from COLUMNS, which is harmless because
        // reads always use the explicit COLUMN_NAMES projection.
        TABLE_CREATE_SCRIPT =
                "create table " + TABLE_NAME +
                        " (" +
                        COLUMNS._id + COLUMNS._id.datatype() + COLUMNS._id.constraints() + ", " +
                        COLUMNS.activity_object_id + COLUMNS.activity_object_id.datatype() + COLUMNS.activity_object_id.constraints() + ", " +
                        COLUMNS.code_id + COLUMNS.code_id.datatype() + COLUMNS.code_id.constraints() + ", " +
                        COLUMNS.codename.name() + " " + COLUMNS.codename.datatype() + " ," +
                        COLUMNS.codeval.name() + " " + COLUMNS.codeval.datatype() + " , " +
                        COLUMNS.codedesc.name() + " " + COLUMNS.codedesc.datatype() + " , " +
                        COLUMNS.code_review_status.name() + " " + COLUMNS.code_review_status.datatype() + " , " +
                        COLUMNS.code_transaction_id.name() + " " + COLUMNS.code_transaction_id.datatype() + " , " +
                        COLUMNS.codeval_id + COLUMNS.codeval_id.datatype() + COLUMNS.codeval_id.constraints() + ", " +
                        " PRIMARY KEY (" + COLUMNS._id + " ASC))";
    }

    protected static String INDEX_CREATE_SCRIPT =
            "create index " + INDEX_NAME + " on " + TABLE_NAME + " (" + COLUMNS._id + ")";

    protected static String CODE_IDX_CREATE_SCRIPT =
            "create index " + CODE_IDX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.code_id + ")";
    protected static String TASK_IDX_CREATE_SCRIPT =
            "create index " + TASK_IDX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.activity_object_id + ")";

    protected static String TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;
    protected static String INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;
    protected static String CODE_IDX_DEL_SCRIPT = "drop index " + CODE_IDX_NAME;
    protected static String TASK_IDX_DEL_SCRIPT = "drop index " + TASK_IDX_NAME;

    /**
     * The table is created before the indexes because each index refers to it.
     */
    protected static String[] TABLE_CREATION_SCRIPTS = new String[]{
            TABLE_CREATE_SCRIPT,
            INDEX_CREATE_SCRIPT,
            CODE_IDX_CREATE_SCRIPT,
            TASK_IDX_CREATE_SCRIPT};

    /**
     * This is the reverse of the creation order, so every index is dropped before the table it
     * belongs to.
     */
    protected static String[] TABLE_DELETION_SCRIPTS = new String[]{
            TASK_IDX_DEL_SCRIPT,
            CODE_IDX_DEL_SCRIPT,
            INDEX_DELETE_SCRIPT,
            TABLE_DELETE_SCRIPT};

    /**
     * Enum order fixes cursor positions. COLUMN_NAMES is built from values() in this order and
     * passed as the projection, and index() returns the ordinal. Reordering or inserting a
     * constant therefore shifts the position every read in getTaskCode and the keyword search
     * uses.
     */
    protected enum COLUMNS implements Column {

        _id(" INTEGER ", " unique not null "),
        activity_object_id(" INTEGER ", " not null "),
        code_id(" INTEGER ", " not null "),
        /**
         * With no constraint, a row may have no chosen value, and getTaskCode checks this column
         * for NULL before reading it.
         */
        codeval_id(" INTEGER ", ""),
        codename(" TEXT ", ""),
        codeval(" TEXT ", ""),
        codedesc(" TEXT ", ""),
        code_review_status(" TEXT ", ""),
        code_transaction_id(" TEXT ", "");

        COLUMNS(String datatype, String constraints) {
            this.datatype = datatype;
            this.constraints = constraints;
        }

        public String datatype() {
            return datatype;
        }

        public String constraints() {
            return constraints;
        }

        /**
         * Returns the bare name, so constants can be concatenated straight into SQL strings.
         */
        public String toString() {
            return name();
        }

        public int index() {
            return ordinal();
        }

        private String datatype;

        private String constraints;

    }

    protected static String[] COLUMN_NAMES;

    static {
        // Builds the projection in ordinal order, so the name at position i is the column that
        // COLUMNS.index() reports as i.
        COLUMN_NAMES = new String[COLUMNS.values().length];
        for (int i = 0; i < COLUMNS.values().length; ++i) {
            COLUMN_NAMES[i] = COLUMNS.values()[i].name();
        }
    }

    /* (non-Javadoc)
     * @see Persistor#getCreateScripts()
     */
    public String[] getCreateScripts() {
        return TABLE_CREATION_SCRIPTS;
    }

    /* (non-Javadoc)
     * @see Persistor#getDeleteScripts()
     */
    public String[] getDeleteScripts() {
        return TABLE_DELETION_SCRIPTS;
    }

    /**
     * Clears the whole table on its own connection. SQLException is swallowed, so the caller gets
     * no sign of a failure.
     */
    public void delete() {
        SQLiteDatabase db = DAOUtil.getDatabase();
        try {
            delete(db);
        } catch (SQLException exception) {
            // deletion failures are ignored
        } finally {
            DAOUtil.close(db);
        }
    }


    public void delete(SQLiteDatabase db) {
        // A null where clause makes SQLiteDatabase delete every row.
        int noOfDeletedRows = db.delete(TABLE_NAME, null, null);
        if (TeamMemberApplication.isDebugEnabled()) {
            new StringBuilder().append(noOfDeletedRows)
                    .append(" Task Codes and CodeValues deleted");
        }
    }

    /**
     * Read List of Codes and Codevalue for required list of TaskIds
     *
     * @param activityIds
     * @return
     */
    public Set<TaskCode> read(Set<String> activityIds) {
        SQLiteDatabase db = null;
        Set<TaskCode> taskCodeSet = null;
        // Returns null, not an empty set, both for null or empty input and when anything below
        // throws, so callers must check for null.
        if (activityIds == null || activityIds.size() == 0 || activityIds.isEmpty())
            return taskCodeSet;
        try {
            db = DAOUtil.getDatabase();
            taskCodeSet = read(activityIds, db);
        } catch (Exception exception) {
            // failures leave the result null
        } finally {
            DAOUtil.close(db);
        }
        return taskCodeSet;
    }

    /**
     * Get All Code and CodeValues for required list of ActivityIds
     *
     * @param activityIds
     * @param sqLiteDatabase
     * @return
     */
    public Set<TaskCode> read(Set<String> activityIds, SQLiteDatabase sqLiteDatabase) {
        Set<TaskCode> taskCodeSet = new LinkedHashSet<TaskCode>();
        // The string ids are inserted into the SQL text as they are, so {"10","12"} becomes
        // "10,12" inside the IN list.
        String actIds = TextUtils.join(",", activityIds);
        Cursor c = null;
        if (sqLiteDatabase == null)
            throw new SQLException("Null SQLiteDatabase reference passed");
        try {
            //Insert replace actIds placeholder with actual activityIds
            String selection = TASK_CODE_IN_CLAUSE.replace("<act_obj_id>", actIds);
            c = sqLiteDatabase.query(TABLE_NAME, COLUMN_NAMES, selection, null, null, null, null);
            // A decryption failure or a SQLException is rethrown to the caller.
            if (c != null && c.getCount() > 0) {
                // Only a non-empty cursor is wrapped. Reassigning c means the finally block closes
                // the wrapper rather than the raw cursor.
                c = new DataDecryptingCursor(c);
                while (c.moveToNext()) {
                    // The LinkedHashSet keeps the ORDER BY sequence: rows grouped by activity,
                    // then by code value id.
                    taskCodeSet.add(getTaskCode(c));
                }
            }
        } catch (DataDecryptionFailedException exception) {
            throw exception;
        } catch (SQLException exception) {
            throw exception;
        } finally {
            DAOUtil.close(c);
        }
        return taskCodeSet;
    }


    /**
     * Read the ids of the tasks that have any of the given code value ids
     *
     * @param activityIds
     * @return
     */
    public Set<Long> read(List<Long> activityIds) {
        Set<Long> actIds = null;
        SQLiteDatabase db = null;
        // Returns null for null or empty input and on any exception, in the same way as the
        // set-based wrapper.
        if (activityIds == null || activityIds.size() == 0 || activityIds.isEmpty())
            return actIds;
        try {
            db = DAOUtil.getDatabase();
            // The list is used as code value ids: it becomes the codeval_id IN list, and the
            // result is the set of task ids that carry any of those values.
            actIds = read(activityIds, db);
        } catch (Exception exception) {
            // failures leave the result null
        } finally {
            DAOUtil.close(db);
        }
        return actIds;
    }

    public Set<Long> read(List<Long> activityCodeIds, SQLiteDatabase sqLiteDatabase) {
        Set<Long> taskIDsSet = new HashSet<Long>();
        String actCodeIds = TextUtils.join(",", activityCodeIds);
        Cursor c = null;
        if (sqLiteDatabase == null)
            throw new SQLException("Null SQLiteDatabase reference passed");
        try {
            //Insert replace code value ids placeholder with actual code value ids
            String selection = TASK_IN_CLAUSE.replace("<code_val_id>", actCodeIds);
            c = sqLiteDatabase.query(TABLE_NAME, COLUMN_NAMES, selection, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                c = new DataDecryptingCursor(c);
                while (c.moveToNext()) {
                    // A full TaskCode is built for each row but only its activity object id is
                    // kept. The HashSet collapses a task that has several matching code values
                    // into a single id.
                    taskIDsSet.add(getTaskCode(c).getActivityObjectId());
                }
            }
        } catch (DataDecryptionFailedException exception) {
            throw exception;
        } catch (SQLException exception) {
            throw exception;
        } finally {
            DAOUtil.close(c);
        }
        return taskIDsSet;
    }

    /**
     * Search CodeValues for required fields.
     *
     * @param fields
     * @param activityIds
     * @return
     */
    public Set<Long> read(String[] fields, Set<String> activityIds) {

        // There is no catch and no empty-input check here, so query exceptions propagate to the
        // caller, unlike the other reading wrappers.
        Set<Long> actIds = new HashSet<Long>();
        SQLiteDatabase db = null;
        try {
            db = DAOUtil.getDatabase();
            actIds = read(fields, activityIds, db);
        } finally {
            DAOUtil.close(db);
        }
        return actIds;
    }


    public Set<Long> read(String[] searchFields, Set<String> activityIds, SQLiteDatabase sqLiteDatabase) {
        Set<Long> actIds = new HashSet<Long>();
        String actIdsVal = TextUtils.join(",", activityIds);
        // Resets the shared static template before substitution, so the placeholder is present
        // again on every call.
        TASK_CODE_SEARCH_CLAUSE = COLUMNS.activity_object_id.name() + " IN (<act_obj_id>)";
        Cursor c = null;
        if (sqLiteDatabase == null)
            throw new SQLException("Null SQLiteDatabase reference passed");
        try {
            //Insert replace actIds placeholder with actual activityIds
            TASK_CODE_SEARCH_CLAUSE = TASK_CODE_SEARCH_CLAUSE.replace("<act_obj_id>", actIdsVal);
            String searchField = null;
            c = sqLiteDatabase.query(TABLE_NAME, COLUMN_NAMES, TASK_CODE_SEARCH_CLAUSE, null, null, null, null);
            // The cursor is wrapped once, outside the field loop, so every pass over the rows
            // reads decrypted values.
            if (c != null && c.getCount() > 0) {
                c = new DataDecryptingCursor(c);
            }
            // The result is an OR over the search fields: a task is included when any field
            // matches any of its rows.
            for (int index = 0; index < searchFields.length; index++) {
                // Lowercased with the default locale, like the column text below, which makes the
                // substring test case-insensitive.
                searchField = searchFields[index].toLowerCase();
                if (c != null && c.getCount() > 0) {
                    // rewind so every search field scans all rows
                    c.moveToPosition(-1);
                    // Checks codename, then codeval, then codedesc. The else-if chain adds a row's
                    // task id at most once per field, and the Set drops repeats across fields. For
                    // example, the field "Phase" becomes "phase"; a row with a null codename and
                    // the codeval "Design Phase" skips the first test and then matches "design
                    // phase".
                    while (c.moveToNext()) {
                        if (c.getString(COLUMNS.codename.index()) != null && c.getString(COLUMNS.codename.index()).toLowerCase().contains(searchField)) {
                            actIds.add(c.getLong(COLUMNS.activity_object_id.index()));
                        } else if (c.getString(COLUMNS.codeval.index()) != null && c.getString(COLUMNS.codeval.index()).toLowerCase().contains(searchField)) {
                            actIds.add(c.getLong(COLUMNS.activity_object_id.index()));
                        } else if (c.getString(COLUMNS.codedesc.index()) != null && c.getString(COLUMNS.codedesc.index()).toLowerCase().contains(searchField)) {
                            actIds.add(c.getLong(COLUMNS.activity_object_id.index()));
                        }
                    }
                }
            }
        } catch (DataDecryptionFailedException exception) {
            throw exception;
        } catch (SQLException exception) {
            throw exception;
        } finally {
            DAOUtil.close(c);
        }
        return actIds;
    }

    /**
     * Read all Valid Task Code for required ActivityObjectId.
     *
     * @param activityId
     * @param sqLiteDatabase
     * @return
     */
    public Set<TaskCode> read(Long activityId, SQLiteDatabase sqLiteDatabase) {
        // An immutable empty set is returned when the id is null or 0 or no row matches, so
        // callers must not add to it.
        Set<TaskCode> taskCodes = Collections.emptySet();
        // The database check comes before the id check, so a null database throws even when the id
        // is null.
        if (sqLiteDatabase == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        if (activityId == null || activityId == 0) {
            return taskCodes;
        }
        Cursor c = null;
        try {
            c = sqLiteDatabase.query(TABLE_NAME, COLUMN_NAMES, TASK_WHERE_CLAUSE, new String[]{String.valueOf(activityId)}, null, null, null);
            if (c != null && c.getCount() > 0) {
                // Sized to the row count. Insertion order follows the cursor, since this query has
                // no ORDER BY.
                taskCodes = new LinkedHashSet<TaskCode>(c.getCount());
                c = new DataDecryptingCursor(c);
                while (c.moveToNext()) {
                    taskCodes.add(getTaskCode(c));
                }
            }
        } catch (DataDecryptionFailedException exception) {

            throw exception;

        } catch (SQLException exception) {
            new StringBuilder().append("Error while loading Task Codes for Task: ")
                    .append(activityId);
            throw exception;
        } finally {
            DAOUtil.close(c);
        }
        return taskCodes;
    }

    /**
     * The value is passed on as an activity object id, so this returns every code row of that
     * task. It returns null for null or 0 and on any exception, and an empty set when no row
     * exists.
     */
    public Set<TaskCode> read(Long taskCodeID) {

        SQLiteDatabase db = null;
        Set<TaskCode> taskCodes = null;
        if (taskCodeID == null || taskCodeID == 0) {
            return taskCodes;
        }
        try {
            db = DAOUtil.getDatabase();
            taskCodes = read(taskCodeID, db);
        } catch (Exception exception) {

        } finally {
            DAOUtil.close(db);
        }
        return taskCodes;
    }


    public boolean create(Set<TaskCode> taskCodes) {
        if (taskCodes == null || taskCodes.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = null;
        boolean success = false;
        try {
            db = DAOUtil.getDatabase();
            // The transaction is marked successful only when create(Set, db) returns true. Ending
            // it without that mark makes SQLiteDatabase roll it back.
            db.beginTransactionNonExclusive();
            success = create(taskCodes, db);
            if (success) {
                db.setTransactionSuccessful();
            }
        } finally {
            DAOUtil.endTransactionAndClose(db);
        }
        return success;
    }

    public boolean updateTaskCodeFields(TaskCode taskCode, SQLiteDatabase db) {
        // Builds every column except _id, so an update never changes the row id, and an insert
        // from here does not supply one.
        EncryptedContentValues values = createContentValues(taskCode);
        try {
            // Acts as an upsert keyed by the task and code pair rather than by _id: every row
            // matching the pair gets all the fields.
            int noOfUpdatedRow = db.update(TABLE_NAME, values.getContentValues(), TASK_CODE_WHERE_CLAUSE, new String[]{
                    String.valueOf(taskCode.getActivityObjectId()), String.valueOf(taskCode.getCodeId())
            });
            System.out.println(" updateTaskCodeValue :: noOfUpdatedRow :: " + noOfUpdatedRow);
            if (noOfUpdatedRow == 0) {
                // When no row exists for the pair, the same values are inserted as a new row.
                createTaskCode(taskCode, db);
            }
        } catch (SQLException exception) {
            new StringBuilder().append("Error while updating TaskCode value ")
                    .append(taskCode.getCodeValueId()).append(" for Task Code ")
                    .append(taskCode.getCodeId()).append(" for Task ")
                    .append(taskCode.getActivityObjectId());
        }
        return false;
    }

    public boolean updateTaskCodeValue(TaskCode taskCode, SQLiteDatabase db) {
        EncryptedContentValues values = new EncryptedContentValues();
        // Only codeval_id is written, so the stored name, value and description stay as they are.
        values.put(COLUMNS.codeval_id.name(), taskCode.getCodeValueId());
        boolean success = false;
        try {
            int noOfUpdatedRow = db.update(TABLE_NAME, values.getContentValues(), TASK_CODE_WHERE_CLAUSE, new String[]{
                    String.valueOf(taskCode.getActivityObjectId()), String.valueOf(taskCode.getCodeId())
            });
            System.out.println(" updateTaskCodeValue :: noOfUpdatedRow :: " + noOfUpdatedRow);
            // Only exactly one matched row counts as success. Two matched rows are updated but
            // give false.
            success = noOfUpdatedRow == 1;
            if (noOfUpdatedRow == 0) {
                // When nothing matched, the full record is inserted instead, and the result comes
                // from that insert.
                success = createTaskCode(taskCode, db);
            }
        } catch (SQLException exception) {
            new StringBuilder().append("Error while updating TaskCode value ")
                    .append(taskCode.getCodeValueId()).append(" for Task Code ")
                    .append(taskCode.getCodeId()).append(" for Task ")
                    .append(taskCode.getActivityObjectId());
        }
        return success;
    }


    public boolean create(Set<TaskCode> taskCodes, SQLiteDatabase db) {
        if (db == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        if (taskCodes == null || taskCodes.isEmpty()) {
            return false;
        }
        // Each element is upserted on its own. The method returns true for any non-empty set
        // whatever each element's outcome, so create(Set) marks its transaction successful.
        for (TaskCode taskCode : taskCodes) {
            updateTaskCodeFields(taskCode, db);
        }

        return true;
    }

    private boolean updateTaskCode(TaskCode taskCode, SQLiteDatabase db) {
        EncryptedContentValues values = new EncryptedContentValues();
        values.put(COLUMNS.codeval_id.name(), taskCode.getCodeValueId());
        try {
            // The update is keyed by _id. Under SQLiteDatabase.CONFLICT_ROLLBACK, a constraint
            // conflict rolls back the whole current transaction, not just this statement.
            int noOfUpdatedRow = db.updateWithOnConflict(TABLE_NAME, values.getContentValues(),
                    ID_WHERE_CLAUSE,
                    new String[]{String.valueOf(taskCode.get_ID())}, SQLiteDatabase.CONFLICT_ROLLBACK);
            if (noOfUpdatedRow == 1) {
                return true;
            } else {
                new StringBuilder().append("Error while updating TaskCode value ")
                        .append(taskCode.getCodeValueId()).append(" for Task Code ")
                        .append(taskCode.getCodeId()).append(" for Task ")
                        .append(taskCode.getActivityObjectId());
            }
        } catch (SQLException exception) {
            new StringBuilder().append("Error while updating TaskCode value ")
                    .append(taskCode.getCodeValueId()).append(" for Task Code ")
                    .append(taskCode.getCodeId()).append(" for Task ")
                    .append(taskCode.getActivityObjectId());
        }
        return false;
    }

    private EncryptedContentValues createContentValues(TaskCode taskCode) {
        // The column count is passed as a capacity hint. Eight of the nine columns are filled
        // here; _id is left out.
        EncryptedContentValues values = new EncryptedContentValues(COLUMNS.values().length);
        values.put(COLUMNS.activity_object_id.name(), taskCode.getActivityObjectId());
        values.put(COLUMNS.code_id.name(), taskCode.getCodeId());
        values.put(COLUMNS.codeval_id.name(), taskCode.getCodeValueId());
        values.put(COLUMNS.codename.name(), taskCode.getCodeName());
        values.put(COLUMNS.codeval.name(), taskCode.getCodeVal());
        values.put(COLUMNS.codedesc.name(), taskCode.getCodeDesc());
        values.put(COLUMNS.code_transaction_id.name(), taskCode.getCodeTransactionId());
        values.put(COLUMNS.code_review_status.name(), taskCode.getCodeReviewStatus());
        return values;
    }

    public boolean replace(Set<TaskCode> taskCodes) {
        if (taskCodes == null || taskCodes.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = null;
        boolean success = false;
        try {
            db = DAOUtil.getDatabase();
            // Same transaction pattern as create(Set): changes are kept only if every element in
            // replace(Set, db) succeeds.
            db.beginTransactionNonExclusive();
            success = replace(taskCodes, db);
            if (success) {
                db.setTransactionSuccessful();
            }
        } finally {
            DAOUtil.endTransactionAndClose(db);
        }
        return success;
    }

    public boolean replace(Set<TaskCode> taskCodes, SQLiteDatabase db) {
        if (db == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        if (taskCodes == null || taskCodes.isEmpty()) {
            return false;
        }
        boolean success = false;
        for (TaskCode taskCode : taskCodes) {
            // Chooses the action from the two ids: no _id means insert; an _id with no code value
            // id means delete that row; both present means setting codeval_id on that row. For
            // example, {_id 4, codeValueId 9} sets row 4's codeval_id to 9.
            if (taskCode.get_ID() == null) {
                success = createTaskCode(taskCode, db);
            } else if (taskCode.getCodeValueId() == null) {
                delete(taskCode, db);
                // A delete counts as success whatever number of rows it removed.
                success = true;
            } else {
                success = updateTaskCode(taskCode, db);
            }
            // Stops at the first failure. Because success is overwritten on each pass, the result
            // is false exactly when some element failed, and replace(Set) then leaves the earlier
            // changes uncommitted.
            if (!success) {
                break;
            }
        }
        return success;
    }

    public void delete(Long activityID, SQLiteDatabase db) {
        // Removes every code row of the task, so the count can legitimately be zero or more than
        // one.
        int rowsDeleted = db.delete(TABLE_NAME, TASK_WHERE_CLAUSE, new String[]{String.valueOf(activityID)});
        if (rowsDeleted != 1) {
            new StringBuilder().append("Something went wrong while deleting TaskStep  for Task ")
                    .append(activityID);
        }
    }


    private void delete(TaskCode taskCode, SQLiteDatabase db) {
        // Deletes the single row identified by the TaskCode's _id.
        int rowsDeleted = db.delete(TABLE_NAME, ID_WHERE_CLAUSE, new String[]{String.valueOf(taskCode.get_ID())});
        if (rowsDeleted != 1) {
            new StringBuilder().append("Something went wrong while deleting TaskCode ")
                    .append(taskCode.getCodeId()).append(" for Task ")
                    .append(taskCode.getActivityObjectId());
        }
    }

    private boolean createTaskCode(TaskCode taskCode, SQLiteDatabase db) {
        EncryptedContentValues values = createContentValues(taskCode);
        boolean success = false;
        try {
            // insertWithOnConflict returns the new row id, or -1 on error, which is why success is
            // tested as id > -1. CONFLICT_ROLLBACK undoes the enclosing transaction on a
            // constraint conflict.
            long id = db.insertWithOnConflict(TABLE_NAME, null,
                    values.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK);
            if (id > -1) {
                success = true;
            } else {
                new StringBuilder().append("Error while storing Task Code ")
                        .append(taskCode.getCodeId()).append(" for Task ")
                        .append(taskCode.getActivityObjectId());
            }
        } catch (SQLException exception) {
            new StringBuilder().append("Error while storing Task Code ")
                    .append(taskCode.getCodeId()).append(" for Task ")
                    .append(taskCode.getActivityObjectId());
        }

        return success;
    }

    private TaskCode getTaskCode(Cursor cursor) {
        TaskCode taskCode = new TaskCode();
        // Reads by ordinal positions, so the cursor must come from a query that used the
        // COLUMN_NAMES projection.
        taskCode.set_ID(cursor.getLong(COLUMNS._id.index()));
        taskCode.setActivityObjectId(cursor.getLong(COLUMNS.activity_object_id.index()));
        taskCode.setCodeId(cursor.getLong(COLUMNS.code_id.index()));
        // codeval_id can be NULL. The setter is skipped in that case instead of storing a numeric
        // read of NULL, so the TaskCode keeps its own default for that field.
        if (!cursor.isNull(COLUMNS.codeval_id.index())) {
            taskCode.setCodeValueId(cursor.getLong(COLUMNS.codeval_id.index()));
        }
        taskCode.setCodeVal(cursor.getString(COLUMNS.codeval.index()));
        taskCode.setCodeName(cursor.getString(COLUMNS.codename.index()));
        taskCode.setCodeDesc(cursor.getString(COLUMNS.codedesc.index()));
        taskCode.setCodeTransactionId(cursor.getString(COLUMNS.code_transaction_id.index()));
        taskCode.setCodeReviewStatus(cursor.getString(COLUMNS.code_review_status.index()));
        return taskCode;
    }
}
