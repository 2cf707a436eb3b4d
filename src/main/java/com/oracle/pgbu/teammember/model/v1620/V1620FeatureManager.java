/*
 * Reports a fixed set of supported features and answers membership checks against it. getInstance
 * creates one shared instance on first call, under the class lock. getSupportedFeatures builds a
 * new list from the enum on each call. supports walks that list and compares features by their
 * string form.
 */
package com.oracle.pgbu.teammember.model.v1620;

import com.oracle.pgbu.teammember.model.Feature;
import com.oracle.pgbu.teammember.model.v1610.V1610FeatureManager;

import java.util.Arrays;
import java.util.Collection;

public class V1620FeatureManager extends V1610FeatureManager
{

	public static enum V1620SupportedFeature implements Feature
	{
		DOCUMENT, NOTEBOOK_TOPIC, RELATED_TASK, UPDATE_THIS_PERIOD, TIMESHEETS, UPDATE_NOTEBOOK_TOPIC, DISPLAY_PROJECT_ID, DISPLAY_REMINDER_CONFIGURE, LAST_TIME_SUBMISSION, APPLY_FILTERS, COLOR_CODES, ASSIGN_TASKS, PLANNED_UNITS, PHOTO_EDIT, LOGOUT_FEATURE, DISABLE_URL_USERNAME, DOCUMENT_UPLOAD_ERROR_HANDLING, MAP_VIEW
	}

	/**
	 * Holds the single instance for this class only. Static fields and methods are hidden, not
	 * overridden, so a subclass keeps its own separate instance.
	 */
	private static V1620FeatureManager V1620_FEATURE_MANAGER = null;
	private static final String TAG = V1620FeatureManager.class.getSimpleName();

	protected V1620FeatureManager()
	{}

	public static synchronized V1620FeatureManager getInstance()
	{
		if (V1620_FEATURE_MANAGER == null)
		{
			V1620_FEATURE_MANAGER = new V1620FeatureManager();
		}
		return V1620_FEATURE_MANAGER;
	}

	@Override
	public Collection<? extends Feature> getSupportedFeatures()
	{
		return Arrays.asList(V1620SupportedFeature.values());
	}

	/**
	 * Matching by toString lets a constant from another Feature enum match when it has the same
	 * name. For example, V1710SupportedFeature.MAP_VIEW is supported here. A null feature skips
	 * the loop and returns false.
	 */
	@Override
	public boolean supports(Feature feature)
	{
		boolean isSupported = false;
		if (feature != null)
		{
			for (Feature supportedFeature : getSupportedFeatures())
			{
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
