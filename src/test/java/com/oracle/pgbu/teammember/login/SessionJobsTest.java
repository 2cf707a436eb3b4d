package com.oracle.pgbu.teammember.login;

import static com.oracle.pgbu.teammember.AppTestSupport.alert;
import static com.oracle.pgbu.teammember.AppTestSupport.alertText;
import static com.oracle.pgbu.teammember.AppTestSupport.enterLogin;
import static com.oracle.pgbu.teammember.AppTestSupport.logIn;
import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static com.oracle.pgbu.teammember.AppTestSupport.openLogin;
import static com.oracle.pgbu.teammember.AppTestSupport.ssoLogIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.StandInServerTest;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.ApprovalsActivity;
import com.oracle.pgbu.teammember.activities.ConsentNoticeActivity;
import com.oracle.pgbu.teammember.activities.ListActivitiesActivity;
import com.oracle.pgbu.teammember.activities.LoginActivity;
import com.oracle.pgbu.teammember.activities.SummaryActivity;
import com.oracle.pgbu.teammember.activities.TimesheetSummaryActivity;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.NavDrawerItem;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stubserver.StubServer;

/**
 * After the login against the stand-in server: the consent notice, the data load and routing by role, demo mode,
 * logout from the drawer and an expired session.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SessionJobsTest extends StandInServerTest {

    /**
     * Opens the login screen's preferences file in private mode (0); the tests read USER_LOGGEDIN
     * and "isUserLogout" there to see what a logout wrote.
     */
    private static SharedPreferences userPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.USERNAME_INFO_FILENAME, 0);
    }

    private static JsonObject serverUser(String name) {
        for (JsonElement user : StubServer.state().getAsJsonArray("databases").get(0)
                .getAsJsonObject().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("userName").getAsString().equals(name)) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + name);
    }

    /**
     * The screens here start explicit intents, so the component names the target Activity and the
     * class name is enough to tell where the app went.
     */
    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void consentDeclinedLogsOutAndAcceptedGoesOn() {
        ConsentNoticeActivity notice = open(ConsentNoticeActivity.class, logIn("bob"));
        notice.findViewById(R.id.btnConsentDecline).performClick();
        // Declining must restart the login with FLAG_ACTIVITY_CLEAR_TASK, so no earlier screen
        // stays on the back stack.
        Intent login = nextStarted(notice);
        assertEquals(LoginActivity.class.getName(), className(login));
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The default of true makes this pass only if the decline actually wrote false, not merely
        // when the key is missing.
        assertFalse(userPreferences().getBoolean(LoginActivity.USER_LOGGEDIN, true));
        // A decline leaves the server's requireConsent set, which is why the second login below
        // shows the notice again.
        assertTrue(serverUser("bob").get("requireConsent").getAsBoolean());

        notice = open(ConsentNoticeActivity.class, logIn("bob"));
        notice.findViewById(R.id.btnConsentAccept).performClick();
        SummaryActivity summary = open(SummaryActivity.class, nextStarted(notice));
        assertEquals(ListActivitiesActivity.class.getName(), className(nextStarted(summary)));
        // Accepting clears the flag on the server itself, so later logins of bob skip the notice.
        assertFalse(serverUser("bob").get("requireConsent").getAsBoolean());
    }

    @Test
    public void dataLoadFillsTheLocalDatabaseAndOpensTheTaskListOfATaskUser() {
        LoginActivity login = openLogin();
        // online, the chain loads the timesheet periods and timesheet settings too
        ((Switch) login.findViewById(R.id.onlineOfflineSwitch)).setChecked(true);
        enterLogin(login, StubServer.baseUrl(), "alice", AppTestSupport.PASSWORD);
        SummaryActivity summary = open(SummaryActivity.class, nextStarted(login));
        assertEquals(ListActivitiesActivity.class.getName(), className(nextStarted(summary)));
        // A period count above zero shows that the online chain fetched the timesheet periods,
        // which stay unloaded with the switch off.
        assertTrue(TeamMemberApplication.getAppFactory().getTimesheetPeriodDAO().getTSPeriodsCount() > 0);
        assertFalse(TeamMemberApplication.getAppFactory().getTaskService()
                .load(BaseTask.SupportedTaskCategory.Active).isEmpty());
    }

    @Test
    public void timesheetOnlyUserIsRoutedToTheTimesheets() {
        // The Intent logIn returns is the first screen after login; for this user it is the
        // timesheets rather than the summary.
        assertEquals(TimesheetSummaryActivity.class.getName(), className(logIn("tina")));
    }

    @Test
    public void approvalsOnlyUserIsRoutedToTheApprovals() {
        assertEquals(ApprovalsActivity.class.getName(), className(logIn("rita")));
    }

    @Test
    public void demoButtonLogsInToTheDemoData() throws Exception {
        // the demo URL of app.properties names the stand-in's demo path on a fixed port
        Properties app = new Properties();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("app.properties")) {
            app.load(in);
        }
        StubServer.start(URI.create(app.getProperty("demo_data_url")).getPort());
        LoginActivity login = openLogin();
        login.findViewById(R.id.btnDemo).performClick();
        SummaryActivity summary = open(SummaryActivity.class, nextStarted(login));
        assertEquals(ListActivitiesActivity.class.getName(), className(nextStarted(summary)));
        BaseApplicationSettingService settings = (BaseApplicationSettingService)
                TeamMemberApplication.getAppFactory().getApplicationSettingsService();
        assertTrue(settings.isDemoMode());
        assertEquals(StubServer.demoUrl(), settings.getUrl());
    }

    @Test
    public void logoutFromTheDrawerReturnsToTheLogin() {
        ListActivitiesActivity tasks = open(ListActivitiesActivity.class, logIn("alice"));
        ListView drawer = tasks.findViewById(R.id.nav_drawer_list);
        // Logout is taken to be the drawer's last entry; the title check below fails first if the
        // order changes.
        int logout = drawer.getCount() - 1;
        assertEquals(tasks.getString(R.string.logout), ((NavDrawerItem) drawer.getItemAtPosition(logout)).getTitle());
        drawer.performItemClick(drawer.getChildAt(logout), logout, drawer.getItemIdAtPosition(logout));

        Intent login = nextStarted(tasks);
        assertEquals(LoginActivity.class.getName(), className(login));
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(userPreferences().getBoolean(LoginActivity.USER_LOGGEDIN, true));
        // The default of false means this passes only if the logout wrote the flag as true.
        assertTrue(userPreferences().getBoolean("isUserLogout", false));
    }

    @Test
    public void expiredSsoSessionSendsTheUserToTheLogin() throws Exception {
        Intent afterLogin = ssoLogIn("alice");
        // Sessions expire after the login but before the summary opens, so the summary's first
        // server call is the one that meets the expired session.
        StubServer.expireSessions();
        SummaryActivity summary = open(SummaryActivity.class, afterLogin);
        assertEquals(summary.getString(R.string.session_expired_alert), alertText());
        // The expiry clears the logged-in flag and marks a logout before the user answers the
        // alert.
        assertFalse(userPreferences().getBoolean(LoginActivity.USER_LOGGEDIN, true));
        assertTrue(userPreferences().getBoolean("isUserLogout", false));

        ((AlertDialog) alert()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), className(nextStarted(summary)));
    }

    @Test
    public void anExpiredSessionDuringPullToRefreshReturnsToTheLogin() throws Exception {
        SummaryActivity summary = open(SummaryActivity.class, ssoLogIn("alice"));
        ListActivitiesActivity tasks = open(ListActivitiesActivity.class, nextStarted(summary));
        StubServer.expireSessions();
        // the pull ends in the layout's refresh listener once its spinner has moved into place, an animation that
        // Robolectric does not draw: the test calls that listener
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is not public, so reflection has to open it before the test can call the
        // listener directly.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tasks.findViewById(R.id.swipe_refresh))).onRefresh();

        // The refresh shows its own session-expired message, different from the summary's alert
        // text.
        assertEquals(tasks.getString(R.string.remote_refresh_session_expired), alertText());
        ((AlertDialog) alert()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // As on the summary, confirming the alert starts the login screen.
        assertEquals(LoginActivity.class.getName(), className(nextStarted(tasks)));
    }
}
