/*
 * Sorts the app's task, approval and timesheet lists with comparators defined inside one singleton
 * object. Each public do... method takes a list, builds the matching nested comparator from its
 * arguments (sort field, order string, Context) and passes both to Collections.sort. Most of these
 * methods return the same list they were given, reordered; doProjectIdSortingByAlphabeticOrder
 * instead returns a new merged list. Most task comparators follow one pattern: compare a main key,
 * break ties on primary key, and negate when the order string is "dsc". Approval comparators
 * negate on "SO_DSC" and use getStatus to compare localized status labels rather than raw codes.
 * listData is a separate holder for one ApprovalsDetailsFinalModel and must be set before it is
 * read.
 */
package com.oracle.pgbu.teammember.utils

import android.content.Context
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildModel
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.ApprovalsSummaryListModel
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetActivityDetailsModel
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetHeaderModel
import com.oracle.pgbu.teammember.model.BaseTask
import com.oracle.pgbu.teammember.model.PmDelegateUserModel
import com.oracle.pgbu.teammember.model.PmDelegateUsersModel
import com.oracle.pgbu.teammember.model.RmDelegateUsersModel
import com.oracle.pgbu.teammember.model.StatusCountModel
import com.oracle.pgbu.teammember.model.UpdatedItemsModel
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.Date
import java.util.Locale

object SortingUtils {

    /**
     * Splits users into two groups: those whose delegateUserId is not "" and those whose id is "".
     * It sorts each group by project short name, ignoring case, then puts the first group ahead of
     * the second. For example, [A(id ""), B(id "x")] becomes [B, A]. The result is a new list, and
     * the input list keeps its order.
     */
    @JvmStatic
    fun doProjectIdSortingByAlphabeticOrder(usersList: ArrayList<PmDelegateUsersModel>): ArrayList<PmDelegateUsersModel> {
        // The parameter is shadowed by a var only so that the sorted list can be assigned back to
        // it before returning.
        var usersList = usersList
        val firstArrayList = ArrayList<PmDelegateUsersModel>()
        val secondArrayList = ArrayList<PmDelegateUsersModel>()
        val size = usersList.size
        // Collections.sort is stable, so users with equal short names stay in the order this loop
        // added them.
        for (i in 0 until size) {
            if (usersList[i].delegateUserId != "")
                firstArrayList.add(usersList[i])
            else
                secondArrayList.add(usersList[i])
        }
        if (firstArrayList.size > 0) {
            Collections.sort(firstArrayList, TimesheetApprovalsProjectIdComparator())
        }
        if (secondArrayList.size > 0) {
            Collections.sort(secondArrayList, TimesheetApprovalsProjectIdComparator())
        }
        // Appending the empty-id group after the delegated group places every user with a delegate
        // id first.
        firstArrayList.addAll(secondArrayList)

        // The returned object is firstArrayList, not the caller's list, so callers must use the
        // return value.
        usersList = firstArrayList

        return usersList
    }

    /**
     * Sorts the given list in place by userName, ignoring case, and returns that same list. A null
     * userName makes the comparator's !! throw a NullPointerException part-way through the sort.
     */
    @JvmStatic
    fun doPMDelegateUsersSortingByAlphabeticOrder(usersList: ArrayList<PmDelegateUserModel>): ArrayList<PmDelegateUserModel> {
        var usersList = usersList
        if (usersList.size > 0) {
            Collections.sort(usersList, TimesheetApprovalsPMDelegateUsersNameComparator())
        }
        return usersList
    }

    /**
     * Same as the PM variant but for RmDelegateUsersModel. The list is reordered in place and
     * returned.
     */
    @JvmStatic
    fun doRMDelegateUsersSortingByAlphabeticOrder(usersList: ArrayList<RmDelegateUsersModel>): ArrayList<RmDelegateUsersModel> {
        var usersList = usersList
        if (usersList.size > 0) {
            Collections.sort(usersList, TimesheetApprovalsRMDelegateUsersNameComparator())
        }
        return usersList
    }

    /**
     * The sort field and direction are decided by TimesheetApprovalsSortByComparator. The Context
     * is passed through so status codes can be turned into localized labels before comparing.
     */
    @JvmStatic
    fun doSortingBasedOnSelectedOrder(usersList: ArrayList<ActionRequiredGroupByChildModel>, sortBy: String, sortOrder: String, context: Context): ArrayList<ActionRequiredGroupByChildModel> {
        var usersList = usersList

        if (usersList.size > 0) {
            Collections.sort(usersList, TimesheetApprovalsSortByComparator(sortBy,sortOrder,context))
        }
        return usersList
    }

    /**
     * Reorders header rows in place by their sortByValue after mapping it through getStatus. A
     * sortGroupOrder of "SO_DSC" reverses the order.
     */
    @JvmStatic
    fun doHeaderSortingByAlphabeticOrder(usersList: ArrayList<ApprovalsTimesheetHeaderModel>, sortGroupOrder: String, context: Context, groupBy: String): ArrayList<ApprovalsTimesheetHeaderModel> {
        var usersList = usersList
        if (usersList.size > 0) {
            Collections.sort(usersList, TimesheetApprovalsHeaderComparator(sortGroupOrder, context, groupBy))
        }
        return usersList
    }

    /**
     * Collections.sort reorders the list object passed in, so the returned value is the caller's
     * own list, sorted by project name.
     */
    @JvmStatic
    fun doApprovalsProjectsSortingByAlphabeticOrder(projectList: List<ApprovalsSummaryListModel>): List<ApprovalsSummaryListModel> {
        var projectList = projectList
        if (projectList.size > 0) {
            Collections.sort(projectList, ApprovalsProjectsNameComparator())
        }
        return projectList
    }

    /**
     * Sorts StatusCountModel entries in place by project name (case-sensitive) and returns the
     * same list.
     */
    @JvmStatic
    fun doApprovalsProjectSortingByAlphabeticOrder(projectList: MutableList<StatusCountModel>): MutableList<StatusCountModel> {
        var projectList = projectList
        if (projectList.size > 0) {
            Collections.sort(projectList, ApprovalsProjectNameComparator())
        }
        return projectList
    }

    /**
     * Sorts updated items in place by updatedItemName (case-sensitive) and returns the same list.
     */
    @JvmStatic
    fun doApprovalsSortingByAlphabeticOrder(list: ArrayList<UpdatedItemsModel>): ArrayList<UpdatedItemsModel> {
        var list = list
        if (list.size > 0) {
            Collections.sort(list, ApprovalsFieldsNameComparator())
        }
        return list
    }

    /**
     * A null list is returned as null without sorting. Otherwise the IDs are ordered by
     * String.compareTo, which compares UTF-16 code units and is case-sensitive, so "B" sorts
     * before "a".
     */
    @JvmStatic
    fun doApprovalsSortingByTransactionID(list: List<String>?): List<String>? {
        var list = list
        if (list != null) {
            Collections.sort(list, ApprovalsTransactionIdComparator())
        }
        return list
    }

    /**
     * A null list is returned unchanged; otherwise rows are ordered by their activityId text.
     */
    @JvmStatic
    fun doApprovalsSortingByActivityID(list: List<ApprovalsDetailsFinalModel>?) : List<ApprovalsDetailsFinalModel>?{
        var list = list
        if (list != null) {
            Collections.sort(list, ApprovalsActivityIdComparator())
        }
        return list
    }

    /**
     * Because this is lateinit, reading listData before anything has set it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rejectedItemsData: ApprovalsDetailsFinalModel

    /**
     * This is a single value held by the singleton object, so every caller reads and overwrites
     * the same model.
     */
    @JvmStatic
    var listData: ApprovalsDetailsFinalModel
        get() = rejectedItemsData
        set(approvalsDetailsFinalModel) {

            rejectedItemsData = approvalsDetailsFinalModel
        }

    /**
     * Sorts activity detail rows in place. The field is chosen by
     * TimesheetApprovalsDetailsFilterSortByComparator from sortBy, and a sortOrder of "SO_DSC"
     * reverses it.
     */
    @JvmStatic
    fun doSortingDetailsFilterOnSelectedOrder(usersList: ArrayList<ApprovalsTimesheetActivityDetailsModel>, sortBy: String, sortOrder: String, context: Context): ArrayList<ApprovalsTimesheetActivityDetailsModel> {
        var usersList = usersList
        if (usersList.size > 0) {
            Collections.sort(usersList, TimesheetApprovalsDetailsFilterSortByComparator(sortBy,sortOrder,context))
        }
        return usersList
    }

    /**
     * A null list is returned as null. Otherwise tasks are ordered by project name, then finish
     * date, then primary key, and "dsc" reverses every level.
     */
    @JvmStatic
    fun doSortingByProjectName(list: List<BaseTask>?, sortOrder: String): List<BaseTask>? {
        var list = list

        if (list != null) {
            Collections.sort(list, TaskProjectNameComparator(sortOrder))
        }
        return list
    }

    /**
     * Same structure as doSortingByProjectName, but the first key is projectId.
     */
    @JvmStatic
    fun doSortingByProjectId(list: List<BaseTask>?, sortOrder: String): List<BaseTask>? {
        var list = list

        if (list != null) {
            Collections.sort(list, TaskProjectIdComparator(sortOrder))
        }
        return list
    }

    /**
     * The exact value "hierarchy" selects the hierarchy comparator, which has no direction and
     * ignores sortOrder. Any other value goes to TaskWbsComparator, where only "dsc" reverses the
     * order.
     */
    @JvmStatic
    fun doSortingByWbs(list: List<BaseTask>?, sortOrder: String): List<BaseTask>? {
        var list = list

        if (list != null) {
            if (sortOrder == "hierarchy") {
                Collections.sort(list, TaskWbsHierarchyComparator())
            } else {
                Collections.sort(list, TaskWbsComparator(sortOrder))
            }
        }
        return list
    }

    /**
     * A null list is returned as null. Otherwise tasks are ordered by activityId text, with ties
     * broken by primary key.
     */
    @JvmStatic
    fun doSortingByActivityID(list: List<BaseTask>?, sortOrder: String): List<BaseTask>? {
        var list = list

        if (list != null) {
            Collections.sort(list, TaskActivityIdComparator(sortOrder))
        }
        return list
    }

    /**
     * A null list is returned as null. Otherwise tasks are ordered numerically by total float, and
     * missing values sort to one end.
     */
    @JvmStatic
    fun doSortingByTotalFloat(list: List<BaseTask>?, sortOrder: String): List<BaseTask>? {
        var list = list

        if (list != null) {
            Collections.sort(list, TaskTotalFloatComparator(sortOrder))
        }
        return list
    }

    /**
     * This variant has no null guard, so the list must be non-null. It is sorted in place by
     * activity name, ignoring case.
     */
    @JvmStatic
    fun doSortingByActivityName(taskList: List<BaseTask>, sortOrder: String): List<BaseTask> {
        var taskList = taskList

        Collections.sort(taskList, TaskActivityNameComparator(sortOrder))
        return taskList
    }

    /**
     * Sorts in place by the actual start date of started tasks and the remaining early start date
     * of the others.
     */
    @JvmStatic
    fun doSortingByActivityStartDate(taskList: List<BaseTask>, sortOrder: String): List<BaseTask> {
        var taskList = taskList

        Collections.sort(taskList, TaskStartDateComparator(sortOrder))
        return taskList
    }

    /**
     * Sorts in place by finish date. Tasks that have no usable date are grouped at one end.
     */
    @JvmStatic
    fun doSortingByActivityFinishDate(taskList: List<BaseTask>, sortOrder: String): List<BaseTask> {
        var taskList = taskList

        Collections.sort(taskList, TaskFinishDateComparator(sortOrder))
        return taskList
    }

    //This the Main method For Comparing 2 List of Arrays ["1","1"],["1","1","1"]
    fun compareSequenceNumbers(array1: List<String>, array2: List<String>): Int {
        // Walks both lists position by position and parses each element as an integer, and returns
        // at the first position where they differ. For example, ["1","2"] vs ["1","10"] matches at
        // position 0, then 2 < 10 gives -1, a numeric order where plain text would put "10" first.
        // Non-numeric text makes Integer.parseInt throw NumberFormatException. A list that matches
        // the start of a longer one returns 0.
        var ret = 0
        var i = 0
        // The loop stops at the end of the shorter list or at a null element, whichever comes
        // first.
        while (i < array1.size && array1[i] != null && i < array2.size && array2[i] != null) {
            // An empty element is read as 0, so "" and "0" compare as equal.
            if (Integer.parseInt(if (array1[i] == "") "0" else array1[i]) > Integer.parseInt(if (array2[i] == "") "0" else array2[i])) {
                return 1
            } else if (Integer.parseInt(if (array1[i] == "") "0" else array1[i]) < Integer.parseInt(if (array2[i] == "") "0" else array2[i])) {
                return -1
            }
            i++
        }
        // These checks are reached only when no compared position differed. An empty list sorts
        // before a non-empty one.
        if (array1.isEmpty() && array2.isEmpty()) {
            return 0
        } else if (array1.isEmpty()) {
            return -1
        } else if (array2.isEmpty()) {
            return 1
        }

        // When both lists are non-empty and every shared position matched, such as ["1"] vs
        // ["1","1"], the result is 0.
        return ret
    }

    //Compare Wbs Hierarchy if projectId is Same then wbsSequenceNumber should be in order 1.1,1.2---1.n
    //if projectId is not Same then, Compare between two Project IDs
    class TaskWbsHierarchyComparator : Comparator<BaseTask> {

        /** 1.If the Project ID is same compare between wbsSeq Number Lists, otherwise compare the Project IDs.
         * 2.A task without wbs Seq Numbers comes before one with them.
         * 3.If still equal compare with Activity ID, and if the Activity ID is Also same compare with created from.
         */
        override fun compare(a: BaseTask, b: BaseTask): Int {
            val projectIdCompareValue: Int
            // A null sequence list is treated as size 0, the same as an empty one.
            val aWbsSeqNumListSize = if (a.wbsSequenceNumberList != null) a.wbsSequenceNumberList!!.size else 0
            val bWbsSeqNumListSize = if (b.wbsSequenceNumberList != null) b.wbsSequenceNumberList!!.size else 0
            // Project ids are lowercased with Locale.ROOT, so "PRJ" and "prj" count as the same
            // project regardless of device language.
            if (a.projectId.lowercase(Locale.ROOT) == b.projectId.lowercase(Locale.ROOT)) {
                //Compare WbsSeqNum List
                if (aWbsSeqNumListSize == 0 && bWbsSeqNumListSize == 0) {
                    // With no sequence numbers on either side, the decision falls to the activity
                    // ID tie-break below.
                    projectIdCompareValue = 0
                } else if (aWbsSeqNumListSize > 0 && bWbsSeqNumListSize > 0) {
                    // Here both lists are non-empty, so compareSequenceNumbers decides
                    // numerically. For example, [1,2] comes before [1,10].
                    projectIdCompareValue = compareSequenceNumbers(a.wbsSequenceNumberList ?: emptyList(), b.wbsSequenceNumberList ?: emptyList())
                } else if (aWbsSeqNumListSize > 0 && bWbsSeqNumListSize == 0) {
                    // A task that has sequence numbers sorts after one that has none within the
                    // same project.
                    projectIdCompareValue = 1
                } else {
                    projectIdCompareValue = -1
                }
            } else {

                //Compare Project IDs
                if ((a.projectId.lowercase(Locale.ROOT)).compareTo(b.projectId.lowercase(Locale.ROOT)) >= 0) {
                    // The lowercased ids differ in this branch, so the comparison reduces to 1 or
                    // -1 by alphabetical order of the lowercase ids.
                    if ((a.projectId.lowercase(Locale.ROOT)).compareTo(b.projectId.lowercase(Locale.ROOT)) > 0) {
                        projectIdCompareValue = 1
                    } else {
                        projectIdCompareValue = 0
                    }

                } else {
                    projectIdCompareValue = -1
                }
            }
            var returnValue = projectIdCompareValue

            // Ties go to activityId, compared case-sensitively. For example, "A10" vs "A2" gives
            // -1 because '1' < '2'. If the activity IDs are also equal, createdFrom is compared b
            // against a, so the greater createdFrom comes first.
            if (returnValue == 0) {
                if (a.activityId.compareTo(b.activityId) <= 0) {
                    if (a.activityId.compareTo(b.activityId) >= 0) {
                        returnValue = b.createdFrom.compareTo(a.createdFrom)
                    } else {
                        returnValue = -1
                    }
                } else {
                    returnValue = 1
                }
            }


            return returnValue
        }
    }


    //Sort by WBS
    class TaskWbsComparator(sortOrders: String) : Comparator<BaseTask> {
        /**
         * Only the exact string "dsc" reverses the order; any other value, including "", sorts
         * ascending.
         */
        private var sortOrder: String = sortOrders

        /**
         * 1.First compare the wbsName and then the primary key
         */
        override fun compare(a: BaseTask, b: BaseTask): Int {
            // wbsName is compared case-sensitively, so an uppercase name sorts before a lowercase
            // one.
            var comparison = a.wbsName.compareTo(b.wbsName)
            // A null primary key is treated as "", which sorts before any non-empty key in
            // ascending order.
            val aKey = if (a.primaryKey != null) a.primaryKey else ""
            val bKey = if (b.primaryKey != null) b.primaryKey else ""
            // The tie-break is negated for "dsc" as well, so the whole order reverses, not just
            // the main key.
            if (comparison == 0) {
                comparison = if (sortOrder == "dsc")
                    -(aKey!!.compareTo(bKey!!))
                else
                    aKey!!.compareTo(bKey!!)
            } else {
                if (sortOrder == "dsc") {
                    comparison = -comparison
                }
            }
            return comparison
        }
    }

    //Sort by Activity ID
    class TaskActivityIdComparator(sortOrders: String) : Comparator<BaseTask> {
        private var sortOrder: String = sortOrders

        /**
         * 1.First compare the activity ID and then the primary key
         */
        override fun compare(a: BaseTask, b: BaseTask): Int {
            // activityId is compared as text, so "A100" sorts before "A20".
            var comparison = a.activityId.compareTo(b.activityId)
            // A missing primary key becomes "" so the tie-break below can compare it.
            val aKey = if (a.primaryKey != null) a.primaryKey else ""
            val bKey = if (b.primaryKey != null) b.primaryKey else ""
            if (comparison == 0) {
                comparison = if (sortOrder == "dsc")
                    -(aKey!!.compareTo(bKey!!))
                else
                    aKey!!.compareTo(bKey!!)
            } else {
                if (sortOrder == "dsc") {
                    comparison = -comparison
                }
            }
            return comparison
        }
    }


    //Sort Project Name
    class TaskProjectNameComparator(sortOrders: String) : Comparator<BaseTask> {
        private var sortOrder: String = sortOrders

        /**
         * 1.First compare the projectName, then the finish date and then the primary key
         */
        override fun compare(a: BaseTask, b: BaseTask): Int {
            // A completed task uses its actual finish date and any other task uses its remaining
            // early finish date, so the two tasks are compared on one kind of finish date.
            val aDateTime: Date = if (a.isCompleted) a.actualFinishDate else a.remainingEarlyFinishDate
            val bDateTime: Date = if (b.isCompleted) b.actualFinishDate else b.remainingEarlyFinishDate
            val aKey = if (a.primaryKey != null) a.primaryKey else ""
            val bKey = if (b.primaryKey != null) b.primaryKey else ""

            // Project names are compared case-sensitively. The date and key tie-breaks apply only
            // when the names match exactly.
            val comparison = a.projectName.compareTo(b.projectName)
            if (comparison == 0) {        // Every activity can have same project name so compare with date and aKey
                var dateTimeCompare = aDateTime.compareTo(bDateTime)
                // Equal dates fall back to primary key, which gives every task a definite
                // position.
                if (dateTimeCompare == 0) {
                    dateTimeCompare = aKey!!.compareTo(bKey!!)
                    if (sortOrder == "dsc") {
                        dateTimeCompare = -dateTimeCompare
                    }
                    return dateTimeCompare
                }
                // The date comparison is negated for "dsc", just like the key comparison above.
                if (sortOrder == "dsc") {
                    dateTimeCompare = -dateTimeCompare
                }
                return dateTimeCompare
            }
            // Different project names decide the order alone, and the result is negated for "dsc".
            var orderedComparison = comparison
            if (sortOrder == "dsc") {
                orderedComparison = -orderedComparison
            }
            return orderedComparison
        }
    }

    //Sort Project Id
    class TaskProjectIdComparator(sortOrders: String) : Comparator<BaseTask> {
        private var sortOrder: String = sortOrders

        /**
         * 1.First compare the projectID, then the finish date and then the primary key
         */
        override fun compare(a: BaseTask, b: BaseTask): Int {
            // The finish date is chosen the same way as in TaskProjectNameComparator: actual
            // finish if completed, otherwise remaining early finish.
            val aDateTime: Date = if (a.isCompleted) a.actualFinishDate else a.remainingEarlyFinishDate
            val bDateTime: Date = if (b.isCompleted) b.actualFinishDate else b.remainingEarlyFinishDate
            val aKey = if (a.primaryKey != null) a.primaryKey else ""
            val bKey = if (b.primaryKey != null) b.primaryKey else ""

            // projectId is compared case-sensitively, unlike the lowercased ids in
            // TaskWbsHierarchyComparator.
            val comparison = a.projectId.compareTo(b.projectId)
            if (comparison == 0) {         // Every activity can have same project id so compare with date and aKey
                var dateTimeCompare = aDateTime.compareTo(bDateTime)
                // Same date and key fallback as the project name comparator, negated for "dsc".
                if (dateTimeCompare == 0) {
                    dateTimeCompare = aKey!!.compareTo(bKey!!)
                    if (sortOrder == "dsc") {
                        dateTimeCompare = -dateTimeCompare
                    }
                    return dateTimeCompare
                }
                if (sortOrder == "dsc") {
                    dateTimeCompare = -dateTimeCompare
                }
                return dateTimeCompare
            }
            var orderedComparison = comparison
            if (sortOrder == "dsc") {
                orderedComparison = -orderedComparison
            }
            return orderedComparison
        }
    }

    //Sort Total Float
    class TaskTotalFloatComparator(sortOrders: String) : Comparator<BaseTask> {
        private var sortOrder: String = sortOrders

        /**
         * 1.Compare between Total Floats, then the primary keys
         */
        override fun compare(a: BaseTask, b: BaseTask): Int {
            var compareValue = 0
            // A missing total float becomes Integer.MIN_VALUE (-2147483648.0), so such tasks come
            // first in ascending order and last under "dsc".
            val aFloatValue = if (a.totalFloat == null) Integer.MIN_VALUE.toDouble() else a.totalFloat!!.toDouble()
            val bFloatValue = if (b.totalFloat == null) Integer.MIN_VALUE.toDouble() else b.totalFloat!!.toDouble()
            val aKey = if (a.primaryKey != null) a.primaryKey else ""
            val bKey = if (b.primaryKey != null) b.primaryKey else ""
            // Double.compare gives a total order, so equal floats return 0 and fall to the primary
            // key tie-break.
            compareValue = java.lang.Double.compare(aFloatValue, bFloatValue)
            if (compareValue == 0) {
                // In the tie case the key comparison is negated for "dsc", matching the reversal
                // of the float comparison.
                compareValue = if (sortOrder == "dsc")
                    -aKey!!.compareTo(bKey!!)
                else
                    aKey!!.compareTo(bKey!!)
            } else {
                if (sortOrder == "dsc") {
                    compareValue = -compareValue
                }
            }
            return compareValue
        }
    }

    //Sort Activity Name
    class TaskActivityNameComparator(sortOrders: String) : Comparator<BaseTask> {
        private var sortOrder: String = sortOrders

        override fun compare(a: BaseTask, b: BaseTask): Int {
            val aKey = if (a.primaryKey != null) a.primaryKey else ""
            val bKey = if (b.primaryKey != null) b.primaryKey else ""


            // Names are lowercased with Locale.ROOT. "alpha" and "Alpha" therefore tie, and their
            // order is decided by primary key.
            var comparison = a.activityName.lowercase(Locale.ROOT).compareTo(b.activityName.lowercase(Locale.ROOT))
            // The tie-break and the name comparison are both negated for "dsc".
            if (comparison == 0) {
                comparison = if (sortOrder == "dsc")
                    -(aKey!!.compareTo(bKey!!))
                else
                    aKey!!.compareTo(bKey!!)
            } else {
                if (sortOrder == "dsc") {
                    comparison = -comparison
                }
            }
            return comparison
        }
    }

    //Sort Activity Start Date
    class TaskStartDateComparator(sortOrders: String) : Comparator<BaseTask> {
        private var sortOrder: String = sortOrders

        /**
         * 1.First compare the start date and then the primary key
         */
        override fun compare(a: BaseTask, b: BaseTask): Int {
            // A started task uses its actual start date and any other task uses its remaining
            // early start date.
            val aDateTime = if (a.isStarted) a.actualStartDate else a.remainingEarlyStartDate
            val bDateTime = if (b.isStarted) b.actualStartDate else b.remainingEarlyStartDate
            val aKey = if (a.primaryKey != null) a.primaryKey else ""
            val bKey = if (b.primaryKey != null) b.primaryKey else ""

            // aDateTime!! throws a NullPointerException if the date chosen for a is null.
            var comparison = aDateTime!!.compareTo(bDateTime)
            // Equal start dates fall back to primary key, and the result is negated for "dsc".
            if (comparison == 0) {
                comparison = if (sortOrder == "dsc")
                    -(aKey!!.compareTo(bKey!!))
                else
                    aKey!!.compareTo(bKey!!)
            } else {
                if (sortOrder == "dsc") {
                    comparison = -comparison
                }
            }
            return comparison
        }
    }

    //Sort Activity Finish Date
    class TaskFinishDateComparator(sortOrders: String) : Comparator<BaseTask> {
        private var sortOrder: String = sortOrders

        /**
         * 1.First compare the finish date and then the primary key
         */
        override fun compare(a: BaseTask, b: BaseTask): Int {
            //Compare finish dates. If they match or both are missing then compare the primary keys
            val aDDFinishDate = if (a.isCompleted && a.actualFinishDate != null) a.actualFinishDate else if (a.remainingEarlyFinishDate != null) a.remainingEarlyFinishDate else null
            // The actual finish date is used only when the task is completed and that date is set.
            // Otherwise the remaining early finish date is used, and the value is null only when
            // both are missing.
            val bDDFinishDate = if (b.isCompleted && b.actualFinishDate != null) b.actualFinishDate else if (b.remainingEarlyFinishDate != null) b.remainingEarlyFinishDate else null
            val aKey = if (a.primaryKey != null) a.primaryKey else ""
            val bKey = if (b.primaryKey != null) b.primaryKey else ""

            // Under "dsc" the negation below moves undated tasks to the front. For example, dated
            // a vs undated b gives -1 ascending and 1 under "dsc".
            var comparison = 0
            // A task without a finish date sorts after dated tasks, and two undated tasks are
            // placed by primary key. Undated tasks are therefore grouped at one end.
            if (aDDFinishDate != null && bDDFinishDate != null) {
                // Two dated tasks are ordered chronologically by Date.compareTo.
                comparison = aDDFinishDate.compareTo(bDDFinishDate)
            } else if (aDDFinishDate != null) {
                comparison = -1
            } else if (bDDFinishDate != null) {
                comparison = 1
            } else {
                comparison = 0
            }
            // A zero here covers both equal dates and two undated tasks, so both cases are settled
            // by primary key.
            if (comparison == 0) {
                comparison = if (sortOrder == "dsc")
                    -(aKey!!.compareTo(bKey!!))
                else
                    aKey!!.compareTo(bKey!!)
            } else {
                if (sortOrder == "dsc") {
                    comparison = -comparison
                }
            }
            return comparison
        }
    }

    //Sorting Algorithm to sort header list
    class TimesheetApprovalsHeaderComparator constructor(sortGroupOrder: String, context: Context, groupBy: String) : Comparator<ApprovalsTimesheetHeaderModel> {
        /**
         * A sortGroupOrder of "SO_DSC" negates the result; any other value sorts ascending.
         */
        var sortOrder = sortGroupOrder
        var context = context
        var groupBy = groupBy
        override fun compare(a: ApprovalsTimesheetHeaderModel, b: ApprovalsTimesheetHeaderModel): Int {
            // In both groupBy branches the sortByValue is passed through getStatus and lowercased.
            // Known status codes therefore compare by their localized label, and any other value
            // compares as itself in lowercase. A null sortByValue throws through !!.
            if (groupBy == "TimesheetStatus") {
                return if (sortOrder == "SO_DSC") {
                    -(getStatus(a.sortByValue!!, context).lowercase(Locale.ROOT).compareTo(getStatus(b.sortByValue!!, context).lowercase(Locale.ROOT)));
                } else {
                    (getStatus(a.sortByValue!!, context).lowercase(Locale.ROOT).compareTo(getStatus(b.sortByValue!!, context).lowercase(Locale.ROOT)))
                }
            } else {
                return if (sortOrder == "SO_DSC") {
                    -(getStatus(a.sortByValue!!, context).lowercase(Locale.ROOT).compareTo(getStatus(b.sortByValue!!, context).lowercase(Locale.ROOT)))
                } else {
                    (getStatus(a.sortByValue!!, context).lowercase(Locale.ROOT).compareTo(getStatus(b.sortByValue!!, context).lowercase(Locale.ROOT)));
                }
            }
        }
    }


    //Sorting Algorithm to sort different Time Sheet Users List Projects name
    class TimesheetApprovalsProjectIdComparator : Comparator<PmDelegateUsersModel> {
        /**
         * projectShortName is lowercased with Locale.ROOT, so case does not affect the order. A
         * null short name throws through !!.
         */
        override fun compare(a: PmDelegateUsersModel, b: PmDelegateUsersModel): Int {
            return (a.projectShortName!!.lowercase(Locale.ROOT).compareTo(b.projectShortName!!.lowercase(Locale.ROOT)));
        }
    }

    //Sorting Algorithm to sort different Time Sheet Users List based onu user Name
    class TimesheetApprovalsPMDelegateUsersNameComparator : Comparator<PmDelegateUserModel> {
        /**
         * Orders PM delegate users by userName, ignoring case. A null name throws through !!.
         */
        override fun compare(a: PmDelegateUserModel, b: PmDelegateUserModel): Int {
            return (a.userName!!.lowercase(Locale.ROOT).compareTo(b.userName!!.lowercase(Locale.ROOT)));
        }
    }

    //Sorting Algorithm to sort different Time Sheet Users List based onu user Name
    class TimesheetApprovalsRMDelegateUsersNameComparator : Comparator<RmDelegateUsersModel> {
        /**
         * Orders RM delegate users by userName, ignoring case. A null name throws through !!.
         */
        override fun compare(a: RmDelegateUsersModel, b: RmDelegateUsersModel): Int {
            return (a.userName!!.lowercase(Locale.ROOT).compareTo(b.userName!!.lowercase(Locale.ROOT)));
        }
    }

    //Sorts by the field and order passed to the constructor
    class TimesheetApprovalsSortByComparator constructor(sortBy: String, sortOrder: String, context: Context) : Comparator<ActionRequiredGroupByChildModel> {
        /**
         * The field name is matched ignoring case, so "startdate" selects StartDate. Any unmatched
         * value, including "", falls through to resourceName.
         */
        var sortByData = sortBy
        var sortOrder = sortOrder
        var context = context
        override  fun compare(a: ActionRequiredGroupByChildModel, b: ActionRequiredGroupByChildModel): Int {
            // Status codes are converted to localized labels first, so the order follows the
            // displayed text in the current language.
            if (sortByData.equals("TimesheetStatus", true)) {
                return if (sortOrder == "SO_DSC") {
                    -(getStatus(a.timesheetStatus!!, context).lowercase(Locale.ROOT).compareTo(getStatus(b.timesheetStatus!!, context).lowercase(Locale.ROOT)));
                } else {
                    (getStatus(a.timesheetStatus!!, context).lowercase(Locale.ROOT).compareTo(getStatus(b.timesheetStatus!!, context).lowercase(Locale.ROOT)))
                }
            } else if (sortByData.equals("StartDate", true)) {
                // startDate is compared as lowercased text and is not parsed, so the order is
                // character by character.
                return if (sortOrder == "SO_DSC") {
                    -(a.startDate!!.lowercase(Locale.ROOT).compareTo(b.startDate!!.lowercase(Locale.ROOT)));
                } else {
                    (a.startDate!!.lowercase(Locale.ROOT).compareTo(b.startDate!!.lowercase(Locale.ROOT)))
                }
            } else if (sortByData.equals("LastRecvDate", true)) {
                // lastUpdateDate is also compared as text, with the same character-by-character
                // ordering as startDate.
                return if (sortOrder == "SO_DSC") {
                    -(a.lastUpdateDate!!.lowercase(Locale.ROOT).compareTo(b.lastUpdateDate!!.lowercase(Locale.ROOT)));
                } else {
                    (a.lastUpdateDate!!.lowercase(Locale.ROOT).compareTo(b.lastUpdateDate!!.lowercase(Locale.ROOT)))
                }
            } else {
                // The fallback key is resourceName, lowercased. A null resourceName throws through
                // !!.
                return if (sortOrder == "SO_DSC") {
                    -(a.resourceName!!.lowercase(Locale.ROOT).compareTo(b.resourceName!!.lowercase(Locale.ROOT)));
                } else {
                    (a.resourceName!!.lowercase(Locale.ROOT).compareTo(b.resourceName!!.lowercase(Locale.ROOT)))
                }
            }
        }
    }

    /**
     * To return the status values based on the model class data
     *
     * @param status
     * @return localizable string
     */
    fun getStatus(status: String, context: Context): String {
        // The result starts as the raw code, so a value that matches no branch is returned
        // unchanged.
        var localizableStatus = status

        // Codes are matched ignoring case and the first matching branch wins. For example,
        // "TS_ReActive" receives the not-submitted label from the combined branch. Each lookup
        // needs a Context whose resources contain these strings.
        if (status.equals("TS_Review", true)) {
            localizableStatus = context.resources.getString(R.string.ts_status_submitted)
        } else if (status.equals("TS_Approv", true)) {
            localizableStatus = context.resources.getString(R.string.approved)
        } else if (status.equals("TS_RMApprov", true)) {
            localizableStatus = context.resources.getString(R.string.status_resource_manager_approved)
        } else if (status.equals("TS_PMApprov", true)) {
            localizableStatus = context.resources.getString(R.string.status_project_manager_approved)
        } else if (status.equals("TS_Active", true) || status.equals("TS_ReActive", true)) {
            localizableStatus = context.resources.getString(R.string.not_submitted)
        } else if (status.equals("TS_Reject", true)) {
            localizableStatus = context.resources.getString(R.string.rejected)
        } else if (status.equals("TS_NotStarted", true)) {
            localizableStatus = context.resources.getString(R.string.status_notStarted)
        } else if (status.equals("TS_ReSubmit", true)) {
            localizableStatus = context.resources.getString(R.string.resubmitted)
        } else if (status.equals("TS_ReActive", true)) {
            localizableStatus = context.resources.getString(R.string.status_re_active)
        } else if (status.equals("TS_ReviewRM", true)) {
            localizableStatus = context.resources.getString(R.string.submitted_rm)
        } else if (status.equals("TS_ReSubmitRM", true)) {
            localizableStatus = context.resources.getString(R.string.resubmitted_rm)
        }

        return localizableStatus
    }

    //Sort by activity ID
    class ApprovalsActivityIdComparator : Comparator<ApprovalsDetailsFinalModel> {

        override fun compare(a: ApprovalsDetailsFinalModel, b: ApprovalsDetailsFinalModel): Int {
            // activityId is compared case-sensitively. A null activityId throws through !!.
            return a.activityId!!.compareTo(b.activityId!!)
        }
    }
    //Sort by project name
    class ApprovalsProjectsNameComparator : Comparator<ApprovalsSummaryListModel> {

        override fun compare(a: ApprovalsSummaryListModel, b: ApprovalsSummaryListModel): Int {
            // projectName is compared case-sensitively, so "Zeta" sorts before "alpha". A null
            // name throws through !!.
            return a.projectName!!.compareTo(b.projectName!!)
        }
    }

    //Sort by project name
    class ApprovalsProjectNameComparator : Comparator<StatusCountModel> {

        override fun compare(a: StatusCountModel, b: StatusCountModel): Int {
            // Same case-sensitive project name ordering as the comparator above, for
            // StatusCountModel.
            return a.projectName!!.compareTo(b.projectName!!)
        }
    }

    //Sort by updated item name
    class ApprovalsFieldsNameComparator : Comparator<UpdatedItemsModel> {

        override fun compare(a: UpdatedItemsModel, b: UpdatedItemsModel): Int {
            // updatedItemName is compared with plain case-sensitive String ordering.
            return a.updatedItemName.compareTo(b.updatedItemName)
        }
    }
    //Sort by transaction ID
    class ApprovalsTransactionIdComparator : Comparator<String> {

        override fun compare(a: String, b: String): Int {
            // Uses natural String order, so "T10" sorts before "T9".
            return a.compareTo(b)
        }
    }

    //Sorts by the field and order passed to the constructor
    class TimesheetApprovalsDetailsFilterSortByComparator constructor(sortBy: String, sortOrder: String, context: Context) : Comparator<ApprovalsTimesheetActivityDetailsModel> {
        /**
         * Field names are matched ignoring case, and "SO_DSC" reverses the result. An empty or
         * unmatched sortBy sorts by activityName.
         */
        var sortByData = sortBy
        var sortOrder = sortOrder
        var context = context
        override  fun compare(a: ApprovalsTimesheetActivityDetailsModel, b: ApprovalsTimesheetActivityDetailsModel): Int {

            // An empty field name is handled first and sorts by activity name.
            if (sortByData.isEmpty()) {
                return if (sortOrder == "SO_DSC") {
                    -(a.assignmentModel.activityName!!.lowercase(Locale.ROOT).compareTo(b.assignmentModel.activityName!!.lowercase(Locale.ROOT)));
                } else {
                    (a.assignmentModel.activityName!!.lowercase(Locale.ROOT).compareTo(b.assignmentModel.activityName!!.lowercase(Locale.ROOT)))
                }
            }else if (sortByData.equals("ResourceHourStatus", true)) {
                // Activity status codes go through getStatus, so rows are ordered by their
                // localized labels.
                return if (sortOrder == "SO_DSC") {
                    -(getStatus(a.assignmentModel.activityStatus!!, context).lowercase(Locale.ROOT).compareTo(getStatus(b.assignmentModel.activityStatus!!, context).lowercase(Locale.ROOT)));
                } else {
                    (getStatus(a.assignmentModel.activityStatus!!, context).lowercase(Locale.ROOT).compareTo(getStatus(b.assignmentModel.activityStatus!!, context).lowercase(Locale.ROOT)))
                }
            } else if (sortByData.equals("ProjectName", true)) {
                // Project names are lowercased, so the comparison ignores case.
                return if (sortOrder == "SO_DSC") {
                    -(a.assignmentModel.projectName!!.lowercase(Locale.ROOT).compareTo(b.assignmentModel.projectName!!.lowercase(Locale.ROOT)));
                } else {
                    (a.assignmentModel.projectName!!.lowercase(Locale.ROOT).compareTo(b.assignmentModel.projectName!!.lowercase(Locale.ROOT)))
                }
            } else if (sortByData.equals("wbs", true)) {
                // The "wbs" key sorts on assignmentModel.name.
                return if (sortOrder == "SO_DSC") {
                    -(a.assignmentModel.name!!.lowercase(Locale.ROOT).compareTo(b.assignmentModel.name!!.lowercase(Locale.ROOT)));
                } else {
                    (a.assignmentModel.name!!.lowercase(Locale.ROOT).compareTo(b.assignmentModel.name!!.lowercase(Locale.ROOT)))
                }
            } else if (sortByData.equals("actualUnits", true)) {
                // actualRegularUnits is compared as text, so "10" sorts before "9".
                return if (sortOrder == "SO_DSC") {
                    -(a.assignmentModel.actualRegularUnits!!.lowercase(Locale.ROOT).compareTo(b.assignmentModel.actualRegularUnits!!.lowercase(Locale.ROOT)));
                } else {
                    (a.assignmentModel.actualRegularUnits!!.lowercase(Locale.ROOT).compareTo(b.assignmentModel.actualRegularUnits!!.lowercase(Locale.ROOT)))
                }
            } else {
                // Every unmatched field name falls back to activity name, the same as the empty
                // case.
                return if (sortOrder == "SO_DSC") {
                    -(a.assignmentModel.activityName!!.lowercase(Locale.ROOT).compareTo(b.assignmentModel.activityName!!.lowercase(Locale.ROOT)));
                } else {
                    (a.assignmentModel.activityName!!.lowercase(Locale.ROOT).compareTo(b.assignmentModel.activityName!!.lowercase(Locale.ROOT)))
                }
            }
        }
    }
}
