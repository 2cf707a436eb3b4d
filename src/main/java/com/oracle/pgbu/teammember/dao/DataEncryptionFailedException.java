package com.oracle.pgbu.teammember.dao;

import android.database.SQLException;

/**
 * Thrown when data encryption fails.
 */
public class DataEncryptionFailedException extends SQLException{
    /**
     * Constructor.
     *
     * @param   message
     *          Error Message
     */
    public DataEncryptionFailedException(String message){
        // Extends SQLException, so catch blocks for SQLException also receive it.
        super(message);
    }
}
