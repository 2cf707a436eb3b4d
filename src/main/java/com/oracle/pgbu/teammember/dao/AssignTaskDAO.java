/*
 * Stores AssignTask objects as rows of one SQLite table and reads them back, with the schema, its
 * indexes and the column order all coming from the COLUMNS enum. Writes pass through
 * createContentValues, which builds EncryptedContentValues keyed by column name. Reads query with
 * the enum's column names and rebuild each task in getAssignTask, reading every column at its enum
 * ordinal, so the query column order must match the enum order. Rows are addressed by activity_id
 * for update and for per-activity read and delete, and by project_id for counts, reads and deletes
 * per project. Overloads without a database fetch one from DAOUtil and close it themselves.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.AssignTask;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This DAO provides the access layer to store, update, read and delete the AssignTask
 * information to the underlying database table.
 * 
 */
public class AssignTaskDAO implements Persistor {

	private static final String TAG = "AssignTask";

	/**
	 * Base name for the table; both index names are built by appending a suffix to it.
	 */
	protected static final String TABLE_NAME = "assign_task";

	protected static final String INDEX_NAME = TABLE_NAME + "_idx";

	protected static final String ASSIGNTASK_IDX_NAME = TABLE_NAME+ "_assigntask_idx";
	
	/**
	 * One placeholder, bound to the activity id turned into a string; the matching column is
	 * declared unique, so this clause selects at most one row.
	 */
	protected static final String ASSIGNTASK_WHERE_CLAUSE = COLUMNS.activity_id.name()+ " = ? ";
	
	protected static final String ASSIGNTASK_PROJECT_ID_WHERE_CLAUSE = COLUMNS.project_id.name()+" = ? ";
	
	/**
	 * Each column is written as its name, datatype and constraints in sequence, e.g. "_id INTEGER
	 * unique not null ". The last column also ends with ", " because the PRIMARY KEY clause
	 * follows it.
	 */
	protected static String TABLE_CREATE_SCRIPT = "create table " + TABLE_NAME + " (" + COLUMNS._id.name() + COLUMNS._id.datatype() + COLUMNS._id.constraints() + ", "+
			COLUMNS.primary_resource_id.name() + COLUMNS.primary_resource_id.datatype() + COLUMNS.primary_resource_id.constraints() + ", "+
			COLUMNS.primary_resource_object_id.name() + COLUMNS.primary_resource_object_id.datatype() + COLUMNS.primary_resource_object_id.constraints() + ", "+
			COLUMNS.primary_resource.name() + COLUMNS.primary_resource.datatype() + COLUMNS.primary_resource.constraints() + ", "+
			COLUMNS.current_user_resource_assignment.name() + COLUMNS.current_user_resource_assignment.datatype() + COLUMNS.current_user_resource_assignment.constraints() + ", "+
			COLUMNS.owner.name() + COLUMNS.owner.datatype() + COLUMNS.owner.constraints() + ", "+
			COLUMNS.activity_type.name() + COLUMNS.activity_type.datatype() + COLUMNS.activity_type.constraints() + ", "+
			COLUMNS.activity_code.name() + COLUMNS.activity_code.datatype() + COLUMNS.activity_code.constraints() + ", "+
			COLUMNS.phone.name() + COLUMNS.phone.datatype() + COLUMNS.phone.constraints() + ", "+
			COLUMNS.email.name() + COLUMNS.email.datatype() + COLUMNS.email.constraints() + ", "+
			COLUMNS.activity_status.name() + COLUMNS.activity_status.datatype() + COLUMNS.activity_status.constraints() + ", "+
			COLUMNS.activity_id_string.name() + COLUMNS.activity_id_string.datatype() + COLUMNS.activity_id_string.constraints() + ", "+
			COLUMNS.primary_rsrc_name.name() + COLUMNS.primary_rsrc_name.datatype() + COLUMNS.primary_rsrc_name.constraints() + ", "+
			COLUMNS.relation_type.name() + COLUMNS.relation_type.datatype() + COLUMNS.relation_type.constraints() + ", "+
			COLUMNS.wbs_name.name() + COLUMNS.wbs_name.datatype() + COLUMNS.wbs_name.constraints() + ", "+
			COLUMNS.project_name.name() + COLUMNS.project_name.datatype() + COLUMNS.project_name.constraints() + ", "+
			COLUMNS.activity_id.name() + COLUMNS.activity_id.datatype() + COLUMNS.activity_id.constraints() + ", "+
			COLUMNS.project_id.name() + COLUMNS.project_id.datatype() + COLUMNS.project_id.constraints() + ", "+
			COLUMNS.activity_name.name() + COLUMNS.activity_name.datatype() + COLUMNS.activity_name.constraints() + ", "+
			COLUMNS.finish_date.name() + COLUMNS.finish_date.datatype() + COLUMNS.finish_date.constraints() + ", "+
			COLUMNS.start_date.name() + COLUMNS.start_date.datatype() + COLUMNS.start_date.constraints() + ", "+
			" PRIMARY KEY (" + COLUMNS._id .name() + " ASC))";

	/**
	 * Index on _id, created after the table by TABLE_CREATION_SCRIPTS.
	 */
	protected static String INDEX_CREATE_SCRIPT = "create index " + INDEX_NAME + " on "
			+ TABLE_NAME + " (" + COLUMNS._id .name()+ ")";
	
	protected static String ASSIGNTASK_IDX_CREATE_SCRIPT = "create index " + ASSIGNTASK_IDX_NAME + " on "
			+ TABLE_NAME + " (" + COLUMNS.activity_id.name()+ ")";

	protected static String TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;

	protected static String INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;

	protected static String ASSIGNTASK_IDX_DEL_SCRIPT = "drop index " + ASSIGNTASK_IDX_NAME;
	
	/**
	 * Order matters: the table must exist before indexes on it can be created.
	 */
	protected static String[] TABLE_CREATION_SCRIPTS = { TABLE_CREATE_SCRIPT,INDEX_CREATE_SCRIPT,ASSIGNTASK_IDX_CREATE_SCRIPT};

	/**
	 * Reverse of the creation order: both indexes are dropped before their table.
	 */
	protected static String[] TABLE_DELETION_SCRIPTS = { ASSIGNTASK_IDX_DEL_SCRIPT,INDEX_DELETE_SCRIPT,TABLE_DELETE_SCRIPT};

	/**
	 * Filled in enum order by the static block below, so entry i is the name of the constant whose
	 * ordinal is i.
	 */
	protected static String[] COLUMN_NAMES = new String[COLUMNS.values().length]; 

	
	static {
		for (int i = 0 ; i < COLUMNS.values().length; i++) {
			COLUMN_NAMES[i] = COLUMNS.values()[i].name();
		}
	}
	
	 /**
	  * A constant's ordinal is also its cursor position in getAssignTask, so reordering constants
	  * changes where reads look. A new column has to be added here, to TABLE_CREATE_SCRIPT, to
	  * createContentValues and to getAssignTask.
	  */
	 protected enum COLUMNS implements Column {
			/**
			 * createContentValues never puts _id, so inserts leave it for SQLite to fill as the
			 * table's single INTEGER primary key.
			 */
			_id  (" INTEGER ", " unique not null "),
			/**
			 * Declared TEXT yet read back with getLong, as primary_resource_object_id and
			 * project_id are.
			 */
			primary_resource_id (" TEXT ", "  "),
			primary_resource_object_id (" TEXT ", "  "),
			/**
			 * The BOOLEAN columns are read back with getInt and count as true when greater than
			 * zero.
			 */
			primary_resource	(" BOOLEAN ", "  "),
			current_user_resource_assignment	(" BOOLEAN ", "  "),
			owner (" BOOLEAN ", "  "),
			activity_type  (" TEXT ", "  "),
			activity_code  (" TEXT ", "  "),
			phone  (" TEXT ", "  "),
			email  (" TEXT ", "  "),
			activity_status  (" TEXT ", "  "),
			activity_id_string  (" TEXT ", "  "),
			primary_rsrc_name  (" TEXT ", "  "),
			relation_type  (" TEXT ", "  "),
			wbs_name  (" TEXT ", "  "),
			project_name  (" TEXT ", "  "),
			/**
			 * Unique and not null, so a second insert with the same activity id breaks the
			 * constraint.
			 */
			activity_id  (" INTEGER ", " unique not null "),
			project_id  (" TEXT ", " not null "),
			activity_name  (" TEXT ", "  "),
			finish_date  (" TEXT ", "  "),
			start_date  (" TEXT ", "  ");
		 
			private String datatype;
			private String constraints;
					
			COLUMNS(String datatype,String constraints) {
				this.datatype = datatype;
				this.constraints = constraints;
			}
			
			/**
			 * Returning the bare name lets a constant be concatenated straight into SQL as its
			 * column name.
			 */
			@Override
			public String toString() {
				return name();
			}
			/**
			 * The ordinal matches the constant's position in COLUMN_NAMES and therefore its
			 * position in cursors built from that array.
			 */
			@Override
			public int index() {
				return ordinal();
			}
			@Override
			public String constraints() {
				return constraints;
			}
			@Override
			public String datatype() {
				return datatype;
			}
			
		}
	
	/**
	 * Returns the list of Assign Task records from the provided Cursor object.
	 * Caller of this method is responsible for closing the cursor object.
	 * 
	 * @param cur the Cursor object to extract assign task records
	 * @return the list of Assign Task records if exists otherwise an unmodifiable empty list.
	 */
	private List<AssignTask> getAssignTasksList(final Cursor cur) {
		// Starts as the immutable empty list, so a null or empty cursor yields an empty result
		// without allocating one; callers must not add to it.
		List<AssignTask> ownListTemp = Collections.<AssignTask>emptyList();
		if (cur != null && cur.getCount() > 0 ) {
			ownListTemp = new ArrayList<AssignTask>(cur.getCount());

			// Assumes the cursor has not been moved yet, so moveToNext starts at the first row and
			// visits every row once.
			while (cur.moveToNext()) {
				AssignTask own = getAssignTask(cur);
				ownListTemp.add(own);
			}
		}
		return ownListTemp;
	}
	
	/**
	 * A null or empty list returns false before any database is opened.
	 */
	public boolean create(List<AssignTask> taskList) {
		final boolean isEmpty = (taskList == null) || (taskList.isEmpty());
		if (isEmpty) {
			return false;
		}

		final SQLiteDatabase db = DAOUtil.getDatabase();
		// The transaction is marked successful only when every insert in the list reported
		// success. DAOUtil ends it in the finally block, also when create throws.
		db.beginTransactionNonExclusive();
		boolean status = true;
		try {
			status = create(taskList, db);
			if (status) {
				db.setTransactionSuccessful();
			}
			return status;
		} finally {
			DAOUtil.endTransactionAndClose(db);
		}
	}
	
	
	/**
	 * Prepares the data to be saved to the database
	 * 
	 * @param assignTask
	 *            to prepare the data from
	 * 
	 * @return ContentValues for the given data
	 */
	protected EncryptedContentValues createContentValues(AssignTask assignTask) {
		// Capacity counts every column, including _id, which is never put.
		EncryptedContentValues values = new EncryptedContentValues(COLUMNS.values().length);
		values.put(COLUMNS.primary_resource_id.name(), assignTask.getPrimaryResourceId());
		values.put(COLUMNS.primary_resource_object_id.name(), assignTask.getPrimaryResourceObjectId());
		values.put(COLUMNS.primary_resource.name(), assignTask.getPrimaryResource());
		values.put(COLUMNS.current_user_resource_assignment.name(), assignTask.getCurrentUserResourceAssignment());
		values.put(COLUMNS.owner.name(), assignTask.getOwner());
		values.put(COLUMNS.activity_type.name(), assignTask.getActivityType());
		values.put(COLUMNS.activity_code.name(), assignTask.getActivityCode());
		values.put(COLUMNS.phone.name(), assignTask.getPhone());
		values.put(COLUMNS.email.name(), assignTask.getEmail());
		values.put(COLUMNS.activity_status.name(), assignTask.getActivityStatus());
		values.put(COLUMNS.activity_id_string.name(), assignTask.getActivityIdString());
		values.put(COLUMNS.primary_rsrc_name.name(), assignTask.getPrimaryRsrcName());
		values.put(COLUMNS.relation_type.name(), assignTask.getRelationshipType());
		values.put(COLUMNS.wbs_name.name(), assignTask.getWbsName());
		values.put(COLUMNS.project_name.name(), assignTask.getProjectName());
		values.put(COLUMNS.activity_id.name(), assignTask.getActivityId());
		values.put(COLUMNS.project_id.name(), assignTask.getProjectId());
		values.put(COLUMNS.activity_name.name(), assignTask.getActivityName());
		// A missing date leaves its key out of the values, and getAssignTask treats a NULL date
		// column as having no date.
		if(assignTask.getFinishDate() != null) {
			// The same AssignTask.sdf formatter parses these strings in getAssignTask, so stored
			// dates round-trip through that one pattern.
			values.put(COLUMNS.finish_date.name(), AssignTask.sdf.format(assignTask.getFinishDate()));
		}
		if(assignTask.getStartDate() != null) {
			values.put(COLUMNS.start_date.name(), AssignTask.sdf.format(assignTask.getStartDate()));
		}
		return values;

	}
	
	/**
	 * Any SQLException raised while deleting is swallowed here. The delete(List, db) overload
	 * closes the database itself before this finally block closes it again.
	 */
	public void delete(final List<Long> projectIds) {
		SQLiteDatabase db = DAOUtil.getDatabase();
		try {
			delete(projectIds, db);
		} catch (SQLException e) {
			
 		} finally {
			DAOUtil.close(db);
		}
	}
	
	
	/**
	 * Deletes the provided activity's assign tasks from the database
	 * 
	 * @param activityId to delete the assign tasks of
	 * 
	 */
	public void deleteActivity(final Long activityId,SQLiteDatabase db) {
		// Bound by activity id; the unique constraint on activity_id means the count is 0 or 1.
		int deleteCount= db.delete(TABLE_NAME, ASSIGNTASK_WHERE_CLAUSE , new String[] { String.valueOf(activityId) });
		if(TeamMemberApplication.isDebugEnabled()) {
			String message = deleteCount + " Assign Task deleted";
		}
	
	}
	
	protected ApplicationFactory getApplicationFactory() {
		return TeamMemberApplication.getAppFactory();
	}
	
	/**
	 * Returns the assign task data
	 * 
	 * @param cur the Cursor object from where the assign task data extracted
	 * @return the assign task record from the provided Cursor object. Caller of this method is responsible for closing the cursor object.
	 */
	protected AssignTask getAssignTask(final Cursor cur) {
		final AssignTask temp = new AssignTask();
		// Every column is read by its enum ordinal, which is correct only because the read queries
		// ask for the columns in enum order.
		temp.set_ID(cur.getLong(COLUMNS._id.index()));
		temp.setPrimaryResourceId(cur.getLong(COLUMNS.primary_resource_id.index()));
		temp.setPrimaryResourceObjectId(cur.getLong(COLUMNS.primary_resource_object_id.index()));
		// getInt returns 0 for a NULL column, so NULL reads as false along with 0.
		temp.setPrimaryResource((cur.getInt(COLUMNS.primary_resource.index()) > 0));
		temp.setCurrentUserResourceAssignment((cur.getInt(COLUMNS.current_user_resource_assignment.index()) > 0));
		temp.setOwner(cur.getInt(COLUMNS.owner.index()) > 0);
		temp.setActivityType(cur.getString(COLUMNS.activity_type.index()));
		temp.setActivityCode(cur.getString(COLUMNS.activity_code.index()));
		temp.setPhone(cur.getString(COLUMNS.phone.index()));
		temp.setEmail(cur.getString(COLUMNS.email.index()));
		temp.setActivityIdString(cur.getString(COLUMNS.activity_id_string.index()));
		temp.setActivityStatus(cur.getString(COLUMNS.activity_status.index()));
		temp.setPrimaryResourceName(cur.getString(COLUMNS.primary_rsrc_name.index()));
		temp.setRelationType(cur.getString(COLUMNS.relation_type.index()));
		temp.setWbsName(cur.getString(COLUMNS.wbs_name.index()));
		temp.setProjectName(cur.getString(COLUMNS.project_name.index()));
		temp.setActivityId(cur.getInt(COLUMNS.activity_id.index()));
		temp.setProjectId(cur.getLong(COLUMNS.project_id.index()));
		temp.setActivityName(cur.getString(COLUMNS.activity_name.index()));
		// A NULL date is skipped, and text that sdf cannot parse gives a null date instead of
		// failing the whole read.
		if(!cur.isNull(COLUMNS.finish_date.index())) {
			try {
			temp.setFinishDate(AssignTask.sdf.parse(cur.getString(COLUMNS.finish_date.index())));
			}catch(ParseException e) {
				temp.setFinishDate(null);
			}
		}
		if(!cur.isNull(COLUMNS.start_date.index())) {
			try {
			temp.setStartDate(AssignTask.sdf.parse(cur.getString(COLUMNS.start_date.index())));
			}catch(ParseException e) {
				temp.setStartDate(null);
			}
		}

		return temp;
	}
	
	/**
	 * Returns the count number of assign tasks for a given projectId
	 * 
	 * @param projectId from where to read the assign tasks count for particular project
	 * @return the assign tasks number for the project
	 */
	public long getAssignTaskCount(final Long projectId) {
		long projectAssignTasksCount = 0;
		// A null project returns 0 without opening the database.
		if(projectId == null){
			return 0;
		}
		SQLiteDatabase db = null;
		try {
			db = DAOUtil.getDatabase();
			// queryNumEntries counts the rows matching the project clause. Any exception leaves
			// the count at 0, so 0 can mean either no tasks or a failed query.
			projectAssignTasksCount = DatabaseUtils.queryNumEntries(db, TABLE_NAME, ASSIGNTASK_PROJECT_ID_WHERE_CLAUSE, new String[]{String.valueOf(projectId)});
		} catch (Exception ex) {
		} finally {
			DAOUtil.close(db);
		}
		return projectAssignTasksCount;
	}
	

	/**
	 * Returns the column names for this dao
	 * @return the column name of this dao
	 */
	protected String[] getColumnNames() {

		// COLUMN_NAMES is already filled by the static block; this rebuilds it only if the field
		// has been set to null.
		if (COLUMN_NAMES == null) {
			COLUMN_NAMES = new String[COLUMNS.values().length];
			for (int i = 0 ; i < COLUMNS.values().length; i++) {
				COLUMN_NAMES[i] = COLUMNS.values()[i].name();
			}
		}
		return COLUMN_NAMES;
	}

	

	@Override
	public String[] getCreateScripts() {
		// Returns the shared array itself; callers must run the scripts in array order.
		return TABLE_CREATION_SCRIPTS;
	}

	@Override
	public String[] getDeleteScripts() {
		// Returns the shared array itself; indexes come before the table in this order.
		return TABLE_DELETION_SCRIPTS;
	}


	
	/**
	 * Returns the list of Assign Task objects for the given projectId
	 * 
	 * @param projectId
	 *            to read the assign task objects for
	 * @return the list of Assign Task objects for the project projectId if any,
	 *         otherwise an empty list, or null if the query failed.
	 */
	public List<AssignTask> read(SQLiteDatabase db,Long projectId) { 
		// Stays null when the query returns no cursor or throws SQLException; otherwise it holds a
		// list, which may be the immutable empty one.
		List<AssignTask> assignList = null;
		if (db == null) {
			throw new SQLException("Null SQLiteDatabase reference passed");
		}
		DataDecryptingCursor ddc = null;	
		Cursor cur = null;
		try{
			// String.valueOf on a null projectId binds the text "null", so only rows whose
			// project_id holds that exact text would match.
			cur = db.query(TABLE_NAME, getColumnNames(),ASSIGNTASK_PROJECT_ID_WHERE_CLAUSE, new String[] { String.valueOf(projectId) }, null, null, null);
			if (cur != null ) {
				ddc = new DataDecryptingCursor(cur);
				assignList = getAssignTasksList(ddc);
			}

		} catch (DataDecryptionFailedException ddf) {
					// Decryption failures reach the caller, while a plain SQLException is
					// swallowed and leads to a null return.
					throw ddf;
				} catch (SQLException e) {
				}	finally { 
					// Closes the wrapper when one was made, otherwise the raw cursor, so only one
					// close is issued.
					DAOUtil.close(ddc != null ? ddc : cur);
				}
		return assignList;
	}

	public boolean update(final AssignTask assignTask) {
		SQLiteDatabase db = DAOUtil.getDatabase();
		// The task's column values are written, as on insert. Success means exactly one row matched,
		// and activity_id is unique, so at most one row can match.
		final EncryptedContentValues values = createContentValues(assignTask);
		boolean status = false;
		try {
		    // With CONFLICT_IGNORE, a row whose new values would break a constraint is skipped
		    // rather than raising an error. The update then affects 0 rows and status stays false.
		    if(db.updateWithOnConflict(TABLE_NAME, values.getContentValues(), ASSIGNTASK_WHERE_CLAUSE, new String[] { String.valueOf(assignTask.getActivityId()) }, SQLiteDatabase.CONFLICT_IGNORE) == 1){
		       status = true;
		    }else{
			    String message = "Error while updating Assign Task " + assignTask;
		    } 

		} catch (SQLException e) {
			String message = "Error while updating Assign Task " + assignTask;
		} finally {
			DAOUtil.close(db);
		}
		
		return status;
	}
	
	/**
	 * An SQLException stops the loop, so projects after the failing one are not deleted. The
	 * passed-in database is closed in the finally block, so callers cannot reuse it afterwards.
	 */
	public void delete(final List<Long> projectIds, SQLiteDatabase db) {
		try {
			for (Long projectId : projectIds) {
				delete(projectId, db);
			}
		} catch (SQLException e) {
  		} finally {
			DAOUtil.close(db);
		}

	}

	/**
	 * Inserts run one by one and stop at the first failure. For example, with three tasks where
	 * the second fails, the result is false and the third is never tried. The first insert is
	 * undone only if the caller's transaction rolls back.
	 */
	public boolean create(final List<AssignTask> list, SQLiteDatabase db) {
		if (db == null) {
			throw new SQLException("Null SQLiteDatabase reference passed");
		}
		boolean status = true;
		
		final boolean isEmpty = (list == null) || (list.isEmpty());
		if (isEmpty) {
			status = false;
		} else {
				
			for (AssignTask assignTask: list) { 
				status = create(assignTask, db);
				if(!status) {
					break;
				}
			}
		}
		return status;
	}	

	public void delete(final Long projectId, SQLiteDatabase db) {
		// Removes every task of the project; the count is computed either way but used only when
		// debug is enabled.
		int deleteCount= db.delete(TABLE_NAME, ASSIGNTASK_PROJECT_ID_WHERE_CLAUSE , new String[] { String.valueOf(projectId) });
		if(TeamMemberApplication.isDebugEnabled()) {
			String message = deleteCount + " Assign Task deleted";
		}
	}

	public List<AssignTask> read(Long activityId, SQLiteDatabase db) {
		// Unlike read(db, projectId), this overload falls back to the immutable empty list, both
		// on a null id and when the query fails.
		List<AssignTask> assignList = Collections.<AssignTask>emptyList();
		if (db == null) {
			throw new SQLException("Null SQLiteDatabase reference passed");
		}
		if (activityId == null) {
			return assignList;
		}
		DataDecryptingCursor ddc = null;
		Cursor cur = null;
		try {
			// Uses COLUMN_NAMES directly, so the cursor columns come back in enum order, which
			// getAssignTask relies on.
			cur = db.query(TABLE_NAME, COLUMN_NAMES,ASSIGNTASK_WHERE_CLAUSE, new String[] { String.valueOf(activityId) }, null, null, null);
			// Without rows no wrapper is created, and the finally block closes the raw cursor
			// instead.
			if (cur != null && cur.getCount() > 0 ) {
				ddc = new DataDecryptingCursor(cur);
				assignList = new ArrayList<AssignTask>(ddc.getCount());

				while (ddc.moveToNext()) {
                    AssignTask own = getAssignTask(ddc);
                    assignList.add(own);
				}

			}
		} catch (DataDecryptionFailedException ddf) {
			// Decryption failures are rethrown to the caller, while a plain SQLException keeps
			// whatever list was built before it.
			throw ddf;
				
		} catch (SQLException e) {
			String message = "Error while loading Assign Task " + activityId;
		} finally {
			DAOUtil.close(ddc != null ? ddc : cur);
		}
		
		return assignList;
	}
	
	public boolean create(AssignTask assignTask, SQLiteDatabase db) {
		if (db == null) {
			throw new SQLException("Null SQLiteDatabase reference passed");
		}
		boolean addActivitySuccessful = true;
		// A null task counts as a failed insert, which makes create(List, db) stop at that
		// element.
		if (assignTask == null) {
			addActivitySuccessful = false;
		} else {
			final EncryptedContentValues values = createContentValues(assignTask);
			// Insert Assign Task record into the database
			try {
				// Under SQLite's ROLLBACK conflict rule, a constraint violation such as a
				// duplicate activity_id also rolls back the enclosing transaction. This discards
				// any earlier inserts made by create(List).
				long assignTaskId = db.insertWithOnConflict(TABLE_NAME, null, values.getContentValues(),
						SQLiteDatabase.CONFLICT_ROLLBACK);
				// insertWithOnConflict reports failure as -1, and a thrown SQLException is handled
				// the same way below; both give false.
				if (assignTaskId <= -1) {
					String message = "Error while storing Assign Task "
							+ assignTask.getActivityId();
					addActivitySuccessful = false;
				}
			} catch (SQLException e) {
				String message = "Error while storing Assign Task " + assignTask.getActivityId();
				addActivitySuccessful = false;
			}
		}
		
		return addActivitySuccessful;
	}


	/**
	 * Opens its own database, empties the table and closes the database, swallowing any
	 * SQLException.
	 */
	public void delete() {
		SQLiteDatabase db = DAOUtil.getDatabase();
		try {
			delete(db);
		} catch (SQLException e) {
		} finally {
			DAOUtil.close(db);
		}

	}
	
	public void delete( SQLiteDatabase db) {
		// A null where clause deletes every row in the table.
		int deleteCount= db.delete(TABLE_NAME, null , null);
		if(TeamMemberApplication.isDebugEnabled()) {
			String message = deleteCount + " Assign Task deleted";
		}

		
	}
}
