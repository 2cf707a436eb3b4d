/*
 * Pairs a task with an option string and an integer ID; the no-argument constructor sets an empty
 * option, ID -1 and no task.
 */
package com.oracle.pgbu.teammember.beans;

import com.oracle.pgbu.teammember.model.BaseTask;

public class ReminderNotificationInfo
{
   public BaseTask task;
   public String option;
   public int Id;

   public ReminderNotificationInfo()
   {
      option = "";
      Id = -1;
      task = null;
   }

   public ReminderNotificationInfo(BaseTask task, String option, int id)
   {
      this.task = task;
      this.Id = id;
      this.option = option;
   }
}
