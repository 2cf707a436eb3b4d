/*
 * Builds a serializable project-settings model from a server JSON object. Simple flags and field
 * lists are stored in a SettingDictionary keyed by the DefaultProjectSettings constant names, and
 * the getters read them back from there, several with a fallback value for a missing key. Task
 * code types, task UDFs and step UDFs go into their own sets instead: each custom-field entry is
 * matched by object ID against a type array, and the matching type is copied in.
 * getAssignmentOptions combines the assignment and owner field lists into one option. JSON errors
 * leave the constructor unchecked through rethrow.
 */
package com.oracle.pgbu.teammember.model;

import android.text.Html;

import com.oracle.pgbu.teammember.model.v832.V832ProjectSetting;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model object to hold project setting
 */
public class ProjectSetting implements Serializable {

    private static final long serialVersionUID = 5339697336851624730L;
    private static final String TAG = "ProjectSetting";

    /**
     * Holds every DefaultProjectSettings-backed value, keyed by getName(). setSettings can replace
     * the whole dictionary, and every getter reads whichever one is current.
     */
    protected SettingDictionary settings = new DefaultSettingDictionary();
    private String _ID;
    private String projectId;
    /**
     * Stays null unless the JSON has customFields and a taskUdfTypes array. getUserDefinedFields
     * turns null into an empty set, so callers of that getter never see null.
     */
    protected Set<UserDefinedField> userDefinedFields;
    protected Set<Code> taskCodeTypes;
    /**
     * Filled only from customStepUdfFields plus stepUdfTypes. Unlike the other two sets, its
     * getter returns null as is when they are absent.
     */
    protected Set<UserDefinedField> stepUserDefinedFields;

    public ProjectSetting() {

    }

    /**
     * Requires a non-empty object with projectId; every other key is optional. A setting is stored
     * only when its key is present, so a getter for an absent key either returns its fallback or
     * reads whatever settings.get gives back.
     */
    public ProjectSetting(final JSONObject projectSettingJson) {
        try {
            // An empty object is rejected the same way as null, because it cannot carry projectId.
            if (projectSettingJson == null || projectSettingJson.length() == 0) {
                throw new JSONException("Null JSON Object retrieved for ProjectSetting");
            }

            if (!projectSettingJson.has("projectId")) {
                throw new JSONException("ProjectSetting JSON does not specify projectId");
            }

            // Html.fromHtml decodes HTML entities in the server text, so "A&amp;B" is stored as
            // "A&B". wbsCodeSeparator and locationObjectId are decoded the same way below.
            setProjectId(Html.fromHtml(projectSettingJson.getString("projectId")).toString());

            if (projectSettingJson.has(DefaultProjectSettings.markedForDeletion.getName())) {
                setMarkedForDeletion(projectSettingJson.getBoolean(DefaultProjectSettings.markedForDeletion.getName()));
            }

            if (projectSettingJson.has(DefaultProjectSettings.assignmentFields.getName())) {
                JSONArray jsonArray = projectSettingJson.getJSONArray(DefaultProjectSettings.assignmentFields.getName());
                // LinkedHashSet keeps the JSON order and drops duplicate names. Because it extends
                // HashSet, setAssignmentFields stores this instance without copying, so the order
                // survives into the getter.
                Set<String> assignmentFields = new LinkedHashSet<>(jsonArray.length());
                for (int index = 0; index < jsonArray.length(); index++) {
                    assignmentFields.add(jsonArray.getString(index));
                }
                setAssignmentFields(assignmentFields);
            }

            if (projectSettingJson.has(DefaultProjectSettings.ownerFields.getName())) {
                JSONArray jsonArray = projectSettingJson.getJSONArray(DefaultProjectSettings.ownerFields.getName());
                Set<String> ownerFields = new LinkedHashSet<>(jsonArray.length());
                for (int index = 0; index < jsonArray.length(); index++) {
                    ownerFields.add(jsonArray.getString(index));
                }
                setOwnerFields(ownerFields);
            }

            if (projectSettingJson.has(DefaultProjectSettings.isActivityPercentCompleteBasedOnActivitySteps.getName())) {
                setActivityPercentCompleteBasedOnActivitySteps(projectSettingJson.getBoolean(DefaultProjectSettings.isActivityPercentCompleteBasedOnActivitySteps.getName()));
            }

            if (projectSettingJson.has(DefaultProjectSettings.isAddDeleteStepAllowed.getName())) {
                setAddDeleteStepAllowed(projectSettingJson.getBoolean(DefaultProjectSettings.isAddDeleteStepAllowed.getName()));
            }

            if (projectSettingJson.has(DefaultProjectSettings.isLocked.getName())) {
                setProjectLocked(projectSettingJson.getBoolean(DefaultProjectSettings.isLocked.getName()));
            }

            if (projectSettingJson.has(DefaultProjectSettings.wbsCodeSeparator.getName())) {
                setWbsCodeSeparator(Html.fromHtml(projectSettingJson.getString(DefaultProjectSettings.wbsCodeSeparator.getName())).toString());
            }

            if (projectSettingJson.has(DefaultProjectSettings.locationObjectId.getName())) {
                setLocationObjectId(Html.fromHtml(projectSettingJson.getString(DefaultProjectSettings.locationObjectId.getName())).toString());
            }
            if (projectSettingJson.has(DefaultProjectSettings.teamMemberDisplayPlannedUnits.getName())) {
                setTeamemberDisplayPlannedUnits(projectSettingJson.getBoolean(DefaultProjectSettings.teamMemberDisplayPlannedUnits.getName()));
            }

            if(projectSettingJson.has(DefaultProjectSettings.teamMemberCanStatusOtherResources.getName())) {
                setTeamMemberCanStatusOtherResources(projectSettingJson.getBoolean(DefaultProjectSettings.teamMemberCanStatusOtherResources.getName()));
            }

            if (projectSettingJson.has(DefaultProjectSettings.teamMemberDisplayTotalFloatFlag.getName())) {
                setTeamMemberDisplayTotalFloatFlag(projectSettingJson.getBoolean(DefaultProjectSettings.teamMemberDisplayTotalFloatFlag.getName()));
            }

            if (projectSettingJson.has(DefaultProjectSettings.teamMemberDisplayDiscussionsFlag.getName())) {
                setTeamMemberDisplayDiscussionsFlag(projectSettingJson.getBoolean(DefaultProjectSettings.teamMemberDisplayDiscussionsFlag.getName()));
            }

            if (projectSettingJson.has(DefaultProjectSettings.teamMemberOutOfSequenceFlag.getName())) {
                setTeamMemberOutOfSequenceFlag(projectSettingJson.getBoolean(DefaultProjectSettings.teamMemberOutOfSequenceFlag.getName()));
            }

            if (projectSettingJson.has(DefaultProjectSettings.teamMemberDisplayBaselineDatesFlag.getName())) {
                setTeamMemberDisplayBaselineDatesFlag(projectSettingJson.getBoolean(DefaultProjectSettings.teamMemberDisplayBaselineDatesFlag.getName()));
            }

            if(projectSettingJson.has(DefaultProjectSettings.readOnlyActivityFields.getName())) {
                JSONArray jsonArray = projectSettingJson.getJSONArray(DefaultProjectSettings.readOnlyActivityFields.getName());
                Set<String> readOnlyActivityFields = new LinkedHashSet<>(jsonArray.length());
                for (int index = 0; index < jsonArray.length(); index++) {
                    readOnlyActivityFields.add(jsonArray.getString(index));
                }
                setReadOnlyActivityFields(readOnlyActivityFields);
            }

            // Runs after the flags because both helpers re-read projectId directly from the JSON,
            // undecoded, and tag every matched type with it. Code and task UDF types are resolved
            // before step UDFs.
            populateCodeUdfTypes(projectSettingJson);
            populateStepUDFs(projectSettingJson);

        } catch (JSONException ex) {
            // Lets a JSONException escape without a throws clause. Callers therefore get the
            // original JSONException at runtime, even though the constructor's signature does not
            // declare it.
            throw rethrow(ex);
        }
    }

    /**
     * Scans the type array linearly for the first entry whose objectId equals the custom field's
     * codeTypeObjectId. That entry is modified in place (readOnly from the custom field, plus
     * projectId) before it becomes a Code. A null array or no match adds nothing. A non-null array
     * means populateCodeUdfTypes has already created taskCodeTypes.
     */
    private void populateCodeTypes(JSONArray jsonArray,JSONObject jsonObject,String projectId) throws JSONException {
        if(null != jsonArray) {
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject codeTypesOBJ = jsonArray.getJSONObject(index);
                if (codeTypesOBJ.has("objectId") &&
                        !codeTypesOBJ.isNull("objectId") &&
                        codeTypesOBJ.getString("objectId").equals(jsonObject.getString("codeTypeObjectId"))) {
                    codeTypesOBJ.put("readOnly", jsonObject.getBoolean("readOnly"));
                    codeTypesOBJ.put("projectId",projectId);
                    taskCodeTypes.add(new Code(codeTypesOBJ));
                    break;
                }
            }
        }
    }

    /**
     * Does nothing without customFields. Each custom field is checked for "code" first and then
     * for "udf", so an entry with both flags true is treated only as a code.
     */
    private void populateCodeUdfTypes(JSONObject projectSettingJson){
        try {
        if(projectSettingJson.has("customFields")) {
            JSONArray customFields = projectSettingJson.getJSONArray("customFields");
            JSONArray taskCodeTypes=null;
            JSONArray taskUdfTypes=null;
            // Rejects a value whose string form is "null", such as a JSON null. In that case the
            // local array stays null and the helper skips every code entry.
            if(projectSettingJson.has("taskCodeTypes") && !projectSettingJson.getString("taskCodeTypes").equals("null")) {
                taskCodeTypes = projectSettingJson.getJSONArray("taskCodeTypes");
                // "this." is needed because the local array shadows the field. The set is created
                // only here, sized to the number of available types.
                this.taskCodeTypes=new LinkedHashSet<>(taskCodeTypes.length());
            }
            if(projectSettingJson.has("taskUdfTypes") && !projectSettingJson.getString("taskUdfTypes").equals("null")){
                taskUdfTypes=projectSettingJson.getJSONArray("taskUdfTypes");
                this.userDefinedFields=new LinkedHashSet<>(taskUdfTypes.length());
            }
            // Read raw, unlike the Html-decoded value stored by setProjectId.
            String projectId=projectSettingJson.getString("projectId");
            for (int index = 0; index < customFields.length(); index++) {

                JSONObject codeUdfJSONOBJ = customFields.getJSONObject(index);
                if(codeUdfJSONOBJ.has("code") && codeUdfJSONOBJ.getBoolean("code")){
                    populateCodeTypes(taskCodeTypes,codeUdfJSONOBJ,projectId);
                }else if(codeUdfJSONOBJ.has("udf") && codeUdfJSONOBJ.getBoolean("udf")){
                    populateUdfTypes(taskUdfTypes,codeUdfJSONOBJ,projectId);
                }
            }
        }
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }
    /**
     * Follows the same pattern as populateCodeUdfTypes, but for steps. Only entries flagged "udf"
     * are resolved, against stepUdfTypes.
     */
    private void populateStepUDFs(JSONObject projectSettingJson){
        try {
            if(projectSettingJson.has("customStepUdfFields")) {
                JSONArray customStepUDFs = projectSettingJson.getJSONArray("customStepUdfFields");
                JSONArray stepUdfTypes=null;
                if(projectSettingJson.has("stepUdfTypes") && !projectSettingJson.getString("stepUdfTypes").equals("null")){
                    stepUdfTypes=projectSettingJson.getJSONArray("stepUdfTypes");
                    stepUserDefinedFields=new LinkedHashSet<>(stepUdfTypes.length());
                }
                String projectId=projectSettingJson.getString("projectId");
                for (int index = 0; index < customStepUDFs.length(); index++) {
                    JSONObject customStepUDFOBJ = customStepUDFs.getJSONObject(index);
                    if(customStepUDFOBJ.has("udf") && customStepUDFOBJ.getBoolean("udf")){
                        populateStepUDFTypes(stepUdfTypes,customStepUDFOBJ,projectId);
                    }
                }
            }
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }
    /**
     * Matches the custom field's udfTypeObjectId against the type objectIds, then stamps readOnly
     * and projectId onto the matched JSON before wrapping it. Only the first match is used.
     */
    private void populateUdfTypes(JSONArray jsonArray,JSONObject jsonObject,String projectId) throws JSONException {
        if(null != jsonArray) {
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject stepUdfTypeOBJ = jsonArray.getJSONObject(index);
                if (stepUdfTypeOBJ.has("objectId") &&
                        !stepUdfTypeOBJ.isNull("objectId") &&
                        stepUdfTypeOBJ.getString("objectId").equals(jsonObject.getString("udfTypeObjectId"))) {
                    stepUdfTypeOBJ.put("readOnly", jsonObject.getBoolean("readOnly"));
                    stepUdfTypeOBJ.put("projectId",projectId);
                    userDefinedFields.add(new UserDefinedField(stepUdfTypeOBJ));
                    break;
                }
            }
        }
    }
    /**
     * Same matching as populateUdfTypes, but the result goes into stepUserDefinedFields, which
     * populateStepUDFs created whenever this array is non-null.
     */
    private void populateStepUDFTypes(JSONArray jsonArray,JSONObject jsonObject,String projectId) throws JSONException {
        if(null != jsonArray) {
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject stepUdfTypeOBJ = jsonArray.getJSONObject(index);
                if (stepUdfTypeOBJ.has("objectId") &&
                        !stepUdfTypeOBJ.isNull("objectId") &&
                        stepUdfTypeOBJ.getString("objectId").equals(jsonObject.getString("udfTypeObjectId"))) {
                    stepUdfTypeOBJ.put("readOnly", jsonObject.getBoolean("readOnly"));
                    stepUdfTypeOBJ.put("projectId",projectId);
                    stepUserDefinedFields.add(new UserDefinedField(stepUdfTypeOBJ));
                    break;
                }
            }
        }
    }
    public String getProjectId() {
        return projectId;
    }
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
    /**
     * Has no fallback for a missing key; the value is cast and returned directly.
     */
    public Boolean getMarkedForDeletion() {
        final SettingType settingType = DefaultProjectSettings.markedForDeletion;
        return (Boolean)settings.get(settingType.getName()).getValue();
    }
    public void setMarkedForDeletion(Boolean markedForDeletion) {
        settings.set(new SettingImpl<>(DefaultProjectSettings.markedForDeletion.getName(),
                markedForDeletion));
    }
    /**
     * A stored HashSet is returned by reference, so changes to it change the setting. Any other
     * stored Collection is copied into a new HashSet. A missing key yields an immutable empty set.
     */
    public Set<String> getAssignmentFields() {
        final SettingType settingType = DefaultProjectSettings.assignmentFields;
        if (settings.get(settingType.getName()) != null) {
            if (settings.get(settingType.getName()).getValue() instanceof HashSet){
                return (HashSet<String>)settings.get(settingType.getName()).getValue();
            } else {
                return new HashSet<String>((Collection)settings.get(settingType.getName()).getValue());
            }
        } else {
            return Collections.emptySet();
        }
    }
    /**
     * A HashSet, including a LinkedHashSet, is stored by reference and keeps its order. Any other
     * Set is copied into a plain HashSet, which loses the iteration order.
     */
    public void setAssignmentFields(Set<String> assignmentFields) {
        HashSet<String> assignmentFieldsHashSet;
        if (assignmentFields instanceof HashSet) {
            assignmentFieldsHashSet = (HashSet<String>)assignmentFields;
        } else {
            assignmentFieldsHashSet = new HashSet<>(assignmentFields);
        }
        settings.set(new SettingImpl<>(DefaultProjectSettings.assignmentFields.getName(),
                assignmentFieldsHashSet));
    }
    /**
     * Same read rules as getAssignmentFields: the live HashSet, a copy of another Collection, or
     * an immutable empty set.
     */
    public Set<String> getOwnerFields() {
        final SettingType settingType = DefaultProjectSettings.ownerFields;
        if (settings.get(settingType.getName()) != null) {
            if (settings.get(settingType.getName()).getValue() instanceof HashSet) {
                return (HashSet<String>) settings.get(settingType.getName()).getValue();
            } else {
                return new HashSet<>((Collection)settings.get(settingType.getName()).getValue());
            }
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Same storage rules as setAssignmentFields.
     */
    public void setOwnerFields(Set<String> resourceFields) {
        HashSet<String> resourceFieldsHashSet;
        if (resourceFields instanceof HashSet) {
            resourceFieldsHashSet = (HashSet<String>)resourceFields;
        } else {
            resourceFieldsHashSet = new HashSet<>(resourceFields);
        }
        settings.set(new SettingImpl<>(DefaultProjectSettings.ownerFields.getName(),
                resourceFieldsHashSet));
    }

    /**
     * Reads the stored value with no null check or fallback, unlike the team-member flags below.
     */
    public Boolean activityPercentCompleteBasedOnActivitySteps() {
        return (Boolean)settings.get(DefaultProjectSettings.isActivityPercentCompleteBasedOnActivitySteps.getName()).getValue();
    }

    public void setActivityPercentCompleteBasedOnActivitySteps(Boolean basedOnSteps) {
        settings.set(new SettingImpl<>(DefaultProjectSettings.isActivityPercentCompleteBasedOnActivitySteps.getName(),
                basedOnSteps));
    }

    public Boolean addDeleteStepAllowed() {
        return (Boolean)settings.get(DefaultProjectSettings.isAddDeleteStepAllowed.getName()).getValue();
    }

    public void setAddDeleteStepAllowed(Boolean addDeleteSteps) {
        settings.set(new SettingImpl<>(DefaultProjectSettings.isAddDeleteStepAllowed.getName(),
                addDeleteSteps));
    }

    public Boolean projectLocked() {
        return (Boolean)settings.get(DefaultProjectSettings.isLocked.getName()).getValue();
    }

    public void setProjectLocked(Boolean isLocked) {
        settings.set(new SettingImpl<>(DefaultProjectSettings.isLocked.getName(),
                isLocked));
    }

    public String getWbsCodeSeparator() {
        return (String)settings.get(DefaultProjectSettings.wbsCodeSeparator.getName()).getValue();
    }

    public void setWbsCodeSeparator(String separator) {
        settings.set(new SettingImpl<>(DefaultProjectSettings.wbsCodeSeparator.getName(),
                separator));
    }

    /**
     * Returns "-1" when no location was supplied in the JSON or set later.
     */
    public String getLocationObjectId() {
        SettingType settingType = DefaultProjectSettings.locationObjectId;
        if (settings.get(settingType.getName()) != null) {
            return (String) settings.get(settingType.getName()).getValue();
        } else {
            return "-1";
        }
    }

    public void setLocationObjectId(String locationObjectId) {
        settings.set(new SettingImpl<>(DefaultProjectSettings.locationObjectId.getName(),
                locationObjectId));
    }

    /**
     * Defaults to FALSE when the key was never set.
     */
    public Boolean getTeammemberDisplayPlannedUnits() {
        SettingType settingType = DefaultProjectSettings.teamMemberDisplayPlannedUnits;
        if (settings.get(settingType.getName()) != null) {
            return (Boolean) settings.get(settingType.getName()).getValue();
        } else {
            return Boolean.FALSE;
        }
    }

    public void setTeamemberDisplayPlannedUnits(Boolean displayPlannedUnits) {
        settings.set(new SettingImpl<>(DefaultProjectSettings.teamMemberDisplayPlannedUnits.getName(), displayPlannedUnits));
    }

    /**
     * Returns the live dictionary, not a copy.
     */
    public SettingDictionary getSettings() {
        return settings;
    }

    public void setSettings(SettingDictionary settings) {
        this.settings = settings;
    }

    /**
     * The stored Boolean is unboxed to the primitive return type. A missing key gives false.
     */
    public boolean isTeamMemberCanStatusOtherResources() {
        SettingType settingType = DefaultProjectSettings.teamMemberCanStatusOtherResources;
        if (settings.get(settingType.getName()) != null) {
            return (Boolean) settings.get(settingType.getName()).getValue();
        } else {
            return false;
        }
    }

    public void setTeamMemberCanStatusOtherResources(boolean canStatusOtherResource) {
        settings.set(new SettingImpl<>(DefaultProjectSettings.teamMemberCanStatusOtherResources.getName(), canStatusOtherResource));
    }

    public Boolean getTeamMemberDisplayTotalFloatFlag() {
        SettingType settingType = DefaultProjectSettings.teamMemberDisplayTotalFloatFlag;
        if (settings.get(settingType.getName()) != null) {
            return (Boolean) settings.get(settingType.getName()).getValue();
        } else {
            return Boolean.FALSE;
        }
    }

    public void setTeamMemberDisplayTotalFloatFlag(Boolean displayTotalFloat) {
        settings.set(new SettingImpl<>(DefaultProjectSettings.teamMemberDisplayTotalFloatFlag.getName(),
                displayTotalFloat));
    }

    /**
     * The result depends on the server version. If the version check fails, the result is TRUE
     * whatever is stored. If it passes, the result is TRUE only when the flag is stored and true;
     * an unset or false flag gives FALSE.
     */
    public Boolean getTeamMemberDisplayDiscussionsFlag() {
        Boolean discussionFlag=Boolean.TRUE;
        if(ServerVersionInfo.isServerVersionAbove23And4()) {
            SettingType settingType = DefaultProjectSettings.teamMemberDisplayDiscussionsFlag;
            if (settings.get(settingType.getName()) != null && ((Boolean) settings.get(settingType.getName()).getValue())) {
                discussionFlag = (Boolean) settings.get(settingType.getName()).getValue();
            } else {
                discussionFlag = Boolean.FALSE;
            }
        }
        return discussionFlag;
    }

    public void setTeamMemberDisplayDiscussionsFlag(Boolean displayDiscussions) {
        settings.set(new SettingImpl<>(DefaultProjectSettings.teamMemberDisplayDiscussionsFlag.getName(),
                displayDiscussions));
    }

    public Boolean getTeamMemberOutOfSequenceFlag() {
        SettingType settingType = DefaultProjectSettings.teamMemberOutOfSequenceFlag;
        if (settings.get(settingType.getName()) != null) {
            return (Boolean) settings.get(settingType.getName()).getValue();
        } else {
            return Boolean.FALSE;
        }
    }

    public void setTeamMemberOutOfSequenceFlag(Boolean displayOutOfSequence) {
        settings.set(new SettingImpl<>(DefaultProjectSettings.teamMemberOutOfSequenceFlag.getName(),
                displayOutOfSequence));
    }

    public Boolean getTeamMemberDisplayBaselineDatesFlag() {
        SettingType settingType = DefaultProjectSettings.teamMemberDisplayBaselineDatesFlag;
        if (settings.get(settingType.getName()) != null) {
            return (Boolean) settings.get(settingType.getName()).getValue();
        } else {
            return Boolean.FALSE;
        }
    }

    public void setTeamMemberDisplayBaselineDatesFlag(Boolean displayBaselineDates) {
        settings.set(new SettingImpl<>(DefaultProjectSettings.teamMemberDisplayBaselineDatesFlag.getName(),
                displayBaselineDates));
    }

    /**
     * Same read rules as getAssignmentFields, applied to the read-only activity field names.
     */
    public Set<String> getReadOnlyActivityFields() {
        final SettingType settingType = DefaultProjectSettings.readOnlyActivityFields;
        if (settings.get(settingType.getName()) != null) {
            if (settings.get(settingType.getName()).getValue() instanceof HashSet) {
                return (HashSet<String>) settings.get(settingType.getName()).getValue();
            } else {
                return new HashSet<>((Collection)settings.get(settingType.getName()).getValue());
            }
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * A HashSet is kept by reference; any other Set is copied into a plain HashSet.
     */
    public void setReadOnlyActivityFields(Set<String> readOnlyActivityFields) {
        HashSet<String> readOnlyActivityFieldHashSet;
        if (readOnlyActivityFields instanceof HashSet) {
            readOnlyActivityFieldHashSet = (HashSet<String>) readOnlyActivityFields;
        } else {
            readOnlyActivityFieldHashSet = new HashSet<>(readOnlyActivityFields);
        }
        settings.set(new SettingImpl<>(DefaultProjectSettings.readOnlyActivityFields.getName(),
                readOnlyActivityFieldHashSet));
    }

    public String get_ID() {
        return _ID;
    }

    public void set_ID(String _ID) {
        this._ID = _ID;
    }

    /**
     * Never returns null; a missing set becomes an immutable empty set, so adding to the result
     * can fail.
     */
    public Set<UserDefinedField> getUserDefinedFields() {
        if (userDefinedFields != null)
            return userDefinedFields;
        else
            return Collections.emptySet();
    }

    public void setUserDefinedFields(Set<UserDefinedField> userDefinedFields) {
        this.userDefinedFields = userDefinedFields;
    }

    /**
     * Never returns null. The set built in the constructor keeps the type order of customFields.
     */
    public Set<Code> getTaskCodeTypes() {
        if (taskCodeTypes != null)
            return taskCodeTypes;
        else
            return Collections.emptySet();

    }

    public void setTaskCodeTypes(Set<Code> taskCodeTypes) {
        this.taskCodeTypes = taskCodeTypes;
    }

    public Set<UserDefinedField> getStepUserDefinedFields() {
        return stepUserDefinedFields;
    }

    public void setStepUserDefinedFields(Set<UserDefinedField> stepUserDefinedFields) {
        this.stepUserDefinedFields = stepUserDefinedFields;
    }

    /**
     * Derives the option from which lists are non-empty: assignment fields only gives RESOURCE,
     * both lists give BOTH, owner fields only gives OWNER, and neither gives null. Example:
     * assignmentFields {"x"} and ownerFields {} give RESOURCE.
     */
    public V832ProjectSetting.AssignmentOption getAssignmentOptions() {
        V832ProjectSetting.AssignmentOption currentAssignmentOptions = null;
        if (getAssignmentFields() != null && !getAssignmentFields().isEmpty()) {
            currentAssignmentOptions = V832ProjectSetting.BaseAssignmentOptions.RESOURCE;
            if (getOwnerFields() != null && !getOwnerFields().isEmpty()) {
                currentAssignmentOptions = V832ProjectSetting.BaseAssignmentOptions.BOTH;
            }
        } else if (getOwnerFields() != null && !getOwnerFields().isEmpty()) {
            currentAssignmentOptions = V832ProjectSetting.BaseAssignmentOptions.OWNER;
        }
        return currentAssignmentOptions;
    }

    /**
     * Throws the given exception unchanged, even if it is checked, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime and the original throwable
        // propagates. The RuntimeException return type is never produced; it only lets callers
        // write "throw rethrow(ex)".
        throw (T) thrown;
    }

    /**
     * Standard Primavera Settings.
     * Use the name of the setting to be added to the settings dictionary
     */
    public enum DefaultProjectSettings implements SettingType {
        /**
         * Each constant's name is both the JSON key the constructor reads and the key in the
         * settings dictionary, so renaming a constant changes both.
         */
        markedForDeletion,
        assignmentFields,
        ownerFields,
        isActivityPercentCompleteBasedOnActivitySteps,
        isAddDeleteStepAllowed,
        isLocked,
        teamMemberDisplayPlannedUnits,
        wbsCodeSeparator,
        locationObjectId,
        teamMemberCanStatusOtherResources,
        teamMemberDisplayTotalFloatFlag,
        teamMemberDisplayBaselineDatesFlag,
        teamMemberDisplayDiscussionsFlag,
        readOnlyActivityFields,
        teamMemberOutOfSequenceFlag;

        @Override
        public String getName() {
            // Returns the exact constant name; for example, isLocked maps to "isLocked".
            return this.name();
        }
    }
}
