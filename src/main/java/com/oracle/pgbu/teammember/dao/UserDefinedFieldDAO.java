/*
 * Keeps each project's user-defined field definitions in a local SQLite table, writing rows
 * through EncryptedContentValues and reading them back through DataDecryptingCursor. The COLUMNS
 * enum drives the schema scripts, the query projection and the cursor indexes used when rows
 * become UserDefinedField objects. Overloads without a database argument open one through DAOUtil,
 * delegate to the overload that takes an open SQLiteDatabase, then close it. Batch creation runs
 * in one transaction that is committed only when every insert succeeds. Project lookups and
 * deletes pass the project id through DAOUtil.encryptString before matching prj_id.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.UserDefinedField;

import java.util.LinkedHashSet;
import java.util.Set;

public class UserDefinedFieldDAO implements Persistor
{ 
  private static final String TAG = "UserDefinedFieldDAO";
  protected static final String UDF_IDX_NAME = "prj_udf_udf_idx";
  protected static final String PRJ_IDX_NAME = "prj_udf_prj_idx";
  protected static final String INDEX_NAME = "prj_udf_idx";
  protected static final String TABLE_NAME = "prj_udf";
  protected static final String PRJ_WHERE_CLAUSE = COLUMNS.prj_id + " = ? ";
  protected static final String UDF_WHERE_CLAUSE = COLUMNS.udf_id + " = ? ";
    
  /**
   * Each constant's ordinal doubles as its cursor column index, which holds because queries
   * project COLUMN_NAMES in declaration order; TABLE_CREATE_SCRIPT names columns explicitly, so a
   * new constant must also be added there.
   */
  protected static enum COLUMNS implements Column
  {
    /**
     * Never written by getContentValues; an INTEGER column declared as PRIMARY KEY ASC becomes
     * SQLite's rowid alias, so the database assigns it on insert.
     */
    _id(" INTEGER ", " not null "),
    prj_id (" TEXT ", " not null "),
    udf_id (" INTEGER ", " not null "),    
    title (" TEXT ", " not null "),
    /**
     * getUDF reads this back as an int and treats only 1 as true; any other value becomes false.
     */
    readonly (" BOOLEAN ", " not null "),
    udf_datatype (" TEXT ", " not null "),    
    seq_no (" INTEGER ", " not null "),
    ;

    private String datatype;
    private String constraints;

    COLUMNS(String datatype, String constraints) 
    {
      this.datatype = datatype;
      this.constraints = constraints;
    }

    @Override
    public String constraints() 
    {
      return constraints;
    }

    @Override
    public String datatype() 
    {
      return datatype;
    }

    @Override
    public int index() 
    {
      return ordinal();
    }

    @Override
    public String toString()
    {
      return name();
    }
  }
  
  /**
   * Filled by the static block below in ordinal order, so position i names the column that COLUMNS
   * constant i reads.
   */
  protected static String[] COLUMN_NAMES = new String[COLUMNS.values().length];
  
  static 
  {
    for(int i=0; i < COLUMNS.values().length; i++) 
    {
      COLUMN_NAMES[i] = COLUMNS.values()[i].name();
    }
  }
  
  
  /**
   * Yields "create table prj_udf (_id INTEGER  not null , prj_id TEXT  not null , ..., PRIMARY KEY
   * (_id ASC))"; the spaces inside the datatype and constraint strings keep the tokens apart.
   */
  protected static String TABLE_CREATE_SCRIPT = "create table " + TABLE_NAME
      + " (" + COLUMNS._id + COLUMNS._id.datatype()+ COLUMNS._id.constraints() 
      + ", " +COLUMNS.prj_id.toString() + COLUMNS.prj_id.datatype()  + COLUMNS.prj_id.constraints() 
      + ", " +COLUMNS.udf_id.toString() + COLUMNS.udf_id.datatype()  + COLUMNS.udf_id.constraints() 
      + ", " +COLUMNS.title.toString() + COLUMNS.title.datatype()  + COLUMNS.title.constraints() 
      + ", " +COLUMNS.readonly.toString() + COLUMNS.readonly.datatype()  + COLUMNS.readonly.constraints()       
      + ", " +COLUMNS.udf_datatype.toString() + COLUMNS.udf_datatype.datatype() + COLUMNS.udf_datatype.constraints()       
      + ", " +COLUMNS.seq_no +COLUMNS.seq_no.datatype() + COLUMNS.seq_no.constraints()
      + ",  PRIMARY KEY ("+COLUMNS._id+" ASC))" ;
  
  protected static String INDEX_CREATE_SCRIPT = "create index "  + INDEX_NAME
      + " on " + TABLE_NAME + " (" + COLUMNS._id + ")";  
  
  protected static String PRJ_IDX_CREATE_SCRIPT = "create index "  + PRJ_IDX_NAME
      + " on " + TABLE_NAME + " (" + COLUMNS.prj_id + ")";  
  
  protected static String UDF_IDX_CREATE_SCRIPT = "create index "  + UDF_IDX_NAME
      + " on " + TABLE_NAME + " (" + COLUMNS.udf_id.name()+ ")";  
  
  protected static String TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;
  
  protected static String INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;
  
  protected static String PRJ_IDX_DEL_SCRIPT = "drop index " + PRJ_IDX_NAME;
  
  protected static String UDF_IDX_DEL_SCRIPT = "drop index " + UDF_IDX_NAME;
  
  /**
   * The table must exist before its indexes can be created, hence table first.
   */
  protected static String[] TABLE_CREATION_SCRIPTS = 
  {
    TABLE_CREATE_SCRIPT, INDEX_CREATE_SCRIPT, PRJ_IDX_CREATE_SCRIPT, UDF_IDX_CREATE_SCRIPT
  };

  /**
   * Indexes are dropped before the table because dropping the table also removes its indexes,
   * after which a separate drop index would fail.
   */
  protected static String[] TABLE_DELETION_SCRIPTS = 
  {
   UDF_IDX_DEL_SCRIPT, PRJ_IDX_DEL_SCRIPT, INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT
  };

  @Override
  public String[] getCreateScripts()
  {
    return TABLE_CREATION_SCRIPTS;
  }

  @Override
  public String[] getDeleteScripts()
  {
    return TABLE_DELETION_SCRIPTS;
  }
  
  /**
   * Returns true only when a row id of zero or more comes back; a thrown SQLException is swallowed
   * and reported as false. CONFLICT_ROLLBACK rolls back the enclosing transaction on a constraint
   * violation, undoing earlier rows of the same batch.
   */
  private boolean createUDF(UserDefinedField udf, SQLiteDatabase db)
  {
    boolean writeSuccess = false;
    EncryptedContentValues encryptedUDFValues = getContentValues(udf);
    try
    {
      long row_id = db.insertWithOnConflict(TABLE_NAME, null, encryptedUDFValues.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK);
      if(row_id > -1)
      {
        writeSuccess = true;      
      }
    }
    catch(SQLException sqlEx)
    {
      // failure is reported through the return value
    }
    return writeSuccess;
  }

  /**
   * _id is left out so SQLite assigns it; the data type is stored by enum name so getUDF can
   * restore it with valueOf.
   */
  private EncryptedContentValues getContentValues(UserDefinedField udf)
  {
    EncryptedContentValues udfValues = new EncryptedContentValues();    
    udfValues.put(COLUMNS.prj_id.name(), udf.getProjectId());
    udfValues.put(COLUMNS.udf_id.name(), udf.getObjectId());
    udfValues.put(COLUMNS.title.name(), udf.getTitle());
    udfValues.put(COLUMNS.readonly.name(), udf.isReadOnly());
    udfValues.put(COLUMNS.udf_datatype.name(), udf.getDataType().name());
    udfValues.put(COLUMNS.seq_no.name(), udf.getSequenceNumber());
    return udfValues;
  }

  /**
   * @param cursor
   * @return UserDefinedField
   */
  private UserDefinedField getUDF(Cursor cursor)
  {
    UserDefinedField udf = new UserDefinedField();
    // These indexes are only correct for a cursor projecting COLUMN_NAMES; a row holding an
    // unknown data type name makes valueOf throw IllegalArgumentException.
    udf.set_ID(cursor.getLong(COLUMNS._id.index()));  
    udf.setProjectId(cursor.getString(COLUMNS.prj_id.index()));
    udf.setObjectId(cursor.getLong(COLUMNS.udf_id.index()));
    udf.setTitle(cursor.getString(COLUMNS.title.index()));
    udf.setReadOnly(cursor.getInt(COLUMNS.readonly.index())== 1 ? true:false);
    udf.setDataType(UserDefinedField.DataType.valueOf(cursor.getString(COLUMNS.udf_datatype.index())));
    udf.setSequenceNumber(cursor.getInt(COLUMNS.seq_no.index()));
    return udf;
  }

  // Stops at the first UDF that cannot be stored
  public boolean create(Set<UserDefinedField> lstUdf,SQLiteDatabase db)
  {    
    // A null or empty set returns false without writing. Otherwise the result is that of the last
    // insert tried: with three UDFs where the second fails, it returns false and the third is
    // never attempted. No commit happens here; the caller's transaction decides.
    boolean writeSuccess = false;
    if(db == null)
    {
      throw new SQLException("Null SQLiteDatabase reference passed");
    }
    
    if(lstUdf != null && !lstUdf.isEmpty())
    {
      for(UserDefinedField udf:lstUdf)
      {
        writeSuccess = createUDF(udf,db);
        if(!writeSuccess)
        {
          break;
        }
      }     
    }
    return writeSuccess;
  }

  /**
   * Nothing is committed unless every insert succeeded, so a failure or an empty set leaves the
   * table as it was once the transaction ends.
   */
  public boolean create(Set<UserDefinedField> lstUdf)
  {
    boolean writeSuccess = false;

    SQLiteDatabase db = DAOUtil.getDatabase();
    try
    {
      db.beginTransactionNonExclusive();
      writeSuccess = create(lstUdf,db);
      if(writeSuccess)
      {
        db.setTransactionSuccessful();
      }
    }
    finally
    { 
      DAOUtil.endTransactionAndClose(db);
    }
    return writeSuccess;
  }

  /**
   * Any exception, decryption failures included, yields null, while a project with no rows yields
   * an empty set; callers can tell the two apart.
   */
  public Set<UserDefinedField> read(String projID)
  {
    Set<UserDefinedField> lstUdf = null;
    SQLiteDatabase db = null;
    try
    {
      db = DAOUtil.getDatabase();
      lstUdf = read(projID,db);
    }
    catch(Exception sqlEx)
    {
      // null is returned on failure
    }
    finally
    {        
      DAOUtil.close(db);
    }

    return lstUdf;
  }

  /**
   * Removes the rows of every project, not just one.
   */
  public void delete()
  {
    SQLiteDatabase db = DAOUtil.getDatabase();
    
    try
    {
      delete(db);
    }
    catch(SQLException sqlEx)
    {
      throw sqlEx;
    }
    finally
    {
      DAOUtil.close(db);   
    }    
  }
  
  /**
   * @param db
   * 
   */
  public void delete(SQLiteDatabase db)
  {
    // A closed database is skipped without error and rec_del stays -1, while a null one throws.
    if(db != null)
    {
      int rec_del = -1;
      if(db.isOpen())
      {
        rec_del =  db.delete(TABLE_NAME, null, null);
      }
      if(TeamMemberApplication.isDebugEnabled())
      {
        String message = rec_del + " User Defined Fields deleted";
      }
    }
    else
    {
      throw new SQLException("Null SQLiteDatabase reference passed");
    }
  }
  /**
   * 
   * @param projID
   * @param db
   */
  public Set<UserDefinedField> read(String projID,SQLiteDatabase db)
  {
    // The LinkedHashSet keeps rows in cursor order; the query has no ORDER BY, so seq_no does not
    // decide it.
    Set<UserDefinedField> lstUdf = null;
    DataDecryptingCursor cursor = null;
    if(db != null)
    {
      try
      {
        lstUdf = new LinkedHashSet<UserDefinedField>();
        Cursor queryCursor = db.query(TABLE_NAME, COLUMN_NAMES, PRJ_WHERE_CLAUSE, new String[]{DAOUtil.encryptString(projID)}, null, null, null);
        if(queryCursor != null)
        {
          cursor = new DataDecryptingCursor(queryCursor);
          while(cursor.moveToNext())
          {
            UserDefinedField udf = getUDF(cursor);
            lstUdf.add(udf);
          }
        }
      }
      catch(DataDecryptionFailedException decryptionEx)
      {
        // Decryption failures and SQLExceptions both reach the caller.
        throw decryptionEx;
      }
      catch(SQLException sqlEx)
      {
        throw sqlEx;
      }
      finally
      {        
        // Runs on success and on both rethrown exceptions; cursor stays null if the query threw
        // before wrapping.
        DAOUtil.close(cursor);
      }
    }
    else
    {
      throw new SQLException("Null SQLiteDatabase reference passed");
    }
    
    return lstUdf;
  }
  /**
   * @param projID
   */
  public void delete(String projID)
  {
    // A null project id deletes nothing and opens no database.
    if(projID != null)
    {
     SQLiteDatabase db = DAOUtil.getDatabase();
     try
     {
       delete(projID,db);      
     }
     catch(SQLException sqlEx)
     {
       throw sqlEx;
     }
     finally
     {
       DAOUtil.close(db);
     } 
    }        
  }
  /**
   * @param projID
   * @param db
   * 
   */
  public void delete(String projID, SQLiteDatabase db)
  {
    if(projID != null)
    {
      if(db != null)
      {
        // The project id is encrypted before matching, as in read, so the same value selects the
        // same rows for reading and deletion.
        int rec_del =  db.delete(TABLE_NAME, PRJ_WHERE_CLAUSE, new String[]{DAOUtil.encryptString(projID)});
        if(TeamMemberApplication.isDebugEnabled())
        {
          String message = rec_del + " User Defined Fields deleted for Project : "+projID;
        }        
      }
      else
      {
        throw new SQLException("Null SQLiteDatabase reference passed");
      }
    }        
  }

  /**
   * @param udfId
   * @return Unique UDF
   */
  public UserDefinedField read(Long udfId)
  {   
    UserDefinedField udf = null;
    SQLiteDatabase db = DAOUtil.getDatabase();
    try
    {
      // Exceptions other than SQLException, such as a NullPointerException for a null udfId,
      // propagate after the database is closed.
      udf = read(udfId,db);   
    }
    finally
    {
      DAOUtil.close(db);
    }
    return udf;    
  }

  /**
   * @param udfId
   * @param db
   * @return Unique UDF object
   */
  public UserDefinedField read(Long udfId,SQLiteDatabase db)
  {   
    UserDefinedField udf = null;
    DataDecryptingCursor dataDecryptingCursor = null;
    Cursor cursor = null;
    try
    {
      // Unlike prj_id, the UDF id is matched as its plain decimal string, for example 42 becomes
      // "42".
      cursor = db.query(TABLE_NAME, COLUMN_NAMES, UDF_WHERE_CLAUSE, new String[]{udfId.toString()}, null, null, null);
      if(cursor != null)
      {
        // udf_id has no unique constraint, so the same UDF stored under two projects gives a count
        // of 2 and null is returned; zero rows also give null.
        if(cursor.getCount() > 1)
        {
          // not unique: no UDF is returned
        }
        else if (cursor.getCount() == 1)
        {   
          dataDecryptingCursor = new DataDecryptingCursor(cursor);
          dataDecryptingCursor.moveToFirst();
          udf = getUDF(dataDecryptingCursor);
        }
      }
    }
    catch(SQLException sqlEx)
    {
      // null is returned on failure
    }
    finally
    {
      // Closes exactly one cursor: the wrapper when it was created, otherwise the raw query
      // cursor, which may be null if the query threw.
      DAOUtil.close(dataDecryptingCursor != null ? dataDecryptingCursor : cursor);
    }
    return udf;    
  }
}
