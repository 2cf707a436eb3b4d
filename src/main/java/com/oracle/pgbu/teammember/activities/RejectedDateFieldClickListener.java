/*
 * Opens a date picker for one date UDF row of the rejected-task Codes and UDFs screen. The fields
 * capture the row: the UDF, its field and the TextView showing its value. A click builds the
 * picker's arguments and hands the result to a DateTimeSelectionListener that gets this listener
 * and the clicked view.
 */
package com.oracle.pgbu.teammember.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oracle.pgbu.teammember.model.TaskUDF;
import com.oracle.pgbu.teammember.model.UserDefinedField;
import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment;

import java.util.Date;

/**
 * Specialized Listener for update date for a UDF.
 */
class RejectedDateFieldClickListener implements View.OnClickListener
{
    final RejectedTasksCodesandUDFs
        activity;

    final String
        displayText;

    final String
        noneText;

    final TaskUDF
        udf;

    final UserDefinedField
        field;

    final TextView
        valueView;

    RejectedDateFieldClickListener(
        final RejectedTasksCodesandUDFs activity,
        final String displayText, final String noneText,
        final TaskUDF udf,
        final UserDefinedField field, final TextView valueView )
    {
        this.activity = activity;
        this.displayText = displayText;
        this.udf = udf;
        this.field = field;
        this.valueView = valueView;
        this.noneText = noneText;
    }

    @Override
    public void onClick( final View view )
    {
        // A row showing the none text has no date yet, so the picker starts at the current moment;
        // otherwise the UDF's value is cast to a Date.
        final Date currentDate =
            displayText.equals( noneText ) ?
                new Date() : (Date) udf.getValue();

        /**
         * Process and display date picker.
         */
        final Bundle
            bundle =
            new Bundle();

        // The activity's showtime flag decides whether the picker asks for a time as well as a
        // date.
        bundle.putBoolean( "showTime", activity.showtime );
        bundle.putSerializable( "initialDate", currentDate );
        bundle.putBoolean( "needClearButton", true );
        bundle.putString( "title", field.getTitle() );

        /**
         * Disable editing while handling the date picker.
         */
        view.setClickable( false );

        final DateTimePickerFragment
            picker =
            new DateTimePickerFragment();

        // The selection listener receives this object, whose fields carry the UDF and value view,
        // and the view made unclickable above.
        picker.setSelectDateAndCancelDialog(
            new DateTimeSelectionListener( this, view ) );
        picker.setArguments( bundle );

        picker.show(
            activity.getSupportFragmentManager(),
            "ExpectedFinishDate" );
    }
}
