package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.TSResourceSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TSResourceSettingsDAO implements Persistor {

	protected static final String TABLE_NAME = "ts_resource_settings";
	protected static final String INDEX_NAME = "ts_resource_settings_idx";
	/**
	 * This is an instance field that calls an overridable method during construction. An override
	 * of getTableCreationScript therefore runs before subclass fields are set, and must not rely
	 * on them.
	 */
	protected String[] TABLE_CREATION_SCRIPTS = new String[] {
			getTableCreationScript(), INDEX_CREATE_SCRIPT,
			RESOURCE_IDX_CREATE_SCRIPT };
	protected static final String RESOURCE_IDX_NAME = "ts_resource_settings_resource_idx";
	protected String[] COLUMN_NAMES = null;
	@SuppressWarnings("unused")
	private static final String TAG = "TSExistingtsResourceSettingDAO";

	// SQL commands
	protected static final String TMSHT_PERIOD_WHERE_CLAUSE = COLUMNS.timesheet_period_id
			.name() + " = ? ";

	public TSResourceSettingsDAO() {
	}

	/**
	 * Creates and populates a ContentValues object from the given TSResourceSettings object.
	 * 
	 * @param tsResourceSetting
	 *            {@link TSResourceSettings} The TS resource setting object to write.
	 * @return {@link EncryptedContentValues} The content values object.
	 */
	protected EncryptedContentValues createContentValues(
			TSResourceSettings tsResourceSetting) {
		// Neither _id nor overtime_enabled is written; the insert leaves _id for the database to
		// supply.
		EncryptedContentValues contentValues = new EncryptedContentValues();
		contentValues.put(COLUMNS.timesheet_period_id.name(),
				tsResourceSetting.getTimesheetPeriodId());
		contentValues.put(COLUMNS.edit_resource_timesheet_priv.name(),
				tsResourceSetting.getEditResourceTimesheetPriv());
		// A null array is written as the text "null".
		String nonWorkDaysIndices =  Arrays.toString(tsResourceSetting.getNonWorkDaysIndices());
		contentValues.put(COLUMNS.nonWork_days_indices.name(),nonWorkDaysIndices);
		contentValues.put(COLUMNS.daily_flag.name(),tsResourceSetting.getDailyFlag());

		return contentValues;
	}

	/**
	 * Returns the application factory.
	 * 
	 * @return {@link ApplicationFactory} The application factory to use.
	 */
	protected ApplicationFactory getApplicationFactory() {
		return TeamMemberApplication.getAppFactory();
	}

	/**
	 * Provides the sequence of columns in the table.
	 * 
	 * @return {@link String}[] the array of columns names
	 */
	protected String[] getColumnNames() {
		// The names are built once and cached on this instance, in enum order.
		if (COLUMN_NAMES == null) {
			COLUMN_NAMES = new String[COLUMNS.values().length];
			for (int i = 0; i < COLUMNS.values().length; i++) {
				COLUMN_NAMES[i] = COLUMNS.values()[i].name();
			}
		}
		return COLUMN_NAMES;
	}

	protected static String TABLE_CREATE_SCRIPT = "create table "
			+ TABLE_NAME + " (" + COLUMNS._id.name() + COLUMNS._id.datatype() + COLUMNS._id.constraints() + ", "
			+ COLUMNS.timesheet_period_id.name() + COLUMNS.timesheet_period_id.datatype() + COLUMNS.timesheet_period_id.constraints()
			+ ", " + COLUMNS.overtime_enabled.name() + COLUMNS.overtime_enabled.datatype() + COLUMNS.overtime_enabled.constraints()
			+ ", " + COLUMNS.edit_resource_timesheet_priv.name() + COLUMNS.edit_resource_timesheet_priv.datatype() + COLUMNS.edit_resource_timesheet_priv.constraints()
			+ ", " + COLUMNS.nonWork_days_indices.name() + COLUMNS.nonWork_days_indices.datatype() + COLUMNS.nonWork_days_indices.constraints()
			+ ", " + COLUMNS.daily_flag.name() + COLUMNS.daily_flag.datatype() + COLUMNS.daily_flag.constraints() + ", "
			+ " PRIMARY KEY (" + COLUMNS._id.name() + " ASC))";

	protected static String INDEX_CREATE_SCRIPT = "create index "
			+ INDEX_NAME + " on " + TABLE_NAME + " (" + COLUMNS._id.name() + ")";
	protected static String RESOURCE_IDX_CREATE_SCRIPT = "create index "
			+ RESOURCE_IDX_NAME + " on " + TABLE_NAME + " ("
			+ COLUMNS.timesheet_period_id.name() + ")";

	protected static String TABLE_DELETE_SCRIPT = "drop table "
			+ TABLE_NAME;
	protected static String RESOURCE_IDX_DEL_SCRIPT = "drop index "
			+ RESOURCE_IDX_NAME;
	protected static String INDEX_DELETE_SCRIPT = "drop index "
			+ INDEX_NAME;
	/**
	 * The indexes are dropped before the table they belong to.
	 */
	protected static String[] TABLE_DELETION_SCRIPTS = new String[] {
			RESOURCE_IDX_DEL_SCRIPT, INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT };

	/**
	 * As part of the persistor interface, this persistor returns an array of strings corresponding
	 * to the SQL statements needed to create the table.
	 * @return {@link String}[] The create scripts.
	 */
	@Override
	public String[] getCreateScripts() {
		return TABLE_CREATION_SCRIPTS;
	}

	/**
	 * Provides the script for the creation of the schema
	 * 
	 */
	protected String getTableCreationScript() {
		return TABLE_CREATE_SCRIPT;
	}

	/**
	 * As part of the persistor interface, this persistor returns an array of strings corresponding
	 * to the SQL statements needed to delete the table.
	 * @return {@link String}[] The delete scripts.
	 */
	@Override
	public String[] getDeleteScripts() {
		return TABLE_DELETION_SCRIPTS;
	}

	/**
	 * Populates the resource Settings from the cursor.
	 * 
	 * @param cursor
	 *            {@link Cursor} The cursor returned as a result of a select query.
	 * @return {@link TSResourceSettings} The resource settings read from the current row.
	 */
	protected TSResourceSettings populateResourceSetting(Cursor cursor) {
		// Columns are read by enum ordinal, which matches a cursor column position only because
		// read() queries with getColumnNames(), built in the same enum order. Reordering COLUMNS
		// stays consistent; a query with another projection would not.
		TSResourceSettings resourceSetting = getTaskInstance();
		resourceSetting.set_ID(cursor.getLong(COLUMNS._id.index()));
		resourceSetting.setTimesheetPeriodId(cursor
				.getLong(COLUMNS.timesheet_period_id.index()));

		// Booleans are stored as integers; any positive value reads as true.
		resourceSetting.setEditResourceTimesheetPriv(cursor
				.getInt(COLUMNS.edit_resource_timesheet_priv.index()) > 0);
		resourceSetting.setDailyFlag(cursor
				.getInt(COLUMNS.daily_flag.index()) > 0);
		// The stored text comes from Arrays.toString in createContentValues, for example {0, 6}
		// becomes "[0, 6]", so both sides must keep that format.
		resourceSetting.setNonWorkDaysIndices(TSResourceSettings.convertStringToIntArray
				(cursor.getString(COLUMNS.nonWork_days_indices.index())));
		return resourceSetting;
	}

	protected TSResourceSettings getTaskInstance() {
		return new TSResourceSettings();
	}

	private List<TSResourceSettings> populateResourceSettings(
			Cursor cursor, SQLiteDatabase db) {
		TSResourceSettings resourceSetting = null;

		// When there are no rows, this immutable empty list is returned, so callers must not add
		// to it.
		List<TSResourceSettings> resourceSettings = Collections.emptyList();
		if (cursor != null && cursor.getCount() > 0) {
			resourceSettings = new ArrayList<TSResourceSettings>(
					cursor.getCount());
			// A fresh cursor sits before the first row, so moveToNext visits every row once.
			while (cursor.moveToNext()) {
				resourceSetting = populateResourceSetting(cursor);
				resourceSettings.add(resourceSetting);
			}
		}

		return resourceSettings;
	}

	/**
	 * Inserts the resource settings to the database in their own transaction.
	 * 
	 * @param resourceSettings
	 *            {@link List<TSResourceSettings>} The resource settings to insert.
	 * @return boolean Returns true if the resource settings were stored successfully, false otherwise.
	 */
	public boolean create(List<TSResourceSettings> resourceSettings) {

		SQLiteDatabase db = null;
		boolean inserted = false;
		// An empty request returns before any database or transaction is opened.
		if (resourceSettings == null || resourceSettings.isEmpty()) {
			return false;
		}

		db = DAOUtil.getDatabase();
		db.beginTransactionNonExclusive();

		try {
			inserted = create(resourceSettings, db);
			// The transaction is marked successful only when every row was inserted; otherwise
			// ending it discards all rows from this call.
			if (inserted) {
				db.setTransactionSuccessful();
			}
		} catch (SQLException e) {
			String message = "Error while storing task.";
			message += e.getMessage();
		} finally {
			DAOUtil.endTransactionAndClose(db);
		}
		return inserted;
	}

	/**
	 * Deletes the resource Settings.
	 * @return void
	 */
	public void delete() {

		// This delete runs without a transaction; any failure is passed on, and the database is
		// closed either way.
		SQLiteDatabase db = DAOUtil.getDatabase();

		try {
			delete(db);
		} catch (SQLException e) {
			throw e;
		} finally {
			DAOUtil.close(db);
		}
	}

	public List<TSResourceSettings> read(Long timesheetPeriodId,
			SQLiteDatabase db) {
		Cursor cursor = null;
		List<TSResourceSettings> resourceSettings = Collections.emptyList();
		// A null database is rejected up front rather than failing inside query().
		if (db == null) {
			throw new SQLException("Null SQLiteDatabase reference passed");
		}

		try {
			cursor = db.query(TABLE_NAME, getColumnNames(),
					TMSHT_PERIOD_WHERE_CLAUSE,
					new String[] { String.valueOf(timesheetPeriodId) }, null,
					null, null);
			if (cursor != null) {
				// Rows are wrapped so that column values are decrypted as they are read.
				cursor = new DataDecryptingCursor(cursor);
				resourceSettings = populateResourceSettings(cursor, db);
			}
		} catch (DataDecryptionFailedException e1) {
			// Decryption failures are rethrown so they are not mistaken for an empty result. Other
			// SQL failures are rethrown for the same reason.
			throw e1;
		} catch (SQLException e) {
			// read failures are rethrown
			throw e;
		} finally {
			DAOUtil.close(cursor);
		}

		return resourceSettings;
	}

	public void delete(SQLiteDatabase db) {
		// Passing a null where clause removes every row in the table.
		int rowsDeleted = db.delete(TABLE_NAME, null, null);
		if (TeamMemberApplication.isDebugEnabled()) {
			String message = rowsDeleted + " rows deleted from table "
					+ TABLE_NAME;
		}
	}

	public void delete(Long timesheetPeriodId, SQLiteDatabase db) {
		// Removes only the rows for this timesheet period.
		int rowsDeleted = db
				.delete(TABLE_NAME, TMSHT_PERIOD_WHERE_CLAUSE,
						new String[] { String.valueOf(timesheetPeriodId) });
		if (TeamMemberApplication.isDebugEnabled()) {
			String message = rowsDeleted + " TS resource settings deleted.";
		}
	}

	/**
	 * Inserts the resource settings to the database. (This is a convenience method for multiple
	 * resource settings insertion.)
	 * 
	 * @param resourceSettings
	 *            {@link List<TSResourceSettings>} The resource settings to insert.
	 * @param db
	 *            {@link SQLiteDatabase} The database to use.
	 * @return boolean Returns true if the resource settings were stored successfully, false otherwise.
	 */
	public boolean create(List<TSResourceSettings> resourceSettings,
			SQLiteDatabase db) {
		boolean inserted = false;
		if (db == null) {
			throw new SQLException("Null SQLiteDatabase reference passed");
		}

		// Unlike a null item, a null or empty list reports false.
		if (resourceSettings == null || resourceSettings.isEmpty()) {
			return false;
		}

		// insert all the resource settings, stopping at the first failure

		for (TSResourceSettings resourceSetting : resourceSettings) {
			inserted = create(resourceSetting, db);
			if (!inserted) {
				break;
			}
		}
		return inserted;
	}

	/**
	 * Creates a resource Settings and stores it in the database. Does nothing if the resource
	 * Settings is null. Throws if the open database reference is null.
	 * 
	 * @param resourceSetting
	 *            {@link TSResourceSettings} the resource Settings to store
	 * @param db
	 *            {@link SQLiteDatabase} the open database to insert into
	 * @return boolean Returns true if the resource Settings was stored successfully, false otherwise.
	 */
	public boolean create(TSResourceSettings resourceSetting,
			SQLiteDatabase db) {
		if (db == null) {
			throw new SQLException("Null SQLiteDatabase reference passed");
		}

		// A null setting counts as success, so a null entry does not stop a batch insert.
		if (resourceSetting == null) {
			return true;
		}
		EncryptedContentValues values = createContentValues(resourceSetting);

		boolean inserted = false;

        try
        {
            // CONFLICT_ROLLBACK rolls back the whole enclosing transaction on a constraint
            // conflict, not just this row, so earlier inserts in the same batch are lost as well.
            // Both a -1 return and a caught SQLException are reported as false.
            long insertedRow = db.insertWithOnConflict(TABLE_NAME, null, values.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK);
            inserted = (insertedRow <= -1L) ? false : true;
        }
        catch (SQLException e)
        {
            String message = "Error while storing resource settings for " + resourceSetting.getTimesheetPeriodId();
        }
		
		return inserted;
	}

	/**
	 * Column enumeration for the table.
	 * 
	 */
	protected enum COLUMNS implements Column {
		_id(" INTEGER ", " not null "),
		timesheet_period_id(" REAL ", "  "),
		overtime_enabled(" BOOLEAN ", "  "),
		edit_resource_timesheet_priv(" BOOLEAN ", "  "),
		nonWork_days_indices(" STRING ", "  "),
		daily_flag(" BOOLEAN", " ");


		private String datatype = null;
		private String constraints = null;

		COLUMNS(String theDatatype, String retrictions) {
			datatype = theDatatype;
			constraints = retrictions;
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
			return this.ordinal();
		}
	}
}
