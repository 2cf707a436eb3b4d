package com.oracle.pgbu.teammember.model;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.security.DecryptionFailedException;
import com.oracle.pgbu.teammember.security.EncryptionFailedException;
import com.oracle.pgbu.teammember.security.v2.EncryptionManager;

/**
 * Provides two ways to instantiate EncryptedSettings.
 * <ul>
 * <li>Using an encrypted value.</li>
 * <li>Using an unencrypted value which gets encrypted on construction.</li>
 * </ul>
 */
public class EncryptedSetting implements Setting {
	/**
	 * Null, not "". Null or empty input is passed on to the EncryptionManager as null.
	 */
	private static final String EMPTY_STRING = null;
	private static final long serialVersionUID = 8652633449629699246L;
	
	@SuppressWarnings("unused")
	private static final String TAG = EncryptedSetting.class.getSimpleName();

	/**
	 * Always holds the stored, encrypted form. getValue decrypts it on each call.
	 */
	private String name;
	private String value;

	/**
	 * Private constructor.
	 * 
	 * @param name name of the setting.
	 * @param encryptedValue encrypted value of the setting.
	 */
	private EncryptedSetting(String name, String encryptedValue) {
		super();
		
		this.name = name;
		this.value = encryptedValue;
	}

	/**
	 * This is to instantiate an EncryptedSetting when you already have an encrypted value.
	 * 
	 * @param name the name of the setting.
	 * @param encryptedValue the already encrypted value of the setting.
	 * 
	 * @return EncryptedSetting with the given name and encryptedValue
	 */
	public static EncryptedSetting createFromEncryptedValue(String name, String encryptedValue) {
		return new EncryptedSetting(name, encryptedValue);
	}

	/**
	 * This is to instantiate an EncryptedSetting when you have an unencrypted value.
	 * 
	 * @param name the name of the setting.
	 * @param value the unencrypted value of the setting.
	 * 
	 * @return EncryptedSetting with the given name and value (encrypted).
	 */
	public static EncryptedSetting createFromUnencryptedValue(String name, String value) {
		// Encrypted at creation. With no EncryptionManager, or when encryption fails, the plain
		// value is stored as passed.
		return new EncryptedSetting(name, encrypt(value));
	}

	/**
	 * Helper function to decrypt the value of the setting.
	 */
	private static String decrypt(String encryptedValue) {
		// Null or empty becomes null first. With no EncryptionManager, or when decryption fails,
		// the stored text is returned unchanged.
		String value = encryptedValue;

		if (value == null || value.isEmpty()) {
			value = EMPTY_STRING;

			TeamMemberApplication.isDebugEnabled();
		}

		if (getEncryptionManager() != null) {
			try {
				value = getEncryptionManager().decrypt(value);
			} catch (DecryptionFailedException e) {
				// On failure the value is returned as it was passed in.
			}
		}

		return value;
	}
	
	/**
	 * Helper function to encrypt the setting value.
	 */
	private static String encrypt(String value) {
		String encryptedValue = value;

		if (value == null || value.isEmpty()) {
			encryptedValue = EMPTY_STRING;

			TeamMemberApplication.isDebugEnabled();
		}

		if (getEncryptionManager() != null) {
			try {
				encryptedValue = getEncryptionManager().encrypt(encryptedValue);
			} catch (EncryptionFailedException e) {
				// On failure the value is returned as it was passed in.
			}
		}

		return encryptedValue;
	}

	/**
	 * Helper function to provide access to the EncryptionManager.
	 */
	private static EncryptionManager getEncryptionManager() {
		return TeamMemberApplication.getAppFactory().getEncryptionManager();
	}

	/**
	 * Returns the encrypted value of the setting.
	 * 
	 * @return encrypted value of the setting.
	 */
	public String getEncryptedValue() {
		return value;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Returns the value of the setting in its unencrypted form.
	 * 
	 * @return unencrypted value of the setting.
	 */
	@Override
	public String getValue() {
		// Decrypts on every call, and nothing is cached.
		return decrypt(value);
	}
}
