/*
 * Converts JSON response text into approval summary models and per-project reviewer models. create
 * reads a "summary" array and maps each element through approvalsSummary. getReviewersList reads a
 * "projReviewers" array and maps each element through reviewersSummary. The per-item methods copy
 * named string fields into the parser's own properties, using an empty string for an absent key,
 * and then build the model. Those properties therefore hold only the last item parsed and are
 * overwritten on every call.
 */
package com.oracle.pgbu.teammember.JsonParser

import com.oracle.pgbu.teammember.model.ApprovalsSummaryListModel
import com.oracle.pgbu.teammember.model.ReviewersModel

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class ApprovalsSummaryListJsonParser{
    private  val TAG = "StatusApprovalsListJsonParser"
    private var projectObjectId: String? = null
    private var projectId: String? = null
    private var projectName: String? = null
    private var resourceObjectId: String? = null
    private var resourceId: String? = null
    private var resourceName: String? = null
    private var csuId: String? = null
    private var activityId: String? = null
    /**
     * Unlike the neighbouring properties this one is non-null, starting as an empty string.
     */
    private var csuStatus: String = ""
    private var reviewType: String? =null
    private var userObjectId: String? =null
    private var resourceActualName: String? =null
    private var userShortName: String? =null
    private var assignmentId: String? =null
    private var rsrcShortName: String? =null

    private var reviewersList :ArrayList<String>? = ArrayList()

    @Throws(JSONException::class)
    fun approvalsSummary(data: JSONObject?): ApprovalsSummaryListModel? {
        // An empty object {} is rejected the same as null, so one empty element in the array makes
        // create throw and stop there.
        if (data == null || data.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        }

        // Presence is tested with has, so an absent key becomes "" and a present key is read with
        // getString.
        projectObjectId = if (data.has("projectObjectId")) data.getString("projectObjectId") else ""
        projectId = if (data.has("projectId")) data.getString("projectId") else ""
        projectName = if (data.has("projectName")) data.getString("projectName") else ""
        resourceObjectId = if (data.has("resourceObjectId")) data.getString("resourceObjectId") else ""
        resourceId = if (data.has("resourceId")) data.getString("resourceId") else ""
        csuId = if (data.has("csuId")) data.getString("csuId") else ""
        activityId = if (data.has("activityId")) data.getString("activityId") else ""
        csuStatus = if (data.has("csuStatus")) data.getString("csuStatus") else ""
        reviewType = if (data.has("reviewType")) data.getString("reviewType") else ""
        userObjectId = if (data.has("userObjectId")) data.getString("userObjectId") else ""
        resourceActualName = if (data.has("resourceActualName")) data.getString("resourceActualName") else ""
        userShortName = if (data.has("userShortName")) data.getString("userShortName") else ""
        assignmentId = if (data.has("assignmentId")) data.getString("assignmentId") else ""
        rsrcShortName = if (data.has("rsrcShortName")) data.getString("rsrcShortName") else ""

        return ApprovalsSummaryListModel(projectObjectId, projectId, projectName, resourceObjectId, resourceId,
            csuId, activityId, csuStatus, reviewType, userObjectId, resourceActualName, userShortName,
            assignmentId, rsrcShortName)
    }

    /**
     * Returns null when respones is null or empty, and an empty list when "summary" is absent or
     * holds no elements. Otherwise it returns one model per element in array order; for example
     * {"summary":[{...},{...}]} yields two models.
     */
    fun create(respones: StringBuilder?): ArrayList<ApprovalsSummaryListModel?>? {
        var tasks: ArrayList<ApprovalsSummaryListModel?>? = null
        if (respones != null && respones.length != 0) {
            // Text that is not a JSON object makes the constructor throw JSONException, which is
            // not caught here.
            val jObject = JSONObject(respones.toString())
            if (jObject.has("summary")) {
                val jsonArray = jObject.getJSONArray("summary")
                if (jsonArray.length() > 0) {
                    var i = 0
                    val len = jsonArray.length()
                    while (i < len) {
                        // The list is created on the first element, sized to the array length.
                        if (tasks == null) tasks = ArrayList(jsonArray.length())
                        val jsonObject: JSONObject = jsonArray.getJSONObject(i)
                        tasks.add(approvalsSummary(jsonObject))
                        i++
                    }
                } else {
                    tasks = ArrayList<ApprovalsSummaryListModel?>()
                }
            } else {
                tasks = ArrayList<ApprovalsSummaryListModel?>()
            }
        }

        return tasks
    }


    /**
     * Unlike create, this always returns a non-null list, and it requires response to be non-null
     * text that parses as a JSON object.
     */
    fun getReviewersList(response: StringBuilder): ArrayList<ReviewersModel?>? {
        var data: ArrayList<ReviewersModel?> = ArrayList()

        val jsonObject = JSONObject(response.toString())
        if(jsonObject.has("projReviewers")){
            val jsonArray = jsonObject.getJSONArray("projReviewers")
            if(jsonArray.length() >0){
                val len = jsonArray.length()
                var i =0
                while(i < len){
                    val jObject = jsonArray.getJSONObject(i)
                    data.add(reviewersSummary(jObject))
                    i++
                }
            } else{
                data = ArrayList<ReviewersModel?>()
            }
        }else{
            data = ArrayList<ReviewersModel?>()
        }
        return data
    }

    fun reviewersSummary(data: JSONObject?): ReviewersModel? {
        // This local shadows the property of the same name; each call builds its own list, so the
        // returned models do not share one.
        var reviewersList = ArrayList<String>()
        if (data == null || data.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        }
        // Shares the projectId property with approvalsSummary, so a call here overwrites the value
        // left by that method.
        projectId = if (data.has("projectId"))data.getString("projectId") else ""
        if (data.has("reviewersList")){
            val jsonArray = data.getJSONArray("reviewersList")
            reviewersList.clear()
            val len = jsonArray.length()
            var i =0
            while ( i < len){
                reviewersList.add(jsonArray.getString(i))
                i++
            }
        }else{
            // With no "reviewersList" key the model receives an empty list rather than null.
            reviewersList = ArrayList()
        }
        return ReviewersModel(projectId,reviewersList)
    }

}
