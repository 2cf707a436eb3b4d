/*
 * Stores each task's user-defined field values in the SQLite table task_udf, one row per task and
 * field, with the value saved as text and turned back into a typed value on read using the stored
 * udf_type. A static block builds the create and drop scripts from the COLUMNS enum, and reads
 * request COLUMN_NAMES in enum order so that each constant's ordinal is its cursor position.
 * Public methods without a database argument open one through DAOUtil, wrap writes in a
 * transaction committed only when every item succeeds, then close it. The overloads that take a
 * database let a caller batch this work into its own transaction. Values are written through
 * EncryptedContentValues and read back through DataDecryptingCursor.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.TaskUDF;
import com.oracle.pgbu.teammember.model.UserDefinedField;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class TaskUDFDAO implements Persistor {

	private static final String TAG = TaskUDFDAO.class.getSimpleName();

	protected static final String TABLE_NAME = "task_udf";
	protected static final String INDEX_NAME = "task_udf_idx";
	protected static final String UDF_IDX_NAME = "task_udf_udf_idx";
	protected static final String TASK_IDX_NAME = "task_udf_task_idx";

	/**
	 * Bind placeholders: TASK_WHERE_CLAUSE matches every row of one task, ID_WHERE_CLAUSE one row
	 * by _id, and TASK_UDF_CLAUSE the row for a task and field pair, with the task id bound first.
	 */
	protected static final String TASK_WHERE_CLAUSE = COLUMNS.activity_object_id.name() + " = ? ";
	protected static final String ID_WHERE_CLAUSE = COLUMNS._id.name() + " = ? ";
	protected static final String TASK_UDF_CLAUSE = COLUMNS.activity_object_id.name()+ " = ?  AND " + COLUMNS.udf_id.name() + " = ?";
	
	protected static String TABLE_CREATE_SCRIPT;
	protected static String INDEX_CREATE_SCRIPT;
	protected static String UDF_IDX_CREATE_SCRIPT;
	protected static String TASK_IDX_CREATE_SCRIPT;
	protected static String TABLE_DELETE_SCRIPT;
	protected static String INDEX_DELETE_SCRIPT;
	protected static String UDF_IDX_DEL_SCRIPT;
	protected static String TASK_IDX_DEL_SCRIPT;
	
	protected static String[] TABLE_CREATION_SCRIPTS;
	protected static String[] TABLE_DELETION_SCRIPTS;

	protected static String[] COLUMN_NAMES;

	/**
	 * index() returns the ordinal, which getTaskUDF uses as the cursor column. That is only right
	 * because read projects COLUMN_NAMES in this same order, not the table's column order. For
	 * example, value is ordinal 4, so its text is cursor.getString(4).
	 */
	protected enum COLUMNS implements Column {
		_id(" INTEGER ", " unique not null "), activity_object_id(
				" INTEGER ", " not null "), udf_id(" INTEGER ", " not null "), udf_type(
						" TEXT ", " not null "), value(" TEXT ", " "), udf_review_status(
								" TEXT ", " "), udf_transaction_id(" TEXT ", " ");

		private String datatype, constraints;

		private COLUMNS(String datatype, String constraints) {
			this.datatype = datatype;
			this.constraints = constraints;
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
		public int index() {
			return ordinal();
		}

		@Override
		public String toString() {
			return name();
		}
	}

	static {
		// The table lists columns in a different order from the enum; this does no harm because
		// every query names its columns. The table-level PRIMARY KEY on the single INTEGER column
		// _id makes it SQLite's rowid alias, so an insert that leaves _id out gets one assigned.
		TABLE_CREATE_SCRIPT = "create table "
				+ TABLE_NAME
				+ " ("
				+ COLUMNS._id
				+ COLUMNS._id.datatype()
				+ COLUMNS._id.constraints()
				+ ", "
				+ COLUMNS.activity_object_id
				+ COLUMNS.activity_object_id.datatype()
				+ COLUMNS.activity_object_id.constraints()
				+ ", "
				+ COLUMNS.udf_id
				+ COLUMNS.udf_id.datatype()
				+ COLUMNS.udf_id.constraints()
				+ ", "
				+ COLUMNS.udf_review_status
				+ COLUMNS.udf_review_status.datatype()
				+ COLUMNS.udf_review_status.constraints()
				+ ", "
				+ COLUMNS.udf_transaction_id
				+ COLUMNS.udf_transaction_id.datatype()
				+ COLUMNS.udf_transaction_id.constraints()
				+ ", "
				+ COLUMNS.udf_type
				+ COLUMNS.udf_type.datatype()
				+ COLUMNS.udf_type.constraints()
				+ ", "
				+ COLUMNS.value
				+ COLUMNS.value.datatype()
				+ COLUMNS.value.constraints()
				+ ",  PRIMARY KEY ("
				+ COLUMNS._id + " ASC))";
		INDEX_CREATE_SCRIPT = "create index " + INDEX_NAME + " on "
				+ TABLE_NAME + " (" + COLUMNS._id + ")";
		// Index on udf_id; the task index below serves the task and task-plus-field where clauses.
		UDF_IDX_CREATE_SCRIPT = "create index " + UDF_IDX_NAME + " on "
				+ TABLE_NAME + " (" + COLUMNS.udf_id + ")";
		TASK_IDX_CREATE_SCRIPT = "create index " + TASK_IDX_NAME + " on "
				+ TABLE_NAME + " (" + COLUMNS.activity_object_id + ")";
		TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;
		INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;
		UDF_IDX_DEL_SCRIPT = "drop index " + UDF_IDX_NAME;
		TASK_IDX_DEL_SCRIPT = "drop index " + TASK_IDX_NAME;

		TABLE_CREATION_SCRIPTS = new String[] { TABLE_CREATE_SCRIPT,
				INDEX_CREATE_SCRIPT, UDF_IDX_CREATE_SCRIPT, TASK_IDX_CREATE_SCRIPT };
		// Drop scripts run in reverse of creation, so the indexes go before their table.
		TABLE_DELETION_SCRIPTS = new String[] { TASK_IDX_DEL_SCRIPT, UDF_IDX_DEL_SCRIPT, INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT };

		// Filled in declaration order so COLUMN_NAMES[i] is the column whose ordinal is i.
		COLUMN_NAMES = new String[COLUMNS.values().length];
		for (int i = 0; i < COLUMNS.values().length; i++)
			COLUMN_NAMES[i] = COLUMNS.values()[i].name();
	}

	/**
	 * _id is only put when set, so a new row gets a database-assigned id. getUdfType must not be
	 * null, since its name() is stored.
	 */
	private EncryptedContentValues createContentValues(TaskUDF udf) {
		EncryptedContentValues contentValues = new EncryptedContentValues();
		if (udf.get_ID() != null)
			contentValues.put(COLUMNS._id.name(), udf.get_ID());
		contentValues.put(COLUMNS.activity_object_id.name(), udf.getActivityObjectId());
		contentValues.put(COLUMNS.udf_id.name(), udf.getUdfId());
		UserDefinedField.DataType datatype = udf.getUdfType();
		contentValues.put(COLUMNS.udf_type.name(), datatype.name());
		String value = null;
		// Dates are formatted with the shared TaskUDF.sdf so getTaskUDF can parse them back with
		// the same pattern; other types use toString, e.g. an INTEGER 5 becomes "5". A null value
		// stays null in the value column.
		if (udf.getValue() != null) {
			switch (datatype) {
			case FINISH_DATE:
			case START_DATE:
				value = TaskUDF.sdf.format(udf.getValue());
				break;
			case DOUBLE:
			case INDICATOR:
			case INTEGER:
			case TEXT:
				value = udf.getValue().toString();
				break;
			default:
				break;
			}
		}
		contentValues.put(COLUMNS.udf_review_status.name(), udf.getUdfReviewStatus());
		contentValues.put(COLUMNS.udf_transaction_id.name(), udf.getUdfTransactionId());
		contentValues.put(COLUMNS.value.name(), value);
		return contentValues;
	}

	/**
	 * Inserts one full row and returns true when SQLite gives back a row id. Returns false when
	 * the insert returns -1 or throws SQLException.
	 */
	private boolean createTaskUDF(TaskUDF taskUDF, SQLiteDatabase db) {
		EncryptedContentValues contentValues = createContentValues(taskUDF);
		long rowId;
		boolean bSuccess;
		try {
			// With CONFLICT_ROLLBACK, a constraint conflict such as a duplicate _id rolls back the
			// enclosing transaction, not only this row.
			rowId = db.insertWithOnConflict(TABLE_NAME, null, contentValues.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK);
			bSuccess = rowId > -1;
			if (!bSuccess) {
				String error = "Error while storing Task UDF " + taskUDF.getUdfId()+ " for Task " + taskUDF.getActivityObjectId();
			}
		} catch (SQLException e) {
			rowId = -1;
			bSuccess = false;
			String error = "Error while storing Task UDF "+ taskUDF.getUdfId() + " for Task " + taskUDF.getActivityObjectId();
		}
		return bSuccess;
	}

	/**
	 * Builds a TaskUDF from the cursor's current row, choosing the generic type from udf_type. A
	 * udf_type that is not a DataType name makes valueOf throw.
	 */
	private TaskUDF getTaskUDF(Cursor cursor) {
		String value = cursor.getString(COLUMNS.value.index());
		TaskUDF udf = null;
		UserDefinedField.DataType dataType = UserDefinedField.DataType.valueOf(cursor.getString(COLUMNS.udf_type.index()));
		switch (dataType) {
		case FINISH_DATE:
			udf = new TaskUDF<Date>();
			// A date that will not parse with TaskUDF.sdf gives a null value instead of an
			// exception.
			if (value != null) {
				try {
					udf.setValue(TaskUDF.sdf.parse(value));
				} catch (ParseException e) {
					String warning = "Invalid Date format received for TaskDF Finish Date from database: "+ value;
					udf.setValue(null);
				}
			}
			break;

		case START_DATE:
			udf = new TaskUDF<Date>();
			if (value != null) {
				try {
					udf.setValue(TaskUDF.sdf.parse(value));
				} catch (ParseException e) {
					String warning = "Invalid Date format received for TaskDF Start Date from database: " + value;
					udf.setValue(null);
				}
			}
			break;
		// INDICATOR and TEXT receive the stored string as it is. INTEGER and DOUBLE parse it, so
		// non-numeric text throws NumberFormatException.
		case INDICATOR:
			udf = new TaskUDF<Boolean>();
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
		case TEXT:
			udf = new TaskUDF<String>();
			udf.setValue(value);
			break;
		}
		udf.setUdfType(dataType);
		udf.set_ID(cursor.getLong(COLUMNS._id.index()));
		udf.setActivityObjectId(cursor.getLong(COLUMNS.activity_object_id.index()));
		udf.setUdfId(cursor.getLong(COLUMNS.udf_id.index()));
		udf.setUdfTransactionId(cursor.getString(COLUMNS.udf_transaction_id.index()));
		udf.setUdfReviewStatus(cursor.getString(COLUMNS.udf_review_status.index()));
		return udf;
	}

	/**
	 * Changes only the value column of the row with this _id. Success needs exactly one row
	 * changed, so a missing row returns false, which stops the replace loop.
	 */
	private boolean updateTaskUDF(TaskUDF taskUDF, SQLiteDatabase db) {
		boolean bSuccess;
		EncryptedContentValues contentValues = new EncryptedContentValues();
		String value = null;
		if (taskUDF.getValue() != null) {
			switch (taskUDF.getUdfType()) {
			case FINISH_DATE:
			case START_DATE:
				value = TaskUDF.sdf.format(taskUDF.getValue());
				break;
			case DOUBLE:
			case INDICATOR:
			case INTEGER:
			case TEXT:
				value = taskUDF.getValue().toString();
				break;
			default:
				break;
			}
		}

		contentValues.put(COLUMNS.value.name(), value);
		try {
			int rowsUpdated = db.updateWithOnConflict(TABLE_NAME, contentValues.getContentValues(), ID_WHERE_CLAUSE,
					new String[] { String.valueOf(taskUDF.get_ID()) }, SQLiteDatabase.CONFLICT_ROLLBACK);
			bSuccess = rowsUpdated == 1;
			if (!bSuccess) {
				String error = "Error while updating TaskUDF value "
						+ value + " for TaskUDF " + taskUDF.getUdfId()
						+ " for Task " + taskUDF.getActivityObjectId();
			}
		} catch (SQLException e) {
			bSuccess = false;
			String error = "Error while updating TaskUDF value " + value+ " for TaskUDF " + taskUDF.getUdfId() + " for Task "+ taskUDF.getActivityObjectId();
		}
		return bSuccess;
	}

	/**
	 * Upsert by task and field pair: every column from createContentValues is overwritten, and
	 * when no row matches, the full row is inserted. For example, task 10 and field 3 with no row
	 * gives 0 updated, then createTaskUDF. Two matching rows give 2, which counts as failure.
	 */
	private boolean updateTaskUDFFields(TaskUDF taskUDF, SQLiteDatabase db) {
		boolean bSuccess;
		EncryptedContentValues contentValues = createContentValues(taskUDF);
		
		try {
			int rowsUpdated = db.update(TABLE_NAME, contentValues.getContentValues(), TASK_UDF_CLAUSE, new String[] { String.valueOf(taskUDF.getActivityObjectId()), String.valueOf(taskUDF.getUdfId()) });
			bSuccess = rowsUpdated == 1;
			if(rowsUpdated == 0){
				bSuccess = createTaskUDF(taskUDF, db);
			}
			else{
				if (!bSuccess) {
					String error = "Error while updating TaskUDF value " + taskUDF.getUdfId() + " for TaskUDF " + taskUDF.getUdfId() + " for Task "+ taskUDF.getActivityObjectId();
				}
			}
		} catch (SQLException e) {
			bSuccess = false;
			String error = "Error while updating TaskUDF value " + taskUDF.getUdfId() + " for TaskUDF " + taskUDF.getUdfId() + " for Task "+ taskUDF.getActivityObjectId();
		}
		
		return bSuccess;
	}

	/**
	 * A null or empty set returns false without opening the database. The transaction commits only
	 * when all items were written, so a failure discards earlier rows in the batch.
	 */
	public boolean create(Set<TaskUDF> taskUDFs) {
		boolean bSuccess = false;
		if (taskUDFs != null && !taskUDFs.isEmpty()) {
			SQLiteDatabase database = DAOUtil.getDatabase();
			database.beginTransactionNonExclusive();
			try {
				bSuccess = create(taskUDFs, database);
				if (bSuccess)
					database.setTransactionSuccessful();
			} finally {
				DAOUtil.endTransactionAndClose(database);
			}
		}
		return bSuccess;
	}

	/**
	 * Removes every row; an SQLException is swallowed, and the database is closed either way.
	 */
	public void delete() {
		SQLiteDatabase database = DAOUtil.getDatabase();
		try {
			delete(database);
		}
		catch (SQLException e) {
			// deletion failures are ignored
		} finally {
			DAOUtil.close(database);
		}
	}

	/**
	 * Returns the shared static array itself, not a copy.
	 */
	@Override
	public String[] getCreateScripts() {
		return TABLE_CREATION_SCRIPTS;
	}

	@Override
	public String[] getDeleteScripts() {
		return TABLE_DELETION_SCRIPTS;
	}

	/**
	 * Null or 0 returns null without touching the database, unlike the overload below, which
	 * returns an empty set for those ids.
	 */
	public Set<TaskUDF> read(Long taskId) {
		Set<TaskUDF> taskUDFs = null;
		if (taskId != null && taskId != 0) {
			SQLiteDatabase database = DAOUtil.getDatabase();
			try {
				taskUDFs = read(taskId, database);
			} finally {
				DAOUtil.close(database);
			}
		}
		return taskUDFs;
	}

	/**
	 * Same transaction pattern as create: nothing is committed unless every item in the set
	 * succeeds.
	 */
	public boolean replace(Set<TaskUDF> taskUDFs) {
		boolean bSuccess = false;
		if (taskUDFs == null || taskUDFs.isEmpty())
			return bSuccess;
		SQLiteDatabase database = DAOUtil.getDatabase();
		database.beginTransactionNonExclusive();
		try {
			bSuccess = replace(taskUDFs, database);
			if (bSuccess)
				database.setTransactionSuccessful();
		} finally {
			DAOUtil.endTransactionAndClose(database);
		}
		return bSuccess;
	}

	/**
	 * A null where clause deletes all rows in the table.
	 */
	public void delete(SQLiteDatabase database) {
		int numDeleted = database
				.delete(TABLE_NAME, null, null);
		if (TeamMemberApplication.isDebugEnabled()) {
			String message = numDeleted + " Task UDFs deleted";
		}
	}

	/**
	 * Throws when database is null. A null or 0 taskId returns the immutable empty set, and so
	 * does a query with no rows.
	 */
	public Set<TaskUDF> read(Long taskId, SQLiteDatabase database) {
		Cursor cursor = null;
		Set<TaskUDF> taskUDFs = Collections.emptySet();
		if (database == null)
			throw new SQLException("Null SQLiteDatabase reference passed");
		if (taskId != null && taskId != 0) {
			try {
				cursor = database.query(TABLE_NAME, COLUMN_NAMES, TASK_WHERE_CLAUSE,
					new String[] { String.valueOf(taskId) }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				// The cursor is wrapped for decryption only after rows are found. The wrapper is
				// the one closed in finally.
				cursor = new DataDecryptingCursor(cursor);
				// LinkedHashSet keeps rows in cursor order.
				taskUDFs = new LinkedHashSet<TaskUDF>(cursor.getCount());
				while (cursor.moveToNext()) {
					TaskUDF taskUDF = getTaskUDF(cursor);
					taskUDFs.add(taskUDF);
				}
			}
			} catch (DataDecryptionFailedException e) {
				// decryption failures are passed on to the caller
				throw e;
			} catch (SQLException e) {
				// Other SQLExceptions are swallowed, so the caller gets the empty set or the rows
				// read before the failure.
				String error = "Error while loading Task UDFs for Task " + taskId;
			} finally {
				DAOUtil.close(cursor);
			}
		}
		return taskUDFs;
	}

	/**
	 * Updates only the value column of the row matched by task and field. When none matches, it
	 * inserts the full row from createContentValues, so the other fields then come from taskUDF as
	 * well.
	 */
	public boolean updateTaskUDFValue(TaskUDF taskUDF, SQLiteDatabase db) {
		boolean bSuccess = false;
		EncryptedContentValues contentValues = new EncryptedContentValues();
		String value = null;
		if (taskUDF.getValue() != null) {
			switch (taskUDF.getUdfType()) {
			case FINISH_DATE:
			case START_DATE:
				value = TaskUDF.sdf.format(taskUDF.getValue());
				break;
			case DOUBLE:
			case INDICATOR:
			case INTEGER:
			case TEXT:
				value = taskUDF.getValue().toString();
				break;
			default:
				break;
			}
		}

		contentValues.put(COLUMNS.value.name(), value);
		
		try {
			int rowsUpdated = db.update(TABLE_NAME, contentValues.getContentValues(), TASK_UDF_CLAUSE, new String[] { String.valueOf(taskUDF.getActivityObjectId()), String.valueOf(taskUDF.getUdfId()) });
			System.out.println("updateTaskUDFValue noOfUpdatedRows :: "+rowsUpdated);
			bSuccess = rowsUpdated == 1;
			if(rowsUpdated == 0){
				bSuccess = createTaskUDF(taskUDF, db);
			}
		} catch (SQLException e) {
			bSuccess = false;
			String error = "Error while updating TaskUDF value " + value + " for TaskUDF " + taskUDF.getUdfId() + " for Task "+ taskUDF.getActivityObjectId();
		}
		
		return bSuccess;
	}

	/**
	 * Writes each item through updateTaskUDFFields, so existing pairs are overwritten rather than
	 * duplicated. It stops at the first failure and returns false. Rows already written stay
	 * unless the caller's transaction is left unsuccessful.
	 */
	public boolean create(Set<TaskUDF> taskUDFs, SQLiteDatabase database) {
		if (database == null)
			throw new SQLException("Null SQLiteDatabase reference passed");
		boolean bSuccess = false;
		
		if (taskUDFs != null && !taskUDFs.isEmpty()) {
			for (TaskUDF taskUDF : taskUDFs) {
				bSuccess = updateTaskUDFFields(taskUDF, database);
				if (!bSuccess)
					break;
			}
		}

		return bSuccess;
	}

	/**
	 * Picks an action per item. With no _id, the row is inserted. With an _id and a null value,
	 * the row is deleted and counted as success whatever the delete count. With an _id and a
	 * value, only the value is updated. It stops at the first failure.
	 */
	public boolean replace(Set<TaskUDF> taskUDFs, SQLiteDatabase database) {
		if (database == null)
			throw new SQLException("Null SQLiteDatabase reference passed");
		boolean bSuccess = false;
		if (taskUDFs == null || taskUDFs.isEmpty())
			return bSuccess;
		for (TaskUDF taskUDF : taskUDFs) {
			if (taskUDF.get_ID() == null) {
				bSuccess = createTaskUDF(taskUDF, database);
			} else {
				if (taskUDF.getValue() == null) {
					delete(taskUDF, database);
					bSuccess = true;
				} else
					bSuccess = updateTaskUDF(taskUDF, database);
			}
			if (!bSuccess)
				break;
		}
		return bSuccess;
	}

	/**
	 * Deletes by row _id. The outcome is not returned, so callers cannot see whether a row was
	 * removed.
	 */
	private void delete(TaskUDF taskUDF, SQLiteDatabase database) {
		int rowsDeleted = database
				.delete(TABLE_NAME, ID_WHERE_CLAUSE,
						new String[] { String.valueOf(taskUDF.get_ID()) });
		boolean bSuccess = rowsDeleted == 1;
		if (!bSuccess) {
			String error = "Something went wrong while deleting TaskUDF "
					+ taskUDF.getUdfId() + " for Task "
					+ taskUDF.getActivityObjectId();
		}
	}

	/**
	 * Deletes every row for the task, which may be many or none, and returns nothing to the
	 * caller.
	 */
	public void delete(Long taskId, SQLiteDatabase database) {
		int rowsDeleted = database
				.delete(TABLE_NAME, TASK_WHERE_CLAUSE,
						new String[] { String.valueOf(taskId) });
		boolean bSuccess = rowsDeleted == 1;
		if (!bSuccess) {
			String error = "Something went wrong while deleting TaskStep "
					+ " for Task " + taskId;
		}
	}
}
