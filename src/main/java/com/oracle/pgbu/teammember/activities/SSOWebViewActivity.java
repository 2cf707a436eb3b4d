/*
 * Signs the user in through a web page and returns the outcome to the caller as a result code. The
 * activity loads the configured server URL plus "/auth" in a WebView with JavaScript on. After
 * each page finishes, injected script logs the page HTML with an "SSOAUTH" prefix, and the console
 * handler watches for the success marker. On success the WebView cookies are synced, HttpClient
 * syncs its cookies and RESULT_OK is returned with a username scraped from sign-in form fields
 * during navigation. Cookie or URL failures and SSL errors map to their own result codes.
 */
package com.oracle.pgbu.teammember.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.NavUtils;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.rest.http.HttpClient;

import java.io.IOException;
import java.net.URISyntaxException;

public class SSOWebViewActivity extends TeamMemberActivity {

    /**
     * Starts with "TH" because the console handler drops only the first 5 characters of "SSOAUTH",
     * leaving "TH" in front of the logged HTML.
     */
    private static final String OPENING_TAGS = "TH<head></head><body><div style=\"display:none;\">";
    private static final String CLOSING_TAGS = "</div></body>";
    private static final String AUTH_SUCCESS_MSG = "$TM_AUTH_SUCCESS$";
    private static final String TAG = "SSOWebActivity";
    /**
     * This is the status code for incorrect URL
     */
    public static final int RESULT_INCORRECT_URL = 10;

    /**
     * This is the status code for cookie storage failure.
     */
    public static final int RESULT_COOKIE_STORAGE_FAILED = 11;
    /**
     * This is the status code for ssl error during login.
     */
    public static final int RESULT_SSL_ERROR = 12;

    private WebView myWebView;
    private String url;
    /**
     * Starts empty so the later form-field callbacks can tell whether an earlier one already set
     * it.
     */
    private String username = "";

    /**
     * Show the SSL error alert; on confirmation the request is cancelled and the error is returned.
     */
    private void showSSLErrorDialog(final SslErrorHandler handler, final Intent intent, final SslError error) {
        showErrorAlert(R.string.ssl_error_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
                intent.putExtra("Exception", error.getPrimaryError());
                setResult(RESULT_SSL_ERROR, intent);
                onBackPressed();
            }
        });
    }

    @Override
    protected void ensureApplicationIsReady() {
        // Runs the initialization directly instead of the inherited readiness check.
        initializeActivity();
        markActivityInitialized();
    }

    @Override
    protected void initializeActivityState() {
        BaseApplicationSettingService applicationSetting = (BaseApplicationSettingService) getApplicationFactory().getApplicationSettingsService();
        // Base server URL; "/auth" is appended when the page is loaded.
        this.url = applicationSetting.getUrl().toString();
    }

    @Override
    protected void initializeActivityView() {
        myWebView = (WebView) findViewById(R.id.webview);

        // JavaScript is needed for both the injected console.log and the evaluateJavascript calls
        // that read form fields.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                if (cm.message().startsWith("SSOAUTH")) {
                    // Removes "SSOAU" (5 characters), so the rest starts with "TH", matching
                    // OPENING_TAGS.
                    String consoleMessage = cm.message().substring(5);
                    if (consoleMessage.contains(AUTH_SUCCESS_MSG)) {
                        // WebView cookies are flushed first, then HttpClient.syncCookies runs.
                        CookieSyncManager.getInstance().sync();
                        Intent retIntent = new Intent();
                        try {
                            HttpClient.getInstance().syncCookies();
                            Intent intent = new Intent();
                            intent.putExtra("USERNAME", username);
                            // Success is set first; a caught exception below replaces it with its
                            // own result code.
                            setResult(RESULT_OK, intent);

                            String rawCookieStr = consoleMessage.replace(OPENING_TAGS, "")
                                                                .replace(CLOSING_TAGS, "")
                                                                .replace(AUTH_SUCCESS_MSG, "");

                            String[] cookieSplitArray = rawCookieStr.split(";");

                        } catch (URISyntaxException e) {
                            retIntent.putExtra("Exception", e);
                            setResult(RESULT_INCORRECT_URL, retIntent);
                        } catch (IOException e) {
                            retIntent.putExtra("Exception", e);
                            setResult(RESULT_COOKIE_STORAGE_FAILED, retIntent);
                        }
                        // Runs after success or either failure, closing the screen with whichever
                        // result was set last.
                        onBackPressed();
                    }
                    // Every "SSOAUTH" message is consumed even without the success marker; other
                    // messages return false.
                    return true;
                }
                else {
                    return false;
                }
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebView progress runs 0 to 100, scaled to the activity's 0 to 10000 progress
                // range.
                SSOWebViewActivity.this.setProgress(progress * 100);
            }
        });
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, so each page's HTML reaches onConsoleMessage with
                // the "SSOAUTH" prefix.
                view.loadUrl("javascript:console.log('SSOAUTH'+document.getElementsByTagName('html')[0].innerHTML);");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                SSOWebViewActivity.this.setTitle(url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Intent intent = new Intent();
                // A new empty intent carries the SSL error code back if the user confirms the
                // dialog.
                showSSLErrorDialog(handler, intent, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // First try to get the username field.
                view.evaluateJavascript("(function() { return (document.getElementById('username').value); })();", new ValueCallback() {
                    public void storeUsername(String value) {
                        // evaluateJavascript returns JSON, so a string value arrives quoted; e.g.
                        // "\"user1\"" is stored as user1.
                        if (value != null && !value.isEmpty() && value.startsWith("\"") && value.endsWith("\"")) {
                            username = value.substring(1, value.length() - 1);
                        }

                    }

                    @Override
                    public void onReceiveValue(Object val) {
                        storeUsername((String) val);
                    }
                });

                // Try to get the user name from the sign on form field.
                view.evaluateJavascript("(function() { return document.getElementById('idcs-signin-basic-signin-form-username').value; })();", new ValueCallback() {
                    public void storeUsername(String value) {
                        // Only fills username when no earlier callback has set it.
                        if (username.isEmpty() && value != null && !value.isEmpty() && value.startsWith("\"") && value.endsWith("\"")) {
                            username = value.substring(1, value.length() - 1);
                        }
                    }

                    @Override
                    public void onReceiveValue(Object val) {
                        storeUsername((String) val);
                    }
                });

                // Try to get the user name from the 'i0116' field.
                view.evaluateJavascript("(function() { return document.getElementById('i0116').value; })();", new ValueCallback() {
                    public void storeUsername(String value) {
                        // Here any non-empty value other than "null" has its first and last
                        // characters removed, without checking for quotes.
                        if (username.isEmpty() && value != null && !value.isEmpty() && !value.equals("null")) {
                            username = value.substring(1, value.length() - 1);
                        }

                    }

                    @Override
                    public void onReceiveValue(Object val) {
                        storeUsername((String) val);
                    }
                });
                // Returns the default decision, so the WebView still loads the URL itself.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        myWebView.loadUrl(url + "/auth");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setView() {
        setContentView(R.layout.ssowebview);
    }

    @Override
    protected void requestUserAuthenticationOnResume() {
        // No operation: user authentication is not requested on resume.
    }
}
