/*
 * Represents an app version of up to five dot-separated numbers and lets versions be compared,
 * checked for equality and hashed. The constructor checks the string against a pattern, pads
 * missing parts with "0" and stores exactly five integers, so "3.2" and "3.2.0.0.0" are equal. The
 * methods equals, compareTo and toString all walk those five integers in order from left to right.
 */
package com.oracle.pgbu.teammember.model;

import java.io.Serializable;
import java.util.Arrays;

public class ClientAppVersion implements Comparable<ClientAppVersion>, Serializable {

    /**
     * Every version holds exactly this many parts, and the check pattern allows one to five parts.
     */
    private static final int SUPPORTED_VERSION_SUBSECTIONS = 5;

    private int[] versionDigits;

    public ClientAppVersion(String versionString) {

        // The check runs before the split, so null, empty or malformed strings fail with
        // IllegalArgumentException and never reach parseInt.
        validate(versionString);

        String[] decomposedString = splitAndPadClientAppVersionString(versionString);

        versionDigits = new int[SUPPORTED_VERSION_SUBSECTIONS];

        for (int i = 0; i < SUPPORTED_VERSION_SUBSECTIONS; i++) {

            // Each part has one or two digits, so every stored value is between 0 and 99.
            versionDigits[i] = Integer.parseInt(decomposedString[i]);
        }
    }

    /**
     *
     * @param clientAppVersionDigit
     *            The digit of the version number as specified by its position (0-based) in
     *            the version number
     * @return The ClientAppVersionDigit.
     */
    private int getClientAppVersionDigit(int clientAppVersionDigit) {

        return versionDigits[clientAppVersionDigit];
    }

    static String[] splitAndPadClientAppVersionString(String clientAppVersion) {
        // For example, "3.2" splits into ["3","2"] and is padded to ["3","2","0","0","0"]; input
        // with five parts is returned unchanged.
        String[] clientAppVersionPart = clientAppVersion.split("\\.");

        if (clientAppVersionPart.length < SUPPORTED_VERSION_SUBSECTIONS) {

            String[] paddedVersionString = Arrays.copyOf(clientAppVersionPart, SUPPORTED_VERSION_SUBSECTIONS);

            Arrays.fill(paddedVersionString, clientAppVersionPart.length, paddedVersionString.length, "0");

            clientAppVersionPart = paddedVersionString;
        }
        return clientAppVersionPart;
    }

    private static void validate(String clientAppVersion) {
        if (clientAppVersion == null || clientAppVersion.isEmpty()) {
            throw new IllegalArgumentException(
                    "Null/Empty ClientAppVersion String passed for creating ClientAppVersion.");
        }

        // The string must be one to five groups of one or two digits separated by dots. For
        // example, "10.4.1" passes, while "100.1", "1..2" and "1.2.3.4.5.6" are rejected.
        if (!clientAppVersion.matches("([0-9]{1,2}+){1}+(\\.([0-9]{1,2}+)){0,"
                + (SUPPORTED_VERSION_SUBSECTIONS - 1) + "}+")) {

            throw new IllegalArgumentException("ClientAppVersion String does not match the supported ClientAppVersion format.");
        }
    }

    @Override
    public boolean equals(Object clientAppVersion) {

        // The instanceof check comes before the cast below, which makes that cast safe.
        if (clientAppVersion == null || !(clientAppVersion instanceof ClientAppVersion)) {
            return false;
        }

        if (this == clientAppVersion) {
            return true;
        }

        for (int i = 0; i < versionDigits.length; i++) {

            if (getClientAppVersionDigit(i) != ((ClientAppVersion) clientAppVersion).getClientAppVersionDigit(i)) {

                return false;
            }
        }

        return true;
    }

    /**
     * Hashcode is generated from the string form of the version.
     */
    @Override
    public int hashCode() {

        // Equal versions have equal digits and therefore equal strings, so this hash agrees with
        // equals.
        return toString().hashCode();
    }

    @Override
    public String toString() {

        StringBuilder clientAppVersionStringBuilder = new StringBuilder();

        int i;

        // Joins the first four parts with dots and appends the last one after the loop, so "3.2"
        // is printed as "3.2.0.0.0".
        for (i = 0; i < versionDigits.length - 1; i++) {
            clientAppVersionStringBuilder.append(getClientAppVersionDigit(i));
            clientAppVersionStringBuilder.append(".");
        }

        clientAppVersionStringBuilder.append(getClientAppVersionDigit(i));

        return clientAppVersionStringBuilder.toString();
    }

    /**
     *
     * @return Returns a negative, 0 or a positive number depending on if the version is -1,0,1 of input
     *         version number. To put it simply { if (Ver1 > Ver2) Ver1.CompareTo(Ver2) > 0; if (Ver1 < Ver2)
     *         Ver1.CompareTo(Ver2) < 0; if (Ver1 == Ver2, Ver1.CompareTo(Ver2) = 0; }
     */
    @Override
    public int compareTo(ClientAppVersion clientAppVersion) {

        // The first differing part decides the result, comparing numbers rather than text. For
        // example, 3.2 against 3.10 compares 2 with 10 and returns -1.
        for (int i = 0; i < versionDigits.length; i++) {

          if (getClientAppVersionDigit(i) < clientAppVersion.getClientAppVersionDigit(i)) {
              return -1;

          } else if (getClientAppVersionDigit(i) > clientAppVersion.getClientAppVersionDigit(i)) {
              return 1;
          }

          }

        return 0;
    }

}
