/*
 * Serves as the entry screen that, after login, checks the device and the user's roles, refreshes
 * cached server data through a chain of asynchronous load handlers, and then forwards to the
 * screen that fits the user's access. onCreate reads the access flags into fields that the
 * handlers and databaseInitialized read later, so those fields are set before the chain starts.
 * Each handler's dataLoaded starts the next retrieval: timesheet periods, global settings,
 * timesheet global settings, project settings, then a rejected-task check or the task list. Every
 * path through the handlers ends in markActivityInitialized and databaseInitialized, which stores
 * per-user flags, may arm timesheet reminders through a bound ReminderService, routes onward and
 * dismisses the loader.
 */
package com.oracle.pgbu.teammember.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.GlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.RejectionComments;
import com.oracle.pgbu.teammember.model.TSGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.TaskService;
import com.oracle.pgbu.teammember.model.TimesheetPeriod;
import com.oracle.pgbu.teammember.model.TimesheetReminder;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.services.ReminderService;
import com.oracle.pgbu.teammember.utils.DeviceUtils;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;
import com.oracle.pgbu.teammember.utils.SharedPreferencesFile;
import com.oracle.pgbu.teammember.utils.TaskConstants;
import com.oracle.pgbu.teammember.utils.TaskUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class SummaryActivity extends TeamMemberActivity {

    /**
     * Set when the ReminderService binding connects and cleared on disconnect; only the connection
     * callback uses it.
     */
    private ReminderService mBoundService;
    /**
     * True only while a successful bindService has not been undone, so onDestroy and
     * onServiceDisconnected unbind at most once between them.
     */
    private boolean isReminderServiceBound = false;
    /**
     * Read in databaseInitialized from the reminder settings file; onServiceConnected arms the
     * reminder only when it is true.
     */
    private boolean reminderSwitchStatus;
    private TimesheetReminder timesheetReminder;
    /**
     * Filled by TimesheetPeriodDataRefreshHandler and handed to TimesheetReminder; stays null when
     * the timesheet period load is skipped.
     */
    private List<TimesheetPeriod> timesheetPeriods;
    /**
     * The access flags default to false and are filled from the user-access preferences in
     * onCreate only when the launch intent asks for initialization; the handlers and
     * databaseInitialized read them afterwards.
     */
    private boolean hasTimeSheetAccess = false;
    private boolean hasTeamMemberAccess = false;
    private boolean hasApprovalsAccess = false;
    private boolean hasTimeSheetApprovalAccess = false;
    private boolean isSuperUser = false;
    private boolean isProjectSuperUser = false;
    private boolean canAssignSecureCode = false;
    private boolean canViewSecureCode = false;
    private boolean canEditSecureCodes = false;
    private boolean tsSupported = false;
    /**
     * Defaults to true when the preference is missing; when true the cached tasks and
     * notifications are wiped, and databaseInitialized copies it into the per-reminder flags.
     */
    private boolean diffUser = false;
    /**
     * When the launch intent carries a consent message, consent is not checked again here and
     * databaseInitialized opens the consent screen before any task list.
     */
    private String consentMsg;
    /**
     * Rejected tasks still waiting for their rejection comments; the comment handler drops the
     * head after each reply and requests the next one.
     */
    List<BaseTask> rejectedTasks = null;
    /**
     * Server reply of the rejected-task check, compared case-insensitively with "true"; set by
     * checkForRejectedTaskHandler and read again by TaskDataRetrieveRefreshHandler.
     */
    String rejectedTaskAvailable;
    /**
     * Read when the activity instance is built; decides, together with the timesheet flags,
     * whether timesheet periods are fetched before global settings.
     */
    private boolean isOnlineEnabled = getUserAccessRelatedPreferences().getBoolean("IS_ONLINE",false);
    /**
     * Once connected, the service is handed to the reminder so its alarms can be set, provided the
     * reminder was already built and the switch is on.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            mBoundService = ((ReminderService.ServiceBinder) iBinder).getService();
            if (timesheetReminder != null && reminderSwitchStatus)
                timesheetReminder.setReminder(mBoundService);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the bound flag here keeps onDestroy from unbinding the same connection a
            // second time.
            unbindService(mConnection);
            isReminderServiceBound = false;
            mBoundService = null;
        }
    };

    /**
     * Blocks rooted devices; otherwise drops duplicate launcher instances, applies a one-time
     * logout on first launch, and, when initialization is requested, checks roles and starts the
     * refresh chain or sends the user back to login.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DeviceUtils deviceUtils = new DeviceUtils();
        // On a rooted device super.onCreate is never called and only the dialog shows; OK closes
        // every activity in the task through finishAffinity.
        if (deviceUtils.isDeviceRooted()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.getError_message_on_rooted_device))
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SummaryActivity.this.finishAffinity();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // A launcher start on top of an existing task closes this extra instance.
            if (!isTaskRoot()) {
                final Intent intent = getIntent();
                final String intentAction = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                    // finish only marks the activity for closing; the rest of onCreate still runs.
                    finish();
                }
            }

            super.onCreate(savedInstanceState);

            // Defaults to true, so the first launch with no stored value logs the user out once
            // and then records that the clearing was done.
            boolean clearPrefOnLaunch = getUserAccessRelatedPreferences().getBoolean("CLEAR_PREF_ON_LAUNCH", true);
            if (clearPrefOnLaunch) {
                System.out.println("Upgrade :: clearPrefOnLaunch " + clearPrefOnLaunch);
                SharedPreferences.Editor editor = getUserAccessRelatedPreferences().edit();
                editor.putBoolean("USER_LOGGEDIN", false);
                editor.putBoolean("CLEAR_PREF_ON_LAUNCH", false);
                editor.apply();
            }

            // Only a launch that asks for initialization reads roles and starts the refresh chain;
            // other launches are routed in initializeActivity.
            if (intent.getBooleanExtra("initializationRequired", false)) {
                showLoader();

                tsSupported = getUserAccessRelatedPreferences().getBoolean("tsSupported", false);
                hasApprovalsAccess = getUserAccessRelatedPreferences().getBoolean("hasApprovalsAccess", false);
                hasTimeSheetApprovalAccess = getUserAccessRelatedPreferences().getBoolean("hasTimeSheetApprovalAccess", false);
                isProjectSuperUser = getUserAccessRelatedPreferences().getBoolean("isProjectSuperUser", false);
                isSuperUser = getUserAccessRelatedPreferences().getBoolean("isSuperUser", false);
                canAssignSecureCode = getUserAccessRelatedPreferences().getBoolean("canAssignSecureCode", false);
                canViewSecureCode = getUserAccessRelatedPreferences().getBoolean("canViewSecureCode", false);
                canEditSecureCodes = getUserAccessRelatedPreferences().getBoolean("canEditSecureCodes", false);
                // Without timesheet support the user gets team member access by default and both
                // timesheet flags stay false.
                if (tsSupported) {
                    hasTeamMemberAccess = getUserAccessRelatedPreferences().getBoolean("hasTeamMemberAccess", false);
                    hasTimeSheetAccess = getUserAccessRelatedPreferences().getBoolean("hasTimeSheetAccess", false);
                } else
                    hasTeamMemberAccess = true;

                // Newer servers also accept approvals-only users, who are sent to
                // ApprovalsActivity after the stored preferences are deleted; a user with no role
                // at all is sent back to login and the chain never starts.
                if (ServerVersionInfo.isServerVersionAbove21And12()) {
                    if (!hasTeamMemberAccess && !hasTimeSheetAccess
                            && !hasApprovalsAccess && !hasTimeSheetApprovalAccess) {
                        showErrorAlert(R.string.invalid_user_role_selection_message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                redirectToLoginActivity(REQUEST_CODE_LOGIN);
                            }
                        });
                        return;
                    } else if (!hasTeamMemberAccess && !hasTimeSheetAccess
                            && (hasApprovalsAccess || hasTimeSheetApprovalAccess)) {
                        SharedPreferencesFile.deletePreferences(context);
                        startActivity(new Intent(context, ApprovalsActivity.class));
                    }
                } else {
                    // Older servers accept only team member or timesheet access.
                    if (!hasTeamMemberAccess && !hasTimeSheetAccess) {
                        showErrorAlert(R.string.invalid_user_role_selection_message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                redirectToLoginActivity(REQUEST_CODE_LOGIN);
                            }
                        });
                        return;
                    }
                }
                // A different user from the last login triggers a full reset: cached tasks
                // deleted, notifications cancelled and settings refetched through
                // refreshCachedData. Otherwise online timesheet users load periods first and
                // everyone else goes straight to global settings.
                diffUser = getUserAccessRelatedPreferences().getBoolean("DIFF_USER_LOGIN", true);
                System.out.print("\nDiff User : " + diffUser + " \n");
                if (diffUser) {
                    getApplicationFactory().getTaskService().deleteTasks();
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    refreshCachedData();
                } else if (tsSupported && hasTimeSheetAccess && isOnlineEnabled){
                        getApplicationFactory().getTimesheetPeriodService().load(new SummaryActivity.TimesheetPeriodDataRefreshHandler(this));
                }else {
                    triggerApplicationCacheDataRefresh();
                }
            }
            // Consent is checked only for a logged-in user whose launch carried no consent
            // message; the loader is shown before checkForConsent runs.
            consentMsg = intent.getStringExtra("consentMsg");
            if (userAccessRelatedPreferences.getBoolean("USER_LOGGEDIN", false) && TextUtils.isEmpty(consentMsg)) {
                showLoader();
                checkForConsent();
            }
        }
    }

    /**
     * Builds the timesheet reminder from stored settings and binds ReminderService if any computed
     * reminder time is still ahead. The default time is today at 08:00:00, replaced by the stored
     * millis when present, and the default option is 3. For example, with nothing stored, option 3
     * and 08:00 today are used; if every returned time has already passed, no binding is made and
     * the reminder never receives the service.
     */
    private void initializeReminderSettings() {
        int remindOption;
        Date remindOn = new Date();
        remindOn.setHours(8);
        remindOn.setMinutes(0);
        remindOn.setSeconds(0);
        SharedPreferences sharedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences("PRIF_REMINDR_SETTINGS", Context.MODE_PRIVATE);
        remindOption = sharedPreferences.getInt(getString(R.string.pref_days_list_key), 3);
        remindOn.setTime(sharedPreferences.getLong(getString(R.string.pref_remind_on_time_key), remindOn.getTime()));
        timesheetReminder = new TimesheetReminder(getApplicationContext(), timesheetPeriods, remindOn);
        timesheetReminder.setCurrentRemindOption(remindOption);
        timesheetReminder.setReminder(remindOption);
        // Binding is requested at most once, at the first reminder time that is not yet past.
        for (Calendar calendar : timesheetReminder.getReminderTimeList()) {
            if (calendar.getTimeInMillis() >= System.currentTimeMillis()) {
                isReminderServiceBound = bindService(new Intent(getApplicationContext(), ReminderService.class), mConnection, Context.BIND_AUTO_CREATE);
                break;
            }
        }
    }

    /**
     * Resets the stored application settings for a new user, starts the refresh chain, and removes
     * the downloaded document folder.
     */
    private void refreshCachedData() {
        BaseApplicationSettingService applicationService = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();
        // The database id and name are read before the settings reset and written back after it,
        // before the loads below send them, so they survive the reset.
        String id = applicationService.getDbId();
        String name = applicationService.getDbName();
        getApplicationFactory().getApplicationSettingsService().reset();
        applicationService.setDbId(id);
        applicationService.setDbName(name);
        applicationService.store();
        // Same branch as the one in onCreate, except that the periods come from retrieve rather
        // than load.
        if (tsSupported && hasTimeSheetAccess && isOnlineEnabled) {
            getApplicationFactory().getTimesheetPeriodService().retrieve(new TimesheetPeriodDataRefreshHandler(this));
        } else {
            triggerApplicationCacheDataRefresh();
        }
        // The folder is removed recursively, and any exception is caught so the refresh already
        // started goes on.
        try {
            File dir = new File(TaskConstants.DOCINTLOCATION);
            if (dir.exists() && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        }

    }

    /**
     * Shared part of the chain; every refresh path started from onCreate passes here, either
     * directly or after the timesheet periods arrive.
     */
    private void triggerApplicationCacheDataRefresh() {
        getApplicationFactory().getGlobalApplicationSettingService().retrieve(new GlobalApplicationSettingRefreshHandler(this));
    }

    /**
     * Final step of the refresh chain. Records the login result for reminders and filters, arms
     * timesheet reminders for a returning user, resets the pending-item state, and picks the next
     * screen in this order: consent, task lists, a reminded task, then timesheets. Reminder
     * launches are flagged by intent extras; if no branch matches, no activity starts but the
     * loader still closes.
     */
    protected void databaseInitialized() {
        boolean proceedOnReminderLogin = getIntent().getBooleanExtra ("timesheetReminderLogout", false);
        boolean proceedOnTaskReminderLogin = getIntent().getBooleanExtra("taskReminderLogout", false);
        System.out.print("\nTask reminder logout: "+ proceedOnTaskReminderLogin +"\n");
        SharedPreferences.Editor editor = getUserAccessRelatedPreferences().edit();
        // Each reminder type and the filter get their own copy of whether this login changed user.
        editor.putBoolean("diffUserForReminder", diffUser);
        editor.putBoolean("diffUserForTimesheetReminder", diffUser);
        editor.putBoolean("diffUserForTaskStartReminder", diffUser);
        editor.putBoolean("diffUserForTaskEndReminder", diffUser);
        editor.putBoolean("diffUserForFilter", diffUser);
        editor.putBoolean("isUserLogout", false);
        editor.apply();
        reminderSwitchStatus = TeamMemberApplication.getAppContext().getSharedPreferences("PRIF_REMINDR_SETTINGS", Context.MODE_PRIVATE).getBoolean("reminderSwitchStatus", false);
        // Reminders are re-armed only for the same user with the switch on, timesheet access, and
        // a server feature that supports reminder configuration; a new user's reminders are not
        // set here.
        if (!diffUser && reminderSwitchStatus && tsSupported && hasTimeSheetAccess &&
                getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_REMINDER_CONFIGURE)) {
            initializeReminderSettings();
        }

        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(this);
        pref.edit().putBoolean("isCanceled", true).apply();
        pref.edit().putBoolean("isPendingItemPresent", false).apply();

        if (!TextUtils.isEmpty(consentMsg)) {
            Intent intent = new Intent(context, ConsentNoticeActivity.class);
            intent.putExtra("consentMsg", consentMsg);
            startActivity(intent);
        } else if (hasTeamMemberAccess && !proceedOnReminderLogin && !proceedOnTaskReminderLogin) {
            // Stored rejected tasks take priority, so the rejected list opens instead of the
            // normal activity list.
            if (getTaskService().load(BaseTask.SupportedTaskCategory.Rejected).size() > 0) {
                startActivity(new Intent(context, RejectedListActivitiesActivity.class));
            } else {
                startActivity(new Intent(context, ListActivitiesActivity.class));
            }
        } else if (hasTeamMemberAccess && proceedOnTaskReminderLogin){
            BaseTask baseTask = (BaseTask) intent.getSerializableExtra("remind_this_task");
            Intent intent = new Intent(context, UpdateActivity.class);
            intent.putExtra("remind_this_task", baseTask);
            intent.putExtra("isNotificationLogin", true);
            startActivity(intent);
        } else if (hasTimeSheetAccess && tsSupported) {
            // A timesheet reminder launch opens the period carried in the intent instead of the
            // timesheet summary.
            if (!proceedOnReminderLogin) {
                startActivity (new Intent (context, TimesheetSummaryActivity.class));
            } else {
                TimesheetPeriod timesheetPeriod = (TimesheetPeriod) intent.getSerializableExtra("timesheetPeriod");
                Intent intent = new Intent(context, ListTimesheetActivitiesActivity.class);
                intent.putExtra("timesheetPeriod", timesheetPeriod);
                intent.putExtra("isNotificationLogin", true);
                startActivity(intent);
            }
        }
        dismissLoader();
    }

    /**
     * Depth-first: children are deleted before their parent because a directory must be empty to
     * delete. listFiles returns null for a plain file, which stops the recursion, and delete
     * results are not checked.
     */
    void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (final File file : files) {
                deleteDir(file);
            }
        }
        dir.delete();
    }

    @Override
    protected TaskService getTaskService() {
        return getApplicationFactory().getTaskService();
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_summary);
    }

    /**
     * For launches without initialization, resets the stored subordinate-resource selection to
     * "0", false and an empty name, then opens the rejected list when rejected tasks are stored,
     * otherwise the activity list.
     */
    @Override
    protected void initializeActivity() {
        if (!intent.getBooleanExtra("initializationRequired", false)) {
            SharedPreferences.Editor editor = getUserAccessRelatedPreferences().edit();
            editor.putString("subordinateResourceId", "0");
            editor.putBoolean("isSubordinateResource", false);
            editor.putString("subordinateResourceName", "");
            editor.putBoolean("currentUser", false);
            editor.apply();

            if (getTaskService().load(BaseTask.SupportedTaskCategory.Rejected).size() > 0) {
                startActivity(new Intent(context, RejectedListActivitiesActivity.class));
            } else {
                startActivity(new Intent(context, ListActivitiesActivity.class));
            }
        }
    }

    @Override
    protected void initializeActivityState() {
        super.initializeActivityState();
    }

    @Override
    protected void initializeActivityView() {
        super.initializeActivityView();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onActivityResult (int requestCode,
                                     int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Unbinds only while bound, since unbinding a connection that is not bound throws.
        if (isReminderServiceBound) {
            unbindService(mConnection);
            isReminderServiceBound = false;
        }
        super.onDestroy();
    }

    /**
     * Keeps the loaded periods for the reminder setup and continues with global settings.
     */
    class TimesheetPeriodDataRefreshHandler extends AbstractDataLoadHandler<List<TimesheetPeriod>> {
        public TimesheetPeriodDataRefreshHandler(final TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        public void dataLoaded(final List<TimesheetPeriod> timesheetPeriods) {
            SummaryActivity.this.timesheetPeriods = timesheetPeriods;
            triggerApplicationCacheDataRefresh();
        }
    }

    /**
     * Chooses the next retrieval once global settings arrive.
     */
    class GlobalApplicationSettingRefreshHandler extends AbstractDataLoadHandler<GlobalApplicationSetting> {

        public GlobalApplicationSettingRefreshHandler(final TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        public void dataLoaded(final GlobalApplicationSetting globalApplicationSetting) {
            // Timesheet global settings are fetched for every timesheet user, whatever the online
            // switch says; otherwise the chain goes straight to project settings.
            if (tsSupported && hasTimeSheetAccess)
                getApplicationFactory().getTSGlobalApplicationSettingService().retrieve(new TSGlobalApplicationSettingRefreshHandler(this.getActivity()));
            else
                getApplicationFactory().getProjectSettingService().retrieve(new ProjectSettingRefreshHandler(this.getActivity()));
        }
    }
    /**
     * Walks rejectedTasks one at a time: each reply drops the head and requests comments for the
     * new head, and an empty list ends the chain. A null assignment id is sent as "0". For
     * example, with three rejected tasks RejectedTaskHandler asks for the first, then this handler
     * runs three times, requesting the second and third and then finishing.
     */
    class RejectedTaskCommentsTaskHandler extends AbstractDataLoadHandler<RejectionComments> {

        public RejectedTaskCommentsTaskHandler(final TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        public void dataLoaded(final RejectionComments comments) {
            rejectedTasks.remove(0);
            if(rejectedTasks != null && rejectedTasks.size() > 0) {
                getApplicationFactory().getRejectionCommentService().retrieve(rejectedTasks.get(0).getAssignmentObjectId() == null ?"0": String.valueOf(rejectedTasks.get(0).getAssignmentObjectId()), String.valueOf(rejectedTasks.get(0).getActivityObjectId()), new RejectedTaskCommentsTaskHandler(SummaryActivity.this));
            }else {
                markActivityInitialized();
                databaseInitialized();
            }
        }
    }
    /**
     * Stores the rejected tasks and starts the comment loop at the first one; a null or empty list
     * ends the chain at once.
     */
    class RejectedTaskHandler extends AbstractDataLoadHandler<List<BaseTask>> {

        public RejectedTaskHandler(final TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        public void dataLoaded(final List tasks) {
            rejectedTasks = tasks;
            if(rejectedTasks != null && rejectedTasks.size() > 0) {
                getApplicationFactory().getRejectionCommentService().retrieve(rejectedTasks.get(0).getAssignmentObjectId() == null ?"0": String.valueOf(rejectedTasks.get(0).getAssignmentObjectId()), String.valueOf(rejectedTasks.get(0).getActivityObjectId()), new RejectedTaskCommentsTaskHandler(SummaryActivity.this));
            }else {
                markActivityInitialized();
                databaseInitialized();
            }
        }
    }

    /**
     * After the full task retrieve, fetches rejected tasks only when tasks came back, the rejected
     * feature is available and the server reported rejected tasks; otherwise ends the chain.
     */
    class TaskDataRetrieveRefreshHandler extends AbstractDataLoadHandler<List<BaseTask>> {

        public TaskDataRetrieveRefreshHandler(final TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        public void dataLoaded(final List list) {
            if (list != null && list.size() > 0 && TaskUtils.isRejectedFeatureAva(SummaryActivity.this) && rejectedTaskAvailable.equalsIgnoreCase("true")) {
                getApplicationFactory().getTaskService().retrieveRejectedTasks(new RejectedTaskHandler(this.getActivity()), true,true);
            }else {
                markActivityInitialized();
                databaseInitialized();
            }
        }
    }

    /**
     * Stores the server's reply. "true" with the feature available goes straight to rejected tasks
     * and skips the full task retrieve, "true" without it ends the chain, and any other value
     * falls back to the full task retrieve.
     */
    class checkForRejectedTaskHandler extends AbstractDataLoadHandler<String> {

        public checkForRejectedTaskHandler(final TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        public void dataLoaded(final String rejectedTaskAvail) {
            rejectedTaskAvailable = rejectedTaskAvail;
            if (rejectedTaskAvailable.equalsIgnoreCase("true")) {
                if (TaskUtils.isRejectedFeatureAva(SummaryActivity.this)) {
                    getApplicationFactory().getTaskService().retrieveRejectedTasks(new RejectedTaskHandler(this.getActivity()), true,true);
                } else {
                    markActivityInitialized();
                    databaseInitialized();
                }
            }else {
                getApplicationFactory().getTaskService().retrieve(new TaskDataRetrieveRefreshHandler(this.getActivity()), true);
            }
        }
    }

    /**
     * Servers above any of the listed version thresholds check for rejected tasks first; older
     * ones retrieve the task list directly.
     */
    class ProjectSettingRefreshHandler extends AbstractDataLoadHandler<Set<ProjectSetting>> {

        public ProjectSettingRefreshHandler(final TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        public void dataLoaded(final Set projectSettings) {
            if (ServerVersionInfo.isServerVersionAbove23And2() || ServerVersionInfo.isServerVersionAbove20And12And2And5() || ServerVersionInfo.isServerVersionAbove22And12And2() || ServerVersionInfo.isServerVersionAbove21And12And15()) {
                getApplicationFactory().getTaskService().checkForRejectedTask(new checkForRejectedTaskHandler(this.getActivity()));
            }else {
                getApplicationFactory().getTaskService().retrieve(new TaskDataRetrieveRefreshHandler(this.getActivity()), true);
            }
        }
    }

    /**
     * Continues to project settings once the timesheet global settings arrive.
     */
    class TSGlobalApplicationSettingRefreshHandler extends AbstractDataLoadHandler<TSGlobalApplicationSetting> {

        public TSGlobalApplicationSettingRefreshHandler(final TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        public void dataLoaded(final TSGlobalApplicationSetting tsGlobalApplicationSetting) {
            getApplicationFactory().getProjectSettingService().retrieve(new ProjectSettingRefreshHandler(this.getActivity()));
        }
    }


    /**
     * Built with a null activity; dataLoaded reaches project settings through the summaryActivity
     * field, so that field is set before the reply arrives.
     */
    class GlobalApplicationSettingRetrieveHandler extends AbstractDataLoadHandler<GlobalApplicationSetting> {
        SummaryActivity summaryActivity;

        protected GlobalApplicationSettingRetrieveHandler() {
            super(null);
        }

        @Override
        public void dataLoaded(final GlobalApplicationSetting globalApplicationSetting) {
            summaryActivity.getApplicationFactory().getProjectSettingService().retrieve(summaryActivity.new ProjectSettingRetrieveHandler(this.getActivity()));
        }
    }

    /**
     * Ends its chain by calling initializeActivityView once project settings arrive.
     */
    class ProjectSettingRetrieveHandler extends AbstractDataLoadHandler<Set<ProjectSetting>> {
        public ProjectSettingRetrieveHandler(final TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        public void dataLoaded(final Set projectSettings) {
            initializeActivityView();
        }
    }
}
