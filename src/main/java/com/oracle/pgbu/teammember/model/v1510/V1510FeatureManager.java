/*
 * Reports which features the V1510 level supports. A lazily created singleton returns the
 * V1510SupportedFeature constants as its supported list, and supports checks a requested feature
 * against that list by its string form.
 */
package com.oracle.pgbu.teammember.model.v1510;

import com.oracle.pgbu.teammember.model.Feature;
import com.oracle.pgbu.teammember.model.v840.V840FeatureManager;

import java.util.Arrays;
import java.util.Collection;

public class V1510FeatureManager extends V840FeatureManager {
	
	private static final String TAG = "V1510FeatureManager";
	protected V1510FeatureManager() {}
	 
    /**
     * Synchronized so that concurrent first calls create only one instance. As a static method it
     * hides the V840 getInstance rather than overriding it.
     */
    public static synchronized V1510FeatureManager getInstance() {
    	
        if (V1510_FEATURE_MANAGER == null) {
        	V1510_FEATURE_MANAGER = new V1510FeatureManager();
        }
        return V1510_FEATURE_MANAGER;
    }
    

	private static V1510FeatureManager V1510_FEATURE_MANAGER;

	@Override
	public Collection<? extends Feature> getSupportedFeatures() {
		return Arrays.asList(V1510SupportedFeature.values());
	}

	@Override
	public boolean supports(Feature prjFeature) {
		boolean support = false;
		if (prjFeature == null) {
			return false;
		}
		// Matches by toString rather than by identity, so a constant of any other Feature type
		// whose toString is, for example, DOCUMENT also counts as supported. A null request is
		// rejected before the loop.
		for (Feature feature : getSupportedFeatures()) {
			if (feature.toString().equals(prjFeature.toString())) {
				support = true;
				break;
			}
		}
		
		return support;
	}

    public enum V1510SupportedFeature implements Feature{
    	DOCUMENT,
    	NOTEBOOK_TOPIC,
    	RELATED_TASK,
    	UPDATE_THIS_PERIOD,
    	UPDATE_PERCENT_COMPLETE,
    	TIMESHEETS,
    	UPDATE_NOTEBOOK_TOPIC
    }
}
