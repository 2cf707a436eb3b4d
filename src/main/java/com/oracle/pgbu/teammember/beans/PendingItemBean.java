package com.oracle.pgbu.teammember.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One change waiting in the offline queue (a row of PendingItemDAO): the task it belongs to, the
 * JSON to send, and the error the last attempt returned.
 */
public class PendingItemBean implements Serializable, Parcelable
{
   private static final long serialVersionUID = -4377468611730233474L;

   /**
    * The assignment the change belongs to, or null for an activity.
    */
   public String associatedObjectId;

   /**
    * Row id that SQLite assigned to the queued change.
    */
   public String pendingItemId;

   private String taskId;

   private String taskName;

   private String taskJson;

   private String category;

   private String subCategory;

   private String errormsg;

   private String resubmitComment;

   public PendingItemBean()
   {
   }

   /**
    * The pending items screen (activities.PendingItemRow) receives a task's items as a parcelable
    * list under "PendingItem".
    */
   protected PendingItemBean(Parcel in)
   {
      associatedObjectId = in.readString();
      pendingItemId = in.readString();
      taskId = in.readString();
      taskName = in.readString();
      taskJson = in.readString();
      category = in.readString();
      subCategory = in.readString();
      errormsg = in.readString();
      resubmitComment = in.readString();
   }

   public static final Creator<PendingItemBean> CREATOR = new Creator<PendingItemBean>()
   {
      @Override
      public PendingItemBean createFromParcel(Parcel in)
      {
         return new PendingItemBean(in);
      }

      @Override
      public PendingItemBean[] newArray(int size)
      {
         return new PendingItemBean[size];
      }
   };

   @Override
   public int describeContents()
   {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      dest.writeString(associatedObjectId);
      dest.writeString(pendingItemId);
      dest.writeString(taskId);
      dest.writeString(taskName);
      dest.writeString(taskJson);
      dest.writeString(category);
      dest.writeString(subCategory);
      dest.writeString(errormsg);
      dest.writeString(resubmitComment);
   }

   public String getPendingItemId()
   {
      return pendingItemId;
   }

   public String getTaskId()
   {
      return taskId;
   }

   public void setTaskId(String taskId)
   {
      this.taskId = taskId;
   }

   public String getTaskName()
   {
      return taskName;
   }

   public void setTaskName(String taskName)
   {
      this.taskName = taskName;
   }

   public String getTaskJson()
   {
      return taskJson;
   }

   public void setTaskJson(String taskJson)
   {
      this.taskJson = taskJson;
   }

   public void setCategory(String category)
   {
      this.category = category;
   }

   public String getSubCategory()
   {
      return subCategory;
   }

   public void setSubCategory(String subCategory)
   {
      this.subCategory = subCategory;
   }

   public String getErrormsg()
   {
      return errormsg;
   }

   public void setErrormsg(String errormsg)
   {
      this.errormsg = errormsg;
   }

   public String getResubmitComment()
   {
      return resubmitComment;
   }

   public void setResubmitComment(String resubmitComment)
   {
      this.resubmitComment = resubmitComment;
   }
}
