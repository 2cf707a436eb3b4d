/*
 * Creates and finds an asymmetric key pair kept in the Android keystore under one fixed alias, and
 * serves as both key generator and key persistor. generateKey asks the keystore provider for a
 * pair with a self-signed certificate whose subject is the fixed distinguished name. The keystore
 * keeps that pair, so a later loadKey finds it under the same alias. loadKey returns null when no
 * entry exists and leaves the choice to generate to the caller, while storeKey always fails. The
 * algorithm defaults to RSA.
 */
package com.oracle.pgbu.teammember.security.v2;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import com.oracle.pgbu.teammember.utils.LogUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

class AndroidKeyStoreKeyProvider implements KeyGenerator, KeyPersistor
{
	private final String commonName = "Team Member Android";
	
	private final String orgName = "Example Org";
	
	private final String orgUnitName = "Example Unit";
	
	private final String countryName = "US";

	/**
	 * Joins the four fields above in CN, O, OU, C order, separated by commas, for use as the
	 * generated certificate's subject.
	 */
	private final String distinguishedName =
			"CN=" + commonName + "," +
					"O=" + orgName + "," +
					"OU=" + orgUnitName + "," +
					"C=" + countryName;
	
	private Context context;

	private String algorithmName;

	AndroidKeyStoreKeyProvider(Context context) throws KeyGeneratorInitializationFailedException
	{
		// Delegates with RSA, so a null context still fails in the two-argument constructor.
		this(context, "RSA");
	}
	
	@Override
	public Key loadKey() throws KeyRetrievalFailedException
	{
		Key retrievedKey;		
		
		try
		{
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			
			// A keystore must be loaded before its entries can be read; the Android keystore takes
			// no stream, and without this call getEntry throws KeyStoreException.
			keyStore.load(null);
			
			// Uses the same alias that generateKey registers; no protection parameter is passed,
			// since the Android keystore needs none.
			KeyStore.Entry entry = keyStore.getEntry("com.oracle.pgbu.teammember.encryption_key", null);
			
			// A missing alias gives null rather than an exception, and the encryption manager
			// reads that as no master key yet.
			if (entry == null)
			{
				retrievedKey = null;
			}
			else if (entry instanceof KeyStore.PrivateKeyEntry)
			{
				retrievedKey = new AsymmetricKey((KeyStore.PrivateKeyEntry)entry);
			}
			else
			{
				// Any other entry type under the alias, such as a secret key entry, is rejected
				// instead of returned.
				throw new KeyRetrievalFailedException("Invalid Key retrieved for the specified Alias");
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			// Each checked failure is wrapped with its cause, so callers catch a single exception
			// type.
			throw new KeyRetrievalFailedException("Key Algorithm not available exception", e);
		}
		catch (UnrecoverableEntryException e)
		{
			throw new KeyRetrievalFailedException("Specified Key unrecoverable from KeyStore", e);
		}
		catch (KeyStoreException e)
		{
			throw new KeyRetrievalFailedException("Key Store error encountered", e);
		}
		catch (CertificateException e)
		{
			throw new KeyRetrievalFailedException("Invalid certificate specified while loading Key Store", e);
		}
		catch (IOException e)
		{
			throw new KeyRetrievalFailedException("Error while locating Key Store", e);
		}
		
		return retrievedKey;
	}

	// Keys generated in the Android KeyStore are persisted by the KeyStore itself
	@Override
	public void storeKey(Key key) throws KeyStorageFailedException
	{
		// Every call fails, so this provider cannot be used as the persistor for keys made
		// elsewhere.
		throw new KeyStorageFailedException("Unsupported Operation");
	}

	@Override
	public Key generateKey() throws KeyCreationFailedException
	{
		Key asymmetricKey = null;
	
		KeyPairGenerator keyPairGenerator;
		
		try
		{
			// Naming the keystore provider makes the pair be created inside the Android keystore;
			// an algorithm that provider lacks fails here.
			keyPairGenerator = KeyPairGenerator.getInstance(algorithmName, "AndroidKeyStore");
		}
		catch (NoSuchAlgorithmException e)
		{
			LogUtils.e(this.getClass().getSimpleName(), "Invalid Algorithm RSA specified for creating Key", e);
			
			throw new KeyCreationFailedException("Invalid Algorithm RSA specified for creating Key", e);
		}
		catch (NoSuchProviderException e)
		{
			LogUtils.e(this.getClass().getSimpleName(), "No Provider found for creating Key with RSA", e);

			throw new KeyCreationFailedException("No Provider found for creating Key with RSA", e);
		}

		Calendar calendar = Calendar.getInstance();
		Date startDate = calendar.getTime();

		// The certificate is valid for two calendar years from the moment of generation; for
		// example, a key made today at noon stops being valid at noon on the same day two years
		// later.
		calendar.add(Calendar.YEAR, 2);
		Date endDate = calendar.getTime();
		
		try
		{
			// Binding the alias here is what lets loadKey later retrieve the pair generated below.
			keyPairGenerator.initialize(new KeyPairGeneratorSpec.Builder(context)
	            .setAlias("com.oracle.pgbu.teammember.encryption_key")
	            .setStartDate(startDate)
	            .setEndDate(endDate)
	            .setSerialNumber(BigInteger.ONE)
	            .setSubject(new X500Principal(distinguishedName))
	            .build());
		}
		catch (InvalidAlgorithmParameterException e)
		{
			LogUtils.e(this.getClass().getSimpleName(), "Invalid Algorithm Parameter specified for creating Key", e);

			throw new KeyCreationFailedException("Invalid Algorithm Parameter specified for creating Key", e);
		}
		
		asymmetricKey = new AsymmetricKey(keyPairGenerator.generateKeyPair());
		
		return asymmetricKey;
	}

	AndroidKeyStoreKeyProvider(Context context, String algorithmName) throws KeyGeneratorInitializationFailedException
	{
		// Rejects a null context before any field is set.
		if (context == null)
			throw new KeyGeneratorInitializationFailedException("Null Context reference passed for generating Asymmetric Key");
		
		this.context = context;
		
		// A null algorithm name falls back to RSA, the same default as the one-argument
		// constructor.
		if (algorithmName == null)
			this.algorithmName = "RSA";
		else
			this.algorithmName = algorithmName;
	}
}
