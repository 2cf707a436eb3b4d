package com.oracle.pgbu.teammember.security.v2;

/**
 * A handler to create {@link Key} instances.
 */
interface KeyGenerator {

    /**
     * Creates a new instance of a {@link Key}.
     *
     * @return instance of newly created {@link Key}
     */
    Key generateKey() throws KeyCreationFailedException;
}
