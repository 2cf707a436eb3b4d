/*
 * Saves and reloads a single Key across runs, reporting each kind of failure through its own
 * checked exception.
 */
package com.oracle.pgbu.teammember.security.v2;

interface KeyPersistor {
    Key loadKey() throws KeyRetrievalFailedException;

    void storeKey(Key key) throws KeyStorageFailedException;
}
