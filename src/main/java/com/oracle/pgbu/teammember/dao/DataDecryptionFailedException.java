package com.oracle.pgbu.teammember.dao;

import android.database.SQLException;

/**
 * Thrown when data decryption fails.
 */
public class DataDecryptionFailedException extends SQLException{
    /**
     * Constructor.
     *
     * @param   message
     *          Error Message
     */
    public DataDecryptionFailedException(String message){
        // Extends SQLException, so catch blocks for SQLException also receive it.
        super(message);
    }
}
