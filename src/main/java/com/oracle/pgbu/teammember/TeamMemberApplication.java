package com.oracle.pgbu.teammember;

import android.app.Application;
import android.content.Context;

import com.oracle.pgbu.teammember.dao.DatabaseManager;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.ApplicationVersionInfo;
import com.oracle.pgbu.teammember.model.ApplicationVersionInfo.SupportedVersion;
import com.oracle.pgbu.teammember.model.ApplicationVersionInfo.SupportedVersionType;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.Version;
import com.oracle.pgbu.teammember.model.v1510.V1510FeatureManager;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.model.v1620.V1620FeatureManager;
import com.oracle.pgbu.teammember.model.v1710.V1710FeatureManager;
import com.oracle.pgbu.teammember.model.v2404.V2404ApplicationFactory;
import com.oracle.pgbu.teammember.model.v832.V832FeatureManager;
import com.oracle.pgbu.teammember.model.v840.V840FeatureManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class TeamMemberApplication extends Application {

   	//Constants
	private static final String TAG = "TeamMemberApplication";
	public static boolean defaultEnabled = false;
	/* This DEBUG_ENABLED property defines whether debug logging is enabled or not.
	   It is read from app.properties in onCreate.
	 */
	private static final String DEBUG_PROPERTY = "debug_logging_enabled";
	private static boolean DEBUG_ENABLED = false;
	private boolean initialized = false;

	private ApplicationFactory appFactory = null;
	private ApplicationVersionInfo appVersions = null;

	/**
	 * Set in the constructor; every static accessor reads through it and fails with
	 * NullPointerException while it is null.
	 */
	private static TeamMemberApplication app = null;

	/**
	 * Returns the application instance.
	 * @return TeamMemberApplication
	 */
	public static TeamMemberApplication getApp() {
		return app;
	}

	/**
	 * Returns the ApplicationFactory
	 * @return ApplicationFactory in use by application
	 */
	public static ApplicationFactory getAppFactory() {
		return getApp().appFactory;
	}

	/**
	 * Returns the Android context for the application
	 * @return Context
	 */
	public static Context getAppContext() {
		return getApp();
	}

	/**
	 * Returns whether the debug logging is enable or not.
	 * @return boolean
	 */
	public static boolean isDebugEnabled() {
		return DEBUG_ENABLED;
	}

	// Other names the callers use for the accessors above.
	public static ApplicationFactory getApplicationFactory() {
		return getAppFactory();
	}

	public static ApplicationFactory getServiceFactory() {
		return getAppFactory();
	}

	public static ApplicationFactory getFactory() {
		return getAppFactory();
	}

	public static ApplicationFactory getInstance() {
		return getAppFactory();
	}

	public static Context getContext() {
		return getAppContext();
	}

	public static boolean isLoggingEnabled() {
		return isDebugEnabled();
	}

	/**
	 * Sets the Application Factory instance
	 * @param appFactory
	 */
	public static void setAppFactory(final ApplicationFactory appFactory) {
		app.appFactory = appFactory;
	}

	/**
	 * Initialize the ApplicationFactory
	 */
	private boolean initializeApplicationFactory() {
		boolean retVal = false;
		try {
			// Relies on setupApplicationFactory having installed the factory first.
			getAppFactory().initialize();
			retVal = true;
		} catch (Throwable th) {
			// Do nothing.
			StringBuilder sb = new StringBuilder();
			sb.append("Error initializing the application as Application Factory initialization failed because of ")
			.append(th.getMessage());
		}
		return retVal;
	}

	/**
	 * Setup the ApplicationFactory and its feature manager
	 */
	private boolean setupApplicationFactory() {
		boolean retVal = false;
		try {
			V2404ApplicationFactory factory = new V2404ApplicationFactory();

			//The feature manager is chosen from the server app version

			FeatureManager featureManager = getInstanceOfFeatureManager();

			factory.setFeatureManager(featureManager);
			TeamMemberApplication.setAppFactory(factory);
			retVal = true;
		} catch (Throwable th) {
			// Do nothing.
			StringBuilder sb = new StringBuilder();
			sb.append("Error initializing the application because of ")
			.append(th.getMessage());
		}
		return retVal;
	}

	/**
	 * Picks by exact match against the server app version.
	 */
	private FeatureManager getInstanceOfFeatureManager() {
		FeatureManager featureManager = null;
		if (getAppVersions().getVersion(SupportedVersionType.SERVER_APP_VERSION).equals(Version.getInstance(SupportedVersion.V1710.toString())) ) {

			featureManager = V1710FeatureManager.getInstance();
		} else if (getAppVersions().getVersion(SupportedVersionType.SERVER_APP_VERSION).equals(Version.getInstance(SupportedVersion.V1620.toString())) ) {
			featureManager = V1620FeatureManager.getInstance();
		} else if (getAppVersions().getVersion(SupportedVersionType.SERVER_APP_VERSION).equals(Version.getInstance(SupportedVersion.V1610.toString())) ) { //V1610 uses the V1620 feature manager
			featureManager = V1620FeatureManager.getInstance();
		} else if (getAppVersions().getVersion(SupportedVersionType.SERVER_APP_VERSION).equals(Version.getInstance(SupportedVersion.V1520.toString())) ) {
			featureManager = V1520FeatureManager.getInstance();
		} else if (getAppVersions().getVersion(SupportedVersionType.SERVER_APP_VERSION).equals(Version.getInstance(SupportedVersion.V1510.toString())) ) {
			featureManager = V1510FeatureManager.getInstance();
		}  else if (getAppVersions().getVersion(SupportedVersionType.SERVER_APP_VERSION).equals(Version.getInstance(SupportedVersion.V840.toString())) ) {
			featureManager = V840FeatureManager.getInstance();
		} else if (getAppVersions().getVersion(SupportedVersionType.SERVER_APP_VERSION).equals(Version.getInstance(SupportedVersion.V832.toString())) ) {
			featureManager = V832FeatureManager.getInstance();
		} else {
			// Any server version not listed above gets the V1710 feature manager.
			featureManager = V1710FeatureManager.getInstance();
		}
		return featureManager;
	}

	/**
	 * Setup the local data store
	 */
	private boolean setupLocalDataStore(final DatabaseManager dbManager) {
		return dbManager.setup();
	}

	/*
	 * Returns client app's version information.
	 */
	public ApplicationVersionInfo getAppVersions() {
		// Returns the ApplicationVersionInfo singleton, not the appVersions field.
		return ApplicationVersionInfo.getInstance();
	}

	/**
	 * Initialize the application
	 */
	public boolean initializeApplication() {
		// Init the apps latest version information
		setAppVersions(ApplicationVersionInfo.getInstance());
		// Each step runs only if the previous one succeeded. The database manager comes from the
		// factory, so setup cannot run before the factory exists and is initialized.
		boolean retVal = setupApplicationFactory();
		if ( retVal ) {
			retVal = initializeApplicationFactory();
			if ( retVal ) {
				retVal = setupLocalDataStore(getAppFactory().getDatabaseManager());
			}
		}
		// Overwrites the flag, so a failed run clears an earlier success.
		initialized = retVal;
		return retVal;
	}

	/**
	 * Returns whether the application has been initialized.
	 * @return boolean
	 */
	public boolean isInitialized() {
		return initialized;
	}

	public void setAppVersions(final ApplicationVersionInfo appVersions) {
		app.appVersions = appVersions;
	}

	public TeamMemberApplication() {
		this.app = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//Set DEBUG_ENABLED boolean flag, by reading from app.properties file from assets
		Properties properties = new Properties();
		try {

			// A missing file or key leaves debug logging off. parseBoolean yields true only for
			// "true", in any case.
			try (InputStream in = getAssets().open("app.properties")) {
				properties.load(in);
			}
			DEBUG_ENABLED = Boolean.parseBoolean(properties.getProperty(DEBUG_PROPERTY, "false"));
		}
		catch (final IOException e1) {
			//file not found or cannot be read, debug logging stays disabled
		}
		// Init the app's version information
		setAppVersions(ApplicationVersionInfo.getInstance());

		// Unlike initializeApplication, this checks the database manager's initialized() instead
		// of calling setup(). The flag is only ever set true here, never cleared.
		if (setupApplicationFactory() &&
				initializeApplicationFactory() &&
				getAppFactory().getDatabaseManager().initialized() ){
			//app initialized properly
			initialized = true;
		}

	}

}
