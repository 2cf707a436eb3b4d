/*
 * Caches the Android, client and server app versions in the private version.info preferences and
 * loads the user's server-side profile. A lazily built singleton checks the cached versions on
 * first use, and again whenever a later check fails, and re-seeds any that are missing or below
 * their minimums from the package manager and the app.properties asset. retrieveServerAppVersion
 * sends a GET whose inner handler parses the reply, persists access flags, caches the version both
 * sides share as both client and server app version, copies user flags into fields and then calls
 * back the caller. Minimum versions held on the enum constants serve both as defaults for absent
 * keys and as floors for the validity checks.
 */
package com.oracle.pgbu.teammember.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.TeamMemberActivity;
import com.oracle.pgbu.teammember.model.v1510.V1510FeatureManager;
import com.oracle.pgbu.teammember.rest.AbstractRestResponseHandler;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestRequester;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.utils.CommonUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RestRequester so the singleton can be passed as the requester of its own REST calls;
 * all state lives in the one instance returned by getInstance.
 */
public class ApplicationVersionInfo implements RestRequester, Serializable {

    private static final long serialVersionUID = 1404090232747564405L;

    /**
     * Known release numbers; toString yields the dotted string that Version.getInstance parses, so
     * V1510 gives 15.1.0.
     */
    public static enum SupportedVersion {
        V10("1.0"), V2("2"), V830("8.3.0"), V832("8.3.2"), V840("8.4.0"), V1510(
                "15.1.0"), V1520("15.2.0"), V1610("16.1.0"), V1620("16.2.0"), V1710(
                "17.1.0");

        private String versionString;

        private SupportedVersion(String versionStr) {
            this.versionString = versionStr;
        }

        public String toString() {
            return this.versionString;
        }
    }

    /**
     * Each constant pairs a preference key with a minimum version; the key is what toString
     * returns, so changing a key string changes which stored entry is read and written.
     */
    public static enum SupportedVersionType implements VersionType {

        /**
         * Minimums: Android version name 1.0, Android version code 2, client and server app
         * versions 8.3.0; the client minimum can be raised at runtime by cacheClientAppVersion.
         */
        ANDROID_VERSION_NAME(
                ApplicationVersionInfo.ANDROID_VERSION_NAME_STR,
                Version.getInstance(ApplicationVersionInfo.SupportedVersion.V10
                        .toString())), ANDROID_VERSION_CODE(
                ApplicationVersionInfo.ANDROID_VERSION_CODE_STR,
                Version.getInstance(ApplicationVersionInfo.SupportedVersion.V2
                        .toString())), CLIENT_APP_VERSION(
                ApplicationVersionInfo.CLIENT_APP_VERSION_STR,
                Version.getInstance(ApplicationVersionInfo.SupportedVersion.V830
                        .toString())), SERVER_APP_VERSION(
                ApplicationVersionInfo.SERVER_APP_VERSION_STR,
                Version.getInstance(ApplicationVersionInfo.SupportedVersion.V830
                        .toString()));

        private String versionString;
        /**
         * Doubles as the default returned for an absent preference and as the floor that
         * validVersion checks against.
         */
        private Version minSupportedVersion;

        private SupportedVersionType(String version, Version minVersion) {
            this.versionString = version;
            this.minSupportedVersion = minVersion;
        }

        /* (non-Javadoc)
         * @see com.oracle.pgbu.teammember.model.ApplicationVersionInfo.VersionType#getMinSupportedVersion()
         */
        @Override
        public Version getMinSupportedVersion() {
            return this.minSupportedVersion;
        }

        /**
         * Mutates an enum constant, so the new minimum holds for every caller for the rest of the
         * process; package-private so only this package can change it.
         */
        void setMinSupportedVersion(Version minVersion) {
            this.minSupportedVersion = minVersion;
        }

        /**
         * Returns the preference key, so a constant can be passed directly wherever a key string
         * is expected.
         */
        public String toString() {
            return this.versionString;
        }
    }

    /**
     * Lets supportsVersion compare against any type that exposes a minimum, not only
     * SupportedVersionType.
     */
    public interface VersionType {
        public Version getMinSupportedVersion();
    }

    private static final String TAG = ApplicationVersionInfo.class
            .getSimpleName();

    /**
     * Keys inside the version.info preferences file; the code, name, client and server version
     * keys also back the toString of the matching SupportedVersionType constants.
     */
    public static final String ANDROID_VERSION_CODE_STR = "versionCode";
    public static final String ANDROID_VERSION_NAME_STR = "versionName";
    public static final String CLIENT_APP_VERSION_STR = "clientAppVersion";
    /**
     * Key for the string set of client versions read from app.properties, later matched against
     * the server's list.
     */
    public static final String CLIENT_SUPPORTED_APP_VERSIONS = "clientSupportedAppVersions";
    public static final String SERVER_APP_VERSION_STR = "serverAppVersion";
    /**
     * Key for the raw server API version string saved while parsing a version reply; unlike the
     * four version keys it is not validated.
     */
    public static final String SERVER_VERSION = "serverVersion";
    public static final String VERSION_INFO_FILENAME = "version.info";

    /**
     * Single shared instance; created and repaired only inside the synchronized getInstance.
     */
    private static ApplicationVersionInfo versionMgr;

    /**
     * Preferences file holding the cached versions plus the access flags written in onSuccess.
     */
    private SharedPreferences versionInfo = null;
    /**
     * Application context captured at construction and reused by getInstance to reopen the
     * preferences.
     */
    private Context appContext = null;
    /**
     * The consent notice message
     */
    private String consentMsg;

    /**
     * The resource name
     */
    private String resourceName;

    /**
     * Displays if the user is project super user
     */
    private boolean isProjectSuperUser;

    /**
     * Displays if the user is super user
     */
    private boolean isSuperUser;

    /**
     * Value returned by canAssignSecureCode(); starts as false.
     */
    boolean canAssignSecureCode = false;

    /**
     * Displays if the user is required to give consent
     */
    private boolean hasConsentRequire;

    /**
     * Value returned by canViewSecureCode(); starts as false.
     */
    boolean canViewSecureCode = false;

    /**
     * Value returned by canEditSecureCode(); starts as false.
     */
    boolean canEditSecureCodes = false;

    /**
     * Displays the user email
     */
    private String userEmailId;

    /**
     * Displays the user id
     */
    private String userId;

    /**
     * In-memory access flags, set from a version reply through the private setters; onSuccess also
     * persists the same values under preference keys of the same names.
     */
    private boolean hasApprovalsAccess;
    private boolean hasTeamMemberAccess;
    private boolean hasTimeSheetAccess;
    private boolean hasTimeSheetApprovalAccess;

    private boolean hasResourceAccess;
    /**
     * Server time string from the reply's serverTime field, or null when that field is absent.
     */
    private String serverTime;

    /**
     * Private so construction goes through getInstance. It reads the application context
     * statically, so TeamMemberApplication must be set up first. Each check re-seeds only what is
     * missing or below its minimum; the server version starts at its 8.3.0 minimum until a
     * successful reply replaces it.
     */
    private ApplicationVersionInfo() {
        this.appContext = TeamMemberApplication.getAppContext();
        this.versionInfo = this.appContext.getSharedPreferences(
                ApplicationVersionInfo.VERSION_INFO_FILENAME, Context.MODE_PRIVATE);

        // Both Android values are written together, so either one failing its check refreshes the
        // pair.
        if (!this.validAppAndroidVersionCode()
                || !this.validAppAndroidVersionName()) {
            this.cacheAndroidAppVersionInfo();
        }

        if (!this.validClientAppVersion()) {
            this.cacheClientAppVersion();
        }

        if (!this.validServerAppVersion()) {
            this.cacheAppVersion(SupportedVersionType.SERVER_APP_VERSION, SupportedVersionType.SERVER_APP_VERSION.getMinSupportedVersion());
        }
    }

    /**
     * Stores the package's version code and name, so code 5 is saved as the string 5 and later
     * parsed like the other entries. If the package lookup fails, existing values are kept and
     * only absent keys get the enum minimums. The commit in finally writes whatever was put,
     * possibly nothing.
     */
    private void cacheAndroidAppVersionInfo() {
        SharedPreferences.Editor editor = this.versionInfo.edit();

        try {
            PackageInfo pInfo = this.appContext.getPackageManager().getPackageInfo(this.appContext.getPackageName(), 0);
            editor.putString(SupportedVersionType.ANDROID_VERSION_CODE.toString(), String.valueOf(pInfo.versionCode));
            editor.putString(SupportedVersionType.ANDROID_VERSION_NAME.toString(), pInfo.versionName);
        } catch (PackageManager.NameNotFoundException nnfe) {
            if (!this.versionInfo.contains(SupportedVersionType.ANDROID_VERSION_CODE.toString())) {
                editor.putString(SupportedVersionType.ANDROID_VERSION_CODE.toString(),
                        SupportedVersionType.ANDROID_VERSION_CODE.getMinSupportedVersion().toString());
            }

            if (!this.versionInfo.contains(SupportedVersionType.ANDROID_VERSION_NAME.toString())) {
                editor.putString(SupportedVersionType.ANDROID_VERSION_NAME.toString(),
                        SupportedVersionType.ANDROID_VERSION_NAME.getMinSupportedVersion().toString());
            }
        } finally {
            editor.commit();
        }
    }

    /**
     * Overwrites the entry for the given type unconditionally and commits synchronously, so a
     * following read sees the new value.
     */
    private void cacheAppVersion(SupportedVersionType versionType, Version cachedVersion) {
        SharedPreferences.Editor editor = this.versionInfo.edit();
        editor.putString(versionType.toString(), cachedVersion.toString());
        editor.commit();
    }

    /**
     * Reads the comma-separated client_supported_app_versions property from the app.properties
     * asset, stores the whole set, and stores its lowest entry both as the cached client version
     * and as the new CLIENT_APP_VERSION minimum. Entries are kept exactly as split, so spaces
     * around commas stay in the strings.
     */
    private void cacheClientAppVersion() {
        SharedPreferences.Editor editor = this.versionInfo.edit();

        try {
            Properties properties = new Properties();
            AssetManager assetManager = this.appContext.getAssets();
            // try-with-resources closes the asset stream even when load throws; the IOException
            // then reaches the outer catch.
            try (InputStream inputStream = assetManager
                    .open("app.properties")) {
                properties.load(inputStream);
            }

            String supportedClientAPPVersions = properties
                    .getProperty("client_supported_app_versions");

            // A TreeSet drops duplicate strings and orders them as text, so for 8.3.0,15.1.0
            // first() is 15.1.0 because the character 1 sorts before 8.
            SortedSet<String> supportedVersions = new TreeSet<String>();
            Collections.addAll(supportedVersions,
                    supportedClientAPPVersions.split(","));
            editor.putStringSet(CLIENT_SUPPORTED_APP_VERSIONS, supportedVersions);

            // The set sorts as strings, so the numerically lowest version is found by comparing
            // parsed versions rather than by taking first().
            String lowestSupportedVersion = supportedVersions.first();
            for (String supportedVersion : supportedVersions) {
                // Keeps whichever entry compares lowest as a Version, starting from the first
                // entry in string order.
                if (Version.getInstance(supportedVersion).compareTo(Version.getInstance(lowestSupportedVersion)) < 0) {
                    lowestSupportedVersion = supportedVersion;
                }
            }
            SupportedVersionType versionType = SupportedVersionType.CLIENT_APP_VERSION;
            editor.putString(versionType.toString(), lowestSupportedVersion);
            // Raising the enum minimum here changes what validVersion and supportsVersion accept
            // for the client version from now on.
            versionType.setMinSupportedVersion(Version
                    .getInstance(lowestSupportedVersion));
        } catch (IOException ioe) {
            // On a read failure previously stored values win; only absent keys are seeded with the
            // current client minimum.
            if (!this.versionInfo.contains(CLIENT_SUPPORTED_APP_VERSIONS)) {
                SortedSet<String> supportedVersions = new TreeSet<String>();
                supportedVersions.add(SupportedVersionType.CLIENT_APP_VERSION
                        .getMinSupportedVersion().toString());
                editor.putStringSet(CLIENT_SUPPORTED_APP_VERSIONS,
                        supportedVersions);
            }

            if (!this.versionInfo.contains(SupportedVersionType.CLIENT_APP_VERSION
                    .toString())) {
                editor.putString(
                        SupportedVersionType.CLIENT_APP_VERSION.toString(),
                        SupportedVersionType.CLIENT_APP_VERSION
                                .getMinSupportedVersion().toString());
            }
        } finally {
            editor.commit();
        }
    }

    /**
     * Builds the instance on the first call. Later, if any cached version is absent or below its
     * minimum, it reopens the preferences and re-seeds only the Android and client values; the
     * server entry is left for the constructor and for successful replies to write. Synchronized
     * so two threads cannot both build or repair the instance.
     */
    public static synchronized ApplicationVersionInfo getInstance() {
        if (versionMgr == null) {
            versionMgr = new ApplicationVersionInfo();
        } else if (versionMgr.versionInfoUnavailable()) {
            versionMgr.versionInfo = versionMgr.appContext.getSharedPreferences(VERSION_INFO_FILENAME, Context.MODE_PRIVATE);
            if (!versionMgr.validAppAndroidVersionCode()
                    || !versionMgr.validAppAndroidVersionName()) {
                versionMgr.cacheAndroidAppVersionInfo();
            }

            if (!versionMgr.validClientAppVersion()) {
                versionMgr.cacheClientAppVersion();
            }
        }
        return versionMgr;
    }

    private void setApprovalsAccess(boolean pFlag) {
        hasApprovalsAccess = pFlag;
    }

    private void setServerTime(String pFlag) {
        serverTime = pFlag;
    }

    private void setTeamMemberAccess(boolean pFlag) {
        hasTeamMemberAccess = pFlag;
    }

    private void setTimeSheetAccess(boolean pFlag) {
        hasTimeSheetAccess = pFlag;
    }

    private void setTimeSheetApprovalAccess(boolean pFlag) {
        hasTimeSheetApprovalAccess = pFlag;
    }

    /**
     * The four helpers below differ only in the type passed to validVersion.
     */
    private boolean validAppAndroidVersionCode() {
        return this.validVersion(SupportedVersionType.ANDROID_VERSION_CODE);
    }

    private boolean validAppAndroidVersionName() {
        return this.validVersion(SupportedVersionType.ANDROID_VERSION_NAME);
    }

    private boolean validClientAppVersion() {
        return this.validVersion(SupportedVersionType.CLIENT_APP_VERSION);
    }

    private boolean validServerAppVersion() {
        return this.validVersion(SupportedVersionType.SERVER_APP_VERSION);
    }

    /**
     * A type is valid when its key exists and the stored version compares at or above the minimum;
     * a compareTo result above -1 means zero or positive. The default passed to getString is not
     * reached, because contains was checked first.
     */
    private boolean validVersion(SupportedVersionType versionType) {
        boolean isVersionValid = this.versionInfo.contains(versionType.toString());
        if (isVersionValid) {
            Version version = Version.getInstance(this.versionInfo.getString(versionType.toString(), versionType.getMinSupportedVersion().toString()));
            isVersionValid = version.compareTo(versionType.getMinSupportedVersion()) > -1 ? true : false;
        }

        return isVersionValid;
    }

    /**
     * True when any of the four cached versions fails validVersion; evaluation stops at the first
     * failure.
     */
    private boolean versionInfoUnavailable() {
        return !this.validAppAndroidVersionCode() ||
                !this.validAppAndroidVersionName() ||
                !this.validServerAppVersion() ||
                !this.validClientAppVersion();
    }

    public boolean canAssignSecureCode() {
        return canAssignSecureCode;
    }

    public boolean canEditSecureCode() {
        return canEditSecureCodes;
    }

    public boolean canViewSecureCode() {
        return canViewSecureCode;
    }

    /**
     * @return the consent message
     */
    public String getConsentMsg() {
        return consentMsg;
    }

    /**
     * @return the resource name
     */
    public String getResourceName() {
        return resourceName;
    }

    /**
     * @return the server time
     */
    public String getServerTime() {
        return serverTime;
    }

    /**
     * @return the user email id
     */
    public String getUserEmailId() {
        return userEmailId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns the cached version, or the type's minimum when the key is absent; unlike
     * validVersion it does not reject a stored value below the minimum.
     */
    public Version getVersion(SupportedVersionType versionType) {
        return Version.getInstance(this.versionInfo.getString(
                versionType.toString(), versionType.getMinSupportedVersion()
                        .toString()));
    }

    /**
     * @return whether consent is required
     */
    public boolean isHasConsentRequire() {
        return hasConsentRequire;
    }

    /**
     * @return the isProjectSuperUser
     */
    public boolean isProjectSuperUser() {
        return isProjectSuperUser;
    }

    /**
     * @return the isSuperUser
     */
    public boolean isSuperUser() {
        return isSuperUser;
    }

    /**
     * Sends an authenticated GET to the server app version URL; the wrapper handler parses the
     * reply and calls versionRetrieved or versionRetrievalFailed. If the settings service is not
     * initialised, nothing is sent and the given handler is never called. The requester passed is
     * the static singleton field.
     */
    public void retrieveServerAppVersion(
            VersionRetrievalResponseHandler responseHandler) {
        RestRequestHandler requestHandler = TeamMemberApplication.getAppFactory().getRestRequestHandler();
        BaseApplicationSettingService settingsService = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();

        if (settingsService.initialized()) {
            requestHandler.executeRequest(RestRequest.newInstance(
                    ApplicationVersionInfo.versionMgr,
                    new VersionRetrievalResponseHandler2(responseHandler),
                    RestRequest.REST_REQUEST_TYPE.GET,
                    RestRelativeURL.SERVER_APP_VERSION.getRelativeURL(),
                    settingsService.getUsername(), settingsService.getPassword()));
        }
    }

    /**
     * True only when a server version is cached and is at least its 8.3.0 minimum.
     */
    public boolean serverAppVersionSupported() {
        return this.validServerAppVersion();
    }

    /**
     * @param consentMsg
     *        the consent message to set
     */
    public void setConsentMsg(String consentMsg) {
        this.consentMsg = consentMsg;
    }

    /**
     * @param hasConsentRequire
     *        the hasConsentRequire to set
     */
    public void setHasConsentRequire(boolean hasConsentRequire) {
        this.hasConsentRequire = hasConsentRequire;
    }

    public void setHasResourceAccess(boolean pFlag) {
        hasResourceAccess = pFlag;
    }

    /**
     * @param isProjectSuperUser
     *        the isProjectSuperUser to set
     */
    public void setProjectSuperUser(boolean isProjectSuperUser) {
        this.isProjectSuperUser = isProjectSuperUser;
    }

    /**
     * @param resourceId
     *        the resource name to set
     */
    public void setResourceName(String resourceId) {
        this.resourceName = resourceId;
    }

    /**
     * @param isSuperUser
     *        the isSuperUser to set
     */
    public void setSuperUser(boolean isSuperUser) {
        this.isSuperUser = isSuperUser;
    }

    /**
     * @param userEmailId
     *        the userEmailId to set
     */
    public void setUserEmailId(String userEmailId) {
        this.userEmailId = userEmailId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Sends the consent decision body as a PUT; the wrapper maps failure to
     * authenticationFail(null) and success to authenticationSuccess. As with version retrieval,
     * nothing is sent before the settings service is initialised, and this request passes no
     * username or password.
     */
    public void submitConsentRequest(ConsentResponseHandler responseHandler,
            String consentDecisionRequest) {
        RestRequestHandler requestHandler = TeamMemberApplication.getAppFactory().getRestRequestHandler();
        BaseApplicationSettingService settingsService = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();

        if (settingsService.initialized()) {
            requestHandler.executeRequest(RestRequest.newInstance(
                    this,
                    new ConsentRequestResponseHandler(responseHandler),
                    RestRequest.REST_REQUEST_TYPE.PUT,
                    RestRelativeURL.CONSENT_DECISION.getRelativeURL(),
                    consentDecisionRequest));
        }
    }

    /**
     * True when the type's minimum compares at or below versionToCheck: a compareTo result of -1
     * or 0 gives true and 1 gives false.
     */
    public boolean supportsVersion(VersionType version,
            Version versionToCheck) {
        return version.getMinSupportedVersion().compareTo(versionToCheck) < 1 ? true
                : false;
    }

    public void setCanAssignSecureCode(boolean canAssignSecureCode) {
    }

    public void setCanEditSecureCode(boolean canEditSecureCode) {
    }

    public void setCanViewSecureCode(boolean canViewSecureCode) {
    }

    /**
     * Adapts the base REST callbacks to the caller's consent handler; the caller's context must be
     * a TeamMemberActivity, or the cast in the constructor throws ClassCastException.
     */
    private class ConsentRequestResponseHandler extends
            AbstractRestResponseHandler {
        private ConsentResponseHandler consentResponseHandler;

        public ConsentRequestResponseHandler(
                ConsentResponseHandler consentResponseHandler) {
            super((TeamMemberActivity) consentResponseHandler.getContext());
            this.consentResponseHandler = consentResponseHandler;
        }

        @Override
        protected void onFailure(RestResponse response) {
            // Base failure handling runs first, then the caller is told with a null argument.
            super.onFailure(response);
            this.consentResponseHandler.authenticationFail(null);
        }

        @Override
        protected void onSuccess(RestResponse response) {
            this.consentResponseHandler.authenticationSuccess();
        }
    }

    /**
     * Turns a version reply into cached versions, persisted access flags and in-memory user
     * fields, then reports to the caller's handler. The caller's context must be a
     * TeamMemberActivity for the cast in the constructor.
     */
    private class VersionRetrievalResponseHandler2 extends
            AbstractRestResponseHandler {
        private VersionRetrievalResponseHandler responseHandler;

        public VersionRetrievalResponseHandler2(
                VersionRetrievalResponseHandler responseHandler) {
            super((TeamMemberActivity) responseHandler.getContext());
            this.responseHandler = responseHandler;
        }

        /**
         * Walks the client versions from highest to lowest and, for each one, the server versions
         * from highest to lowest, so the first equal pair is the highest version both sides
         * support. With client 8.3.0 and 15.1.0 against server 8.3.0 and 8.4.0, 15.1.0 matches
         * nothing, 8.3.0 matches and is cached. With no match, or no stored client set, the cached
         * versions stay unchanged.
         */
        private void assignHighestSupportedAppVersion(
                TreeSet<Version> serverSupportedVersions) {

            if (ApplicationVersionInfo.this.versionInfo
                    .contains(CLIENT_SUPPORTED_APP_VERSIONS)) {
                // Copying into a new TreeSet gives a sorted set separate from the one getStringSet
                // returned, which must not be modified.
                SortedSet<String> clientSupportedAppVersionsAsStr = new TreeSet<String>(
                        ApplicationVersionInfo.this.versionInfo
                                .getStringSet(CLIENT_SUPPORTED_APP_VERSIONS,
                                        new TreeSet<String>()));
                // TreeSet orders ClientAppVersion by its own compareTo, and descendingSet walks
                // that order in reverse.
                TreeSet<ClientAppVersion> clientSupportedAppVersions = new TreeSet<ClientAppVersion>();

                for (String versionStr : clientSupportedAppVersionsAsStr) {
                    clientSupportedAppVersions.add(new ClientAppVersion(
                            versionStr));
                }
                Version highestSupportedVersion = null;
                NavigableSet<ClientAppVersion> clientAppVersionsDescending = clientSupportedAppVersions
                        .descendingSet();
                // The label lets a match in the inner loop leave both loops at once.
                outer: for (Iterator<ClientAppVersion> it = clientAppVersionsDescending
                        .iterator(); it.hasNext();) {
                    ClientAppVersion nextApp = it.next();
                    for (Iterator<Version> descendingIt = serverSupportedVersions
                            .descendingIterator(); descendingIt.hasNext();) {
                        Version nextServerVersion = descendingIt.next();
                        // Relies on ClientAppVersion.equals accepting a Version; a pair counts
                        // only when that call returns true.
                        if (nextApp.equals(nextServerVersion)) {
                            highestSupportedVersion = nextServerVersion;
                            break outer;
                        }
                    }
                }

                if (highestSupportedVersion != null) {
                    this.assignSupportedAppVersion(highestSupportedVersion);
                }
            }
        }

        /**
         * The matched version becomes both the cached client and the cached server version, so
         * validServerAppVersion then checks it against the 8.3.0 minimum.
         */
        private void assignSupportedAppVersion(Version serverAppVersion) {
            ApplicationVersionInfo.this.cacheAppVersion(SupportedVersionType.CLIENT_APP_VERSION, serverAppVersion);
            ApplicationVersionInfo.this.cacheAppVersion(SupportedVersionType.SERVER_APP_VERSION, serverAppVersion);
        }

        /**
         * Returns the apiVersions array as a sorted set of trimmed versions, or null when the key
         * is missing or the body is not valid JSON; an empty array gives an empty set. As a side
         * effect it saves the raw serverApiVersion string, or apiVersion when that is absent,
         * under serverVersion.
         */
        private TreeSet<Version> parsePostV832ServerAppVersionResponse(
                RestResponse response) {
            String serverString = response.getBody().toString();
            TreeSet<Version> apiVersions = null;
            String majorApiVersion = null;
            String minorApiVersion = null;

            JSONObject json = null;
            try {
                json = new JSONObject(serverString);
                if (json.has("apiVersions")) {
                    JSONArray apiVersionArr = json
                            .getJSONArray("apiVersions");
                    apiVersions = new TreeSet<Version>();
                    // Versions that compare equal collapse to one entry in the TreeSet.
                    for (int i = 0; i < apiVersionArr.length(); i++) {
                        String apiVersion = apiVersionArr.getString(i).trim();
                        apiVersions.add(Version.getInstance(apiVersion));
                    }
                }
                // serverApiVersion takes precedence; apiVersion is saved only when
                // serverApiVersion is missing.
                if (json.has("serverApiVersion")) {
                    majorApiVersion = json.getString("serverApiVersion");
                    SharedPreferences.Editor editor = ApplicationVersionInfo.this.versionInfo
                            .edit();
                    editor.putString(SERVER_VERSION, majorApiVersion);
                    editor.commit();
                    System.out
                    .println("ApplicationVersionInfo :: apiVersion :: "
                            + majorApiVersion);

                } else if (json.has("apiVersion")) {
                    minorApiVersion = json.getString("apiVersion");
                    SharedPreferences.Editor editor = ApplicationVersionInfo.this.versionInfo
                            .edit();
                    editor.putString(SERVER_VERSION, minorApiVersion);
                    editor.commit();
                    System.out
                    .println("ApplicationVersionInfo :: apiVersion :: "
                            + minorApiVersion);
                }

            } catch (JSONException e) {
                StringBuilder errMsg = new StringBuilder();
                errMsg.append("Encountered error : ");
                errMsg.append(e.getMessage());
                errMsg.append(" : while parsing response ");
                errMsg.append(response.getBody());
            }

            // A null result makes onSuccess fall back to the single-version parse.
            return apiVersions;
        }

        /**
         * Reads a single version, preferring serverApiVersion over apiVersion; returns null when
         * neither key exists or the body is not JSON, and onSuccess then reports failure.
         */
        private Version parsePreV832ServerAppVersionResponse(
                RestResponse response) {
            String jsonContent = response.getBody().toString();
            Version apiVersion = null;
            JSONObject json = null;

            try {
                json = new JSONObject(jsonContent);
                if (json.has("serverApiVersion")) {
                    apiVersion = Version.getInstance(json
                            .getString("serverApiVersion"));

                } else if (json.has("apiVersion")) {
                    apiVersion = Version.getInstance(json
                            .getString("apiVersion"));

                }
            } catch (JSONException e) {
                StringBuilder errMsg = new StringBuilder();
                errMsg.append("Encountered error : ");
                errMsg.append(e.getMessage());
                errMsg.append(" : while parsing response ");
                errMsg.append(response.getBody());
            }

            return apiVersion;
        }

        /**
         * Returns the serverTime string as given, or null when the key is missing or the body is
         * not JSON.
         */
        private String parsePreV832ServerTimeResponse(RestResponse response) {
            String jsonContent = response.getBody().toString();
            String serverBodyItem = null;
            JSONObject json = null;

            try {
                json = new JSONObject(jsonContent);
                if (json.has("serverTime")) {
                    serverBodyItem = json.getString("serverTime");
                }
            } catch (JSONException e) {
                StringBuilder errMsg = new StringBuilder();
                errMsg.append("Encountered error : ");
                errMsg.append(e.getMessage());
                errMsg.append(" : while parsing response ");
                errMsg.append(response.getBody());
            }

            return serverBodyItem;
        }

        /**
         * Fills the in-memory fields with fixed demo values in place of the reply's user data, and
         * still caches the highest shared version when the reply lists apiVersions. Approval
         * access, timesheet approval access, consent and email are left untouched.
         */
        private void setDemoModeMetaData(RestResponse response) {
            setTimeSheetAccess(true);
            setTeamMemberAccess(true);

            TreeSet<Version> serverAppVersions = this
                    .parsePostV832ServerAppVersionResponse(response);
            if (serverAppVersions != null) {
                this.assignHighestSupportedAppVersion(serverAppVersions);
            }

            // The reply's own server time, user id and resource name are ignored in favour of
            // these fixed values.
            setServerTime("2022-01-17T01:55:43");
            setHasResourceAccess(true);
            setTimeSheetAccess(true);
            setTeamMemberAccess(true);
            setResourceName("demoResource");
            setUserId("162");
            setSuperUser(false);
            setProjectSuperUser(false);
            setCanAssignSecureCode(false);
            setCanViewSecureCode(false);
            setCanEditSecureCode(false);
        }

        /**
         * Base failure handling runs first; the reply's error message is wrapped so the caller
         * sees the failure as an unsupported API version.
         */
        @Override
        protected void onFailure(RestResponse response) {
            super.onFailure(response);
            this.responseHandler
                    .versionRetrievalFailed(new UnsupportedAPIVersionException(
                            response.getErrorMessage()));
        }

        /**
         * Parses every field first, persists the flags, then picks a version path. With a
         * non-empty apiVersions list the highest shared version is cached; otherwise the single
         * version field is used, and when that is absent too the caller gets
         * versionRetrievalFailed. Demo mode skips copying the parsed user data into fields.
         */
        @Override
        protected void onSuccess(RestResponse response) {
            TreeSet<Version> serverAppVersions = this
                    .parsePostV832ServerAppVersionResponse(response);
            boolean isConsentRequired = CommonUtilities
                    .parsePreV832ServerAppConsentNoticeResponse(response);
            String consentMsg = CommonUtilities
                    .parsePreV832ServerAppConsentNoticeMsg(response);

            boolean hasTeamMemberAccess = CommonUtilities
                    .parsePreV832ServerAppTeamMemberAccessResponse(response);
            boolean hasTimeSheetAccess = CommonUtilities
                    .parsePreV832ServerAppTimeSheetAccessResponse(response);
            String serverTime = this
                    .parsePreV832ServerTimeResponse(response);
            boolean hasResourceAccess = CommonUtilities
                    .parsePreV832ServerAppResourceAccessResponse(response);

            boolean hasApprovalAccess = CommonUtilities
                    .parseServerAppApprovalsAccessResponse(response);
            boolean hasServerAppTimeSheetApprovalAccessResponse = CommonUtilities
                    .parseServerAppTimeSheetApprovalAccessResponse(response);

            boolean hasSuperUser = CommonUtilities
                    .parseServerAppIsSuperUserResponse(response);
            boolean hasProjectSuperUser = CommonUtilities
                    .parseServerAppIsProjectSuperUserResponse(response);

            boolean canAssignSecureCode = CommonUtilities
                    .parseServerAppCanAssignSecureCode(response);
            boolean canViewSecureCode = CommonUtilities
                    .parseServerAppCanViewSecureCode(response);
            boolean canEditSecureCode = CommonUtilities
                    .parseServerAppCanEditSecureCode(response);
            String userId = CommonUtilities
                    .parseServerAppUserIdResponse(response);
            String userEmailId = CommonUtilities
                    .parseServerAppUserEmailIdResponse(response);
            String resourceId = CommonUtilities
                    .parseServerAppResourceNameResponse(response);

            BaseApplicationSettingService settingsService = (BaseApplicationSettingService) TeamMemberApplication
                    .getAppFactory().getApplicationSettingsService();

            // Writes to the same version.info file as versionInfo; the flags are saved before
            // either version path runs, even when the reply later fails the version check.
            SharedPreferences.Editor prefsEditor = TeamMemberApplication
                    .getAppContext()
                    .getSharedPreferences(VERSION_INFO_FILENAME,
                            Context.MODE_PRIVATE).edit();
            prefsEditor.putBoolean("hasTeamMemberAccess",
                    hasTeamMemberAccess);
            prefsEditor.putBoolean("hasTimeSheetAccess",
                    hasTimeSheetAccess);

            prefsEditor.putBoolean("hasApprovalsAccess",
                    hasApprovalAccess);
            prefsEditor.putBoolean("hasTimeSheetApprovalAccess",
                    hasServerAppTimeSheetApprovalAccessResponse);

            prefsEditor.putBoolean("isSuperUser",
                    hasSuperUser);
            prefsEditor.putString("user_id",
                    userId);
            prefsEditor.putString("user_email_id",
                    userEmailId);
            prefsEditor.putString("resource_name",
                    resourceId);
            prefsEditor.putBoolean("isProjectSuperUser",
                    hasProjectSuperUser);
            prefsEditor.putBoolean("canAssignSecureCode", canAssignSecureCode);
            prefsEditor.putBoolean("canViewSecureCode", canViewSecureCode);
            prefsEditor.putBoolean("canEditSecureCodes", canEditSecureCode);
            prefsEditor.putBoolean("hasResourceAccess",
                    hasResourceAccess);
            // Evaluated before this reply's versions are cached below, so it reflects the feature
            // manager's state at that moment.
            prefsEditor.putBoolean("tsSupported",
                    TeamMemberApplication.getAppFactory().getFeatureManager()
                    .supports(V1510FeatureManager.V1510SupportedFeature.TIMESHEETS));

            prefsEditor.commit();

            // Fallback for replies that carry no apiVersions list or an empty one.
            if (serverAppVersions == null || serverAppVersions.isEmpty()) {
                Version currentAppServerVersion = this
                        .parsePreV832ServerAppVersionResponse(response);
                if (currentAppServerVersion != null) {
                    // Outside demo mode the single version is cached as both client and server
                    // version before the fields are copied.
                    if (!settingsService.isDemoMode()) {
                        this.assignSupportedAppVersion(currentAppServerVersion);
                        ApplicationVersionInfo.this
                        .setTimeSheetAccess(hasTimeSheetAccess);
                        ApplicationVersionInfo.this
                        .setTeamMemberAccess(hasTeamMemberAccess);
                        ApplicationVersionInfo.this
                        .setApprovalsAccess(hasApprovalAccess);
                        ApplicationVersionInfo.this
                        .setTimeSheetApprovalAccess(hasServerAppTimeSheetApprovalAccessResponse);

                        ApplicationVersionInfo.this
                        .setSuperUser(hasSuperUser);
                        ApplicationVersionInfo.this
                        .setProjectSuperUser(hasProjectSuperUser);
                        ApplicationVersionInfo.this
                        .setCanAssignSecureCode(canAssignSecureCode);
                        ApplicationVersionInfo.this
                        .setCanViewSecureCode(canViewSecureCode);
                        ApplicationVersionInfo.this
                        .setCanEditSecureCode(canEditSecureCode);
                        ApplicationVersionInfo.this
                        .setUserId(userId);
                        ApplicationVersionInfo.this
                        .setUserEmailId(userEmailId);
                        ApplicationVersionInfo.this
                        .setResourceName(resourceId);

                        ApplicationVersionInfo.this
                        .setServerTime(serverTime);
                        ApplicationVersionInfo.this
                        .setHasResourceAccess(hasResourceAccess);
                        ApplicationVersionInfo.this
                        .setHasConsentRequire(isConsentRequired);
                        ApplicationVersionInfo.this.setConsentMsg(consentMsg);
                    } else {
                        // setDemoModeMetaData parses the same reply again and finds no usable
                        // list, so in this branch no version is cached in demo mode.
                        this.setDemoModeMetaData(response);
                    }
                    // Reached in both demo and normal mode once a single version was parsed.
                    this.responseHandler.versionRetrieved();
                } else {
                    this.responseHandler
                    .versionRetrievalFailed(new UnsupportedAPIVersionException());
                }
            } else {
                // A list was returned: copy the parsed user data, then cache the highest version
                // shared with the client list.
                if (!settingsService.isDemoMode()) {
                    ApplicationVersionInfo.this
                    .setTimeSheetAccess(hasTimeSheetAccess);
                    ApplicationVersionInfo.this
                    .setTeamMemberAccess(hasTeamMemberAccess);
                    ApplicationVersionInfo.this
                    .setApprovalsAccess(hasApprovalAccess);
                    ApplicationVersionInfo.this
                    .setTimeSheetApprovalAccess(hasServerAppTimeSheetApprovalAccessResponse);

                    ApplicationVersionInfo.this
                    .setSuperUser(hasSuperUser);
                    ApplicationVersionInfo.this
                    .setProjectSuperUser(hasProjectSuperUser);
                    ApplicationVersionInfo.this
                    .setCanAssignSecureCode(canAssignSecureCode);
                    ApplicationVersionInfo.this
                    .setCanViewSecureCode(canViewSecureCode);
                    ApplicationVersionInfo.this
                    .setCanEditSecureCode(canEditSecureCode);
                    ApplicationVersionInfo.this
                    .setUserId(userId);
                    ApplicationVersionInfo.this
                    .setUserEmailId(userEmailId);
                    ApplicationVersionInfo.this
                    .setResourceName(resourceId);

                    ApplicationVersionInfo.this
                    .setHasConsentRequire(isConsentRequired);
                    ApplicationVersionInfo.this.setConsentMsg(consentMsg);
                    ApplicationVersionInfo.this
                    .setServerTime(serverTime);
                    // Runs after the fields are set; if no shared version exists, the cached
                    // versions stay as they were and versionRetrieved is still called.
                    this.assignHighestSupportedAppVersion(serverAppVersions);
                    ApplicationVersionInfo.this
                    .setHasResourceAccess(hasResourceAccess);
                } else {
                    this.setDemoModeMetaData(response);
                }
                this.responseHandler.versionRetrieved();

            }
        }
    }

}
