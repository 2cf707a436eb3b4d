package com.oracle.pgbu.teammember.activities;

import android.view.View;

import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment;

import java.util.Date;

/**
 * Listener for setting a UDF date from the date time picker.
 */
class DateTimeSelectionListener implements DateTimePickerFragment.SelectDateAndCancelDialog
{
    final RejectedDateFieldClickListener
        dateField;

    final View
        view;

    DateTimeSelectionListener( final RejectedDateFieldClickListener dateField, final View view )
    {
        this.dateField = dateField;
        this.view = view;
    }

    /**
     * Every outcome makes the view clickable again, which RejectedDateFieldClickListener disabled, so the
     * field can reopen the picker.
     */
    @Override
    public void onCancelDialog()
    {
        /**
         * Re-enable the UDF date view.
         */
        view.setClickable( true );
    }

    @Override
    public void onSelectDateTime( final Date selectedDateTime )
    {
        /**
         * Update the field text value.
         */
        dateField.valueView.setText(
            dateField.activity.getApplicationSettingService().getDateDisplayFormat().format(
                selectedDateTime ) );
        // udf is the TaskUDF held in taskUDFContainer; updateTaskUDFs copies it to the task on
        // Save.
        dateField.udf.setValue( selectedDateTime );
        view.setClickable( true );
    }

    @Override
    public void onSelectedToday()
    {
        // Today means the current instant, including the time.
        final Date today = new Date();

        /**
         * Update the field text value.
         */
        dateField.valueView.setText(
            dateField.activity.getApplicationSettingService().getDateDisplayFormat().format(
                today ) );
        dateField.udf.setValue( today );
        view.setClickable( true );
    }
}
