package com.oracle.pgbu.teammember.dao;

import android.content.ContentValues;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.security.EncryptionFailedException;

/**
 * Wraps a {@link ContentValues}. String values are encrypted through the application's
 * EncryptionManager as they are put, so they are stored only in encrypted form; numbers and
 * booleans are stored as given. {@link DataDecryptingCursor} reads the strings back decrypted.
 */
public class EncryptedContentValues {

    private final ContentValues contentValues;

    /**
     * Default Constructor.
     */
    public EncryptedContentValues() {
        contentValues = new ContentValues();
    }

    /**
     * Constructor.
     *
     * @param   size
     *          initial capacity
     */
    public EncryptedContentValues(int size) {
        contentValues = new ContentValues(size);
    }

    /**
     * Encrypts a String. Null stays null; a failure is thrown as
     * {@link DataEncryptionFailedException}.
     */
    private static String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            return TeamMemberApplication.getAppFactory().getEncryptionManager().encrypt(value);
        }
        catch (EncryptionFailedException e) {
            throw new DataEncryptionFailedException("String Data Encryption Failed");
        }
    }

    public void put(String key, String value) {
        contentValues.put(key, encrypt(value));
    }

    public void put(String key, Integer value) {
        contentValues.put(key, value);
    }

    public void put(String key, Long value) {
        contentValues.put(key, value);
    }

    public void put(String key, Double value) {
        contentValues.put(key, value);
    }

    public void put(String key, Boolean value) {
        contentValues.put(key, value);
    }

    public void putNull(String key) {
        contentValues.putNull(key);
    }

    public int size() {
        return contentValues.size();
    }

    /**
     * Returns the wrapped {@link ContentValues}, holding the encrypted values.
     *
     * @return {@link ContentValues} to insert or update with
     */
    public ContentValues getContentValues() {
        return contentValues;
    }
}
