/*
 * Turns a JSON array of activities, each with its related predecessor tasks, into
 * NotStartedPendingApprovalModel objects. create walks the top-level array and reads each
 * element's name and activityObjectId. It passes every entry of "relatedPredecessorTasks" to
 * relatedPredecessorTasksData. That method reads activity, WBS and date strings, three string
 * arrays, an "assignedTeamMembers" array and an optional "owner" object. Team members are read by
 * assignedTeamMembersModelData and the owner by ownerModelData. Every value is first stored in the
 * parser's properties and then passed to a model constructor, so those properties change on each
 * call and reflect only the last item parsed.
 */
package com.oracle.pgbu.teammember.JsonParser

import com.oracle.pgbu.teammember.model.AssignedTeamMembersModel
import com.oracle.pgbu.teammember.model.NotStartedPendingApprovalModel
import com.oracle.pgbu.teammember.model.OwnerModel
import com.oracle.pgbu.teammember.model.RelatedPredecessorTasksModel

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class OutOfSequenceActivityJsonParser{
    private  val TAG = "OutOfSequenceActivityJsonParser"

    private var projectName:String? = null
    private var activityId:String? = null
    private var activityObjectId:String? = null
    private var activityName:String? = null
    private var startDate:String? = null
    private var finishDate:String? = null
    private var relationshipType:String? = null
    private var activityStatus:String? = null
    private var primaryResourceId:String? = null
    private var primaryResourceName:String? = null
    private var primaryResourceObjectId:String? = null
    private var wbsName:String? = null
    private var wbsId:String? = null
    /**
     * Each of the three path lists is replaced by a fresh list for every task parsed by
     * relatedPredecessorTasksData.
     */
    private var wbsNamePath: ArrayList<String> = ArrayList()
    private var activityType:String? = null
    private var targetStartDate:String? = null
    private var targetFinishDate:String? = null
    private var assignedTeamMembers:ArrayList<AssignedTeamMembersModel> = ArrayList()
    private var wbsSeqNumbers: ArrayList<String> = ArrayList()
    private var wbsObjIdPath: ArrayList<String> = ArrayList()
    private var wbsCodeSeparator:String? = null
    private var wbsObjectId:String? = null

    private var resourceObjectId: String? = null

    private var username: String? = null
    private var name: String? = null
    private var userName: String? = null
    private var primaryKey: String? = null
    /**
     * These four flags are shared by team-member and owner parsing, and each call overwrites them.
     */
    private var timeDisplayed: Boolean = false
    private var dirty: Boolean = false
    private var new: Boolean = false
    private var markedForDeletion: Boolean = false




    /**
     * Throws JSONException for a null or empty object. Each absent string key becomes "" and each
     * absent flag becomes false, and the model's final argument is always false.
     */
    @Throws(JSONException::class)
    fun assignedTeamMembersModelData(data: JSONObject?): AssignedTeamMembersModel {
        if (data == null || data.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        }

        username = if (data.has("username")) data!!.getString("username") else ""
        name = if (data.has("name")) data!!.getString("name") else ""
        resourceObjectId = if (data.has("resourceObjectId")) data!!.getString("resourceObjectId") else ""
        primaryKey = if (data.has("primaryKey")) data!!.getString("primaryKey") else ""
        timeDisplayed = if (data.has("timeDisplayed")) data!!.getBoolean("timeDisplayed") else false
        dirty = if (data.has("dirty")) data!!.getBoolean("dirty") else false
        new = if (data.has("new")) data!!.getBoolean("new") else false
        markedForDeletion = if (data.has("markedForDeletion")) data!!.getBoolean("markedForDeletion") else false

        return AssignedTeamMembersModel(username, name, resourceObjectId, primaryKey,
            timeDisplayed, dirty, new, markedForDeletion,false)
    }

    /**
     * Returns an empty list for null or empty text, and one model per array element otherwise.
     * Text that is not a JSON array makes the constructor throw JSONException, as does any element
     * whose task parsing throws.
     */
    fun create(respones: StringBuilder?): ArrayList<NotStartedPendingApprovalModel?> {
        var notStartedReportList = ArrayList<NotStartedPendingApprovalModel?>()
        if (respones != null && respones.length != 0) {
            // These locals shadow the properties of the same name. Because they sit outside the
            // loop and change only when the key is present, an element missing "name" or
            // "activityObjectId" keeps the previous element's value, or "" for the first element.
            var name = ""
            var activityObjectId = ""
            var jsonArray = JSONArray(respones.toString())
            val len = jsonArray.length()
            var i = 0
            // Every path through the loop assigns a new list here, so each model gets its own list
            // of predecessor tasks. An absent or empty "relatedPredecessorTasks" gives an empty
            // list.
            var relatedPredecessorTasks:ArrayList<RelatedPredecessorTasksModel?>? = null
            while (i < len) {
                val jObject = jsonArray.getJSONObject(i)
                if (jObject.has("name"))name = jObject.getString("name")
                if (jObject.has("activityObjectId"))activityObjectId = jObject.getString("activityObjectId")
                if (jObject.has("relatedPredecessorTasks")){
                    var relatedTasksJSONArray = jObject.getJSONArray("relatedPredecessorTasks")
                    if(relatedTasksJSONArray.length() >0){
                        relatedPredecessorTasks = ArrayList<RelatedPredecessorTasksModel?>()
                        val len = relatedTasksJSONArray.length()
                        var taskIndex = 0
                        while (taskIndex <len){

                            val relatedTaskJson: JSONObject = relatedTasksJSONArray.getJSONObject(taskIndex)
                            relatedPredecessorTasks.add(relatedPredecessorTasksData(relatedTaskJson))
                            taskIndex++
                        }
                    }else{
                        relatedPredecessorTasks = ArrayList<RelatedPredecessorTasksModel?>()
                    }
                }else{
                    relatedPredecessorTasks = ArrayList<RelatedPredecessorTasksModel?>()
                }
                // The cast only changes the declared element type to non-null; elements come from
                // relatedPredecessorTasksData, which returns a model or throws.
                notStartedReportList.add(NotStartedPendingApprovalModel(name,activityObjectId,relatedPredecessorTasks as ArrayList<RelatedPredecessorTasksModel>?))
                i++
            }
        }
        return notStartedReportList
    }



    /**
     * Fills the same name, primaryKey and flag properties as assignedTeamMembersModelData, but
     * stores the "username" value in userName instead of username.
     */
    @Throws(JSONException::class)
    fun ownerModelData(data: JSONObject?): OwnerModel? {
        if (data == null || data.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        }

        userName = if (data!!.has("username")) data!!.getString("username") else ""
        name = if (data!!.has("name")) data!!.getString("name") else ""
        primaryKey = if (data!!.has("primaryKey")) data!!.getString("primaryKey") else ""
        timeDisplayed = if (data!!.has("timeDisplayed")) data!!.getBoolean("timeDisplayed") else false
        dirty = if (data!!.has("dirty")) data!!.getBoolean("dirty") else false
        new = if (data!!.has("new")) data!!.getBoolean("new") else false
        markedForDeletion = if (data!!.has("markedForDeletion")) data!!.getBoolean("markedForDeletion") else false

        return OwnerModel(userName, name, primaryKey, timeDisplayed, dirty, new, markedForDeletion)
    }

    /**
     * Throws JSONException on a null or empty object. Absent string keys become "", and "owner" is
     * optional.
     */
    fun relatedPredecessorTasksData(data: JSONObject?): RelatedPredecessorTasksModel? {

        if(data == null || data.length() == 0){
            throw JSONException("Null JSON Object retrieved for Task")
        }

        projectName = if (data!!.has("projectName")) data!!.getString("projectName") else ""
        activityId = if (data!!.has("activityId")) data!!.getString("activityId") else ""
        activityObjectId = if (data!!.has("activityObjectId")) data!!.getString("activityObjectId") else ""
        activityName = if (data!!.has("activityName")) data!!.getString("activityName") else ""
        startDate = if (data!!.has("startDate")) data!!.getString("startDate") else ""
        finishDate = if (data!!.has("finishDate")) data!!.getString("finishDate") else ""
        relationshipType = if (data!!.has("relationshipType")) data!!.getString("relationshipType") else ""
        activityStatus = if (data!!.has("activityStatus")) data!!.getString("activityStatus") else ""
        primaryResourceId = if (data!!.has("primaryResourceId")) data!!.getString("primaryResourceId") else ""
        primaryResourceName = if (data!!.has("primaryResourceName")) data!!.getString("primaryResourceName") else ""
        primaryResourceObjectId = if (data!!.has("primaryResourceObjectId")) data!!.getString("primaryResourceObjectId") else ""
        wbsName = if (data!!.has("wbsName")) data!!.getString("wbsName") else ""
        wbsId = if (data!!.has("wbsId")) data!!.getString("wbsId") else ""
        // No has check precedes this read, so "wbsNamePath", "wbsSeqNumbers", "wbsObjIdPath" and
        // "assignedTeamMembers" are required. If any of them is missing, getJSONArray throws
        // JSONException and create fails.
        val jsonArray = data.getJSONArray("wbsNamePath")
        if (jsonArray.length() > 0) {
            var i = 0
            val len = jsonArray.length()
            // A new list sized to the array is assigned before filling, for example three path
            // names give a three-element list.
            wbsNamePath = ArrayList(len)
            while (i < len) {
                if (wbsNamePath == null) wbsNamePath = ArrayList(jsonArray.length())
                wbsNamePath.add(jsonArray.getString(i))
                i++
            }
        } else {
            wbsNamePath = ArrayList()
        }

        // Filled the same way as wbsNamePath: a fresh list for a non-empty array, an empty list
        // otherwise.
        val jsonArraywbsSeq = data.getJSONArray("wbsSeqNumbers")
        if (jsonArraywbsSeq.length() > 0) {
            var i = 0
            val len = jsonArraywbsSeq.length()
            wbsSeqNumbers = ArrayList(len)
            while (i < len) {
                if (wbsSeqNumbers == null) wbsSeqNumbers = ArrayList(jsonArraywbsSeq.length())
                wbsSeqNumbers.add(jsonArraywbsSeq.getString(i))
                i++
            }
        } else {
            wbsSeqNumbers = ArrayList()
        }

        // Filled the same way as the other two path arrays.
        val jsonArraywbsObjId = data.getJSONArray("wbsObjIdPath")
        if (jsonArraywbsObjId.length() > 0) {
            var i = 0
            val len = jsonArraywbsObjId.length()
            wbsObjIdPath = ArrayList(len)
            while (i < len) {
                if (wbsObjIdPath == null) wbsObjIdPath = ArrayList(jsonArraywbsObjId.length())
                wbsObjIdPath.add(jsonArraywbsObjId.getString(i))
                i++
            }
        } else {
            wbsObjIdPath = ArrayList()
        }

        wbsCodeSeparator = if (data!!.has("wbsCodeSeparator")) data!!.getString("wbsCodeSeparator") else ""
        wbsObjectId = if (data!!.has("wbsObjectId")) data!!.getString("wbsObjectId") else ""
        activityType = if (data!!.has("activityType")) data!!.getString("activityType") else ""
        targetStartDate = if (data!!.has("targetStartDate")) data!!.getString("targetStartDate") else ""
        targetFinishDate = if (data!!.has("targetFinishDate")) data!!.getString("targetFinishDate") else ""


        // Each element is parsed by assignedTeamMembersModelData, which also overwrites the shared
        // username, name and flag properties.
        var jsonArrayAssignedTeamMembers = data.getJSONArray("assignedTeamMembers")
        if(jsonArrayAssignedTeamMembers.length() >0){
            // A non-empty array empties and refills the existing list object, while an empty array
            // assigns a new empty list.
            assignedTeamMembers.clear()
            val len = jsonArrayAssignedTeamMembers.length()

            var i =0
            while ( i < len){
                if (assignedTeamMembers == null) assignedTeamMembers = ArrayList(jsonArrayAssignedTeamMembers.length())
                val jObject: JSONObject = jsonArrayAssignedTeamMembers.getJSONObject(i)
                assignedTeamMembers.add(assignedTeamMembersModelData(jObject))
                i++
            }
        }else{
            assignedTeamMembers = ArrayList()
        }

        // The owner is null when the key is absent. When present, it is parsed only after the team
        // members, so the shared name and flag properties end up holding the owner's values.
        val owner = if(data.has("owner")) ownerModelData(data.getJSONObject("owner")) else null

        return RelatedPredecessorTasksModel(
            projectName, activityId, activityObjectId,
            activityName, startDate, finishDate,
            relationshipType, activityStatus, primaryResourceId,
            primaryResourceName,primaryResourceObjectId, wbsName,
            wbsId, wbsNamePath, wbsSeqNumbers,
            wbsObjIdPath, wbsCodeSeparator, wbsObjectId,
            activityType, targetStartDate, targetFinishDate,
            assignedTeamMembers, owner)
    }
}
