/*
 * Creates and reads back an RSA-by-default key pair held in the Android keystore under one fixed
 * alias, and wraps it as an AsymmetricKey. generateKey asks the keystore provider for a key pair
 * generator and configures it with the alias, a two-year validity window and a fixed subject, so
 * the keystore keeps the generated pair under that alias. loadKey later opens the same keystore
 * and looks up that alias, so both methods depend on ALIAS and ANDROID_KEY_STORE matching.
 * storeKey plays no part in persistence here, because the keystore already holds the pair once it
 * is generated.
 */
package com.oracle.pgbu.teammember.security.v2;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;

import com.oracle.pgbu.teammember.utils.LogUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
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

/**
 * A Generator of {@link Key}s using Asymmetric Key algorithm specified by the instances of this class.
 */
class AsymmetricKeyGenerator implements KeyGenerator, KeyPersistor {

    /**
     * Single alias shared by generateKey and loadKey, so this class addresses at most one key
     * pair.
     */
    static final String ALIAS = "com.oracle.pgbu.teammember.encryption_key";
    static final String ASYMMETRIC_ALGORITHM = "RSA";
    /**
     * Provider name used for both the KeyPairGenerator and the KeyStore lookups, so keys created
     * through it stay inside the platform keystore.
     */
    static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    private final String commonName = "Team Member Android";
    private final String orgName = "Oracle";
    private final String orgUnitName = "Primavera GBU";
    private final String countryName = "US";
    /**
     * Subject of the certificate the keystore creates for the pair, built from the four fields
     * above in CN, O, OU, C order and separated by commas, as X500Principal expects.
     */
    private final String distinguishedName = "CN=" + commonName + "," +
            "O=" + orgName + "," +
            "OU=" + orgUnitName + "," +
            "C=" + countryName;
    private Context context;
    private String algorithmName;

    /**
     * Creates a new instance of the generator for the specified Asymmetric Key algorithm.
     * The specified algorithm must be implemented by the configured provider of the Cipher Service.
     *
     * @param ctx           context to be used to initialize the generator
     * @param algorithmName Asymmetric Key Algorithm name to be used for key generation
     */
    AsymmetricKeyGenerator(Context ctx, String algorithmName) throws KeyGeneratorInitializationFailedException {
        // A context is required because KeyPairGeneratorSpec.Builder needs one in generateKey.
        if (ctx == null) {
            throw new KeyGeneratorInitializationFailedException("Null Context reference passed for generating Asymmetric Key");
        }
        this.context = ctx;
        // A null name falls back to RSA, so passing null here gives the same result as the
        // one-argument constructor.
        if (algorithmName == null) {
            this.algorithmName = ASYMMETRIC_ALGORITHM; //If not specified use the default
        } else {
            this.algorithmName = algorithmName;
        }
    }

    AsymmetricKeyGenerator(Context ctx) throws KeyGeneratorInitializationFailedException {
        this(ctx, ASYMMETRIC_ALGORITHM);
    }

    @Override
    public Key generateKey() throws KeyCreationFailedException {
        KeyPairGenerator keyPairGenerator;
        Key key = null;

        try {
            // The generator is requested from the keystore provider, which is what places the
            // private key in the keystore rather than in app memory. Both lookup failures are
            // logged and rethrown as KeyCreationFailedException, with the cause kept.
            keyPairGenerator = KeyPairGenerator.getInstance(this.algorithmName, ANDROID_KEY_STORE);
        } catch (NoSuchAlgorithmException nsae) {
            LogUtils.e(this.getClass().getSimpleName(), "Invalid Algorithm " + ASYMMETRIC_ALGORITHM + " specified for creating Key", nsae);
            throw new KeyCreationFailedException("Invalid Algorithm " + ASYMMETRIC_ALGORITHM + " specified for creating Key", nsae);
        } catch (NoSuchProviderException nspe) {
            LogUtils.e(this.getClass().getSimpleName(), "No Provider found for creating Key with " + ASYMMETRIC_ALGORITHM, nspe);
            throw new KeyCreationFailedException("No Provider found for creating Key with " + ASYMMETRIC_ALGORITHM, nspe);
        }

        // The validity window starts now and ends two calendar years later, using Calendar.add,
        // which handles month lengths and leap days.
        Calendar cal = Calendar.getInstance();
        Date keyStartDate = cal.getTime();
        cal.add(Calendar.YEAR, 2);
        Date keyEndDate = cal.getTime();
        try {
            // KeyPairGeneratorSpec and the Android keystore provider exist from API 18, so the
            // spec is applied only at or above that level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                keyPairGenerator.initialize(
                        new KeyPairGeneratorSpec.Builder(context)
                                .setAlias(ALIAS)
                                .setStartDate(keyStartDate)
                                .setEndDate(keyEndDate)
                                .setSerialNumber(BigInteger.ONE)
                                .setSubject(new X500Principal(distinguishedName))
                                .build());
            }

        } catch (InvalidAlgorithmParameterException iape) {
            LogUtils.e(this.getClass().getSimpleName(), "Invalid Algorithm Parameter specified for creating Key", iape);
            throw new KeyCreationFailedException("Invalid Algorithm Parameter specified for creating Key", iape);
        }
        // Generation also writes the pair into the keystore under ALIAS, so a later loadKey finds
        // it without any call to storeKey.
        KeyPair keyPair = keyPairGenerator.generateKeyPair();
        key = new AsymmetricKey(keyPair);
        return key;
    }

    @Override
    public void storeKey(Key key) throws KeyStorageFailedException {
        // Always throws, because persistence happens in the keystore at generation time; callers
        // cannot use this method to save a key.
        throw new KeyStorageFailedException("Unsupported Operation");
    }

    @Override
    public Key loadKey() throws KeyRetrievalFailedException {
        Key key = null;
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // A KeyStore must be loaded before any lookup; the Android keystore takes null because
            // it needs no stream or password.
            keyStore.load(null);
            KeyStore.Entry keyEntry = keyStore.getEntry(ALIAS, null);
            // When no entry exists under the alias, the result is null rather than an exception,
            // which leaves the caller free to generate a new pair. An entry of another kind, such
            // as a secret key entry, is rejected.
            if (keyEntry != null) {
                if (keyEntry instanceof KeyStore.PrivateKeyEntry) {
                    key = new AsymmetricKey((KeyStore.PrivateKeyEntry) keyEntry);
                } else {
                    throw new KeyRetrievalFailedException("Invalid Key retrieved for the specified Alias");
                }
            }
        } catch (NoSuchAlgorithmException nsae) {
            throw new KeyRetrievalFailedException("Key Algorithm not available exception", nsae);
        } catch (UnrecoverableEntryException uee) {
            throw new KeyRetrievalFailedException("Specified Key unrecoverable from KeyStore", uee);
        } catch (KeyStoreException kse) {
            throw new KeyRetrievalFailedException("Key Store error encountered", kse);
        } catch (CertificateException ce) {
            throw new KeyRetrievalFailedException("Invalid certificate specified while loading Key Store", ce);
        } catch (IOException ie) {
            throw new KeyRetrievalFailedException("Error while locating Key Store", ie);
        }
        return key;
    }
}
