/*
 * Shows a consent notice passed in as HTML and sends the user's accept or decline decision to the
 * server. The WebView setup in initializeActivityView runs on first start and again on resume, and
 * reads the "consentMsg" and "isComingForBack" extras from the launching intent. Both button
 * handlers record the choice in isAcceptedClick and submit it through
 * InitialConsentAuthenticationResponseHandler. That handler reads the same flag again after
 * authentication and on success: an accept either closes the screen or opens SummaryActivity, and
 * a decline calls setLogoutParams. Back presses are ignored, so the user has to pick an option.
 */
package com.oracle.pgbu.teammember.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.AuthenticationResponseHandler;
import com.oracle.pgbu.teammember.model.ConsentResponseHandler;
import com.oracle.pgbu.teammember.model.TeamMemberAndroidException;
import com.oracle.pgbu.teammember.utils.LogUtils;
import com.oracle.pgbu.teammember.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that provides functionality to display Consent Notice content and allow user to 
 * accept or decline a submitted consent notice.
 * Also invokes appropriate logic based on user action (like forcing a logout on decline, or
 * returning to the previous screen when opened for modifying the consent decision).
 *
 */
public class ConsentNoticeActivity extends TeamMemberActivity {
    /**
     * Last decision the user chose. The handler reads it both to resend the request after
     * authentication and to pick the outcome on success, so it must be set before
     * submitConsentRequest is called.
     */
    private boolean isAcceptedClick;
    /**
     * True when the launching intent set "isComingForBack". An accepted consent then just
     * finishes, returning to the previous screen instead of opening SummaryActivity.
     */
    private boolean isComingBack;

    /**
     * Initializes the activity and marks it ready straight away, with no further readiness check
     * before the view is built.
     */
    @Override
    protected void ensureApplicationIsReady() {

        initializeActivity();
        markActivityInitialized();

    }

    @Override
    protected void initializeActivityView() {
        // Read on every view initialization, so a resumed activity picks up the same intent extra.
        isComingBack = getIntent().getBooleanExtra("isComingForBack", false);

        WebView webView = (WebView) findViewById(R.id.consentViewText);

        WebSettings webSetting = webView.getSettings();
        // LOAD_NO_CACHE makes the WebView skip cached copies, and JavaScript is enabled for the
        // notice's HTML content.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setJavaScriptEnabled(true);
        // The client ties the loading indicator to page loads, replaces load errors with a
        // blocking dialog, and hands every navigation off to an external app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissLoader();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoader();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The dialog cannot be dismissed by touch or back. Its only button sends the user
                // to the home screen and finishes this activity, leaving the consent undecided.
                AlertDialog alertdialog = new AlertDialog.Builder(context).create();
                alertdialog.setTitle(getResources().getString(R.string.alert_dialog_title_error));
                alertdialog.setMessage(getResources().getString(R.string.network_error_message));
                alertdialog.setCanceledOnTouchOutside(false);
                alertdialog.setCancelable(false);

                alertdialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                alertdialog.show();
                dismissLoader();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation, including link clicks inside the notice, is opened with
                // ACTION_VIEW in another app. Returning true keeps the WebView on the notice.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true; // stop loading all pages in webView and open only external url
            }
        });

        String userContent = getIntent().getStringExtra("consentMsg");

            webView.loadDataWithBaseURL(null, userContent, "text/html", "utf-8", null);

    }

    @Override
    protected void initializeResumedActivityView() {
        // Rebuilds the full view on resume, which reloads the notice and rereads the intent
        // extras.
        initializeActivityView();
    }

    /**
     * Called when user agrees to the displayed Consent notice.
     */

    public void licenseAgreed(View view) {
        // When offline, the alert is shown and the clicked view is re-enabled so the user can tap
        // again. Nothing is submitted, and isAcceptedClick keeps its earlier value.
        if (!NetworkUtils.networkAvailable()) {
            showErrorAlert(R.string.msg_no_internet);
            view.setEnabled(true);
        } else {
            isAcceptedClick = true;

            // Per the ternary, "0" means accept and "1" means decline. The handler is bound to
            // this activity and resends the same value if the server asks for authentication.
            TeamMemberApplication
                    .getApp()
                    .getAppVersions()
                    .submitConsentRequest(new InitialConsentAuthenticationResponseHandler(ConsentNoticeActivity.this),
                            toAddDecisionJSON(isAcceptedClick ? "0" : "1").toString());
        }
    }

    /**
     * Called when user disagrees with the displayed Consent notice.
     */

    public void licenseDisagreed(View view) {

        if (!NetworkUtils.networkAvailable()) {
            showErrorAlert(R.string.msg_no_internet);
            view.setEnabled(true);
        } else {

            // Same flow as licenseAgreed, except the flag is cleared first. The request therefore
            // carries "1", and a later success triggers logout.
            isAcceptedClick = false;
            TeamMemberApplication
                    .getApp()
                    .getAppVersions()
                    .submitConsentRequest(new InitialConsentAuthenticationResponseHandler(ConsentNoticeActivity.this),
                            toAddDecisionJSON(isAcceptedClick ? "0" : "1").toString());
        }
    }

    /**
     * Back is swallowed, so the screen can only be left through a consent decision or the error
     * dialog.
     */
    @Override
    public void onBackPressed() {
        // no back action for this activity
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Wraps the decision in a one-field object. For example, "0" yields
     * {"consentAcceptanceStatus":"0"}, which the callers send as its toString().
     */
    public JSONObject toAddDecisionJSON(String decision) {
        JSONObject json = new JSONObject();
        try {
            json.put("consentAcceptanceStatus", decision);
        } catch (JSONException e) {
            new StringBuilder().append("Error while creating Add Comment JSON ").append(this);
        }
        return json;
    }

    /**
     * Replaces the resume-time authentication request with a debug log, so this screen issues no
     * authentication request of its own when resumed.
     */
    @Override
    protected void requestUserAuthenticationOnResume() {
        LogUtils.log(getClass().getSimpleName(), "Overriding with NOOP implementation", Log.DEBUG);
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_consent_notice);

    }

    /**
     * It is implementation of {@link AuthenticationResponseHandler} interface for the
     * authentication call.
     */

    public class InitialConsentAuthenticationResponseHandler  implements AuthenticationResponseHandler,ConsentResponseHandler{

        /**
         * Activity handed in at construction and returned as this handler's context.
         */
        private TeamMemberActivity activity;

        public InitialConsentAuthenticationResponseHandler(TeamMemberActivity activity) {
            this.activity = activity;
        }

        /**
         * Called once authentication completes. It resubmits the consent with this same handler,
         * using the current isAcceptedClick, so the pending decision is not lost.
         */
        @Override
        public void authenticated() {
            TeamMemberApplication
            .getApp()
            .getAppVersions()
            .submitConsentRequest(
                    this,
                    toAddDecisionJSON(
                            isAcceptedClick ? "0" : "1")
                            .toString());
        }

        /**
         * Clears the loader first. A null throwable is reported as lost connectivity; otherwise
         * the error's Android message code is shown.
         */
        @Override
        public void authenticationFail(Throwable t) {
            dismissLoader();

            if (t != null) {                               
                showErrorAlert(((TeamMemberAndroidException) t).getAndroidErrorMessageCode());
            } else {
                showErrorAlert(R.string.msg_no_internet);
            }
        }

        /**
         * Accepted and reopened for changes: finish. Accepted for the first time: open
         * SummaryActivity, then finish so back does not return here. Declined: setLogoutParams.
         */
        @Override
        public void authenticationSuccess() {
            dismissLoader();
            if (isAcceptedClick) {
                if (isComingBack) {
                    finish();
                } else {
                    Intent startActivity = new Intent(context, SummaryActivity.class);
                    startActivity(startActivity);
                    finish();
                }

            } else {
                setLogoutParams();
            }
        }

        @Override
        public Context getContext() {
            return activity;
        }

        /**
         * Reports errors the same way as authenticationFail.
         */
        @Override
        public void notAuthenticated(Throwable t) {
            dismissLoader();           
            if (t != null) {
                showErrorAlert(((TeamMemberAndroidException) t).getAndroidErrorMessageCode());
            } else {
                showErrorAlert(R.string.msg_no_internet);
            }
        }
        
       

    }

}
