/*
 * Maps V2207Task objects to and from rows of the SQLite "task" table, adding a resource_id text
 * column and a driving_path_flag boolean column to the V2106TaskDAO mapping. The V2207Task_COLUMNS
 * enum feeds the create script, the query projection from getColumnNames, and the cursor indexes
 * used when reading, which are enum ordinals. Writes call the superclass first and then add the
 * two new columns when the task holds values for them. readactivityObjectId queries the table,
 * wraps the cursor in a DataDecryptingCursor and passes the first row to populateTask.
 */
package com.oracle.pgbu.teammember.dao.v2207;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.oracle.pgbu.teammember.dao.Column;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.DataDecryptingCursor;
import com.oracle.pgbu.teammember.dao.EncryptedContentValues;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v2106.V2106TaskDAO;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v2207.V2207Task;

/**
 * Task DAO for the data access
 */
public class V2207TaskDAO extends V2106TaskDAO {

    /**
     * Builds the CREATE TABLE statement by joining, for each column, its name, its padded datatype
     * and its padded constraints, separated by ", ", then appending a primary key on _id. For
     * example the first entry yields "_id INTEGER  not null , ", while a column with an empty
     * constraint string, such as assignment_object_id, yields just "assignment_object_id INTEGER
     * ". The column order here differs from the enum order. That does not affect reads, because
     * queries project columns by name through getColumnNames. A column added to the enum must also
     * be added here, or the created table will not have it.
     */
    protected static String V2207Task_TABLE_CREATE_SCRIPT = "create table " + "task" + " (" + V2207Task_COLUMNS._id.name()
            + V2207Task_COLUMNS._id.datatype() + V2207Task_COLUMNS._id.constraints() + ", " + V2207Task_COLUMNS.activity_id.name()
            + V2207Task_COLUMNS.activity_id.datatype() + V2207Task_COLUMNS.activity_id.constraints() + ", "
            + V2207Task_COLUMNS.activity_name.name() + V2207Task_COLUMNS.activity_name.datatype()
            + V2207Task_COLUMNS.activity_name.constraints() + ", " + V2207Task_COLUMNS.activity_object_id.name()
            + V2207Task_COLUMNS.activity_object_id.datatype() + V2207Task_COLUMNS.activity_object_id.constraints()
            + ", " + V2207Task_COLUMNS.actual_finish_date.name() + V2207Task_COLUMNS.actual_finish_date.datatype()
            + V2207Task_COLUMNS.actual_finish_date.constraints() + ", " + V2207Task_COLUMNS.actual_regular_units.name()
            + V2207Task_COLUMNS.actual_regular_units.datatype() + V2207Task_COLUMNS.actual_regular_units.constraints()
            + ", " + V2207Task_COLUMNS.actual_start_date.name() + V2207Task_COLUMNS.actual_start_date.datatype()
            + V2207Task_COLUMNS.actual_start_date.constraints() + ", " + V2207Task_COLUMNS.actual_units.name()
            + V2207Task_COLUMNS.actual_units.datatype() + V2207Task_COLUMNS.actual_units.constraints() + ", "
            + V2207Task_COLUMNS.completed.name() + V2207Task_COLUMNS.completed.datatype()
            + V2207Task_COLUMNS.completed.constraints() + ", " + V2207Task_COLUMNS.created_from.name()
            + V2207Task_COLUMNS.created_from.datatype() + V2207Task_COLUMNS.created_from.constraints() + ", "
            + V2207Task_COLUMNS.finish_date.name() + V2207Task_COLUMNS.finish_date.datatype()
            + V2207Task_COLUMNS.finish_date.constraints() + ", " + V2207Task_COLUMNS.flagged.name()
            + V2207Task_COLUMNS.flagged.datatype() + V2207Task_COLUMNS.flagged.constraints() + ", "
            + V2207Task_COLUMNS.hours_to_day_factor.name() + V2207Task_COLUMNS.hours_to_day_factor.datatype()
            + V2207Task_COLUMNS.hours_to_day_factor.constraints() + ", " + V2207Task_COLUMNS.starring_allowed.name()
            + V2207Task_COLUMNS.starring_allowed.datatype() + V2207Task_COLUMNS.starring_allowed.constraints() + ", "
            + V2207Task_COLUMNS.object_id.name() + V2207Task_COLUMNS.object_id.datatype()
            + V2207Task_COLUMNS.object_id.constraints() + ", " + V2207Task_COLUMNS.original_checksum.name()
            + V2207Task_COLUMNS.original_checksum.datatype() + V2207Task_COLUMNS.original_checksum.constraints()
            + ", " + V2207Task_COLUMNS.percent_complete.name() + V2207Task_COLUMNS.percent_complete.datatype()
            + V2207Task_COLUMNS.percent_complete.constraints() + ", "
            + V2207Task_COLUMNS.activity_actual_finish_date.name()
            + V2207Task_COLUMNS.activity_actual_finish_date.datatype()
            + V2207Task_COLUMNS.activity_actual_finish_date.constraints() + ", "
            + V2207Task_COLUMNS.review_required.name() + V2207Task_COLUMNS.review_required.datatype()
            + V2207Task_COLUMNS.review_required.constraints() + ", "
            + V2207Task_COLUMNS.planned_finish_date.name() + V2207Task_COLUMNS.planned_finish_date.datatype()
            + V2207Task_COLUMNS.planned_finish_date.constraints() + ", "
            + V2207Task_COLUMNS.planned_start_date.name() + V2207Task_COLUMNS.planned_start_date.datatype()
            + V2207Task_COLUMNS.planned_start_date.constraints() + ", " + V2207Task_COLUMNS.planned_units.name()
            + V2207Task_COLUMNS.planned_units.datatype() + V2207Task_COLUMNS.planned_units.constraints() + ", "
            + V2207Task_COLUMNS.primary_resource.name() + V2207Task_COLUMNS.primary_resource.datatype()
            + V2207Task_COLUMNS.primary_resource.constraints() + ", " + V2207Task_COLUMNS.project_id.name()
            + V2207Task_COLUMNS.project_id.datatype() + V2207Task_COLUMNS.project_id.constraints() + ", "
            + V2207Task_COLUMNS.project_name.name() + V2207Task_COLUMNS.project_name.datatype()
            + V2207Task_COLUMNS.project_name.constraints() + ", " + V2207Task_COLUMNS.project_object_id.name()
            + V2207Task_COLUMNS.project_object_id.datatype() + V2207Task_COLUMNS.project_object_id.constraints()
            + ", " + V2207Task_COLUMNS.remaining_duration.name() + V2207Task_COLUMNS.remaining_duration.datatype()
            + V2207Task_COLUMNS.remaining_duration.constraints() + ", "
            + V2207Task_COLUMNS.remaining_early_finish_date.name()
            + V2207Task_COLUMNS.remaining_early_finish_date.datatype()
            + V2207Task_COLUMNS.remaining_early_finish_date.constraints() + ", "
            + V2207Task_COLUMNS.remaining_early_start_date.name()
            + V2207Task_COLUMNS.remaining_early_start_date.datatype()
            + V2207Task_COLUMNS.remaining_early_start_date.constraints() + ", "
            + V2207Task_COLUMNS.remaining_units.name() + V2207Task_COLUMNS.remaining_units.datatype()
            + V2207Task_COLUMNS.remaining_units.constraints() + ", "
            + V2207Task_COLUMNS.staffed_remaining_units.name() + V2207Task_COLUMNS.staffed_remaining_units.datatype()
            + V2207Task_COLUMNS.staffed_remaining_units.constraints() + ", " + V2207Task_COLUMNS.start_date.name()
            + V2207Task_COLUMNS.start_date.datatype() + V2207Task_COLUMNS.start_date.constraints() + ", "
            + V2207Task_COLUMNS.started.name() + V2207Task_COLUMNS.started.datatype()
            + V2207Task_COLUMNS.started.constraints() + ", " + V2207Task_COLUMNS.unread_comment_count.name()
            + V2207Task_COLUMNS.unread_comment_count.datatype() + V2207Task_COLUMNS.unread_comment_count.constraints()
            + ", " + V2207Task_COLUMNS.wbs_name.name() + V2207Task_COLUMNS.wbs_name.datatype()
            + V2207Task_COLUMNS.wbs_name.constraints() + ", " + V2207Task_COLUMNS.wbs_name_path.name()
            + V2207Task_COLUMNS.wbs_name_path.datatype() + V2207Task_COLUMNS.wbs_name_path.constraints() + ", "
            + V2207Task_COLUMNS.wbs_object_id.name() + V2207Task_COLUMNS.wbs_object_id.datatype()
            + V2207Task_COLUMNS.wbs_object_id.constraints() + ", " + V2207Task_COLUMNS.activity_status.name()
            + V2207Task_COLUMNS.activity_status.datatype() + V2207Task_COLUMNS.activity_status.constraints() + ", "
            + V2207Task_COLUMNS.activity_type.name() + V2207Task_COLUMNS.activity_type.datatype()
            + V2207Task_COLUMNS.activity_type.constraints() + ", "
            + V2207Task_COLUMNS.actual_non_labor_units.name()
            + V2207Task_COLUMNS.actual_non_labor_units.datatype() + V2207Task_COLUMNS.actual_non_labor_units.constraints()
            + ", " + V2207Task_COLUMNS.percent_complete_type.name()
            + V2207Task_COLUMNS.percent_complete_type.datatype() + V2207Task_COLUMNS.percent_complete_type.constraints()
            + ", " + V2207Task_COLUMNS.primary_resource_object_id.name()
            + V2207Task_COLUMNS.primary_resource_object_id.datatype()
            + V2207Task_COLUMNS.primary_resource_object_id.constraints() + ", "
            + V2207Task_COLUMNS.primary_resource_name.name() + V2207Task_COLUMNS.primary_resource_name.datatype()
            + V2207Task_COLUMNS.primary_resource_name.constraints() + ", "
            + V2207Task_COLUMNS.primary_resource_id.name() + V2207Task_COLUMNS.primary_resource_id.datatype()
            + V2207Task_COLUMNS.primary_resource_id.constraints() + ", "
            + V2207Task_COLUMNS.remaining_non_labor_units.name()
            + V2207Task_COLUMNS.remaining_non_labor_units.datatype()
            + V2207Task_COLUMNS.remaining_non_labor_units.constraints() + ", "
            + V2207Task_COLUMNS.expected_finish_date.name() + V2207Task_COLUMNS.expected_finish_date.datatype()
            + V2207Task_COLUMNS.expected_finish_date.constraints() + ", "
            + V2207Task_COLUMNS.assignment_object_id.name() + V2207Task_COLUMNS.assignment_object_id.datatype()
            + V2207Task_COLUMNS.assignment_object_id.constraints() + ", "
            + V2207Task_COLUMNS.remaining_finish_date.name() + V2207Task_COLUMNS.remaining_finish_date.datatype()
            + V2207Task_COLUMNS.remaining_finish_date.constraints() + ", "
            + V2207Task_COLUMNS.add_delete_step_allowed.name() + V2207Task_COLUMNS.add_delete_step_allowed.datatype()
            + V2207Task_COLUMNS.add_delete_step_allowed.constraints() + ", " + V2207Task_COLUMNS.locked.name()
            + V2207Task_COLUMNS.locked.datatype() + V2207Task_COLUMNS.locked.constraints() + ", "
            + V2207Task_COLUMNS.wbs_code_separator.name() + V2207Task_COLUMNS.wbs_code_separator.datatype()
            + V2207Task_COLUMNS.wbs_code_separator.constraints() + ", "
            + V2207Task_COLUMNS.location_object_id.name() + V2207Task_COLUMNS.location_object_id.datatype()
            + V2207Task_COLUMNS.location_object_id.constraints() + ", " 
            + V2207Task_COLUMNS.work_hours_map.name() + V2207Task_COLUMNS.work_hours_map.datatype()
            + V2207Task_COLUMNS.work_hours_map.constraints() + ", "
            + V2207Task_COLUMNS.holiday_exception_list.name() + V2207Task_COLUMNS.holiday_exception_list.datatype()
            + V2207Task_COLUMNS.holiday_exception_list.constraints() + ", "
            + V2207Task_COLUMNS.task_review_status.name() + V2207Task_COLUMNS.task_review_status.datatype()
            + V2207Task_COLUMNS.task_review_status.constraints() + ", "
            + V2207Task_COLUMNS.task_Transaction_id.name() + V2207Task_COLUMNS.task_Transaction_id.datatype()
            + V2207Task_COLUMNS.task_Transaction_id.constraints() + ", "
            + V2207Task_COLUMNS.resource_object_id.name() + V2207Task_COLUMNS.resource_object_id.datatype()
            + V2207Task_COLUMNS.resource_object_id.constraints() + ", "

            + V2207Task_COLUMNS.resubmit_comment.name() + V2207Task_COLUMNS.resubmit_comment.datatype()
            + V2207Task_COLUMNS.resubmit_comment.constraints() + ", "
            + V2207Task_COLUMNS.is_rejected.name() + V2207Task_COLUMNS.is_rejected.datatype()
            + V2207Task_COLUMNS.is_rejected.constraints() + ", "
            + V2207Task_COLUMNS.total_float.name() + V2207Task_COLUMNS.total_float.datatype()
            + V2207Task_COLUMNS.total_float.constraints() + ", "
            + V2207Task_COLUMNS.wbs_obj_id_path.name() + V2207Task_COLUMNS.wbs_obj_id_path.datatype()
            + V2207Task_COLUMNS.wbs_obj_id_path.constraints() + ", "

            + V2207Task_COLUMNS.can_uncheck_start_date.name() + V2207Task_COLUMNS.can_uncheck_start_date.datatype()
            + V2207Task_COLUMNS.can_uncheck_start_date.constraints() + ", "

            + V2207Task_COLUMNS.started_checkbox.name() + V2207Task_COLUMNS.started_checkbox.datatype()
            + V2207Task_COLUMNS.started_checkbox.constraints() + ", "

            + V2207Task_COLUMNS.has_actual_start_date.name() + V2207Task_COLUMNS.has_actual_start_date.datatype()
            + V2207Task_COLUMNS.has_actual_start_date.constraints() + ", "

            + V2207Task_COLUMNS.suspend_date.name() + V2207Task_COLUMNS.suspend_date.datatype()
            + V2207Task_COLUMNS.suspend_date.constraints() + ", "

            + V2207Task_COLUMNS.resume_date.name() + V2207Task_COLUMNS.resume_date.datatype()
            + V2207Task_COLUMNS.resume_date.constraints() + ", "

            + V2207Task_COLUMNS.critical.name() + V2207Task_COLUMNS.critical.datatype()
            + V2207Task_COLUMNS.critical.constraints() + ", "

            + V2207Task_COLUMNS.driving_path_flag.name() + V2207Task_COLUMNS.driving_path_flag.datatype()
            + V2207Task_COLUMNS.driving_path_flag.constraints() + ", "
            + V2207Task_COLUMNS.resource_id.name() + V2207Task_COLUMNS.resource_id.datatype()
            + V2207Task_COLUMNS.resource_id.constraints() + ", "
            + V2207Task_COLUMNS.bl_start_date.name() + V2207Task_COLUMNS.bl_start_date.datatype()
            + V2207Task_COLUMNS.bl_start_date.constraints() + ", " 
            + V2207Task_COLUMNS.bl_finish_date.name() + V2207Task_COLUMNS.bl_finish_date.datatype()
            + V2207Task_COLUMNS.bl_finish_date.constraints() + ", " 
            + V2207Task_COLUMNS.constraint_type.name() + V2207Task_COLUMNS.constraint_type.datatype()
            + V2207Task_COLUMNS.constraint_type.constraints() + ", "
            + V2207Task_COLUMNS.constraint_date.name() + V2207Task_COLUMNS.constraint_date.datatype()
            + V2207Task_COLUMNS.constraint_date.constraints() + ", "
            + V2207Task_COLUMNS.primary_key.name() + V2207Task_COLUMNS.primary_key.datatype()
            + V2207Task_COLUMNS.primary_key.constraints() + ", "
            + V2207Task_COLUMNS.wbs_sequence_number.name() + V2207Task_COLUMNS.wbs_sequence_number.datatype()
            + V2207Task_COLUMNS.wbs_sequence_number.constraints() + ", " + " PRIMARY KEY ("
            + V2207Task_COLUMNS._id.name() + " ASC))";

    /**
     * Log tag, the simple class name "V2207TaskDAO", used when a read fails.
     */
    private static final String TAG = V2207TaskDAO.class.getSimpleName();

    /**
     * Column definitions for the task table. Both index() and getColumnNames follow the
     * declaration order, so the cursor position a column is read from equals its ordinal here.
     */
    protected enum V2207Task_COLUMNS implements Column {
        /**
         * _id is declared not null and is made the ascending primary key at the end of the create
         * script.
         */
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
         * An empty constraint string adds nothing to the column definition, so these columns
         * accept null in the same way as those declared with " ".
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
        constraint_type(" TEXT ", " "),
        constraint_date(" TEXT ", " "),
        primary_key(" TEXT ", " "),
        wbs_sequence_number(" TEXT ", ""),
        /**
         * driving_path_flag and resource_id are the last two constants, at ordinals 73 and 74 of
         * 75, so they are the last two entries of the projection built by getColumnNames.
         */
        driving_path_flag(" BOOLEAN ", " not null "),
        resource_id(" TEXT ", " ");

        /**
         * SQL type fragment, padded with spaces so it can be concatenated directly between the
         * column name and the constraints.
         */
        private String datatype;

        /**
         * Constraint fragment appended after the datatype: " not null ", or a blank or empty
         * string for nullable columns.
         */
        private String constraints;

        private V2207Task_COLUMNS(String datatype, String constraints) {
            this.datatype = datatype;
            this.constraints = constraints;

        }

        @Override
        public String constraints() {
            return this.constraints;
        }

        @Override
        public String datatype() {
            return this.datatype;
        }

        @Override
        public int index() {
            return this.ordinal();
        }

    }

    /**
     * Starts from the superclass's values for the row and adds the two columns this version
     * introduces.
     */
    @Override
    protected EncryptedContentValues createContentValues(BaseTask task) {

        EncryptedContentValues values = super.createContentValues(task);

        // Each new column is put only when the task's getter returns non-null, so a null value
        // leaves the key out of the values rather than writing SQL NULL.
        if (null != task.getResourceId()) {
            values.put(V2207Task_COLUMNS.resource_id.name(), task.getResourceId());
        }
        if (null != task.getDrivingPathFlag()) {
            values.put(V2207Task_COLUMNS.driving_path_flag.name(), task.getDrivingPathFlag());
        }
        return values;

    }

    /**
     * Builds the projection from the enum's names in ordinal order, with 75 entries from "_id" to
     * "resource_id".
     */
    @Override
    protected String[] getColumnNames() {

        // The array is built only while COLUMN_NAMES is null. Once it is set, the same array is
        // returned on every later call without being rebuilt.
        if (null == COLUMN_NAMES) {
            COLUMN_NAMES = new String[V2207Task_COLUMNS.values().length];

            for (int i = 0; i < V2207Task_COLUMNS.values().length; i++) {
                COLUMN_NAMES[i] = V2207Task_COLUMNS.values()[i].name();
            }
        }
        return COLUMN_NAMES;
    }

    /**
     * Returns the TABLE_CREATION_SCRIPTS array. The create statement built in this class is
     * exposed separately through getTableCreationScript.
     */
    @Override
    public String[] getCreateScripts() {
        return TABLE_CREATION_SCRIPTS;
    }

    /**
     * Uses TaskDAO's deletion scripts unchanged, with nothing added for the columns this version
     * introduces.
     */
    @Override
    public String[] getDeleteScripts() {
        return TaskDAO.TABLE_DELETION_SCRIPTS;

    }

    /**
     * Supplies the create statement built above for this version's column set.
     */
    @Override
    protected String getTableCreationScript() {

        return V2207Task_TABLE_CREATE_SCRIPT;
    }

    /**
     * Fills the superclass's fields from the cursor, then reads the two new columns by ordinal
     * index. The cursor must be positioned on a row and projected with getColumnNames so that
     * those indexes match.
     */
    @Override
    protected BaseTask populateTask(Cursor cursor) {
        // The cast requires the superclass to return a V2207Task; getTaskInstance in this class
        // returns one. Any other type would throw ClassCastException here.
        BaseTask task = (V2207Task) super.populateTask(cursor);

        // An SQL NULL in either column skips the setter, so the task keeps whatever value the
        // instance already held.
        if (!cursor.isNull(V2207Task_COLUMNS.resource_id.index())) {
            task.setResourceId(cursor.getString(V2207Task_COLUMNS.resource_id.index()));
        }
        if (!cursor.isNull(V2207Task_COLUMNS.driving_path_flag.index())) {
            // The boolean is read as an integer: 1 becomes true, and any other value, such as 0,
            // becomes false.
            task.setDrivingPathFlag((cursor.getInt(V2207Task_COLUMNS.driving_path_flag.index()) == 1));
        }
        return task;

    }

    /**
     * Adds the two new columns to the values used to update a stored row from a server copy. Only
     * serverTask is consulted for them.
     */
    @Override
    protected void populateUpdateContentValues(BaseTask serverTask, BaseTask existingTask, EncryptedContentValues contentValues) {
       
        // The superclass fills the older columns first. A key put afterwards replaces any earlier
        // value for the same column name.
        super.populateUpdateContentValues(serverTask, existingTask, contentValues);
        // A null on the server side puts no key, so the stored value for that column is left as it
        // is.
        if (null != serverTask.getResourceId()) {
            contentValues.put(V2207Task_COLUMNS.resource_id.name(), serverTask.getResourceId());
        }
        if (null != serverTask.getDrivingPathFlag()) {
            contentValues.put(V2207Task_COLUMNS.driving_path_flag.name(), serverTask.getDrivingPathFlag());
        }
    }

    /**
     * Looks up one task by activity object id, narrowed by projectObjectId when one is given.
     * Returns null when no row matches or when the query throws.
     */
    @Override
    public BaseTask readactivityObjectId(String WSObjectId, String projectObjectId) {

        BaseTask task = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;

        try {
            database = DAOUtil.getDatabase();
            // With a project id, WSObjectId and projectObjectId are bound, in that order, to the
            // placeholders of UNIQUE_OBJECT_ID_WHERE_CLAUSE.
            if (projectObjectId != null) {
                cursor = database.query("task", getColumnNames(), TaskDAO.UNIQUE_OBJECT_ID_WHERE_CLAUSE, new String[] { WSObjectId, projectObjectId},
                        null, null, null);
            } else {
                // Without a project id, only WSObjectId is bound to ACTIVITY_OBJECT_ID_CLAUSE, and
                // this method adds no project filter.
                cursor = database.query("task", getColumnNames(), TaskDAO.ACTIVITY_OBJECT_ID_CLAUSE, new String[] { WSObjectId },
                        null, null, null);
            }

            // On a fresh cursor, moveToNext moves to the first row. Only that row is used and any
            // further matches are ignored; an empty result leaves task null.
            if (cursor != null && cursor.moveToNext()) {
                // The wrapper is built over the already positioned cursor, and populateTask reads
                // through it so stored values come back decrypted. Because the wrapper replaces
                // the variable, the finally block closes the wrapper rather than the raw cursor.
                cursor = new DataDecryptingCursor(cursor);
                task = populateTask(cursor);
            }

        } catch (Exception e) {
            // a failed read leaves the task null
            Log.e(TAG, "Failed to read task by activity object id", e);
        } finally {
            // Runs on both success and failure. It closes whichever cursor the variable holds,
            // then the database, both through DAOUtil.
            DAOUtil.close(cursor);
            DAOUtil.close(database);
        }
        return task;
    }
    
    /**
     * Factory for the model type this DAO reads into. The cast in populateTask depends on it
     * returning a V2207Task.
     */
    @Override
    protected V2207Task getTaskInstance()
    {
        return new V2207Task();
    }
    

}
