package com.oracle.pgbu.teammember.model;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Domain Object that represents an Activity.
 */
public class BaseTask implements Serializable
{
    /**
     * Minutes per hour. Combined with 0.1 it turns a tenth-of-hour digit into minutes; for
     * example, 5 * 60 * 0.1 = 30.
     */
    private static final int MINUTES = 60;
    private static final String TAG = "BaseTask";
    

    /**
     * SDF for client/server interaction.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public enum SupportedTaskCategory implements TaskCategory
    {
        Active, Due, Overdue, Starred, Completed, ActiveAndCompleted, Rejected;
    }

    /**
     * The key that identifies a single activity instance.
     */
    private String primaryKey;

    public enum ActivityStatus
    {

        NOT_STARTED("Not Started"), IN_PROGRESS("In Progress"), COMPLETED("Completed");
        /**
         * Readable representation of this status
         */
        private String stringRepresentation;

        private ActivityStatus(String representation)
        {
            stringRepresentation = representation;
        }

        /**
         * This looks up the readable text returned by toString, such as "Not Started". The
         * constant name "NOT_STARTED" gives null, as does null input.
         */
        public static ActivityStatus getStatus(String statusAsString)
        {
            for (ActivityStatus status : ActivityStatus.values())
            {
                if (status.toString().equals(statusAsString))
                {
                    return status;
                }
            }
            return null;
        }

        @Override
        public String toString()
        {
            return stringRepresentation;
        }

    }

    public enum ActivityType
    {
        TaskDependent,
        ResourceDependent,
        LevelOfEffort,
        StartMilestone,
        FinishMilestone,
        WBSSummary
    }
    public enum PercentCompleteType
    {
        Physical, Duration, Units, Scope
    }

    /**
     * Source of task assignment data.
     */
    public enum TaskSource
    {
        RESOURCE_ASSIGNMENT, ACTIVITY
    }
    
    /**
     * The field names that can be updated on the object.
     */
    public interface UpdateableField
    {
        /**
         * @return The field name on the object.
         */
        public String getName();

        public String getRetrievalMethodName();
    }
    
    /**
     * The fields that may be directly written to or updated using the user interface.
     */
    protected static enum BaseTaskUpdateableField implements UpdateableField
    {
        /**
         * Each constant pairs a field name with the name of the no-argument getter that reads it.
         * Any lookup of the getter by this string fails unless a method with exactly this name
         * exists on the task.
         */
        actualStartDate("getActualStartDate"), 
        actualFinishDate("getActualFinishDate"), 
        suspendDate("getSuspendDate"), 
        resumeDate("getResumeDate"),
        startDate("getStartDate"), 
        remainingEarlyFinishDate("getRemainingEarlyFinishDate"), 
        actualUnits("getActualUnits"), 
        remainingUnits("getRemainingUnits"), 
        remainingDuration("getRemainingDuration"), 
        started("isStarted"), 
        completed("isCompleted"), 
        rejected("isRejected"), 
        flagged("isFlagged"), 
        actualNonLaborUnits("getActualNonLaborUnits"), 
        remainingNonLaborUnits("getRemainingNonLaborUnits"), 
        percentComplete("getPercentComplete"), 
        expectedFinishDate("getExpectedFinishDate"),
        critical("getCritical"),
        drivingPathFlag("getDrivingPathFlag"),
        resourceId("getResourceId"),
        blStartDate("getBlStartDate"),
        blFinishDate("getBlFinishDate"),
        constraintType("getConstraintType"),
        constraintDate("getConstraintDate");
        /**
         * The names of all the enumeration values.
         */
        private static Set<String> names = null;

        /**
         * Static blocks in an enum run only after all constants exist, so values() is complete
         * here. LinkedHashSet keeps declaration order.
         */
        static
        {
            BaseTaskUpdateableField.names = new LinkedHashSet<String>();
            for (BaseTaskUpdateableField field : values())
            {
                names.add(field.name());
            }
        }

        /**
         * The names of all the retrieval methods.
         */
        private static Set<String> methodNames = null;

        static
        {
            BaseTaskUpdateableField.methodNames = new LinkedHashSet<String>();
            for (BaseTaskUpdateableField field : values())
            {
                methodNames.add(field.getRetrievalMethodName());
            }
        }

        /**
         * The name of the object getter for the property that this enum represents
         */
        private String methodName;

        /**
         * Creates a new enumeration value with the provided method name
         * 
         * @param methodName
         *            the name of the method to retrieve the field from the associated object.
         */
        private BaseTaskUpdateableField(String methodName)
        {
            this.methodName = methodName;
        }

        /**
         * Returns a collection of names of all the enumeration values.
         * 
         * @return a collection of all the enumeration value names.
         */
        public static Set<String> names()
        {
            // This returns the shared set itself rather than a copy, so a caller's change affects
            // every later call.
            return BaseTaskUpdateableField.names;
        }

        /**
         * Returns a collection of names of retrieval methods used to retrieve field values.
         * 
         * @return all method names
         */
        public static Set<String> valueRetrievalMethodNames()
        {
            // As with names(), the shared set is returned and keeps declaration order.
            return BaseTaskUpdateableField.methodNames;
        }

        /**
         * Returns the name of the object getter method used to retrieve a property with this name
         * 
         * @return The getter method used to get the property.
         */
        @Override
        public String getRetrievalMethodName()
        {
            return methodName;
        }

        @Override
        public String getName()
        {
            return name();
        }
    }
    
    
    
    private String activityId;
    private String activityName;
    private Long objectId;
    private Long assignmentObjectId;

    private Long activityObjectId;

    private ActivityStatus activityStatus;
    private ActivityType activityType;

    private Double actualUnits;
    private Double actualRegularUnits;
    private Double actualNonLaborUnits;
    private Double remainingNonLaborUnits;

    private Date actualStartDate;
    private Date actualFinishDate;
    private Date baselineStartDate;
    private Date baselineFinishDate;
    private Date blStartDate;
    private Date blFinishDate;
    private String constraintType;
    private Date constraintDate;
    private Date expectedFinishDate;
    private Date startDate;
    private Date finishDate;
    private Date plannedStartDate;
    private Date plannedFinishDate;
    private Date remainingEarlyStartDate;
    private Date remainingEarlyFinishDate;
    private Date remainingFinishDate;
    private Date suspendDate;
    private Date resumeDate;

    private Double hoursToDaysFactor;
    private Boolean isStarringAllowed;
    private Boolean isRejected;
    private String originalChecksum;
    private Double percentComplete;
    private PercentCompleteType percentCompleteType;
    private Double plannedUnits;
    private String primaryResourceId;
    private String primaryResourceName;
    private Long primaryResourceObjectId;
    private String projectId;
    private String projectName;
    private Double remainingUnits;
    private Double staffedRemainingUnits;
    private String resourceId;

    private Double remainingDuration;

    /**
     * Boolean flags default to FALSE so the unboxing tests in getJsonData still work when the JSON
     * lacked the key.
     */
    private Boolean flagged = Boolean.FALSE;

    private Boolean critical = Boolean.FALSE;
    /**
     * Flag to check if an activity is on a driving path.
     */
    private Boolean drivingPathFlag = Boolean.FALSE;
    /**
     * Flag to check if an activity is in progress.
     */
    private Boolean started = Boolean.FALSE;
    private Boolean completed = Boolean.FALSE;
    private Boolean primaryResource = Boolean.FALSE;
    private String taskReviewStatus;
    private String taskTransactionId;
    private String resubmitComment;
    private Integer unreadCommentCount;
    private String wbsName;
    /**
     * Collection fields start as immutable empty collections that setters replace.
     * getCodesUDFString treats an empty set as not loaded.
     */
    private List<Long> wbsObjIdPath = Collections.emptyList();
     /**
     * List of wbs sequence numbers.
     */
    private List<String> wbsSeqNumbers = Collections.emptyList();
    
    private String wbsNamePath;
    private Long wbsObjectId;
    private Set<TaskCode> taskCodes =  Collections.emptySet();
    private Set<TaskUDF> taskUdfs = Collections.emptySet();
    private List<Resource> assignedTeamMembers = Collections.emptyList(); 
    private Long projectObjectId;

    private TaskSource createdFrom;
    private Double totalFloat;
    /**
     * Steps of the task.
     */
    private Set<TaskStep> steps =  Collections.emptySet();
    private Set<TaskStep> deletedSteps =  Collections.emptySet();
    private Set<TaskStep> originalSteps =  Collections.emptySet();
    /**
     * @return The steps of this task without the deleted ones.
     */
    public Set<TaskStep> getUpdatedSteps()
    {
    	// This returns the task's own step set after removing the deleted steps from it. The
    	// removal therefore also shows in getSteps(); no copy is made.
    	Set<TaskStep> steps = this.getSteps();
    	steps.removeAll(this.getDeletedSteps());
    	return steps;
    }
    
    private Set<Code> projectCodes =  Collections.emptySet();
    private Set<UserDefinedField> projectUdfs = Collections.emptySet();
    private Set<UserDefinedField> stepUDFs =  Collections.emptySet();

    /**
     * Comments for the task.
     */
    private List<TaskComment> comments = Collections.emptyList();
    /**
     * Work Hours map for Day and corresponding work time.
     */
    private Map<Integer, String> workHoursMap;



    /**
    * List of holidays in the form of date objects.
    */
    private List<Date> holidayExceptionsList = Collections.emptyList();



    private Long _ID;

    /**
     * Cached text of the codes and UDFs of this task.
     */
    private String codesAndUDFsString;

    private Boolean canUncheckStartedCheckBox = Boolean.FALSE;
    private Boolean startedCheckBox = Boolean.FALSE;
    
     /**
    * Flag to check if an activity has Actual Start Date.
    */
    private Boolean hasActualStartDate = Boolean.FALSE;

    private Long resourceObjectId;

    
    
    
    /**
     * Creates a task from its JSON representation.
     * 
     * @param jsonTask
     * @throws JSONException
     */
    public BaseTask(JSONObject jsonTask) throws JSONException
    {

        // An object with no keys is rejected in the same way as null.
        if (jsonTask == null || jsonTask.length() == 0)
        {
            throw new JSONException("Null JSON Object retrieved for Task");
        }

        // Text fields go through Html.fromHtml, so entities such as &amp; arrive as plain
        // characters and markup is dropped. The result is turned back into a String.
        if (jsonTask.has("activityId"))
        {
            this.setActivityId(Html.fromHtml(jsonTask.getString("activityId")).toString());
        }
        if (jsonTask.has("activityName"))
        {
            this.setActivityName(Html.fromHtml(jsonTask.getString("activityName")).toString());
        }
        if (jsonTask.has("activityObjectId"))
        {
            this.setActivityObjectId(jsonTask.getLong("activityObjectId"));
        }

        // Every date goes through sdf. Its pattern has no zone, so the value is read in the device
        // time zone. A value that fails to parse leaves the field unchanged, which is null for a
        // new task, and raises no error.
        if (jsonTask.has("actualFinishDate"))
        {
            try
            {
                this.setActualFinishDate(sdf.parse(jsonTask.getString("actualFinishDate")));
            }
            catch (ParseException e)
            {

            }
        }
        
        if (jsonTask.has("actualRegularUnits"))
        {
            this.setActualRegularUnits(jsonTask.getDouble("actualRegularUnits"));
        }

        if (jsonTask.has("actualStartDate"))
        {
            try
            {
                this.setActualStartDate(sdf.parse(jsonTask.getString("actualStartDate")));
            }
            catch (ParseException e)
            {
            }
        }

        if (jsonTask.has("suspendDate"))
        {
            try
            {
                this.setSuspendDate(sdf.parse(jsonTask.getString("suspendDate")));
            }
            catch (ParseException e)
            {
            }
        }
        
        else
        {
            this.setResumeDate(null);
        }
        if (jsonTask.has("resumeDate"))
        {
            try
            {
                this.setResumeDate(sdf.parse(jsonTask.getString("resumeDate")));
            }
            catch (ParseException e)
            {
            }
        }
        
else
{
    this.setResumeDate(null);
}
        if (jsonTask.has("critical"))
        {
            this.setCritical(jsonTask.getBoolean("critical"));
        }
        if (jsonTask.has("resourceId"))
        {
            this.setResourceId(jsonTask.getString("resourceId"));
        }
        if (jsonTask.has("drivingPathFlag"))
        {
            this.setDrivingPathFlag(jsonTask.getBoolean("drivingPathFlag"));
        }
        // A parse failure here prints a stack trace instead of passing silently, and an absent key
        // sets null explicitly.
        if (jsonTask.has("blStartDate"))
        {
            try 
            {
                this.settBlStartDate(sdf.parse(jsonTask.getString("blStartDate")));
            } 
            catch (ParseException e) 
            {
                e.printStackTrace();
            }
        }
        else
        {
            this.settBlStartDate(null);
        }
        if (jsonTask.has("blFinishDate"))
        {
            try 
            {
                this.setBlFinishDate(sdf.parse(jsonTask.getString("blFinishDate")));
            } 
            catch (ParseException e) 
            {
                e.printStackTrace();
            }
        }
        else
        {
            this.setBlFinishDate(null);
        }
        
        if (jsonTask.has("constraintDate"))
        {
            try 
            {
                this.setConstraintDate(sdf.parse(jsonTask.getString("constraintDate")));
            } 
            catch (ParseException e) 
            {
               
            }
        }
        else
        {
            this.setConstraintDate(null);
        }
        
        
        // An absent constraint type becomes the empty string rather than null, and getJsonData
        // writes it back as "".
        if (jsonTask.has("constraintType"))
        {
            this.setConstraintType(jsonTask.getString("constraintType"));
        }
        else
        {
            this.setConstraintType("");
        }
        
        
        if (jsonTask.has("primaryKey"))
        {
            this.setPrimaryKey(jsonTask.getString("primaryKey"));
        }
        else
        {
            this.setPrimaryKey(null);
        }

        if (jsonTask.has("actualUnits"))
        {
            this.setActualUnits(jsonTask.getDouble("actualUnits"));
        }
        if (jsonTask.has("completed"))
        {
            this.setCompleted(jsonTask.getBoolean("completed"));
        }
        // valueOf requires the exact constant name, RESOURCE_ASSIGNMENT or ACTIVITY. Any other
        // text throws IllegalArgumentException out of the constructor.
        if (jsonTask.has("createdFrom"))
        {
            this.setCreatedFrom(TaskSource.valueOf(jsonTask.getString("createdFrom")));
        }

        if (jsonTask.has("finishDate"))
        {
            try
            {
                this.setFinishDate(sdf.parse(jsonTask.getString("finishDate")));
            }
            catch (ParseException e)
            {
            }
        }
        // An absent boolean key leaves the field at its FALSE default. org.json's getBoolean also
        // accepts the strings "true" and "false".
        if (jsonTask.has("flagged"))
        {
            this.setFlagged(jsonTask.getBoolean("flagged"));
        }
        if (jsonTask.has("hoursToDaysFactor"))
        {
            this.setHoursToDaysFactor(jsonTask.getDouble("hoursToDaysFactor"));
        }
        if (jsonTask.has("isStarringAllowed"))
        {
            this.setIsStarringAllowed(jsonTask.getBoolean("isStarringAllowed"));
        }
        if (jsonTask.has("objectId"))
        {
            this.setObjectId(jsonTask.getLong("objectId"));
        }
        if (jsonTask.has("originalChecksum"))
        {
            this.setOriginalChecksum(Html.fromHtml(jsonTask.getString("originalChecksum")).toString());
        }
        if (jsonTask.has("percentComplete"))
        {
            this.setPercentComplete(jsonTask.getDouble("percentComplete"));
        }
        if (jsonTask.has("plannedFinishDate"))
        {
            try
            {
                this.setPlannedFinishDate(sdf.parse(jsonTask.getString("plannedFinishDate")));
            }
            catch (ParseException e)
            {
            }
        }
        if (jsonTask.has("plannedStartDate"))
        {
            try
            {
                this.setPlannedStartDate(sdf.parse(jsonTask.getString("plannedStartDate")));
            }
            catch (ParseException e)
            {
            }
        }
        if (jsonTask.has("plannedUnits"))
        {
            this.setPlannedUnits(jsonTask.getDouble("plannedUnits"));
        }
        if (jsonTask.has("primaryResource"))
        {
            this.setPrimaryResource(jsonTask.getBoolean("primaryResource"));
        }
        if (jsonTask.has("primaryResourceName"))
        {
            this.setPrimaryResourceName(Html.fromHtml(jsonTask.getString("primaryResourceName")).toString());
        }
        if (jsonTask.has("primaryResourceId"))
        {
            this.setPrimaryResourceId(Html.fromHtml(jsonTask.getString("primaryResourceId")).toString());
        }
        if (jsonTask.has("projectId"))
        {
            this.setProjectId(Html.fromHtml(jsonTask.getString("projectId")).toString());
        }
        if (jsonTask.has("projectName"))
        {
            this.setProjectName(Html.fromHtml(jsonTask.getString("projectName")).toString());
        }
        if (jsonTask.has("projectObjectId"))
        {
            this.setProjectObjectId(jsonTask.getLong("projectObjectId"));
        }
        if (jsonTask.has("remainingDuration"))
        {
            this.setRemainingDuration(jsonTask.getDouble("remainingDuration"));
        }
        if (jsonTask.has("remainingEarlyFinishDate"))
        {
            try
            {
                this.setRemainingEarlyFinishDate(sdf.parse(jsonTask.getString("remainingEarlyFinishDate")));
            }
            catch (ParseException e)
            {
            }
        }
        else
        {
            this.setRemainingEarlyFinishDate(null);
        }
        
        
        if (jsonTask.has("remainingEarlyStartDate"))
        {
            try
            {
                this.setRemainingEarlyStartDate(sdf.parse(jsonTask.getString("remainingEarlyStartDate")));
            }
            catch (ParseException e)
            {
            }
        }
else
{
    this.setRemainingEarlyStartDate(null);
}
        if (jsonTask.has("remainingUnits"))
        {
            this.setRemainingUnits(jsonTask.getDouble("remainingUnits"));
        }
        if (jsonTask.has("staffedRemainingUnits"))
        {
            this.setStaffedRemainingUnits(jsonTask.getDouble("staffedRemainingUnits"));
        }
        if (jsonTask.has("startDate"))
        {
            try
            {
                this.setStartDate(sdf.parse(jsonTask.getString("startDate")));
            }
            catch (ParseException e)
            {

            }
        }
        if (jsonTask.has("resourceObjectId"))
        {
            this.setResourceObjectId(jsonTask.getLong("resourceObjectId"));
        }
        if (jsonTask.has("started"))
        {
            this.setStarted(jsonTask.getBoolean("started"));
        }
        if (jsonTask.has("taskReviewStatus"))
        {
            this.setTaskReviewStatus(Html.fromHtml(jsonTask.getString("taskReviewStatus")).toString());
        }
        if (jsonTask.has("taskTransactionId"))
        {
            this.setTaskTransactionId(Html.fromHtml(jsonTask.getString("taskTransactionId")).toString());
        }
        if (jsonTask.has("resubmitComment"))
        {
            this.setResubmitComment(Html.fromHtml(jsonTask.getString("resubmitComment")).toString());
        }
        if (jsonTask.has("unreadCommentCount"))
        {
            this.setUnreadCommentCount(jsonTask.getInt("unreadCommentCount"));
        }
        if (jsonTask.has("wbsName"))
        {
            this.setWbsName(Html.fromHtml(jsonTask.getString("wbsName")).toString());
        }
        // The path array is joined with commas in array order; for example, ["Plant", "Unit 2"]
        // becomes "Plant,Unit 2". An empty array leaves wbsNamePath unset.
        if (jsonTask.has("wbsNamePath"))
        {
            JSONArray wbsNamePathJsonArray = jsonTask.getJSONArray("wbsNamePath");
            if (wbsNamePathJsonArray != null && wbsNamePathJsonArray.length() > 0)
            {
                StringBuilder wbsNamePath = new StringBuilder();
                for (Integer i = 0; i < wbsNamePathJsonArray.length(); i++)
                        {
                        wbsNamePath.append(Html.fromHtml(wbsNamePathJsonArray.getString(i)).toString());
                       
                            if ( i < wbsNamePathJsonArray.length() - 1)
                            {
                                wbsNamePath.append(",");
                            }
                        }
                this.setWbsNamePath(wbsNamePath.toString());
            }
        }
        if (jsonTask.has("wbsObjectId"))
        {
            this.setWbsObjectId(jsonTask.getLong("wbsObjectId"));
        }

        // Each code object receives the task's activityObjectId before TaskCode reads it. This
        // writes into the caller's JSON elements, and the task must carry activityObjectId or
        // getLong throws JSONException. An empty array keeps the immutable empty default.
        if (jsonTask.has("activityCodes"))
        {
            JSONArray codeJsonArray = jsonTask.getJSONArray("activityCodes");
            if (codeJsonArray.length() > 0)
            {
                taskCodes = new LinkedHashSet<TaskCode>(codeJsonArray.length());

                for (Integer i = 0; i < codeJsonArray.length(); i++)
                {
                    JSONObject codeJson = codeJsonArray.getJSONObject(i);
                    codeJson.put("activityObjectId", jsonTask.getLong("activityObjectId"));

                    taskCodes.add(new TaskCode(codeJson));
                }
                this.setTaskCodes(taskCodes);
            }
        }
        // UDF objects follow the same rule as codes: activityObjectId is copied into each element
        // first, and an empty array keeps the default.
        if (jsonTask.has("userDefinedFields"))
        {
            JSONArray udfJsonArray = jsonTask.getJSONArray("userDefinedFields");
            if (udfJsonArray.length() > 0)
            {
                taskUdfs = new LinkedHashSet<TaskUDF>(udfJsonArray.length());

                for (Integer i = 0; i < udfJsonArray.length(); i++)
                {
                    JSONObject udfJson = udfJsonArray.getJSONObject(i);
                    udfJson.put("activityObjectId", jsonTask.getLong("activityObjectId"));
                    taskUdfs.add(TaskUDF.newInstance(udfJson));
                }

                this.setTaskUdfs(taskUdfs);
            }
        }
        // The list is created at the exact size of the array and then filled through the getter.
        // Each element is given activityObjectId first.
        if (jsonTask.has("assignedTeamMembers"))
        {
            JSONArray assignedTeamMemberJsonArray = jsonTask.getJSONArray("assignedTeamMembers");
            if (assignedTeamMemberJsonArray.length() > 0)
            {
                this.setAssignedTeamMembers(new ArrayList<Resource>(assignedTeamMemberJsonArray.length()));

                for (Integer i = 0; i < assignedTeamMemberJsonArray.length(); i++)
                {
                    JSONObject assignedTeamMemberJson = assignedTeamMemberJsonArray.getJSONObject(i);
                    assignedTeamMemberJson.put("activityObjectId", jsonTask.getLong("activityObjectId"));
                    this.getAssignedTeamMembers().add(new Resource(assignedTeamMemberJson));

                }
            }
        }
        // Dates that fail to parse are dropped, so the list can be shorter than the array. A
        // present but empty array still replaces the default with a new mutable empty list.
        if (jsonTask.has("holidayExceptionsList")) //List Of DateObjects
        {
            JSONArray holidayExceptionsListJSONArray = jsonTask.getJSONArray("holidayExceptionsList");
            List<Date> tempHolidayExceptionsList = new ArrayList<Date>();
            if (holidayExceptionsListJSONArray.length() > 0)
            {
                for (Integer i = 0; i < holidayExceptionsListJSONArray.length(); i++)
                {
                    try
                    {
                        tempHolidayExceptionsList.add(sdf.parse(holidayExceptionsListJSONArray.getString(i)));
                    }
                    catch (ParseException e)
                    {

                    }
                }

            }

            this.setholidayExceptionsList(tempHolidayExceptionsList);

        }
        //wbsSeqNumbers
        if (jsonTask.has("wbsSeqNumbers"))
        {
            // Sequence numbers are kept as strings in array order. A present but empty array gives
            // an empty mutable list.
            JSONArray wbsSeqNumbersJsonArray = jsonTask.getJSONArray("wbsSeqNumbers");
            List<String> tempWBSSeqNums = new ArrayList<String>();
            if (wbsSeqNumbersJsonArray.length() > 0)
            {
                for (int i = 0; i < wbsSeqNumbersJsonArray.length(); i++)
                {
                tempWBSSeqNums.add(wbsSeqNumbersJsonArray.getString(i));
                }
                
            }            
            this.setWbsSequenceNumberList(tempWBSSeqNums);
        }
        
        
        // Keys arrive as strings and must be whole numbers, or Integer.parseInt throws
        // NumberFormatException. The TreeMap orders days numerically, so getJsonData emits the
        // hours in day order.
        if (jsonTask.has("workHoursMap"))
        {
            JSONObject workHoursJSON = jsonTask.getJSONObject("workHoursMap");
            @SuppressWarnings("unchecked")
            Iterator<String> sortedDaysList = workHoursJSON.keys();
            Map<Integer, String> tempWorkHoursMap = new TreeMap<Integer, String>();
            while (sortedDaysList.hasNext())
            {
                String day = sortedDaysList.next();
                tempWorkHoursMap.put(Integer.parseInt(day), workHoursJSON.getString(day));

            }
            this.setWorkHoursMap(tempWorkHoursMap);
        }

        // The presence of assignmentObjectId, not its value, picks the branch. Activity-level
        // fields are read only for activities, and only assignments get assignmentObjectId and
        // remainingFinishDate.
        if (!jsonTask.has("assignmentObjectId"))
        {
            if (jsonTask.has("activityStatus"))
            {
                // getStatus matches the readable text, such as "In Progress", not the constant
                // name. Unknown text leaves the status null.
                this.setActivityStatus(ActivityStatus.getStatus(Html.fromHtml(jsonTask.getString("activityStatus")).toString()));
            }

            if (jsonTask.has("activityType"))
            {
                // valueOf needs the exact constant name, such as "TaskDependent". Any other text
                // throws IllegalArgumentException out of the constructor.
                this.setActivityType(ActivityType.valueOf(Html.fromHtml(jsonTask.getString("activityType")).toString()));
            }

            if (jsonTask.has("actualNonLaborUnits"))
            {
                this.setActualNonLaborUnits(jsonTask.getDouble("actualNonLaborUnits"));
            }
            // The 4019-01-01 sentinel is skipped here, so expectedFinishDate stays null for that
            // value.
            if (jsonTask.has("expectedFinishDate")
                    && !jsonTask.getString("expectedFinishDate").equals("4019-01-01T00:00:00"))
            {
                try
                {
                    this.setExpectedFinishDate(sdf.parse(jsonTask.getString("expectedFinishDate")));
                }
                catch (ParseException e)
                {
                }
            }
            // The same exact-name rule applies here, for example "Physical".
            if (jsonTask.has("percentCompleteType"))
            {
                this.setPercentCompleteType(PercentCompleteType.valueOf(Html.fromHtml(
                        jsonTask.getString("percentCompleteType")).toString()));
            }

            if (jsonTask.has("primaryResourceObjectId"))
            {
                this.setPrimaryResourceObjectId(jsonTask.getLong("primaryResourceObjectId"));
            }

            if (jsonTask.has("remainingNonLaborUnits"))
            {
                this.setRemainingNonLaborUnits(jsonTask.getDouble("remainingNonLaborUnits"));
            }
        }
        else
        {
            // For Assignments (Not ActivityStatus, Activity Type, PercentCompleteType, Expected
            // Finish Date)

            if (jsonTask.has("assignmentObjectId"))
            {
                this.setAssignmentObjectId(jsonTask.getLong("assignmentObjectId"));
            }
            if (jsonTask.has("remainingFinishDate"))
            {
                try
                {
                    this.setRemainingFinishDate(sdf.parse(jsonTask.getString("remainingFinishDate")));
                }
                catch (ParseException e)
                {

                }
            }

        }

    }
    
	/**
	 * Instantiates a new task.
	 */
	public BaseTask()
	{

	}
    
	/**
	 * Gets the codes udf string.
	 * 
	 * @return the codes udf string
	 */
	public String getCodesUDFString()
    {
        // The text is built once and cached. An empty result counts as not built, so a task with
        // nothing to show rebuilds it on every call. No setter in this class clears the cache, so
        // codes or UDFs set after the first build are not reflected.
        if (TextUtils.isEmpty(codesAndUDFsString))
        {
            // An empty in-memory set is treated as not loaded, and the DAO read by activity or
            // project id is used instead. The same rule applies to each of the four sets.
            Set<TaskUDF> taskUDFs = taskUdfs.size() != 0 ? taskUdfs : TeamMemberApplication.getAppFactory()
                    .getTaskUDFDAO().read(getActivityObjectId());
			Set<UserDefinedField> projectUDFs = projectUdfs.size() != 0 ? projectUdfs
					: TeamMemberApplication.getAppFactory().getUserDefinedFieldDAO().read(getProjectId());
			
			Set<Code> projectCodesSet = projectCodes.size() != 0 ? projectCodes 
					: TeamMemberApplication.getAppFactory().getCodeDAO().read(projectId);
			Set<TaskCode> taskCodes = this.taskCodes.size() != 0 ? this.taskCodes
					: TeamMemberApplication.getAppFactory().getTaskCodeDAO().read(getActivityObjectId());
			
            // Each project code first gets a placeholder TaskCode with no value, keyed by code id.
            // The task's own codes overwrite these placeholders below. Only the first occurrence
            // of a code id is kept.
            Map<Long, TaskCode> codeIdXCodevalueIds = new LinkedHashMap<Long, TaskCode>(projectCodes.size());
            Map<Long, Code> codes = new HashMap<Long, Code>();
            for (Code proejctCode : projectCodesSet)
            {
                if (!codes.containsKey(proejctCode.getObjectId()))
                {
                    codes.put(proejctCode.getObjectId(), proejctCode);
                }
                if (!codeIdXCodevalueIds.containsKey(proejctCode.getObjectId()))
                {
                    TaskCode newTaskCode = new TaskCode();
                    newTaskCode.setCodeId(proejctCode.getObjectId());
                    newTaskCode.setActivityObjectId(getActivityObjectId());
                    codeIdXCodevalueIds.put(newTaskCode.getCodeId(), newTaskCode);
                }
            }
            Map<Long, UserDefinedField> projectUDFIds = new HashMap<Long, UserDefinedField>();
            for (UserDefinedField udf : projectUDFs)
            {
                if (!projectUDFIds.containsKey(udf.getObjectId()))
                {
                    projectUDFIds.put(udf.getObjectId(), udf);
                }
            }

            StringBuilder codesUDFString = new StringBuilder();
            for (TaskCode code : taskCodes)
            {
                // Task codes replace the placeholders. A task code whose code id is not among the
                // project codes is stored but never printed, because printing walks the codes map.
                codeIdXCodevalueIds.put(code.getCodeId(), code);
            }
            // The same cast rule applies as in getApplicationSettingService.
            BaseApplicationSettingService settingsService = (BaseApplicationSettingService) TeamMemberApplication
                    .getAppFactory().getApplicationSettingsService();

            for (TaskUDF otherUDF : taskUDFs)
            {
               
                // Every task UDF needs a matching project UDF. If none exists, udf is null and
                // getTitle below throws NullPointerException.
                UserDefinedField udf = projectUDFIds.get(otherUDF.getUdfId());
                if (otherUDF.getValue() != null)
                {
                    // Date UDFs use the date display format from settings. Integer, double, text
                    // and indicator values are appended through their string form. A value of any
                    // other type adds nothing, while a null value always adds a title with an
                    // empty value. Example line: "\nCost : 12.5".
                    switch(otherUDF.getUdfType()) 
                    {
                    case START_DATE:
                    case FINISH_DATE:
                        codesUDFString.append("\n");
                        codesUDFString.append( udf.getTitle());
                        codesUDFString.append(" : ");
                        codesUDFString.append(settingsService.getDateDisplayFormat().format(otherUDF.getValue()));
                        break;
                    case INTEGER:
                    case DOUBLE:
                    case TEXT:
                    case INDICATOR:
                        codesUDFString.append("\n");
                        codesUDFString.append( udf.getTitle());
                        codesUDFString.append(" : ");
                        codesUDFString.append( otherUDF.getValue());
                        break;
                    default:
                        break;
                    }
                }
                else
                {
                    codesUDFString.append("\n");
                    codesUDFString.append(udf.getTitle());
                    codesUDFString.append(" : ");
                }

            }

            // Every project UDF adds another line after the task UDF lines, independent of them.
            // With a project id only the title is written; without one, the title followed by " :
            // ".
            if (projectUDFIds.size() > 0)
            {

                Set<Long> activityCodeKeys = projectUDFIds.keySet();
                Iterator<Long> activityCodeIterator = activityCodeKeys.iterator();
                Long activityCodeKey;
                UserDefinedField activityCodeDTO;
                while (activityCodeIterator.hasNext())
                {
                    activityCodeKey = activityCodeIterator.next();
                    activityCodeDTO = projectUDFIds.get(activityCodeKey);
                    if (activityCodeDTO.getProjectId() != null)
                    {
                        switch(activityCodeDTO.getDataType()) 
                        {
                        case START_DATE:
                        case FINISH_DATE:
                            codesUDFString.append("\n");
                            codesUDFString.append(activityCodeDTO.getTitle());
                        break;
                        case INTEGER:
                        case DOUBLE:
                        case TEXT:
                        case INDICATOR:
                            codesUDFString.append("\n");
                            codesUDFString.append(activityCodeDTO.getTitle());
                            break;
                            default:
                                break;
                    }
                        }
                    else
                    {
                    codesUDFString.append("\n");
                    codesUDFString.append(activityCodeDTO.getTitle());
                    codesUDFString.append(" : ");
                    }
                }
            }
            // Each project code prints its name on its own line. When the task has a value for
            // that code, a second line follows with name, value and description. For example, code
            // Phase with value P1 and description Design gives "\nPhase\nPhase : P1 - Design". The
            // " - " appears only when the value is not null.
            if (codes.size() > 0)
            {

                Set<Long> activityCodeKeys = codes.keySet();
                Iterator<Long> activityCodeIterator = activityCodeKeys.iterator();
                Long activityCodeKey;
                Code activityCodeDTO;
                while (activityCodeIterator.hasNext())
                {
                    activityCodeKey = activityCodeIterator.next();
                    activityCodeDTO = codes.get(activityCodeKey);
                    codesUDFString.append("\n");
                    codesUDFString.append(activityCodeDTO.getName());
                    TaskCode taskCode;
                    taskCode = codeIdXCodevalueIds.get(activityCodeDTO.getObjectId());
                    if (taskCode != null)
                    {
                        // Placeholders carry no code value id, so this lookup decides whether a
                        // value line is printed. A null result from getCodeValue skips that line.
                        Code.CodeValue codeValueDTO = activityCodeDTO.getCodeValue(taskCode.getCodeValueId());
                        if (codeValueDTO != null)
                        {
                            codesUDFString.append("\n");
                            codesUDFString.append(activityCodeDTO.getName());
                            codesUDFString.append(" : ");
                            if (codeValueDTO.getValue() != null)
                            {
                                codesUDFString.append(codeValueDTO.getValue());
                                codesUDFString.append(" - ");
                            }
                            if (codeValueDTO.getDescription() != null)
                            {
                                codesUDFString.append(codeValueDTO.getDescription());

                            }

                        }

                    }
                }
            }
            codesAndUDFsString = codesUDFString.toString();
        }
        return codesAndUDFsString;
    }

    /**
     * This searches only INTEGER, TEXT and DOUBLE task UDFs. Text matching ignores case. Numbers
     * match as substrings of their string form, so "12" matches 112.0 through "112.0". Null
     * criteria match nothing, and values of the searched types must be non-null.
     */
    public boolean hasMatchedActivityUDFSearchCriteria(String criteria)
    {
        if (criteria == null)
        {
            return false;
        }

      
            for (TaskUDF activityUDF : taskUdfs.size() != 0 ? taskUdfs : TeamMemberApplication.getAppFactory()
                    .getTaskUDFDAO().read(getActivityObjectId()))
            {
                if (activityUDF.getUdfType().name().equalsIgnoreCase("INTEGER")
                        || activityUDF.getUdfType().name().equalsIgnoreCase("TEXT")
                        || activityUDF.getUdfType().name().equalsIgnoreCase("DOUBLE"))
                {
                    if (activityUDF.getUdfType().name().equalsIgnoreCase("TEXT"))
                    {
                        if (activityUDF.getValue().toString().toLowerCase().contains(criteria.toLowerCase()))
                        {
                            return true;
                        }
                    }
                    else
                    {
                        if (activityUDF.getValue().toString().contains(criteria))
                        {
                            return true;
                        }
                    }
                }
            }

        return false;
    }
	/**
	 * This matches against project UDF titles, not values. Both the title and the criteria are
	 * lowercased. Null criteria match nothing.
	 */
	public boolean hasMatchedUDFSearchCriteria(String criteria)
    {
        if (criteria == null)
        {
            return false;
        }
        for (UserDefinedField udf : projectUdfs.size() != 0 ? projectUdfs : TeamMemberApplication.getAppFactory()
                .getUserDefinedFieldDAO().read(getProjectId()))
        {
            if (udf.getTitle().toLowerCase().contains(criteria.toLowerCase()))
            {
                return true;
            }
        }

        return false;
    }

	/**
	 * Builds the JSON representation of the given task.
	 * 
	 * @param baseTask
	 *            the task to convert
	 * @return the JSON object, empty if the task is null
	 */
	public JSONObject getJsonData(BaseTask baseTask)
    {
        // This serializes the given task, not this one. A null task gives an empty object. A
        // JSONException stops filling and returns only the keys written so far.
        JSONObject taskJson = new JSONObject();
        if (baseTask != null)
        {
            try
            {
                taskJson.put("activityId", baseTask.getActivityId());
                taskJson.put("activityName", baseTask.getActivityName());
                // The value is sent as a string. A null activityObjectId throws
                // NullPointerException here, which the JSONException handler does not catch.
                taskJson.put("activityObjectId", baseTask.getActivityObjectId().toString());
                // Most optional dates are omitted when null. The suspend, resume, baseline and
                // constraint dates further down are written as "" instead.
                if (baseTask.getActualFinishDate() != null)
                {
                    taskJson.put("actualFinishDate", sdf.format(baseTask.getActualFinishDate()));
                }
                taskJson.put("actualRegularUnits", baseTask.getActualRegularUnits());
                if (baseTask.getActualStartDate() != null)
                {
                    taskJson.put("actualStartDate", sdf.format(baseTask.getActualStartDate()));
                }
                taskJson.put("actualUnits", baseTask.getActualUnits());
                // Boolean fields are written as literal true or false. The FALSE field defaults
                // keep these getters non-null unless a setter stored null, which would throw on
                // unboxing.
                if (baseTask.isCompleted())
                {
                    taskJson.put("completed", true);
                }
                else
                {
                    taskJson.put("completed", false);
                }
                taskJson.put("taskReviewStatus", baseTask.getTaskReviewStatus());
                taskJson.put("taskTransactionId", baseTask.getTaskTransactionId());
                taskJson.put("resubmitComment", baseTask.getResubmitComment());
                // Enums are stored as objects and become their toString text when the JSON is
                // rendered. For ActivityStatus that is the readable text, which is what getStatus
                // expects when read back.
                taskJson.put("createdFrom", baseTask.getCreatedFrom());
                if (baseTask.getFinishDate() != null)
                {
                    taskJson.put("finishDate", sdf.format(baseTask.getFinishDate()));
                }
                if (baseTask.isFlagged())
                {
                    taskJson.put("flagged", true);
                }
                else
                {
                    taskJson.put("flagged", false);
                }
                taskJson.put("hoursToDaysFactor", baseTask.getHoursToDaysFactor());
                if (Boolean.TRUE.equals(baseTask.isStarringAllowed()))
                {
                    taskJson.put("isStarringAllowed", true);
                }
                else
                {
                    taskJson.put("isStarringAllowed", false);
                }
                taskJson.put("originalChecksum", baseTask.getOriginalChecksum());
                taskJson.put("percentComplete", baseTask.getPercentComplete());
                if (baseTask.getPlannedFinishDate() != null)
                {
                    taskJson.put("plannedFinishDate", sdf.format(baseTask.getPlannedFinishDate()));
                }
                if (baseTask.getPlannedStartDate() != null)
                {
                    taskJson.put("plannedStartDate", sdf.format(baseTask.getPlannedStartDate()));
                }
                taskJson.put("plannedUnits", baseTask.getPlannedUnits());
                // This key is written again further down with the primary-resource boolean, and
                // that later value replaces this one.
                taskJson.put("primaryResource", baseTask.getPrimaryResourceObjectId());
                taskJson.put("primaryResourceName", baseTask.getPrimaryResourceName());
                taskJson.put("primaryResourceId", baseTask.getPrimaryResourceId());
                taskJson.put("projectId", baseTask.getProjectId());
                taskJson.put("projectName", baseTask.getProjectName());
                taskJson.put("projectObjectId", baseTask.getProjectObjectId());
                taskJson.put("remainingDuration", baseTask.getRemainingDuration());
                if (baseTask.getRemainingEarlyFinishDate() != null)
                {
                    taskJson.put("remainingEarlyFinishDate", sdf.format(baseTask.getRemainingEarlyFinishDate()));
                }
                if (baseTask.getRemainingEarlyStartDate() != null)
                {
                    taskJson.put("remainingEarlyStartDate", sdf.format(baseTask.getRemainingEarlyStartDate()));
                }
                taskJson.put("remainingUnits", baseTask.getRemainingUnits());
                taskJson.put("staffedRemainingUnits", baseTask.getStaffedRemainingUnits());
                if (baseTask.getStartDate() != null)
                {
                    taskJson.put("startDate", sdf.format(baseTask.getStartDate()));
                }
                if (baseTask.getResourceObjectId() != null)
                {
                    taskJson.put("resourceObjectId", baseTask.getResourceObjectId());
                }
                if (baseTask.isStarted())
                {
                    taskJson.put("started", true);
                }
                else
                {
                    taskJson.put("started", false);
                }
                taskJson.put("unreadCommentCount", baseTask.getUnreadCommentCount());
                taskJson.put("wbsName", baseTask.getWbsName());
                taskJson.put("wbsObjectId", baseTask.getWbsObjectId());
                // The branch tests null, matching the constructor's presence test. isAssignment
                // additionally requires a positive id.
                if (baseTask.getAssignmentObjectId() == null)
                {
                    taskJson.put("activityStatus", baseTask.getActivityStatus());
                    taskJson.put("activityType", baseTask.getActivityType());
                    taskJson.put("actualNonLaborUnits", baseTask.getActualNonLaborUnits());
                    if (baseTask.getExpectedFinishDate() != null)
                    {
                        taskJson.put("expectedFinishDate", sdf.format(baseTask.getExpectedFinishDate()));
                    }
                    taskJson.put("percentCompleteType", baseTask.getPercentCompleteType());
                    taskJson.put("primaryResourceObjectId", baseTask.getPrimaryResourceObjectId());
                    taskJson.put("primaryResourceObjectId", baseTask.getPrimaryResourceObjectId());
                    taskJson.put("remainingNonLaborUnits", baseTask.getRemainingNonLaborUnits());
                }
                else
                {
                    taskJson.put("assignmentObjectId", baseTask.getAssignmentObjectId());
                    if (baseTask.getRemainingFinishDate() != null)
                    {
                        taskJson.put("remainingFinishDate", sdf.format(baseTask.getRemainingFinishDate()));
                    }
                }
                if (baseTask.isPrimaryResource())
                {
                    taskJson.put("primaryResource", true);
                }
                else
                {
                    taskJson.put("primaryResource", false);
                }
                // Work hours are sent as their values joined by commas in key order, without day
                // numbers. For example, {1="8.0-17.0", 2="9.0-18.0"} becomes "8.0-17.0,9.0-18.0".
                // An empty map gives "".
                if (baseTask.getWorkHoursMap() != null)
                {
                    Iterator<Integer> dayIterator = baseTask.getWorkHoursMap().keySet().iterator();
                    String workHours = "";
                    while (dayIterator.hasNext())
                    {
                        Integer day = dayIterator.next();
                        if (workHours.isEmpty())
                        {
                            workHours = baseTask.getWorkHoursMap().get(day);
                            continue;
                        }
                        workHours = workHours + "," + baseTask.getWorkHoursMap().get(day);
                    }
                    taskJson.put("workHoursMap", workHours);
                }
                if (baseTask.getHolidayExceptionsList() != null)
                {
                    Iterator<Date> holidayIterator = baseTask.getHolidayExceptionsList().iterator();
                    String holidays = "";
                    while (holidayIterator.hasNext())
                    {
                        Date holiday = holidayIterator.next();
                        if (holidays.isEmpty())
                        {
                            holidays = holiday.toString();
                            continue;
                        }
                        holidays = holidays + "," + holiday.toString();
                    }
                    taskJson.put("holidayExceptionsList", baseTask.getHolidayExceptionsList());
                }
                taskJson.put("totalFloat", baseTask.getTotalFloat());
                if (baseTask.getCanUncheckStartedCheckBox())
                {
                    taskJson.put("canUncheckStartedCheckBox", Boolean.TRUE);
                }
                else
                {
                    taskJson.put("canUncheckStartedCheckBox", Boolean.FALSE);
                }
                if (baseTask.getStartedCheckBox())
                {
                    taskJson.put("startedCheckBox", Boolean.TRUE);
                }
                else
                {
                    taskJson.put("startedCheckBox", Boolean.FALSE);
                }
                if (baseTask.getHasActualStartDate())
                {
                    taskJson.put("hasActualStartDate", Boolean.TRUE);
                }
                else
                {
                    taskJson.put("hasActualStartDate", Boolean.FALSE);
                }
                // These optional values are written as "" when null, so the key is always present.
                if (baseTask.getSuspendDate() != null)
                {
                    taskJson.put("suspendDate", sdf.format(baseTask.getSuspendDate()));
                }
                else
                {
                    taskJson.put("suspendDate", "");
                }
                if (baseTask.getResumeDate() != null)
                {
                    taskJson.put("resumeDate", sdf.format(baseTask.getResumeDate()));
                }
                else
                {
                    taskJson.put("resumeDate", "");
                }
                if (baseTask.getCritical())
                {
                    taskJson.put("critical", Boolean.TRUE);
                }
                else
                {
                    taskJson.put("critical", Boolean.FALSE);
                }
                if (baseTask.getResourceId() != null)
                {
                    taskJson.put("resourceId", baseTask.getResourceId());
                }
                else
                {
                    taskJson.put("resourceId", "");
                }
                if (baseTask.getDrivingPathFlag())
                {
                    taskJson.put("drivingPathFlag", Boolean.TRUE);
                }
                else
                {
                    taskJson.put("drivingPathFlag", Boolean.FALSE);
                }
                if (baseTask.getBlStartDate() != null)
                {
                    taskJson.put("blStartDate", sdf.format(baseTask.getBlStartDate()));
                }
                else
                {
                    taskJson.put("blStartDate", "");
                }
                if (baseTask.getBlFinishDate() != null)
                {
                    taskJson.put("blFinishDate", sdf.format(baseTask.getBlFinishDate()));
                }
                else
                {
                    taskJson.put("blFinishDate", "");
                }
                if (baseTask.getConstraintDate() != null)
                {
                    taskJson.put("constraintDate", sdf.format(baseTask.getConstraintDate()));
                }
                else
                {
                    taskJson.put("constraintDate", "");
                }
                if (baseTask.getConstraintType() != null)
                {
                    taskJson.put("constraintType", baseTask.getConstraintType());
                }
                else
                {
                    taskJson.put("constraintType", "");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        System.out.println("BaseTaskService basejson json" + taskJson.toString());
        return taskJson;
    }

	/**
	 * Sets the activity name.
	 * 
	 * @param sActivityName
	 *            the new activity name
	 */
	public void setActivityName(String sActivityName)
	{
		activityName = sActivityName;
	}

	/**
	 * Gets the activity name.
	 * 
	 * @return the activity name
	 */
	public String getActivityName()
	{
		return this.activityName;
	}

	/**
	 * Sets the activity id.
	 * 
	 * @param sActivityId
	 *            the new activity id
	 */
	public void setActivityId(String sActivityId)
	{
		activityId = sActivityId;
	}

	/**
	 * Gets the activity id.
	 * 
	 * @return the activity id
	 */
	public String getActivityId()
	{
		return this.activityId;
	}

	/**
	 * Gets the remaining duration.
	 * 
	 * @return the remaining duration
	 */
	public Double getRemainingDuration()
	{
		return this.remainingDuration;
	}

	/**
	 * Sets the remaining duration.
	 * 
	 * @param remainDuration
	 *            the new remaining duration
	 */
	public void setRemainingDuration(Double remainDuration)
	{
		this.remainingDuration = remainDuration;
	}

	/**
	 * Sets the rejected.
	 * 
	 * @param bRejected
	 *            the new rejected
	 */
	public void setRejected(Boolean bRejected)
	{
		this.isRejected = bRejected;
	}

	/**
	 * Gets the rejected.
	 * 
	 * @return the rejected
	 */
	public Boolean getRejected()
	{
		return this.isRejected;
	}

	/**
	 * Sets the task review status.
	 * 
	 * @param sTaskReviewStatus
	 *            the new task review status
	 */
	public void setTaskReviewStatus(String sTaskReviewStatus)
	{
		this.taskReviewStatus = sTaskReviewStatus;
	}

	/**
	 * Gets the task review status.
	 * 
	 * @return the task review status
	 */
	public String getTaskReviewStatus()
	{
		return this.taskReviewStatus;
	}

	/**
	 * Sets the task transaction id.
	 * 
	 * @param sTaskTransactionId
	 *            the new task transaction id
	 */
	public void setTaskTransactionId(String sTaskTransactionId)
	{
		this.taskTransactionId = sTaskTransactionId;
	}

	/**
	 * Gets the task transaction id.
	 * 
	 * @return the task transaction id
	 */
	public String getTaskTransactionId()
	{
		return this.taskTransactionId;
	}

	/**
	 * Sets the resubmit comment.
	 * 
	 * @param sResubmitComment
	 *            the new resubmit comment
	 */
	public void setResubmitComment(String sResubmitComment)
	{
		this.resubmitComment = sResubmitComment;
	}

	/**
	 * Gets the resubmit comment.
	 * 
	 * @return the resubmit comment
	 */
	public String getResubmitComment()
	{
		return this.resubmitComment;
	}

	/**
	 * Sets the flagged.
	 * 
	 * @param bFlagged
	 *            the new flagged
	 */
	public void setFlagged(Boolean bFlagged)
	{
		this.flagged = bFlagged;
	}

	/**
	 * Checks if is flagged.
	 * 
	 * @return the boolean
	 */
	public Boolean isFlagged()
	{
		return this.flagged;
	}

	/**
	 * Sets the critical.
	 * 
	 * @param bCritical
	 *            the new critical
	 */
	public void setCritical(Boolean bCritical)
	{
		this.critical = bCritical;
	}

	/**
	 * Gets the critical.
	 * 
	 * @return the critical
	 */
	public Boolean getCritical()
	{
		return this.critical;
	}
	
	/**
	 * Sets the driving path flag.
	 * 
	 * @param driPathFlag
	 *            the new driving path flag
	 */
	public void setDrivingPathFlag(Boolean driPathFlag)
    {
        this.drivingPathFlag = driPathFlag;
	}

	/**
	 * Gets the driving path flag.
	 * 
	 * @return the driving path flag
	 */
	public Boolean getDrivingPathFlag()
    {
        return this.drivingPathFlag;
	}
	
	
	/**
	 * Sets the primary resource id.
	 * 
	 * @param sPrimaryResourceId
	 *            the new primary resource id
	 */
	public void setPrimaryResourceId(String sPrimaryResourceId)
	{
		primaryResourceId = sPrimaryResourceId;
	}

	/**
	 * Gets the primary resource id.
	 * 
	 * @return the primary resource id
	 */
	public String getPrimaryResourceId()
	{
		return this.primaryResourceId;
	}

	/**
	 * Sets the primary resource name.
	 * 
	 * @param sPrimaryResourceName
	 *            the new primary resource name
	 */
	public void setPrimaryResourceName(String sPrimaryResourceName)
	{
		primaryResourceName = sPrimaryResourceName;
	}

	/**
	 * Gets the primary resource name.
	 * 
	 * @return the primary resource name
	 */
	public String getPrimaryResourceName()
	{
		return this.primaryResourceName;
	}

	/**
	 * Gets the primary resource object id.
	 * 
	 * @return the primary resource object id
	 */
	public Long getPrimaryResourceObjectId()
	{
		return this.primaryResourceObjectId;
	}

	/**
	 * Sets the primary resource object id.
	 * 
	 * @param fResourceObjectId
	 *            the new primary resource object id
	 */
	public void setPrimaryResourceObjectId(Long fResourceObjectId)
	{
		primaryResourceObjectId = fResourceObjectId;
	}

	
	
	/**
	 * Gets the remaining early start date.
	 * 
	 * @return the remaining early start date
	 */
	public Date getRemainingEarlyStartDate()
    {
        return remainingEarlyStartDate;
    }

	/**
	 * Sets the remaining early start date.
	 * 
	 * @param remainingEarlyStartDate
	 *            the new remaining early start date
	 */
	public void setRemainingEarlyStartDate(Date remainingEarlyStartDate)
    {
        this.remainingEarlyStartDate = remainingEarlyStartDate;
    }
	
	/**
	 * Sets the remaining early finish date.
	 * 
	 * @param tRemainingEarlyFinishDate
	 *            the new remaining early finish date
	 */
	public void setRemainingEarlyFinishDate(Date tRemainingEarlyFinishDate)
	{
		remainingEarlyFinishDate = tRemainingEarlyFinishDate;
	}

	/**
	 * Gets the remaining early finish date.
	 * 
	 * @return the remaining early finish date
	 */
	public Date getRemainingEarlyFinishDate()
	{
		return this.remainingEarlyFinishDate;
	}

	/**
	 * Sets the planned start date.
	 * 
	 * @param tPlannedStartDate
	 *            the new planned start date
	 */
	public void setPlannedStartDate(Date tPlannedStartDate)
	{
		plannedStartDate = tPlannedStartDate;
	}

	/**
	 * Gets the planned start date.
	 * 
	 * @return the planned start date
	 */
	public Date getPlannedStartDate()
	{
		return this.plannedStartDate;
	}

	 /**
    * Holidays list
     * @return
     */
    public List<Date> getHolidayExceptionsList()
    {
        return holidayExceptionsList;
    }
    /**
     * Sets the list of holidays.
     * 
     * @param holidayExceptionsList
     */
    public void setholidayExceptionsList(List<Date> holidayExceptionsList)
    {
        this.holidayExceptionsList = holidayExceptionsList;
    }
    

	
	/**
	 * Sets the planned finish date.
	 * 
	 * @param tPlannedFinishDate
	 *            the new planned finish date
	 */
	public void setPlannedFinishDate(Date tPlannedFinishDate)
	{
		plannedFinishDate = tPlannedFinishDate;
	}

	/**
	 * Gets the planned finish date.
	 * 
	 * @return the planned finish date
	 */
	public Date getPlannedFinishDate()
	{
		return this.plannedFinishDate;
	}
	
	/**
	 * Sets the baseline start date.
	 * 
	 * @param baselineStartDate
	 *            the new baseline start date
	 */
	public void setBaselineStartDate(Date baselineStartDate)
	{
		this.baselineStartDate = baselineStartDate;
	}

	/**
	 * Gets the baseline start date.
	 * 
	 * @return the baseline start date
	 */
	public Date getBaselineStartDate()
	{
		return this.baselineStartDate;
	}
	
	
	/**
	 * Sets the baseline finish date.
	 * 
	 * @param baselineFinishDate
	 *            the new baseline finish date
	 */
	public void setBaselineFinishDate(Date baselineFinishDate)
	{
		this.baselineFinishDate = baselineFinishDate;
	}

	/**
	 * Gets the baseline finish date.
	 * 
	 * @return the baseline finish date
	 */
	public Date getBaselineFinishDate()
	{
		return this.baselineFinishDate;
	}

	/**
	 * Sets the actual finish date.
	 * 
	 * @param tActualFinishDate
	 *            the new actual finish date
	 */
	public void setActualFinishDate(Date tActualFinishDate)
	{
		actualFinishDate = tActualFinishDate;
	}

	/**
	 * Gets the actual finish date.
	 * 
	 * @return the actual finish date
	 */
	public Date getActualFinishDate()
	{
		return this.actualFinishDate;
	}

	/**
	 * Gets the project id.
	 * 
	 * @return the project id
	 */
	public String getProjectId() {
		return projectId;
	}

	/**
	 * Sets the project id.
	 * 
	 * @param sProjectId
	 *            the new project id
	 */
	public void setProjectId(String sProjectId) {
		this.projectId = sProjectId;
	}

	/**
	 * Gets the project name.
	 * 
	 * @return the project name
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * Sets the project name.
	 * 
	 * @param sProjectName
	 *            the new project name
	 */
	public void setProjectName(String sProjectName) {
		this.projectName = sProjectName;
	}

	/**
	 * Sets the start date.
	 * 
	 * @param tStartDate
	 *            the new start date
	 */
	public void setStartDate(Date tStartDate)
	{
		startDate = tStartDate;
	}

	/**
	 * Gets the start date.
	 * 
	 * @return the start date
	 */
	public Date getStartDate()
	{
		return this.startDate;
	}

	/**
	 * Sets the finish date.
	 * 
	 * @param tFinishDate
	 *            the new finish date
	 */
	public void setFinishDate(Date tFinishDate)
	{
		finishDate = tFinishDate;
	}

	/**
	 * Gets the finish date.
	 * 
	 * @return the finish date
	 */
	public Date getFinishDate()
	{
		return this.finishDate;
	}

	/**
	 * Sets the remaining units.
	 * 
	 * @param sUnits
	 *            the new remaining units
	 */
	public void setRemainingUnits(Double sUnits)
	{
		remainingUnits = sUnits;
	}

	/**
	 * Gets the remaining units.
	 * 
	 * @return the remaining units
	 */
	public Double getRemainingUnits()
	{
		return this.remainingUnits;
	}

	/**
	 * Sets the staffed remaining units.
	 * 
	 * @param staffedRemainingUnits
	 *            the new staffed remaining units
	 */
	public void setStaffedRemainingUnits(Double staffedRemainingUnits)
	{
		this.staffedRemainingUnits = staffedRemainingUnits;
	}

	/**
	 * Gets the staffed remaining units.
	 * 
	 * @return the staffed remaining units
	 */
	public Double getStaffedRemainingUnits()
	{
		return this.staffedRemainingUnits;
	}

	/**
	 * Sets the planned units.
	 * 
	 * @param sPlannedUnits
	 *            the new planned units
	 */
	public void setPlannedUnits(Double sPlannedUnits)
	{
		plannedUnits = sPlannedUnits;
	}

	/**
	 * Gets the planned units.
	 * 
	 * @return the planned units
	 */
	public Double getPlannedUnits()
	{
		return this.plannedUnits;
	}

	/**
	 * Sets the percent complete type.
	 * 
	 * @param sPercentComplete
	 *            the new percent complete type
	 */
	public void setPercentCompleteType(PercentCompleteType sPercentComplete)
	{
		percentCompleteType = sPercentComplete;
	}

	/**
	 * Gets the percent complete type.
	 * 
	 * @return the percent complete type
	 */
	public PercentCompleteType getPercentCompleteType()
	{
		return this.percentCompleteType;
	}

	/**
	 * Sets the percent complete.
	 * 
	 * @param dPercentComplete
	 *            the new percent complete
	 */
	public void setPercentComplete(Double dPercentComplete)
	{
		percentComplete = dPercentComplete;
	}

	/**
	 * Gets the percent complete.
	 * 
	 * @return the percent complete
	 */
	public Double getPercentComplete()
	{
		return this.percentComplete;
	}

	/**
	 * Sets the original checksum.
	 * 
	 * @param sOriginalChecksum
	 *            the new original checksum
	 */
	public void setOriginalChecksum(String sOriginalChecksum)
	{
		originalChecksum = sOriginalChecksum;
	}

	/**
	 * Gets the original checksum.
	 * 
	 * @return the original checksum
	 */
	public String getOriginalChecksum()
	{
		return this.originalChecksum;
	}

	/**
	 * Sets whether starring is allowed.
	 * 
	 * @param allowStar
	 *            whether starring is allowed
	 */
	public void setIsStarringAllowed(Boolean allowStar)
	{
		this.isStarringAllowed = allowStar;
	}

	/**
	 * Checks if starring is allowed.
	 * 
	 * @return the boolean
	 */
	public Boolean isStarringAllowed()
	{
		return this.isStarringAllowed;
	}

	/**
	 * Sets the hours to days factor.
	 * 
	 * @param sHoursFactor
	 *            the new hours to days factor
	 */
	public void setHoursToDaysFactor(Double sHoursFactor)
	{
		hoursToDaysFactor = sHoursFactor;
	}

	/**
	 * Gets the hours to days factor.
	 * 
	 * @return the hours to days factor
	 */
	public Double getHoursToDaysFactor()
	{
		return this.hoursToDaysFactor;
	}

	/**
	 * Sets the actual units.
	 * 
	 * @param dActualUnits
	 *            the new actual units
	 */
	public void setActualUnits(Double dActualUnits)
	{
		actualUnits = dActualUnits;
	}

	/**
	 * Gets the actual units.
	 * 
	 * @return the actual units
	 */
	public Double getActualUnits()
	{
		return this.actualUnits;
	}

	/**
	 * Sets the actual non labor units.
	 * 
	 * @param dActualNonLaborUnits
	 *            the new actual non labor units
	 */
	public void setActualNonLaborUnits(Double dActualNonLaborUnits)
	{
		actualNonLaborUnits = dActualNonLaborUnits;
	}

	/**
	 * Gets the actual non labor units.
	 * 
	 * @return the actual non labor units
	 */
	public Double getActualNonLaborUnits()
	{
		return this.actualNonLaborUnits;
	}
	
	/**
	 * Sets the actual regular units.
	 * 
	 * @param dActualRegularUnits
	 *            the new actual regular units
	 */
	public void setActualRegularUnits(Double dActualRegularUnits)
	{
		actualRegularUnits = dActualRegularUnits;
	}

	/**
	 * Gets the actual regular units.
	 * 
	 * @return the actual Regular units
	 */
	public Double getActualRegularUnits()
	{
		return this.actualRegularUnits;
	}

	/**
	 * Sets the actual start date.
	 * 
	 * @param tActualStartDate
	 *            the new actual start date
	 */
	public void setActualStartDate(Date tActualStartDate)
	{
		this.actualStartDate = tActualStartDate;
	}

	/**
	 * Gets the actual start date.
	 * 
	 * @return the actual start date
	 */
	public Date getActualStartDate()
	{
		return this.actualStartDate;
	}

	/**
	 * Sets the remaining finish date.
	 * 
	 * @param tRemainingFinishDate
	 *            the new remaining finish date
	 */
	public void setRemainingFinishDate(Date tRemainingFinishDate)
	{
		this.remainingFinishDate = tRemainingFinishDate;
	}

	/**
	 * Gets the remaining finish date.
	 * 
	 * @return the remaining finish date
	 */
	public Date getRemainingFinishDate()
	{
		return this.remainingFinishDate;
	}
	
	/**
	 * Sets the suspend date.
	 * 
	 * @param tSuspendDate
	 *            the new suspend date
	 */
	public void setSuspendDate(Date tSuspendDate)
    {
        this.suspendDate = tSuspendDate;
    }
	
	  /**
     * Gets the suspend date.
     * 
     * @return the suspend date
     */
    public Date getSuspendDate()
    {
        return this.suspendDate;
    }
    
    /**
	 * Sets the resume date.
	 * 
	 * @param tResumeDate
	 *            the new resume date
	 */
	public void setResumeDate(Date tResumeDate)
    {
        this.resumeDate = tResumeDate;
    }
	
	  /**
     * Gets the resume date.
     * 
     * @return the resume date
     */
    public Date getResumeDate()
    {
        return this.resumeDate;
    }

	/**
	 * Sets the remaining non labor units.
	 * 
	 * @param dRemainingNonLaborUnits
	 *            the new remaining non labor units
	 */
	public void setRemainingNonLaborUnits(Double dRemainingNonLaborUnits)
	{
		this.remainingNonLaborUnits = dRemainingNonLaborUnits;
	}

	/**
	 * Gets the remaining non labor units.
	 * 
	 * @return the remaining non labor units
	 */
	public Double getRemainingNonLaborUnits()
	{
		return this.remainingNonLaborUnits;
	}

	/**
	 * Sets the created from.
	 * 
	 * @param createdFrom
	 *            the new created from
	 */
	public void setCreatedFrom(TaskSource createdFrom)
	{
		this.createdFrom = createdFrom;
	}

	/**
	 * Gets the created from.
	 * 
	 * @return the created from
	 */
	public TaskSource getCreatedFrom()
	{
		return createdFrom;
	}

	/**
	 * Adds the step.
	 * 
	 * @param step
	 *            the step
	 */
	public void addStep(TaskStep step)
	{
		// The default empty set cannot be added to, so an empty or null set is replaced by a
		// LinkedHashSet first. Steps keep insertion order, and a step equal to one already present
		// is ignored.
		if (this.getSteps() == null || this.getSteps().isEmpty())
		{
			this.setSteps(new LinkedHashSet<TaskStep>());
		}
		this.getSteps().add(step);
	}

	/**
	 * Clear steps.
	 */
	public void clearSteps()
	{
		if (this.getSteps() != null)
        {
            this.getSteps().clear();
        }
		if (this.getDeletedSteps() != null)
		{
			this.getDeletedSteps().clear();
		}
		// Original steps are replaced by the immutable empty set instead of being cleared.
		if (this.getOriginalSteps() != null)
		{
			this.setOriginalSteps(Collections.<TaskStep> emptySet());
		}
	
	}
	/**
	 * Delete step.
	 * 
	 * @param step
	 *            the step
	 */
	public void deleteStep(TaskStep step)
	{
		// A new HashSet replaces a null or empty set, so deleted steps have no defined
		// order.
		if (this.getDeletedSteps() == null || this.getDeletedSteps().isEmpty())
		{
			this.setDeletedSteps(new HashSet<TaskStep>());
		}
		this.getDeletedSteps().add(step);
	}

	/**
	 * Checks whether any of the editable dates differ from the given task.
	 * 
	 * @param baseTask
	 *            the task to compare with
	 * @return true if a date was changed
	 */
	public boolean datesChanged(BaseTask baseTask)
	{
		// This checks the same four dates, in the same order, as the start of getUpdatedFields. A
		// date set on only one side counts as changed.
		if (this.fieldIsUpdated(this.getActualStartDate(), baseTask.getActualStartDate()))
		{
			return true;
		}
		if (this.fieldIsUpdated(this.getActualFinishDate(), baseTask.getActualFinishDate()))
		{
			return true;
		}
		if (this.fieldIsUpdated(this.getStartDate(), baseTask.getStartDate()))
		{
			return true;
		}
		if (this.fieldIsUpdated(this.getRemainingEarlyFinishDate(), baseTask.getRemainingEarlyFinishDate()))
		{
			return true;
		}
		return false;
	}

	/**
	 * Sets the assignment object id.
	 * 
	 * @param assignmentObjectId
	 *            the new assignment object id
	 */
	public void setAssignmentObjectId(Long assignmentObjectId)
	{
		this.assignmentObjectId = assignmentObjectId;
	}

	/**
	 * Gets the assignment object id.
	 * 
	 * @return the assignment object id
	 */
	public Long getAssignmentObjectId()
	{
		return assignmentObjectId;
	}

	/**
	 * Checks if is assignment.
	 * 
	 * @return the boolean
	 */
	public Boolean isAssignment()
	{
		// An id of zero or below does not count as an assignment.
		return assignmentObjectId != null && assignmentObjectId > 0;
	}

	/**
	 * Sets the expected finish date.
	 * 
	 * @param expectedFinishDate
	 *            the new expected finish date
	 */
	public void setExpectedFinishDate(Date expectedFinishDate)
	{
		this.expectedFinishDate = expectedFinishDate;
	}

	/**
	 * Gets the expected finish date.
	 * 
	 * @return the expected finish date
	 */
	public Date getExpectedFinishDate()
	{
		return expectedFinishDate;
	}

	/**
	 * Sets the activity object id.
	 * 
	 * @param activityId
	 *            the new activity object id
	 */
	public void setActivityObjectId(Long activityId)
	{
		this.activityObjectId = activityId;
	}

	/**
	 * Gets the activity object id.
	 * 
	 * @return the activity object id
	 */
	public Long getActivityObjectId()
	{
		return activityObjectId;
	}

	/**
	 * Sets the activity status.
	 * 
	 * @param status
	 *            the new activity status
	 */
	public void setActivityStatus(ActivityStatus status)
	{
		this.activityStatus = status;
	}

	/**
	 * Gets the activity status.
	 * 
	 * @return the activity status
	 */
	public ActivityStatus getActivityStatus()
	{
		return activityStatus;
	}

	/**
	 * Checks if is started.
	 * 
	 * @return the boolean
	 */
	public Boolean isStarted()
	{
		return started;
	}

	/**
	 * Sets the started.
	 * 
	 * @param started
	 *            the new started
	 */
	public void setStarted(Boolean started)
	{

		this.started = started;
	}

	/**
	 * Checks if is completed.
	 * 
	 * @return the boolean
	 */
	public Boolean isCompleted()
	{
		return completed;
	}

	/**
	 * Sets the completed.
	 * 
	 * @param completed
	 *            the new completed
	 */
	public void setCompleted(Boolean completed)
	{
		this.completed = completed;
	}

	/**
	 * Gets the assigned team members.
	 * 
	 * @return the assigned team members
	 */
	public List<Resource> getAssignedTeamMembers()
	{
		return this.assignedTeamMembers;
	}

	/**
	 * Sets the assigned team members.
	 * 
	 * @param assignedTeamMembers
	 *            the new assigned team members
	 */
	public void setAssignedTeamMembers(List<Resource> assignedTeamMembers)
	{
		this.assignedTeamMembers = assignedTeamMembers;
	}

	/**
	 * Sets the project object id.
	 * 
	 * @param projectObjectId
	 *            the new project object id
	 */
	public void setProjectObjectId(Long projectObjectId)
	{
		this.projectObjectId = projectObjectId;
	}

	/**
	 * Gets the project object id.
	 * 
	 * @return the project object id
	 */
	public Long getProjectObjectId()
	{
		return projectObjectId;
	}

	/**
	 * Gets the wbs object id.
	 * 
	 * @return the wbs object id
	 */
	public Long getWbsObjectId() {
		return wbsObjectId;
	}

	/**
	 * Sets the wbs object id.
	 * 
	 * @param wbsId
	 *            the new wbs object id
	 */
	public void setWbsObjectId(Long wbsId) {
		this.wbsObjectId = wbsId;
	}

	/**
	 * Sets the obj id.
	 * 
	 * @param objectId
	 *            the new obj id
	 */
	public void setObjectId(Long objectId)
	{
		this.objectId = objectId;
	}

	/**
	 * Gets the obj id.
	 * 
	 * @return the obj id
	 */
	public Long getObjectId()
	{
		return this.objectId;
	}

	/**
	 * Gets the wbs name.
	 * 
	 * @return the wbs name
	 */
	public String getWbsName() {
		return wbsName;
	}

	/**
	 * Sets the wbs name.
	 * 
	 * @param wbsDescription
	 *            the new wbs name
	 */
	public void setWbsName(String wbsDescription) {
		this.wbsName = wbsDescription;
	}
	
	/**
     *  Gets the wbs object id path.
     * @return
     */
    public List<Long> getWbsObjIdPath() 
    {
        return wbsObjIdPath;
    }
    
    /**
     * 
     * Sets the wbs object id path.
     * @param wbsObjIdPaths
     */
    public void setWbsObjIdPath(List<Long> wbsObjIdPaths) 
    {
        this.wbsObjIdPath = wbsObjIdPaths;
    }

    /**
     * Gets the wbs sequence numbers.
     * @return
     */
    public List<String> getWbsSequenceNumberList()
    {
        return wbsSeqNumbers;
    }

    /**
     * Sets the wbs sequence numbers.
     * @param wbsSeqNumbers
     */
    public void setWbsSequenceNumberList(List<String> wbsSeqNumbers)
    {
        this.wbsSeqNumbers = wbsSeqNumbers;
    }
	

	/**
	 * Gets the wbs name path.
	 * 
	 * @return the wbs name path
	 */
	public String getWbsNamePath() {
		return wbsNamePath;
	}
	/**
	 * Sets the wbs name path.
	 * 
	 * @param wbsNamePath
	 *            the new wbs name path
	 */
	public void setWbsNamePath(String wbsNamePath) {
		this.wbsNamePath = wbsNamePath;
	}
    /**
     * Sets the resource object id of the primary resource on the BaseTask.
     * @param aResourceObjectId
     */
	public void setResourceObjectId(Long aResourceObjectId) 
	{
		this.resourceObjectId = aResourceObjectId;
		
	}
	/**
     * Gets the resource object id of the primary resource on the BaseTask.
     */

	public Long getResourceObjectId() 
	{
		return this.resourceObjectId;
	}

	/**
	 * Sets the resource id.
	 * 
	 * @param resourceId
	 *            the new resource id
	 */
	public void setResourceId(String resourceId)
	{
		this.resourceId = resourceId;
	}

	/**
	 * Gets the resource id.
	 * 
	 * @return the resource id
	 */
	public String getResourceId()
	{
		return this.resourceId;
	}

	/**
	 * Sets the checks if is primary resource.
	 * 
	 * @param isPrimaryResource
	 *            the new checks if is primary resource
	 */
	public void setPrimaryResource(Boolean isPrimaryResource) {
		this.primaryResource = isPrimaryResource;
	}

	/**
	 * Checks if is primary resource.
	 * 
	 * @return the boolean
	 */
	public Boolean isPrimaryResource() {
		return primaryResource;
	}

	/**
	 * Gets the unread comment count.
	 * 
	 * @return the unread comment count
	 */
	public Integer getUnreadCommentCount() {
		return unreadCommentCount;
	}

	/**
	 * Sets the unread comment count.
	 * 
	 * @param commentCount
	 *            the new unread comment count
	 */
	public void setUnreadCommentCount(Integer commentCount) {
		this.unreadCommentCount = commentCount;
	}

	/**
	 * Sets the primary key.
	 * 
	 * @param key
	 *            the new primary key
	 */
	public void setPrimaryKey(String key) {
		this.primaryKey = key;
	}

	/**
	 * Gets the primary key.
	 * 
	 * @return the primary key
	 */
	public String getPrimaryKey() {
		return primaryKey;
	}

	/**
	 * Sets the activity type.
	 * 
	 * @param activityType
	 *            the new activity type
	 */
	public void setActivityType(ActivityType activityType) {
		this.activityType = activityType;
	}

	/**
	 * Gets the activity type.
	 * 
	 * @return the activity type
	 */
	public ActivityType getActivityType() {
		return activityType;
	}

	/**
     * Sets the start check box.
     * 
     */
    public void setStartedCheckBox(Boolean startedCheckBox)
    {
        this.startedCheckBox = startedCheckBox;
    }
    
    /**
     * Gets start check box.
     * 
     * @return the start check box
     */
    public Boolean getStartedCheckBox()
    {
        return startedCheckBox;
    }
    
    /**
    * Sets the can uncheck started check box.
    * 
    */
   public void setCanUncheckStartedCheckBox(Boolean canUncheckStartedCheckBox)
   {
       this.canUncheckStartedCheckBox = canUncheckStartedCheckBox;
   }
   
   /**
    * Gets can uncheck started check box.
    * 
    * @return the can uncheck started check box.
    */
   public Boolean getCanUncheckStartedCheckBox()
   {
       return canUncheckStartedCheckBox;
   }
   
   /**
    *  Sets the _ID.
    * @param id
    */
   public void set_ID(Long id)
   {
       _ID = id;
   }
   
   /**
    * Gets the _ID.
    * 
    * @return the _ID.
    */
   public Long get_ID()
   {
       return _ID;
   }
   
  public void settBlStartDate(Date tBlStartDate)
  {
      this.blStartDate =      tBlStartDate;
  }
  
    public Date getBlStartDate()
    {
      return blStartDate;
    }
    
  public void setBlFinishDate(Date basFinishDate)
  {
      this.blFinishDate =      basFinishDate;
  }
  
    public Date getBlFinishDate()
    {
      return blFinishDate;
    }
    
  public void setConstraintDate(Date constraintDate)
  {
      this.constraintDate =      constraintDate;
  }
  
    public Date getConstraintDate()
    {
      return constraintDate;
    }
    
  public void setConstraintType(String constraintType)
  {
      this.constraintType =      constraintType;
  }
  
    public String getConstraintType()
    {
      return constraintType;
    }
    
    /**
    * Sets the hasActualStartDate check box.
    * 
    */
   public void setHasActualStartDate(Boolean hasActualStartDate)
   {
       this.hasActualStartDate = hasActualStartDate;
   }
   
   /**
    * Gets has Actual Start Date check box.
    * 
    * @return the hasActualStartDate check box.
    */
   public Boolean getHasActualStartDate()
   {
       return hasActualStartDate;
   }
   
    /**
     * The factory's settings service must be a BaseApplicationSettingService; otherwise the cast
     * throws ClassCastException.
     */
    protected BaseApplicationSettingService getApplicationSettingService()
    {
 
        return (BaseApplicationSettingService) TeamMemberApplication.getAppFactory()
                .getApplicationSettingsService();
       
    }

    /**
     * @return The fields of this task that may be updated.
     */
    public UpdateableField[] getUpdateableFields()
    {
        // values() returns a new array on each call, so callers may change it without affecting
        // the enum.
        return BaseTaskUpdateableField.values();
    }
    
    /**
     * Returns the fields of this task that differ from the given task, keyed by field name.
     * @return
     */
    public Map<String, Object> getUpdatedFields(BaseTask baseTask)
    {
        // Each differing field is stored under its BaseTaskUpdateableField name with this task's
        // value. A field cleared to null is stored with a null value. LinkedHashMap keeps the
        // order of the checks below.
        Map<String, Object> updatedFields = new LinkedHashMap<String, Object>();
        if (this.fieldIsUpdated(this.getActualStartDate(), baseTask.getActualStartDate()))
        {
            this.addAsUpdatedField(updatedFields, "actualStartDate",
                    this.getActualStartDate());
            
        }
        if (this.fieldIsUpdated(this.getActualFinishDate(), baseTask.getActualFinishDate()))
        {
            this.addAsUpdatedField(updatedFields, "actualFinishDate",
                    this.getActualFinishDate());
            
        }
       
        if (this.fieldIsUpdated(this.getStartDate(), baseTask.getStartDate()))
        {
            this.addAsUpdatedField(updatedFields, "startDate",
                    this.getStartDate());
            
        }
        if (this.fieldIsUpdated(this.getRemainingEarlyFinishDate(), baseTask.getRemainingEarlyFinishDate()))
        {
            this.addAsUpdatedField(updatedFields, "remainingEarlyFinishDate",
                    this.getRemainingEarlyFinishDate());
            
        }
        if (this.fieldIsUpdated(this.getActualUnits(), baseTask.getActualUnits()))
        {
            this.addAsUpdatedField(updatedFields, "actualUnits",
                    this.getActualUnits());
            
        }
        if (this.fieldIsUpdated(this.getRemainingUnits(), baseTask.getRemainingUnits()))
        {
            this.addAsUpdatedField(updatedFields, "remainingUnits",
                    this.getRemainingUnits());
            
        }
        if (this.fieldIsUpdated(this.getRemainingDuration(), baseTask.getRemainingDuration()))
        {
            this.addAsUpdatedField(updatedFields, "remainingDuration",
                    this.getRemainingDuration());
            
        }
        if (this.fieldIsUpdated(this.isStarted(), baseTask.isStarted()))
        {
            this.addAsUpdatedField(updatedFields, "started",
                    this.isStarted());
            
        }
        if (this.fieldIsUpdated(this.isCompleted(), baseTask.isCompleted()))
        {
            this.addAsUpdatedField(updatedFields, "completed",
                    this.isCompleted());
            
        }
        if (this.fieldIsUpdated(this.getTaskReviewStatus(), baseTask.getTaskReviewStatus()))
        {
            this.addAsUpdatedField(updatedFields, "taskReviewStatus",
                    this.getTaskReviewStatus());
            
        }
        if (this.fieldIsUpdated(this.getTaskTransactionId(), baseTask.getTaskTransactionId()))
        {
            this.addAsUpdatedField(updatedFields, "taskTransactionId",
                    this.getTaskTransactionId());
            
        }
        if (this.fieldIsUpdated(this.getResubmitComment(), baseTask.getResubmitComment()))
        {
            this.addAsUpdatedField(updatedFields, "resubmitComment",
                    this.getResubmitComment());
            
        }
        if (this.fieldIsUpdated(this.isFlagged(), baseTask.isFlagged()))
        {
            this.addAsUpdatedField(updatedFields, "flagged",
                    this.isFlagged());
            
        }
        if (this.fieldIsUpdated(this.getActualNonLaborUnits(), baseTask.getActualNonLaborUnits()))
        {
            this.addAsUpdatedField(updatedFields, "actualNonLaborUnits",
                    this.getActualNonLaborUnits());
            
        }
        if (this.fieldIsUpdated(this.getRemainingNonLaborUnits(), baseTask.getRemainingNonLaborUnits()))
        {
            this.addAsUpdatedField(updatedFields, "remainingNonLaborUnits",
                    this.getRemainingNonLaborUnits());
            
        }
        if (this.fieldIsUpdated(this.getPercentComplete(), baseTask.getPercentComplete()))
        {
            this.addAsUpdatedField(updatedFields, "percentComplete",
                    this.getPercentComplete());
            
        }
        if (this.fieldIsUpdated(this.getExpectedFinishDate(), baseTask.getExpectedFinishDate()))
        {
            this.addAsUpdatedField(updatedFields, "expectedFinishDate",
                    this.getExpectedFinishDate());
            
        }
        if (this.fieldIsUpdated(this.getConstraintDate(), baseTask.getConstraintDate()))
        {
            this.addAsUpdatedField(updatedFields, "constraintDate",
                    this.getConstraintDate());
            
        }
        if (this.fieldIsUpdated(this.getConstraintType(), baseTask.getConstraintType()))
        {
            this.addAsUpdatedField(updatedFields, "constraintType",
                    this.getConstraintType());
            
        }
        return updatedFields;
        
    }
    
    /**
     * Adds a key value pair to the updated fields map, reading the value through the retrieval method.
     * 
     * @param updatedFields
     *            the map of updated fields.
     * @param updatedField
     *            the updated field.
     * @param retrievalMethod
     *            the retrieval method
     * @throws IllegalAccessException
     *            - If an unrecoverable error occurred when trying to directly invoke a method.
     * @throws InvocationTargetException
     *             - If this method invocation fails
     */
    public void addAsUpdatedField(Map<String, Object> updatedFields,
            UpdateableField updatedField, Method retrievalMethod) throws IllegalAccessException,
            InvocationTargetException
    {
        // This invokes the getter with no arguments on this task. The value is stored under the
        // field's enum name, replacing any earlier entry for that name.
        updatedFields.put(updatedField.getName(), retrievalMethod.invoke(this, new Object[]
        { }));
    }
    /**
     * Null on both sides counts as unchanged and null on exactly one side as changed; otherwise
     * equals decides. Date equality compares milliseconds, so a date moved by one second counts as
     * changed.
     */
    private <T> boolean fieldIsUpdated(T originalValue, T updatedValue)
    {
        boolean updated = true;

        if (originalValue == null)
        {
            if (updatedValue == null)
            {
                updated = false;
            }
        }
        else if (updatedValue != null)
        {
            updated = !originalValue.equals(updatedValue);
        }
        return updated;
    }
    /**
     * Adds a key value pair to the updated fields map.
     * 
     * @param updatedFields
     *            the map of updated fields.
     * @param updatedField
     *            the name of the field that has been updated.
     */
    private <T> void addAsUpdatedField(Map<String, Object> updatedFields,
            String updatedField, T fieldValue)
    {
        updatedFields.put(updatedField, fieldValue);
    }
    
    
    /**
     * Returns true if the passed in field is an updated field.
     * 
     * @param updatedField
     *            - The field to be checked.
     * @return true if the field is an updated field, or false if its not.
     * @throws IllegalAccessException
     *             - If an unrecoverable error occurred when trying to directly invoke a method.
     * @throws InvocationTargetException
     *             - If this method invocation fails
     */
    public Boolean fieldIsUpdated(BaseTask baseTask, Method updatedField) throws IllegalAccessException,
            InvocationTargetException
    {
        // This follows the same null and equals rule as the private fieldIsUpdated, but reads both
        // values through the given getter by reflection. An exception thrown by the getter arrives
        // wrapped in InvocationTargetException.
        Boolean updated = false;
        Object updatedFieldValue =  updatedField.invoke(this, new Object[]
        { });
        Object baseTaskValue = updatedField.invoke(baseTask, new Object[]
        { });
        if (updatedFieldValue == null)
        {
            if (baseTaskValue == null)
            {
                updated = false;
            }
            else
            {
                updated = true;
            }
        }
        else
        {
            if (baseTaskValue == null)
            {
                updated = true;
            }
            else
            {
                updated = !updatedFieldValue.equals(baseTaskValue);
            }
        }
        return updated;
    }

    public Double getTotalFloat()
    {
        return totalFloat;
    }

    public void setTotalFloat(Double totalFloat)
    {
        this.totalFloat = totalFloat;
    }

    public Map<Integer, String> getWorkHoursMap()
    {
        return workHoursMap;
    }

    public void setWorkHoursMap(Map<Integer, String> workHours)
    {
        this.workHoursMap = workHours;
    }

    public Set<TaskStep> getSteps()
    {
        return steps;
    }

    public void setSteps(Set<TaskStep> steps)
    {
        this.steps = steps;
    }

    public Set<TaskStep> getOriginalSteps()
    {
        return originalSteps;
    }

    public void setOriginalSteps(Set<TaskStep> originalSteps)
    {
        this.originalSteps = originalSteps;
    }

    public Set<UserDefinedField> getProjectUdfs()
    {
        return projectUdfs;
    }

    public void setProjectUdfs(Set<UserDefinedField> projectUDFs)
    {
        this.projectUdfs = projectUDFs;
    }

    public Set<TaskCode> getTaskCodes()
    {
        return taskCodes;
    }

    public void setTaskCodes(Set<TaskCode> taskCodes)
    {
        this.taskCodes = taskCodes;
    }

    public Set<Code> getProjectCodes()
    {
        return projectCodes;
    }

    public void setProjectCodes(Set<Code> projectCodes)
    {
        this.projectCodes = projectCodes;
    }

    public List<TaskComment> getComments()
    {
        return comments;
    }

    public void setComments(List<TaskComment> comments)
    {
        this.comments = comments;
    }

    public Set<UserDefinedField> getStepUDFs()
    {
        return stepUDFs;
    }

    public void setStepUDFs(Set<UserDefinedField> userDefinedFields)
    {
        this.stepUDFs = userDefinedFields;
    }

    public Set<TaskUDF> getTaskUdfs()
    {
        return taskUdfs;
    }

    public void setTaskUdfs(Set<TaskUDF> taskUdfs)
    {
        this.taskUdfs = taskUdfs;
    }
	
	public void setDeletedSteps(Set<TaskStep> deletedSteps)
	{
		this.deletedSteps = deletedSteps;
	}
	public Set<TaskStep> getDeletedSteps()
	{
		return deletedSteps;
	}
	
	
	
	/**
	 * Moves changed dates to the start or end of the working hours of their day,
	 * unless times are displayed.
	 */
	public void updateDatesWrtCalendar(BaseTask baseTask, boolean isStartedToNotCompleted, boolean isOnHoldToResume)
    {
        boolean isDatesNormalizedToServerTime = false;
        // Servers below both version checks take the display-time choice from the settings
        // service. Newer servers keep it in the version.info preferences, which read false when
        // the key was never written.
        if (!ServerVersionInfo.isServerVersionAbove22And7()
                && !ServerVersionInfo.isServerVersionAbove21And12And20())
        {
            isDatesNormalizedToServerTime = getApplicationSettingService().displayTime();
        }
        else
        {
            isDatesNormalizedToServerTime = TeamMemberApplication.getAppContext()
                    .getSharedPreferences("version.info", Context.MODE_PRIVATE)
                    .getBoolean("displayTime", false);
        }

        // When times are displayed, every date is kept exactly as entered. The working-hour
        // adjustments below apply only when dates are shown without a time.
        if (!isDatesNormalizedToServerTime)
        {
            // Only dates that differ from the given task are touched, so an unchanged date keeps
            // its time. fieldIsUpdated also counts a date cleared to null as a change, hence the
            // null check that follows.
            if (this.fieldIsUpdated(this.getActualStartDate(), baseTask.getActualStartDate()))
            {
                if (this.getActualStartDate() != null)
                {
                    // When isStartedToNotCompleted is true, the actual start date keeps its time.
                    if (!isStartedToNotCompleted)
                    {
                        // With an empty holiday list no date is adjusted at all, so a task without
                        // calendar data keeps the times it was given.
                        if (!(this.getHolidayExceptionsList().size() == 0))
                        {
                            if (!this.getHolidayExceptionsList().contains(this.getActualStartDate()))
                            {

                                // Date.getDay() returns 0 for Sunday through 6 for Saturday in the
                                // device time zone, so workHoursMap must be keyed by those
                                // numbers. A day with no entry yields null here, and the split
                                // below then throws NullPointerException.
                                String dateTime = this.getWorkHoursMap().get(this.getActualStartDate().getDay());
                                // Each entry has the form start-finish. Each side is hours, a dot
                                // and a tenth-of-hour digit. Start dates use the part before the
                                // dash and finish dates the part after it. For example, "8.5-17.0"
                                // gives start 8.5 and finish 17.0.
                                String[] strArray = dateTime.split("-");
                                String workingStartHrTime = strArray[0];
                                String[] workingHrTime = workingStartHrTime.split("\\.");
                                // The getter hands back the stored Date instance, and Date is
                                // mutable. So setHours and setMinutes change this task's own date
                                // in place, not a copy. Seconds and milliseconds keep whatever
                                // value they already had.
                                this.getActualStartDate().setHours(Integer.parseInt(workingHrTime[0]));
                                // The digit after the dot counts tenths of an hour, so minutes =
                                // digit * 60 * 0.1. For example, "8.5" gives 5 * 60 * 0.1 = 30 and
                                // sets 08:30. Only a single digit keeps the result below 60. A
                                // side without a dot makes index 1 throw
                                // ArrayIndexOutOfBoundsException.
                                this.getActualStartDate().setMinutes(
                                        (int) (Integer.parseInt(workingHrTime[1]) * MINUTES * 0.1));

                            }
                        }
                    }
                }
            }
            // The actual finish date is snapped whatever isStartedToNotCompleted says, and it uses
            // the finish side of the day's working hours.
            if (this.fieldIsUpdated(this.getActualFinishDate(), baseTask.getActualFinishDate()))
            {
                if (this.getActualFinishDate() != null)
                {
                    if (!(this.getHolidayExceptionsList().size() == 0))
                    {
                        if (!this.getHolidayExceptionsList().contains(this.getActualFinishDate()))
                        {
                            String dateTime = this.getWorkHoursMap().get(this.getActualFinishDate().getDay());
                            String[] strArray = dateTime.split("-");
                            String workingFinishHrTime = strArray[1];
                            String[] workingHrTime = workingFinishHrTime.split("\\.");
                            this.getActualFinishDate().setHours(Integer.parseInt(workingHrTime[0]));
                            this.getActualFinishDate().setMinutes(
                                    (int) (Integer.parseInt(workingHrTime[1]) * MINUTES * 0.1));

                        }
                    }
                }
            }
            if (this.fieldIsUpdated(this.getStartDate(), baseTask.getStartDate()))
            {
                if (this.getStartDate() != null)
                {
                    // As with the actual start, isStartedToNotCompleted leaves the start date's
                    // time alone.
                    if (!isStartedToNotCompleted)
                    {
                        if (!(this.getHolidayExceptionsList().size() == 0))
                        {
                            if (!this.getHolidayExceptionsList().contains(this.getStartDate()))
                            {
                                String dateTime = this.getWorkHoursMap().get(this.getStartDate().getDay());
                                String[] strArray = dateTime.split("-");
                                String workingStartHrTime = strArray[0];
                                String[] workingHrTime = workingStartHrTime.split("\\.");
                                this.getStartDate().setHours(Integer.parseInt(workingHrTime[0]));
                                this.getStartDate().setMinutes(
                                        (int) (Integer.parseInt(workingHrTime[1]) * MINUTES * 0.1));
                            }
                        }
                    }
                }
            }
            if (this.fieldIsUpdated(this.getRemainingEarlyFinishDate(), baseTask.getRemainingEarlyFinishDate()))
            {
                if (this.getRemainingEarlyFinishDate() != null)
                {
                    // When isOnHoldToResume is true, the remaining early finish date keeps its
                    // time.
                    if (!isOnHoldToResume)
                    {
                        if (!(this.getHolidayExceptionsList().size() == 0))
                        {
                            if (!this.getHolidayExceptionsList().contains(this.getRemainingEarlyFinishDate()))
                            {
                                String dateTime = this.getWorkHoursMap().get(this.getRemainingEarlyFinishDate().getDay());
                                String[] strArray = dateTime.split("-");
                                String workingFinishHrTime = strArray[1];
                                String[] workingHrTime = workingFinishHrTime.split("\\.");
                                this.getRemainingEarlyFinishDate().setHours(Integer.parseInt(workingHrTime[0]));
                                this.getRemainingEarlyFinishDate().setMinutes(
                                        (int) (Integer.parseInt(workingHrTime[1]) * MINUTES * 0.1));
                            }
                        }
                    }
                }
            }
                    // 4019-01-01 00:00:00 marks an unset expected finish date
                    Calendar cal = Calendar.getInstance();
                    // The sentinel is built field by field in the device time zone, the same zone
                    // sdf parses in. Its millisecond value therefore equals that of a parsed
                    // "4019-01-01T00:00:00". MILLISECOND must be cleared as well, or the current
                    // milliseconds left by getInstance would make the comparison below fail.
                    cal.set(Calendar.YEAR, 4019);
                    cal.set(Calendar.MONTH, Calendar.JANUARY);
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    if (this.fieldIsUpdated(this.getExpectedFinishDate(), baseTask.getExpectedFinishDate()))
                    {
                        if (this.getExpectedFinishDate() != null)
                        {
                            // The sentinel is skipped, so it keeps midnight and is never moved to
                            // a working finish time.
                            if (cal.getTimeInMillis() != this.getExpectedFinishDate().getTime())
                            {
                            if (!(this.getHolidayExceptionsList().size() == 0))
                            {
                                if (!this.getHolidayExceptionsList().contains(this.getExpectedFinishDate()))
                                {
                                    String dateTime = this.getWorkHoursMap().get(this.getExpectedFinishDate().getDay());
                                    String[] strArray = dateTime.split("-");
                                    String workingFinishHrTime = strArray[1];
                                    String[] workingHrTime = workingFinishHrTime.split("\\.");
                                    this.getExpectedFinishDate().setHours(Integer.parseInt(workingHrTime[0]));
                                    this.getExpectedFinishDate().setMinutes(
                                        (int) (Integer.parseInt(workingHrTime[1]) * MINUTES * 0.1));
                                }
                            }
                        }
                        }
                       
                    }
        }
    }

	
}
