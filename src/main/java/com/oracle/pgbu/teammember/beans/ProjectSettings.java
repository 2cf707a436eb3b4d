/*
 * Holds one project's settings: editing flags, lists of field names, a WBS code separator and a
 * map of code and UDF metadata keyed by type object ID. addCodesAndUdfs and setCodesAndUdfs fill
 * the map, and getCode reads single entries from it. getCodesAndUdfsList flattens the map into a
 * new list. A static slot, set and read through setProjectSettings and getProjectSettings, holds
 * one shared instance apart from any per-project instances.
 */
package com.oracle.pgbu.teammember.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a Project Settings class. Allows for setting of Project specific
 * metadata such as Codes, UDF, Assignment Fields, etc..
 * 
 */
public class ProjectSettings implements Serializable
{

   private static final long serialVersionUID            = -6461356278441835637L;

   /**
    * Null until setAssignmentFields is called; the list is stored and returned by reference, not
    * copied.
    */
   private List<String>      assignmentFields;

   /**
    * Starts as an empty map so that addCodesAndUdfs works without a prior setCodesAndUdfs. Putting
    * a second bean under an existing key replaces the first.
    */
   private Map<String, CodesUdfsMetaBean> codesAndUdfs   = new HashMap<String, CodesUdfsMetaBean>();
   private boolean           isActivityPercentCompleteBasedOnActivitySteps;
   private boolean           isAddDeleteStepAllowed;
   private boolean           isLocked;
   private List<String>      ownerFields;
   private String            projectId;
   private List<String>      readOnlyActivityFields;

   private String            wbsCodeSeparator;
   
   /**
    * Null until setProjectSettings is called; the static slot is shared by all callers.
    */
   private static ProjectSettings projectSettings;

   /**
    * @return the projectSettings
    */
   public static ProjectSettings getProjectSettings()
   {
      return projectSettings;
   }

   /**
    * @param projectSettings the projectSettings to set
    */
   public static void setProjectSettings(ProjectSettings projectSettings)
   {
      ProjectSettings.projectSettings = projectSettings;
   }

   public void addCodesAndUdfs(String typeObjectId, CodesUdfsMetaBean codesUdfsMetaBean)
   {
      codesAndUdfs.put(typeObjectId, codesUdfsMetaBean);
   }

   public List<String> getAssignmentFields()
   {
      return assignmentFields;
   }

   /**
    * Returns entries for UDF types as well as code types, and returns null for an ID that was
    * never added.
    */
   public CodesUdfsMetaBean getCode(String typeObjectId)
   {
      return codesAndUdfs.get(typeObjectId);
   }

   /**
    * Returns the live map, so changes made by the caller affect these settings.
    */
   public Map<String, CodesUdfsMetaBean> getCodesAndUdfs()
   {
      return codesAndUdfs;
   }

   /**
    * The list follows HashMap iteration order, not insertion or sequence number. A bean stored
    * under both its code type ID and its UDF type ID appears twice, once for each key.
    */
   public List<CodesUdfsMetaBean> getCodesAndUdfsList()
   {
      List<CodesUdfsMetaBean> codesUdfs = new ArrayList<CodesUdfsMetaBean>();
      for (String key : codesAndUdfs.keySet())
      {
         codesUdfs.add(codesAndUdfs.get(key));
      }

      return codesUdfs;
   }

   public List<String> getOwnerFields()
   {
      return ownerFields;
   }

   public String getProjectId()
   {
      return projectId;
   }

   public List<String> getReadOnlyActivityFields()
   {
      return readOnlyActivityFields;
   }

   public String getWbsCodeSeparator()
   {
      return wbsCodeSeparator;
   }

   public boolean isActivityPercentCompleteBasedOnActivitySteps()
   {
      return isActivityPercentCompleteBasedOnActivitySteps;
   }

   public boolean isAddDeleteStepAllowed()
   {
      return isAddDeleteStepAllowed;
   }

   public boolean isLocked()
   {
      return isLocked;
   }

   public void setActivityPercentCompleteBasedOnActivitySteps(boolean isActivityPercentCompleteBasedOnActivitySteps)
   {
      this.isActivityPercentCompleteBasedOnActivitySteps = isActivityPercentCompleteBasedOnActivitySteps;
   }

   public void setAddDeleteStepAllowed(boolean isAddDeleteStepAllowed)
   {
      this.isAddDeleteStepAllowed = isAddDeleteStepAllowed;
   }

   public void setAssignmentFields(List<String> assignmentFields)
   {
      this.assignmentFields = assignmentFields;
   }

   /**
    * Replaces the map reference. Passing null makes later addCodesAndUdfs and getCode calls throw
    * NullPointerException.
    */
   public void setCodesAndUdfs(Map<String, CodesUdfsMetaBean> codesAndUdfs)
   {
      this.codesAndUdfs = codesAndUdfs;
   }

   public void setLocked(boolean isLocked)
   {
      this.isLocked = isLocked;
   }

   public void setOwnerFields(List<String> ownerFields)
   {
      this.ownerFields = ownerFields;
   }

   public void setProjectId(String projectId)
   {
      this.projectId = projectId;
   }

   public void setReadOnlyActivityFields(List<String> readOnlyActivityFields)
   {
      this.readOnlyActivityFields = readOnlyActivityFields;
   }

   public void setWbsCodeSeparator(String wbsCodeSeparator)
   {
      this.wbsCodeSeparator = wbsCodeSeparator;
   }

}
