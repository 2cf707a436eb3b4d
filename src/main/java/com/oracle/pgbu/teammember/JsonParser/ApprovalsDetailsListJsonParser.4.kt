package com.oracle.pgbu.teammember.JsonParser

import com.oracle.pgbu.teammember.model.ActivityCodeUpdateRoModel
import com.oracle.pgbu.teammember.model.ActivityRoModel
import com.oracle.pgbu.teammember.model.ActivityUpdateRoModel
import com.oracle.pgbu.teammember.model.ApprovalsDetailsAllListModel
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.AssignmentCreateRoModel
import com.oracle.pgbu.teammember.model.AssignmentRoModel
import com.oracle.pgbu.teammember.model.AssignmentUpdateRoModel
import com.oracle.pgbu.teammember.model.CodesModel
import com.oracle.pgbu.teammember.model.MapActivityModel
import com.oracle.pgbu.teammember.model.MapAssignmentModel
import com.oracle.pgbu.teammember.model.ReviewersListModel
import com.oracle.pgbu.teammember.model.StepUpdateRoModel
import com.oracle.pgbu.teammember.model.StepUserDefinedValueUpdateRO
import com.oracle.pgbu.teammember.model.UdfModel
import com.oracle.pgbu.teammember.model.UserDefinedValueUpdateRoModel
import com.oracle.pgbu.teammember.model.ViewMoreInformationListModel

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds state between calls: the two id maps and the three result lists are fields, and
 * reviewerListModelData stages its values in the private fields above. Each call overwrites those
 * staged values.
 */
class ApprovalsDetailsListJsonParser {

    private var actionRequiredBy: String? = null
    private var activityId: String? = null
    private var activityObjectId: String? = null
    private var approvedBy: String? = null
    private var assignmentId: String? = null
    private var assignmentObjectId: String? = null
    private var foreignKeyId: String? = null
    private var id: String? = null
    private var reviewRequiredBy: String? = null

    var approvalsActivityIdMap = HashMap<String, MapActivityModel>()
    var approvalsAssignmentIdMap = HashMap<String, MapAssignmentModel>()
    var finalApprovalsDetailsList = ArrayList<ApprovalsDetailsFinalModel>()
    var finalApprovalsHeldDetailsList = ArrayList<ApprovalsDetailsFinalModel>()
    var finalApprovalsRejectedDetailsList = ArrayList<ApprovalsDetailsFinalModel>()

    fun getFinalApprovalsList(
        stepUpdateRoList: ArrayList<StepUpdateRoModel>?,
        activityCodeUpdateRoList: ArrayList<ActivityCodeUpdateRoModel>?,
        activityUpdateRoList: ArrayList<ActivityUpdateRoModel>?,
        userDefinedValueUpdateRoList: ArrayList<UserDefinedValueUpdateRoModel>?,
        assignmentCreateRoList: ArrayList<AssignmentCreateRoModel>?,
        stepUserDefinedValueUpdateRoList: ArrayList<StepUserDefinedValueUpdateRO>?,
        assignmentUpdateRoList: ArrayList<AssignmentUpdateRoModel>?,
        activityRoList: ArrayList<ActivityRoModel>?,
        assignmentRoList: ArrayList<AssignmentRoModel>?
    ): ApprovalsDetailsAllListModel {

        // Only the three result lists are reset here. approvalsActivityIdMap and
        // approvalsAssignmentIdMap are never cleared, so entries from an earlier call stay and
        // later records are appended to them.
        finalApprovalsDetailsList.clear()
        finalApprovalsHeldDetailsList.clear()
        finalApprovalsRejectedDetailsList.clear()

        //Step Update Approval Data
        for (indexStepUpdateRO in stepUpdateRoList!!.indices) {
            if (approvalsActivityIdMap.containsKey(stepUpdateRoList[indexStepUpdateRO].activityId)) {
                // The activity map groups every activity-level record by its id. A record whose id
                // is already a key is appended to that entry's matching list. Otherwise a new
                // MapActivityModel is created with this record's list at its own constructor
                // position and empty lists elsewhere.
                approvalsActivityIdMap[stepUpdateRoList[indexStepUpdateRO].activityId]?.stepUpdateROList?.add(
                    stepUpdateRoList[indexStepUpdateRO]
                )
            } else {
                //key not found
                val stepUpdateList: ArrayList<StepUpdateRoModel> = ArrayList()
                stepUpdateList.add(stepUpdateRoList[indexStepUpdateRO])
                // A null activityId is never found by containsKey, so it reaches this !! and
                // throws.
                approvalsActivityIdMap[stepUpdateRoList[indexStepUpdateRO].activityId!!] =
                    MapActivityModel(
                        stepUpdateList,
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList()
                    )
            }
        }

        //Activity Ro Data
        for (indexActivityRoList in activityRoList!!.indices) {
            // Activity records are keyed by activityObjectId in the same map that the other blocks
            // key by activityId or foreignKeyId. They share an entry only when those strings are
            // equal.
            if (approvalsActivityIdMap.containsKey(activityRoList[indexActivityRoList].activityObjectId)) {
                approvalsActivityIdMap[activityRoList[indexActivityRoList].activityObjectId]?.activityRoList?.add(
                    activityRoList[indexActivityRoList]
                )
            } else {
                //key not found
                val activityList: ArrayList<ActivityRoModel> = ArrayList()
                activityList.add(activityRoList[indexActivityRoList])
                // activityList goes in the last constructor slot, which the existing-key branch
                // reaches through activityRoList.
                approvalsActivityIdMap[activityRoList[indexActivityRoList].activityObjectId!!] =
                    MapActivityModel(
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        activityList
                    )
            }
        }

        //Activity Code Update Ro Data
        for (indexActivityCodeUpdateRO in activityCodeUpdateRoList!!.indices) {
            if (approvalsActivityIdMap.containsKey(activityCodeUpdateRoList[indexActivityCodeUpdateRO].activityId)) {
                approvalsActivityIdMap[activityCodeUpdateRoList[indexActivityCodeUpdateRO].activityId]?.activityCodeUpdateROList?.add(
                    activityCodeUpdateRoList[indexActivityCodeUpdateRO]
                )
            } else {
                //key not found
                val activityCodeUpdateLit: ArrayList<ActivityCodeUpdateRoModel> =
                    ArrayList<ActivityCodeUpdateRoModel>()
                activityCodeUpdateLit.add(activityCodeUpdateRoList[indexActivityCodeUpdateRO])
                approvalsActivityIdMap[activityCodeUpdateRoList[indexActivityCodeUpdateRO].activityId!!] =
                    MapActivityModel(
                        ArrayList(),
                        activityCodeUpdateLit,
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList()
                    )

            }
        }

        //Activity Update Ro Data
        for (indexActivityUpdateRO in activityUpdateRoList!!.indices) {
            if (approvalsActivityIdMap.containsKey(activityUpdateRoList[indexActivityUpdateRO].activityId)) {
                approvalsActivityIdMap[activityUpdateRoList[indexActivityUpdateRO].activityId]?.activityUpdateROList?.add(
                    activityUpdateRoList[indexActivityUpdateRO]
                )
            } else {
                //key not found
                val activityUpdateList: ArrayList<ActivityUpdateRoModel> = ArrayList()
                activityUpdateList.add(activityUpdateRoList[indexActivityUpdateRO])
                // The only block where the lists passed to MapActivityModel carry an explicit type
                // argument; the order of slots is the same as in the other blocks.
                approvalsActivityIdMap[activityUpdateRoList[indexActivityUpdateRO].activityId!!] =
                    MapActivityModel(
                        ArrayList(),
                        ArrayList(),
                        activityUpdateList,
                        ArrayList<UserDefinedValueUpdateRoModel>(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList()
                    )
            }
        }

        //User Defined Value Update Ro Data
        for (indexUserDefinedValueUpdateRO in userDefinedValueUpdateRoList!!.indices) {
            // User-defined values are grouped by foreignKeyId, not activityId. A null foreignKeyId
            // throws at the !! below.
            if (approvalsActivityIdMap.containsKey(userDefinedValueUpdateRoList[indexUserDefinedValueUpdateRO].foreignKeyId)) {
                approvalsActivityIdMap[userDefinedValueUpdateRoList[indexUserDefinedValueUpdateRO].foreignKeyId]?.userDefinedValueUpdateROList?.add(
                    userDefinedValueUpdateRoList[indexUserDefinedValueUpdateRO]
                )
            } else {
                //key not found
                val userDefinedValueUpdateList: ArrayList<UserDefinedValueUpdateRoModel> =
                    ArrayList()
                userDefinedValueUpdateList.add(userDefinedValueUpdateRoList[indexUserDefinedValueUpdateRO])
                approvalsActivityIdMap[userDefinedValueUpdateRoList[indexUserDefinedValueUpdateRO].foreignKeyId!!] =
                    MapActivityModel(
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        userDefinedValueUpdateList,
                        ArrayList(),
                        ArrayList(),
                        ArrayList()
                    )

            }
        }

        //Step User Defined Value Update Ro Data
        for (indexStepUserDefinedValueUpdateRO in stepUserDefinedValueUpdateRoList!!.indices) {
            if (approvalsActivityIdMap.containsKey(stepUserDefinedValueUpdateRoList[indexStepUserDefinedValueUpdateRO].activityId)) {
                approvalsActivityIdMap[stepUserDefinedValueUpdateRoList[indexStepUserDefinedValueUpdateRO].activityId]?.stepUserDefinedValueUpdateROList?.add(
                    stepUserDefinedValueUpdateRoList[indexStepUserDefinedValueUpdateRO]
                )
            } else {
                //key not found
                val stepUserDefinedValueList: ArrayList<StepUserDefinedValueUpdateRO> =
                    ArrayList()
                stepUserDefinedValueList.add(stepUserDefinedValueUpdateRoList[indexStepUserDefinedValueUpdateRO])
                approvalsActivityIdMap[stepUserDefinedValueUpdateRoList[indexStepUserDefinedValueUpdateRO].activityId!!] =
                    MapActivityModel(
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        stepUserDefinedValueList,
                        ArrayList()
                    )

            }

        }

        //Assignment Create Ro Data
        for (indexAssignmentCreateRO in assignmentCreateRoList!!.indices) {
            if (approvalsActivityIdMap.containsKey(assignmentCreateRoList[indexAssignmentCreateRO].activityId)) {
                approvalsActivityIdMap[assignmentCreateRoList[indexAssignmentCreateRO].activityId]?.assignmentCreateROList?.add(
                    assignmentCreateRoList[indexAssignmentCreateRO]
                )
            } else {
                //key not found
                val assignmentCreateList: ArrayList<AssignmentCreateRoModel> = ArrayList()
                assignmentCreateList.add(assignmentCreateRoList[indexAssignmentCreateRO])
                approvalsActivityIdMap[assignmentCreateRoList[indexAssignmentCreateRO].activityId!!] =
                    MapActivityModel(
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        assignmentCreateList,
                        ArrayList(),
                        ArrayList()
                    )

            }
        }

        //Assignment Ro Data
        for (indexAssignmentRO in assignmentRoList!!.indices) {
            // assignmentRoList is grouped by assignmentObjectId into the separate assignment map.
            if (approvalsAssignmentIdMap.containsKey(assignmentRoList[indexAssignmentRO].assignmentObjectId)) {
                // Attach every activity of this assignment to the existing entry
                for (indexActivityRo in activityRoList.indices) {
                    // Every assignment scans the whole activity list, so the cost is assignments ×
                    // activities. If one assignmentObjectId appears twice, its matching activities
                    // are appended a second time.
                    if (assignmentRoList[indexAssignmentRO].activityObjectId == activityRoList[indexActivityRo].activityObjectId) {
                        approvalsAssignmentIdMap[assignmentRoList[indexAssignmentRO].assignmentObjectId]?.activityRoList?.add(
                            activityRoList[indexActivityRo]
                        )
                    }
                }
                approvalsAssignmentIdMap[assignmentRoList[indexAssignmentRO].assignmentObjectId]?.assignmentRoList?.add(
                    assignmentRoList[indexAssignmentRO]
                )
            } else {
                //key not found
                val assignmentList: ArrayList<AssignmentRoModel> = ArrayList()
                assignmentList.add(assignmentRoList[indexAssignmentRO])
                // Holds the activities whose activityObjectId equals this assignment's. Stays
                // empty when none match.
                val activityAssignmentList: ArrayList<ActivityRoModel> = ArrayList()
                for (indexActivityRo in activityRoList.indices) {
                    if (assignmentRoList[indexAssignmentRO].activityObjectId == activityRoList[indexActivityRo].activityObjectId) {
                        activityAssignmentList.add(activityRoList[indexActivityRo])
                    }
                }

                // The new entry's seventh slot holds the assignment and its eighth slot holds the
                // matched activities.
                approvalsAssignmentIdMap[assignmentRoList[indexAssignmentRO].assignmentObjectId!!] =
                    MapAssignmentModel(
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        assignmentList,
                        activityAssignmentList
                    )
            }
        }

        //Assignment Update Ro Data
        for (indexAssignmentUpdateRO in assignmentUpdateRoList!!.indices) {
            // Assignment updates are looked up by assignmentId in the map keyed above by
            // assignmentObjectId. They join an existing entry only when the two strings are equal.
            // Because this runs after the assignment block, an update whose id equals an
            // assignment's assignmentObjectId lands on that assignment's entry.
            if (approvalsAssignmentIdMap.containsKey(assignmentUpdateRoList[indexAssignmentUpdateRO].assignmentId)) {
                approvalsAssignmentIdMap[assignmentUpdateRoList[indexAssignmentUpdateRO].assignmentId]?.assignmentUpdateROList?.add(
                    assignmentUpdateRoList[indexAssignmentUpdateRO]
                )
            } else {
                // key not found
                val assignmentUpdateList: ArrayList<AssignmentUpdateRoModel> = ArrayList()
                assignmentUpdateList.add(assignmentUpdateRoList[indexAssignmentUpdateRO])

                approvalsAssignmentIdMap[assignmentUpdateRoList[indexAssignmentUpdateRO].assignmentId!!] =
                    MapAssignmentModel(
                        ArrayList(),
                        ArrayList(),
                        assignmentUpdateList,
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList()
                    )
            }
        }

        // assignmentCreateRoList is passed on again here even though its records were already
        // grouped into the activity map.
        return getFinalApprovalsDetailsList(
            approvalsActivityIdMap,
            approvalsAssignmentIdMap,
            assignmentCreateRoList
        )
    }

    fun getReviewerList(jsonRS: java.lang.StringBuilder?): ArrayList<ReviewersListModel> {
        // A null or empty builder returns an empty list without parsing. Any other text must be a
        // JSON array, or the JSONArray constructor throws JSONException.
        if (jsonRS == null || jsonRS.isEmpty()) {
            return ArrayList()
        }
        val jsonArray = JSONArray(jsonRS.toString())
        val reviewerList: ArrayList<ReviewersListModel> = ArrayList()
        if (jsonArray.length() > 0) {
            for (i in 0 until jsonArray.length()) {
                // Each element must be a JSON object, or getJSONObject throws. An element that is
                // an empty object makes reviewerListModelData throw, which aborts the whole list.
                val reviewerListObject: JSONObject = jsonArray.getJSONObject(i)
                reviewerList.add(reviewerListModelData(reviewerListObject))
            }
        } else {
            return ArrayList<ReviewersListModel>()
        }
        return reviewerList
    }

    fun getViewMoreInformationList(jsonRS: java.lang.StringBuilder?): ViewMoreInformationListModel {
        // A null or empty builder yields a model with two empty lists. Otherwise the text must be
        // a single JSON object.
        if (jsonRS == null || jsonRS.isEmpty()) {
            return ViewMoreInformationListModel(ArrayList(), java.util.ArrayList())
        }
        val jsonObject = JSONObject(jsonRS.toString())
        var codeList: ArrayList<CodesModel> = ArrayList()
        // A missing "CODES" key gives an empty code list. A "CODES" value that is not an array
        // makes getJSONArray throw.
        if (jsonObject.has("CODES")) {
            val codesArray = jsonObject.getJSONArray("CODES")
            if (codesArray != null && codesArray.length() > 0) {
                for (i in 0 until codesArray.length()) {
                    val codeObject: JSONObject = codesArray.getJSONObject(i)
                    codeList.add(codesModelData(codeObject))
                }
            } else {
                codeList = ArrayList()
            }
        } else {
            codeList = ArrayList()
        }
        var udfList: ArrayList<UdfModel> = java.util.ArrayList()
        // The same rule applies to "UDFS": a missing key gives an empty list, and a value that is
        // not an array throws.
        if (jsonObject.has("UDFS")) {
            val udfArray = jsonObject.getJSONArray("UDFS")
            if (udfArray != null && udfArray.length() > 0) {
                for (i in 0 until udfArray.length()) {
                    val udfObject: JSONObject = udfArray.getJSONObject(i)
                    udfList.add(udfModelData(udfObject))
                }
            } else {
                udfList = java.util.ArrayList()
            }
        } else {
            udfList = java.util.ArrayList()
        }
        return ViewMoreInformationListModel(codeList, udfList)
    }

    @Throws(JSONException::class)
    fun reviewerListModelData(jsonObject: JSONObject?): ReviewersListModel {
        // Both null and {} are rejected with JSONException, so a caller iterating an array gets no
        // partial list.
        if (jsonObject == null || jsonObject.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        }
        // A missing key becomes "" instead of null, so ReviewersListModel always receives four
        // non-null strings. For example, {"id":"7"} gives id "7" and "" for the other three.
        if (jsonObject.has("id")) {
            id = jsonObject.getString("id")
        } else {
            id = ""
        }
        if (jsonObject.has("reviewRequiredBy")) {
            reviewRequiredBy = jsonObject.getString("reviewRequiredBy")
        } else {
            reviewRequiredBy = ""
        }
        if (jsonObject.has("actionRequiredBy")) {
            actionRequiredBy = jsonObject.getString("actionRequiredBy")
        } else {
            actionRequiredBy = ""
        }
        if (jsonObject.has("approvedBy")) {
            approvedBy = jsonObject.getString("approvedBy")
        } else {
            approvedBy = ""
        }
        return ReviewersListModel(id, reviewRequiredBy, actionRequiredBy, approvedBy)
    }

}
