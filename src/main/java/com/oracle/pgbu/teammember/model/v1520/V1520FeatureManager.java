/*
 * Reports the features supported at the V1520 level. A lazily created singleton lists the
 * V1520SupportedFeature constants, and supports matches a requested feature against them by
 * toString.
 */
package com.oracle.pgbu.teammember.model.v1520;

import com.oracle.pgbu.teammember.model.Feature;
import com.oracle.pgbu.teammember.model.v1510.V1510FeatureManager;

import java.util.Arrays;
import java.util.Collection;

public class V1520FeatureManager extends V1510FeatureManager {
	
	private static final String TAG = "V1520FeatureManager";
	protected V1520FeatureManager() {}
	 
    /**
     * The declared return type is V1510FeatureManager, so callers must cast to reach
     * V1520-specific members. V1510FeatureManager.getInstance keeps returning its own separate
     * singleton, because static methods are hidden, not overridden.
     */
    public static synchronized V1510FeatureManager getInstance() {
    	
        if (V1520_FEATURE_MANAGER == null) {
        	V1520_FEATURE_MANAGER = new V1520FeatureManager();
        }
        return V1520_FEATURE_MANAGER;
    }
    
	private static V1520FeatureManager V1520_FEATURE_MANAGER;

	@Override
	public Collection<? extends Feature> getSupportedFeatures() {
		return Arrays.asList(V1520SupportedFeature.values());
	}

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
     * UPDATE_PERCENT_COMPLETE is not listed here, so supports returns false for it at this level
     * even though V1510 reports it as supported.
     */
    public enum V1520SupportedFeature implements Feature{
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
    	ASSIGN_TASKS
    }
}
