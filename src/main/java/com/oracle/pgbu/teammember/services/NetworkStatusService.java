package com.oracle.pgbu.teammember.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.oracle.pgbu.teammember.rest.PendingItemRestClient;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;

/**
 * Job that runs once an unmetered network is available (scheduled when a change is queued
 * offline) and sends all pending items to the server. It asks to be run again while items stay
 * behind.
 */
public class NetworkStatusService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        PendingItemRestClient.getInstance().executeRequest(new RestResponseHandler() {
            @Override
            public void handleResponse(RestResponse response) {
                jobFinished(params, response == null || response.getStatus() != RestResponse.REQUEST_STATUS.SUCCESS);
            }
        }, null);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
