/*
 * Task model that parses like V1910Task and, only when the JSON has a totalFloat key, also reads
 * it as a double into the task's total float.
 */
package com.oracle.pgbu.teammember.model.V2060;

import com.oracle.pgbu.teammember.model.v1910.V1910Task;

import org.json.JSONException;
import org.json.JSONObject;

public class V2060Task extends V1910Task {

    private static final long serialVersionUID = 5691603750821957756L;

    public V2060Task() {
        super();
    }

    public V2060Task(JSONObject json) throws JSONException {
        super(json);
        if (json.has("totalFloat")) {
            this.setTotalFloat(json.getDouble("totalFloat"));
        }
    }
}
