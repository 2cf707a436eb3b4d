package com.oracle.pgbu.teammember.model.v840;

import com.oracle.pgbu.teammember.model.Feature;
import com.oracle.pgbu.teammember.model.v832.V832FeatureManager;

import java.util.Arrays;
import java.util.Collection;

/**
 * Implements FeatureManager and contains the list of all the features
 * supported by version 8.40 of Primavera server.
 */
public class V840FeatureManager extends V832FeatureManager {

    // class name for logging
    private static final String TAG = "V840FeatureManager";

    // singleton instance of the class
    private static V840FeatureManager V840_FEATURE_MANAGER;

    /**
     * Protected, so instances come only from getInstance or from subclasses.
     */
    protected V840FeatureManager() {

    }

    /**
     * Returns the singleton instance of the class
     *
     * @return feature manager instance
     */
    public synchronized static V840FeatureManager getInstance() {

        // Created on first use. getInstance is synchronized, so concurrent first calls still build
        // only one instance.
        if (V840_FEATURE_MANAGER == null) {
            V840_FEATURE_MANAGER = new V840FeatureManager();
        }

        return V840_FEATURE_MANAGER;
    }

    @Override
    public Collection<? extends Feature> getSupportedFeatures() {
        // Only the V840SupportedFeature constants are listed, so the parent manager's features are
        // not merged in.
        return Arrays.asList(V840SupportedFeature.values());
    }

    @Override
    public boolean supports(Feature feature) {
        // A null feature is never supported.
        if (feature == null) {
            return false;
        }

        for (Feature f : getSupportedFeatures()) {
            // Matching is by toString, so a constant of any other Feature type with the same name
            // counts as supported.
            if (f.toString().equals(feature.toString())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Lists the set of all features supported by 8.40 version of the Primavera
     * server.
     */
    public enum V840SupportedFeature implements Feature {
        DOCUMENT, NOTEBOOK_TOPIC,
        RELATED_TASK,
        UPDATE_THIS_PERIOD
    }
}
