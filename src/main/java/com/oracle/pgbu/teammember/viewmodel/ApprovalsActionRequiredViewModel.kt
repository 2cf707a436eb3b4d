/*
 * Backs the timesheet approvals screens by fetching delegate lists, filters, header lists, grouped
 * timesheet lists and timesheet details from the REST layer and publishing the results through
 * LiveData fields that the UI observes. Each public method makes its network call on the IO
 * dispatcher. It then either returns to the main thread to parse the RestResponse here with
 * TimesheetApprovalsJsonParser, or passes the response together with this view model to a
 * two-argument handler. In the parsers written here, any response without a body or a SUCCESS
 * status goes to the shared errorHandler instead of the request's own field. Some requests run in
 * a new CoroutineScope and others in viewModelScope, and only the viewModelScope ones are
 * cancelled when the view model is cleared.
 */
package com.oracle.pgbu.teammember.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.oracle.pgbu.teammember.JsonParser.TimesheetApprovalsJsonParser
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildListModel
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetActivityDetailsList
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetHeaderListModel
import com.oracle.pgbu.teammember.model.AssignResourceManagerDelegateModel
import com.oracle.pgbu.teammember.model.FilterData
import com.oracle.pgbu.teammember.model.PmDelegateUsersListModel
import com.oracle.pgbu.teammember.model.ProjectManagerDelegateModel
import com.oracle.pgbu.teammember.model.RmDelegateUsersModel
import com.oracle.pgbu.teammember.model.TimesheetApprovalsApprovingAsModel
import com.oracle.pgbu.teammember.model.TimesheetDelegateROModel
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class ApprovalsActionRequiredViewModel : ViewModel() {
    /**
     * Each field keeps only the latest result of its request, and LiveData replays that value to
     * any new observer, so a screen that subscribes again receives the previous result without a
     * new call.
     */
    var rmDelegateUsersList: MutableLiveData<AssignResourceManagerDelegateModel> = MutableLiveData()
    var pmDelegateUsersList: MutableLiveData<ProjectManagerDelegateModel> = MutableLiveData()
    var pmDelegateUserList: MutableLiveData<PmDelegateUsersListModel> = MutableLiveData()
    var rmDelegateSave: MutableLiveData<RestResponse> = MutableLiveData()
    var pmDelegateSave: MutableLiveData<RestResponse> = MutableLiveData()
    var approvingAsActionRequiredList: MutableLiveData<TimesheetApprovalsApprovingAsModel> = MutableLiveData()
    var approvingAsAllTimesheetList: MutableLiveData<TimesheetApprovalsApprovingAsModel> = MutableLiveData()
    var timesheetApprovalsActionRequiredHeaderList: MutableLiveData<ApprovalsTimesheetHeaderListModel> = MutableLiveData()
    var timesheetApprovalsAllTimesheetHeaderList: MutableLiveData<ApprovalsTimesheetHeaderListModel> = MutableLiveData()
    var actionRequiredGroupByChildList: MutableLiveData<ActionRequiredGroupByChildListModel> = MutableLiveData()
    var allTimesheetGroupByChildList: MutableLiveData<ActionRequiredGroupByChildListModel> = MutableLiveData()
    var allTimesheetGroupByNoneChildList: MutableLiveData<ActionRequiredGroupByChildListModel> = MutableLiveData()
    var filterData: MutableLiveData<FilterData> = MutableLiveData()
    var saveFilterData: MutableLiveData<RestResponse> = MutableLiveData()
    var saveNotesData: MutableLiveData<RestResponse> = MutableLiveData()
    var approveFilterData: MutableLiveData<RestResponse> = MutableLiveData()
    /**
     * Shared by every request that is parsed in this class, so an observer can't tell from the
     * field alone which call failed and must inspect the RestResponse it carries.
     */
    var errorHandler: MutableLiveData<RestResponse> = MutableLiveData()
    var approveSave: MutableLiveData<RestResponse> = MutableLiveData()
    var approvalsTimesheetActivityDetailsData: MutableLiveData<ApprovalsTimesheetActivityDetailsList> = MutableLiveData()

    fun getAssignResourceManagerList() {
        // A new CoroutineScope is not bound to the view model's lifecycle, so this request keeps
        // running, and its result is still delivered, after the screen that started it is gone.
        CoroutineScope(Dispatchers.IO).launch {
            val response =
                WebServiceRestRequest.getInstance()!!.callAssignResourceManagerDelegateApi()
            // The result is handed over on the main thread, where LiveData.value may be set
            // directly.
            withContext(Dispatchers.Main) {
                assignResourceManagerListResult(response)
            }
        }
    }

    private fun assignResourceManagerListResult(response: RestResponse) {
        handleAssignResourceManagerList(response, this)
    }

    fun getAssignProjectManagerList() {
        CoroutineScope(Dispatchers.IO).launch {
            val response =
                WebServiceRestRequest.getInstance()!!.callAssignProjectManagerDelegateApi()
            withContext(Dispatchers.Main) {
                assignProjectManagerListResult(response)
            }
        }
    }

    private fun assignProjectManagerListResult(response: RestResponse) {
        // The two-argument call resolves to a different overload, not back to this one-argument
        // method, so this is not recursion.
        assignProjectManagerListResult(response, this)
    }

    /**
     * loadingCounter and append are passed unchanged to the API call, which decides how they shape
     * the request.
     */
    fun getAssignProjectManagerUsersList(loadingCounter: String?, append: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            val response = WebServiceRestRequest.getInstance()!!
                .callAssignProjectManagerDelegateUsersApi(loadingCounter, append)


            withContext(Dispatchers.Main) {
                assignProjectManagerUsersResult(response)
            }
        }
    }

    private fun assignProjectManagerUsersResult(response: RestResponse) {
        assignProjectManagerUsersListResult(response, this)
    }

    fun savePmDelegateUser(jsonArray: JSONArray) {
        CoroutineScope(Dispatchers.IO).launch {
            val response =
                WebServiceRestRequest.getInstance()!!.callAssignProjectManagerDelegateSaveApi(
                    jsonArray
                )
            withContext(Dispatchers.Main) {
                pmDelegateSaved(response)

            }
        }
    }


    fun saveRmDelegateUser(
        selectedModel: RmDelegateUsersModel?,
        timesheetDelegateRoList: ArrayList<TimesheetDelegateROModel>,
        userId: String,
        activeFlag: Boolean
    ) {
        // Builds a one-element JSON array holding a single delegate record for the
        // resource-manager save call.
        val jsonArray = JSONArray()
        val delegateResourceManager = JSONObject()
        delegateResourceManager.put("activeFlag", activeFlag)
        // Only the first existing delegate record supplies the id, so any later entries in
        // timesheetDelegateRoList are ignored.
        if (timesheetDelegateRoList.size > 0) {
            delegateResourceManager.put(
                "timesheetDelegateId",
                timesheetDelegateRoList[0].timesheetDelegateId
            )
        } else {
            // With no existing record, the id is sent as the string "-1" rather than a number.
            delegateResourceManager.put("timesheetDelegateId", "-1")
        }
        // selectedModel is dereferenced with !!, so a null model throws here before any request is
        // made. The selection flag decides only delegateUserId, while approverUserId, email and
        // name are sent in both branches.
        if (selectedModel!!.isSelected) {
            delegateResourceManager.put("delegateUserId", selectedModel.userId)
            delegateResourceManager.put("approverUserId", userId)
            delegateResourceManager.put("userEmailAddress", selectedModel.userEmailAddress)
            delegateResourceManager.put("rmDelegateUserName", selectedModel.userName)

        } else {
            // For example, an empty list, an unselected model and activeFlag=false give
            // {"activeFlag":false,"timesheetDelegateId":"-1","delegateUserId":"","approverUserId":userId,
            // …} with the model's email and name still included.
            delegateResourceManager.put("delegateUserId", "")
            delegateResourceManager.put("approverUserId", userId)
            delegateResourceManager.put("userEmailAddress", selectedModel.userEmailAddress)
            delegateResourceManager.put("rmDelegateUserName", selectedModel.userName)
        }
        jsonArray.put(delegateResourceManager)
        CoroutineScope(Dispatchers.IO).launch {
            val response =
                WebServiceRestRequest.getInstance()!!
                    .callAssignResourceManagerDelegateSaveApi(jsonArray)
            withContext(Dispatchers.Main) {
                rmDelegateSaved(response)

            }
        }
    }

    private fun rmDelegateSaved(response: RestResponse) {
        // postValue queues the value for the main thread even though this already runs there. If
        // two saves finish before dispatch, observers see only the last response.
        rmDelegateSave.postValue(response)

    }

    private fun pmDelegateSaved(response: RestResponse) {
        pmDelegateSave.postValue(response)
    }

    fun getActionRequiredFilterData() {
        CoroutineScope(Dispatchers.IO).launch {
            val response =
                WebServiceRestRequest.getInstance()!!.loadActionRequiredFilterApi()
            withContext(Dispatchers.Main) {
                actionRequiredFilterDataResult(response)
            }
        }
    }

    private fun actionRequiredFilterDataResult(response: RestResponse) {
        // Calls the overload that takes a RestResponse, not the no-argument fetch above, so no
        // second request is made.
        getActionRequiredFilterData(response)
    }

    fun getActionRequiredFilterData(restResponse : RestResponse) {
        // The IO launch switches straight back to Main, so the parsing below runs on the main
        // thread.
        viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main){
                // Both a non-null body and a SUCCESS status are required. A successful response
                // with no body is still routed to errorHandler.
                if(restResponse.getBody() != null && restResponse.getStatus() == RestResponse.REQUEST_STATUS.SUCCESS){
                    filterData.value = TimesheetApprovalsJsonParser().actionRequiredFilterListData(restResponse.getBody())
                } else {
                    errorHandler.value = restResponse
                }
            }
        }
    }

    fun saveFilterData(jsonObject: JSONObject) {
        CoroutineScope(Dispatchers.IO).launch {
            // this@ApprovalsActionRequiredViewModel is needed because inside launch the plain this
            // is the CoroutineScope. The two-argument function runs on the IO thread without any
            // switch to Main.
            saveFilterData(jsonObject, this@ApprovalsActionRequiredViewModel)
        }
    }

    fun saveNotesData(jsonObject: JSONObject) {
        CoroutineScope(Dispatchers.IO).launch {
            // As with saveFilterData, the handler runs on the IO thread, so anything it publishes
            // cannot use LiveData.value directly.
            saveNotesData(jsonObject, this@ApprovalsActionRequiredViewModel)
        }
    }


    fun getApprovingAsList(isFrom: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // fetchApprovingAsList runs entirely on the IO dispatcher. isFrom is passed through
            // untouched and selects nothing in this class.
            fetchApprovingAsList(isFrom)
        }
    }

    fun getTimesheetActionRequiredHeaderList() {
        CoroutineScope(Dispatchers.IO).launch {
            val response: RestResponse =
                WebServiceRestRequest.getInstance()!!.callTimesheetActionRequiredHeaderListApi()
            withContext(Dispatchers.Main) {
                timesheetActionRequiredHeaderListResult(response)
            }
        }
    }

    fun getAllTimesheetNoneList() {
        CoroutineScope(Dispatchers.IO).launch {
            val response: RestResponse =
                WebServiceRestRequest.getInstance()!!.callAllTimesheetNoneListApi()
            withContext(Dispatchers.Main) {
                allTimesheetNoneListResult(response)
            }
        }
    }

    private fun allTimesheetNoneListResult(response: RestResponse) {
        allTimesheetNoneListResult(response, this)
    }

    fun getTimesheetActionRequiredNoneList() {
        CoroutineScope(Dispatchers.IO).launch {
            val response: RestResponse =
                WebServiceRestRequest.getInstance()!!.callTimesheetActionRequiredNoneListApi()
            withContext(Dispatchers.Main) {
                timesheetActionRequiredNoneListResult(response)
            }
        }
    }

    private fun timesheetActionRequiredHeaderListResult(response: RestResponse) {
        handleTimesheetActionRequiredHeaderList(response, this)
    }

    private fun timesheetActionRequiredNoneListResult(response: RestResponse) {
        handleTimesheetActionRequiredNoneList(response, this)
    }

    fun getAllTimesheetHeaderList() {
        CoroutineScope(Dispatchers.IO).launch {
            val response: RestResponse =
                WebServiceRestRequest.getInstance()!!.callAllTimesheetHeaderListApi()
            withContext(Dispatchers.Main) {
                allTimesheetHeaderListResult(response)
            }
        }
    }

    private fun allTimesheetHeaderListResult(response: RestResponse) {
        // Resolves to the RestResponse overload of getAllTimesheetHeaderList, which only parses
        // and never refetches.
        getAllTimesheetHeaderList(response)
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

    fun getActionRequiredGroupByChildList(jsonObjectParam: String) {
        // Unlike the methods above, this request runs in viewModelScope, so clearing the view
        // model cancels it before any result is delivered.
        viewModelScope.launch(Dispatchers.IO) {
            val restResponse : RestResponse = WebServiceRestRequest.getInstance()!!.callActionRequiredGroupByChildListApi(jsonObjectParam)
            withContext(Dispatchers.Main){
                // body and status are Kotlin property access to the same getters used as getBody()
                // and getStatus() elsewhere, so the success test matches the other parsers.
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
                    // Uses the same parser method as the action-required group-by-child list, so
                    // both lists produce the same model type.
                    allTimesheetGroupByChildList.value = TimesheetApprovalsJsonParser().actionRequiredGroupByChildListData(restResponse.body)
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
                    // On success the entire RestResponse is published, not a parsed model, so
                    // observers read the save outcome from it themselves.
                    approveSave.value = restResponse
                } else {
                    errorHandler.value = restResponse
                }
            }
        }
    }

    fun getApprovalsTimesheetDetailsData(
        timesheetId: String,
        resourceId: String,
        approvingAs: String,
        approvalFlag: Boolean
    ) {
        // The four arguments are passed unchanged to the details API, and the result goes to the
        // shared handler on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val response: RestResponse =
                WebServiceRestRequest.getInstance()!!
                    .loadApprovalsTimesheetDetailsApi(
                        timesheetId,
                        resourceId,
                        approvingAs,
                        approvalFlag
                    )
            withContext(Dispatchers.Main) {
                getApprovalsTimesheetDetailsResult(response)
            }
        }
    }

    private fun getApprovalsTimesheetDetailsResult(response: RestResponse) {
        // Hands the response and this view model to the two-argument handler, which is a different
        // function from this one-argument method.
        approvalsTimesheetDetailsDataResult(response, this)
    }

}
