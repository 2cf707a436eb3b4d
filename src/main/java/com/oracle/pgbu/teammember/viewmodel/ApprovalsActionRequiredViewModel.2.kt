package com.oracle.pgbu.teammember.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oracle.pgbu.teammember.model.RmDelegateUsersModel
import com.oracle.pgbu.teammember.model.TimesheetDelegateROModel
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each public call starts one background request and posts its result, untyped, to the matching
 * LiveData. Nothing here parses or checks the result, so observers must handle every shape it can
 * take.
 */
class ApprovalsActionRequiredViewModel : ViewModel() {
    var rmDelegateUsersList: MutableLiveData<Any> = MutableLiveData()
    var pmDelegateUsersList: MutableLiveData<Any> = MutableLiveData()
    /**
     * This is separate from pmDelegateUsersList. It receives the paged user list from
     * getAssignProjectManagerUsersList, while the other holds the delegate list.
     */
    var pmDelegateUserList: MutableLiveData<Any> = MutableLiveData()
    var rmDelegateSave: MutableLiveData<Any> = MutableLiveData()
    var pmDelegateSave: MutableLiveData<Any> = MutableLiveData()
    var approvingAsActionRequiredList: MutableLiveData<Any> = MutableLiveData()
    var approvingAsAllTimesheetList: MutableLiveData<Any> = MutableLiveData()
    var timesheetApprovalsActionRequiredHeaderList: MutableLiveData<Any> = MutableLiveData()
    var timesheetApprovalsAllTimesheetHeaderList: MutableLiveData<Any> = MutableLiveData()
    var actionRequiredGroupByChildList: MutableLiveData<Any> = MutableLiveData()
    var allTimesheetGroupByChildList: MutableLiveData<Any> = MutableLiveData()
    var allTimesheetGroupByNoneChildList: MutableLiveData<Any> = MutableLiveData()
    var filterData: MutableLiveData<Any> = MutableLiveData()
    var saveFilterData: MutableLiveData<Any> = MutableLiveData()
    var saveNotesData: MutableLiveData<Any> = MutableLiveData()
    var approveFilterData: MutableLiveData<Any> = MutableLiveData()
    var errorHandler: MutableLiveData<Any> = MutableLiveData()
    var approveSave: MutableLiveData<Any> = MutableLiveData()
    var approvalsTimesheetActivityDetailsData: MutableLiveData<Any> = MutableLiveData()

    fun getAssignResourceManagerList() {
        // Each call builds its own scope that isn't tied to the ViewModel, so onCleared doesn't
        // cancel the request and its result is still posted afterwards. Every loader below follows
        // this pattern.
        CoroutineScope(Dispatchers.IO).launch {
            val assignResourceManagerMutableLiveDataList =
                WebServiceRestRequest.getInstance()!!.callAssignResourceManagerDelegateApi()
            withContext(Dispatchers.Main) {
                // postValue still delivers on a later main-loop pass even from the main thread. If
                // two results are posted before that pass, observers see only the last.
                assignResourceManagerListResult(assignResourceManagerMutableLiveDataList)
            }
        }
    }

    private fun assignResourceManagerListResult(dataList: Any?) {
        rmDelegateUsersList.postValue(dataList)
    }

    fun getAssignProjectManagerList() {
        CoroutineScope(Dispatchers.IO).launch {
            val activityList =
                WebServiceRestRequest.getInstance()!!.callAssignProjectManagerDelegateApi()
            withContext(Dispatchers.Main) {
                assignProjectManagerListResult(activityList)
            }
        }
    }

    private fun assignProjectManagerListResult(dataList: Any?) {
        pmDelegateUsersList.postValue(dataList)
    }

    fun getAssignProjectManagerUsersList(loadingCounter: String?, append: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            // This local shadows the pmDelegateUserList property. The result still reaches the
            // property through assignProjectManagerUsersResult.
            val pmDelegateUserList = WebServiceRestRequest.getInstance()!!
                .callAssignProjectManagerUserlistApi(loadingCounter, append)


            withContext(Dispatchers.Main) {
                assignProjectManagerUsersResult(pmDelegateUserList)
            }
        }
    }

    private fun assignProjectManagerUsersResult(dataList: Any?) {
        pmDelegateUserList.postValue(dataList)
    }

    fun savePmDelegateUser(jsonArray: JSONArray) {
        CoroutineScope(Dispatchers.IO).launch {
            val model =
                WebServiceRestRequest.getInstance()!!.saveAssignProjectManagerDelegateUserListApi(
                    jsonArray
                )
            withContext(Dispatchers.Main) {
                pmDelegateSaved(model)

            }
        }
    }


    fun saveRmDelegateUser(
        selectedModel: RmDelegateUsersModel?,
        timesheetDelegateRoList: ArrayList<TimesheetDelegateROModel>,
        userId: String,
        activeFlag: Boolean
    ) {
        val jsonArray = JSONArray()
        val delegateResourceManager = JSONObject()
        delegateResourceManager.put("activeFlag", activeFlag)
        if (timesheetDelegateRoList.size > 0) {
            delegateResourceManager.put(
                "timesheetDelegateId",
                timesheetDelegateRoList[0].timesheetDelegateId
            )
        } else {
            // With no existing delegate row, the id is sent as "-1". When rows exist, only the
            // first row's id is sent and the rest are ignored.
            delegateResourceManager.put("timesheetDelegateId", "-1")
        }
        // A null selectedModel throws here, before any request starts, so rmDelegateSave receives
        // nothing.
        if (selectedModel!!.isSelected) {
            delegateResourceManager.put("delegateUserId", selectedModel.userId)
            delegateResourceManager.put("approverUserId", userId)
            delegateResourceManager.put("userEmailAddress", selectedModel.userEmailAddress)
            delegateResourceManager.put("rmDelegateUserName", selectedModel.userName)

        } else {
            // An unselected model clears the delegate: its id goes out as an empty string, while
            // the same model's email and name are still sent.
            delegateResourceManager.put("delegateUserId", "")
            delegateResourceManager.put("approverUserId", userId)
            delegateResourceManager.put("userEmailAddress", selectedModel.userEmailAddress)
            delegateResourceManager.put("rmDelegateUserName", selectedModel.userName)
        }
        // The array always carries exactly one delegate object.
        jsonArray.put(delegateResourceManager)
        CoroutineScope(Dispatchers.IO).launch {
            val model =
                WebServiceRestRequest.getInstance()!!
                    .saveAssignResourceManagerDelegateUserListApi(jsonArray)
            withContext(Dispatchers.Main) {
                rmDelegateSaved(model)

            }
        }
    }

    private fun rmDelegateSaved(model: Any?) {
        rmDelegateSave.postValue(model)

    }

    private fun pmDelegateSaved(model: Any?) {
        pmDelegateSave.postValue(model)
    }

    fun getActionRequiredFilterData() {
        CoroutineScope(Dispatchers.IO).launch {
            val fetchTimesheetFilterList =
                WebServiceRestRequest.getInstance()!!.loadActionRequiredFilterApi()
            withContext(Dispatchers.Main) {
                actionRequiredFilterDataResult(fetchTimesheetFilterList)
            }
        }
    }

    private fun actionRequiredFilterDataResult(fetchTimesheetFilterList: Any?) {
        filterData.postValue(fetchTimesheetFilterList)
    }

    fun saveFilterData(jsonObject: JSONObject) {
        CoroutineScope(Dispatchers.IO).launch {
            val fetchTimesheetFilterList =
                WebServiceRestRequest.getInstance()!!.saveFilterActionRequiredApi(jsonObject)
            withContext(Dispatchers.Main) {
                saveFilterDataResult(fetchTimesheetFilterList)
            }
        }
    }

    private fun saveFilterDataResult(saveFilterDataList: Any?) {
        saveFilterData.postValue(saveFilterDataList)
    }

    fun saveNotesData(jsonObject: JSONObject) {
        CoroutineScope(Dispatchers.IO).launch {
            val saveDataList =
                WebServiceRestRequest.getInstance()!!.saveNotesForImpApi(jsonObject)
            withContext(Dispatchers.Main) {
                saveNotesDataResult(saveDataList)
            }
        }
    }

    private fun saveNotesDataResult(saveNotesDataList: Any?) {
        saveNotesData.postValue(saveNotesDataList)
    }


    /**
     * isFrom only chooses which LiveData receives the approving-as list. Both lists come from the
     * same endpoint.
     */
    fun getApprovingAsList(isFrom: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val list: Any =
                WebServiceRestRequest.getInstance()!!.callflexApprovingapprovingAsList()
            withContext(Dispatchers.Main) {
                this@ApprovalsActionRequiredViewModel.approvingAsListResult(
                    list,
                    isFrom
                )
            }
        }
    }

    private fun approvingAsListResult(list: Any, isFrom: String) {
        // The match is case-sensitive. Any other isFrom value, including a misspelt one, lands in
        // approvingAsAllTimesheetList.
        if (isFrom.equals(StringConstant.ACTION_REQUIRED_LIST)) {
            approvingAsActionRequiredList.postValue(list)
        } else {
            approvingAsAllTimesheetList.postValue(list)
        }
    }

    fun getTimesheetActionRequiredHeaderList() {
        CoroutineScope(Dispatchers.IO).launch {
            val listHeaders: Any? =
                WebServiceRestRequest.getInstance()!!.callTimesheetActionRequiredHeaderListApi()
            withContext(Dispatchers.Main) {
                timesheetActionRequiredHeaderListResult(listHeaders)
            }
        }
    }

    fun getAllTimesheetNoneList() {
        CoroutineScope(Dispatchers.IO).launch {
            val timelineList: Any? =
                WebServiceRestRequest.getInstance()!!.callAllTimesheetNoneListApi()
            withContext(Dispatchers.Main) {
                allTimesheetNoneListResult(timelineList)
            }
        }
    }

    private fun allTimesheetNoneListResult(timelineList: Any?) {
        allTimesheetGroupByNoneChildList.postValue(timelineList)
    }

    fun getTimesheetActionRequiredNoneList() {
        CoroutineScope(Dispatchers.IO).launch {
            val timelineList: Any? =
                WebServiceRestRequest.getInstance()!!.callTimesheetActionRequiredNoneListApi()
            withContext(Dispatchers.Main) {
                timesheetActionRequiredNoneListResult(timelineList)
            }
        }
    }

    private fun timesheetActionRequiredHeaderListResult(list: Any?) {
        timesheetApprovalsActionRequiredHeaderList.postValue(list)
    }

    private fun timesheetActionRequiredNoneListResult(timelineList: Any?) {
        actionRequiredGroupByChildList.postValue(timelineList)
    }

    fun getAllTimesheetHeaderList() {
        CoroutineScope(Dispatchers.IO).launch {
            val listHeaders: Any? =
                WebServiceRestRequest.getInstance()!!.callAllTimesheetHeaderListApi()
            withContext(Dispatchers.Main) {
                allTimesheetHeaderListResult(listHeaders)
            }
        }
    }

    private fun allTimesheetHeaderListResult(list: Any?) {
        timesheetApprovalsAllTimesheetHeaderList.postValue(list)
    }

    fun getActionRequiredGroupByChildList(groupByKey: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val timelineList: Any? =
                WebServiceRestRequest.getInstance()!!.callTimesheetActionRequiredListApi(groupByKey)
            withContext(Dispatchers.Main) {
                getActionRequiredGroupByChildListResult(timelineList)
            }
        }
    }

    private fun getActionRequiredGroupByChildListResult(timelineList: Any?) {
        // This shares actionRequiredGroupByChildList with timesheetActionRequiredNoneListResult.
        // Observers get whichever of the two requests posts last and can't tell which one produced
        // it.
        actionRequiredGroupByChildList.postValue(timelineList)
    }

    fun getAllTimesheetGroupByChildList(groupByKey: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val timelineList: Any? =
                WebServiceRestRequest.getInstance()!!.callAllTimesheetListApi(groupByKey)
            withContext(Dispatchers.Main) {
                getAllTimesheetGroupByChildListResult(timelineList)
            }
        }

    }

    private fun getAllTimesheetGroupByChildListResult(timelineList: Any?) {
        allTimesheetGroupByChildList.postValue(timelineList)
    }

    fun approvalsSave(jsonObject: JSONObject) {
        CoroutineScope(Dispatchers.IO).launch {
            val fetchList = WebServiceRestRequest.getInstance()!!.saveApprovalsList(
                jsonObject
            )
            withContext(Dispatchers.Main) {
                // Unlike the other loaders, this posts straight from the coroutine without a
                // private result helper; delivery is the same.
                approveSave.postValue(fetchList)
            }
        }
    }

    fun getApprovalsTimesheetDetailsData(
        timesheetId: String,
        resourceId: String,
        approvingAs: String,
        approvalFlag: Boolean
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val timesheetDetailsList: Any? =
                WebServiceRestRequest.getInstance()!!
                    .approvalsTimesheetDetailApiCall(
                        timesheetId,
                        resourceId,
                        approvingAs,
                        approvalFlag
                    )
            withContext(Dispatchers.Main) {
                getApprovalsTimesheetDetailsResult(timesheetDetailsList)
            }
        }
    }

    private fun getApprovalsTimesheetDetailsResult(timelineList: Any?) {
        approvalsTimesheetActivityDetailsData.postValue(timelineList)
    }

}
