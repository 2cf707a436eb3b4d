/*
 * Fetches related items for a list of ids in batches and hands every JSON array it gets back to a
 * subclass. execute starts a coroutine on the main thread that runs onPreExecute and then
 * getDataResponse. getDataResponse splits the ids into batches sized by numberOfTaskIdsToSend,
 * sends up to three batches at once on the IO dispatcher, and waits for each round before starting
 * the next. Once all rounds are done, the collected arrays go to the abstract onPostExecute on the
 * main thread.
 */
package com.oracle.pgbu.teammember.rest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

abstract class AsyncApi {
    var result: ArrayList<JSONArray>? = null

    open fun onPreExecute() {
    }
    abstract  fun onPostExecute(results:ArrayList<JSONArray>)

    /*
    Picks the batch size for one request from the total number of ids
    and the major version of the connected server.
    */
    private fun  numberOfTaskIdsToSend( currentBatchsize: Int): Int {
        var Batchsize = currentBatchsize
        val version = com.oracle.pgbu.teammember.utils.ServerVersionInfo.getServerVersion()
        val versionParts= version.split(Regex("\\."), 0)
        // The version string is split on dots and only the first part is parsed. If that part is
        // not numeric, toInt throws NumberFormatException.
        val firstVersionNumber = versionParts[0].toInt()

        // With 3000 ids, a server of major version 19 or above gets batches of 400, while version
        // 18 or below gets 15.
        if (Batchsize > 5000) {
            Batchsize = 400
        } else if (Batchsize <= 5000 && Batchsize >1000) {
            if (firstVersionNumber > 18) {
                Batchsize = 400
            } else {
                Batchsize = 15
            }
        } else if (Batchsize <= 1000 && Batchsize > 500) {
            if (firstVersionNumber > 18) {
                Batchsize = 400
            } else {
                Batchsize = 5
            }
        } else if (Batchsize <= 500 && Batchsize > 100) {
            if (firstVersionNumber > 18) {
                Batchsize = 100
            } else {
                Batchsize = 5

            }
        } else if (Batchsize <= 100 && Batchsize >= 6) {
            if (firstVersionNumber > 18) {
                Batchsize = 50
            } else {
                Batchsize = 5
            }
        } else if (Batchsize < 5) {
            Batchsize = Batchsize
        } else {
            Batchsize = 5
        }
        return Batchsize
    }

    fun<T> execute(
            relatedItemsIds:List<String>
    ){
        // GlobalScope is not tied to any lifecycle, so the work continues even after the caller
        // goes away. onPreExecute runs on the main thread before any request starts.
        GlobalScope.launch(Dispatchers.Main) {
            onPreExecute()
            getDataResponse(relatedItemsIds)

        }
    }
    suspend fun getDataResponse( relatedItemsIds:List<String>) {

        val Completearray=ArrayList<JSONArray>()

        withContext(Dispatchers.IO) {
            var result1: RestResponse? = null
            var result2: RestResponse? = null
            var result3: RestResponse? = null

            var i = 0
            // The batch size is worked out once from the total id count. For example, 1200 ids on
            // a version 18 server give batches of 15, so each round sends 45 ids and 27 rounds are
            // needed.
            val batchsize = numberOfTaskIdsToSend(relatedItemsIds.size)
            while (i < relatedItemsIds.size) {
                // Up to three batches are requested in parallel per round
                val tempList1 = ArrayList<String>()
                var idsInBatch1 = 0
                // Each batch takes ids in order until it is full or the ids run out. On the last
                // round, the later lists can therefore be partly filled or empty.
                while (idsInBatch1 < batchsize  && i < relatedItemsIds.size) {
                    tempList1.add(relatedItemsIds[i])
                    i++
                    idsInBatch1++
                }

                val tempList2 = ArrayList<String>()
                var idsInBatch2 = 0
                while (idsInBatch2 < batchsize && i < relatedItemsIds.size) {
                    tempList2.add(relatedItemsIds[i])
                    i++
                    idsInBatch2++
                }

                val tempList3 = ArrayList<String>()
                var idsInBatch3 = 0
                while (idsInBatch3 < batchsize && i < relatedItemsIds.size) {
                    tempList3.add(relatedItemsIds[i])
                    i++
                    idsInBatch3++
                }

                val response1= async {
                    // An empty batch makes no request and yields null, which the checks below
                    // skip.
                    if (tempList1.size > 0)
                        return@async WebServiceRestRequest.getInstance()!!.callRelatedItemsApi(tempList1)
                    else
                        return@async null
                }
                val response2 = async {
                    if (tempList2.size > 0)
                        return@async WebServiceRestRequest.getInstance()!!.callRelatedItemsApi(tempList2)
                    else
                        return@async null
                }
                val response3 = async {
                    if (tempList3.size > 0)
                        return@async WebServiceRestRequest.getInstance()!!.callRelatedItemsApi(tempList3)
                    else
                        return@async null
                }

                 // All three requests must finish before any result is read. Arrays are added in
                 // batch order, round by round.
                 result1= response1.await()
                 result2= response2.await()
                 result3= response3.await()

                // Failed responses, empty bodies or arrays, and successful bodies that are not a
                // JSON array (such as a 412 reply) are dropped with no placeholder, so
                // Completearray can hold fewer arrays than batches sent.
                if(result1!=null && result1.status == RestResponse.REQUEST_STATUS.SUCCESS){
                    if(result1.body.length!=0) {
                        // A body that cannot be parsed as a JSON array turns into an empty array,
                        // which the length check then drops.
                        val relatedItemJA = runCatching { JSONArray(result1!!.body.toString()) }.getOrDefault(JSONArray())
                        if (relatedItemJA.length() > 0) {
                            Completearray.add(relatedItemJA)
                        }
                    }
                }
                if(result2!=null && result2.status == RestResponse.REQUEST_STATUS.SUCCESS){
                    if(result2.body.length!=0) {
                        val relatedItemJA = runCatching { JSONArray(result2!!.body.toString()) }.getOrDefault(JSONArray())
                        if (relatedItemJA.length() > 0) {
                            Completearray.add(relatedItemJA)
                        }
                    }
                }
                if(result3!=null && result3.status == RestResponse.REQUEST_STATUS.SUCCESS){
                    if(result3.body.length!=0) {
                        val relatedItemJA = runCatching { JSONArray(result3!!.body.toString()) }.getOrDefault(JSONArray())
                        if (relatedItemJA.length() > 0) {
                            Completearray.add(relatedItemJA)
                        }
                    }
                }
            }
        }
        // The callback runs on the main thread only after every round on the IO dispatcher has
        // finished.
        withContext(Dispatchers.Main) { // Come back to UI
            onPostExecute(Completearray)
        }
    }
}
