/*
 * Stores TaskStep objects in a local SQLite table and reads them back. The COLUMNS enum describes
 * each column and also supplies the create script, the query projection and the cursor indexes.
 * Public methods without a database parameter open one through DAOUtil, wrap writes in a
 * non-exclusive transaction and call the overloads that take a SQLiteDatabase, which can also run
 * inside a caller's own transaction. Writes pass through EncryptedContentValues and reads through
 * DataDecryptingCursor. replace chooses per step whether to insert, update or delete, while create
 * inserts only steps not yet stored.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.TaskStep;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This persistor is responsible for TaskStep CRUD 
 */
public class TaskStepDAO implements Persistor {

    private static final String TAG = "TaskStepDAO";
    /**
     * Table name shared by every query, insert, update and delete below, and used as the prefix of
     * all three index names.
     */
    protected static final String TABLE_NAME              = "task_step";
    protected static final String INDEX_NAME              = TABLE_NAME + "_idx";
    protected static final String STEP_IDX_NAME           = TABLE_NAME + "_step_idx";
    protected static final String TASK_IDX_NAME           = TABLE_NAME + "_task_idx";


    /**
     * Each constant supplies the SQL type and constraint text for one column, and its ordinal
     * doubles as the column's position in COLUMN_NAMES and so in every cursor read here.
     */
    protected enum COLUMNS implements Column {
        /**
         * Besides being unique and not null, _id is declared the table's primary key in
         * TABLE_CREATE_SCRIPT and is the key that updates and single-step deletes match on.
         */
        _id(" INTEGER ", " unique not null "),
        activity_object_id(" INTEGER ", " not null "),
        name(" TEXT ", " not null "),
        description(" TEXT ", " not null "),
        complete(" BOOLEAN ", ""),
        marked_for_deletion(" BOOLEAN ", ""),
        /**
         * object_id is matched together with activity_object_id when create checks whether a step
         * is already stored.
         */
        object_id(" INTEGER ", " unique not null "),
        percent_complete(" REAL ", " not null "),
        step_transaction_id(" TEXT ", " "),
        step_review_status(" TEXT ", "  "),
        weight(" REAL ", " not null ");

        private String datatype;
        private String constraints;

        COLUMNS(String datatype, String constraints) {
            this.datatype = datatype;
            this.constraints = constraints;
        }

        @Override
        public int index() {
            return this.ordinal();
        }

        @Override
        public String constraints() {
            return constraints;
        }

        @Override
        public String datatype() {
            return datatype;
        }

        @Override
        public String toString() {
            return this.name();
        }
    }

    /**
     * The ? placeholders are bound from the whereArgs string arrays built by the callers, in the
     * order the columns appear here.
     */
    protected static final String TASK_WHERE_CLAUSE        = COLUMNS.activity_object_id.name() + " = ? ";
    protected static final String ID_WHERE_CLAUSE          = COLUMNS._id.name() + " = ? ";
    protected static final String TASK_STEP_WHERE_CLAUSE   = COLUMNS.activity_object_id.name() + " = ? and " + COLUMNS.object_id.name() +" = ? ";

    /**
     * Column name, type and constraint strings are joined directly, relying on the spaces inside
     * the enum's datatype and constraint text to separate them; column order here differs from
     * enum order, which is harmless because reads select columns by name.
     */
    protected static String TABLE_CREATE_SCRIPT           = "create table " + TABLE_NAME + " ("
            + COLUMNS._id + COLUMNS._id.datatype() + COLUMNS._id.constraints()
            + ", " + COLUMNS.activity_object_id + COLUMNS.activity_object_id.datatype() + COLUMNS.activity_object_id.constraints()
            + ", " + COLUMNS.name + COLUMNS.name.datatype() + COLUMNS.name.constraints()
            + ", " + COLUMNS.description + COLUMNS.description.datatype() + COLUMNS.description.constraints()
            + ", " + COLUMNS.complete + COLUMNS.complete.datatype() + COLUMNS.complete.constraints()
            + ", " + COLUMNS.marked_for_deletion + COLUMNS.marked_for_deletion.datatype() + COLUMNS.marked_for_deletion.constraints()
            + ", " + COLUMNS.object_id + COLUMNS.object_id.datatype() + COLUMNS.object_id.constraints()
            + ", " + COLUMNS.percent_complete + COLUMNS.percent_complete.datatype() + COLUMNS.percent_complete.constraints()
            + ", " + COLUMNS.step_review_status + COLUMNS.step_review_status.datatype() + COLUMNS.step_review_status.constraints()
            + ", " + COLUMNS.step_transaction_id + COLUMNS.step_transaction_id.datatype() + COLUMNS.step_transaction_id.constraints()
            + ", " + COLUMNS.weight + COLUMNS.weight.datatype() + COLUMNS.weight.constraints()
            + ",  PRIMARY KEY (" + COLUMNS._id + " ASC)"
            + ")";


            protected static String INDEX_CREATE_SCRIPT       = "create index "+ INDEX_NAME + " on " + TABLE_NAME+ " (" + COLUMNS._id + ")";

            protected static String STEP_IDX_CREATE_SCRIPT    = "create index " + STEP_IDX_NAME + " on " + TABLE_NAME+ " (" + COLUMNS.object_id + ")";

            protected static String TASK_IDX_CREATE_SCRIPT       = "create index " + TASK_IDX_NAME + " on " + TABLE_NAME+ " (" + COLUMNS.activity_object_id + ")";

            protected static String TABLE_DELETE_SCRIPT            = "drop table " + TABLE_NAME;

            protected static String INDEX_DELETE_SCRIPT            = "drop index " + INDEX_NAME;

            protected static String STEP_IDX_DEL_SCRIPT            = "drop index " + STEP_IDX_NAME;

            protected static String TASK_IDX_DEL_SCRIPT            = "drop index " + TASK_IDX_NAME;


    /**
     * Executed in array order, so the table exists before its three indexes are created on it.
     */
    protected static String[] TABLE_CREATION_SCRIPTS        = new String[] { TABLE_CREATE_SCRIPT, INDEX_CREATE_SCRIPT, 
        STEP_IDX_CREATE_SCRIPT, TASK_IDX_CREATE_SCRIPT  };

        /**
         * The reverse of the creation order: the indexes are dropped first and the table last.
         */
        protected static String[] TABLE_DELETION_SCRIPTS      = new String[] { TASK_IDX_DEL_SCRIPT, STEP_IDX_DEL_SCRIPT, 
                                                                                INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT };


        /**
         * Sized from the enum so that a new constant only needs its name assigned in the static
         * block below.
         */
        protected static String[] COLUMN_NAMES                 = new String[COLUMNS.values().length];

        static {
            // Fills the array in ordinal order, which is what lets COLUMNS.index() double as a
            // cursor index.
            for (int i = 0; i < COLUMNS.values().length; i++) {
                COLUMN_NAMES[i] = COLUMNS.values()[i].name();
            }
        }

        /**
         * Assemble the ContentValues  for storing/updating the TaskStep
         * @param  taskStep
         * @return ContentValues 
         */
        private EncryptedContentValues createContentValues(TaskStep taskStep) {

            // Holds all eleven columns, including both ids, because this form is used only for
            // inserting a new row.
            EncryptedContentValues contentValues = new EncryptedContentValues(COLUMNS.values().length);
            contentValues.put(COLUMNS._id.name(), taskStep.get_ID());
            contentValues.put(COLUMNS.activity_object_id.name(), taskStep.getActivityObjectId());
            contentValues.put(COLUMNS.name.name(), taskStep.getName());
            contentValues.put(COLUMNS.description.name(), taskStep.getDescription());
            contentValues.put(COLUMNS.complete.name(), taskStep.getComplete());
            contentValues.put(COLUMNS.marked_for_deletion.name(), taskStep.markedForDeletion());
            contentValues.put(COLUMNS.object_id.name(), taskStep.getObjectId());
            contentValues.put(COLUMNS.percent_complete.name(), taskStep.getPercentComplete());
            contentValues.put(COLUMNS.weight.name(), taskStep.getWeight());
            contentValues.put(COLUMNS.step_transaction_id.name(), taskStep.getStepTransactionId());
            contentValues.put(COLUMNS.step_review_status.name(), taskStep.getStepReviewStatus());

            return contentValues;
        }

        /**
         * This method persists the TaskStep
         * @param taskStep
         * @return true if the row was inserted
         */
        private boolean createTaskStep(TaskStep taskStep, SQLiteDatabase database) {

            EncryptedContentValues contentValues = createContentValues(taskStep);
            boolean success = false;
            try {
                // insertWithOnConflict returns the new row id, or -1 when the insert fails, so any
                // value above -1 counts as success.
                long id = database.insertWithOnConflict(TABLE_NAME, null, contentValues.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK );
                if(id > -1) {
                    success = true;
                }
            }  catch (SQLException exception) {
                // The exception is logged and swallowed, so callers see only a false result.
                Log.e(TAG, "Error while storing Task Step " + taskStep.getObjectId() + " for Task " + taskStep.getActivityObjectId(), exception );
            }
            return success;
        }



        /**
         * This method returns the TaskStep for the current row of the Cursor
         * @param cursor
         * @return
         */
        private TaskStep getTaskStep(Cursor cursor) {

            TaskStep taskStep = new TaskStep();
            taskStep.set_ID(cursor.getLong(COLUMNS._id.index()));
            taskStep.setActivityObjectId(cursor.getLong(COLUMNS.activity_object_id.index()));
            taskStep.setName(cursor.getString(COLUMNS.name.index()));
            taskStep.setDescription(cursor.getString(COLUMNS.description.index()));
            // Booleans are stored as integers: 1 reads as true and any other value, such as 0,
            // reads as false.
            taskStep.setComplete(cursor.getInt(COLUMNS.complete.index()) == 1 ? true : false);
            taskStep.setMarkedForDeletion(cursor.getInt(COLUMNS.marked_for_deletion.index()) == 1 ? true : false);
            taskStep.setObjectId(cursor.getLong(COLUMNS.object_id.index()));
            taskStep.setPercentComplete(cursor.getDouble(COLUMNS.percent_complete.index()));
            taskStep.setWeight(cursor.getDouble(COLUMNS.weight.index()));
            taskStep.setStepReviewStatus(cursor.getString(COLUMNS.step_review_status.index()));
            // Every getter takes its position from COLUMNS.index(), so the cursor must come from a
            // query using COLUMN_NAMES as its projection.
            taskStep.setStepTransactionId(cursor.getString(COLUMNS.step_transaction_id.index()));
            return taskStep;
        }



        /**
         * Updates the row matched by _id. Name, description, complete, marked_for_deletion,
         * percent_complete, weight, step_review_status and step_transaction_id are written; the id
         * columns stay unchanged. Succeeds only if exactly one row changed.
         */
        private boolean updateTaskStep(TaskStep taskStep, SQLiteDatabase database) {

            Log.d(TAG, " updating TaskStep value " + taskStep.getObjectId() + " for Task Step " + taskStep.getName() + " for Task " + taskStep.getActivityObjectId());
            // Built without _id, activity_object_id or object_id, so those columns keep their
            // stored values.
            EncryptedContentValues contentValues = new EncryptedContentValues();
            contentValues.put(COLUMNS.name.name(), taskStep.getName());
            contentValues.put(COLUMNS.description.name(), taskStep.getDescription());
            contentValues.put(COLUMNS.complete.name(), taskStep.getComplete());
            contentValues.put(COLUMNS.marked_for_deletion.name(), taskStep.markedForDeletion());
            contentValues.put(COLUMNS.percent_complete.name(), taskStep.getPercentComplete());
            contentValues.put(COLUMNS.weight.name(), taskStep.getWeight());
            contentValues.put(COLUMNS.step_review_status.name(), taskStep.getStepReviewStatus());
            contentValues.put(COLUMNS.step_transaction_id.name(), taskStep.getStepTransactionId());


            //Update Task Step Attributes
            String[] whereArgs = new String[] {String.valueOf(taskStep.get_ID())};
            boolean success = false;
            try {
                // Matches on _id only; a step whose _id is not stored updates no rows and fails
                // the rowsUpdated check below.
                int rowsUpdated = database.updateWithOnConflict(TABLE_NAME, contentValues.getContentValues(), ID_WHERE_CLAUSE, whereArgs, SQLiteDatabase.CONFLICT_ROLLBACK);
                if(rowsUpdated == 1) {
                    success = true;
                } else {
                    Log.e(TAG, "Error while updating TaskStep value " + taskStep.getObjectId() + " for Task Step " + taskStep.getName() + " for Task " + taskStep.getActivityObjectId());
                }
            }  catch (SQLException exception) {
                Log.e(TAG, "Error while updating TaskStep value " + taskStep.getObjectId() + " for Task Step " + taskStep.getName() + " for Task " + taskStep.getActivityObjectId(), exception);
            }

            return success;
        }

        /**
         * Public method to persist the Set of TaskSteps for Task
         * @param taskStepSet
         * @return
         */
        public boolean create(Set<TaskStep> taskStepSet) {

            // A null or empty set returns false without opening the database.
            boolean success = false;
            if(taskStepSet == null || taskStepSet.isEmpty()) {
                return success;
            }

            SQLiteDatabase database = null;
            try {
                database = DAOUtil.getDatabase();
                // Every insert for the set shares this one transaction.
                database.beginTransactionNonExclusive();
                success = create(taskStepSet, database);
                // The transaction is marked successful only when every step succeeded; otherwise
                // it is ended unmarked, so none of this call's inserts are committed.
                if(success) {
                    database.setTransactionSuccessful();
                }
            } finally {
                DAOUtil.endTransactionAndClose(database);
            }
            return success;
        }

        /**
         * Public method to delete all the task step rows
         */
        public void delete() {

            SQLiteDatabase database = null;
            try {
                // Deletes every task step row, not only those of one task, and runs outside any
                // transaction.
                database = DAOUtil.getDatabase();
                delete(database);
            } catch (SQLException exception) {
            } finally {
                DAOUtil.close(database);
            }
        }

        /**
         * @see com.oracle.pgbu.teammember.dao.Persistor#getCreateScripts()
         */
        @Override
        public String[] getCreateScripts() {
            return TABLE_CREATION_SCRIPTS;
        }

        /**
         * 
         * @see com.oracle.pgbu.teammember.dao.Persistor#getDeleteScripts()
         */
        @Override
        public String[] getDeleteScripts() {
            return TABLE_DELETION_SCRIPTS;
        }

        /**
         * This method will read the Set of task steps for a Task
         * @param taskObjectId
         * @return the steps, or null if taskObjectId is null or 0
         */
        public Set<TaskStep> read(Long taskObjectId) {

            Set<TaskStep> steps = null;
            // A null or 0 id returns null here, whereas the overload taking a database returns an
            // empty set for the same input.
            if(taskObjectId == null || taskObjectId == 0) {
                return steps;
            }

            SQLiteDatabase database = DAOUtil.getDatabase();
            try {
                steps = read(taskObjectId, database);
            } finally {
                DAOUtil.close(database);
            }
            return steps;

        }
        /**
         * this methods creates, updates or deletes the steps for a Task in one transaction
         * @param taskStepSet
         * @return
         */
        public boolean replace(Set<TaskStep> taskStepSet) {

            boolean success = false;
            if(taskStepSet == null || taskStepSet.isEmpty()) {
                return success;
            }

            SQLiteDatabase database = DAOUtil.getDatabase();
            // As in create, the transaction is marked successful only when every step's insert,
            // update or delete succeeded.
            database.beginTransactionNonExclusive();
            try {
                success = replace(taskStepSet, database);
                if(success) {
                    database.setTransactionSuccessful();
                }

            } finally {
                DAOUtil.endTransactionAndClose(database);
            }
            return success;
        }



        /**
         * Public method to delete all the task step rows
         */
        public void delete(SQLiteDatabase database) {
            // A null where clause matches all rows, so this clears the whole table.
            int rowsDeleted = database.delete(TABLE_NAME, null, null);
            // The count is logged only when debug logging is enabled.
            if(TeamMemberApplication.isDebugEnabled()) {
                Log.d(TAG, "" + rowsDeleted + " Task Steps deleted");
            }
        }

        /**
         * This method will read the Set of task steps for a Task
         * The returned set is a LinkedHashSet, so it keeps the order of the rows read
         * @param taskObjectId
         * @param database
         * @return
         */
        public Set<TaskStep> read(Long taskObjectId, SQLiteDatabase database) {

            // The immutable empty set is returned for a 0 or null task id and when no rows match,
            // so callers must not add to the result.
            Set<TaskStep> groupList = Collections.emptySet() ;

            if(database == null) {
                throw new SQLException("Null SQLiteDatabase reference passed");
            }
            if(taskObjectId == null || taskObjectId == 0) {
                return groupList;
            }

            Cursor c = null;
            try {
                // Selects every step whose activity_object_id matches, with no ORDER BY, so the
                // set keeps whatever order the rows come back in.
                c = database.query(TABLE_NAME, COLUMN_NAMES, TASK_WHERE_CLAUSE,
                        new String[] {String.valueOf(taskObjectId)}, null, null, null);
                if(c != null && c.getCount() > 0) {

                    // Wrapped only after the count check, so values are decrypted as getTaskStep
                    // reads each one.
                    c = new DataDecryptingCursor(c);
                    // Sized to the row count to avoid rehashing while the rows are added.
                    groupList = new LinkedHashSet<TaskStep>(c.getCount());
                    while(c.moveToNext()) {
                        groupList.add((getTaskStep(c)));
                    }
                } else {
                    Log.d(TAG, "Steps Read activity objectid" + taskObjectId + " cusrsor count " +c.getCount());
                }

            } catch (DataDecryptionFailedException ddfe) {
                // A decryption failure reaches the caller, whereas other SQL errors are only
                // logged and return what was collected so far.
                throw ddfe;
            } catch (SQLException exception) {
                Log.e(TAG, "Error while loading Task Codes for Task: " + taskObjectId);
            } finally {
                DAOUtil.close(c);
            }
            return groupList;
        }

        /**
         * this calls deletes the steps for aTask
         * @param objectId
         * @param database
         */
        public void delete(Long objectId, SQLiteDatabase database) {

            // Matches activity_object_id, so this removes every step of the task, not a single
            // step.
            String[] whereArgs = new String[] {String.valueOf(objectId)};
            int rowsDeleted = database.delete(TABLE_NAME, TASK_WHERE_CLAUSE, whereArgs);
            // Any count other than one is logged as an error, for example a task whose three steps
            // were all deleted.
            if((rowsDeleted != 1)) {
                Log.e(TAG, "Something went wrong while deleting TaskStep "  + " for Task " + objectId);
            }
        }

        /**
         * Private method to delete the table entry for a Task step 
         */
        private void delete(TaskStep taskStep, SQLiteDatabase database) {
            String[] whereArgs = new String[] {String.valueOf(taskStep.get_ID())};
            // Matches on _id, so the step must already have been stored; zero rows deleted is
            // logged but not reported to the caller.
            int rowsDeleted = database.delete(TABLE_NAME, ID_WHERE_CLAUSE, whereArgs);
            if((rowsDeleted < 1)) {
                Log.e(TAG, "Something went wrong while deleting TaskStep " + taskStep.getObjectId() + " for Task " + taskStep.getActivityObjectId());
            }
        }


        /**
         * Public method to persist the Set of TaskSteps for Task
         * Steps that are already stored are skipped
         * @param taskStepSet
         * @return
         */
        public boolean create(Set<TaskStep> taskStepSet, SQLiteDatabase database) {

            boolean success = false;
            if(database == null) {
                throw new SQLException("Null SQLiteDatabase reference passed");
            }
            if(taskStepSet == null || taskStepSet.isEmpty()) {
                return success;
            }
            // For each step, a stored row with the same activity_object_id and object_id is looked
            // up first; a found row counts as success and is left as it is, without being updated.
            for(TaskStep taskStep : taskStepSet) {
                // read returns null when either id is null or 0, so such a step is always sent to
                // the insert.
                TaskStep ts = read(taskStep.getActivityObjectId(), taskStep.getObjectId(), database);
                if(ts == null) {
                    success = createTaskStep(taskStep, database);
                } else {
                    success = true;
                }
                // Stops at the first failed insert: for a set of three whose second insert fails,
                // the third is never tried and false is returned.
                if(!success) {
                    break;
                }
            }
            return success;
        }


        /**
         * this methods creates, updates or deletes the steps for aTask
         * @param taskStepSet
         * @return
         */
        public boolean replace(Set<TaskStep> taskStepSet, SQLiteDatabase database) {

            boolean success = false;
            if(database == null) {
                throw new SQLException("Null SQLiteDatabase reference passed");
            }
            if(taskStepSet == null || taskStepSet.isEmpty()) {
                return success;
            }
            for(TaskStep taskStep : taskStepSet) {
                // A null _id marks a step that has not been stored yet, so it is inserted with all
                // of its columns.
                if(taskStep.get_ID() == null) {
                    success = createTaskStep(taskStep, database);
                } else {
                    // A stored step marked for deletion is removed by _id and always counts as
                    // success, even when no row matched.
                    if(taskStep.markedForDeletion()) {
                        delete(taskStep, database);
                        success = true;
                    } else {
                        // Any other stored step is updated, which succeeds only if exactly one row
                        // had that _id.
                        success = updateTaskStep(taskStep, database);
                    }
                }
                // The loop stops at the first failure, and the returned value is that of the last
                // step processed.
                if(!success) {
                    break;
                }
            }
            return success;
        }

        /**
         * Reads the single TaskStep with the given object id for a Task
         */
        public TaskStep read(Long taskObjectId, Long ObjectId, SQLiteDatabase database) {

            TaskStep taskStep = null;
            if(database == null) {
                throw new SQLException("Null SQLiteDatabase reference passed");
            }
            // A null or 0 value in either id returns null without querying.
            if(taskObjectId == null || taskObjectId == 0 || ObjectId == null || ObjectId == 0) {
                return taskStep;
            }

            Cursor cursor = null;
            try {
                // Matches the task id and the step's object id together, so normally at most one
                // row is returned.
                cursor = database.query(TABLE_NAME, COLUMN_NAMES, TASK_STEP_WHERE_CLAUSE,
                        new String[] { String.valueOf(taskObjectId), String.valueOf(ObjectId)}, null, null, null);
                if (cursor == null) {
                    return taskStep;
                } else if (cursor.getCount() > 1) {
                    Log.e( TAG, "Multiple TaskStep records returned for Activity " + taskObjectId + " and TaskNote Object Id" + ObjectId );
                } else if (cursor.getCount() == 1) {
                    cursor = new DataDecryptingCursor(cursor);
                    // A cursor starts before its first row, so it must be moved before getTaskStep
                    // reads any column.
                    cursor.moveToFirst();
                    taskStep = getTaskStep(cursor);
                }
            } catch (DataDecryptionFailedException ddfe) {
                // Decryption failures propagate like in the set read, while other SQL errors are
                // logged and leave the result null.
                throw ddfe;
            } catch (SQLException exception) {
                Log.e(TAG, "Error while loading Task Step for Task " + taskObjectId + " and TaskStep ObjectId "+ ObjectId);
            } finally {
                DAOUtil.close(cursor);
            }
            return taskStep;


        }
}
