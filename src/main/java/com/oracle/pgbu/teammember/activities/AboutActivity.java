package com.oracle.pgbu.teammember.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Properties;

public class AboutActivity extends TeamMemberActivity {
    private static final String TAG = "AboutActivity";

    private static final String BUILDID_PROPERTIES_FILE = "buildid.properties";
    private static final String BUILDID_PROPERTY = "buildid";

    /**
     * Returns the buildid value from the buildid.properties asset. Properties.getProperty gives
     * null when the key is absent, and any failure to open or read the asset yields "0" instead.
     */
    public String getBuildId() {
        try (InputStream in = this.getAssets().open(BUILDID_PROPERTIES_FILE)) {
            Properties properties = new Properties();
            properties.load(in);

            return properties.getProperty(BUILDID_PROPERTY);

        } catch (IOException e) {
            return "0";
        }
    }

    @Override
    protected void initializeActivityView() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_trial_activity));

        TextView buildVersionTextView = findViewById(R.id.tv_build_version);
        buildVersionTextView.setText(getBuildId());

        TextView serverVersionTextView = findViewById(R.id.tv_server_version);
        serverVersionTextView.setText(ServerVersionInfo.getServerVersion());

        TextView copyrightTextView = findViewById(R.id.tv_copyright);
        // The year is passed as a String because MessageFormat would format an Integer argument
        // with the locale's grouping separator, putting a thousands separator inside a four-digit
        // year; the string keeps plain digits.
        copyrightTextView.setText(MessageFormat.format((String)getText(R.string.about_copyright_years),
                String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

        markActivityInitialized();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated. Returning true keeps the action bar showing its up arrow,
        // which has the close string as its accessibility description.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.close);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_about);
    }

    /**
     * Click handler for the links on the About layout; the privacy policy URL comes from a string
     * resource, and ids not listed fall through with no action.
     */
    public void viewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_about_agreement:
                startActivity(new Intent(this.context, LicenseAgreementActivity.class));
                break;
            case R.id.tv_about_privacypolicy_link:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getText(R.string.about_text_privacypolicy_link).toString())));
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.btn_getting_started:
                // This link, like the privacy policy link, catches ActivityNotFoundException. When no app can open the URL,
                // the stack trace is logged and the screen stays open.
                try{
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.vendor.example/help/en/97725.htm"));
                    startActivity(myIntent);
                }catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }
}
