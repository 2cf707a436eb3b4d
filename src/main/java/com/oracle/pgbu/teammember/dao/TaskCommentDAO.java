/*
 * Stores and loads task comments in a local SQLite table through the Persistor contract, which
 * exposes the table's create and drop scripts. Inserts go through createContentValues, which
 * converts a TaskComment into EncryptedContentValues, and then createTaskComment; reads wrap the
 * query cursor in a DataDecryptingCursor and rebuild each row with getTaskComment. Every query
 * projects COLUMN_NAMES, so cursor positions follow the COLUMNS enum order. The methods without a
 * database argument open and close their own connection through DAOUtil; the overloads that take
 * one leave it open for the caller.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.TaskComment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskCommentDAO implements Persistor{

	protected static final String TABLE_NAME = "task_comment"; //$NON-NLS-1$
	protected static final String INDEX_NAME = TABLE_NAME + "_idx"; //$NON-NLS-1$
	protected static final String COMMENT_IDX_NAME = TABLE_NAME + "_comment_idx"; //$NON-NLS-1$
	protected static final String TASK_IDX_NAME = TABLE_NAME + "_task_idx"; //$NON-NLS-1$

	private static final String TAG = "TaskCommentDAO"; //$NON-NLS-1$

	protected static String TABLE_CREATE_SCRIPT;
	protected static String INDEX_CREATE_SCRIPT;
	protected static String COMMENT_IDX_CREATE_SCRIPT;
	protected static String TASK_IDX_CREATE_SCRIPT;
	protected static String TABLE_DELETE_SCRIPT;
	protected static String INDEX_DELETE_SCRIPT;
	protected static String COMMENT_IDX_DEL_SCRIPT;
	protected static String TASK_IDX_DEL_SCRIPT;

	protected static String[] TABLE_CREATION_SCRIPTS;
	protected static String[] TABLE_DELETION_SCRIPTS;

	/**
	 * Placeholders are bound with the activity (task) object id; the combined clause also binds
	 * the comment object id, so the first bind argument is the task id.
	 */
	protected static final String TASK_WHERE_CLAUSE = COLUMNS.activity_object_id + " = ? "; //$NON-NLS-1$
	protected static final String ID_WHERE_CLAUSE = COLUMNS._id + " = ? "; //$NON-NLS-1$
	protected static final String TASK_COMMENT_WHERE_CLAUSE = COLUMNS.activity_object_id + " = ? and " + COLUMNS.object_id + " = ? "; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Each constant carries its SQL type and constraints, and its ordinal doubles as the cursor
	 * column position. This only holds because queries project COLUMN_NAMES, which is built in the
	 * same ordinal order. Reordering constants therefore changes the cursor positions, not the
	 * stored layout.
	 */
	protected enum COLUMNS implements Column{

		_id (" INTEGER ", " unique not null "),  //$NON-NLS-1$ //$NON-NLS-2$
		activity_object_id (" INTEGER ", " not null "),  //$NON-NLS-1$ //$NON-NLS-2$
		personal_name  (" TEXT ", " "), //$NON-NLS-1$ //$NON-NLS-2$
		read  (" BOOLEAN ", ""), //$NON-NLS-1$ //$NON-NLS-2$
		user_name  (" TEXT ", ""), //$NON-NLS-1$ //$NON-NLS-2$
		comment_text  (" TEXT ", " "), //$NON-NLS-1$ //$NON-NLS-2$
		comment_date  (" TEXT ", " not null "), //$NON-NLS-1$ //$NON-NLS-2$
		create_date  (" TEXT ", " not null "), //$NON-NLS-1$ //$NON-NLS-2$
		current_server_time  (" TEXT ", " "), //$NON-NLS-1$ //$NON-NLS-2$
		rejected_comment_text  (" TEXT ", " "), //$NON-NLS-1$ //$NON-NLS-2$
		object_id  (" INTEGER ", " unique not null "), //$NON-NLS-1$ //$NON-NLS-2$
		delete_flag (" BOOLEAN ", ""); //$NON-NLS-1$ //$NON-NLS-2$		

		private String datatype;
		private String constraints;

		private COLUMNS(String datatype, String constraints){
			this.datatype = datatype;
			this.constraints = constraints;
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
			return name();
		}

		@Override
		public int index() {
			return ordinal();
		}

	}

	/**
	 * Filled in the static block with the names in enum order, so index() of a constant matches
	 * its position in any cursor that uses this array as the projection.
	 */
	protected static String[] COLUMN_NAMES = new String[COLUMNS.values().length];

	static
	{
		//Table Creating String
		TABLE_CREATE_SCRIPT = "create table "+TABLE_NAME+" ("; //$NON-NLS-1$ //$NON-NLS-2$
		// Columns are written in a hand-chosen order, with object_id right after user_name, which
		// differs from the enum order. The table layout does not need to match the enum because
		// reads always name their columns.
		TABLE_CREATE_SCRIPT += COLUMNS._id +
				COLUMNS._id.datatype() +
				COLUMNS._id.constraints() + ", "; //$NON-NLS-1$
		TABLE_CREATE_SCRIPT += COLUMNS.activity_object_id +
				COLUMNS.activity_object_id.datatype() +
				COLUMNS.activity_object_id.constraints() + ", "; //$NON-NLS-1$
		TABLE_CREATE_SCRIPT += COLUMNS.personal_name +
				COLUMNS.personal_name.datatype() +
				COLUMNS.personal_name.constraints() + ", "; //$NON-NLS-1$
		TABLE_CREATE_SCRIPT += COLUMNS.read +
				COLUMNS.read.datatype() +
				COLUMNS.read.constraints() + ", "; //$NON-NLS-1$
		TABLE_CREATE_SCRIPT += COLUMNS.user_name +
				COLUMNS.user_name.datatype() +
				COLUMNS.user_name.constraints() + ", "; //$NON-NLS-1$
		TABLE_CREATE_SCRIPT += COLUMNS.object_id +
				COLUMNS.object_id.datatype() +
				COLUMNS.object_id.constraints() + ", "; //$NON-NLS-1$
		TABLE_CREATE_SCRIPT += COLUMNS.comment_text +
				COLUMNS.comment_text.datatype() +
				COLUMNS.comment_text.constraints() + ", "; //$NON-NLS-1$
		TABLE_CREATE_SCRIPT += COLUMNS.rejected_comment_text +
				COLUMNS.rejected_comment_text.datatype() +
				COLUMNS.rejected_comment_text.constraints() + ", "; //$NON-NLS-1$
		TABLE_CREATE_SCRIPT += COLUMNS.comment_date +
				COLUMNS.comment_date.datatype() +
				COLUMNS.comment_date.constraints() + ", "; //$NON-NLS-1$
		TABLE_CREATE_SCRIPT += COLUMNS.create_date +
				COLUMNS.create_date.datatype() +
				COLUMNS.create_date.constraints() + ", "; //$NON-NLS-1$
		TABLE_CREATE_SCRIPT += COLUMNS.current_server_time +
				COLUMNS.current_server_time.datatype() +
				COLUMNS.current_server_time.constraints() + ", "; //$NON-NLS-1$
		TABLE_CREATE_SCRIPT += COLUMNS.delete_flag +
				COLUMNS.delete_flag.datatype() +
				COLUMNS.delete_flag.constraints();
		TABLE_CREATE_SCRIPT += ", "; //$NON-NLS-1$
		// No comma is added after delete_flag itself; this separator is what sits before the
		// PRIMARY KEY clause, which closes the column list.
		TABLE_CREATE_SCRIPT += " PRIMARY KEY ("+ COLUMNS._id +" ASC)" + ")"; //$NON-NLS-1$
		//Indexes Creating String
		INDEX_CREATE_SCRIPT = "create index " + INDEX_NAME+ " on " + TABLE_NAME+ " ("+COLUMNS._id +")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		COMMENT_IDX_CREATE_SCRIPT = "create index " + COMMENT_IDX_NAME+ " on " + TABLE_NAME+ " ("+COLUMNS.object_id +")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		TASK_IDX_CREATE_SCRIPT = "create index " + TASK_IDX_NAME+ " on " + TABLE_NAME+ " ("+COLUMNS.activity_object_id +")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		//Tables Dropping String
		TABLE_DELETE_SCRIPT = "drop table "+TABLE_NAME; //$NON-NLS-1$
		INDEX_DELETE_SCRIPT = "drop index "+INDEX_NAME; //$NON-NLS-1$
		COMMENT_IDX_DEL_SCRIPT = "drop index "+COMMENT_IDX_NAME; //$NON-NLS-1$
		TASK_IDX_DEL_SCRIPT = "drop index "+TASK_IDX_NAME; //$NON-NLS-1$
		TABLE_CREATION_SCRIPTS = 
				new String[]
						{
				TABLE_CREATE_SCRIPT,
				INDEX_CREATE_SCRIPT,
				COMMENT_IDX_CREATE_SCRIPT,
				TASK_IDX_CREATE_SCRIPT
						};
		// Indexes are dropped in the reverse order of creation, before their table.
		TABLE_DELETION_SCRIPTS = 
				new String[]
						{
				TASK_IDX_DEL_SCRIPT,
				COMMENT_IDX_DEL_SCRIPT,
				INDEX_DELETE_SCRIPT,
				TABLE_DELETE_SCRIPT
						};
		for (int i=0;i<COLUMNS.values().length;i++)
		{
			COLUMN_NAMES[i] = COLUMNS.values()[i].name();
		}
	}

	/**
	 * Converts a comment into column values. object_id and the three dates are only put when
	 * non-null, so a missing comment or create date leaves a not-null column without a value, and
	 * the insert is then rejected.
	 */
	private EncryptedContentValues createContentValues(TaskComment taskComment) {

		EncryptedContentValues contentValues = new EncryptedContentValues(COLUMNS.values().length);

		contentValues.put(COLUMNS._id.name(), taskComment.get_ID());
		contentValues.put(COLUMNS.activity_object_id.name(), taskComment.getActivityObjectId());
		contentValues.put(COLUMNS.personal_name.name(), taskComment.getPersonalName());
		contentValues.put(COLUMNS.read.name(), taskComment.isRead());
		contentValues.put(COLUMNS.user_name.name(), taskComment.getUserName());

		if (taskComment.getObjectId()!=null)
		{
			contentValues.put(COLUMNS.object_id.name(), taskComment.getObjectId());
		}
		contentValues.put(COLUMNS.comment_text.name(), taskComment.getCommentText());


		if (taskComment.getCommentDate()!=null)
		{
			// Dates are stored as text formatted with TaskComment.sdf, and getTaskComment parses
			// them with the same formatter, so a stored date only reads back when both sides use
			// the same pattern.
			contentValues.put(COLUMNS.comment_date.name(), TaskComment.sdf.format(taskComment.getCommentDate()));
		}
		if (taskComment.getCreateDate()!=null)
		{
			contentValues.put(COLUMNS.create_date.name(), TaskComment.sdf.format(taskComment.getCreateDate()));
		}
		if (taskComment.getCurrentServerTime()!=null)
		{
			contentValues.put(COLUMNS.current_server_time.name(), TaskComment.sdf.format(taskComment.getCurrentServerTime()));
		}
		contentValues.put(COLUMNS.rejected_comment_text.name(), taskComment.getRejectedCommentText());
		contentValues.put(COLUMNS.delete_flag.name(), taskComment.getDeleteFlag());
		return contentValues;

	}

	private boolean createTaskComment(TaskComment taskComment, SQLiteDatabase db)
	{
		EncryptedContentValues initialValue = createContentValues(taskComment);

		boolean commentStored = false;
		try{
			// With CONFLICT_ROLLBACK, a clash on the unique _id or object_id aborts the insert and
			// rolls back the enclosing transaction, not just this row. A result of -1 and an
			// SQLException both end up as false.
			long storeResult = db.insertWithOnConflict(TABLE_NAME, null, initialValue.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK);
			if (storeResult > -1)
			{
				commentStored = true;
			}
		}
		catch(SQLException sex)
		{
			// the comment is reported as not stored
		}

		return commentStored;
	}

	/**
	 * Reads the current cursor row by enum ordinal. Booleans come back as integers, so only 1 maps
	 * to true.
	 */
	private TaskComment getTaskComment(Cursor cursor)
	{
		TaskComment taskComment = new TaskComment();
		try{
			taskComment.set_ID(cursor.getLong(COLUMNS._id.index()));
			taskComment.setActivityObjectId(cursor.getLong(COLUMNS.activity_object_id.index()));
			taskComment.setPersonalName(cursor.getString(COLUMNS.personal_name.index()));
			taskComment.setRead(cursor.getInt(COLUMNS.read.index())==1);
			taskComment.setUserName(cursor.getString(COLUMNS.user_name.index()));
			taskComment.setObjectId(cursor.getLong(COLUMNS.object_id.index()));
			taskComment.setCommentText(cursor.getString(COLUMNS.comment_text.index()));
			taskComment.setRejectedCommentText(cursor.getString(COLUMNS.rejected_comment_text.index()));

			// A ParseException on any date skips every assignment after it in this block; if
			// comment_date fails, create_date, current_server_time and delete_flag keep their
			// defaults.
			if (!cursor.isNull(COLUMNS.comment_date.index()))
			{
				taskComment.setCommentDate(TaskComment.sdf.parse(cursor.getString(COLUMNS.comment_date.index())));
			}
			if (!cursor.isNull(COLUMNS.create_date.index()))
			{
				taskComment.setCreateDate(TaskComment.sdf.parse(cursor.getString(COLUMNS.create_date.index())));
			}
			if (!cursor.isNull(COLUMNS.current_server_time.index()))
			{
				taskComment.setCurrentServerTime(TaskComment.sdf.parse(cursor.getString(COLUMNS.current_server_time.index())));
			}
			taskComment.setDeleteFlag((cursor.getInt(COLUMNS.delete_flag.index())==1)?true:false);
		}
		catch(ParseException e)
		{
			// values that cannot be parsed are left unset
		}
		return taskComment;
	}

	/**
	 * Runs on the caller's database and opens no transaction of its own. A comment already stored
	 * under the same task and object id counts as stored without another insert. The loop stops at
	 * the first failure, so the result reflects the last comment processed, and an empty or null
	 * list returns false.
	 */
	public boolean create(List<TaskComment> taskComments, SQLiteDatabase db)
	{
		boolean commentStored = false;
		if (taskComments!=null && !taskComments.isEmpty())
		{
			for (TaskComment taskComment:taskComments)
			{
				/* Check if already Stored */
				TaskComment storedComment = read(taskComment.getActivityObjectId(), taskComment.getObjectId(), db);
				if (storedComment == null)
				{
					commentStored = createTaskComment(taskComment,db);
				}
				else
				{
					commentStored = true;
				}
				if(!commentStored)
				{
					break;
				}
			}
		}
		return commentStored;
	}

	/**
	 * Removes every row from the table, not only one task's comments, on a connection this method
	 * opens and always closes.
	 */
	public void delete()
	{
		SQLiteDatabase db = DAOUtil.getDatabase();
		try{
			delete(db);
		}
		catch(SQLException sex)
		{
			// deletion errors are ignored
		}
		finally
		{
			DAOUtil.close(db);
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
	 * A null or zero id returns null here, whereas the overload taking a database returns an empty
	 * list. Callers must handle both results.
	 */
	public List<TaskComment> read(Long taskId){
		SQLiteDatabase db = null;
		if (taskId==null || taskId==0)
		{
			return null;
		}
		else
		{
			try{
				db = DAOUtil.getDatabase();
				return read(taskId,db);
			}
			finally
			{
				DAOUtil.close(db);
			}
		}
	}

	/**
	 * The transaction is only marked successful when the insert succeeds. Otherwise ending it in
	 * DAOUtil.endTransactionAndClose discards the insert, and a conflict rolls it back through
	 * CONFLICT_ROLLBACK anyway.
	 */
	public void storeAComment(TaskComment taskComment) {
		SQLiteDatabase db = DAOUtil.getDatabase();
		try{
			db.beginTransactionNonExclusive();  

			boolean commentStored = createTaskComment(taskComment, db);
			if(commentStored){
				db.setTransactionSuccessful();
			}
			System.out.println("storeAComment commentStored "+commentStored);

		}
		finally
		{
			DAOUtil.endTransactionAndClose(db);
		}
	}

	/**
	 * All inserts share one transaction, which is only committed when every comment is stored.
	 * Example: with three comments where the second insert fails, the loop stops, nothing is
	 * committed, the first row is discarded too, and false is returned. Unlike the overload taking
	 * a database, no existing-comment check is made, so a duplicate id fails the whole batch.
	 */
	public boolean create(List<TaskComment> taskComments){
		boolean commentStored = false;
		SQLiteDatabase db = DAOUtil.getDatabase();
		// The transaction is begun before the try block, so if beginning it throws, the finally
		// block and its close are never reached.
		db.beginTransactionNonExclusive();
		try{
			if (taskComments!=null && !taskComments.isEmpty())
			{
				for (TaskComment taskComment:taskComments)
				{
					{
						commentStored = createTaskComment(taskComment, db);
					}
					if(!commentStored)
					{
						break;
					}				
				}
				if(commentStored)
				{
					db.setTransactionSuccessful();
				}
			}
		}
		finally
		{
			DAOUtil.endTransactionAndClose(db);
		}

		return commentStored;
	}


	public void delete(SQLiteDatabase db)
	{

		// Null where clause and arguments delete every row in the table.
		db.delete(TABLE_NAME, null, null);
		TeamMemberApplication.isDebugEnabled();
	}

	/**
	 * Throws for a null database, and returns the immutable empty list for a null or zero task id
	 * or when no rows match. Rows are only wrapped for decryption when at least one exists.
	 */
	public List<TaskComment> read(Long taskId,SQLiteDatabase db)
	{
		Cursor cursor = null;
		List<TaskComment> taskComments = Collections.emptyList();
		ArrayList<TaskComment> arralist = null;
		if (db==null)
		{
			throw new SQLException ("Null SQLiteDatabase reference passed");
		}else if (taskId==null || taskId==0)
		{
			return taskComments;
		}
		try{
			cursor = db.query(TABLE_NAME, COLUMN_NAMES, TASK_WHERE_CLAUSE, new String[]{String.valueOf(taskId)}, null, null, null);
			if (cursor!=null && cursor.getCount()>0)
			{
				cursor = new DataDecryptingCursor(cursor);
				arralist = new ArrayList<TaskComment>(cursor.getCount());
				// comments read before a failure are still returned
				taskComments = arralist;
				while (cursor.moveToNext())
				{
					TaskComment taskComment = getTaskComment(cursor);
					arralist.add(taskComment);
				}
			}
		}
		catch(DataDecryptionFailedException e)
		{
			// Decryption failures are passed on to the caller, while other SQL errors end the read
			// quietly.
			throw e;
		}
		catch(SQLException sex)
		{
			// loading errors return what has been read so far
		}
		finally
		{
			DAOUtil.close(cursor);
		}
		return taskComments;
	}

	public void delete(Long taskId,SQLiteDatabase db) {

		// Deletes every comment of the given task on the caller's connection.
		db.delete(TABLE_NAME, TASK_WHERE_CLAUSE, new String[]{String.valueOf(taskId)});

	}

	/**
	 * Method to get a Task Comment of a Task from the DataBase 
	 * 
	 * @param taskId {@link Long}
	 * @param objectId {@link Long}
	 * @param db {@link SQLiteDatabase}
	 * @return {@link TaskComment}
	 */
	public TaskComment read(Long taskId, Long objectId, SQLiteDatabase db)
	{
		Cursor cursor = null;
		TaskComment objTaskComment = null;
		if (db==null)
		{
			throw new SQLException ("Null SQLiteDatabase reference passed");
		}else if (taskId==null || taskId==0 || objectId==null || objectId==0)
		{
			return null;
		}
		try{
			cursor = db.query(TABLE_NAME, COLUMN_NAMES, TASK_COMMENT_WHERE_CLAUSE, new String[]{String.valueOf(taskId),String.valueOf(objectId)}, null, null, null);
			if (cursor!=null)
			{
				if (cursor.getCount()==1)
				{
					cursor = new DataDecryptingCursor(cursor);
					cursor.moveToFirst();
					objTaskComment = getTaskComment(cursor);
				}
			}
		}
		catch(DataDecryptionFailedException e)
		{
			throw e;
		}
		catch(SQLException sex)
		{
			// loading errors return no comment
		}
		finally
		{
			// Closes whichever cursor is current, the decrypting wrapper when one was created,
			// even when an exception is rethrown.
			DAOUtil.close(cursor);
		}
		return objTaskComment;
	}

}
