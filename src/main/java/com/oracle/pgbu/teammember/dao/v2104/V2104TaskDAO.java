/*
 * Stores and loads tasks in the SQLite table task, adding the constraint_type and constraint_date
 * columns to what V2102TaskDAO already handles and returning V2104Task objects. The enum
 * V2104Task_COLUMNS drives both the create script and the query projection, and each column's
 * ordinal doubles as its cursor index. Writes go through createContentValues and
 * populateUpdateContentValues, which call the superclass first and then add the two constraint
 * fields. Reads go through populateTask, which likewise lets the superclass fill the rest before
 * reading those two columns. Constraint dates are stored as text made by BaseTask.sdf and parsed
 * back with the same formatter.
 */
package com.oracle.pgbu.teammember.dao.v2104;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.oracle.pgbu.teammember.dao.Column;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.DataDecryptingCursor;
import com.oracle.pgbu.teammember.dao.EncryptedContentValues;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v2102.V2102TaskDAO;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v2104.V2104Task;

import java.text.ParseException;

/**
 * DAO for the V2104 task layout. Any column handling not written here is inherited from
 * V2102TaskDAO.
 */
public class V2104TaskDAO extends V2102TaskDAO {

    /**
     * Log tag used when readactivityObjectId fails.
     */
    private static final String TAG = V2104TaskDAO.class.getSimpleName();

    /**
     * DDL for the task table, built by joining each column's name, datatype and constraints. Names
     * are joined with no separator, so the datatype strings carry their own spaces: _id yields
     * "_id INTEGER  not null , ". Each entry ends with a comma because the closing PRIMARY KEY
     * clause follows as a table constraint. Column order here differs from the enum
     * (activity_actual_finish_date sits earlier here). Reads are unaffected because queries
     * project columns through getColumnNames in enum order.
     */
    protected static String V2104Task_TABLE_CREATE_SCRIPT =
            new StringBuilder()
                    .append("create table ")
                    .append("task")
                    .append(" (")
                    .append(V2104Task_COLUMNS._id.name() + V2104Task_COLUMNS._id.datatype() + V2104Task_COLUMNS._id.constraints() + ", ")
                    .append(V2104Task_COLUMNS.activity_id.name() + V2104Task_COLUMNS.activity_id.datatype() + V2104Task_COLUMNS.activity_id.constraints() + ", ")
                    .append(V2104Task_COLUMNS.activity_name.name() + V2104Task_COLUMNS.activity_name.datatype() + V2104Task_COLUMNS.activity_name.constraints() + ", ")
                    .append(V2104Task_COLUMNS.activity_object_id.name() + V2104Task_COLUMNS.activity_object_id.datatype() + V2104Task_COLUMNS.activity_object_id.constraints() + ", ")
                    .append(V2104Task_COLUMNS.actual_finish_date.name() + V2104Task_COLUMNS.actual_finish_date.datatype() + V2104Task_COLUMNS.actual_finish_date.constraints() + ", ")
                    .append(V2104Task_COLUMNS.actual_regular_units.name() + V2104Task_COLUMNS.actual_regular_units.datatype() + V2104Task_COLUMNS.actual_regular_units.constraints() + ", ")
                    .append(V2104Task_COLUMNS.actual_start_date.name() + V2104Task_COLUMNS.actual_start_date.datatype() + V2104Task_COLUMNS.actual_start_date.constraints() + ", ")
                    .append(V2104Task_COLUMNS.actual_units.name() + V2104Task_COLUMNS.actual_units.datatype() + V2104Task_COLUMNS.actual_units.constraints() + ", ")
                    .append(V2104Task_COLUMNS.completed.name() + V2104Task_COLUMNS.completed.datatype() + V2104Task_COLUMNS.completed.constraints() + ", ")
                    .append(V2104Task_COLUMNS.created_from.name() + V2104Task_COLUMNS.created_from.datatype() + V2104Task_COLUMNS.created_from.constraints() + ", ")
                    .append(V2104Task_COLUMNS.finish_date.name() + V2104Task_COLUMNS.finish_date.datatype() + V2104Task_COLUMNS.finish_date.constraints() + ", ")
                    .append(V2104Task_COLUMNS.flagged.name() + V2104Task_COLUMNS.flagged.datatype() + V2104Task_COLUMNS.flagged.constraints() + ", ")
                    .append(V2104Task_COLUMNS.hours_to_day_factor.name() + V2104Task_COLUMNS.hours_to_day_factor.datatype() + V2104Task_COLUMNS.hours_to_day_factor.constraints() + ", ")
                    .append(V2104Task_COLUMNS.starring_allowed.name() + V2104Task_COLUMNS.starring_allowed.datatype() + V2104Task_COLUMNS.starring_allowed.constraints() + ", ")
                    .append(V2104Task_COLUMNS.object_id.name() + V2104Task_COLUMNS.object_id.datatype() + V2104Task_COLUMNS.object_id.constraints() + ", ")
                    .append(V2104Task_COLUMNS.original_checksum.name() + V2104Task_COLUMNS.original_checksum.datatype() + V2104Task_COLUMNS.original_checksum.constraints() + ", ")
                    .append(V2104Task_COLUMNS.percent_complete.name() + V2104Task_COLUMNS.percent_complete.datatype() + V2104Task_COLUMNS.percent_complete.constraints() + ", ")
                    .append(V2104Task_COLUMNS.activity_actual_finish_date.name() + V2104Task_COLUMNS.activity_actual_finish_date.datatype() + V2104Task_COLUMNS.activity_actual_finish_date.constraints() + ", ")
                    .append(V2104Task_COLUMNS.review_required.name() + V2104Task_COLUMNS.review_required.datatype() + V2104Task_COLUMNS.review_required.constraints() + ", ")
                    .append(V2104Task_COLUMNS.planned_finish_date.name() + V2104Task_COLUMNS.planned_finish_date.datatype() + V2104Task_COLUMNS.planned_finish_date.constraints() + ", ")
                    .append(V2104Task_COLUMNS.planned_start_date.name() + V2104Task_COLUMNS.planned_start_date.datatype() + V2104Task_COLUMNS.planned_start_date.constraints() + ", ")
                    .append(V2104Task_COLUMNS.planned_units.name() + V2104Task_COLUMNS.planned_units.datatype() + V2104Task_COLUMNS.planned_units.constraints() + ", ")
                    .append(V2104Task_COLUMNS.primary_resource.name() + V2104Task_COLUMNS.primary_resource.datatype() + V2104Task_COLUMNS.primary_resource.constraints() + ", ")
                    .append(V2104Task_COLUMNS.project_id.name() + V2104Task_COLUMNS.project_id.datatype() + V2104Task_COLUMNS.project_id.constraints() + ", ")
                    .append(V2104Task_COLUMNS.project_name.name() + V2104Task_COLUMNS.project_name.datatype() + V2104Task_COLUMNS.project_name.constraints() + ", ")
                    .append(V2104Task_COLUMNS.project_object_id.name() + V2104Task_COLUMNS.project_object_id.datatype() + V2104Task_COLUMNS.project_object_id.constraints() + ", ")
                    .append(V2104Task_COLUMNS.remaining_duration.name() + V2104Task_COLUMNS.remaining_duration.datatype() + V2104Task_COLUMNS.remaining_duration.constraints() + ", ")
                    .append(V2104Task_COLUMNS.remaining_early_finish_date.name() + V2104Task_COLUMNS.remaining_early_finish_date.datatype() + V2104Task_COLUMNS.remaining_early_finish_date.constraints() + ", ") // remaining_early_finish_date
                    .append(V2104Task_COLUMNS.remaining_early_start_date.name() + V2104Task_COLUMNS.remaining_early_start_date.datatype() + V2104Task_COLUMNS.remaining_early_start_date.constraints() + ", ")
                    .append(V2104Task_COLUMNS.remaining_units.name() + V2104Task_COLUMNS.remaining_units.datatype() + V2104Task_COLUMNS.remaining_units.constraints() + ", ")
                    .append(V2104Task_COLUMNS.staffed_remaining_units.name() + V2104Task_COLUMNS.staffed_remaining_units.datatype() + V2104Task_COLUMNS.staffed_remaining_units.constraints() + ", ") // staffed_remaining_units
                    .append(V2104Task_COLUMNS.start_date.name() + V2104Task_COLUMNS.start_date.datatype() + V2104Task_COLUMNS.start_date.constraints() + ", ")
                    .append(V2104Task_COLUMNS.started.name() + V2104Task_COLUMNS.started.datatype() + V2104Task_COLUMNS.started.constraints() + ", ")
                    .append(V2104Task_COLUMNS.unread_comment_count.name() + V2104Task_COLUMNS.unread_comment_count.datatype() + V2104Task_COLUMNS.unread_comment_count.constraints() + ", ")
                    .append(V2104Task_COLUMNS.wbs_name.name() + V2104Task_COLUMNS.wbs_name.datatype() + V2104Task_COLUMNS.wbs_name.constraints() + ", ")
                    .append(V2104Task_COLUMNS.wbs_name_path.name() + V2104Task_COLUMNS.wbs_name_path.datatype() + V2104Task_COLUMNS.wbs_name_path.constraints() + ", ")
                    .append(V2104Task_COLUMNS.wbs_object_id.name() + V2104Task_COLUMNS.wbs_object_id.datatype() + V2104Task_COLUMNS.wbs_object_id.constraints() + ", ")
                    .append(V2104Task_COLUMNS.activity_status.name() + V2104Task_COLUMNS.activity_status.datatype() + V2104Task_COLUMNS.activity_status.constraints() + ", ")
                    .append(V2104Task_COLUMNS.activity_type.name() + V2104Task_COLUMNS.activity_type.datatype() + V2104Task_COLUMNS.activity_type.constraints() + ", ")
                    .append(V2104Task_COLUMNS.actual_non_labor_units.name() + V2104Task_COLUMNS.actual_non_labor_units.datatype() + V2104Task_COLUMNS.actual_non_labor_units.constraints() + ", ")
                    .append(V2104Task_COLUMNS.percent_complete_type.name() + V2104Task_COLUMNS.percent_complete_type.datatype() + V2104Task_COLUMNS.percent_complete_type.constraints() + ", ")
                    .append(V2104Task_COLUMNS.primary_resource_object_id.name() + V2104Task_COLUMNS.primary_resource_object_id.datatype() + V2104Task_COLUMNS.primary_resource_object_id.constraints() + ", ")
                    .append(V2104Task_COLUMNS.primary_resource_name.name() + V2104Task_COLUMNS.primary_resource_name.datatype() + V2104Task_COLUMNS.primary_resource_name.constraints() + ", ")
                    .append(V2104Task_COLUMNS.primary_resource_id.name() + V2104Task_COLUMNS.primary_resource_id.datatype() + V2104Task_COLUMNS.primary_resource_id.constraints() + ", ")
                    .append(V2104Task_COLUMNS.remaining_non_labor_units.name() + V2104Task_COLUMNS.remaining_non_labor_units.datatype() + V2104Task_COLUMNS.remaining_non_labor_units.constraints() + ", ")
                    .append(V2104Task_COLUMNS.expected_finish_date.name() + V2104Task_COLUMNS.expected_finish_date.datatype() + V2104Task_COLUMNS.expected_finish_date.constraints() + ", ")
                    .append(V2104Task_COLUMNS.assignment_object_id.name() + V2104Task_COLUMNS.assignment_object_id.datatype() + V2104Task_COLUMNS.assignment_object_id.constraints() + ", ")
                    .append(V2104Task_COLUMNS.remaining_finish_date.name() + V2104Task_COLUMNS.remaining_finish_date.datatype() + V2104Task_COLUMNS.remaining_finish_date.constraints() + ", ")
                    .append(V2104Task_COLUMNS.add_delete_step_allowed.name() + V2104Task_COLUMNS.add_delete_step_allowed.datatype() + V2104Task_COLUMNS.add_delete_step_allowed.constraints() + ", ")
                    .append(V2104Task_COLUMNS.locked.name() + V2104Task_COLUMNS.locked.datatype() + V2104Task_COLUMNS.locked.constraints() + ", ")
                    .append(V2104Task_COLUMNS.wbs_code_separator.name() + V2104Task_COLUMNS.wbs_code_separator.datatype() + V2104Task_COLUMNS.wbs_code_separator.constraints() + ", ")
                    .append(V2104Task_COLUMNS.location_object_id.name() + V2104Task_COLUMNS.location_object_id.datatype() + V2104Task_COLUMNS.location_object_id.constraints() + ", ")
                    .append(V2104Task_COLUMNS.work_hours_map.name() + V2104Task_COLUMNS.work_hours_map.datatype() + V2104Task_COLUMNS.work_hours_map.constraints() + ", ")
                    .append(V2104Task_COLUMNS.holiday_exception_list.name() + V2104Task_COLUMNS.holiday_exception_list.datatype() + V2104Task_COLUMNS.holiday_exception_list.constraints() + ", ")
                    .append(V2104Task_COLUMNS.task_review_status.name() + V2104Task_COLUMNS.task_review_status.datatype() + V2104Task_COLUMNS.task_review_status.constraints() + ", ")
                    .append(V2104Task_COLUMNS.task_Transaction_id.name() + V2104Task_COLUMNS.task_Transaction_id.datatype() + V2104Task_COLUMNS.task_Transaction_id.constraints() + ", ")
                    .append(V2104Task_COLUMNS.resource_object_id.name() + V2104Task_COLUMNS.resource_object_id.datatype() + V2104Task_COLUMNS.resource_object_id.constraints() + ", ")
                    .append(V2104Task_COLUMNS.resubmit_comment.name() + V2104Task_COLUMNS.resubmit_comment.datatype() + V2104Task_COLUMNS.resubmit_comment.constraints() + ", ")
                    .append(V2104Task_COLUMNS.is_rejected.name() + V2104Task_COLUMNS.is_rejected.datatype() + V2104Task_COLUMNS.is_rejected.constraints() + ", ")
                    .append(V2104Task_COLUMNS.total_float.name() + V2104Task_COLUMNS.total_float.datatype() + V2104Task_COLUMNS.total_float.constraints() + ", ")
                    .append(V2104Task_COLUMNS.wbs_obj_id_path.name() + V2104Task_COLUMNS.wbs_obj_id_path.datatype() + V2104Task_COLUMNS.wbs_obj_id_path.constraints() + ", ")
                    .append(V2104Task_COLUMNS.can_uncheck_start_date.name() + V2104Task_COLUMNS.can_uncheck_start_date.datatype() + V2104Task_COLUMNS.can_uncheck_start_date.constraints() + ", ")
                    .append(V2104Task_COLUMNS.started_checkbox.name() + V2104Task_COLUMNS.started_checkbox.datatype() + V2104Task_COLUMNS.started_checkbox.constraints() + ", ")
                    .append(V2104Task_COLUMNS.has_actual_start_date.name() + V2104Task_COLUMNS.has_actual_start_date.datatype() + V2104Task_COLUMNS.has_actual_start_date.constraints() + ", ")
                    .append(V2104Task_COLUMNS.suspend_date.name() + V2104Task_COLUMNS.suspend_date.datatype() + V2104Task_COLUMNS.suspend_date.constraints() + ", ")
                    .append(V2104Task_COLUMNS.resume_date.name() + V2104Task_COLUMNS.resume_date.datatype() + V2104Task_COLUMNS.resume_date.constraints() + ", ")
                    .append(V2104Task_COLUMNS.critical.name() + V2104Task_COLUMNS.critical.datatype() + V2104Task_COLUMNS.critical.constraints() + ", ")
                    .append(V2104Task_COLUMNS.bl_start_date.name() + V2104Task_COLUMNS.bl_start_date.datatype() + V2104Task_COLUMNS.bl_start_date.constraints() + ", ")
                    .append(V2104Task_COLUMNS.bl_finish_date.name() + V2104Task_COLUMNS.bl_finish_date.datatype() + V2104Task_COLUMNS.bl_finish_date.constraints() + ", ")
                    .append(V2104Task_COLUMNS.constraint_type.name() + V2104Task_COLUMNS.constraint_type.datatype() + V2104Task_COLUMNS.constraint_type.constraints() + ", ")
                    .append(V2104Task_COLUMNS.constraint_date.name() + V2104Task_COLUMNS.constraint_date.datatype() + V2104Task_COLUMNS.constraint_date.constraints() + ", ")
                    .append(" PRIMARY KEY (" + V2104Task_COLUMNS._id.name() + " ASC)")
                    .append(")")
                    .toString();


    /**
     * Builds the insert values. The superclass fills the columns it knows, then the two constraint
     * columns are added only when the task has them set. A task with neither leaves both out of
     * the insert; neither column is declared not null, so such an insert is accepted.
     */
    @Override
    protected EncryptedContentValues createContentValues(BaseTask task) {

        EncryptedContentValues taskCv = super.createContentValues(task);

        if (task.getConstraintType() != null) {
            taskCv.put(V2104Task_COLUMNS.constraint_type.name(), task.getConstraintType());
        }

        // The date is written as text through the shared BaseTask.sdf, so populateTask can parse
        // it back with the same pattern.
        if (task.getConstraintDate() != null) {
            taskCv.put(V2104Task_COLUMNS.constraint_date.name(), BaseTask.sdf.format(task.getConstraintDate()));
        }
        return taskCv;
    }


    /**
     * Returns the projection used by queries, built once from the enum in declaration order and
     * cached in COLUMN_NAMES. Name i matches ordinal i, which is what lets index() serve as a
     * cursor position.
     */
    @Override
    protected String[] getColumnNames() {
        // Lazy fill: later calls return the same array, so any change a caller makes to it is seen
        // by every later query.
        if (COLUMN_NAMES == null) {
            COLUMN_NAMES = new String[V2104Task_COLUMNS.values().length];
            for (int i = 0; i < V2104Task_COLUMNS.values().length; i++) {
                COLUMN_NAMES[i] = V2104Task_COLUMNS.values()[i].name();
            }
        }
        return COLUMN_NAMES;

    }

    /**
     * Column definitions for the V2104 task table. Each constant holds the SQL type and constraint
     * text spliced into the create script. index() returns the ordinal, and getColumnNames lists
     * the constants in that same order, so inserting or reordering constants shifts the positions
     * that populateTask reads.
     */
    protected enum V2104Task_COLUMNS implements Column {
        _id(" INTEGER ", " not null "),
        activity_id(" TEXT ", " not null "),
        activity_name(" TEXT ", " not null "),
        activity_object_id(" INTEGER ", " not null "),
        actual_finish_date(" TEXT ", " "),
        actual_regular_units(" REAL ", " not null "),
        actual_start_date(" TEXT ", " "),
        actual_units(" REAL ", " not null "),
        completed(" BOOLEAN ", " not null "),
        created_from(" TEXT ", " not null "),
        finish_date(" TEXT ", " not null "),
        flagged(" BOOLEAN ", " not null "),
        hours_to_day_factor(" REAL ", " not null "),
        starring_allowed(" BOOLEAN ", " not null "),
        object_id(" INTEGER ", " not null "),
        original_checksum(" TEXT ", " "),
        percent_complete(" REAL ", " not null "),
        planned_finish_date(" TEXT ", " not null "),
        planned_start_date(" TEXT ", " not null "),
        planned_units(" REAL ", " not null "),
        primary_resource(" BOOLEAN ", " not null "),
        project_id(" TEXT ", " not null "),
        project_name(" TEXT ", " not null "),
        project_object_id(" INTEGER ", " not null "),
        remaining_duration(" REAL ", " "),
        remaining_early_finish_date(" TEXT ", " "),
        remaining_early_start_date(" TEXT ", " "),
        remaining_units(" REAL ", " not null "),
        staffed_remaining_units(" REAL ", " not null "),
        start_date(" TEXT ", " not null "),
        started(" BOOLEAN ", " not null "),
        unread_comment_count(" INTEGER ", " not null "),
        wbs_name(" TEXT ", " not null "),
        wbs_name_path(" TEXT ", " "),
        wbs_object_id(" INTEGER ", " not null "),
        activity_status(" TEXT ", " "),
        activity_type(" TEXT ", " "),
        actual_non_labor_units(" REAL ", " "),
        expected_finish_date(" TEXT ", " "),
        percent_complete_type(" TEXT ", " "),
        primary_resource_object_id(" INTEGER ", " "),
        remaining_non_labor_units(" REAL ", " "),
        activity_actual_finish_date(" TEXT ", " "),
        review_required(" BOOLEAN ", " "),
        /**
         * An empty constraint string adds nothing; the trailing space in the datatype still keeps
         * the type apart from the comma that follows in the script.
         */
        assignment_object_id(" INTEGER ", ""),
        remaining_finish_date(" TEXT ", ""),
        add_delete_step_allowed(" BOOLEAN ", " not null "),
        locked(" BOOLEAN ", " not null "),
        wbs_code_separator(" TEXT ", " not null "),
        location_object_id(" TEXT ", " "),
        primary_resource_name(" TEXT ", ""),
        primary_resource_id(" TEXT ", ""),
        work_hours_map(" TEXT ", ""),
        holiday_exception_list(" TEXT ", ""),
        task_review_status(" TEXT ", " "),
        task_Transaction_id(" TEXT ", " "),
        resubmit_comment(" TEXT ", " "),
        resource_object_id(" TEXT ", " "),
        is_rejected(" BOOLEAN ", " "),
        total_float(" INTEGER ", " "),
        wbs_obj_id_path(" TEXT ", " "),
        can_uncheck_start_date(" BOOLEAN ", " not null "),
        started_checkbox(" BOOLEAN ", " not null "),
        has_actual_start_date(" BOOLEAN ", " not null "),
        suspend_date(" TEXT ", " "),
        resume_date(" TEXT ", " "),
        critical(" BOOLEAN ", " not null "),
        bl_start_date(" TEXT ", " "),
        bl_finish_date(" TEXT ", " "),
        /**
         * These two are the columns this class reads and writes beyond the superclass. Both are
         * nullable text, and the date holds a BaseTask.sdf string.
         */
        constraint_type(" TEXT ", " "),
        constraint_date(" TEXT ", " ");

        private String datatype;
        private String constraints;

        V2104Task_COLUMNS(String datatype, String constraints) {
            this.datatype = datatype;
            this.constraints = constraints;
        }

        /**
         * Cursor position of the column. It is valid only for cursors whose projection is
         * getColumnNames.
         */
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
    }

    /**
     * Returns TABLE_CREATION_SCRIPTS from the hierarchy rather than V2104Task_TABLE_CREATE_SCRIPT
     * itself; this version's DDL is supplied through getTableCreationScript.
     */
    @Override
    public String[] getCreateScripts() {
        return TABLE_CREATION_SCRIPTS;
    }

    /**
     * Table deletion uses the scripts declared on TaskDAO without change.
     */
    @Override
    public String[] getDeleteScripts() {
        return TaskDAO.TABLE_DELETION_SCRIPTS;
    }

    /* (non-Javadoc)
     * @see com.oracle.pgbu.teammember.dao.TaskDAO#getTableCreationScript()
     */
    @Override
    protected String getTableCreationScript() {
        // Hands the inherited code the V2104 DDL built above.
        return V2104Task_TABLE_CREATE_SCRIPT;
    }

    /**
     * Maps the current cursor row to a V2104Task. The superclass fills the older fields; the cast
     * needs it to return a V2104Task, the type getTaskInstance below creates. The two constraint
     * columns are then read by ordinal, so the cursor must use the getColumnNames projection and
     * already sit on a row.
     */
    @Override
    protected BaseTask populateTask(Cursor cursor) {
        V2104Task task = (V2104Task) super.populateTask(cursor);

        // A NULL column is skipped, so the task keeps whatever constraint type V2104Task starts
        // with.
        if (!cursor.isNull(V2104Task_COLUMNS.constraint_type.index())) {
            task.setConstraintType(cursor.getString(V2104Task_COLUMNS.constraint_type.index()));
        }

        if (!cursor.isNull(V2104Task_COLUMNS.constraint_date.index())) {
            try {
                // An empty string or "0" counts as no date, so a stored "0" leaves the date unset
                // instead of reaching the parser and failing. getString is read up to four times
                // for the same column here.
                if (cursor.getString(V2104Task_COLUMNS.constraint_date.index()) != null &&
                        !cursor.getString(V2104Task_COLUMNS.constraint_date.index()).equals("") &&
                        !cursor.getString(V2104Task_COLUMNS.constraint_date.index()).equals("0")) {
                    task.setConstraintDate(BaseTask.sdf.parse(cursor.getString(V2104Task_COLUMNS.constraint_date.index())));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return task;
    }

    /**
     * Adds the constraint fields to the update values after the superclass has filled its own.
     * Only non-null values from updatedTask are put, so setting a constraint to null in the model
     * leaves the stored column unchanged. currentTask is not consulted for these two fields.
     */
    @Override
    protected void populateUpdateContentValues(BaseTask updatedTask, BaseTask currentTask, EncryptedContentValues taskCV) {
        super.populateUpdateContentValues(updatedTask, currentTask, taskCV);


        // Skipping nulls here matches createContentValues, so inserts and updates treat an unset
        // constraint the same way.
        if (updatedTask.getConstraintType() != null) {
            taskCV.put(V2104Task_COLUMNS.constraint_type.name(), updatedTask.getConstraintType());
        }

        if (updatedTask.getConstraintDate() != null) {
            taskCV.put(V2104Task_COLUMNS.constraint_date.name(), BaseTask.sdf.format(updatedTask.getConstraintDate()));
        }
    }

    /**
     * Loads one task by activity object id, narrowed by project object id when that is given. Only
     * the first matching row is used. With no match, or on any exception (which is logged with the
     * activity id), the result is null; the database and cursor are closed in every case.
     */
    @Override
    public BaseTask readactivityObjectId(String activityObjectId, String projectObjectId) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        BaseTask task = null;
        try {
            database = DAOUtil.getDatabase();
            // With a project id, the bind array is {activityObjectId, projectObjectId}, so the
            // placeholders in UNIQUE_OBJECT_ID_WHERE_CLAUSE must take them in that order. Without
            // one, ACTIVITY_OBJECT_ID_CLAUSE binds the activity id alone.
            if (projectObjectId != null) {
                cursor = database.query("task", getColumnNames(), TaskDAO.UNIQUE_OBJECT_ID_WHERE_CLAUSE, new String[]{activityObjectId, projectObjectId}, null, null, null);
            } else {
                cursor = database.query("task", getColumnNames(), TaskDAO.ACTIVITY_OBJECT_ID_CLAUSE, new String[]{activityObjectId}, null, null, null);
            }
            if (cursor != null) {
                // moveToNext on a fresh cursor moves to the first row; any further matching rows
                // are ignored.
                if (cursor.moveToNext()) {
                    // The decrypting wrapper goes on after moveToNext has placed the cursor on the
                    // row, and it replaces the cursor variable, so populateTask reads decrypted
                    // values and the finally block closes the wrapper.
                    cursor = new DataDecryptingCursor(cursor);
                    task = this.populateTask(cursor);
                }
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so callers see only a null task and cannot
            // tell a failure from a missing row.
            Log.e(TAG, new StringBuilder().append("Error while retrieving Task with object id ").append(activityObjectId).toString(), e);

        } finally {
            // Runs on success, no match and failure alike; the cursor is closed before the
            // database.
            DAOUtil.close(cursor);
            DAOUtil.close(database);
        }
        return task;
    }

    /**
     * Supplies V2104Task as the concrete task type for this DAO, which is the type populateTask
     * casts to.
     */
    @Override
    protected V2104Task getTaskInstance() {
        return new V2104Task();
    }

}
