package com.oracle.pgbu.teammember.model.v840;

import com.oracle.pgbu.teammember.model.SettingDictionary;
import com.oracle.pgbu.teammember.model.SettingImpl;
import com.oracle.pgbu.teammember.model.SettingType;
import com.oracle.pgbu.teammember.model.v832.V832ProjectSetting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class has project settings for version 8.40 of Primavera server.
 *
 * The fields contained within project setting are extended from project
 * settings used for version 8.3 version of Primavera server.
 */
public class V840ProjectSetting extends V832ProjectSetting {

    /**
     * unique identifier for serialization
     */
    private static final long serialVersionUID = -2791141703455743442L;

    public V840ProjectSetting() {
        super();
    }

    /**
     * Returns whether adding new actual units is allowed.
     *
     * @return the teamMemberAddNewActualUnits setting value, false if not set
     */
    public Boolean addNewActualUnitsAllowed() {
        // A missing key and a null value both read as false, so this never returns null.
        if (!this.settings.exists(
                V840SupportedProjectSetting.teamMemberAddNewActualUnits.name())
                || this.settings.get(V840SupportedProjectSetting.teamMemberAddNewActualUnits.name()).getValue() == null) {
            return false;
        }

        // The stored value must be a Boolean, or the cast throws ClassCastException.
        return (Boolean) this.settings.get(V840SupportedProjectSetting.teamMemberAddNewActualUnits.name()).getValue();
    }

    /**
     * Sets whether adding new actual units is allowed
     *
     * @param allowed boolean value to set to the property
     */
    public void setAddNewActualUnitsAllowed(Boolean allowed) {
        // A null argument later reads back as false from addNewActualUnitsAllowed.
        this.settings.set(new SettingImpl<Boolean>(
                V840SupportedProjectSetting.teamMemberAddNewActualUnits.name(),
                allowed));
    }

    /**
     * Creates an instance of this class from the supplied JSON object
     *
     * @param jsonObject JSON object used for creating ProjectProperty instance
     * @throws JSONException if JSON data cannot be made to match type data
     */
    public V840ProjectSetting(JSONObject jsonObject) throws JSONException {
        // Parent settings are parsed first. The 8.40 key is optional, and when it is absent the
        // getter reports false.
        super(jsonObject);

        if (jsonObject.has(V840SupportedProjectSetting.teamMemberAddNewActualUnits.getName())) {
            // getBoolean throws JSONException unless the value is a boolean or the string "true"
            // or "false".
            this.setAddNewActualUnitsAllowed(jsonObject.getBoolean(V840SupportedProjectSetting.teamMemberAddNewActualUnits.getName()));
        }
    }

    /**
     * Enum defining the list of all the supported project settings in the R8.40
     * version of the Primavera server
     */
    @SuppressWarnings("unused")
    public static enum V840SupportedProjectSetting implements SettingType {
        markedForDeletion,
        assignmentFields,
        ownerFields,
        isActivityPercentCompleteBasedOnActivitySteps,
        isAddDeleteStepAllowed,
        isLocked,
        wbsCodeSeparator,
        TMAssignmentOption,
        teamMemberAddNewActualUnits;

        /**
         * Setting keys are the constant names, so renaming a constant changes the JSON key that is
         * read and stored.
         */
        @Override
        public String getName() {
            return name();
        }
    }
}
