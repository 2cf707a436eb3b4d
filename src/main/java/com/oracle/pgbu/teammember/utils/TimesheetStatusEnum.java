/*
 * Lists timesheet status codes, each carrying a text from getValueName that equals the constant's
 * name, except NULL.
 */
package com.oracle.pgbu.teammember.utils;

/**
 * Helper class for handling the status codes for the Timesheet
 */
public enum TimesheetStatusEnum{
    
    /**
     * NULL holds the lowercase text "null", not a null reference.
     */
    NULL("null"),
    SUBMITTED("SUBMITTED"),
    APPROVED("APPROVED"),
    RESOURCE_MANAGER_APPROVED("RESOURCE_MANAGER_APPROVED"),
    PROJECT_MANAGER_APPROVED("PROJECT_MANAGER_APPROVED"),
    ACTIVE("ACTIVE"),
    REJECTED("REJECTED"),
    NOT_STARTED("NOT_STARTED"),
    RE_SUBMITTED("RE_SUBMITTED"),
    RE_ACTIVE("RE_ACTIVE"),
    REVIEW_RESOURCE_MANAGER("REVIEW_RESOURCE_MANAGER"),
    RE_SUBMIT_RESOURCE_MANAGER("RE_SUBMIT_RESOURCE_MANAGER");
    
    private String valueName;
    
    private TimesheetStatusEnum(String valueName) {
        this.valueName = valueName;
    }
    
    public String getValueName() {
        return this.valueName;
    }
}
