/*
 * Chooses and builds an encryption manager on each call, with nothing cached.
 * supportsSystemKeyStore returns true, so the keystore-backed manager is built. The other path
 * builds an SSO or password-based manager once the application or its settings service has
 * finished initializing, and throws otherwise.
 */
package com.oracle.pgbu.teammember.security.v2;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.ApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;

public class EncryptionManagerFactory
{
	private static ApplicationSettingService getApplicationSettingsService()
	{
		return TeamMemberApplication.getAppFactory().getApplicationSettingsService();
	}

	public static EncryptionManager getEncryptionManager() throws EncryptionManagerInitializationFailedException
	{
		EncryptionManager result;
		
		if (supportsSystemKeyStore())
		{
			result = new AsymmetricEncryptionManager(TeamMemberApplication.getAppContext());
		}
		else
		{
			if (TeamMemberApplication.getApp().isInitialized())
			{
				result = initializeSymmetricEncryptionManager();
			}
			else
			{
				// Even before the application itself is initialized, settings that are already
				// initialized are enough to build a symmetric manager.
				if (isApplicationSettingsEnabled())
				{
					result = initializeSymmetricEncryptionManager();
				}
				else
				{
					// This exception is thrown although only
					// EncryptionManagerInitializationFailedException is declared, so it is either
					// a subclass of that exception or unchecked.
					throw new ApplicationInitializationPendingException("Unable to initialize EncryptionManager due to pending Application initialization");
				}
			}
		}
		
		return result;
	}
	
	private static EncryptionManager initializeSymmetricEncryptionManager() throws EncryptionManagerInitializationFailedException
	{		
		EncryptionManager symmetricManager;
		
		if (isSSOEnabled())
		{
			symmetricManager = new SSOEncryptionManager(TeamMemberApplication.getAppContext());
		}
		else
		{
			// The cast throws ClassCastException if the settings service is not a
			// BaseApplicationSettingService; the stored password is handed to the password-based
			// manager.
			String password = ((BaseApplicationSettingService) getApplicationSettingsService()).getPassword();
			
			symmetricManager = new PasswordEncryptionManager(TeamMemberApplication.getAppContext(), password);
		}
		
		return symmetricManager;
	}
	
	private static boolean isApplicationSettingsEnabled()
	{
		boolean initialized = false;
		
		// A null settings service counts as not initialized instead of throwing.
		if (getApplicationSettingsService() != null)
			initialized = getApplicationSettingsService().initialized();
		
		return initialized;		
	}
	
	private static boolean isSSOEnabled()
	{
		return ((BaseApplicationSettingService)getApplicationSettingsService()).isSSOEnabled();
	}
	
	private static boolean supportsSystemKeyStore()
	{
		boolean supported = true;
		
		return supported;
	}
	
}
