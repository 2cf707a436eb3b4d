/*
 * Android InputFilter that limits an EditText to a number with at most a set count of digits after
 * the decimal separator. It builds the text the edit would produce and tests it against a pattern
 * compiled once in the constructor. It returns null, which accepts the edit unchanged, on a match;
 * otherwise it returns an empty string so the typed characters are dropped.
 */
package com.oracle.pgbu.teammember.filters;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;

import java.util.regex.Pattern;

public class NumberDigitsAfterDecimalFilter implements InputFilter {

    Pattern mPattern;

    public NumberDigitsAfterDecimalFilter(int digitsAfterDecimal) {
        // digitsAfterDecimal becomes the upper bound of {0,N}. The pattern allows an optional
        // sign, digits, and an optional dot or comma followed by up to N digits, and it also
        // matches empty text. With N=2, "-12,5" and "3." pass but "3.141" fails.
        mPattern = Pattern.compile("(\\+|\\-)?[0-9]*+(((\\.|\\,)[0-9]{0," + digitsAfterDecimal + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        // Splices the edit into a copy of the current text: the part before dstart, then
        // source[start,end), then the part after dend. For example, "12.5" with "3" typed at the
        // end gives "12.53", and replacing the selected "2.5" with "7" gives "17".
        char[] incomingChars = new char[dest.length() + source.length() + dstart - dend];
        //1. The good old substring, with the incoming string replacing the selected portion if any
        TextUtils.getChars(dest, 0, dstart, incomingChars, 0);
        TextUtils.getChars(source, start, end, incomingChars, dstart);
        TextUtils.getChars(dest, dend, dest.length(), incomingChars, dstart+end-start);
        String incomingString = String.valueOf(incomingChars);
        // Text equal to the app's empty_string resource is returned as the replacement without
        // being tested against the pattern.
        if (TeamMemberApplication.getAppContext().getText(R.string.empty_string).equals(incomingString)) {
            return incomingString;
        }
        if (mPattern.matcher(incomingString).matches()) {
            //normal number, so don't suppress input
            return null;
        }
        return "";
    }
}
