/*
 * Turns a raw HTTP response into a RestResponse. It sorts the status code by its hundreds digit
 * and calls one handler per class. Each handler puts an empty body or empty message in place of a
 * missing one, then picks a status and a string resource for the message. A 302 also marks the
 * user as logged out in shared preferences and clears persisted cookies before reporting session
 * expiry. Only 2xx codes and 412 produce SUCCESS; every other path produces FAILURE or
 * SESSION_EXPIRED.
 */
package com.oracle.pgbu.teammember.rest;

import android.content.Context;
import android.content.SharedPreferences;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.rest.http.HttpClient;
import com.oracle.pgbu.teammember.rest.http.HttpRequest;
import com.oracle.pgbu.teammember.rest.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

abstract class HttpResponseHandler 
{
	private static final String TAG = "HttpResponseHandler";
	private static final String HTML_CONTENT_TYPE = "text/html";
	
	private enum HTTP_RESPONSE_CLASS
	{
		INFORMATIONAL,
		SUCCESSFUL,
		REDIRECTION,
		CLIENT_ERROR,
		SERVER_ERROR,
		UNKNOWN;
		
		/**
		 * Integer division takes the hundreds digit: 404 gives 4 and CLIENT_ERROR, and 302 gives 3
		 * and REDIRECTION. Codes below 100, including negative ones, and codes of 600 and above
		 * all fall through to UNKNOWN.
		 */
		static HTTP_RESPONSE_CLASS fromStatusCode(final int statusCode)
		{
			switch (statusCode / 100) 
			{
			case 1:
				return HTTP_RESPONSE_CLASS.INFORMATIONAL;
			case 2:
				return HTTP_RESPONSE_CLASS.SUCCESSFUL;
			case 3:
				return HTTP_RESPONSE_CLASS.REDIRECTION;
			case 4:
				return HTTP_RESPONSE_CLASS.CLIENT_ERROR;
			case 5:
				return HTTP_RESPONSE_CLASS.SERVER_ERROR;
			}
			return HTTP_RESPONSE_CLASS.UNKNOWN;
		}
	}
	
	/**
	 * The request is passed only to the non-success handlers; the success handler needs just the
	 * response.
	 */
	static RestResponse toRestResponse(final HttpRequest httpRequest, final HttpResponse httpResponse)
	{
		final HTTP_RESPONSE_CLASS httpResponseClass = HTTP_RESPONSE_CLASS.fromStatusCode(httpResponse.getResponseCode());
		final RestResponse restResponse;
		switch(httpResponseClass)
		{
		case SUCCESSFUL:
			restResponse = handleSuccessfulResponse(httpResponse);
			break;
		case CLIENT_ERROR:
			restResponse = handleClientErrorResponse(httpRequest, httpResponse);
			break;
		case SERVER_ERROR:
			restResponse = handleServerErrorResponse(httpRequest, httpResponse);
			break;
		case REDIRECTION:
			restResponse = handleRedirectionErrorResponse(httpRequest, httpResponse);
			break;
		// Informational 1xx codes and any code outside 100 to 599 are treated as unrecoverable
		// errors.
		case INFORMATIONAL:
		case UNKNOWN:
		default:
			restResponse = handleUnanticipatedResponse(httpRequest, httpResponse, httpResponse.getResponseCode());
			break;
		}
		return restResponse;
	}

	private static RestResponse handleSuccessfulResponse(final HttpResponse httpResponse)
	{
		// A missing body becomes an empty StringBuilder, so a caller parsing the body of a SUCCESS
		// response gets text rather than null.
		return RestResponse.newInstance(RestResponse.REQUEST_STATUS.SUCCESS, 1, httpResponse.getBody() == null ? new StringBuilder() : httpResponse.getBody());
	}
	private static RestResponse handleRedirectionErrorResponse(final HttpRequest httpRequest, final HttpResponse httpResponse)
	{
		final StringBuilder httpResponseData = httpResponse.getBody() == null ? new StringBuilder() : httpResponse.getBody();
		httpResponse.getContentType();
		final int httpResponseCode = httpResponse.getResponseCode();
		final String httpResponseMessage = httpResponse.getResponseMessage() == null ? "" : httpResponse.getResponseMessage();
		
		final RestResponse restResponse;
		switch(httpResponseCode)
		{
		// A 302 is treated as an expired session, not followed as a redirect.
		case 302:
			restResponse = RestResponse.newInstance(RestResponse.REQUEST_STATUS.SESSION_EXPIRED, R.string.session_expired_message, httpResponseData, httpResponseCode, httpResponseMessage);
			// Marks the user as logged out in the version.info preferences. commit writes
			// synchronously, so the flags are stored before the response is returned.
			SharedPreferences sharedPrefs = TeamMemberApplication.getAppContext().getSharedPreferences(
					"version.info", Context.MODE_PRIVATE
			);
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			prefsEditor.putBoolean("USER_LOGGEDIN", false);
			prefsEditor.putBoolean("isUserLogout", true);
			prefsEditor.commit();
			// Any exception while clearing persisted cookies is swallowed, so the SESSION_EXPIRED
			// response is returned either way.
			try
			{
				HttpClient.getInstance().clearPersistedCookies(TeamMemberApplication.getAppContext());
				Map<String, String> map = new HashMap<String, String>();
				map.put("App Name", "com.oracle.pgbu.teammember");
				map.put("Logout Type", "SSO Session Expiry");

			}catch(Exception ex){}
			break;
		// Other 3xx codes, such as 301 or 304, become the generic server-error FAILURE.
		default:
			new StringBuilder().append("Received unanticipated HTTP Redirection Response ").append(httpResponseCode)
					.append(" : ").append(httpResponseMessage).append(" for HTTP Request ").append(httpRequest);
			restResponse = getUnrecoverableAppErrorRestResponse(httpResponseData, httpResponseCode, httpResponseMessage);
			break;
		}
		
		return restResponse;
	}

	private static RestResponse handleClientErrorResponse(final HttpRequest httpRequest, final HttpResponse httpResponse)
	{
		final StringBuilder httpResponseData = httpResponse.getBody() == null ? new StringBuilder() : httpResponse.getBody();
		final String httpResponseMessage = httpResponse.getResponseMessage() == null ? "" : httpResponse.getResponseMessage();
		final int httpResponseCode = httpResponse.getResponseCode();
		
		final RestResponse restResponse;
		switch (httpResponseCode) 
		{		
		case 404:
			restResponse = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.http_response_handler_text_3, httpResponseData, httpResponseCode, httpResponseMessage);
			break;
		// For a 403, the body text picks the message. The substrings Integration, locked and
		// Reporter are checked in that order, and the first one found wins. If none is found, the
		// invalid-credentials message is used. StringBuilder.indexOf is case-sensitive, so a body
		// containing only Locked falls to the default.
		case 403:
			if(httpResponseData != null && httpResponseData.indexOf("Integration") != -1)
			{
				restResponse = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.http_response_handler_text_4, httpResponseData, httpResponseCode, httpResponseMessage);
			}
			else if (httpResponseData != null && httpResponseData.indexOf("locked")!= -1) 
			{
				restResponse = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.account_locked_message, httpResponseData, httpResponseCode, httpResponseMessage);
			}
			else if (httpResponseData != null && httpResponseData.indexOf("Reporter")!= -1) 
			{
				restResponse = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.http_response_handler_text, httpResponseData, httpResponseCode, httpResponseMessage);
			}
			else 
			{
				restResponse = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.invalid_credentials_message, httpResponseData, httpResponseCode, httpResponseMessage);
			}
			
			break;
		// A 412 is reported with SUCCESS status, so AbstractRestResponseHandler routes it to
		// onSuccess. It still carries its own message resource and the 412 code.
		case 412:
			restResponse = RestResponse.newInstance(RestResponse.REQUEST_STATUS.SUCCESS, R.string.http_response_handler_text_5, httpResponseData, httpResponseCode, httpResponseMessage);
			break;
		// A 401 shares the invalid-credentials message with an unmatched 403.
		case 401:
			restResponse = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.invalid_credentials_message, httpResponseData, httpResponseCode, httpResponseMessage);
			break;
		// Any other 4xx code, such as 400 or 409, becomes the generic server-error FAILURE.
		default:
			restResponse = getUnrecoverableAppErrorRestResponse(httpResponseData, httpResponseCode, httpResponseMessage);
			break;
		}
		
		new StringBuilder().append("Received HTTP Client Error Response ").append(httpResponseCode).append(" : ")
				.append(httpResponseMessage).append(" for HTTP Request ").append(httpRequest);
		return restResponse;
	}
	
	private static RestResponse handleServerErrorResponse(final HttpRequest httpRequest, final HttpResponse httpResponse)
	{
		final String httpResponseMessage = httpResponse.getResponseMessage() == null ? "" : httpResponse.getResponseMessage();
		new StringBuilder().append("Received HTTP Server Error Response ").append(httpResponse.getResponseCode())
				.append(" : ").append(httpResponseMessage).append(" for HTTP Request ").append(httpRequest);
		// Server errors drop the body: the data field holds the status message instead, which is
		// empty when the response has none.
		return RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.server_error_message, new StringBuilder(httpResponseMessage), httpResponse.getResponseCode(), httpResponseMessage);
	}
	
	private static RestResponse handleUnanticipatedResponse(final HttpRequest httpRequest, final HttpResponse httpResponse, int httpResponseCode)
	{
		final StringBuilder httpResponseData = httpResponse.getBody() == null ? new StringBuilder() : httpResponse.getBody();
		final String httpResponseMessage = httpResponse.getResponseMessage() == null ? "" : httpResponse.getResponseMessage();
		new StringBuilder().append("Received HTTP Unanticipated Error Response ").append(httpResponseCode).append(" : ")
				.append(httpResponseMessage).append(" HTTP response : ").append(httpResponse)
				.append(" : for HTTP Request ").append(httpRequest);
		// Ends in the same generic FAILURE as unmatched 3xx and 4xx codes.
		return getUnrecoverableAppErrorRestResponse(httpResponseData, httpResponse.getResponseCode(), httpResponseMessage);
	}
	
	/**
	 * Shared by every unmatched code path. It keeps the original body, code and message in the
	 * response, so callers can still log or inspect them.
	 */
	private static RestResponse getUnrecoverableAppErrorRestResponse(final StringBuilder httpResponseData, final int httpResponseCode, final String httpResponseMessage)
	{
		return RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.server_error_message, httpResponseData, httpResponseCode, httpResponseMessage);
	}
}
