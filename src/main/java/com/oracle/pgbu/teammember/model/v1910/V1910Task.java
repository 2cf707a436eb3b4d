/*
 * Task model that extends V1860Task with a review status, a transaction id and a resubmit comment,
 * each read from the task JSON.
 */
package com.oracle.pgbu.teammember.model.v1910;

import com.oracle.pgbu.teammember.model.v1860.V1860Task;

import org.json.JSONException;
import org.json.JSONObject;

public class V1910Task extends V1860Task {
    private static final long serialVersionUID = 5691603750821957756L;

    public V1910Task() {
        super();
    }

    public V1910Task(JSONObject taskJson) throws JSONException {
        // Base fields are parsed first. Each of the three keys below is optional, and when one is
        // absent its setter is not called, so the field keeps whatever the superclass left.
        super(taskJson);
        if (taskJson.has("taskReviewStatus")) {
            setTaskReviewStatus(taskJson.getString("taskReviewStatus"));
        }
        if (taskJson.has("taskTransactionId")) {
            setTaskTransactionId(taskJson.getString("taskTransactionId"));
        }
        if (taskJson.has("resubmitComment")) {
            setResubmitComment(taskJson.getString("resubmitComment"));
        }
    }
}
