/*
 * Contract for a group of task summaries: their types, fetching through DataLoadHandler callbacks,
 * and deletion.
 */
package com.oracle.pgbu.teammember.model;

import java.util.Set;

public interface TaskSummaries {

    Set<SummaryType> types();
    void retrieve(DataLoadHandler<Set<TaskSummary>> dataLoadHandler);
    void load(DataLoadHandler<Set<TaskSummary>> dataLoadHandler);
    void delete();

}
