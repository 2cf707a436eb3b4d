/*
 * Checks a username and password against the server and reports the outcome to an
 * AuthenticationResponseHandler. It does this by sending a GET request for the
 * PREV832_COMPONENT_VERSION relative URL. A single lazily created instance holds the REST request
 * handler taken from the application factory when it is constructed. authenticate wraps the
 * caller's handler in the inner response handler. That handler turns a failed response into
 * notAuthenticated carrying the server's error message, and a successful one into authenticated.
 */
package com.oracle.pgbu.teammember.model;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.TeamMemberActivity;
import com.oracle.pgbu.teammember.rest.AbstractRestResponseHandler;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestRequester;
import com.oracle.pgbu.teammember.rest.RestResponse;

public class NativeAuthenticationManager implements AuthenticationManager,RestRequester{
	private static AuthenticationManager authMgr;
	private RestRequestHandler requestHandler = null;

	private NativeAuthenticationManager(){
		requestHandler = TeamMemberApplication.getApp().getAppFactory().getRestRequestHandler();
	}

	/**
	 * This method returns a singleton, synchronized instance of the service
	 * provided by this class.
	 * @return	The singleton, synchronized instance of this class.
	 */
	public static synchronized AuthenticationManager getInstance(){
		// The instance is created on the first call; the method is synchronized so that concurrent
		// first calls cannot build two instances.
		if(authMgr == null){
			authMgr = new NativeAuthenticationManager();
		}
		return authMgr;
	}


	@Override
	public void authenticate(String username, String password, AuthenticationResponseHandler handler) {		

		// The credentials travel with the request itself, and any successful response from this
		// endpoint counts as authenticated.
		RestRequest restRequest = RestRequest.newInstance(this, new AuthenticationRestResponseHandler(handler), RestRequest.REST_REQUEST_TYPE.GET,
				RestRelativeURL.PREV832_COMPONENT_VERSION.getRelativeURL(),username,password);
		requestHandler.executeRequest(restRequest);		
	}

	public class AuthenticationRestResponseHandler extends AbstractRestResponseHandler{
		private AuthenticationResponseHandler authenticationHandler;

		public AuthenticationRestResponseHandler(AuthenticationResponseHandler authenticationHandler){
			// The handler's context must be a TeamMemberActivity. Otherwise this cast throws
			// ClassCastException while the request is still being built, before anything is sent.
			super((TeamMemberActivity) authenticationHandler.getContext());
			this.authenticationHandler = authenticationHandler;
		}

		/**
		 * Notifies the handler that authentication failed, passing on the response's error message.
		 */
		@Override
        protected void onFailure(RestResponse response) {
			authenticationHandler.notAuthenticated(new AuthenticationFailureException(response.getErrorMessage()));
		}

		@Override
        protected void onSuccess(RestResponse response) {
			authenticationHandler.authenticated();
		}
	}
}
