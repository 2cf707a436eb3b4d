/*
 * Callback contract for a version lookup: provides a Context and learns success or failure.
 */
package com.oracle.pgbu.teammember.model;

import android.content.Context;

public interface VersionRetrievalResponseHandler {
    public Context getContext();

    public void versionRetrieved();

    public void versionRetrievalFailed(TeamMemberAndroidException tmEx);

}
