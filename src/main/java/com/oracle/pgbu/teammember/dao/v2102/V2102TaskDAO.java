/*
 * Stores tasks in a local SQLite table named task, adding columns for suspend and resume dates, a
 * critical flag and baseline start and finish dates to what the parent DAO handles. A static block
 * builds the CREATE TABLE statement from the column enum. The enum's ordinals double as cursor
 * indexes, because getColumnNames lists the constants in declaration order and queries use that
 * list as their projection. On write, createContentValues and populateUpdateContentValues start
 * from the parent's values and add the new columns; on read, populateTask lets the parent build
 * the task and then parses the new columns back. readactivityObjectId queries one row, wraps the
 * cursor in a DataDecryptingCursor and hands it to populateTask, then closes the cursor and the
 * database.
 */
package com.oracle.pgbu.teammember.dao.v2102;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.oracle.pgbu.teammember.dao.Column;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.DataDecryptingCursor;
import com.oracle.pgbu.teammember.dao.EncryptedContentValues;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v2012.V2012TaskDAO;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v2102.V2102Task;

import java.text.ParseException;

/**
 * this class handles the database operations for Task
 */
public class V2102TaskDAO extends V2012TaskDAO {

	/**
	 * Log tag used when readactivityObjectId catches an exception.
	 */
	private static final String TAG = "V2102TaskDAO";

	/**
	 * Filled once by the static block below and returned by getTableCreationScript.
	 */
	protected static String V2102Task_TABLE_CREATE_SCRIPT;

	static{

		// Each column contributes name, datatype and constraints with no separators of their own;
		// the spaces come from the enum strings. For example, _id yields "_id INTEGER  not null ".
		// The column order here differs from the enum order, which is harmless because reads use
		// the enum ordinals against the query projection, not the physical table order. Any new
		// enum constant must also be added here, or the table will lack that column.
		V2102Task_TABLE_CREATE_SCRIPT = "create table "
				+ "task" + " ("
				+ V2102Task_COLUMNS._id.name() + V2102Task_COLUMNS._id.datatype() + V2102Task_COLUMNS._id.constraints() + ", "
				+ V2102Task_COLUMNS.activity_id.name() + V2102Task_COLUMNS.activity_id.datatype() + V2102Task_COLUMNS.activity_id.constraints() + ", "
				+ V2102Task_COLUMNS.activity_name.name() + V2102Task_COLUMNS.activity_name.datatype() + V2102Task_COLUMNS.activity_name.constraints() + ", "
				+ V2102Task_COLUMNS.activity_object_id.name() + V2102Task_COLUMNS.activity_object_id.datatype() + V2102Task_COLUMNS.activity_object_id.constraints() + ", "
				+ V2102Task_COLUMNS.actual_finish_date.name() + V2102Task_COLUMNS.actual_finish_date.datatype() + V2102Task_COLUMNS.actual_finish_date.constraints() + ", "
				+ V2102Task_COLUMNS.actual_regular_units.name() + V2102Task_COLUMNS.actual_regular_units.datatype() + V2102Task_COLUMNS.actual_regular_units.constraints() + ", "
				+ V2102Task_COLUMNS.actual_start_date.name() + V2102Task_COLUMNS.actual_start_date.datatype() + V2102Task_COLUMNS.actual_start_date.constraints() + ", "
				+ V2102Task_COLUMNS.actual_units.name() + V2102Task_COLUMNS.actual_units.datatype() + V2102Task_COLUMNS.actual_units.constraints() + ", "
				+ V2102Task_COLUMNS.completed.name() + V2102Task_COLUMNS.completed.datatype() + V2102Task_COLUMNS.completed.constraints() + ", "
				+ V2102Task_COLUMNS.created_from.name() + V2102Task_COLUMNS.created_from.datatype() + V2102Task_COLUMNS.created_from.constraints() + ", "
				+ V2102Task_COLUMNS.finish_date.name() + V2102Task_COLUMNS.finish_date.datatype() + V2102Task_COLUMNS.finish_date.constraints() + ", "
				+ V2102Task_COLUMNS.flagged.name() + V2102Task_COLUMNS.flagged.datatype() + V2102Task_COLUMNS.flagged.constraints() + ", "
				+ V2102Task_COLUMNS.hours_to_day_factor.name() + V2102Task_COLUMNS.hours_to_day_factor.datatype() + V2102Task_COLUMNS.hours_to_day_factor.constraints() + ", "
				+ V2102Task_COLUMNS.starring_allowed.name() + V2102Task_COLUMNS.starring_allowed.datatype() + V2102Task_COLUMNS.starring_allowed.constraints() + ", "
				+ V2102Task_COLUMNS.object_id.name() + V2102Task_COLUMNS.object_id.datatype() + V2102Task_COLUMNS.object_id.constraints() + ", "
				+ V2102Task_COLUMNS.original_checksum.name() + V2102Task_COLUMNS.original_checksum.datatype() + V2102Task_COLUMNS.original_checksum.constraints() + ", "
				+ V2102Task_COLUMNS.percent_complete.name() + V2102Task_COLUMNS.percent_complete.datatype() + V2102Task_COLUMNS.percent_complete.constraints() + ", "
				+ V2102Task_COLUMNS.activity_actual_finish_date.name() + V2102Task_COLUMNS.activity_actual_finish_date.datatype() + V2102Task_COLUMNS.activity_actual_finish_date.constraints() + ", "
				+ V2102Task_COLUMNS.review_required.name() + V2102Task_COLUMNS.review_required.datatype() + V2102Task_COLUMNS.review_required.constraints() + ", "
				+ V2102Task_COLUMNS.planned_finish_date.name() + V2102Task_COLUMNS.planned_finish_date.datatype() + V2102Task_COLUMNS.planned_finish_date.constraints() + ", "
				+ V2102Task_COLUMNS.planned_start_date.name() + V2102Task_COLUMNS.planned_start_date.datatype() + V2102Task_COLUMNS.planned_start_date.constraints() + ", "
				+ V2102Task_COLUMNS.planned_units.name() + V2102Task_COLUMNS.planned_units.datatype() + V2102Task_COLUMNS.planned_units.constraints() + ", "
				+ V2102Task_COLUMNS.primary_resource.name() + V2102Task_COLUMNS.primary_resource.datatype() + V2102Task_COLUMNS.primary_resource.constraints() + ", "
				+ V2102Task_COLUMNS.project_id.name() + V2102Task_COLUMNS.project_id.datatype() + V2102Task_COLUMNS.project_id.constraints() + ", "
				+ V2102Task_COLUMNS.project_name.name() + V2102Task_COLUMNS.project_name.datatype() + V2102Task_COLUMNS.project_name.constraints() + ", "
				+ V2102Task_COLUMNS.project_object_id.name() + V2102Task_COLUMNS.project_object_id.datatype() + V2102Task_COLUMNS.project_object_id.constraints() + ", "
				+ V2102Task_COLUMNS.remaining_duration.name() + V2102Task_COLUMNS.remaining_duration.datatype() + V2102Task_COLUMNS.remaining_duration.constraints() + ", "
				+ V2102Task_COLUMNS.remaining_early_finish_date.name() + V2102Task_COLUMNS.remaining_early_finish_date.datatype() + V2102Task_COLUMNS.remaining_early_finish_date.constraints() + ", "
				+ V2102Task_COLUMNS.remaining_early_start_date.name() + V2102Task_COLUMNS.remaining_early_start_date.datatype() + V2102Task_COLUMNS.remaining_early_start_date.constraints() + ", "
				+ V2102Task_COLUMNS.remaining_units.name() + V2102Task_COLUMNS.remaining_units.datatype() + V2102Task_COLUMNS.remaining_units.constraints() + ", "
				+ V2102Task_COLUMNS.staffed_remaining_units.name() + V2102Task_COLUMNS.staffed_remaining_units.datatype() + V2102Task_COLUMNS.staffed_remaining_units.constraints() + ", "
				+ V2102Task_COLUMNS.start_date.name() + V2102Task_COLUMNS.start_date.datatype() + V2102Task_COLUMNS.start_date.constraints() + ", "
				+ V2102Task_COLUMNS.started.name() + V2102Task_COLUMNS.started.datatype() + V2102Task_COLUMNS.started.constraints() + ", "
				+ V2102Task_COLUMNS.unread_comment_count.name() + V2102Task_COLUMNS.unread_comment_count.datatype() + V2102Task_COLUMNS.unread_comment_count.constraints() + ", "
				+ V2102Task_COLUMNS.wbs_name.name() + V2102Task_COLUMNS.wbs_name.datatype() + V2102Task_COLUMNS.wbs_name.constraints() + ", "
				+ V2102Task_COLUMNS.wbs_name_path.name() + V2102Task_COLUMNS.wbs_name_path.datatype() + V2102Task_COLUMNS.wbs_name_path.constraints() + ", "
				+ V2102Task_COLUMNS.wbs_object_id.name() + V2102Task_COLUMNS.wbs_object_id.datatype() + V2102Task_COLUMNS.wbs_object_id.constraints() + ", "
				+ V2102Task_COLUMNS.activity_status.name() + V2102Task_COLUMNS.activity_status.datatype() + V2102Task_COLUMNS.activity_status.constraints() + ", "
				+ V2102Task_COLUMNS.activity_type.name() + V2102Task_COLUMNS.activity_type.datatype() + V2102Task_COLUMNS.activity_type.constraints() + ", "
				+ V2102Task_COLUMNS.actual_non_labor_units.name() + V2102Task_COLUMNS.actual_non_labor_units.datatype() + V2102Task_COLUMNS.actual_non_labor_units.constraints() + ", "
				+ V2102Task_COLUMNS.percent_complete_type.name() + V2102Task_COLUMNS.percent_complete_type.datatype() + V2102Task_COLUMNS.percent_complete_type.constraints() + ", "
				+ V2102Task_COLUMNS.primary_resource_object_id.name() + V2102Task_COLUMNS.primary_resource_object_id.datatype() + V2102Task_COLUMNS.primary_resource_object_id.constraints() + ", "
				+ V2102Task_COLUMNS.primary_resource_name.name() + V2102Task_COLUMNS.primary_resource_name.datatype() + V2102Task_COLUMNS.primary_resource_name.constraints() + ", "
				+ V2102Task_COLUMNS.primary_resource_id.name() + V2102Task_COLUMNS.primary_resource_id.datatype() + V2102Task_COLUMNS.primary_resource_id.constraints() + ", "
				+ V2102Task_COLUMNS.remaining_non_labor_units.name() + V2102Task_COLUMNS.remaining_non_labor_units.datatype() + V2102Task_COLUMNS.remaining_non_labor_units.constraints() + ", "
				+ V2102Task_COLUMNS.expected_finish_date.name() + V2102Task_COLUMNS.expected_finish_date.datatype() + V2102Task_COLUMNS.expected_finish_date.constraints() + ", "
				+ V2102Task_COLUMNS.assignment_object_id.name() + V2102Task_COLUMNS.assignment_object_id.datatype() + V2102Task_COLUMNS.assignment_object_id.constraints() + ", "
				+ V2102Task_COLUMNS.remaining_finish_date.name() + V2102Task_COLUMNS.remaining_finish_date.datatype() + V2102Task_COLUMNS.remaining_finish_date.constraints() + ", "
				+ V2102Task_COLUMNS.add_delete_step_allowed.name() + V2102Task_COLUMNS.add_delete_step_allowed.datatype() + V2102Task_COLUMNS.add_delete_step_allowed.constraints() + ", "
				+ V2102Task_COLUMNS.locked.name() + V2102Task_COLUMNS.locked.datatype() + V2102Task_COLUMNS.locked.constraints() + ", "
				+ V2102Task_COLUMNS.wbs_code_separator.name() + V2102Task_COLUMNS.wbs_code_separator.datatype() + V2102Task_COLUMNS.wbs_code_separator.constraints() + ", "
				+ V2102Task_COLUMNS.location_object_id.name() + V2102Task_COLUMNS.location_object_id.datatype() + V2102Task_COLUMNS.location_object_id.constraints() + ", "
				+ V2102Task_COLUMNS.work_hours_map.name() + V2102Task_COLUMNS.work_hours_map.datatype() + V2102Task_COLUMNS.work_hours_map.constraints() + ", "
				+ V2102Task_COLUMNS.holiday_exception_list.name() + V2102Task_COLUMNS.holiday_exception_list.datatype() + V2102Task_COLUMNS.holiday_exception_list.constraints() + ", "
				+ V2102Task_COLUMNS.task_review_status.name() + V2102Task_COLUMNS.task_review_status.datatype() + V2102Task_COLUMNS.task_review_status.constraints() + ", "
				+ V2102Task_COLUMNS.task_Transaction_id.name() + V2102Task_COLUMNS.task_Transaction_id.datatype() + V2102Task_COLUMNS.task_Transaction_id.constraints() + ", "
				+ V2102Task_COLUMNS.resource_object_id.name() + V2102Task_COLUMNS.resource_object_id.datatype() + V2102Task_COLUMNS.resource_object_id.constraints() + ", "
				+ V2102Task_COLUMNS.resubmit_comment.name() + V2102Task_COLUMNS.resubmit_comment.datatype() + V2102Task_COLUMNS.resubmit_comment.constraints() + ", "
				+ V2102Task_COLUMNS.is_rejected.name() + V2102Task_COLUMNS.is_rejected.datatype() + V2102Task_COLUMNS.is_rejected.constraints() + ", "
				+ V2102Task_COLUMNS.total_float.name() + V2102Task_COLUMNS.total_float.datatype() + V2102Task_COLUMNS.total_float.constraints() + ", "
				+ V2102Task_COLUMNS.wbs_obj_id_path.name() + V2102Task_COLUMNS.wbs_obj_id_path.datatype() + V2102Task_COLUMNS.wbs_obj_id_path.constraints() + ", "
				+ V2102Task_COLUMNS.can_uncheck_start_date.name() + V2102Task_COLUMNS.can_uncheck_start_date.datatype() + V2102Task_COLUMNS.can_uncheck_start_date.constraints() + ", "
				+ V2102Task_COLUMNS.started_checkbox.name() + V2102Task_COLUMNS.started_checkbox.datatype() + V2102Task_COLUMNS.started_checkbox.constraints() + ", "
				+ V2102Task_COLUMNS.has_actual_start_date.name() + V2102Task_COLUMNS.has_actual_start_date.datatype() + V2102Task_COLUMNS.has_actual_start_date.constraints() + ", "
				+ V2102Task_COLUMNS.suspend_date.name() + V2102Task_COLUMNS.suspend_date.datatype() + V2102Task_COLUMNS.suspend_date.constraints() + ", "
				+ V2102Task_COLUMNS.resume_date.name() + V2102Task_COLUMNS.resume_date.datatype() + V2102Task_COLUMNS.resume_date.constraints() + ", "
				+ V2102Task_COLUMNS.critical.name() + V2102Task_COLUMNS.critical.datatype() + V2102Task_COLUMNS.critical.constraints() + ", "
				+ V2102Task_COLUMNS.bl_start_date.name() + V2102Task_COLUMNS.bl_start_date.datatype() + V2102Task_COLUMNS.bl_start_date.constraints() + ", "
				+ V2102Task_COLUMNS.bl_finish_date.name() + V2102Task_COLUMNS.bl_finish_date.datatype() + V2102Task_COLUMNS.bl_finish_date.constraints() + ", "
				+ " PRIMARY KEY ("+V2102Task_COLUMNS._id.name()+" ASC))";
	}
	/**
	 * Column definitions for the task table. The declaration order fixes each constant's index(),
	 * so inserting or reordering constants shifts the cursor positions that populateTask reads.
	 */
	protected enum V2102Task_COLUMNS implements Column
	{
		_id (" INTEGER "," not null "),
		activity_id (" TEXT "," not null "),
		activity_name (" TEXT "," not null "),
		activity_object_id (" INTEGER "," not null "),
		actual_finish_date (" TEXT "," "),
		actual_regular_units (" REAL "," not null "),
		actual_start_date (" TEXT "," "),
		actual_units (" REAL "," not null "),
		completed (" BOOLEAN "," not null "),
		created_from (" TEXT "," not null "),
		finish_date (" TEXT "," not null "),
		flagged (" BOOLEAN "," not null "),
		hours_to_day_factor (" REAL "," not null "),
		starring_allowed (" BOOLEAN "," not null "),
		object_id (" INTEGER "," not null "),
		original_checksum (" TEXT "," "),
		percent_complete (" REAL "," not null "),
		planned_finish_date (" TEXT "," not null "),
		planned_start_date (" TEXT "," not null "),
		planned_units (" REAL "," not null "),
		primary_resource (" BOOLEAN "," not null "),
		project_id (" TEXT "," not null "),
		project_name (" TEXT "," not null "),
		project_object_id (" INTEGER "," not null "),
		remaining_duration (" REAL "," "),
		remaining_early_finish_date (" TEXT "," "),
		remaining_early_start_date (" TEXT "," "),
		remaining_units (" REAL "," not null "),
		staffed_remaining_units (" REAL "," not null "),
		start_date (" TEXT "," not null "),
		started (" BOOLEAN "," not null "),
		unread_comment_count (" INTEGER "," not null "),
		wbs_name (" TEXT "," not null "),
		wbs_name_path (" TEXT "," "),
		wbs_object_id (" INTEGER "," not null "),
		activity_status(" TEXT "," "),
		activity_type(" TEXT "," "),
		actual_non_labor_units(" REAL "," "),
		expected_finish_date(" TEXT "," "),
		percent_complete_type(" TEXT "," "),
		primary_resource_object_id(" INTEGER "," "),
		remaining_non_labor_units(" REAL "," "),
		activity_actual_finish_date(" TEXT "," "),
		review_required(" BOOLEAN "," "),
		/**
		 * An empty constraints string and a single space both leave the column without
		 * constraints; either way, only the spacing of the generated SQL changes.
		 */
		assignment_object_id(" INTEGER ", ""),
		remaining_finish_date(" TEXT ", ""),

		/**
		 * These three boolean columns are declared not null, so every row written to the table
		 * must carry a value for them.
		 */
		add_delete_step_allowed(" BOOLEAN "," not null "),
		locked(" BOOLEAN "," not null "),
		wbs_code_separator(" TEXT "," not null "),
		location_object_id(" TEXT "," "),
		primary_resource_name(" TEXT ", ""),
		primary_resource_id(" TEXT ",""),
		work_hours_map(" TEXT ", ""),
		holiday_exception_list(" TEXT ", ""),
		task_review_status(" TEXT "," "),
		task_Transaction_id(" TEXT "," "),
		resubmit_comment(" TEXT "," "),
		resource_object_id(" TEXT "," "),
		is_rejected(" BOOLEAN "," "),
		total_float(" INTEGER "," "),
		wbs_obj_id_path(" TEXT "," "),
		can_uncheck_start_date(" BOOLEAN "," not null "),
		started_checkbox(" BOOLEAN "," not null "),
		has_actual_start_date(" BOOLEAN "," not null "),
		suspend_date(" TEXT "," "),
		resume_date(" TEXT "," "),
		critical(" BOOLEAN "," not null "),
		/**
		 * Baseline dates are nullable TEXT, but createContentValues never leaves them SQL NULL on
		 * insert; a missing date is stored as an empty string instead.
		 */
		bl_start_date(" TEXT ", " "),
		bl_finish_date(" TEXT ", " ");

		/**
		 * Raw SQL fragments spliced directly into the CREATE TABLE statement; they are not
		 * validated.
		 */
		private String datatype;
		private String constraints;

		V2102Task_COLUMNS(String datatype,String constraints){
			this.datatype = datatype;
			this.constraints = constraints;
		}
		public String datatype(){
			return this.datatype;
		}
		public String constraints(){
			return this.constraints;
		}

		/**
		 * Returns the ordinal, so the index is only correct when the cursor was produced with
		 * getColumnNames() as its projection.
		 */
		@Override
		public int index() {
			return this.ordinal();
		}
	}

	/**
	 * Supplies the statement built in the static block, including the baseline, suspend, resume
	 * and critical columns.
	 */
	@Override
	protected String getTableCreationScript() {
		return V2102Task_TABLE_CREATE_SCRIPT;
	}

	/**
	 * Builds insert values by extending the parent's values with this version's columns. Dates are
	 * formatted with BaseTask.sdf, the same formatter populateTask uses to parse them, so a value
	 * written here reads back as the same date.
	 */
	@Override
	protected EncryptedContentValues createContentValues(BaseTask task) {
		EncryptedContentValues contentValues = super.createContentValues(task);
		//suspend
		if(task.getSuspendDate()!=null){
			contentValues.put(V2102Task_COLUMNS.suspend_date.name(), BaseTask.sdf.format(task.getSuspendDate()));
		}
		//resume
		if(task.getResumeDate()!=null){
			contentValues.put(V2102Task_COLUMNS.resume_date.name(), BaseTask.sdf.format(task.getResumeDate()));
		}

		if(task.getCritical()!=null){
			contentValues.put(V2102Task_COLUMNS.critical.name(), task.getCritical());
		}

		if(task.getBlStartDate() != null) {
			contentValues.put(V2102Task_COLUMNS.bl_start_date.name(), BaseTask.sdf.format(task.getBlStartDate()));
		}else{
			// A null baseline start is stored as "" rather than left out. populateTask treats ""
			// as unset, so a task saved with no baseline start reads back with its baseline start
			// still unset.
			contentValues.put(V2102Task_COLUMNS.bl_start_date.name(), "");
		}

		if(task.getBlFinishDate() != null) {
			contentValues.put(V2102Task_COLUMNS.bl_finish_date.name(), BaseTask.sdf.format(task.getBlFinishDate()));
		} else {
			contentValues.put(V2102Task_COLUMNS.bl_finish_date.name(), "");
		}
		return contentValues;
	}

	/**
	 * Adds this version's columns to update values after the parent fills the rest. The values
	 * come from the first argument, task.
	 */
	@Override
	protected void populateUpdateContentValues(BaseTask task,
			BaseTask updatedTask, EncryptedContentValues contentValues) {
		super.populateUpdateContentValues(task, updatedTask, contentValues);
		//suspend
		if(task.getSuspendDate()!=null){
			contentValues.put(V2102Task_COLUMNS.suspend_date.name(), BaseTask.sdf.format(task.getSuspendDate()));
		}
		//resume
		if(task.getResumeDate()!=null){
			contentValues.put(V2102Task_COLUMNS.resume_date.name(), BaseTask.sdf.format(task.getResumeDate()));
		}

		if(task.getCritical()!=null){
			contentValues.put(V2102Task_COLUMNS.critical.name(), task.getCritical());
		}

		// Unlike the insert path, a null baseline date is skipped here rather than written as "".
		// The column therefore keeps whatever value it already held.
		if(task.getBlStartDate() != null) {
			contentValues.put(V2102Task_COLUMNS.bl_start_date.name(), BaseTask.sdf.format(task.getBlStartDate()));
		}

		if(task.getBlFinishDate() != null) {
			contentValues.put(V2102Task_COLUMNS.bl_finish_date.name(), BaseTask.sdf.format(task.getBlFinishDate()));
		}
	}

	/**
	 * Reads the parent's fields first, then this version's columns, using the enum ordinals as
	 * cursor indexes.
	 */
	@Override
	protected BaseTask populateTask(Cursor c) {
		// The cast throws ClassCastException unless super.populateTask returns a V2102Task;
		// getTaskInstance below creates one.
		V2102Task v2102Task = (V2102Task) super.populateTask(c);

		//suspend
		if (!c.isNull(V2102Task_COLUMNS.suspend_date.index())) {
			try {
				v2102Task.setSuspendDate(BaseTask.sdf.parse(c.getString(V2102Task_COLUMNS.suspend_date.index())));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		//resume
		if (!c.isNull(V2102Task_COLUMNS.resume_date.index())) {
			try {
				v2102Task.setResumeDate(BaseTask.sdf.parse(c.getString(V2102Task_COLUMNS.resume_date.index())));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		//critical
		if (!c.isNull(V2102Task_COLUMNS.critical.index())) {
			// Booleans are stored as integers in SQLite, so 1 maps to true and any other non-null
			// value, such as 0, maps to false.
			v2102Task.setCritical(c.getInt(V2102Task_COLUMNS.critical.index()) == 1);
		}

		// Besides SQL NULL, the empty string written by createContentValues and the string "0" are
		// treated as no baseline date and skipped without parsing. For example, a stored "" leaves
		// the baseline start unset, while a formatted date is parsed and set.
		if(!c.isNull(V2102Task_COLUMNS.bl_start_date.index())){

			try {
				if(c.getString(V2102Task_COLUMNS.bl_start_date.index()) != null && !c.getString(V2102Task_COLUMNS.bl_start_date.index()).equals("")  && !c.getString(V2102Task_COLUMNS.bl_start_date.index()).equals("0")){
					v2102Task.settBlStartDate(BaseTask.sdf.parse(c.getString(V2102Task_COLUMNS.bl_start_date.index())));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		if(!c.isNull(V2102Task_COLUMNS.bl_finish_date.index())){

			try {
				if(c.getString(V2102Task_COLUMNS.bl_finish_date.index()) != null && !c.getString(V2102Task_COLUMNS.bl_finish_date.index()).equals("") && !c.getString(V2102Task_COLUMNS.bl_finish_date.index()).equals("0")){
					v2102Task.setBlFinishDate(BaseTask.sdf.parse(c.getString(V2102Task_COLUMNS.bl_finish_date.index())));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Returned even when some of this version's columns failed to parse; those fields keep
		// whatever the parent left in them.
		return v2102Task;
	}

	/**
	 * Gives the parent a task of this version's class, which the cast in populateTask relies on.
	 */
	@Override
	protected V2102Task getTaskInstance() {
		return new V2102Task();
	}

	/**
	 * Builds the projection from the enum in declaration order, so position i holds the constant
	 * whose index() is i. It is built once, on the first call that finds COLUMN_NAMES null, and
	 * reused after that.
	 */
	@Override
	protected String[] getColumnNames() {

		if(COLUMN_NAMES == null){
			COLUMN_NAMES = new String[V2102Task_COLUMNS.values().length];
			for(int i=0 ; i<V2102Task_COLUMNS.values().length ; i++){
				COLUMN_NAMES[i] = V2102Task_COLUMNS.values()[i].name();
			}
		}

		return COLUMN_NAMES;
	}

	/**
	 * Returns the inherited TABLE_CREATION_SCRIPTS, not the single statement from
	 * getTableCreationScript.
	 */
	@Override
	public String[] getCreateScripts() {
		return TABLE_CREATION_SCRIPTS;
	}

	/**
	 * Deletion uses the scripts defined on TaskDAO.
	 */
	@Override
	public String[] getDeleteScripts() {
		return TaskDAO.TABLE_DELETION_SCRIPTS;
	}

	/** {@inheritDoc} */

	@Override
	public BaseTask readactivityObjectId(String activityObjectId, String projectObjectId)
	{
		// Stays null when no row matches or any step fails, so callers must handle a null result.
		BaseTask task = null;
		SQLiteDatabase database = null;
		Cursor c = null;
		try
		{
			database = DAOUtil.getDatabase();

			// With a project object id, both ids filter the query; with null, only the activity
			// object id is used, which can match rows from several projects.
			if(projectObjectId != null)
				c = database.query("task", getColumnNames(), TaskDAO.UNIQUE_OBJECT_ID_WHERE_CLAUSE,
						new String[] { activityObjectId, projectObjectId }, null, null, null);
			else
				c = database.query("task", getColumnNames(), TaskDAO.ACTIVITY_OBJECT_ID_CLAUSE, new String[] {activityObjectId}, null, null, null);
			// Only the first matching row is read; any further rows are ignored.
			if (c != null && c.moveToNext())
			{
				// The wrapped cursor replaces c, so populateTask reads through the
				// DataDecryptingCursor and the finally block closes that wrapper.
				c = new DataDecryptingCursor(c);
				task = populateTask(c);
			}
		}
		catch (Exception e)
		{
			// lookup failure leaves task as null
			Log.e(TAG, "Failed to read task by activity object id", e);
		}
		finally
		{
			// Runs on success and on failure alike. The cursor is closed before the database it
			// came from.
			DAOUtil.close(c);
			DAOUtil.close(database);
		}
		// Either the populated task or null; failures have already been logged under TAG.
		return task;
	}

}
