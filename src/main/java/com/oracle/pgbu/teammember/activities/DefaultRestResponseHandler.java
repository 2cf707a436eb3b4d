/*
 * Abstract REST response handler tied to a TeamMemberActivity and meant to be subclassed;
 * onFailure keeps AbstractRestResponseHandler's failure behavior unchanged.
 */
package com.oracle.pgbu.teammember.activities;

import com.oracle.pgbu.teammember.rest.AbstractRestResponseHandler;
import com.oracle.pgbu.teammember.rest.RestResponse;

public abstract class DefaultRestResponseHandler extends
        AbstractRestResponseHandler {

    public DefaultRestResponseHandler(TeamMemberActivity activity) {
        super(activity);
    }

    @Override
    protected void onFailure(RestResponse response) {
        super.onFailure(response);
    }
}
