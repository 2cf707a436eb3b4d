/*
 * Callbacks for an update that succeeds, fails or is queued, plus a Context.
 */
package com.oracle.pgbu.teammember.model;

import android.content.Context;

public interface DataUpdateHandler<T> {
	void updateSucceeded(T data);
	void updateFailed(TeamMemberAndroidException exception);
	void addedToPendingQueue();
	Context getContext();
}
