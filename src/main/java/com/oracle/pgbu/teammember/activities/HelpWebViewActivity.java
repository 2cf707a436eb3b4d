/*
 * Shows the help site from the helpURL string in a WebView, with JavaScript enabled and the cache
 * off. It extends TeamMemberActivity and uses the showLoader and dismissLoader it inherits,
 * instead of holding its own LoadingDialog. The loader is shown when a page starts and dismissed
 * when it finishes, and the bottom bar appears once the history has entries. A menu item opens the
 * start URL in an external browser.
 */
package com.oracle.pgbu.teammember.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;

/**
 * Activity to launch Scor Teammember Documentation Web Page.
 */
public class HelpWebViewActivity extends TeamMemberActivity {

    private WebView helpWebView;

    /**
     * Navigates the web view back.
     *
     * @param v The view
     */
    public void goBack(View v) {
        // The View parameter fits the signature of a layout onClick handler; this steps back in
        // the WebView's history.
        helpWebView.goBack();
    }

    /**
     * Navigates the web view forward.
     *
     * @param v the view
     */
    public void goForward(View v) {
        helpWebView.goForward();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_help);
        Toolbar helpToolbar = (Toolbar) findViewById(R.id.help_web);
        setSupportActionBar(helpToolbar);

        helpWebView = (WebView) findViewById(R.id.helpWebView);

        WebSettings helpWebSettings = helpWebView.getSettings();
        helpWebSettings.setJavaScriptEnabled(true);
        // Each page load goes to the network rather than to the WebView cache.
        helpWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        helpWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                LinearLayout li = findViewById(R.id.bottom_bar);
                // The bottom bar is shown once the back/forward history has any entry and hidden
                // while it is empty.
                int count = helpWebView.copyBackForwardList().getSize();
                if (count != 0) {
                    li.setVisibility(View.VISIBLE);
                } else {
                    li.setVisibility(View.GONE);
                }

                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loader calls come from TeamMemberActivity, since this class does not define
                // them.
                showLoader();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dismissLoader();
            }
        });
        helpWebView.loadUrl((String) getText(R.string.helpURL));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.scor_help, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.update_details);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_new_browser_option) {

            // Opens the configured start URL, not the page currently shown, in whichever app
            // handles ACTION_VIEW.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) getText(R.string.helpURL)));
            startActivity(browserIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
