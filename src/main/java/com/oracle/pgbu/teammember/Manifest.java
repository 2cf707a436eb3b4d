/*
 * Holds this app's custom permission name as a string constant.
 */
package com.oracle.pgbu.teammember;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.oracle.pgbu.teammember.permission.MAPS_RECEIVE";
    }
}
