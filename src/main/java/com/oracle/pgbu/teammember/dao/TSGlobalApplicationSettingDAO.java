/*
 * Stores global timesheet settings as name/value text rows in one SQLite table and rebuilds a
 * typed SettingDictionary from those rows. The static initializer derives the column list and the
 * create and drop scripts from the COLUMNS enum, and getCreateScripts and getDeleteScripts hand
 * those scripts to the schema code. create empties the table and rewrites every setting inside one
 * transaction through createSettings, marking the transaction successful only when every insert
 * succeeded. read walks all rows through a decrypting cursor, and addSettingsToDictionary turns
 * each row into a setting of the right value type.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.DefaultSettingDictionary;
import com.oracle.pgbu.teammember.model.Setting;
import com.oracle.pgbu.teammember.model.SettingDictionary;
import com.oracle.pgbu.teammember.model.TSBaseGlobalApplicationSetting;

import java.io.Serializable;
import java.util.Iterator;

public class TSGlobalApplicationSettingDAO implements Persistor {
	
	@SuppressWarnings("unused")
	private static final String TAG = TSGlobalApplicationSettingDAO.class.getSimpleName();
	
	/**
	 * Each constant's datatype and constraints strings carry their own surrounding spaces so they
	 * can be concatenated directly after the column name; for example, name yields "name TEXT
	 * unique not null " in the create script.
	 */
	public static enum COLUMNS implements Column {
		
		name(" TEXT ", " unique not null "),
		value(" TEXT ", " not null ");
		
		private String datatype;
		private String constraints;
		
		COLUMNS(String datatype, String constraints){
			this.datatype = datatype;
			this.constraints = constraints;
		}
		
		/**
		 * The index is the ordinal, so name is 0 and value is 1; this matches the order of
		 * COLUMN_NAMES and therefore the column positions in cursors returned by read's
		 * projection.
		 */
		public int index(){ return this.ordinal(); }
		
		public String datatype(){ return this.datatype; }

		public String constraints() { return this.constraints; }
		
		@Override
		public String toString(){
			return this.name();
		}
	};
	
	protected static final String TABLE_NAME = "ts_global_app_setting";
	/**
	 * Sized from the enum and filled in the static block, so adding a constant to COLUMNS adds a
	 * column to the query projection automatically, but the create script below must be extended
	 * by hand.
	 */
	protected static String[] COLUMN_NAMES = new String[COLUMNS.values().length];
	
	protected static String TABLE_CREATE_SCRIPT = "";
	protected static String INDEX_CREATE_SCRIPT = "";
	protected static String[] TABLE_CREATION_SCRIPTS;
	protected static String TABLE_DELETE_SCRIPT = "";
	protected static String INDEX_DELETE_SCRIPT = "";
	protected static String[] TABLE_DELETION_SCRIPTS;
	
	protected static final String INDEX_NAME = "ts_global_app_setting_idx";
	
	static {
		// Fills COLUMN_NAMES in ordinal order so that COLUMN_NAMES[COLUMNS.x.index()] always gives
		// that constant's column name.
		for (int x = 0; x < COLUMNS.values().length; x++) {
			COLUMN_NAMES[x] = COLUMNS.values()[x].name();
		}
		
		// The unique constraint on name lets the table hold at most one row per setting, which
		// createSettings relies on when it inserts with a rollback-on-conflict policy.
		TABLE_CREATE_SCRIPT = "create table " + TABLE_NAME + " ("
		         		+ COLUMNS.name.name() + COLUMNS.name.datatype() + COLUMNS.name.constraints()
		         		+ ", " + COLUMNS.value.name() + COLUMNS.value.datatype() + COLUMNS.value.constraints()
		         		+ ")";
		// The index is built on the name column, which is the only column used to identify a
		// setting.
		INDEX_CREATE_SCRIPT = "create index " + INDEX_NAME + " on " + TABLE_NAME + " (" + COLUMN_NAMES[COLUMNS.name.index()] + ")";
		// Order matters here: the table must exist before the index on it can be created.
		TABLE_CREATION_SCRIPTS = new String[] {TABLE_CREATE_SCRIPT, INDEX_CREATE_SCRIPT};
		
		TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;
		INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;
		// Deletion runs in the reverse order of creation, dropping the index before the table it
		// belongs to.
		TABLE_DELETION_SCRIPTS = new String[] {INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT};
	}
	
	
	public TSGlobalApplicationSettingDAO(){
	}
	
	/**
	 * Inserts one row per setting and stops at the first failure, returning false so that create
	 * leaves its transaction unmarked. An empty dictionary inserts nothing and returns true. The
	 * caller owns the database and its transaction.
	 */
	private boolean createSettings(SettingDictionary dictionary, SQLiteDatabase database){
		// One values object is reused for every setting; each iteration overwrites both keys
		// before the insert, so no value carries over from the previous setting.
		EncryptedContentValues cv = new EncryptedContentValues();
		
		Iterator<Setting<Serializable>> settingIterator = dictionary.getAll().iterator();
		
		while(settingIterator.hasNext()){
			Setting<Serializable> setting = settingIterator.next();
			
			cv.put(COLUMNS.name.name(), setting.getName());
			// Every value is stored as its toString text regardless of its type. A null value
			// throws here, and create's general catch turns that into a false result.
			cv.put(COLUMNS.value.name(), setting.getValue().toString());
			
			try{
				// Under CONFLICT_ROLLBACK, a duplicate name rolls back the enclosing transaction.
				// The duplicate surfaces either as -1 or as an SQLException, and both paths return
				// false.
				long rowId = database.insertWithOnConflict(TABLE_NAME, null, cv.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK);
				if (rowId == -1){
					new StringBuilder().append("Error while storing TS Global Application Setting ").append(setting.getName()).append(" and value ").append(setting.getValue());
					return false;
				}
			}catch(SQLException e){
				new StringBuilder().append("Error while storing TS Global Application Setting ").append(setting.getName()).append(" and value ").append(setting.getValue());
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Mutates the {@link SettingDictionary} referenced in the given parameter to add
	 * a setting with a the appropriately typed value.
	 * @param targetDictionary		The dictionary being mutated.
	 * @param dataCursor			Cursor over data to be added to the dictionary. 
	 */
	protected void addSettingsToDictionary(SettingDictionary targetDictionary, Cursor dataCursor){
		// Checks the row's name against each known setting in turn; the first match adds a typed
		// setting and returns. Rows whose name matches none of the checks are silently skipped.
		// Each branch picks the string, boolean or integer reader that defines the value type the
		// dictionary will hold for that setting.
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting tsOwnerEdit = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.editSubordinateTSFlag;
		if (SettingDaoUtil.isSettingOfType(tsOwnerEdit, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getStringSetting(tsOwnerEdit, dataCursor, COLUMNS.value));
			return;
		}
		
		// This setting and the other filter flags are read as booleans, unlike neighbouring
		// settings that keep their stored text.
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting futureWorkFilter = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.futureActivitiesFlag;
		if (SettingDaoUtil.isSettingOfType(futureWorkFilter, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getBooleanSetting(futureWorkFilter, dataCursor, COLUMNS.value));
			return;
		}
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting negativeHours = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.negativeHoursFlag;
		if (SettingDaoUtil.isSettingOfType(negativeHours, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getStringSetting(negativeHours, dataCursor, COLUMNS.value));
			return;	
		}
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting timePeriodMinuteAbbrevation = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.timePeriodMinuteAbbrevation;
		if (SettingDaoUtil.isSettingOfType(timePeriodMinuteAbbrevation, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getStringSetting(timePeriodMinuteAbbrevation, dataCursor, COLUMNS.value));
			return;	
		}
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting nonStartedWorkFilter = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.completedActivitiesFlag;
		if (SettingDaoUtil.isSettingOfType(nonStartedWorkFilter, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getBooleanSetting(nonStartedWorkFilter, dataCursor, COLUMNS.value));
			return;
		}
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting decimalDigitsHrs = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.decimalDigitsHrs;
		if (SettingDaoUtil.isSettingOfType(decimalDigitsHrs, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getStringSetting(decimalDigitsHrs, dataCursor, COLUMNS.value));
			return;	
		}
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting autoSubmit = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.completedAssignmentsFlag;
		if (SettingDaoUtil.isSettingOfType(autoSubmit, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getStringSetting(autoSubmit, dataCursor, COLUMNS.value));
			return;	
		}
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting dailyFlag = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.dailyFlag;
		if (SettingDaoUtil.isSettingOfType(dailyFlag, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getStringSetting(dailyFlag, dataCursor, COLUMNS.value));
			return;	
		}
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting nAFilter = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.nonStartedActivitiesFlag;
		if (SettingDaoUtil.isSettingOfType(nAFilter, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getBooleanSetting(nAFilter, dataCursor, COLUMNS.value));
			return;
		}
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting futureTSFlag = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.futureTSPeriodsCount;
		if (SettingDaoUtil.isSettingOfType(futureTSFlag, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getBooleanSetting(futureTSFlag, dataCursor, COLUMNS.value));
			return;
		}
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting tsApproval = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.tsApprovalLevels;
		if (SettingDaoUtil.isSettingOfType(tsApproval, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getStringSetting(tsApproval, dataCursor, COLUMNS.value));
			return;	
		}
		
		// "After Activity Finish Date" and value flag 
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting afterActivityFinishDateFlag = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.afterActivityFinishDateFlag;
		if (SettingDaoUtil.isSettingOfType(afterActivityFinishDateFlag, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getStringSetting(afterActivityFinishDateFlag, dataCursor, COLUMNS.value));
			return;	
		}
		
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting timePeriodHourAbbrevation = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.timePeriodHourAbbrevation;
		if (SettingDaoUtil.isSettingOfType(timePeriodHourAbbrevation, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getStringSetting(timePeriodHourAbbrevation, dataCursor, COLUMNS.value));
			return;	
		}
		
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting pastTSPeriodFlag = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.pastTSPeriodsCount;
		if (SettingDaoUtil.isSettingOfType(pastTSPeriodFlag, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getBooleanSetting(pastTSPeriodFlag, dataCursor, COLUMNS.value));
			return;
		}		
		
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting beforeActivityStartDateFlag = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.beforeActivityStartDateFlag;
		if (SettingDaoUtil.isSettingOfType(beforeActivityStartDateFlag, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getBooleanSetting(beforeActivityStartDateFlag, dataCursor, COLUMNS.value));
			return;
		}
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting timePeriodDayAbbrevation = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.timePeriodDayAbbrevation;
		if (SettingDaoUtil.isSettingOfType(timePeriodDayAbbrevation, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getStringSetting(timePeriodDayAbbrevation, dataCursor, COLUMNS.value));
			return;
		}
		
		// search settings
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting maxSearchResultSetting = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.maxSearchResults;
		if (SettingDaoUtil.isSettingOfType(maxSearchResultSetting, dataCursor, COLUMNS.name)) {
			// This is the only setting in the chain that is parsed as an integer.
			targetDictionary.set(SettingDaoUtil.getIntegerSetting(maxSearchResultSetting, dataCursor, COLUMNS.value));
			return;
		}
		
		// maximum hours for resource
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting maxTimesheetResourceHourSettingFlag = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.maxTimesheetResourceHourFlag;
		if (SettingDaoUtil.isSettingOfType(maxTimesheetResourceHourSettingFlag, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getBooleanSetting(maxTimesheetResourceHourSettingFlag, dataCursor, COLUMNS.value));
			return;
		}
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting maxTimesheetResourceHourSetting = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.maxTimesheetResourceHours;
		if (SettingDaoUtil.isSettingOfType(maxTimesheetResourceHourSetting, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getStringSetting(maxTimesheetResourceHourSetting, dataCursor, COLUMNS.value));
			return;
		}
		
		// hours per day settings
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting hoursPerDaySetting = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.hoursPerDay;
		if (SettingDaoUtil.isSettingOfType(hoursPerDaySetting, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getStringSetting(hoursPerDaySetting, dataCursor, COLUMNS.value));
			return;
		}
		
		// hours auditing
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting enableTSAuditSetting = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.enableTSAudit;
		if (SettingDaoUtil.isSettingOfType(enableTSAuditSetting, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getBooleanSetting(enableTSAuditSetting, dataCursor, COLUMNS.value));
			return;
		}
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting tsCompletedSetting = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.tsCompleted;
		if (SettingDaoUtil.isSettingOfType(tsCompletedSetting, dataCursor, COLUMNS.name)) {
			targetDictionary.set(SettingDaoUtil.getBooleanSetting(tsCompletedSetting, dataCursor, COLUMNS.value));
			return;
		}
		TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting logHoursCompletedSetting = TSBaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.logHoursCompleted;
		if (SettingDaoUtil.isSettingOfType(logHoursCompletedSetting, dataCursor, COLUMNS.name)) {
			// As the last check, this needs no return: a row that falls through here has matched
			// nothing and is ignored.
			targetDictionary.set(SettingDaoUtil.getStringSetting(logHoursCompletedSetting, dataCursor, COLUMNS.value));
		}
	}
	
	@Override
	public String[] getCreateScripts() {
		// Returns the shared static array itself, whose table-then-index order must be preserved
		// when the scripts are executed.
		return TABLE_CREATION_SCRIPTS;
	}

	@Override
	public String[] getDeleteScripts() {
		// Returns the shared static array, ordered so the index is dropped before the table.
		return TABLE_DELETION_SCRIPTS;
	}

	/**
	 * Persists the global application settings to the data store, replacing the stored ones.
	 * @param settings		The {@link SettingDictionary} instance containing the global settings to persist. 
	 * @return				<code>true</code> if the settings were successfully persisted,
	 * 						<code>false</code> otherwise.
	 */
	public boolean create(SettingDictionary settings){
		// Stays false unless createSettings completes, so any exception, including one from
		// toString on a null value, yields false.
		boolean result = false;
		SQLiteDatabase database = DAOUtil.getDatabase();
		// The delete and all inserts run in one transaction. If the transaction is never marked
		// successful, the emptying of the table is not committed either.
		database.beginTransactionNonExclusive();
		try{
			// delete all settings
			database.delete(TABLE_NAME, null, null);
			result = createSettings(settings, database);
			if (result) { database.setTransactionSuccessful(); }  
		}catch(Exception e){
			result = false;
		}finally{
			// Ends the transaction in every path, committing only when setTransactionSuccessful
			// was reached.
			DAOUtil.endTransactionAndClose(database);
		}
		
		return result;
	}

	/**
	 * Returns null when the query yields no cursor or when any exception other than a decryption
	 * failure occurs. An empty table gives an empty dictionary, not null. Decryption failures are
	 * rethrown so callers can tell unreadable data apart from missing data.
	 */
	public SettingDictionary read(){
		
		SettingDictionary settings = null;
		
		Cursor cursor = null;
		SQLiteDatabase database = null;
		
		try{
			database = DAOUtil.getDatabase();
			
			/* NOTE: Cursor is wrapped in a decrypting cursor, so don't close
			 * the database until done with the data.
			 */
			cursor = database.query(TABLE_NAME, COLUMN_NAMES, null, null, null, null, null);
			
			if (cursor != null){
				// Rows are read through the decrypting wrapper, so addSettingsToDictionary sees
				// values after they pass through DataDecryptingCursor.
				cursor = new DataDecryptingCursor(cursor);
				DefaultSettingDictionary readSettings = new DefaultSettingDictionary();
				
				while(cursor.moveToNext()){
					addSettingsToDictionary(readSettings, cursor);
				}
				// The result is assigned only after the whole cursor has been consumed, so an
				// exception partway through leaves settings null rather than half filled.
				settings = readSettings;
			}
		}catch(DataDecryptionFailedException ddfe){
			throw ddfe;
		}catch(Exception e){
			// nothing to do
		}finally{
			// The cursor is closed before the database because, per the note above, the wrapped
			// cursor needs the database open while it is in use.
			DAOUtil.close(cursor);
			DAOUtil.close(database);
		}
		
		return settings;
		
	}
	
	/**
	 * Opens its own connection and always closes it, passing any SQLException on to the caller
	 * after cleanup.
	 */
	public void delete(){
		SQLiteDatabase database = DAOUtil.getDatabase();
		
		try{
			delete(database);
		}catch(SQLException e){
			throw e;
		}finally{
			DAOUtil.close(database);
		}
	}
	
	/**
	 * Removes every row but leaves the table and index in place. The caller owns this connection,
	 * so it is not closed here, which lets this run inside a caller's transaction.
	 */
	public void delete(SQLiteDatabase database){
		int rowCount = database.delete(TABLE_NAME, null, null);
		if (TeamMemberApplication.isDebugEnabled()){
			new StringBuilder().append(rowCount).append(" TS Global Application Setting records deleted from persistence store.");
		}
		
	}
	
}
