package com.oracle.pgbu.teammember.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.NavDrawerItem;
import com.oracle.pgbu.teammember.model.TaskService;
import com.oracle.pgbu.teammember.model.TeamMemberAndroidException;
import com.oracle.pgbu.teammember.model.TimesheetPeriod;
import com.oracle.pgbu.teammember.model.VersionRetrievalResponseHandler;
import com.oracle.pgbu.teammember.model.v840.V840ApplicationSettingService;
import com.oracle.pgbu.teammember.rest.RestRequester;
import com.oracle.pgbu.teammember.rest.http.HttpClient;
import com.oracle.pgbu.teammember.utils.LoadingDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import teammember.adapters.NavDrawerAdapter;

/**
 * Base of the application's screens. onCreate sets the layout (setView), restores the cached
 * instance state and, once the application is initialized and the user is logged in, initializes
 * the activity (state first, then view). Every resume checks the login again and sends a
 * logged-out user to LoginActivity. It also holds the loader, the alerts, the dirty and
 * initialized flags, the service accessors, logout and the navigation drawer. Screens pass
 * themselves as the RestRequester of their requests.
 */
public class TeamMemberActivity extends AppCompatActivity implements RestRequester {

    /**
     * Request code of the login redirect; the handlers use the same code for an expired session.
     */
    protected static final int REQUEST_CODE_LOGIN = 2;

    /**
     * Preference file shared with LoginActivity and the settings service: login flag, access
     * flags and the licence agreement flag.
     */
    private static final String USER_ACCESS_PREFERENCES = "version.info";

    /**
     * Screens started from here are named by class, so this base compiles ahead of them.
     */
    private static final String ACTIVITIES_PACKAGE = "com.oracle.pgbu.teammember.activities.";
    private static final String LOGIN_ACTIVITY = ACTIVITIES_PACKAGE + "LoginActivity";
    private static final String CONSENT_NOTICE_ACTIVITY = ACTIVITIES_PACKAGE + "ConsentNoticeActivity";

    /**
     * Drawer pages by index (the index setupDrawer receives): title, target screen. Logout has no
     * screen.
     */
    private static final int[] NAV_DRAWER_TITLES = {R.string.rejected_status, R.string.my_tasks,
            R.string.timesheets, R.string.approvals, R.string.pendingItems, R.string.settings,
            R.string.logout};
    private static final String[] NAV_DRAWER_TARGETS = {ACTIVITIES_PACKAGE + "RejectedListActivitiesActivity",
            ACTIVITIES_PACKAGE + "ListActivitiesActivity", ACTIVITIES_PACKAGE + "TimesheetSummaryActivity",
            ACTIVITIES_PACKAGE + "ApprovalsActivity", ACTIVITIES_PACKAGE + "PendingItemsActivity",
            ACTIVITIES_PACKAGE + "TMSettings", null};
    private static final int NAV_DRAWER_LOGOUT = 6;

    protected Context context = this;
    protected Intent intent;
    // Set at construction: Kotlin subclasses read the field itself, not the getter.
    protected SharedPreferences userAccessRelatedPreferences = TeamMemberApplication.getAppContext()
            .getSharedPreferences(USER_ACCESS_PREFERENCES, Context.MODE_PRIVATE);
    protected boolean isDirtyActivity = false;
    protected boolean isDirtyTSActivity = false;

    private boolean activityInitialized = false;
    private boolean tsActivityInitialized = false;
    private boolean resumedBefore = false;
    private Bundle cachedActivityInstanceState;
    private LoadingDialog loadingDialog;
    private DrawerLayout mDrawerLayout;

    public TeamMemberActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        cachedActivityInstanceState = savedInstanceState;
        setView();
        initializeCachedActivityInstanceState();
        ensureApplicationIsReady();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestUserAuthenticationOnResume();
        // The first resume follows onCreate, which has already initialized the activity.
        if (resumedBefore && isActivityInitialized()) {
            initializeResumedActivityState();
            initializeResumedActivityView();
        }
        resumedBefore = true;
    }

    @Override
    protected void onDestroy() {
        dismissLoader();
        super.onDestroy();
    }

    // ----- lifecycle hooks -----

    /**
     * Sets the content view of the screen.
     */
    protected void setView() {
    }

    /**
     * Initializes the activity when the application is initialized and the user is logged in.
     * Otherwise nothing is initialized here and the resume check sends the user to the login. A
     * screen opened from a reminder notification ("isNotificationLogin") is initialized as well:
     * it sends a logged-out user to the login itself, with the task or period to open after it.
     */
    protected void ensureApplicationIsReady() {
        if (isApplicationReady() || (TeamMemberApplication.getApp().isInitialized()
                && intent.getBooleanExtra("isNotificationLogin", false))) {
            initializeActivity();
            markActivityInitialized();
        }
    }

    protected void initializeActivity() {
        initializeActivityState();
        initializeActivityView();
    }

    protected void initializeActivityState() {
    }

    protected void initializeActivityView() {
    }

    protected void initializeResumedActivityState() {
    }

    protected void initializeResumedActivityView() {
    }

    /**
     * Restores what onSaveInstanceState wrote; getCachedActivityInstanceState is null on a fresh
     * start.
     */
    protected void initializeCachedActivityInstanceState() {
    }

    protected Bundle getCachedActivityInstanceState() {
        return cachedActivityInstanceState;
    }

    /**
     * Sends a logged-out user to the login screen. A screen opened from a reminder notification
     * has done so already, with the reminder's task or period.
     */
    protected void requestUserAuthenticationOnResume() {
        if (!isApplicationReady() && !intent.getBooleanExtra("isNotificationLogin", false)) {
            redirectToLoginActivity(REQUEST_CODE_LOGIN);
        }
    }

    protected void redirectToLoginActivity(int requestCode) {
        Intent loginIntent = new Intent().setClassName(this, LOGIN_ACTIVITY);
        startActivityForResult(loginIntent, requestCode);
    }

    /**
     * Login from a task reminder notification; after login SummaryActivity opens the task.
     */
    protected void requestUserAuthenticationFromTaskReminder(BaseTask task) {
        Intent loginIntent = new Intent().setClassName(this, LOGIN_ACTIVITY);
        loginIntent.putExtra("taskReminderLogout", true);
        loginIntent.putExtra("remind_this_task", task);
        startActivity(loginIntent);
    }

    /**
     * Login from a timesheet reminder notification; after login SummaryActivity opens the period.
     */
    protected void requestUserAuthenticationFromTSReminder(TimesheetPeriod timesheetPeriod) {
        Intent loginIntent = new Intent().setClassName(this, LOGIN_ACTIVITY);
        loginIntent.putExtra("timesheetReminderLogout", true);
        loginIntent.putExtra("timesheetPeriod", timesheetPeriod);
        startActivity(loginIntent);
    }

    private boolean isApplicationReady() {
        return TeamMemberApplication.getApp().isInitialized()
                && ((V840ApplicationSettingService) getApplicationSettingService()).isUserSessionActive();
    }

    // ----- flags -----

    public void markActivityInitialized() {
        activityInitialized = true;
    }

    public boolean isActivityInitialized() {
        return activityInitialized;
    }

    public void markTSActivityInitialized() {
        tsActivityInitialized = true;
    }

    public boolean isTSactivityInitialized() {
        return tsActivityInitialized;
    }

    /**
     * Marks unsaved changes and redraws the menu, whose Save item follows isDirtyActivity.
     */
    public void markActivityDirty() {
        isDirtyActivity = true;
        invalidateOptionsMenu();
    }

    /**
     * Marks unsaved changes without redrawing the menu, for use while the menu is being built.
     */
    public void markActivity_Dirty() {
        isDirtyActivity = true;
    }

    public boolean isActivityDirty() {
        return isDirtyActivity;
    }

    public void resetDirtyActivityFlag() {
        isDirtyActivity = false;
    }

    public void markTSActivityDirty() {
        isDirtyTSActivity = true;
    }

    public void resetDirtyTSActivityFlag() {
        isDirtyTSActivity = false;
    }

    // ----- services and settings -----

    public ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getAppFactory();
    }

    public FeatureManager getFeatureManager() {
        return getApplicationFactory().getFeatureManager();
    }

    protected BaseApplicationSettingService getApplicationSettingService() {
        return (BaseApplicationSettingService) getApplicationFactory().getApplicationSettingsService();
    }

    protected TaskService getTaskService() {
        return getApplicationFactory().getTaskService();
    }

    public SharedPreferences getUserAccessRelatedPreferences() {
        if (userAccessRelatedPreferences == null) {
            userAccessRelatedPreferences = TeamMemberApplication.getAppContext()
                    .getSharedPreferences(USER_ACCESS_PREFERENCES, Context.MODE_PRIVATE);
        }
        return userAccessRelatedPreferences;
    }

    public boolean isDemoModeLogin() {
        return getApplicationSettingService().isDemoMode();
    }

    // ----- loader and alerts -----

    public void showLoader() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isEnabled()) {
            loadingDialog.show();
        }
    }

    public void dismissLoader() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showErrorAlert(int messageId) {
        showErrorAlert(messageId, null);
    }

    public void showErrorAlert(int messageId, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_dialog_title_error)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, okListener)
                .show();
    }

    public void showCancelAlert(int messageId) {
        showCancelAlert(messageId, null);
    }

    /**
     * Asks for confirmation; okListener runs on OK, Cancel only closes the dialog.
     */
    public void showCancelAlert(int messageId, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Confirmation of a removal: Remove runs removeListener, Cancel only closes the dialog.
     */
    public void showRemoveCancelAlert(String message, DialogInterface.OnClickListener removeListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.remove, removeListener)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * A failed load or request: the loader goes and the error is shown.
     */
    public void handleUnrecoverableError(int messageId) {
        dismissLoader();
        showErrorAlert(messageId);
    }

    /**
     * A failure that needs a new login (an expired session): after the error the login screen
     * opens with requestCode.
     */
    public void handleUnrecoverableError(final int requestCode, int messageId) {
        dismissLoader();
        showErrorAlert(messageId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                redirectToLoginActivity(requestCode);
            }
        });
    }

    // ----- navigation -----

    /**
     * Leaves the screen at once, without the unsaved-changes question.
     */
    public void goForceBack() {
        resetDirtyActivityFlag();
        finish();
    }

    /**
     * Shows the action bar overflow (⋮) even on devices with a hardware menu key.
     */
    protected void getOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            // Without the field the device's own menu behaviour stays.
        }
    }

    /**
     * Asks the server for its metadata again; a consent notice that is still to be answered
     * opens ConsentNoticeActivity.
     */
    protected void checkForConsent() {
        TeamMemberApplication.getApp().getAppVersions().retrieveServerAppVersion(new VersionRetrievalResponseHandler() {
            @Override
            public Context getContext() {
                return TeamMemberActivity.this;
            }

            @Override
            public void versionRetrieved() {
                dismissLoader();
                String consentMsg = TeamMemberApplication.getApp().getAppVersions().getConsentMsg();
                if (!TextUtils.isEmpty(consentMsg)) {
                    Intent consentIntent = new Intent().setClassName(context, CONSENT_NOTICE_ACTIVITY);
                    consentIntent.putExtra("consentMsg", consentMsg);
                    startActivity(consentIntent);
                }
            }

            @Override
            public void versionRetrievalFailed(TeamMemberAndroidException tmEx) {
                dismissLoader();
            }
        });
    }

    /**
     * Logs the user out: the login flag is cleared, the session cookies dropped, and the login
     * screen replaces every open screen.
     */
    protected void setLogoutParams() {
        SharedPreferences.Editor editor = getUserAccessRelatedPreferences().edit();
        editor.putBoolean("USER_LOGGEDIN", false);
        editor.putBoolean("isUserLogout", true);
        editor.commit();
        try {
            HttpClient.getInstance().clearPersistedCookies(getApplicationContext());
        } catch (Exception ex) {
            // The login flag is already cleared, so the next start asks for a login anyway.
        }
        Intent loginIntent = new Intent().setClassName(this, LOGIN_ACTIVITY);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginIntent);
        finish();
    }

    public DrawerLayout getmDrawerLayout() {
        return mDrawerLayout;
    }

    /**
     * Fills the navigation drawer of drawerLayout (its nav_drawer_list, added when the layout has
     * none) with the pages the user has access to and highlights selectedIndex. The screen sets its
     * own toolbar navigation icon and listener.
     */
    protected void setupDrawer(Toolbar toolbar, DrawerLayout drawerLayout, final int selectedIndex) {
        mDrawerLayout = drawerLayout;
        SharedPreferences preferences = getUserAccessRelatedPreferences();
        boolean tsSupported = preferences.getBoolean("tsSupported", false);
        // Without timesheet support team member access is assumed, as in SummaryActivity.
        boolean hasTeamMemberAccess = !tsSupported || preferences.getBoolean("hasTeamMemberAccess", false);
        boolean hasTimeSheetAccess = tsSupported && preferences.getBoolean("hasTimeSheetAccess", false);
        boolean hasApprovalsAccess = preferences.getBoolean("hasApprovalsAccess", false)
                || preferences.getBoolean("hasTimeSheetApprovalAccess", false);
        boolean[] shown = {
                hasTeamMemberAccess && getTaskService().load(BaseTask.SupportedTaskCategory.Rejected).size() > 0,
                hasTeamMemberAccess, hasTimeSheetAccess, hasApprovalsAccess, hasTeamMemberAccess, true, true};

        final ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
        final ArrayList<Integer> pageIndexes = new ArrayList<Integer>();
        for (int index = 0; index < NAV_DRAWER_TITLES.length; index++) {
            if (shown[index]) {
                navDrawerItems.add(new NavDrawerItem(getString(NAV_DRAWER_TITLES[index]),
                        R.drawable.nav_drawer_item_icon, R.drawable.nav_drawer_item_icon_selected));
                pageIndexes.add(index);
            }
        }

        ListView drawerList = drawerLayout.findViewById(R.id.nav_drawer_list);
        if (drawerList == null) {
            // The drawer pane slides in from the start edge over the screen's content.
            drawerList = new ListView(this);
            drawerList.setId(R.id.nav_drawer_list);
            drawerList.setBackgroundColor(getResources().getColor(R.color.white));
            int width = (int) (280 * getResources().getDisplayMetrics().density);
            drawerLayout.addView(drawerList, new DrawerLayout.LayoutParams(width,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        }
        drawerList.setAdapter(new NavDrawerAdapter(this, navDrawerItems, selectedIndex));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(Gravity.START);
                int pageIndex = pageIndexes.get(position);
                if (pageIndex == selectedIndex) {
                    return;
                }
                if (pageIndex == NAV_DRAWER_LOGOUT) {
                    setLogoutParams();
                } else {
                    startActivity(new Intent().setClassName(context, NAV_DRAWER_TARGETS[pageIndex]));
                    finish();
                }
            }
        });
    }
}
