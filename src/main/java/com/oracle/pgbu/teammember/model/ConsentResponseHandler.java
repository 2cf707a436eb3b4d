/*
 * Callbacks for the outcome of authentication, plus the Context they use.
 */
package com.oracle.pgbu.teammember.model;

import android.content.Context;

public interface ConsentResponseHandler {
	void authenticationSuccess();
	void authenticationFail(Throwable throwable);
	
	Context getContext();
}
