/*
 * Parses a JSON array of subordinate resources into SubordinateResourceModel objects.
 * timesheetSubordinateResourceListData walks the array and passes each element to
 * subordinateResourceData. That method reads the ids as integers and the names and id strings as
 * text, and it stores them in the parser's properties before building the model.
 */
package com.oracle.pgbu.teammember.JsonParser

import com.oracle.pgbu.teammember.model.SubordinateResourceModel

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TimesheetJsonParser{

    private var userId :Int? = null
    private var resourceName :String? = null
    private var resourceId :Int? = null
    private var rsrcShortName :String? = null
    private var currentUser :Boolean = false
    private var userIdString :String? = null
    private var resourceIdString :String? = null


    @Throws(JSONException::class)
    private fun subordinateResourceData(data: JSONObject?): SubordinateResourceModel? {
        if (data == null || data.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        }
        // Absent integers default to 0, absent strings to "" and currentUser to false. A present
        // value that getInt cannot read as a number throws JSONException.
        userId = if (data!!.has("userId")) data.getInt("userId") else 0
        resourceName = if (data!!.has("resourceName")) data!!.getString("resourceName") else ""
        resourceId = if (data!!.has("resourceId")) data!!.getInt("resourceId") else 0
        rsrcShortName = if (data!!.has("rsrcShortName")) data!!.getString("rsrcShortName") else ""
        currentUser = if (data!!.has("currentUser")) data!!.getBoolean("currentUser") else false
        userIdString = if (data!!.has("userIdString")) data!!.getString("userIdString") else ""
        resourceIdString = if (data!!.has("resourceIdString")) data!!.getString("resourceIdString") else ""
        return SubordinateResourceModel(userId, resourceName, resourceId,
                rsrcShortName, currentUser, userIdString, resourceIdString)
    }

    /**
     * Returns an empty list for empty text or an empty array, and one model per element otherwise.
     * Text that is not a JSON array throws JSONException. For example, [{"userId":5}] gives one
     * model with userId 5, resourceId 0 and empty strings.
     */
    fun timesheetSubordinateResourceListData(response: StringBuilder):ArrayList<SubordinateResourceModel?>?{
        var data:ArrayList<SubordinateResourceModel?>? = null

        if(response.length >0){
            val jsonArray = JSONArray(response.toString())
            if(jsonArray.length() >0){
                val len = jsonArray.length()
                var i =0
                while ( i < len){
                    // The list is created on the first element, sized to the array length.
                    if (data == null) data = ArrayList(jsonArray.length())
                    val jObject: JSONObject = jsonArray.getJSONObject(i)
                    data.add(subordinateResourceData(jObject))
                    i++
                }
            }else{
                data = ArrayList<SubordinateResourceModel?>()
            }
        }else{
            data = ArrayList<SubordinateResourceModel?>()
        }

        return data
    }

}
