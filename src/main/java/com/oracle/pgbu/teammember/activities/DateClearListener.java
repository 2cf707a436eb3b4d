/*
 * Handles the clear action of a date picker for one date UDF row. It blanks the shared row state
 * held by a DateFieldClickListener and makes the row tappable again.
 */
package com.oracle.pgbu.teammember.activities;

import android.view.View;

import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment;

class DateClearListener implements DateTimePickerFragment.SetClearDateTime
{
    final DateFieldClickListener clickListener;

    final View clickedView;

    DateClearListener(DateFieldClickListener clickListener, View view)
    {
        this.clickListener = clickListener;
        this.clickedView = view;
    }

    @Override
    public void clearDateTime()
    {
        clickListener.valueView.setText(clickListener.emptyValue);
        // reset the stored value as well as the displayed one
        clickListener.taskUdf.setValue(null);
        // Lets the row be tapped again once the picker has been dismissed.
        clickedView.setClickable(true);
    }
}
