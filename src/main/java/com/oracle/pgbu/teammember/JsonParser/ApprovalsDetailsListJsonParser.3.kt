package com.oracle.pgbu.teammember.JsonParser

import com.oracle.pgbu.teammember.model.ActivityCodeUpdateRoModel
import com.oracle.pgbu.teammember.model.ActivityRoModel
import com.oracle.pgbu.teammember.model.ActivityUpdateRoModel
import com.oracle.pgbu.teammember.model.ApprovalsDetailsAllListModel
import com.oracle.pgbu.teammember.model.AssignmentCreateRoModel
import com.oracle.pgbu.teammember.model.AssignmentRoModel
import com.oracle.pgbu.teammember.model.AssignmentUpdateRoModel
import com.oracle.pgbu.teammember.model.CodesListDataModel
import com.oracle.pgbu.teammember.model.CodesListModel
import com.oracle.pgbu.teammember.model.MapActivityModel
import com.oracle.pgbu.teammember.model.MapAssignmentModel
import com.oracle.pgbu.teammember.model.StepUpdateRoModel
import com.oracle.pgbu.teammember.model.StepUserDefinedValueUpdateRO
import com.oracle.pgbu.teammember.model.UserDefinedValueUpdateRoModel
import com.oracle.pgbu.teammember.utils.ServerVersionInfo

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Parses approval detail JSON into model objects and builds the approval lists and code lists.
class ApprovalsDetailsListJsonParser {

    /**
     * These fields hold only the latest element's values. Every parse call overwrites all of them
     * before building its model, so nothing carries over from one element to the next.
     */
    private var transactionId: String? = null
    private var assignmentId: String? = null
    private var projectId: String? = null
    private var transactionDate: String? = null
    private var approvalStatus: String? = null
    private var remainingUnits: String? = null
    private var overrideRemainingUnits: String? = null
    private var pendingRemainingUnits: String? = null
    private var actualUnits: String? = null
    private var overrideActualUnits: String? = null
    private var pendingActualUnits: String? = null
    private var actualStart: String? = null
    private var overrideActualStart: String? = null
    private var pendingActualStart: String? = null
    private var actualFinish: String? = null
    private var overrideActualFinish: String? = null
    private var pendingActualFinish: String? = null
    private var remainingDuration: String? = null
    private var overrideRemainingDuration: String? = null
    private var pendingRemainingDuration: String? = null
    private var remainingFinish: String? = null
    private var pendingRemainingFinish: String? = null
    private var overrideRemainingFinish: String? = null
    private var requestUserId: String? = null
    private var calendarId: String? = null
    private var activityId: String? = null
    private var requestUserName: String? = null
    private var requestUserActualName: String? = null
    private var wbsId: String? = null
    private var resourceId: String? = null
    private var unitId: String? = null
    private var reviewerUserId: String? = null
    private var createUser: String? = null
    private var allData: String? = null
    private var resourceName: String? = null
    private var resourceShortName: String? = null
    private var assignmentResourceType: String? = null
    private var unitAbbrev: String? = null
    private var reviewType: String? = null
    private var heldDate: String? = null
    private var rejectedDate: String? = null
    private var resubmittedDate: String? = null
    private var requestUserEmail: String? = null
    private var codeId: String? = null
    private var codeName: String? = null
    private var codeShortName: String? = null
    private var maxCodeLength: String? = null
    /**
     * Only this class can replace these maps, but callers get the mutable HashMap itself and can
     * change its entries.
     */
    var approvalsActivityIdMap = HashMap<String, MapActivityModel>()
        private set
    var approvalsAssignmentIdMap = HashMap<String, MapAssignmentModel>()
        private set

    @Throws(JSONException::class)
    fun assignmentUpdateRoModelData(json: JSONObject?): AssignmentUpdateRoModel {
        // A null or empty object throws instead of returning a blank model. Nothing in create()
        // catches it, so one empty element in any array stops the whole parse.
        if (json == null || json.length() == 0) throw JSONException("Null JSON Object retrieved for Task")
        // A missing key gives an empty string rather than null, so the model's string fields are
        // non-null after parsing.
        transactionId = if (json.has("transactionId")) json.getString("transactionId") else ""
        assignmentId = if (json.has("assignmentId")) json.getString("assignmentId") else ""
        projectId = if (json.has("projectId")) json.getString("projectId") else ""
        transactionDate = if (json.has("transactionDate")) json.getString("transactionDate") else ""
        approvalStatus = if (json.has("approvalStatus")) json.getString("approvalStatus") else ""
        remainingUnits = if (json.has("remainingUnits")) json.getString("remainingUnits") else ""
        overrideRemainingUnits = if (json.has("overrideRemainingUnits")) json.getString("overrideRemainingUnits") else ""
        pendingRemainingUnits = if (json.has("pendingRemainingUnits")) json.getString("pendingRemainingUnits") else ""
        actualUnits = if (json.has("actualUnits")) json.getString("actualUnits") else ""
        overrideActualUnits = if (json.has("overrideActualUnits")) json.getString("overrideActualUnits") else ""
        pendingActualUnits = if (json.has("pendingActualUnits")) json.getString("pendingActualUnits") else ""
        actualStart = if (json.has("actualStart")) json.getString("actualStart") else ""
        overrideActualStart = if (json.has("overrideActualStart")) json.getString("overrideActualStart") else ""
        pendingActualStart = if (json.has("pendingActualStart")) json.getString("pendingActualStart") else ""
        actualFinish = if (json.has("actualFinish")) json.getString("actualFinish") else ""
        overrideActualFinish = if (json.has("overrideActualFinish")) json.getString("overrideActualFinish") else ""
        pendingActualFinish = if (json.has("pendingActualFinish")) json.getString("pendingActualFinish") else ""
        remainingDuration = if (json.has("remainingDuration")) json.getString("remainingDuration") else ""
        overrideRemainingDuration = if (json.has("overrideRemainingDuration")) json.getString("overrideRemainingDuration") else ""
        pendingRemainingDuration = if (json.has("pendingRemainingDuration")) json.getString("pendingRemainingDuration") else ""
        remainingFinish = if (json.has("remainingFinish")) json.getString("remainingFinish") else ""
        pendingRemainingFinish = if (json.has("pendingRemainingFinish")) json.getString("pendingRemainingFinish") else ""
        overrideRemainingFinish = if (json.has("overrideRemainingFinish")) json.getString("overrideRemainingFinish") else ""
        requestUserId = if (json.has("requestUserId")) json.getString("requestUserId") else ""
        calendarId = if (json.has("calendarId")) json.getString("calendarId") else ""
        activityId = if (json.has("activityId")) json.getString("activityId") else ""
        requestUserName = if (json.has("requestUserName")) json.getString("requestUserName") else ""
        requestUserActualName = if (json.has("requestUserActualName")) json.getString("requestUserActualName") else ""
        wbsId = if (json.has("wbsId")) json.getString("wbsId") else ""
        resourceId = if (json.has("resourceId")) json.getString("resourceId") else ""
        unitId = if (json.has("unitId")) json.getString("unitId") else ""
        reviewerUserId = if (json.has("reviewerUserId")) json.getString("reviewerUserId") else ""
        createUser = if (json.has("createUser")) json.getString("createUser") else ""
        allData = if (json.has("allData")) json.getString("allData") else ""
        resourceName = if (json.has("resourceName")) json.getString("resourceName") else ""
        resourceShortName = if (json.has("resourceShortName")) json.getString("resourceShortName") else ""
        assignmentResourceType = if (json.has("assignmentResourceType")) json.getString("assignmentResourceType") else ""
        unitAbbrev = if (json.has("unitAbbrev")) json.getString("unitAbbrev") else ""
        reviewType = if (json.has("reviewType")) json.getString("reviewType") else ""
        rejectedDate = if (json.has("rejectedDate")) json.getString("rejectedDate") else ""
        heldDate = if (json.has("heldDate")) json.getString("heldDate") else ""
        resubmittedDate = if (json.has("resubmittedDate")) json.getString("resubmittedDate") else ""
        requestUserEmail = if (json.has("requestUserEmail")) json.getString("requestUserEmail") else ""
        // The new ArrayList and the four empty strings are fixed values for constructor slots this
        // parser never reads from JSON. Keep their positions in line with the model's constructor
        // when adding fields.
        return AssignmentUpdateRoModel(transactionId,assignmentId,projectId,transactionDate,approvalStatus,
            remainingUnits,overrideRemainingUnits,pendingRemainingUnits,actualUnits,overrideActualUnits,
            pendingActualUnits,actualStart,overrideActualStart,pendingActualStart,actualFinish,overrideActualFinish,
            pendingActualFinish,remainingDuration,overrideRemainingDuration,pendingRemainingDuration,
            remainingFinish,pendingRemainingFinish,overrideRemainingFinish,requestUserId,calendarId,
            activityId,requestUserName,requestUserActualName,wbsId,resourceId,unitId,reviewerUserId,
            createUser,allData,resourceName,resourceShortName,assignmentResourceType,unitAbbrev,reviewType
            ,ArrayList(),"","","","",heldDate,rejectedDate,
            resubmittedDate,requestUserEmail)
    }
    @Throws(JSONException::class)
    fun codesListModelData(json: JSONObject?): CodesListModel {
        // This has the same rule as the assignment parser: a null or empty code object throws
        // JSONException, and any absent key becomes an empty string.
        if (json == null || json.length() == 0) throw JSONException("Null JSON Object retrieved for Task")
        codeId = if (json.has("codeId")) json.getString("codeId") else ""
        codeName = if (json.has("codeName")) json.getString("codeName") else ""
        codeShortName = if (json.has("codeShortName")) json.getString("codeShortName") else ""
        // maxCodeLength stays a string here. Any numeric conversion is left to the consumer.
        maxCodeLength = if (json.has("maxCodeLength")) json.getString("maxCodeLength") else ""
        return CodesListModel(codeId,codeName,codeShortName,maxCodeLength)
    }

    /**
     * This reads two payload shapes, chosen by server version. Newer servers send an object with a
     * "codes" array and a "canEdit" flag. Older servers send a bare array, and canEdit then stays
     * false.
     */
    fun getCodeList(buf: StringBuilder?): CodesListDataModel {
        val codeLists = ArrayList<CodesListModel>()
        var canEdit = false
        // If the buffer is null or empty, the result has no codes and canEdit false, and no JSON
        // parsing happens.
        if (buf == null || buf.isEmpty()) {
            // nothing to parse; an empty, non-editable code list is returned
        } else if (ServerVersionInfo.isServerVersionAbove22And5()) {
            // On newer servers the payload must be a JSON object. A bare array here makes the
            // JSONObject constructor throw.
            val jsonObject = JSONObject(buf.toString())
            val myMsg = JSONArray()
            // If "codes" is absent, the code list stays empty while canEdit can still be read.
            if (jsonObject.has("codes")) {
                val myMsg = jsonObject.getJSONArray("codes")
                if (myMsg.length() > 0) {
                    val count = myMsg.length()
                    for (i in 0 until count) {
                        val json = myMsg.getJSONObject(i)
                        val actHours = codesListModelData(json)
                        codeLists.add(actHours)
                    }
                }

            }
            // If "canEdit" is absent, the code list is not editable. A value that cannot be read
            // as a boolean throws JSONException.
            if (jsonObject.has("canEdit")) {
                canEdit = jsonObject.getBoolean("canEdit")


            }
        } else {
            // On older servers the payload must be a top-level JSON array. An object here makes
            // the JSONArray constructor throw.
            val myMsg = JSONArray(buf.toString())
            if (myMsg.length() > 0) {
                val count = myMsg.length()
                for (i in 0 until count) {
                    val json = myMsg.getJSONObject(i)
                    val actHours = codesListModelData(json)
                    codeLists.add(actHours)
                }
            }

        }
        // Codes keep the order they had in the JSON array.
        return CodesListDataModel(  codeLists,canEdit)
    }
    /**
     * This parses one approval-detail object that holds nine optional arrays. A missing or empty
     * array becomes an empty list, never null, so every list passed on at the end is non-null.
     */
    fun create(buf: StringBuilder?): ApprovalsDetailsAllListModel? {
        var stepUpdateRO : ArrayList<StepUpdateRoModel>? = null
        var activityRO : ArrayList<ActivityRoModel>? = null
        var activityCodeUpdateRO : ArrayList<ActivityCodeUpdateRoModel>? = null
        var assignmentUpdateRO : ArrayList<AssignmentUpdateRoModel>? = null
        var assignmentRO : ArrayList<AssignmentRoModel>? = null
        var userDefinedValueUpdateRO : ArrayList<UserDefinedValueUpdateRoModel>? = null
        var assignmentCreateRO : ArrayList<AssignmentCreateRoModel>? = null
        var stepUserDefinedValueUpdateRO : ArrayList<StepUserDefinedValueUpdateRO>? = null
        var activityUpdateRO : ArrayList<ActivityUpdateRoModel>? = null

        if (buf == null || buf.isEmpty()) {
            // For null or empty input, the model is built with only the step, activity and
            // assignment-update lists, all empty. The other six sections are not populated on this
            // path.
            return ApprovalsDetailsAllListModel(ArrayList<StepUpdateRoModel>(),ArrayList<ActivityRoModel>(),ArrayList<AssignmentUpdateRoModel>())

        } else {
            // The buffer must hold a JSON object. Malformed text or a top-level array throws
            // JSONException to the caller.
            val jsonObject = JSONObject(buf.toString())
            // A key that is present but not an array throws JSONException rather than being
            // treated as absent.
            val json1 = if (jsonObject.has("StepUpdateRO")) jsonObject.getJSONArray("StepUpdateRO") else null
            if(json1 != null && json1.length() > 0){
                val count1 = json1.length()
                for (i in 0 until count1) {
                    // The list is allocated on the first element and sized to the array length, so
                    // it is never grown while filling.
                    if (stepUpdateRO == null) stepUpdateRO = ArrayList(json1.length())
                    val json11 = json1.getJSONObject(i)
                    // Each element must be a JSON object. A non-object entry makes getJSONObject
                    // throw.
                    val approcalsList = stepUpdateRoModelData(json11)
                    stepUpdateRO.add(approcalsList)
                }
            }else{
                stepUpdateRO = ArrayList()
            }
            val json2 = if (jsonObject.has("ActivityRO")) jsonObject.getJSONArray("ActivityRO") else null
            if(json2 != null && json2.length() > 0){
                val count2 = json2.length()
                for (i in 0 until count2) {
                    if (activityRO == null) activityRO = ArrayList(json2.length())
                    val json21 = json2.getJSONObject(i)
                    val activityRo = activityRoModelData(json21)
                    activityRO.add(activityRo)
                }
            }else{
                activityRO = ArrayList()
            }

            val json3 = if (jsonObject.has("ActivityCodeUpdateRO")) jsonObject.getJSONArray("ActivityCodeUpdateRO") else null
            if(json3 != null && json3.length() > 0){
                val count3 = json3.length()
                for (i in 0 until count3) {
                    if (activityCodeUpdateRO == null) activityCodeUpdateRO = ArrayList(json3.length())
                    val json31 = json3.getJSONObject(i)
                    val activityCodeUpdateRo = activityCodeUpdateRoModelData(json31)
                    activityCodeUpdateRO.add(activityCodeUpdateRo)
                }
            }else{
                activityCodeUpdateRO = ArrayList()
            }

            val json4 = if (jsonObject.has("AssignmentUpdateRO")) jsonObject.getJSONArray("AssignmentUpdateRO") else null
            if(json4 != null && json4.length() > 0){
                val count4 = json4.length()
                for (i in 0 until count4) {
                    if (assignmentUpdateRO == null) assignmentUpdateRO = ArrayList(json4.length())
                    val json41 = json4.getJSONObject(i)
                    // This reuses the shared fields above, so after the loop they hold the values
                    // of the last assignment update parsed.
                    val assignmentUpdateRo = assignmentUpdateRoModelData(json41)
                    assignmentUpdateRO.add(assignmentUpdateRo)
                }
            }else{
                assignmentUpdateRO = ArrayList()
            }
            val json5 = if (jsonObject.has("AssignmentRO")) jsonObject.getJSONArray("AssignmentRO")  else null
            if(json5 != null && json5.length() > 0){
                val count5 = json5.length()
                for (i in 0 until count5) {
                    if (assignmentRO == null) assignmentRO = ArrayList(json5.length())
                    val json51 = json5.getJSONObject(i)
                    val assignmentRo = assignmentRoModelData(json51)
                    assignmentRO.add(assignmentRo)
                }
            }else{
                assignmentRO = ArrayList()
            }

            val json6 = if (jsonObject.has("UserDefinedValueUpdateRO")) jsonObject.getJSONArray("UserDefinedValueUpdateRO")  else null
            if(json6 != null && json6.length() > 0){
                val count6 = json6.length()
                for (i in 0 until count6) {
                    if (userDefinedValueUpdateRO == null) userDefinedValueUpdateRO = ArrayList(json6.length())
                    val json61 = json6.getJSONObject(i)
                    val userDefinedValueUpdateRo = userDefinedValueUpdateRoModelData(json61)
                    userDefinedValueUpdateRO.add(userDefinedValueUpdateRo)
                }
            }else{
                userDefinedValueUpdateRO = ArrayList()
            }

            val json7 = if (jsonObject.has("AssignmentCreateRO")) jsonObject.getJSONArray("AssignmentCreateRO") else null
            if(json7 != null && json7.length() > 0){
                val count7 = json7.length()
                for (i in 0 until count7) {
                    if (assignmentCreateRO == null) assignmentCreateRO = ArrayList(json7.length())
                    val json71 = json7.getJSONObject(i)
                    val assignmentCreateRo = assignmentCreateRoModelData(json71)
                    assignmentCreateRO.add(assignmentCreateRo)
                }
            }else{
                assignmentCreateRO = ArrayList()
            }

            val json8 = if (jsonObject.has("StepUserDefinedValueUpdateRO")) jsonObject.getJSONArray("StepUserDefinedValueUpdateRO") else null
            if(json8 != null && json8.length() > 0){
                val count8 = json8.length()
                for (i in 0 until count8) {
                    if (stepUserDefinedValueUpdateRO == null) stepUserDefinedValueUpdateRO = ArrayList(json8.length())
                    val json81 = json8.getJSONObject(i)
                    val stepUserDefinedValueUpdateRo = stepUserDefinedValueUpdateROModelData(json81)
                    stepUserDefinedValueUpdateRO.add(stepUserDefinedValueUpdateRo)
                }
            }else{
                stepUserDefinedValueUpdateRO = ArrayList()
            }

            val json9 = if (jsonObject.has("ActivityUpdateRO")) jsonObject.getJSONArray("ActivityUpdateRO") else null
            if(json9 != null && json9.length() > 0){
                val count9 = json9.length()
                for (i in 0 until count9) {
                    if (activityUpdateRO == null) activityUpdateRO = ArrayList(json9.length())
                    val json91 = json9.getJSONObject(i)
                    val activityUpdateRo = activityUpdateRoModelData(json91)
                    activityUpdateRO.add(activityUpdateRo)
                }
            }else{
                activityUpdateRO = ArrayList()
            }
            // The argument order does not follow parse order. It must match the parameter order of
            // getFinalApprovalsList: step update, activity code update, activity update,
            // user-defined value update, assignment create, step user-defined value update,
            // assignment update, activity, then assignment.
            return getFinalApprovalsList(stepUpdateRO,activityCodeUpdateRO,activityUpdateRO,userDefinedValueUpdateRO,assignmentCreateRO,stepUserDefinedValueUpdateRO,assignmentUpdateRO,activityRO,assignmentRO)
        }

    }


}
