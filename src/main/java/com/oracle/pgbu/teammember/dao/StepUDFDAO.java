/*
 * Keeps one SQLite row per step value of a user defined field, keyed by task id, UDF id and step
 * id. Typed values are turned into text on write and parsed back by the stored type on read.
 * Writes go through EncryptedContentValues and reads through DataDecryptingCursor. Most public
 * operations come in pairs: one opens the database through DAOUtil, runs the work (create and
 * replace inside a non-exclusive transaction) and closes it, and the other works on a database the
 * caller already holds.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.TaskUDF;
import com.oracle.pgbu.teammember.model.UserDefinedField;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Implements Persistor so schema setup can fetch the create and drop scripts from getCreateScripts
 * and getDeleteScripts.
 */
public class StepUDFDAO implements Persistor {

    private static final String TAG = "StepUDFDAO";
    protected static final String TABLE_NAME = "task_step_udf";
    protected static final String TASK_IDX_NAME = "task_step_udf_task_idx";
    protected static final String UDF_IDX_NAME = "task_step_udf_udf_idx";
    protected static final String INDEX_NAME = "task_step_udf_idx";
    /**
     * Each "?" is bound in order from the selection arguments, and the COLUMNS constants turn into
     * bare column names through toString.
     */
    protected static final String TASK_WHERE_CLAUSE = COLUMNS.activity_object_id + " = ? ";
    protected static final String ID_WHERE_CLAUSE = COLUMNS._id + " = ? ";
    protected static final String TASK_UDF_CLAUSE = COLUMNS.activity_object_id + " = ?  AND " + COLUMNS.udf_id + " = ?";
    /**
     * Binds task id, UDF id and step id in that order, which matches the argument array built in
     * updateStepUDFFields.
     */
    private static final String TASK_STEP_UDF_CLAUSE = TASK_UDF_CLAUSE + " AND " + COLUMNS.step_id + " = ?";

    /**
     * Each datatype and constraint string carries its own padding spaces, giving for example "_id
     * INTEGER  unique not null ". The table's column order differs from the enum order, but reads
     * still work because the query projection is built from the enum.
     */
    protected static String TABLE_CREATE_SCRIPT = "create table " + TABLE_NAME + " ("
            + COLUMNS._id + COLUMNS._id.datatype() + COLUMNS._id.constraints() + ", "
            + COLUMNS.activity_object_id + COLUMNS.activity_object_id.datatype() + COLUMNS.activity_object_id.constraints() + ", "
            + COLUMNS.udf_id + COLUMNS.udf_id.datatype() + COLUMNS.udf_id.constraints() + ", "
            + COLUMNS.udf_review_status + COLUMNS.udf_review_status.datatype() + COLUMNS.udf_review_status.constraints() + ", "
            + COLUMNS.udf_transaction_id + COLUMNS.udf_transaction_id.datatype() + COLUMNS.udf_transaction_id.constraints() + ", "
            + COLUMNS.udf_type + COLUMNS.udf_type.datatype() + COLUMNS.udf_type.constraints() + ", "
            + COLUMNS.step_id + COLUMNS.step_id.datatype() + COLUMNS.step_id.constraints() + ", "
            + COLUMNS.value + COLUMNS.value.datatype() + COLUMNS.value.constraints() + ", "
            + " PRIMARY KEY (" + COLUMNS._id + " ASC))";
    protected static String INDEX_CREATE_SCRIPT = "create index " + INDEX_NAME + " on " + TABLE_NAME + " (" + COLUMNS._id + ")";
    protected static String UDF_IDX_CREATE_SCRIPT = "create index " + UDF_IDX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.udf_id + ")";
    protected static String TASK_IDX_CREATE_SCRIPT = "create index " + TASK_IDX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.activity_object_id + ")";
    protected static String TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;
    protected static String INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;
    protected static String UDF_IDX_DEL_SCRIPT = "drop index " + UDF_IDX_NAME;
    protected static String TASK_IDX_DEL_SCRIPT = "drop index " + TASK_IDX_NAME;
    /**
     * The table is created before any index, since each create index statement needs the table to
     * exist.
     */
    protected static String[] TABLE_CREATION_SCRIPTS = new String[]{TABLE_CREATE_SCRIPT, INDEX_CREATE_SCRIPT, UDF_IDX_CREATE_SCRIPT, TASK_IDX_CREATE_SCRIPT};
    /**
     * Runs in the reverse order of creation, so every index is dropped before its table.
     */
    protected static String[] TABLE_DELETION_SCRIPTS = new String[]{TASK_IDX_DEL_SCRIPT, UDF_IDX_DEL_SCRIPT, INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT};
    protected static String[] COLUMN_NAMES;

    static {
        // Filled in ordinal order and used as the query projection. That makes cursor column i the
        // constant with ordinal i, which is what index() relies on.
        COLUMN_NAMES = new String[COLUMNS.values().length];
        for (int i = 0; i < COLUMNS.values().length; i++) {
            COLUMN_NAMES[i] = COLUMNS.values()[i].name();
        }
    }

    /**
     * Each constant supplies its SQL type and constraint text. Reordering constants keeps reads
     * consistent, because the projection and index() both follow the ordinal.
     */
    protected enum COLUMNS implements Column {
        _id(" INTEGER ", " unique not null "),
        activity_object_id(" INTEGER ", " not null "),
        udf_id(" INTEGER ", " not null "),
        udf_type(" TEXT ", " not null "),
        value(" TEXT ", " "),
        udf_review_status(" TEXT ", " "),
        udf_transaction_id(" TEXT ", " "),
        step_id(" INTEGER ", " not null ");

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

        @Override
        public String toString() {
            // Returning the bare name lets constants be joined straight into SQL strings.
            return this.name();
        }
    }


    /**
     * Builds the full row for an insert or an upsert. _id is put only when the model has one;
     * otherwise the column is left out. getUdfType must not be null, since its name() is read
     * without a check.
     */
    private EncryptedContentValues createContentValues(TaskUDF udf) {
        EncryptedContentValues contentValues = null;
        // create a content values
        contentValues = new EncryptedContentValues();
        if (udf.get_ID() != null) {
            contentValues.put(COLUMNS._id.name(), udf.get_ID());
        }
        contentValues.put(COLUMNS.activity_object_id.name(), udf.getActivityObjectId());
        contentValues.put(COLUMNS.udf_id.name(), udf.getUdfId());
        UserDefinedField.DataType dataType = udf.getUdfType();
        contentValues.put(COLUMNS.udf_type.name(), dataType.name());
        String value = null;
        if (udf.getValue() != null) {
            // Dates are formatted with the shared TaskUDF.sdf, and the other types use toString,
            // so an Integer 42 is stored as "42". A null value skips the switch and stores SQL
            // NULL.
            switch (dataType) {
                case FINISH_DATE:
                case START_DATE:
                    DateFormat df = TaskUDF.sdf;
                    value = df.format(udf.getValue());
                    break;
                case INDICATOR:
                case INTEGER:
                case DOUBLE:
                case TEXT:
                    value = (udf.getValue()).toString();
                    break;
            }
        }
        contentValues.put(COLUMNS.udf_review_status.name(), udf.getUdfReviewStatus());
        contentValues.put(COLUMNS.udf_transaction_id.name(), udf.getUdfTransactionId());
        contentValues.put(COLUMNS.value.name(), value);
        contentValues.put(COLUMNS.step_id.name(), udf.getStepId());
        return contentValues;
    }

    /**
     * Returns true only when the insert yields a row id of zero or more.
     */
    private boolean createStepUDF(TaskUDF udf, SQLiteDatabase sqLiteDatabase) {
        boolean createSuccess = false;
        EncryptedContentValues contentValues = createContentValues(udf);
        try {
            // CONFLICT_ABORT undoes only this statement on a constraint failure and leaves the
            // caller's open transaction in place. A -1 result or an SQLException both yield false.
            long result = sqLiteDatabase.insertWithOnConflict(TABLE_NAME, null, contentValues.getContentValues(), SQLiteDatabase.CONFLICT_ABORT);
            if (result > -1) {
                createSuccess = true;
            } else {
                StringBuilder sb = new StringBuilder("Error while storing Task UDF ");
                sb.append(udf.getUdfId());
                sb.append(" for Task ");
                sb.append(udf.getActivityObjectId());
            }
        } catch (SQLException e) {
            StringBuilder sb = new StringBuilder("Error while storing Task UDF ");
            sb.append(udf.getUdfId());
            sb.append(" for Task ");
            sb.append(udf.getActivityObjectId());
        }
        return createSuccess;
    }

    /**
     * Rebuilds a TaskUDF from the current cursor row, undoing createContentValues. valueOf on the
     * stored type name throws on a name that is not a DataType constant. Integer and Double text
     * such as "42" or "1.5" is parsed, and a non-numeric string throws NumberFormatException out
     * of the read.
     */
    private TaskUDF getStepUDF(Cursor cursor) {
        String value = cursor.getString(COLUMNS.value.index());
        TaskUDF udf = null;
        UserDefinedField.DataType dataType = UserDefinedField.DataType.valueOf(cursor.getString(COLUMNS.udf_type.index()));
        switch (dataType) {
            case TEXT:
                udf = new TaskUDF<String>();
                udf.setValue(value);
                break;
            case INTEGER:
                udf = new TaskUDF<Integer>();
                if (value != null)
                    udf.setValue(Integer.valueOf(value));
                break;
            case DOUBLE:
                udf = new TaskUDF<Double>();
                if (value != null)
                    udf.setValue(Double.valueOf(value));
                break;
            case INDICATOR:
                udf = new TaskUDF<String>();
                udf.setValue(value);
                break;
            case START_DATE:
                udf = new TaskUDF<Date>();
                DateFormat df = TaskUDF.sdf;
                if (value != null) {
                    try {
                        Date date = df.parse(value);
                        udf.setValue(date);
                    } catch (ParseException e) {
                        StringBuilder sb = new StringBuilder("Invalid Date format received for TaskDF Start Date from database: ");
                        sb.append(value);
                        udf.setValue(null);
                    }
                }
                break;
            case FINISH_DATE:
                udf = new TaskUDF<Date>();
                df = TaskUDF.sdf;
                if (value != null) {
                    try {
                        Date date = df.parse(value);
                        udf.setValue(date);
                    } catch (ParseException e) {
                        StringBuilder sb = new StringBuilder("Invalid Date format received for TaskDF Finish Date from database: ");
                        sb.append(value);
                        udf.setValue(null);
                    }
                }
                break;
        }
        // The shared fields are copied after the typed value, and all of them come from the same
        // cursor row.
        udf.setUdfType(dataType);
        udf.set_ID(cursor.getLong(COLUMNS._id.index()));
        udf.setActivityObjectId(cursor.getLong(COLUMNS.activity_object_id.index()));
        udf.setUdfId(cursor.getLong(COLUMNS.udf_id.index()));
        udf.setUdfTransactionId(cursor.getString(COLUMNS.udf_transaction_id.index()));
        udf.setUdfReviewStatus(cursor.getString(COLUMNS.udf_review_status.index()));
        udf.setStepId(cursor.getLong(COLUMNS.step_id.index()));

        return udf;
    }

    /**
     * Rewrites only the value column of the row matched by _id, leaving type, step, review status
     * and transaction id unchanged. It reports success only when exactly one row changed, so an
     * _id with no row gives false.
     */
    private boolean updateStepUDF(TaskUDF udf, SQLiteDatabase sqLiteDatabase) {
        boolean updateSuccess;
        EncryptedContentValues contentValues = new EncryptedContentValues();
        String value = null;
        if (udf.getValue() != null) {
            switch (udf.getUdfType()) {
                case FINISH_DATE:
                case START_DATE:
                    DateFormat df = TaskUDF.sdf;
                    value = df.format(udf.getValue());
                    break;
                case INDICATOR:
                case INTEGER:
                case DOUBLE:
                case TEXT:
                    value = (udf.getValue()).toString();
                    break;
            }
        }
        contentValues.put(COLUMNS.value.name(), value);

        try {
            // CONFLICT_ROLLBACK, unlike the CONFLICT_ABORT used for inserts, ends the whole
            // enclosing transaction on a constraint conflict, not just this statement.
            int result = sqLiteDatabase.updateWithOnConflict(TABLE_NAME, contentValues.getContentValues(), ID_WHERE_CLAUSE, new String[]{String.valueOf(udf.get_ID())}, SQLiteDatabase.CONFLICT_ROLLBACK);
            if (result == 1) {
                updateSuccess = true;
            } else {
                updateSuccess = false;
                StringBuilder sb = new StringBuilder("Error while updating StepUDF value ");
                sb.append(value);
                sb.append(" for StepUDF ");
                sb.append(udf.getUdfId());
                sb.append(" for Task ");
                sb.append(udf.getActivityObjectId());
            }
        } catch (SQLException e) {
            updateSuccess = false;
            StringBuilder sb = new StringBuilder("Error while updating StepUDF value ");
            sb.append(value);
            sb.append(" for StepUDF ");
            sb.append(udf.getUdfId());
            sb.append(" for Task ");
            sb.append(udf.getActivityObjectId());
        }
        return updateSuccess;
    }

    /**
     * Upserts keyed on task, UDF id and step id. No match inserts
     * a new row; more than one match returns false after all matched rows were already changed.
     */
    private boolean updateStepUDFFields(TaskUDF udf, SQLiteDatabase sqLiteDatabase) {
        boolean updateSuccess = false;
        EncryptedContentValues contentValues = createContentValues(udf);
        try {
            // Writes every column from createContentValues, including _id when the model has one,
            // to all rows matching task, UDF and step.
            int result = sqLiteDatabase.update(TABLE_NAME, contentValues.getContentValues(), TASK_STEP_UDF_CLAUSE, new String[]{String.valueOf(udf.getActivityObjectId()), String.valueOf(udf.getUdfId()), String.valueOf(udf.getStepId())});
            // With zero matches the row is new. For task 7, UDF 3 and step 12 with no existing
            // row, the update returns 0 and an insert follows.
            if (result == 0) {
                updateSuccess = createStepUDF(udf, sqLiteDatabase);
            } else if (result == 1) {
                updateSuccess = true;
            } else {
                StringBuilder sb = new StringBuilder("Error while updating StepUDF value ");
                sb.append(udf.getUdfId());
                sb.append(" for StepUDF ");
                sb.append(udf.getUdfId());
                sb.append(" for Task ");
                sb.append(udf.getActivityObjectId());
            }
        } catch (SQLException e) {
            StringBuilder sb = new StringBuilder("Error while updating StepUDF value ");
            sb.append(udf.getUdfId());
            sb.append(" for StepUDF ");
            sb.append(udf.getUdfId());
            sb.append(" for Task ");
            sb.append(udf.getActivityObjectId());
        }
        return updateSuccess;
    }

    /**
     * Method that creates the records for Step UDFs of a task in database.
     * This method loops through step UDFs and creates an entry for every step value of a user defined fields.
     *
     * @param stepUDFs
     * @return whether every record was stored
     */
    public boolean create(Set<TaskUDF> stepUDFs, SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        boolean createSuccess = false;

        // A null or empty set returns false, just as a failed write does.
        if (stepUDFs != null && !stepUDFs.isEmpty()) {

            for (TaskUDF udf : stepUDFs) {

                createSuccess = updateStepUDFFields(udf, sqLiteDatabase);
                if (!createSuccess) break;
            }
        }

        return createSuccess;
    }

    /**
     * Method that creates the records for Step UDFs of a task in database.
     * This method loops through step UDFs and user defined fields creates an entry for every step value of a user defined fields.
     *
     * @param stepUDFs
     * @return whether creation succeeded
     */
    public boolean create(Set<TaskUDF> stepUDFs) {
        boolean createSuccess = false;

        if (stepUDFs != null && !stepUDFs.isEmpty()) {
            SQLiteDatabase sqLiteDatabase = DAOUtil.getDatabase();
            // Opens the transaction before any write, so the single commit or rollback covers the
            // whole set.
            sqLiteDatabase.beginTransactionNonExclusive();
            try {
                createSuccess = create(stepUDFs, sqLiteDatabase);
                // The batch commits only if every UDF succeeded. Otherwise
                // endTransactionAndClose rolls back every row written in this call.
                if (createSuccess) {
                    sqLiteDatabase.setTransactionSuccessful();
                }
            } finally {
                DAOUtil.endTransactionAndClose(sqLiteDatabase);
            }
        }

        return createSuccess;
    }

    /**
     * Method that deletes all the Step UDF records in database.
     */
    public void delete(SQLiteDatabase sqLiteDatabase) {
        int result = sqLiteDatabase.delete(TABLE_NAME, null, null);
        if (TeamMemberApplication.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append(result);
            sb.append(" Task UDFs deleted");
        }
    }

    /**
     * Method that deletes all the Step UDF records in database.
     */
    public void delete() {
        SQLiteDatabase sqLiteDatabase = DAOUtil.getDatabase();
        try {
            delete(sqLiteDatabase);
        } catch (SQLException e) {
        } finally {
            DAOUtil.close(sqLiteDatabase);
        }
    }

    /**
     * method used to read the records for Step UDFs of a task in database
     * based on the task id.
     *
     * @param taskID
     * @param sqLiteDatabase
     */
    public Set<TaskUDF> read(Long taskID, SQLiteDatabase sqLiteDatabase) {
        Set<TaskUDF> stepUDFs = Collections.emptySet();
        if (sqLiteDatabase == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }

        // A task id of 0 is treated the same as a missing id, and no query is run.
        if (taskID != null && taskID != 0L) {
            Cursor cursor = null;
            try {
                cursor = sqLiteDatabase.query(TABLE_NAME, COLUMN_NAMES, TASK_WHERE_CLAUSE, new String[]{String.valueOf(taskID)}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // Reassigning cursor to the decrypting wrapper means the finally block closes
                    // the wrapper.
                    cursor = new DataDecryptingCursor(cursor);
                    stepUDFs = new LinkedHashSet<TaskUDF>(cursor.getCount());
                    while (cursor.moveToNext()) {

                        TaskUDF stepUDF = getStepUDF(cursor);
                        stepUDFs.add(stepUDF);
                    }
                }

            } catch (DataDecryptionFailedException appe) {
                throw appe;
            } catch (SQLException e) {
                StringBuilder sb = new StringBuilder("Error while loading Task UDFs for Task ");
                sb.append(taskID);
                throw e;
            } finally {
                // Runs on success and on both rethrow paths, and is reached with a null cursor if
                // query threw.
                DAOUtil.close(cursor);
            }
        }
        return stepUDFs;
    }

    /**
     * method used to read the records for Step UDFs of a task in database.
     *
     * @param taskID
     */
    public Set<TaskUDF> read(Long taskID) {
        Set<TaskUDF> stepUDFs = null;

        if (taskID != null && taskID != 0L) {
            SQLiteDatabase sqLiteDatabase = DAOUtil.getDatabase();
            try {
                stepUDFs = read(taskID, sqLiteDatabase);

            } finally {
                DAOUtil.close(sqLiteDatabase);
            }

        }
        return stepUDFs;
    }

    /**
     * Deletes one row by _id. The result is never passed back, so replace always treats a delete
     * as a success.
     */
    private void delete(TaskUDF udf, SQLiteDatabase sqLiteDatabase) {
        long result = sqLiteDatabase.delete(TABLE_NAME, ID_WHERE_CLAUSE, new String[]{String.valueOf(udf.get_ID())});
        if (result != 1) {
            StringBuilder sb = new StringBuilder("Something went wrong while deleting StepUDF ");
            sb.append(udf.getUdfId());
            sb.append(" for Task ");
            sb.append(udf.getActivityObjectId());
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

    /**
     * Handles each item in one of three ways. Without an _id it inserts a new row. With an _id and
     * a null value it deletes that row. With an _id and a value it updates only the value. For
     * example, an item with _id 5 and a null value removes row 5. The loop stops at the first
     * failure.
     */
    public boolean replace(Set<TaskUDF> stepUDFs, SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        boolean updateSuccess = false;
        if (stepUDFs != null && !stepUDFs.isEmpty()) {
            for (TaskUDF udf : stepUDFs) {
                if (udf.get_ID() == null) {
                    updateSuccess = createStepUDF(udf, sqLiteDatabase);
                } else {
                    // A cleared value removes the row rather than storing NULL, so later reads
                    // will not return this step UDF.
                    if (udf.getValue() == null) {
                        delete(udf, sqLiteDatabase);
                        updateSuccess = true;
                    } else {
                        updateSuccess = updateStepUDF(udf, sqLiteDatabase);
                    }
                }
                if (!updateSuccess) break;
            }
        }
        return updateSuccess;
    }

    /**
     * Commits only when every item succeeded. Otherwise endTransactionAndClose rolls back all rows
     * touched in this call.
     */
    public boolean replace(Set<TaskUDF> stepUDFs) {
        boolean replaceSucess = false;

        if (stepUDFs != null && !stepUDFs.isEmpty()) {
            SQLiteDatabase db = DAOUtil.getDatabase();
            db.beginTransactionNonExclusive();
            try {
                replaceSucess = replace(stepUDFs, db);
                if (replaceSucess) {
                    db.setTransactionSuccessful();
                }
            } finally {
                DAOUtil.endTransactionAndClose(db);
            }
        }

        return replaceSucess;
    }

    /**
     * Method that deletes the records for Step UDFs of a task in database based on the task id.
     *
     * @param taskId
     */
    public void delete(Long taskId, SQLiteDatabase sqLiteDatabase) {
        long result = sqLiteDatabase.delete(TABLE_NAME, TASK_WHERE_CLAUSE, new String[]{String.valueOf(taskId)});
        if (result != 1) {
            StringBuilder sb = new StringBuilder("Something went wrong while deleting TaskStep ");
            sb.append(" for Task ");
            sb.append(taskId);
        }
    }
}
