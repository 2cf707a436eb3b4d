/*
 * Maps task objects to rows of the local SQLite table "task" and back, extending the V2104 task
 * DAO with two more columns, primary_key and wbs_sequence_number. The nested column enum gives
 * each column its name, SQL type and constraint text, and its declaration order fixes both the
 * projection built by getColumnNames and the cursor index each column is read from. On writes,
 * createContentValues and populateUpdateContentValues let the superclass fill its values first,
 * then add the primary key and the WBS sequence list joined with commas; populateTask splits that
 * string back into a list. readactivityObjectId fetches one row by object id, narrowed by project
 * id when one is given.
 */
package com.oracle.pgbu.teammember.dao.v2106;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.dao.Column;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.DataDecryptingCursor;
import com.oracle.pgbu.teammember.dao.EncryptedContentValues;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v2104.V2104TaskDAO;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v2106.V2106Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each overridden hook calls the superclass version first and then layers the two newer columns on
 * top, so inherited columns keep whatever handling the superclass gives them.
 */
public class V2106TaskDAO extends V2104TaskDAO {
    private static final String TAG = "V2106TaskDAO";

    /**
     * Built by concatenating name, datatype and constraints for each column, so activity_id
     * becomes "activity_id TEXT  not null " because the enum strings carry their own padding
     * spaces. The trailing comma after the last column is what lets the PRIMARY KEY clause follow.
     * Columns here are listed in a different order from the enum, which is harmless because reads
     * use the enum-ordered projection, but a new column must be added both here and to the enum.
     */
    protected static String V2106Task_TABLE_CREATE_SCRIPT = "create table " + "task" + " ("
            + V2106Task_COLUMNS._id.name() + V2106Task_COLUMNS._id.datatype()+ V2106Task_COLUMNS._id.constraints() + ", "
            + V2106Task_COLUMNS.activity_id.name() + V2106Task_COLUMNS.activity_id.datatype()+ V2106Task_COLUMNS.activity_id.constraints() + ", "
            + V2106Task_COLUMNS.activity_name.name() + V2106Task_COLUMNS.activity_name.datatype()+ V2106Task_COLUMNS.activity_name.constraints() + ", "
            + V2106Task_COLUMNS.activity_object_id.name() + V2106Task_COLUMNS.activity_object_id.datatype()+ V2106Task_COLUMNS.activity_object_id.constraints() + ", "
            + V2106Task_COLUMNS.actual_finish_date.name() + V2106Task_COLUMNS.actual_finish_date.datatype()+ V2106Task_COLUMNS.actual_finish_date.constraints() + ", "
            + V2106Task_COLUMNS.actual_regular_units.name() + V2106Task_COLUMNS.actual_regular_units.datatype()+ V2106Task_COLUMNS.actual_regular_units.constraints() + ", "
            + V2106Task_COLUMNS.actual_start_date.name() + V2106Task_COLUMNS.actual_start_date.datatype()+ V2106Task_COLUMNS.actual_start_date.constraints() + ", "
            + V2106Task_COLUMNS.actual_units.name() + V2106Task_COLUMNS.actual_units.datatype()+ V2106Task_COLUMNS.actual_units.constraints() + ", "
            + V2106Task_COLUMNS.completed.name() + V2106Task_COLUMNS.completed.datatype()+ V2106Task_COLUMNS.completed.constraints() + ", "
            + V2106Task_COLUMNS.created_from.name() + V2106Task_COLUMNS.created_from.datatype()+ V2106Task_COLUMNS.created_from.constraints() + ", "
            + V2106Task_COLUMNS.finish_date.name() + V2106Task_COLUMNS.finish_date.datatype()+ V2106Task_COLUMNS.finish_date.constraints() + ", "
            + V2106Task_COLUMNS.flagged.name() + V2106Task_COLUMNS.flagged.datatype()+ V2106Task_COLUMNS.flagged.constraints() + ", "
            + V2106Task_COLUMNS.hours_to_day_factor.name() + V2106Task_COLUMNS.hours_to_day_factor.datatype()+ V2106Task_COLUMNS.hours_to_day_factor.constraints() + ", "
            + V2106Task_COLUMNS.starring_allowed.name() + V2106Task_COLUMNS.starring_allowed.datatype()+ V2106Task_COLUMNS.starring_allowed.constraints() + ", "
            + V2106Task_COLUMNS.object_id.name() + V2106Task_COLUMNS.object_id.datatype()+ V2106Task_COLUMNS.object_id.constraints() + ", "
            + V2106Task_COLUMNS.original_checksum.name() + V2106Task_COLUMNS.original_checksum.datatype()+ V2106Task_COLUMNS.original_checksum.constraints() + ", "
            + V2106Task_COLUMNS.percent_complete.name() + V2106Task_COLUMNS.percent_complete.datatype()+ V2106Task_COLUMNS.percent_complete.constraints() + ", "
            + V2106Task_COLUMNS.activity_actual_finish_date.name() + V2106Task_COLUMNS.activity_actual_finish_date.datatype()+ V2106Task_COLUMNS.activity_actual_finish_date.constraints() + ", "
            + V2106Task_COLUMNS.review_required.name() + V2106Task_COLUMNS.review_required.datatype()+ V2106Task_COLUMNS.review_required.constraints() + ", "
            + V2106Task_COLUMNS.planned_finish_date.name() + V2106Task_COLUMNS.planned_finish_date.datatype()+ V2106Task_COLUMNS.planned_finish_date.constraints() + ", "
            + V2106Task_COLUMNS.planned_start_date.name() + V2106Task_COLUMNS.planned_start_date.datatype()+ V2106Task_COLUMNS.planned_start_date.constraints() + ", "
            + V2106Task_COLUMNS.planned_units.name() + V2106Task_COLUMNS.planned_units.datatype()+ V2106Task_COLUMNS.planned_units.constraints() + ", "
            + V2106Task_COLUMNS.primary_resource.name() + V2106Task_COLUMNS.primary_resource.datatype()+ V2106Task_COLUMNS.primary_resource.constraints() + ", "
            + V2106Task_COLUMNS.project_id.name() + V2106Task_COLUMNS.project_id.datatype()+ V2106Task_COLUMNS.project_id.constraints() + ", "
            + V2106Task_COLUMNS.project_name.name() + V2106Task_COLUMNS.project_name.datatype()+ V2106Task_COLUMNS.project_name.constraints() + ", "
            + V2106Task_COLUMNS.project_object_id.name() + V2106Task_COLUMNS.project_object_id.datatype()+ V2106Task_COLUMNS.project_object_id.constraints() + ", "
            + V2106Task_COLUMNS.remaining_duration.name() + V2106Task_COLUMNS.remaining_duration.datatype()+ V2106Task_COLUMNS.remaining_duration.constraints() + ", "
            + V2106Task_COLUMNS.remaining_early_finish_date.name() + V2106Task_COLUMNS.remaining_early_finish_date.datatype()+ V2106Task_COLUMNS.remaining_early_finish_date.constraints() + ", "
            + V2106Task_COLUMNS.remaining_early_start_date.name() + V2106Task_COLUMNS.remaining_early_start_date.datatype()+ V2106Task_COLUMNS.remaining_early_start_date.constraints() + ", "
            + V2106Task_COLUMNS.remaining_units.name() + V2106Task_COLUMNS.remaining_units.datatype()+ V2106Task_COLUMNS.remaining_units.constraints() + ", "
            + V2106Task_COLUMNS.staffed_remaining_units.name() + V2106Task_COLUMNS.staffed_remaining_units.datatype()+ V2106Task_COLUMNS.staffed_remaining_units.constraints() + ", "
            + V2106Task_COLUMNS.start_date.name() + V2106Task_COLUMNS.start_date.datatype()+ V2106Task_COLUMNS.start_date.constraints() + ", "
            + V2106Task_COLUMNS.started.name() + V2106Task_COLUMNS.started.datatype()+ V2106Task_COLUMNS.started.constraints() + ", "
            + V2106Task_COLUMNS.unread_comment_count.name() + V2106Task_COLUMNS.unread_comment_count.datatype()+ V2106Task_COLUMNS.unread_comment_count.constraints() + ", "
            + V2106Task_COLUMNS.wbs_name.name() + V2106Task_COLUMNS.wbs_name.datatype()+ V2106Task_COLUMNS.wbs_name.constraints() + ", "
            + V2106Task_COLUMNS.wbs_name_path.name() + V2106Task_COLUMNS.wbs_name_path.datatype()+ V2106Task_COLUMNS.wbs_name_path.constraints() + ", "
            + V2106Task_COLUMNS.wbs_object_id.name() + V2106Task_COLUMNS.wbs_object_id.datatype()+ V2106Task_COLUMNS.wbs_object_id.constraints() + ", "
            + V2106Task_COLUMNS.activity_status.name() + V2106Task_COLUMNS.activity_status.datatype() + V2106Task_COLUMNS.activity_status.constraints() + ", "
            + V2106Task_COLUMNS.activity_type.name() + V2106Task_COLUMNS.activity_type.datatype() + V2106Task_COLUMNS.activity_type.constraints() + ", "
            + V2106Task_COLUMNS.actual_non_labor_units.name() + V2106Task_COLUMNS.actual_non_labor_units.datatype() + V2106Task_COLUMNS.actual_non_labor_units.constraints() + ", "
            + V2106Task_COLUMNS.percent_complete_type.name() + V2106Task_COLUMNS.percent_complete_type.datatype() + V2106Task_COLUMNS.percent_complete_type.constraints() + ", "
            + V2106Task_COLUMNS.primary_resource_object_id.name() + V2106Task_COLUMNS.primary_resource_object_id.datatype() + V2106Task_COLUMNS.primary_resource_object_id.constraints() + ", "
            + V2106Task_COLUMNS.primary_resource_name.name() + V2106Task_COLUMNS.primary_resource_name.datatype() + V2106Task_COLUMNS.primary_resource_name.constraints() + ", "
            + V2106Task_COLUMNS.primary_resource_id.name() + V2106Task_COLUMNS.primary_resource_id.datatype() + V2106Task_COLUMNS.primary_resource_id.constraints() + ", "
            + V2106Task_COLUMNS.remaining_non_labor_units.name() + V2106Task_COLUMNS.remaining_non_labor_units.datatype() + V2106Task_COLUMNS.remaining_non_labor_units.constraints() + ", "
            + V2106Task_COLUMNS.expected_finish_date.name() + V2106Task_COLUMNS.expected_finish_date.datatype() + V2106Task_COLUMNS.expected_finish_date.constraints() + ", "
            + V2106Task_COLUMNS.assignment_object_id.name() + V2106Task_COLUMNS.assignment_object_id.datatype() + V2106Task_COLUMNS.assignment_object_id.constraints() + ", "
            + V2106Task_COLUMNS.remaining_finish_date.name() + V2106Task_COLUMNS.remaining_finish_date.datatype() + V2106Task_COLUMNS.remaining_finish_date.constraints() + ", "
            + V2106Task_COLUMNS.add_delete_step_allowed.name() + V2106Task_COLUMNS.add_delete_step_allowed.datatype() + V2106Task_COLUMNS.add_delete_step_allowed.constraints() + ", "
            + V2106Task_COLUMNS.locked.name() + V2106Task_COLUMNS.locked.datatype() + V2106Task_COLUMNS.locked.constraints() + ", "
            + V2106Task_COLUMNS.wbs_code_separator.name() + V2106Task_COLUMNS.wbs_code_separator.datatype() + V2106Task_COLUMNS.wbs_code_separator.constraints() + ", "
            + V2106Task_COLUMNS.location_object_id.name() + V2106Task_COLUMNS.location_object_id.datatype() + V2106Task_COLUMNS.location_object_id.constraints() + ", "
            + V2106Task_COLUMNS.work_hours_map.name() + V2106Task_COLUMNS.work_hours_map.datatype() + V2106Task_COLUMNS.work_hours_map.constraints() + ", "
            + V2106Task_COLUMNS.holiday_exception_list.name() + V2106Task_COLUMNS.holiday_exception_list.datatype() + V2106Task_COLUMNS.holiday_exception_list.constraints() + ", "
            + V2106Task_COLUMNS.task_review_status.name() + V2106Task_COLUMNS.task_review_status.datatype() + V2106Task_COLUMNS.task_review_status.constraints() + ", "
            + V2106Task_COLUMNS.task_Transaction_id.name() + V2106Task_COLUMNS.task_Transaction_id.datatype() + V2106Task_COLUMNS.task_Transaction_id.constraints() + ", "
            + V2106Task_COLUMNS.resource_object_id.name() + V2106Task_COLUMNS.resource_object_id.datatype() + V2106Task_COLUMNS.resource_object_id.constraints() + ", "
            + V2106Task_COLUMNS.resubmit_comment.name() + V2106Task_COLUMNS.resubmit_comment.datatype() + V2106Task_COLUMNS.resubmit_comment.constraints() + ", "
            + V2106Task_COLUMNS.is_rejected.name() + V2106Task_COLUMNS.is_rejected.datatype() + V2106Task_COLUMNS.is_rejected.constraints() + ", "
            + V2106Task_COLUMNS.total_float.name() + V2106Task_COLUMNS.total_float.datatype() + V2106Task_COLUMNS.total_float.constraints() + ", "
            + V2106Task_COLUMNS.wbs_obj_id_path.name() + V2106Task_COLUMNS.wbs_obj_id_path.datatype() + V2106Task_COLUMNS.wbs_obj_id_path.constraints() + ", "
            + V2106Task_COLUMNS.can_uncheck_start_date.name() + V2106Task_COLUMNS.can_uncheck_start_date.datatype() + V2106Task_COLUMNS.can_uncheck_start_date.constraints() + ", "
            + V2106Task_COLUMNS.started_checkbox.name() + V2106Task_COLUMNS.started_checkbox.datatype() + V2106Task_COLUMNS.started_checkbox.constraints() + ", "
            + V2106Task_COLUMNS.has_actual_start_date.name() + V2106Task_COLUMNS.has_actual_start_date.datatype() + V2106Task_COLUMNS.has_actual_start_date.constraints() + ", "
            + V2106Task_COLUMNS.suspend_date.name() + V2106Task_COLUMNS.suspend_date.datatype() + V2106Task_COLUMNS.suspend_date.constraints() + ", "
            + V2106Task_COLUMNS.resume_date.name() + V2106Task_COLUMNS.resume_date.datatype() + V2106Task_COLUMNS.resume_date.constraints() + ", "
            + V2106Task_COLUMNS.critical.name() + V2106Task_COLUMNS.critical.datatype() + V2106Task_COLUMNS.critical.constraints() + ", "
            + V2106Task_COLUMNS.bl_start_date.name() + V2106Task_COLUMNS.bl_start_date.datatype() + V2106Task_COLUMNS.bl_start_date.constraints() + ", "
            + V2106Task_COLUMNS.bl_finish_date.name() + V2106Task_COLUMNS.bl_finish_date.datatype() + V2106Task_COLUMNS.bl_finish_date.constraints() + ", "
            + V2106Task_COLUMNS.constraint_type.name() + V2106Task_COLUMNS.constraint_type.datatype() + V2106Task_COLUMNS.constraint_type.constraints() + ", "
            + V2106Task_COLUMNS.constraint_date.name() + V2106Task_COLUMNS.constraint_date.datatype() + V2106Task_COLUMNS.constraint_date.constraints() + ", "
            + V2106Task_COLUMNS.primary_key.name() + V2106Task_COLUMNS.primary_key.datatype() + V2106Task_COLUMNS.primary_key.constraints() + ", "
            + V2106Task_COLUMNS.wbs_sequence_number.name() + V2106Task_COLUMNS.wbs_sequence_number.datatype() + V2106Task_COLUMNS.wbs_sequence_number.constraints() + ", "
            + " PRIMARY KEY (" + V2106Task_COLUMNS._id.name()+ " ASC))";

    @Override
    protected EncryptedContentValues createContentValues(BaseTask task) {
        // The superclass fills every column it knows about; this method only appends the
        // primary_key and wbs_sequence_number entries.
        EncryptedContentValues values = super.createContentValues(task);
        // A null primary key leaves the column out of the values entirely rather than writing a
        // null.
        if(task.getPrimaryKey() != null)
            values.put(V2106Task_COLUMNS.primary_key.name(),task.getPrimaryKey());

        // A null list leaves the column out; a non-null list, even an empty one, always writes a
        // string.
        if(task.getWbsSequenceNumberList() != null){
            List<String> wbslist = task.getWbsSequenceNumberList();
            String value = "";

            // Stored as a comma-separated list
            if(wbslist != null && wbslist.size() != 0){
                // Joins the elements with commas and no spaces, so ["3","7","12"] becomes
                // "3,7,12". Because the separator is chosen by whether the result is still empty,
                // leading empty elements vanish: ["", "7"] yields "7". Elements must not contain
                // commas for populateTask to read back the same list.
                for(String wbs : wbslist){
                    if(value.isEmpty()) {
                        value = value.concat(wbs);
                    } else {
                        value = value.concat(",").concat(wbs);
                    }
                }
            }

            // An empty list stores the empty string, which populateTask reads back as an empty
            // list rather than as a null column.
            values.put(V2106Task_COLUMNS.wbs_sequence_number.name(),value);
        }


        return values;
    }

    /**
     * The ordinal of each constant doubles as its column index, so the order of constants must
     * match the projection returned by getColumnNames, which is built from this same order.
     */
    protected enum V2106Task_COLUMNS implements Column {
        /**
         * _id is the table's primary key, declared in the create script's PRIMARY KEY clause in
         * ascending order.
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
         * An empty constraint string and a single space produce the same column definition; both
         * leave the column nullable.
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
        /**
         * wbs_sequence_number holds the comma-joined list written by createContentValues and
         * populateUpdateContentValues.
         */
        wbs_sequence_number(" TEXT ", "");
        private String datatype;
        private String constraints;

        V2106Task_COLUMNS(String datatype, String constraints) {
            this.datatype = datatype;
            this.constraints = constraints;
        }

        @Override
        public int index() {
            // The index is valid only for cursors whose projection came from getColumnNames; a
            // cursor over a different column list would return wrong fields at these positions.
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

    @Override
    protected String[] getColumnNames() {
        // The name array is built once on first call and cached in COLUMN_NAMES; later calls
        // return the same array object, so callers must not modify it.
        if (COLUMN_NAMES == null) {
            COLUMN_NAMES = new String[V2106Task_COLUMNS.values().length];

            // values() returns a fresh array on each call, so this loop allocates a new enum array
            // per iteration and per bound check; the result is still one name per constant in
            // declaration order.
            for (int i=0; i<V2106Task_COLUMNS.values().length; i++) {
                COLUMN_NAMES[i] = V2106Task_COLUMNS.values()[i].name();
            }
        }
        return COLUMN_NAMES;
    }

    /**
     * @see TaskDAO#getCreateScripts()
     */
    @Override
    public String[] getCreateScripts() {
        // Returns the shared TABLE_CREATION_SCRIPTS array rather than this class's table script;
        // the V2106 table definition is exposed through getTableCreationScript.
        return TABLE_CREATION_SCRIPTS;
    }


    @Override
    public String[] getDeleteScripts() {
        // Deletion uses the scripts defined on TaskDAO, so dropping the table does not depend on
        // the column set of this version.
        return TaskDAO.TABLE_DELETION_SCRIPTS;
    }


    @Override
    protected String getTableCreationScript() {
        // Supplies the V2106 definition, with primary_key and wbs_sequence_number, to whatever
        // asks the DAO for its table script.
        return V2106Task_TABLE_CREATE_SCRIPT;
    }
    @Override
    protected BaseTask populateTask(Cursor c) {
        // The cast succeeds only if the superclass returns a V2106Task; any other BaseTask subtype
        // would throw ClassCastException here.
        V2106Task task = (V2106Task) super.populateTask(c);
        // The primary key is set only when the column is non-null, so a null column leaves
        // whatever value the task object already had.
        if(!c.isNull(V2106Task_COLUMNS.primary_key.index())){
            task.setPrimaryKey(c.getString(V2106Task_COLUMNS.primary_key.index()));
        }
        // Splits the stored string on commas, so "3,7,12" becomes a new mutable list
        // ["3","7","12"].
        if(!c.isNull(V2106Task_COLUMNS.wbs_sequence_number.index())){
            String wbs = c.getString(V2106Task_COLUMNS.wbs_sequence_number.index());
            List<String> wbsList = new ArrayList<>();
            // String.split drops trailing empty pieces, so "3,7," reads back as ["3","7"]. An
            // empty stored string reads back as an empty list.
            String[] s = wbs.isEmpty() ? new String[0] : wbs.split(",");
            for(int i =0;i < s.length;i++){
                wbsList.add(s[i]);
            }
            task.setWbsSequenceNumberList(wbsList);
        }else{
            // A null column gives Collections.emptyList, which is immutable, whereas an empty
            // stored string gives a new empty ArrayList; code that adds to the returned list must
            // expect either.
            task.setWbsSequenceNumberList(Collections.<String>emptyList());
        }
        return task;
    }
    @Override
    protected void populateUpdateContentValues(BaseTask task, BaseTask baseTaskFromDb,  EncryptedContentValues values){
        // The superclass receives both the incoming task and the stored copy; the two newer
        // columns are then set from the incoming task alone.
        super.populateUpdateContentValues(task,baseTaskFromDb,values);
        // When the incoming task has no primary key, the column is absent from the change set, so
        // the stored key is not part of this update.
        if(task.getPrimaryKey() != null)
            values.put(V2106Task_COLUMNS.primary_key.name(), task.getPrimaryKey());

        // Same joining rule as createContentValues: null skips the column, an empty list writes
        // "", and ["3","7"] writes "3,7".
        if(task.getWbsSequenceNumberList() != null){
            List<String> wbslist = task.getWbsSequenceNumberList();
            String value = "";

            if(wbslist != null && wbslist.size() != 0){
                for(String wbs : wbslist){
                    if(value.isEmpty()) {
                        value = value.concat(wbs);
                    } else {
                        value = value.concat(",").concat(wbs);
                    }
                }
            }
            // The whole joined string replaces the stored value; there is no merge with the list
            // already in the database.
            values.put(V2106Task_COLUMNS.wbs_sequence_number.name(),value);
        }
    }

    /**
     * Returns the first matching row as a task, or null when nothing matches or any exception is
     * thrown during the lookup.
     */
    @Override
    public BaseTask readactivityObjectId(String objectId,String projectId) {
        Cursor cs = null;
        BaseTask task = null;
        SQLiteDatabase db = null;
        try {
            db = DAOUtil.getDatabase();
            // With a project id the query binds objectId then projectId to
            // UNIQUE_OBJECT_ID_WHERE_CLAUSE; without one it binds only objectId to
            // ACTIVITY_OBJECT_ID_CLAUSE, so the argument count must match each clause's
            // placeholders.
            if(projectId != null){
                cs = db.query("task", getColumnNames(),TaskDAO.UNIQUE_OBJECT_ID_WHERE_CLAUSE,
                        new String[]{objectId,projectId},null,null,null);
            }else{
                cs = db.query("task", getColumnNames(),TaskDAO.ACTIVITY_OBJECT_ID_CLAUSE,
                        new String[]{objectId},null,null,null);
            }
            // moveToNext positions the cursor on the first row; if several rows match, only that
            // first one is read.
            if (cs != null && cs.moveToNext()) {
                DataDecryptingCursor liveCursor = new DataDecryptingCursor(cs);
                // Reassigning cs to the wrapper makes the finally block close the wrapping cursor
                // rather than the raw one.
                cs = liveCursor;
                task = populateTask(cs);
            }
        } catch (Exception e) {
            // A failed lookup yields null
        } finally {
            // Both cursor and database are closed on every path, including after an exception, so
            // the returned task must not rely on either staying open.
            DAOUtil.close(cs);
            DAOUtil.close(db);
        }
        return task;
    }

    @Override
    protected V2106Task getTaskInstance() {
        // Supplies V2106Task as the concrete task type for this DAO, the type populateTask casts
        // to.
        return new V2106Task();
    }
}
