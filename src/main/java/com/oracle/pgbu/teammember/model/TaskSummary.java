package com.oracle.pgbu.teammember.model;

import java.io.Serializable;

/**
 * Represents an abstract summary of some type of task.
 */
public interface TaskSummary extends Serializable {

    public SummaryType getType();

    /**
     * A primitive int, so a summary always reports a count.
     */
    public int getCount();
}
