/*
 * Builds a two-level key scheme: an asymmetric master key kept in the Android keystore protects a
 * symmetric cipher key, and only the encrypted form of the cipher key goes to the key persistor.
 * The constructor runs every step in a fixed order. It sets up the persistor and the symmetric
 * generator, loads or generates the master key, and builds an RSA encryptor over it. It then loads
 * the encrypted cipher key, or creates, encrypts and stores a new one, decrypts it, and wraps it
 * in the symmetric data encryptor that getEncryptor hands to the base class. Any failure along the
 * way ends construction with EncryptionManagerInitializationFailedException.
 */
package com.oracle.pgbu.teammember.security.v2;

import android.content.Context;

import com.oracle.pgbu.teammember.security.DecryptionFailedException;
import com.oracle.pgbu.teammember.security.EncryptionFailedException;
import com.oracle.pgbu.teammember.utils.LogUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AsymmetricEncryptionManager extends AbstractEncryptionManager
{
	/**
	 * Passed to the persistor as the name of the store that holds the encrypted cipher key.
	 */
	private static final String filename = "Metadata22";
	
	private Context context;

	/**
	 * Holds the cipher key only in its master-key-encrypted form.
	 */
	private KeyPersistor keyPersistor;
	
	/**
	 * Creates fresh cipher keys and also wraps raw byte arrays, both encrypted and decrypted key
	 * bytes, into Key objects.
	 */
	private SymmetricKeyGenerator keyGenerator;
	
	/**
	 * This field and masterKeyPersistor refer to the same keystore-backed provider and are set
	 * together in initializeMasterKeyGenerator.
	 */
	private KeyGenerator masterKeyGenerator;
	
	private KeyPersistor masterKeyPersistor;
	
	/**
	 * RSA encryptor over the master key, used only to encrypt and decrypt the cipher key bytes.
	 */
	private CipherEncryptor keyEncryptor;
	
	/**
	 * Symmetric encryptor over the decrypted cipher key, returned by getEncryptor.
	 */
	private CipherEncryptor dataEncryptor;
	
	public AsymmetricEncryptionManager(Context context) throws EncryptionManagerInitializationFailedException
	{
		// Fails before any key is loaded or created.
		if (context == null)
			throw new EncryptionManagerInitializationFailedException("Null Context reference passed for initialization.");
		
		this.context = context;
		initializeKeyPersistor(context);
		
		initializeKeyGenerator();
		
		initializeMasterKeyGenerator(context);
		
		// The master key must come before initializeKeyEncryptor, and the key encryptor and
		// keyGenerator must both exist before initializeCipherKey, which encrypts or decrypts
		// through them.
		Key masterKey = initializeMasterKey();
		
		initializeKeyEncryptor(masterKey);
		
		// Receives the decrypted, usable cipher key, not the stored encrypted form.
		Key cipherKey = initializeCipherKey();
		
		initializeDataEncryptor(cipherKey);
	}

	/**
	 * The stored Key holds ciphertext rather than a usable key, so its encoded bytes go to the RSA
	 * decryptor and come back as the raw cipher key bytes.
	 */
	private byte[] decryptCipherKey(Key encryptedCipherKey) throws DecryptionFailedException
	{
		try
		{
			return getKeyEncryptor().decrypt(encryptedCipherKey.getEncryptionKey().getEncoded());
		}
		catch (InvalidKeyException e)
		{
			throw new DecryptionFailedException("Specified Key invalid.", e);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new DecryptionFailedException("Specified Key or Cipher Algorithm invalid.", e);
		}
		catch (NoSuchPaddingException e)
		{
			throw new DecryptionFailedException("Specified Cipher Padding invalid.", e);
		}
		catch (IllegalBlockSizeException e)
		{
			throw new DecryptionFailedException("Encrypted data block size does not match specified Cipher block size.", e);
		}
		catch (BadPaddingException e)
		{
			throw new DecryptionFailedException("Data Padding does not match specified padding.", e);
		}
		catch (InvalidAlgorithmParameterException e)
		{
			throw new DecryptionFailedException("Initialization Vector creation failed.", e);
		}
	}

	/**
	 * Encrypts the new cipher key's encoded bytes with the master key; each checked cipher
	 * exception is rethrown as EncryptionFailedException with the original cause.
	 */
	private byte[] encryptCipherKey(Key cipherKey) throws EncryptionFailedException
	{
		try
		{
			return getKeyEncryptor().encrypt(cipherKey.getEncryptionKey().getEncoded());
		}
		catch (InvalidKeyException e)
		{
			throw new EncryptionFailedException("Specified Key invalid.", e);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new EncryptionFailedException("Specified Key or Cipher Algorithm invalid.", e);
		}
		catch (NoSuchPaddingException e)
		{
			throw new EncryptionFailedException("Specified Cipher Padding invalid.", e);
		}
		catch (IllegalBlockSizeException e)
		{
			throw new EncryptionFailedException("Encrypted data block size does not match specified Cipher block size.", e);
		}
		catch (BadPaddingException e)
		{
			throw new EncryptionFailedException("Data Padding does not match specified padding.", e);
		}
		catch (InvalidAlgorithmParameterException e)
		{
			throw new EncryptionFailedException("Initialization Vector creation failed.", e);
		}		
	}

	/**
	 * Logs and wraps a generator failure; a new symmetric key is needed only when no stored cipher
	 * key exists.
	 */
	private Key generateNewKey() throws EncryptionManagerInitializationFailedException
	{		
		try
		{
			return keyGenerator.generateKey();
		}
		catch (KeyCreationFailedException e)
		{
			LogUtils.e(this.getClass().getSimpleName(), "Symmetric Key Creation Failed", e);
			throw new EncryptionManagerInitializationFailedException("Symmetric Key Creation Failed.", e);
		}
	}

	/**
	 * Reached only when the keystore has no entry under the alias; the keystore itself keeps the
	 * new pair, so nothing is persisted here.
	 */
	private Key generateNewMasterKey() throws EncryptionManagerInitializationFailedException
	{
		try
		{
			return masterKeyGenerator.generateKey();
		}
		catch (KeyCreationFailedException e)
		{
			throw new EncryptionManagerInitializationFailedException("Master Key Creation Failed.", e);
		}
	}

	@Override
	protected CipherEncryptor getEncryptor()
	{
		// Returns the symmetric encryptor set in the constructor's last step.
		return dataEncryptor;
	}

	private CipherEncryptor getKeyEncryptor()
	{
		return keyEncryptor;
	}

	// The persisted cipher key is stored encrypted with the master key
	private Key initializeCipherKey() throws EncryptionManagerInitializationFailedException
	{
		// A failed retrieval aborts initialization; only a missing stored key leads to a new
		// cipher key being created and persisted.
		Key encryptedKey = loadPersistedKey();
		
		// On a first run nothing is stored, so a new key is made, encrypted and saved, then
		// decrypted straight back; later runs go directly to decryption.
		if (encryptedKey == null)
			encryptedKey = initializeEncryptedCipherKey();
		
		byte[] decryptedBytes;
		
		try
		{
			// A stored cipher key that the current master key cannot decrypt stops construction
			// here, and no new cipher key is made in its place.
			decryptedBytes = decryptCipherKey(encryptedKey);
		}
		catch (DecryptionFailedException e)
		{
			throw new EncryptionManagerInitializationFailedException("Decryption of encrypted cipher key failed", e);
		}
		
		Key cipherKey;
		
		try
		{
			// Rebuilds the usable cipher key from the decrypted raw bytes.
			cipherKey = keyGenerator.generateKey(decryptedBytes);
			
			return cipherKey;
		}
		catch (KeyCreationFailedException e)
		{
			throw new EncryptionManagerInitializationFailedException("Creation of Cipher Key failed", e);
		}
	}

	private void initializeDataEncryptor(Key key)
	{
		dataEncryptor = new SymmetricEncryptor(key);		
	}

	/**
	 * Returns the encrypted form rather than the new key, so initializeCipherKey handles new and
	 * stored keys the same way.
	 */
	private Key initializeEncryptedCipherKey() throws EncryptionManagerInitializationFailedException
	{
		Key newCipherKey = generateNewKey();
		
		byte[] encryptedCipherKey;

		try
		{
			encryptedCipherKey = encryptCipherKey(newCipherKey);
		}
		catch (EncryptionFailedException e)
		{
			throw new EncryptionManagerInitializationFailedException("Encryption of Cipher Key Failed", e);
		}
		
		Key encryptedCipherKeyBytes;
		
		try
		{
			// The RSA output is wrapped as a Key so that the persistor, which stores Key objects,
			// can keep it; later only its encoded bytes are read back.
			encryptedCipherKeyBytes = keyGenerator.generateKey(encryptedCipherKey);
		}
		catch (KeyCreationFailedException e)
		{
			throw new EncryptionManagerInitializationFailedException("Symmetric Key Creation Failed.", e);
		}	

		// The key is stored before it is returned, and a storage failure aborts construction even
		// though a key was created.
		persistKey(encryptedCipherKeyBytes);
		
		return encryptedCipherKeyBytes;
	}	

	private void initializeKeyEncryptor(Key key)
	{
		keyEncryptor = new AsymmetricEncryptor(key);
	}
	
	private void initializeKeyGenerator()
	{
		keyGenerator = new DefaultSymmetricKeyGenerator();	
	}

	private void initializeKeyPersistor(Context context) throws EncryptionManagerInitializationFailedException
	{
		try
		{
			keyPersistor = new PreferencesKeyPersistor(context, filename);
		}
		catch (KeyPersistorInitializationFailedException e)
		{
			LogUtils.e(this.getClass().getSimpleName(), "Null Context reference passed for initialization of KeyPersistor.", e);
			
			throw new EncryptionManagerInitializationFailedException("Null Context reference passed for initialization of KeyPersistor.", e);
		}
	}

	private Key initializeMasterKey() throws EncryptionManagerInitializationFailedException
	{
		Key persistedKey = loadMasterKey();
		
		Key key;
		
		// Null means there is no keystore entry under the alias yet, as on a first run.
		if (persistedKey == null)
			key = generateNewMasterKey();
		else
			key = persistedKey;
		
		return key;
	}

	private void initializeMasterKeyGenerator(Context context) throws EncryptionManagerInitializationFailedException
	{
		try
		{
			// One object serves as both generator and persistor, so generated and loaded master
			// keys share the same alias.
			AndroidKeyStoreKeyProvider keyProvider = new AndroidKeyStoreKeyProvider(context);
			
			masterKeyGenerator = keyProvider;
			masterKeyPersistor = keyProvider;
		}
		catch (KeyGeneratorInitializationFailedException e)
		{
			LogUtils.e(this.getClass().getSimpleName(), "Error while initializing Asymmetric Key Generator", e);
			
			throw new EncryptionManagerInitializationFailedException("Error while initializing Asymmetric Key Generator", e);
		}
	}

	/**
	 * A failed retrieval is logged and aborts initialization; only a missing master key leads to
	 * generating a new one.
	 */
	private Key loadMasterKey() throws EncryptionManagerInitializationFailedException
	{
		Key cipherKey = null;
		
		try
		{
			cipherKey = masterKeyPersistor.loadKey();
		}
		catch (KeyRetrievalFailedException e)
		{
			LogUtils.e(this.getClass().getSimpleName(), "Master Key Retrieval Failed", e);
			
			throw new EncryptionManagerInitializationFailedException("Master Key Retrieval Failed.", e);
		}
		
		return cipherKey;
	}
	
	private Key loadPersistedKey() throws EncryptionManagerInitializationFailedException
	{
		Key cipherKey = null;
		
		try
		{
			// Null means nothing is stored yet, and initializeCipherKey then creates a new key.
			cipherKey = keyPersistor.loadKey();
		}
		catch (KeyRetrievalFailedException e)
		{
			LogUtils.e(this.getClass().getSimpleName(), "Key Retrieval Failed", e);
			
			throw new EncryptionManagerInitializationFailedException("Key Retrieval Failed.", e);
		}
		
		return cipherKey;
	}

	private void persistKey(Key key) throws EncryptionManagerInitializationFailedException
	{
		try
		{
			// Needs a persistor whose storeKey works; the keystore provider's storeKey always
			// throws.
			keyPersistor.storeKey(key);
		}
		catch (KeyStorageFailedException e)
		{
			LogUtils.e(this.getClass().getSimpleName(), "Key Storage Failed", e);
			
			throw new EncryptionManagerInitializationFailedException("Key Storage Failed.", e);
		}		
	}
}
