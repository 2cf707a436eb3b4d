package com.oracle.pgbu.teammember.services;

import android.app.IntentService;
import android.content.Intent;

import com.oracle.pgbu.teammember.rest.PendingItemRestClient;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;

/**
 * Sends queued offline items to the server. The action "pendingitem.resync" sends the items of
 * the task under "taskid" (the pending items list offers it for an item that failed); any other
 * start sends the whole queue. When the run ends, "android.pendigitem.synced" tells the open
 * pending item screens to refresh.
 */
public class NetworkConnectivityIntentService extends IntentService {

    public static final String ACTION_RESYNC = "pendingitem.resync";
    public static final String ACTION_SYNCED = "android.pendigitem.synced";

    public NetworkConnectivityIntentService() {
        super("NetworkConnectivityIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String taskId = null;
        if (intent != null && ACTION_RESYNC.equals(intent.getAction())) {
            taskId = intent.getStringExtra("taskid");
        }
        PendingItemRestClient.getInstance().executeRequest(new RestResponseHandler() {
            @Override
            public void handleResponse(RestResponse response) {
                sendBroadcast(new Intent(ACTION_SYNCED).setPackage(getPackageName()));
            }
        }, taskId);
    }
}
