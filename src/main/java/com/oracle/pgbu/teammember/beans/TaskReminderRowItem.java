/*
 * Holds one reminder row's spinner adapter, selected spinner value and switch state, all given
 * once through the constructor. The class extends ListActivity, but the code here only stores
 * these values and returns the adapter through a getter.
 */
package com.oracle.pgbu.teammember.beans;

import android.app.ListActivity;
import android.widget.ArrayAdapter;

public class TaskReminderRowItem extends ListActivity
{

   ArrayAdapter<CharSequence> spinnerAdapter;
   public int spinnerValue;
   public boolean aSwitchValue;

   public TaskReminderRowItem(ArrayAdapter<CharSequence> spinnerAdapter, int spinnerValue,
         boolean aSwitchValue)
   {

      this.spinnerAdapter = spinnerAdapter;
      this.spinnerValue = spinnerValue;
      this.aSwitchValue = aSwitchValue;

   }

   public ArrayAdapter<CharSequence> getSpinnerAdapter()
   {
      return spinnerAdapter;
   }

}
