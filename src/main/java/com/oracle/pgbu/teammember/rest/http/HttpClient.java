package com.oracle.pgbu.teammember.rest.http;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *
 * The HTTP client to use when making calls to the server. This class is intended to be used as a singleton.
 *
 */
public class HttpClient implements Cloneable
{

    public enum HTTP_METHOD
    {
        GET,
        POST,
        PUT
    }


    private static final String COOKIE_HEADER = "Set-Cookie2";

    /**
     * The tag for this class
     */
    private static final String TAG = "HttpClient";
    /**
     * The instance of this class
     */
    private static HttpClient client = null;

    private static HttpClient ssoClient = null;


    HttpClient()
    {
        initializeCookieManager();
    }

    private void clearCookies()
    {
        //Get the cookie store
        final CookieManager manager = (CookieManager) CookieHandler.getDefault();
        final CookieStore store = manager.getCookieStore();

        //Remove all cookies
        store.removeAll();
    }

    private static BaseApplicationSettingService getApplicationSettingService() {
        return ((BaseApplicationSettingService)TeamMemberApplication.getAppFactory().getApplicationSettingsService());
    }


    public static HttpClient getInstance()
    {


        if(getApplicationSettingService().isSSOEnabled())
        {
            if(ssoClient == null)
            {
                synchronized(HttpClient.class)
                {
                    if(ssoClient == null)
                    {
                        ssoClient = new SSOHttpClient();
                    }
                }
            }
            return ssoClient;
        }
        else
        {
            if(client == null)
            {
                synchronized(HttpClient.class)
                {
                    if(client == null)
                    {
                        client = new HttpClient();
                    }
                }
            }
            return client;
        }

    }

    /**
     * Clears the cookies that are persisted, and confirms they were removed.
     *
     */
    public void clearPersistedCookies(final Context aContext)
    {
        //Get the cookie store
        final CookieManager manager = (CookieManager) CookieHandler.getDefault();
        final CookieStore store = manager.getCookieStore();

        //Remove all cookies
        store.removeAll();



        final android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    logCookieRemoval(value);
                }

                private void logCookieRemoval(Boolean value) {
                    new StringBuilder().append("Cookie removed: ").append(value);
                }
            });
        }
        else
        {
            cookieManager.removeAllCookie();

        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
            android.webkit.CookieManager.getInstance().flush();
        }
        else
        {
            CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(aContext);
            cookieSyncMngr.startSync();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException("Singleton does not support cloning.");
    }


    /**
     * Sends the specified request to the server and returns the response
     *
     * @param request   the request to execute
     * @return the response from the server if any
     * @throws IOException
     */
    public HttpResponse execute(final HttpRequest request) throws IOException {
        return request.execute();
    }

    /**
     * Creates a new request
     * @param eType the type/method of this request (GET, POST, etc.)
     * @param aUrlToUse the URL the request is being sent to.
     * @return
     */
    public HttpRequest getRequest(final HTTP_METHOD eType, final String aUrlToUse)
    {
        return getRequest(eType, aUrlToUse, getApplicationSettingService().getUsername(), getApplicationSettingService().getPassword());
    }

    /**
     * Creates and initializes the cookie manager.
     */
    void initializeCookieManager() {
        final CookieStore store = new FileCookieStore();
        CookieManager mgr = new CookieManager(store, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        CookieHandler.setDefault(mgr);
    }


    public void setCookie(final URI uri, Map<String, List<String>> headers) throws IOException {
        final CookieHandler cookieHandler = CookieHandler.getDefault();
        cookieHandler.put(uri, headers);
    }


    /**
     * For now, we will first delete all cookies and then we will recreate them
     */
    public void syncCookies() throws IOException, URISyntaxException {

        //Clear the cookies
        clearCookies();

        final android.webkit.CookieManager cookieManager = android .webkit.CookieManager.getInstance();
        String urlStr = getApplicationSettingService().getUrl();
        final String cookies = cookieManager.getCookie(urlStr);

        if(TeamMemberApplication.isDebugEnabled())
        {
            new StringBuilder().append("Android Cookie Manager Cookies are \n ").append(cookies);
        }

        URI theURI = null;
        theURI = new URI(urlStr);

        if((cookies != null) && !(cookies.isEmpty()))
        {
            String[] cookieFields = cookies.split(";");
            Map<String, List<String>> headers = null;
            headers = new HashMap<>();
            for(String currField : cookieFields)
            {
                String headerKey = COOKIE_HEADER;
                if(!headers.containsKey(headerKey))
                {
                    headers.put(headerKey, new LinkedList<String>());
                }
                headers.get(headerKey).add(currField.trim());
            }

            setCookie(theURI, headers);
        }
    }


    /**
     * Creates a new request
     * @param eType the type/method of this request (GET, POST, etc.)
     * @param aUrlToUse the URL the request is being sent to.
     * @param aUser the user for authentication
     * @param aPassword the password for authentication
     * @return
     */
    public HttpRequest getRequest(final HTTP_METHOD eType, final String aUrlToUse, String aUser, String aPassword) {

        //Based upon type, allocate a new HttpRequest object
        HttpRequest retVal = null;
        switch(eType)
        {
            case GET:
                retVal = new HttpGet(aUrlToUse);

                //For special calls to this REST endpoint we change the read timeout because it may take
                //over the default read timeout amount to read back the data
                if(aUrlToUse.contains("/tasks/activeAndCompleted"))
                {
                    retVal.setConnectionTimeout(600000);
                }
                break;
            case POST:
                retVal = new HttpPost(aUrlToUse);
                break;
            case PUT:
                retVal = new HttpPut(aUrlToUse);
                break;
        }
        String userNameAndPassword = aUser+ ":" + aPassword;
        String encodedUserNameAndPassword = Base64.encodeToString(userNameAndPassword.getBytes(), Base64.NO_WRAP );
        retVal.addHeader("Authorization", "Basic " + encodedUserNameAndPassword);
        return retVal;
    }
}
