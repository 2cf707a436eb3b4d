/*
 * Constructors only delegate to V1510ProjectSetting, so the JSON yields just the inherited
 * options. The nested enum names further keys, such as displayProjectID and colorCodes, that
 * nothing in this class reads or stores.
 */
package com.oracle.pgbu.teammember.model.v1520;

import com.oracle.pgbu.teammember.model.SettingType;
import com.oracle.pgbu.teammember.model.v1510.V1510ProjectSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class V1520ProjectSetting extends V1510ProjectSetting {
	public V1520ProjectSetting(JSONObject jsonObject) throws JSONException{
		super(jsonObject);
		
		
	}
	
	public V1520ProjectSetting(){
		super();
	}
	

	
	/**
	 * getName returns the constant name verbatim, matching the key convention of
	 * V1510SupportedProjectSetting.
	 */
	public enum V1520SupportedProjectSetting implements SettingType{
		markedForDeletion,
		assignmentFields,
		ownerFields,
		isActivityPercentCompleteBasedOnActivitySteps,
		isAddDeleteStepAllowed,
		isLocked,
		wbsCodeSeparator,
		TMAssignmentOption,
		teamMemberAddNewActualUnits,
		teamMemberCanUpdateNotebooks,
		displayProjectID,
		resourcesCanEditAsgnmtPctCmp,
		listTimeSubmission,
		displayReminderConfigure,
		colorCodes,
		assignTasks;
		
		public String getName(){
			return this.name();
		}

	}
}
