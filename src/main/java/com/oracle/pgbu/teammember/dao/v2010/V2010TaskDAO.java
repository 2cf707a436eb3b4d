/*
 * Maps task records to and from the SQLite "task" table, whose columns are defined by the
 * V2010TASK_COLUMNS enum, and adds a wbs_obj_id_path column on top of the inherited DAO behaviour.
 * On writes, createContentValues and populateUpdateContentValues first take the superclass values,
 * then store the task's list of WBS object ids as one comma-joined string. On reads, populateTask
 * splits that string back into a List<Long>. getColumnNames builds the query projection in enum
 * declaration order, which is what lets each constant's ordinal serve as its cursor column index.
 * readactivityObjectId ties these together: it queries by activity object id, wraps the cursor in
 * a DataDecryptingCursor and builds a task from the first row.
 */
package com.oracle.pgbu.teammember.dao.v2010;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.oracle.pgbu.teammember.dao.Column;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.DataDecryptingCursor;
import com.oracle.pgbu.teammember.dao.EncryptedContentValues;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v2060.V2060TaskDAO;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.V2010.V2010Task;

import java.util.ArrayList;
import java.util.List;

public class V2010TaskDAO extends V2060TaskDAO {

    private static final String TAG = "V2010TaskDAO";

    /**
     * Each constant carries its SQL type and constraint fragment, both padded with spaces so they
     * can be concatenated straight after the constant's name. A blank constraint (" " or "")
     * leaves the column nullable. Because index() returns the ordinal and the projection follows
     * declaration order, inserting, removing or reordering a constant shifts the cursor index of
     * every constant after it.
     */
    protected enum V2010TASK_COLUMNS implements Column {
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
        original_checksum(" TEXT "," "),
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
        wbs_name_path(" TEXT "," "),
        wbs_object_id(" INTEGER "," not null "),
        activity_status(" TEXT "," "),
        activity_type(" TEXT "," "),
        actual_non_labor_units(" REAL "," "),
        expected_finish_date(" TEXT "," "),
        percent_complete_type(" TEXT "," "),
        primary_resource_object_id(" INTEGER "," "),
        remaining_non_labor_units(" REAL "," "),
        activity_actual_finish_date(" TEXT "," "),
        review_required(" BOOLEAN "," "),
        assignment_object_id(" INTEGER ",""),
        remaining_finish_date(" TEXT ", ""),
        add_delete_step_allowed(" BOOLEAN "," not null "),
        locked(" BOOLEAN "," not null "),
        wbs_code_separator(" TEXT "," not null "),
        location_object_id(" TEXT "," "),
        primary_resource_name(" TEXT ", ""),
        primary_resource_id(" TEXT ", ""),
        work_hours_map(" TEXT ", ""),
        holiday_exception_list(" TEXT ", ""),
        task_review_status(" TEXT "," "),
        task_Transaction_id(" TEXT "," "),
        resubmit_comment(" TEXT "," "),
        resource_object_id(" TEXT "," "),
        is_rejected(" BOOLEAN "," "),
        total_float(" INTEGER "," "),
        /**
         * Holds the task's WBS object id list as comma-separated text, for example "101,202,303",
         * and is converted by the methods below.
         */
        wbs_obj_id_path(" TEXT "," ");

        private String datatype;
        private String constraints;

        V2010TASK_COLUMNS(String datatype, String constraints) {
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
            // This ordinal matches the cursor position only for cursors opened with the projection
            // from getColumnNames. A query that names columns differently would need
            // getColumnIndex instead.
            return this.ordinal();
        }
    }

    /**
     * Builds the DDL by concatenating name, type and constraint for each column, so _id becomes
     * "_id INTEGER  not null , ". The order here differs from the enum order
     * (activity_actual_finish_date and review_required follow percent_complete). That is harmless
     * because reads name their columns explicitly through getColumnNames, so cursor positions
     * follow the projection and not the table layout. The ", " after the last column separates it
     * from the trailing PRIMARY KEY table constraint on _id.
     */
    protected static String V2010TASK_TABLE_CREATE_SCRIPT = "create table "
            + "task"
            + " ("
            + V2010TASK_COLUMNS._id.name()+V2010TASK_COLUMNS._id.datatype()+V2010TASK_COLUMNS._id.constraints()+", "
            + V2010TASK_COLUMNS.activity_id.name()+V2010TASK_COLUMNS.activity_id.datatype()+V2010TASK_COLUMNS.activity_id.constraints()+", "
            + V2010TASK_COLUMNS.activity_name.name()+V2010TASK_COLUMNS.activity_name.datatype()+V2010TASK_COLUMNS.activity_name.constraints()+", "
            + V2010TASK_COLUMNS.activity_object_id.name()+V2010TASK_COLUMNS.activity_object_id.datatype()+V2010TASK_COLUMNS.activity_object_id.constraints()+", "
            + V2010TASK_COLUMNS.actual_finish_date.name()+V2010TASK_COLUMNS.actual_finish_date.datatype()+V2010TASK_COLUMNS.actual_finish_date.constraints()+", "
            + V2010TASK_COLUMNS.actual_regular_units.name()+V2010TASK_COLUMNS.actual_regular_units.datatype()+V2010TASK_COLUMNS.actual_regular_units.constraints()+", "
            + V2010TASK_COLUMNS.actual_start_date.name()+V2010TASK_COLUMNS.actual_start_date.datatype()+V2010TASK_COLUMNS.actual_start_date.constraints()+", "
            + V2010TASK_COLUMNS.actual_units.name()+V2010TASK_COLUMNS.actual_units.datatype()+V2010TASK_COLUMNS.actual_units.constraints()+", "
            + V2010TASK_COLUMNS.completed.name()+V2010TASK_COLUMNS.completed.datatype()+V2010TASK_COLUMNS.completed.constraints()+", "
            + V2010TASK_COLUMNS.created_from.name()+V2010TASK_COLUMNS.created_from.datatype()+V2010TASK_COLUMNS.created_from.constraints()+", "
            + V2010TASK_COLUMNS.finish_date.name()+V2010TASK_COLUMNS.finish_date.datatype()+V2010TASK_COLUMNS.finish_date.constraints()+", "
            + V2010TASK_COLUMNS.flagged.name()+V2010TASK_COLUMNS.flagged.datatype()+V2010TASK_COLUMNS.flagged.constraints()+", "
            + V2010TASK_COLUMNS.hours_to_day_factor.name()+V2010TASK_COLUMNS.hours_to_day_factor.datatype()+V2010TASK_COLUMNS.hours_to_day_factor.constraints()+", "
            + V2010TASK_COLUMNS.starring_allowed.name()+V2010TASK_COLUMNS.starring_allowed.datatype()+V2010TASK_COLUMNS.starring_allowed.constraints()+", "
            + V2010TASK_COLUMNS.object_id.name()+V2010TASK_COLUMNS.object_id.datatype()+V2010TASK_COLUMNS.object_id.constraints()+", "
            + V2010TASK_COLUMNS.original_checksum.name()+V2010TASK_COLUMNS.original_checksum.datatype()+V2010TASK_COLUMNS.original_checksum.constraints()+", "
            + V2010TASK_COLUMNS.percent_complete.name()+V2010TASK_COLUMNS.percent_complete.datatype()+V2010TASK_COLUMNS.percent_complete.constraints()+", "
            + V2010TASK_COLUMNS.activity_actual_finish_date.name()+V2010TASK_COLUMNS.activity_actual_finish_date.datatype()+V2010TASK_COLUMNS.activity_actual_finish_date.constraints()+", "
            + V2010TASK_COLUMNS.review_required.name()+V2010TASK_COLUMNS.review_required.datatype()+V2010TASK_COLUMNS.review_required.constraints()+", "
            + V2010TASK_COLUMNS.planned_finish_date.name()+V2010TASK_COLUMNS.planned_finish_date.datatype()+V2010TASK_COLUMNS.planned_finish_date.constraints()+", "
            + V2010TASK_COLUMNS.planned_start_date.name()+V2010TASK_COLUMNS.planned_start_date.datatype()+V2010TASK_COLUMNS.planned_start_date.constraints()+", "
            + V2010TASK_COLUMNS.planned_units.name()+V2010TASK_COLUMNS.planned_units.datatype()+V2010TASK_COLUMNS.planned_units.constraints()+", "
            + V2010TASK_COLUMNS.primary_resource.name()+V2010TASK_COLUMNS.primary_resource.datatype()+V2010TASK_COLUMNS.primary_resource.constraints()+", "
            + V2010TASK_COLUMNS.project_id.name()+V2010TASK_COLUMNS.project_id.datatype()+V2010TASK_COLUMNS.project_id.constraints()+", "
            + V2010TASK_COLUMNS.project_name.name()+V2010TASK_COLUMNS.project_name.datatype()+V2010TASK_COLUMNS.project_name.constraints()+", "
            + V2010TASK_COLUMNS.project_object_id.name()+V2010TASK_COLUMNS.project_object_id.datatype()+V2010TASK_COLUMNS.project_object_id.constraints()+", "
            + V2010TASK_COLUMNS.remaining_duration.name()+V2010TASK_COLUMNS.remaining_duration.datatype()+V2010TASK_COLUMNS.remaining_duration.constraints()+", "
            + V2010TASK_COLUMNS.remaining_early_finish_date.name()+V2010TASK_COLUMNS.remaining_early_finish_date.datatype()+V2010TASK_COLUMNS.remaining_early_finish_date.constraints()+", "
            + V2010TASK_COLUMNS.remaining_early_start_date.name()+V2010TASK_COLUMNS.remaining_early_start_date.datatype()+V2010TASK_COLUMNS.remaining_early_start_date.constraints()+", "
            + V2010TASK_COLUMNS.remaining_units.name()+V2010TASK_COLUMNS.remaining_units.datatype()+V2010TASK_COLUMNS.remaining_units.constraints()+", "
            + V2010TASK_COLUMNS.staffed_remaining_units.name()+V2010TASK_COLUMNS.staffed_remaining_units.datatype()+V2010TASK_COLUMNS.staffed_remaining_units.constraints()+", "
            + V2010TASK_COLUMNS.start_date.name()+V2010TASK_COLUMNS.start_date.datatype()+V2010TASK_COLUMNS.start_date.constraints()+", "
            + V2010TASK_COLUMNS.started.name()+V2010TASK_COLUMNS.started.datatype()+V2010TASK_COLUMNS.started.constraints()+", "
            + V2010TASK_COLUMNS.unread_comment_count.name()+V2010TASK_COLUMNS.unread_comment_count.datatype()+V2010TASK_COLUMNS.unread_comment_count.constraints()+", "
            + V2010TASK_COLUMNS.wbs_name.name()+V2010TASK_COLUMNS.wbs_name.datatype()+V2010TASK_COLUMNS.wbs_name.constraints()+", "
            + V2010TASK_COLUMNS.wbs_name_path.name()+V2010TASK_COLUMNS.wbs_name_path.datatype()+V2010TASK_COLUMNS.wbs_name_path.constraints()+", "
            + V2010TASK_COLUMNS.wbs_object_id.name()+V2010TASK_COLUMNS.wbs_object_id.datatype()+V2010TASK_COLUMNS.wbs_object_id.constraints()+", "
            + V2010TASK_COLUMNS.activity_status.name()+V2010TASK_COLUMNS.activity_status.datatype()+V2010TASK_COLUMNS.activity_status.constraints()+", "
            + V2010TASK_COLUMNS.activity_type.name()+V2010TASK_COLUMNS.activity_type.datatype()+V2010TASK_COLUMNS.activity_type.constraints()+", "
            + V2010TASK_COLUMNS.actual_non_labor_units.name()+V2010TASK_COLUMNS.actual_non_labor_units.datatype()+V2010TASK_COLUMNS.actual_non_labor_units.constraints()+", "
            + V2010TASK_COLUMNS.percent_complete_type.name()+V2010TASK_COLUMNS.percent_complete_type.datatype()+V2010TASK_COLUMNS.percent_complete_type.constraints()+", "
            + V2010TASK_COLUMNS.primary_resource_object_id.name()+V2010TASK_COLUMNS.primary_resource_object_id.datatype()+V2010TASK_COLUMNS.primary_resource_object_id.constraints() +", "
            + V2010TASK_COLUMNS.primary_resource_name.name()+V2010TASK_COLUMNS.primary_resource_name.datatype()+V2010TASK_COLUMNS.primary_resource_name.constraints() +", "
            + V2010TASK_COLUMNS.primary_resource_id.name()+V2010TASK_COLUMNS.primary_resource_id.datatype()+V2010TASK_COLUMNS.primary_resource_id.constraints() +", "

            + V2010TASK_COLUMNS.remaining_non_labor_units.name()+V2010TASK_COLUMNS.remaining_non_labor_units.datatype()+V2010TASK_COLUMNS.remaining_non_labor_units.constraints()+", "
            + V2010TASK_COLUMNS.expected_finish_date.name()+V2010TASK_COLUMNS.expected_finish_date.datatype()+V2010TASK_COLUMNS.expected_finish_date.constraints()+", "
            + V2010TASK_COLUMNS.assignment_object_id.name()+V2010TASK_COLUMNS.assignment_object_id.datatype()+V2010TASK_COLUMNS.assignment_object_id.constraints()+", "
            + V2010TASK_COLUMNS.remaining_finish_date.name()+V2010TASK_COLUMNS.remaining_finish_date.datatype()+V2010TASK_COLUMNS.remaining_finish_date.constraints()+", "

            + V2010TASK_COLUMNS.add_delete_step_allowed.name()+V2010TASK_COLUMNS.add_delete_step_allowed.datatype()+V2010TASK_COLUMNS.add_delete_step_allowed.constraints()+", "
            + V2010TASK_COLUMNS.locked.name()+V2010TASK_COLUMNS.locked.datatype()+V2010TASK_COLUMNS.locked.constraints()+", "
            + V2010TASK_COLUMNS.wbs_code_separator.name()+V2010TASK_COLUMNS.wbs_code_separator.datatype()+V2010TASK_COLUMNS.wbs_code_separator.constraints()+", "

            + V2010TASK_COLUMNS.location_object_id.name()+V2010TASK_COLUMNS.location_object_id.datatype()+V2010TASK_COLUMNS.location_object_id.constraints()+", "
            + V2010TASK_COLUMNS.work_hours_map.name()+V2010TASK_COLUMNS.work_hours_map.datatype()+V2010TASK_COLUMNS.work_hours_map.constraints()+", "
            + V2010TASK_COLUMNS.holiday_exception_list.name()+V2010TASK_COLUMNS.holiday_exception_list.datatype()+V2010TASK_COLUMNS.holiday_exception_list.constraints()+", "

            + V2010TASK_COLUMNS.task_review_status.name()+V2010TASK_COLUMNS.task_review_status.datatype()+V2010TASK_COLUMNS.task_review_status.constraints()+", "
            + V2010TASK_COLUMNS.task_Transaction_id.name()+V2010TASK_COLUMNS.task_Transaction_id.datatype()+V2010TASK_COLUMNS.task_Transaction_id.constraints()+", "
            + V2010TASK_COLUMNS.resource_object_id.name()+V2010TASK_COLUMNS.resource_object_id.datatype()+V2010TASK_COLUMNS.resource_object_id.constraints()+", "
            + V2010TASK_COLUMNS.resubmit_comment.name()+V2010TASK_COLUMNS.resubmit_comment.datatype()+V2010TASK_COLUMNS.resubmit_comment.constraints()+", "
            + V2010TASK_COLUMNS.is_rejected.name()+V2010TASK_COLUMNS.is_rejected.datatype()+V2010TASK_COLUMNS.is_rejected.constraints()+", "
            + V2010TASK_COLUMNS.total_float.name()+V2010TASK_COLUMNS.total_float.datatype()+V2010TASK_COLUMNS.total_float.constraints()+", "
            + V2010TASK_COLUMNS.wbs_obj_id_path.name()+V2010TASK_COLUMNS.wbs_obj_id_path.datatype()+V2010TASK_COLUMNS.wbs_obj_id_path.constraints() +", "
            + " PRIMARY KEY ("+V2010TASK_COLUMNS._id.name()+" ASC"+")"
            + ")";

    @Override
    protected EncryptedContentValues createContentValues(BaseTask task) {
        // Superclass values are built first so that this method only adds the extra column. A null
        // path list leaves wbs_obj_id_path unset in the insert values.
        EncryptedContentValues values = super.createContentValues(task);
        if(task.getWbsObjIdPath() != null){
            // Joins the ids with commas, so [101, 202] gives "101,202". An empty list gives "",
            // which populateTask reads back as an empty list because empty segments are skipped.
            String concatenated = TextUtils.join(",", task.getWbsObjIdPath());
            values.put(V2010TASK_COLUMNS.wbs_obj_id_path.name(), concatenated);
        }
        return values;
    }

    @Override
    protected String[] getColumnNames() {
        // The name array is built once, on the first call, and then reused. It lists every enum
        // constant in declaration order, which fixes the positions that the index() lookups in
        // populateTask depend on.
        if (COLUMN_NAMES == null) {
            COLUMN_NAMES = new String[V2010TASK_COLUMNS.values().length];
            for (int i =0; i < V2010TASK_COLUMNS.values().length; i++ ) {
                COLUMN_NAMES[i] = V2010TASK_COLUMNS.values()[i].name();
            }
        }

        return COLUMN_NAMES;
    }

    @Override
    public String[] getCreateScripts() {
        // Returns the inherited TABLE_CREATION_SCRIPTS array. This class's own DDL is exposed
        // separately through getTableCreationScript.
        return TABLE_CREATION_SCRIPTS;
    }

    @Override
    public String[] getDeleteScripts() {
        // The drop scripts come unchanged from TaskDAO, so this version adds no table-specific
        // deletion step of its own.
        return TaskDAO.TABLE_DELETION_SCRIPTS;
    }

    @Override
    protected String getTableCreationScript() {
        return V2010TASK_TABLE_CREATE_SCRIPT;
    }

    @Override
    protected BaseTask populateTask(Cursor cursor) {
        // The cast succeeds only if the object built by the superclass is a V2010Task; any other
        // type throws ClassCastException here.
        V2010Task task = (V2010Task) super.populateTask(cursor);
        // When the column is NULL, the path is left at whatever value the superclass-built task
        // already has; no empty list is set.
        if(!cursor.isNull(V2010TASK_COLUMNS.wbs_obj_id_path.index())){
            String wbsPath = cursor.getString(V2010TASK_COLUMNS.wbs_obj_id_path.index());
            // Splitting "101,,202" yields "101", "" and "202". The empty segment is skipped, so
            // the list becomes [101, 202]. Trailing separators produce no segments because
            // String.split drops trailing empty strings. A non-numeric segment makes Long.valueOf
            // throw NumberFormatException, which readactivityObjectId catches, logs, and then
            // returns null.
            String[] classNamesObj = wbsPath.split(",");
            List<Long> wbsObjIdList = new ArrayList<>();
            for(String obj: classNamesObj){
                if(obj != null && !obj.isEmpty()){
                    wbsObjIdList.add(Long.valueOf(obj));
                }
            }
            task.setWbsObjIdPath(wbsObjIdList);
        }
        return task;
    }

    @Override
    protected void populateUpdateContentValues(BaseTask task, BaseTask oldTask,
                                               EncryptedContentValues cvs) {
        // The superclass fills the update values first, and the path is then added on top.
        // Whenever the new task's path is non-null it is written without comparing against
        // oldTask. A null path leaves the stored column unchanged rather than clearing it.
        super.populateUpdateContentValues(task, oldTask, cvs);
        if(task.getWbsObjIdPath() != null){
            String concatenated = TextUtils.join(",", task.getWbsObjIdPath());
            cvs.put(V2010TASK_COLUMNS.wbs_obj_id_path.name(), concatenated);
        }
    }

    @Override
    public BaseTask readactivityObjectId(String astivity_object_id, String project_object_id) {
        // Returns the first matching task, or null when there is no match or any exception occurs.
        // Because task is assigned only after populateTask returns, a failure partway through
        // never leaks a half-built object.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        Cursor decryptedCursor = null;
        BaseTask task = null;
        try {
            db = DAOUtil.getDatabase();
            // With a project object id, the unique clause is used, and its arguments must stay in
            // this order: activity object id, then project object id. Without one, only the
            // activity object id filters the rows, so several rows may match and only the first is
            // used.
            if(project_object_id != null) {
                cursor = db.query("task", getColumnNames(), TaskDAO.UNIQUE_OBJECT_ID_WHERE_CLAUSE, new String[] { astivity_object_id, project_object_id }, null,
                        null, null);
            }else{
                cursor = db.query("task", getColumnNames(), TaskDAO.ACTIVITY_OBJECT_ID_CLAUSE, new String[] { astivity_object_id }, null,
                        null, null);
            }
            // On a freshly opened cursor, moveToNext positions it on the first row and returns
            // false when the result is empty, which then leaves task as null.
            if (cursor != null && cursor.moveToNext()) {
                // Values are read through the decrypting wrapper, so populateTask receives
                // decrypted column contents rather than the raw stored data.
                decryptedCursor = new DataDecryptingCursor(cursor);
                task = populateTask(decryptedCursor);
            }
        } catch (Exception e) {
            Log.e(TAG, new StringBuilder().append("Error while retrieving Task with object id ").append(astivity_object_id).toString(), e);
        } finally {
            // Closes the wrapper if one was created and otherwise the raw cursor, so exactly one
            // close call is made for the cursor. The database is closed afterwards whether or not
            // the query succeeded.
            DAOUtil.close(decryptedCursor != null ? decryptedCursor : cursor);
            DAOUtil.close(db);
        }
        return task;
    }

    @Override
    protected V2010Task getTaskInstance() {
        // Supplies the concrete V2010Task subtype, which is the type that populateTask casts the
        // superclass result to.
        return new V2010Task();
    }
}
