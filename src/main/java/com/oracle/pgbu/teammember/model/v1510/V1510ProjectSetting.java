/*
 * Extends the V840 project settings with two boolean options: whether team members can update
 * notebooks, and whether resources can edit assignment percent complete. Each option is read from
 * the JSON only when its key is present and is kept in the inherited settings store under the enum
 * constant's name. The getters fall back to false whenever reading fails.
 */
package com.oracle.pgbu.teammember.model.v1510;

import com.oracle.pgbu.teammember.model.SettingImpl;
import com.oracle.pgbu.teammember.model.SettingType;
import com.oracle.pgbu.teammember.model.v840.V840ProjectSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class V1510ProjectSetting extends V840ProjectSetting {
	/**
	 * A key missing from the JSON leaves that option unset rather than stored as false. getBoolean
	 * throws JSONException when the value can't be read as a boolean, and that exception
	 * propagates out of the constructor.
	 */
	public V1510ProjectSetting(JSONObject jsonObject) throws JSONException{
		super(jsonObject);
		// getName returns name(), so the JSON key and the stored setting key are the same text.
		V1510SupportedProjectSetting editNbSetting = V1510SupportedProjectSetting.teamMemberCanUpdateNotebooks;
		if (jsonObject.has(editNbSetting.getName())) {
			this.setEditNoteBookOption(jsonObject.getBoolean(editNbSetting.getName()));
		}
		
		V1510SupportedProjectSetting resourceEditPercent = V1510SupportedProjectSetting.resourcesCanEditAsgnmtPctCmp;
		if (jsonObject.has(resourceEditPercent.getName())){
			this.setResourcesCanEditAsgnmtPctCmp(jsonObject.getBoolean(resourceEditPercent.getName()));
		}
		
	}
	
	public V1510ProjectSetting(){
		super();
	}
	
	public boolean getEditNoteBookOption(){
		boolean editNoteBookOption=false;
		// Any exception during lookup, cast or unboxing is swallowed and the result stays false.
		// This covers an absent entry, a non-Boolean value, or a stored null, which fails when
		// unboxed.
		try{
			editNoteBookOption = (Boolean)settings.get(V1510SupportedProjectSetting.teamMemberCanUpdateNotebooks.name()).getValue();
		}catch(Exception e){
			//Default to false
		}
		return editNoteBookOption;
	}
	
	public boolean getResourcesCanEditAsgnmtPctCmp() {
		boolean editResourcePctCmpOption=false;
		try{
			editResourcePctCmpOption = (Boolean)settings.get(V1510SupportedProjectSetting.resourcesCanEditAsgnmtPctCmp.name()).getValue();
		}catch(Exception e){
			//Default to false
		}
		return editResourcePctCmpOption;
	}
	
	/**
	 * Takes a Boolean, so null can be stored; the getter then reads that null back as false.
	 */
	public void setEditNoteBookOption(Boolean editNoteBookOption){
		settings.set(new SettingImpl<Boolean>(V1510SupportedProjectSetting.teamMemberCanUpdateNotebooks.name(),editNoteBookOption));
	}
	
	public void setResourcesCanEditAsgnmtPctCmp(Boolean resourcesCanEditAsgnmtPctCmp){
		settings.set(new SettingImpl<Boolean>(V1510SupportedProjectSetting.resourcesCanEditAsgnmtPctCmp.name(),resourcesCanEditAsgnmtPctCmp));
	}
	
	
	/**
	 * Setting keys known at this level; only the last two are read by this class.
	 */
	public enum V1510SupportedProjectSetting implements SettingType{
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
		resourcesCanEditAsgnmtPctCmp;
		
		public String getName(){
			return this.name();
		}

	}
}
