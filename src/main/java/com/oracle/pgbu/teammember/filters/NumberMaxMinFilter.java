package com.oracle.pgbu.teammember.filters;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.utils.CommonUtilities;

/**
 * Class to filter the input text to be in range of allowed 'float/double' values, by default
 * between -Float.MAX_VALUE and Float.MAX_VALUE. Values out of bound will be discarded.
 * Can be used on EditText views using setFilters().
 */
public class NumberMaxMinFilter implements InputFilter {
    private float min;
    private float max;


    /**
     * Initializes the filter with the defaults of -Float.MAX_VALUE and Float.MAX_VALUE
     */
    public NumberMaxMinFilter() {
        min = -Float.MAX_VALUE;
        max = Float.MAX_VALUE;
    }

    /**
     * Initializes the filter with custom minimum and maximum values
     * @param minimum  the allowed minimum value
     * @param maximum the allowed maximum value
     */
    public NumberMaxMinFilter(float minimum, float maximum) {
        min = minimum;
        max = maximum;
    }

    /**
     * Inclusive bounds in either order, as in IntegerMaxMinFilter. The float bounds are widened to
     * double, so the parsed value is not rounded to float first.
     */
    private boolean isInRange(double incomingValue) {
        return max > min ? incomingValue >= min && incomingValue <= max : incomingValue >= max && incomingValue <= min;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        try {
            // Same merge as in IntegerMaxMinFilter: the field text after replacing dest[dstart,
            // dend) with source[start, end).
            char[] incomingChars = new char[dest.length() + source.length() + dstart - dend];
            //1. The good old substring, with the incoming string replacing the selected portion if any
            TextUtils.getChars(dest, 0, dstart, incomingChars, 0);
            TextUtils.getChars(source, start, end, incomingChars, dstart);
            TextUtils.getChars(dest, dend, dest.length(), incomingChars, end+dstart-start);
            String incomingString = String.valueOf(incomingChars);
            if (TeamMemberApplication.getAppContext().getText(R.string.empty_string).equals(incomingString)) {
                return incomingString;
            }

            // A lone sign passes so a signed number can be started.
            if (incomingString.equals("-") || incomingString.equals("+"))
                return null;

            // A comma decimal makes this throw, so the edit is rejected.
            double incomingValue = Double.parseDouble(incomingString);
            if (isInRange(incomingValue))
                return null;

            // Only a single deleted dot reaches this branch. With max 10, deleting the dot from
            // "1.5" would give 15; returning "." puts the dot back instead.
            if (CommonUtilities.isEmpty(source.toString()) && dend - dstart == 1 && dest.charAt(dstart) == '.') {
                //Showing an initial dot on hitting delete or clear before the dot.
                return ".";
            }
        } catch (NumberFormatException nfe) { }

        // Out-of-range and unparsable results are both rejected this way.
        return "";
    }
}
