package com.oracle.pgbu.teammember.security.v2;

interface KeyGenerator2 {
    Key generateKey() throws KeyCreationFailedException;
}
