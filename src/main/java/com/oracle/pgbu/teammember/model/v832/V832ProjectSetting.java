/*
 * Project settings with one extra typed entry, the team-member assignment option, kept in the
 * inherited settings store under the TMAssignmentOption name. The JSON constructor lets the parent
 * parse the common fields, then converts the option string into a BaseAssignmentOptions constant.
 * The accessors wrap and unwrap that entry, casting it back to AssignmentOption on read.
 */
package com.oracle.pgbu.teammember.model.v832;

import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.SettingImpl;
import com.oracle.pgbu.teammember.model.SettingType;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class V832ProjectSetting extends ProjectSetting
{
	
	public enum V832SupportedProjectSetting implements SettingType
	{
		markedForDeletion,
		assignmentFields,
		ownerFields,
		isActivityPercentCompleteBasedOnActivitySteps,
		isAddDeleteStepAllowed,
		isLocked,
		wbsCodeSeparator,
		TMAssignmentOption;
		
		@Override
		public String getName()
		{
			return name();
		}
	}
	
	public interface AssignmentOption extends Serializable
	{
		public String getName();
	}
	
	public enum BaseAssignmentOptions implements AssignmentOption
	{
		RESOURCE, OWNER, BOTH;
		
		@Override
		public String getName()
		{
			return name();
		}
	}
	
	private static final long serialVersionUID = -2791141703455743442L;
	
	public V832ProjectSetting()
	{
		
	}
	
	public AssignmentOption getTmAssignmentOption()
	{
		return (AssignmentOption) settings.get(V832SupportedProjectSetting.TMAssignmentOption.name());
	}
	
	public void setTmAssignmentOption(AssignmentOption assignmentOption)
	{
		settings.set(new SettingImpl<AssignmentOption>(V832SupportedProjectSetting.TMAssignmentOption.name(),
			assignmentOption));
	}
	
	public V832ProjectSetting(JSONObject settingData) throws JSONException
	{
		super(settingData);
		// The key is optional, and when it is absent the option is left unset. valueOf needs the
		// exact text RESOURCE, OWNER or BOTH; any other string, such as "resource", throws
		// IllegalArgumentException.
		if (settingData.has(V832SupportedProjectSetting.TMAssignmentOption.getName()))
		{
			setTmAssignmentOption(BaseAssignmentOptions.valueOf(settingData
				.getString(V832SupportedProjectSetting.TMAssignmentOption.getName())));
		}
	}
}
