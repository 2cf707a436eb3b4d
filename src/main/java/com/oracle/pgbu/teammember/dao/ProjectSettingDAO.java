/*
 * Stores each project's settings in a SQLite table with one row per setting name, and rebuilds
 * ProjectSetting objects from those rows. Writes go through EncryptedContentValues, reads go
 * through a DataDecryptingCursor, and lookups by project encrypt the id with DAOUtil.encryptString
 * to match the stored column. Each public method without a database argument opens its own
 * connection, and sometimes a transaction, then delegates to the overload that takes an open
 * SQLiteDatabase. Reading groups rows by project id, and addSettingToDictionary turns each row
 * into a typed Setting by its name.
 */
package com.oracle.pgbu.teammember.dao;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.DefaultSettingDictionary;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.Setting;
import com.oracle.pgbu.teammember.model.SettingDictionary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ProjectSettingDAO implements Persistor
{
  /**
   * One row holds one setting: the owning project id, the setting name and its value as text; a
   * project with five settings has five rows.
   */
  protected static final String TABLE_NAME="prj_setting";
  protected static final String INDEX_NAME= TABLE_NAME +"_idx";
  /**
   * Selects every row of one project; its only argument is the project id as stored, which callers
   * pass through DAOUtil.encryptString.
   */
  protected static final String ALL_PRJ_SETTINGS_WHERE_CLAUSE = COLUMNS.prj_id.name() + " = ? ";
  /**
   * Selects one named setting of one project; takes the stored project id and then the setting
   * name.
   */
  protected static final String PRJ_SETTING_WHERE_CLAUSE      = COLUMNS.prj_id.name() + " = ? and " + COLUMNS.name.name() + " = ? ";

  /**
   * Filled in enum declaration order, so position i in a query result is the column whose index()
   * is i; this keeps cursor.getString(COLUMNS.x.index()) correct as long as queries project
   * COLUMN_NAMES.
   */
  protected static String[] COLUMN_NAMES = new String[COLUMNS.values().length];
  static {
    for(int i = 0; i < COLUMNS.values().length; i++)
      COLUMN_NAMES[i] = COLUMNS.values()[i].name();
  }

  /**
   * Each constant carries the SQL type and constraint text spliced into the create script; the
   * surrounding spaces in those strings separate the tokens when concatenated.
   */
  public static enum COLUMNS implements Column
  {
    _id          (" INTEGER ",    " not null "),
    prj_id       (" TEXT ",       " not null "),
    name         (" TEXT ",       " not null "),
    value        (" TEXT ",       " not null ");


    private String datatype;
    private String constraints;

    private COLUMNS(String datatype, String constraints) {
      this.datatype = datatype;
      this.constraints = constraints;
    }

    public String constraints() {
      return this.constraints;
    }

    public String datatype() {
      return this.datatype;
    }

    /**
     * Equals the ordinal, so reordering or inserting constants shifts both COLUMN_NAMES and every
     * cursor index together.
     */
    public int index() {
      return this.ordinal();
    }

    @SuppressLint("DefaultLocale")
    public String toString() {
      return name();
    }
  }

  private static final String TAG = "ProjectSettingDAO";

  protected static String TABLE_CREATE_SCRIPT;
  protected static String INDEX_CREATE_SCRIPT;

  /**
   * This block must stay above the TABLE_CREATION_SCRIPTS initializer, since static initializers
   * run in textual order and the array would otherwise capture null scripts.
   */
  static
  {
    String _id = COLUMNS._id.toString();
    String _id_type = COLUMNS._id.datatype();
    String _id_constraints = COLUMNS._id.constraints();

    String prj_id = COLUMNS.prj_id.toString();
    String prj_id_type = COLUMNS.prj_id.datatype();
    String prj_id_constraints = COLUMNS.prj_id.constraints();

    String name = COLUMNS.name.toString();
    String name_type = COLUMNS.name.datatype();
    String name_constraints = COLUMNS.name.constraints();

    String value = COLUMNS.value.toString();
    String value_type = COLUMNS.value.datatype();
    String value_constraints = COLUMNS.value.constraints();


    // _id is declared INTEGER and made the ascending primary key, so it is filled from the row id
    // when an insert leaves it out, as addSetting does.
    TABLE_CREATE_SCRIPT = "create table " + TABLE_NAME +
                          " (" +
                          _id + _id_type + _id_constraints + ", " +
                          prj_id + prj_id_type + prj_id_constraints + ", " +
                          name + name_type + name_constraints + ", " +
                          value + value_type + value_constraints + ", " +
                          " PRIMARY KEY ("+_id+" ASC))";

    // Indexes _id, not prj_id, so queries by project id still scan the table.
    INDEX_CREATE_SCRIPT = "create index "  + INDEX_NAME + " on " + TABLE_NAME + " (" + COLUMNS._id.toString() + ")";
  }

  protected static String TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;
  protected static String INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;

  protected static String[] TABLE_CREATION_SCRIPTS = new String[] {TABLE_CREATE_SCRIPT, INDEX_CREATE_SCRIPT};
  /**
   * Drops the index before the table, the reverse of creation order.
   */
  protected static String[] TABLE_DELETION_SCRIPTS = new String[] {INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT};

  // Connected to Persistor
  public String[] getCreateScripts()
  {
    return TABLE_CREATION_SCRIPTS;
  }

  public String[] getDeleteScripts()
  {
    return TABLE_DELETION_SCRIPTS;
  }

  /**
   * Matches the row's name column against a fixed list of known settings and stores it with the
   * matching type: Boolean, String or a list of Strings. A row whose name is not in the list is
   * skipped and adds nothing, so a new setting needs its own branch here to survive a read.
   */
  protected void addSettingToDictionary(SettingDictionary settings, Cursor cursor)
  {
    ProjectSetting.DefaultProjectSettings name = ProjectSetting.DefaultProjectSettings.markedForDeletion;
    if (SettingDaoUtil.isSettingOfType(name,cursor,COLUMNS.name))
    {
      Setting<Boolean> setting = SettingDaoUtil.getBooleanSetting(name, cursor, COLUMNS.value);
      settings.set(setting);
      return;
    }

    name = ProjectSetting.DefaultProjectSettings.assignmentFields;
    if (SettingDaoUtil.isSettingOfType(name,cursor,COLUMNS.name))
    {
      Setting<ArrayList<String>> setting = SettingDaoUtil.getStringListSetting(name, cursor, COLUMNS.value);
      settings.set(setting);
      return;
    }

    name = ProjectSetting.DefaultProjectSettings.ownerFields;
    if (SettingDaoUtil.isSettingOfType(name,cursor,COLUMNS.name))
    {
      Setting<ArrayList<String>> setting = SettingDaoUtil.getStringListSetting(name, cursor, COLUMNS.value);
      settings.set(setting);
      return;
    }

    name = ProjectSetting.DefaultProjectSettings.isActivityPercentCompleteBasedOnActivitySteps;
    if (SettingDaoUtil.isSettingOfType(name,cursor,COLUMNS.name))
    {
      Setting<Boolean> setting = SettingDaoUtil.getBooleanSetting(name, cursor, COLUMNS.value);
      settings.set(setting);
      return;
    }

    name = ProjectSetting.DefaultProjectSettings.isAddDeleteStepAllowed;
    if (SettingDaoUtil.isSettingOfType(name,cursor,COLUMNS.name))
    {
      Setting<Boolean> setting = SettingDaoUtil.getBooleanSetting(name, cursor, COLUMNS.value);
      settings.set(setting);
      return;
    }

    name = ProjectSetting.DefaultProjectSettings.isLocked;
    if (SettingDaoUtil.isSettingOfType(name,cursor,COLUMNS.name))
    {
      Setting<Boolean> setting = SettingDaoUtil.getBooleanSetting(name, cursor, COLUMNS.value);
      settings.set(setting);
      return;
    }

    name = ProjectSetting.DefaultProjectSettings.wbsCodeSeparator;
    if (SettingDaoUtil.isSettingOfType(name,cursor,COLUMNS.name))
    {
      Setting<String> setting = SettingDaoUtil.getStringSetting(name, cursor, COLUMNS.value);
      settings.set(setting);
      return;
    }

    name = ProjectSetting.DefaultProjectSettings.locationObjectId;
    if (SettingDaoUtil.isSettingOfType(name,cursor,COLUMNS.name))
    {
      Setting<String> setting = SettingDaoUtil.getStringSetting(name, cursor, COLUMNS.value);
      settings.set(setting);
      return;
    }

    name = ProjectSetting.DefaultProjectSettings.teamMemberDisplayPlannedUnits;
    if (SettingDaoUtil.isSettingOfType(name,cursor,COLUMNS.name))
    {
      Setting<Boolean> setting = SettingDaoUtil.getBooleanSetting(name, cursor, COLUMNS.value);
      settings.set(setting);
      return;
    }

    name = ProjectSetting.DefaultProjectSettings.teamMemberCanStatusOtherResources;
    if (SettingDaoUtil.isSettingOfType(name,cursor,COLUMNS.name))
    {
      Setting<Boolean> setting = SettingDaoUtil.getBooleanSetting(name, cursor, COLUMNS.value);
      settings.set(setting);
      return;
    }

    name = ProjectSetting.DefaultProjectSettings.teamMemberDisplayTotalFloatFlag;
    if (SettingDaoUtil.isSettingOfType(name,cursor,COLUMNS.name))
    {
      Setting<Boolean> setting = SettingDaoUtil.getBooleanSetting(name, cursor, COLUMNS.value);
      settings.set(setting);
      return;
    }

    name = ProjectSetting.DefaultProjectSettings.teamMemberDisplayDiscussionsFlag;
    if (SettingDaoUtil.isSettingOfType(name,cursor,COLUMNS.name))
    {
      Setting<Boolean> setting = SettingDaoUtil.getBooleanSetting(name, cursor, COLUMNS.value);
      settings.set(setting);
      return;
    }

    name = ProjectSetting.DefaultProjectSettings.teamMemberOutOfSequenceFlag;
    if (SettingDaoUtil.isSettingOfType(name,cursor,COLUMNS.name))
    {
      Setting<Boolean> setting = SettingDaoUtil.getBooleanSetting(name, cursor, COLUMNS.value);
      settings.set(setting);
      return;
    }
  }

  /**
   * Copies only the row id and project id; settings are filled by the caller. With several rows
   * per project, whichever row comes first supplies the _id.
   */
  private ProjectSetting populateProjectSetting(Cursor cursor)
  {
    ProjectSetting projectSetting = getProjectSetting();
    if (cursor != null)
    {
      // The integer _id is turned into a String, for example 42 becomes "42".
      projectSetting.set_ID(String.valueOf(cursor.getInt(COLUMNS._id.index())));
      projectSetting.setProjectId(cursor.getString(COLUMNS.prj_id.index()));
    }

    return projectSetting;
  }

  /**
   * Protected factory so a subclass can supply its own ProjectSetting type for every object this
   * DAO builds.
   */
  protected ProjectSetting getProjectSetting()
  {
    return new ProjectSetting();
  }

  /**
   * Returns null, not an empty set, when opening the database or reading fails, because every
   * exception, including a decryption failure, is swallowed here.
   */
  public Set<ProjectSetting> read()
  {
    SQLiteDatabase db = null;
    Set<ProjectSetting> result = null;

    try
    {
      db = DAOUtil.getDatabase();
      db.beginTransactionNonExclusive();

      result = read(db);
      db.setTransactionSuccessful();
    }
    catch (Exception e)
    {
    }
    finally
    {
      DAOUtil.endTransactionAndClose(db);
    }
    return result;
  }

  /**
   * Builds one ProjectSetting per distinct project id from all rows. Rows (A, isLocked), (A,
   * wbsCodeSeparator), (B, isLocked) give two objects: A holding two settings and B holding one.
   */
  public Set<ProjectSetting> read(SQLiteDatabase db)
  {
    Set<ProjectSetting> result;

    if(db == null)
      throw new SQLException("Null SQLiteDatabase reference passed");

    Cursor cursor = null;
    LinkedHashMap<String , ProjectSetting> projectIdToProjectSetting = null;
    try
    {
      // Sorted by the stored prj_id; the map below keeps first-seen order, so the returned set
      // follows this order.
      cursor = db.query(TABLE_NAME, COLUMN_NAMES, null, null, null, null, COLUMNS.prj_id.name() + " ASC ");

      if (cursor != null)
      {
        // Wrap cursor with DataDecryptingCursor
        cursor = new DataDecryptingCursor(cursor);

        projectIdToProjectSetting = new LinkedHashMap<String , ProjectSetting>();
        ProjectSetting projectSettingNextIteration = null;

        while (cursor.moveToNext())
        {
          // The decrypted project id is the grouping key, so rows of the same project join one
          // object even if they are not adjacent.
          String projectId = cursor.getString(COLUMNS.prj_id.index());
          ProjectSetting projectSettingNextIterationSaved = projectIdToProjectSetting.get(projectId);
          if(projectSettingNextIterationSaved != null) {

            SettingDictionary settings = projectSettingNextIterationSaved.getSettings();
            addSettingToDictionary(settings, cursor);
          }
          else {

            projectSettingNextIteration = populateProjectSetting(cursor);
            DefaultSettingDictionary settings = new DefaultSettingDictionary();
            addSettingToDictionary(settings, cursor);
            projectSettingNextIteration.setSettings(settings);
            projectIdToProjectSetting.put(projectId, projectSettingNextIteration);
          }
        }
      }
    }
    catch (DataDecryptionFailedException de)
    {
      // A decryption failure discards everything read and reaches the caller, unlike an
      // SQLException.
      projectIdToProjectSetting = null;
      throw de;
    }
    catch (SQLException e)
    {
      // Settings read before the failure are still returned
    }
    finally
    {
      DAOUtil.close(cursor);
      cursor = null;
    }

    // An empty or failed read yields Collections.emptySet(), which cannot be modified, so callers
    // must copy it before adding.
    if(projectIdToProjectSetting == null || projectIdToProjectSetting.isEmpty())
      result = Collections.emptySet();
    else
    {
      result             = new LinkedHashSet<ProjectSetting>(projectIdToProjectSetting.values());
      projectIdToProjectSetting = null;
    }

    return result;
  }

   /**
    * Marks the transaction successful only when every setting row was inserted; without that mark,
    * ending the transaction rolls back the rows already written.
    */
   public boolean create(ProjectSetting projectSetting)
  {
    SQLiteDatabase db = null;
    boolean success = false;

    try
    {
      db = DAOUtil.getDatabase();
      db.beginTransactionNonExclusive();

      success = create(projectSetting, db);

      if(success) db.setTransactionSuccessful();
    }
    catch (Exception e)
    {
    }
    finally
    {
      DAOUtil.endTransactionAndClose(db);
    }
    return success;
  }

  /**
   * Adds rows without removing existing ones for the project; replaceProjectSettings deletes
   * first. A null setting object returns false rather than throwing.
   */
  public boolean create(ProjectSetting projectSetting, SQLiteDatabase db)
  {
    if(db == null)
      throw new SQLException("Null SQLiteDatabase reference passed");

    if(projectSetting == null)
      return false;

    return addProjectSettings(projectSetting, db);

  }

  /**
   * Removes every row of every project; on a closed database nothing is deleted and the count
   * stays -1.
   */
  public void delete(SQLiteDatabase db)
  {
    if(db == null)
      throw new SQLException("Null SQLiteDatabase reference passed");

    int deleted = -1;
    if(db.isOpen())
      deleted = db.delete(TABLE_NAME, null, null);

    if(TeamMemberApplication.isDebugEnabled())
      new StringBuilder().append(deleted).append(" ProjectSetting entries deleted.");
  }

  /**
   * No transaction is used, and an SQLException is swallowed, so the caller cannot tell whether
   * rows were removed.
   */
  public void delete()
  {
    SQLiteDatabase db = DAOUtil.getDatabase();
    try
    {
      delete(db);
    }
    catch (SQLException e)
    {
    }
    finally
    {
      DAOUtil.close(db);
    }
  }


  /**
   * Reads without a transaction; any failure is printed and null is returned.
   */
  public ProjectSetting read(String projectId)
  {
    SQLiteDatabase db = null;
    ProjectSetting result = null;
    try
    {
      db = DAOUtil.getDatabase();
      result = read(projectId, db);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      DAOUtil.close(db);
    }

    return result;
  }

  /**
   * Returns null when the project has no rows, so callers must null-check rather than expect an
   * empty setting.
   */
  public ProjectSetting read(String projectId, SQLiteDatabase db)
  {
    if(db == null)
      throw new SQLException("Null SQLiteDatabase reference passed");

    Cursor cursor = null;
    ProjectSetting result = null;
    try
    {
      // The id is encrypted before binding so it matches the value as written by
      // EncryptedContentValues.
      cursor = db.query(TABLE_NAME, COLUMN_NAMES, ALL_PRJ_SETTINGS_WHERE_CLAUSE, new String[] {DAOUtil.encryptString(projectId)}, null, null, null);
      if (cursor != null)
      {
        // Wrap cursor with DataDecryptingCursor
        cursor = new DataDecryptingCursor(cursor);

        SettingDictionary settings = new DefaultSettingDictionary();

        while(cursor.moveToNext())
        {
          // The first row supplies _id and project id; each row, the first included, then adds one
          // setting.
          if(result == null)
            result = populateProjectSetting(cursor);
          addSettingToDictionary(settings, cursor);
        }

        if(result != null) {
          result.setSettings(settings);
        }
      }
    }
    catch (DataDecryptionFailedException de)
    {
      result = null;
      throw de;
    }
    catch (Exception e)
    {
      // The setting read so far, if any, is returned
    }
    finally
    {
      DAOUtil.close(cursor);
      cursor = null;
    }
    return result;
  }


  /**
   * Deletes all of the project's rows and inserts the current settings; it starts no transaction,
   * so the two steps are atomic only inside one the caller holds. Zero deleted rows is not an
   * error, and a null projectSetting throws NullPointerException.
   */
  public boolean replaceProjectSettings(ProjectSetting projectSetting, SQLiteDatabase db)
  {
    int deleted = db.delete(TABLE_NAME, ALL_PRJ_SETTINGS_WHERE_CLAUSE, new String[] {DAOUtil.encryptString(projectSetting.getProjectId())});
    if(deleted <= 0)
      new StringBuilder().append("Project Setting Delete and Insert: Zero Project Settings deleted for Project : ").append(projectSetting.getProjectId());

    // Now insert
    return addProjectSettings(projectSetting, db);
  }


  /**
   * Does nothing for a null id; otherwise it opens and closes its own connection and swallows
   * SQLException.
   */
  public void delete(String projectId)
  {
    if(projectId == null)
      return;

    SQLiteDatabase db = DAOUtil.getDatabase();

    try
    {
      delete(projectId ,db);
    }
    catch (SQLException e)
    {
    }
    finally
    {
      DAOUtil.close(db);
    }
  }

  public void delete(String projectId, SQLiteDatabase db)
  {
    if(projectId == null)
      return;
    if(db == null)
      throw new SQLException("Null SQLiteDatabase reference passed");

    // The returned count is only used for the debug message below.
    int deleted = db.delete(TABLE_NAME, ALL_PRJ_SETTINGS_WHERE_CLAUSE, new String[] {DAOUtil.encryptString(projectId)});
    if(TeamMemberApplication.isDebugEnabled())
      new StringBuilder().append(deleted).append(" Project Settings deleted for Project : ").append(projectId);
  }

  /**
   * Adds all the settings for the project.
   * @param projectSetting The project setting that is being add.
   * @param db
   * @return true is successfully inserted all the project settings else false.
   */
  private boolean addProjectSettings(ProjectSetting projectSetting, SQLiteDatabase db)
  {
    // Starts true, so a project with no settings counts as success and inserts nothing.
    boolean result = true;
    for(Setting<Serializable> setting : projectSetting.getSettings().getAll())
    {
      // Stops at the first failed insert; rows already inserted stay unless the enclosing
      // transaction is rolled back.
      result = (result && addSetting(projectSetting, db, setting));
      //short circut if a certain setting wasnt inserted.
      if (!result)
      {
        break;
      }
    }

    return result;
  }

  /**
   * Inserts a single setting row for the project.
   * @return true if the row was inserted
   */
  private boolean addSetting(ProjectSetting projectSetting, SQLiteDatabase db, Setting<? extends Serializable> setting)
  {
    boolean result = false;
    // The number of settings is only the initial capacity hint; three columns are stored.
    EncryptedContentValues values = new EncryptedContentValues(projectSetting.getSettings().getAll().size());

    values.put(COLUMNS.prj_id.name(), projectSetting.getProjectId());
    values.put(COLUMNS.name.name(), setting.getName());
    // The value is stored as its toString() text, and addSettingToDictionary parses it back by
    // type; a null value throws NullPointerException here, before the try.
    values.put(COLUMNS.value.name(), setting.getValue().toString());

    try
    {
      // _id is left out so SQLite assigns it; with CONFLICT_ROLLBACK, a constraint violation rolls
      // back the whole current transaction, not just this row.
      long id = db.insertWithOnConflict(TABLE_NAME, null, values.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK);
      // insertWithOnConflict returns -1 when the row was not inserted, which gives false.
      if (id < 0)
      {
        new StringBuilder().append("Project Setting Insert: Project Settings ").append(setting.getName()).append("insert failed for Project : ").append(projectSetting.getProjectId());
      }
      else
      {
        result = true;
      }
    }
    catch (SQLException e)
    {
      new StringBuilder().append("Error while storing setting ").append(setting.getName()).append(" for Project ").append(projectSetting.getProjectId());
    }

    return result;
  }

  /**
   * Uses num entries to get the number of entries in the table before loading.
   * @return number of project setting entries or 0 if cannot be determined
   */
  public long findNumberOfProjectSettingEntries(){
    // Counts rows, not projects: two projects with three settings each give 6.
    SQLiteDatabase db = null;
    long numberOfProjectSettingEntries = 0;
    try
    {
      db = DAOUtil.getDatabase();
      // Any failure, including a failure to open the database, leaves the count at 0.
      numberOfProjectSettingEntries = DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }
    catch (Exception e)
    {
    }
    finally
    {
      DAOUtil.close(db);
    }
    return numberOfProjectSettingEntries;
  }

}
