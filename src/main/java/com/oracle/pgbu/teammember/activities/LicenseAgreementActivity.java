package com.oracle.pgbu.teammember.activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.LicenseAgreementManager;
import com.oracle.pgbu.teammember.utils.LogUtils;

/**
 * Shows the licence agreement. Before it is accepted (first run) it offers Accept and Decline:
 * Accept records the acceptance and opens the login screen, Decline closes the app without
 * login. Opened again later (from About) it only shows the text.
 */
public class LicenseAgreementActivity extends TeamMemberActivity {

    private LicenseAgreementManager licenseAgreementManager;

    /**
     * Shown before login, so it initializes without waiting for a logged-in user.
     */
    @Override
    protected void ensureApplicationIsReady() {
        initializeActivity();
        markActivityInitialized();
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_license_agreement);
    }

    @Override
    protected void initializeActivityState() {
        licenseAgreementManager = getApplicationFactory().getLicenseAgreementManager();
    }

    @Override
    protected void initializeActivityView() {
        Button acceptButton = findViewById(R.id.btnLicenseAccept);
        Button declineButton = findViewById(R.id.btnLicenseDecline);
        // Reading the flag also opens the preferences that setLicenseAgreementFlag writes to.
        if (licenseAgreementManager.getLicenseAgreementFlag()) {
            findViewById(R.id.licenseButtonsLayout).setVisibility(View.GONE);
        } else {
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    licenseAgreed();
                }
            });
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAffinity();
                }
            });
        }
    }

    private void licenseAgreed() {
        licenseAgreementManager.setLicenseAgreementFlag(true);
        startActivity(new Intent(context, LoginActivity.class));
        finish();
    }

    @Override
    protected void requestUserAuthenticationOnResume() {
        LogUtils.log(getClass().getSimpleName(), "Overriding with NOOP implementation", Log.DEBUG);
    }
}
