/*
 * Maps V1910Task objects to and from rows of the SQLite "task" table. It adds handling of five
 * columns (review status, transaction id, resubmit comment, resource object id and a rejected
 * flag) on top of what the parent class does. A static initializer builds the CREATE TABLE text
 * once from the column enum. The enum's ordinal order also sets the projection that getColumnNames
 * passes to queries, so index() equals each column's position in a returned cursor.
 * readactivityObjectId opens the database, queries one task, wraps the cursor, converts the first
 * row and then closes the cursor and the database.
 */
package com.oracle.pgbu.teammember.dao.v1910;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.oracle.pgbu.teammember.dao.Column;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.DataDecryptingCursor;
import com.oracle.pgbu.teammember.dao.EncryptedContentValues;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v1860.V1860TaskDAO;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v1910.V1910Task;

/**
 * Each overridden read or write first calls the parent, then deals only with the five columns this
 * class adds, so the parent's handling of the other fields is reused unchanged.
 */
public class V1910TaskDAO extends V1860TaskDAO {

    /** The Constant TAG. */
    private static final String TAG = V1860TaskDAO.class.getSimpleName();

    /** The table create script. */
    protected static String V1910TASK_TABLE_CREATE_SCRIPT;

    /**
     * List of columns.
     */
    protected enum V1910TASK_COLUMNS implements Column {

        /**
         * Declaration order matters. index() returns the ordinal and getColumnNames lists the
         * names in this same order, so _id is cursor column 0, activity_id is 1, and so on up to
         * is_rejected at 58. Inserting, removing or reordering a constant shifts every later index
         * that populateTask reads by.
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
         * An empty constraint string, here and on a few later columns, adds nothing to the DDL.
         * These columns are therefore nullable, exactly like the ones whose constraint is a single
         * space.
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
        /**
         * This constant and the four after it are the only columns this class's own methods read
         * or write. The others are touched here only through the calls to the parent.
         */
        task_review_status(" TEXT ", " "),
        task_Transaction_id(" TEXT ", " "),
        resubmit_comment(" TEXT ", " "),
        resource_object_id(" TEXT ", " "),
        /**
         * No NOT NULL is declared for is_rejected, but createContentValues and
         * populateUpdateContentValues both always put a value for it.
         */
        is_rejected(" BOOLEAN ", " ");

        /** The datatype. */
        private String datatype;

        /** The constraints. */
        private String constraints;

        /**
         * Instantiates a new column.
         *
         * @param datatype
         *            the datatype
         * @param constraints
         *            the constraints
         */
        V1910TASK_COLUMNS(String datatype, String constraints) {
            // Both strings are appended verbatim to the DDL, so they carry their own spaces to
            // keep the tokens apart. For example, "_id" + " INTEGER " + " not null " gives "_id
            // INTEGER  not null ".
            this.datatype = datatype;
            this.constraints = constraints;
        }

        /**
         * Gets the constraints.
         *
         * @return the constraints
         */
        @Override
        public String constraints() {
            return this.constraints;
        }

        /**
         * Gets the datatype.
         *
         * @return the datatype
         */
        @Override
        public String datatype() {
            return this.datatype;
        }

        /**
         * {@inheritDoc}
         *
         * @see com.oracle.pgbu.teammember.dao.Column#index()
         */
        @Override
        public int index() {
            // Valid only on cursors queried with getColumnNames as the projection. Against any
            // other projection the ordinal need not match the cursor's column position.
            return this.ordinal();
        }

    }

    static {
        // Runs once when the class is initialized, so the script exists before
        // getTableCreationScript can be called. Each column adds name + datatype + constraints,
        // followed by a ", " separator.
        StringBuilder createScript = new StringBuilder();
        createScript.append("create table ").append("task").append(" (");
        createScript.append(V1910TASK_COLUMNS._id.name()).
                append(V1910TASK_COLUMNS._id.datatype()).
                append(V1910TASK_COLUMNS._id.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.activity_id.name()).
                append(V1910TASK_COLUMNS.activity_id.datatype()).
                append(V1910TASK_COLUMNS.activity_id.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.activity_name.name()).
                append(V1910TASK_COLUMNS.activity_name.datatype()).
                append(V1910TASK_COLUMNS.activity_name.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.activity_object_id.name()).
                append(V1910TASK_COLUMNS.activity_object_id.datatype()).
                append(V1910TASK_COLUMNS.activity_object_id.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.actual_finish_date.name()).
                append(V1910TASK_COLUMNS.actual_finish_date.datatype()).
                append(V1910TASK_COLUMNS.actual_finish_date.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.actual_regular_units.name()).
                append(V1910TASK_COLUMNS.actual_regular_units.datatype()).
                append(V1910TASK_COLUMNS.actual_regular_units.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.actual_start_date.name()).
                append(V1910TASK_COLUMNS.actual_start_date.datatype()).
                append(V1910TASK_COLUMNS.actual_start_date.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.actual_units.name()).
                append(V1910TASK_COLUMNS.actual_units.datatype()).
                append(V1910TASK_COLUMNS.actual_units.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.completed.name()).
                append(V1910TASK_COLUMNS.completed.datatype()).
                append(V1910TASK_COLUMNS.completed.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.created_from.name()).
                append(V1910TASK_COLUMNS.created_from.datatype()).
                append(V1910TASK_COLUMNS.created_from.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.finish_date.name()).
                append(V1910TASK_COLUMNS.finish_date.datatype()).
                append(V1910TASK_COLUMNS.finish_date.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.flagged.name()).
                append(V1910TASK_COLUMNS.flagged.datatype()).
                append(V1910TASK_COLUMNS.flagged.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.hours_to_day_factor.name()).
                append(V1910TASK_COLUMNS.hours_to_day_factor.datatype()).
                append(V1910TASK_COLUMNS.hours_to_day_factor.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.starring_allowed.name()).
                append(V1910TASK_COLUMNS.starring_allowed.datatype()).
                append(V1910TASK_COLUMNS.starring_allowed.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.object_id.name()).
                append(V1910TASK_COLUMNS.object_id.datatype()).
                append(V1910TASK_COLUMNS.object_id.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.original_checksum.name()).
                append(V1910TASK_COLUMNS.original_checksum.datatype()).
                append(V1910TASK_COLUMNS.original_checksum.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.percent_complete.name()).
                append(V1910TASK_COLUMNS.percent_complete.datatype()).
                append(V1910TASK_COLUMNS.percent_complete.constraints());
        createScript.append(", ");
        // From here the DDL order departs from the enum order, since these two columns are
        // declared much later in the enum. Reads are unaffected because they use an explicit
        // projection rather than the table's physical column order. Every enum constant is still
        // appended exactly once in this block, and that must stay true.
        createScript.append(V1910TASK_COLUMNS.activity_actual_finish_date.name()).
                append(V1910TASK_COLUMNS.activity_actual_finish_date.datatype()).
                append(V1910TASK_COLUMNS.activity_actual_finish_date.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.review_required.name()).
                append(V1910TASK_COLUMNS.review_required.datatype()).
                append(V1910TASK_COLUMNS.review_required.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.planned_finish_date.name()).
                append(V1910TASK_COLUMNS.planned_finish_date.datatype()).
                append(V1910TASK_COLUMNS.planned_finish_date.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.planned_start_date.name()).
                append(V1910TASK_COLUMNS.planned_start_date.datatype()).
                append(V1910TASK_COLUMNS.planned_start_date.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.planned_units.name()).
                append(V1910TASK_COLUMNS.planned_units.datatype()).
                append(V1910TASK_COLUMNS.planned_units.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.primary_resource.name()).
                append(V1910TASK_COLUMNS.primary_resource.datatype()).
                append(V1910TASK_COLUMNS.primary_resource.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.project_id.name()).
                append(V1910TASK_COLUMNS.project_id.datatype()).
                append(V1910TASK_COLUMNS.project_id.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.project_name.name()).
                append(V1910TASK_COLUMNS.project_name.datatype()).
                append(V1910TASK_COLUMNS.project_name.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.project_object_id.name()).
                append(V1910TASK_COLUMNS.project_object_id.datatype()).
                append(V1910TASK_COLUMNS.project_object_id.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.remaining_duration.name()).
                append(V1910TASK_COLUMNS.remaining_duration.datatype()).
                append(V1910TASK_COLUMNS.remaining_duration.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.remaining_early_finish_date.name()).
                append(V1910TASK_COLUMNS.remaining_early_finish_date.datatype()).
                append(V1910TASK_COLUMNS.remaining_early_finish_date.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.remaining_early_start_date.name()).
                append(V1910TASK_COLUMNS.remaining_early_start_date.datatype()).
                append(V1910TASK_COLUMNS.remaining_early_start_date.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.remaining_units.name()).
                append(V1910TASK_COLUMNS.remaining_units.datatype()).
                append(V1910TASK_COLUMNS.remaining_units.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.staffed_remaining_units.name()).
                append(V1910TASK_COLUMNS.staffed_remaining_units.datatype()).
                append(V1910TASK_COLUMNS.staffed_remaining_units.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.start_date.name()).
                append(V1910TASK_COLUMNS.start_date.datatype()).
                append(V1910TASK_COLUMNS.start_date.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.started.name()).
                append(V1910TASK_COLUMNS.started.datatype()).
                append(V1910TASK_COLUMNS.started.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.unread_comment_count.name()).
                append(V1910TASK_COLUMNS.unread_comment_count.datatype()).
                append(V1910TASK_COLUMNS.unread_comment_count.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.wbs_name.name()).
                append(V1910TASK_COLUMNS.wbs_name.datatype()).
                append(V1910TASK_COLUMNS.wbs_name.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.wbs_name_path.name()).
                append(V1910TASK_COLUMNS.wbs_name_path.datatype()).
                append(V1910TASK_COLUMNS.wbs_name_path.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.wbs_object_id.name()).
                append(V1910TASK_COLUMNS.wbs_object_id.datatype()).
                append(V1910TASK_COLUMNS.wbs_object_id.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.activity_status.name()).
                append(V1910TASK_COLUMNS.activity_status.datatype()).
                append(V1910TASK_COLUMNS.activity_status.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.activity_type.name()).
                append(V1910TASK_COLUMNS.activity_type.datatype()).
                append(V1910TASK_COLUMNS.activity_type.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.actual_non_labor_units.name()).
                append(V1910TASK_COLUMNS.actual_non_labor_units.datatype()).
                append(V1910TASK_COLUMNS.actual_non_labor_units.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.percent_complete_type.name()).
                append(V1910TASK_COLUMNS.percent_complete_type.datatype()).
                append(V1910TASK_COLUMNS.percent_complete_type.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.primary_resource_object_id.name()).
                append(V1910TASK_COLUMNS.primary_resource_object_id.datatype()).
                append(V1910TASK_COLUMNS.primary_resource_object_id.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.primary_resource_name.name()).
                append(V1910TASK_COLUMNS.primary_resource_name.datatype()).
                append(V1910TASK_COLUMNS.primary_resource_name.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.primary_resource_id.name()).
                append(V1910TASK_COLUMNS.primary_resource_id.datatype()).
                append(V1910TASK_COLUMNS.primary_resource_id.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.remaining_non_labor_units.name()).
                append(V1910TASK_COLUMNS.remaining_non_labor_units.datatype()).
                append(V1910TASK_COLUMNS.remaining_non_labor_units.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.expected_finish_date.name()).
                append(V1910TASK_COLUMNS.expected_finish_date.datatype()).
                append(V1910TASK_COLUMNS.expected_finish_date.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.assignment_object_id.name()).
                append(V1910TASK_COLUMNS.assignment_object_id.datatype()).
                append(V1910TASK_COLUMNS.assignment_object_id.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.remaining_finish_date.name()).
                append(V1910TASK_COLUMNS.remaining_finish_date.datatype()).
                append(V1910TASK_COLUMNS.remaining_finish_date.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.add_delete_step_allowed.name()).
                append(V1910TASK_COLUMNS.add_delete_step_allowed.datatype()).
                append(V1910TASK_COLUMNS.add_delete_step_allowed.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.locked.name()).
                append(V1910TASK_COLUMNS.locked.datatype()).
                append(V1910TASK_COLUMNS.locked.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.wbs_code_separator.name()).
                append(V1910TASK_COLUMNS.wbs_code_separator.datatype()).
                append(V1910TASK_COLUMNS.wbs_code_separator.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.location_object_id.name()).
                append(V1910TASK_COLUMNS.location_object_id.datatype()).
                append(V1910TASK_COLUMNS.location_object_id.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.work_hours_map.name()).
                append(V1910TASK_COLUMNS.work_hours_map.datatype()).
                append(V1910TASK_COLUMNS.work_hours_map.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.holiday_exception_list.name()).
                append(V1910TASK_COLUMNS.holiday_exception_list.datatype()).
                append(V1910TASK_COLUMNS.holiday_exception_list.constraints());
        createScript.append(", ");
        // The columns this class handles itself are appended last. A new column needs both an enum
        // constant and an append here. Otherwise SQLite rejects inserts or queries that name it on
        // a freshly created table.
        createScript.append(V1910TASK_COLUMNS.task_review_status.name()).
                append(V1910TASK_COLUMNS.task_review_status.datatype()).
                append(V1910TASK_COLUMNS.task_review_status.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.task_Transaction_id.name()).
                append(V1910TASK_COLUMNS.task_Transaction_id.datatype()).
                append(V1910TASK_COLUMNS.task_Transaction_id.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.resource_object_id.name()).
                append(V1910TASK_COLUMNS.resource_object_id.datatype()).
                append(V1910TASK_COLUMNS.resource_object_id.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.resubmit_comment.name()).
                append(V1910TASK_COLUMNS.resubmit_comment.datatype()).
                append(V1910TASK_COLUMNS.resubmit_comment.constraints());
        createScript.append(", ");
        createScript.append(V1910TASK_COLUMNS.is_rejected.name()).
                append(V1910TASK_COLUMNS.is_rejected.datatype()).
                append(V1910TASK_COLUMNS.is_rejected.constraints());
        // A separator is still needed after the last column because the PRIMARY KEY table
        // constraint follows as one more item in the list.
        createScript.append(", ");

        // The tail of the script reads "is_rejected BOOLEAN  ,  PRIMARY KEY (_id ASC))". The final
        // ")" appended on the next line closes the list opened right after the table name.
        createScript.append(" PRIMARY KEY (").append(V1910TASK_COLUMNS._id.name()).append(" ASC)");
        createScript.append(")");
        // Stored in a static field, so every instance shares the same script text.
        V1910TASK_TABLE_CREATE_SCRIPT = createScript.toString();
    }

    /**
     * {@inheritDoc}
     *
     * @see com.oracle.pgbu.teammember.dao.v1860.V1860TaskDAO#createContentValues(com.oracle.pgbu.teammember.model.BaseTask)
     */
    @Override
    protected EncryptedContentValues createContentValues(BaseTask task) {
        // The parent fills the values for the inherited columns first. This method only adds keys
        // to that same object and returns it.
        EncryptedContentValues values = super.createContentValues(task);

        // A null field is left out of the values rather than put as null. On an insert, the
        // omitted column is then stored as NULL because the DDL gives no default. This differs
        // from populateUpdateContentValues, which writes nulls explicitly.
        if (task.getTaskReviewStatus() != null) {
            values.put(V1910TASK_COLUMNS.task_review_status.name(), task.getTaskReviewStatus());
        }

        if (task.getTaskTransactionId() != null) {
            values.put(V1910TASK_COLUMNS.task_Transaction_id.name(), task.getTaskTransactionId());
        }

        if (task.getResubmitComment() != null) {
            values.put(V1910TASK_COLUMNS.resubmit_comment.name(), task.getResubmitComment());
        }

        if (task.getResourceObjectId() != null) {
            values.put(V1910TASK_COLUMNS.resource_object_id.name(), task.getResourceObjectId());
        }

        // Written unconditionally, so every row built from these values has a rejected flag.
        // populateTask later treats only a stored integer 1 as true.
        values.put(V1910TASK_COLUMNS.is_rejected.name(), task.getRejected());

        return values;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.oracle.pgbu.teammember.dao.v1860.V1860TaskDAO#getColumnNames()
     */
    @Override
    protected String[] getColumnNames() {
        // Built lazily on the first call and reused afterwards; if COLUMN_NAMES is already
        // non-null, it is returned unchanged. Entry i is the name of the constant with ordinal i.
        // For example, COLUMN_NAMES[0] is "_id" and COLUMN_NAMES[58] is "is_rejected", which is
        // what makes index() line up with cursor positions.
        if (COLUMN_NAMES == null) {
            COLUMN_NAMES = new String[V1910TASK_COLUMNS.values().length];
            for (int i = 0; i < V1910TASK_COLUMNS.values().length; i++) {
                COLUMN_NAMES[i] = V1910TASK_COLUMNS.values()[i].name();
            }
        }
        return COLUMN_NAMES;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.oracle.pgbu.teammember.dao.TaskDAO#getCreateScripts()
     */
    @Override
    public String[] getCreateScripts() {
        // Returns the inherited TABLE_CREATION_SCRIPTS array as is. The script built in this class
        // is exposed separately through getTableCreationScript.
        return TABLE_CREATION_SCRIPTS;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.oracle.pgbu.teammember.dao.TaskDAO#getDeleteScripts()
     */
    @Override
    public String[] getDeleteScripts() {
        // Deletion uses the scripts shared through TaskDAO, with nothing specific to this class.
        return TaskDAO.TABLE_DELETION_SCRIPTS;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.oracle.pgbu.teammember.dao.v1860.V1860TaskDAO#getTableCreationScript()
     */
    @Override
    protected String getTableCreationScript() {
        // Hands out the DDL assembled by the static initializer, which is the same string for
        // every instance.
        return V1910TASK_TABLE_CREATE_SCRIPT;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.oracle.pgbu.teammember.dao.v1860.V1860TaskDAO#populateTask(android.database.Cursor)
     */
    @Override
    protected BaseTask populateTask(Cursor cursor) {
        // The cast requires the object built by the parent to be a V1910Task, which is the type
        // getTaskInstance below returns.
        V1910Task task = (V1910Task) super.populateTask(cursor);

        // Each nullable column is checked with isNull first, and the field is set to null
        // explicitly otherwise. A missing value therefore never keeps whatever the object already
        // held.
        if (!cursor.isNull(V1910TASK_COLUMNS.task_review_status.index())) {
            task.setTaskReviewStatus(cursor.getString(V1910TASK_COLUMNS.task_review_status.index()));
        } else {
            task.setTaskReviewStatus(null);
        }

        if (!cursor.isNull(V1910TASK_COLUMNS.task_Transaction_id.index())) {
            task.setTaskTransactionId(cursor.getString(V1910TASK_COLUMNS.task_Transaction_id.index()));
        } else {
            task.setTaskTransactionId(null);
        }

        if (!cursor.isNull(V1910TASK_COLUMNS.resubmit_comment.index())) {
            task.setResubmitComment(cursor.getString(V1910TASK_COLUMNS.resubmit_comment.index()));
        } else {
            task.setResubmitComment(null);
        }

        if (!cursor.isNull(V1910TASK_COLUMNS.resource_object_id.index())) {
            // Read with getLong, although the column is declared TEXT, so the stored value is
            // expected to be numeric. The isNull check keeps an absent id as null instead of
            // depending on what getLong returns for a NULL column.
            task.setResourceObjectId(cursor.getLong(V1910TASK_COLUMNS.resource_object_id.index()));
        } else {
            task.setResourceObjectId(null);
        }

        // Only a stored 1 counts as rejected. A stored 0, or any other integer, sets the flag to
        // false.
        task.setRejected(cursor.getInt(V1910TASK_COLUMNS.is_rejected.index()) == 1);

        return task;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.oracle.pgbu.teammember.dao.v1860.V1860TaskDAO#populateUpdateContentValues(com.oracle.pgbu.teammember.model.BaseTask,
     *      com.oracle.pgbu.teammember.model.BaseTask, com.oracle.pgbu.teammember.dao.EncryptedContentValues)
     */
    @Override
    protected void populateUpdateContentValues(BaseTask task, BaseTask existingTask,
            EncryptedContentValues values) {
        // The parent puts the changed inherited columns first, and this method adds to the same
        // values object.
        super.populateUpdateContentValues(task, existingTask, values);

        // A field is written when the new value is null or differs from the stored one. So a null
        // always clears the column, even if it was already null, and an equal non-null value is
        // skipped. Example: new "A" against existing "A" is not written; new null against existing
        // "B" writes null; new "C" against existing null writes "C". existingTask must be non-null
        // whenever the new value is non-null, since its getter is called then.
        if (task.getTaskTransactionId() == null ||
                !task.getTaskTransactionId().equals(existingTask.getTaskTransactionId())) {
            values.put(V1910TASK_COLUMNS.task_Transaction_id.name(), task.getTaskTransactionId());
        }
        // Same rule for the review status: null or a changed value is written, and an unchanged
        // non-null value is left out of the update.
        if (task.getTaskReviewStatus() == null ||
                !task.getTaskReviewStatus().equals(existingTask.getTaskReviewStatus())) {
            values.put(V1910TASK_COLUMNS.task_review_status.name(), task.getTaskReviewStatus());
        }
        // Same rule for the resubmit comment.
        if (task.getResubmitComment() == null ||
                !task.getResubmitComment().equals(existingTask.getResubmitComment())) {
            values.put(V1910TASK_COLUMNS.resubmit_comment.name(), task.getResubmitComment());
        }
        // Same rule for the resource object id, compared with equals on the values the two getters
        // return.
        if (task.getResourceObjectId() == null ||
                !task.getResourceObjectId().equals(existingTask.getResourceObjectId())) {
            values.put(V1910TASK_COLUMNS.resource_object_id.name(), task.getResourceObjectId());
        }
        // Always written, so every update sets the rejected flag to the caller's value whether or
        // not it changed.
        values.put(V1910TASK_COLUMNS.is_rejected.name(), task.getRejected());
    }

    /**
     * {@inheritDoc}
     *
     * @see com.oracle.pgbu.teammember.dao.v1860.V1860TaskDAO#readactivityObjectId(java.lang.String, java.lang.String)
     */
    @Override
    public BaseTask readactivityObjectId(String objectId, String serverId) {
        // Stays null when no row matches or when any step throws. The caller therefore gets null
        // in both cases and cannot tell them apart.
        BaseTask task = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;

        try {
            database = DAOUtil.getDatabase();
            // With a server id, objectId and then serverId are bound into
            // UNIQUE_OBJECT_ID_WHERE_CLAUSE. Without one, only objectId is bound into
            // ACTIVITY_OBJECT_ID_CLAUSE. Each argument array must match the placeholders of its
            // clause in count and order.
            if (serverId != null) {
                // Using getColumnNames as the projection keeps cursor positions equal to the enum
                // ordinals that populateTask reads by.
                cursor = database.query("task", getColumnNames(),
                        TaskDAO.UNIQUE_OBJECT_ID_WHERE_CLAUSE, new String[] { objectId, serverId },
                        null, null, null);
            } else {
                cursor = database.query("task", getColumnNames(),
                        TaskDAO.ACTIVITY_OBJECT_ID_CLAUSE, new String[] { objectId }, null, null,
                        null);
            }
            // On a freshly returned cursor, moveToNext moves to the first row. Only that first
            // match is converted, and any further rows are ignored. The wrapper is created after
            // the cursor is positioned on that row.
            if (cursor != null && cursor.moveToNext()) {
                cursor = new DataDecryptingCursor(cursor);
                // convert cursor to object
                task = populateTask(cursor);
            }
        } catch (Exception e) {
            // Any exception, whether from opening the database, the query or the conversion, is
            // logged with the object id and not rethrown. If populateTask itself throws, task is
            // still null.
            Log.e(TAG, new StringBuilder().append("Error while retrieving Task with object id ").append(objectId).toString(), e);
        } finally {
            // Runs on every path. The cursor may still be null here if opening or querying failed.
            // After wrapping, the variable refers to the wrapper rather than the raw cursor.
            DAOUtil.close(cursor);
            // The database is closed after the cursor, once per call, so each lookup obtains its
            // own handle from DAOUtil.
            DAOUtil.close(database);
        }
        return task;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.oracle.pgbu.teammember.dao.v1860.V1860TaskDAO#getTaskInstance()
     */
    @Override
    protected V1910Task getTaskInstance() {
        // Creates a fresh V1910Task on each call. The narrowed return type matches the cast in
        // populateTask.
        return new V1910Task();
    }
}
