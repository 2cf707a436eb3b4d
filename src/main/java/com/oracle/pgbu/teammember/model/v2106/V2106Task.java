package com.oracle.pgbu.teammember.model.v2106;

import com.oracle.pgbu.teammember.model.v2104.V2104Task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task of this version: V2106TaskDAO stores its primary key and WBS sequence numbers, which
 * the BaseTask JSON constructor reads ("primaryKey", "wbsSeqNumbers").
 */
public class V2106Task extends V2104Task
{
    private static final long serialVersionUID = 5691603750821957756L;

    /**
     * Default constructor
     */
    public V2106Task()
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
    public V2106Task( JSONObject json )
            throws JSONException
    {
        super( json );
    }
}
