package com.oracle.pgbu.teammember.model;

/**
 * Interface for Summary Types
 *
 */
public interface SummaryType {

    public String type();
    /**
     * instance is called on an existing object to obtain another one from a type string.
     */
    public SummaryType instance(String type);
}
