/*
 * Receives the outcome of a date picker for one date UDF row. A chosen date, or today, is shown in
 * the app's display format, stored on the row's TaskUDF and set as the spoken description. Every
 * outcome, cancel included, makes the opening view clickable again. Row state is read through the
 * DateFieldClickListener this object was built with.
 */
package com.oracle.pgbu.teammember.activities;

import android.view.View;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment;

import java.text.MessageFormat;
import java.util.Date;

class DateSelectListener implements DateTimePickerFragment.SelectDateAndCancelDialog
{
    final DateFieldClickListener clickListener;

    final View clickedView;

    DateSelectListener(DateFieldClickListener clickListener, View view)
    {
        this.clickListener = clickListener;
        this.clickedView = view;
    }

    @Override
    public void onCancelDialog()
    {
        clickedView.setClickable(true);
    }

    @Override
    public void onSelectDateTime(Date date)
    {
        // The visible text uses the app setting's format, while the spoken description uses the
        // listener's own dateFormat, so the two can differ.
        clickListener.valueView.setText(clickListener.details.getApplicationSettingService().getDateDisplayFormat().format(date));
        clickListener.taskUdf.setValue(date);
        String description = MessageFormat.format((String) clickListener.details.getText(R.string.dynamic_dropdown_text_semantic_format), clickListener.udf.getTitle(), clickListener.dateFormat.format(date));
        clickListener.valueView.setContentDescription(description);
        clickedView.setClickable(true);
    }



    @Override
    public void onSelectedToday()
    {
        // Today is the current moment from the device clock, time of day included.
        Date date = new Date();
        clickListener.valueView.setText(clickListener.details.getApplicationSettingService().getDateDisplayFormat().format(date));
        clickListener.taskUdf.setValue(date);
        String description = MessageFormat.format((String) clickListener.details.getText(R.string.dynamic_dropdown_text_semantic_format), clickListener.udf.getTitle(), clickListener.dateFormat.format(date));
        clickListener.valueView.setContentDescription(description);
        clickedView.setClickable(true);
    }
}
