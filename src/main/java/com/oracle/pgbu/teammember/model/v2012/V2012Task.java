/*
 * Task model that extends V2010Task with three started-state flags read from the task JSON:
 * whether the started box may be unchecked, whether it is checked, and whether an actual start
 * date exists.
 */
package com.oracle.pgbu.teammember.model.v2012;

import com.oracle.pgbu.teammember.model.V2010.V2010Task;

import org.json.JSONException;
import org.json.JSONObject;

public class V2012Task extends V2010Task {
    private static final long serialVersionUID = 5691603750821957756L;

    public V2012Task() {
        super();
    }

    public V2012Task(JSONObject taskJson) throws JSONException {
        // Each key is optional. If a key is present but its value cannot be read as a boolean,
        // getBoolean throws a JSONException out of this constructor.
        super(taskJson);
        if (taskJson.has("canUncheckStartedCheckBox")) {
            this.setCanUncheckStartedCheckBox(taskJson.getBoolean("canUncheckStartedCheckBox"));
        }
        if (taskJson.has("startedCheckBox")) {
            this.setStartedCheckBox(taskJson.getBoolean("startedCheckBox"));
        }
        if (taskJson.has("hasActualStartDate")) {
            this.setHasActualStartDate(taskJson.getBoolean("hasActualStartDate"));
        }
    }
}
