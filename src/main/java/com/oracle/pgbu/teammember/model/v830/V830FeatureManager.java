/*
 * Shared feature manager, created lazily on the first getInstance call, that reports an empty
 * feature collection and answers false from supports for every feature, null included.
 */
package com.oracle.pgbu.teammember.model.v830;

import com.oracle.pgbu.teammember.model.Feature;
import com.oracle.pgbu.teammember.model.FeatureManager;

import java.util.Collection;
import java.util.Collections;

public class V830FeatureManager implements FeatureManager
{
	
	private static V830FeatureManager V830_FEATURE_MANAGER;

	private V830FeatureManager()
	{
	}

	public static V830FeatureManager getInstance()
	{
		if (V830_FEATURE_MANAGER == null)
		{
			V830_FEATURE_MANAGER = new V830FeatureManager();
		}
		return V830_FEATURE_MANAGER;
	}

	@Override
	public Collection<? extends Feature> getSupportedFeatures()
	{
		return Collections.emptyList();
	}

	@Override
	public boolean supports(Feature feature)
	{
		return false;
	}

}
