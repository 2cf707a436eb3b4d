/*
 * Keeps application-wide and per-project settings in one lazily created instance returned by
 * getInstance. setTMUserSettings writes the time units and display flags onto that instance.
 * loadSettings copies every field of another Settings object onto it. updateSettings turns a JSON
 * array of project objects into ProjectSettings entries stored by project ID, which
 * getProjectSettings then looks up.
 */
package com.oracle.pgbu.teammember.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton Settings class. Holds ApplicationSettings and ProjectSettings that define the user's
 * settings for this mobile device.
 * 
 * 
 */

public class Settings implements Serializable
{
   /**
    * The two values unitsOfTime is compared against; setUnitsOfTime does not check its argument
    * against them.
    */
   public static int TIME_DAYS_AND_HOURS = 0, TIME_HOURS_AND_MINUTES = 1;

   private static final long serialVersionUID = 1L;

   // Settings is a true singleton class
   private static Settings settings;

   private boolean displayActivityId;
   private boolean displayTime;
   /**
    * Map keyed by project ID; an entry for an ID is replaced whenever updateSettings parses that
    * ID again.
    */
   Map<String, ProjectSettings> projectsSettings = new HashMap<String, ProjectSettings>();

   private boolean taskListGrouped = false;

   private ApplicationSettings applicationSettings = new ApplicationSettings();

   /**
    * Defaults to 0, which equals TIME_DAYS_AND_HOURS.
    */
   private int unitsOfTime;

   /**
    * Private so that instances come only from getInstance.
    */
   private Settings()
   {
   }

   /**
    * Creates the instance on the first call; every later call returns that same object.
    */
   public static Settings getInstance()
   {
      if (settings == null)
         settings = new Settings();
      return settings;
   }

   /**
    * Private, and used by loadSettings to read the map of the source instance.
    */
   private Map<String, ProjectSettings> getProjectsSettings()
   {
      return projectsSettings;
   }

   /**
    * Static shortcut that writes onto the singleton, not onto any other instance.
    */
   public static void setTMUserSettings(int unitsOfTime, boolean displayTime,
         boolean displayActivityId)
   {
      Settings settings = Settings.getInstance();
      settings.setDisplayTime(displayTime);
      settings.setUnitsOfTime(unitsOfTime);
      settings.setDisplayActivityId(displayActivityId);
   }

   public ApplicationSettings getApplicationSettings()
   {
      return applicationSettings;
   }

   public ProjectSettings getProjectSettings(String projectId)
   {
      return projectsSettings.get(projectId);
   }

   public int getUnitsOfTime()
   {
      return this.unitsOfTime;
   }

   public boolean isDisplayActivityId()
   {
      return displayActivityId;
   }

   public boolean isDisplayTime()
   {
      return this.displayTime;
   }

   public boolean isTaskListGrouped()
   {
      return taskListGrouped;
   }

   /**
    * Copies references, so the project map and the ApplicationSettings object become shared with
    * the source instead of copied. Any project entries held before the call are dropped.
    */
   public void loadSettings(Settings settings)
   {
      this.projectsSettings = settings.getProjectsSettings();
      this.applicationSettings = settings.getApplicationSettings();
      this.unitsOfTime = settings.getUnitsOfTime();
      this.displayTime = settings.isDisplayTime();
      this.taskListGrouped = settings.isTaskListGrouped();
      this.displayActivityId = settings.isDisplayActivityId();
   }

   public void setApplicationSettings(ApplicationSettings applicationSettings)
   {
      this.applicationSettings = applicationSettings;
   }

   public void setDisplayActivityId(boolean displayActivityId)
   {
      this.displayActivityId = displayActivityId;
   }

   public void setDisplayTime(boolean displayTime)
   {
      this.displayTime = displayTime;
   }

   public void setTaskListGrouped(boolean taskListGrouped)
   {
      this.taskListGrouped = taskListGrouped;
   }

   public void setUnitsOfTime(int unitsOfTime)
   {
      this.unitsOfTime = unitsOfTime;
   }

   /**
    * Expects a JSON array of project objects. A JSONException stops the loop: projects stored
    * before the failing element remain, while the failing project and all later ones are not
    * stored.
    */
   public void updateSettings(String json)
   {
      try
      {
         JSONArray jsonArray = new JSONArray(json);
         for (int i = 0; i < jsonArray.length(); i++)
         {
            // Each array element must be a JSON object for this cast to succeed.
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            ProjectSettings projectSettings = new ProjectSettings();
            // These five keys are required; a missing one throws JSONException and skips the whole
            // project.
            projectSettings.setActivityPercentCompleteBasedOnActivitySteps(jsonObject
                  .getBoolean("isActivityPercentCompleteBasedOnActivitySteps"));
            projectSettings.setAddDeleteStepAllowed(jsonObject.getBoolean("isAddDeleteStepAllowed"));
            projectSettings.setLocked(jsonObject.getBoolean("isLocked"));
            projectSettings.setProjectId(jsonObject.getString("projectId"));
            projectSettings.setWbsCodeSeparator(jsonObject.getString("wbsCodeSeparator"));

            // customFields
            if (jsonObject.has("customFields"))
            {
               JSONArray customFields = jsonObject.getJSONArray("customFields");
               for (int j = 0; j < customFields.length(); j++)
               {
                  // Each custom field becomes one metadata bean. It is registered under
                  // codeTypeObjectId and/or udfTypeObjectId: with both keys present, the same bean
                  // is stored twice, and with neither it is not stored.
                  JSONObject codesUdfs = customFields.getJSONObject(j);
                  CodesUdfsMetaBean projectUdfs = new CodesUdfsMetaBean();
                  projectUdfs.setReadOnly(codesUdfs.getBoolean("readOnly"));
                  projectUdfs.setSequenceNumber(codesUdfs.getInt("sequenceNumber"));
                  projectUdfs.setObjectId(codesUdfs.getString("objectId"));
                  projectUdfs.setCode(codesUdfs.getBoolean("code"));
                  projectUdfs.setUdf(codesUdfs.getBoolean("udf"));
                  if (codesUdfs.has("codeTypeObjectId"))
                  {
                     projectUdfs.setCodeTypeObjectId(codesUdfs.getString("codeTypeObjectId"));
                     projectSettings.addCodesAndUdfs(projectUdfs.getCodeTypeObjectId(), projectUdfs);
                  }
                  if (codesUdfs.has("udfTypeObjectId"))
                  {
                     projectUdfs.setUdfTypeObjectId(codesUdfs.getString("udfTypeObjectId"));
                     projectSettings.addCodesAndUdfs(projectUdfs.getUdfTypeObjectId(), projectUdfs);

                  }
               }
            }

            // assignmentFields
            if (jsonObject.has("assignmentFields"))
            {
               JSONArray assignments = jsonObject.getJSONArray("assignmentFields");
               List<String> assignmentFields = new ArrayList<String>();
               for (int j = 0; j < assignments.length(); j++)
                  assignmentFields.add((String) assignments.get(j));
               projectSettings.setAssignmentFields(assignmentFields);
            }

            // ownerFields
            if (jsonObject.has("ownerFields"))
            {
               JSONArray owners = jsonObject.getJSONArray("ownerFields");
               List<String> ownerFields = new ArrayList<String>();
               for (int j = 0; j < owners.length(); j++)
                  ownerFields.add((String) owners.get(j));
               projectSettings.setOwnerFields(ownerFields);
            }

            // readOnlyActivityFields
            if (jsonObject.has("readOnlyActivityFields"))
            {
               JSONArray readOnlyFields = jsonObject.getJSONArray("readOnlyActivityFields");
               List<String> readOnlyActivityFields = new ArrayList<String>();
               for (int j = 0; j < readOnlyFields.length(); j++)
                  readOnlyActivityFields.add((String) readOnlyFields.get(j));
               projectSettings.setReadOnlyActivityFields(readOnlyActivityFields);
            }

            // taskCodeTypes names
            if (jsonObject.has("taskCodeTypes"))
            {
               // Code types are matched by objectId against beans built from customFields above,
               // so customFields must be parsed first and must contain that ID. Otherwise getCode
               // returns null and setName throws NullPointerException.
               JSONArray taskCodeTypes = jsonObject.getJSONArray("taskCodeTypes");
               for (int j = 0; j < taskCodeTypes.length(); j++)
               {
                  JSONObject taskCodeType = taskCodeTypes.getJSONObject(j);
                  String codeTypeName = taskCodeType.getString("name");
                  String codeTypeObjectId = taskCodeType.getString("objectId");
                  projectSettings.getCode(codeTypeObjectId).setName(codeTypeName);
                  projectSettings.getCode(codeTypeObjectId).setObjectId(codeTypeObjectId);
                  
                  if (taskCodeType.has("childCodes"))
                  {
                     JSONArray childCodesArray = taskCodeType.getJSONArray("childCodes");
                     for(int z = 0;z < childCodesArray.length();z++)
                     {
                        JSONObject childCodeJsonObj = childCodesArray.getJSONObject(z);
                        // Only child codes without a parentObjectId, that is, top-level codes, are
                        // attached; nested codes are skipped.
                        if(!childCodeJsonObj.has("parentObjectId"))
                           projectSettings.getCode(codeTypeObjectId).addChildCode(new ChildCodesMetaData(childCodeJsonObj));
                     }
                  }
               }
            }

            // taskUdfTypes names
            if (jsonObject.has("taskUdfTypes"))
            {
               // Same dependency as code types: each UDF type's objectId must already be
               // registered from customFields, and its display name comes from "title".
               JSONArray taskUdfTypes = jsonObject.getJSONArray("taskUdfTypes");
               for (int j = 0; j < taskUdfTypes.length(); j++)
               {
                  JSONObject taskUdfType = taskUdfTypes.getJSONObject(j);
                  String udfTypeTitle = taskUdfType.getString("title");
                  String udfDataType = taskUdfType.getString("udfDataType");
                  String udfTypeObjectId = taskUdfType.getString("objectId");
                  projectSettings.getCode(udfTypeObjectId).setName(udfTypeTitle);
                  projectSettings.getCode(udfTypeObjectId).setUdfDataType(udfDataType);
               }
            }
            // Stored only after all of this project's sections parse, so a failure partway leaves
            // any earlier entry for the ID untouched.
            projectsSettings.put(projectSettings.getProjectId(), projectSettings);
         }
      }
      catch (JSONException e)
      {
         // The error is printed and parsing ends; entries already put in the map remain.
         e.printStackTrace();
      }

   }
}
