/*
 * Holds one scheduled activity or assignment as a serializable bean. It is built either empty,
 * through the no-argument constructor that creates every collection, or from a server JSON object,
 * whose constructor first calls that empty constructor and then fills scalar fields, dates, code
 * and UDF maps, owner, team members and notes. getCodesUDFString later turns the two id maps back
 * into readable "name : value" lines, using project metadata looked up in Settings by projectId.
 * Equality uses objectId, while sorting uses projectName.
 */
package com.oracle.pgbu.teammember.beans;

import android.annotation.SuppressLint;

import com.oracle.pgbu.teammember.model.Resource;
import com.oracle.pgbu.teammember.model.TaskNote;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.UdfTypeEnum;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sorting and equality use different keys: compareTo orders by projectName, and equals matches on
 * objectId. Two distinct activities in one project therefore compare as 0 without being equal.
 */
public class ActivityBean implements Serializable, Comparable<ActivityBean>,Cloneable {

	private static final long serialVersionUID = 1L;

	private String objectId;
	private String activityId;
	private String activityName;
	/**
	 * In the JSON constructor these flags are read before the dates. They decide whether
	 * actualStartDate and actualFinishDate are parsed at all.
	 */
	private boolean completed,started;
	private boolean flagged;
	private String projectName;
	private String projectObjectId;
	private String projectId;
	private String wbsObjectId;
	private String wbsName;
	private String wbsNamePath;
	private double remainingDuration;
	private double percentComplete;
	private double hoursToDaysFactor;
	private double plannedUnits;
	private Date plannedStartDate;
	private Date startDate;
	private Date plannedFinishDate;
	private Date finishDate;
	private Date remainingFinishDate;
	private int unreadCommentCount;
	private String activityType;
	private String assignmentObjectId;
	private String activityObjectId;
	private double actualNonLaborUnits;
	private double remainingNonLaborUnits;
	private Date remainingEarlyStartDate;
	private Date remainingEarlyFinishDate;
	private Date actualStartDate;
	private Date actualFinishDate;
	private Date expectedFinishDate;
	private double remainingUnits;
	private double actualUnits;
	private double actualRegularUnits;
	/**
	 * Set to true by the JSON constructor only when the object carries an assignmentObjectId key;
	 * otherwise it stays false.
	 */
	private boolean isAssignment;
	private List<Resource> assignedTeamMembers;
	private double staffedRemainingUnits;
	private String relationshipType;
	private String primaryResourceObjectId;
	private boolean primaryResource;
	private Resource owner;
	private int relatedTasksCount;
	private List<TaskNote> notebookTopics;
	//identifies where this activity is created from
	private String createdFrom;
	private List<DocumentBean> projDocumentsList;
	private List<DocumentBean> wpDocumentsList;
	/**
	 * Maps an activity code type object id to the chosen code's object id. When a type repeats in
	 * the JSON, the last entry wins.
	 */
	private Map<String,String> codeValuesList;
	/**
	 * Maps a UDF type object id to its raw string value, or to null when the JSON lacks the typed
	 * value key. Date values keep the yyyy-MM-dd'T'HH:mm:ss text until they are displayed.
	 */
	private Map<String,String> udfValuesList;
	private int originalChecksum;
	private List<ActivityStep> steps;
	/**
	 * Kept separate from steps: deleteStep removes from steps but adds nothing here, so callers
	 * fill this list themselves through setDeletedSteps or the returned list.
	 */
	private List<ActivityStep> deletedSteps;
	private boolean isStarringAllowed;
	
	/**
	 * Every collection starts non-null and empty. The JSON constructor relies on this, because it
	 * adds to these lists and maps after calling this().
	 */
	public ActivityBean(){
		isAssignment = false;
		isStarringAllowed = false;
		assignedTeamMembers = new ArrayList<Resource>();
		notebookTopics = new ArrayList<TaskNote>();
		projDocumentsList = new ArrayList<DocumentBean>();
		wpDocumentsList = new ArrayList<DocumentBean>();
		codeValuesList = new HashMap<String, String>();
		udfValuesList = new HashMap<String, String>();
		steps = new ArrayList<ActivityStep>();
		deletedSteps = new ArrayList<ActivityStep>();
	}
	
	/**
	 * Appends to the live steps list. If setSteps was given an unmodifiable list, this call fails.
	 */
	public void addStep(ActivityStep step){
		this.steps.add(step);
	}
	
	public void clearSteps(){
		this.steps.clear();
	}
	
	/**
	 * List.remove(Object) drops only the first element that ActivityStep.equals matches, and it
	 * does nothing if no element matches.
	 */
	public void deleteStep(ActivityStep deletedStep){
		this.steps.remove(deletedStep);
	}
	
	@Override
	public boolean equals(Object o) {
		// A bean whose objectId is null is equal only to itself. Otherwise two beans are equal
		// when their objectId strings match, whatever their other fields hold.
		if(o instanceof ActivityBean){
			return o == this || (objectId != null && objectId.equals(((ActivityBean)o).objectId));
		}
		return false;
	}

	public String getActivityId() {
		return activityId;
	}
	
	public String getActivityName() {
		return activityName;
	}

	public String getActivityObjectId() {
		return activityObjectId;
	}

	public String getActivityType() {
		return activityType;
	}

	public Date getActualFinishDate() {
		return actualFinishDate;
	}

	public double getActualNonLaborUnits() {
		return actualNonLaborUnits;
	}

	public double getActualRegularUnits() {
		return actualRegularUnits;
	}

	public Date getActualStartDate() {
		return actualStartDate;
	}

	public double getActualUnits() {
		return actualUnits;
	}

	/**
	 * Returns the internal list itself, so callers that add or remove members change this bean
	 * directly.
	 */
	public List<Resource> getAssignedTeamMembers() {
		return assignedTeamMembers;
	}

	public String getAssignmentObjectId() {
		return assignmentObjectId;
	}
	
	public Map<String, String> getCodeValuesList() {
		return codeValuesList;
	}

	@SuppressLint("SimpleDateFormat") 
	public String getCodesUDFString(){
		StringBuffer buffer =new StringBuffer();
		// The metadata map is keyed by the same object ids that serve as keys in codeValuesList
		// and udfValuesList, which lets one lookup serve both loops.
		Map<String, CodesUdfsMetaBean> codeUDFMap = Settings.getInstance().getProjectSettings(this.projectId).getCodesAndUdfs();
		for(String key:codeValuesList.keySet()){
			CodesUdfsMetaBean temp = codeUDFMap.get(key);
			StringBuilder data = new StringBuilder();
			// The stored value is a code object id. getActivityCodeCode resolves it against the
			// type's child codes to get the text that is shown.
			data.append(CommonUtilities.getActivityCodeCode(temp.getChildCodes(), codeValuesList.get(key)));
			buffer.append("\n"+temp.getName()+" : "+data.toString());
		}
		// Matches the format the JSON constructor parses, because stored UDF date strings are kept
		// in that same server form.
		SimpleDateFormat smpl = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		for(String key:udfValuesList.keySet()){
			CodesUdfsMetaBean temp = codeUDFMap.get(key);
			StringBuilder data = new StringBuilder();
			// A substring test, so any UDF data type whose name contains DATE takes the date
			// branch.
			if(temp.getUdfDataType().contains("DATE")){
				// A date UDF with no value produces no line at all, not an empty entry.
				if(udfValuesList.get(key) == null){
					continue;
				}
				// Chosen per entry from the global display-time setting. With time shown, a stored
				// ...T14:30:00 value comes out with "02:30 PM" after the date; without it, only
				// month, day and year appear.
				SimpleDateFormat dateFormat = (Settings.getInstance().isDisplayTime()) ? new SimpleDateFormat("MMM d, yyyy hh:mm a"): new SimpleDateFormat("MMM d, yyyy");
				try {
					data.append(dateFormat.format(smpl.parse(udfValuesList.get(key))));
					buffer.append("\n"+temp.getName()+" : "+data.toString());
				} catch (ParseException e) {
					// unparseable dates are left out
				}
			}else{
				data.append(udfValuesList.get(key));
				buffer.append("\n"+temp.getName()+" : "+data.toString());
			}

		}
		return buffer.toString();
	}

	public String getCreatedFrom() {
		return createdFrom;
	}

	public List<ActivityStep> getDeletedSteps() {
		return deletedSteps;
	}

	public Date getExpectedFinishDate() {
		return expectedFinishDate;
	}

	public Date getFinishDate() {
		return finishDate;
	}

	/**
	 * Parses activityObjectId as an int and keeps the last decimal digit: "12345" gives 5. A null
	 * or non-numeric id throws NumberFormatException, and a negative id gives a remainder between
	 * -9 and 0.
	 */
	public int getHashCode(){
		return (Integer.parseInt(activityObjectId)%10);
	}

	public double getHoursToDaysFactor() {
		return hoursToDaysFactor;
	}
	/**
	 * Like the other collection getters, this hands out the live list and not a copy.
	 */
	public List<TaskNote> getNotebookTopics() {
		return notebookTopics;
	}
	public String getObjectId() {
		return objectId;
	}
	public int getOriginalChecksum() {
		return originalChecksum;
	}
	public Resource getOwner() {
		return owner;
	}
	public double getPercentComplete() {
		return percentComplete;
	}

	public Date getPlannedFinishDate() {
		return plannedFinishDate;
	}

	public Date getPlannedStartDate() {
		return plannedStartDate;
	}
	
	public double getPlannedUnits() {
		return plannedUnits;
	}
	public String getPrimaryResourceObjectId() {
		return primaryResourceObjectId;
	}
	public List<DocumentBean> getProjDocumentsList() {
		return projDocumentsList;
	}
	public String getProjectId() {
		return projectId;
	}
	public String getProjectName() {
		return projectName;
	}
	public String getProjectObjectId() {
		return projectObjectId;
	}
	public int getRelatedTasksCount() {
		return relatedTasksCount;
	}
	public String getRelationshipType() {
		return relationshipType;
	}
	public double getRemainingDuration() {
		return remainingDuration;
	}
	public Date getRemainingEarlyFinishDate() {
		return remainingEarlyFinishDate;
	}
	public Date getRemainingEarlyStartDate() {
		return remainingEarlyStartDate;
	}
	public Date getRemainingFinishDate() {
		return remainingFinishDate;
	}
	public double getRemainingNonLaborUnits() {
		return remainingNonLaborUnits;
	}
	
	public double getRemainingUnits() {
		return remainingUnits;
	}

	public double getStaffedRemainingUnits() {
		return staffedRemainingUnits;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Returns the live steps list, so changes made through this reference and through addStep,
	 * deleteStep or clearSteps all affect the same list.
	 */
	public List<ActivityStep> getSteps() {
		return steps;
	}

	public Map<String, String> getUdfValuesList() {
		return udfValuesList;
	}

	public int getUnreadCommentCount() {
		return unreadCommentCount;
	}

	public String getWbsName() {
		return wbsName;
	}

	public String getWbsNamePath() {
		return wbsNamePath;
	}

	public String getWbsObjectId() {
		return wbsObjectId;
	}

	public List<DocumentBean> getWpDocumentsList() {
		return wpDocumentsList;
	}

	public boolean isAssignment() {
		return isAssignment;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public boolean isPrimaryResource() {
		return primaryResource;
	}
	public boolean isStarringAllowed() {
		return isStarringAllowed;
	}

	public boolean isStarted() {
		return started;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public void setActivityObjectId(String activityObjectId) {
		this.activityObjectId = activityObjectId;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public void setActualFinishDate(Date actualFinishDate) {
		this.actualFinishDate = actualFinishDate;
	}

	public void setActualNonLaborUnits(double actualNonLaborUnits) {
		this.actualNonLaborUnits = actualNonLaborUnits;
	}

	public void setActualRegularUnits(double actualRegularUnits) {
		this.actualRegularUnits = actualRegularUnits;
	}

	public void setActualStartDate(Date actualStartDate) {
		this.actualStartDate = actualStartDate;
	}

	public void setActualUnits(double actualUnits) {
		this.actualUnits = actualUnits;
	}

	/**
	 * Stores the caller's list reference, so later changes the caller makes to that list show up
	 * in this bean.
	 */
	public void setAssignedTeamMembers(List<Resource> list) {
		this.assignedTeamMembers = list;
	}

	public void setAssignment(boolean isAssignment) {
		this.isAssignment = isAssignment;
	}

	public void setAssignmentObjectId(String assignmentObjectId) {
		this.assignmentObjectId = assignmentObjectId;
	}

	public void setCodeValuesList(Map<String, String> codeValuesList) {
		this.codeValuesList = codeValuesList;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setCreatedFrom(String createdFrom) {
		this.createdFrom = createdFrom;
	}

	/**
	 * Replaces the deleted-steps list by reference. Nothing here clears it after it has been used.
	 */
	public void setDeletedSteps(List<ActivityStep> list) {
		this.deletedSteps = list;
	}
	
	public void setExpectedFinishDate(Date expectedFinishDate) {
		this.expectedFinishDate = expectedFinishDate;
	}

	public void setFinishDate(Date finishDate) {
		this.finishDate = finishDate;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
	public void setHoursToDaysFactor(double hoursToDaysFactor) {
		this.hoursToDaysFactor = hoursToDaysFactor;
	}
	public void setNotebookTopics(List<TaskNote> notebookTopics) {
		this.notebookTopics = notebookTopics;
	}
	
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	
	public void setOriginalChecksum(int originalChecksum) {
		this.originalChecksum = originalChecksum;
	}
	public void setOwner(Resource owner) {
		this.owner = owner;
	}

	public void setPercentComplete(double percentComplete) {
		this.percentComplete = percentComplete;
	}

	public void setPlannedFinishDate(Date plannedFinishDate) {
		this.plannedFinishDate = plannedFinishDate;
	}

	public void setPlannedStartDate(Date plannedStartDate) {
		this.plannedStartDate = plannedStartDate;
	}

	public void setPlannedUnits(double plannedUnits) {
		this.plannedUnits = plannedUnits;
	}

	public void setPrimaryResource(boolean primaryResource) {
		this.primaryResource = primaryResource;
	}

	public void setPrimaryResourceObjectId(String primaryResourceObjectId) {
		this.primaryResourceObjectId = primaryResourceObjectId;
	}

	public void setProjDocumentsList(List<DocumentBean> projDocuments) {
		this.projDocumentsList = projDocuments;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public void setProjectObjectId(String projectObjectId) {
		this.projectObjectId = projectObjectId;
	}
	public void setRelatedTasksCount(int relatedTasksCount) {
		this.relatedTasksCount = relatedTasksCount;
	}
	public void setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
	}
	public void setRemainingDuration(double remainingDuration) {
		this.remainingDuration = remainingDuration;
	}
	public void setRemainingEarlyFinishDate(Date remainingEarlyFinishDate) {
		this.remainingEarlyFinishDate = remainingEarlyFinishDate;
	}
	public void setRemainingEarlyStartDate(Date remainingEarlyStartDate) {
		this.remainingEarlyStartDate = remainingEarlyStartDate;
	}
	
	public void setRemainingFinishDate(Date remainingFinishDate) {
		this.remainingFinishDate = remainingFinishDate;
	}
	
	public void setRemainingNonLaborUnits(double remainingNonLaborUnits) {
		this.remainingNonLaborUnits = remainingNonLaborUnits;
	}
	
	public void setRemainingUnits(double remainingUnits) {
		this.remainingUnits = remainingUnits;
	}
	public void setStaffedRemainingUnits(double staffedRemainingUnits) {
		this.staffedRemainingUnits = staffedRemainingUnits;
	}
	
	public void setStarringAllowed(boolean isStarringAllowed) {
		this.isStarringAllowed = isStarringAllowed;
	}
	
	
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}
	
	/**
	 * Replaces the list that addStep, deleteStep and clearSteps work on, and the caller keeps a
	 * shared reference to it.
	 */
	public void setSteps(List<ActivityStep> steps) {
		this.steps = steps;
	}
	
	public void setUdfValuesList(Map<String, String> udfValuesList) {
		this.udfValuesList = udfValuesList;
	}
	
	public void setUnreadCommentCount(int unreadCommentCount) {
		this.unreadCommentCount = unreadCommentCount;
	}
	
	public void setWbsName(String wbsName) {
		this.wbsName = wbsName;
	}
	public void setWbsNamePath(String wbsNamePath) {
		this.wbsNamePath = wbsNamePath;
	}
	public void setWbsObjectId(String wbsObjectId) {
		this.wbsObjectId = wbsObjectId;
	}
	
	public void setWpDocumentsList(List<DocumentBean> wpDocuments) {
		this.wpDocumentsList = wpDocuments;
	}

	@Override
	public int compareTo(ActivityBean compareActivity) {
		// Uses case-sensitive String ordering on project names. Both beans need a non-null
		// projectName, or a NullPointerException is thrown.
		return this.projectName.compareTo(compareActivity.getProjectName());
	}
	
	@SuppressLint("SimpleDateFormat") 
	public ActivityBean(JSONObject mainObj) {
		// Must run first, so the collections filled further down exist before anything is added to
		// them.
		this();
		// One local formatter is reused for every date field. Each date string must match this
		// pattern exactly, with no time zone, or that field stays null.
		SimpleDateFormat smfph = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		try {
			this.activityId= mainObj.getString("activityId");	
			this.activityName = mainObj.getString("activityName");
			this.activityObjectId = mainObj.getString("activityObjectId");		
			this.actualRegularUnits= mainObj.getDouble("actualRegularUnits");	
			this.actualUnits = mainObj.getDouble("actualUnits");		
			this.completed = mainObj.getBoolean("completed");
			this.createdFrom= mainObj.getString("createdFrom");	
			this.flagged= mainObj.getBoolean("flagged");	
			this.hoursToDaysFactor= mainObj.getDouble("hoursToDaysFactor");	
			this.objectId= mainObj.getString("objectId");	
			this.originalChecksum= mainObj.getInt("originalChecksum");	
			this.percentComplete= mainObj.getDouble("percentComplete");	
			this.plannedUnits= mainObj.getDouble("plannedUnits");	
			this.primaryResource= mainObj.getBoolean("primaryResource");		
			// projectId is needed later to fetch UDF metadata from Settings, so it has to be read
			// before the userDefinedFields block.
			this.projectId= mainObj.getString("projectId");			
			this.projectName= mainObj.getString("projectName");		
			this.projectObjectId= mainObj.getString("projectObjectId");
			
			this.remainingDuration= mainObj.getDouble("remainingDuration");	
			this.remainingUnits= mainObj.getDouble("remainingUnits");	
			this.staffedRemainingUnits= mainObj.getDouble("staffedRemainingUnits");		
			this.started= mainObj.getBoolean("started");		
			this.wbsName= mainObj.getString("wbsName");						
			this.unreadCommentCount= mainObj.getInt("unreadCommentCount");
			
			// Optional scalars: when a key is absent, the field keeps its default of null or 0.0.
			if(mainObj.has("activityType")){
				this.activityType= mainObj.getString("activityType");
			}
			// The presence of this key is the only thing that marks the bean as an assignment.
			if(mainObj.has("assignmentObjectId")){
				this.assignmentObjectId= mainObj.getString("assignmentObjectId");	
				this.isAssignment = true;
			}
			if(mainObj.has("actualNonLaborUnits")){
				this.actualNonLaborUnits = mainObj.getDouble("actualNonLaborUnits");
			}
			if(mainObj.has("remainingNonLaborUnits")){
				this.remainingNonLaborUnits = mainObj.getDouble("remainingNonLaborUnits");
			}
			// wbsObjectId is read only when wbsNamePath exists. If the path is present without the
			// id, JSONException ends parsing of every field after this point.
			if(mainObj.has("wbsNamePath")){
				this.wbsNamePath= mainObj.getString("wbsNamePath");
				this.wbsObjectId= mainObj.getString("wbsObjectId");	
			}			
			
				// Each date sits in its own try block. A missing key or a malformed value is
				// logged and leaves only that date null, while parsing of the other dates and
				// later fields continues.
				try{
					if(mainObj.has("expectedFinishDate")){
						this.expectedFinishDate = smfph.parse(mainObj.getString("expectedFinishDate"));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					// This date is read without a has() check, so a missing key goes to the local
					// catch and does not reach the outer JSONException handler.
					this.finishDate= smfph.parse(mainObj.getString("finishDate"));						
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					this.plannedFinishDate = smfph.parse(mainObj.getString("plannedFinishDate"));					
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					this.plannedStartDate = smfph.parse(mainObj.getString("plannedStartDate"));	
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					if(mainObj.has("remainingEarlyFinishDate")){
						this.remainingEarlyFinishDate = smfph.parse(mainObj.getString("remainingEarlyFinishDate"));
					}	
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					if(mainObj.has("remainingEarlyStartDate")){
						this.remainingEarlyStartDate = smfph.parse(mainObj.getString("remainingEarlyStartDate"));					
					}
				}catch(Exception e){
					e.printStackTrace();
				}					
				try{
					if(mainObj.has("remainingFinishDate")){
						this.remainingFinishDate = smfph.parse(mainObj.getString("remainingFinishDate"));					
					}	
				}catch(Exception e){
					e.printStackTrace();
				}
				try{							
					this.startDate = smfph.parse(mainObj.getString("startDate"));					
				}catch(Exception e){
					e.printStackTrace();
				}	
				try{
					// Depends on started having been read above. A started activity without a
					// valid actualStartDate keeps a null actual start.
					if(started){
						this.actualStartDate= smfph.parse(mainObj.getString("actualStartDate"));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					// Follows the same rule for completion: actualFinishDate is parsed only when
					// the completed flag is true.
					if(completed){
						this.actualFinishDate = smfph.parse(mainObj.getString("actualFinishDate"));						
					}	
				}catch(Exception e){
					e.printStackTrace();
				}
		
			// Defaults to false, as set in the no-argument constructor, when the server sends no
			// flag.
			if(mainObj.has("isStarringAllowed")){
				this.isStarringAllowed= mainObj.getBoolean("isStarringAllowed");	
			}
			
			if(mainObj.has("activityCodes")){
				JSONArray codeArray = mainObj.getJSONArray("activityCodes");					
				for(int i =0; i<codeArray.length();i++ ){
					JSONObject codeObj = codeArray.getJSONObject(i);
					
					// Entries that lack either id are skipped quietly and never reach
					// codeValuesList.
					if(codeObj.has("activityCodeTypeObjectId") && codeObj.has("activityCodeObjectId")){	
						String codeTypeObjectId = codeObj.getString("activityCodeTypeObjectId");	
						String codeObjectId = codeObj.getString("activityCodeObjectId");
						codeValuesList.put(codeTypeObjectId, codeObjectId);	
					}								
				}
			}	
			if(mainObj.has("userDefinedFields")){		
				JSONArray udfArray = mainObj.getJSONArray("userDefinedFields");
				// The project settings for projectId must already be loaded, because each UDF's
				// data type comes from this metadata.
				Map<String, CodesUdfsMetaBean> codeUDFMap = Settings.getInstance().getProjectSettings(this.projectId).getCodesAndUdfs();
				for(int i =0; i<udfArray.length();i++ ){
					JSONObject udfObj = udfArray.getJSONObject(i);	
					String udfTypeObjectId = udfObj.getString("udfTypeObjectId");			
					CodesUdfsMetaBean temp = codeUDFMap.get(udfTypeObjectId);
					// The data type name is mapped through UdfTypeEnum to the name of the JSON key
					// that holds the value. An unknown type name makes valueOf throw
					// IllegalArgumentException, which the JSONException handler below does not
					// catch.
					String fieldType = UdfTypeEnum.valueOf(temp.getUdfDataType()).getValueName();
					// When the typed key is absent, null is stored. getCodesUDFString then skips
					// that entry for date types.
					String fieldVal = (udfObj.has(fieldType)) ?  udfObj.getString(fieldType): null;
					this.udfValuesList.put(udfTypeObjectId, fieldVal);
				}
			}
			if(mainObj.has("relationshipType")){
				this.relationshipType= mainObj.getString("relationshipType");
			}			
			if(mainObj.has("primaryResourceObjectId")){
				this.primaryResourceObjectId= mainObj.getString("primaryResourceObjectId");
			}
									
			if(mainObj.has("owner")){
				JSONObject ownerObj = mainObj.getJSONObject("owner");
				// Resource builds itself from the nested JSON object. With no owner key, owner
				// stays null.
				this.owner = new Resource(ownerObj);
			}
			
			if(mainObj.has("assignedTeamMembers")){
				JSONArray assignmentArray = mainObj.getJSONArray("assignedTeamMembers");
				for(int i =0; i<assignmentArray.length();i++ ){
					JSONObject assignObj = assignmentArray.getJSONObject(i);
					// Each array element becomes its own Resource and is appended to the list
					// created in the no-argument constructor, in array order.
					Resource teamMember = new Resource(assignObj);
					this.assignedTeamMembers.add(teamMember);
				}
			}
			
			if(mainObj.has("taskNotes")){
				JSONArray noteArray = mainObj.getJSONArray("taskNotes");
				for(int i =0; i<noteArray.length();i++ ){
					JSONObject noteObj = noteArray.getJSONObject(i);
					// Notes are appended in array order to notebookTopics, which starts empty, so
					// a bean built from JSON holds only that JSON's notes.
					TaskNote note = new TaskNote(noteObj);
					this.notebookTopics.add(note);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();				
		}
	}
	
}
