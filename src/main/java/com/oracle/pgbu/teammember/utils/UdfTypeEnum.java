/*
 * Names each UDF value type with the key getValueName returns for it, such as "doubleValue" for
 * DOUBLE.
 */
package com.oracle.pgbu.teammember.utils;

public enum UdfTypeEnum {

    FINISH_DATE("finishDateValue"),
    START_DATE("startDateValue"),
    DOUBLE("doubleValue"),
    INTEGER("integerValue"),
    INDICATOR("indicatorValue"),
    TEXT("textValue");

    private String valueName;

    private UdfTypeEnum(String valueName) {
        this.valueName = valueName;
    }

    public String getValueName() {
        return valueName;
    }
}
