/*
 * Contract to store, check and reset application settings; store() reports success as a boolean.
 */
package com.oracle.pgbu.teammember.model;

public interface ApplicationSettingService {

    public boolean store();
    public boolean initialized();
    public void reset();

}
