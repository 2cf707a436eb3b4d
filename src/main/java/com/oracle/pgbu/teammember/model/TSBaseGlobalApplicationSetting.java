/*
 * Holds the timesheet-wide settings as a keyed dictionary of typed values and fills it either from
 * local storage or from a REST call. load reads the dictionary through the DAO and falls back to
 * retrieve when nothing usable is stored. On the server path, the response handler parses the JSON
 * body into the dictionary through the typed setters, persists it and then notifies the
 * DataLoadHandler. A single shared instance is kept in a static field and handed out by
 * getInstance, so callers that use it share one settingStore. A second request,
 * retrieveServerSetting, fetches the user's access rights and writes them as booleans into the
 * private "version.info" shared preferences, the same file retrieve reads to decide whose settings
 * to request.
 */
package com.oracle.pgbu.teammember.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.Html;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.DataDecryptionFailedException;
import com.oracle.pgbu.teammember.dao.TSGlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.model.v840.UserCredentialsUnavailableException;
import com.oracle.pgbu.teammember.model.v840.V840ApplicationSettingService;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestRequester;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;
import com.oracle.pgbu.teammember.utils.CommonUtilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An extendable model that represents the TS application settings. 
 */
public class TSBaseGlobalApplicationSetting implements TSGlobalApplicationSetting, TSGlobalApplicationSettingService, RestRequester {
    /**
     * Starts as an empty dictionary, so isInitialized is false until load, getInstance or a server
     * response fills it. setSettings replaces this reference wholesale rather than merging, so
     * values absent from the new dictionary are gone afterwards.
     */
    protected SettingDictionary settingStore = new DefaultSettingDictionary();

    /**
     * Shared instance created lazily by getInstance. The settings response handler passes this
     * field, not its own enclosing object, to dataLoaded.
     */
    private static TSGlobalApplicationSettingService globalAppSettingSvc;

    /**
     * Enumeration of the defaults set for the Global Application Setting
     * Individual Setting objects
     */
    public static enum DefaultGlobalApplicationSetting implements
                                                           SettingType {
        /**
         * Each constant's name is the key under which its value sits in settingStore. Renaming a
         * constant changes the key its getter and setter use, and values stored under the old name
         * are no longer found.
         */
        editSubordinateTSFlag, 
        futureActivitiesFlag, 
        negativeHoursFlag, 
        timePeriodMinuteAbbrevation,
        completedActivitiesFlag,
        decimalDigitsHrs,
        completedAssignmentsFlag,        
        dailyFlag,
        nonStartedActivitiesFlag,
        futureTSPeriodsCount,
        tsApprovalLevels,
        afterActivityFinishDateFlag,
        timePeriodHourAbbrevation, 
        pastTSPeriodsCount,
        beforeActivityStartDateFlag, 
        timePeriodDayAbbrevation,
        maxSearchResults,
        maxTimesheetResourceHourFlag,
        maxTimesheetResourceHours,
        hoursPerDay,
        enableTSAudit,
        tsCompleted,
        logHoursCompleted ;        

        /**
         * Returns the constant name exactly as declared, spelling included, so it can serve
         * directly as a dictionary key.
         */
        public String getName() {
            return name();
        }
    }
    
    private static final String TAG = "TSBaseGlobalApplicationSetting";

    /**
     * The settings dictionary comes from the field initializer, so a new instance is empty until
     * something fills it.
     */
    public TSBaseGlobalApplicationSetting() {
        super();
    }

    /**
     * Creates the global Application Setting Service on first use; afterwards, if its
     * settings are empty, reloads them from local storage.
     * 
     * @return TSGlobalApplicationSettingService
     */

    public static synchronized TSGlobalApplicationSettingService getInstance() {
        
        // Synchronized on the class, so two threads cannot both create an instance. The first call
        // creates an empty instance and reads nothing, so callers still need load to populate it.
        // Later calls replace an empty dictionary with whatever the DAO returns. This path has no
        // catch, so a DataDecryptionFailedException from read reaches the caller, unlike in load.
        if (globalAppSettingSvc == null) {
            globalAppSettingSvc = new TSBaseGlobalApplicationSetting();
        } else if (((TSBaseGlobalApplicationSetting) globalAppSettingSvc).getSettings()
                                                                      .getAll()
                                                                      .size() == 0) {
            ((TSBaseGlobalApplicationSetting) globalAppSettingSvc).setSettings((((TSBaseGlobalApplicationSetting) globalAppSettingSvc).getTSGlobalApplicationSettingDAO()).read());
        }

        return globalAppSettingSvc;
    }

    /**
     * Replaces the whole dictionary with one read by the DAO; used by load and by getInstance's
     * reload.
     */
    private void setSettings(SettingDictionary settings) {
        this.settingStore = settings;
    }

    /**
     * Gives the response handler the dictionary it persists after parsing.
     */
    private SettingDictionary getSettings() {
        return settingStore;
    }

    /**
     *delete application setting
     */
    public void delete() {
        // Only the persisted copy is removed. settingStore in memory keeps its values, so getters
        // keep answering, and getInstance does not reload while that dictionary is non-empty.
        this.getTSGlobalApplicationSettingDAO().delete();
    }

    /**
     * @return the afterActivityFinishDateFlag
     */

    public Boolean getAfterActivityFinishDateFlag() {

        // Boolean.valueOf yields true only for the text "true" in any letter case. Any other
        // stored text reads as false rather than failing; the other Boolean getters behave the
        // same way.
        return Boolean.valueOf(settingStore.get(DefaultGlobalApplicationSetting.afterActivityFinishDateFlag.getName())
                                           .getValue()
                                           .toString());
    }

    protected ApplicationSettingService getAppStngSvc() {

        // Looked up through the application factory on every call. retrieve uses it to check
        // initialization, and the cast below uses it for credentials.
        return TeamMemberApplication.getAppFactory()
                                    .getApplicationSettingsService();
    }

    protected BaseApplicationSettingService getBaseAppStngSvc() {

        // The cast throws ClassCastException if the factory's service is not a
        // BaseApplicationSettingService. retrieve and retrieveServerSetting rely on it for the
        // username and password sent with each request.
        return (BaseApplicationSettingService) getAppStngSvc();
    }

    /**
     * @return the beforeActivityStartDateFlag
     */

    public Boolean getBeforeActivityStartDateFlag() {

        return Boolean.valueOf(settingStore.get(DefaultGlobalApplicationSetting.beforeActivityStartDateFlag.getName())
                                           .getValue()
                                           .toString());
    }

    /**
     * @return the completedActivitiesFlag
     */

    public Boolean getCompletedActivitiesFlag() {

        return Boolean.valueOf(settingStore.get(DefaultGlobalApplicationSetting.completedActivitiesFlag.getName())
                                           .getValue()
                                           .toString());
    }
    
    /**
     * @return the completedAssignmentsFlag
     */

    public Boolean getCompletedAssignmentsFlag() {

        return Boolean.valueOf(settingStore.get(DefaultGlobalApplicationSetting.completedAssignmentsFlag.getName())
                                           .getValue()
                                           .toString());
    }
    
    /**
     * @return the dailyFlag
     */

    public Boolean getDailyFlag() {

        return Boolean.valueOf(settingStore.get(DefaultGlobalApplicationSetting.dailyFlag.getName())
                                           .getValue()
                                           .toString());
    }


    /**
     * @return the decimalDigitsHrs
     */

    public Integer getDecimalDigitsHrs() {

        // Integer.valueOf parses the stored value's text, so an Integer round-trips: 2 becomes "2"
        // and then 2 again. Non-numeric text throws NumberFormatException.
        return Integer.valueOf(settingStore.get(DefaultGlobalApplicationSetting.decimalDigitsHrs.getName())
                                           .getValue()
                                           .toString());
    }

    /**
     * @return the editSubordinateTSFlag
     */

    public Boolean getEditSubordinateTSFlag() {

        return Boolean.valueOf(settingStore.get(DefaultGlobalApplicationSetting.editSubordinateTSFlag.getName())
                                           .getValue()
                                           .toString());
    }

    /**
     * @return the enableTSAudit
     */

    public String getEnableTSAudit () {

        // Returned as text rather than a Boolean because the response stores the decoded
        // AUDITING_FLAG string here. The cast fails if a non-String value was stored under this
        // key.
        return (String)settingStore.get(DefaultGlobalApplicationSetting.enableTSAudit.getName())
                                                   .getValue();
    }

    /**
     * @return the futureActivitiesFlag
     */

    public Boolean getFutureActivitiesFlag() {

        return Boolean.valueOf(settingStore.get(DefaultGlobalApplicationSetting.futureActivitiesFlag.getName())
                                           .getValue()
                                           .toString());
    }

    /**
     * @return the futureTSPeriodsCount
     */

    public Integer getFutureTSPeriodsCount() {

        // Parsed from text the same way as getDecimalDigitsHrs; the value comes from
        // FUTURE_TS_PERIODS_COUNT through getInt.
        return Integer.valueOf(settingStore.get(DefaultGlobalApplicationSetting.futureTSPeriodsCount.getName())
                                           .getValue()
                                           .toString());
    }

    /**
     * @return the hoursPerDay
     */

    public Double getHoursPerDay() {

        // Goes through toString and Double.valueOf, so a stored Double 8.0 becomes "8.0" and then
        // 8.0 again. An Integer stored here would also parse.
        return Double.valueOf(settingStore.get(DefaultGlobalApplicationSetting.hoursPerDay.getName())
                                           .getValue()
                                           .toString());
    }
    
    /**
     * @return the logHoursCompleted
     */

    public String getLogHoursCompleted() {

        // Cast straight to String, matching setLogHoursCompleted, which stores text decoded from
        // LOG_HOURS_COMPLETED.
        return (String)settingStore.get(DefaultGlobalApplicationSetting.logHoursCompleted.getName()).getValue();
    }

    /**
     * @return the maxSearchResults
     */

    public Integer getMaxSearchResults() {

        return Integer.valueOf(settingStore.get(DefaultGlobalApplicationSetting.maxSearchResults.getName())
                                           .getValue()
                                           .toString());
    }

    /**
     * @return the maxTimesheetResourceHourFlag
     */

    public Boolean getMaxTimesheetResourceHourFlag() {

        // Read independently of getMaxTimesheetResourceHours. A parsed response that reaches this
        // key writes the flag whether or not the key is present, while the hours value is written
        // only when MAX_HRS_DAY is present.
        return Boolean.valueOf(settingStore.get(DefaultGlobalApplicationSetting.maxTimesheetResourceHourFlag.getName())
                                           .getValue()
                                           .toString());
    }

    /**
     * @return the maxTimesheetResourceHours
     */

    public Double getMaxTimesheetResourceHours() {

        // Double.valueOf of the stored text, for example a MAX_HRS_DAY of 10 read by getDouble is
        // stored as 10.0 and returned as 10.0.
        return Double.valueOf(settingStore.get(DefaultGlobalApplicationSetting.maxTimesheetResourceHours.getName())
                                           .getValue()
                                           .toString());
    }

    /**
     * @return the negativeHoursFlag
     */

    public Boolean getNegativeHoursFlag() {

        return Boolean.valueOf(settingStore.get(DefaultGlobalApplicationSetting.negativeHoursFlag.getName())
                                           .getValue()
                                           .toString());
    }

    /**
     * @return the nonStartedActivitiesFlag
     */

    public Boolean getNonStartedActivitiesFlag() {

        return Boolean.valueOf(settingStore.get(DefaultGlobalApplicationSetting.nonStartedActivitiesFlag.getName())
                                           .getValue()
                                           .toString());
    }

    /**
     * @return the pastTSPeriodsCount
     */

    public Integer getPastTSPeriodsCount() {

        return Integer.valueOf(settingStore.get(DefaultGlobalApplicationSetting.pastTSPeriodsCount.getName())
                                           .getValue()
                                           .toString());
    }

    /**
     * Overridable hook: a subclass can supply a different handler for the settings response while
     * retrieve stays unchanged.
     */
    protected RestResponseHandler getRestResponseHandler(DataLoadHandler<TSGlobalApplicationSetting> dataLoadHandler) {

        return new GlobalAppSettingsRestResponseHandler(dataLoadHandler);
    }
    
    protected TSGlobalApplicationSettingDAO getTSGlobalApplicationSettingDAO() {

        // Fetched from the application factory on each call; load, getInstance, delete and store
        // all go through it.
        return TeamMemberApplication.getAppFactory()
                                    .getTSGlobalApplicationSettingDAO();
    }

    /**
     * @return the timePeriodDayAbbrevation
     */

    public String getTimePeriodDayAbbrevation() {

        // Text that came from the server was already decoded by Html.fromHtml, so entity-encoded
        // abbreviations appear here as plain characters.
        return (String)settingStore.get(DefaultGlobalApplicationSetting.timePeriodDayAbbrevation.getName())
                                         .getValue();
    }

    /**
     * @return the timePeriodHourAbbrevation
     */

    public String getTimePeriodHourAbbrevation() {

        return (String)settingStore.get(DefaultGlobalApplicationSetting.timePeriodHourAbbrevation.getName())
                                         .getValue();
    }


    /**
     * @return the timePeriodMinuteAbbrevation
     */

    public String getTimePeriodMinuteAbbrevation() {

        return (String)settingStore.get(DefaultGlobalApplicationSetting.timePeriodMinuteAbbrevation.getName())
                                         .getValue();
    }

    /**
     * @return the tsApprovalLevels
     */

    public String getTsApprovalLevels() {

        // A missing key yields the empty string instead of an exception.
        if ((settingStore.get(DefaultGlobalApplicationSetting.tsApprovalLevels.getName()) != null) &&
            ((String)settingStore.get(DefaultGlobalApplicationSetting.tsApprovalLevels.getName()).getValue() != "")) {
            return (String)settingStore.get(DefaultGlobalApplicationSetting.tsApprovalLevels.getName()).getValue();
        } else {
            return "";
        }
    }
    
    /**
     * @return the tsCompleted
     */

    public Boolean getTsCompleted() {

        return Boolean.valueOf(settingStore.get(DefaultGlobalApplicationSetting.tsCompleted.getName()).getValue().toString());
    }

    public boolean isInitialized() {
        // A null dictionary counts as not initialized; otherwise a single stored setting is enough
        // to report true.
        return settingStore != null ? !settingStore.isEmpty() : false;
    }

    /**
     * Local storage wins over the server, and the REST call is made only when nothing could be
     * read. On the stored path the handler is called before load returns. On the server path it is
     * notified through GlobalAppSettingsRestResponseHandler or the failure branches of retrieve.
     */
    public void load(DataLoadHandler<TSGlobalApplicationSetting> dataLoadHandler) {

        SettingDictionary storedSettings = null;
        
        try{
            // A decryption failure is swallowed and leaves storedSettings null. Unreadable local
            // data is therefore treated like missing data and triggers a server fetch.
            storedSettings = this.getTSGlobalApplicationSettingDAO().read();
        }catch(DataDecryptionFailedException ddfEx){
        }

        // An empty stored dictionary counts as missing, the same emptiness test getInstance uses
        // before reloading.
        if ((storedSettings == null) || (storedSettings.getAll().isEmpty())) {
            //If there is no global data in local storage , then retrieve from server.
            retrieve(dataLoadHandler);
        } else {
            //If data is available , then set the data and notify data loaded.
            setSettings(storedSettings);
            // Passes this instance, whose dictionary was just replaced by the stored one.
            dataLoadHandler.dataLoaded(this);
        }
    }

    /**
     * Retrieve Global Application Settings from server via REST call.
     * @param dataLoadHandler
     */

    public void retrieve(DataLoadHandler<TSGlobalApplicationSetting> dataLoadHandler) {

        // Read from the same "version.info" preferences file that ServerSettingRestResponseHandler
        // writes. Missing keys default to false and the empty string.
        SharedPreferences sp = TeamMemberApplication.getAppContext().getSharedPreferences("version.info",
                                                                                          Context.MODE_PRIVATE);
        boolean isSubordinate = sp.getBoolean("isSubordinateResource", false);
        boolean isCurrentUser = sp.getBoolean("currentUser", false);
        String subordinateId = sp.getString("subordinateResourceId", "");

        // When the application settings service is not initialized, no request is built and the
        // handler receives a failure instead.
        if (getAppStngSvc().initialized()) {
            RestRequestHandler restRequestHandler =
                TeamMemberApplication.getAppFactory().getRestRequestHandler();
            RestRequest restRequest;
            // For example, isSubordinate true with currentUser false requests the subordinate's
            // settings. If currentUser is true, the user's own settings are requested even while a
            // subordinate is selected.
            if (isSubordinate && !isCurrentUser) {
                //If the user is viewing subordinate, do not use currentuser
                String relativeUrl = RestRelativeURL.TS_GLOBAL_APP_SETTINGS.getRelativeURL();
                // String.replace swaps every occurrence of the literal "currentuser", so the
                // request path carries the subordinate's id in its place. With the default empty
                // id, the token is simply removed.
                relativeUrl = relativeUrl.replace("currentuser", subordinateId);
                restRequest =
                        RestRequest.newInstance(this, getRestResponseHandler(dataLoadHandler),
                                                RestRequest.REST_REQUEST_TYPE.GET,
                                                relativeUrl,
                                                getBaseAppStngSvc().getUsername(),
                                                getBaseAppStngSvc().getPassword());
            } else {
                //If the user is not viewing subordinate or if the user is viewing subordinate and also current user
                restRequest =
                        RestRequest.newInstance(this, getRestResponseHandler(dataLoadHandler),
                                                RestRequest.REST_REQUEST_TYPE.GET,
                                                RestRelativeURL.TS_GLOBAL_APP_SETTINGS.getRelativeURL(),
                                                getBaseAppStngSvc().getUsername(),
                                                getBaseAppStngSvc().getPassword());
            }
            // The response handler built above wraps dataLoadHandler, so the outcome of this
            // request reaches the caller only through that handler.
            restRequestHandler.executeRequest(restRequest);
        } else {
            // The session check casts the service to V840ApplicationSettingService. It runs only
            // on this branch, after initialized() has returned false.
            if(userCredentialsAreNotAvailable()) {
                dataLoadHandler.dataLoadFailed(new UserCredentialsUnavailableException(R.string.credentials_not_available_message));
            } else {
                dataLoadHandler.dataLoadFailed(new UninitializedApplicationSettingsException("Retrieving Global Application Settings: Application Settings Not Initialized Error"));
            }
        }
    }
 /* Retrieve the user's access settings from the server and store them in shared preferences */


    public void retrieveServerSetting(DataLoadHandler dataLoadHandler) {

        // Results go into shared preferences through ServerSettingRestResponseHandler rather than
        // into settingStore, so this call leaves the global settings untouched.
        RestRequestHandler restRequestHandler =
            TeamMemberApplication.getAppFactory().getRestRequestHandler();
        RestRequest restRequest =
            RestRequest.newInstance(this, new ServerSettingRestResponseHandler(dataLoadHandler),
                                    RestRequest.REST_REQUEST_TYPE.GET,
                                    RestRelativeURL.SERVER_APP_VERSION.getRelativeURL(),
                                    getBaseAppStngSvc().getUsername(),
                                    getBaseAppStngSvc().getPassword());

        restRequestHandler.executeRequest(restRequest);
    }




    /**
     * @param afterActivityFinishDateFlag the afterActivityFinishDateFlag to set
     */

    public void setAfterActivityFinishDateFlag(Boolean afterActivityFinishDateFlag) {

        // Each setter wraps its value in a new SettingImpl keyed by the enum constant's name and
        // hands it to the dictionary. setSettings(JSONObject) calls these setters one by one while
        // parsing a response.
        settingStore.set(new SettingImpl<Boolean>(DefaultGlobalApplicationSetting.afterActivityFinishDateFlag.getName(),
                                                  afterActivityFinishDateFlag));
    }

    /**
     * @param beforeActivityStartDateFlag the beforeActivityStartDateFlag to set
     */

    public void setBeforeActivityStartDateFlag(Boolean beforeActivityStartDateFlag) {

        settingStore.set(new SettingImpl<Boolean>(DefaultGlobalApplicationSetting.beforeActivityStartDateFlag.getName(),
                                                  beforeActivityStartDateFlag));

    }

    /**
     * @param completedActivitiesFlag the completedActivitiesFlag to set
     */

    public void setCompletedActivitiesFlag(Boolean completedActivitiesFlag) {

        settingStore.set(new SettingImpl<Boolean>(DefaultGlobalApplicationSetting.completedActivitiesFlag.getName(),
                                                  completedActivitiesFlag));
    }

    /**
     * @param completedAssignmentsFlag the completedAssignmentsFlag to set
     */

    public void setCompletedAssignmentsFlag(Boolean completedAssignmentsFlag) {

        settingStore.set(new SettingImpl<Boolean>(DefaultGlobalApplicationSetting.completedAssignmentsFlag.getName(),
                                                  completedAssignmentsFlag));
    }
    
    /**
     * @param dailyFlag the dailyFlag to set
     */

    public void setDailyFlag(Boolean dailyFlag) {

        settingStore.set(new SettingImpl<Boolean>(DefaultGlobalApplicationSetting.dailyFlag.getName(),
                                                  dailyFlag));
    }
    

    /**
     * @param decimalDigitsHrs the decimalDigitsHrs to set
     */

    public void setDecimalDigitsHrs(Integer decimalDigitsHrs) {

        // Stored as an Integer; getDecimalDigitsHrs reads it back through its text form.
        settingStore.set(new SettingImpl<Integer>(DefaultGlobalApplicationSetting.decimalDigitsHrs.getName(),
                                                  decimalDigitsHrs));
    }

    /**
     * @param editSubordinateTSFlag the editSubordinateTSFlag to set
     */

    public void setEditSubordinateTSFlag(Boolean editSubordinateTSFlag) {

        settingStore.set(new SettingImpl<Boolean>(DefaultGlobalApplicationSetting.editSubordinateTSFlag.getName(),
                                                  editSubordinateTSFlag));
    }

    /**
     * @param enableTSAudit the enableTSAudit to set
     */

    public void setEnableTSAudit (String enableTSAudit) {

        // Stored as text; the server's AUDITING_FLAG arrives here after HTML decoding.
        settingStore.set(new SettingImpl<String>(DefaultGlobalApplicationSetting.enableTSAudit.getName(),
                                                  enableTSAudit));
    }

    /**
     * @param futureActivitiesFlag the futureActivitiesFlag to set
     */

    public void setFutureActivitiesFlag(Boolean futureActivitiesFlag) {

        settingStore.set(new SettingImpl<Boolean>(DefaultGlobalApplicationSetting.futureActivitiesFlag.getName(),
                                                  futureActivitiesFlag));
    }

    /**
     * @param futureTSPeriodsCount the futureTSPeriodsCount to set
     */

    public void setFutureTSPeriodsCount(Integer futureTSPeriodsCount) {

        settingStore.set(new SettingImpl<Integer>(DefaultGlobalApplicationSetting.futureTSPeriodsCount.getName(),
                                                  futureTSPeriodsCount));
    }

    /**
     * @param hoursPerDay the hoursPerDay to set
     */

    public void setHoursPerDay(Double hoursPerDay) {

        // Stored as a Double from HOURS_PER_DAY; getHoursPerDay parses it back from text.
        settingStore.set(new SettingImpl<Double>(DefaultGlobalApplicationSetting.hoursPerDay.getName(),
                                                  hoursPerDay));
    }
    
    /**
     * @param logHrsCompleted the logHoursCompleted to set
     */

    public void setLogHoursCompleted(String logHrsCompleted) {

        settingStore.set(new SettingImpl<String>(DefaultGlobalApplicationSetting.logHoursCompleted.getName(),
                                                  logHrsCompleted));
    }
    
    /**
     * @param maxSearchResults the maxSearchResults to set
     */

    public void setMaxSearchResults(Integer maxSearchResults) {

        settingStore.set(new SettingImpl<Integer>(DefaultGlobalApplicationSetting.maxSearchResults.getName(),
                                                  maxSearchResults));
    }

    /**
     * @param maxTimesheetResourceHourFlag the maxTimesheetResourceHourFlag to set
     */

    public void setMaxTimesheetResourceHourFlag(Boolean maxTimesheetResourceHourFlag) {

        settingStore.set(new SettingImpl<Boolean>(DefaultGlobalApplicationSetting.maxTimesheetResourceHourFlag.getName(),
                                                  maxTimesheetResourceHourFlag));
    }

    /**
     * @param maxTimesheetResourceHours the maxTimesheetResourceHours to set
     */

    public void setMaxTimesheetResourceHours(Double maxTimesheetResourceHours) {

        settingStore.set(new SettingImpl<Double>(DefaultGlobalApplicationSetting.maxTimesheetResourceHours.getName(),
                                                  maxTimesheetResourceHours));
    }
    
    /**
     * @param negativeHoursFlag the negativeHoursFlag to set
     */

    public void setNegativeHoursFlag(Boolean negativeHoursFlag) {

        settingStore.set(new SettingImpl<Boolean>(DefaultGlobalApplicationSetting.negativeHoursFlag.getName(),
                                                  negativeHoursFlag));
    }

    /**
     * @param nonStartedActivitiesFlag the nonStartedActivitiesFlag to set
     */

    public void setNonStartedActivitiesFlag(Boolean nonStartedActivitiesFlag) {

        settingStore.set(new SettingImpl<Boolean>(DefaultGlobalApplicationSetting.nonStartedActivitiesFlag.getName(),
                                                  nonStartedActivitiesFlag));
    }

    /**
     * @param pastTSPeriodsCount the pastTSPeriodsCount to set
     */

    public void setPastTSPeriodsCount(Integer pastTSPeriodsCount) {

        settingStore.set(new SettingImpl<Integer>(DefaultGlobalApplicationSetting.pastTSPeriodsCount.getName(),
                                                  pastTSPeriodsCount));
    }

    /**
     * @param timePeriodDayAbbrevation the time period day abbreviation to set
     */

    public void setTimePeriodDayAbbrevation(String timePeriodDayAbbrevation) {

        settingStore.set(new SettingImpl<String>(DefaultGlobalApplicationSetting.timePeriodDayAbbrevation.getName(),
                                                  timePeriodDayAbbrevation));
    }

    /**
     * @param timePeriodHourAbbrevation the time period hour abbreviation to set
     */

    public void setTimePeriodHourAbbrevation(String timePeriodHourAbbrevation) {

        settingStore.set(new SettingImpl<String>(DefaultGlobalApplicationSetting.timePeriodHourAbbrevation.getName(),
                                                  timePeriodHourAbbrevation));
    }


    /**
     * @param timePeriodMinuteAbbrevation the time period minute abbreviation to set
     */

    public void setTimePeriodMinuteAbbrevation(String timePeriodMinuteAbbrevation) {

        settingStore.set(new SettingImpl<String>(DefaultGlobalApplicationSetting.timePeriodMinuteAbbrevation.getName(),
                                                  timePeriodMinuteAbbrevation));
    }

    /**
     * @param tsApprovalLevels the tsApprovalLevels to set
     */

    public void setTsApprovalLevels(String tsApprovalLevels) {

        settingStore.set(new SettingImpl<String>(DefaultGlobalApplicationSetting.tsApprovalLevels.getName(),
                                                  tsApprovalLevels));
    }
    
    /**
     * @param tsCompleted the tsCompleted to set
     */

    public void setTsCompleted(Boolean tsCompleted) {

        settingStore.set(new SettingImpl<Boolean>(DefaultGlobalApplicationSetting.tsCompleted.getName(),
                                                  tsCompleted));
    }

    /**
     * Persists the whole dictionary through the DAO's create and returns its success flag. The
     * response handler ignores that flag and notifies the caller either way.
     */
    protected boolean store(SettingDictionary settingDictionary) {
        return getTSGlobalApplicationSettingDAO().create(settingDictionary);
    }

    /**
     * Only keys present in the JSON are applied, so a partial response updates just those settings
     * and leaves earlier values in place; the daily-hours restriction flag is the one setting
     * reset when absent. A getBoolean, getInt or getDouble on a value of the wrong type throws
     * JSONException part way through, keeping whatever was applied before it.
     */
    protected void setSettings(JSONObject globalApplicationSettingsJSONObject) throws JSONException {
        if (globalApplicationSettingsJSONObject == null ||
            globalApplicationSettingsJSONObject.length() == 0) {
            // Null and empty bodies are both reported as JSONException, so the response handler's
            // single catch covers them along with malformed input.
            throw new JSONException("Null JSON Object retrieved for TS Application Settings");
        } else {
            if (globalApplicationSettingsJSONObject.has("EDIT_SUBORDINATE_TS_FLAG")) {
                setEditSubordinateTSFlag(globalApplicationSettingsJSONObject.getBoolean("EDIT_SUBORDINATE_TS_FLAG"));
            }

            if (globalApplicationSettingsJSONObject.has("FUTURE_ACTIVITIES_FLAG")) {
                setFutureActivitiesFlag(globalApplicationSettingsJSONObject.getBoolean("FUTURE_ACTIVITIES_FLAG"));
            }

            if (globalApplicationSettingsJSONObject.has("NEGATIVE_HOURS_FLAG")) {
                setNegativeHoursFlag(globalApplicationSettingsJSONObject.getBoolean("NEGATIVE_HOURS_FLAG"));
            }

            if (globalApplicationSettingsJSONObject.has("ALLOW_NEGATIVE_HOURS_FLAG_PER_BUCKET")) {
                setNonStartedActivitiesFlag(globalApplicationSettingsJSONObject.getBoolean("ALLOW_NEGATIVE_HOURS_FLAG_PER_BUCKET"));
            }

            if (globalApplicationSettingsJSONObject.has("TIME_PERIOD_MINUTE_ABBREVATION")) {
                // Html.fromHtml turns HTML entities and tags in server text into plain characters,
                // for example "&amp;" becomes "&". Every text setting below goes through the same
                // decoding.
                setTimePeriodMinuteAbbrevation(Html.fromHtml(globalApplicationSettingsJSONObject.getString("TIME_PERIOD_MINUTE_ABBREVATION")).toString());
            }

            if (globalApplicationSettingsJSONObject.has("COMPLETED_ACTIVITIES_FLAG")) {
                setCompletedActivitiesFlag(globalApplicationSettingsJSONObject.getBoolean("COMPLETED_ACTIVITIES_FLAG"));
            }

            // getInt truncates a number with a fraction, so 2.7 would be stored as 2 decimal
            // digits.
            if (globalApplicationSettingsJSONObject.has("DECIMAL_DIGITS_HRS")) {
                // Set the number of decimal digits for hours. 
                setDecimalDigitsHrs(globalApplicationSettingsJSONObject.getInt("DECIMAL_DIGITS_HRS"));                
            }           

            if (globalApplicationSettingsJSONObject.has("COMPLETED_ASSIGNMENTS_FLAG")) {
                setCompletedAssignmentsFlag(globalApplicationSettingsJSONObject.getBoolean("COMPLETED_ASSIGNMENTS_FLAG"));
            }           
            
            
            if (globalApplicationSettingsJSONObject.has("DAILY_FLAG")) {
                // Set the Daily Flag value. 
                setDailyFlag(globalApplicationSettingsJSONObject.getBoolean("DAILY_FLAG"));                
            }
            
            if (globalApplicationSettingsJSONObject.has("NON_STARTED_ACTIVITIES_FLAG")) {
                setNonStartedActivitiesFlag(globalApplicationSettingsJSONObject.getBoolean("NON_STARTED_ACTIVITIES_FLAG"));
            }

            if (globalApplicationSettingsJSONObject.has("FUTURE_TS_PERIODS_COUNT")) {
                setFutureTSPeriodsCount(globalApplicationSettingsJSONObject.getInt("FUTURE_TS_PERIODS_COUNT"));
            }

            if (globalApplicationSettingsJSONObject.has("TS_APPROVAL_LEVELS")) {
                setTsApprovalLevels(Html.fromHtml(globalApplicationSettingsJSONObject.getString("TS_APPROVAL_LEVELS")).toString());
            }

            if (globalApplicationSettingsJSONObject.has("AFTER_ACTIVITY_FINISH_DATE_FLAG")) {
                setAfterActivityFinishDateFlag(globalApplicationSettingsJSONObject.getBoolean("AFTER_ACTIVITY_FINISH_DATE_FLAG"));
            }

            if (globalApplicationSettingsJSONObject.has("TIME_PERIOD_HOUR_ABBREVATION")) {
                setTimePeriodHourAbbrevation(Html.fromHtml(globalApplicationSettingsJSONObject.getString("TIME_PERIOD_HOUR_ABBREVATION")).toString());
            }

            if (globalApplicationSettingsJSONObject.has("PAST_TS_PERIODS_COUNT")) {
                setPastTSPeriodsCount(globalApplicationSettingsJSONObject.getInt("PAST_TS_PERIODS_COUNT"));
            }

            if (globalApplicationSettingsJSONObject.has("BEFORE_ACTIVITY_START_DATE_FLAG")) {
                setBeforeActivityStartDateFlag(globalApplicationSettingsJSONObject.getBoolean("BEFORE_ACTIVITY_START_DATE_FLAG"));
            }

            if (globalApplicationSettingsJSONObject.has("TIME_PERIOD_DAY_ABBREVATION")) {
                setTimePeriodDayAbbrevation(Html.fromHtml(globalApplicationSettingsJSONObject.getString("TIME_PERIOD_DAY_ABBREVATION")).toString());
            }

            if (globalApplicationSettingsJSONObject.has("MAX_SEARCH_RESULTS")) {
                setMaxSearchResults(globalApplicationSettingsJSONObject.getInt("MAX_SEARCH_RESULTS"));
            }

            if (globalApplicationSettingsJSONObject.has("RESTRICT_MAX_HRS_PER_DAY_FLAG")) {
                // When the server omits this flag it is forced to false rather than kept, so a
                // restriction from an earlier response or from local storage does not survive a
                // response without it.
                setMaxTimesheetResourceHourFlag(globalApplicationSettingsJSONObject.getBoolean("RESTRICT_MAX_HRS_PER_DAY_FLAG"));
            }
            else
                setMaxTimesheetResourceHourFlag(false);
            // Applied independently of the flag above, so a limit can be stored even while the
            // restriction flag is false.
            if (globalApplicationSettingsJSONObject.has("MAX_HRS_DAY")) {
                setMaxTimesheetResourceHours(globalApplicationSettingsJSONObject.getDouble("MAX_HRS_DAY"));
            }
            if (globalApplicationSettingsJSONObject.has("HOURS_PER_DAY")) {
                setHoursPerDay(globalApplicationSettingsJSONObject.getDouble("HOURS_PER_DAY"));
            }
            
            if (globalApplicationSettingsJSONObject.has("AUDITING_FLAG")) {
                // Kept as decoded text and not parsed as a boolean; getEnableTSAudit returns that
                // text.
                setEnableTSAudit(Html.fromHtml(globalApplicationSettingsJSONObject.getString("AUDITING_FLAG")).toString());
            }
            
            if (globalApplicationSettingsJSONObject.has("TS_COMPLETED")) {
                setTsCompleted(globalApplicationSettingsJSONObject.getBoolean("TS_COMPLETED"));
            }
            
            if (globalApplicationSettingsJSONObject.has("LOG_HOURS_COMPLETED")) {
                setLogHoursCompleted(Html.fromHtml(globalApplicationSettingsJSONObject.getString("LOG_HOURS_COMPLETED")).toString());
            }
        }
    }

    
    /**
     * True when the V840 service reports no active session. The cast throws ClassCastException if
     * the factory returns a different service type.
     */
    protected boolean userCredentialsAreNotAvailable() {
        return !((V840ApplicationSettingService)getAppStngSvc()).isUserSessionActive();
    }
    
    /**
     * An inner, non-static class, so setSettings, getSettings and store in onSuccess act on the
     * enclosing instance that created it in getRestResponseHandler.
     */
    protected class GlobalAppSettingsRestResponseHandler extends AbstractDataRetrievalRestResponseHandler {
        private static final String TAG = "GlobalAppSettingsRestResponseHandler";

        protected GlobalAppSettingsRestResponseHandler(DataLoadHandler dataLoadHandler) {
            super(dataLoadHandler);
        }

        @Override
        protected void onSuccess(RestResponse response) {
            try {

                // Malformed JSON and empty objects both land in the catch. Its early return skips
                // both storing and the dataLoaded call. On success, storing runs before
                // notification, so the persisted copy exists by the time the caller is told, and
                // the caller receives the static shared instance.
                setSettings(new JSONObject(response.getBody().toString()));
            } catch (JSONException e) {
                super.handleJSONException(response, e);
                return;
            }

            //If settings is retrieved from server then store in local storage.
            store(getSettings());
            //Notify data loaded. 
            dataLoadHandler.dataLoaded((TSGlobalApplicationSetting) globalAppSettingSvc);
        }

    }

    /**
     * Handles the access-rights response. Its results live only in the "version.info" shared
     * preferences, not in the settings dictionary.
     */
    protected class ServerSettingRestResponseHandler extends AbstractDataRetrievalRestResponseHandler {
        private static final String TAG = "ServerSettingRestResponseHandler";

        protected ServerSettingRestResponseHandler(DataLoadHandler dataLoadHandler) {
            super(dataLoadHandler);
        }

        @Override
        protected void onSuccess(RestResponse response) {

            try {
                // Each parse call reads one access right from the same response. An exception from
                // any of them aborts before the editor is opened, so no flag from this response is
                // written.
                boolean hasTeamMemberAccess =
                    CommonUtilities.parsePreV832ServerAppTeamMemberAccessResponse(response);
                boolean hasTimeSheetAccess =
                    CommonUtilities.parsePreV832ServerAppTimeSheetAccessResponse(response);
                boolean hasResourceAccess =
                    CommonUtilities.parsePreV832ServerAppResourceAccessResponse(response);
                boolean hasApprovalsAccess =
                    CommonUtilities.parseServerAppApprovalsAccessResponse(response);
                boolean hasTimeSheetApprovalAccess =
                    CommonUtilities.parseServerAppTimeSheetApprovalAccessResponse(response);
                boolean isSuperUser = CommonUtilities.parseServerAppIsSuperUserResponse(response);
                boolean isProjectSuperUser =
                    CommonUtilities.parseServerAppIsProjectSuperUserResponse(response);
                boolean canAssignSecureCode =
                    CommonUtilities.parseServerAppCanAssignSecureCode(response);
                boolean canViewSecureCode =
                    CommonUtilities.parseServerAppCanViewSecureCode(response);
                boolean canEditSecureCode =
                    CommonUtilities.parseServerAppCanEditSecureCode(response);

                System.out.println("ServerSettingRestResponseHandler :: hasTeamMemberAccess :: " +
                                   hasTeamMemberAccess);
                System.out.println("ServerSettingRestResponseHandler :: hasTimeSheetAccess :: " +
                                   hasTimeSheetAccess);
                System.out.println("ServerSettingRestResponseHandler :: hasResourceAccess :: " +
                                   hasResourceAccess);
                System.out.println("ServerSettingRestResponseHandler :: hasApprovalsAccess :: " +
                                   hasApprovalsAccess);
                System.out.println("ServerSettingRestResponseHandler :: hasTimeSheetApprovalAccess :: " +
                                   hasTimeSheetApprovalAccess);

                // The same private preferences file from which retrieve reads its subordinate
                // keys.
                SharedPreferences sp =
                    TeamMemberApplication.getAppContext().getSharedPreferences("version.info",
                                                                               Context.MODE_PRIVATE);
                Editor preferenceEditor = sp.edit();
                preferenceEditor.putBoolean("hasTeamMemberAccess", hasTeamMemberAccess);
                preferenceEditor.putBoolean("hasTimeSheetAccess", hasTimeSheetAccess);
                preferenceEditor.putBoolean("hasResourceAccess", hasResourceAccess);
                preferenceEditor.putBoolean("hasApprovalsAccess", hasApprovalsAccess);
                preferenceEditor.putBoolean("hasTimeSheetApprovalAccess", hasTimeSheetApprovalAccess);
                preferenceEditor.putBoolean("isSuperUser", isSuperUser);
                preferenceEditor.putBoolean("isProjectSuperUser", isProjectSuperUser);
                preferenceEditor.putBoolean("canAssignSecureCode", canAssignSecureCode);
                preferenceEditor.putBoolean("canViewSecureCode", canViewSecureCode);
                // The key is spelled "canEditSecureCodes" with a trailing s, unlike the local
                // variable, so readers must use that exact key.
                preferenceEditor.putBoolean("canEditSecureCodes", canEditSecureCode);
                // commit writes the batch synchronously on the calling thread before returning.
                preferenceEditor.commit();
            } catch (Exception e) {
                // Any failure, not only JSON parsing, is wrapped in a JSONException so that the
                // base class's JSON error path handles it.
                super.handleJSONException(response, new JSONException(e.toString()));
            }
        }
    }
}
