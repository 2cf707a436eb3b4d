/*
 * Receives an authentication outcome and supplies the Android Context used.
 */
package com.oracle.pgbu.teammember.model;

import android.content.Context;

public interface AuthenticationResponseHandler {

    void authenticated();

    Context getContext();

    void notAuthenticated(Throwable t);

}
