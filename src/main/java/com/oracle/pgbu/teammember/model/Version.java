package com.oracle.pgbu.teammember.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Utility model class for managing the version numbers.
 */
public class Version implements Comparable<Version>, Serializable {
    /**
     * Cache of shared instances keyed by the joined, zero-padded digits; created lazily on the
     * first getInstance call.
     */
    private static Map<String, Version> versionStore;
    private static final int SUPPORTED_VERSION_SUBSECTIONS = 5;
    private static final long serialVersionUID = -4921038009943795765L;
    /**
     * Always holds exactly five numbers, one per dot-separated section, with missing trailing
     * sections set to 0.
     */
    private int[] versionDigits = new int[SUPPORTED_VERSION_SUBSECTIONS];

    /**
     * Private constructor to perform the object creation and initialization.
     */
    private Version(String[] versionSpecifier) {
        // Reads exactly five entries, so the array must already be padded by
        // splitAndPadVersionString.
        for (int index = 0; index < SUPPORTED_VERSION_SUBSECTIONS; index++) {
            this.versionDigits[index] = Integer.parseInt(versionSpecifier[index]);
        }
    }

    /**
     * Returns the existing version object associated with the given padded version String.
     *
     * @param versionStringToPad the padded Version String to search.
     *
     * @return the Version object if any; null, otherwise
     */
    private static Version getExistingVersion(String versionStringToPad) {
        return versionStore.get(versionStringToPad);
    }

    /**
     * This is the exposed static factory method for creating a new Version object that represents the given String value.
     * This given String value is validated against supported version specification and if it does not match, an
     * exception is thrown immediately. Also, if there is an existing object in the cache for this Version, then that
     * object is returned without creating a new object.
     *
     * @param versionToFindOrCreate the version string corresponding to the Version object to be found from the cache or
     *                              to be created and returned.
     *
     * @return the Java object representing the given String version value.
     */
    public static synchronized Version getInstance(String versionToFindOrCreate) {
        Version versionObject = null;

        // Validation runs before the store is touched, so invalid input throws without creating
        // the cache or an entry.
        validate(versionToFindOrCreate);

        // Safe to check without further locking because getInstance is synchronized; the check,
        // the lookup and the put happen as one step.
        if (versionStoreNotInitialized()) {
            initializeVersionStore();
        }

        // For example, "1.2" becomes {"1","2","0","0","0"} and the cache key "1.2.0.0.0", so "1.2" and
        // "1.2.0" return the same object.
        String[] paddedVersionSpecifier = splitAndPadVersionString(versionToFindOrCreate);
        String paddedVersionToFindOrCreate = getPaddedString(paddedVersionSpecifier);

        if (versionAlreadyAvailable(paddedVersionToFindOrCreate)) {
            versionObject = getExistingVersion(paddedVersionToFindOrCreate);
        }
        else {
            versionObject = new Version(paddedVersionSpecifier);
            storeVersion(paddedVersionToFindOrCreate, versionObject);
        }

        return versionObject;
    }

    /**
     * Provides the conjoined String for the given String array holding the version specifier(s).
     *
     * @param unpaddedVersionSpecifierStringArray the String array containing version specifiers.
     *
     * @return the conjoined String for the given String array holding the version specifier(s).
     */
    static String getPaddedString(String[] unpaddedVersionSpecifierStringArray) {
        StringBuilder paddedVersionBuilder = new StringBuilder();

        for (String versionSpec : unpaddedVersionSpecifierStringArray) {
            if (paddedVersionBuilder.length() > 0) {
                paddedVersionBuilder.append('.');
            }
            paddedVersionBuilder.append(versionSpec);
        }

        return paddedVersionBuilder.toString();
    }

    /**
     * Initializes the static instance of version store map.
     *
     */
    private static void initializeVersionStore() {
        versionStore = new ConcurrentHashMap<String, Version>();
    }

    /**
     * Returns a String array holding the given version specifier string and guaranteed to have 5 elements. Incomplete
     * array representing the given input specifier is padded with the '<code>0</code>'.
     *
     * @param somePaddedVersionString the version specifier for which an array is needed.
     *
     * @return the array containing different sub sections of the version.
     */
    static String[] splitAndPadVersionString(String somePaddedVersionString) {
        // The dot is escaped because split takes a regular expression.
        String[] tokens = somePaddedVersionString.split("\\.");
        // Input with five or more sections is returned unchanged; only shorter input is padded.
        if (tokens.length < SUPPORTED_VERSION_SUBSECTIONS) {
            String[] extendedVersionSpec = Arrays.copyOf(tokens, SUPPORTED_VERSION_SUBSECTIONS);
            // Fills only the slots copyOf left null, from tokens.length to the end.
            Arrays.fill(extendedVersionSpec, tokens.length, extendedVersionSpec.length, "0");
            tokens = extendedVersionSpec;
        }
        return tokens;
    }

    /**
     * Stores the given version object with the specified index into the version store.
     *
     * @param key         the key for storing the given object into the version store.
     * @param versionToSt the Version object to be stored in the version store for future use.
     *
     * @return the previously associated Version object if any; null, otherwise.
     */
    private static Version storeVersion(String key, Version versionToSt) {
        // Returns whatever was stored under the key before; getInstance ignores it because it
        // checks availability first.
        return versionStore.put(key, versionToSt);
    }

    /**
     * Performs the validation of the incoming String representing the version specification. <p>If the given String is
     * null or empty, then this method throws a IllegalArgumentException<br> If the given value does not match the
     * supported version format, then this method throws a IllegalArgumentException.</p>
     *
     * @param versionStringToValidate the version String to be validated.
     */
    private static void validate(String versionStringToValidate) {
        if (versionStringToValidate == null || versionStringToValidate.isEmpty()) {
            throw new IllegalArgumentException("Null/Empty Version String passed for creating Version.");
        }
        else if (!versionStringToValidate.matches("([0-9]{1,2}+){1}+(.([0-9]{1,2}+)){0,4}+")) {
            throw new IllegalArgumentException("Version String does not match the supported Version format.");
        }
    }

    /**
     * Checks if the given padded version string has any associated Version object already available in the cache.
     *
     * @param versionToCheck the padded version String to check
     *
     * @return true, if the cache has a Version object for the given String version; false, otherwise.
     */
    private static boolean versionAlreadyAvailable(String versionToCheck) {
        return versionStore.containsKey(versionToCheck);
    }

    /**
     * Checks if Version Store is initialized or not.
     *
     * @return true, if the version store is not initialized; false, otherwise.
     */
    private static boolean versionStoreNotInitialized() {
        return versionStore == null ? true : false;
    }

    /**
     * This function is overridden to prevent the cloning of the Version objects.
     *
     * @throws CloneNotSupportedException guaranteed to be thrown to prevent cloning.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Refused so that getInstance stays the only way to get a Version and each cached version
        // keeps a single instance.
        throw new CloneNotSupportedException("Only one copy of a given Version no. is supported.");
    }

    @Override
    public boolean equals(Object secondObject) {
        boolean userIsEqual = false;
        // A null or non-Version argument is never equal.
        if (secondObject == null || !(secondObject instanceof Version)) {
            userIsEqual = false;
        }
        else if (this == secondObject) {
            return true;
        }
        else {
            // Equal only when all five sections match.
            for (int index = 0; index < this.versionDigits.length; index++) {
                if (this.getVersionDigit(index) != ((Version) secondObject).getVersionDigit(index)) {
                    userIsEqual = false;
                    break;
                }
                else {
                    userIsEqual = true;
                }
            }
        }
        return userIsEqual;
    }

    /**
     * Gets the version fixed point digit at the specified index.
     *
     * @param index the fixed point digit index that is guaranteed to be in a specified range.
     *
     * @return the fixed point digit corresponding to the specified index.
     */
    protected int getVersionDigit(int index) {
        return versionDigits[index];
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because toString is built from all five sections.
        return toString().hashCode();
    }

    /**
     * Provides the integer representation of the current version: the digits of its first two
     * sections joined, e.g. "8.4" gives 84 and "17.1" gives 171.
     *
     * @return the integer representation of the current version.
     */
    public Integer toInteger() {
        return new Integer(this.versionDigits[0] + "" + this.versionDigits[1]);
    }

    @Override
    public String toString() {
        // Always prints all five sections, for example "1.2" prints as "1.2.0.0.0".
        StringBuilder unpaddedVersionBuilder = new StringBuilder();
        int index = 0;
        for (; index < this.versionDigits.length - 1; index++) {
            unpaddedVersionBuilder.append(Integer.toString(this.getVersionDigit(index)));
            unpaddedVersionBuilder.append(".");
        }
        unpaddedVersionBuilder.append(Integer.toString(this.getVersionDigit(index)));
        return unpaddedVersionBuilder.toString();
    }

    @Override
    public int compareTo(Version referenceVersion) {
        int comparisonFlag = 0;
        // Compares section by section from the left, numerically, so 1.2 sorts before 1.10 because
        // 2 < 10; the first differing section decides.
        for (int index = 0; index < this.versionDigits.length; index++) {
            if (this.getVersionDigit(index) < referenceVersion.getVersionDigit(index)) {
                comparisonFlag = -1;
                break;
            }
            else if (this.getVersionDigit(index) > referenceVersion.getVersionDigit(index)) {
                comparisonFlag = 1;
                break;
            }
        }
        return comparisonFlag;
    }
}
