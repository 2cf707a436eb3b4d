/*
 * Task model that applies the V2060 JSON parsing first and then reads an optional "wbsObjIdPath"
 * array of WBS object ids into the task's path list.
 */
package com.oracle.pgbu.teammember.model.V2010;

import com.oracle.pgbu.teammember.model.V2060.V2060Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents Task in a work schedule.
 */
public class V2010Task extends V2060Task {
    private static final long serialVersionUID = 5691603750821957756L;


    /**
     * Leaves every field at its default, with no WBS path set.
     */
    public V2010Task() {

    }

    public V2010Task(JSONObject taskObject) throws JSONException {
        super(taskObject);
        // When the key is missing or the array is empty, setWbsObjIdPath is not called and the
        // path keeps whatever the superclass set.
        if (taskObject.has("wbsObjIdPath")) {
            JSONArray wbsArray = taskObject.getJSONArray("wbsObjIdPath");
            List<Long> wbsObjIdPathList = new ArrayList<Long>();
            if (wbsArray != null && wbsArray.length() > 0) {
                for (Integer index = 0; index < wbsArray.length(); index++) {
                    // Ids keep their array order, so [10, 25] becomes the list [10, 25]; an
                    // element that cannot be read as a long throws JSONException and the
                    // constructor fails.
                    wbsObjIdPathList.add(wbsArray.getLong(index));
                }
                this.setWbsObjIdPath(wbsObjIdPathList);
            }
        }
    }
}
