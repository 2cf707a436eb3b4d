/*
 * Typed callbacks that receive either the loaded data or the failure, plus a Context.
 */
package com.oracle.pgbu.teammember.model;

import android.content.Context;

public interface DataLoadHandler<T> {
	void dataLoaded(T data);
	void dataLoadFailed(TeamMemberAndroidException exception);
	Context getContext();
}
