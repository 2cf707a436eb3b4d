package com.oracle.pgbu.teammember.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the hours typed into a field within a range: an edit is refused when the text it would
 * leave is not a number in [min, max]. An empty field is allowed. Text in the hours:minutes form
 * is read as hours, so "7:30" counts as 7.5.
 */
public class InputFilterMinMax implements InputFilter {

    private final double min;
    private final double max;

    public InputFilterMinMax(String min, String max) {
        this.min = Double.parseDouble(min);
        this.max = Double.parseDouble(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        try {
            double value = result.contains(":") ? TimeConversionUtils.hoursToDecimal(result) : Double.parseDouble(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException nfe) {
            // not a number: the edit is refused
        }
        return "";
    }
}
