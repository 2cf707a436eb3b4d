package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.security.EncryptionFailedException;
import com.oracle.pgbu.teammember.security.v2.EncryptionManager;

/**
 * Util Class.
 */
public class DAOUtil {
    /**
     * Default Constructor.
     */
    public DAOUtil() {
    }

    /**
     * Returns an instance of {@link EncryptionManager}.
     *
     * @return {@link EncryptionManager} instance
     */
    private static EncryptionManager getEncryptionManager() {
        // Fetched from the application factory on each call, not cached.
        return TeamMemberApplication.getAppFactory().getEncryptionManager();
    }

    /**
     * Returns an instance of {@link SQLiteDatabase}.
     *
     * @return {@link SQLiteDatabase} instance
     */
    public static SQLiteDatabase getDatabase(){
        return TeamMemberApplication.getAppFactory().getDatabaseManager().getDatabase();
    }

    /**
     * Closes a {@link SQLiteDatabase} instance.
     *
     * @param   sqliteDb
     *          {@link SQLiteDatabase} instance to be closed
     */
    public static void close(SQLiteDatabase sqliteDb) {
        try {
            // Closing is left to the DatabaseManager; failures are printed, not thrown, so a close
            // in a finally block never replaces the caller's exception.
            TeamMemberApplication.getAppFactory().getDatabaseManager().closeDatabase(sqliteDb);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeDbIfOpen() {
        TeamMemberApplication.getAppFactory().getDatabaseManager().getDatabaseHelper().close();
    }

    /**
     * Closes a {@link Cursor} instance.
     *
     * @param   cursor
     *          {@link Cursor} instance to be closed
     */
    public static void close(Cursor cursor) {
        // A null or already closed cursor is accepted without error.
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Encrypts a String.
     *
     * @param   str   String to encrypt
     * @return  Encrypted string
     */
    public static String encryptString(String str) {
        String encryptedStr = null;
        
        // Null input returns null; an encryption failure is thrown, as in encryptByteArray.
        if(str != null) {
            try {
                encryptedStr = getEncryptionManager().encrypt(str);
            }
            catch(EncryptionFailedException e) {
                throw new DataEncryptionFailedException("String Data Encryption Failed");
            }
        }

        return encryptedStr;
    }

    /**
     * Encrypts a byte array.
     *
     * @param   arr   byte array to encrypt
     * @return  Encrypted byte array
     */
    public static byte[] encryptByteArray(byte[] arr) {
        byte[] result = null;

        try {
            if(arr != null) {
                result = getEncryptionManager().encrypt(arr);
            }
        }
        catch(EncryptionFailedException e) {
            // Turned into a runtime SQLException subclass so callers need not declare it.
            throw new DataEncryptionFailedException("String Data Encryption Failed");
        }

        return result;
    }
    
    /**
     * Ends transaction on a {@link SQLiteDatabase} instance, and closes.
     *
     * @param   sqliteDb
     *          {@link SQLiteDatabase} instance to be closed
     */
    public static void endTransactionAndClose(SQLiteDatabase sqliteDb) {
        try {
            // Ends a transaction begun by the caller; without setTransactionSuccessful this rolls
            // it back.
            if(sqliteDb != null && sqliteDb.isOpen()){
                sqliteDb.endTransaction();
            }
            close(sqliteDb);
        }
        catch(Exception e) {
        }
        finally {
            // Runs even when endTransaction throws, so the database is still handed back.
            close(sqliteDb);
        }
    }
}
