/*
 * Maps task objects of schema version 832 to rows of a database table named "task" and back, on
 * top of the general task DAO. A column enum gives each column's name, SQL type and constraint,
 * and its ordinal doubles as the cursor index for reads. Because of that, the enum order, the
 * projection from getColumnNames and the reads in populateTask must stay in step. A static block
 * builds the CREATE TABLE statement from the enum. Inserts, reads and updates each let the base
 * class handle the shared fields first, then add the columns that belong to this schema.
 */
package com.oracle.pgbu.teammember.dao.v832;

import android.database.Cursor;

import com.oracle.pgbu.teammember.dao.Column;
import com.oracle.pgbu.teammember.dao.EncryptedContentValues;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v832.V832Task;

import java.text.ParseException;

/**
 * Database Access Object for Task objects on schema version 832
 */
public class V832TaskDAO extends TaskDAO {
	
	@SuppressWarnings("unused")
	private static final String TAG = V832TaskDAO.class.getSimpleName();
	
	/**
	 * Each constant is a column: its name() is the SQL column name, and datatype() and
	 * constraints() are pasted right after it in the create script. The declaration order matters
	 * because index() returns the ordinal, so inserting, removing or reordering a constant shifts
	 * the cursor position of every later column.
	 */
	protected static enum V832TASK_COLUMNS implements Column {
		_id(" INTEGER "," not null "),
		activity_id(" TEXT "," not null "),
		activity_name(" TEXT "," not null "),
		activity_object_id(" INTEGER "," not null "),
		actual_finish_date(" TEXT "," "),
		actual_regular_units(" REAL "," not null "),
		actual_start_date(" TEXT "," "),
		actual_units(" REAL "," not null "),
		completed(" BOOLEAN "," not null "),
		created_from(" TEXT "," not null "),
		finish_date(" TEXT "," not null "),
		flagged(" BOOLEAN "," not null "),
		hours_to_day_factor(" REAL "," not null "),
		starring_allowed(" BOOLEAN "," not null "),
		object_id(" INTEGER "," not null "),
		original_checksum(" TEXT ", " "),
		percent_complete(" REAL "," not null "),
		planned_finish_date(" TEXT "," not null "),
		planned_start_date(" TEXT "," not null "),
		planned_units(" REAL "," not null "),
		primary_resource(" BOOLEAN "," not null "),
		project_id(" TEXT "," not null "),
		project_name(" TEXT "," not null "),
		project_object_id(" INTEGER "," not null "),
		remaining_duration(" REAL "," "),
		remaining_early_finish_date(" TEXT "," "),
		remaining_early_start_date(" TEXT "," "),
		remaining_units(" REAL "," not null "),
		staffed_remaining_units(" REAL "," not null "),
		start_date(" TEXT "," not null "),
		 started(" BOOLEAN "," not null "),
		unread_comment_count(" INTEGER "," not null "),
		wbs_name(" TEXT "," not null "),
		wbs_name_path(" TEXT ", " "),
		wbs_object_id(" INTEGER "," not null "),
		
		/**
		 * Constants from here on carry a blank constraint, so these columns accept NULL. Rows can
		 * then omit them, as createContentValues does for activity_actual_finish_date when the
		 * task has no date.
		 */
		activity_status(" TEXT "," "),
		activity_type(" TEXT ", " "),
		actual_non_labor_units(" REAL "," "),
		expected_finish_date(" TEXT ", " "),
		percent_complete_type(" TEXT "," "),
		primary_resource_object_id(" INTEGER "," "),
		remaining_non_labor_units(" REAL "," "),
		
		activity_actual_finish_date(" TEXT "," "),
		review_required(" BOOLEAN ", " "),
		
		/**
		 * An empty constraint has the same effect as the single space used elsewhere: the column
		 * stays nullable, and the type's trailing space still separates it from the following
		 * comma.
		 */
		assignment_object_id(" INTEGER ", ""),
		
		remaining_finish_date(" TEXT ", ""),

        /**
         * These three columns are not null, so createContentValues always puts them on insert, and
         * populateTask reads them without a null check.
         */
        add_delete_step_allowed(" BOOLEAN "," not null "),
        locked(" BOOLEAN "," not null "),
        wbs_code_separator(" TEXT "," not null ");
        
		
		/**
		 * Both strings carry their own leading and trailing spaces, so plain concatenation yields,
		 * for example, "_id INTEGER  not null , " without any extra separators.
		 */
		private String datatype;
		
		private String constraints;

		V832TASK_COLUMNS(String datatype, String constraints) {
			this.datatype  = datatype;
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

		/**
		 * The ordinal is also the slot of this column's name in getColumnNames, so index() only
		 * matches a cursor whose columns come in that projection order. The create script lists
		 * some columns in a different order, so the physical table layout cannot be used for these
		 * indices.
		 */
		@Override
		public int index() {
			return this.ordinal();
		}
	}

	/**
	 * Assigned once, when the class is loaded, by the static block below, and handed out by
	 * getTableCreationScript.
	 */
	protected static String V832TASK_TABLE_CREATE_SCRIPT;
	
	static {
		// Every column line ends with ", ", including the last, because the PRIMARY KEY clause on
		// _id follows as one more table element. Removing that final comma would make the
		// statement invalid SQL. Any new enum constant must also be added here by hand, or the
		// table will lack that column.
		V832TASK_TABLE_CREATE_SCRIPT = "create table " + "task" + " ("
				+ V832TASK_COLUMNS._id.name() + V832TASK_COLUMNS._id.datatype() + V832TASK_COLUMNS._id.constraints() + ", "
				+ V832TASK_COLUMNS.activity_id.name() + V832TASK_COLUMNS.activity_id.datatype() + V832TASK_COLUMNS.activity_id.constraints() + ", "
				+ V832TASK_COLUMNS.activity_name.name() + V832TASK_COLUMNS.activity_name.datatype() + V832TASK_COLUMNS.activity_name.constraints() + ", "
				+ V832TASK_COLUMNS.activity_object_id.name() + V832TASK_COLUMNS.activity_object_id.datatype() + V832TASK_COLUMNS.activity_object_id.constraints() + ", "
				+ V832TASK_COLUMNS.actual_finish_date.name() + V832TASK_COLUMNS.actual_finish_date.datatype() +	V832TASK_COLUMNS.actual_finish_date.constraints() + ", "
				+ V832TASK_COLUMNS.actual_regular_units.name() + V832TASK_COLUMNS.actual_regular_units.datatype() +	V832TASK_COLUMNS.actual_regular_units.constraints() + ", "
				+ V832TASK_COLUMNS.actual_start_date.name() + V832TASK_COLUMNS.actual_start_date.datatype() + V832TASK_COLUMNS.actual_start_date.constraints() + ", "
				+ V832TASK_COLUMNS.actual_units.name() + V832TASK_COLUMNS.actual_units.datatype() + V832TASK_COLUMNS.actual_units.constraints() + ", "
				+ V832TASK_COLUMNS.completed.name() + V832TASK_COLUMNS.completed.datatype() + V832TASK_COLUMNS.completed.constraints() + ", "
				+ V832TASK_COLUMNS.created_from.name() + V832TASK_COLUMNS.created_from.datatype() +	V832TASK_COLUMNS.created_from.constraints() + ", "
			    + V832TASK_COLUMNS.finish_date.name() + V832TASK_COLUMNS.finish_date.datatype() +	V832TASK_COLUMNS.finish_date.constraints() + ", "
				+ V832TASK_COLUMNS.flagged.name() + V832TASK_COLUMNS.flagged.datatype() + V832TASK_COLUMNS.flagged.constraints() + ", "
				+ V832TASK_COLUMNS.hours_to_day_factor.name() + V832TASK_COLUMNS.hours_to_day_factor.datatype() + V832TASK_COLUMNS.hours_to_day_factor.constraints() + ", "
				+ V832TASK_COLUMNS.starring_allowed.name() + V832TASK_COLUMNS.starring_allowed.datatype() +	V832TASK_COLUMNS.starring_allowed.constraints() + ", "
				+ V832TASK_COLUMNS.object_id.name() + V832TASK_COLUMNS.object_id.datatype() + V832TASK_COLUMNS.object_id.constraints() + ", "
				+ V832TASK_COLUMNS.original_checksum.name() + V832TASK_COLUMNS.original_checksum.datatype() + V832TASK_COLUMNS.original_checksum.constraints() + ", " 
				+ V832TASK_COLUMNS.percent_complete.name() + V832TASK_COLUMNS.percent_complete.datatype() + V832TASK_COLUMNS.percent_complete.constraints() + ", " 
				+ V832TASK_COLUMNS.activity_actual_finish_date.name() + V832TASK_COLUMNS.activity_actual_finish_date.datatype() + V832TASK_COLUMNS.activity_actual_finish_date.constraints() + ", " 
				+ V832TASK_COLUMNS.review_required.name() + V832TASK_COLUMNS.review_required.datatype() + V832TASK_COLUMNS.review_required.constraints() + ", " 
				+ V832TASK_COLUMNS.planned_finish_date.name() + V832TASK_COLUMNS.planned_finish_date.datatype() +	V832TASK_COLUMNS.planned_finish_date.constraints() + ", "
				+ V832TASK_COLUMNS.planned_start_date.name() + V832TASK_COLUMNS.planned_start_date.datatype() +	V832TASK_COLUMNS.planned_start_date.constraints() + ", "
				+ V832TASK_COLUMNS.planned_units.name() + V832TASK_COLUMNS.planned_units.datatype() + V832TASK_COLUMNS.planned_units.constraints() + ", "
				+ V832TASK_COLUMNS.primary_resource.name() + V832TASK_COLUMNS.primary_resource.datatype() +	V832TASK_COLUMNS.primary_resource.constraints() + ", "
				+ V832TASK_COLUMNS.project_id.name() + V832TASK_COLUMNS.project_id.datatype() +	V832TASK_COLUMNS.project_id.constraints() + ", "
				+ V832TASK_COLUMNS.project_name.name() + V832TASK_COLUMNS.project_name.datatype() +	V832TASK_COLUMNS.project_name.constraints() + ", "
				+ V832TASK_COLUMNS.project_object_id.name() + V832TASK_COLUMNS.project_object_id.datatype() +	V832TASK_COLUMNS.project_object_id.constraints() + ", "
				+ V832TASK_COLUMNS.remaining_duration.name() + V832TASK_COLUMNS.remaining_duration.datatype() +	V832TASK_COLUMNS.remaining_duration.constraints() + ", "
				+ V832TASK_COLUMNS.remaining_early_finish_date.name() + V832TASK_COLUMNS.remaining_early_finish_date.datatype() +	V832TASK_COLUMNS.remaining_early_finish_date.constraints() + ", "
				+ V832TASK_COLUMNS.remaining_early_start_date.name() + V832TASK_COLUMNS.remaining_early_start_date.datatype() +	V832TASK_COLUMNS.remaining_early_start_date.constraints() + ", "
				+ V832TASK_COLUMNS.remaining_units.name() + V832TASK_COLUMNS.remaining_units.datatype() +	V832TASK_COLUMNS.remaining_units.constraints() + ", "
				+ V832TASK_COLUMNS.staffed_remaining_units.name() + V832TASK_COLUMNS.staffed_remaining_units.datatype() +	V832TASK_COLUMNS.staffed_remaining_units.constraints() + ", "
				+ V832TASK_COLUMNS.start_date.name() + V832TASK_COLUMNS.start_date.datatype() + V832TASK_COLUMNS.start_date.constraints() + ", "
				 + V832TASK_COLUMNS.started.name() + V832TASK_COLUMNS.started.datatype() + V832TASK_COLUMNS.started.constraints() + ", "
				+ V832TASK_COLUMNS.unread_comment_count.name() + V832TASK_COLUMNS.unread_comment_count.datatype() +	V832TASK_COLUMNS.unread_comment_count.constraints() + ", "
				+ V832TASK_COLUMNS.wbs_name.name() + V832TASK_COLUMNS.wbs_name.datatype() + V832TASK_COLUMNS.wbs_name.constraints() + ", "
				+ V832TASK_COLUMNS.wbs_name_path.name() + V832TASK_COLUMNS.wbs_name_path.datatype() + V832TASK_COLUMNS.wbs_name_path.constraints() + ", "	    
				+ V832TASK_COLUMNS.wbs_object_id.name() + V832TASK_COLUMNS.wbs_object_id.datatype() + V832TASK_COLUMNS.wbs_object_id.constraints() + ", "	    
				+ V832TASK_COLUMNS.activity_status.name() + V832TASK_COLUMNS.activity_status.datatype() + V832TASK_COLUMNS.activity_status.constraints() + ", "
				+ V832TASK_COLUMNS.activity_type.name() + V832TASK_COLUMNS.activity_type.datatype() + V832TASK_COLUMNS.activity_type.constraints() + ", "
				+ V832TASK_COLUMNS.actual_non_labor_units.name() + V832TASK_COLUMNS.actual_non_labor_units.datatype() +	V832TASK_COLUMNS.actual_non_labor_units.constraints() + ", "
				+ V832TASK_COLUMNS.percent_complete_type.name() + V832TASK_COLUMNS.percent_complete_type.datatype() + V832TASK_COLUMNS.percent_complete_type.constraints() + ", "
				+ V832TASK_COLUMNS.primary_resource_object_id.name() + V832TASK_COLUMNS.primary_resource_object_id.datatype() +	V832TASK_COLUMNS.primary_resource_object_id.constraints() + ", "
				+ V832TASK_COLUMNS.remaining_non_labor_units.name() + V832TASK_COLUMNS.remaining_non_labor_units.datatype() +	V832TASK_COLUMNS.remaining_non_labor_units.constraints() + ", "
				+ V832TASK_COLUMNS.expected_finish_date.name() + V832TASK_COLUMNS.expected_finish_date.datatype() +	V832TASK_COLUMNS.expected_finish_date.constraints() + ", "
				+ V832TASK_COLUMNS.assignment_object_id.name() + V832TASK_COLUMNS.assignment_object_id.datatype() +	V832TASK_COLUMNS.assignment_object_id.constraints() + ", "
				+ V832TASK_COLUMNS.remaining_finish_date.name() + V832TASK_COLUMNS.remaining_finish_date.datatype() +	V832TASK_COLUMNS.remaining_finish_date.constraints() + ", "
				+ V832TASK_COLUMNS.add_delete_step_allowed.name() + V832TASK_COLUMNS.add_delete_step_allowed.datatype() +	V832TASK_COLUMNS.add_delete_step_allowed.constraints() + ", "
				+ V832TASK_COLUMNS.locked.name() + V832TASK_COLUMNS.locked.datatype() +	V832TASK_COLUMNS.locked.constraints() + ", "
				+ V832TASK_COLUMNS.wbs_code_separator.name() + V832TASK_COLUMNS.wbs_code_separator.datatype() +	V832TASK_COLUMNS.wbs_code_separator.constraints() + ", "
		
				+ " PRIMARY KEY (" + V832TASK_COLUMNS._id.name() + " ASC))";
	}

	/*
	 * (non-Javadoc)
	 * @see com.oracle.pgbu.teammember.dao.TaskDAO#createContentValues(com.oracle.pgbu.teammember.model.BaseTask)
	 */
	@Override
	protected EncryptedContentValues createContentValues(BaseTask task) {
		// The base class fills the shared columns first, and this method then adds the columns
		// specific to this schema. The cast that follows throws ClassCastException if the task is
		// not a V832Task.
		EncryptedContentValues values = super.createContentValues(task);
    	V832Task v832Task = (V832Task) task;
    	values.put(V832TASK_COLUMNS.add_delete_step_allowed.name(), v832Task.isAddDeleteStepAllowed());
    	values.put(V832TASK_COLUMNS.locked.name(), v832Task.isLocked());
    	values.put(V832TASK_COLUMNS.wbs_code_separator.name(), v832Task.getWbsCodeSeparator());


    	// With no date, the key is left out entirely, so the nullable column stays NULL on insert.
    	// The date is written with the same BaseTask.sdf that populateTask parses with, so a
    	// stored value reads back as the same date, to the precision of that format.
    	if (v832Task.getActivityActualFinishDate() != null){
    		values.put(V832TASK_COLUMNS.activity_actual_finish_date.name(), BaseTask.sdf.format(v832Task.getActivityActualFinishDate()));
    	}
    	// review_required is always written, unlike the activity actual finish date above.
    	values.put(V832TASK_COLUMNS.review_required.name(), v832Task.getReviewRequired());
		return values;
	}

	/*
	 * (non-Javadoc)
	 * @see com.oracle.pgbu.teammember.dao.TaskDAO#getColumnNames()
	 */
	@Override
	protected String[] getColumnNames() {
		// The names are built once and cached in the inherited COLUMN_NAMES field, and later calls
		// return the same array. Position i holds the constant whose ordinal is i, which is what
		// makes index() valid for cursors queried with this projection.
		if (COLUMN_NAMES == null) {
			COLUMN_NAMES = new String[V832TASK_COLUMNS.values().length];
			for (int i = 0; i < V832TASK_COLUMNS.values().length; i ++) {
				COLUMN_NAMES[i] = V832TASK_COLUMNS.values()[i].name();
			}
		}
		return COLUMN_NAMES;
	}

	/*
	 * (non-Javadoc)
	 * @see com.oracle.pgbu.teammember.dao.TaskDAO#getCreateScripts()
	 */
	@Override
	public String[] getCreateScripts() {
		// Returns the inherited script array; the script specific to this table is reached through
		// getTableCreationScript.
		return TABLE_CREATION_SCRIPTS;
	}

	/*
	 * (non-Javadoc)
	 * @see com.oracle.pgbu.teammember.dao.TaskDAO#getDeleteScripts()
	 */
	@Override
	public String[] getDeleteScripts() {
		return TABLE_DELETION_SCRIPTS;
	}

	/*
	 * (non-Javadoc)
	 * @see com.oracle.pgbu.teammember.dao.TaskDAO#getTableCreationScript()
	 */
	@Override
	protected String getTableCreationScript() {
		// Returns the statement assembled in the static block, with the table named "task" and a
		// primary key on _id.
		return V832TASK_TABLE_CREATE_SCRIPT;
	}

	/*
	 * (non-Javadoc)
	 * @see com.oracle.pgbu.teammember.dao.TaskDAO#populateTask(android.database.Cursor)
	 */
	@Override
	protected BaseTask populateTask(Cursor cursor) {
		// The base class reads the shared columns, and the cast assumes it built the object
		// through getTaskInstance, which returns a V832Task.
		V832Task task = (V832Task)super.populateTask(cursor);
		// Booleans are stored as integers, so only 1 maps to true. A 0, any other number or a
		// NULL, which getInt reports as 0, all map to false.
		task.setAddDeleteStepAllowed(cursor.getInt(V832TASK_COLUMNS.add_delete_step_allowed.index()) == 1);
		task.setLocked(cursor.getInt(V832TASK_COLUMNS.locked.index()) == 1);
		task.setWbsCodeSeparator(cursor.getString(V832TASK_COLUMNS.wbs_code_separator.index()));
		// A NULL column skips the setter, so the task keeps whatever value a fresh V832Task holds.
		// Text that BaseTask.sdf cannot parse instead sets the date to null explicitly.
		if (!cursor.isNull(V832TASK_COLUMNS.activity_actual_finish_date.index())) {
			try {
				task.setActivityActualFinishDate(BaseTask.sdf.parse(cursor.getString(V832TASK_COLUMNS.activity_actual_finish_date.index())));
			} catch (ParseException e) {
				task.setActivityActualFinishDate(null);
			}
		}
		// review_required uses the same "equals 1" rule as the flags above.
		task.setReviewRequired(cursor.getInt(V832TASK_COLUMNS.review_required.index()) == 1);
		return task;
	}

	@Override
	protected void populateUpdateContentValues(BaseTask task,
			BaseTask existingTask, EncryptedContentValues values) {
		// Unlike createContentValues, this only puts a column when the new value differs from the
		// stored task, so unchanged fields are left out of the update. Only add/delete step
		// permission, lock and WBS code separator are compared here; the activity actual finish
		// date and review_required are not added in this method.
		super.populateUpdateContentValues(task, existingTask, values);
		V832Task v832Task = (V832Task)task;
		V832Task v832ExistingTask = (V832Task)existingTask;
		// The comparison calls equals on the incoming task's Boolean, so that value must not be
		// null, while a null on the existing task simply counts as a difference. For example, true
		// against false puts true, and true against true puts nothing.
		if (!v832Task.isAddDeleteStepAllowed().equals(v832ExistingTask.isAddDeleteStepAllowed())) {
			values.put(V832TASK_COLUMNS.add_delete_step_allowed.name(), v832Task.isAddDeleteStepAllowed());
		}
		if (!v832Task.isLocked().equals(v832ExistingTask.isLocked())) {
			values.put(V832TASK_COLUMNS.locked.name(), v832Task.isLocked());
		}
		// The same rule applies to the string here: the incoming separator must be non-null, and a
		// changed value such as "." against "-" is put.
		if (!v832Task.getWbsCodeSeparator().equals(v832ExistingTask.getWbsCodeSeparator())) {
			values.put(V832TASK_COLUMNS.wbs_code_separator.name(), v832Task.getWbsCodeSeparator());
		}

	}

	/*
	 * (non-Javadoc)
	 * @see com.oracle.pgbu.teammember.dao.TaskDAO#getTaskInstance()
	 */
	@Override
	protected V832Task getTaskInstance() {
		// Supplies the subtype that the casts in populateTask and the update path rely on.
		return new V832Task();
	}

}
