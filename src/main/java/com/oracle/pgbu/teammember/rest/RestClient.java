/*
 * Sends REST requests off the main thread and hands each result back to the handler that came with
 * the request. executeRequest wraps a RestRequest in a new AsyncTask. In the background, that task
 * builds an HttpRequest from the application settings (URL, credentials, headers, body,
 * attributes) and runs it through HttpClient. It then turns either the HTTP response or the caught
 * exception into a RestResponse. onPostExecute then passes that RestResponse to the request's
 * RestResponseHandler, which is kept in a field of the task between the two threads.
 */
package com.oracle.pgbu.teammember.rest;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.TimingLogger;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.rest.http.HttpClient;
import com.oracle.pgbu.teammember.rest.http.HttpRequest;
import com.oracle.pgbu.teammember.rest.http.HttpResponse;
import com.oracle.pgbu.teammember.rest.http.SSLConfigurationException;
import com.oracle.pgbu.teammember.rest.http.UnsupportedHttpMethodException;
import com.oracle.pgbu.teammember.utils.NetworkUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;

import javax.net.ssl.SSLHandshakeException;

/**
 * One shared instance obtained through getInstance; the private constructor keeps other code from
 * creating more.
 */
public class RestClient implements RestRequestHandler {

    /**
     * Created on first use by getInstance and reused afterwards.
     */
    private static RestClient restClient;

    private RestClient() {
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static RestClient getInstance() {
        if (restClient == null) {
            synchronized (RestClient.class) {
                if (restClient == null) {
                    restClient = new RestClient();
                }
            }
        }
        return restClient;
    }

    @Override
    public void executeRequest(RestRequest restRequest) {
        // A new task is created on every call because an AsyncTask instance may be executed only
        // once.
        RestRequestTask requestTask = new RestRequestTask();
        requestTask.execute(new RestRequest[]{restRequest});
    }


    /**
     * Declared with the raw AsyncTask type, so parameters and result travel as Object and are cast
     * back in doInBackground and onPostExecute.
     */
    class RestRequestTask extends AsyncTask {
        private final static String TAG = "RestClientImpl";

        /**
         * Written in the background loop from each request and read in deliverResult; when several
         * requests are passed, it ends up holding the last request's handler.
         */
        private RestResponseHandler responseHandler = null;

        public RestRequestTask() {
        }

        /**
         * Maps the request type to an HttpClient method; any type other than GET, POST or PUT
         * throws, and executeRequests turns that into a failure response.
         */
        private HttpRequest createHttpRequest(HttpClient httpClient, RestRequest restRequest) throws UnsupportedHttpMethodException {
            HttpRequest httpRequest;
            switch (restRequest.getType()) {
                case GET:
                    httpRequest = createHttpRequest(httpClient, restRequest, HttpClient.HTTP_METHOD.GET);
                    break;
                case POST:
                    httpRequest = createHttpRequest(httpClient, restRequest, HttpClient.HTTP_METHOD.POST);
                    break;
                case PUT:
                    httpRequest = createHttpRequest(httpClient, restRequest, HttpClient.HTTP_METHOD.PUT);
                    break;
                default:
                    String errorMessage = "Unsupported HTTP Method requested " + restRequest;
                    throw new UnsupportedHttpMethodException("Unsupported HTTP Method specified.");
            }
            return httpRequest;
        }

        private HttpResponse executeHttpRequest(HttpClient httpClient, HttpRequest httpRequest) throws IOException, SSLConfigurationException {
            return httpClient.execute(httpRequest);
        }

        /**
         * Locale.toString uses an underscore, Accept-Language a hyphen: "pt_BR" gives "pt-BR",
         * "de_DE" gives "de". Unlisted regions fall back, e.g. "pt_PT" and "zh_HK" give "en-US".
         */
        private String getCurrentLanguage(String deviceLanguage) {
            // Used when no prefix below matches, for example "en_GB" or an empty locale string.
            String languageCode = "en-US";
            if (deviceLanguage.startsWith("ar")) {
                languageCode = "ar";
            } else if (deviceLanguage.startsWith("de")) {
                languageCode = "de";
            } else if (deviceLanguage.startsWith("es")) {
                languageCode = "es";
            } else if (deviceLanguage.startsWith("fr")) {
                languageCode = "fr";
            } else if (deviceLanguage.startsWith("it")) {
                languageCode = "it";
            } else if (deviceLanguage.startsWith("ja")) {
                languageCode = "ja";
            } else if (deviceLanguage.startsWith("ko")) {
                languageCode = "ko";
            } else if (deviceLanguage.startsWith("nl")) {
                languageCode = "nl";
            } else if (deviceLanguage.startsWith("pt_BR")) {
                languageCode = "pt-BR";
            } else if (deviceLanguage.startsWith("ru")) {
                languageCode = "ru";
            } else if (deviceLanguage.startsWith("zh_CN")) {
                languageCode = "zh-CN";
            } else if (deviceLanguage.startsWith("zh_TW")) {
                languageCode = "zh-TW";
            }
            return languageCode;
        }

        /**
         * When the exception comes from executeHttpRequest, httpResponse is still null, because
         * executeRequests resets it before the call. In that case the first branch builds a
         * failure with ERR_SERVER_UNAVAILABLE; otherwise the server's body, code and message are
         * carried into the response.
         */
        private RestResponse handleHttpIOException(HttpRequest httpRequest, HttpResponse httpResponse, IOException ioException) {
            StringBuilder builder = new StringBuilder();
            builder.append("IOException encountered while processing ").append(httpRequest);
            builder = new StringBuilder();
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            ioException.printStackTrace(printWriter);
            if (httpResponse == null) {
                return RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.ERR_SERVER_UNAVAILABLE, builder);
            } else {
                return RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.ERR_SERVER_UNAVAILABLE, httpResponse.getBody(), httpResponse.getResponseCode(), httpResponse.getResponseMessage());
            }
        }

        /**
         * Same shape as the IO handler, but the failure carries the invalid_certificate message
         * resource.
         */
        private RestResponse handleHttpSSLConfigurationException(HttpRequest httpRequest, HttpResponse httpResponse, SSLConfigurationException sslException) {
            StringBuilder builder = new StringBuilder();
            builder.append("SSL Configuration issue encountered while processing ").append(httpRequest);

            builder = new StringBuilder();

            if (httpResponse == null) {
                return RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.invalid_certificate, builder);
            } else {
                return RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.invalid_certificate, httpResponse.getBody(), httpResponse.getResponseCode(), httpResponse.getResponseMessage());
            }
        }

        /**
         * Same shape again, with the ssl_handshake_exception message resource.
         */
        private RestResponse handleSSLHandshakeException(HttpRequest httpRequest, HttpResponse httpResponse, SSLHandshakeException sslHandshakeException) {
            StringBuilder builder = new StringBuilder();
            builder.append("SSL Handshake Exception encountered while processing ").append(httpRequest);

            builder = new StringBuilder();

            if (httpResponse == null) {
                return RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.ssl_handshake_exception, builder);
            } else {
                return RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.ssl_handshake_exception, httpResponse.getBody(), httpResponse.getResponseCode(), httpResponse.getResponseMessage());
            }

        }

        /**
         * A null response becomes a generic server-unavailable failure; any real response is
         * converted by HttpResponseHandler.toRestResponse.
         */
        private RestResponse processHttpResponse(HttpRequest httpRequest, HttpResponse httpResponse) {
            RestResponse restResponse;
            if (httpResponse == null) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("Unknown Error. Null HTTP Response received for ").append(httpRequest);
                restResponse = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.ERR_SERVER_UNAVAILABLE, new StringBuilder());
            } else {
                restResponse = HttpResponseHandler.toRestResponse(httpRequest, httpResponse);
            }
            return restResponse;
        }

        /**
         * Runs the requests one after another and returns only the response of the last one; an
         * empty array returns null.
         */
        protected RestResponse executeRequests(RestRequest... restRequests) {
            RestRequest restRequest;
            RestResponse response = null;

            TimingLogger timings = null;
            HttpRequest httpRequest = null;
            HttpResponse httpResponse = null;
            HttpClient httpClient = null;

            for (int i = 0, size = restRequests.length; i < size; i++) {
                restRequest = restRequests[i];

                if (TeamMemberApplication.isDebugEnabled()) {
                    // A fresh timing logger per request, only in debug builds, so each request's
                    // duration is logged separately.
                    timings = new TimingLogger(TAG, "REST_Request_Execution");
                } else {
                    timings = null;
                }

                if (httpClient == null) {
                    // Fetched once and reused for every request in this call.
                    httpClient = HttpClient.getInstance();
                }

                responseHandler = restRequest.getResponseHandler();
                // Fail early when no network is available
                if (!NetworkUtils.networkAvailable()) {
                    StringBuilder builder = new StringBuilder();
                    response = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.ERR_SERVER_UNAVAILABLE, builder);
                    continue;
                }

                try {
                    httpRequest = createHttpRequest(httpClient, restRequest);
                    // Cleared so the exception handlers never see the previous iteration's
                    // response if this request fails.
                    httpResponse = null;

                    httpResponse = executeHttpRequest(httpClient, httpRequest);
                    response = processHttpResponse(httpRequest, httpResponse);
                } catch (UnsupportedHttpMethodException e) {
                    // This becomes the response.
                    StringBuilder builder = new StringBuilder();
                    response = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.ERR_SERVER_UNAVAILABLE, builder);
                } catch (SSLConfigurationException sslConfigurationException) {
                    response = handleHttpSSLConfigurationException(httpRequest, httpResponse, sslConfigurationException);
                } catch (SSLHandshakeException sslHandshakeException) {
                    // SSLHandshakeException is a subclass of IOException, so this catch has to
                    // come before the IOException catch, or it would never be reached.
                    response = handleSSLHandshakeException(httpRequest, httpResponse, sslHandshakeException);
                } catch (IOException ioException) {
                    response = handleHttpIOException(httpRequest, httpResponse, ioException);
                } finally {
                    // Placed in finally so timings are logged whether the request succeeded or
                    // failed.
                    if (TeamMemberApplication.isDebugEnabled()) {
                        timings.dumpToLog();
                    }
                }
            }
            return response;
        }

        protected void deliverResult(RestResponse restResponse) {
            // Called from onPostExecute on the main thread, so the handler runs where it can touch
            // the UI.
            super.onPostExecute(restResponse);
            responseHandler.handleResponse(restResponse);
        }

        @Override
        protected Object doInBackground(Object[] restRequests) {
            // The cast holds because executeRequest passes a RestRequest[] as the single varargs
            // array.
            return executeRequests((RestRequest[]) restRequests);
        }

        private void setHttpRequestAttributes(RestRequest restRequest, HttpRequest httpRequest) {
            // Copies every request attribute onto the HTTP request under the same name.
            Enumeration<String> attributeNames = restRequest.getAttributeNames();
            String attributeName;

            while (attributeNames.hasMoreElements()) {
                attributeName = attributeNames.nextElement();
                httpRequest.setAttribute(attributeName, restRequest.getAttribute(attributeName));
            }

            // Set after the copy, so it replaces any copied attribute of the same name.
            if (restRequest.isUseCache()) {
                httpRequest.setAttribute("useHTTPCaches", Boolean.TRUE);
            }
        }

        private void setHttpRequestBody(RestRequest restRequest, HttpClient.HTTP_METHOD httpMethod, HttpRequest httpRequest) {
            // Only POST and PUT carry the request body; a GET request is sent without one.
            if (httpMethod == HttpClient.HTTP_METHOD.POST || httpMethod == HttpClient.HTTP_METHOD.PUT) {
                httpRequest.setBody(restRequest.getBody());
            }
        }

        private void setHttpRequestHeaders(HttpRequest httpRequest) {
            // The settings service provides the DbId header value.
            BaseApplicationSettingService applicationSettingsService = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();
            String logText = "Selected Database Instance is " + applicationSettingsService.getDbName() + " - " + applicationSettingsService.getDbId();
            //Content-Type setting
            String headerName = "Content-Type";
            String headerValue = "application/json";
            httpRequest.addHeader(headerName, headerValue);

            //AcceptLanguage setting
            headerName = "Accept-Language";
            // Uses the system locale rather than an app-level one; for example "zh_TW" becomes
            // "zh-TW" and "fr_CA" becomes "fr".
            headerValue = getCurrentLanguage(Resources.getSystem().getConfiguration().locale.toString());
            httpRequest.addHeader(headerName, headerValue);

            //DbId setting
            headerName = "DbId";
            headerValue = applicationSettingsService.getDbId();
            // Sent on every request so the server knows which database the user selected.
            httpRequest.addHeader(headerName, headerValue);
        }

        private boolean ssoNotEnabled(BaseApplicationSettingService applicationSettingsService) {
            return !applicationSettingsService.isSSOEnabled();
        }

        private boolean validPassword(RestRequest restRequest) {
            // Rejects both a null and an empty password.
            return restRequest.getPassword() != null && !restRequest.getPassword().isEmpty();
        }

        private boolean validUserName(RestRequest restRequest) {
            // Rejects both a null and an empty user name.
            return restRequest.getUsername() != null && !restRequest.getUsername().isEmpty();
        }

        @Override
        protected void onPostExecute(Object o) {
            deliverResult((RestResponse) o);
        }

        /**
         * Picks one of three URL and credential forms from the settings.
         */
        private HttpRequest createHttpRequest(HttpClient httpClient, RestRequest restRequest, HttpClient.HTTP_METHOD httpMethod) {
            HttpRequest httpRequest;
            BaseApplicationSettingService applicationSettingsService = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();
            // In demo mode, ".json" is added to the relative URL, for example base URL plus
            // "/tasks/summary" plus ".json". The user name and password are passed whatever their
            // values.
            if (applicationSettingsService.isDemoMode()) {
                httpRequest = httpClient.getRequest(httpMethod, applicationSettingsService.getUrl() + restRequest.getRelativeUrl() + ".json", restRequest.getUsername(), restRequest.getPassword());
            } else if (ssoNotEnabled(applicationSettingsService) && validUserName(restRequest) && validPassword(restRequest)) {
                httpRequest = httpClient.getRequest(httpMethod, applicationSettingsService.getUrl() + restRequest.getRelativeUrl(), restRequest.getUsername(), restRequest.getPassword());
            } else {// Sent without user name and password
                httpRequest = httpClient.getRequest(httpMethod, applicationSettingsService.getUrl() + restRequest.getRelativeUrl());
            }
            // Headers, body and attributes are added only after getRequest has produced the
            // request object.
            setHttpRequestHeaders(httpRequest);
            setHttpRequestBody(restRequest, httpMethod, httpRequest);
            setHttpRequestAttributes(restRequest, httpRequest);

            return httpRequest;
        }
    }
}
