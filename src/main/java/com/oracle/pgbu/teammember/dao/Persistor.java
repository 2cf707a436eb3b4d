package com.oracle.pgbu.teammember.dao;

/**
 * Persistence interface for Model Objects.
 */
public interface Persistor {
    /**
     * Provide the SQLite scripts that are used to create the required database table(s).
     *
     * @return the script strings
     */
    String[] getCreateScripts();

    /**
     * Provide the SQLite scripts that are used for removing the database table(s).
     *
     * @return the array of delete scripts
     */
    String[] getDeleteScripts();
}
