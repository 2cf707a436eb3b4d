/*
 * Holds one user-defined field value for an activity or step, typed by a DataType that decides the
 * Java type of the value. newInstance reads the type key first, builds a TaskUDF whose generic
 * value is an Integer, String, Date or Double taken from that type's own value key, then copies
 * the ids and review data. toJSON writes the value back under the key given by the type's
 * getValueName, formatting dates with BaseTask.sdf, together with a composite objectId. equals and
 * hashCode both rest on the activity and UDF ids, and getStringValue gives a display string for
 * any type.
 */
package com.oracle.pgbu.teammember.model;

import android.text.Html;

import com.oracle.pgbu.teammember.model.UserDefinedField.DataType;
import com.oracle.pgbu.teammember.utils.CommonUtilities;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskUDF<T> implements Serializable
{

    private static final long serialVersionUID = 4775583220196784718L;
    private static final String TAG = TaskUDF.class.getSimpleName();
    private Long activityObjectId;
    private Long udfId;
    private DataType udfType;
    private T value;
    private Long _ID;
    private String udfTransactionId;
    private String udfReviewStatus;
    private Long stepId;
    /**
     * Parses incoming date values; the pattern carries no zone, so SimpleDateFormat reads the text
     * in the default time zone. Output formatting uses BaseTask.sdf, not this formatter.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Returns a raw TaskUDF whose generic type follows the type key, so callers must cast getValue
     * accordingly; any exception, including the checked JSONException, is rethrown unchanged
     * although none is declared.
     */
    public static TaskUDF newInstance(JSONObject jsonTaskUDFRepresentation)
    {
        try
        {
            TaskUDF taskUDF = null;

            if (jsonTaskUDFRepresentation.has("type"))
            {
                // valueOf needs the exact enum constant name, such as "TEXT"; any other string
                // throws IllegalArgumentException, which the catch below rethrows.
                DataType type = DataType.valueOf(jsonTaskUDFRepresentation
                        .getString("type"));
                switch (type)
                {
                    case INTEGER:
                        taskUDF = new TaskUDF<Integer>();
                        // A missing value key leaves value null, which getStringValue turns into
                        // "" and toJSON leaves out.
                        if (jsonTaskUDFRepresentation.has("integerValue"))
                        {
                            taskUDF.setValue(jsonTaskUDFRepresentation
                                    .getInt("integerValue"));
                        }
                        taskUDF.setUdfType(type);
                        break;
                    case INDICATOR:
                        taskUDF = new TaskUDF<String>();
                        if (jsonTaskUDFRepresentation.has("indicatorValue"))
                        {
                            taskUDF.setValue(Html.fromHtml(
                                    jsonTaskUDFRepresentation
                                            .getString("indicatorValue"))
                                    .toString());
                        }
                        taskUDF.setUdfType(type);
                        break;
                    case FINISH_DATE:
                        taskUDF = new TaskUDF<Date>();
                        if (jsonTaskUDFRepresentation.has("finishDateValue"))
                        {
                            try
                            {
                                // DateFormat.parse reads from the start of the text and may stop
                                // before its end, so extra characters after the seconds do not
                                // cause a ParseException.
                                taskUDF.setValue(sdf
                                        .parse(jsonTaskUDFRepresentation
                                                .getString("finishDateValue")));
                            }
                            catch (ParseException e)
                            {
                                // an unparsable date leaves the value unset
                            }
                        }
                        taskUDF.setUdfType(type);
                        break;
                    case TEXT:
                        taskUDF = new TaskUDF<String>();
                        if (jsonTaskUDFRepresentation.has("textValue"))
                        {
                            taskUDF.setValue(Html.fromHtml(
                                    jsonTaskUDFRepresentation
                                            .getString("textValue")).toString());
                        }
                        taskUDF.setUdfType(type);
                        break;
                    case START_DATE:
                        taskUDF = new TaskUDF<Date>();
                        if (jsonTaskUDFRepresentation.has("startDateValue"))
                        {
                            try
                            {
                                taskUDF.setValue(sdf
                                        .parse(jsonTaskUDFRepresentation
                                                .getString("startDateValue")));
                            }
                            catch (ParseException e)
                            {
                                // an unparsable date leaves the value unset
                            }
                        }
                        taskUDF.setUdfType(type);
                        break;
                    case DOUBLE:
                        taskUDF = new TaskUDF<Double>();
                        if (jsonTaskUDFRepresentation
                                .has("doubleValue"))
                        {
                            taskUDF.setValue(jsonTaskUDFRepresentation
                                    .getDouble("doubleValue"));
                        }
                        taskUDF.setUdfType(type);
                        break;
                    default:
                        throw new JSONException(
                                "Invalid Type of UserDefinedField object retrieved.");
                }
            }

            // These keys are read after the switch, so they apply to every type; TaskStep adds
            // activityObjectId to each UDF object before calling here.
            if (jsonTaskUDFRepresentation.has("activityObjectId"))
            {
                taskUDF.setActivityObjectId(jsonTaskUDFRepresentation
                        .getLong("activityObjectId"));
            }
            if (jsonTaskUDFRepresentation.has("udfTypeObjectId"))
            {
                taskUDF.setUdfId(jsonTaskUDFRepresentation
                        .getLong("udfTypeObjectId"));
            }
            if (jsonTaskUDFRepresentation.has("udfReviewStatus"))
            {
                taskUDF.setUdfReviewStatus((Html
                        .fromHtml(
                                jsonTaskUDFRepresentation
                                        .getString("udfReviewStatus")).toString()));
            }
            if (jsonTaskUDFRepresentation.has("udfTransactionId"))
            {
                taskUDF.setUdfTransactionId((Html
                        .fromHtml(
                                jsonTaskUDFRepresentation
                                        .getString("udfTransactionId")).toString()));
            }
            if (jsonTaskUDFRepresentation.has("stepId"))
            {
                taskUDF.setStepId(jsonTaskUDFRepresentation
                        .getLong("stepId"));
            }
            return taskUDF;
        }
        catch (Throwable thrown)
        {
            // Throws the very object caught, so a JSONException from the default case or a getter
            // reaches callers such as the TaskStep constructor, which declares it.
            throw sneakyThrow(thrown);
        }
    }

    public TaskUDF()
    {
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof TaskUDF))
        {
            return false;
        }

        // Object.equals is identity, so the same instance is equal without the field checks below.
        if (super.equals(obj))
        {
            return true;
        }

        TaskUDF udf = (TaskUDF) obj;
        // Compares activity id, UDF id, type and value, with two null values counting as equal;
        // review status, transaction id and stepId are not compared.
        if (this.getActivityObjectId().equals(udf.getActivityObjectId())
                && this.getUdfId().equals(udf.getUdfId())
                && this.getUdfType().equals(udf.getUdfType())
                && ((this.getValue() == null && udf.getValue() == null) ||
                ((this.getValue() != null && this.getValue().equals(udf.getValue())))))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public Long getActivityObjectId()
    {
        return activityObjectId;
    }

    public Long getStepId()
    {
        return stepId;
    }

    /**
     * Gives "" when value is null; dates go through BaseTask.sdf and the other types through
     * toString, e.g. a DOUBLE of 2.5 gives "2.5".
     */
    public String getStringValue()
    {
        if (this.getValue() != null)
        {
            switch (this.getUdfType())
            {
                case DOUBLE:
                case INTEGER:
                case TEXT:
                case INDICATOR:
                    return this.getValue().toString();
                case START_DATE:
                case FINISH_DATE:
                    return BaseTask.sdf.format(this.getValue());
                default:
                    break;
            }
        }
        return "";
    }

    public Long getUdfId()
    {
        return udfId;
    }

    public String getUdfReviewStatus()
    {
        return udfReviewStatus;
    }

    public String getUdfTransactionId()
    {
        return udfTransactionId;
    }

    public DataType getUdfType()
    {
        return udfType;
    }

    public T getValue()
    {
        return value;
    }

    public Long get_ID()
    {
        return _ID;
    }

    @Override
    public int hashCode()
    {
        // Concatenates the two ids as text, e.g. 12 and 345 give "12345", and nulls appear as
        // "null"; objects equal under equals share both ids and so share this hash.
        return ("" + this.getActivityObjectId() + this.getUdfId()).hashCode();
    }

    public void setActivityObjectId(Long activityObjectId)
    {
        this.activityObjectId = activityObjectId;
    }

    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    public void setUdfId(Long udfTypeObjectId)
    {
        this.udfId = udfTypeObjectId;
    }

    public void setUdfReviewStatus(String udfReviewStatus)
    {
        this.udfReviewStatus = udfReviewStatus;
    }

    public void setUdfTransactionId(String udfTransactionId)
    {
        this.udfTransactionId = udfTransactionId;
    }

    public void setUdfType(DataType udfType)
    {
        this.udfType = udfType;
    }

    public void setValue(T value)
    {
        this.value = value;
    }

    public void set_ID(Long id)
    {
        _ID = id;
    }

    public JSONObject toJSON()
    {
        JSONObject jsonTaskUDFRepresentation = new JSONObject();
        try
        {
            jsonTaskUDFRepresentation.put("activityObjectId",
                    getActivityObjectId());
            jsonTaskUDFRepresentation.put("udfTypeObjectId", getUdfId());
            // udfType must be set; name() gives the enum constant text that newInstance reads back
            // with valueOf.
            jsonTaskUDFRepresentation.put("type", getUdfType().name());
            if (this.getValue() != null)
            {
                // TEXT values are escaped and dates formatted, while INTEGER, DOUBLE and INDICATOR
                // values are written as strings, e.g. 42 becomes "42".
                if (this.getUdfType().equals(DataType.TEXT))
                {
                    jsonTaskUDFRepresentation.put(this.getUdfType()
                            .getValueName(), CommonUtilities.stringEscape(this.getValue().toString()));
                }
                else if (this.getUdfType().equals(DataType.FINISH_DATE) ||
                        this.getUdfType().equals(DataType.START_DATE))
                {
                    jsonTaskUDFRepresentation.put(this.getUdfType()
                            .getValueName(), BaseTask.sdf.format(this.getValue()));
                }
                else
                {
                    jsonTaskUDFRepresentation.put(this.getUdfType()
                            .getValueName(), this.getValue().toString());
                }
            }
            // A null review status or transaction id drops its key, since org.json's put removes a
            // key whose value is null.
            jsonTaskUDFRepresentation.put("udfReviewStatus",
                    getUdfReviewStatus());
            jsonTaskUDFRepresentation.put("udfTransactionId",
                    getUdfTransactionId());
            // Composite id written as text, e.g. udfId 7 and activityObjectId 1001 give
            // "{7,1001}"; newInstance does not read this key back.
            jsonTaskUDFRepresentation.put("objectId", "{" + getUdfId() + ","
                    + getActivityObjectId() + "}");

            jsonTaskUDFRepresentation.put("stepId", getStepId());

        }
        catch (JSONException e)
        {
            // the partially filled representation is returned
        }
        return jsonTaskUDFRepresentation;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E
    {
        // The cast to E is erased at run time, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (E) thrown;
    }

}
