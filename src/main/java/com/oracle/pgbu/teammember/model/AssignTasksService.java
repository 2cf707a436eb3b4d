/*
 * Contract for per-project assigned tasks: load and retrieve report through DataLoadHandler, save
 * reports V1520Task results, delete takes nothing.
 */
package com.oracle.pgbu.teammember.model;

import com.oracle.pgbu.teammember.model.v1520.V1520Task;

import java.util.List;

public interface AssignTasksService {

    void delete();

    void load(Long projectId, DataLoadHandler<List<AssignTask>> load);

    void retrieve(Long projectId, DataLoadHandler<List<AssignTask>> dataLoadHandler);

    void save(List<AssignTask> list, List<Long> projectsToSync, DataUpdateHandler<List<V1520Task>> updateHandler);

}
