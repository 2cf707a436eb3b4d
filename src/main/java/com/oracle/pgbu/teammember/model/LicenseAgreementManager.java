package com.oracle.pgbu.teammember.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.oracle.pgbu.teammember.TeamMemberApplication;

import java.io.Serializable;

/**
 * Shares the "version.info" preference file with the settings service. The agreement flag is one
 * boolean key in that file.
 */
public class LicenseAgreementManager implements Serializable{
	private static LicenseAgreementManager licenseAgreementManager;
	private static final String LICENSE_AGREEMENT_FILENAME = "version.info";
	private SharedPreferences preferenceManager        = null;
	private String License_Agreement                  ="LICENSE_AGREEMENT";

	/**
	 * This method returns a singleton, synchronized instance of the service
	 * provided by this class.
	 * @return	The singleton, synchronized instance of this class.
	 */
	public static synchronized  LicenseAgreementManager getInstance() {
		if(licenseAgreementManager == null){
			licenseAgreementManager = new LicenseAgreementManager();
		}
		return licenseAgreementManager;
	}
	/**
	 * This method is used to get the licenseagreement shared preference value.
	 * @return	value of the shared Preference.
	 */
	public Boolean getLicenseAgreementFlag(){
		Context appContext = TeamMemberApplication.getAppContext();
		// The preferences handle is only assigned here. setLicenseAgreementFlag uses it, so this
		// getter must run first on the instance.
		preferenceManager=appContext.getSharedPreferences(LICENSE_AGREEMENT_FILENAME, Context.MODE_PRIVATE);
		// Defaults to false, so a missing entry reads as not yet agreed.
		return  preferenceManager.getBoolean(License_Agreement,false);
	}
	/**
	 * This method sets the shared preference.
	 * @param isAgreed
	 */
	public void setLicenseAgreementFlag(Boolean isAgreed){
		SharedPreferences.Editor editor = preferenceManager.edit();
		editor.putBoolean(License_Agreement,isAgreed);
		// commit writes the change before returning, unlike apply.
		editor.commit();
	}

}
