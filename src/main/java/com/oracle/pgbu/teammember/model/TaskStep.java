/*
 * Holds one step of an activity, built from a JSON object and written back out with toJSON. The
 * JSON constructor reads each known key only when present, decodes HTML in names and status
 * strings, and turns the optional userDefinedFields array into TaskUDF objects tied to this step's
 * objectId. A rejected UDF marks the whole step rejected. toJSON reverses the mapping, including
 * the UDF list through getTaskUdfsJson, and toString prints that JSON. Percent complete is kept as
 * a fraction, with helpers converting to and from a 0–100 scale.
 */
package com.oracle.pgbu.teammember.model;

import android.text.Html;

import com.oracle.pgbu.teammember.utils.CommonUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskStep implements Serializable
{

    private static final String TAG = TaskStep.class.getSimpleName();
    private static final long serialVersionUID = 905562292440315698L;
    /**
     * These defaults stay in place for any key the JSON constructor does not find: objectId starts
     * at -1 and activityObjectId at 0.
     */
    private Long activityObjectId = 0L;
    private Boolean complete = false;
    private Boolean markedForDeletion = false;
    private String name = "";
    private Long objectId = -1L;
    /**
     * Stored as a fraction, so 0.75 means 75%; the AsPercentage accessors convert to and from the
     * 0–100 scale.
     */
    private Double percentComplete = 0.0;
    private Double weight = 0.0;
    private Long _ID;
    private String stepTransactionId;
    private String stepReviewStatus;
    /**
     * Starts as the shared immutable empty list and is only replaced through setStepUDFs, so
     * adding to the default list throws UnsupportedOperationException.
     */
    private List<TaskUDF> stepUDFs;
    private String description = "";
    private String fieldId;

    public TaskStep()
    {
        stepUDFs = Collections.emptyList();
    }

    /**
     * Each field is set only if its key exists, so missing keys keep the defaults above; a key
     * holding the wrong type makes its getter throw JSONException, which propagates to the caller.
     */
    public TaskStep(JSONObject jsonTaskStepRepresentation) throws JSONException
    {
        stepUDFs = Collections.emptyList();

        if (jsonTaskStepRepresentation.has("activityObjectId"))
        {
            setActivityObjectId(jsonTaskStepRepresentation
                    .getLong("activityObjectId"));
        }
        if (jsonTaskStepRepresentation.has("complete"))
        {
            setComplete(jsonTaskStepRepresentation.getBoolean("complete"));
        }
        if (jsonTaskStepRepresentation.has("markedForDeletion"))
        {
            setMarkedForDeletion(jsonTaskStepRepresentation
                    .getBoolean("markedForDeletion"));
        }
        if (jsonTaskStepRepresentation.has("name"))
        {
            // Html.fromHtml turns entities and markup into plain text, for example "A &amp; B"
            // becomes "A & B"; the description below is stored without this decoding.
            setName(Html.fromHtml(jsonTaskStepRepresentation.getString("name"))
                    .toString());
        }
        // objectId is read before the UDFs are built because each UDF copies it as its stepId in
        // the loop below; without the key they get -1.
        if (jsonTaskStepRepresentation.has("objectId"))
        {
            setObjectId(jsonTaskStepRepresentation.getLong("objectId"));
        }
        if (jsonTaskStepRepresentation.has("percentComplete"))
        {
            setPercentComplete(jsonTaskStepRepresentation
                    .getDouble("percentComplete"));
        }
        if (jsonTaskStepRepresentation.has("weight"))
        {
            setWeight(jsonTaskStepRepresentation.getDouble("weight"));
        }
        if (jsonTaskStepRepresentation.has("name"))
        {
            setName(Html.fromHtml(jsonTaskStepRepresentation.getString("name"))
                    .toString());
        }
        if (jsonTaskStepRepresentation.has("stepTransactionId"))
        {
            setStepTransactionId((Html
                    .fromHtml(
                            jsonTaskStepRepresentation
                                    .getString("stepTransactionId")).toString()));
        }

        if (jsonTaskStepRepresentation.has("stepReviewStatus"))
        {
            setStepReviewStatus((Html
                    .fromHtml(
                            jsonTaskStepRepresentation
                                    .getString("stepReviewStatus")).toString()));
        }

        if (jsonTaskStepRepresentation.has("description"))
        {
            setDescription(jsonTaskStepRepresentation
                    .getString("description"));
        }
        if (jsonTaskStepRepresentation.has("userDefinedFields"))
        {
            final JSONArray stepUdfArray = jsonTaskStepRepresentation
                    .getJSONArray("userDefinedFields");
            // An empty array leaves stepUDFs as the immutable empty list.
            if (stepUdfArray.length() > 0)
            {
                List<TaskUDF> stepUDFs = new ArrayList<TaskUDF>(
                        stepUdfArray.length());
                for (Integer i = 0; i < stepUdfArray.length(); i++)
                {
                    final JSONObject taskUDFJSONObject = stepUdfArray
                            .getJSONObject(i);
                    // Copies the step's activityObjectId into each UDF object before it is parsed;
                    // this getLong throws JSONException when the step JSON has UDFs but no
                    // activityObjectId.
                    taskUDFJSONObject.put("activityObjectId",
                            jsonTaskStepRepresentation
                                    .getLong("activityObjectId"));

                    TaskUDF testTaskUDF = TaskUDF.newInstance(taskUDFJSONObject);
                    // Any UDF whose review status is "Rejected", in any letter case, overrides the
                    // stepReviewStatus read above, even if later UDFs are not rejected.
                    if ("Rejected"
                            .equalsIgnoreCase(testTaskUDF.getUdfReviewStatus()))
                    {
                        setStepReviewStatus("Rejected");
                    }

                    testTaskUDF.setStepId(getObjectId());
                    stepUDFs.add(testTaskUDF);
                }
                // The list is assigned only after every UDF has parsed, so an exception during the
                // loop leaves stepUDFs unchanged.
                setStepUDFs(stepUDFs);
            }
        }
    }

    /**
     * Returns null rather than an empty array when there are no UDFs; org.json's put removes a key
     * whose value is null, so toJSON then leaves userDefinedFields out.
     */
    private JSONArray getTaskUdfsJson()
    {
        final List<TaskUDF> udfList = getStepUDFs();
        if (udfList.size() > 0)
        {
            JSONArray udfJSONArray = new JSONArray();
            for (TaskUDF udf : udfList)
            {
                udfJSONArray.put(udf.toJSON());

            }
            return udfJSONArray;
        }
        else
        {
            return null;
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality uses objectId, activityObjectId, the deletion flag, name and percentComplete;
        // weight, completion, description, review data and UDFs are not compared.
        if(obj != null && obj instanceof TaskStep)
        {
            TaskStep incomingTaskStep = (TaskStep) obj;

            return (this.getObjectId().equals(incomingTaskStep.getObjectId()) &&
                    this.getActivityObjectId().equals(incomingTaskStep.getActivityObjectId()) &&
                    this.markedForDeletion().equals(incomingTaskStep.markedForDeletion()) &&
                    this.getName().equals(incomingTaskStep.getName()) &&
                    this.getPercentComplete().equals(incomingTaskStep.getPercentComplete()));
        }
        return false;
    }

    public Long getActivityObjectId()
    {
        return activityObjectId;
    }

    public Boolean getComplete()
    {
        return complete;
    }

    public String getDescription()
    {
        return this.description;
    }

    public String getFieldId()
    {
        return fieldId;
    }

    public String getName()
    {
        return name;
    }

    public Long getObjectId()
    {
        return objectId;
    }

    public Double getPercentComplete()
    {
        return percentComplete;
    }

    /**
     * Scales the fraction to 0–100 and rounds half up, e.g. 0.456 becomes 45.6 and then 46;
     * percentComplete must be non-null for the unboxing.
     */
    public Long getPercentCompleteAsPercentage()
    {
        return Math.round((percentComplete * 100));
    }

    public String getStepReviewStatus()
    {
        return stepReviewStatus;
    }

    public String getStepTransactionId()
    {
        return stepTransactionId;
    }

    public List<TaskUDF> getStepUDFs()
    {
        return stepUDFs;
    }

    public Double getWeight()
    {
        return weight;
    }

    public Long get_ID()
    {
        return _ID;
    }

    /**
     * Compares the same fields as equals but takes a TaskStep directly, returns false for null and
     * allows a null objectId or percentComplete on this step.
     */
    public boolean isEquals(TaskStep task)
    {
        if (task == null)
        {
            return false;
        }
        if ((this.objectId == null ? task.getObjectId() == null
                        : this.objectId.equals(task.getObjectId()))
                && this.activityObjectId.equals(task.getActivityObjectId())
                && this.markedForDeletion == task.markedForDeletion()
                && this.name.equals(task.getName())
                && (this.getPercentComplete() == null ? task.getPercentComplete() == null
                        : this.getPercentComplete().equals(task.getPercentComplete())))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public Boolean markedForDeletion()
    {
        return markedForDeletion;
    }

    public void setActivityObjectId(Long activityObjectId)
    {
        this.activityObjectId = activityObjectId;
    }

    public void setComplete(Boolean complete)
    {
        this.complete = complete;
    }

    public void setDescription(String desc)
    {
        this.description = desc;
    }

    public void setFieldId(String fieldId)
    {
        this.fieldId = fieldId;
    }

    public void setMarkedForDeletion(Boolean markedForDeletion)
    {
        this.markedForDeletion = markedForDeletion;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setObjectId(Long objectId)
    {
        this.objectId = objectId;
    }

    public void setPercentComplete(Double percentComplete)
    {
        this.percentComplete = percentComplete;
    }

    /**
     * Inverse of getPercentCompleteAsPercentage: 75.0 is stored as 0.75; the argument must be
     * non-null.
     */
    public void setPercentCompleteAsPercentage(Double percentComplete)
    {
        this.percentComplete = (percentComplete / 100);
    }

    public void setStepReviewStatus(String stepReviewStatus)
    {
        this.stepReviewStatus = stepReviewStatus;
    }

    public void setStepTransactionId(String stepTransactionId)
    {
        this.stepTransactionId = stepTransactionId;
    }

    public void setStepUDFs(List<TaskUDF> stepUDFs)
    {
        this.stepUDFs = stepUDFs;
    }

    public void setWeight(Double weight)
    {
        this.weight = weight;
    }

    public void set_ID(Long _ID)
    {
        this._ID = _ID;
    }


    /**
     * Writes the keys the JSON constructor reads, with name and description passed through
     * CommonUtilities.stringEscape; stepReviewStatus is not written, and a null value such as an
     * unset stepTransactionId drops its key.
     */
    public JSONObject toJSON()
    {
        JSONObject jsonTaskStepRepresentation = new JSONObject();
        try
        {
            jsonTaskStepRepresentation.put("activityObjectId",
                    getActivityObjectId());
            jsonTaskStepRepresentation.put("complete", getComplete());
            jsonTaskStepRepresentation.put("markedForDeletion",
                    markedForDeletion());
            jsonTaskStepRepresentation
                    .put("name", CommonUtilities.stringEscape(getName()));
            jsonTaskStepRepresentation.put("description", CommonUtilities.stringEscape(getDescription()));

            jsonTaskStepRepresentation.put("objectId", getObjectId());
            // A NaN or infinite percentComplete or weight makes put throw, and the catch then
            // returns the object with only the keys added before it.
            jsonTaskStepRepresentation
                    .put("percentComplete", getPercentComplete());
            jsonTaskStepRepresentation.put("weight", getWeight());

            jsonTaskStepRepresentation.put("stepTransactionId",
                    getStepTransactionId());
            jsonTaskStepRepresentation.put("userDefinedFields",
                    getTaskUdfsJson());
        }
        catch (JSONException e)
        {
            // the partially filled representation is returned
        }
        return jsonTaskStepRepresentation;
    }

    /**
     * Returns the compact JSON text built by toJSON, so it shows exactly the fields toJSON writes.
     */
    public String toString()
    {
        return this.toJSON().toString();
    }

}
