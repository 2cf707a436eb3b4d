package com.oracle.pgbu.teammember.model;

import java.util.Collection;

/**
 * This is a generic interface for managing Features.
 */
public interface FeatureManager {
	/**
	 * Returns a list of features supported by the implementor. 
	 */
	public Collection<? extends Feature> getSupportedFeatures();

	/**
	 * It checks whether the implementor supports a particular feature.
	 */
	public boolean supports(Feature feature);
}
