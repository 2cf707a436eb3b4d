/*
 * Holds the app's user settings in one process-wide SettingDictionary and offers typed getters and
 * setters over it, keyed by DEFAULT_SETTINGS constant names. getInstance builds the single
 * instance. Its constructor either reads the persisted dictionary through the settings DAO, once
 * the application reports it is initialized, or fills a new dictionary with hard-coded defaults.
 * Setters change only the in-memory dictionary: store() writes it back through the DAO, and
 * reset() deletes persisted data and rewrites most entries to defaults. initialized() decides
 * whether enough connection settings exist: a URL alone under SSO, otherwise URL, username and
 * password.
 */
package com.oracle.pgbu.teammember.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.SettingDictionaryDAO;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BaseApplicationSettingService implements ApplicationSettingService
{
   private static final String TAG="BaseApplicationSettingService";

   /**
    * These constants are the dictionary keys. getName() returns the constant name, and
    * initializeDefaultSettings registers entries under the same name(), so both paths meet on one
    * string such as "TIME_UNIT". Renaming a constant changes its key, so entries already held in a
    * dictionary read back through the DAO would no longer be found by the getters.
    */
   public static enum DEFAULT_SETTINGS implements SettingType
   {
      SSO_AUTHENTICATION,
      URL,
      USERNAME,
      PASSWORD,
      DISPLAY_TIME,
      TIME_UNIT,
      DATE_FORMAT,
      TIME_FORMAT,
      DECIMAL,
      DISPLAY_ACTIVITY_ID,
      DISPLAY_PROJECT_ID,
      DISPLAY_RESOURCE_ID,
      GROUP_TASKS_PROJECT,
      DISPLAY_REMINDER_CONFIGURE,
      LOCATION_FILTER,
      PROJECT_FILTER,
      TIMEFRAME_FOR_COMPLETED_ACTIVITIES,
      PROJECT_ID_FILTER,
      WBS_FILTER,
      WBS_PROJECT_FILTER,
      LOCATION_NAME_FILTER,
      ACTIVITY_TYPE,
      DEMO_MODE,
      RESET_OPTION,
      PRIMARY_RESOURCE,
      DB_ID,
      DB_NAME,
      SELECT_ALL_CHILD_WBS,
      GROUP_TASKS_WBS,
      WBS_ID_FILTER,
      TASK_CODE_FILTER,
      SORT_ORDER,
      SORT_BY,
      IS_SELECTED_WBS_ASC_DSC,
      IS_SELECTED_ASC_DSC,
      SELECTED_WBS_TYPE;

      /**
       * Used by every typed helper as the lookup key; ssoEnabledTrue uses name() directly, which
       * gives the same string.
       */
      @Override
      public String getName()
      {
         return this.name();
      }
   }

   public static enum DECIMAL
   {
      ZERO,
      ONE,
      TWO
   }

   public static enum TIME_FORMAT
   {
      TIME_FORMAT_1,
      TIME_FORMAT_2
   }

   public static enum DATE_FORMAT
   {
      DATE_FORMAT_1,
      DATE_FORMAT_2,
      DATE_FORMAT_3,
      DATE_FORMAT_4,
      DATE_FORMAT_5,
      DATE_FORMAT_6,
      DATE_FORMAT_7,
      DATE_FORMAT_8,
      DATE_FORMAT_9,
      DATE_FORMAT_10
   }

   /**
    * Stored by ordinal, not by name: THIS_WEEK is 0, NEXT_WEEK 1, THIS_MONTH 2, NEXT_MONTH 3.
    * Reordering the constants therefore changes what an already stored RESET_OPTION integer means.
    */
   public static enum RESET_OPTIONS
   {
      THIS_WEEK,
      NEXT_WEEK,
      THIS_MONTH,
      NEXT_MONTH
   }

   public static enum TIME_UNITS
   {
      DAYS,
      DAYS_HOURS,
      HOURS,
      HOUR_MINUTES
   }

   /**
    * Shared, mutable static lists. reset() clears EMPTY_ARRAY_LIST. EMPTY_LONG_ARRAY_LIST is
    * handed out by getLongListSetting and stored as the default value of the WBS id and task code
    * filters, so adding to a returned list changes it for every holder.
    */
   protected static final ArrayList<String> EMPTY_ARRAY_LIST = new ArrayList<String>();
   protected static final ArrayList<Long> EMPTY_LONG_ARRAY_LIST = new ArrayList<Long>();
   protected static final String EMPTY_STRING = "";

   /**
    * The single instance returned by getInstance. settingsStore is its dictionary, read and
    * written by all the typed helpers and filled by initializeSettingStore.
    */
   protected static BaseApplicationSettingService settingsService = null;
   protected SettingDictionary settingsStore = null;

   /**
    * settingsStore is still null when the constructor body runs, so this branch is always taken.
    * initializeSettingStore both assigns the field and returns the same dictionary.
    */
   protected BaseApplicationSettingService()
   {
      if (settingsStore == null)
      {
         this.settingsStore = initializeSettingStore();
      }
   }

   /**
    * Synchronized so concurrent first calls build only one instance. For an existing instance it
    * calls initializeSettingStore again when the store is null or initialized() is false. That
    * method only loads when the field is null, so a present but incomplete dictionary is returned
    * unchanged.
    */
   public static synchronized BaseApplicationSettingService getInstance()
   {
      if (settingsService == null)
      {
         settingsService = new BaseApplicationSettingService();
      }
      else if (settingsService.settingsStore == null || !settingsService.initialized())
      {
         settingsService.initializeSettingStore();
      }
      return settingsService;
   }

   protected boolean applicationSettingsExist()
   {
      return settingsStore != null;
   }

   public boolean displayActivityId()
   {
      return getBooleanSetting(DEFAULT_SETTINGS.DISPLAY_ACTIVITY_ID);
   }

   public boolean displayProjectId()
   {
      return getBooleanSetting(DEFAULT_SETTINGS.DISPLAY_PROJECT_ID);
   }

   public boolean displayReminder()
   {
      return getBooleanSetting(DEFAULT_SETTINGS.DISPLAY_REMINDER_CONFIGURE);
   }

   public Boolean displayTime()
   {
      return getBooleanSetting(DEFAULT_SETTINGS.DISPLAY_TIME);
   }

   /**
    * Assumes the stored entry is an EncryptedSetting, which setEncryptedStringSetting writes.
    * Callers check settingExists first, as passwordExists does, so an absent key is not
    * dereferenced.
    */
   protected boolean encryptedSettingNotEmpty(SettingType setting)
   {
      return !((EncryptedSetting) settingsStore.get(setting.getName()))
            .getEncryptedValue()
            .isEmpty();
   }

   public String getActivityTypeFilter()
   {
      return getStringSetting(DEFAULT_SETTINGS.ACTIVITY_TYPE);
   }

   /**
    * A missing key yields false rather than null, so wrappers such as displayActivityId that
    * return primitive boolean get false for an absent entry. The value is cast to Boolean, so an
    * entry stored with another type throws ClassCastException.
    */
   protected Boolean getBooleanSetting(SettingType setting)
   {
      Boolean value = false;

      if (settingsStore.get(setting.getName()) != null)
        value = (Boolean) settingsStore.get(setting.getName()).getValue();

      return value;
   }

   /**
    * Reads the display-time flag from the "version.info" shared preferences, not from the
    * DISPLAY_TIME entry in settingsStore, and treats an absent preference as false. True picks the
    * CommonUtilities date-time pattern; false picks the date-only one. A new SimpleDateFormat is
    * built on each call, so each caller gets its own instance.
    */
   public DateFormat getDateDisplayFormat()
   {
      SimpleDateFormat dateFormat = null;
      SharedPreferences versionInfoSP = TeamMemberApplication.getAppContext()
            .getSharedPreferences("version.info", Context.MODE_PRIVATE);
      boolean displayTimeSetting = versionInfoSP.getBoolean("displayTime", false);

      if (displayTimeSetting)
      {
         dateFormat = new SimpleDateFormat(CommonUtilities.getDateTimeFormatString());
      }
      else
      {
         dateFormat = new SimpleDateFormat(CommonUtilities.getDateFormatString());
      }

      return dateFormat;
   }

   /**
    * Retrieve the date format selected by this user
    *
    * @return the date format selected by this user
    */
   public String getDateFormat()
   {
      return getStringSetting(DEFAULT_SETTINGS.DATE_FORMAT);
   }

   public String getDbId()
   {
      return getStringSetting(DEFAULT_SETTINGS.DB_ID);
   }

   public String getDbName()
   {
      return getStringSetting(DEFAULT_SETTINGS.DB_NAME);
   }

   public String getDecimal()
   {
      return getStringSetting(DEFAULT_SETTINGS.DECIMAL);
   }

   public boolean getDisplayResourceId()
   {
      return getBooleanSetting(DEFAULT_SETTINGS.DISPLAY_RESOURCE_ID);
   }

   public boolean getGroupTasksByProject()
   {
      return getBooleanSetting(DEFAULT_SETTINGS.GROUP_TASKS_PROJECT);
   }

   public boolean getGroupTasksByWBS()
   {
      return getBooleanSetting(DEFAULT_SETTINGS.GROUP_TASKS_WBS);
   }

   /**
    * No null check: an absent key throws NullPointerException and a non-Integer value throws
    * ClassCastException. getResetOption relies on this by catching any exception.
    */
   protected Integer getIntegerSetting(SettingType setting)
   {
      return (Integer) settingsStore.get(setting.getName()).getValue();
   }

   public Boolean getIsSelectedAscDsc()
   {
      return getBooleanSetting(DEFAULT_SETTINGS.IS_SELECTED_ASC_DSC);
   }

   public Boolean getIsSelectedWbsAscDsc()
   {
      return getBooleanSetting(DEFAULT_SETTINGS.IS_SELECTED_WBS_ASC_DSC);
   }

   public ArrayList<String> getLocationFilter()
   {
      return getStringListSetting(DEFAULT_SETTINGS.LOCATION_FILTER);
   }

   public String getLocationNameFilter()
   {
      return getStringSetting(DEFAULT_SETTINGS.LOCATION_NAME_FILTER);
   }

   /**
    * An absent key returns the shared EMPTY_LONG_ARRAY_LIST rather than a new list, so callers
    * must not add to the result. The cast is unchecked, so the element type is not verified here.
    */
   protected ArrayList<Long> getLongListSetting(SettingType setting)
   {
      if (settingsStore.get(setting.getName()) == null)
      {
         return EMPTY_LONG_ARRAY_LIST;
      }

      return (ArrayList<Long>) settingsStore.get(setting.getName()).getValue();
   }

   public String getPassword()
   {
      return getStringSetting(DEFAULT_SETTINGS.PASSWORD);
   }

   public String getPrimaryResourceFilter()
   {
      return getStringSetting(DEFAULT_SETTINGS.PRIMARY_RESOURCE);
   }

   public ArrayList<String> getProjectFilter()
   {
      return getStringListSetting(DEFAULT_SETTINGS.PROJECT_FILTER);
   }

   public String getProjectIdFilter()
   {
      return getStringSetting(DEFAULT_SETTINGS.PROJECT_ID_FILTER);
   }

   /**
    * Falls back to the ordinal of RESET_OPTIONS.THIS_WEEK, which is 0, when the entry is missing
    * or not an Integer, since getIntegerSetting throws in both cases. Example: a dictionary
    * without RESET_OPTION returns 0; one holding 2 returns 2, which maps to THIS_MONTH.
    */
   public Integer getResetOption()
   {
      Integer defaultOption = RESET_OPTIONS.THIS_WEEK.ordinal();
      try
      {
         return getIntegerSetting(DEFAULT_SETTINGS.RESET_OPTION);
      }
      catch (Exception e)
      {
         return defaultOption;
      }

   }

   public String getSelectedWbsType()
   {
      return getStringSetting(DEFAULT_SETTINGS.SELECTED_WBS_TYPE);
   }

   /**
    * Retrieve the Setting Data Access Object for this store so we can retrieve and store
    * settings
    *
    * @return the settings data access object
    */
   protected SettingDictionaryDAO getSettingsDAO()
   {
      // Looked up from the application factory on every call, so read, create and delete in this
      // class all go through whatever DAO the factory supplies at that moment.
      return TeamMemberApplication.getAppFactory().getSettingDictionaryDAO();
   }

   public String getSortBy()
   {
      return getStringSetting(DEFAULT_SETTINGS.SORT_BY);
   }

   public String getSortOrder()
   {
      return getStringSetting(DEFAULT_SETTINGS.SORT_ORDER);
   }

   /**
    * Get a ArrayList<String> Setting stored in the settings.
    *
    * @param setting
    *           to retrieve from the settings.
    * @return ArrayList<String> the settings value
    */
   protected ArrayList<String> getStringListSetting(SettingType setting)
   {
      // Unlike getLongListSetting, there is no null check, so an absent key throws. The defaults
      // and reset() both register LOCATION_FILTER, PROJECT_FILTER, WBS_FILTER and
      // WBS_PROJECT_FILTER, so a dictionary built by this class has these keys.
      ArrayList<String> value = (ArrayList<String>) settingsStore.get(setting.getName())
            .getValue();
      return value;
   }

   /**
    * Get a String Setting stored in the settings.
    *
    * @param setting
    *           to retrieve from the settings.
    * @return String the settings value
    */
   protected String getStringSetting(SettingType setting)
   {
      // Returns null for an absent key and otherwise the value's toString(), so a non-String entry
      // still yields text. For example, the Integer RESET_OPTION 0 would come back as "0".
      if (settingsStore.get(setting.getName()) == null)
      {
         return null;
      }

      return settingsStore.get(setting.getName()).getValue().toString();
   }

   /**
    * Retrieve the task filter by task code number
    *
    * @return the task filter by task code number
    */
   public ArrayList<Long> getTaskCodeFilter()
   {
      return getLongListSetting(DEFAULT_SETTINGS.TASK_CODE_FILTER);
   }

   /**
    * Retrieve the time format selected by this user
    *
    * @return the time format selected by this user
    */
   public String getTimeFormat()
   {
      return getStringSetting(DEFAULT_SETTINGS.TIME_FORMAT);
   }

   /**
    * Retrieve the time unit for this user
    *
    * @return the time unit for this user
    */
   public String getTimeUnit()
   {
      return getStringSetting(DEFAULT_SETTINGS.TIME_UNIT);
   }

   public String getTimeframeForCompletedActivities()
   {
      return getStringSetting(DEFAULT_SETTINGS.TIMEFRAME_FOR_COMPLETED_ACTIVITIES);
   }

   /**
    * Retrieve the unit duration format selected by this user
    *
    * @return the unit duration format selected by this user
    */
   public String getUnitsDurationFormat()
   {
      // Reads the same TIME_UNIT entry as getTimeUnit, so the two names always return the same
      // value.
      return getStringSetting(DEFAULT_SETTINGS.TIME_UNIT);
   }

   public String getUrl()
   {
      return getStringSetting(DEFAULT_SETTINGS.URL);
   }

   public String getUsername()
   {
      return getStringSetting(DEFAULT_SETTINGS.USERNAME);
   }

   public ArrayList<String> getWbsFilter()
   {
      return getStringListSetting(DEFAULT_SETTINGS.WBS_FILTER);
   }

   public ArrayList<Long> getWbsIdFilter()
   {
      return getLongListSetting(DEFAULT_SETTINGS.WBS_ID_FILTER);
   }

   public ArrayList<String> getWbsProjectNameFilter()
   {
      return getStringListSetting(DEFAULT_SETTINGS.WBS_PROJECT_FILTER);
   }

   /**
    * Builds a fresh dictionary with an entry for every DEFAULT_SETTINGS key except USERNAME and
    * PASSWORD. Each value's type matches the cast its getter makes: Boolean for flags, Integer for
    * RESET_OPTION, ArrayList for filters, String otherwise. When adding a key, give it the type
    * its getter expects.
    */
   protected SettingDictionary initializeDefaultSettings()
   {
      SettingDictionary defaultSetttingStore = new DefaultSettingDictionary();

      // add the default settings
      defaultSetttingStore.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.SSO_AUTHENTICATION.name(),
            false));
      // The empty URL makes urlExists false, and both branches of initialized() need it, so a
      // dictionary straight from the defaults never counts as initialized.
      defaultSetttingStore.set(new SettingImpl<String>(DEFAULT_SETTINGS.URL.name(), EMPTY_STRING));
      defaultSetttingStore.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.DISPLAY_TIME.name(), false));
      defaultSetttingStore.set(new SettingImpl<String>(DEFAULT_SETTINGS.TIME_UNIT.name(), "Day"));
      defaultSetttingStore.set(new SettingImpl<String>(DEFAULT_SETTINGS.TIMEFRAME_FOR_COMPLETED_ACTIVITIES.name(),
            "LAST_30"));
      defaultSetttingStore.set(new SettingImpl<String>(DEFAULT_SETTINGS.DATE_FORMAT.name(), "MMM-dd-YYYY"));
      defaultSetttingStore.set(new SettingImpl<String>(DEFAULT_SETTINGS.TIME_FORMAT.name(), "hh"));
      defaultSetttingStore.set(new SettingImpl<String>(DEFAULT_SETTINGS.DECIMAL.name(), "0"));
      defaultSetttingStore.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.DISPLAY_ACTIVITY_ID.name(),
            false));
      defaultSetttingStore.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.DISPLAY_RESOURCE_ID.name(),
            false));
      defaultSetttingStore.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.DISPLAY_PROJECT_ID.name(),
            false));
      defaultSetttingStore.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.GROUP_TASKS_PROJECT.name(),
            false));
      defaultSetttingStore.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.DISPLAY_REMINDER_CONFIGURE.name(),
            false));
      defaultSetttingStore.set(new SettingImpl<ArrayList<String>>(
            DEFAULT_SETTINGS.LOCATION_FILTER.name(),
            new ArrayList<String>()));
      defaultSetttingStore.set(new SettingImpl<ArrayList<String>>(
            DEFAULT_SETTINGS.PROJECT_FILTER.name(),
            new ArrayList<String>()));
      defaultSetttingStore.set(new SettingImpl<String>(
            DEFAULT_SETTINGS.PROJECT_ID_FILTER.name(), EMPTY_STRING));
      defaultSetttingStore.set(new SettingImpl<ArrayList<String>>(
            DEFAULT_SETTINGS.WBS_FILTER.name(),
            new ArrayList<String>()));
      defaultSetttingStore.set(new SettingImpl<ArrayList<String>>(
            DEFAULT_SETTINGS.WBS_PROJECT_FILTER.name(),
            new ArrayList<String>()));
      defaultSetttingStore.set(new SettingImpl<String>(
            DEFAULT_SETTINGS.LOCATION_NAME_FILTER.name(), EMPTY_STRING));
      defaultSetttingStore.set(new SettingImpl<String>(
            DEFAULT_SETTINGS.ACTIVITY_TYPE.name(), EMPTY_STRING));
      defaultSetttingStore.set(new SettingImpl<String>(
            DEFAULT_SETTINGS.PRIMARY_RESOURCE.name(), EMPTY_STRING));
      defaultSetttingStore.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.DEMO_MODE.name(), false));
      // Stored as the Integer ordinal 0, which getIntegerSetting casts back.
      defaultSetttingStore.set(new SettingImpl<Integer>(
            DEFAULT_SETTINGS.RESET_OPTION.name(),
            RESET_OPTIONS.THIS_WEEK.ordinal()));
      defaultSetttingStore.set(new SettingImpl<String>(
            DEFAULT_SETTINGS.DB_ID.name(), EMPTY_STRING));
      defaultSetttingStore.set(new SettingImpl<String>(
            DEFAULT_SETTINGS.DB_NAME.name(), EMPTY_STRING));
      defaultSetttingStore.set(new SettingImpl<Boolean>(
            DEFAULT_SETTINGS.SELECT_ALL_CHILD_WBS.name(), false));
      defaultSetttingStore.set(new SettingImpl<Boolean>(
            DEFAULT_SETTINGS.GROUP_TASKS_WBS.name(), false));
      // Both long-list filters start out holding the same static EMPTY_LONG_ARRAY_LIST object.
      defaultSetttingStore.set(new SettingImpl<ArrayList<Long>>(
            DEFAULT_SETTINGS.WBS_ID_FILTER.name(),
            EMPTY_LONG_ARRAY_LIST));
      defaultSetttingStore.set(new SettingImpl<ArrayList<Long>>(
            DEFAULT_SETTINGS.TASK_CODE_FILTER.name(),
            EMPTY_LONG_ARRAY_LIST));
      defaultSetttingStore.set(new SettingImpl<String>(DEFAULT_SETTINGS.SORT_BY.name(), EMPTY_STRING));
      defaultSetttingStore.set(new SettingImpl<String>(DEFAULT_SETTINGS.SORT_ORDER.name(), EMPTY_STRING));
      defaultSetttingStore.set(new SettingImpl<String>(
            DEFAULT_SETTINGS.SELECTED_WBS_TYPE.name(), EMPTY_STRING));
      defaultSetttingStore.set(new SettingImpl<Boolean>(
            DEFAULT_SETTINGS.IS_SELECTED_ASC_DSC.name(), false));
      defaultSetttingStore.set(new SettingImpl<Boolean>(
            DEFAULT_SETTINGS.IS_SELECTED_WBS_ASC_DSC.name(), false));
      return defaultSetttingStore;
   }

   /**
    * Called at the beginning of the processing of this application to initialize the settings
    * for this resource
    */
   protected SettingDictionary initializeSettingStore()
   {
      // Attempt to read the stored settings for this resource or intialize new ones with
      // default values if none are stored
      if (settingsStore == null)
      {
         // next see if we've stored settings already
         if (TeamMemberApplication.getApp().isInitialized())
         {
            // The DAO is consulted only once the application reports it is initialized. A null
            // result from read() falls back to the defaults, so settingsStore is non-null after
            // either path.
            settingsStore = getSettingsDAO().read();

            if (settingsStore == null)
            {
               settingsStore = this.initializeDefaultSettings();
            }
         }
         else
         {
            // initialize with default settings
            settingsStore = this.initializeDefaultSettings();
         }
      }

      // When the field was already set, neither branch runs and the existing dictionary is
      // returned as is.
      return settingsStore;
   }

   /**
    * With SSO_AUTHENTICATION true, a non-empty URL is enough. With it false or absent, URL,
    * USERNAME and PASSWORD must all be present and non-empty. Each check also returns false when
    * settingsStore is null, so getInstance can call this before a store exists.
    */
   @Override
   public boolean initialized()
   {
      if (ssoEnabled())
      {
         return urlExists();
      }
      else
      {
         return (urlExists() && usernameExists() && passwordExists());
      }
   }

   public Boolean isDemoMode()
   {
      return getBooleanSetting(DEFAULT_SETTINGS.DEMO_MODE);
   }

   public Boolean isSSOEnabled()
   {
      return getBooleanSetting(DEFAULT_SETTINGS.SSO_AUTHENTICATION);
   }

   public boolean isSelectAllChildWBS()
   {
      return getBooleanSetting(DEFAULT_SETTINGS.SELECT_ALL_CHILD_WBS);
   }

   /**
    * The password is held as an EncryptedSetting, so emptiness is tested on its encrypted value
    * through encryptedSettingNotEmpty. settingExists runs first, so an absent PASSWORD entry
    * simply gives false.
    */
   protected boolean passwordExists()
   {
      if (applicationSettingsExist())
      {
         SettingType setting = DEFAULT_SETTINGS.PASSWORD;
         if (settingExists(setting) && encryptedSettingNotEmpty(setting))
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Deletes persisted settings, task summaries and project data, then overwrites in-memory
    * entries with the values initializeDefaultSettings uses. SSO_AUTHENTICATION, URL, DEMO_MODE,
    * USERNAME and PASSWORD are not rewritten, so connection details survive in memory. Nothing is
    * persisted here; only a later store() writes the dictionary back.
    */
   @Override
   public void reset()
   {
      // Clear the stored settings, task summaries and project data
      this.getSettingsDAO().delete();
      TeamMemberApplication.getAppFactory().getTaskSummaries().delete();
      TeamMemberApplication.getAppFactory().getProjectDataDAO().delete();
      // emptyArrayList is the static EMPTY_ARRAY_LIST itself, not a copy, so clear() empties the
      // shared list.
      ArrayList<String> emptyArrayList = EMPTY_ARRAY_LIST;
      emptyArrayList.clear();
      // Same values as the defaults, for example TIME_UNIT "Day", DATE_FORMAT "MMM-dd-YYYY" and
      // DECIMAL "0". Keep this list and initializeDefaultSettings in step when adding a setting.
      settingsStore.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.DISPLAY_TIME.name(), false));
      settingsStore.set(new SettingImpl<String>(DEFAULT_SETTINGS.TIME_UNIT.name(), "Day"));
      settingsStore.set(new SettingImpl<String>(DEFAULT_SETTINGS.TIMEFRAME_FOR_COMPLETED_ACTIVITIES.name(),
            "LAST_30"));
      settingsStore.set(new SettingImpl<String>(DEFAULT_SETTINGS.DATE_FORMAT.name(), "MMM-dd-YYYY"));
      settingsStore.set(new SettingImpl<String>(DEFAULT_SETTINGS.TIME_FORMAT.name(), "hh"));
      settingsStore.set(new SettingImpl<String>(DEFAULT_SETTINGS.DECIMAL.name(), "0"));
      settingsStore.set(new SettingImpl<Boolean>(
            DEFAULT_SETTINGS.DISPLAY_ACTIVITY_ID.name(), false));
      settingsStore.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.DISPLAY_PROJECT_ID.name(), false));
      settingsStore.set(new SettingImpl<Boolean>(
            DEFAULT_SETTINGS.DISPLAY_RESOURCE_ID.name(), false));
      settingsStore.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.GROUP_TASKS_PROJECT.name(), false));
      settingsStore.set(new SettingImpl<Boolean>(
            DEFAULT_SETTINGS.DISPLAY_REMINDER_CONFIGURE.name(), false));
      settingsStore.set(new SettingImpl<ArrayList<String>>(DEFAULT_SETTINGS.LOCATION_FILTER.name(),
            new ArrayList<String>()));
      settingsStore.set(new SettingImpl<ArrayList<String>>(DEFAULT_SETTINGS.PROJECT_FILTER.name(),
            new ArrayList<String>()));
      settingsStore.set(new SettingImpl<String>(DEFAULT_SETTINGS.PROJECT_ID_FILTER.name(), EMPTY_STRING));
      settingsStore.set(new SettingImpl<ArrayList<String>>(DEFAULT_SETTINGS.WBS_FILTER.name(),
            new ArrayList<String>()));
      settingsStore.set(new SettingImpl<ArrayList<String>>(DEFAULT_SETTINGS.WBS_PROJECT_FILTER.name(),
            new ArrayList<String>()));
      settingsStore.set(new SettingImpl<String>(
            DEFAULT_SETTINGS.LOCATION_NAME_FILTER.name(), EMPTY_STRING));
      settingsStore.set(new SettingImpl<String>(DEFAULT_SETTINGS.ACTIVITY_TYPE.name(), EMPTY_STRING));
      settingsStore.set(new SettingImpl<String>(
            DEFAULT_SETTINGS.PRIMARY_RESOURCE.name(), EMPTY_STRING));
      settingsStore.set(new SettingImpl<Integer>(
            DEFAULT_SETTINGS.RESET_OPTION.name(),
            RESET_OPTIONS.THIS_WEEK.ordinal()));
      settingsStore.set(new SettingImpl<String>(DEFAULT_SETTINGS.DB_ID.name(), EMPTY_STRING));
      settingsStore.set(new SettingImpl<String>(DEFAULT_SETTINGS.DB_NAME.name(), EMPTY_STRING));
      settingsStore.set(new SettingImpl<Boolean>(
            DEFAULT_SETTINGS.SELECT_ALL_CHILD_WBS.name(), false));
      settingsStore.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.GROUP_TASKS_WBS.name(), false));
      settingsStore.set(new SettingImpl<ArrayList<Long>>(
            DEFAULT_SETTINGS.WBS_ID_FILTER.name(),
            EMPTY_LONG_ARRAY_LIST));
      // Unlike the defaults, the task code filter gets a new list here, while WBS_ID_FILTER still
      // receives the shared EMPTY_LONG_ARRAY_LIST.
      settingsStore.set(new SettingImpl<ArrayList<Long>>(
            DEFAULT_SETTINGS.TASK_CODE_FILTER.name(),
            new ArrayList<Long>()));
      settingsStore.set(new SettingImpl<String>(DEFAULT_SETTINGS.SORT_BY.name(), EMPTY_STRING));
      settingsStore.set(new SettingImpl<String>(DEFAULT_SETTINGS.SORT_ORDER.name(), EMPTY_STRING));
      settingsStore.set(new SettingImpl<String>(
            DEFAULT_SETTINGS.SELECTED_WBS_TYPE.name(), EMPTY_STRING));
      settingsStore.set(new SettingImpl<Boolean>(
            DEFAULT_SETTINGS.IS_SELECTED_ASC_DSC.name(), false));
      settingsStore.set(new SettingImpl<Boolean>(
            DEFAULT_SETTINGS.IS_SELECTED_WBS_ASC_DSC.name(), false));
   }

   public void setActivityTypeFilter(String activityType)
   {
      setStringSetting(DEFAULT_SETTINGS.ACTIVITY_TYPE, activityType);
   }

   protected void setBooleanSetting(SettingType setting, Boolean flag)
   {
      settingsStore.set(new SettingImpl<Boolean>(setting.getName(), flag));
   }

   public void setDateFormat(String dateFormat)
   {
      setStringSetting(DEFAULT_SETTINGS.DATE_FORMAT, dateFormat);
   }

   public void setDbId(String dbId)
   {
      setStringSetting(DEFAULT_SETTINGS.DB_ID, dbId);
   }

   public void setDbName(String dbName)
   {
      setStringSetting(DEFAULT_SETTINGS.DB_NAME, dbName);
   }

   public void setDecimal(String decimal)
   {
      setStringSetting(DEFAULT_SETTINGS.DECIMAL, decimal);
   }

   public void setDemoMode(Boolean flag)
   {
      setBooleanSetting(DEFAULT_SETTINGS.DEMO_MODE, flag);
   }

   public void setDisplayActivityIdFlag(Boolean flag)
   {
      setBooleanSetting(DEFAULT_SETTINGS.DISPLAY_ACTIVITY_ID, flag);
   }

   public void setDisplayProjectIdFlag(Boolean flag)
   {
      setBooleanSetting(DEFAULT_SETTINGS.DISPLAY_PROJECT_ID, flag);
   }

   public void setDisplayReminderFlag(Boolean flag)
   {
      setBooleanSetting(DEFAULT_SETTINGS.DISPLAY_REMINDER_CONFIGURE, flag);
   }
   
   public void setDisplayResourceId(Boolean flag)
   {
      setBooleanSetting(DEFAULT_SETTINGS.DISPLAY_RESOURCE_ID, flag);
   }

   /**
    * When either server-version check passes, the flag argument is ignored. DISPLAY_TIME then
    * copies the "displayTime" value from the "version.info" preferences, false if absent, which is
    * the same preference getDateDisplayFormat reads. On other servers the caller's flag is stored.
    */
   public void setDisplayTime(Boolean flag)
   {
      if (ServerVersionInfo.isServerVersionAbove22And7()
            || ServerVersionInfo.isServerVersionAbove21And12And20())
      {
         SharedPreferences versionInfoSP = TeamMemberApplication.getAppContext()
               .getSharedPreferences("version.info", Context.MODE_PRIVATE);
         Boolean displayTimeValue = versionInfoSP.getBoolean("displayTime", false);
         setBooleanSetting(DEFAULT_SETTINGS.DISPLAY_TIME, displayTimeValue);
      }
      else
      {
         setBooleanSetting(DEFAULT_SETTINGS.DISPLAY_TIME, flag);
      }
   }

   /**
    * Null or empty values are skipped, leaving any existing PASSWORD entry in place, so a blank
    * argument never clears a stored password.
    */
   protected void setEncryptedStringSetting(SettingType setting, String value)
   {
      if (value != null && !value.isEmpty())
      {
         settingsStore.set(EncryptedSetting.createFromUnencryptedValue(setting.getName(), value));
      }
   }

   public void setGroupTasksByProject(Boolean flag)
   {
      setBooleanSetting(DEFAULT_SETTINGS.GROUP_TASKS_PROJECT, flag);
   }

   public void setGroupTasksByWBS(Boolean flag)
   {
      setBooleanSetting(DEFAULT_SETTINGS.GROUP_TASKS_WBS, flag);
   }

   protected void setIntegerSetting(SettingType setting, Integer value)
   {
      settingsStore.set(new SettingImpl<Integer>(setting.getName(), value));
   }

   public void setIsSelectedAscDsc(Boolean flag)
   {
      setBooleanSetting(DEFAULT_SETTINGS.IS_SELECTED_ASC_DSC, flag);
   }

   public void setIsSelectedWbsAscDsc(Boolean flag)
   {
      setBooleanSetting(DEFAULT_SETTINGS.IS_SELECTED_WBS_ASC_DSC, flag);
   }

   /**
    * Stored without the comma rewrite that the project and WBS filters get.
    */
   public void setLocationFilter(ArrayList<String> locationFilter)
   {
      setStringListSetting(DEFAULT_SETTINGS.LOCATION_FILTER, locationFilter);
   }

   public void setLocationNameFilter(String locationNameFilter)
   {
      setStringSetting(DEFAULT_SETTINGS.LOCATION_NAME_FILTER, locationNameFilter);
   }

   protected void setLongListSetting(SettingType setting, ArrayList<Long> value)
   {
      settingsStore.set(new SettingImpl<ArrayList<Long>>(setting.getName(), value));
   }

   public void setPassword(String password)
   {
      setEncryptedStringSetting(DEFAULT_SETTINGS.PASSWORD, password);
   }

   public void setPrimaryResourceFilter(String primaryResourceFilter)
   {
      setStringSetting(DEFAULT_SETTINGS.PRIMARY_RESOURCE, primaryResourceFilter);
   }

   /**
    * Goes through the comma-replacing helper, so the list the caller passed comes back altered.
    */
   public void setProjectFilter(ArrayList<String> projectFilter)
   {
      setStringListProjectWbsSetting(DEFAULT_SETTINGS.PROJECT_FILTER, projectFilter);
   }

   public void setProjectIdFilter(String projectIdFilter)
   {
      setStringSetting(DEFAULT_SETTINGS.PROJECT_ID_FILTER, projectIdFilter);
   }

   public void setResetOption(Integer resetOption)
   {
      setIntegerSetting(DEFAULT_SETTINGS.RESET_OPTION, resetOption);
   }

   public void setSSO(Boolean enable)
   {
      setBooleanSetting(DEFAULT_SETTINGS.SSO_AUTHENTICATION, enable);
   }

   public void setSelectAllChildWBS(Boolean flag)
   {
      setBooleanSetting(DEFAULT_SETTINGS.SELECT_ALL_CHILD_WBS, flag);
   }

   public void setSelectedWbsType(String selectedWbsType)
   {
      setStringSetting(DEFAULT_SETTINGS.SELECTED_WBS_TYPE, selectedWbsType);
   }

   public void setSortBy(String sortBy)
   {
      setStringSetting(DEFAULT_SETTINGS.SORT_BY, sortBy);
   }

   public void setSortOrder(String sortOrder)
   {
      setStringSetting(DEFAULT_SETTINGS.SORT_ORDER, sortOrder);
   }

   /**
    * Rewrites every comma to a colon in the caller's list before storing it, changing that list in
    * place. For example, ["North,East", "West"] becomes ["North:East", "West"]. A null list throws
    * NullPointerException at value.size(), and a null element throws at contains().
    */
   protected void setStringListProjectWbsSetting(SettingType setting, ArrayList<String> value)
   {
      int index;
      for(index=0; index<value.size();index++)
      {
          if(value.get(index).contains(","))
          {
            value.set(index, value.get(index).replace(",",":"));
          }
      }
      settingsStore.set(new SettingImpl<ArrayList<String>>(setting.getName(), value));
   }

   protected void setStringListSetting(SettingType setting, ArrayList<String> value)
   {
      settingsStore.set(new SettingImpl<ArrayList<String>>(setting.getName(), value));
   }

   /**
    * Set a String Setting for the default settings.
    *
    * @param setting
    *           to set to the user inputted value
    * @param value
    *           String value for the setting.
    */
   protected void setStringSetting(SettingType setting, String value)
   {
      // Both branches store the same SettingImpl, so whatever value arrives, empty included,
      // replaces the entry. setUsername("") therefore empties USERNAME and makes usernameExists
      // false.
      if (setting.getName().equals(DEFAULT_SETTINGS.USERNAME) && value != null && !value.isEmpty())
      {
         settingsStore.set(new SettingImpl<String>(setting.getName(), value));
      }
      else
      {
         settingsStore.set(new SettingImpl<String>(setting.getName(), value));
      }
   }

   public void setTaskCodeFilter(ArrayList<Long> taskCodeFilter)
   {
      setLongListSetting(DEFAULT_SETTINGS.TASK_CODE_FILTER, taskCodeFilter);
   }

   public void setTimeFormat(String timeFormat)
   {
      setStringSetting(DEFAULT_SETTINGS.TIME_FORMAT, timeFormat);
   }

   public void setTimeUnit(String timeUnit)
   {
      setStringSetting(DEFAULT_SETTINGS.TIME_UNIT, timeUnit);
   }

   public void setTimeframeForCompletedActivitiesFormat(String timeframeForCompletedActivities)
   {
      setStringSetting(DEFAULT_SETTINGS.TIMEFRAME_FOR_COMPLETED_ACTIVITIES,
            timeframeForCompletedActivities);
   }

   /**
    * Writes the same TIME_UNIT entry as setTimeUnit.
    */
   public void setUnitsDurationFormat(String timeUnits)
   {
      setStringSetting(DEFAULT_SETTINGS.TIME_UNIT, timeUnits);
   }

   public void setUrl(String url)
   {
      setStringSetting(DEFAULT_SETTINGS.URL, url);
   }

   public void setUsername(String username)
   {
      setStringSetting(DEFAULT_SETTINGS.USERNAME, username);
   }

   public void setWbsFilter(ArrayList<String> wbsFilter)
   {
      setStringListProjectWbsSetting(DEFAULT_SETTINGS.WBS_FILTER, wbsFilter);
   }

   public void setWbsIdFilter(ArrayList<Long> wbsIdFilter)
   {
      setLongListSetting(DEFAULT_SETTINGS.WBS_ID_FILTER, wbsIdFilter);
   }

   public void setWbsProjectNameFilter(ArrayList<String> wbsProjectNameFilter)
   {
      setStringListProjectWbsSetting(DEFAULT_SETTINGS.WBS_PROJECT_FILTER, wbsProjectNameFilter);
   }

   protected boolean settingExists(SettingType setting)
   {
      return settingsStore.exists(setting.getName());
   }

   /**
    * Casts the value to String, so it fits only string entries such as URL and USERNAME. An absent
    * key throws, which is why urlExists and usernameExists call settingExists first.
    */
   protected boolean settingNotEmpty(SettingType setting)
   {
      boolean isNotEmpty = !((String) settingsStore.get(setting.getName()).getValue()).isEmpty();
      return isNotEmpty;
   }

   /**
    * The order of the && operands matters. ssoEnabledTrue dereferences the SSO entry without a
    * null check, so the store and key checks must pass before it runs.
    */
   protected boolean ssoEnabled()
   {
      return applicationSettingsExist()
            && settingExists(DEFAULT_SETTINGS.SSO_AUTHENTICATION)
            && ssoEnabledTrue();
   }

   protected Boolean ssoEnabledTrue()
   {
      return (Boolean) settingsStore.get(DEFAULT_SETTINGS.SSO_AUTHENTICATION.name()).getValue();
   }

   /**
    * Store this settings dictionary to be reloaded later
    */
   @Override
   public boolean store()
   {
      // Persists the whole in-memory dictionary through the DAO and returns the DAO's success
      // flag. Setters and reset() change only memory until this is called.
      return getSettingsDAO().create(settingsStore);
   }

   @Override
   public String toString()
   {
      return settingsStore.toString();
   }

   /**
    * Requires a non-empty string, so the default URL "" counts as missing.
    */
   protected boolean urlExists()
   {
      if (applicationSettingsExist())
      {
         SettingType setting = DEFAULT_SETTINGS.URL;
         if (settingExists(setting) && settingNotEmpty(setting))
         {
            return true;
         }
      }
      return false;
   }

   /**
    * USERNAME is not among the defaults. On a dictionary built from them, settingExists fails
    * here, so the non-SSO branch of initialized() stays false until setUsername stores a value.
    */
   protected boolean usernameExists()
   {
      if (applicationSettingsExist())
      {
         SettingType setting = DEFAULT_SETTINGS.USERNAME;

         if (settingExists(setting) && settingNotEmpty(setting))
         {
            return true;
         }
      }
      return false;
   }
}
