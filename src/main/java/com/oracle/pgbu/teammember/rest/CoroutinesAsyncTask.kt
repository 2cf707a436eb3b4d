package com.oracle.pgbu.teammember.rest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("EXPERIMENTAL_API_USAGE")
abstract class CoroutinesAsyncTask<RestRequest, Void, RestResponse> {

    private lateinit var responseHandler: RestResponseHandler



    /**
     * Runs doInBackground off the main thread, then hands its result to onPostExecute on the main
     * thread.
     */
    fun execute(request: RestRequest) {
        GlobalScope.launch(Dispatchers.IO) { // Coroutines that will be execute in the IO Dispatchers. IO is for network operations

            val result = doInBackground(request)

            withContext(Dispatchers.Main) { // context(Dispatchers.Main) - will get us in the Main Thread
                onPostExecute(result)
            }
        }
    }

    protected abstract fun doInBackground(vararg params: RestRequest?): RestResponse

    protected open fun onPostExecute(result: RestResponse?) {
    }
}
