package com.oracle.pgbu.teammember.activities;

import android.view.View;
import android.view.ViewGroup;

import com.oracle.pgbu.teammember.R;

/**
 * The Codes and UDFs of a task from its update screen: the screen of a rejected task, with a row for every
 * Code and UDF of the project, not only the ones a rejection comment names.
 */
public class TasksCodesandUDFs extends RejectedTasksCodesandUDFs
{

    /** {@inheritDoc} */
    @Override
    public void drawView()
    {
        super.drawView();

        final ViewGroup rows = (ViewGroup) findViewById( R.id.layout_activity_progress );
        for ( int i = 0; i < rows.getChildCount(); i++ )
        {
            rows.getChildAt( i ).setVisibility( View.VISIBLE );
        }
    }
}
