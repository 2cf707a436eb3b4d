package com.oracle.pgbu.teammember.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.oracle.pgbu.teammember.JsonParser.TimesheetApprovalsJsonParser
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Each call sets exactly one field: its result field on success, otherwise errorHandler with the
 * full response.
 */
class ApprovalsActionRequiredViewModel : ViewModel() {
    fun getActionRequiredFilterData(restResponse : RestResponse) {
        viewModelScope.launch(Dispatchers.IO) {
            // The response is already in hand, so parsing and assignment both run on Main.
            withContext(Dispatchers.Main){
                // Success needs a non-null body and a SUCCESS status; failing either sends the
                // response to errorHandler.
                if(restResponse.getBody() != null && restResponse.getStatus() == RestResponse.REQUEST_STATUS.SUCCESS){
                    filterData.value = TimesheetApprovalsJsonParser().actionRequiredFilterListData(restResponse.getBody())
                } else {
                    errorHandler.value = restResponse
                }
            }
        }
    }

    fun getActionRequiredGroupByChildList(jsonObjectParam: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The request runs on the IO dispatcher. The !! throws if getInstance() returns null,
            // and nothing here catches it.
            val restResponse : RestResponse = WebServiceRestRequest.getInstance()!!.callActionRequiredGroupByChildListApi(jsonObjectParam)
            withContext(Dispatchers.Main){
                if(restResponse.body != null && restResponse.status == RestResponse.REQUEST_STATUS.SUCCESS){
                    actionRequiredGroupByChildList.value = TimesheetApprovalsJsonParser().actionRequiredGroupByChildListData(restResponse.body)
                } else {
                    errorHandler.value = restResponse
                }
            }
        }
    }

    fun getAllTimesheetGroupByChildList(jsonObjectParam: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val restResponse : RestResponse = WebServiceRestRequest.getInstance()!!.callAllTimesheetGroupByChildListApi(jsonObjectParam)
            withContext(Dispatchers.Main){
                if(restResponse.body != null && restResponse.status == RestResponse.REQUEST_STATUS.SUCCESS){
                    // The action-required parser method is reused for this list.
                    allTimesheetGroupByChildList.value = TimesheetApprovalsJsonParser().actionRequiredGroupByChildListData(restResponse.body)
                } else {
                    errorHandler.value = restResponse
                }
            }
        }
    }

    fun getAllTimesheetHeaderList(restResponse: RestResponse) {
        viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main){
                if(restResponse.getBody() != null && restResponse.getStatus() == RestResponse.REQUEST_STATUS.SUCCESS){
                    timesheetApprovalsAllTimesheetHeaderList.value = TimesheetApprovalsJsonParser().allTimesheetHeaderListData(restResponse.getBody())
                } else {
                    errorHandler.value = restResponse
                }
            }
        }
    }

    fun approvalsSave(jsonObject: JSONObject) {
        viewModelScope.launch(Dispatchers.IO) {
            val restResponse : RestResponse = WebServiceRestRequest.getInstance()!!.approvalsSaveApi(jsonObject)
            withContext(Dispatchers.Main){
                if(restResponse.body != null && restResponse.status == RestResponse.REQUEST_STATUS.SUCCESS){
                    // The raw response is stored, not parsed, but it still needs a non-null body
                    // to count as success.
                    approveSave.value = restResponse
                } else {
                    errorHandler.value = restResponse
                }
            }
        }
    }
}
