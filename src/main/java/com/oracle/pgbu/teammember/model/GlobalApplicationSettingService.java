package com.oracle.pgbu.teammember.model;

/**
 * Both retrieve and load deliver their result through the handler, not as a return value.
 */
public interface GlobalApplicationSettingService{

	/**
	 * Retrieves global application settings from the server 
	 */
	void retrieve(DataLoadHandler<GlobalApplicationSetting> handler);
	/**
	 * Loads existing global application settings from DB
	 */
	void load(DataLoadHandler<GlobalApplicationSetting> handler);
	
    boolean isInitialized();
    
    void delete();
}
