/*
 * Routes a RestResponse to one of two callbacks. A SUCCESS status goes to the subclass's
 * onSuccess. Every other status, and a null response, goes to onFailure, which logs it and, when
 * an activity is attached, dismisses that activity's loader and reports an unrecoverable error.
 */
package com.oracle.pgbu.teammember.rest;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.TeamMemberActivity;
import com.oracle.pgbu.teammember.utils.LogUtils;

public abstract class AbstractRestResponseHandler implements RestResponseHandler 
{
	private static final String TAG = "AbstractRestResponseHandler";
	private TeamMemberActivity activity;
	
	public AbstractRestResponseHandler(TeamMemberActivity activity) 
	{
		this.activity = activity;
	}
	
	public TeamMemberActivity getActivity()
	{
		return activity;
	}

	@Override
	public void handleResponse(RestResponse response) 
	{
		if(response != null)
		{
		    if(response.getStatus() == RestResponse.REQUEST_STATUS.SUCCESS)
		    {
				this.onSuccess(response);
		    }
		    else
		    {
				this.onFailure(response);
		    }
	    }
	    else
	    {
			// A null response is replaced by a built FAILURE response carrying the server error
			// message, so onFailure is never passed null from here.
			this.onFailure(RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.server_error_message, new StringBuilder("Null Rest Response Received")));
	    }	    
	}
	
	protected abstract void onSuccess(RestResponse response);
	
	protected void onFailure(RestResponse response)
	{
		LogUtils.e(TAG, "Received failed REST response \n" + response);
		if(getActivity() != null)
		{
			getActivity().dismissLoader();
			// Session expiry gets its own alert resource; any other failure shows the error
			// message carried in the response.
			if(response.getStatus() == RestResponse.REQUEST_STATUS.SESSION_EXPIRED)
			{
			    getActivity().handleUnrecoverableError(2, R.string.session_expired_alert);
			}
			else
			{
			    getActivity().handleUnrecoverableError(response.getErrorMessage());
			}
		}
	}
}
