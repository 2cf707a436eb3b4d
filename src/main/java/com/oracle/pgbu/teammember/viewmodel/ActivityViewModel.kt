/*
 * Fetches out-of-sequence activities for a project on the IO dispatcher and publishes the outcome
 * through two LiveData fields: the parsed data on success, or the whole RestResponse otherwise.
 * The result is switched to the main thread before it is assigned, because LiveData.value may only
 * be set there.
 */
package com.oracle.pgbu.teammember.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oracle.pgbu.teammember.JsonParser.OutOfSequenceActivityJsonParser
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActivityViewModel : ViewModel() {
    var outOfSequenceActivitiesList = MutableLiveData<Any>()
    var errorHandler= MutableLiveData<RestResponse>()
    fun getOutOfSequenceActivityList(projectId:String?){
        CoroutineScope(Dispatchers.IO).launch {
            // projectId must be non-null here, or the !! throws inside the coroutine.
            var res= WebServiceRestRequest.getInstance()!!.getOutOfSequenceActivityApi(projectId!!)
            withContext(Dispatchers.Main){
                if (res.body!=null && res.status== RestResponse.REQUEST_STATUS.SUCCESS){
                    outOfSequenceActivitiesList.value=OutOfSequenceActivityJsonParser().create(res.body)
                }
                else{
                    errorHandler.value=res
                }
            }

        }
    }
}
