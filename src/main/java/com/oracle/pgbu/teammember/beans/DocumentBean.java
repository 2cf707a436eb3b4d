/*
 * Builds a serializable record of a document from a JSON object. The constructor copies each key
 * that is present into the matching field, and absent keys leave the field at its Java default
 * (null, false or 0). The getters and setters then read and replace those values. activityObjectId
 * is never read from the JSON, so only setActivityObjectId gives it a value.
 */
package com.oracle.pgbu.teammember.beans;

import com.oracle.pgbu.teammember.utils.DocumentType;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentBean implements Serializable
{
   /**
    * Changing this value makes instances serialized under the old value fail to deserialize.
    */
   private static final long serialVersionUID = 4206024833858516502L;

   /**
    * Stays null after construction until setActivityObjectId is called.
    */
   private String activityObjectId;

   private String createdBy;

   private String createdByEmailAddress;

   /**
    * Filled from the "documentType" string through DocumentType.getEnum; stays null when the key
    * is absent.
    */
   private DocumentType documentType;

   /**
    * False unless the JSON carries "markedForDeletion" as a boolean.
    */
   private boolean markedForDeletion;

   private String lastModifiedBy;

   private String lastModifiedByEmailAddress;

   /**
    * Null when the key is missing or its text does not match the formatter pattern in the
    * constructor.
    */
   private Date lastModifiedDate;

   private String lastUuid;

   /**
    * 0 when "lastVersion" is absent, which cannot be told apart from a real version 0.
    */
   private int lastVersion;

   private String location;

   private String mimeType;

   private String name;

   private String primaryKey;

   private String status;
   
   // constructor
   public DocumentBean(JSONObject json)
   {
      // The pattern has no zone or fraction, so parsing uses the default time zone.
      // DateFormat.parse(String) stops at the end of the pattern and ignores trailing text, such
      // as milliseconds or an offset after the seconds.
      DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      
      // A JSONException from any getter, for example a key that is present but has the wrong type,
      // leaves this block. Fields assigned before it keep their values and later ones stay at
      // defaults, so the order of these checks decides which fields survive.
      try
      {
         // Each key is tested with has() first so that a missing key skips its field instead of
         // throwing.
         if (json.has("markedForDeletion"))
            markedForDeletion = json.getBoolean("markedForDeletion");
         if (json.has("createdBy"))
            createdBy = json.getString("createdBy");
         if (json.has("documentType"))
            documentType = DocumentType.getEnum(json.getString("documentType"));
         if (json.has("lastModifiedBy"))
            lastModifiedBy = json.getString("lastModifiedBy");
         if (json.has("lastModifiedDate"))
         {
            // A separate catch here means an unparseable date only leaves lastModifiedDate null,
            // and the keys after it are still read.
            try
            {
               lastModifiedDate = formatter.parse(json.getString("lastModifiedDate"));
            }
            catch (ParseException e)
            {
            }
         }
         if (json.has("lastUuid"))
            lastUuid = json.getString("lastUuid");
         if (json.has("lastVersion"))
            lastVersion = json.getInt("lastVersion");
         if (json.has("location"))
            location = json.getString("location");
         if (json.has("mimeType"))
            mimeType = json.getString("mimeType");
         if (json.has("name"))
            name = json.getString("name");
         if (json.has("primaryKey"))
            primaryKey = json.getString("primaryKey");
         if (json.has("status"))
            status = json.getString("status");
         // The two email addresses are read last, so a type error on any earlier key leaves both
         // of them null.
         if (json.has("createdByEmailAddress"))
            createdByEmailAddress = json.getString("createdByEmailAddress");
         if (json.has("lastModifiedByEmailAddress"))
            lastModifiedByEmailAddress = json.getString("lastModifiedByEmailAddress");
      }
      catch (JSONException e)
      {
      }
   }

   public String getActivityObjectId()
   {
      return activityObjectId;
   }

   public String getCreatedBy()
   {
      return createdBy;
   }

   public String getCreatedByEmailAddress()
   {
      return createdByEmailAddress;
   }

   public DocumentType getDocumentType()
   {
      return documentType;
   }

   public String getLastModifiedBy()
   {
      return lastModifiedBy;
   }

   public String getLastModifiedByEmailAddress()
   {
      return lastModifiedByEmailAddress;
   }

   /**
    * Returns the stored Date object itself, so a caller that mutates it changes this bean.
    */
   public Date getLastModifiedDate()
   {
      return lastModifiedDate;
   }

   public String getLastUuid()
   {
      return lastUuid;
   }

   public int getLastVersion()
   {
      return lastVersion;
   }

   public String getLocation()
   {
      return location;
   }

   public String getMimeType()
   {
      return mimeType;
   }

   public String getName()
   {
      return name;
   }

   public String getPrimaryKey()
   {
      return primaryKey;
   }

   public String getStatus()
   {
      return status;
   }

   public boolean isMarkedForDeletion()
   {
      return markedForDeletion;
   }

   /**
    * The only way activityObjectId is given a value.
    */
   public void setActivityObjectId(String activityObjectId)
   {
      this.activityObjectId = activityObjectId;
   }

   public void setCreatedBy(String createdBy)
   {
      this.createdBy = createdBy;
   }

   public void setCreatedByEmailAddress(String createdByEmailAddress)
   {
      this.createdByEmailAddress = createdByEmailAddress;
   }

   public void setDocumentType(DocumentType documentType)
   {
      this.documentType = documentType;
   }

   public void setLastModifiedBy(String lastModifiedBy)
   {
      this.lastModifiedBy = lastModifiedBy;
   }

   public void setLastModifiedByEmailAddress(String lastModifiedByEmailAddress)
   {
      this.lastModifiedByEmailAddress = lastModifiedByEmailAddress;
   }

   public void setLastModifiedDate(Date lastModifiedDate)
   {
      this.lastModifiedDate = lastModifiedDate;
   }

   public void setLastUuid(String lastUuid)
   {
      this.lastUuid = lastUuid;
   }

   public void setLastVersion(int lastVersion)
   {
      this.lastVersion = lastVersion;
   }

   public void setLocation(String location)
   {
      this.location = location;
   }

   public void setMarkedForDeletion(boolean markedForDeletion)
   {
      this.markedForDeletion = markedForDeletion;
   }

   public void setMimeType(String mimeType)
   {
      this.mimeType = mimeType;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public void setPrimaryKey(String primaryKey)
   {
      this.primaryKey = primaryKey;
   }

   public void setStatus(String status)
   {
      this.status = status;
   }
}
