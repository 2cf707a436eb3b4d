/*
 * Shared feature manager whose supported set is the three constants of its nested enum.
 * getInstance creates the instance on first call under the class lock. getSupportedFeatures builds
 * a fresh list of the enum values on each call, and supports scans that list.
 */
package com.oracle.pgbu.teammember.model.v832;

import com.oracle.pgbu.teammember.model.Feature;
import com.oracle.pgbu.teammember.model.FeatureManager;

import java.util.Arrays;
import java.util.Collection;

public class V832FeatureManager implements FeatureManager
{
	
	private static final String TAG = V832FeatureManager.class.getSimpleName();
	private static V832FeatureManager V832_FEATURE_MANAGER;
	
	public enum V832SupportedFeature implements Feature
	{
		DOCUMENT, NOTEBOOK_TOPIC, RELATED_TASK;
	}
	
	
	protected V832FeatureManager()
	{
	}
	
	public static synchronized V832FeatureManager getInstance()
	{
		if (null == V832_FEATURE_MANAGER)
		{
			V832_FEATURE_MANAGER = new V832FeatureManager();
		}
		return V832_FEATURE_MANAGER;
	}
	
	@Override
	public Collection<? extends Feature> getSupportedFeatures()
	{
		return Arrays.asList(V832SupportedFeature.values());
	}
	
	@Override
	public boolean supports(Feature feature)
	{
		boolean containsFeature = false;
		
		// A null feature is rejected here, before the loop would call toString on it.
		if (feature == null)
		{
			return false;
		}
		
		for (Feature supportedFeature : getSupportedFeatures())
		{
			// Matching is by toString, not identity, so any Feature whose toString is "DOCUMENT"
			// counts as supported even if it belongs to another type.
			if (supportedFeature.toString().equals(feature.toString()))
			{
				containsFeature = true;
				break;
			}
		}
		
		return containsFeature;
	}
	
}
