package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.security.DecryptionFailedException;

/**
 * Wraps a {@link Cursor} over rows written through {@link EncryptedContentValues}: text values
 * are decrypted as they are read. Numbers and booleans were stored as given and are read as they
 * are.
 */
public class DataDecryptingCursor extends CursorWrapper {

    /**
     * Constructor.
     *
     * @param   cursor
     *          {@link Cursor} to read from
     */
    public DataDecryptingCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Returns the decrypted value of a text column.
     *
     * @throws  DataDecryptionFailedException
     *          when the value cannot be decrypted
     */
    @Override
    public String getString(int columnIndex) {
        String value = super.getString(columnIndex);
        // Only strings were encrypted on write; a number read as text is returned as it is.
        if (value == null || getType(columnIndex) != FIELD_TYPE_STRING) {
            return value;
        }
        try {
            return TeamMemberApplication.getAppFactory().getEncryptionManager().decrypt(value);
        }
        catch (DecryptionFailedException e) {
            throw new DataDecryptionFailedException("String Data Decryption Failed");
        }
    }
}
