/*
 * Stores project code assignments in a SQLite table: one row per project and code, with the chosen
 * code value id and its name, value and description. Rows are written through
 * EncryptedContentValues and read back through DataDecryptingCursor. DataDecryptionFailedException
 * is re-thrown to callers, while many paths catch SQLException and report false, null or an empty
 * result. Methods without a database argument open one through DAOUtil and close it themselves.
 * create(Set) and replace(Set) run the per-row work inside a non-exclusive transaction and mark it
 * successful only when the per-row methods report success.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.oracle.pgbu.teammember.model.ProjectCode;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * As a Persistor it supplies DDL through getCreateScripts and getDeleteScripts, so the caller that
 * builds the schema decides when the table exists.
 */
public class ProjectCodeDAO implements Persistor {

  protected static final String TABLE_NAME = "project_code";
  protected static final String INDEX_NAME = "project_code_idx";
  protected static final String PROJECT_IDX_NAME = "project_code_project_idx";
  protected static final String CODE_IDX_NAME = "project_code_code_idx";

  /**
   * One placeholder, bound to the project id converted to a string.
   */
  protected static final String PROJECT_WHERE_CLAUSE = COLUMNS.project_object_id.name() + " = ? ";
  /**
   * read(String[], Set, SQLiteDatabase) overwrites this static field on every call, first with a
   * template and then with the filled clause.
   */
  protected static String PROJECT_CODE_SEARCH_CLAUSE = COLUMNS.project_object_id.name() + " IN (<act_obj_id>)";
  protected static final String ID_WHERE_CLAUSE = COLUMNS._id.name() + " = ? ";
  /**
   * Matches rows by the (project, code) pair, which is the key the upsert methods use to decide
   * between update and insert.
   */
  protected static final String PROJECT_CODE_WHERE_CLAUSE =
      COLUMNS.project_object_id.name() + " = ? " + " AND " + COLUMNS.code_id.name() + " = ?";

  /**
   * The table's column order differs from COLUMNS order, since codeval_id comes last here. That is
   * harmless only because every query passes COLUMN_NAMES as its projection. _id is declared
   * INTEGER with a PRIMARY KEY, so SQLite assigns it when an insert omits it.
   */
  protected static String TABLE_CREATE_SCRIPT = "create table " + TABLE_NAME + " (" +

      COLUMNS._id.toString() + COLUMNS._id.datatype() + COLUMNS._id.constraints() + ", " +
      COLUMNS.project_object_id.toString() + COLUMNS.project_object_id.datatype() + COLUMNS.project_object_id.constraints() + ", " +
      COLUMNS.code_id.toString() + COLUMNS.code_id.datatype() + COLUMNS.code_id.constraints() + ", " +
      COLUMNS.codename.name() + " " + COLUMNS.codename.datatype() + " ," +
      COLUMNS.codeval.name() + " " + COLUMNS.codeval.datatype() + " , " +
      COLUMNS.codedesc.name() + " " + COLUMNS.codedesc.datatype() + " , " +
      COLUMNS.codeval_id.toString() + COLUMNS.codeval_id.datatype() + COLUMNS.codeval_id.constraints() + ", " +
      " PRIMARY KEY (" + COLUMNS._id.name() + " ASC))";

  protected static String INDEX_CREATE_SCRIPT =
      "create index " + INDEX_NAME + " on " + TABLE_NAME + " (" + COLUMNS._id + ")";

  protected static String CODE_IDX_CREATE_SCRIPT =
      "create index " + CODE_IDX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.code_id + ")";

  protected static String PROJECT_IDX_CREATE_SCRIPT =
      "create index " + PROJECT_IDX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.project_object_id + ")";

  protected static String TABLE_DELETE_SCRIPT =
      "drop table " + TABLE_NAME;

  protected static String INDEX_DELETE_SCRIPT =
      "drop index " + INDEX_NAME;

  protected static String CODE_IDX_DEL_SCRIPT =
      "drop index " + CODE_IDX_NAME;
  protected static String PROJECT_IDX_DEL_SCRIPT =
      "drop index " + PROJECT_IDX_NAME;


  /**
   * Creation order puts the table before its indexes, and deletion drops the indexes before the
   * table.
   */
  protected static String[] TABLE_CREATION_SCRIPTS =
      new String[] { TABLE_CREATE_SCRIPT, INDEX_CREATE_SCRIPT, CODE_IDX_CREATE_SCRIPT, PROJECT_IDX_CREATE_SCRIPT };

  protected static String[] TABLE_DELETION_SCRIPTS =
      new String[] { PROJECT_IDX_DEL_SCRIPT, CODE_IDX_DEL_SCRIPT, INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT };

  private static final String TAG = "ProjectCodeDAO";
  protected static String[] COLUMN_NAMES;

  static {
    // Built in enum order, so column i of any cursor queried with this projection is COLUMNS
    // ordinal i, which index() returns.
    COLUMN_NAMES = new String[COLUMNS.values().length];
    for (int iter = 0; iter < COLUMNS.values().length; iter++) {
      COLUMN_NAMES[iter] = COLUMNS.values()[iter].name();
    }
  }

  protected String PROJECT_CODE_IN_CLAUSE; // WHERE project_object_id IN (%list of comma separated longs%)

  protected String PROJECT_IN_CLAUSE; //WHERE codeval_id IN (%list of codeValId separated longs%)

  public ProjectCodeDAO() {

    // Ordering by project and then code value id makes read(Set<String>) return codes grouped per
    // project, in LinkedHashSet insertion order.
    PROJECT_CODE_IN_CLAUSE = COLUMNS.project_object_id.name() + " IN (<act_obj_id>)"
        + " ORDER BY " + COLUMNS.project_object_id.name() + " , " + COLUMNS.codeval_id.name();
    // The placeholder is replaced with a literal comma-separated id list, not with bound
    // arguments.
    PROJECT_IN_CLAUSE = COLUMNS.codeval_id.name() + " IN (<code_val_id>)";
  }

  @Override
  public String[] getCreateScripts() {
    return TABLE_CREATION_SCRIPTS;
  }

  @Override
  public String[] getDeleteScripts() {
    return TABLE_DELETION_SCRIPTS;
  }

  /**
   * _id is never put, so inserts get a SQLite-assigned id and updates leave the existing id
   * unchanged.
   */
  private EncryptedContentValues createContentValues(ProjectCode code) {
    EncryptedContentValues values = new EncryptedContentValues(COLUMNS.values().length);
    values.put(COLUMNS.project_object_id.name(), code.getProjectObjectId());
    values.put(COLUMNS.code_id.name(), code.getCodeId());
    values.put(COLUMNS.codeval_id.name(), code.getCodeValueId());
    values.put(COLUMNS.codename.name(), code.getCodeName());
    values.put(COLUMNS.codeval.name(), code.getCodeVal());
    values.put(COLUMNS.codedesc.name(), code.getCodeDesc());
    return values;
  }

  public boolean create(Set<ProjectCode> codes, SQLiteDatabase database) {
    boolean status = false;
    // A null database throws before the set is checked. A null or empty set returns false without
    // touching the table.
    if (database == null) throw new SQLException("Null SQLiteDatabase reference passed");
    if (codes != null && !codes.isEmpty()) {
      for (ProjectCode code : codes) {
        // The first failed code stops the loop, so the returned status and the commit in
        // create(Set) depend on every code.
        status = updateProjectCodeFields(code, database);
        if (!status) break;
      }
    }
    return status;
  }


  /**
   * insertWithOnConflict returns the new row id, or -1 on failure. Both -1 and a thrown
   * SQLException map to false.
   */
  private boolean createProjectCode(ProjectCode code, SQLiteDatabase database) {
    boolean status = false;
    EncryptedContentValues values = createContentValues(code);
    try {
      long numInsertedRows =
          database.insertWithOnConflict(TABLE_NAME, null, values.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK);
      if (numInsertedRows > -1) {
        status = true;
      } else {
        status = false;
      }
    } catch (SQLException e) {
      status = false;
    }
    return status;
  }

  /**
   * Reads by COLUMNS ordinal, so the cursor must come from a query using COLUMN_NAMES. A NULL
   * codeval_id leaves the model's value id unset, and replace treats that as a request to delete.
   */
  private ProjectCode getProjectCode(Cursor cursor) {
    ProjectCode code = new ProjectCode();
    code.set_ID(cursor.getLong(COLUMNS._id.index()));
    code.setProjectObjectId(cursor.getLong(COLUMNS.project_object_id.index()));
    code.setCodeId(cursor.getLong(COLUMNS.code_id.index()));
    if (!cursor.isNull(COLUMNS.codeval_id.index())) {
      code.setCodeValueId(cursor.getLong(COLUMNS.codeval_id.index()));
    }
    code.setCodeVal(cursor.getString(COLUMNS.codeval.index()));
    code.setCodeName(cursor.getString(COLUMNS.codename.index()));
    code.setCodeDesc(cursor.getString(COLUMNS.codedesc.index()));
    return code;
  }

  /**
   * Upsert keyed by (project, code) that overwrites all value columns. For example, if project 10
   * has no row for code 5, the update matches 0 rows and the code is inserted. If several rows
   * match, all are updated and the result is true.
   */
  public boolean updateProjectCodeFields(ProjectCode code, SQLiteDatabase database) {
    boolean status = false;
    EncryptedContentValues values = createContentValues(code);
    try {
      int noOfUpdatedRow = database.update(TABLE_NAME, values.getContentValues(), PROJECT_CODE_WHERE_CLAUSE, new String[] { String.valueOf(code.getProjectObjectId()), String.valueOf(code.getCodeId()) });
      System.out.println(" updateProjectCodeValue :: noOfUpdatedRow :: " + noOfUpdatedRow);
      if (noOfUpdatedRow == 0) {
        status = createProjectCode(code, database);
      } else {
        status = true;
      }
    } catch (SQLException e) {
      status = false;
    }
    return status;
  }


  /**
   * Same upsert, but an existing row only gets its codeval_id changed and keeps its stored name,
   * value and description. When no row matches, the insert writes every field.
   */
  public boolean updateProjectCodeValue(ProjectCode code, SQLiteDatabase database) {
    boolean status = false;
    EncryptedContentValues values = new EncryptedContentValues();
    values.put(COLUMNS.codeval_id.name(), code.getCodeValueId());
    try {
      int noOfUpdatedRow = database.update(TABLE_NAME, values.getContentValues(), PROJECT_CODE_WHERE_CLAUSE, new String[] { String.valueOf(code.getProjectObjectId()), String.valueOf(code.getCodeId()) });
      System.out.println(" updateProjectCodeValue :: noOfUpdatedRow :: " + noOfUpdatedRow);
      if (noOfUpdatedRow == 0) {
        status = createProjectCode(code, database);
      } else {
        status = true;
      }
    } catch (SQLException e) {
      status = false;
    }
    return status;
  }

  /**
   * Chooses per code: no _id means insert; an _id with no value id means delete that row;
   * otherwise the value id is updated by _id. A delete counts as success even if it removed
   * nothing, and exceptions from it propagate. An insert or update failure stops the loop.
   */
  public boolean replace(Set<ProjectCode> codes, SQLiteDatabase database) {
    boolean status = false;
    if (database == null) throw new SQLException("Null SQLiteDatabase reference passed");
    if (codes != null && !codes.isEmpty()) {
      for (Iterator i = codes.iterator(); i.hasNext(); ) {
        ProjectCode code = (ProjectCode) i.next();

        if (code.get_ID() == null) {
          status = createProjectCode(code, database);
          if (status == false) break;
        } else if (code.getCodeValueId() == null) {
          delete(code, database);
          status = true;
        } else {
          status = updateProjectCode(code, database);
          if (status == false) break;
        }
      }
    }
    return status;
  }

  /**
   * Deletes one row by its primary key. No SQLException is caught here.
   */
  private void delete(ProjectCode code, SQLiteDatabase database) {
    database.delete(TABLE_NAME, ID_WHERE_CLAUSE, new String[] { String.valueOf(code.get_ID()) });
  }

  /**
   * Succeeds only when exactly one row changed, so an _id that is no longer in the table gives 0
   * and false.
   */
  private boolean updateProjectCode(ProjectCode code, SQLiteDatabase database) {
    boolean status = false;
    EncryptedContentValues values = new EncryptedContentValues();
    values.put(COLUMNS.codeval_id.name(), code.getCodeValueId());
    try {
      long numUpdatedRows =
          database.updateWithOnConflict(TABLE_NAME, values.getContentValues(), ID_WHERE_CLAUSE, new String[] { String.valueOf(code.get_ID()) }, SQLiteDatabase.CONFLICT_ROLLBACK);
      if (numUpdatedRows == 1) {
        status = true;
      }
    } catch (SQLException e) {
      status = false;
    }
    return status;
  }

  /**
   * Removes every row in the table, for all projects.
   */
  public void delete(SQLiteDatabase database) {
    database.delete(TABLE_NAME, null, null);
  }

  /**
   * Removes every code row of one project.
   */
  public void delete(Long projectObjectId, SQLiteDatabase database) {
    database.delete(TABLE_NAME, PROJECT_WHERE_CLAUSE, new String[] { String.valueOf(projectObjectId) });
  }

  /**
   * Returns null, not an empty set, for a null or 0 id and when any exception occurs, including a
   * decryption failure. The database is closed in every case.
   */
  public Set<ProjectCode> read(Long projectObjectId) {

    Set<ProjectCode> codes = null;
    SQLiteDatabase database = null;
    if (projectObjectId != null && projectObjectId != 0) {
      try {
        database = DAOUtil.getDatabase();
        codes = read(projectObjectId, database);

      } catch (Exception e) {
        codes = null;
      } finally {
        DAOUtil.close(database);
      }
    }

    return codes;
  }

  /**
   * The default result is the immutable Collections.emptySet, returned for a null or 0 id, no
   * rows, or an SQLException on the query. A null database throws before the id is checked.
   */
  public Set<ProjectCode> read(Long projectObjectId, SQLiteDatabase database) {
    Set<ProjectCode> results = Collections.emptySet();
    if (database == null) throw new SQLException("Null SQLiteDatabase reference passed");
    if (projectObjectId != null && projectObjectId != 0) {
      Cursor cursor = null;
      try {
        if ((cursor =
                 database.query(TABLE_NAME, COLUMN_NAMES, PROJECT_WHERE_CLAUSE,
                 new String[] { String.valueOf(projectObjectId) }, null, null,
                 null)) != null &&
            cursor.getCount() > 0) {
          // The cursor is wrapped only after the row count is known, so the decrypting cursor sees
          // a cursor that has already been counted.
          cursor = new DataDecryptingCursor(cursor);
          Set<ProjectCode> codes = new LinkedHashSet<ProjectCode>(cursor.getCount());
          // codes read before a failing row are still returned
          results = codes;
          while (cursor.moveToNext()) {
            codes.add(getProjectCode(cursor));
          }
        }
      } catch (DataDecryptionFailedException e) {
        throw e;
      } catch (SQLException e) {
      } finally {
        DAOUtil.close(cursor);
      }
    }
    return results;
  }

  /**
   * Returns null for a null or empty set and whenever an exception is thrown, and an empty set
   * when the query finds nothing.
   */
  public Set<ProjectCode> read(Set<String> projects) {
    Set<ProjectCode> codes = null;
    SQLiteDatabase database = null;
    if (projects != null && projects.size() != 0 && !projects.isEmpty()) {
      try {
        database = DAOUtil.getDatabase();
        codes = read(projects, database);
      } catch (Exception e) {
      } finally {
        DAOUtil.close(database);
      }
    }
    return codes;
  }

  /**
   * Builds one bound placeholder per project id. For example, {"7", "9"} gives "project_object_id
   * IN (?,?) ORDER BY ..." with the arguments ["7", "9"]. The set is read before the database null
   * check, so a null set throws NullPointerException.
   */
  public Set<ProjectCode> read(Set<String> projects, SQLiteDatabase database) {
    Set<ProjectCode> result = new LinkedHashSet<ProjectCode>();
    String projectIds = TextUtils.join(",", Collections.nCopies(projects.size(), "?"));
    String[] projectArgs = projects.toArray(new String[projects.size()]);
    if (database == null) throw new SQLException("Null SQLiteDatabase reference passed");
    Cursor cursor = null;
    try {
      String inClause = PROJECT_CODE_IN_CLAUSE.replace("<act_obj_id>", projectIds);
      if ((cursor =
               database.query(TABLE_NAME, COLUMN_NAMES, inClause, projectArgs, null, null,
               null)) != null &&
          cursor.getCount() > 0) {
        cursor = new DataDecryptingCursor(cursor);
        while (cursor.moveToNext()) {
          ProjectCode code = getProjectCode(cursor);
          result.add(code);
        }

      }
    } catch (DataDecryptionFailedException e) {
      throw e;
    } catch (SQLException e) {
    } finally {
      DAOUtil.close(cursor);
    }
    return result;
  }

  /**
   * No catch, so exceptions propagate after endTransactionAndClose runs. The transaction is marked
   * successful only when the delegated replace returned true.
   */
  public boolean replace(Set<ProjectCode> codes) {
    boolean status = false;
    SQLiteDatabase database = null;
    if (codes != null && !codes.isEmpty()) {
      try {
        database = DAOUtil.getDatabase();
        database.beginTransactionNonExclusive();
        status = replace(codes, database);
        if (status)
          database.setTransactionSuccessful();
      } finally {
        DAOUtil.endTransactionAndClose(database);
      }
    }
    return status;
  }

  /**
   * Same transaction pattern as replace(Set). A false from any upsert leaves the transaction
   * unmarked when it ends.
   */
  public boolean create(Set<ProjectCode> codes) {
    boolean status = false;
    SQLiteDatabase database = null;
    if (codes != null && !codes.isEmpty()) {
      try {
        database = DAOUtil.getDatabase();
        database.beginTransactionNonExclusive();
        status = create(codes, database);
        if (status)
          database.setTransactionSuccessful();
      } finally {
        DAOUtil.endTransactionAndClose(database);
      }
    }
    return status;
  }

  /**
   * An SQLException from the delete is swallowed, and the database is closed either way.
   */
  public void delete() {
    SQLiteDatabase database = DAOUtil.getDatabase();
    try {
      delete(database);
    } catch (SQLException e) {
    } finally {
      DAOUtil.close(database);
    }
  }


  /**
   * Ordinals define cursor indices for COLUMN_NAMES projections, not the table's physical column
   * order. toString returns the bare name, so string concatenation in the scripts inserts just the
   * column name.
   */
  protected enum COLUMNS implements Column {
    _id(" INTEGER ", " unique not null "),
    project_object_id(" INTEGER ", " not null "),
    code_id(" INTEGER ", " not null "),
    codeval_id(" INTEGER ", ""),
    codename(" TEXT ", ""),
    codeval(" TEXT ", ""),
    codedesc(" TEXT ", "");

    private String datatype;
    private String constraints;

    COLUMNS(String datatype, String contraints) {
      this.datatype = datatype;
      this.constraints = contraints;
    }

    @Override
    public int index() {
      return this.ordinal();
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
    public String toString() {
      return this.name();
    }
  }

  /**
   * Exceptions are not caught here, so they reach the caller once the database has been closed.
   */
  public Set<Long> read(String[] strings, Set<String> projects) {
    Set<Long> result = new HashSet<Long>();
    SQLiteDatabase database = null;
    try {
      database = DAOUtil.getDatabase();
      result = read(strings, projects, database);
    } finally {
      DAOUtil.close(database);
    }
    return result;
  }

  /**
   * Returns the ids of projects in which any search term is a case-insensitive substring of
   * codename, codeval or codedesc, so terms combine as OR. All rows for the given projects are
   * loaded once and rescanned for each term. For example, the term "Ph" becomes "ph" and matches a
   * codename "Phase 2", which adds that row's project id.
   */
  public Set<Long> read(String[] strings, Set<String> projects, SQLiteDatabase database) {
    Set<Long> result = new HashSet<>();
    String projectIds = TextUtils.join(",", Collections.nCopies(projects.size(), "?"));
    String[] projectArgs = projects.toArray(new String[projects.size()]);
    // The template must be restored first, because the static field still holds the filled clause
    // from the previous call.
    PROJECT_CODE_SEARCH_CLAUSE = COLUMNS.project_object_id.name() + " IN (<project_obj_id>)";
    if (database == null) throw new SQLException("Null SQLiteDatabase reference passed");
    Cursor cursor = null;
    try {
      PROJECT_CODE_SEARCH_CLAUSE = PROJECT_CODE_SEARCH_CLAUSE.replace("<project_obj_id>", projectIds);
      cursor =
          database.query(TABLE_NAME, COLUMN_NAMES, PROJECT_CODE_SEARCH_CLAUSE, projectArgs, null,
                         null,
                         null);
      if (cursor != null && cursor.getCount() > 0) {
        cursor = new DataDecryptingCursor(cursor);
      }
      for (int i = 0; i < strings.length; i++) {
        String searchTerm = strings[i].toLowerCase(); // search should be case insensitive
        if (cursor != null && cursor.getCount() > 0) {
          // Rewinding to before the first row lets each term scan every row from the start.
          cursor.moveToPosition(-1);
          while (cursor.moveToNext()) {
            String codeName = cursor.getString(COLUMNS.codename.index());
            // The checks run in order name, value, description. A row is added at most once per
            // term, and the HashSet removes duplicates across rows and terms.
            if (codeName != null && codeName.toLowerCase().contains(searchTerm)) {
              Long projectObjectId = cursor.getLong(COLUMNS.project_object_id.index());
              result.add(projectObjectId);
            } else {
              String codeVal = cursor.getString(COLUMNS.codeval.index());
              if (codeVal != null && codeVal.toLowerCase().contains(searchTerm)) {
                Long projectObjectId = cursor.getLong(COLUMNS.project_object_id.index());
                result.add(projectObjectId);
              } else {
                String codeDesc = cursor.getString(COLUMNS.codedesc.index());
                if (codeDesc != null && codeDesc.toLowerCase().contains(searchTerm)) {
                  Long projectObjectId = cursor.getLong(COLUMNS.project_object_id.index());
                  result.add(projectObjectId);
                }
              }
            }
          }
        }
      }
    } catch (DataDecryptionFailedException e) {
      throw e;
    } catch (SQLException e) {
    } finally {
      DAOUtil.close(cursor);
    }
    return result;
  }

  public Set<Long> read(List<Long> codeValIds) {
    Set<Long> projectIds = null;
    SQLiteDatabase database = null;
    // A null or empty list returns null, as does any exception while reading.
    if (codeValIds != null && codeValIds.size() != 0 && !codeValIds.isEmpty()) {
      try {
        database = DAOUtil.getDatabase();
        projectIds = read(codeValIds, database);
      } catch (Exception e) {
        projectIds = null;
      } finally {
        DAOUtil.close(database);
      }
    }
    return projectIds;
  }

  /**
   * Returns the distinct project ids that hold any of the given code value ids. The ids are joined
   * into the clause as literals, for example [3, 4] gives "codeval_id IN (3,4)", so no selection
   * arguments are passed.
   */
  public Set<Long> read(List<Long> codeValIds, SQLiteDatabase database) {
    Set<Long> projectIds = new HashSet<Long>();
    String ids = TextUtils.join(",", codeValIds);
    if (database == null) throw new SQLException("Null SQLiteDatabase reference passed");
    Cursor cursor = null;
    try {
      String inClause = PROJECT_IN_CLAUSE.replace("<code_val_id>", ids);
      if ((cursor =
               database.query(TABLE_NAME, COLUMN_NAMES, inClause, null, null, null,
               null)) != null &&
          cursor.getCount() > 0) {
        cursor = new DataDecryptingCursor(cursor);
        while (cursor.moveToNext()) {
          ProjectCode code = getProjectCode(cursor);
          // Each row is fully mapped, including decrypted text, even though only the project id is
          // kept.
          projectIds.add(code.getProjectObjectId());
        }
      }
    } catch (DataDecryptionFailedException e) {
      throw e;
    } catch (SQLException e) {
    } finally {
      DAOUtil.close(cursor);
    }
    return projectIds;
  }

}
