/*
 * Builds the REST requests for the approvals, timesheet, settings and delegate endpoints, runs
 * them through NetworkCall, and turns approval decisions into JSON bodies. Each public call method
 * passes a RestRequest, made by a private builder or getter, to NetworkCall.instance.getResponse
 * and returns the RestResponse it gets back. Every builder reads the username and password from
 * applicationSettingService at the moment it runs, and some builders also read flags from the
 * version.info shared preferences. prepareSaveData and prepareAllSaveData change the status fields
 * of the models they are given in place before serializing them, so those models keep their new
 * state after the call. The companion's getInstance hands out one shared instance.
 */
package com.oracle.pgbu.teammember.rest

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.ActivityCodeUpdateRoModel
import com.oracle.pgbu.teammember.model.ActivityCommentRO
import com.oracle.pgbu.teammember.model.ActivityUpdateRoModel
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.ApprovalsRejectionComments
import com.oracle.pgbu.teammember.model.AssignmentCreateRoModel
import com.oracle.pgbu.teammember.model.AssignmentUpdateRoModel
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.RejectedFields
import com.oracle.pgbu.teammember.model.RejectedStepFields
import com.oracle.pgbu.teammember.model.SettingsModel
import com.oracle.pgbu.teammember.model.StatusCountModel
import com.oracle.pgbu.teammember.model.StepUpdateRoModel
import com.oracle.pgbu.teammember.model.StepUserDefinedValueUpdateRO
import com.oracle.pgbu.teammember.model.UserDefinedValueUpdateRoModel
import com.oracle.pgbu.teammember.utils.CommonUtilities
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import com.oracle.pgbu.teammember.utils.SortingUtils

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every builder below passes this object as the first argument of RestRequest.newInstance and null
 * as the second. newInstance gets a body string for POST and PUT requests and no body for GET
 * requests.
 */
@Suppress("UNUSED_PARAMETER", "UNUSED_VARIABLE")
class WebServiceRestRequest : RestRequester {

    /**
     * Builds a GET for one activity and returns NetworkCall's response. The relative URL is the
     * OUT_OF_SEQUENCE_ACTIVITY path followed directly by activityId and "/start", with no
     * separator added, so "A100" gives the path plus "A100/start". The !! on NetworkCall.instance
     * throws a NullPointerException when no instance is set, and the same holds for every call
     * method in this class.
     */
    fun getOutOfSequenceActivityApi(activityId: String): RestResponse {
        return NetworkCall.instance!!.getResponse(getOutOfSequenceActivityRequest(activityId))
    }

    private fun getOutOfSequenceActivityRequest(activityId: String): RestRequest {
        // The service is read once here so that the username and password come from the same
        // settings object. The property getter looks the service up again on every access.
        val settingService: BaseApplicationSettingService = applicationSettingService
        return RestRequest.newInstance(
            this,
            null,
            RestRequest.REST_REQUEST_TYPE.GET,
            RestRelativeURL.OUT_OF_SEQUENCE_ACTIVITY.relativeURL + activityId + "/start",
            settingService.username,
            settingService.password
        )
    }

    /**
     * Fetches the approvals summary list. The request comes from the approvalsList getter, so
     * every call builds a fresh RestRequest with the current credentials.
     */
    fun callApi(): RestResponse {
        return NetworkCall.instance!!.getResponse(approvalsList)
    }

    /**
     * This is a computed property, not a stored one: each read builds a new GET request for
     * APPROVALS_SUMMARY.
     */
    private val approvalsList: RestRequest
        get() {
            val settingService: BaseApplicationSettingService = applicationSettingService
            return RestRequest.newInstance(
                this, null, RestRequest.REST_REQUEST_TYPE.GET,
                RestRelativeURL.APPROVALS_SUMMARY.relativeURL, settingService.username, settingService.password
            )
        }

    /**
     * Loads the list at ALL_TIMESHEET_HEADER_LIST with a plain GET and sends no parameters.
     */
    fun callAllTimesheetHeaderListApi(): RestResponse {
        return NetworkCall.instance!!.getResponse(
            allTimesheetHeaderList
        )
    }

    private val allTimesheetHeaderList: RestRequest
        get() {
            val settingService: BaseApplicationSettingService = applicationSettingService
            return RestRequest.newInstance(
                this, null, RestRequest.REST_REQUEST_TYPE.GET,
                RestRelativeURL.ALL_TIMESHEET_HEADER_LIST.relativeURL, settingService.username, settingService.password
            )
        }

    /**
     * Loads the child rows for one group key. groupByKey is appended directly to
     * ALL_TIMESHEET_GROUP_BY_CHILD_LIST with no separator and no encoding, so it must already be
     * in the form the path expects.
     */
    fun callAllTimesheetGroupByChildListApi(groupByKey: String): RestResponse {
        return NetworkCall.instance!!.getResponse(getAllTimesheetGroupByChildList(groupByKey))
    }

    /**
     * Example: a groupby of "project" gives the ALL_TIMESHEET_GROUP_BY_CHILD_LIST path with
     * "project" directly after it.
     */
    private fun getAllTimesheetGroupByChildList(groupby: String): RestRequest {
        val settingService: BaseApplicationSettingService = applicationSettingService
        return RestRequest.newInstance(
            this, null, RestRequest.REST_REQUEST_TYPE.GET,
            RestRelativeURL.ALL_TIMESHEET_GROUP_BY_CHILD_LIST.relativeURL + groupby, settingService.username, settingService.password
        )
    }

    /**
     * Loads the ungrouped list with a GET on TIMESHEET_APPROVALS_ALL_TIMESHEET_NONE.
     */
    fun callAllTimesheetNoneListApi(): RestResponse {
        return NetworkCall.instance!!.getResponse(allTimesheetNoneList)
    }

    /**
     * Like the other getter-backed requests, this builds a new GET on every read.
     */
    private val allTimesheetNoneList: RestRequest
        get() {
            val settingService: BaseApplicationSettingService = applicationSettingService
            return RestRequest.newInstance(
                this, null, RestRequest.REST_REQUEST_TYPE.GET,
                RestRelativeURL.TIMESHEET_APPROVALS_ALL_TIMESHEET_NONE.relativeURL, settingService.username, settingService.password
            )
        }

    /**
     * Same pattern as the all-timesheets header call, but against ACTION_REQUIRED_HEADER_LIST.
     */
    fun callTimesheetActionRequiredHeaderListApi(): RestResponse {
        return NetworkCall.instance!!.getResponse(
            timesheetActionRequiredHeaderList
        )
    }

    /**
     * Builds a new GET on ACTION_REQUIRED_HEADER_LIST each time it is read.
     */
    private val timesheetActionRequiredHeaderList: RestRequest
        get() {
            val settingService: BaseApplicationSettingService = applicationSettingService
            return RestRequest.newInstance(
                this, null, RestRequest.REST_REQUEST_TYPE.GET,
                RestRelativeURL.ACTION_REQUIRED_HEADER_LIST.relativeURL, settingService.username, settingService.password
            )
        }

    /**
     * Loads the child rows for one group key in the action-required list. As in
     * callAllTimesheetGroupByChildListApi, the key is appended raw to
     * ACTION_REQUIRED_GROUP_BY_CHILD_LIST.
     */
    fun callActionRequiredGroupByChildListApi(groupByKey: String): RestResponse {
        return NetworkCall.instance!!.getResponse(getActionRequiredGroupByChildList(groupByKey))
    }

    private fun getActionRequiredGroupByChildList(groupby: String): RestRequest {
        val settingService: BaseApplicationSettingService = applicationSettingService
        return RestRequest.newInstance(
            this, null, RestRequest.REST_REQUEST_TYPE.GET,
            RestRelativeURL.ACTION_REQUIRED_GROUP_BY_CHILD_LIST.relativeURL + groupby, settingService.username, settingService.password
        )
    }

    /**
     * Loads the ungrouped action-required list with a GET on
     * TIMESHEET_APPROVALS_ACTION_REQUIRED_NONE.
     */
    fun callTimesheetActionRequiredNoneListApi(): RestResponse {
        return NetworkCall.instance!!.getResponse(
            timesheetActionRequiredNoneList
        )
    }

    /**
     * Builds a new GET on every read, the same as the other list getters.
     */
    private val timesheetActionRequiredNoneList: RestRequest
        get() {
            val settingService: BaseApplicationSettingService = applicationSettingService
            return RestRequest.newInstance(
                this, null, RestRequest.REST_REQUEST_TYPE.GET,
                RestRelativeURL.TIMESHEET_APPROVALS_ACTION_REQUIRED_NONE.relativeURL, settingService.username, settingService.password
            )
        }

    /**
     * The endpoint this hits depends on flags stored in the version.info preferences at the time
     * of the call; the getter below decides.
     */
    fun callTimesheetSubordinateResourceListApi(): RestResponse {
        return NetworkCall.instance!!.getResponse(timesheetSubordinateResourceListRequest)
    }

    /**
     * Chooses between the single-subordinate URL and the subordinate list URL.
     */
    private val timesheetSubordinateResourceListRequest: RestRequest
        get() {
            val settingService: BaseApplicationSettingService = applicationSettingService
            // The three values are read on every access, so a change written to version.info
            // between two calls takes effect on the next call.
            val pref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
            val isSubordinateResource = pref.getBoolean("isSubordinateResource", false)
            // Defaults to the empty string when no id is stored. The id is used only in the
            // single-resource branch.
            val subOrdinateResourceId = pref.getString("subordinateResourceId", "")
            val isCurrentUseID = pref.getBoolean("currentUser", false)
            // The single-resource URL is chosen only when isSubordinateResource is true and
            // currentUser is false. With no stored flags, both default to false and the list
            // endpoint is used. With isSubordinateResource true and currentUser also true, the
            // list endpoint is used as well.
            return if (isSubordinateResource && !isCurrentUseID) {
                // The stored id is appended directly to TIMESHEET_SUBORDINATE_RESOURCE.
                RestRequest.newInstance(
                    this, null, RestRequest.REST_REQUEST_TYPE.GET,
                    RestRelativeURL.TIMESHEET_SUBORDINATE_RESOURCE.relativeURL + subOrdinateResourceId, settingService.username, settingService.password
                )
            } else {
                RestRequest.newInstance(
                    this, null, RestRequest.REST_REQUEST_TYPE.GET,
                    RestRelativeURL.TIMESHEET_SUBORDINATE_RESOURCE_LIST.relativeURL, settingService.username, settingService.password
                )
            }

        }

    /**
     * Posts a timesheet approval body to TIMESHEET_APPROVALS_SAVE, sending the JSONObject as its
     * toString() text. saveNotesApi builds a request with the same method and URL.
     */
    fun approvalsSaveApi(jsonObject: JSONObject): RestResponse {
        return NetworkCall.instance!!.getResponse(approvalsSave(jsonObject))
    }

    /**
     * The only change made to restParams is the conversion to text; the object itself is not
     * modified.
     */
    private fun approvalsSave(restParams: JSONObject): RestRequest {
        val settingService: BaseApplicationSettingService = applicationSettingService
        return RestRequest.newInstance(
            this, null, RestRequest.REST_REQUEST_TYPE.POST,
            RestRelativeURL.TIMESHEET_APPROVALS_SAVE.relativeURL, restParams.toString(), settingService.username, settingService.password
        )
    }

    /**
     * resourceId and approvingAs become the builder's timesheetHeaderID and approverId. They are
     * matched by position, so their order here decides the URL segments.
     */
    fun loadApprovalsTimesheetDetailsApi(timesheetId: String, resourceId: String, approvingAs: String, isDemoMode: Boolean): RestResponse {
        return NetworkCall.instance!!.getResponse(loadApprovalsTimesheetDetailsFilter(timesheetId, resourceId, approvingAs, isDemoMode))
    }

    /**
     * The parameter names here differ from the caller's names; the second and third values are
     * what the caller passed as resourceId and approvingAs.
     */
    private fun loadApprovalsTimesheetDetailsFilter(timesheetID: String, timesheetHeaderID: String, approverId: String, isDemoMode: Boolean): RestRequest {
        val settingService: BaseApplicationSettingService = applicationSettingService
        // In demo mode the fixed demo URL is used and all three ids are ignored. Otherwise the
        // path is the details URL followed by timesheetID/timesheetHeaderID/approverId, so the ids
        // "10", "20" and "30" add "10/20/30".
        return RestRequest.newInstance(
            this, null, RestRequest.REST_REQUEST_TYPE.GET,
            if (isDemoMode)
                RestRelativeURL.TIMESHEET_APPROVALS_TIMESHEET_DEMO_ACTIVITY_DETAILS.relativeURL
            else
                RestRelativeURL.TIMESHEET_APPROVALS_TIMESHEET_ACTIVITY_DETAILS.relativeURL + timesheetID + "/" + timesheetHeaderID + "/" + approverId,
            settingService.username, settingService.password
        )
    }

    /**
     * selectedSpinnerType becomes the builder's groupBy. It must be "Project", "Review" or
     * "Resource" to produce a non-empty body; any other value posts an empty JSON object to the
     * groupByProject URL.
     */
    fun callStatusApprovalsApi(checkedItemsList: ArrayList<StatusCountModel>, selectedSpinnerType: String, isDemoMode: Boolean): RestResponse {
        return NetworkCall.instance!!.getResponse(getApprovalsCardList(checkedItemsList, selectedSpinnerType, isDemoMode))
    }

    /**
     * Turns the checked status rows into the body shape the chosen grouping expects, then builds a
     * POST in live mode or a demo GET.
     */
    private fun getApprovalsCardList(checkedItemsList: ArrayList<StatusCountModel>, groupBy: String, isDemoMode: Boolean): RestRequest {
        val gson = Gson()
        // Holds every projectObjectId in input order, duplicates included. This list is the body
        // for the Project and Review groupings.
        val projectReviewList = ArrayList<String>()
        // Groups projectObjectIds by userShortName for the Resource grouping. The !! reads inside
        // the loop throw if an item lacks either field.
        val projectsMap = HashMap<String, ArrayList<String>>()
        // Example: items (A, p1), (A, p2) and (B, p3), written as (userShortName,
        // projectObjectId), give projectReviewList [p1, p2, p3] and projectsMap {A: [p1, p2], B:
        // [p3]}.
        for (i in checkedItemsList.indices) {
            projectReviewList.add(checkedItemsList[i].projectObjectId!!)

            // The first item for a user creates that user's list; later items for the same user
            // append to it.
            if (projectsMap.containsKey(checkedItemsList[i].userShortName!!)) {
                projectsMap[checkedItemsList[i].userShortName!!]!!.add(checkedItemsList[i].projectObjectId!!)
            } else {
                val projectsList = ArrayList<String>()
                projectsList.add(checkedItemsList[i].projectObjectId!!)
                projectsMap[checkedItemsList[i].userShortName!!] = projectsList
            }
        }
        val json: JSONObject
        // The key also becomes the last URL segment, so for Project and Review it has to match the
        // key written into the body.
        var jsonKey = "groupByProject"

        // With the example above, Project sends {"groupByProject": ["p1","p2","p3"]} and Review
        // sends the same array under "groupByReview". Resource sends the map itself, {"A":
        // ["p1","p2"], "B": ["p3"]}, with no wrapping key. Because projectsMap is a HashMap, the
        // order of the user keys is not fixed.
        when (groupBy) {
            "Project" -> {
                json = JSONObject()
                json.put("groupByProject", JSONArray(gson.toJson(projectReviewList)))
            }
            "Review" -> {
                jsonKey = "groupByReview"
                json = JSONObject()
                json.put("groupByReview", JSONArray(gson.toJson(projectReviewList)))
            }
            "Resource" -> {
                jsonKey = "groupByResource"
                // Gson writes the map as JSON object text, and JSONObject parses it back so it can
                // be sent with toString() below.
                json = JSONObject(gson.toJson(projectsMap))
            }
            else -> {
                // Any other grouping falls through with an empty object while jsonKey stays
                // groupByProject.
                json = JSONObject()
            }
        }
        val settingService: BaseApplicationSettingService = applicationSettingService
        // Only the live path posts the body. The demo path is a GET on a fixed demo URL and drops
        // the JSON built above.
        return if (!isDemoMode) {
            RestRequest.newInstance(
                this, null, RestRequest.REST_REQUEST_TYPE.POST,
                RestRelativeURL.APPROVALS_STATUS_UPDATES.relativeURL + jsonKey, json.toString(), settingService.username,
                settingService.password
            )
        } else {
            RestRequest.newInstance(
                this, null, RestRequest.REST_REQUEST_TYPE.GET,
                RestRelativeURL.APPROVALS_STATUS_UPDATES_DEMO.relativeURL, settingService.username, settingService.password
            )
        }
    }

    /**
     * transactionIdList is named groupByReviewList in the builder and becomes the comma-joined
     * last segment of the URL.
     */
    fun callApprovalsReviewersListApi(selectedItem: String?, transactionID: String?, transactionIdList: ArrayList<String>, isDemoMode: Boolean): RestResponse {
        return NetworkCall.instance!!.getResponse(getApprovalsReviewersListRequest(selectedItem, transactionID, transactionIdList, isDemoMode))
    }

    private fun getApprovalsReviewersListRequest(selectedItem: String?, transactionID: String?, groupByReviewList: ArrayList<String>, isDemoMode: Boolean): RestRequest {
        // Starts empty, so an empty id list leaves the URL ending in "/" right after the
        // transaction id.
        var projectsList = ""
        // Demo mode joins the ids in the order SortingUtils.doApprovalsSortingByTransactionID
        // returns them. That result is dereferenced with !!, so a null return throws.
        if (isDemoMode) {
            if (groupByReviewList.size > 0) {
                val sortedList = SortingUtils.doApprovalsSortingByTransactionID(groupByReviewList)
                if (sortedList!!.size > 0) {
                    // The first id is written without a comma and each later id is preceded by
                    // one, so the joined text has no leading or trailing comma.
                    projectsList = sortedList[0]
                    for (i in 1 until sortedList.size) {
                        projectsList += ",${sortedList[i]}"
                    }
                }
            }
        } else {
            // Live mode keeps the caller's order. For example, ids ["t3", "t1", "t2"] become
            // "t3,t1,t2".
            if (groupByReviewList.size > 0) {
                projectsList = groupByReviewList[0]
                for (i in 1 until groupByReviewList.size) {
                    projectsList += ",${groupByReviewList[i]}"
                }
            }
        }
        val settingService: BaseApplicationSettingService = applicationSettingService
        // The path is APPROVALS_REVIEWERS_LIST followed by selectedItem/transactionID/joinedIds.
        return RestRequest.newInstance(
            this, null, RestRequest.REST_REQUEST_TYPE.GET,
            RestRelativeURL.APPROVALS_REVIEWERS_LIST.relativeURL + selectedItem + "/" + transactionID + "/" + projectsList,
            settingService.username, settingService.password
        )

    }

    /**
     * The URL puts projectID before assignmentID, the reverse of the parameter order. For
     * assignment "7" in project "3", the path ends in "3/7".
     */
    fun callApprovalsViewMoreInformationListApi(assignmentID: String?, projectID: String?): RestResponse {
        return NetworkCall.instance!!.getResponse(getApprovalsViewMoreInformationListRequest(assignmentID, projectID))
    }

    private fun getApprovalsViewMoreInformationListRequest(assignmentID: String?, projectID: String?): RestRequest {
        val settingService: BaseApplicationSettingService = applicationSettingService
        return RestRequest.newInstance(
            this, null, RestRequest.REST_REQUEST_TYPE.GET,
            RestRelativeURL.APPROVALS_VIEW_MORE_INFORMATION.relativeURL + projectID + "/" + assignmentID, settingService.username, settingService.password
        )
    }

    /**
     * codeId is passed on as productID and appended to APPROVALS_CODES. Whether fieldObjectID is
     * appended too depends on the branches below.
     */
    fun callApprovalsCodesApi(codeId: String, fieldObjectID: String?, isDemoMode: Boolean): RestResponse {
        return NetworkCall.instance!!.getResponse(getApprovalsCodesListRequest(codeId, fieldObjectID, isDemoMode))
    }

    private fun getApprovalsCodesListRequest(productID: String, fieldObjectID: String?, isDemoMode: Boolean): RestRequest {
        val settingService: BaseApplicationSettingService = applicationSettingService
        // The first branch needs live mode, a non-empty fieldObjectID and
        // ServerVersionInfo.isServerVersionAbove22And5() all true. It requests APPROVALS_CODES +
        // productID + "/" + fieldObjectID.
        if (!isDemoMode && fieldObjectID != "" && ServerVersionInfo.isServerVersionAbove22And5()) {
            return RestRequest.newInstance(
                this, null, RestRequest.REST_REQUEST_TYPE.GET,
                RestRelativeURL.APPROVALS_CODES.relativeURL + productID + "/" + fieldObjectID, settingService.username, settingService.password
            )
        } else if (isDemoMode) {
            // Demo mode builds the same two-segment URL without checking the server version or
            // whether fieldObjectID is empty.
            return RestRequest.newInstance(
                this, null, RestRequest.REST_REQUEST_TYPE.GET,
                RestRelativeURL.APPROVALS_CODES.relativeURL + productID + "/" + fieldObjectID, settingService.username, settingService.password
            )
        } else {
            // In live mode with an empty fieldObjectID, or when the version check fails, the code
            // list is requested by productID alone.
            return RestRequest.newInstance(
                this, null, RestRequest.REST_REQUEST_TYPE.GET,
                RestRelativeURL.APPROVALS_CODES.relativeURL + productID,
                settingService.username, settingService.password
            )
        }
    }

    /**
     * Builds the payload for callApprovalsEmailApi: a JSONArray holding exactly one message
     * object. to comes from the model's requestUserEmail and from is userEmailId; cc and bcc are
     * empty and subject is the literal text "subject". type picks the body: "reject" gives a
     * plain-text notice, "override" gives an HTML page, and any other type leaves the object with
     * no body key.
     */
    fun prepareEmailData(approvalsDetailsFinalModel: ApprovalsDetailsFinalModel, type: String, userEmailId: String): JSONArray {
        val finalDataArray = JSONArray()
        val finalDataObject = JSONObject()

        val emailSubject = "subject"
        finalDataObject.put("to", approvalsDetailsFinalModel.requestUserEmail)
        finalDataObject.put("cc", "")
        finalDataObject.put("bcc", "")
        finalDataObject.put("from", userEmailId)
        finalDataObject.put("subject", emailSubject)
        // The rejection text names the activity and the project and tells the requester to
        // resubmit from the Action Required view.
        if (type == "reject") {
            val emailBody = "Your status update for " + approvalsDetailsFinalModel.activityName + " in Project " + approvalsDetailsFinalModel.projectName + " has been rejected. " +
                    "Resubmit your status in the Action Required view of Team Member."
            finalDataObject.put("body", emailBody)
        } else if (type == "override") {
            // Each header value goes in its own paragraph tag. The activity line shows activityId,
            // a dash, then activityName.
            val projectIDValue = "<p>Project ID: " + approvalsDetailsFinalModel.projectObjectId + "</p>"
            val projectNameValue = "<p>Project Name: " + approvalsDetailsFinalModel.projectName + "</p>"
            val wbsNameValue = "<p>WBS: " + approvalsDetailsFinalModel.wbsName + "</p>"
            val activityValue = "<p>Activity: " + approvalsDetailsFinalModel.activityId + " - " + approvalsDetailsFinalModel.activityName + "</p>"

            // The table always has its header row, and one data row follows for each
            // updatedOverrideListItems entry in list order. For example, two changed fields give
            // the header row, two rows of name, old value and new value, and then the closing tag.
            var table = "<table><tr><th>Changed Field</th><th>Old Value</th><th>New Value</th></tr>"
            if (approvalsDetailsFinalModel.updatedOverrideListItems.size > 0) {
                for (i in 0 until approvalsDetailsFinalModel.updatedOverrideListItems.size) {
                    table += "<tr><td>" + approvalsDetailsFinalModel.updatedOverrideListItems[i].updatedItemName + "</td><td>" + approvalsDetailsFinalModel.updatedOverrideListItems[i].updatedItemOldValue + "</td><td>" +
                            approvalsDetailsFinalModel.updatedOverrideListItems[i].updatedItemNewValue + "</td></tr>"
                }
            }
            table += "</table>"

            // Inline CSS sets borders, padding and font sizes for the table and paragraphs. The
            // body puts the four header paragraphs first, then a caption, then the change table.
            val emailBody = "<!DOCTYPE html><html><head><style>table, th, td{ border: 1px solid black; border-collapse: collapse; font-family: Calibri; padding: 5px; font-size: 11px; " +
                    "text-align: center;table-layout: auto;}p, li{ font-family : Calibri; font-size: 11px;}</style></head><body>" +
                    projectIDValue + " " + projectNameValue + " " + wbsNameValue + " " + activityValue + " <spacer> <p>Changed Field Information</p> <spacer> " + table +
                    " </body></html>"

            StringBuilder().append("EmailBody==>").append(emailBody)

            finalDataObject.put("body", emailBody)
        }
        // For types other than reject and override, the object still goes into the array, just
        // without a body.
        finalDataArray.put(finalDataObject)
        return finalDataArray
    }

    /**
     * Bulk version of the rejection mail: one message object per model, in list order, all with
     * the same rejection wording, empty cc and bcc and the literal subject. An empty list gives an
     * empty array. Unlike prepareEmailData, there is no type parameter and no override body.
     */
    fun prepareEmailAllData(configuredEmailList: ArrayList<ApprovalsDetailsFinalModel>, userEmailId: String): JSONArray {
        val finalDataArray = JSONArray()
        for (j in configuredEmailList.indices) {
            val finalDataObject = JSONObject()
            val emailBody = "Your status update for " + configuredEmailList[j].activityName + " in Project " + configuredEmailList[j].projectName + " has been rejected. " +
                    "Resubmit your status in the Action Required view of Team Member."
            val emailSubject = "subject"

            finalDataObject.put("to", configuredEmailList[j].requestUserEmail)
            finalDataObject.put("cc", "")
            finalDataObject.put("bcc", "")
            finalDataObject.put("from", userEmailId)
            finalDataObject.put("body", emailBody)
            finalDataObject.put("subject", emailSubject)
            finalDataArray.put(finalDataObject)
        }

        return finalDataArray
    }

    /**
     * Marks every change item of several approval rows as accepted or rejected and builds one save
     * body for all of them. type is matched against "accept" and "reject"; any other value leaves
     * approvalStatus alone but still rewrites modifiedFields and the approver fields. The change
     * objects are edited in place inside the caller's models, and their references are then
     * collected per kind and serialized. The result holds actionPerformedAs,
     * actionPerformedUserId, added, ProjectReviewTypeMap, reviewType and modified.
     */
    fun prepareAllSaveData(approvalsPendingDetailsList: ArrayList<ApprovalsDetailsFinalModel>, userId: String, userName: String, type: String, comment: String): JSONObject {
        // Plain Gson leaves out fields whose value is null, unlike the serializeNulls instance in
        // prepareSaveData, so the two methods can emit different key sets for the same model
        // classes.
        val gson = Gson()
        // There is one flat list per change kind. Each row's items of that kind are appended here,
        // so modified gets a single array per kind across all rows.
        val stepUpdateRolist = ArrayList<StepUpdateRoModel>()
        val activityCodeUpdateRolist = ArrayList<ActivityCodeUpdateRoModel>()
        val activityUpdateRolist = ArrayList<ActivityUpdateRoModel>()
        val userDefinedValueUpdateRolist = ArrayList<UserDefinedValueUpdateRoModel>()
        val assignmentCreateRolist = ArrayList<AssignmentCreateRoModel>()
        val stepUdfUpdateRolist = ArrayList<StepUserDefinedValueUpdateRO>()
        val assignmentUpdateRolist = ArrayList<AssignmentUpdateRoModel>()
        val activityCommentRolist = ArrayList<ActivityCommentRO>()
        val mainObj = JSONObject()
        mainObj.put("actionPerformedAs", userName)
        mainObj.put("actionPerformedUserId", userId)
        // Keyed by projectObjectId, so rows from the same project overwrite each other and the
        // last row's reviewType wins. For example, rows for project P with review types R1 and
        // then R2 leave {P: R2}.
        val projectReviewMap = HashMap<String, String>()
        // Stays empty only when the input list is empty. Otherwise it takes the first row's
        // reviewType, and later rows with a different review type do not change it.
        var reviewType = ""
        if (approvalsPendingDetailsList.size > 0) {
            // Throws if the first row has no reviewType.
            reviewType = approvalsPendingDetailsList[0].reviewType!!
            for (i in approvalsPendingDetailsList.indices) {
                // Pruning that runs only for reject. If the row's isActivityUpdateRODeleted flag
                // is set and the row still has other change lists, the loops below scan those
                // lists for items still Pending. A single Pending item is enough to clear
                // activityUpdateROList, so no activity update is sent for this row. For example, a
                // set flag and one Pending step item empty the activity list before the status
                // pass.
                if (type == "reject" && approvalsPendingDetailsList[i].isActivityUpdateRODeleted && (approvalsPendingDetailsList[i].userDefinedValueUpdateROList.size > 0 ||
                        approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList.size > 0 || approvalsPendingDetailsList[i].activityCodeUpdateROList.size > 0 ||
                        approvalsPendingDetailsList[i].stepUpdateROList.size > 0)
                ) {
                    // This list only ever receives true, so contains(true) means at least one
                    // Pending item was seen.
                    val anyStepPending = ArrayList<Boolean>()
                    for (j in 0 until approvalsPendingDetailsList[i].userDefinedValueUpdateROList.size) {
                        if (approvalsPendingDetailsList[i].userDefinedValueUpdateROList[j].approvalStatus == "Pending") {
                            anyStepPending.add(true)
                        }
                    }
                    for (k in 0 until approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList.size) {
                        if (approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList[k].approvalStatus == "Pending") {
                            anyStepPending.add(true)
                        }
                    }
                    for (l in 0 until approvalsPendingDetailsList[i].activityCodeUpdateROList.size) {
                        if (approvalsPendingDetailsList[i].activityCodeUpdateROList[l].approvalStatus == "Pending") {
                            anyStepPending.add(true)
                        }
                    }
                    for (m in 0 until approvalsPendingDetailsList[i].stepUpdateROList.size) {
                        if (approvalsPendingDetailsList[i].stepUpdateROList[m].approvalStatus == "Pending") {
                            anyStepPending.add(true)
                        }
                    }
                    if (anyStepPending.contains(true)) {
                        approvalsPendingDetailsList[i].activityUpdateROList.clear()
                    }

                }
                // Applies the same rule to the step list, gated by isStepRoDeleted. Because it
                // runs after the block above, an activityUpdateROList cleared there no longer
                // counts toward this check or its scan.
                if (type == "reject" && approvalsPendingDetailsList[i].isStepRoDeleted && (approvalsPendingDetailsList[i].userDefinedValueUpdateROList.size > 0 ||
                        approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList.size > 0 || approvalsPendingDetailsList[i].activityCodeUpdateROList.size > 0 ||
                        approvalsPendingDetailsList[i].activityUpdateROList.size > 0)
                ) {
                    val anyStepPending = ArrayList<Boolean>()
                    for (j in 0 until approvalsPendingDetailsList[i].userDefinedValueUpdateROList.size) {
                        if (approvalsPendingDetailsList[i].userDefinedValueUpdateROList[j].approvalStatus == "Pending") {
                            anyStepPending.add(true)
                        }
                    }
                    for (k in 0 until approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList.size) {
                        if (approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList[k].approvalStatus == "Pending") {
                            anyStepPending.add(true)
                        }
                    }
                    for (l in 0 until approvalsPendingDetailsList[i].activityCodeUpdateROList.size) {
                        if (approvalsPendingDetailsList[i].activityCodeUpdateROList[l].approvalStatus == "Pending") {
                            anyStepPending.add(true)
                        }
                    }
                    for (m in 0 until approvalsPendingDetailsList[i].activityUpdateROList.size) {
                        if (approvalsPendingDetailsList[i].activityUpdateROList[m].approvalStatus == "Pending") {
                            anyStepPending.add(true)
                        }
                    }
                    if (anyStepPending.contains(true)) {
                        approvalsPendingDetailsList[i].stepUpdateROList.clear()
                    }

                }
                // Applies the same rule to the activity code list, gated by
                // isActivityCodeUpdateRODeleted. Its scan counts the step and activity lists as
                // they stand after the two blocks above.
                if (type == "reject" && approvalsPendingDetailsList[i].isActivityCodeUpdateRODeleted && (approvalsPendingDetailsList[i].userDefinedValueUpdateROList.size > 0 ||
                        approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList.size > 0 || approvalsPendingDetailsList[i].activityCodeUpdateROList.size > 0 ||
                        approvalsPendingDetailsList[i].stepUpdateROList.size > 0)
                ) {
                    val anyStepPending = ArrayList<Boolean>()
                    for (j in 0 until approvalsPendingDetailsList[i].userDefinedValueUpdateROList.size) {
                        if (approvalsPendingDetailsList[i].userDefinedValueUpdateROList[j].approvalStatus == "Pending") {
                            anyStepPending.add(true)
                        }
                    }
                    for (k in 0 until approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList.size) {
                        if (approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList[k].approvalStatus == "Pending") {
                            anyStepPending.add(true)
                        }
                    }
                    for (l in 0 until approvalsPendingDetailsList[i].stepUpdateROList.size) {
                        if (approvalsPendingDetailsList[i].stepUpdateROList[l].approvalStatus == "Pending") {
                            anyStepPending.add(true)
                        }
                    }
                    for (m in 0 until approvalsPendingDetailsList[i].activityUpdateROList.size) {
                        if (approvalsPendingDetailsList[i].activityUpdateROList[m].approvalStatus == "Pending") {
                            anyStepPending.add(true)
                        }
                    }
                    if (anyStepPending.contains(true)) {
                        approvalsPendingDetailsList[i].activityCodeUpdateROList.clear()
                    }
                }
                /*Store projectobjectid nd corresponding reviewtypes in Map*/
                projectReviewMap[approvalsPendingDetailsList[i].projectObjectId!!] = approvalsPendingDetailsList[i].reviewType!!
                // Reset for each row. During a reject it ends up holding the last non-empty
                // requestUserId seen, checking the lists in this order: step, activity code,
                // activity, user-defined value, assignment update, step user-defined value.
                // Assignment-create items never set it. The value goes into this row's comment.
                var requestUserId = ""
                if (approvalsPendingDetailsList[i].stepUpdateROList.size > 0) {
                    for (j in 0 until approvalsPendingDetailsList[i].stepUpdateROList.size) {
                        // accept sets Approved, and reject fills in rejectedBy, rejectedDate and
                        // Rejected. Any other type leaves approvalStatus unchanged, but the lines
                        // after the when still run for every item.
                        when (type) {
                            "accept" -> {
                                approvalsPendingDetailsList[i].stepUpdateROList[j].approvalStatus = "Approved"
                            }
                            "reject" -> {
                                val rejectedOn = Date()
                                val displayTimeValue: Boolean
                                // The display-time flag depends on the server. If either
                                // ServerVersionInfo check passes, the displayTime value saved in
                                // version.info is used, defaulting to false; otherwise
                                // applicationSettingService.displayTime() decides. The same choice
                                // is repeated in every reject branch of this method and of
                                // prepareSaveData.
                                displayTimeValue = if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                                    val pref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                                    pref.getBoolean("displayTime", false)
                                } else {
                                    applicationSettingService.displayTime()
                                }
                                // A displayTime of true formats rejectedDate with
                                // CommonUtilities.getDateTimeFormatString(), and false uses
                                // getDateFormatString(). Both use the device's default locale and
                                // time zone, as SimpleDateFormat does with a pattern alone.
                                val df: DateFormat = if (displayTimeValue) {
                                    SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
                                } else {
                                    SimpleDateFormat(CommonUtilities.getDateFormatString())
                                }
                                approvalsPendingDetailsList[i].stepUpdateROList[j].rejectedBy = userId
                                approvalsPendingDetailsList[i].stepUpdateROList[j].rejectedDate = df.format(rejectedOn)
                                approvalsPendingDetailsList[i].stepUpdateROList[j].approvalStatus = "Rejected"
                                // An empty requestUserId is skipped so it does not replace one
                                // found earlier in this row.
                                if (approvalsPendingDetailsList[i].stepUpdateROList[j].requestUserId != "") {
                                    requestUserId = approvalsPendingDetailsList[i].stepUpdateROList[j].requestUserId!!
                                }
                            }
                        }
                        // modifiedFields is replaced by the single entry approvalStatus, whatever
                        // it held before, so this item reports only the status change.
                        approvalsPendingDetailsList[i].stepUpdateROList[j].modifiedFields.clear()
                        approvalsPendingDetailsList[i].stepUpdateROList[j].modifiedFields.add("approvalStatus")
                        // The approver's id and name are written on every item, whatever the type.
                        approvalsPendingDetailsList[i].stepUpdateROList[j].approvalUserId = userId
                        approvalsPendingDetailsList[i].stepUpdateROList[j].approvalUserName = userName
                    }
                    // addAll copies references, so stepUpdateRolist holds the same objects the row
                    // holds, and the edits above are what gets serialized.
                    stepUpdateRolist.addAll(approvalsPendingDetailsList[i].stepUpdateROList)
                }
                // Activity code items go through the same accept, reject and bookkeeping steps as
                // step items.
                if (approvalsPendingDetailsList[i].activityCodeUpdateROList.size > 0) {
                    for (j in 0 until approvalsPendingDetailsList[i].activityCodeUpdateROList.size) {
                        when (type) {
                            "accept" -> {
                                approvalsPendingDetailsList[i].activityCodeUpdateROList[j].approvalStatus = "Approved"

                            }
                            "reject" -> {
                                val rejectedOn = Date()
                                val displayTimeValue: Boolean
                                displayTimeValue = if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                                    val pref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                                    pref.getBoolean("displayTime", false)
                                } else {
                                    applicationSettingService.displayTime()
                                }
                                val df: DateFormat = if (displayTimeValue) {
                                    SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
                                } else {
                                    SimpleDateFormat(CommonUtilities.getDateFormatString())
                                }
                                approvalsPendingDetailsList[i].activityCodeUpdateROList[j].rejectedBy = userId
                                approvalsPendingDetailsList[i].activityCodeUpdateROList[j].rejectedDate = df.format(rejectedOn)
                                approvalsPendingDetailsList[i].activityCodeUpdateROList[j].approvalStatus = "Rejected"
                                if (approvalsPendingDetailsList[i].activityCodeUpdateROList[j].requestUserId != "") {
                                    requestUserId = approvalsPendingDetailsList[i].activityCodeUpdateROList[j].requestUserId!!
                                }
                            }
                        }
                        approvalsPendingDetailsList[i].activityCodeUpdateROList[j].modifiedFields.clear()
                        approvalsPendingDetailsList[i].activityCodeUpdateROList[j].modifiedFields.add("approvalStatus")
                        approvalsPendingDetailsList[i].activityCodeUpdateROList[j].approvalUserId = userId
                        approvalsPendingDetailsList[i].activityCodeUpdateROList[j].approvalUserName = userName

                    }
                    activityCodeUpdateRolist.addAll(approvalsPendingDetailsList[i].activityCodeUpdateROList)
                }
                // Activity items go through the same steps. If the pruning above cleared this
                // list, the block is skipped for the row.
                if (approvalsPendingDetailsList[i].activityUpdateROList.size > 0) {
                    for (j in 0 until approvalsPendingDetailsList[i].activityUpdateROList.size) {
                        when (type) {
                            "accept" -> {
                                approvalsPendingDetailsList[i].activityUpdateROList[j].approvalStatus = "Approved"
                            }
                            "reject" -> {
                                val rejectedOn = Date()
                                val displayTimeValue: Boolean
                                displayTimeValue = if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                                    val pref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                                    pref.getBoolean("displayTime", false)
                                } else {
                                    applicationSettingService.displayTime()
                                }
                                val df: DateFormat = if (displayTimeValue) {
                                    SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
                                } else {
                                    SimpleDateFormat(CommonUtilities.getDateFormatString())
                                }
                                approvalsPendingDetailsList[i].activityUpdateROList[j].rejectedBy = userId
                                approvalsPendingDetailsList[i].activityUpdateROList[j].rejectedDate = df.format(rejectedOn)
                                approvalsPendingDetailsList[i].activityUpdateROList[j].approvalStatus = "Rejected"
                                if (approvalsPendingDetailsList[i].activityUpdateROList[j].requestUserId != "") {
                                    requestUserId = approvalsPendingDetailsList[i].activityUpdateROList[j].requestUserId!!
                                }
                            }
                        }
                        approvalsPendingDetailsList[i].activityUpdateROList[j].modifiedFields.clear()
                        approvalsPendingDetailsList[i].activityUpdateROList[j].modifiedFields.add("approvalStatus")
                        approvalsPendingDetailsList[i].activityUpdateROList[j].approvalUserId = userId
                        approvalsPendingDetailsList[i].activityUpdateROList[j].approvalUserName = userName
                    }
                    activityUpdateRolist.addAll(approvalsPendingDetailsList[i].activityUpdateROList)
                }
                // User-defined value items go through the same steps as the lists above.
                if (approvalsPendingDetailsList[i].userDefinedValueUpdateROList.size > 0) {
                    for (j in 0 until approvalsPendingDetailsList[i].userDefinedValueUpdateROList.size) {
                        when (type) {
                            "accept" -> {
                                approvalsPendingDetailsList[i].userDefinedValueUpdateROList[j].approvalStatus = "Approved"

                            }
                            "reject" -> {
                                val rejectedOn = Date()

                                val displayTimeValue: Boolean
                                displayTimeValue = if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                                    val pref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                                    pref.getBoolean("displayTime", false)
                                } else {
                                    applicationSettingService.displayTime()
                                }
                                val df: DateFormat = if (displayTimeValue) {
                                    SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
                                } else {
                                    SimpleDateFormat(CommonUtilities.getDateFormatString())
                                }
                                approvalsPendingDetailsList[i].userDefinedValueUpdateROList[j].rejectedBy = userId
                                approvalsPendingDetailsList[i].userDefinedValueUpdateROList[j].rejectedDate = df.format(rejectedOn)
                                approvalsPendingDetailsList[i].userDefinedValueUpdateROList[j].approvalStatus = "Rejected"
                                if (approvalsPendingDetailsList[i].userDefinedValueUpdateROList[j].requestUserId != "") {
                                    requestUserId = approvalsPendingDetailsList[i].userDefinedValueUpdateROList[j].requestUserId!!
                                }
                            }
                        }
                        approvalsPendingDetailsList[i].userDefinedValueUpdateROList[j].modifiedFields.clear()
                        approvalsPendingDetailsList[i].userDefinedValueUpdateROList[j].modifiedFields.add("approvalStatus")
                        approvalsPendingDetailsList[i].userDefinedValueUpdateROList[j].approvalUserId = userId
                        approvalsPendingDetailsList[i].userDefinedValueUpdateROList[j].approvalUserName = userName
                    }
                    userDefinedValueUpdateRolist.addAll(approvalsPendingDetailsList[i].userDefinedValueUpdateROList)
                }
                // Assignment-create items differ in two ways. On accept, a row with
                // isCreateAssignment keeps the item Pending instead of Approved, and a reject
                // never reads requestUserId from them.
                if (approvalsPendingDetailsList[i].assignmentCreateROList.size > 0) {
                    for (j in 0 until approvalsPendingDetailsList[i].assignmentCreateROList.size) {
                        when (type) {
                            "accept" -> {
                                if (approvalsPendingDetailsList[i].isCreateAssignment) {
                                    approvalsPendingDetailsList[i].assignmentCreateROList[j].approvalStatus = "Pending"

                                } else {
                                    approvalsPendingDetailsList[i].assignmentCreateROList[j].approvalStatus = "Approved"
                                }
                            }
                            "reject" -> {
                                val rejectedOn = Date()
                                val displayTimeValue: Boolean
                                displayTimeValue = if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                                    val pref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                                    pref.getBoolean("displayTime", false)
                                } else {
                                    applicationSettingService.displayTime()
                                }
                                val df: DateFormat = if (displayTimeValue) {
                                    SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
                                } else {
                                    SimpleDateFormat(CommonUtilities.getDateFormatString())
                                }
                                approvalsPendingDetailsList[i].assignmentCreateROList[j].rejectedBy = userId
                                approvalsPendingDetailsList[i].assignmentCreateROList[j].rejectedDate = df.format(rejectedOn)
                                approvalsPendingDetailsList[i].assignmentCreateROList[j].approvalStatus = "Rejected"
                            }
                        }
                        approvalsPendingDetailsList[i].assignmentCreateROList[j].modifiedFields.clear()
                        approvalsPendingDetailsList[i].assignmentCreateROList[j].modifiedFields.add("approvalStatus")
                        // Only for accepted create-assignment rows: adds "assginmentIsRead",
                        // spelled exactly as here, to modifiedFields and sets assignmentIsRead to
                        // the string "true". modifiedFields then has two entries.
                        if (approvalsPendingDetailsList[i].isCreateAssignment && type == "accept") {
                            approvalsPendingDetailsList[i].assignmentCreateROList[j].modifiedFields.add("assginmentIsRead")
                            approvalsPendingDetailsList[i].assignmentCreateROList[j].assignmentIsRead = "true"
                        }
                        approvalsPendingDetailsList[i].assignmentCreateROList[j].approvalUserId = userId
                        approvalsPendingDetailsList[i].assignmentCreateROList[j].approvalUserName = userName
                    }
                    assignmentCreateRolist.addAll(approvalsPendingDetailsList[i].assignmentCreateROList)
                }

                // Step user-defined value items go through the same steps as step items.
                if (approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList.size > 0) {
                    for (j in 0 until approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList.size) {
                        when (type) {
                            "accept" -> {
                                approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList[j].approvalStatus = "Approved"

                            }
                            "reject" -> {
                                val rejectedOn = Date()
                                val displayTimeValue: Boolean
                                displayTimeValue = if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                                    val pref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                                    pref.getBoolean("displayTime", false)
                                } else {
                                    applicationSettingService.displayTime()
                                }
                                val df: DateFormat = if (displayTimeValue) {
                                    SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
                                } else {
                                    SimpleDateFormat(CommonUtilities.getDateFormatString())
                                }
                                approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList[j].rejectedBy = userId
                                approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList[j].rejectedDate = df.format(rejectedOn)
                                approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList[j].approvalStatus = "Rejected"
                                if (approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList[j].requestUserId != "") {
                                    requestUserId = approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList[j].requestUserId!!
                                }
                            }
                        }
                        approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList[j].modifiedFields.clear()
                        approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList[j].modifiedFields.add("approvalStatus")
                        approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList[j].approvalUserId = userId
                        approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList[j].approvalUserName = userName
                    }
                    stepUdfUpdateRolist.addAll(approvalsPendingDetailsList[i].stepUserDefinedValueUpdateROList)
                }

                // Assignment update items go through the same steps as step items.
                if (approvalsPendingDetailsList[i].assignmentUpdateROList.size > 0) {
                    for (j in 0 until approvalsPendingDetailsList[i].assignmentUpdateROList.size) {
                        when (type) {
                            "accept" -> {
                                approvalsPendingDetailsList[i].assignmentUpdateROList[j].approvalStatus = "Approved"

                            }
                            "reject" -> {
                                val rejectedOn = Date()

                                val displayTimeValue: Boolean
                                displayTimeValue = if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                                    val pref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                                    pref.getBoolean("displayTime", false)
                                } else {
                                    applicationSettingService.displayTime()
                                }
                                val df: DateFormat = if (displayTimeValue) {
                                    SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
                                } else {
                                    SimpleDateFormat(CommonUtilities.getDateFormatString())
                                }
                                approvalsPendingDetailsList[i].assignmentUpdateROList[j].rejectedBy = userId
                                approvalsPendingDetailsList[i].assignmentUpdateROList[j].rejectedDate = df.format(rejectedOn)
                                approvalsPendingDetailsList[i].assignmentUpdateROList[j].approvalStatus = "Rejected"
                                if (approvalsPendingDetailsList[i].assignmentUpdateROList[j].requestUserId != "") {
                                    requestUserId = approvalsPendingDetailsList[i].assignmentUpdateROList[j].requestUserId!!
                                }
                            }
                        }
                        approvalsPendingDetailsList[i].assignmentUpdateROList[j].modifiedFields.clear()
                        approvalsPendingDetailsList[i].assignmentUpdateROList[j].modifiedFields.add("approvalStatus")
                        approvalsPendingDetailsList[i].assignmentUpdateROList[j].approvalUserId = userId
                        approvalsPendingDetailsList[i].assignmentUpdateROList[j].approvalUserName = userName
                    }
                    assignmentUpdateRolist.addAll(approvalsPendingDetailsList[i].assignmentUpdateROList)
                }

                // Each rejected row adds one ActivityCommentRO. Its rejection details come from
                // the rejectedComment and rejectedStepComments of every updateListItems entry.
                // These are gathered into one ApprovalsRejectionComments object together with the
                // row's resourceName and stored as Gson JSON text.
                if (type == "reject") {
                    var rejectedComment = ArrayList<RejectedFields>()
                    var rejectedStepCommentsArrayList = ArrayList<RejectedStepFields>()
                    var resourceNameList = ArrayList<String>()
                    if (approvalsPendingDetailsList[i].updateListItems.size > 0) {
                        for (k in 0 until approvalsPendingDetailsList[i].updateListItems.size) {
                            rejectedComment.addAll(approvalsPendingDetailsList[i].updateListItems[k].rejectedComment)
                            rejectedStepCommentsArrayList.addAll(approvalsPendingDetailsList[i].updateListItems[k].rejectedStepComments)
                        }
                    }
                    // Throws if the row has no resourceName. The list always has exactly one
                    // entry.
                    resourceNameList.add(approvalsPendingDetailsList[i].resourceName!!)
                    val approvalsRejectionCommentsObj = ApprovalsRejectionComments(rejectedComment, rejectedStepCommentsArrayList, resourceNameList)
                    // Two values come from the row index: the fourth argument is -450 minus i and
                    // the last is i + 1. Rows 0, 1 and 2 give "-450", "-451", "-452" and "1", "2",
                    // "3", so each comment in one call gets its own pair. activityObjectId is read
                    // with !!.
                    activityCommentRolist.add(ActivityCommentRO(approvalsPendingDetailsList[i].activityObjectId!!, approvalsPendingDetailsList[i].assignmentId, resourceNameList, (-450 + (-1 * i)).toString(), comment, true, gson.toJson(approvalsRejectionCommentsObj).toString(), requestUserId,
                            userId, (i + 1).toString()))
                }
            }
            // Written whenever the input list is non-empty, so an accept call still sends added
            // with an empty activityCommentRO array.
            val commentsObject = JSONObject()
            commentsObject.put("activityCommentRO", JSONArray(gson.toJson(activityCommentRolist)))
            mainObj.put("added", commentsObject)
        }
        // For an empty input, the map serializes to {}, reviewType to an empty string and modified
        // to an empty object, and the added key is absent.
        mainObj.put("ProjectReviewTypeMap", JSONObject(gson.toJson(projectReviewMap)))
        mainObj.put("reviewType", reviewType)
        // Kinds with no items are left out of modified rather than sent as empty arrays. Step
        // user-defined values go under the key stepUDFUpdateRO.
        val stepModifiedObject = JSONObject()
        if (stepUpdateRolist.size > 0) {
            stepModifiedObject.put("stepUpdateRO", JSONArray(gson.toJson(stepUpdateRolist)))
        }
        if (activityCodeUpdateRolist.size > 0) {
            stepModifiedObject.put("activityCodeUpdateRO", JSONArray(gson.toJson(activityCodeUpdateRolist)))
        }
        if (assignmentUpdateRolist.size > 0) {
            stepModifiedObject.put("assignmentUpdateRO", JSONArray(gson.toJson(assignmentUpdateRolist)))
        }
        if (userDefinedValueUpdateRolist.size > 0) {
            stepModifiedObject.put("userDefinedValueUpdateRO", JSONArray(gson.toJson(userDefinedValueUpdateRolist)))
        }
        if (assignmentCreateRolist.size > 0) {
            stepModifiedObject.put("assignmentCreateRO", JSONArray(gson.toJson(assignmentCreateRolist)))
        }
        if (activityUpdateRolist.size > 0) {
            stepModifiedObject.put("activityUpdateRO", JSONArray(gson.toJson(activityUpdateRolist)))
        }
        if (stepUdfUpdateRolist.size > 0) {
            stepModifiedObject.put("stepUDFUpdateRO", JSONArray(gson.toJson(stepUdfUpdateRolist)))
        }
        mainObj.put("modified", stepModifiedObject)
        mainObj.toString()
        return mainObj
    }

    /**
     * Single-row counterpart of prepareAllSaveData with more actions: type may be "held", "remove
     * hold", "accept", "override" or "reject". The change items of approvalsDetailsFinalModel are
     * edited in place and then serialized with a serializeNulls Gson, so null fields are sent as
     * JSON null. The returned object has the same top-level keys as the bulk version, with added
     * present only for reject.
     */
    fun prepareSaveData(approvalsDetailsFinalModel: ApprovalsDetailsFinalModel, userId: String, userName: String, type: String, comment: String): JSONObject {
        // Collects the last non-empty requestUserId among rejected items, across the lists in the
        // order they are processed below. Assignment-create items never set it.
        var requestUserId = ""
        val gson = GsonBuilder().serializeNulls().create()
        // Same reject-only pruning as in prepareAllSaveData: a set deleted flag plus any Pending
        // item in the other lists clears activityUpdateROList. For example, a set flag and one
        // Pending user-defined value item empty the activity list, so no activityUpdateRO key is
        // written.
        if (type == "reject" && approvalsDetailsFinalModel.isActivityUpdateRODeleted && (approvalsDetailsFinalModel.userDefinedValueUpdateROList.size > 0 ||
                approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList.size > 0 || approvalsDetailsFinalModel.activityCodeUpdateROList.size > 0 ||
                approvalsDetailsFinalModel.stepUpdateROList.size > 0)) {
            val anyStepPending = ArrayList<Boolean>()
            for (j in 0 until approvalsDetailsFinalModel.userDefinedValueUpdateROList.size) {
                if (approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].approvalStatus == "Pending") {
                    anyStepPending.add(true)
                }
            }
            for (k in 0 until approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList.size) {
                if (approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[k].approvalStatus == "Pending") {
                    anyStepPending.add(true)
                }
            }
            for (l in 0 until approvalsDetailsFinalModel.activityCodeUpdateROList.size) {
                if (approvalsDetailsFinalModel.activityCodeUpdateROList[l].approvalStatus == "Pending") {
                    anyStepPending.add(true)
                }
            }
            for (m in 0 until approvalsDetailsFinalModel.stepUpdateROList.size) {
                if (approvalsDetailsFinalModel.stepUpdateROList[m].approvalStatus == "Pending") {
                    anyStepPending.add(true)
                }
            }
            if (anyStepPending.contains(true)) {
                approvalsDetailsFinalModel.activityUpdateROList.clear()
            }

        }
        // Step pruning runs second and sees activityUpdateROList as the block above left it,
        // possibly already cleared.
        if (type == "reject" && approvalsDetailsFinalModel.isStepRoDeleted && (approvalsDetailsFinalModel.userDefinedValueUpdateROList.size > 0 ||
                approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList.size > 0 || approvalsDetailsFinalModel.activityCodeUpdateROList.size > 0 ||
                approvalsDetailsFinalModel.activityUpdateROList.size > 0)) {
            val anyStepPending = ArrayList<Boolean>()
            for (j in 0 until approvalsDetailsFinalModel.userDefinedValueUpdateROList.size) {
                if (approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].approvalStatus == "Pending") {
                    anyStepPending.add(true)
                }
            }
            for (k in 0 until approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList.size) {
                if (approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[k].approvalStatus == "Pending") {
                    anyStepPending.add(true)
                }
            }
            for (l in 0 until approvalsDetailsFinalModel.activityCodeUpdateROList.size) {
                if (approvalsDetailsFinalModel.activityCodeUpdateROList[l].approvalStatus == "Pending") {
                    anyStepPending.add(true)
                }
            }
            for (m in 0 until approvalsDetailsFinalModel.activityUpdateROList.size) {
                if (approvalsDetailsFinalModel.activityUpdateROList[m].approvalStatus == "Pending") {
                    anyStepPending.add(true)
                }
            }
            if (anyStepPending.contains(true)) {
                approvalsDetailsFinalModel.stepUpdateROList.clear()
            }
        }
        // Activity code pruning runs last and scans the step and activity lists as the two blocks
        // above left them.
        if (type == "reject" && approvalsDetailsFinalModel.isActivityCodeUpdateRODeleted && (approvalsDetailsFinalModel.userDefinedValueUpdateROList.size > 0 ||
                approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList.size > 0 || approvalsDetailsFinalModel.activityCodeUpdateROList.size > 0 ||
                approvalsDetailsFinalModel.stepUpdateROList.size > 0)) {
            val anyStepPending = ArrayList<Boolean>()
            for (j in 0 until approvalsDetailsFinalModel.userDefinedValueUpdateROList.size) {
                if (approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].approvalStatus == "Pending") {
                    anyStepPending.add(true)
                }
            }
            for (k in 0 until approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList.size) {
                if (approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[k].approvalStatus == "Pending") {
                    anyStepPending.add(true)
                }
            }
            for (l in 0 until approvalsDetailsFinalModel.stepUpdateROList.size) {
                if (approvalsDetailsFinalModel.stepUpdateROList[l].approvalStatus == "Pending") {
                    anyStepPending.add(true)
                }
            }
            for (m in 0 until approvalsDetailsFinalModel.activityUpdateROList.size) {
                if (approvalsDetailsFinalModel.activityUpdateROList[m].approvalStatus == "Pending") {
                    anyStepPending.add(true)
                }
            }
            if (anyStepPending.contains(true)) {
                approvalsDetailsFinalModel.activityCodeUpdateROList.clear()
            }
        }
        // Status rules for step items. held moves Pending to Held, and remove hold moves Held back
        // to Pending; other states are left alone. accept approves anything not already Rejected.
        // override gives Approved when userName is "autoApproved" and Pending for anyone else.
        // reject fills in rejectedBy, rejectedDate and Rejected.
        if (approvalsDetailsFinalModel.stepUpdateROList != null && approvalsDetailsFinalModel.stepUpdateROList.size > 0) {
            for (j in 0 until approvalsDetailsFinalModel.stepUpdateROList.size) {

                when (type) {
                    "held" -> {
                        if (type == "held" && approvalsDetailsFinalModel.stepUpdateROList[j].approvalStatus == "Pending") {
                            approvalsDetailsFinalModel.stepUpdateROList[j].approvalStatus = "Held"
                        }
                    }
                    "remove hold" -> {
                        if (type == "remove hold" && approvalsDetailsFinalModel.stepUpdateROList[j].approvalStatus == "Held") {
                            approvalsDetailsFinalModel.stepUpdateROList[j].approvalStatus = "Pending"
                        }
                    }
                    "accept" -> {
                        if (type == "accept" && approvalsDetailsFinalModel.stepUpdateROList[j].approvalStatus != "Rejected") {
                            approvalsDetailsFinalModel.stepUpdateROList[j].approvalStatus = "Approved"
                        }
                    }
                    "override" -> {
                        if (type == "override") {
                            // Compared against the literal "autoApproved". Both the status chosen
                            // here and the modifiedFields rule below depend on that match.
                            if (userName == "autoApproved") {
                                approvalsDetailsFinalModel.stepUpdateROList[j].approvalStatus = "Approved"
                            } else {
                                approvalsDetailsFinalModel.stepUpdateROList[j].approvalStatus = "Pending"
                            }
                        }
                    }
                    "reject" -> {
                        if (type == "reject") {
                            val rejectedOn = Date()
                            val displayTimeValue: Boolean
                            displayTimeValue = if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                                val pref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                                pref.getBoolean("displayTime", false)
                            } else {
                                applicationSettingService.displayTime()
                            }
                            val df: DateFormat = if (displayTimeValue) {
                                SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
                            } else {
                                SimpleDateFormat(CommonUtilities.getDateFormatString())
                            }
                            approvalsDetailsFinalModel.stepUpdateROList[j].rejectedBy = userId
                            approvalsDetailsFinalModel.stepUpdateROList[j].rejectedDate = df.format(rejectedOn)
                            approvalsDetailsFinalModel.stepUpdateROList[j].approvalStatus = "Rejected"
                            if (approvalsDetailsFinalModel.stepUpdateROList[j].requestUserId != "") {
                                requestUserId = approvalsDetailsFinalModel.stepUpdateROList[j].requestUserId!!
                            }
                        }
                    }
                }
                // modifiedFields is reset to just approvalStatus for every type except an override
                // by a userName other than "autoApproved"; in that case the item keeps the
                // modifiedFields it arrived with. Example: override with "autoApproved" gives
                // status Approved and modifiedFields [approvalStatus]. Override with any other
                // name gives status Pending and leaves modifiedFields untouched.
                if (type != "override" || userName == "autoApproved") {
                    approvalsDetailsFinalModel.stepUpdateROList[j].modifiedFields.clear()
                    approvalsDetailsFinalModel.stepUpdateROList[j].modifiedFields.add("approvalStatus")
                }
                // The approver id and name are set on every item, whatever the type.
                approvalsDetailsFinalModel.stepUpdateROList[j].approvalUserId = userId
                approvalsDetailsFinalModel.stepUpdateROList[j].approvalUserName = userName
            }
        }
        // Activity code items follow the same status and modifiedFields rules as step items.
        if (approvalsDetailsFinalModel.activityCodeUpdateROList != null && approvalsDetailsFinalModel.activityCodeUpdateROList.size > 0) {
            for (j in 0 until approvalsDetailsFinalModel.activityCodeUpdateROList.size) {

                when (type) {
                    "held" -> {
                        if (type == "held" && approvalsDetailsFinalModel.activityCodeUpdateROList[j].approvalStatus == "Pending") {
                            approvalsDetailsFinalModel.activityCodeUpdateROList[j].approvalStatus = "Held"
                        }
                    }

                    "remove hold" -> {
                        if (type == "remove hold" && approvalsDetailsFinalModel.activityCodeUpdateROList[j].approvalStatus == "Held") {
                            approvalsDetailsFinalModel.activityCodeUpdateROList[j].approvalStatus = "Pending"
                        }
                    }
                    "accept" -> {
                        if (type == "accept" && approvalsDetailsFinalModel.activityCodeUpdateROList[j].approvalStatus != "Rejected") {
                            approvalsDetailsFinalModel.activityCodeUpdateROList[j].approvalStatus = "Approved"

                        }
                    }
                    "override" -> {
                        if (type == "override") {
                            if (userName == "autoApproved") {
                                approvalsDetailsFinalModel.activityCodeUpdateROList[j].approvalStatus = "Approved"
                            } else {
                                approvalsDetailsFinalModel.activityCodeUpdateROList[j].approvalStatus = "Pending"
                            }
                        }
                    }
                    "reject" -> {
                        if (type == "reject") {
                            val rejectedOn = Date()
                            val displayTimeValue: Boolean
                            displayTimeValue = if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                                val pref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                                pref.getBoolean("displayTime", false)
                            } else {
                                applicationSettingService.displayTime()
                            }
                            val df: DateFormat = if (displayTimeValue) {
                                SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
                            } else {
                                SimpleDateFormat(CommonUtilities.getDateFormatString())
                            }
                            approvalsDetailsFinalModel.activityCodeUpdateROList[j].rejectedBy = userId
                            approvalsDetailsFinalModel.activityCodeUpdateROList[j].rejectedDate = df.format(rejectedOn)
                            approvalsDetailsFinalModel.activityCodeUpdateROList[j].approvalStatus = "Rejected"
                            if (approvalsDetailsFinalModel.activityCodeUpdateROList[j].requestUserId != "") {
                                requestUserId = approvalsDetailsFinalModel.activityCodeUpdateROList[j].requestUserId!!
                            }
                        }
                    }
                }
                if (type != "override" || userName == "autoApproved") {
                    approvalsDetailsFinalModel.activityCodeUpdateROList[j].modifiedFields.clear()
                    approvalsDetailsFinalModel.activityCodeUpdateROList[j].modifiedFields.add("approvalStatus")
                }
                approvalsDetailsFinalModel.activityCodeUpdateROList[j].approvalUserId = userId
                approvalsDetailsFinalModel.activityCodeUpdateROList[j].approvalUserName = userName
            }
        }
        // Assignment update items differ: held, remove hold and accept set the status without
        // looking at its current value, unlike the step rules. override and reject behave as they
        // do for steps.
        if (approvalsDetailsFinalModel.assignmentUpdateROList != null && approvalsDetailsFinalModel.assignmentUpdateROList.size > 0) {
            for (j in 0 until approvalsDetailsFinalModel.assignmentUpdateROList.size) {

                when (type) {
                    "held" -> {
                        approvalsDetailsFinalModel.assignmentUpdateROList[j].approvalStatus = "Held"
                    }

                    "remove hold" -> {
                        approvalsDetailsFinalModel.assignmentUpdateROList[j].approvalStatus = "Pending"
                    }

                    "accept" -> {
                        approvalsDetailsFinalModel.assignmentUpdateROList[j].approvalStatus = "Approved"

                    }
                    "override" -> {
                        if (userName == "autoApproved") {
                            approvalsDetailsFinalModel.assignmentUpdateROList[j].approvalStatus = "Approved"
                        } else {
                            approvalsDetailsFinalModel.assignmentUpdateROList[j].approvalStatus = "Pending"
                        }
                    }
                    "reject" -> {
                        val rejectedOn = Date()
                        val displayTimeValue: Boolean
                        displayTimeValue = if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                            val pref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                            pref.getBoolean("displayTime", false)
                        } else {
                            applicationSettingService.displayTime()
                        }
                        val df: DateFormat = if (displayTimeValue) {
                            SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
                        } else {
                            SimpleDateFormat(CommonUtilities.getDateFormatString())
                        }
                        approvalsDetailsFinalModel.assignmentUpdateROList[j].rejectedBy = userId
                        approvalsDetailsFinalModel.assignmentUpdateROList[j].rejectedDate = df.format(rejectedOn)
                        approvalsDetailsFinalModel.assignmentUpdateROList[j].approvalStatus = "Rejected"
                        if (approvalsDetailsFinalModel.assignmentUpdateROList[j].requestUserId != "") {
                            requestUserId = approvalsDetailsFinalModel.assignmentUpdateROList[j].requestUserId!!
                        }
                    }
                }
                if (type != "override" || userName == "autoApproved") {
                    approvalsDetailsFinalModel.assignmentUpdateROList[j].modifiedFields.clear()
                    approvalsDetailsFinalModel.assignmentUpdateROList[j].modifiedFields.add("approvalStatus")
                }
                approvalsDetailsFinalModel.assignmentUpdateROList[j].approvalUserId = userId
                approvalsDetailsFinalModel.assignmentUpdateROList[j].approvalUserName = userName
            }
        }
        // User-defined value items follow the step rules, except that accept on a model with
        // isCreateAssignment sets Pending rather than Approved.
        if (approvalsDetailsFinalModel.userDefinedValueUpdateROList != null && approvalsDetailsFinalModel.userDefinedValueUpdateROList.size > 0) {
            for (j in 0 until approvalsDetailsFinalModel.userDefinedValueUpdateROList.size) {

                when (type) {
                    "held" -> {
                        if (type == "held" && approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].approvalStatus == "Pending") {
                            approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].approvalStatus = "Held"
                        }
                    }
                    "remove hold" -> {
                        if (type == "remove hold" && approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].approvalStatus == "Held") {
                            approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].approvalStatus = "Pending"
                        }
                    }

                    "accept" -> {
                        if (type == "accept" && approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].approvalStatus != "Rejected") {
                            if (approvalsDetailsFinalModel.isCreateAssignment) {
                                approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].approvalStatus = "Pending"
                            } else {
                                approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].approvalStatus = "Approved"
                            }
                        }
                    }
                    "override" -> {
                        if (type == "override") {
                            if (userName == "autoApproved") {
                                approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].approvalStatus = "Approved"
                            } else {
                                approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].approvalStatus = "Pending"
                            }
                        }
                    }
                    "reject" -> {
                        if (type == "reject") {
                            val rejectedOn = Date()
                            val displayTimeValue: Boolean
                            displayTimeValue = if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                                val pref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                                pref.getBoolean("displayTime", false)
                            } else {
                                applicationSettingService.displayTime()
                            }
                            val df: DateFormat = if (displayTimeValue) {
                                SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
                            } else {
                                SimpleDateFormat(CommonUtilities.getDateFormatString())
                            }
                            approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].rejectedBy = userId
                            approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].rejectedDate = df.format(rejectedOn)
                            approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].approvalStatus = "Rejected"
                            if (approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].requestUserId != "") {
                                requestUserId = approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].requestUserId!!
                            }
                        }
                    }
                }
                if (type != "override" || userName == "autoApproved") {
                    approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].modifiedFields.clear()
                    approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].modifiedFields.add("approvalStatus")
                }
                approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].approvalUserId = userId
                approvalsDetailsFinalModel.userDefinedValueUpdateROList[j].approvalUserName = userName
            }
        }
        // Assignment-create items: held and remove hold set the status without looking at its
        // current value. accept gives Pending for a create-assignment model and Approved
        // otherwise. There is no override case, so an override leaves the status as it was.
        if (approvalsDetailsFinalModel.assignmentCreateROList != null && approvalsDetailsFinalModel.assignmentCreateROList.size > 0) {
            for (j in 0 until approvalsDetailsFinalModel.assignmentCreateROList.size) {

                when (type) {
                    "held" -> {
                        approvalsDetailsFinalModel.assignmentCreateROList[j].approvalStatus = "Held"
                    }
                    "remove hold" -> {
                        approvalsDetailsFinalModel.assignmentCreateROList[j].approvalStatus = "Pending"
                    }
                    "accept" -> {
                        if (approvalsDetailsFinalModel.isCreateAssignment) {
                            approvalsDetailsFinalModel.assignmentCreateROList[j].approvalStatus = "Pending"
                        } else {
                            approvalsDetailsFinalModel.assignmentCreateROList[j].approvalStatus = "Approved"
                        }
                    }

                    "reject" -> {
                        val rejectedOn = Date()
                        val displayTimeValue: Boolean
                        displayTimeValue = if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                            val pref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                            pref.getBoolean("displayTime", false)
                        } else {
                            applicationSettingService.displayTime()
                        }
                        val df: DateFormat = if (displayTimeValue) {
                            SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
                        } else {
                            SimpleDateFormat(CommonUtilities.getDateFormatString())
                        }
                        approvalsDetailsFinalModel.assignmentCreateROList[j].rejectedBy = userId
                        approvalsDetailsFinalModel.assignmentCreateROList[j].rejectedDate = df.format(rejectedOn)
                        approvalsDetailsFinalModel.assignmentCreateROList[j].approvalStatus = "Rejected"
                    }
                }
                // Unlike the other lists, modifiedFields here is always reset, even for override.
                approvalsDetailsFinalModel.assignmentCreateROList[j].modifiedFields.clear()
                approvalsDetailsFinalModel.assignmentCreateROList[j].modifiedFields.add("approvalStatus")
                // Accepted create-assignment models also mark the item as read:
                // "assginmentIsRead", spelled exactly as here, joins modifiedFields and
                // assignmentIsRead becomes the string "true".
                if (approvalsDetailsFinalModel.isCreateAssignment && type == "accept") {
                    approvalsDetailsFinalModel.assignmentCreateROList[j].modifiedFields.add("assginmentIsRead")
                    approvalsDetailsFinalModel.assignmentCreateROList[j].assignmentIsRead = "true"
                }
                approvalsDetailsFinalModel.assignmentCreateROList[j].approvalUserId = userId
                approvalsDetailsFinalModel.assignmentCreateROList[j].approvalUserName = userName
            }
        }

        // Activity items follow the step rules.
        if (approvalsDetailsFinalModel.activityUpdateROList != null && approvalsDetailsFinalModel.activityUpdateROList.size > 0) {
            for (j in 0 until approvalsDetailsFinalModel.activityUpdateROList.size) {

                when (type) {
                    "held" -> {
                        if (type == "held" && approvalsDetailsFinalModel.activityUpdateROList[j].approvalStatus == "Pending") {
                            approvalsDetailsFinalModel.activityUpdateROList[j].approvalStatus = "Held"
                        }
                    }
                    "remove hold" -> {
                        if (type == "remove hold" && approvalsDetailsFinalModel.activityUpdateROList[j].approvalStatus == "Held") {
                            approvalsDetailsFinalModel.activityUpdateROList[j].approvalStatus = "Pending"
                        }
                    }

                    "accept" -> {
                        if (type == "accept" && approvalsDetailsFinalModel.activityUpdateROList[j].approvalStatus != "Rejected") {
                            approvalsDetailsFinalModel.activityUpdateROList[j].approvalStatus = "Approved"
                        }
                    }
                    "override" -> {
                        if (type == "override") {
                            if (userName == "autoApproved") {
                                approvalsDetailsFinalModel.activityUpdateROList[j].approvalStatus = "Approved"
                            } else {
                                approvalsDetailsFinalModel.activityUpdateROList[j].approvalStatus = "Pending"
                            }
                        }
                    }
                    "reject" -> {
                        if (type == "reject") {
                            val rejectedOn = Date()
                            val displayTimeValue: Boolean
                            displayTimeValue = if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                                val pref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                                pref.getBoolean("displayTime", false)
                            } else {
                                applicationSettingService.displayTime()
                            }
                            val df: DateFormat = if (displayTimeValue) {
                                SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
                            } else {
                                SimpleDateFormat(CommonUtilities.getDateFormatString())
                            }
                            approvalsDetailsFinalModel.activityUpdateROList[j].rejectedBy = userId
                            approvalsDetailsFinalModel.activityUpdateROList[j].rejectedDate = df.format(rejectedOn)
                            approvalsDetailsFinalModel.activityUpdateROList[j].approvalStatus = "Rejected"
                            if (approvalsDetailsFinalModel.activityUpdateROList[j].requestUserId != "") {
                                requestUserId = approvalsDetailsFinalModel.activityUpdateROList[j].requestUserId!!
                            }
                        }
                    }
                }
                if (type != "override" || userName == "autoApproved") {
                    approvalsDetailsFinalModel.activityUpdateROList[j].modifiedFields.clear()
                    approvalsDetailsFinalModel.activityUpdateROList[j].modifiedFields.add("approvalStatus")
                }
                approvalsDetailsFinalModel.activityUpdateROList[j].approvalUserId = userId
                approvalsDetailsFinalModel.activityUpdateROList[j].approvalUserName = userName
            }
        }
        // Step user-defined value items follow the step rules.
        if (approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList != null && approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList.size > 0) {
            for (j in 0 until approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList.size) {

                when (type) {
                    "held" -> {
                        if (type == "held" && approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[j].approvalStatus == "Pending") {
                            approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[j].approvalStatus = "Held"
                        }
                    }
                    "remove hold" -> {
                        if (type == "remove hold" && approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[j].approvalStatus == "Held") {
                            approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[j].approvalStatus = "Pending"
                        }
                    }
                    "accept" -> {
                        if (type == "accept" && approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[j].approvalStatus != "Rejected") {
                            approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[j].approvalStatus = "Approved"
                        }
                    }

                    "override" -> {
                        if (type == "override") {
                            if (userName == "autoApproved") {
                                approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[j].approvalStatus = "Approved"
                            } else {
                                approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[j].approvalStatus = "Pending"
                            }
                        }
                    }
                    "reject" -> {
                        if (type == "reject") {
                            val rejectedOn = Date()

                            val displayTimeValue: Boolean
                            displayTimeValue = if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                                val pref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                                pref.getBoolean("displayTime", false)
                            } else {
                                applicationSettingService.displayTime()
                            }
                            val df: DateFormat = if (displayTimeValue) {
                                SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
                            } else {
                                SimpleDateFormat(CommonUtilities.getDateFormatString())
                            }
                            approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[j].rejectedBy = userId
                            approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[j].rejectedDate = df.format(rejectedOn)
                            approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[j].approvalStatus = "Rejected"
                            if (approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[j].requestUserId != "") {
                                requestUserId = approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[j].requestUserId!!
                            }
                        }
                    }
                }
                if (type != "override" || userName == "autoApproved") {
                    approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[j].modifiedFields.clear()
                    approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[j].modifiedFields.add("approvalStatus")
                }
                approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[j].approvalUserId = userId
                approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[j].approvalUserName = userName
            }
        }
        var mainObj = JSONObject()

        // A one-entry map from the model's projectObjectId to its reviewType. Both are read with
        // !!, so a model missing either one throws here, after its items have already been edited.
        val projectReviewMap = HashMap<String, String>()
        projectReviewMap[approvalsDetailsFinalModel.projectObjectId!!] = approvalsDetailsFinalModel.reviewType!!

        mainObj.put("actionPerformedAs", userName)
        mainObj.put("actionPerformedUserId", userId)
        mainObj.put("ProjectReviewTypeMap", JSONObject(gson.toJson(projectReviewMap)))
        mainObj.put("reviewType", approvalsDetailsFinalModel.reviewType)
        // Only reject adds a comment. It is built the same way as in prepareAllSaveData, but for
        // the single model.
        if (type == "reject") {
            var activityCommentRolist = ArrayList<ActivityCommentRO>()
            var rejectedComment = ArrayList<RejectedFields>()
            var rejectedStepCommentsArrayList = ArrayList<RejectedStepFields>()
            var resourceNameList = ArrayList<String>()
            if (approvalsDetailsFinalModel.updateListItems.size > 0) {
                for (k in 0 until approvalsDetailsFinalModel.updateListItems.size) {
                    rejectedComment.addAll(approvalsDetailsFinalModel.updateListItems[k].rejectedComment)
                    rejectedStepCommentsArrayList.addAll(approvalsDetailsFinalModel.updateListItems[k].rejectedStepComments)
                }
            }
            // This list holds one entry, the model's resourceName. The same list goes into the
            // rejection comments JSON and into ActivityCommentRO.
            resourceNameList.add(approvalsDetailsFinalModel.resourceName!!)
            val approvalsRejectionCommentsObj = ApprovalsRejectionComments(rejectedComment, rejectedStepCommentsArrayList, resourceNameList)
            // The fourth argument is the fixed text "-457" and the last is "1", because there is
            // always exactly one comment here. requestUserId is the value gathered from the
            // rejected items above, or empty if none had one.
            activityCommentRolist.add(ActivityCommentRO(approvalsDetailsFinalModel.activityObjectId!!, approvalsDetailsFinalModel.assignmentId, resourceNameList, "-457", comment, true, gson.toJson(approvalsRejectionCommentsObj).toString(), requestUserId,
                    userId, "1"))
            val commentsObject = JSONObject()
            commentsObject.put("activityCommentRO", JSONArray(gson.toJson(activityCommentRolist)))
            mainObj.put("added", commentsObject)

        }
        // As in the bulk builder, only non-empty lists get a key under modified, so a list cleared
        // by pruning is left out entirely.
        val stepModifiedObject = JSONObject()
        if (approvalsDetailsFinalModel.stepUpdateROList.size > 0) {
            stepModifiedObject.put("stepUpdateRO", JSONArray(gson.toJson(approvalsDetailsFinalModel.stepUpdateROList)))

        }
        if (approvalsDetailsFinalModel.activityCodeUpdateROList.size > 0) {
            stepModifiedObject.put("activityCodeUpdateRO", JSONArray(gson.toJson(approvalsDetailsFinalModel.activityCodeUpdateROList)))

        }
        if (approvalsDetailsFinalModel.assignmentUpdateROList.size > 0) {
            stepModifiedObject.put("assignmentUpdateRO", JSONArray(gson.toJson(approvalsDetailsFinalModel.assignmentUpdateROList)))

        }
        if (approvalsDetailsFinalModel.userDefinedValueUpdateROList.size > 0) {
            stepModifiedObject.put("userDefinedValueUpdateRO", JSONArray(gson.toJson(approvalsDetailsFinalModel.userDefinedValueUpdateROList)))

        }
        if (approvalsDetailsFinalModel.assignmentCreateROList.size > 0) {
            stepModifiedObject.put("assignmentCreateRO", JSONArray(gson.toJson(approvalsDetailsFinalModel.assignmentCreateROList)))

        }
        if (approvalsDetailsFinalModel.activityUpdateROList.size > 0) {
            stepModifiedObject.put("activityUpdateRO", JSONArray(gson.toJson(approvalsDetailsFinalModel.activityUpdateROList)))

        }
        if (approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList.size > 0) {
            stepModifiedObject.put("stepUDFUpdateRO", JSONArray(gson.toJson(approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList)))
        }
        mainObj.put("modified", stepModifiedObject)
        mainObj.toString()
        return mainObj
    }

    /**
     * Builds a GET on APPROVALS_APPROVING_AS with no parameters.
     */
    private fun getApprovingAsRequest(): RestRequest {
        val settingService: BaseApplicationSettingService = applicationSettingService
        return RestRequest.newInstance(
            this, null, RestRequest.REST_REQUEST_TYPE.GET,
            RestRelativeURL.APPROVALS_APPROVING_AS.relativeURL, settingService.username, settingService.password
        )
    }

    /**
     * Returns the reply to the approving-as request built above.
     */
    fun callApprovingAsApi(): RestResponse {
        return NetworkCall.instance!!.getResponse(getApprovingAsRequest())
    }

    /**
     * Stores the action-required filter with a PUT. loadActionRequiredFilterApi reads it back from
     * the same relative URL with a GET.
     */
    fun saveActionRequiredFilterApi(jsonObject: JSONObject): RestResponse {
        return NetworkCall.instance!!.getResponse(saveActionRequiredFilter(jsonObject))
    }

    private fun saveActionRequiredFilter(restParams: JSONObject): RestRequest {
        val settingService: BaseApplicationSettingService = applicationSettingService
        return RestRequest.newInstance(
            this, null, RestRequest.REST_REQUEST_TYPE.PUT,
            RestRelativeURL.ACTION_REQUIRED_FILTER.relativeURL, restParams.toString(), settingService.username, settingService.password
        )
    }

    /**
     * Reads the saved action-required filter.
     */
    fun loadActionRequiredFilterApi(): RestResponse {
        return NetworkCall.instance!!.getResponse(loadActionRequiredFilter())
    }

    private fun loadActionRequiredFilter(): RestRequest {
        val settingService: BaseApplicationSettingService = applicationSettingService
        return RestRequest.newInstance(
            this, null, RestRequest.REST_REQUEST_TYPE.GET,
            RestRelativeURL.ACTION_REQUIRED_FILTER.relativeURL, settingService.username, settingService.password
        )
    }

    /**
     * Uses the same method and URL as approvalsSaveApi, a POST to TIMESHEET_APPROVALS_SAVE; only
     * the JSONObject passed in differs.
     */
    fun saveNotesApi(jsonObject: JSONObject): RestResponse {
        return NetworkCall.instance!!.getResponse(saveNotes(jsonObject))
    }

    private fun saveNotes(restParams: JSONObject): RestRequest {
        val settingService: BaseApplicationSettingService = applicationSettingService
        return RestRequest.newInstance(
            this, null, RestRequest.REST_REQUEST_TYPE.POST,
            RestRelativeURL.TIMESHEET_APPROVALS_SAVE.relativeURL, restParams.toString(), settingService.username, settingService.password
        )
    }

    /**
     * PUTs a status-update save body to APPROVALS_STATUS_UPDATES_SAVE. The JSONObject returned by
     * prepareSaveData or prepareAllSaveData has the matching type, and its toString() text becomes
     * the request body.
     */
    fun callApprovalsSaveApi(jsonObject: JSONObject): RestResponse {
        return NetworkCall.instance!!.getResponse(getApprovalsSaveRequest(jsonObject))
    }

    private fun getApprovalsSaveRequest(restParams: JSONObject): RestRequest {
        val settingService: BaseApplicationSettingService = applicationSettingService
        return RestRequest.newInstance(
            this, null, RestRequest.REST_REQUEST_TYPE.PUT,
            RestRelativeURL.APPROVALS_STATUS_UPDATES_SAVE.relativeURL, restParams.toString(), settingService.username, settingService.password
        )
    }

    /**
     * codeValue is sent as shortName and codeDescription as activityCodeName.
     */
    fun callApprovalsCodesSaveApi(codeTypeId: String, codeValue: String, codeDescription: String): RestResponse {
        return NetworkCall.instance!!.getResponse(getApprovalsCodesSaveRequest(codeTypeId, codeValue, codeDescription))
    }

    /**
     * The body has the shape {"activityCode": [{"activityCodeTypeId": ..., "shortName": ...,
     * "activityCodeName": ...}]}, an array holding exactly one entry.
     */
    private fun getApprovalsCodesSaveRequest(activityCodeTypeId: String, shortName: String, activityCodeName: String): RestRequest {
        val activityCodeEntries = JSONArray()
        val activityCodeObject = JSONObject()
        val activityCodeEntry = JSONObject()
        activityCodeEntry.put("activityCodeTypeId", activityCodeTypeId)
        activityCodeEntry.put("shortName", shortName)
        activityCodeEntry.put("activityCodeName", activityCodeName)
        activityCodeEntries.put(activityCodeEntry)
        activityCodeObject.put("activityCode", activityCodeEntries)
        activityCodeObject.toString()
        val settingService: BaseApplicationSettingService = applicationSettingService
        return RestRequest.newInstance(
            this, null, RestRequest.REST_REQUEST_TYPE.PUT,
            RestRelativeURL.APPROVALS_ADD_CODE_SAVE.relativeURL, activityCodeObject.toString(), settingService.username, settingService.password
        )
    }

    /**
     * POSTs a JSONArray of mail objects, as prepareEmailData and prepareEmailAllData build them,
     * to APPROVALS_EMAIL.
     */
    fun callApprovalsEmailApi(jsonArray: JSONArray): RestResponse {
        return NetworkCall.instance!!.getResponse(getApprovalsEmailRequest(jsonArray))
    }

    private fun getApprovalsEmailRequest(restParams: JSONArray): RestRequest {
        val settingService: BaseApplicationSettingService = applicationSettingService
        return RestRequest.newInstance(
            this, null, RestRequest.REST_REQUEST_TYPE.POST,
            RestRelativeURL.APPROVALS_EMAIL.relativeURL, restParams.toString(), settingService.username, settingService.password
        )
    }

    /**
     * Sends one request for each URL of the split list. With more than one, the items of the
     * successful replies are joined into one array; if none succeeded, the last reply is returned.
     */
    fun callRelatedItemsApi(activityIdList: ArrayList<String>): RestResponse {
        // map keeps the replies in the same order as the URLs, with one getResponse call per URL.
        val responses = getRelatedItemsRequest(activityIdList).map { NetworkCall.instance!!.getResponse(it) }
        // A reply counts only when its status is SUCCESS and its body is not empty. When at least
        // one reply succeeded, failed or empty replies are dropped.
        val succeeded = responses.filter { it.status == RestResponse.REQUEST_STATUS.SUCCESS && it.body.isNotEmpty() }
        // With a single URL, the reply is returned unchanged even if it failed.
        if (responses.size == 1 || succeeded.isEmpty()) return responses.last()
        val items = JSONArray()
        for (response in succeeded) {
            // A body that does not parse as a JSON array adds nothing, instead of failing the
            // merge.
            val array = runCatching { JSONArray(response.body.toString()) }.getOrDefault(JSONArray())
            // Example: three replies with bodies [a, b], a failure and [c] give the merged array
            // [a, b, c], with items kept in URL order.
            for (i in 0 until array.length()) items.put(array.get(i))
        }
        // The merged reply is built with status SUCCESS and the joined array text as its body.
        return RestResponse.newInstance(RestResponse.REQUEST_STATUS.SUCCESS, 1, StringBuilder(items.toString()))
    }

    private fun getRelatedItemsRequest(activityList: ArrayList<String>): List<RestRequest> {
        // Reads the settings service once. This local shadows the property, so the base URL check
        // and the credentials of every request come from the same object.
        val applicationSettingService = applicationSettingService

        val requests = ArrayList<RestRequest>()
        // getRelatedItemsURLList always adds at least one URL, so the list holds at least one
        // request. Each pass adds a request built from one URL of the list.
        for (item in getRelatedItemsURLList(applicationSettingService, RestRelativeURL.DEMO_TASK.relativeURL + "/" + activityList.joinToString(","), mutableListOf<String>())) {
            requests.add(RestRequest.newInstance(
                this, null, RestRequest.REST_REQUEST_TYPE.GET,
                item, applicationSettingService.username, applicationSettingService.password
            ))
        }
        return requests
    }

    // Splits an over-long related items URL into several relative URLs that each stay within 4096 characters.
    private fun getRelatedItemsURLList(applicationSettingService: BaseApplicationSettingService, url: String, urls: MutableList<String>): MutableList<String> {
        // The check counts the full URL, base included, against 4096 characters, but the split
        // below cuts at the first comma, so each pass moves out exactly one id. singleIdUrl becomes the
        // relative path up to that comma, and remainingUrl rebuilds the DEMO_TASK path with all the ids
        // after it. Example: suppose the base URL, the DEMO_TASK path and its "/" together take 42
        // characters, and 1000 ids of 5 characters are joined by commas. The full URL is then 42 +
        // 5999 = 6041 characters. Each call moves one id into its own URL and recurses on the
        // rest. This stops at 675 ids left, because 42 + 675 × 6 − 1 = 4091 fits and 676 ids would
        // give 4097. The list then holds 325 single-id URLs followed by one URL with 675 ids.
        if ((applicationSettingService.url + url).length > 4096) {
            // Only the first 4095 characters are searched, so the first comma must fall inside
            // them. If none does, indexOf returns -1 and the substring on the next line throws.
            val fullUrlStart = (applicationSettingService.url + url).substring(0, 4095)
            val commaIndex = fullUrlStart.indexOf(",")
            // Cutting off the base URL keeps every entry stored in urls a relative path, like the
            // one passed in.
            val singleIdUrl = (applicationSettingService.url + url).substring(applicationSettingService.url.length, commaIndex)
            urls.add(singleIdUrl)
            val remainingUrl = RestRelativeURL.DEMO_TASK.relativeURL + "/" + (applicationSettingService.url + url).substring(commaIndex + 1)
            // The shortened URL is tested again. The recursive call adds to the same urls list, so
            // its return value is not needed here.
            if ((applicationSettingService.url + remainingUrl).length > 4096) {
                getRelatedItemsURLList(applicationSettingService, remainingUrl,urls)
            } else {
                urls.add(remainingUrl)
            }
        } else {
            // A URL already within the limit is stored unchanged; on the first call it becomes the
            // only entry.
            urls.add(url)
        }
        return urls
    }

    /**
     * GET on USER_SETTINGS, the same relative URL the save request PUTs to.
     */
    fun callSettingApi(): RestResponse {
        return NetworkCall.instance!!.getResponse(getSettingsRequest())
    }

    private fun getSettingsRequest(): RestRequest {
        val settingService: BaseApplicationSettingService = applicationSettingService
        return RestRequest.newInstance(
            this, null, RestRequest.REST_REQUEST_TYPE.GET,
            RestRelativeURL.USER_SETTINGS.relativeURL, settingService.username, settingService.password
        )
    }

    /**
     * modifiedItemsList names the settings that changed and is sent alongside the full settings
     * object.
     */
    fun callSettingsSaveApi(settingsModel: SettingsModel, modifiedItemsList: ArrayList<String>): RestResponse {
        return NetworkCall.instance!!.getResponse(getSettingsSaveRequest(settingsModel, modifiedItemsList))
    }

    private fun getSettingsSaveRequest(settingsModel: SettingsModel, modifiedList: ArrayList<String>): RestRequest {
        // JSONArray built from a collection turns each name into a string element.
        val jsonarrays = JSONArray(modifiedList)
        val gson = Gson()
        // The whole SettingsModel is serialized with default Gson, so null properties are left
        // out. It is then parsed into a JSONObject so the extra key can be added, and put replaces
        // any modifiedFields key the Gson output already had.
        val parent: String = gson.toJson(settingsModel)
        val settingsObject = JSONObject(parent)
        settingsObject.put("modifiedFields", jsonarrays)
        val applicationSettingService: BaseApplicationSettingService = applicationSettingService
        return RestRequest.newInstance(
            this, null, RestRequest.REST_REQUEST_TYPE.PUT,
            RestRelativeURL.USER_SETTINGS.relativeURL, settingsObject.toString(), applicationSettingService.username, applicationSettingService.password
        )
    }

    /**
     * Loads the project manager delegate data with a GET on ASSIGN_PROJECT_MANAGER.
     */
    fun callAssignProjectManagerDelegateApi(): RestResponse {
        return NetworkCall.instance!!.getResponse(assignProjectDelegateRequest)
    }

    private val assignProjectDelegateRequest: RestRequest
        get() {
            val settingService: BaseApplicationSettingService = applicationSettingService
            return RestRequest.newInstance(
                this, null, RestRequest.REST_REQUEST_TYPE.GET,
                RestRelativeURL.ASSIGN_PROJECT_MANAGER.relativeURL, settingService.username, settingService.password
            )
        }

    /**
     * In live mode, changeReason is appended after a "/" to ASSIGN_PROJECT_MANAGER_USERS. Demo
     * mode uses the fixed demo URL and ignores changeReason.
     */
    fun callAssignProjectManagerDelegateUsersApi(changeReason: String?, isDemoMode: Boolean): RestResponse {
        return NetworkCall.instance!!.getResponse(getAssignProjectDelegateUsersRequest(changeReason, isDemoMode))
    }

    private fun getAssignProjectDelegateUsersRequest(changeReason: String?, isDemoMode: Boolean): RestRequest {
        val settingService: BaseApplicationSettingService = applicationSettingService
        return if (!isDemoMode) {
            RestRequest.newInstance(
                this, null, RestRequest.REST_REQUEST_TYPE.GET,
                RestRelativeURL.ASSIGN_PROJECT_MANAGER_USERS.relativeURL + "/" + changeReason, settingService.username, settingService.password
            )
        } else {
            RestRequest.newInstance(
                this, null, RestRequest.REST_REQUEST_TYPE.GET,
                RestRelativeURL.ASSIGN_PROJECT_MANAGER_DEMO_USERS.relativeURL, settingService.username, settingService.password
            )
        }
    }

    /**
     * POSTs the delegate assignments, as JSONArray text, to ASSIGN_PROJECT_MANAGER_SAVE.
     */
    fun callAssignProjectManagerDelegateSaveApi(jsonArray: JSONArray): RestResponse {
        return NetworkCall.instance!!.getResponse(getAssignProjectManagerDelegateSaveRequest(jsonArray))
    }

    private fun getAssignProjectManagerDelegateSaveRequest(restParams: JSONArray): RestRequest {
        val settingService: BaseApplicationSettingService = applicationSettingService
        return RestRequest.newInstance(
            this, null, RestRequest.REST_REQUEST_TYPE.POST,
            RestRelativeURL.ASSIGN_PROJECT_MANAGER_SAVE.relativeURL, restParams.toString(), settingService.username, settingService.password
        )
    }

    /**
     * Resource manager counterpart of the project manager delegate GET.
     */
    fun callAssignResourceManagerDelegateApi(): RestResponse {
        return NetworkCall.instance!!.getResponse(assignResourceManagerDelegateRequest)
    }

    private val assignResourceManagerDelegateRequest: RestRequest
        get() {
            val settingService: BaseApplicationSettingService = applicationSettingService
            return RestRequest.newInstance(
                this, null, RestRequest.REST_REQUEST_TYPE.GET,
                RestRelativeURL.ASSIGN_RESOURCE_MANAGER.relativeURL, settingService.username, settingService.password
            )
        }

    /**
     * POSTs the resource manager delegate array to ASSIGN_RESOURCE_MANAGER_SAVE.
     */
    fun callAssignResourceManagerDelegateSaveApi(jsonArray: JSONArray): RestResponse {
        return NetworkCall.instance!!.getResponse(getAssignResourceManagerDelegateSaveRequest(jsonArray))
    }

    private fun getAssignResourceManagerDelegateSaveRequest(restParams: JSONArray): RestRequest {
        val settingService: BaseApplicationSettingService = applicationSettingService
        return RestRequest.newInstance(
            this, null, RestRequest.REST_REQUEST_TYPE.POST,
            RestRelativeURL.ASSIGN_RESOURCE_MANAGER_SAVE.relativeURL, restParams.toString(), settingService.username, settingService.password
        )
    }

    /**
     * Looked up from the application factory on every read and cast to
     * BaseApplicationSettingService; the cast throws ClassCastException if the factory holds
     * another type. Because each builder reads it when it runs, changed credentials apply to the
     * next request built.
     */
    protected val applicationSettingService: BaseApplicationSettingService
        get() = TeamMemberApplication.getAppFactory().applicationSettingsService as BaseApplicationSettingService

    companion object {

        /**
         * Public and mutable, so other code can replace or reset the shared instance. getInstance
         * creates a new one only when this is null.
         */
        var webServiceRestRequestInstance: WebServiceRestRequest? = null

        /**
         * Lazy creation with a double check. The lock on the class is taken only while no instance
         * exists, and the second null test inside it stops two threads that both saw null from
         * each creating an instance.
         */
        fun getInstance(): WebServiceRestRequest? {
                if (null == webServiceRestRequestInstance) {
                    synchronized(WebServiceRestRequest::class.java) {
                        if (null == webServiceRestRequestInstance) {
                            webServiceRestRequestInstance = WebServiceRestRequest()
                        }
                    }
                }
                return webServiceRestRequestInstance
            }
    }
}
