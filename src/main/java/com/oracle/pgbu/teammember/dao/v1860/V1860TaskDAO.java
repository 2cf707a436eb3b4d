/*
 * Maps tasks to and from rows of a SQLite table named task, using the column layout of this schema
 * level. It extends the inherited DAO with five extra columns: the primary resource name, the
 * primary resource id, a work-hours string and a holiday list. The column enum supplies the names,
 * SQL types, constraints and cursor positions, and both the create script and getColumnNames are
 * built from it. On write, createContentValues takes the parent's values and flattens the
 * work-hours map and the holiday dates into comma-separated text; on read, populateTask reverses
 * this after the parent has filled the common fields. For updates, only a changed resource name or
 * id is added on top of the parent's update values.
 */
package com.oracle.pgbu.teammember.dao.v1860;

import android.database.Cursor;

import com.oracle.pgbu.teammember.dao.Column;
import com.oracle.pgbu.teammember.dao.EncryptedContentValues;
import com.oracle.pgbu.teammember.dao.TaskDAO;
import com.oracle.pgbu.teammember.dao.v1520.V1520TaskDAO;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v1860.V1860Task;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each method overrides an inherited hook. The three content methods call the parent first and
 * then add only the columns this level introduces, so the parent's column handling must keep
 * working with the enum below.
 */
public class V1860TaskDAO extends V1520TaskDAO
{

   private static final String TAG = V1860TaskDAO.class.getSimpleName();

   /**
    * Each constant's index() is its ordinal, so this declaration order fixes the position
    * populateTask reads from, not the order in the create script. A cursor lines up with these
    * positions only when its projection is getColumnNames(), which lists the constants in the same
    * order. Inserting, removing or reordering a constant shifts every later index.
    */
   protected enum V1860TASK_COLUMNS implements Column
   {
      /**
       * Type and constraint strings carry their own spaces because the create script joins name,
       * type and constraint with nothing between them. For example, _id becomes "_id INTEGER  not
       * null ". A blank or empty constraint string adds no constraint at all.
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
      assignment_object_id(" INTEGER ", ""),
      remaining_finish_date(" TEXT ", ""),
      add_delete_step_allowed(" BOOLEAN ", " not null "),
      locked(" BOOLEAN ", " not null "),
      wbs_code_separator(" TEXT ", " not null "),
      location_object_id(" TEXT ", " "),
      primary_resource_name(" TEXT ", ""),
      primary_resource_id(" TEXT ", ""),
      work_hours_map(" TEXT ", ""),
      holiday_exception_list(" TEXT ", "")
      ;

      private String datatype;
      private String constraints;

      /**
       * Both strings are fixed per constant and are never changed after construction.
       */
      V1860TASK_COLUMNS(String datatype, String constraints)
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

      /**
       * The index is used as a cursor column position, so it is zero-based like the cursor's.
       */
      @Override
      public int index()
      {
         return this.ordinal();
      }
   }


   /**
    * Built once, when the class is initialised, by plain concatenation. The column order here
    * differs from the enum; for example, activity_actual_finish_date and review_required follow
    * percent_complete here. Reads depend on the query's projection order, not on this order. The
    * last column also ends with ", ", which separates it from the table constraint that makes _id
    * the ascending primary key.
    */
   protected static String V1860TASK_TABLE_CREATE_SCRIPT = "create table " + "task" + " ("
         + V1860TASK_COLUMNS._id.name() + V1860TASK_COLUMNS._id.datatype() + V1860TASK_COLUMNS._id.constraints() + ", "
         + V1860TASK_COLUMNS.activity_id.name() + V1860TASK_COLUMNS.activity_id.datatype() + V1860TASK_COLUMNS.activity_id.constraints() + ", "
         + V1860TASK_COLUMNS.activity_name.name() + V1860TASK_COLUMNS.activity_name.datatype() + V1860TASK_COLUMNS.activity_name.constraints() + ", "
         + V1860TASK_COLUMNS.activity_object_id.name() + V1860TASK_COLUMNS.activity_object_id.datatype() + V1860TASK_COLUMNS.activity_object_id.constraints() + ", "
         + V1860TASK_COLUMNS.actual_finish_date.name() + V1860TASK_COLUMNS.actual_finish_date.datatype() + V1860TASK_COLUMNS.actual_finish_date.constraints() + ", "
         + V1860TASK_COLUMNS.actual_regular_units.name() + V1860TASK_COLUMNS.actual_regular_units.datatype() + V1860TASK_COLUMNS.actual_regular_units.constraints() + ", "
         + V1860TASK_COLUMNS.actual_start_date.name() + V1860TASK_COLUMNS.actual_start_date.datatype() + V1860TASK_COLUMNS.actual_start_date.constraints() + ", "
         + V1860TASK_COLUMNS.actual_units.name() + V1860TASK_COLUMNS.actual_units.datatype() + V1860TASK_COLUMNS.actual_units.constraints() + ", "
         + V1860TASK_COLUMNS.completed.name() + V1860TASK_COLUMNS.completed.datatype() + V1860TASK_COLUMNS.completed.constraints() + ", "
         + V1860TASK_COLUMNS.created_from.name() + V1860TASK_COLUMNS.created_from.datatype() + V1860TASK_COLUMNS.created_from.constraints() + ", "
         + V1860TASK_COLUMNS.finish_date.name() + V1860TASK_COLUMNS.finish_date.datatype() + V1860TASK_COLUMNS.finish_date.constraints() + ", "
         + V1860TASK_COLUMNS.flagged.name() + V1860TASK_COLUMNS.flagged.datatype() + V1860TASK_COLUMNS.flagged.constraints() + ", "
         + V1860TASK_COLUMNS.hours_to_day_factor.name() + V1860TASK_COLUMNS.hours_to_day_factor.datatype() + V1860TASK_COLUMNS.hours_to_day_factor.constraints() + ", "
         + V1860TASK_COLUMNS.starring_allowed.name() + V1860TASK_COLUMNS.starring_allowed.datatype() + V1860TASK_COLUMNS.starring_allowed.constraints() + ", "
         + V1860TASK_COLUMNS.object_id.name() + V1860TASK_COLUMNS.object_id.datatype() + V1860TASK_COLUMNS.object_id.constraints() + ", "
         + V1860TASK_COLUMNS.original_checksum.name() + V1860TASK_COLUMNS.original_checksum.datatype() + V1860TASK_COLUMNS.original_checksum.constraints() + ", "
         + V1860TASK_COLUMNS.percent_complete.name() + V1860TASK_COLUMNS.percent_complete.datatype() + V1860TASK_COLUMNS.percent_complete.constraints() + ", "
         + V1860TASK_COLUMNS.activity_actual_finish_date.name() + V1860TASK_COLUMNS.activity_actual_finish_date.datatype() + V1860TASK_COLUMNS.activity_actual_finish_date.constraints() + ", "
         + V1860TASK_COLUMNS.review_required.name() + V1860TASK_COLUMNS.review_required.datatype() + V1860TASK_COLUMNS.review_required.constraints() + ", "
         + V1860TASK_COLUMNS.planned_finish_date.name() + V1860TASK_COLUMNS.planned_finish_date.datatype() + V1860TASK_COLUMNS.planned_finish_date.constraints() + ", "
         + V1860TASK_COLUMNS.planned_start_date.name() + V1860TASK_COLUMNS.planned_start_date.datatype() + V1860TASK_COLUMNS.planned_start_date.constraints() + ", "
         + V1860TASK_COLUMNS.planned_units.name() + V1860TASK_COLUMNS.planned_units.datatype() + V1860TASK_COLUMNS.planned_units.constraints() + ", "
         + V1860TASK_COLUMNS.primary_resource.name() + V1860TASK_COLUMNS.primary_resource.datatype() + V1860TASK_COLUMNS.primary_resource.constraints() + ", "
         + V1860TASK_COLUMNS.project_id.name() + V1860TASK_COLUMNS.project_id.datatype() + V1860TASK_COLUMNS.project_id.constraints() + ", "
         + V1860TASK_COLUMNS.project_name.name() + V1860TASK_COLUMNS.project_name.datatype() + V1860TASK_COLUMNS.project_name.constraints() + ", "
         + V1860TASK_COLUMNS.project_object_id.name() + V1860TASK_COLUMNS.project_object_id.datatype() + V1860TASK_COLUMNS.project_object_id.constraints() + ", "
         + V1860TASK_COLUMNS.remaining_duration.name() + V1860TASK_COLUMNS.remaining_duration.datatype() + V1860TASK_COLUMNS.remaining_duration.constraints() + ", "
         + V1860TASK_COLUMNS.remaining_early_finish_date.name() + V1860TASK_COLUMNS.remaining_early_finish_date.datatype() + V1860TASK_COLUMNS.remaining_early_finish_date.constraints() + ", "
         + V1860TASK_COLUMNS.remaining_early_start_date.name() + V1860TASK_COLUMNS.remaining_early_start_date.datatype() + V1860TASK_COLUMNS.remaining_early_start_date.constraints() + ", "
         + V1860TASK_COLUMNS.remaining_units.name() + V1860TASK_COLUMNS.remaining_units.datatype() + V1860TASK_COLUMNS.remaining_units.constraints() + ", "
         + V1860TASK_COLUMNS.staffed_remaining_units.name() + V1860TASK_COLUMNS.staffed_remaining_units.datatype() + V1860TASK_COLUMNS.staffed_remaining_units.constraints() + ", "
         + V1860TASK_COLUMNS.start_date.name() + V1860TASK_COLUMNS.start_date.datatype() + V1860TASK_COLUMNS.start_date.constraints() + ", "
         + V1860TASK_COLUMNS.started.name() + V1860TASK_COLUMNS.started.datatype() + V1860TASK_COLUMNS.started.constraints() + ", "
         + V1860TASK_COLUMNS.unread_comment_count.name() + V1860TASK_COLUMNS.unread_comment_count.datatype() + V1860TASK_COLUMNS.unread_comment_count.constraints() + ", "
         + V1860TASK_COLUMNS.wbs_name.name() + V1860TASK_COLUMNS.wbs_name.datatype() + V1860TASK_COLUMNS.wbs_name.constraints() + ", "
         + V1860TASK_COLUMNS.wbs_name_path.name() + V1860TASK_COLUMNS.wbs_name_path.datatype() + V1860TASK_COLUMNS.wbs_name_path.constraints() + ", "
         + V1860TASK_COLUMNS.wbs_object_id.name() + V1860TASK_COLUMNS.wbs_object_id.datatype() + V1860TASK_COLUMNS.wbs_object_id.constraints() + ", "
         + V1860TASK_COLUMNS.activity_status.name() + V1860TASK_COLUMNS.activity_status.datatype() + V1860TASK_COLUMNS.activity_status.constraints() + ", "
         + V1860TASK_COLUMNS.activity_type.name() + V1860TASK_COLUMNS.activity_type.datatype() + V1860TASK_COLUMNS.activity_type.constraints() + ", "
         + V1860TASK_COLUMNS.actual_non_labor_units.name() + V1860TASK_COLUMNS.actual_non_labor_units.datatype() + V1860TASK_COLUMNS.actual_non_labor_units.constraints() + ", "
         + V1860TASK_COLUMNS.percent_complete_type.name() + V1860TASK_COLUMNS.percent_complete_type.datatype() + V1860TASK_COLUMNS.percent_complete_type.constraints() + ", "
         + V1860TASK_COLUMNS.primary_resource_object_id.name() + V1860TASK_COLUMNS.primary_resource_object_id.datatype() + V1860TASK_COLUMNS.primary_resource_object_id.constraints() + ", "
         + V1860TASK_COLUMNS.primary_resource_name.name() + V1860TASK_COLUMNS.primary_resource_name.datatype() + V1860TASK_COLUMNS.primary_resource_name.constraints() + ", "
         + V1860TASK_COLUMNS.primary_resource_id.name() + V1860TASK_COLUMNS.primary_resource_id.datatype() + V1860TASK_COLUMNS.primary_resource_id.constraints() + ", "
         + V1860TASK_COLUMNS.remaining_non_labor_units.name() + V1860TASK_COLUMNS.remaining_non_labor_units.datatype() + V1860TASK_COLUMNS.remaining_non_labor_units.constraints() + ", "
         + V1860TASK_COLUMNS.expected_finish_date.name() + V1860TASK_COLUMNS.expected_finish_date.datatype() + V1860TASK_COLUMNS.expected_finish_date.constraints() + ", "
         + V1860TASK_COLUMNS.assignment_object_id.name() + V1860TASK_COLUMNS.assignment_object_id.datatype() + V1860TASK_COLUMNS.assignment_object_id.constraints() + ", "
         + V1860TASK_COLUMNS.remaining_finish_date.name() + V1860TASK_COLUMNS.remaining_finish_date.datatype() + V1860TASK_COLUMNS.remaining_finish_date.constraints() + ", "
         + V1860TASK_COLUMNS.add_delete_step_allowed.name() + V1860TASK_COLUMNS.add_delete_step_allowed.datatype() + V1860TASK_COLUMNS.add_delete_step_allowed.constraints() + ", "
         + V1860TASK_COLUMNS.locked.name() + V1860TASK_COLUMNS.locked.datatype() + V1860TASK_COLUMNS.locked.constraints() + ", "
         + V1860TASK_COLUMNS.wbs_code_separator.name() + V1860TASK_COLUMNS.wbs_code_separator.datatype() + V1860TASK_COLUMNS.wbs_code_separator.constraints() + ", "
         + V1860TASK_COLUMNS.location_object_id.name() + V1860TASK_COLUMNS.location_object_id.datatype() + V1860TASK_COLUMNS.location_object_id.constraints() + ", "
         + V1860TASK_COLUMNS.work_hours_map.name() + V1860TASK_COLUMNS.work_hours_map.datatype() + V1860TASK_COLUMNS.work_hours_map.constraints() + ", "
         + V1860TASK_COLUMNS.holiday_exception_list.name() + V1860TASK_COLUMNS.holiday_exception_list.datatype() + V1860TASK_COLUMNS.holiday_exception_list.constraints() + ", "
         + " PRIMARY KEY (" + V1860TASK_COLUMNS._id.name() + " ASC))";


   /**
    * Fills the COLUMN_NAMES array only while it is still null, writing every constant name in
    * ordinal order, so entry i names the column whose index() is i. Once the array is set, every
    * later call returns that same array without rebuilding it.
    */
   @Override
   protected String[] getColumnNames()
   {
      if (COLUMN_NAMES == null)
      {
         COLUMN_NAMES = new String[V1860TASK_COLUMNS.values().length];
         for (int i = 0; i < V1860TASK_COLUMNS.values().length; i++)
         {
            COLUMN_NAMES[i] = V1860TASK_COLUMNS.values()[i].name();
         }
      }
      return COLUMN_NAMES;
   }

   /**
    * Returns the inherited TABLE_CREATION_SCRIPTS array as it stands. The task table text for this
    * schema level comes from getTableCreationScript.
    */
   @Override
   public String[] getCreateScripts()
   {
      return TABLE_CREATION_SCRIPTS;
   }

   /**
    * Deletion uses TaskDAO's scripts directly rather than a script specific to this level.
    */
   @Override
   public String[] getDeleteScripts()
   {
      return TaskDAO.TABLE_DELETION_SCRIPTS;

   }

   /**
    * Hands the script built from the enum above to the inherited creation logic.
    */
   @Override
   protected String getTableCreationScript()
   {
      return V1860TASK_TABLE_CREATE_SCRIPT;
   }

   /**
    * Starts from the parent's values, then adds the resource name and id. It also adds two text
    * encodings that populateTask knows how to split back apart.
    */
   @Override
    protected EncryptedContentValues createContentValues(BaseTask task) {
        EncryptedContentValues values = super.createContentValues(task);

        // @formatter:off
        values.put(V1860TASK_COLUMNS.primary_resource_name.name(), task.getPrimaryResourceName());
        values.put(V1860TASK_COLUMNS.primary_resource_id.name(), task.getPrimaryResourceId());
        // Values are joined in the map's key iteration order, and the keys themselves are not
        // stored. The saved order is therefore day order only if the map iterates keys in
        // ascending order. A null map is saved as the empty string, not as SQL NULL. For example,
        // {0:"8", 1:"8", 5:"0"} is saved as "8,8,0" and read back with keys 0, 1 and 2.
        Map<Integer, String> workHours = task.getWorkHoursMap();
        String stringOfWorkHours = "";
        if(workHours != null){
            for (Integer key : workHours.keySet()) {
                if(!stringOfWorkHours.isEmpty()){
                    // A comma is placed before every value except the first, so there is no
                    // leading or trailing separator.
                    stringOfWorkHours = stringOfWorkHours.concat(",").concat(workHours.get(key));
                }else{
                    stringOfWorkHours = stringOfWorkHours.concat(workHours.get(key));
                }

            }
        }
        values.put(V1860TASK_COLUMNS.work_hours_map.name(), stringOfWorkHours);

        // Each date is formatted with BaseTask.sdf, the same formatter populateTask parses with,
        // so the text round-trips through one pattern. A null or empty list is saved as the empty
        // string. Two dates d1 and d2 are saved as "d1,d2" in list order.
        List<Date> holidaysList = task.getHolidayExceptionsList();
        String stringOfHolidays = "";
        if(holidaysList != null && holidaysList.size() != 0){
            for (Date holiday:holidaysList) {
                if(stringOfHolidays.isEmpty()){
                    stringOfHolidays = stringOfHolidays.concat(BaseTask.sdf.format(holiday));
                }else{
                    stringOfHolidays = stringOfHolidays.concat(",").concat(BaseTask.sdf.format(holiday));
                }
            }
        }

        // The column is always written, even when the list is empty, so on read it holds a string
        // rather than NULL.
        values.put(V1860TASK_COLUMNS.holiday_exception_list.name(), stringOfHolidays);
        return values;
    }

    /**
     * Reads each column by enum ordinal after the parent has filled the common fields. The cast
     * needs the parent to return a V1860Task, which is the type getTaskInstance creates.
     */
    @Override
   protected BaseTask populateTask(Cursor cursor)
   {
      V1860Task task = (V1860Task)super.populateTask(cursor);

      // A NULL name or id column skips the setter, so the task keeps its existing value instead of
      // receiving null.
      if (!cursor.isNull(V1860TASK_COLUMNS.primary_resource_name.index()))
         task.setPrimaryResourceName(cursor.getString(V1860TASK_COLUMNS.primary_resource_name.index()));
      if (!cursor.isNull(V1860TASK_COLUMNS.primary_resource_id.index()))
         task.setPrimaryResourceId(cursor.getString(V1860TASK_COLUMNS.primary_resource_id.index()));
        // An empty string, which createContentValues writes for a null map, means no setter is
        // called. In that case the task keeps whatever work-hours value it already had.
        if (!(cursor.getString(V1860TASK_COLUMNS.work_hours_map.index())).isEmpty()) {
            String workHours =
                    cursor.getString(V1860TASK_COLUMNS.work_hours_map.index());
            // A TreeMap iterates its keys in ascending order, so saving this task again joins the
            // values back in position order.
            Map<Integer, String> map = new TreeMap<Integer, String>();
            String[]arr = workHours.split(",", -1);
            // The loop reads at most seven entries, keys 0 to 6 by position, whatever keys the map
            // had when saved. Fewer than seven comma-separated values give a smaller map, and
            // extra values are ignored. The split keeps trailing empty strings, so an empty last
            // entry is kept.
            for(Integer i=0;i<7 && i<arr.length;i++){
                map.put(i,arr[i]);
            }
            // The rebuilt map replaces the task's map as a whole.
            task.setWorkHoursMap(map);
        }

        // An empty string means no holidays were saved, so the task's existing list is left in
        // place.
        if (!(cursor.getString(V1860TASK_COLUMNS.holiday_exception_list.index())).isEmpty()) {
            String holidays =
                    cursor.getString(V1860TASK_COLUMNS.holiday_exception_list.index());
            List<Date> list = new ArrayList<Date>();
            // With no limit, split drops trailing empty strings. A stored "d1,d2" gives two
            // entries, and a stray trailing comma adds none.
            String[]arr = holidays.split(",");
            for(Integer i=0;i<arr.length;i++){
                try {
                    list.add(BaseTask.sdf.parse(arr[i]));
                }catch (ParseException e){
                    // unparsable dates are skipped
                }
            }
            // The list holds only the entries that parsed. It can therefore be shorter than the
            // stored text, or even empty, yet it is still set on the task.
            task.setholidayExceptionsList(list);
        }


        // The returned object is the V1860Task built by the parent and filled in here.
        return task;
   }

   /**
    * Adds the resource name or id only when both tasks are non-null, the new value is non-null,
    * and it differs from the original value. A new value of null therefore never clears a column.
    * This method adds no work-hours or holiday columns, so any update values for them can only
    * come from the parent.
    */
   @Override
   protected void populateUpdateContentValues(BaseTask task, BaseTask originalTask, EncryptedContentValues values)
   {
      super.populateUpdateContentValues(task, originalTask, values);

      // @formatter:off
      if ((task != null) && (task.getPrimaryResourceName() != null) && (originalTask != null)
              && (!task.getPrimaryResourceName().equals(originalTask.getPrimaryResourceName())))
         values.put(V1860TASK_COLUMNS.primary_resource_name.name(), task.getPrimaryResourceName());
      if ((task != null) && (task.getPrimaryResourceId() != null) && (originalTask != null)
              && (!task.getPrimaryResourceId().equals(originalTask.getPrimaryResourceId())))
         values.put(V1860TASK_COLUMNS.primary_resource_id.name(), task.getPrimaryResourceId());

      // @formatter:on

   }

   /**
    * Supplies the concrete task type. populateTask casts the parent's result to this type.
    */
   @Override
   protected V1860Task getTaskInstance()
   {
      return new V1860Task();
   }
}
