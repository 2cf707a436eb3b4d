/*
 * Stores timesheet assignments in a local SQLite table and rebuilds them from it, each with its
 * resource hours, which are read and written through TSResourceHoursDAO. Inserts build a full row
 * in createContentValues, while update builds only the fields that are non-null; both use
 * EncryptedContentValues. Reads wrap the query cursor in DataDecryptingCursor and map each row
 * with populateAssignment. Rows belong to a timesheet period, and updates find a row by a map id
 * packed from the period id and the assignment id. Every read projects getColumnNames(), so each
 * COLUMNS.index() matches its cursor position.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.TSAssignment;
import com.oracle.pgbu.teammember.model.Timesheet;
import com.oracle.pgbu.teammember.utils.ActivityStatusEnum;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Persistor for the assignment table. The DDL strings and where clauses are static and shared by
 * all instances, while each instance holds its own creation-script array and its cached
 * projection. Subclasses can replace the table script, the assignment type and the factory by
 * overriding the protected hooks. Methods without a SQLiteDatabase parameter open and close their
 * own connection. Methods that take one use the caller's connection and leave it open.
 */
public class TSAssignmentDAO implements Persistor {
	/**
	 * Every query, insert, update and delete in this class targets this one table, and both index
	 * scripts and the drop script are built from it.
	 */
	protected static final String TABLE_NAME = "timesheet_data";
	protected static final String INDEX_NAME = "timesheet_data_idx";
	protected static final String ASSIGNMENT_IDX_NAME = "timesheet_data_assignment_idx";

	/**
	 * Each clause has a single placeholder. Callers bind it with String.valueOf of a Long, so the
	 * id is passed as text and compared against the INTEGER column. The map clause is used only by
	 * update. The period clause is used by read and by delete(Long, SQLiteDatabase).
	 */
	protected static final String TMSHT_MAP_WHERE_CLAUSE = COLUMNS.timesheet_map_id.name() + " = ? ";
	protected static final String TMSHT_PERIOD_WHERE_CLAUSE = COLUMNS.timesheet_period_id.name() + " = ? ";

	/**
	 * These three are assigned exactly once, in the static block, before any instance exists. They
	 * are non-final only because they are assembled there rather than at declaration.
	 */
	protected static String TABLE_CREATE_SCRIPT;
	protected static String INDEX_CREATE_SCRIPT;
	protected static String ASSIGNMENT_IDX_CREATE_SCRIPT;

	protected static String TABLE_DELETE_SCRIPT;
	protected static String ASSIGNMENT_IDX_DEL_SCRIPT;
	protected static String INDEX_DELETE_SCRIPT;

	/**
	 * Holds the drop statements in the order getDeleteScripts hands them out: both indexes first,
	 * then the table they belong to.
	 */
	protected static String[] TABLE_DELETION_SCRIPTS;

	/**
	 * Per instance, because the first entry comes from the overridable getTableCreationScript().
	 * The order matters: the table must exist before the two index statements that follow it can
	 * run.
	 */
	protected String[] TABLE_CREATION_SCRIPTS;
	/**
	 * Lazily filled projection. Its order is COLUMNS.values() order, and populateAssignment
	 * depends on that by reading each field at its constant's ordinal.
	 */
	protected String[] COLUMN_NAMES;

	private static final String TAG = "TSAssignmentDAO";

	static {
		// Builds the create statement by appending name, datatype and constraints for each column,
		// then ", ". The padding inside the enum strings keeps the tokens apart; for example _id
		// gives "_id INTEGER  not null , ". The column order here differs from the enum order in
		// places, and that is harmless because every query names its columns explicitly. A new
		// COLUMNS constant must also be appended here, or queries projecting getColumnNames() will
		// name a column the table lacks.
		StringBuilder scriptBuilder = new StringBuilder();
		scriptBuilder.append("create table ").append(TABLE_NAME).append(" (").append(COLUMNS._id.name())
				.append(COLUMNS._id.datatype()).append(COLUMNS._id.constraints()).append(", ")
				.append(COLUMNS.timesheet_period_id.name()).append(COLUMNS.timesheet_period_id.datatype())
				.append(COLUMNS.timesheet_period_id.constraints()).append(", ")
				.append(COLUMNS.timesheet_map_id.name()).append(COLUMNS.timesheet_map_id.datatype())
				.append(COLUMNS.timesheet_map_id.constraints()).append(", ").append(COLUMNS.m_start_date.name())
				.append(COLUMNS.m_start_date.datatype()).append(COLUMNS.m_start_date.constraints()).append(", ")
				.append(COLUMNS.m_finish_date.name()).append(COLUMNS.m_finish_date.datatype())
				.append(COLUMNS.m_finish_date.constraints()).append(", ").append(COLUMNS.m_target_start_date.name())
				.append(COLUMNS.m_target_start_date.datatype()).append(COLUMNS.m_target_start_date.constraints())
				.append(", ").append(COLUMNS.m_target_end_date.name()).append(COLUMNS.m_target_end_date.datatype())
				.append(COLUMNS.m_target_end_date.constraints()).append(", ")
				.append(COLUMNS.m_remaining_early_start_date.name())
				.append(COLUMNS.m_remaining_early_start_date.datatype())
				.append(COLUMNS.m_remaining_early_start_date.constraints()).append(", ")
				.append(COLUMNS.m_remaining_early_finish_date.name())
				.append(COLUMNS.m_remaining_early_finish_date.datatype())
				.append(COLUMNS.m_remaining_early_finish_date.constraints()).append(", ")
				.append(COLUMNS.m_actual_start_date.name()).append(COLUMNS.m_actual_start_date.datatype())
				.append(COLUMNS.m_actual_start_date.constraints()).append(", ")
				.append(COLUMNS.m_actual_finish_date.name()).append(COLUMNS.m_actual_finish_date.datatype())
				.append(COLUMNS.m_actual_finish_date.constraints()).append(", ").append(COLUMNS.role_name.name())
				.append(COLUMNS.role_name.datatype()).append(COLUMNS.role_name.constraints()).append(", ")
				.append(COLUMNS.unread_comments_count.name()).append(COLUMNS.unread_comments_count.datatype())
				.append(COLUMNS.unread_comments_count.constraints()).append(", ")
				.append(COLUMNS.pending_finished.name()).append(COLUMNS.pending_finished.datatype())
				.append(COLUMNS.pending_finished.constraints()).append(", ")
				.append(COLUMNS.activity_start_date.name()).append(COLUMNS.activity_start_date.datatype())
				.append(COLUMNS.activity_start_date.constraints()).append(", ")
				.append(COLUMNS.activity_finish_date.name()).append(COLUMNS.activity_finish_date.datatype())
				.append(COLUMNS.activity_finish_date.constraints()).append(", ").append(COLUMNS.wbs_name.name())
				.append(COLUMNS.wbs_name.datatype()).append(COLUMNS.wbs_name.constraints()).append(", ")
				.append(COLUMNS.hours_per_day.name()).append(COLUMNS.hours_per_day.datatype())
				.append(COLUMNS.hours_per_day.constraints()).append(", ").append(COLUMNS._status.name())
				.append(COLUMNS._status.datatype()).append(COLUMNS._status.constraints()).append(", ")
				.append(COLUMNS.activity_status.name()).append(COLUMNS.activity_status.datatype())
				.append(COLUMNS.activity_status.constraints()).append(", ").append(COLUMNS.assignment_status.name())
				.append(COLUMNS.assignment_status.datatype()).append(COLUMNS.assignment_status.constraints())
				.append(", ").append(COLUMNS.remaining_units.name()).append(COLUMNS.remaining_units.datatype())
				.append(COLUMNS.remaining_units.constraints()).append(", ").append(COLUMNS.activity_name.name())
				.append(COLUMNS.activity_name.datatype()).append(COLUMNS.activity_name.constraints()).append(", ")
				.append(COLUMNS.project_name.name()).append(COLUMNS.project_name.datatype())
				.append(COLUMNS.project_name.constraints()).append(", ").append(COLUMNS.actual_start_date.name())
				.append(COLUMNS.actual_start_date.datatype()).append(COLUMNS.actual_start_date.constraints())
				.append(", ").append(COLUMNS.actual_finish_date.name()).append(COLUMNS.actual_finish_date.datatype())
				.append(COLUMNS.actual_finish_date.constraints()).append(", ")
				.append(COLUMNS.remaining_early_finish_date.name())
				.append(COLUMNS.remaining_early_finish_date.datatype())
				.append(COLUMNS.remaining_early_finish_date.constraints()).append(", ")
				.append(COLUMNS.remaining_early_start_date.name())
				.append(COLUMNS.remaining_early_start_date.datatype())
				.append(COLUMNS.remaining_early_start_date.constraints()).append(", ").append(COLUMNS.finish_date.name())
				.append(COLUMNS.finish_date.datatype()).append(COLUMNS.finish_date.constraints()).append(", ")
				.append(COLUMNS.start_date.name()).append(COLUMNS.start_date.datatype())
				.append(COLUMNS.start_date.constraints()).append(", ")
				.append(COLUMNS.pending_remaining_units.name()).append(COLUMNS.pending_remaining_units.datatype())
				.append(COLUMNS.pending_remaining_units.constraints()).append(", ")
				.append(COLUMNS.is_primary_resource.name()).append(COLUMNS.is_primary_resource.datatype())
				.append(COLUMNS.is_primary_resource.constraints()).append(", ").append(COLUMNS.cost_account.name())
				.append(COLUMNS.cost_account.datatype()).append(COLUMNS.cost_account.constraints()).append(", ")
				.append(COLUMNS.activity_code.name()).append(COLUMNS.activity_code.datatype())
				.append(COLUMNS.activity_code.constraints()).append(", ").append(COLUMNS.target_end_date.name())
				.append(COLUMNS.target_end_date.datatype()).append(COLUMNS.target_end_date.constraints()).append(", ")
				.append(COLUMNS.target_start_date.name()).append(COLUMNS.target_start_date.datatype())
				.append(COLUMNS.target_start_date.constraints()).append(", ")
				.append(COLUMNS.activity_actual_start_date.name()).append(COLUMNS.activity_actual_start_date.datatype())
				.append(COLUMNS.activity_actual_start_date.constraints()).append(", ")
				.append(COLUMNS.activity_actual_finish_date.name())
				.append(COLUMNS.activity_actual_finish_date.datatype())
				.append(COLUMNS.activity_actual_finish_date.constraints()).append(", ")
				.append(COLUMNS.activity_expected_finish_date.name())
				.append(COLUMNS.activity_expected_finish_date.datatype())
				.append(COLUMNS.activity_expected_finish_date.constraints()).append(", ")
				.append(COLUMNS.activity_suspend_date.name()).append(COLUMNS.activity_suspend_date.datatype())
				.append(COLUMNS.activity_suspend_date.constraints()).append(", ")
				.append(COLUMNS.activity_resume_date.name()).append(COLUMNS.activity_resume_date.datatype())
				.append(COLUMNS.activity_resume_date.constraints()).append(", ")
				.append(COLUMNS.pending_complete_pct.name()).append(COLUMNS.pending_complete_pct.datatype())
				.append(COLUMNS.pending_complete_pct.constraints()).append(", ")
				.append(COLUMNS.activity_planned_duration.name()).append(COLUMNS.activity_planned_duration.datatype())
				.append(COLUMNS.activity_planned_duration.constraints()).append(", ")
				.append(COLUMNS.activity_review_status.name()).append(COLUMNS.activity_review_status.datatype())
				.append(COLUMNS.activity_review_status.constraints()).append(", ")
				.append(COLUMNS.activity_finish_status.name()).append(COLUMNS.activity_finish_status.datatype())
				.append(COLUMNS.activity_finish_status.constraints()).append(", ")
				.append(COLUMNS.activity_start_status.name()).append(COLUMNS.activity_start_status.datatype())
				.append(COLUMNS.activity_start_status.constraints()).append(", ").append(COLUMNS.project_code.name())
				.append(COLUMNS.project_code.datatype()).append(COLUMNS.project_code.constraints()).append(", ")
				.append(COLUMNS.activity_id.name()).append(COLUMNS.activity_id.datatype())
				.append(COLUMNS.activity_id.constraints()).append(", ").append(COLUMNS.project_id.name())
				.append(COLUMNS.project_id.datatype()).append(COLUMNS.project_id.constraints()).append(", ")
				.append(COLUMNS.resource_id.name()).append(COLUMNS.resource_id.datatype())
				.append(COLUMNS.resource_id.constraints()).append(", ").append(COLUMNS.assignment_id.name())
				.append(COLUMNS.assignment_id.datatype()).append(COLUMNS.assignment_id.constraints()).append(", ")
				.append(COLUMNS.wbs_id.name()).append(COLUMNS.wbs_id.datatype()).append(COLUMNS.wbs_id.constraints())
				.append(", ").append(COLUMNS.planned_units.name()).append(COLUMNS.planned_units.datatype())
				.append(COLUMNS.planned_units.constraints()).append(", ").append(COLUMNS.total_float.name())
				.append(COLUMNS.total_float.datatype()).append(COLUMNS.total_float.constraints()).append(", ")
				.append(" PRIMARY KEY (").append(COLUMNS._id.name()).append(" ASC))");

		TABLE_CREATE_SCRIPT = scriptBuilder.toString();

		// Index on _id, the column also declared as the primary key at the end of the create
		// script.
		INDEX_CREATE_SCRIPT = "create index " + INDEX_NAME + " on " + TABLE_NAME + " (" + COLUMNS._id.name() + ")";

		// Despite its name, this second index covers project_id, not assignment_id.
		ASSIGNMENT_IDX_CREATE_SCRIPT = "create index " + ASSIGNMENT_IDX_NAME + " on " + TABLE_NAME + " ("
				+ COLUMNS.project_id.name() + ")";

		TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;
		ASSIGNMENT_IDX_DEL_SCRIPT = "drop index " + ASSIGNMENT_IDX_NAME;
		INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;

		// Drop order must be indexes before table. This array is static, so subclasses that
		// override getTableCreationScript still get these drops unless they override
		// getDeleteScripts.
		TABLE_DELETION_SCRIPTS = new String[] { ASSIGNMENT_IDX_DEL_SCRIPT, INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT };
	}

	/**
	 * Captures the creation scripts once, at construction. A subclass override of
	 * getTableCreationScript is therefore called from this constructor, before the subclass's own
	 * field initialisers have run.
	 */
	public TSAssignmentDAO() {
		TABLE_CREATION_SCRIPTS = new String[] { getTableCreationScript(), INDEX_CREATE_SCRIPT,
				ASSIGNMENT_IDX_CREATE_SCRIPT };
		// Resets the per-instance cache so the first getColumnNames call rebuilds it.
		COLUMN_NAMES = null;
	}

	/**
	 * Maps every remaining row of an already decrypting cursor to an assignment. The result is
	 * never null: a null or empty cursor yields an empty list. Because each row goes through
	 * populateAssignment, the database passed in is also used to load that row's resource hours.
	 */
	private List<TSAssignment> populateAssignments(Cursor cursor, SQLiteDatabase database) {
		List<TSAssignment> assignments = new ArrayList<TSAssignment>();
		if (cursor != null && cursor.getCount() > 0) {
			// Pre-sizes the list to the row count so adding each row does not need to grow it.
			assignments = new ArrayList<TSAssignment>(cursor.getCount());

			// A fresh cursor sits before the first row, so moveToNext visits every row exactly
			// once. Callers must not have moved it already.
			while (cursor.moveToNext()) {
				assignments.add(populateAssignment(cursor, database));
			}
		}
		return assignments;
	}

	/**
	 * Inserts a batch of assignments and their resource hours in one transaction on a connection
	 * opened here. It returns true only if create(List, SQLiteDatabase) reports success, and a
	 * null or empty list returns false without touching the database. This differs from
	 * create(List, SQLiteDatabase), which returns true for an empty list.
	 */
	public boolean create(List<TSAssignment> persistableList) {

		boolean creationStatus = false;
		if (persistableList != null && !persistableList.isEmpty()) {
			SQLiteDatabase database = DAOUtil.getDatabase();
			// Non-exclusive mode lets other connections keep reading while the batch is written.
			database.beginTransactionNonExclusive();
			try {
				creationStatus = create(persistableList, database);
				// Marks the transaction for commit only on full success. On any false result,
				// endTransaction in the finally block rolls back every row inserted so far,
				// including resource hours.
				if (creationStatus) {
					database.setTransactionSuccessful();
				}
			} catch (SQLException e) {
				creationStatus = false;
				new StringBuilder().append("Error while storing task.").append(e.getMessage());
			} finally {
				// endTransaction must come before close, so the transaction is finished on the
				// same connection that began it.
				database.endTransaction();
				DAOUtil.close(database);
			}
		}
		return creationStatus;
	}

	/**
	 * Builds the full insert row for one assignment. Columns whose source value is null are mostly
	 * left out, while scalar and text fields are put unconditionally. Dates are stored as text
	 * through Timesheet.sdf, which populateAssignment uses to parse them back. Changes here should
	 * stay in step with populateAssignment and with update, which builds its own value set.
	 */
	protected EncryptedContentValues createContentValues(TSAssignment assignment) {
		EncryptedContentValues values = new EncryptedContentValues();

		// With no local id, _id is left out of the insert and the database decides the value.
		if (assignment.get_ID() != null) {
			values.put(COLUMNS._id.name(), assignment.get_ID());
		}

		// The period id and the assignment id must both be non-null here. If either is null,
		// computing the map id below throws NullPointerException. Example: period 1000 and
		// assignment 25 give map id 1000 * 2^32 + 25.
		values.put(COLUMNS.timesheet_period_id.name(), assignment.getTimesheetPeriodId());
		// the map id holds the timesheet period id in its high 32 bits and the assignment id in
		// its low ones, so no two (period, assignment) pairs share one
		values.put(COLUMNS.timesheet_map_id.name(),
				Long.valueOf((assignment.getTimesheetPeriodId().longValue() << 32) + assignment.getAssignmentId().intValue()));
		// Each date is formatted only when present. An absent date leaves the column NULL, which
		// populateAssignment detects with isNull and skips, so the field stays unset on read.
		if (assignment.getM_startDate() != null) {
			values.put(COLUMNS.m_start_date.name(), Timesheet.sdf.format(assignment.getM_startDate()));
		}
		if (assignment.getM_finishDate() != null) {
			values.put(COLUMNS.m_finish_date.name(), Timesheet.sdf.format(assignment.getM_finishDate()));
		}
		if (assignment.getM_targetStartDate() != null) {
			values.put(COLUMNS.m_target_start_date.name(), Timesheet.sdf.format(assignment.getM_targetStartDate()));
		}
		if (assignment.getM_targetEndDate() != null) {
			values.put(COLUMNS.m_target_end_date.name(), Timesheet.sdf.format(assignment.getM_targetEndDate()));
		}
		if (assignment.getM_remainingEarlyStartDate() != null) {
			values.put(COLUMNS.m_remaining_early_start_date.name(),
					Timesheet.sdf.format(assignment.getM_remainingEarlyStartDate()));
		}
		if (assignment.getM_remainingEarlyFinishDate() != null) {
			values.put(COLUMNS.m_remaining_early_finish_date.name(),
					Timesheet.sdf.format(assignment.getM_remainingEarlyFinishDate()));
		}
		if (assignment.getM_actualStartDate() != null) {
			values.put(COLUMNS.m_actual_start_date.name(), Timesheet.sdf.format(assignment.getM_actualStartDate()));
		}
		if (assignment.getM_actualFinishDate() != null) {
			values.put(COLUMNS.m_actual_finish_date.name(), Timesheet.sdf.format(assignment.getM_actualFinishDate()));
		}
		if (assignment.getPlannedUnits() != null) {
			values.put(COLUMNS.planned_units.name(), Timesheet.sdf.format(assignment.getPlannedUnits()));
		}
		if (assignment.getTotalFloat() != null) {
			values.put(COLUMNS.total_float.name(), Timesheet.sdf.format(assignment.getTotalFloat()));
		}
		// Unlike the dates, these fields are put even when null. On insert, a null here therefore
		// overwrites nothing, but on a re-created row it clears the column.
		values.put(COLUMNS.role_name.name(), assignment.getRoleName());
		values.put(COLUMNS.unread_comments_count.name(), assignment.getUnreadCommentsCount());
		// Enums are stored by their constant name. populateAssignment restores them with valueOf,
		// so renaming an enum constant breaks reading rows written before the rename.
		if (assignment.getAssignmentStatus() != null) {
			values.put(COLUMNS.assignment_status.name(), assignment.getAssignmentStatus().name());
		}
		values.put(COLUMNS.pending_finished.name(), assignment.getPendingFinished());
		if (assignment.getActivityStartDate() != null) {
			values.put(COLUMNS.activity_start_date.name(), Timesheet.sdf.format(assignment.getActivityStartDate()));
		}
		if (assignment.getActivityFinishDate() != null) {
			values.put(COLUMNS.activity_finish_date.name(), Timesheet.sdf.format(assignment.getActivityFinishDate()));
		}
		values.put(COLUMNS.wbs_name.name(), assignment.getWbsName());
		values.put(COLUMNS.hours_per_day.name(), assignment.getHoursPerDay());
		if (assignment.get_status() != null) {
			values.put(COLUMNS._status.name(), assignment.get_status().name());
		}
		if (assignment.getActivityStatus() != null) {
			values.put(COLUMNS.activity_status.name(), assignment.getActivityStatus().name());
		}

		values.put(COLUMNS.remaining_units.name(), assignment.getRemainingUnits());
		values.put(COLUMNS.activity_name.name(), assignment.getActivityName());
		values.put(COLUMNS.project_name.name(), assignment.getProjectName());
		if (assignment.getActualStartDate() != null) {
			values.put(COLUMNS.actual_start_date.name(), Timesheet.sdf.format(assignment.getActualStartDate()));
		}
		if (assignment.getActualFinishDate() != null) {
			values.put(COLUMNS.actual_finish_date.name(), Timesheet.sdf.format(assignment.getActualFinishDate()));
		}
		if (assignment.getRemainingEarlyStartDate() != null) {
			values.put(COLUMNS.remaining_early_start_date.name(),
					Timesheet.sdf.format(assignment.getRemainingEarlyStartDate()));
		}
		if (assignment.getRemainingEarlyFinishDate() != null) {
			values.put(COLUMNS.remaining_early_finish_date.name(),
					Timesheet.sdf.format(assignment.getRemainingEarlyFinishDate()));
		}
		if (assignment.getStartDate() != null) {
			values.put(COLUMNS.start_date.name(), Timesheet.sdf.format(assignment.getStartDate()));
		}
		if (assignment.getFinishDate() != null) {
			values.put(COLUMNS.finish_date.name(), Timesheet.sdf.format(assignment.getFinishDate()));
		}

		// Flags and numbers are put as they are. populateAssignment reads the boolean columns back
		// as integers and treats any value above 0 as true.
		values.put(COLUMNS.pending_remaining_units.name(), assignment.getPendingRemainingUnits());
		values.put(COLUMNS.is_primary_resource.name(), assignment.getIsPrimaryResource());
		values.put(COLUMNS.cost_account.name(), assignment.getCostAccount());
		values.put(COLUMNS.activity_code.name(), assignment.getActivityCode());
		if (assignment.getTargetEndDate() != null) {
			values.put(COLUMNS.target_end_date.name(), Timesheet.sdf.format(assignment.getTargetEndDate()));
		}
		if (assignment.getTargetStartDate() != null) {
			values.put(COLUMNS.target_start_date.name(), Timesheet.sdf.format(assignment.getTargetStartDate()));
		}
		if (assignment.getActivityActualStartDate() != null) {
			values.put(COLUMNS.activity_actual_start_date.name(),
					Timesheet.sdf.format(assignment.getActivityActualStartDate()));
		}
		if (assignment.getActivityActualFinishDate() != null) {
			values.put(COLUMNS.activity_actual_finish_date.name(),
					Timesheet.sdf.format(assignment.getActivityActualFinishDate()));
		}
		if (assignment.getActivityExpectedFinishDate() != null) {
			values.put(COLUMNS.activity_expected_finish_date.name(),
					Timesheet.sdf.format(assignment.getActivityExpectedFinishDate()));
		}
		if (assignment.getActivitySuspendDate() != null) {
			values.put(COLUMNS.activity_suspend_date.name(), Timesheet.sdf.format(assignment.getActivitySuspendDate()));
		}
		if (assignment.getActivityResumeDate() != null) {
			values.put(COLUMNS.activity_resume_date.name(), Timesheet.sdf.format(assignment.getActivityResumeDate()));
		}
		values.put(COLUMNS.pending_complete_pct.name(), assignment.getPendingCompletePct());
		values.put(COLUMNS.activity_planned_duration.name(), assignment.getActivityPlannedDuration());
		if (assignment.getActivityReviewStatus() != null) {
			values.put(COLUMNS.activity_review_status.name(), assignment.getActivityReviewStatus().name());
		}
		values.put(COLUMNS.activity_finish_status.name(), assignment.getActivityFinishStatus());
		values.put(COLUMNS.activity_start_status.name(), assignment.getActivityStartStatus());
		values.put(COLUMNS.project_code.name(), assignment.getProjectCode());
		// The activity id is widened to Long for storage. populateAssignment reads it back with
		// getInt, so it must fit in an int to round-trip.
		values.put(COLUMNS.activity_id.name(), Long.valueOf(assignment.getActivityId()));
		values.put(COLUMNS.project_id.name(), assignment.getProjectId());
		values.put(COLUMNS.resource_id.name(), assignment.getResourceId());
		values.put(COLUMNS.assignment_id.name(), assignment.getAssignmentId());
		values.put(COLUMNS.wbs_id.name(), assignment.getWbsId());
		return values;
	}

	/**
	 * Empties the whole table on a connection opened and closed here, passing on any SQLException.
	 * Resource hours rows are not touched.
	 */
	public void delete() {
		// The connection is opened here and always closed in the finally block, whether
		// delete(database) returns or throws.
		SQLiteDatabase database = DAOUtil.getDatabase();
		try {
			delete(database);
		} catch (SQLException e) {
			// Rethrows unchanged. The catch exists only alongside the finally block that closes
			// the connection, so callers still see the SQLException.
			throw e;
		} finally {
			DAOUtil.close(database);
		}
	}

	/**
	 * Hook for the factory that supplies sibling DAOs. Overriding it redirects
	 * getTSResourceHoursDAO.
	 */
	protected ApplicationFactory getApplicationFactory() {
		return TeamMemberApplication.getAppFactory();
	}

	/**
	 * Builds the projection once per instance from COLUMNS.values(). Position i holds the name of
	 * the constant with ordinal i, so index() is a valid cursor column for every query that passes
	 * this array.
	 */
	protected String[] getColumnNames() {
		if (COLUMN_NAMES == null) {
			COLUMN_NAMES = new String[COLUMNS.values().length];
			for (int i = 0; i < COLUMNS.values().length; i++) {
				COLUMN_NAMES[i] = COLUMNS.values()[i].name();
			}
		}
		return COLUMN_NAMES;
	}

	/**
	 * Returns the array captured by the constructor: the table script first, then the _id index,
	 * then the project_id index.
	 */
	@Override
	public String[] getCreateScripts() {
		return TABLE_CREATION_SCRIPTS;
	}

	/**
	 * Returns the shared static drop list, whose order is fixed in the static block.
	 */
	@Override
	public String[] getDeleteScripts() {
		return TABLE_DELETION_SCRIPTS;
	}

	/**
	 * Looked up through the factory on every call, not cached. populateAssignment, create(List,
	 * SQLiteDatabase) and delete(Long, SQLiteDatabase) each call it once per assignment or row.
	 */
	protected TSResourceHoursDAO getTSResourceHoursDAO() {
		return getApplicationFactory().getTSResourceHoursDAO();
	}

	/**
	 * Overridable source of the create statement. It is read only once per instance, in the
	 * constructor.
	 */
	protected String getTableCreationScript() {
		return TABLE_CREATE_SCRIPT;
	}

	/**
	 * Factory hook used by populateAssignment, so a subclass can return a subtype of TSAssignment
	 * filled by the same mapping.
	 */
	protected TSAssignment getTaskInstance() {
		return new TSAssignment();
	}

	/**
	 * Turns the cursor's current row into an assignment and then loads its resource hours by map
	 * id on the same database. Positions come from index(), so the cursor must have been queried
	 * with getColumnNames(). Dates that fail to parse become null instead of failing the row.
	 * Stored enum names go through valueOf, which throws IllegalArgumentException for an unknown
	 * name, and that ends the whole read.
	 */
	protected TSAssignment populateAssignment(Cursor cursor, SQLiteDatabase database) {
		TSAssignment assignment = getTaskInstance();

		// These three are read without a null check, so a NULL in the map id column, which has no
		// not-null constraint, comes back as whatever getLong returns for NULL.
		assignment.set_ID(cursor.getLong(COLUMNS._id.index()));
		assignment.setTimesheetPeriodId(cursor.getLong(COLUMNS.timesheet_period_id.index()));
		assignment.setTimesheetMapId(cursor.getLong(COLUMNS.timesheet_map_id.index()));
		// Every date follows the same pattern: NULL leaves the field untouched, valid text is
		// parsed with Timesheet.sdf, and unparsable text sets the field to null.
		if (!cursor.isNull(COLUMNS.m_start_date.index())) {
			try {
				assignment.setM_startDate(Timesheet.sdf.parse(cursor.getString(COLUMNS.m_start_date.index())));
			} catch (ParseException e) {
				assignment.setM_startDate(null);
			}
		}
		if (!cursor.isNull(COLUMNS.m_finish_date.index())) {
			try {
				assignment.setM_finishDate(Timesheet.sdf.parse(cursor.getString(COLUMNS.m_finish_date.index())));
			} catch (ParseException e) {
				assignment.setM_finishDate(null);
			}
		}
		if (!cursor.isNull(COLUMNS.m_target_start_date.index())) {
			try {
				assignment.setM_targetStartDate(
						Timesheet.sdf.parse(cursor.getString(COLUMNS.m_target_start_date.index())));
			} catch (ParseException e) {
				assignment.setM_targetStartDate(null);
			}
		}
		if (!cursor.isNull(COLUMNS.m_target_end_date.index())) {
			try {
				assignment
						.setM_targetEndDate(Timesheet.sdf.parse(cursor.getString(COLUMNS.m_target_end_date.index())));
			} catch (ParseException e) {
				assignment.setM_targetEndDate(null);
			}
		}
		if (!cursor.isNull(COLUMNS.m_remaining_early_start_date.index())) {
			try {
				assignment.setM_remainingEarlyStartDate(
						Timesheet.sdf.parse(cursor.getString(COLUMNS.m_remaining_early_start_date.index())));
			} catch (ParseException e) {
				assignment.setM_remainingEarlyStartDate(null);
			}
		}
		if (!cursor.isNull(COLUMNS.m_remaining_early_finish_date.index())) {
			try {
				assignment.setM_remainingEarlyFinishDate(
						Timesheet.sdf.parse(cursor.getString(COLUMNS.m_remaining_early_finish_date.index())));
			} catch (ParseException e) {
				assignment.setM_remainingEarlyFinishDate(null);
			}
		}
		if (!cursor.isNull(COLUMNS.m_actual_start_date.index())) {
			try {
				assignment.setM_actualStartDate(
						Timesheet.sdf.parse(cursor.getString(COLUMNS.m_actual_start_date.index())));
			} catch (ParseException e) {
				assignment.setM_actualStartDate(null);
			}
		}
		if (!cursor.isNull(COLUMNS.m_actual_finish_date.index())) {
			try {
				assignment.setM_actualFinishDate(
						Timesheet.sdf.parse(cursor.getString(COLUMNS.m_actual_finish_date.index())));
			} catch (ParseException e) {
				assignment.setM_actualFinishDate(null);
			}
		}
		assignment.setRoleName(cursor.getString(COLUMNS.role_name.index()));
		assignment.setUnreadCommentsCount(cursor.getInt(COLUMNS.unread_comments_count.index()));
		// A NULL status column leaves the field unset. Any other value must be an exact constant
		// name of AssignmentStatusEnum.
		if (!cursor.isNull(COLUMNS.assignment_status.index())) {
			assignment.setAssignmentStatus(TSAssignment.AssignmentStatusEnum
					.valueOf(cursor.getString(COLUMNS.assignment_status.index())));
		}
		// Booleans are stored as integers, so only a value greater than 0 means true. For example,
		// 1 gives true, and 0 or NULL read as 0 give false.
		assignment.setPendingFinished(cursor.getInt(COLUMNS.pending_finished.index()) > 0 ? true : false);
		if (!cursor.isNull(COLUMNS.activity_start_date.index())) {
			try {
				assignment.setActivityStartDate(
						Timesheet.sdf.parse(cursor.getString(COLUMNS.activity_start_date.index())));
			} catch (ParseException e) {
				assignment.setActivityStartDate(null);
			}
		}
		if (!cursor.isNull(COLUMNS.activity_finish_date.index())) {
			try {
				assignment.setActivityFinishDate(
						Timesheet.sdf.parse(cursor.getString(COLUMNS.activity_finish_date.index())));
			} catch (ParseException e) {
				assignment.setActivityFinishDate(null);
			}
		}
		assignment.setWbsName(cursor.getString(COLUMNS.wbs_name.index()));
		// Numeric columns are read without isNull checks, so a NULL here is not distinguished from
		// a stored number.
		assignment.setHoursPerDay(cursor.getDouble(COLUMNS.hours_per_day.index()));
		if (!cursor.isNull(COLUMNS._status.index())) {
			assignment.set_status(TSAssignment.RowStatus.valueOf(cursor.getString(COLUMNS._status.index())));
		}
		if (!cursor.isNull(COLUMNS.activity_status.index())) {
			assignment.setActivityStatus(
					ActivityStatusEnum.valueOf(cursor.getString(COLUMNS.activity_status.index())));
		}

		assignment.setRemainingUnits(cursor.getDouble(COLUMNS.remaining_units.index()));
		assignment.setActivityName(cursor.getString(COLUMNS.activity_name.index()));
		assignment.setProjectName(cursor.getString(COLUMNS.project_name.index()));
		if (!cursor.isNull(COLUMNS.actual_start_date.index())) {
			try {
				assignment.setActualStartDate(
						Timesheet.sdf.parse(cursor.getString(COLUMNS.actual_start_date.index())));
			} catch (ParseException e) {
				assignment.setActualStartDate(null);
			}
		}
		if (!cursor.isNull(COLUMNS.actual_finish_date.index())) {
			try {
				assignment.setActualFinishDate(
						Timesheet.sdf.parse(cursor.getString(COLUMNS.actual_finish_date.index())));
			} catch (ParseException e) {
				assignment.setActualFinishDate(null);
			}
		}
		if (!cursor.isNull(COLUMNS.remaining_early_start_date.index())) {
			try {
				assignment.setRemainingEarlyStartDate(
						Timesheet.sdf.parse(cursor.getString(COLUMNS.remaining_early_start_date.index())));
			} catch (ParseException e) {
				assignment.setRemainingEarlyStartDate(null);
			}
		}
		if (!cursor.isNull(COLUMNS.remaining_early_finish_date.index())) {
			try {
				assignment.setRemainingEarlyFinishDate(
						Timesheet.sdf.parse(cursor.getString(COLUMNS.remaining_early_finish_date.index())));
			} catch (ParseException e) {
				assignment.setRemainingEarlyFinishDate(null);
			}
		}
		if (!cursor.isNull(COLUMNS.finish_date.index())) {
			try {
				assignment.setFinishDate(Timesheet.sdf.parse(cursor.getString(COLUMNS.finish_date.index())));
			} catch (ParseException e) {
				assignment.setFinishDate(null);
			}
		}
		if (!cursor.isNull(COLUMNS.start_date.index())) {
			try {
				assignment.setStartDate(Timesheet.sdf.parse(cursor.getString(COLUMNS.start_date.index())));
			} catch (ParseException e) {
				assignment.setStartDate(null);
			}
		}
		assignment.setPendingRemainingUnits(cursor.getDouble(COLUMNS.pending_remaining_units.index()));
		assignment.setIsPrimaryResource((cursor.getInt(COLUMNS.is_primary_resource.index()) > 0) ? true : false);
		assignment.setCostAccount(cursor.getString(COLUMNS.cost_account.index()));
		assignment.setActivityCode(cursor.getString(COLUMNS.activity_code.index()));
		if (!cursor.isNull(COLUMNS.target_end_date.index())) {
			try {
				assignment.setTargetEndDate(Timesheet.sdf.parse(cursor.getString(COLUMNS.target_end_date.index())));
			} catch (ParseException e) {
				assignment.setTargetEndDate(null);
			}
		}
		if (!cursor.isNull(COLUMNS.target_start_date.index())) {
			try {
				assignment.setTargetStartDate(
						Timesheet.sdf.parse(cursor.getString(COLUMNS.target_start_date.index())));
			} catch (ParseException e) {
				assignment.setTargetStartDate(null);
			}
		}
		if (!cursor.isNull(COLUMNS.activity_actual_start_date.index())) {
			try {
				assignment.setActivityActualStartDate(
						Timesheet.sdf.parse(cursor.getString(COLUMNS.activity_actual_start_date.index())));
			} catch (ParseException e) {
				assignment.setActivityActualStartDate(null);
			}
		}
		if (!cursor.isNull(COLUMNS.activity_actual_finish_date.index())) {
			try {
				assignment.setActivityActualFinishDate(
						Timesheet.sdf.parse(cursor.getString(COLUMNS.activity_actual_finish_date.index())));
			} catch (ParseException e) {
				assignment.setActivityActualFinishDate(null);
			}
		}
		if (!cursor.isNull(COLUMNS.activity_expected_finish_date.index())) {
			try {
				assignment.setActivityExpectedFinishDate(
						Timesheet.sdf.parse(cursor.getString(COLUMNS.activity_expected_finish_date.index())));
			} catch (ParseException e) {
				assignment.setActivityExpectedFinishDate(null);
			}
		}
		if (!cursor.isNull(COLUMNS.activity_suspend_date.index())) {
			try {
				assignment.setActivitySuspendDate(
						Timesheet.sdf.parse(cursor.getString(COLUMNS.activity_suspend_date.index())));
			} catch (ParseException e) {
				assignment.setActivitySuspendDate(null);
			}
		}
		if (!cursor.isNull(COLUMNS.activity_resume_date.index())) {
			try {
				assignment.setActivityResumeDate(
						Timesheet.sdf.parse(cursor.getString(COLUMNS.activity_resume_date.index())));
			} catch (ParseException e) {
				assignment.setActivityResumeDate(null);
			}
		}
		assignment.setPendingCompletePct(cursor.getDouble(COLUMNS.pending_complete_pct.index()));
		assignment.setActivityPlannedDuration(cursor.getDouble(COLUMNS.activity_planned_duration.index()));
		if (!cursor.isNull(COLUMNS.activity_review_status.index())) {
			assignment.setActivityReviewStatus(TSAssignment.ReviewStatusEnum
					.valueOf(cursor.getString(COLUMNS.activity_review_status.index())));
		}
		assignment.setActivityFinishStatus((cursor.getInt(COLUMNS.activity_finish_status.index()) > 0) ? true : false);
		assignment.setActivityStartStatus((cursor.getInt(COLUMNS.activity_start_status.index()) > 0) ? true : false);
		assignment.setProjectCode(cursor.getString(COLUMNS.project_code.index()));
		// The ids are read with getInt, so values that need more than 32 bits would not come back
		// intact.
		assignment.setActivityId(cursor.getInt(COLUMNS.activity_id.index()));
		assignment.setProjectId(cursor.getString(COLUMNS.project_id.index()));
		assignment.setResourceId(cursor.getInt(COLUMNS.resource_id.index()));
		assignment.setAssignmentId(cursor.getInt(COLUMNS.assignment_id.index()));
		assignment.setWbsId(cursor.getInt(COLUMNS.wbs_id.index()));
		// Runs a nested query for each row while the outer cursor is still open on the same
		// database. Each assignment therefore costs one extra resource-hours read, keyed by the
		// map id just set.
		assignment.setTsResourceHours(getTSResourceHoursDAO().read(assignment.getTimesheetMapId(), database));
		return assignment;
	}

	/**
	 * Loads every assignment of one timesheet period on the caller's connection, which stays open;
	 * only the cursor is closed here. A null period id returns an empty list without querying. A
	 * SQLException during the query or the mapping also yields an empty list, because assignments
	 * is replaced only after populateAssignments finishes.
	 */
	public List<TSAssignment> read(Long timesheetId, SQLiteDatabase database) {
		Cursor cursor = null;
		List<TSAssignment> assignments = new ArrayList<TSAssignment>();
		// Fails fast before any query: a null connection is reported as a SQLException, not as a
		// NullPointerException.
		if (database == null) {
			throw new SQLException("Null SQLiteDatabase reference passed");
		}
		if (timesheetId != null) {
			try {
				// Projects getColumnNames(), so each COLUMNS.index() lines up with the cursor
				// position that populateAssignment reads.
				cursor = database.query(TABLE_NAME, getColumnNames(), TMSHT_PERIOD_WHERE_CLAUSE,
						new String[] { String.valueOf(timesheetId) }, null, null, null);
				if (cursor != null) {
					// Rows are read through the decrypting wrapper. The raw cursor is replaced by
					// it, and closing the wrapper in the finally block is the only close.
					cursor = new DataDecryptingCursor(cursor);
					assignments = populateAssignments(cursor, database);
				}
			} catch (DataDecryptionFailedException e) {
				throw e;
			} catch (SQLException e) {
				new StringBuilder().append("Error while loading assignments for timesheet ")
						.append(timesheetId);
			} finally {
				DAOUtil.close(cursor);
			}
		}
		return assignments;
	}

	/**
	 * Partially updates the one row whose map id equals the assignment's current map id. It sets
	 * only the fields that are non-null, so null fields keep their stored values. activity_id,
	 * project_id, resource_id, assignment_id and wbs_id are never written here. It opens and
	 * closes its own connection, runs no transaction, and returns true only when exactly one row
	 * changed.
	 */
	public boolean update(TSAssignment assignment) {
		boolean updateSuccess = false;
		SQLiteDatabase database = DAOUtil.getDatabase();
		// Unlike createContentValues, each nullable field is checked here, so a sparse assignment
		// only overwrites what it carries.
		EncryptedContentValues values = new EncryptedContentValues();

		if (assignment.get_ID() != null) {
			values.put(COLUMNS._id.name(), assignment.get_ID());
		}

		if (assignment.getTimesheetPeriodId() != null) {
			values.put(COLUMNS.timesheet_period_id.name(), assignment.getTimesheetPeriodId());
		}
		// The map id is recomputed only when both source ids are present, the same way as on
		// insert.
		if (assignment.getTimesheetPeriodId() != null && assignment.getAssignmentId() != null) {
			// The new map id can differ from the one in the where clause when the period or
			// assignment id changed. The row is found by the old id and then rewritten to the new
			// one.
			values.put(COLUMNS.timesheet_map_id.name(),
					Long.valueOf(
							(assignment.getTimesheetPeriodId().longValue() << 32) + assignment.getAssignmentId().intValue()));
		}
		if (assignment.getM_startDate() != null) {
			values.put(COLUMNS.m_start_date.name(), Timesheet.sdf.format(assignment.getM_startDate()));
		}
		if (assignment.getM_finishDate() != null) {
			values.put(COLUMNS.m_finish_date.name(), Timesheet.sdf.format(assignment.getM_finishDate()));
		}
		if (assignment.getM_targetStartDate() != null) {
			values.put(COLUMNS.m_target_start_date.name(), Timesheet.sdf.format(assignment.getM_targetStartDate()));
		}
		if (assignment.getM_targetEndDate() != null) {
			values.put(COLUMNS.m_target_end_date.name(), Timesheet.sdf.format(assignment.getM_targetEndDate()));
		}
		if (assignment.getM_remainingEarlyStartDate() != null) {
			values.put(COLUMNS.m_remaining_early_start_date.name(),
					Timesheet.sdf.format(assignment.getM_remainingEarlyStartDate()));
		}
		if (assignment.getM_remainingEarlyFinishDate() != null) {
			values.put(COLUMNS.m_remaining_early_finish_date.name(),
					Timesheet.sdf.format(assignment.getM_remainingEarlyFinishDate()));
		}
		if (assignment.getM_actualStartDate() != null) {
			values.put(COLUMNS.m_actual_start_date.name(), Timesheet.sdf.format(assignment.getM_actualStartDate()));
		}
		if (assignment.getM_actualFinishDate() != null) {
			values.put(COLUMNS.m_actual_finish_date.name(), Timesheet.sdf.format(assignment.getM_actualFinishDate()));
		}
		if (assignment.getPlannedUnits() != null) {
			values.put(COLUMNS.planned_units.name(), Timesheet.sdf.format(assignment.getPlannedUnits()));
		}
		if (assignment.getTotalFloat() != null) {
			values.put(COLUMNS.total_float.name(), Timesheet.sdf.format(assignment.getTotalFloat()));
		}
		if (assignment.getRoleName() != null) {
			values.put(COLUMNS.role_name.name(), assignment.getRoleName());
		}
		// This count is put without a null check, unlike its neighbours, so it is always part of
		// the update.
		values.put(COLUMNS.unread_comments_count.name(), assignment.getUnreadCommentsCount());
		if (assignment.getAssignmentStatus() != null) {
			values.put(COLUMNS.assignment_status.name(), assignment.getAssignmentStatus().name());
		}
		if (assignment.getPendingFinished() != null) {
			values.put(COLUMNS.pending_finished.name(), assignment.getPendingFinished());
		}
		if (assignment.getActivityStartDate() != null) {
			values.put(COLUMNS.activity_start_date.name(), Timesheet.sdf.format(assignment.getActivityStartDate()));
		}
		if (assignment.getActivityFinishDate() != null) {
			values.put(COLUMNS.activity_finish_date.name(), Timesheet.sdf.format(assignment.getActivityFinishDate()));
		}
		if (assignment.getWbsName() != null) {
			values.put(COLUMNS.wbs_name.name(), assignment.getWbsName());
		}
		if (assignment.getHoursPerDay() != null) {
			values.put(COLUMNS.hours_per_day.name(), assignment.getHoursPerDay());
		}
		if (assignment.get_status() != null) {
			values.put(COLUMNS._status.name(), assignment.get_status().name());
		}
		if (assignment.getActivityStatus() != null) {
			values.put(COLUMNS.activity_status.name(), assignment.getActivityStatus().name());
		}
		if (assignment.getRemainingUnits() != null) {
			values.put(COLUMNS.remaining_units.name(), assignment.getRemainingUnits());
		}
		if (assignment.getActivityName() != null) {
			values.put(COLUMNS.activity_name.name(), assignment.getActivityName());
		}
		if (assignment.getProjectName() != null) {
			values.put(COLUMNS.project_name.name(), assignment.getProjectName());
		}
		if (assignment.getActualStartDate() != null) {
			values.put(COLUMNS.actual_start_date.name(), Timesheet.sdf.format(assignment.getActualStartDate()));
		}
		if (assignment.getActualFinishDate() != null) {
			values.put(COLUMNS.actual_finish_date.name(), Timesheet.sdf.format(assignment.getActualFinishDate()));
		}
		if (assignment.getRemainingEarlyStartDate() != null) {
			values.put(COLUMNS.remaining_early_start_date.name(),
					Timesheet.sdf.format(assignment.getRemainingEarlyStartDate()));
		}
		if (assignment.getRemainingEarlyFinishDate() != null) {
			values.put(COLUMNS.remaining_early_finish_date.name(),
					Timesheet.sdf.format(assignment.getRemainingEarlyFinishDate()));
		}
		if (assignment.getStartDate() != null) {
			values.put(COLUMNS.start_date.name(), Timesheet.sdf.format(assignment.getStartDate()));
		}
		if (assignment.getFinishDate() != null) {
			values.put(COLUMNS.finish_date.name(), Timesheet.sdf.format(assignment.getFinishDate()));
		}
		if (assignment.getPendingRemainingUnits() != null) {
			values.put(COLUMNS.pending_remaining_units.name(), assignment.getPendingRemainingUnits());
		}
		if (assignment.getIsPrimaryResource() != null) {
			values.put(COLUMNS.is_primary_resource.name(), assignment.getIsPrimaryResource());
		}
		if (assignment.getCostAccount() != null) {
			values.put(COLUMNS.cost_account.name(), assignment.getCostAccount());
		}
		if (assignment.getActivityCode() != null) {
			values.put(COLUMNS.activity_code.name(), assignment.getActivityCode());
		}
		if (assignment.getTargetEndDate() != null) {
			values.put(COLUMNS.target_end_date.name(), Timesheet.sdf.format(assignment.getTargetEndDate()));
		}
		if (assignment.getTargetStartDate() != null) {
			values.put(COLUMNS.target_start_date.name(), Timesheet.sdf.format(assignment.getTargetStartDate()));
		}
		if (assignment.getActivityActualStartDate() != null) {
			values.put(COLUMNS.activity_actual_start_date.name(),
					Timesheet.sdf.format(assignment.getActivityActualStartDate()));
		}
		if (assignment.getActivityActualFinishDate() != null) {
			values.put(COLUMNS.activity_actual_finish_date.name(),
					Timesheet.sdf.format(assignment.getActivityActualFinishDate()));
		}
		if (assignment.getActivityExpectedFinishDate() != null) {
			values.put(COLUMNS.activity_expected_finish_date.name(),
					Timesheet.sdf.format(assignment.getActivityExpectedFinishDate()));
		}
		if (assignment.getActivitySuspendDate() != null) {
			values.put(COLUMNS.activity_suspend_date.name(),
					Timesheet.sdf.format(assignment.getActivitySuspendDate()));
		}
		if (assignment.getActivityResumeDate() != null) {
			values.put(COLUMNS.activity_resume_date.name(), Timesheet.sdf.format(assignment.getActivityResumeDate()));
		}
		if (assignment.getPendingCompletePct() != null) {
			values.put(COLUMNS.pending_complete_pct.name(), assignment.getPendingCompletePct());
		}
		if (assignment.getActivityPlannedDuration() != null) {
			values.put(COLUMNS.activity_planned_duration.name(), assignment.getActivityPlannedDuration());
		}
		if (assignment.getActivityReviewStatus() != null) {
			values.put(COLUMNS.activity_review_status.name(), assignment.getActivityReviewStatus().name());
		}
		if (assignment.getActivityFinishStatus() != null) {
			values.put(COLUMNS.activity_finish_status.name(), assignment.getActivityFinishStatus());
		}
		if (assignment.getActivityStartStatus() != null) {
			values.put(COLUMNS.activity_start_status.name(), assignment.getActivityStartStatus());
		}
		if (assignment.getProjectCode() != null) {
			values.put(COLUMNS.project_code.name(), assignment.getProjectCode());
		}
		try {
			// The row is matched by getTimesheetMapId(), not by the value recomputed above.
			// CONFLICT_IGNORE makes a constraint clash skip the row rather than throw, which shows
			// up as a row count of 0.
			int rowCount = database.updateWithOnConflict(TABLE_NAME, values.getContentValues(), TMSHT_MAP_WHERE_CLAUSE,
					new String[] { String.valueOf(assignment.getTimesheetMapId()) },
					SQLiteDatabase.CONFLICT_IGNORE);
			// Zero rows, when no match or a conflict was ignored, and more than one row, when
			// duplicate map ids exist, both count as failure.
			if (rowCount == 1) {
				updateSuccess = true;
			} else {
				new StringBuilder().append("Error while updating TS Assignment ").append(assignment);
			}
		} catch (SQLException e) {
			new StringBuilder().append("Error while updating TS Assignment ").append(assignment);
		} finally {
			DAOUtil.close(database);
		}
		return updateSuccess;
	}

	/**
	 * Updates when the assignment already has a map id and inserts otherwise, on a connection the
	 * called method opens itself. The result of either call is discarded, so the caller cannot
	 * tell whether the write succeeded. The insert path does not store resource hours.
	 */
	public void updateAssignment(TSAssignment assignment) {
		if (assignment.getTimesheetMapId() != null) {
			update(assignment);
		} else {
			// Fills in the map id for the caller's object before inserting. For example, period 7
			// and assignment 3 give 7 * 4294967296 + 3 = 30064771075. If either id is null, the
			// map id stays null and createContentValues then throws while computing its own copy.
			if (assignment.getTimesheetPeriodId() != null && assignment.getAssignmentId() != null) {
				assignment.setTimesheetMapId(
						Long.valueOf(
								(assignment.getTimesheetPeriodId().longValue() << 32) + assignment.getAssignmentId().intValue()));
			}
			create(assignment);
		}
	}

	/**
	 * Removes every row of the table on the caller's connection, which stays open. The row count
	 * is only used for the debug message, and any SQLException propagates.
	 */
	public void delete(SQLiteDatabase database) {
		int rowCount = database.delete(TABLE_NAME, null, null);

		if (TeamMemberApplication.isDebugEnabled()) {
			new StringBuilder().append(rowCount).append(" rows deleted from table ").append(TABLE_NAME);
		}
	}

	/**
	 * Inserts each assignment, then its resource hours, on the caller's connection, and leaves
	 * committing or rolling back to the caller. It returns true for a null or empty list. It stops
	 * after the first assignment whose insert fails, but that assignment's resource hours have
	 * already been attempted by then.
	 */
	public boolean create(List<TSAssignment> assignments, SQLiteDatabase database) {
		if (database == null) {
			throw new SQLException("Null SQLiteDatabase reference passed");
		}

		boolean assignmentCreationSuccess = true;
		boolean resourceHoursCreationSuccess = true;
		if (assignments != null && !assignments.isEmpty()) {
			for (TSAssignment assignment : assignments) {
				// Each insert uses CONFLICT_ABORT, so a failure undoes only that statement and the
				// loop decides what happens next.
				assignmentCreationSuccess = create(assignment, database);
				// Resource hours are inserted only when the assignment carries at least one. A
				// null or empty list is skipped and leaves the previous result in place.
				if (assignment.getTsResourceHours() != null && !assignment.getTsResourceHours().isEmpty()) {
					resourceHoursCreationSuccess = getTSResourceHoursDAO().create(assignment.getTsResourceHours(),
							database);
				}

				// Checked after the resource-hours insert, so the batch stops only once the
				// failing assignment has been fully handled.
				if (!assignmentCreationSuccess) {
					break;
				}
			}

			// The result also depends on the last resource-hours insert performed.
			// resourceHoursCreationSuccess starts true, so a list in which no assignment carries
			// resource hours depends only on the assignment inserts.
			if (!assignmentCreationSuccess || !resourceHoursCreationSuccess) {
				assignmentCreationSuccess = false;
			}
		}
		return assignmentCreationSuccess;
	}

	/**
	 * Deletes one period's assignments and their resource hours on the caller's connection. It
	 * opens no transaction of its own, so partial work stays unless the caller's transaction rolls
	 * back. Resource hours go first because their map ids can only be read from assignment rows
	 * that still exist. A failed lookup query is rethrown, and no assignment rows are deleted.
	 */
	public void delete(Long timesheetId, SQLiteDatabase database) {
		Cursor cursor = null;
		try {
			cursor = database.query(TABLE_NAME, getColumnNames(), TMSHT_PERIOD_WHERE_CLAUSE,
					new String[] { String.valueOf(timesheetId) }, null, null, null);
			// An empty result skips the resource-hours pass and goes straight to deleting, which
			// then removes nothing.
			if (cursor != null && cursor.getCount() > 0) {
				cursor = new DataDecryptingCursor(cursor);
				while (cursor.moveToNext()) {
					// Resource hours are deleted by map id, once for each assignment row of the
					// period. The id is read at its ordinal because the query projects
					// getColumnNames().
					getTSResourceHoursDAO().delete(Long.valueOf(cursor.getLong(COLUMNS.timesheet_map_id.index())),
							database);
				}
			}
		} catch (DataDecryptionFailedException e) {
			throw e;
		} catch (SQLException e) {
			new StringBuilder()
					.append("Error while fetching timesheet map ids for timesheet ")
					.append(timesheetId);
			// Rethrown after the cursor is closed in the finally block. The assignment delete
			// below is skipped, while any resource hours already deleted in this call stay
			// deleted.
			throw e;
		} finally {
			DAOUtil.close(cursor);
		}
		// Runs only after the cursor is closed, and removes the period's rows with the same clause
		// and argument the lookup used.
		int assignmentsDeleted = database.delete(TABLE_NAME, TMSHT_PERIOD_WHERE_CLAUSE,
				new String[] { String.valueOf(timesheetId) });
		if (TeamMemberApplication.isDebugEnabled()) {
			new StringBuilder().append(assignmentsDeleted).append(" assignments deleted");
		}
	}

	/**
	 * Inserts one assignment row on the caller's connection without touching its resource hours. A
	 * null assignment returns false. A SQLException, or a -1 row id, also returns false. A
	 * NullPointerException from createContentValues, raised when the period id or assignment id is
	 * null, is not caught and propagates.
	 */
	public boolean create(TSAssignment assignment, SQLiteDatabase database) {
		if (database == null) {
			throw new SQLException("Null SQLiteDatabase reference passed");
		}

		boolean assignmentCreationSuccess = false;
		long rowId = -1L;
		if (assignment == null) {
			assignmentCreationSuccess = false;
		} else {
			// Built outside the try block, so errors in building the values skip the SQLException
			// handling and reach the caller directly.
			EncryptedContentValues values = createContentValues(assignment);

			try {
				// CONFLICT_ABORT undoes only this statement on a constraint violation and keeps the
				// open transaction, so the batch create still decides whether to commit. A failed
				// insert returns -1.
				rowId = database.insertWithOnConflict(TABLE_NAME, null, values.getContentValues(),
						SQLiteDatabase.CONFLICT_ABORT);

				if (rowId > -1) {
					assignmentCreationSuccess = true;
				} else {
					new StringBuilder().append("Error while storing Task ")
							.append(assignment.getActivityName()).append(" : ")
							.append(assignment.getActivityId());
				}
			} catch (SQLException e) {
				new StringBuilder().append("Error while storing Task ")
						.append(assignment.getActivityName()).append(" : ")
						.append(assignment.getActivityId());
			}
		}
		return assignmentCreationSuccess;
	}

	/**
	 * Single-row insert on its own connection, opened here and closed in the finally block. There
	 * is no transaction, and the assignment's resource hours are not stored.
	 */
	public boolean create(TSAssignment assignment) {

		boolean taskCreationSuccess = false;
		if (assignment == null) {
			taskCreationSuccess = false;
		} else {
			SQLiteDatabase database = DAOUtil.getDatabase();
			try {
				taskCreationSuccess = create(assignment, database);

			} finally {
				DAOUtil.close(database);
			}
		}
		return taskCreationSuccess;
	}

	/**
	 * Column catalogue. Each constant supplies the name, type and constraint text spliced into the
	 * create script, and its ordinal is its cursor position in queries that project
	 * getColumnNames(). Reordering constants is safe for reads, because the projection follows the
	 * same order. Adding one requires matching changes to the create script, both value builders
	 * and populateAssignment.
	 */
	protected enum COLUMNS implements Column {
		_id(" INTEGER ", " not null "), timesheet_period_id(" INTEGER ",
				" not null "), timesheet_map_id(" INTEGER ", "  "), m_start_date(" TEXT ", "  "), m_finish_date(" TEXT ",
						"  "), m_target_start_date(" TEXT ",
								""), m_target_end_date(" TEXT ", ""), m_remaining_early_start_date(" TEXT ",
										"  "), m_remaining_early_finish_date(" TEXT ",
												"  "), m_actual_start_date(" TEXT ",
														"  "), m_actual_finish_date(" TEXT ", "  "), role_name(" TEXT",
																"  "), unread_comments_count(" INTEGER ",
																		"  "), pending_finished(" BOOLEAN ",
																				"  "), activity_start_date(" TEXT ",
																						"  "), activity_finish_date(
																								" TEXT ",
																								"  "), wbs_name(
																										" TEXT ",
																										"  "), hours_per_day(
																												" REAL ",
																												"  "), _status(
																														" TEXT ",
																														"  "), activity_status(
																																" TEXT ",
																																"  "), assignment_status(
																																		" TEXT ",
																																		"  "), remaining_units(
																																				" REAL ",
																																				"  "), activity_name(
																																						" TEXT ",
																																						"  "), project_name(
																																								" TEXT ",
																																								"  "), actual_start_date(
																																										" TEXT ",
																																										"  "), actual_finish_date(
																																												" TEXT ",
																																												"  "), remaining_early_start_date(
																																														" TEXT ",
																																														"  "), remaining_early_finish_date(
																																																" TEXT ",
																																																"  "), finish_date(
																																																		" TEXT ",
																																																		"  "), start_date(
																																																				" TEXT ",
																																																				"  "), pending_remaining_units(
																																																						" REAL ",
																																																						"  "), is_primary_resource(
																																																								" BOOLEAN ",
																																																								"  "), cost_account(
																																																										" TEXT ",
																																																										"  "), activity_code(
																																																												" TEXT ",
																																																												"  "), target_end_date(
																																																														" TEXT ",
																																																														"  "), target_start_date(
																																																																" TEXT ",
																																																																"  "), activity_actual_start_date(
																																																																		" TEXT ",
																																																																		"  "), activity_actual_finish_date(
																																																																				" TEXT ",
																																																																				"  "), activity_expected_finish_date(
																																																																						" TEXT ",
																																																																						"  "), activity_suspend_date(
																																																																								" TEXT ",
																																																																								"  "), activity_resume_date(
																																																																										" TEXT ",
																																																																										"  "), pending_complete_pct(
																																																																												" REAL ",
																																																																												"  "), activity_planned_duration(
																																																																														" REAL ",
																																																																														"  "), activity_review_status(
																																																																																" TEXT ",
																																																																																"  "), activity_finish_status(
																																																																																		" Boolean ",
																																																																																		"  "), activity_start_status(
																																																																																				" Boolean ",
																																																																																				"  "), project_code(
																																																																																						" TEXT ",
																																																																																						"  "), activity_id(
																																																																																								" INTEGER ",
																																																																																								"  "), project_id(
																																																																																										" INTEGER ",
																																																																																										"  "), resource_id(
																																																																																												" INTEGER ",
																																																																																												"  "), assignment_id(
																																																																																														" INTEGER ",
																																																																																														"  "), wbs_id(
																																																																																																" INTEGER ",
																																																																																																"  "), planned_units(
																																																																																																		" INTEGER ",
																																																																																																		" "), total_float(
																																																																																																				" INTEGER ",
																																																																																																				" ");

		/**
		 * Kept as raw SQL fragments with their own spaces, because the static block concatenates
		 * them with no separators. SQLite accepts the BOOLEAN and Boolean type names and gives
		 * them numeric affinity.
		 */
		private String datatype;
		private String constraints;

		private COLUMNS(String dataType, String constraints) {
			datatype = dataType;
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
		 * Returns the ordinal. It is a valid cursor index only for cursors queried with
		 * getColumnNames(), whose positions follow values() order.
		 */
		@Override
		public int index() {
			return ordinal();
		}
	}
}
