/*
 * Converts hours between decimal numbers and "HH:MM" text. decimalToHours prints exact minutes and
 * decimalToQuarter snaps minutes to quarter hours. decimalToTextHrs reads text whose two decimal
 * places count as minutes and passes it to one of those formatters. hoursToDecimal parses "H:MM"
 * back with the system locale's number format.
 */
package com.oracle.pgbu.teammember.utils;

import android.content.res.Resources;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeConversionUtils {

    /**
     * Locale-aware parser used by hoursToDecimal, so hour text in the device's number style is
     * accepted.
     */
    private static NumberFormat nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);
    /**
     * NEG_FMT is one wider so the minus sign does not take a digit's place: -5 prints as "-05".
     */
    public static final String POS_FMT = "%02d", NEG_FMT = "%03d";
    public static final int MINUTES = 60;
    /**
     * Time Conversion to Display HH:MM
     */
    public static String decimalToHours(double hrsDecimal, String hoursAbbr, String minutesAbbr) {
        // The cast truncates toward zero and the fraction's absolute value gives minutes, so 1.75
        // gives "01:45" and -1.5 gives "-01:30". A fraction that rounds to 60 minutes carries into
        // the hour away from zero, so 1.999 gives "02:00".
        int hrs = (int) hrsDecimal;
        double hrsDbleMins = Math.abs((hrsDecimal - hrs)) * MINUTES;
        long minutes = Math.round(hrsDbleMins);
        if (minutes == MINUTES) {
            minutes = 0;
            hrs += (hrsDecimal < 0 ? -1 : 1);
        }
        String HH_MM = String.format(
                (hrs >= 0 ? POS_FMT : NEG_FMT) + hoursAbbr + ":%02d" + minutesAbbr,
                hrs, minutes);
        // Between -1 and 0 the hour is 0 and prints unsigned, so the sign is added here: -0.5
        // gives "-00:30".
        if (hrsDecimal < 0) {
            HH_MM = (hrs == 0 ? "-" + HH_MM : HH_MM);
        }
        return HH_MM;
    }


    /**
     * Time Conversion to Display HH:MM, minutes rounded to quarter hours
     */
    public static String decimalToQuarter(double hrsDecimal, String hoursAbbr, String minutesAbbr) {

        int hrs_Integer = (int) hrsDecimal;
        double hrsDbleMins = Math.abs((hrsDecimal - hrs_Integer)) * MINUTES;
        double hrsDbleMinudte = hrsDbleMins * 100;
        // Multiplying and dividing by 100 cancel, so this rounds to whole minutes.
        double minutes = Math.round(hrsDbleMinudte / 100);
        String HH_MM = null;
        String hoursFormat = (hrs_Integer >= 0 ? POS_FMT : NEG_FMT);

        // Minutes 0-7, 8-22, 23-37 and 38-52 map to :00, :15, :30 and :45, so 2.2 hours (12
        // minutes) gives "02:15". Minutes 53-59 roll to the next hour away from zero.
        if (minutes >= 0 && minutes < 8) {
            HH_MM = String.format(hoursFormat + hoursAbbr + ":%02d" + minutesAbbr, hrs_Integer, 0);
        } else if (minutes >= 8 && minutes < 23) {
            HH_MM = String.format(hoursFormat + hoursAbbr + ":%02d" + minutesAbbr, hrs_Integer, 15);
        } else if (minutes >= 23 && minutes < 38) {
            HH_MM = String.format(hoursFormat + hoursAbbr + ":%02d" + minutesAbbr, hrs_Integer, 30);
        } else if (minutes >= 38 && minutes < 53) {
            HH_MM = String.format(hoursFormat + hoursAbbr + ":%02d" + minutesAbbr, hrs_Integer, 45);
        } else if (minutes >= 53 && minutes < 60) {
            if(hrs_Integer>=0)
            {
                HH_MM = String.format(hoursFormat + hoursAbbr + ":%02d" + minutesAbbr, hrs_Integer+1, 0);
            } else {
                HH_MM = String.format(hoursFormat + hoursAbbr + ":%02d" + minutesAbbr, hrs_Integer-1, 0);
            }
        } else {
            HH_MM = String.format(hoursFormat + hoursAbbr + ":%02d" + minutesAbbr, hrs_Integer, 0);
        }

        // Same sign fix as decimalToHours; -0.9 rolls to hour 1 and becomes "-01:00".
        if (hrsDecimal < 0) {
            HH_MM = (hrs_Integer == 0 ? "-" + HH_MM : HH_MM);
        }
        return HH_MM;
    }

    /**
     * Text containing ':' or not matching the signed decimal pattern is returned unchanged.
     * Otherwise the value is rounded up to two places and those digits are read as minutes: "1.30"
     * becomes 1 + 30/60 = 1.5 and prints as "01:30". Digits of 60 or more add at most one hour, so
     * "1.75" gives "02:00". "QT_Minutes", in any letter case, selects exact minutes; any other
     * format rounds to quarters.
     */
    public static String decimalToTextHrs(String hrs_initial_text,String Duration_format) {
        String textHrs, hrs = null;
        String pattern = "^[-]?([0-9]+\\.?[0-9]*|\\.[0-9]+)$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(hrs_initial_text);

        if (!(hrs_initial_text.contains(":") || !(m.matches()))) {

            BigDecimal hrsDecimalBigDecimal = new BigDecimal(hrs_initial_text).setScale(2, RoundingMode.CEILING);////round upper limit
            textHrs = String.valueOf(hrsDecimalBigDecimal);
            String[] Hrs_decimals = textHrs.split("\\.");

            double integer_hrs = Double.valueOf(Hrs_decimals[0]);
            double mins_to_double_hrs = Double.valueOf(Hrs_decimals[1]);
            double mins_double_converted = mins_to_double_hrs/MINUTES;//Convert to Double Minutes
            if(mins_double_converted >= 1){
                mins_double_converted = 1;
            }
            // The sign comes from the whole value because the integer part of "-0.30" is zero and
            // cannot carry it.
            if (hrsDecimalBigDecimal.doubleValue() > 0) {
                hrs = String.valueOf(integer_hrs + mins_double_converted); // if the hours seem positive
            } else {
                hrs = String.valueOf(integer_hrs - mins_double_converted);// if hours seem to be negative
            }
            if("QT_Minutes".equalsIgnoreCase(Duration_format)){
                return decimalToHours(Double.valueOf(hrs),"","");
            } else {
                return decimalToQuarter(Double.valueOf(hrs),"","");
            }
        } else {

            return hrs_initial_text;
        }

    }
    /**
     * Time Conversion to Display Decimal
     */
    public static double hoursToDecimal(String time) {
        // Missing minutes count as 0, so "3" gives 3.0, and a part that fails to parse is logged
        // and stays 0. Negative minutes are subtracted, so "-1:30" gives -1.5; checking the
        // leading '-' in the text also covers "-0:30", whose hours parse to zero.
        String[] timeSplit = time.split(":");
        double hours = 0, minutes = 0;
        try {
            hours = Double.parseDouble(String.valueOf(nf.parse(timeSplit[0])));
            if(timeSplit.length == 2) {
                minutes = Double.parseDouble(String.valueOf(nf.parse(timeSplit[1])));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(hours <= 0 && time.startsWith("-")){
            return  hours - minutes/MINUTES;
        }
        return hours + minutes / MINUTES;
    }
}
