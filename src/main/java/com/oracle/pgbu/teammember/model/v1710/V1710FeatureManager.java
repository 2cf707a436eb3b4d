/*
 * Feature manager with its own enum of the same 18 constants that V1620SupportedFeature lists.
 * getInstance keeps a separate singleton from the parent's, although its declared return type is
 * V1620FeatureManager. supports compares features by name, so matching constants from either enum
 * are accepted.
 */
package com.oracle.pgbu.teammember.model.v1710;

import com.oracle.pgbu.teammember.model.Feature;
import com.oracle.pgbu.teammember.model.v1620.V1620FeatureManager;

import java.util.Arrays;
import java.util.Collection;

public class V1710FeatureManager extends V1620FeatureManager
{

	public static enum V1710SupportedFeature implements Feature
	{
		DOCUMENT, NOTEBOOK_TOPIC, RELATED_TASK, UPDATE_THIS_PERIOD, TIMESHEETS, UPDATE_NOTEBOOK_TOPIC, DISPLAY_PROJECT_ID, DISPLAY_REMINDER_CONFIGURE, LAST_TIME_SUBMISSION, APPLY_FILTERS, COLOR_CODES, ASSIGN_TASKS, PLANNED_UNITS, PHOTO_EDIT, LOGOUT_FEATURE, DISABLE_URL_USERNAME, DOCUMENT_UPLOAD_ERROR_HANDLING, MAP_VIEW
	}

	private static V1710FeatureManager V1710_FEATURE_MANAGER = null;
	private static final String TAG = V1710FeatureManager.class.getSimpleName();

	protected V1710FeatureManager()
	{}

	/**
	 * This method hides the parent's static getInstance rather than overriding it. Calling it
	 * through V1620FeatureManager would return the parent's instance instead.
	 */
	public static synchronized V1620FeatureManager getInstance()
	{
		if (V1710_FEATURE_MANAGER == null)
		{
			V1710_FEATURE_MANAGER = new V1710FeatureManager();
		}
		return V1710_FEATURE_MANAGER;
	}

	@Override
	public Collection<? extends Feature> getSupportedFeatures()
	{
		return Arrays.asList(V1710SupportedFeature.values());
	}

	@Override
	public boolean supports(Feature feature)
	{
		boolean isSupported = false;
		if (feature != null)
		{
			for (Feature supportedFeature : getSupportedFeatures())
			{
				// A null argument returns false, because the string comparison is skipped.
				if (supportedFeature.toString().equals(feature.toString()))
				{
					isSupported = true;
					break;
				}
			}
		}
		return isSupported;
	}
}
