package com.oracle.pgbu.teammember.filters;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;

/**
 * Class to filter the input text to be in range of allowed 'int' values, by default
 * between Integer.MIN_VALUE and Integer.MAX_VALUE. Values out of bound will be discarded.
 * Can be used on EditText views using setFilters().
 */
public class IntegerMaxMinFilter implements InputFilter {
    private int min;
    private int max;

    /**
     * Initializes the filter with the defaults of Integer.MIN_VALUE and Integer.MAX_VALUE
     */
    public IntegerMaxMinFilter() {
        min = Integer.MIN_VALUE;
        max = Integer.MAX_VALUE;
    }

    /**
     * Initializes the filter with custom minimum and maximum values
     * @param minimum the allowed minimum value
     * @param maximum the allowed maximum value
     */
    public IntegerMaxMinFilter(int minimum, int maximum) {
        min = minimum;
        max = maximum;
    }

    /**
     * Bounds are inclusive and may be given in either order; when min equals max only that one
     * value passes. The argument is a long so a parsed value past int range is compared, not
     * wrapped.
     */
    private boolean isInRange(long input) {
        return max > min ? input >= min && input <= max : input >= max && input <= min;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        try {
            // Builds the text as it would look after the edit: dest with [dstart, dend) replaced
            // by source[start, end). With dest "12", caret at 1 and "5" typed, this gives "152".
            char[] incomingChars = new char[dest.length() + source.length() + dstart - dend];
            //1. The good old substring, with the incoming string replacing the selected portion if any
            TextUtils.getChars(dest, 0, dstart, incomingChars, 0);
            TextUtils.getChars(source, start, end, incomingChars, dstart);
            TextUtils.getChars(dest, dend, dest.length(), incomingChars, dstart+end-start);
            String incomingString = String.valueOf(incomingChars);
            if (TeamMemberApplication.getAppContext().getText(R.string.empty_string).equals(incomingString)) {
                return incomingString;
            }
            // A lone sign is accepted so a number can be typed starting from its sign.
            // Long.parseLong throws on decimals, spaces or too many digits, and the catch falls
            // through to rejection.
            if (incomingString.equals("-") || incomingString.equals("+") || isInRange(Long.parseLong(incomingString)))
                return null;

        } catch (NumberFormatException nfe) { }

        // Returning "" drops the typed characters and leaves the field as it was; returning null
        // keeps them.
        return "";
    }
}
