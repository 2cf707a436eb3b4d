package com.oracle.pgbu.teammember.utils;

/**
 * Enum responsible for determining which type of indicator to show
 */

public enum IndicatorEnum {
    /**
     * The index values 0 to 4 follow declaration order, so they equal ordinal().
     */
    NONE(0),
    BLUE(1),
    GREEN(2),
    YELLOW(3),
    RED(4);

    private int index;

    IndicatorEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
