/*
 * Drives login from the login screen against StubServer: a native login on a chosen database,
 * servers with no database list, the refusals for bad input, a locked account, a user with no role
 * and an old server version, SSO, and a form filled by a scanned QR code. The server is started
 * once for the class and stopped after it, while its state and the app process are reset before
 * each test. Success is shown by which activity is started next; refusal by the alert text and, in
 * most cases, by no activity being started.
 */
package com.oracle.pgbu.teammember.login;

import static com.oracle.pgbu.teammember.AppTestSupport.PASSWORD;
import static com.oracle.pgbu.teammember.AppTestSupport.alertText;
import static com.oracle.pgbu.teammember.AppTestSupport.enterCredentials;
import static com.oracle.pgbu.teammember.AppTestSupport.enterLogin;
import static com.oracle.pgbu.teammember.AppTestSupport.enterServerUrl;
import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static com.oracle.pgbu.teammember.AppTestSupport.openLogin;
import static com.oracle.pgbu.teammember.AppTestSupport.ssoLogIn;
import static com.oracle.pgbu.teammember.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.gson.JsonArray;
import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.ListActivitiesActivity;
import com.oracle.pgbu.teammember.activities.LoginActivity;
import com.oracle.pgbu.teammember.activities.ScanQRCodeActivity;
import com.oracle.pgbu.teammember.activities.SummaryActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import camerastandin.CameraStandIn;
import stubserver.StubServer;

/**
 * Logging in, from the login screen on, against the stand-in server: native with a database choice, refusals, SSO
 * and a scanned QR code.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginJobsTest {

    @BeforeClass
    public static void startServer() {
        // Runs once for the whole class, so all tests share one server whose state is reset per
        // test instead.
        AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void newProcess() throws Exception {
        StubServer.reset();
        AppTestSupport.newProcess();
    }

    @Test
    public void nativeLoginOnTheChosenDatabaseOpensTheTaskList() {
        LoginActivity login = openLogin();
        enterServerUrl(login, StubServer.baseUrl());
        Spinner databases = login.findViewById(R.id.dbSpinner);
        // Entering the server URL fetches the database list, which shows the spinner with its
        // first entry, "Production", selected.
        assertEquals(View.VISIBLE, databases.getVisibility());
        assertEquals("Production", databases.getSelectedItem());

        // Picks the second database before logging in, so the login goes to a database other than
        // the default.
        databases.setSelection(1);
        enterCredentials(login, "trainee", PASSWORD);
        // The login screen starts the summary screen, which in turn starts the task list.
        SummaryActivity summary = open(SummaryActivity.class, nextStarted(login));
        assertEquals(ListActivitiesActivity.class.getName(), nextStarted(summary).getComponent().getClassName());
    }

    @Test
    public void serverWithNoDatabaseHidesTheChoice() {
        // Replacing the database list with an empty array leaves nothing to choose, so the spinner
        // is hidden entirely rather than shown empty.
        StubServer.state().add("databases", new JsonArray());
        LoginActivity login = openLogin();
        enterServerUrl(login, StubServer.baseUrl());
        assertEquals(View.GONE, login.findViewById(R.id.dbSpinner).getVisibility());
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefused() {
        LoginActivity login = openLogin();
        enterServerUrl(login, StubServer.baseUrl());
        ((EditText) login.findViewById(R.id.username)).setText("alice");
        // With the password still empty the logon button stays disabled, so an empty field is
        // refused before any request is made.
        assertFalse(login.findViewById(R.id.btnLogon).isEnabled());

        // A wrong password gets the invalid credentials alert and no next activity.
        enterCredentials(login, "alice", "welcome2");
        assertEquals(login.getString(R.string.invalid_credentials_message), alertText());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void lockedAccountIsRefusedWithItsOwnMessage() {
        LoginActivity login = openLogin();
        enterLogin(login, StubServer.baseUrl(), "lena", PASSWORD);
        // A locked account gets its own message rather than the general invalid credentials one.
        assertEquals(login.getString(R.string.account_locked_message), alertText());
    }

    @Test
    public void userWithNoRoleIsRefusedAtTheHandshake() {
        LoginActivity login = openLogin();
        enterLogin(login, StubServer.baseUrl(), "nora", PASSWORD);
        // This user is refused with the roles message and no next activity.
        assertEquals(login.getString(R.string.ROLES_APPLICATION_MSG), alertText());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverBelowTheSupportedVersionIsRefused() {
        // The server reports API version 8.2.0, which the app turns down with the unsupported
        // version message.
        StubServer.state().addProperty("serverApiVersion", "8.2.0");
        LoginActivity login = openLogin();
        enterLogin(login, StubServer.baseUrl(), "alice", PASSWORD);
        assertEquals(login.getString(R.string.UNSUPPORTED_APP_VERSION_SERVER_VERSION_MSG), alertText());
    }

    @Test
    public void ssoLoginSignsInOnTheServersPage() throws Exception {
        SummaryActivity summary = open(SummaryActivity.class, ssoLogIn("alice"));
        assertEquals(ListActivitiesActivity.class.getName(), nextStarted(summary).getComponent().getClassName());
    }

    @Test
    @Config(shadows = {CameraStandIn.Device.class, CameraStandIn.Reader.class})
    public void scannedQrCodeFillsTheLoginForm() {
        CameraStandIn.install();
        // Granting the camera permission up front lets the scanner open without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity login = openLogin();
        login.findViewById(R.id.btnScanQRCode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
        ScanQRCodeActivity scanner = open(ScanQRCodeActivity.class, scan.intent);
        SurfaceView preview = scanner.findViewById(R.id.surface_view);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric's surface holder never creates a surface on its own, so each callback the
        // scanner registered is told the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The code holds one "key: value" line each for the URL, database, SSO mode and user name;
        // show returns true when the scanner accepted it.
        assertTrue(CameraStandIn.show("URL: " + StubServer.baseUrl() + "\nDBName: Training\nWebSSO: NATIVE\nUserName: trainee"));
        waitFor("the scan result", scanner::isFinishing);

        // The scanner's result code and intent are handed back to the login screen as the answer
        // to its scan request.
        shadowOf(login).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Spinner databases = login.findViewById(R.id.dbSpinner);
        // The database list arrives from the server after the form is filled, so the test waits
        // for the spinner to appear before checking the selection.
        waitFor("the database list", () -> databases.getVisibility() == View.VISIBLE);
        assertEquals("Training", databases.getSelectedItem());
        assertEquals(StubServer.baseUrl(), ((EditText) login.findViewById(R.id.url)).getText().toString());
        assertEquals("trainee", ((EditText) login.findViewById(R.id.username)).getText().toString());
        // WebSSO NATIVE in the code leaves the SSO switch off, and focus moves to the password,
        // the one field the code did not fill.
        assertFalse(((Switch) login.findViewById(R.id.ssoSwitch)).isChecked());
        assertTrue(login.findViewById(R.id.password).hasFocus());
    }
}
