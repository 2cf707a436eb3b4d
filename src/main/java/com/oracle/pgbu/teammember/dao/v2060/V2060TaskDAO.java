/*
 * Stores and loads task rows at the V2060 schema level by extending the V1910 task DAO with
 * handling for six more columns: task review status, task transaction id, resubmit comment,
 * resource object id, the rejected flag and total float. The V2060TASK_COLUMNS enum is the single
 * source of column metadata. Its name, type and constraint strings build the create script, its
 * declaration order builds the query projection, and its ordinals serve as cursor indexes. Writes
 * pass through createContentValues and populateUpdateContentValues, and reads pass through
 * populateTask. Each of these calls the parent first and then adds the new fields.
 * readactivityObjectId looks up one task by project object id and an optional activity object id.
 */
package com.oracle.pgbu.teammember.dao.v2060;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.oracle.pgbu.teammember.dao.Column;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.DataDecryptingCursor;
import com.oracle.pgbu.teammember.dao.EncryptedContentValues;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v1910.V1910TaskDAO;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.V2060.V2060Task;

/**
 * V2060 Data Access API for Task
 * This V2060TaskDAO extends {@link V1910TaskDAO} to populate {@link com.oracle.pgbu.teammember.model.V2060.V2060Task}
 */


public class V2060TaskDAO extends V1910TaskDAO{
    /**
     * Log tag used when readactivityObjectId catches an exception.
     */
    private static final String TAG = V2060TaskDAO.class.getSimpleName();
    /**
     * Task table Creation query
     */
    protected static String V2060TASK_TABLE_CREATE_SCRIPT = "create table " + "task" + " ("
            + V2060TASK_COLUMNS._id.name() 							+ V2060TASK_COLUMNS._id.datatype() 							+ V2060TASK_COLUMNS._id.constraints()							+ ", "
            + V2060TASK_COLUMNS.activity_id.name() 					+ V2060TASK_COLUMNS.activity_id.datatype() 				+ V2060TASK_COLUMNS.activity_id.constraints()					+ ", "
            + V2060TASK_COLUMNS.activity_name.name() 					+ V2060TASK_COLUMNS.activity_name.datatype() 				+ V2060TASK_COLUMNS.activity_name.constraints()					+ ", "
            + V2060TASK_COLUMNS.activity_object_id.name() 			+ V2060TASK_COLUMNS.activity_object_id.datatype() 			+ V2060TASK_COLUMNS.activity_object_id.constraints()					+ ", "
            + V2060TASK_COLUMNS.actual_finish_date.name() 			+ V2060TASK_COLUMNS.actual_finish_date.datatype() 			+ V2060TASK_COLUMNS.actual_finish_date.constraints()			+ ", "
            + V2060TASK_COLUMNS.actual_regular_units.name() 		+ V2060TASK_COLUMNS.actual_regular_units.datatype() 		+ V2060TASK_COLUMNS.actual_regular_units.constraints()			+ ", "
            + V2060TASK_COLUMNS.actual_start_date.name() 			+ V2060TASK_COLUMNS.actual_start_date.datatype() 			+ V2060TASK_COLUMNS.actual_start_date.constraints()			+ ", "
            + V2060TASK_COLUMNS.actual_units.name() 				+ V2060TASK_COLUMNS.actual_units.datatype() 				+ V2060TASK_COLUMNS.actual_units.constraints()					+ ", "
            + V2060TASK_COLUMNS.completed.name() 					+ V2060TASK_COLUMNS.completed.datatype() 					+ V2060TASK_COLUMNS.completed.constraints()							+ ", "
            + V2060TASK_COLUMNS.created_from.name() 				+ V2060TASK_COLUMNS.created_from.datatype() 				+ V2060TASK_COLUMNS.created_from.constraints()					+ ", "
            + V2060TASK_COLUMNS.finish_date.name()             		+ V2060TASK_COLUMNS.finish_date.datatype()              	+ V2060TASK_COLUMNS.finish_date.constraints()    				+ ", "
            + V2060TASK_COLUMNS.flagged.name()      		        + V2060TASK_COLUMNS.flagged.datatype()     		            + V2060TASK_COLUMNS.flagged.constraints()            		        + ", "
            + V2060TASK_COLUMNS.hours_to_day_factor.name()         	+ V2060TASK_COLUMNS.hours_to_day_factor.datatype()          + V2060TASK_COLUMNS.hours_to_day_factor.constraints()           + ", "
            + V2060TASK_COLUMNS.starring_allowed.name()             + V2060TASK_COLUMNS.starring_allowed.datatype()             + V2060TASK_COLUMNS.starring_allowed.constraints()              + ", "
            + V2060TASK_COLUMNS.object_id.name()                    + V2060TASK_COLUMNS.object_id.datatype()                    + V2060TASK_COLUMNS.object_id.constraints()                     + ", "
            + V2060TASK_COLUMNS.original_checksum.name()            + V2060TASK_COLUMNS.original_checksum.datatype()            + V2060TASK_COLUMNS.original_checksum.constraints()             + ", "
            + V2060TASK_COLUMNS.percent_complete.name() 			+ V2060TASK_COLUMNS.percent_complete.datatype() 			+ V2060TASK_COLUMNS.percent_complete.constraints()				+ ", "
            + V2060TASK_COLUMNS.activity_actual_finish_date.name()	+ V2060TASK_COLUMNS.activity_actual_finish_date.datatype()	+ V2060TASK_COLUMNS.activity_actual_finish_date.constraints()	+ ", "
            + V2060TASK_COLUMNS.review_required.name()				+ V2060TASK_COLUMNS.review_required.datatype()				+ V2060TASK_COLUMNS.review_required.constraints()				+ ", "
            + V2060TASK_COLUMNS.planned_finish_date.name() 			+ V2060TASK_COLUMNS.planned_finish_date.datatype() 			+ V2060TASK_COLUMNS.planned_finish_date.constraints()			+ ", "
            + V2060TASK_COLUMNS.planned_start_date.name() 			+ V2060TASK_COLUMNS.planned_start_date.datatype() 			+ V2060TASK_COLUMNS.planned_start_date.constraints()			+ ", "
            + V2060TASK_COLUMNS.planned_units.name() 				+ V2060TASK_COLUMNS.planned_units.datatype() 				+ V2060TASK_COLUMNS.planned_units.constraints()					+ ", "
            + V2060TASK_COLUMNS.primary_resource.name() 			+ V2060TASK_COLUMNS.primary_resource.datatype() 			+ V2060TASK_COLUMNS.primary_resource.constraints()				+ ", "
            + V2060TASK_COLUMNS.project_id.name() 					+ V2060TASK_COLUMNS.project_id.datatype() 					+ V2060TASK_COLUMNS.project_id.constraints()					+ ", "
            + V2060TASK_COLUMNS.project_name.name() 				+ V2060TASK_COLUMNS.project_name.datatype() 				+ V2060TASK_COLUMNS.project_name.constraints()					+ ", "
            + V2060TASK_COLUMNS.project_object_id.name() 			+ V2060TASK_COLUMNS.project_object_id.datatype() 			+ V2060TASK_COLUMNS.project_object_id.constraints()					+ ", "
            + V2060TASK_COLUMNS.remaining_duration.name()      		+ V2060TASK_COLUMNS.remaining_duration.datatype()           + V2060TASK_COLUMNS.remaining_duration.constraints()   	  		+ ", "
            + V2060TASK_COLUMNS.remaining_early_finish_date.name() 	+ V2060TASK_COLUMNS.remaining_early_finish_date.datatype() 	+ V2060TASK_COLUMNS.remaining_early_finish_date.constraints()	+ ", "
            + V2060TASK_COLUMNS.remaining_early_start_date.name() 	+ V2060TASK_COLUMNS.remaining_early_start_date.datatype() 	+ V2060TASK_COLUMNS.remaining_early_start_date.constraints()	+ ", "
            + V2060TASK_COLUMNS.remaining_units.name() 				+ V2060TASK_COLUMNS.remaining_units.datatype() 				+ V2060TASK_COLUMNS.remaining_units.constraints() 				+ ", "
            + V2060TASK_COLUMNS.staffed_remaining_units.name() 		+ V2060TASK_COLUMNS.staffed_remaining_units.datatype() 		+ V2060TASK_COLUMNS.staffed_remaining_units.constraints()		+ ", "
            + V2060TASK_COLUMNS.start_date.name() 					+ V2060TASK_COLUMNS.start_date.datatype() 					+ V2060TASK_COLUMNS.start_date.constraints()					+ ", "
            + V2060TASK_COLUMNS.started.name() 					    + V2060TASK_COLUMNS.started.datatype() 					    + V2060TASK_COLUMNS.started.constraints()					    + ", "
            + V2060TASK_COLUMNS.unread_comment_count.name() 		+ V2060TASK_COLUMNS.unread_comment_count.datatype() 		+ V2060TASK_COLUMNS.unread_comment_count.constraints()			+ ", "
            + V2060TASK_COLUMNS.wbs_name.name() 					+ V2060TASK_COLUMNS.wbs_name.datatype() 					+ V2060TASK_COLUMNS.wbs_name.constraints()						+ ", "
            + V2060TASK_COLUMNS.wbs_name_path.name() 				+ V2060TASK_COLUMNS.wbs_name_path.datatype() 				+ V2060TASK_COLUMNS.wbs_name_path.constraints()					+ ", "
            + V2060TASK_COLUMNS.wbs_object_id.name() 				+ V2060TASK_COLUMNS.wbs_object_id.datatype() 				+ V2060TASK_COLUMNS.wbs_object_id.constraints()					+ ", "
            + V2060TASK_COLUMNS.activity_status.name()				+ V2060TASK_COLUMNS.activity_status.datatype()				+ V2060TASK_COLUMNS.activity_status.constraints()				+ ", "
            + V2060TASK_COLUMNS.activity_type.name()				+ V2060TASK_COLUMNS.activity_type.datatype()				+ V2060TASK_COLUMNS.activity_type.constraints()					+ ", "
            + V2060TASK_COLUMNS.actual_non_labor_units.name()		+ V2060TASK_COLUMNS.actual_non_labor_units.datatype()		+ V2060TASK_COLUMNS.actual_non_labor_units.constraints()		+ ", "
            + V2060TASK_COLUMNS.percent_complete_type.name()		+ V2060TASK_COLUMNS.percent_complete_type.datatype()		+ V2060TASK_COLUMNS.percent_complete_type.constraints()			+ ", "
            + V2060TASK_COLUMNS.primary_resource_object_id.name()	+ V2060TASK_COLUMNS.primary_resource_object_id.datatype()	+ V2060TASK_COLUMNS.primary_resource_object_id.constraints()	+ ", "
            + V2060TASK_COLUMNS.primary_resource_name.name()          + V2060TASK_COLUMNS.primary_resource_name.datatype()     + V2060TASK_COLUMNS.primary_resource_name.constraints()    + ", "
            + V2060TASK_COLUMNS.primary_resource_id.name()            + V2060TASK_COLUMNS.primary_resource_id.datatype()      + V2060TASK_COLUMNS.primary_resource_id.constraints()      + ", "
            + V2060TASK_COLUMNS.remaining_non_labor_units.name()	+ V2060TASK_COLUMNS.remaining_non_labor_units.datatype()	+ V2060TASK_COLUMNS.remaining_non_labor_units.constraints()		+ ", "
            + V2060TASK_COLUMNS.expected_finish_date.name()         + V2060TASK_COLUMNS.expected_finish_date.datatype()         + V2060TASK_COLUMNS.expected_finish_date.constraints()          + ", "
            + V2060TASK_COLUMNS.assignment_object_id.name()         + V2060TASK_COLUMNS.assignment_object_id.datatype()         + V2060TASK_COLUMNS.assignment_object_id.constraints()          + ", "
            + V2060TASK_COLUMNS.remaining_finish_date.name()        + V2060TASK_COLUMNS.remaining_finish_date.datatype()        + V2060TASK_COLUMNS.remaining_finish_date.constraints()         + ", "
            + V2060TASK_COLUMNS.add_delete_step_allowed.name()      + V2060TASK_COLUMNS.add_delete_step_allowed.datatype()      + V2060TASK_COLUMNS.add_delete_step_allowed.constraints()       + ", "
            + V2060TASK_COLUMNS.locked.name()                       + V2060TASK_COLUMNS.locked.datatype() 		            + V2060TASK_COLUMNS.locked.constraints()            		    + ", "
            + V2060TASK_COLUMNS.wbs_code_separator.name()           + V2060TASK_COLUMNS.wbs_code_separator.datatype()           + V2060TASK_COLUMNS.wbs_code_separator.constraints()            + ", "
            + V2060TASK_COLUMNS.location_object_id.name()           + V2060TASK_COLUMNS.location_object_id.datatype()           + V2060TASK_COLUMNS.location_object_id.constraints()            + ", "
            + V2060TASK_COLUMNS.work_hours_map.name()               + V2060TASK_COLUMNS.work_hours_map.datatype()               + V2060TASK_COLUMNS.work_hours_map.constraints()                + ", "
            + V2060TASK_COLUMNS.holiday_exception_list.name()       + V2060TASK_COLUMNS.holiday_exception_list.datatype()       + V2060TASK_COLUMNS.holiday_exception_list.constraints()        + ", "
            + V2060TASK_COLUMNS.task_review_status.name()           + V2060TASK_COLUMNS.task_review_status.datatype()           + V2060TASK_COLUMNS.task_review_status.constraints()            + ", "
            + V2060TASK_COLUMNS.task_Transaction_id.name()          + V2060TASK_COLUMNS.task_Transaction_id.datatype()          + V2060TASK_COLUMNS.task_Transaction_id.constraints()           + ", "
            + V2060TASK_COLUMNS.resource_object_id.name()           + V2060TASK_COLUMNS.resource_object_id.datatype()           + V2060TASK_COLUMNS.resource_object_id.constraints()            + ", "
            + V2060TASK_COLUMNS.resubmit_comment.name()             + V2060TASK_COLUMNS.resubmit_comment.datatype()             + V2060TASK_COLUMNS.resubmit_comment.constraints()              + ", "
            + V2060TASK_COLUMNS.is_rejected.name()                  + V2060TASK_COLUMNS.is_rejected.datatype()                  + V2060TASK_COLUMNS.is_rejected.constraints()                   + ", "
            + V2060TASK_COLUMNS.total_float.name()                  + V2060TASK_COLUMNS.total_float.datatype()                  + V2060TASK_COLUMNS.total_float.constraints()                   + ", "
            + " PRIMARY KEY (" + V2060TASK_COLUMNS._id.name() + " ASC))";

    /**
     * Declaration order is significant. index() returns the ordinal, and getColumnNames lists the
     * names in this same order, so a constant's ordinal is its position in every projection built
     * here. Inserting or reordering constants shifts the indexes that populateTask reads.
     */
    protected enum V2060TASK_COLUMNS  implements Column {
        _id(" INTEGER ", " not null "),
        activity_id(" TEXT ", " not null "),
        activity_name(" TEXT ", " not null "),
        activity_object_id(" INTEGER ", " not null "),
        /**
         * A blank constraint, whether " " or "", adds nothing to the column definition, so such
         * columns accept NULL. Only the columns marked not null reject a missing value on insert.
         */
        actual_finish_date(" TEXT ", " "),
        actual_regular_units(" REAL ", " not null "),
        actual_start_date(" TEXT ", " "),
        actual_units(" REAL ", " not null "),
        completed(" BOOLEAN ", " not null "),
        created_from (" TEXT ", " not null "),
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
        remaining_early_finish_date (" TEXT ", " "),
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
        total_float(" INTEGER ", " ");

        /**
         * Both strings are spliced verbatim into the create script, so they carry their own
         * surrounding spaces.
         */
        private String datatype;
        private String constraints;


        V2060TASK_COLUMNS(String datatype, String constraints) {
            this.datatype = datatype;
            this.constraints = constraints;
        }
        /**
         *
         * @return the constraint that is associated with this column.
         */
        public String constraints() {
            return this.constraints;
        }

        /**
         *
         * @return the data type that is associated with this column.
         */
        public String datatype() {
            return this.datatype;
        }

        /**
         *
         * @return the index of this column.
         */
        public int index() {
            // Matches the column's position in the projection from getColumnNames, which is how
            // populateTask reads a cursor by number rather than by name.
            return this.ordinal();
        }

    }

    @Override
    protected EncryptedContentValues createContentValues(BaseTask task) {

        // The parent fills in the columns it handles; this override then adds the V2060 fields to
        // the same values object.
        EncryptedContentValues cv = super.createContentValues(task);

        // Null fields are skipped rather than put as null, so the values carry no key for that
        // column. The same pattern applies to the transaction id, resubmit comment, resource
        // object id and total float below.
        if(task.getTaskReviewStatus() != null)
        {
            cv.put(V2060TASK_COLUMNS.task_review_status.name(), task.getTaskReviewStatus());
        }

        if(task.getTaskTransactionId() != null)
        {
            cv.put(V2060TASK_COLUMNS.task_Transaction_id.name(), task.getTaskTransactionId());
        }

        if(task.getResubmitComment() != null)
        {
            cv.put(V2060TASK_COLUMNS.resubmit_comment.name(), task.getResubmitComment());
        }

        if(task.getResourceObjectId() != null )
        {
            cv.put(V2060TASK_COLUMNS.resource_object_id.name() , task.getResourceObjectId());
        }

        // The rejected flag is the only new field written unconditionally, whatever getRejected
        // returns.
        cv.put(V2060TASK_COLUMNS.is_rejected.name(), task.getRejected());

        if(task.getTotalFloat() != null)
        {
            cv.put(V2060TASK_COLUMNS.total_float.name(), task.getTotalFloat());
        }

        return cv;
    }

    @Override
    protected String[] getColumnNames() {
        // The name array is built once and reused on later calls while it stays non-null. Its
        // order follows the enum, so index 0 is _id, index 1 is activity_id and the last entry is
        // total_float.
        if (COLUMN_NAMES == null) {
            COLUMN_NAMES = new String[V2060TASK_COLUMNS.values().length];
            for(int i=0; i < V2060TASK_COLUMNS.values().length; i++) {
                COLUMN_NAMES[i] = V2060TASK_COLUMNS.values()[i].name();
            }
        }
        return COLUMN_NAMES;
    }

    @Override
    public String[] getCreateScripts() {

        // Returns the inherited script array, whereas this class's own create statement is
        // returned by getTableCreationScript.
        return TABLE_CREATION_SCRIPTS;
    }

    @Override
    public String[] getDeleteScripts() {

        return TaskDAO.TABLE_DELETION_SCRIPTS;
    }

    @Override
    protected String getTableCreationScript() {

        // The statement built from V2060TASK_COLUMNS for the "task" table.
        return V2060TASK_TABLE_CREATE_SCRIPT;
    }

    @Override
    protected BaseTask populateTask(Cursor cursor) {

        // The cast succeeds only if the parent built a V2060Task, which is the type
        // getTaskInstance below returns. The cursor must have been queried with getColumnNames as
        // its projection, because every read below uses enum ordinals as column indexes.
        V2060Task mTask = (V2060Task) super.populateTask(cursor);

        // Each nullable field is checked with isNull first, so a stored NULL is set explicitly as
        // null on the task rather than read through a typed getter.
        if(!cursor.isNull(V2060TASK_COLUMNS.task_review_status.index()))
        {
            mTask.setTaskReviewStatus(cursor.getString(V2060TASK_COLUMNS.task_review_status.index()));
        }
        else
        {
            mTask.setTaskReviewStatus(null);
        }


        // The transaction id is read as text and follows the same NULL handling as the review
        // status.
        if(!cursor.isNull(V2060TASK_COLUMNS.task_Transaction_id.index()))
        {
            mTask.setTaskTransactionId(cursor.getString(V2060TASK_COLUMNS.task_Transaction_id.index()));
        }
        else
        {
            mTask.setTaskTransactionId(null);
        }


        // The resubmit comment is copied as stored, and NULL maps to null.
        if(!cursor.isNull(V2060TASK_COLUMNS.resubmit_comment.index()))
        {
            mTask.setResubmitComment(cursor.getString(V2060TASK_COLUMNS.resubmit_comment.index()));
        }
        else
        {
            mTask.setResubmitComment(null);
        }

        if(!cursor.isNull(V2060TASK_COLUMNS.resource_object_id.index()))
        {
            // The column is declared TEXT but is read here as a long.
            mTask.setResourceObjectId(cursor.getLong(V2060TASK_COLUMNS.resource_object_id.index()));
        }
        else
        {
            mTask.setResourceObjectId(null);
        }

        // Only a stored 1 gives true; a 0 or any other integer gives false.
        mTask.setRejected(cursor.getInt(V2060TASK_COLUMNS.is_rejected.index()) == 1);

        if(!cursor.isNull(V2060TASK_COLUMNS.total_float.index()))
        {
            // Read as a double, although the column is declared INTEGER in the enum.
            mTask.setTotalFloat(cursor.getDouble(V2060TASK_COLUMNS.total_float.index()));
        }
        else
        {
            mTask.setTotalFloat(null);
        }

        return mTask;
    }


    @Override
    protected void populateUpdateContentValues(BaseTask task, BaseTask openedTask, EncryptedContentValues cv) {
        // After the parent has filled the update values, total_float is the only one of this
        // class's columns added here, and only when it is non-null. A null total float therefore
        // puts no key for that column into the values.
        super.populateUpdateContentValues(task,openedTask,cv);
        if(task.getTotalFloat() != null)
        {
            cv.put(V2060TASK_COLUMNS.total_float.name(), task.getTotalFloat());
        }
    }

    @Override
    public BaseTask readactivityObjectId(String projectObjectId, String ActivityObjectId) {

        // Stays null when no row matches or an exception is thrown. Errors are logged and never
        // rethrown to the caller.
        BaseTask mTask = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DAOUtil.getDatabase();
            // When an activity object id is given, both ids are bound to the unique object-id
            // clause. Otherwise only the project object id is bound to the activity clause, and
            // the first row returned is used.
            if (ActivityObjectId != null) {
                cursor = db.query("task", getColumnNames(), TaskDAO.UNIQUE_OBJECT_ID_WHERE_CLAUSE
                        , new String[]{projectObjectId, ActivityObjectId}, null, null, null);
            } else {
                cursor = db.query("task", getColumnNames(), TaskDAO.ACTIVITY_OBJECT_ID_CLAUSE
                        , new String[]{projectObjectId}, null, null, null);
            }
            // Only the first matching row is read. Because the wrapper is assigned back to cursor,
            // the finally block closes the DataDecryptingCursor rather than the raw query cursor.
            if (cursor != null && cursor.moveToNext()) {
                cursor = new DataDecryptingCursor(cursor);
                mTask = populateTask(cursor);
            }

        } catch (Exception e) {
            // The message includes only the project object id, not the activity object id.
            Log.e(TAG, new StringBuilder().append("Error while retrieving Task with object id ").append(projectObjectId).toString(), e);
        } finally {
            // Runs on success, on failure and when no row matched. cursor may still be null here
            // if getDatabase or query threw before it was assigned.
            DAOUtil.close(cursor);
            DAOUtil.close(db);
        }

        return mTask;
    }

    @Override
    protected V2060Task getTaskInstance(){

        // Supplies the concrete V2060Task type that the cast in populateTask expects.
        return new V2060Task();
    }

}
