/*
 * Holds one project-level user-defined field: its data type, a value whose Java type follows that
 * data type (Date, String, Integer or Double), and the project, field and step ids it belongs to.
 * Two static factories build instances from two JSON shapes. One reads the shape that toJSON
 * writes. The other reads a server record and takes its project id from the caller. getStringValue
 * and toJSON turn the value back into text, formatting dates with BaseTask.sdf rather than the
 * parser declared here. hashCode depends only on the project id and the field id.
 */
package com.oracle.pgbu.teammember.model;

import android.text.Html;
import android.util.Log;

import com.oracle.pgbu.teammember.model.UserDefinedField.DataType;
import com.oracle.pgbu.teammember.utils.CommonUtilities;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing User Defined Field at Project Level.
 *
 */
public class ProjectUDF<T> implements Serializable {
    private static final long serialVersionUID = 4775583220196784718L;
    private static final String TAG = ProjectUDF.class.getSimpleName();
    private Long _ID;
    private Long projectObjectId;

    /**
     * Parses incoming date strings in the pattern four-digit year, month, day, a literal T, then
     * hours, minutes and seconds; output is formatted by BaseTask.sdf instead, so the two patterns
     * must agree for a value to survive a round trip.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private Long stepId;
    private Long udfId;
    /**
     * Starts empty, so getUdfLabel returns an empty string rather than null when the JSON carries
     * no label.
     */
    private String label = "";

    /**
     * Set by each factory to the case it took; it decides which Java type value holds and which
     * JSON key the value is read from and written to.
     */
    private DataType udfType;
    private T value;

    /**
     * Create New Instance from JSON Object.
     *
     * @param udf JSON representation of ProjectUDF Object.
     * @return New Instance of ProjectUDF.
     * @throws JSONException If JSON Object retrieved is invalid.
     */
    public static ProjectUDF newInstance(final JSONObject udf) throws JSONException {
        // Stays null when the type key is absent; the check after the switch turns that into a
        // JSONException.
        ProjectUDF projectUDF = null;
        if (udf.has("type")) {
            // DataType.valueOf throws IllegalArgumentException, not JSONException, when the string
            // names no constant, so callers catching only JSONException will not see that case.
            final DataType type = DataType.valueOf(udf.getString("type"));

            switch (type) {
                case FINISH_DATE:
                    // The local is raw-typed, so setValue accepts the parsed Date without a cast;
                    // the type argument on the constructor is not checked against later calls.
                    projectUDF = new ProjectUDF<Date>();

                    if (udf.has("finishDateValue")) {
                        try {
                            // A value that fails to parse leaves value null; the type and ids are
                            // still set and the instance is still returned.
                            projectUDF.setValue(sdf.parse(udf.getString("finishDateValue")));
                        } catch (ParseException pe) {
                            final StringBuilder sb = new StringBuilder();
                            sb.append("Invalid Date format received Finish Date TaskUDF JSON ")
                                    .append(udf.toString());
                        }
                    }
                    projectUDF.setUdfType(DataType.FINISH_DATE);
                    break;
                case START_DATE:
                    projectUDF = new ProjectUDF<Date>();

                    if (udf.has("startDateValue")) {
                        try {
                            projectUDF.setValue(sdf.parse(udf.getString("startDateValue")));
                        } catch (ParseException pe) {
                            final StringBuilder sb = new StringBuilder();
                            sb.append("Invalid Date format received Start Date TaskUDF JSON ")
                                    .append(udf.toString());
                        }
                    }
                    projectUDF.setUdfType(DataType.START_DATE);
                    break;
                case INDICATOR:
                    projectUDF = new ProjectUDF<String>();

                    if (udf.has("indicatorValue")) {
                        // Html.fromHtml(...).toString() drops markup and decodes entities, so "a
                        // &amp; b" is stored as "a & b".
                        projectUDF.setValue(Html.fromHtml(udf.getString("indicatorValue")).toString());
                    }
                    projectUDF.setUdfType(DataType.INDICATOR);
                    break;
                case TEXT:
                    projectUDF = new ProjectUDF<String>();

                    if (udf.has("textValue")) {
                        projectUDF.setValue(Html.fromHtml(udf.getString("textValue")).toString());
                    }
                    projectUDF.setUdfType(DataType.TEXT);
                    break;
                case INTEGER:
                    projectUDF = new ProjectUDF<Integer>();

                    if (udf.has("integerValue")) {
                        // getInt also accepts numeric strings, so the "5" that toJSON writes for
                        // an INTEGER value reads back as 5.
                        projectUDF.setValue(udf.getInt("integerValue"));
                    }
                    projectUDF.setUdfType(DataType.INTEGER);
                    break;
                case DOUBLE:
                    projectUDF = new ProjectUDF<Double>();

                    if (udf.has("doubleValue")) {
                        projectUDF.setValue(udf.getDouble("doubleValue"));
                    }
                    projectUDF.setUdfType(DataType.DOUBLE);
                    break;
                // Any DataType constant without a case above ends here and is rejected.
                default:
                    throw new JSONException("Invalid Type of UserDefinedField object retrieved.");
            }
        }

        if (projectUDF == null) {
            throw new JSONException("Type of UserDefinedField object not retrieved.");
        }
        // Ids and label are each optional; a missing key leaves the id null or the label empty.
        if (udf.has("projectObjectId")) {
            projectUDF.setProjectObjectId(udf.getLong("projectObjectId"));
        }
        if (udf.has("udfTypeObjectId")) {
            projectUDF.setUdfId(udf.getLong("udfTypeObjectId"));
        }
        if (udf.has("label")) {
            projectUDF.setUdfLabel(udf.getString("label"));
        }

        if (udf.has("stepId")) {
            projectUDF.setStepId(udf.getLong("stepId"));
        }

        return projectUDF;
    }

    /**
     * Create New Instance from JSONObject representing Project UDF Value for
     * Activities for Which Project was retrieved.
     *
     * @param projectUDFValue UDF Value as returned for Activities' Project.
     * @param projectObjectId Object ID of Project for which the Value is being passed.
     * @return New Instance.
     * @throws JSONException If JSON Retrieved is invalid.
     */
    public static ProjectUDF newInstance(final JSONObject projectUDFValue, final Long projectObjectId) throws JSONException {
        ProjectUDF projectUDF = null;
        // This shape names its type key udfDataType, not type; the value keys match the other
        // factory.
        if (projectUDFValue.has("udfDataType")) {
            final DataType type = DataType.valueOf(projectUDFValue.getString("udfDataType"));

            switch (type) {
                case FINISH_DATE:
                    projectUDF = new ProjectUDF<Date>();

                    if (projectUDFValue.has("finishDateValue")) {
                        try {
                            projectUDF.setValue(sdf.parse(projectUDFValue.getString("finishDateValue")));
                        } catch (ParseException pe) {
                            final StringBuilder sb = new StringBuilder();
                            sb.append("Invalid Date format received Finish Date TaskUDF JSON ")
                                    .append(projectUDFValue.toString());
                            // Unlike the other factory, a bad date here is logged as a warning
                            // before being dropped.
                            Log.w(TAG, sb.toString());
                        }
                    }
                    projectUDF.setUdfType(DataType.FINISH_DATE);
                    break;
                case START_DATE:
                    projectUDF = new ProjectUDF<Date>();

                    if (projectUDFValue.has("startDateValue")) {
                        try {
                            projectUDF.setValue(sdf.parse(projectUDFValue.getString("startDateValue")));
                        } catch (ParseException pe) {
                            final StringBuilder sb = new StringBuilder();
                            sb.append("Invalid Date format received Start Date TaskUDF JSON ")
                                    .append(projectUDFValue.toString());
                            Log.w(TAG, sb.toString());
                        }
                    }
                    projectUDF.setUdfType(DataType.START_DATE);
                    break;
                case INDICATOR:
                    projectUDF = new ProjectUDF<String>();

                    if (projectUDFValue.has("indicatorValue")) {
                        projectUDF.setValue(Html.fromHtml(projectUDFValue.getString("indicatorValue")).toString());
                    }
                    projectUDF.setUdfType(DataType.INDICATOR);
                    break;
                case TEXT:
                    projectUDF = new ProjectUDF<String>();

                    if (projectUDFValue.has("textValue")) {
                        projectUDF.setValue(Html.fromHtml(projectUDFValue.getString("textValue")).toString());
                    }
                    projectUDF.setUdfType(DataType.TEXT);
                    break;
                case INTEGER:
                    projectUDF = new ProjectUDF<Integer>();

                    if (projectUDFValue.has("integerValue")) {
                        projectUDF.setValue(projectUDFValue.getInt("integerValue"));
                    }
                    projectUDF.setUdfType(DataType.INTEGER);
                    break;
                case DOUBLE:
                    projectUDF = new ProjectUDF<Double>();

                    if (projectUDFValue.has("doubleValue")) {
                        projectUDF.setValue(projectUDFValue.getDouble("doubleValue"));
                    }
                    projectUDF.setUdfType(DataType.DOUBLE);
                    break;
                default:
                    throw new JSONException("Invalid Type of UserDefinedField object retrieved.");
            }
        }

        if (projectUDF == null) {
            throw new JSONException("Type of UserDefinedField object not retrieved.");
        }
        // The project id comes from the argument, not from the JSON, so every field built in one
        // call carries the id the caller passes.
        projectUDF.setProjectObjectId(projectObjectId);
        // In this shape the field id is under objectId and the label under title.
        if (projectUDFValue.has("objectId")) {
            projectUDF.setUdfId(projectUDFValue.getLong("objectId"));
        }
        if (projectUDFValue.has("title")) {
            projectUDF.setUdfLabel(projectUDFValue.getString("title"));
        }
        // stepId is fixed at 0 for every instance built from this shape.
        projectUDF.setStepId(0L);
        return projectUDF;
    }

    public Long getProjectObjectId() {
        return projectObjectId;
    }

    /**
     * @return the stepId
     */
    public Long getStepId() {
        return stepId;
    }

    /**
     * Retrieve the value of UDF as a String.
     *
     * @return UDF Value as String.
     */
    public String getStringValue() {
        // A null value gives an empty string, as does any data type not listed in the switch.
        if (getValue() != null) {
            switch (getUdfType()) {
                case START_DATE:
                case FINISH_DATE:
                    // Dates are formatted with BaseTask.sdf, not with this class's sdf.
                    return BaseTask.sdf.format(getValue());
                case DOUBLE:
                case INTEGER:
                case TEXT:
                case INDICATOR:
                    return getValue().toString();
            }
        }
        return "";
    }

    /**
     * @return the udfId
     */
    public Long getUdfId() {
        return udfId;
    }

    /**
     * @return the label
     */
    public String getUdfLabel() {
        return label;
    }

    /**
     * @return the udfType
     */
    public DataType getUdfType() {
        return udfType;
    }

    /**
     * @return the value
     */
    public T getValue() {
        return value;
    }

    /**
     * @return the _ID
     */
    public Long get_ID() {
        return _ID;
    }

    @Override
    public int hashCode() {
        // Joins the two ids as text: project 12 with field 345 gives "12345", the same string as
        // project 123 with field 45; an unset id appears as "null".
        String id = "" + getProjectObjectId() + this.getUdfId();
        return id.hashCode();
    }

    public void setProjectObjectId(final Long projectObjectId) {
        this.projectObjectId = projectObjectId;
    }

    /**
     * @param stepId the stepId to set
     */
    public void setStepId(final Long stepId) {
        this.stepId = stepId;
    }

    /**
     * @param udfId the udfId to set
     */
    public void setUdfId(final Long udfId) {
        this.udfId = udfId;
    }

    /**
     * @param label the label to set
     */
    public void setUdfLabel(final String label) {
        this.label = label;
    }

    /**
     * @param udfType the udfType to set
     */
    public void setUdfType(final DataType udfType) {
        this.udfType = udfType;
    }

    /**
     * @param value the value to set
     */
    public void setValue(final T value) {
        this.value = value;
    }

    /**
     * @param _ID the _ID to set
     */
    public void set_ID(final Long _ID) {
        this._ID = _ID;
    }

    /**
     * @return JSONObject representing the instance of ProjectUDF.
     */
    public JSONObject toJSON() {
        final JSONObject jsonValue = new JSONObject();

        try {
            // JSONObject.put with a null value removes the key instead of writing JSON null, so
            // unset ids and labels are simply absent from the output.
            jsonValue.put("projectObjectId", getProjectObjectId());
            jsonValue.put("udfTypeObjectId", getUdfId());
            // udfType must be set before calling; both factories set it on every instance they
            // return.
            jsonValue.put("type", getUdfType().name());
            jsonValue.put("label", getUdfLabel());

            // A null value writes no value key, so reading this JSON back through newInstance
            // leaves the value null.
            if (getValue() != null) {
                if (getUdfType().equals(DataType.TEXT)) {
                    // TEXT values are passed through CommonUtilities.stringEscape before being
                    // stored.
                    jsonValue.put(getUdfType().getValueName(), CommonUtilities.stringEscape(getValue().toString()));
                } else if (getUdfType().equals(DataType.FINISH_DATE) || getUdfType().equals(DataType.START_DATE)) {
                    jsonValue.put(getUdfType().getValueName(), BaseTask.sdf.format(getValue()));
                } else {
                    // INTEGER, DOUBLE and INDICATOR values are stored as strings, so an integer 5
                    // is written as "5".
                    jsonValue.put(getUdfType().getValueName(), getValue().toString());
                }
            }

            // Composite key of field id then project id: field 7 in project 42 gives "{7,42}", the
            // reverse of the order hashCode uses; an unset id appears as null inside the braces.
            jsonValue.put("objectId", "{" + getUdfId() + "," + getProjectObjectId() + "}");
        } catch (JSONException je) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Error while creating JSON representation of TaskUDF ").append(getUdfId())
                    .append(" of Task ").append(getProjectObjectId());
        }
        return jsonValue;
    }
}
