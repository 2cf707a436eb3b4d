/*
 * Maps rows of the SQLite table named task to V1520Task objects, extending the V832 task mapping
 * with a nullable text column, location_object_id. The V1520TASK_COLUMNS enum drives this class's
 * column handling: it supplies each column's name, SQL type and constraint for the create script,
 * the array returned by getColumnNames, and the cursor index used when reading. Reads go through
 * populateTask, which lets the superclass fill the inherited fields and then adds the location.
 * Writes go through createContentValues and populateUpdateContentValues, which likewise extend the
 * values the superclass builds. Each method that takes a BaseTask casts it to V1520Task, so only
 * instances of that type may be passed in.
 */
package com.oracle.pgbu.teammember.dao.v1520;

import android.database.Cursor;

import com.oracle.pgbu.teammember.dao.Column;
import com.oracle.pgbu.teammember.dao.EncryptedContentValues;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v832.V832TaskDAO;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v1520.V1520Task;
import com.oracle.pgbu.teammember.model.v832.V832Task;

public class V1520TaskDAO extends V832TaskDAO {

    private static final String TAG = "V1520TaskDAO";
    /**
     * Joins each column's name, datatype and constraints. The fragments carry their own spaces, so
     * _id yields "_id INTEGER  not null ", and a blank constraint adds no clause, leaving that
     * column nullable. The ", " after the last column is completed by the PRIMARY KEY clause on
     * _id. Columns appear here in a different order from the enum; for example,
     * activity_actual_finish_date and review_required follow percent_complete here. Cursor indexes
     * come from enum ordinals, which match positions in getColumnNames, not positions in this
     * table definition. A new column must be added both here and in the enum.
     */
    protected static String V1520TASK_TABLE_CREATE_SCRIPT = "create table " + "task" + " (" +
            V1520TASK_COLUMNS._id.name() + V1520TASK_COLUMNS._id.datatype() + V1520TASK_COLUMNS._id.constraints() + ", " +
            V1520TASK_COLUMNS.activity_id.name() + V1520TASK_COLUMNS.activity_id.datatype() + V1520TASK_COLUMNS.activity_id.constraints() + ", " +
            V1520TASK_COLUMNS.activity_name.name() + V1520TASK_COLUMNS.activity_name.datatype() + V1520TASK_COLUMNS.activity_name.constraints() + ", " +
            V1520TASK_COLUMNS.activity_object_id.name() + V1520TASK_COLUMNS.activity_object_id.datatype() + V1520TASK_COLUMNS.activity_object_id.constraints() + ", " +
            V1520TASK_COLUMNS.actual_finish_date.name() + V1520TASK_COLUMNS.actual_finish_date.datatype() + V1520TASK_COLUMNS.actual_finish_date.constraints() + ", " +
            V1520TASK_COLUMNS.actual_regular_units.name() + V1520TASK_COLUMNS.actual_regular_units.datatype() + V1520TASK_COLUMNS.actual_regular_units.constraints() + ", " +
            V1520TASK_COLUMNS.actual_start_date.name() + V1520TASK_COLUMNS.actual_start_date.datatype() + V1520TASK_COLUMNS.actual_start_date.constraints() + ", " +
            V1520TASK_COLUMNS.actual_units.name() + V1520TASK_COLUMNS.actual_units.datatype() + V1520TASK_COLUMNS.actual_units.constraints() + ", " +
            V1520TASK_COLUMNS.completed.name() + V1520TASK_COLUMNS.completed.datatype() + V1520TASK_COLUMNS.completed.constraints() + ", " +
            V1520TASK_COLUMNS.created_from.name() + V1520TASK_COLUMNS.created_from.datatype() + V1520TASK_COLUMNS.created_from.constraints() + ", " +
            V1520TASK_COLUMNS.finish_date.name() + V1520TASK_COLUMNS.finish_date.datatype() + V1520TASK_COLUMNS.finish_date.constraints() + ", " +
            V1520TASK_COLUMNS.flagged.name() + V1520TASK_COLUMNS.flagged.datatype() + V1520TASK_COLUMNS.flagged.constraints() + ", " +
            V1520TASK_COLUMNS.hours_to_day_factor.name() + V1520TASK_COLUMNS.hours_to_day_factor.datatype() + V1520TASK_COLUMNS.hours_to_day_factor.constraints() + ", " +
            V1520TASK_COLUMNS.starring_allowed.name() + V1520TASK_COLUMNS.starring_allowed.datatype() + V1520TASK_COLUMNS.starring_allowed.constraints() + ", " +
            V1520TASK_COLUMNS.object_id.name() + V1520TASK_COLUMNS.object_id.datatype() + V1520TASK_COLUMNS.object_id.constraints() + ", " +
            V1520TASK_COLUMNS.original_checksum.name() + V1520TASK_COLUMNS.original_checksum.datatype() + V1520TASK_COLUMNS.original_checksum.constraints() + ", " +
            V1520TASK_COLUMNS.percent_complete.name() + V1520TASK_COLUMNS.percent_complete.datatype() + V1520TASK_COLUMNS.percent_complete.constraints() + ", " +
            V1520TASK_COLUMNS.activity_actual_finish_date.name() + V1520TASK_COLUMNS.activity_actual_finish_date.datatype() + V1520TASK_COLUMNS.activity_actual_finish_date.constraints() + ", " +
            V1520TASK_COLUMNS.review_required.name() + V1520TASK_COLUMNS.review_required.datatype() + V1520TASK_COLUMNS.review_required.constraints() + ", " +
            V1520TASK_COLUMNS.planned_finish_date.name() + V1520TASK_COLUMNS.planned_finish_date.datatype() + V1520TASK_COLUMNS.planned_finish_date.constraints() + ", " +
            V1520TASK_COLUMNS.planned_start_date.name() + V1520TASK_COLUMNS.planned_start_date.datatype() + V1520TASK_COLUMNS.planned_start_date.constraints() + ", " +
            V1520TASK_COLUMNS.planned_units.name() + V1520TASK_COLUMNS.planned_units.datatype() + V1520TASK_COLUMNS.planned_units.constraints() + ", " +
            V1520TASK_COLUMNS.primary_resource.name() + V1520TASK_COLUMNS.primary_resource.datatype() + V1520TASK_COLUMNS.primary_resource.constraints() + ", " +
            V1520TASK_COLUMNS.project_id.name() + V1520TASK_COLUMNS.project_id.datatype() + V1520TASK_COLUMNS.project_id.constraints() + ", " +
            V1520TASK_COLUMNS.project_name.name() + V1520TASK_COLUMNS.project_name.datatype() + V1520TASK_COLUMNS.project_name.constraints() + ", " +
            V1520TASK_COLUMNS.project_object_id.name() + V1520TASK_COLUMNS.project_object_id.datatype() + V1520TASK_COLUMNS.project_object_id.constraints() + ", " +
            V1520TASK_COLUMNS.remaining_duration.name() + V1520TASK_COLUMNS.remaining_duration.datatype() + V1520TASK_COLUMNS.remaining_duration.constraints() + ", " +
            V1520TASK_COLUMNS.remaining_early_finish_date.name() + V1520TASK_COLUMNS.remaining_early_finish_date.datatype() + V1520TASK_COLUMNS.remaining_early_finish_date.constraints() + ", " +
            V1520TASK_COLUMNS.remaining_early_start_date.name() + V1520TASK_COLUMNS.remaining_early_start_date.datatype() + V1520TASK_COLUMNS.remaining_early_start_date.constraints() + ", " +
            V1520TASK_COLUMNS.remaining_units.name() + V1520TASK_COLUMNS.remaining_units.datatype() + V1520TASK_COLUMNS.remaining_units.constraints() + ", " +
            V1520TASK_COLUMNS.staffed_remaining_units.name() + V1520TASK_COLUMNS.staffed_remaining_units.datatype() + V1520TASK_COLUMNS.staffed_remaining_units.constraints() + ", " +
            V1520TASK_COLUMNS.start_date.name() + V1520TASK_COLUMNS.start_date.datatype() + V1520TASK_COLUMNS.start_date.constraints() + ", " +
            V1520TASK_COLUMNS.started.name() + V1520TASK_COLUMNS.started.datatype() + V1520TASK_COLUMNS.started.constraints() + ", " +
            V1520TASK_COLUMNS.unread_comment_count.name() + V1520TASK_COLUMNS.unread_comment_count.datatype() + V1520TASK_COLUMNS.unread_comment_count.constraints() + ", " +
            V1520TASK_COLUMNS.wbs_name.name() + V1520TASK_COLUMNS.wbs_name.datatype() + V1520TASK_COLUMNS.wbs_name.constraints() + ", " +
            V1520TASK_COLUMNS.wbs_name_path.name() + V1520TASK_COLUMNS.wbs_name_path.datatype() + V1520TASK_COLUMNS.wbs_name_path.constraints() + ", " +
            V1520TASK_COLUMNS.wbs_object_id.name() + V1520TASK_COLUMNS.wbs_object_id.datatype() + V1520TASK_COLUMNS.wbs_object_id.constraints() + ", " +
            V1520TASK_COLUMNS.activity_status.name() + V1520TASK_COLUMNS.activity_status.datatype() + V1520TASK_COLUMNS.activity_status.constraints() + ", " +
            V1520TASK_COLUMNS.activity_type.name() + V1520TASK_COLUMNS.activity_type.datatype() + V1520TASK_COLUMNS.activity_type.constraints() + ", " +
            V1520TASK_COLUMNS.actual_non_labor_units.name() + V1520TASK_COLUMNS.actual_non_labor_units.datatype() + V1520TASK_COLUMNS.actual_non_labor_units.constraints() + ", " +
            V1520TASK_COLUMNS.percent_complete_type.name() + V1520TASK_COLUMNS.percent_complete_type.datatype() + V1520TASK_COLUMNS.percent_complete_type.constraints() + ", " +
            V1520TASK_COLUMNS.primary_resource_object_id.name() + V1520TASK_COLUMNS.primary_resource_object_id.datatype() + V1520TASK_COLUMNS.primary_resource_object_id.constraints() + ", " +
            V1520TASK_COLUMNS.remaining_non_labor_units.name() + V1520TASK_COLUMNS.remaining_non_labor_units.datatype() + V1520TASK_COLUMNS.remaining_non_labor_units.constraints() + ", " +
            V1520TASK_COLUMNS.expected_finish_date.name() + V1520TASK_COLUMNS.expected_finish_date.datatype() + V1520TASK_COLUMNS.expected_finish_date.constraints() + ", " +
            V1520TASK_COLUMNS.assignment_object_id.name() + V1520TASK_COLUMNS.assignment_object_id.datatype() + V1520TASK_COLUMNS.assignment_object_id.constraints() + ", " +
            V1520TASK_COLUMNS.remaining_finish_date.name() + V1520TASK_COLUMNS.remaining_finish_date.datatype() + V1520TASK_COLUMNS.remaining_finish_date.constraints() + ", " +
            V1520TASK_COLUMNS.add_delete_step_allowed.name() + V1520TASK_COLUMNS.add_delete_step_allowed.datatype() + V1520TASK_COLUMNS.add_delete_step_allowed.constraints() + ", " +
            V1520TASK_COLUMNS.locked.name() + V1520TASK_COLUMNS.locked.datatype() + V1520TASK_COLUMNS.locked.constraints() + ", " +
            V1520TASK_COLUMNS.wbs_code_separator.name() + V1520TASK_COLUMNS.wbs_code_separator.datatype() + V1520TASK_COLUMNS.wbs_code_separator.constraints() + ", " +
            V1520TASK_COLUMNS.location_object_id.name() + V1520TASK_COLUMNS.location_object_id.datatype() + V1520TASK_COLUMNS.location_object_id.constraints() + ", " +
            " PRIMARY KEY (" + V1520TASK_COLUMNS._id.name() + " ASC))";

    /**
     * Supplies V1520Task as the concrete task type, which is the type the casts in populateTask
     * and the other overrides expect.
     */
    @Override
    protected V1520Task getTaskInstance() {
        return new V1520Task();
    }

    @Override
    protected EncryptedContentValues createContentValues(final BaseTask baseTask) {
        // The V832 mapping fills the inherited columns first; only the location column is added on
        // top of its values.
        EncryptedContentValues taskContentValues = super.createContentValues(baseTask);
        // Throws ClassCastException if a task of any other BaseTask subtype is passed.
        V1520Task v1520Task = (V1520Task) baseTask;
        // The location may be null, as it is for a task read from a row whose location_object_id
        // is NULL.
        taskContentValues.put(V1520TASK_COLUMNS.location_object_id.name(), v1520Task.getLocationObjectId());
        return taskContentValues;
    }

    @Override
    protected String[] getColumnNames() {
        // Built lazily on the first call while the field is still null; later calls return the
        // same array, so callers should not modify it. Entries follow enum order, so position i
        // holds the column whose index() is i. For example, location_object_id sits at position 49
        // of 50.
        if (COLUMN_NAMES == null) {
            COLUMN_NAMES = new String[V1520TASK_COLUMNS.values().length];
            for (int i = 0; i < V1520TASK_COLUMNS.values().length; i++) {
                COLUMN_NAMES[i] = V1520TASK_COLUMNS.values()[i].name();
            }
        }
        return COLUMN_NAMES;
    }

    @Override
    public String[] getCreateScripts() {
        // Returns the inherited TABLE_CREATION_SCRIPTS field unchanged; this class's own table
        // definition is exposed through getTableCreationScript.
        return TABLE_CREATION_SCRIPTS;
    }

    @Override
    public String[] getDeleteScripts() {
        // Deletion scripts come straight from TaskDAO, so this version adds none of its own.
        return TaskDAO.TABLE_DELETION_SCRIPTS;
    }

    /**
     * Replaces the superclass definition so that the task table is created with the
     * location_object_id column.
     */
    @Override
    protected String getTableCreationScript() {
        return V1520TASK_TABLE_CREATE_SCRIPT;
    }

    @Override
    protected BaseTask populateTask(Cursor cursor) {
        // The superclass reads all inherited columns from the cursor first. This cast expects the
        // instance to have been created through getTaskInstance.
        V1520Task task = (V1520Task) super.populateTask(cursor);
        // Checked with isNull so that a SQL NULL stays null in the model instead of being passed
        // through getString. The cursor columns must follow enum order, so this reads column 49.
        if (!cursor.isNull(V1520TASK_COLUMNS.location_object_id.index())) {
            task.setLocationObjectId(cursor.getString(V1520TASK_COLUMNS.location_object_id.index()));
        } else {
            // Set explicitly so the field always reflects the row, whatever value the instance
            // held before.
            task.setLocationObjectId(null);
        }
        return task;
    }

    @Override
    protected void populateUpdateContentValues(BaseTask oldBaseTask, BaseTask newBaseTask, EncryptedContentValues contentValues) {
        // The superclass adds entries for the inherited fields it compares; this override only
        // adds add_delete_step_allowed.
        super.populateUpdateContentValues(oldBaseTask, newBaseTask, contentValues);
        // Both casts throw ClassCastException for any other subtype. The variables are typed
        // V832Task because only isAddDeleteStepAllowed is read from them.
        V832Task oldV832Task = (V1520Task) oldBaseTask;
        V832Task newV832Task = (V1520Task) newBaseTask;
        // this condition means that add_delete_step_allowed has changed and needs to be updated
        if (!oldV832Task.isAddDeleteStepAllowed().equals(newV832Task.isAddDeleteStepAllowed())) {
            contentValues.put(V1520TASK_COLUMNS.add_delete_step_allowed.name(), oldV832Task.isAddDeleteStepAllowed());
        }
    }

    /**
     * Each constant's declaration position is its cursor index through index(). Inserting or
     * reordering constants therefore shifts every later index and changes both the getColumnNames
     * array and the columns populateTask reads. A constraint of a single space, or an empty string
     * as on assignment_object_id and remaining_finish_date, adds no clause to the generated SQL.
     */
    protected enum V1520TASK_COLUMNS implements Column {
        _id(" INTEGER ", " not null "), activity_id(" TEXT ", " not null "), activity_name(" TEXT ", " not null "), activity_object_id(" INTEGER ", " not null "), actual_finish_date(" TEXT ", " "), actual_regular_units(" REAL ", " not null "),
        actual_start_date(" TEXT ", " "), actual_units(" REAL ", " not null "), completed(" BOOLEAN ", " not null "), created_from(" TEXT ", " not null "), finish_date(" TEXT ", " not null "), flagged(" BOOLEAN ", " not null "),
        hours_to_day_factor(" REAL ", " not null "), starring_allowed(" BOOLEAN ", " not null "), object_id(" INTEGER ", " not null "), original_checksum(" TEXT ", " "), percent_complete(" REAL ", " not null "), planned_finish_date(" TEXT ", " not null "),
        planned_start_date(" TEXT ", " not null "), planned_units(" REAL ", " not null "), primary_resource(" BOOLEAN ", " not null "), project_id(" TEXT ", " not null "), project_name(" TEXT ", " not null "), project_object_id(" INTEGER ", " not null "),
        remaining_duration(" REAL ", " "), remaining_early_finish_date(" TEXT ", " "), remaining_early_start_date(" TEXT ", " "), remaining_units(" REAL ", " not null "), staffed_remaining_units(" REAL ", " not null "), start_date(" TEXT ", " not null "),
        started(" BOOLEAN ", " not null "), unread_comment_count(" INTEGER ", " not null "), wbs_name(" TEXT ", " not null "), wbs_name_path(" TEXT ", " "), wbs_object_id(" INTEGER ", " not null "), activity_status(" TEXT ", " "),
        activity_type(" TEXT ", " "), actual_non_labor_units(" REAL ", " "), expected_finish_date(" TEXT ", " "), percent_complete_type(" TEXT ", " "), primary_resource_object_id(" INTEGER ", " "), remaining_non_labor_units(" REAL ", " "),
        activity_actual_finish_date(" TEXT ", " "), review_required(" BOOLEAN ", " "), assignment_object_id(" INTEGER ", ""), remaining_finish_date(" TEXT ", ""), add_delete_step_allowed(" BOOLEAN ", " not null "), locked(" BOOLEAN ", " not null "),
        wbs_code_separator(" TEXT ", " not null "), location_object_id(" TEXT ", " ");

        /**
         * Holds the SQL type fragment, such as " TEXT ", which the create script appends directly
         * after the column name.
         */
        private String datatype;
        /**
         * Holds the constraint fragment, which is either " not null " or blank; a blank fragment
         * leaves the column nullable.
         */
        private String constraints;

        /**
         * Fragments include leading and trailing spaces, so they can be concatenated straight
         * after the name without extra separators.
         */
        private V1520TASK_COLUMNS(String datatype, String constraints) {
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
        public int index() {
            return ordinal();
        }
    }
}
