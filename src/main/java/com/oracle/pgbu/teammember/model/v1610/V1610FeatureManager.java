/*
 * Reports the features supported at the V1610 level. A lazily created singleton lists the
 * V1610SupportedFeature constants, and supports matches a requested feature against that list by
 * toString, so a constant from an older version's enum with the same name also matches.
 */
package com.oracle.pgbu.teammember.model.v1610;

import com.oracle.pgbu.teammember.model.Feature;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;

import java.util.Arrays;
import java.util.Collection;

public class V1610FeatureManager extends V1520FeatureManager {
	
	private static final String TAG = "V1610FeatureManager";
	protected V1610FeatureManager() {}
	 
    /**
     * Unlike V1520FeatureManager, this returns its own type. It hides the parent getInstance, so
     * each version's manager remains a separate singleton.
     */
    public static synchronized V1610FeatureManager getInstance() {
    	
        if (V1610_FEATURE_MANAGER == null) {
        	V1610_FEATURE_MANAGER = new V1610FeatureManager();
        }
        return V1610_FEATURE_MANAGER;
    }
    
	private static V1610FeatureManager V1610_FEATURE_MANAGER;

	@Override
	public Collection<? extends Feature> getSupportedFeatures() {
		return Arrays.asList(V1610SupportedFeature.values());
	}

	/**
	 * Null returns false. Otherwise the first equal string ends the loop.
	 */
	@Override
	public boolean supports(Feature prjFeature) {
		boolean support = false;
		if (prjFeature == null) {
			return false;
		}
		for (Feature feature : getSupportedFeatures()) {
			if (feature.toString().equals(prjFeature.toString())) {
				support = true;
				break;
			}
		}
		
		return support;
	}

    /**
     * Adds PLANNED_UNITS through DOCUMENT_UPLOAD_ERROR_HANDLING to the V1520 list; supports
     * recognises only names that appear here.
     */
    public enum V1610SupportedFeature implements Feature{
    	DOCUMENT,
    	NOTEBOOK_TOPIC,
    	RELATED_TASK,
    	UPDATE_THIS_PERIOD,
    	TIMESHEETS,
    	UPDATE_NOTEBOOK_TOPIC,
    	DISPLAY_PROJECT_ID,
    	DISPLAY_REMINDER_CONFIGURE,
    	LAST_TIME_SUBMISSION,
    	APPLY_FILTERS,
    	COLOR_CODES,
    	ASSIGN_TASKS,
    	PLANNED_UNITS,
    	PHOTO_EDIT,
    	LOGOUT_FEATURE,
    	DISABLE_URL_USERNAME,
    	DOCUMENT_UPLOAD_ERROR_HANDLING
    }
}
