/*
 * Stores and reads other-resource assignment records (BaseOtherAssignments) in the local SQLite
 * table other_resource_assignment, and hands its create script to the Persistor contract. The
 * OTHER_ASSIGNMENT_COLUMNS enum supplies the column names for the create script, for
 * createContentValues and for the query projection from getColumnNames(). Each column's index() is
 * its ordinal, and populateAssignment reads cursor positions by that index. Writes build an
 * EncryptedContentValues, and reads wrap the query cursor in DataDecryptingCursor; lookups by
 * activity or assignment id pass their argument through DAOUtil.encryptString before matching.
 * Every method that touches the database opens it with DAOUtil.getDatabase and closes it in
 * finally, except getAssignmentCount, which uses the caller's database and closes only its cursor.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.model.BaseOtherAssignments;
import com.oracle.pgbu.teammember.model.BaseTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Only getCreateScripts and getDeleteScripts are marked as overrides here. The other methods carry
 * their own reads, writes and deletes for the table.
 */
public class OtherResourceAssignmentDAO implements Persistor
{

    private static final String  TAG        = "OtherAssignmentDAO";

    private static final String  TABLE_NAME = "other_resource_assignment";

    /**
     * This is a per-instance cache filled on the first call to getColumnNames(). It stays null
     * until then, so read it only through that method.
     */
    private String[]             COLUMN_NAMES;

    /**
     * This is the one-column projection used by getAssignmentCount. Only the number of matching
     * rows matters there, so no other column is fetched.
     */
    protected static String[] OBJECT_ID_COLUMNS = new String[] { 
        OTHER_ASSIGNMENT_COLUMNS.activityObjectId.name()
    };
    
    /**
     * This is the selection for deleteAssignmentForActivity. Its single "?" takes the encrypted
     * activity object id.
     */
    private static final String  whereBy    = OTHER_ASSIGNMENT_COLUMNS.activityObjectId.name()+ "=?";
    
    /**
     * This is the selection for deleteAssignmentsById. It matches on assignmentObjectId rather
     * than _id.
     */
    private static final String  whereByAssignment    = OTHER_ASSIGNMENT_COLUMNS.assignmentObjectId.name()+ "=?";
    /**
     * Defines the select criteria for this table using the '_ID' column.
     */
   protected static final String ID_CLAUSE = OTHER_ASSIGNMENT_COLUMNS._id.name() + " = ? ";
    
	/**
	 * Defines the select criteria for this table using the assignmentObjectId column.
	 */
	protected static final String ASSIGNMENT_ID_CLAUSE = OTHER_ASSIGNMENT_COLUMNS.assignmentObjectId.name() + " = ? ";

    /**
     * Builds one assignment from the row at the cursor's current position, so the caller must
     * already have moved the cursor onto a row. Each column is read by
     * OTHER_ASSIGNMENT_COLUMNS.index(), its enum ordinal, so the cursor's projection must list
     * columns in enum order, as getColumnNames() does. A cursor from a plain "select *" would
     * follow the create script's order instead, which puts activityName before activityObjectId
     * and would shift the fields.
     */
    private BaseOtherAssignments populateAssignment(Cursor c)
    {
        BaseOtherAssignments otherResourceAssignment = new BaseOtherAssignments();
        // _id is read back here and becomes the key that updateAssignment later matches with
        // ID_CLAUSE. createContentValues never writes _id, so this is the only place the object
        // gets it.
        otherResourceAssignment.set_ID(c.getLong(OTHER_ASSIGNMENT_COLUMNS._id.index()));
        otherResourceAssignment.setActivityObjectId(c.getString(OTHER_ASSIGNMENT_COLUMNS.activityObjectId.index()));
        otherResourceAssignment.setActivityId(c.getString(OTHER_ASSIGNMENT_COLUMNS.activityId.index()));
        otherResourceAssignment.setActivityName(c.getString(OTHER_ASSIGNMENT_COLUMNS.activityName.index()));
        otherResourceAssignment.setRoleId(c.getString( OTHER_ASSIGNMENT_COLUMNS.roleId.index()));

        otherResourceAssignment.setActivityName(c.getString(OTHER_ASSIGNMENT_COLUMNS.activityName.index()));
        otherResourceAssignment.setAssignmentObjectId(c.getString(OTHER_ASSIGNMENT_COLUMNS.assignmentObjectId.index()));
        otherResourceAssignment.setCreatedFrom(c.getString(OTHER_ASSIGNMENT_COLUMNS.createdFrom.index()));
        otherResourceAssignment.setProjectObjectId(c.getString(OTHER_ASSIGNMENT_COLUMNS.projectObjectId.index()));
        otherResourceAssignment.setProjectName(c.getString(OTHER_ASSIGNMENT_COLUMNS.projectName.index()));
        otherResourceAssignment.setWbsName(c.getString(OTHER_ASSIGNMENT_COLUMNS.wbsName.index()));
        otherResourceAssignment.setWbsObjectId(c.getString(OTHER_ASSIGNMENT_COLUMNS.wbsObjectId.index()));
        // Numeric columns are read as doubles. plannedUnits and staffedRemainingUnits are read as
        // strings, matching their TEXT declaration in the enum.
        otherResourceAssignment.setActualRegularUnits(c.getDouble(OTHER_ASSIGNMENT_COLUMNS.actualRegularUnits.index()));
        otherResourceAssignment.setPlannedUnits(c.getString(OTHER_ASSIGNMENT_COLUMNS.plannedUnits.index()));
        otherResourceAssignment.setStaffedRemainingUnits(c.getString(OTHER_ASSIGNMENT_COLUMNS.staffedRemainingUnits.index()));
        // Booleans are stored as integers, and only the value 1 reads as true. Any other number,
        // or a NULL column read through getInt, gives false.
        otherResourceAssignment.setCompleted(c.getInt(OTHER_ASSIGNMENT_COLUMNS.completed.index())==1);
        otherResourceAssignment.setStarted(c.getInt(OTHER_ASSIGNMENT_COLUMNS.started.index())==1);
        otherResourceAssignment.setHasTimeSheetAccess(c.getInt(OTHER_ASSIGNMENT_COLUMNS.hasTimeSheetAccess.index())==1);
        otherResourceAssignment.setPrimaryResource(c.getInt(OTHER_ASSIGNMENT_COLUMNS.primaryResource.index())==1);
        otherResourceAssignment.setFlagged(c.getInt(OTHER_ASSIGNMENT_COLUMNS.flagged.index())==1);
        otherResourceAssignment.setStarringAllowed(c.getInt(OTHER_ASSIGNMENT_COLUMNS.isStarringAllowed.index())==1);
        otherResourceAssignment.setCurrentUserResourceAssignment(c.getInt(OTHER_ASSIGNMENT_COLUMNS.currentUserResourceAssignment.index())==1);
        // reviewRequired is declared BOOLEAN in the enum but is read and set as a string.
        otherResourceAssignment.setReviewRequired(c.getString(OTHER_ASSIGNMENT_COLUMNS.reviewRequired.index()));
        otherResourceAssignment.setPrimaryKey(c.getString(OTHER_ASSIGNMENT_COLUMNS.primaryKey.index()));
        otherResourceAssignment.setStatus(c.getString(OTHER_ASSIGNMENT_COLUMNS.status.index()));
        otherResourceAssignment.setObjectId(c.getString(OTHER_ASSIGNMENT_COLUMNS.objectId.index()));
        otherResourceAssignment.setFormattedActualUnits(c.getString(OTHER_ASSIGNMENT_COLUMNS.formattedActualUnits.index()));
        otherResourceAssignment.setUnitOfMeasureAbbreviation(c.getString(OTHER_ASSIGNMENT_COLUMNS.unitOfMeasureAbbreviation.index()));
        otherResourceAssignment.setFormattedRemamainingUnits(c.getString(OTHER_ASSIGNMENT_COLUMNS.formattedRemamainingUnits.index()));
        otherResourceAssignment.setTimeDisplayed(c.getInt(OTHER_ASSIGNMENT_COLUMNS.timeDisplayed.index())==1);
        otherResourceAssignment.setRoleName(c.getString(OTHER_ASSIGNMENT_COLUMNS.roleName.index()));
        otherResourceAssignment.setResourceName(c.getString(OTHER_ASSIGNMENT_COLUMNS.resourceName.index()));
        otherResourceAssignment.setResourceId(c.getString(OTHER_ASSIGNMENT_COLUMNS.resourceId.index()));
        otherResourceAssignment.setResourceType(c.getString(OTHER_ASSIGNMENT_COLUMNS.resourceType.index()));
        otherResourceAssignment.setPercentComplete(c.getDouble(OTHER_ASSIGNMENT_COLUMNS.percentComplete.index()));
        otherResourceAssignment.setCompleted(c.getInt(OTHER_ASSIGNMENT_COLUMNS.completed.index())==1);
        otherResourceAssignment.setStarted(c.getInt(OTHER_ASSIGNMENT_COLUMNS.started.index())==1);
        otherResourceAssignment.setHasTimeSheetAccess(c.getInt(OTHER_ASSIGNMENT_COLUMNS.hasTimeSheetAccess.index())==1);
        otherResourceAssignment.setRemainingDuration(c.getDouble(OTHER_ASSIGNMENT_COLUMNS.remainingDuration.index()));
        otherResourceAssignment.setRemainingUnits(c.getDouble(OTHER_ASSIGNMENT_COLUMNS.remainingUnits.index()));
        otherResourceAssignment.setActualUnits(c.getDouble(OTHER_ASSIGNMENT_COLUMNS.actualUnits.index()));
        otherResourceAssignment.setHoursToDaysFactor(c.getDouble(OTHER_ASSIGNMENT_COLUMNS.hoursToDaysFactor.index()));
        otherResourceAssignment.setProjectId(c.getString(OTHER_ASSIGNMENT_COLUMNS.projectId.index()));
        otherResourceAssignment.setReviewRequired(c.getString(OTHER_ASSIGNMENT_COLUMNS.reviewRequired.index()));
        // Date columns hold text written by createContentValues with BaseOtherAssignments.sdf, but
        // they are parsed here with BaseTask.sdf. The two formats must share a pattern for a date
        // to survive a store and read. A NULL column leaves the field unset, and so does text that
        // fails to parse, because the exception is caught and nothing is set.
        if (!c.isNull(OTHER_ASSIGNMENT_COLUMNS.actualStartDate.index())){
            try {
                otherResourceAssignment.setActualStartDate(BaseTask.sdf.parse(c.getString(OTHER_ASSIGNMENT_COLUMNS.actualStartDate.index())));
            } catch (Exception e) {
            }
        } 
       
        // Same rule as actualStartDate: NULL or unparseable text leaves actualFinishDate unset on
        // the object.
        if (!c.isNull(OTHER_ASSIGNMENT_COLUMNS.actualFinishDate.index())){
            try {
                otherResourceAssignment.setActualFinishDate(BaseTask.sdf.parse(c.getString(OTHER_ASSIGNMENT_COLUMNS.actualFinishDate.index())));
            } catch (Exception e) {
                
            }
        } 
        // Same NULL and parse-failure handling as the dates above, applied to startDate.
        if (!c.isNull(OTHER_ASSIGNMENT_COLUMNS.startDate.index())){
            try {
                otherResourceAssignment.setStartDate(BaseTask.sdf.parse(c.getString(OTHER_ASSIGNMENT_COLUMNS.startDate.index())));
            } catch (Exception e) {
                
            }
        } 
       
        // remainingEarlyFinishDate follows the same pattern: it is set only when the column is
        // non-NULL and parses.
        if (!c.isNull(OTHER_ASSIGNMENT_COLUMNS.remainingEarlyFinishDate.index())){
            try {
                otherResourceAssignment.setRemainingEarlyFinishDate(BaseTask.sdf.parse(c.getString(OTHER_ASSIGNMENT_COLUMNS.remainingEarlyFinishDate.index())));
            } catch (Exception e) {
                
            }
        } 

        // finishDate follows the same pattern: it is set only when present and parseable.
        if (!c.isNull(OTHER_ASSIGNMENT_COLUMNS.finishDate.index())){
            try {
                otherResourceAssignment.setFinishDate(BaseTask.sdf.parse(c.getString(OTHER_ASSIGNMENT_COLUMNS.finishDate.index())));
            } catch (Exception e) {
                
            }
        } 

        // plannedFinishDate follows the same pattern: it is set only when present and parseable.
        if (!c.isNull(OTHER_ASSIGNMENT_COLUMNS.plannedFinishDate.index())){
            try {
                otherResourceAssignment.setPlannedFinishDate(BaseTask.sdf.parse(c.getString(OTHER_ASSIGNMENT_COLUMNS.plannedFinishDate.index())));
            } catch (Exception e) {
                
            }
        } 
        // plannedStartDate follows the same pattern: it is set only when present and parseable.
        if (!c.isNull(OTHER_ASSIGNMENT_COLUMNS.plannedStartDate.index())){
            try {
                otherResourceAssignment.setPlannedStartDate(BaseTask.sdf.parse(c.getString(OTHER_ASSIGNMENT_COLUMNS.plannedStartDate.index())));
            } catch (Exception e) {
                
            }
        } 
        // remainingFinishDate follows the same pattern: it is set only when present and parseable.
        if (!c.isNull(OTHER_ASSIGNMENT_COLUMNS.remainingFinishDate.index())){
            try {
                otherResourceAssignment.setRemainingFinishDate(BaseTask.sdf.parse(c.getString(OTHER_ASSIGNMENT_COLUMNS.remainingFinishDate.index())));
            } catch (Exception e) {
                
            }
        } 
        // remainingEarlyStartDate follows the same pattern: it is set only when present and
        // parseable.
        if (!c.isNull(OTHER_ASSIGNMENT_COLUMNS.remainingEarlyStartDate.index())){
            try {
                otherResourceAssignment.setRemainingEarlyStartDate(BaseTask.sdf.parse(c.getString(OTHER_ASSIGNMENT_COLUMNS.remainingEarlyStartDate.index())));
            } catch (Exception e) {
                
            }
        } 
        
        return otherResourceAssignment;
    }
    
    /**
     * Turns a whole cursor into a list, one populateAssignment call per row. A null cursor or one
     * with zero rows returns Collections.emptyList(), which is immutable, so callers must not add
     * to the result in that case.
     */
    private List<BaseOtherAssignments> populateAssignments(Cursor c)
    {
        List<BaseOtherAssignments> result = Collections.emptyList();

        if (c != null && c.getCount() > 0)
        {
            // The list is presized to the row count. For example, a cursor of 3 rows gives an
            // ArrayList of capacity 3 that ends with 3 entries.
            result = new ArrayList<BaseOtherAssignments>(c.getCount());

            // moveToNext starts from the position before the first row on a fresh cursor, so each
            // row is visited once. A cursor already moved forward would lose the rows before its
            // position.
            while (c.moveToNext())
            {
                result.add(populateAssignment(c));
            }
        }
        return result;
    }
    
    /**
     * This builds the DDL by joining each column's name, datatype() and, for some columns,
     * constraints(). The _id column, for example, yields "_id INTEGER  not null ,". Only _id,
     * activityObjectId and assignmentObjectId get constraints() appended, so the not null set on
     * remainingUnits, remainingDuration and percentComplete in the enum does not reach the table.
     * The column order here differs from the enum order. The closing ", PRIMARY KEY (_id ASC))"
     * makes _id the key.
     */
    protected static String TABLE_CREATE_SCRIPT = "create table " + TABLE_NAME + " ("
            + OTHER_ASSIGNMENT_COLUMNS._id.name() + OTHER_ASSIGNMENT_COLUMNS._id.datatype()
            + OTHER_ASSIGNMENT_COLUMNS._id.constraints() + "," 
                
            + OTHER_ASSIGNMENT_COLUMNS.activityId.name() + OTHER_ASSIGNMENT_COLUMNS.activityId.datatype()   + "," 
            + OTHER_ASSIGNMENT_COLUMNS.activityName.name() + OTHER_ASSIGNMENT_COLUMNS.activityName.datatype()   + "," 
            + OTHER_ASSIGNMENT_COLUMNS.activityObjectId.name() + OTHER_ASSIGNMENT_COLUMNS.activityObjectId.datatype() + OTHER_ASSIGNMENT_COLUMNS.activityObjectId.constraints()   + "," 
            + OTHER_ASSIGNMENT_COLUMNS.createdFrom.name() + OTHER_ASSIGNMENT_COLUMNS.createdFrom.datatype()  + "," 
            + OTHER_ASSIGNMENT_COLUMNS.assignmentObjectId.name() + OTHER_ASSIGNMENT_COLUMNS.assignmentObjectId.datatype() + OTHER_ASSIGNMENT_COLUMNS.assignmentObjectId.constraints()  + "," 
            + OTHER_ASSIGNMENT_COLUMNS.resourceId.name() + OTHER_ASSIGNMENT_COLUMNS.resourceId.datatype()  + "," 
            + OTHER_ASSIGNMENT_COLUMNS.resourceName.name() + OTHER_ASSIGNMENT_COLUMNS.resourceName.datatype()+ "," 
           
            + OTHER_ASSIGNMENT_COLUMNS.resourceType.name() + OTHER_ASSIGNMENT_COLUMNS.resourceType.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.roleId.name() + OTHER_ASSIGNMENT_COLUMNS.roleId.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.roleName.name() + OTHER_ASSIGNMENT_COLUMNS.roleName.datatype() + "," 
           
            + OTHER_ASSIGNMENT_COLUMNS.startDate.name() + OTHER_ASSIGNMENT_COLUMNS.startDate.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.finishDate.name() + OTHER_ASSIGNMENT_COLUMNS.finishDate.datatype() + "," 
            +OTHER_ASSIGNMENT_COLUMNS.actualStartDate.name()+ OTHER_ASSIGNMENT_COLUMNS.actualStartDate.datatype()+ "," 
            +OTHER_ASSIGNMENT_COLUMNS.actualFinishDate.name()+ OTHER_ASSIGNMENT_COLUMNS.actualFinishDate.datatype()+ "," 
            + OTHER_ASSIGNMENT_COLUMNS.plannedFinishDate.name() + OTHER_ASSIGNMENT_COLUMNS.plannedFinishDate.datatype() + "," 
            
            + OTHER_ASSIGNMENT_COLUMNS.plannedStartDate.name() + OTHER_ASSIGNMENT_COLUMNS.plannedStartDate.datatype() + ","
            + OTHER_ASSIGNMENT_COLUMNS.remainingFinishDate.name() + OTHER_ASSIGNMENT_COLUMNS.remainingFinishDate.datatype() + ","
            + OTHER_ASSIGNMENT_COLUMNS.remainingEarlyStartDate.name() + OTHER_ASSIGNMENT_COLUMNS.remainingEarlyStartDate.datatype() + ","
            + OTHER_ASSIGNMENT_COLUMNS.remainingEarlyFinishDate.name() + OTHER_ASSIGNMENT_COLUMNS.remainingEarlyFinishDate.datatype() + ","
            + OTHER_ASSIGNMENT_COLUMNS.projectId.name() + OTHER_ASSIGNMENT_COLUMNS.projectId.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.actualRegularUnits.name() + OTHER_ASSIGNMENT_COLUMNS.actualRegularUnits.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.actualUnits.name() + OTHER_ASSIGNMENT_COLUMNS.actualUnits.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.hoursToDaysFactor.name() + OTHER_ASSIGNMENT_COLUMNS.hoursToDaysFactor.datatype() + "," 
            
            + OTHER_ASSIGNMENT_COLUMNS.plannedUnits.name() + OTHER_ASSIGNMENT_COLUMNS.plannedUnits.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.staffedRemainingUnits.name() + OTHER_ASSIGNMENT_COLUMNS.staffedRemainingUnits.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.remainingUnits.name() + OTHER_ASSIGNMENT_COLUMNS.remainingUnits.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.remainingDuration.name() + OTHER_ASSIGNMENT_COLUMNS.remainingDuration.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.percentComplete.name() + OTHER_ASSIGNMENT_COLUMNS.percentComplete.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.projectName.name() + OTHER_ASSIGNMENT_COLUMNS.projectName.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.wbsName.name() + OTHER_ASSIGNMENT_COLUMNS.wbsName.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.wbsObjectId.name() + OTHER_ASSIGNMENT_COLUMNS.wbsObjectId.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.projectObjectId.name() + OTHER_ASSIGNMENT_COLUMNS.projectObjectId.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.completed.name() + OTHER_ASSIGNMENT_COLUMNS.completed.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.started.name() + OTHER_ASSIGNMENT_COLUMNS.started.datatype() + "," 
            
            + OTHER_ASSIGNMENT_COLUMNS.hasTimeSheetAccess.name() + OTHER_ASSIGNMENT_COLUMNS.hasTimeSheetAccess.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.primaryResource.name() + OTHER_ASSIGNMENT_COLUMNS.primaryResource.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.flagged.name() + OTHER_ASSIGNMENT_COLUMNS.flagged.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.isStarringAllowed.name() + OTHER_ASSIGNMENT_COLUMNS.isStarringAllowed.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.currentUserResourceAssignment.name() + OTHER_ASSIGNMENT_COLUMNS.currentUserResourceAssignment.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.unreadCommentCount.name() + OTHER_ASSIGNMENT_COLUMNS.unreadCommentCount.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.reviewRequired.name() + OTHER_ASSIGNMENT_COLUMNS.reviewRequired.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.primaryKey.name() + OTHER_ASSIGNMENT_COLUMNS.primaryKey.datatype() + "," 
            
            + OTHER_ASSIGNMENT_COLUMNS.status.name() + OTHER_ASSIGNMENT_COLUMNS.status.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.objectId.name() + OTHER_ASSIGNMENT_COLUMNS.objectId.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.timeDisplayed.name() + OTHER_ASSIGNMENT_COLUMNS.timeDisplayed.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.formattedRemamainingUnits.name() + OTHER_ASSIGNMENT_COLUMNS.formattedRemamainingUnits.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.unitOfMeasureAbbreviation.name()+ OTHER_ASSIGNMENT_COLUMNS.unitOfMeasureAbbreviation.datatype() + "," 
            + OTHER_ASSIGNMENT_COLUMNS.formattedActualUnits.name()+ OTHER_ASSIGNMENT_COLUMNS.formattedActualUnits.datatype() 
          
            + ", PRIMARY KEY (" + OTHER_ASSIGNMENT_COLUMNS._id.name() + " ASC))";

    /**
     * This wraps the single create statement in the array shape that getCreateScripts returns.
     */
    protected String[] TABLE_CREATION_SCRIPTS = { TABLE_CREATE_SCRIPT };
    
    
    /**
     * Returns the same array instance each time, so a caller that writes into it changes what
     * later callers get.
     */
    @Override
    public String[] getCreateScripts()
    {
        return TABLE_CREATION_SCRIPTS;
    }
    
    /**
     * Returns empty string array, as no need for delete scripts yet.
     * @see com.oracle.pgbu.teammember.dao.Persistor#getDeleteScripts()
     */
    @Override
    public String[] getDeleteScripts()
    {
        return new String[] {};
    }
    
    /**
     * Returns array of columns types defined as enums.
     */
    protected String[] getColumnNames() 
    {
        // The name array is built once per instance and reused on every later call. Its order
        // follows OTHER_ASSIGNMENT_COLUMNS.values(), which is what makes position i in a query
        // cursor line up with the column whose ordinal is i.
        if(COLUMN_NAMES == null)
        {
            // The array is sized to the enum, so every enum constant becomes a queried column,
            // unreadCommentCount included.
            COLUMN_NAMES = new String[OTHER_ASSIGNMENT_COLUMNS.values().length];
            int index = 0;
            for(OTHER_ASSIGNMENT_COLUMNS column : OTHER_ASSIGNMENT_COLUMNS.values())
            {
                // Each slot takes the constant's name. For example, slot 0 is "_id", slot 1 is
                // "activityId" and slot 2 is "activityObjectId", so index() and cursor position
                // agree.
                COLUMN_NAMES[index] = column.name();
                index++;
            }
        }
        return COLUMN_NAMES;
    }
    
    /**
     * Maps an assignment onto column/value pairs for insert and update. _id is never put, so an
     * update through ID_CLAUSE keeps the row's key. Dates are put only when non-null, so on update
     * a null date leaves the stored date unchanged rather than clearing it. On insert, such a date
     * column gets no value.
     */
    protected EncryptedContentValues createContentValues(BaseOtherAssignments otherAssignment) {
        // the content values to insert
        EncryptedContentValues values = new EncryptedContentValues();

        values.put(OTHER_ASSIGNMENT_COLUMNS.activityId.name(),
                otherAssignment.getActivityId());
        values.put(OTHER_ASSIGNMENT_COLUMNS.activityObjectId.name(),
                otherAssignment.getActivityObjectId());
        values.put(OTHER_ASSIGNMENT_COLUMNS.createdFrom.name(),
                otherAssignment.getCreatedFrom());
        values.put(OTHER_ASSIGNMENT_COLUMNS.assignmentObjectId.name(),
        		otherAssignment.getAssignmentObjectId());
        values.put(OTHER_ASSIGNMENT_COLUMNS.activityName.name(),
                otherAssignment.getActivityName());
        values.put(OTHER_ASSIGNMENT_COLUMNS.resourceId.name(),
                otherAssignment.getResourceId());
        values.put(OTHER_ASSIGNMENT_COLUMNS.resourceName.name(),
        		otherAssignment.getResourceName());
        
        values.put(OTHER_ASSIGNMENT_COLUMNS.resourceType.name(),
        		otherAssignment.getResourceType());
        values.put(OTHER_ASSIGNMENT_COLUMNS.roleId.name(),
        		otherAssignment.getRoleId());
        values.put(OTHER_ASSIGNMENT_COLUMNS.roleName.name(),
        		otherAssignment.getRoleName());
        
        // Each non-null date is written as text in the BaseOtherAssignments.sdf format.
        // populateAssignment parses it back with BaseTask.sdf.
        if (otherAssignment.getStartDate() != null)
            values.put(OTHER_ASSIGNMENT_COLUMNS.startDate.name(),
            		BaseOtherAssignments.sdf.format(otherAssignment.getStartDate()));
        
        if (otherAssignment.getFinishDate() != null)
            values.put(OTHER_ASSIGNMENT_COLUMNS.finishDate.name(),
            		BaseOtherAssignments.sdf.format(otherAssignment.getFinishDate()));
        
        if (otherAssignment.getActualStartDate() != null)
            values.put(OTHER_ASSIGNMENT_COLUMNS.actualStartDate.name(),
            		BaseOtherAssignments.sdf.format(otherAssignment.getActualStartDate()));
        
        if (otherAssignment.getActualFinishDate() != null)
            values.put(OTHER_ASSIGNMENT_COLUMNS.actualFinishDate.name(),
            		BaseOtherAssignments.sdf.format(otherAssignment.getActualFinishDate()));
       
        if (otherAssignment.getPlannedFinishDate() != null)
            values.put(OTHER_ASSIGNMENT_COLUMNS.plannedFinishDate.name(),
            		BaseOtherAssignments.sdf.format(otherAssignment.getPlannedFinishDate()));
        
        if (otherAssignment.getPlannedStartDate() != null)
            values.put(OTHER_ASSIGNMENT_COLUMNS.plannedStartDate.name(),
            		BaseOtherAssignments.sdf.format(otherAssignment.getPlannedStartDate()));
        
        if (otherAssignment.getRemainingFinishDate() != null)
            values.put(OTHER_ASSIGNMENT_COLUMNS.remainingFinishDate.name(),
            		BaseOtherAssignments.sdf.format(otherAssignment.getRemainingFinishDate()));
        
        if (otherAssignment.getRemainingEarlyStartDate() != null)
            values.put(OTHER_ASSIGNMENT_COLUMNS.remainingEarlyStartDate.name(),
            		BaseOtherAssignments.sdf.format(otherAssignment.getRemainingEarlyStartDate()));
        if (otherAssignment.getRemainingEarlyFinishDate() != null)
            values.put(OTHER_ASSIGNMENT_COLUMNS.remainingEarlyFinishDate.name(),
            		BaseOtherAssignments.sdf.format(otherAssignment.getRemainingEarlyFinishDate()));
        
        values.put(OTHER_ASSIGNMENT_COLUMNS.projectId.name(),
        		otherAssignment.getProjectId());
        values.put(OTHER_ASSIGNMENT_COLUMNS.actualRegularUnits.name(),
        		otherAssignment.getActualRegularUnits());
        values.put(OTHER_ASSIGNMENT_COLUMNS.actualUnits.name(),
        		otherAssignment.getActualUnits());
        
        values.put(OTHER_ASSIGNMENT_COLUMNS.hoursToDaysFactor.name(),
        		otherAssignment.getHoursToDaysFactor());
        values.put(OTHER_ASSIGNMENT_COLUMNS.plannedUnits.name(),
        		otherAssignment.getPlannedUnits());
        values.put(OTHER_ASSIGNMENT_COLUMNS.staffedRemainingUnits.name(),
        		otherAssignment.getStaffedRemainingUnits());
        
        values.put(OTHER_ASSIGNMENT_COLUMNS.remainingUnits.name(),
        		otherAssignment.getRemainingUnits());
        values.put(OTHER_ASSIGNMENT_COLUMNS.remainingDuration.name(),
        		otherAssignment.getRemainingDuration());
        values.put(OTHER_ASSIGNMENT_COLUMNS.percentComplete.name(),
        		otherAssignment.getPercentComplete());
        
        values.put(OTHER_ASSIGNMENT_COLUMNS.projectName.name(),
        		otherAssignment.getProjectName());
        values.put(OTHER_ASSIGNMENT_COLUMNS.wbsName.name(),
        		otherAssignment.getWbsName());
        values.put(OTHER_ASSIGNMENT_COLUMNS.wbsObjectId.name(),
        		otherAssignment.getWbsObjectId());
        values.put(OTHER_ASSIGNMENT_COLUMNS.projectObjectId.name(),
        		otherAssignment.getProjectObjectId());
        
        // The boolean getters are put as they come back from the model. On read,
        // populateAssignment treats only the integer 1 as true.
        values.put(OTHER_ASSIGNMENT_COLUMNS.completed.name(),
        		otherAssignment.getCompleted());
        values.put(OTHER_ASSIGNMENT_COLUMNS.started.name(),
        		otherAssignment.getStarted());
        values.put(OTHER_ASSIGNMENT_COLUMNS.hasTimeSheetAccess.name(),
        		otherAssignment.getHasTimeSheetAccess());
        
        values.put(OTHER_ASSIGNMENT_COLUMNS.primaryResource.name(),
        		otherAssignment.getPrimaryResource());
        values.put(OTHER_ASSIGNMENT_COLUMNS.flagged.name(),
        		otherAssignment.getFlagged());
        values.put(OTHER_ASSIGNMENT_COLUMNS.isStarringAllowed.name(),
        		otherAssignment.getStarringAllowed());
        
        values.put(OTHER_ASSIGNMENT_COLUMNS.currentUserResourceAssignment.name(),
        		otherAssignment.getCurrentUserResourceAssignment());
        // unreadCommentCount is written here but populateAssignment never reads it back, so a
        // loaded assignment does not carry the stored count.
        values.put(OTHER_ASSIGNMENT_COLUMNS.unreadCommentCount.name(),
        		otherAssignment.getUnreadCommentCount());
        values.put(OTHER_ASSIGNMENT_COLUMNS.reviewRequired.name(),
        		otherAssignment.getReviewRequired());
        values.put(OTHER_ASSIGNMENT_COLUMNS.primaryKey.name(),
        		otherAssignment.getPrimaryKey());
        
        values.put(OTHER_ASSIGNMENT_COLUMNS.status.name(),
        		otherAssignment.getStatus());
        values.put(OTHER_ASSIGNMENT_COLUMNS.objectId.name(),
        		otherAssignment.getObjectId());
        values.put(OTHER_ASSIGNMENT_COLUMNS.timeDisplayed.name(),
        		otherAssignment.getTimeDisplayed());
        values.put(OTHER_ASSIGNMENT_COLUMNS.formattedRemamainingUnits.name(),
        		otherAssignment.getFormattedRemamainingUnits());
        values.put(OTHER_ASSIGNMENT_COLUMNS.formattedActualUnits.name(),
        		otherAssignment.getFormattedActualUnits());
        values.put(OTHER_ASSIGNMENT_COLUMNS.unitOfMeasureAbbreviation.name(),
        		otherAssignment.getUnitOfMeasureAbbreviation());
        
        
        return values;
    }

    /**
     * Inserts every assignment in one transaction. A null or empty list returns at once without
     * opening the database.
     */
    public void store(List<BaseOtherAssignments> otherAssignments) {

        if (otherAssignments != null && !otherAssignments.isEmpty()) {
            SQLiteDatabase db = null;
            try {
                // open the database for writing
                db = DAOUtil.getDatabase();
               
                // start a transaction
                db.beginTransactionNonExclusive();

                // Each assignment gets its own try, so one failing insert does not stop the rest
                // of the batch. The transaction is still marked successful after the loop, so the
                // rows that did go in are kept.
                for (BaseOtherAssignments otherAssignment : otherAssignments) {
                    // the content values to insert
                    EncryptedContentValues values = createContentValues(otherAssignment);
                    try {

                        // insert the row
                        db.insertWithOnConflict(TABLE_NAME, null, values.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                        
                    } catch (Exception cve) {
                       // a row that fails to insert is skipped
                    }
                }
                // mark the transaction as successful
                db.setTransactionSuccessful();

            } catch (Exception sqle) {
                // An exception here, for example from getDatabase or beginTransactionNonExclusive,
                // skips setTransactionSuccessful. The method returns normally and leaves the
                // finally block to end the transaction.
                new StringBuilder().append( "Error while storing task.").append(sqle.getMessage());            
            } finally {
                // end the transaction
                DAOUtil.endTransactionAndClose(db);

            }
        }

    }
	    
    /**
     * Deletes by assignmentObjectId, not by _id. The argument is encrypted to match the stored id.
     * Only SQLException is caught; the database is closed either way.
     */
    public void deleteAssignmentsById(String otherAssignId)  {

        // db starts as null so that DAOUtil.close in finally receives null when getDatabase itself
        // throws.
        SQLiteDatabase db = null;

        try {
          
            db = DAOUtil.getDatabase();

            String[] whereArgs = {
            		DAOUtil.encryptString(otherAssignId)};

            // delete returns how many rows matched. A value of 0 means no stored
            // assignmentObjectId matched the encrypted argument, and that is not treated as an
            // error.
            int numRows =
                    db.delete(TABLE_NAME, whereByAssignment, whereArgs);
            // Prints the removed-row count on standard output.
            System.out.println("Other deleteAssignments :: numRows" +numRows );
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } finally {
            DAOUtil.close(db);
        }


    }


    /**
     * Removes every row in the table, as the database managers' clear() expects.
     */
    public void delete() {
        SQLiteDatabase db = null;
        try {
            db = DAOUtil.getDatabase();
            // Passing null for both the where clause and its arguments is what makes this delete
            // the whole table. An already empty table simply removes 0 rows.
            db.delete(TABLE_NAME, null, null);
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } finally {
            DAOUtil.close(db);
        }
    }
    
    /**
     * Deletes every assignment whose activityObjectId matches the argument after encryption. Many
     * rows, one row or none may go.
     */
    public void deleteAssignmentForActivity(String objectIdString) {

        // String.valueOf on a String-typed reference selects the Object overload, so a null
        // argument becomes the text "null", which is then encrypted and matched.
        String objectId = String.valueOf(objectIdString);
        String[] whereArgs = { DAOUtil.encryptString(objectId) };

        SQLiteDatabase db = null;

        try {
            // open a database for writing
            db = DAOUtil.getDatabase();

            // whereBy and whereArgs pair one "?" with one encrypted id. The count of rows removed
            // is not used.
            db.delete(TABLE_NAME, whereBy, whereArgs);

        } catch (SQLException sqle) {
        	// An SQLException ends up here. The method returns without rethrowing, and finally
        	// still closes the database.
        	new StringBuilder().append( "Error while storing task.").append(sqle.getMessage());      
        } finally {
            // close the database
            DAOUtil.close(db);
        }

    }
    
    /**
     * Retrieves the count of other resource assignments for an activity.
     * 
     * @param taskid
     *            The object ID of the activity associated with the
     *            assignments.
     * @param database
     *            The Database to read from.
     * @return The number of entities in the database with the given activity ID.
     */
    public int getAssignmentCount(long taskid, SQLiteDatabase database) {
        // This selection text is the same as the whereBy field.
        String whereByObjectId =OTHER_ASSIGNMENT_COLUMNS.activityObjectId.name()+"=?";

        // The numeric id is turned into text before encryption. For example, taskid 4521 becomes
        // "4521", the encrypted form of which must equal what createContentValues stored for
        // activityObjectId.
        String objectId = String.valueOf(taskid);
        String[] whereByObjectIdArgs = { DAOUtil.encryptString(objectId)};

        int result = 0;

        Cursor cursor = null;

        try {
            // Only the one column from OBJECT_ID_COLUMNS is fetched, because the result is the row
            // count alone.
            cursor = database.query(TABLE_NAME, OBJECT_ID_COLUMNS,
            		whereByObjectId,whereByObjectIdArgs, null, null, null);

            // The count is taken from the cursor. For example, three stored assignments for the
            // activity give 3, and none gives 0.
            if (cursor != null) {
                result = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // result stays 0;
        } finally {
            // Only the cursor is closed here. The database came from the caller, who keeps
            // ownership of it.
            DAOUtil.close(cursor);
        }
        return result;
    }

    
    /**
     * Retrieves the OtherResourceAssignments of an activity from local database
     * 
     * @param activityObjectId
     *            - The activity object ID used to filter the request.
     * @return The OtherResourceAssignments of the activity, or null on a database error.
     */
	public List<BaseOtherAssignments> getAssignmentsForActivity(final String activityObjectId) {

		// initialize the assignments
		List<BaseOtherAssignments> assignments = null;

		// query arguments and selection criteria
		String where = OTHER_ASSIGNMENT_COLUMNS.activityObjectId.name() + "=?";
		// The activity id is encrypted so it can be compared with the encrypted value stored in
		// the column.
		String[] whereArgs = { DAOUtil.encryptString(activityObjectId) };

		// Both handles start as null so finally can pass them to DAOUtil.close whether or not they
		// were opened.
		SQLiteDatabase db = null;
		Cursor cursor = null;

		// The projection comes from getColumnNames(), which keeps cursor positions in enum order
		// as populateAssignment requires.
		try {
			// open the database
			db = DAOUtil.getDatabase();

			// perform the query
			cursor = db.query(TABLE_NAME, getColumnNames(), where,
					whereArgs, null, null, null);

			// The wrapper sits between the raw cursor and populateAssignments, so every getString,
			// getInt and getDouble there goes through DataDecryptingCursor. The cursor variable is
			// reassigned to the wrapper, and that wrapper is what finally closes.
			if (cursor != null) {
				// Use a decrypting cursor wrapper to return the decrypted
				// values.
				cursor = new DataDecryptingCursor(cursor);

				// populate the BaseOtherAssignments list
				assignments = populateAssignments(cursor);
			}
		} catch (SQLException sqle) {
			// the assignments stay null
		} finally {
			// close the database and cursor
			DAOUtil.close(cursor);
			// The database is closed only after the list is fully built, because
			// populateAssignments reads through the open cursor.
			DAOUtil.close(db);
		}

		// The result is null if the SQLException path was taken, an empty immutable list if no row
		// matched, and otherwise one entry per row.
		return assignments;

	}

	/**
	 * Update assignment content and state.
	 * 
	 * @param otherAssignment
	 *            The OtherResourceAssignment object with the updated state.
	 */
	public void updateAssignment(BaseOtherAssignments otherAssignment) {
		// db stays null if getDatabase throws, and DAOUtil.close then receives null.
		SQLiteDatabase db = null;
		try {
			db = DAOUtil.getDatabase();
			// The where argument is the object's _id turned into text, for example 17 becomes
			// "17". It is passed as is, with no encryption, unlike the activity and assignment id
			// lookups. The object must carry the _id it was loaded with.
			String[] whereArgs = { otherAssignment.get_ID() + "" };
			// Every column from createContentValues is overwritten on the matched row, except the
			// dates that are null. CONFLICT_REPLACE applies if the new values clash with another
			// row's uniqueness constraint.
			int numRows =  db.updateWithOnConflict(TABLE_NAME, createContentValues(otherAssignment).getContentValues(),
					ID_CLAUSE, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);
			// Prints the number of rows updated. A value of 0 means no row had that _id.
			System.out.println("OtherResource :: rowUpdated " +numRows );
		} catch (Exception e) {
			// Any exception, not only SQLException, is caught and printed here, and the caller
			// gets no signal that the update failed.
			e.printStackTrace();
		} finally {
			DAOUtil.close(db);
		}
	}
   /**
    * Each constant is one table column. Its ordinal is its cursor position (index()), and its name
    * is both the SQL column name and the ContentValues key. Reordering constants changes index()
    * for every later column and so changes which cursor position populateAssignment reads. Adding
    * a constant also needs matching lines in TABLE_CREATE_SCRIPT and in createContentValues.
    */
   protected enum OTHER_ASSIGNMENT_COLUMNS implements Column{
    	
    	 /**
    	  * The first argument is the SQL type and the second is the constraint text. Both are
    	  * padded with spaces so they concatenate directly after the column name in the create
    	  * script.
    	  */
    	 _id(" INTEGER "," not null "),
    	 activityId (" TEXT "," "),
    	 activityObjectId (" TEXT "," not null "),
    	 createdFrom (" TEXT "," "),
    	 assignmentObjectId (" TEXT "," not null "),
    	 activityName (" TEXT "," "),
    	 resourceId(" TEXT "," "),
    	 resourceName (" TEXT "," "),
    	 resourceType(" TEXT "," "),
    	 roleId(" TEXT "," "),
    	 roleName(" TEXT "," "),
    	 startDate (" TEXT "," "),
    	 finishDate(" TEXT "," "),
    	 
    	 actualStartDate(" TEXT "," "),
    	 actualFinishDate  (" TEXT "," "),
    	 plannedFinishDate(" TEXT "," "),
    	 plannedStartDate(" TEXT "," "),
    	 remainingFinishDate(" TEXT "," " ),
    	
    	 remainingEarlyStartDate  (" TEXT "," "),
    	 remainingEarlyFinishDate  (" TEXT "," "),
    	 projectId  (" TEXT "," "),
    	 actualRegularUnits  (" REAL "," "),
    	 actualUnits  (" REAL "," "),
    	 
    	 hoursToDaysFactor  	   (" REAL "," "),
    	 plannedUnits  	   (" TEXT "," "),
    	 staffedRemainingUnits  			   (" TEXT "," "),
    	 /**
    	  * This not null is not appended by TABLE_CREATE_SCRIPT, which adds constraints() only for
    	  * _id, activityObjectId and assignmentObjectId.
    	  */
    	 remainingUnits  			   (" REAL "," not null "),
    	 remainingDuration   (" REAL "," not null "),
    	 
    	 percentComplete  (" REAL "," not null "),
    	 projectName   (" TEXT "," "),
    	 wbsName      (" TEXT "," "),
    	 wbsObjectId  (" TEXT "," "),
    	 projectObjectId  (" TEXT "," "),
    	 
    	 /**
    	  * BOOLEAN columns are read back with getInt and compared to 1 in populateAssignment.
    	  */
    	 completed       (" BOOLEAN "," "),
    	 started    (" BOOLEAN "," "),
    	 primaryResource    (" BOOLEAN "," "),
    	 flagged    (" BOOLEAN "," "),
    	 isStarringAllowed   (" BOOLEAN "," "),
    	 currentUserResourceAssignment   (" BOOLEAN "," "),
    	 /**
    	  * unreadCommentCount is part of the table and of getColumnNames(), and
    	  * createContentValues writes it, but populateAssignment never reads it.
    	  */
    	 unreadCommentCount   (" INTEGER "," "),
    	 reviewRequired   (" BOOLEAN "," "),
    	 primaryKey   (" TEXT "," "),
    	
    	 status       (" TEXT "," "),
    	 objectId        (" TEXT "," "),
    	 timeDisplayed       (" BOOLEAN "," "),
    	 formattedRemamainingUnits      (" TEXT "," "),
    	 formattedActualUnits (" TEXT "," "),
    	 
    	 unitOfMeasureAbbreviation(" TEXT "," "),
         /**
          * hasTimeSheetAccess is last in the enum, so its index() is the highest ordinal. In the
          * create script, though, it sits in the middle of the column list.
          */
         hasTimeSheetAccess(" BOOLEAN "," ");

    	/**
    	 * Enum constructors are implicitly private, so these values can be set only by the
    	 * constant declarations above.
    	 */
    	private OTHER_ASSIGNMENT_COLUMNS(String type, String constraints)
        {
            this.datatype = type;
            this.constraints = constraints;
        }
        
        private String datatype;
        private String constraints;
        
        @Override
        public String constraints()
        {
            return this.constraints;
        }

        @Override
        public String datatype()
        {
            return this.datatype;
        }

        /**
         * Position equals declaration order. For example, _id is 0, activityId is 1 and
         * activityObjectId is 2. Cursor reads are correct only when the projection lists columns
         * in this same order.
         */
        @Override
        public int index()
        {
            return this.ordinal();
        }
           
    }

}
