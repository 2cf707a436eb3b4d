/*
 * Task model that extends V2012Task with suspend, resume, baseline start and baseline finish
 * dates. Each date is parsed from the task JSON with the inherited sdf formatter.
 */
package com.oracle.pgbu.teammember.model.v2102;

import com.oracle.pgbu.teammember.model.v2012.V2012Task;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class V2102Task extends V2012Task {
    private static final long serialVersionUID = 5691603750821957756L;

    public V2102Task() {
        super();
    }

    public V2102Task(JSONObject taskJson) throws JSONException {
        // Superclass fields are read first, so the dates set below override any values it
        // assigned.
        super(taskJson);
        if (taskJson.has("suspendDate")) {
            try {
                this.setSuspendDate(sdf.parse(taskJson.getString("suspendDate")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (taskJson.has("resumeDate")) {
            try {
                this.setResumeDate(sdf.parse(taskJson.getString("resumeDate")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (taskJson.has("blStartDate")) {
            try {
                this.settBlStartDate(sdf.parse(taskJson.getString("blStartDate")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            this.settBlStartDate(null);
        }
        if (taskJson.has("blFinishDate")) {
            try {
                this.setBlFinishDate(sdf.parse(taskJson.getString("blFinishDate")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            this.setBlFinishDate(null);
        }
    }
}
