package com.oracle.pgbu.teammember.model;

/**
 * Has no members. Implementations are told apart by type, as in FeatureManager.supports.
 */
public interface Feature {

	// Marker interface for features.
	
}
