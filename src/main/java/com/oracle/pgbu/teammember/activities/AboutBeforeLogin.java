/*
 * Shows an About screen that can be reached before sign-in. It reuses the activity_about layout
 * but extends AppCompatActivity directly, so onCreate itself sets the layout and toolbar and then
 * fills the views. The build id comes from the same properties asset as on the signed-in screen.
 * The server version field shows a fixed string resource rather than a version read from a server,
 * and viewClicked handles only the license agreement and privacy policy links.
 */
package com.oracle.pgbu.teammember.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AboutBeforeLogin extends AppCompatActivity {

    private static final String TAG = "AboutBeforeLogin";

    private static final String BUILDID_PROPERTIES_FILE = "buildid.properties";
    private static final String BUILDID_PROPERTY = "buildid";

    /**
     * The inner try closes the stream before the property is read. A missing key returns null and
     * an IOException returns "0".
     */
    public String getBuildId() {
        try {
            Properties properties = new Properties();
            try (InputStream in = this.getAssets().open(BUILDID_PROPERTIES_FILE)) {
                properties.load(in);
            }

            return properties.getProperty(BUILDID_PROPERTY);

        } catch (IOException e) {
            return "0";
        }
    }

    protected void initializeActivityView() {
        TextView serverVersionTextView = findViewById(R.id.tv_server_version);
        serverVersionTextView.setText(getText(R.string.about_text_idmskey));

        TextView buildVersionTextView = findViewById(R.id.tv_build_version);
        buildVersionTextView.setText(getBuildId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_trial_activity));
        // Must run after setContentView, because the findViewById calls in initializeActivityView
        // need the inflated layout.
        initializeActivityView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.close);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void viewClicked(View view) {
        // Ids other than the two listed cases are ignored, even though the layout is shared with
        // the signed-in About screen.
        switch (view.getId()) {
            case R.id.tv_about_agreement:
                startActivity(new Intent(this, LicenseAgreementActivity.class));
                break;
            case R.id.tv_about_privacypolicy_link:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getText(R.string.about_text_privacypolicy_link).toString())));
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }
}
