package com.oracle.pgbu.teammember.model.v2104;

import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v2102.V2102Task;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the constraint type and constraint date to the fields that V2102Task reads.
 */
public class V2104Task extends V2102Task
{
    private static final long serialVersionUID = 5691603750821957756L;

    /**
     * Default constructor
     */
    public V2104Task()
    {
        super();
    }

    /**
     * Constructor that takes a JSONObject of data used to populate the member
     * variables.
     *
     * @param json - JSONObject contains data
     * @throws JSONException - Problem converting JSONObject data to fields
     */
    public V2104Task( JSONObject json )
            throws JSONException
    {
        super( json );

        // Both keys are optional. When a key is absent, the value set by the superclass
        // constructor stays in place.
        if ( json.has( "constraintType" ) )
        {
            setConstraintType( json.getString( "constraintType" ) );
        }

        if ( json.has( "constraintDate" ) )
        {
            // If BaseTask.sdf cannot parse the date, the stack trace is printed and the constraint
            // date is left as it was; the rest of the task still loads.
            try
            {
                String tmpConstraintDate = json.getString( "constraintDate" );
                Date date = BaseTask.sdf.parse(tmpConstraintDate);
                setConstraintDate( date );
            }
            catch ( ParseException e )
            {
                e.printStackTrace();
            }
        }
    }




}
