/*
 * Buckets task lists into insertion-ordered maps keyed by project, WBS or a chosen timesheet
 * field, and flattens such maps back into single display lists with header rows. The doGrouping
 * methods build the maps and the getGroupedList methods read them. The readers assume every bucket
 * is non-empty with a non-null first element. That holds for maps from the grouping methods,
 * because a bucket is only created when its first task is added. Header rows are new BaseTask or
 * TSAssignment objects that carry only a project or WBS name.
 */
package com.oracle.pgbu.teammember.utils

import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildModel
import com.oracle.pgbu.teammember.model.BaseTask
import com.oracle.pgbu.teammember.model.TSAssignment
import java.util.Collections
import java.util.LinkedList

object GroupingUtils {
    /**
     * Groups tasks under the key projectName-projectId, so two projects that share a name stay
     * apart. LinkedHashMap keeps buckets in first-seen order and tasks in input order, and a null
     * list yields an empty map.
     */
    @JvmStatic
    fun doGroupingByProject(list: List<BaseTask>?): Map<String, List<BaseTask?>> {
        val groupList = LinkedHashMap<String, MutableList<BaseTask?>>()
        if (list != null) for (task in list) {
            if (groupList.keys.contains(task.projectName+"-"+task.projectId)) groupList[task.projectName+"-"+task.projectId]!!.add(task) else {
                val taskList = LinkedList<BaseTask?>()
                taskList.add(task)
                groupList[task.projectName+"-"+task.projectId] = taskList

            }
        }
        return groupList
    }

    /**
     * Same as doGroupingByProject but keyed on wbsName-wbsObjectId.
     */
    @JvmStatic
    fun doGroupingByWBS(list: List<BaseTask>?): Map<String, List<BaseTask?>> {
        val groupList = LinkedHashMap<String, MutableList<BaseTask?>>()
        if (list != null) for (task in list) {
            if (groupList.keys.contains(task.wbsName+"-"+task.wbsObjectId)) groupList[task.wbsName+"-"+task.wbsObjectId]!!.add(task) else {
                val taskList = LinkedList<BaseTask?>()
                taskList.add(task)
                groupList[task.wbsName+"-"+task.wbsObjectId] = taskList

            }
        }
        return groupList
    }

    /**
     * groupBy is matched, ignoring case, against five field names; any other value groups nothing
     * and returns an empty map. Keys are a raw field value or a pair joined by '-'. For example,
     * StartDate gives startDate-endDate, so items share a bucket only when both dates match.
     */
    @JvmStatic
    fun doTimesheetApprovalsGroupingBy(taskList: List<ActionRequiredGroupByChildModel>, groupBy: String):
        Map<String, List<ActionRequiredGroupByChildModel>>  {
        val groupList = LinkedHashMap<String, MutableList<ActionRequiredGroupByChildModel>>()
        for( timeitem in taskList){
            if(groupBy.equals("TimesheetStatus", true) ) {
                // A null timesheetStatus is never found among the keys and then fails the !! when
                // used as a new key, so every item needs a status in this mode.
                if (groupList.keys.contains(timeitem.timesheetStatus)) groupList[timeitem.timesheetStatus]!!.add(timeitem) else {
                    val itemsList = LinkedList<ActionRequiredGroupByChildModel>()
                    itemsList.add(timeitem)
                    groupList[timeitem.timesheetStatus!!] = itemsList
                }
            } else if(groupBy.equals("StartDate", true) ) {

                if (groupList.keys.contains(timeitem.startDate+"-"+ timeitem.endDate)) groupList[timeitem.startDate+"-"+ timeitem.endDate]!!.add(timeitem) else {
                    val itemsList = LinkedList<ActionRequiredGroupByChildModel>()
                    itemsList.add(timeitem)
                    groupList[timeitem.startDate+"-"+ timeitem.endDate] = itemsList
                }
            }
            else if(groupBy.equals("ResourceName", true) ) {
                if (groupList.keys.contains(timeitem.resourceShortName+"-"+ timeitem.resourceName)) groupList[timeitem.resourceShortName+"-"+ timeitem.resourceName]!!.add(timeitem) else {
                    val itemsList = LinkedList<ActionRequiredGroupByChildModel>()
                    itemsList.add(timeitem)
                    groupList[timeitem.resourceShortName+"-"+ timeitem.resourceName] = itemsList
                }
            }
            else if(groupBy.equals("PreviousApproverName", true) ) {
                if (groupList.keys.contains(timeitem.previousApproverName)) groupList[timeitem.previousApproverName]!!.add(timeitem) else {
                    val itemsList = LinkedList<ActionRequiredGroupByChildModel>()
                    itemsList.add(timeitem)
                    groupList[timeitem.previousApproverName] = itemsList
                }
            }
            else if(groupBy.equals("StatusDate", true) ) {
                if (groupList.keys.contains(timeitem.statusDate)) groupList[timeitem.statusDate]!!.add(timeitem) else {
                    val itemsList = LinkedList<ActionRequiredGroupByChildModel>()
                    itemsList.add(timeitem)
                    groupList[timeitem.statusDate] = itemsList
                }
            }
        }

        return groupList
    }
    /**
     * TSAssignment counterpart of doGroupingByProject; here the input list must be non-null.
     */
    @JvmStatic
    fun doTsGroupingByProject(taskList: List<TSAssignment>): Map<String, List<TSAssignment?>> {
        val groupList = LinkedHashMap<String, MutableList<TSAssignment?>>()
        for (task in taskList) {
            if (groupList.keys.contains(task.projectName + "-" + task.projectId)) groupList[task.projectName + "-" + task.projectId]!!.add(task) else {
                val taskList1 = LinkedList<TSAssignment?>()
                taskList1.add(task)
                groupList[task.projectName + "-" + task.projectId] = taskList1
            }
        }
        return groupList
    }

    /**
     * Keys on wbsName-wbsId; otherwise the same as doGroupingByWBS.
     */
    @JvmStatic
    fun doTsGroupingByWBS(taskList: List<TSAssignment>): Map<String, List<TSAssignment?>> {
        val groupList = LinkedHashMap<String, MutableList<TSAssignment?>>()
        for (task in taskList) {
            if (groupList.keys.contains(task.wbsName + "-" + task.wbsId)) groupList[task.wbsName + "-" + task.wbsId]!!.add(task) else {
                val taskList1 = LinkedList<TSAssignment?>()
                taskList1.add(task)
                groupList[task.wbsName + "-" + task.wbsId] = taskList1
            }
        }
        return groupList
    }

    /**
     * Flattens a project map into one list, with keys sorted as plain strings. Each group is
     * preceded by a header BaseTask that carries only the first task's projectName, followed by
     * the group's non-null tasks. Sorting goes character by character, so "A-10" comes before
     * "A-2" and uppercase names come before lowercase.
     */
    @JvmStatic
    fun getGroupedListForProject(groupedTaskMap: Map<String, List<BaseTask?>>): List<BaseTask?> {
        val list = ArrayList<BaseTask?>()
        val keyList = ArrayList<String>() // to get the keys in
                                            // String
        for (key in groupedTaskMap.keys) {
            if (key != null) keyList.add(key)
        }
        Collections.sort(keyList)
        for (key in keyList) {
            val task = BaseTask()
            // Needs a non-empty group whose first entry is non-null; the !! throws otherwise.
            task.projectName = (groupedTaskMap[key]!!.get(0)!!.projectName)
            list.add(task)
            for (task1 in groupedTaskMap[key]!!) {
                if (task1 != null) list.add(task1)
            }
        }
        return list
    }

    /**
     * Flattens a WBS map in the map's own order, without sorting, and inserts header rows before
     * each group's tasks. Every header decision looks only at the group's first task.
     */
    @JvmStatic
    fun getGroupedListForWBS(projTasksMap: Map<String, List<BaseTask?>>, isHybrid: Boolean): List<BaseTask?> {
        val list = ArrayList<BaseTask?>()
        var key: String? = null
        var projectName: String? = null
        for (mapKey in projTasksMap.keys) {
                // In hybrid mode a project header is added only when the first task's projectName
                // differs from the previous header's. Consecutive groups of one project therefore
                // share a header, while a project that reappears later gets another.
                if (isHybrid) {
                    projectName = projTasksMap[mapKey]!!.get(0)!!.projectName
                    if (projectName != null && projectName != key) {
                        val task = BaseTask()
                        task.projectName = (projectName)
                        list.add(task)
                        key = projectName
                    }
                }
                // projectName is null when not in hybrid mode or when this group's first task has
                // no projectName. In that case, a group whose wbsName equals its projectName (for
                // example, both Alpha) gets a header with that name as projectName. A differing
                // wbsName, such as Design under Alpha, gets a WBS header with only wbsName. In
                // hybrid mode with equal names, no extra header is added.
                if (projectName == null && projTasksMap[mapKey]!!.get(0)!!.wbsName == projTasksMap[mapKey]!!.get(0)!!.projectName) {
                    val task = BaseTask()
                    task.projectName = (projTasksMap[mapKey]!!.get(0)!!.wbsName)
                    list.add(task)
                } else if (projTasksMap[mapKey]!!.get(0)!!.wbsName != projTasksMap[mapKey]!!.get(0)!!.projectName) {
                    val task = BaseTask()
                    task.wbsName = (projTasksMap[mapKey]!!.get(0)!!.wbsName)
                    list.add(task)
                }
            // Appends the whole group, null entries included, unlike getTsGroupedListForWBS, which
            // skips nulls.
            list.addAll(projTasksMap[mapKey]!!)
        }
        return list
    }

    /**
     * TSAssignment counterpart of getGroupedListForProject, with the same sorted-key order and
     * header rows.
     */
    @JvmStatic
    fun getTsGroupedListForProject(groupedTaskMap: Map<String, List<TSAssignment?>>): List<TSAssignment?> {
        val list = ArrayList<TSAssignment?>()
        val keyList = ArrayList<String>() // to get the keys in
        // String
        for (key in groupedTaskMap.keys) {
            if (key != null) keyList.add(key)
        }
        Collections.sort(keyList)
        for (key in keyList) {
            val task = TSAssignment()
            task.projectName = (groupedTaskMap[key]!!.get(0)!!.projectName)
            list.add(task)
            for (task1 in groupedTaskMap[key]!!) {
                if (task1 != null) list.add(task1)
            }
        }
        return list
    }

    /**
     * TSAssignment counterpart of getGroupedListForWBS with the same header rules; only the
     * appending of tasks differs.
     */
    @JvmStatic
    fun getTsGroupedListForWBS(projTasksMap: Map<String, List<TSAssignment?>>, isHybrid: Boolean): List<TSAssignment?> {
        val list = ArrayList<TSAssignment?>()
        var key: String? = null
        var projectName: String? = null
        for (mapKey in projTasksMap.keys) {
            if (isHybrid) {
                projectName = projTasksMap[mapKey]!!.get(0)!!.projectName
                if (projectName != null && projectName != key) {
                    val task = TSAssignment()
                    task.projectName = (projectName)
                    list.add(task)
                    key = projectName
                }
            }
            if (projectName == null && projTasksMap[mapKey]!!.get(0)!!.wbsName == projTasksMap[mapKey]!!.get(0)!!.projectName) {
                val task = TSAssignment()
                task.projectName = (projTasksMap[mapKey]!!.get(0)!!.wbsName)
                list.add(task)
            } else if (projTasksMap[mapKey]!!.get(0)!!.wbsName != projTasksMap[mapKey]!!.get(0)!!.projectName) {
                val task = TSAssignment()
                task.wbsName = (projTasksMap[mapKey]!!.get(0)!!.wbsName)
                list.add(task)
            }
            // Null tasks are skipped here, so the result holds only header rows and real
            // assignments.
            for (task in projTasksMap.get(mapKey)!!){
                if(task != null){
                   list.add(task)
                }
            }
        }
        return list
    }
}
