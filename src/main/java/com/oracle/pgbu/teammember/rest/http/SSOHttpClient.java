/*
 * Wraps HttpClient.execute for SSO servers. After syncCookies, it asks the default CookieHandler
 * for the cookie headers it holds for the configured server URL and adds them to the request. An
 * HttpConnectionException, or a 200 response whose content type contains "html" or "HTML", is
 * turned into a 302 response with a session-expiry message. getRequest builds an HttpGet or
 * HttpPost, and an HttpPut for every other method.
 */
package com.oracle.pgbu.teammember.rest.http;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * SSO Http Client used for connects to SSO Based instances by adding the SSO
 * Cookie specific to the application server.
 * 
 */
public class SSOHttpClient extends HttpClient {

	private static final String TAG = SSOHttpClient.class.getSimpleName();

	@Override
	public HttpResponse execute(HttpRequest request) throws IOException {

		HttpResponse response = null;
		try {
			syncCookies();
			BaseApplicationSettingService settingsService = (BaseApplicationSettingService) TeamMemberApplication
					.getAppFactory().getApplicationSettingsService();

			URI uri = new URI(settingsService.getUrl());
			// The lookup starts from an empty header map, so the result holds only what the cookie
			// store returns for this URI.
			Map<String, List<String>> requestHeaders = Collections.emptyMap();
			Map<String, List<String>> headers = CookieHandler.getDefault().get(
					uri, requestHeaders);

			if (TeamMemberApplication.isDebugEnabled()) {
				StringBuilder builder = new StringBuilder();
				builder.append("Original Request is ").append(request.toString());
			}

			for (String header : headers.keySet()) {
				// The list overload of addHeader replaces any values already stored under that
				// header name.
				request.addHeader(header, headers.get(header));
			}

			if (TeamMemberApplication.isDebugEnabled()) {
				StringBuilder builder = new StringBuilder();
				builder.append("Modified Request with Headers ").append(request);
			}
		} catch (URISyntaxException e) {
			throw new IOException("Invalid server URL: " + e.getMessage(), e);
		}
		try {
			response = super.execute(request);
		} catch (HttpConnectionException hce) {

			// The substitute response carries only a code and a message, with no body or headers.
			HttpResponseData data = HttpResponseData.create();
			data.setResponseCode(HttpURLConnection.HTTP_MOVED_TEMP);
			data.setResponseMessage("Temporary Redirect for Session Expiry");
			response = data;
		}
		// Example: content type "text/html; charset=UTF-8" with code 200 is rewritten to 302, but
		// "Text/Html" matches neither check and is left as is.
		if (response.getContentType() != null
				&& (response.getContentType().contains("html") || response
						.getContentType().contains("HTML"))
				&& response.getResponseCode() == HttpURLConnection.HTTP_OK) {

			HttpResponseData data = (HttpResponseData) response;
			data.setResponseCode(HttpURLConnection.HTTP_MOVED_TEMP);
			data.setResponseMessage("Temporary Redirect for Session Expiry");

		}
		if (TeamMemberApplication.isDebugEnabled()) {
			StringBuilder builder = new StringBuilder();
			builder.append("Response is ").append(response.toString());
		}
		return response;
	}

	@Override
	public HttpRequest getRequest(HTTP_METHOD method, String url) {

		switch (method) {

		case GET:
			return new HttpGet(url);

		case POST:
			return new HttpPost(url);

		// Any method other than GET and POST, including one added to HTTP_METHOD later, falls
		// through to PUT.
		default:
			return new HttpPut(url);

		}

	}
}
