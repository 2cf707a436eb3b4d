package com.oracle.pgbu.teammember.model;

import android.text.Html;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User-defined field definition, identified by objectId alone.
 */
public class UserDefinedField implements Serializable {
    
    /* Private fields */

    private static final String TAG = "UserDefinedField";
    private static final long serialVersionUID = -3424995436355034963L;

    /** Technical PK in the local database */
    private Long _ID;
    /** BO Object ID of the UDF */
    private Long objectId = 0L;
    /** Project ID to which this UDF is associated */
    private String projectId = "";
    /** Title of this UDF */
    private String title = "";
    /** Flag to check if the user can edit the value of UDF. */
    private Boolean readOnly = Boolean.TRUE;

    private DataType dataType;
    
    private Integer sequenceNumber = 0;

    /** 
     * Supported Data Types for the UDF
     */
    public static enum DataType {
        /**
         * Constant names must match the udfDataType text exactly, because the JSON constructor
         * resolves them with valueOf.
         */
        TEXT("textValue"), INTEGER("integerValue"), DOUBLE("doubleValue"), FINISH_DATE("finishDateValue"), START_DATE(
            "startDateValue"), INDICATOR("indicatorValue");

        private String valueName;

        private DataType(String valueName) {
            this.valueName = valueName;
        }

        public String getValueName() {
            return this.valueName;
        }
    }

    /* Public Methods */

    /**
     * Default Constructor
     */
    public UserDefinedField() {
    }

    /**
     * Two fields are equal when they are the same instance or their objectIds are equal. Title,
     * project and type are ignored. objectId defaults to 0, so two instances never given an id
     * compare equal. A null objectId here throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof UserDefinedField)) {
            return false;
        }
        UserDefinedField udf = (UserDefinedField) obj;
        return super.equals(obj) || this.getObjectId().equals(udf.getObjectId());
    }

    /**
     * Returns the Data Type.
     * 
     * @return The Data Type.
     */
    public DataType getDataType() {
        return dataType;
    }

    /**
     * Returns the objectId of the UDF.
     * 
     * @return The objectID.
     */
    public Long getObjectId() {
        return objectId;
    }

    /**
     * Returns the projectId of the UDF.
     * 
     * @return The ProjectId.
     */
    public String getProjectId() {
        return projectId;
    }
    /**
    *
    * @return The sequenceNumber
    */
   public Integer getSequenceNumber() {
       return sequenceNumber;
   }

    /**
     * Return the title of the UDF.
     * 
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     *
     * @return The technical ID
     */
    public Long get_ID() {
        return _ID;
    }

    /**
     * Hashes the text of objectId, so instances that are equal by objectId hash alike, consistent
     * with equals. A null objectId hashes as the string "null".
     */
    @Override
    public int hashCode() {
        String objId = String.valueOf(this.getObjectId());
        return objId.hashCode();
    }

    /**
     * Returns whether the UDF is read only or not.
     * 
     * @return true, if the UDF is read only, false otherwise.
     */
    public Boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Sets the Data Type of the UDF.
     */
    public void setDataType(DataType udfDataType) {
        this.dataType = udfDataType;
    }

    /**
     * Sets the Object ID of the UDF
     * 
     * @param objectId The Object ID.
     */
    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    /**
     * Sets the Project ID associated with the UDF.
     * 
     * @param projectId The Project ID.
     */
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * Sets whether the UDF is read only.
     * 
     * @param readOnly true, to set the UDF is read only Field, false otherwise.
     */
    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
    *
    * @param sequenceNumber the sequenceNumber to set
    */
   public void setSequenceNumber(Integer sequenceNumber) {
       this.sequenceNumber = sequenceNumber;
   }
    

    /**
     * Sets the title of the UDF
     * 
     * @param title The title of UDF.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the DB ID.
     * 
     * @param _id The DB ID.
     */
    public void set_ID(Long _id) {
        this._ID = _id;
    }

    /**
     * Constructor to populate the UDF from the JSON Representation.
     * 
     * @param jsonObject The JSON Representation
     * 
     * @throws JSONException If any exception occurs while parsing the content from the JSON.
     */
    public UserDefinedField(JSONObject jsonObject) throws JSONException {
        // objectId and projectId are required, and a missing one throws JSONException. The other
        // fields keep their defaults: empty title, readOnly true, sequence 0 and a null data type.
        if (jsonObject == null || jsonObject.length() == 0) {
            throw new JSONException("Null JSON Object retrieved for Code");
        }

        if (jsonObject.has("objectId")) {
            this.setObjectId(jsonObject.getLong("objectId"));
        } else {
            StringBuilder b = new StringBuilder();

            b.append("No Object ID retrieved for UserDefinedField from ");
            b.append(jsonObject.toString());

            throw new JSONException("No Object ID retrieved for UserDefinedField from " + jsonObject.toString());
        }

        if (jsonObject.has("projectId")) {
            // The projectId, title and type name are HTML-decoded before use.
            this.setProjectId(Html.fromHtml(jsonObject.getString("projectId")).toString());
        } else {
            StringBuilder b = new StringBuilder();

            b.append("No Project ID retrieved for UserDefinedField from ");
            b.append(jsonObject.toString());

            throw new JSONException("No Project ID retrieved for UserDefinedField from " + jsonObject.toString());
        }

        if (jsonObject.has("title")) {
            this.setTitle(Html.fromHtml(jsonObject.getString("title")).toString());
        }

        if (jsonObject.has("readOnly")) {
            this.setReadOnly(jsonObject.getBoolean("readOnly"));
        }

        if (jsonObject.has("udfDataType")) {
            // An unknown type name makes valueOf throw IllegalArgumentException, not
            // JSONException.
            this.setDataType(UserDefinedField.DataType.valueOf(Html.fromHtml(jsonObject.getString("udfDataType"))
                .toString()));
        }
        if (jsonObject.has("sequenceNumber")) {
            this.setSequenceNumber(jsonObject.getInt("sequenceNumber"));
        }
    }

}
