/*
 * Checks the app's launch path without any server: a launcher intent to SummaryActivity sends a
 * logged-out user to LoginActivity, and on the first run the licence agreement screen sits in
 * front of that login. Robolectric starts no activity by itself, so each step takes the intent the
 * current screen started and builds that screen from it. The app factory's singletons are rebuilt
 * before every test, so no test sees another test's application.
 */
package com.oracle.pgbu.teammember.activities;

import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static com.oracle.pgbu.teammember.AppTestSupport.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start: the launcher sends a logged-out user to the login screen, which waits behind
 * the licence agreement on the first run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    /**
     * Without this, static singletons would keep the application and preferences of the previous
     * test.
     */
    @Before
    public void newProcess() throws Exception {
        AppTestSupport.newProcess();
    }

    /**
     * A login screen counts as shown only when it is not finishing and its URL, user, password and
     * logon controls are all visible.
     */
    private void assertLoginFieldsShown(LoginActivity login) {
        assertFalse(login.isFinishing());
        for (int id : new int[] {R.id.url, R.id.username, R.id.password, R.id.btnLogon}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
    }

    @Test
    public void appStartsAndSendsLoggedOutUserToLogin() {
        // The factory hands out its managers once the application has been set up again by
        // newProcess.
        assertNotNull(TeamMemberApplication.getAppFactory().getFeatureManager());
        assertNotNull(TeamMemberApplication.getAppFactory().getDatabaseManager());
        // openLogin sets the licence flag first, so this login screen stays open and shows its
        // fields.
        assertLoginFieldsShown(openLogin());
    }

    @Test
    public void licenceAgreementGatesTheFirstLogin() {
        // The launcher intent is built here instead of calling openLogin, because openLogin would
        // accept the licence and skip the gate under test.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SummaryActivity.class);
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, launcher).setup().get();
        LoginActivity firstLogin = open(LoginActivity.class, nextStarted(summary));
        // With the licence flag not yet set, the first login screen finishes itself and starts the
        // agreement screen instead.
        assertTrue(firstLogin.isFinishing());

        LicenseAgreementActivity agreement = open(LicenseAgreementActivity.class, nextStarted(firstLogin));
        // Accepting the licence starts a new login screen, which must then show its fields.
        agreement.findViewById(R.id.btnLicenseAccept).performClick();
        assertLoginFieldsShown(open(LoginActivity.class, nextStarted(agreement)));
    }

    @Test
    public void decliningTheLicenceLeavesTheAppWithoutALogin() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SummaryActivity.class);
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, launcher).setup().get();
        LoginActivity firstLogin = open(LoginActivity.class, nextStarted(summary));
        // Robolectric keeps no task: the agreement notes that it closes the screens of the app below it too
        // (the launcher's summary, which would open the login again), as a device then does
        boolean[] appClosed = new boolean[1];
        // An anonymous subclass records whether finishAffinity is called, since that call has no
        // visible effect here; ActivityController.of drives this instance with the intent the
        // login screen started.
        LicenseAgreementActivity agreement = ActivityController.of(new LicenseAgreementActivity() {
            @Override
            public void finishAffinity() {
                appClosed[0] = true;
                super.finishAffinity();
            }
        }, nextStarted(firstLogin)).setup().get();
        agreement.findViewById(R.id.btnLicenseDecline).performClick();
        // Declining must close the app's screens, finish the agreement, start no further screen
        // and leave the licence flag unset.
        assertTrue(appClosed[0]);
        assertTrue(agreement.isFinishing());
        assertNull(shadowOf(agreement).getNextStartedActivity());
        assertFalse(TeamMemberApplication.getAppFactory().getLicenseAgreementManager().getLicenseAgreementFlag());
    }
}
