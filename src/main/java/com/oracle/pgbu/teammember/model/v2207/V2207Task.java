package com.oracle.pgbu.teammember.model.v2207;

import com.oracle.pgbu.teammember.model.v2106.V2106Task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the resource ID and driving path flag to the fields that V2106Task reads.
 */
public class V2207Task extends V2106Task
{
    private static final long serialVersionUID = 5691603750821957756L;

    /**
     * Default constructor
     */
    public V2207Task()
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
    public V2207Task( JSONObject json )
            throws JSONException
    {
        super( json );

        // A missing key resets the field instead of keeping the inherited value: the resource ID
        // becomes an empty string and the driving path flag becomes false.
        if ( json.has( "resourceId" ) )
        {
            setResourceId( json.getString( "resourceId" ) );
        }
        else setResourceId("");

        if ( json.has( "drivingPathFlag" ) )
        {
        	setDrivingPathFlag ( json.getBoolean("drivingPathFlag" ) );
        }
        else setDrivingPathFlag(false);
    }




}
