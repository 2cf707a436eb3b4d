/*
 * Maps v2012 task records to a SQLite table named task and back. A column enum fixes each column's
 * name, SQL type and constraint text. The create script and the query projection are both built
 * from that enum, and because the projection follows enum order, a column's ordinal is also its
 * position in any cursor this class opens. Reading goes through populateTask, and writing goes
 * through createContentValues or populateUpdateContentValues; each lets the parent handle the
 * inherited columns first and then handles the three started-checkbox columns itself.
 * readactivityObjectId combines these into a lookup of a single row.
 */
package com.oracle.pgbu.teammember.dao.v2012;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.oracle.pgbu.teammember.dao.Column;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.DataDecryptingCursor;
import com.oracle.pgbu.teammember.dao.EncryptedContentValues;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v2010.V2010TaskDAO;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v2012.V2012Task;

/**
 * DAO for the v2012 task table. It reuses the v2010 read and write logic through super calls and
 * overrides the schema hooks (column names, create script and task instance) with v2012 versions.
 */
public class V2012TaskDAO extends V2010TaskDAO {
    @SuppressWarnings("unused")
    private static final String TAG = "V2012TaskDAO";
    /**
     * The list of columns for the v2012 Task table
     */
    protected static enum V2012Task_COLUMNS implements Column {
        /**
         * Each constant carries SQL type text and constraint text, both padded with spaces so that
         * name + datatype + constraints joins directly into a column definition. For example, _id
         * yields "_id INTEGER  not null ". A constraint of " " means the column accepts nulls.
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
         * An empty constraint string works the same as " " here: "assignment_object_id INTEGER "
         * is still a valid definition, and the column allows nulls.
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
        /**
         * These three flags hold the started-checkbox state handled in populateTask and in the two
         * content-value methods. All three are declared not null.
         */
        can_uncheck_start_date(" BOOLEAN ", " not null "),
        started_checkbox(" BOOLEAN ", " not null "),
        has_actual_start_date(" BOOLEAN ", " not null ");
        /**
         * Both are set once by the constructor and only read afterwards through datatype() and
         * constraints().
         */
        private String datatype;
        private String constraints;

        private V2012Task_COLUMNS(String datatype, String constraints) {
            this.datatype = datatype;
            this.constraints = constraints;
        }

        @Override
        public int index() {
            // The index is the ordinal, so it is valid only for cursors whose projection is
            // getColumnNames(), because that array lists names in ordinal order. The table's own
            // column order in the create script differs (activity_actual_finish_date comes right
            // after percent_complete there), and that does not affect the index. Reordering or
            // inserting constants shifts every later index.
            return this.ordinal();
        }

        @Override
        public String datatype() {
            return this.datatype;
        }

        @Override
        public String constraints() {
            return this.constraints;
        }
    }

    /**
     * Builds "create table task (...)" by chaining the name, datatype and constraints of each
     * column with ", " separators, and ends with a primary key on _id ascending. Every enum
     * constant appears once, but not in enum order. Reads use the named projection, so the order
     * here only affects the stored layout. A new enum constant must also be added here; otherwise
     * the table lacks that column and SQLite rejects any query that projects it.
     */
    protected static String V2012Task_TABLE_CREATE_SCRIPT = "create table "
            + "task"
            + " ("
            + V2012Task_COLUMNS._id.name() + V2012Task_COLUMNS._id.datatype() + V2012Task_COLUMNS._id.constraints()
            + ", "
            + V2012Task_COLUMNS.activity_id.name() + V2012Task_COLUMNS.activity_id.datatype() + V2012Task_COLUMNS.activity_id.constraints()
            + ", "
            + V2012Task_COLUMNS.activity_name.name() + V2012Task_COLUMNS.activity_name.datatype() + V2012Task_COLUMNS.activity_name.constraints()
            + ", "
            + V2012Task_COLUMNS.activity_object_id.name() + V2012Task_COLUMNS.activity_object_id.datatype() + V2012Task_COLUMNS.activity_object_id.constraints()
            + ", "
            + V2012Task_COLUMNS.actual_finish_date.name() + V2012Task_COLUMNS.actual_finish_date.datatype() + V2012Task_COLUMNS.actual_finish_date.constraints()
            + ", "
            + V2012Task_COLUMNS.actual_regular_units.name() + V2012Task_COLUMNS.actual_regular_units.datatype() + V2012Task_COLUMNS.actual_regular_units.constraints()
            + ", "
            + V2012Task_COLUMNS.actual_start_date.name() + V2012Task_COLUMNS.actual_start_date.datatype() + V2012Task_COLUMNS.actual_start_date.constraints()
            + ", "
            + V2012Task_COLUMNS.actual_units.name() + V2012Task_COLUMNS.actual_units.datatype() + V2012Task_COLUMNS.actual_units.constraints()
            + ", "
            + V2012Task_COLUMNS.completed.name() + V2012Task_COLUMNS.completed.datatype() + V2012Task_COLUMNS.completed.constraints()
            + ", "
            + V2012Task_COLUMNS.created_from.name() + V2012Task_COLUMNS.created_from.datatype() + V2012Task_COLUMNS.created_from.constraints()
            + ", "
            + V2012Task_COLUMNS.finish_date.name() + V2012Task_COLUMNS.finish_date.datatype() + V2012Task_COLUMNS.finish_date.constraints()
            + ", "
            + V2012Task_COLUMNS.flagged.name() + V2012Task_COLUMNS.flagged.datatype() + V2012Task_COLUMNS.flagged.constraints()
            + ", "
            + V2012Task_COLUMNS.hours_to_day_factor.name() + V2012Task_COLUMNS.hours_to_day_factor.datatype() + V2012Task_COLUMNS.hours_to_day_factor.constraints()
            + ", "
            + V2012Task_COLUMNS.starring_allowed.name() + V2012Task_COLUMNS.starring_allowed.datatype() + V2012Task_COLUMNS.starring_allowed.constraints()
            + ", "
            + V2012Task_COLUMNS.object_id.name() + V2012Task_COLUMNS.object_id.datatype() + V2012Task_COLUMNS.object_id.constraints()
            + ", "
            + V2012Task_COLUMNS.original_checksum.name() + V2012Task_COLUMNS.original_checksum.datatype() + V2012Task_COLUMNS.original_checksum.constraints()
            + ", "
            + V2012Task_COLUMNS.percent_complete.name() + V2012Task_COLUMNS.percent_complete.datatype() + V2012Task_COLUMNS.percent_complete.constraints()
            + ", "
            + V2012Task_COLUMNS.activity_actual_finish_date.name() + V2012Task_COLUMNS.activity_actual_finish_date.datatype() + V2012Task_COLUMNS.activity_actual_finish_date.constraints()
            + ", "
            + V2012Task_COLUMNS.review_required.name() + V2012Task_COLUMNS.review_required.datatype() + V2012Task_COLUMNS.review_required.constraints()
            + ", "
            + V2012Task_COLUMNS.planned_finish_date.name() + V2012Task_COLUMNS.planned_finish_date.datatype() + V2012Task_COLUMNS.planned_finish_date.constraints()
            + ", "
            + V2012Task_COLUMNS.planned_start_date.name() + V2012Task_COLUMNS.planned_start_date.datatype() + V2012Task_COLUMNS.planned_start_date.constraints()
            + ", "
            + V2012Task_COLUMNS.planned_units.name() + V2012Task_COLUMNS.planned_units.datatype() + V2012Task_COLUMNS.planned_units.constraints()
            + ", "
            + V2012Task_COLUMNS.primary_resource.name() + V2012Task_COLUMNS.primary_resource.datatype() + V2012Task_COLUMNS.primary_resource.constraints()
            + ", "
            + V2012Task_COLUMNS.project_id.name() + V2012Task_COLUMNS.project_id.datatype() + V2012Task_COLUMNS.project_id.constraints()
            + ", "
            + V2012Task_COLUMNS.project_name.name() + V2012Task_COLUMNS.project_name.datatype() + V2012Task_COLUMNS.project_name.constraints()
            + ", "
            + V2012Task_COLUMNS.project_object_id.name() + V2012Task_COLUMNS.project_object_id.datatype() + V2012Task_COLUMNS.project_object_id.constraints()
            + ", "
            + V2012Task_COLUMNS.remaining_duration.name() + V2012Task_COLUMNS.remaining_duration.datatype() + V2012Task_COLUMNS.remaining_duration.constraints()
            + ", "
            + V2012Task_COLUMNS.remaining_early_finish_date.name() + V2012Task_COLUMNS.remaining_early_finish_date.datatype() + V2012Task_COLUMNS.remaining_early_finish_date.constraints()
            + ", "
            + V2012Task_COLUMNS.remaining_early_start_date.name() + V2012Task_COLUMNS.remaining_early_start_date.datatype() + V2012Task_COLUMNS.remaining_early_start_date.constraints()
            + ", "
            + V2012Task_COLUMNS.remaining_units.name() + V2012Task_COLUMNS.remaining_units.datatype() + V2012Task_COLUMNS.remaining_units.constraints()
            + ", "
            + V2012Task_COLUMNS.staffed_remaining_units.name() + V2012Task_COLUMNS.staffed_remaining_units.datatype() + V2012Task_COLUMNS.staffed_remaining_units.constraints()
            + ", "
            + V2012Task_COLUMNS.start_date.name() + V2012Task_COLUMNS.start_date.datatype() + V2012Task_COLUMNS.start_date.constraints()
            + ", "
            + V2012Task_COLUMNS.started.name() + V2012Task_COLUMNS.started.datatype() + V2012Task_COLUMNS.started.constraints()
            + ", "
            + V2012Task_COLUMNS.unread_comment_count.name() + V2012Task_COLUMNS.unread_comment_count.datatype() + V2012Task_COLUMNS.unread_comment_count.constraints()
            + ", "
            + V2012Task_COLUMNS.wbs_name.name() + V2012Task_COLUMNS.wbs_name.datatype() + V2012Task_COLUMNS.wbs_name.constraints()
            + ", "
            + V2012Task_COLUMNS.wbs_name_path.name() + V2012Task_COLUMNS.wbs_name_path.datatype() + V2012Task_COLUMNS.wbs_name_path.constraints()
            + ", "
            + V2012Task_COLUMNS.wbs_object_id.name() + V2012Task_COLUMNS.wbs_object_id.datatype() + V2012Task_COLUMNS.wbs_object_id.constraints()
            + ", "
            + V2012Task_COLUMNS.activity_status.name() + V2012Task_COLUMNS.activity_status.datatype() + V2012Task_COLUMNS.activity_status.constraints()
            + ", "
            + V2012Task_COLUMNS.activity_type.name() + V2012Task_COLUMNS.activity_type.datatype() + V2012Task_COLUMNS.activity_type.constraints()
            + ", "
            + V2012Task_COLUMNS.actual_non_labor_units.name() + V2012Task_COLUMNS.actual_non_labor_units.datatype() + V2012Task_COLUMNS.actual_non_labor_units.constraints()
            + ", "
            + V2012Task_COLUMNS.percent_complete_type.name() + V2012Task_COLUMNS.percent_complete_type.datatype() + V2012Task_COLUMNS.percent_complete_type.constraints()
            + ", "
            + V2012Task_COLUMNS.primary_resource_object_id.name() + V2012Task_COLUMNS.primary_resource_object_id.datatype() + V2012Task_COLUMNS.primary_resource_object_id.constraints()
            + ", "
            + V2012Task_COLUMNS.primary_resource_name.name() + V2012Task_COLUMNS.primary_resource_name.datatype() + V2012Task_COLUMNS.primary_resource_name.constraints()
            + ", "
            + V2012Task_COLUMNS.primary_resource_id.name() + V2012Task_COLUMNS.primary_resource_id.datatype() + V2012Task_COLUMNS.primary_resource_id.constraints()
            + ", "
            + V2012Task_COLUMNS.remaining_non_labor_units.name() + V2012Task_COLUMNS.remaining_non_labor_units.datatype() + V2012Task_COLUMNS.remaining_non_labor_units.constraints()
            + ", "
            + V2012Task_COLUMNS.expected_finish_date.name() + V2012Task_COLUMNS.expected_finish_date.datatype() + V2012Task_COLUMNS.expected_finish_date.constraints()
            + ", "
            + V2012Task_COLUMNS.assignment_object_id.name() + V2012Task_COLUMNS.assignment_object_id.datatype() + V2012Task_COLUMNS.assignment_object_id.constraints()
            + ", "
            + V2012Task_COLUMNS.remaining_finish_date.name() + V2012Task_COLUMNS.remaining_finish_date.datatype() + V2012Task_COLUMNS.remaining_finish_date.constraints()
            + ", "
            + V2012Task_COLUMNS.add_delete_step_allowed.name() + V2012Task_COLUMNS.add_delete_step_allowed.datatype() + V2012Task_COLUMNS.add_delete_step_allowed.constraints()
            + ", "
            + V2012Task_COLUMNS.locked.name() + V2012Task_COLUMNS.locked.datatype() + V2012Task_COLUMNS.locked.constraints()
            + ", "
            + V2012Task_COLUMNS.wbs_code_separator.name() + V2012Task_COLUMNS.wbs_code_separator.datatype() + V2012Task_COLUMNS.wbs_code_separator.constraints()
            + ", "
            + V2012Task_COLUMNS.location_object_id.name() + V2012Task_COLUMNS.location_object_id.datatype() + V2012Task_COLUMNS.location_object_id.constraints()
            + ", "
            + V2012Task_COLUMNS.work_hours_map.name() + V2012Task_COLUMNS.work_hours_map.datatype() + V2012Task_COLUMNS.work_hours_map.constraints()
            + ", "
            + V2012Task_COLUMNS.holiday_exception_list.name() + V2012Task_COLUMNS.holiday_exception_list.datatype() + V2012Task_COLUMNS.holiday_exception_list.constraints()
            + ", "
            + V2012Task_COLUMNS.task_review_status.name() + V2012Task_COLUMNS.task_review_status.datatype() + V2012Task_COLUMNS.task_review_status.constraints()
            + ", "
            + V2012Task_COLUMNS.task_Transaction_id.name() + V2012Task_COLUMNS.task_Transaction_id.datatype() + V2012Task_COLUMNS.task_Transaction_id.constraints()
            + ", "
            + V2012Task_COLUMNS.resource_object_id.name() + V2012Task_COLUMNS.resource_object_id.datatype() + V2012Task_COLUMNS.resource_object_id.constraints()
            + ", "
            + V2012Task_COLUMNS.resubmit_comment.name() + V2012Task_COLUMNS.resubmit_comment.datatype() + V2012Task_COLUMNS.resubmit_comment.constraints()
            + ", "
            + V2012Task_COLUMNS.is_rejected.name() + V2012Task_COLUMNS.is_rejected.datatype() + V2012Task_COLUMNS.is_rejected.constraints()
            + ", "
            + V2012Task_COLUMNS.total_float.name() + V2012Task_COLUMNS.total_float.datatype() + V2012Task_COLUMNS.total_float.constraints()
            + ", "
            + V2012Task_COLUMNS.wbs_obj_id_path.name() + V2012Task_COLUMNS.wbs_obj_id_path.datatype() + V2012Task_COLUMNS.wbs_obj_id_path.constraints()
            + ", "
            + V2012Task_COLUMNS.can_uncheck_start_date.name() + V2012Task_COLUMNS.can_uncheck_start_date.datatype() + V2012Task_COLUMNS.can_uncheck_start_date.constraints()
            + ", "
            + V2012Task_COLUMNS.started_checkbox.name() + V2012Task_COLUMNS.started_checkbox.datatype() + V2012Task_COLUMNS.started_checkbox.constraints()
            + ", " 
            + V2012Task_COLUMNS.has_actual_start_date.name() + V2012Task_COLUMNS.has_actual_start_date.datatype() + V2012Task_COLUMNS.has_actual_start_date.constraints()
            + ", "
            + " PRIMARY KEY (" + V2012Task_COLUMNS._id.name() + " ASC))";

    /**
     * Returns the list of column names for the Task database table.
     *
     * @return list of column names
     */
    @Override
    protected String[] getColumnNames() {
        // The array is filled once, on the first call that finds it null, and reused on every
        // later call.
        if (COLUMN_NAMES == null) {
            // Sized to the number of enum constants, so a new constant automatically gets a slot
            // in the projection.
            COLUMN_NAMES = new String[V2012Task_COLUMNS.values().length];
            for (int i = 0; i < V2012Task_COLUMNS.values().length; i++) {
                // Position i holds the name of the constant with ordinal i, which is what makes
                // index() line up with the cursor columns.
                COLUMN_NAMES[i] = V2012Task_COLUMNS.values()[i].name();
            }
        }
        return COLUMN_NAMES;
    }

    /**
     * returns the scripts for creating the tables
     *
     * @return String array of SQL code for creating the tables
     */
    @Override
    public String[] getCreateScripts() {
        // Returns the TABLE_CREATION_SCRIPTS array itself rather than a copy, so a caller that
        // changes its elements changes them for every later caller.
        return TABLE_CREATION_SCRIPTS;
    }

    /**
     * returns the scripts for deleting the tables
     *
     * @return String array of SQL code for deleting the tables
     */
    @Override
    public String[] getDeleteScripts() {
        // Returns TaskDAO's TABLE_DELETION_SCRIPTS array by reference, the same way the create
        // scripts are returned.
        return TaskDAO.TABLE_DELETION_SCRIPTS;
    }

    /**
     * Returns the table creation script for the v2012 task table
     *
     * @return String with SQL table creation code.
     */
    @Override
    protected String getTableCreationScript() {
        // Supplies the v2012 create statement assembled in V2012Task_TABLE_CREATE_SCRIPT above.
        return V2012Task_TABLE_CREATE_SCRIPT;
    }

    /**
     * Populates a Task from a cursor
     *
     * @param cursor A cursor over the data
     * @return A Task instance
     */
    @Override
    protected BaseTask populateTask(Cursor cursor) {
        // the parent populates the inherited column values
        V2012Task task = (V2012Task) super.populateTask(cursor);

        // The super call fills the inherited fields; the cast throws ClassCastException if it
        // returns anything other than a V2012Task. Booleans are stored as integers, so 1 maps to
        // true and any other value, such as 0, maps to false. A null column leaves the field at
        // whatever value the task already holds.
        if (!cursor.isNull(V2012Task_COLUMNS.can_uncheck_start_date.index())) {
            task.setCanUncheckStartedCheckBox(cursor.getInt(V2012Task_COLUMNS.can_uncheck_start_date.index()) == 1);
        }
        if(!cursor.isNull(V2012Task_COLUMNS.has_actual_start_date.index())) {
            task.setHasActualStartDate(cursor.getInt(V2012Task_COLUMNS.has_actual_start_date.index()) == 1);
        }

        // the Started checkbox is always shown checked for a stored task
        task.setStartedCheckBox(Boolean.TRUE);

        // The started_checkbox column is never read here; every task built from a row gets its
        // started checkbox set to true, whatever was stored.
        return task;
    }

    /**
     * Overridden parent class method to allow subclasses to specify additional
     * ContentValues to be stored during task UPDATE
     * populate the new columns added introduced in 2012.
     *
     * @param updatedRawTask Task from which ContentValues are populated
     * @param originalRawTask Original state of the task
     */
    @Override
    protected void populateUpdateContentValues(BaseTask updatedRawTask,
            BaseTask originalRawTask, EncryptedContentValues contentValues) {
        // The parent fills in the inherited columns first, and the three v2012 keys are then added
        // to the same contentValues. The original task is passed only to the parent.
        super.populateUpdateContentValues(updatedRawTask, originalRawTask, contentValues);

        // Only non-null values are put. A null getter therefore leaves that column's stored value
        // untouched by the update instead of clearing it.
        if(updatedRawTask.getCanUncheckStartedCheckBox() != null)
            contentValues.put(V2012Task_COLUMNS.can_uncheck_start_date.name(), updatedRawTask.getCanUncheckStartedCheckBox());
        // Unlike populateTask, the write path does store started_checkbox, so the value written
        // here can differ from the true that reading always yields.
        if(updatedRawTask.getStartedCheckBox() != null)
            contentValues.put(V2012Task_COLUMNS.started_checkbox.name(), updatedRawTask.getStartedCheckBox());
        if(updatedRawTask.getHasActualStartDate() != null)
            contentValues.put(V2012Task_COLUMNS.has_actual_start_date.name(), updatedRawTask.getHasActualStartDate());


    }

    /**
     * Overridden parent class method to allow subclasses to specify additional
     * ContentValues to be stored during task insertion
     * populate the new columns added introduced in 2012.
     *
     * @param newTask New task from which content values are created
     * @return The created ContentValues
     */
    @Override
    protected EncryptedContentValues createContentValues(BaseTask newTask) {
        // Same pattern for inserts: the parent builds the values, and each of the three flags is
        // added only when it is non-null.
        EncryptedContentValues contentValues = super.createContentValues(newTask);
        // A key left out because its getter is null gives the column no value. These columns are
        // declared not null, so the insert then depends on the parent having put that key, or
        // SQLite rejects the row.
        if(newTask.getCanUncheckStartedCheckBox() != null)
            contentValues.put(V2012Task_COLUMNS.can_uncheck_start_date.name(), newTask.getCanUncheckStartedCheckBox());
        if(newTask.getStartedCheckBox() != null)
            contentValues.put(V2012Task_COLUMNS.started_checkbox.name(), newTask.getStartedCheckBox());
        if(newTask.getHasActualStartDate() != null)
            contentValues.put(V2012Task_COLUMNS.has_actual_start_date.name(), newTask.getHasActualStartDate());
        return contentValues;
    }

    /**
     * Returns a V2012 Task instance.
     *
     * @return A Task instance
     */
    @Override
    protected V2012Task getTaskInstance() {
        // Supplies V2012Task as the concrete task type; the cast in populateTask expects this
        // type.
        return new V2012Task();
    }
    
    @Override
    public BaseTask readactivityObjectId(String activityObjectId, String objectId){
        // Returns the first matching task, or null when no row matches or any exception is thrown.
        BaseTask task = null;
        
        SQLiteDatabase aDatabase = null;
        Cursor taskCursor = null;
        try {
            // The database handle comes from DAOUtil and is passed back to DAOUtil.close in the
            // finally block, whatever the outcome.
            aDatabase = DAOUtil.getDatabase();
            // With an objectId, both ids are bound to TaskDAO.UNIQUE_OBJECT_ID_WHERE_CLAUSE,
            // activityObjectId first. Without one, only activityObjectId is bound to
            // ACTIVITY_OBJECT_ID_CLAUSE.
            if(objectId != null){
            	taskCursor = aDatabase.query("task",
                    getColumnNames(),
                    TaskDAO.UNIQUE_OBJECT_ID_WHERE_CLAUSE,
                    new String[] { activityObjectId, objectId }, null, null, null);
            } else {
            	// Uses the same getColumnNames() projection as the other branch, so the enum
            	// indices stay valid for either query.
            	taskCursor = aDatabase.query("task",
                        getColumnNames(),
                        TaskDAO.ACTIVITY_OBJECT_ID_CLAUSE,
                        new String[] { activityObjectId}, null, null, null);
            }
   

            // moveToNext moves from before the first row onto the first one; false means an empty
            // result, and task stays null. Only that first row is read, even if more rows match.
            if (taskCursor != null && taskCursor.moveToNext()) {
                // wrap the cursor so that the values will be decrypted when
                // read.
                taskCursor = new DataDecryptingCursor(taskCursor);
                // The wrapper is built around the already positioned cursor and assigned back to
                // taskCursor, so the finally block passes the wrapper to DAOUtil.close instead of
                // the raw cursor.
                task = populateTask(taskCursor);
            }

        } catch (Exception e) {
            // Failures are logged with only the activity object id and then swallowed, so callers
            // get the same null as for a missing row.
            Log.e(TAG, new StringBuilder().append("Error while").append(
                    " retrieving Task with object id ").append(activityObjectId).toString(), e);
        } finally {
        	// Runs on success, on an empty result and on an exception alike. Either variable can
        	// still be null here if getDatabase or query threw.
        	DAOUtil.close(taskCursor);
        	DAOUtil.close(aDatabase);
        }
        // Null here covers both "not found" and "failed"; the log is the only way to tell them
        // apart.
        return task;
    }  

}
