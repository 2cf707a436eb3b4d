/*
 * Task model that adds lock and step-editing flags, a WBS code separator, notes, an owner, review
 * and finish-date data, and related-task and document lists on top of the base task. The JSON
 * constructor lets the base class parse the shared fields, then reads each extra key only when it
 * is present, so absent keys keep the field defaults. Getters return the stored lists themselves,
 * not copies.
 */
package com.oracle.pgbu.teammember.model.v832;

import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.Resource;
import com.oracle.pgbu.teammember.model.TaskDocument;
import com.oracle.pgbu.teammember.model.TaskNote;
import com.oracle.pgbu.teammember.model.v1710.RelatedTask;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V832Task extends BaseTask
{
	private static final Long serialVersionUID = -2001839864059919073L;
	private static final String TAG = "BaseTask832";
	/**
	 * Defaults that apply when the JSON omits a key: both flags false, the separator empty, the
	 * count zero, and the lists empty.
	 */
	private Boolean addDeleteStepAllowed = Boolean.FALSE;
	private Boolean locked = Boolean.FALSE;
	private String wbsCodeSeparator = "";
	/**
	 * The list defaults are the immutable Collections.emptyList, so a list has to be replaced
	 * through its setter before anything can be added to it.
	 */
	private List<TaskNote> taskNotes = Collections.emptyList();
	private Resource owner;
	/**
	 * Unlike the other flags, this stays null until the JSON carries reviewRequired or the setter
	 * is called.
	 */
	private Boolean reviewRequired;
	private Date activityActualFinishDate;
	private Integer relatedTaskCount = 0;
	private String relationshipType = "";
	private List<TaskDocument> projectDocuments = Collections.emptyList();
	private List<TaskDocument> wpDocuments = Collections.emptyList();
	private List<RelatedTask> successors = Collections.emptyList();
	private List<RelatedTask> predecessors = Collections.emptyList();
	
	public V832Task()
	{
	}
	
	public Date getActivityActualFinishDate()
	{
		return activityActualFinishDate;
	}
	
	public Resource getOwner()
	{
		return owner;
	}
	
	public List<RelatedTask> getPredecessors()
	{
		return predecessors;
	}
	
	public List<TaskDocument> getProjectDocuments()
	{
		return projectDocuments;
	}
	
	public Integer getRelatedTaskCount()
	{
		return relatedTaskCount;
	}
	
	public String getRelationshipType()
	{
		return relationshipType;
	}
	
	public Boolean getReviewRequired()
	{
		return reviewRequired;
	}
	
	public List<RelatedTask> getSuccessors()
	{
		return successors;
	}
	
	public List<TaskNote> getTaskNotes()
	{
		return taskNotes;
	}
	
	public String getWbsCodeSeparator()
	{
		return wbsCodeSeparator;
	}
	
	public List<TaskDocument> getWpDocuments()
	{
		return wpDocuments;
	}
	
	public Boolean isAddDeleteStepAllowed()
	{
		return addDeleteStepAllowed;
	}
	
	public Boolean isLocked()
	{
		return locked;
	}
	
	public void setActivityActualFinishDate(Date activityActualFinishDate)
	{
		this.activityActualFinishDate = activityActualFinishDate;
	}
	
	public void setAddDeleteStepAllowed(Boolean addDeleteStepAllowed)
	{
		this.addDeleteStepAllowed = addDeleteStepAllowed;
	}
	
	public void setLocked(Boolean locked)
	{
		this.locked = locked;
	}
	
	public void setOwner(Resource owner)
	{
		this.owner = owner;
	}
	
	public void setPredecessors(List<RelatedTask> predecessors)
	{
		this.predecessors = predecessors;
	}
	
	public void setProjectDocuments(List<TaskDocument> projectDocuments)
	{
		this.projectDocuments = projectDocuments;
	}
	
	public void setRelatedTaskCount(Integer relatedTaskCount)
	{
		this.relatedTaskCount = relatedTaskCount;
	}
	
	public void setRelationshipType(String relationshipType)
	{
		this.relationshipType = relationshipType;
	}
	
	/**
	 * Takes a primitive, so this setter can never store null; the stored value is boxed.
	 */
	public void setReviewRequired(boolean isReviewRequired)
	{
		this.reviewRequired = Boolean.valueOf(isReviewRequired);
	}
	
	public void setSuccessors(List<RelatedTask> successors)
	{
		this.successors = successors;
	}
	
	public void setTaskNotes(List<TaskNote> taskNotes)
	{
		this.taskNotes = taskNotes;
	}
	
	public void setWbsCodeSeparator(String wbsCodeSeparator)
	{
		this.wbsCodeSeparator = wbsCodeSeparator;
	}
	
	public void setWpDocuments(List<TaskDocument> wpDocuments)
	{
		this.wpDocuments = wpDocuments;
	}
	
	public V832Task(JSONObject activityData) throws JSONException
	{
		super(activityData);
		if (activityData.has("isAddDeleteStepAllowed"))
		{
			setAddDeleteStepAllowed(Boolean.valueOf(activityData.getBoolean("isAddDeleteStepAllowed")));
		}
		if (activityData.has("locked"))
		{
			setLocked(Boolean.valueOf(activityData.getBoolean("locked")));
		}
		if (activityData.has("wbsCodeSeparator"))
		{
			setWbsCodeSeparator(activityData.getString("wbsCodeSeparator"));
		}
		if (activityData.has("taskNotes"))
		{
			JSONArray taskNotes = activityData.getJSONArray("taskNotes");
			if (taskNotes.length() > 0)
			{
				// This is replaced with an ArrayList sized to the array before adding, because the
				// default empty list rejects add. An empty array leaves the default in place.
				setTaskNotes(new ArrayList<TaskNote>(taskNotes.length()));
				for (Integer idx = 0; idx < taskNotes.length(); idx++)
				{
					JSONObject taskNote = taskNotes.getJSONObject(idx);
					// Each note's JSON gets the parent's activityObjectId before the note is
					// built, tying it to this task. This changes the caller's JSON, and it throws
					// JSONException if the task data has no activityObjectId.
					taskNote.put("activityObjectId", activityData.getLong("activityObjectId"));
					getTaskNotes().add(new TaskNote(taskNote));
				}
			}
		}
		if (activityData.has("relationshipType"))
		{
			setRelationshipType(activityData.getString("relationshipType"));
		}
		if (activityData.has("owner"))
		{
			JSONObject owner = activityData.getJSONObject("owner");
			// The owner object is flagged with owner=true before the Resource is built from it,
			// which also modifies the caller's JSON.
			owner.put("owner", true);
			setOwner(new Resource(owner));
		}
		if (activityData.has("reviewRequired"))
		{
			setReviewRequired(activityData.getBoolean("reviewRequired"));
		}
		if (activityData.has("activityActualFinishDate"))
		{
			try
			{
				// Parsed with the shared base-class date format. A string that does not match
				// leaves the date null rather than failing construction.
				setActivityActualFinishDate(BaseTask.sdf.parse(activityData.getString("activityActualFinishDate")));
			}
			catch (ParseException e)
			{
			}
		}
	}
	
}
