package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;

import com.oracle.pgbu.teammember.model.EncryptedSetting;
import com.oracle.pgbu.teammember.model.Setting;
import com.oracle.pgbu.teammember.model.SettingImpl;
import com.oracle.pgbu.teammember.model.SettingType;

import java.util.ArrayList;

/**
 * This is a helper class for reading settings from the database. It helps
 * convert cursor data to the various kind of settings as well as determines if
 * the row with the given cursor is the setting we are looking for.
 */
public class SettingDaoUtil {
    
    private static String[] strings;
    
    /**
     * Convert the data from the given {@link Cursor} into a {@link Setting} value of {@link Boolean}.
     * The value in the given column is parsed with {@link Boolean#valueOf(String)}, so it is
     * {@code true} only if the stored string is "true" (ignoring case) and {@code false} otherwise.
     * 
     * @param type the {@link SettingType}
     * @param cursor the {@link Cursor} for the setting independent of the type type
     * @param column the {@link Column} for the setting
     * 
     * @return {@link Setting} value of {@link Boolean} based on the given {@link SettingType}
     */
    public static Setting<Boolean> getBooleanSetting(SettingType type, Cursor cursor, Column column) {
        return new SettingImpl<Boolean>(type.getName(), 
                        Boolean.valueOf(cursor.getString(column.index())));
    }
    
    /**
     * Convert the data from the given {@link Cursor} into a {@link Setting} value of {@link String}.
     * The value in the given column is an encrypted value. Thus
     * {@link EncryptedSetting#createFromEncryptedValue(String, String)} is used to store
     * this encrypted value.
     * 
     * @param type the {@link SettingType}
     * @param cursor the {@link Cursor} for the setting independent of the type type
     * @param column the {@link Column} for the setting
     * 
     * @return {@link Setting} value of {@link String} based on the given {@link SettingType}
     */
    public static Setting<String> getEncryptedStringSetting(SettingType type, Cursor cursor, Column column) {
        return EncryptedSetting.createFromEncryptedValue(type.getName(), cursor.getString(column.index()));
    }
    
    /**
     * Convert the data from the given {@link Cursor} into a {@link Setting} value of {@link Integer}.
     * The value in the given column is parsed as an {@link Integer}.
     * 
     * @param type the {@link SettingType}
     * @param cursor the {@link Cursor} for the setting independent of the type type
     * @param column the {@link Column} for the setting
     * 
     * @return {@link Setting} value of {@link Integer} based on the given {@link SettingType}
     */
    public static Setting<Integer> getIntegerSetting(SettingType type, Cursor cursor, Column column) {
        return new SettingImpl<Integer>(type.getName(),
                        Integer.valueOf(cursor.getString(column.index())));
    }
    
    /**
     * Convert the data from the given {@link Cursor} into a {@link Setting} value of {@link ArrayList} of
     * {@link Long}. The value is assumed to be stored as a string in the cursor, enclosed in one
     * leading and one trailing character, with each value separated by a comma. Empty entries are skipped.
     * 
     * @param type the {@link SettingType}
     * @param cursor the {@link Cursor} for the setting independent of the type type
     * @param column the {@link Column} for the setting
     * 
     * @return {@link ArrayList} of {@link Long} based on the given {@link SettingType}
     */
    public static Setting<ArrayList<Long>> getLongListSetting(SettingType type, Cursor cursor, Column column) {
        String string = cursor.getString(column.index());
        // The first and last characters are dropped unchecked, so the stored value needs at least
        // two characters. For example, "[1, 2]" becomes "1, 2" and splits into "1" and " 2". A
        // shorter string throws StringIndexOutOfBoundsException.
        String[] nums = string.substring(1, string.length()-1).split(",");
        ArrayList<Long> list = new ArrayList<Long>(nums.length);
        for (String num : nums) {
            // Splitting "[]" yields a single empty entry, and this check skips it, so the result
            // is an empty list. "[1,,2]" gives 1 and 2.
            if (!num.isEmpty()) {
                // Trimming is needed because Long.valueOf rejects the space left after each comma.
                // Any non-numeric entry throws NumberFormatException.
                list.add(Long.valueOf(num.trim()));
            }
        }
        return new SettingImpl<ArrayList<Long>>(type.getName(), list);
    }
    
    /**
     * Convert the data from the given {@link Cursor} into a {@link Setting} value of {@link ArrayList} of
     * {@link String}. The value is assumed to be stored as a string in the cursor, enclosed in one
     * leading and one trailing character, with each value separated by a comma.
     * 
     * @param type the {@link SettingType}
     * @param cursor the {@link Cursor} for the setting independent of the type type
     * @param column the {@link Column} for the setting
     * 
     * @return {@link ArrayList} of {@link String} based on the given {@link SettingType}
     */
    public static Setting<ArrayList<String>> getStringListSetting(SettingType type, Cursor cursor, Column column) {
        String string = cursor.getString(column.index());
        // Unlike the Long list, empty entries are kept. But "[]" gives an empty list.
        String inner = string.substring(1, string.length()-1);
        String[] nums = inner.isEmpty() ? new String[0] : inner.split(",");
        ArrayList<String> list = new ArrayList<String>(nums.length);
        for (String num : nums) {
            list.add(num.trim());
        }
        return new SettingImpl<ArrayList<String>>(type.getName(), list);
    }
    
    /**
     * Like {@link #getStringListSetting(SettingType, Cursor, Column)}, but every ":" inside an
     * entry is turned back into ",".
     */
    public static Setting<ArrayList<String>> getStringProjectWbsListSetting(SettingType type, Cursor cursor,
            Column column) {
        String string = cursor.getString(column.index());
        // Entries are split on commas before colons are turned back into commas. This order lets a
        // value carry a comma stored as ':'. For example, "[a:b, c]" gives "a,b" and "c".
        // Replacing first would split "a" and "b" apart. "[]" gives an empty list.
        String inner = string.substring(1, string.length() - 1);
        String[] values = inner.isEmpty() ? new String[0] : inner.split(",");
        ArrayList<String> list = new ArrayList<String>(values.length);
        for (String value : values) {
            if (value.contains(":")) {
                value = value.replace(":", ",");
            }
            list.add(value.trim());
        }
        return new SettingImpl<ArrayList<String>>(type.getName(), list);
    }
    
    /**
     * Convert the data from the given {@link Cursor} into a {@link Setting} value of {@link String}.
     * 
     * @param type the {@link SettingType}
     * @param cursor the {@link Cursor} for the setting independent of the type type
     * @param column the {@link Column} for the setting
     * 
     * @return {@link Setting} value of {@link String} based on the given {@link SettingType}
     */
    public static Setting<String> getStringSetting(SettingType type, Cursor cursor, Column column) {
        return new SettingImpl<String>(type.getName(), cursor.getString(column.index()));
    }
    
    /**
     * Determine if the row corresponding to the current cursor is of the {@link SettingType}
     * 
     * @param type the {@link SettingType}
     * @param cursor the {@link Cursor} for the setting independent of the type type
     * @param column the {@link Column} holding the setting name
     * @return {@code true} if it's the same type, {@code false} otherwise
     */
    public static boolean isSettingOfType(SettingType type, Cursor cursor, Column column) {
        // The name match ignores case, so a stored name differing only in letter case still counts
        // as this type. The column value must not be null.
        return cursor.getString(column.index()).equalsIgnoreCase(type.getName());
    }
}
