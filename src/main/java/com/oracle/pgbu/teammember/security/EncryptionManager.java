package com.oracle.pgbu.teammember.security;

import android.annotation.SuppressLint;
import android.content.Context;

import com.oracle.pgbu.teammember.TeamMemberApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Manager class for Encrypting and decrypting of data.
 *
 */
@SuppressLint("TrulyRandom")
public class EncryptionManager implements Serializable {

    private static final String TAG = "Class";
    private static final long serialVersionUID = 3655331023916618097L;
    private static volatile EncryptionManager encryptionManager = null;
    private Encryptor encryptor;

    private static final String FILENAME = "MetaData";

    private static final int MAX_ATTEMPTS = 3;

    private EncryptionManager () {}

    private void createEncryptor() throws NoSuchAlgorithmException {
        Encryptor encryptor = new Encryptor();
        encryptor.generateKey();
        setEncryptor(encryptor);
    }

    private void deleteEncryptor() {
        TeamMemberApplication.getAppContext().deleteFile(FILENAME);
    }

    private Encryptor getEncryptor() {
        return encryptor;
    }

    /**
     * Gets the Singleton Object for the Encryption Manager.
     * This Object is generated only upon the first time of the request
     * and will be delivered as the same Object upon all the requests. This
     * is to make the single instance is shared between all the clients.
     *
     * @return The EncryptionManager Object.
     * @throws EncryptorRetrievalFailedException If creation of the Encryptor fails at this time.
     */
    public static EncryptionManager getInstance()
            throws EncryptorRetrievalFailedException {
        if (encryptionManager == null) {
            /* Multi-Threaded Support */
            synchronized (EncryptionManager.class) {
                if (encryptionManager == null) {
                    EncryptionManager encryptionManager = new EncryptionManager();
                    encryptionManager.initialize(TeamMemberApplication.getAppContext());
                    EncryptionManager.encryptionManager = encryptionManager;
                }
            }
        }

        return encryptionManager;
    }

    /**
     * Initializes the EncryptionManager by loading or creating Encryptor.
     *
     * @param context Context.
     * @throws EncryptorRetrievalFailedException Encryptor cannot be loaded.
     */
    private void initialize(Context context)
            throws EncryptorRetrievalFailedException {

        loadEncryptor(context);

        if (getEncryptor() == null) {
            try {
                createEncryptor();

                /* Maximum Attempts */
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        storeEncryptor(context);
                        break;
                    } catch (EncryptorStorageFailedException e) {
                        if (i >= MAX_ATTEMPTS - 1) {
                            /* Max Attempts reached */
                            throw new EncryptorRetrievalFailedException(
                                    "Loading of Encryptor metadata failed permanently as metadata file cannot be created.",
                                    e);
                        }
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                throw new EncryptorRetrievalFailedException(
                        "Loading of Encryptor metadata failed permanently as metadata file cannot be created.",
                        e);
            }
        }
    }

    /**
     * Loads the Encryptor from the disk store.
     *
     * @param context Context.
     */
    private void loadEncryptor(Context context) {
        ObjectInputStream is = null;
        try {
            File metadataFile = context.getFileStreamPath(FILENAME);
            if ((metadataFile != null) && (metadataFile.exists())) {
                is = new ObjectInputStream(context.openFileInput(FILENAME));
                setEncryptor((Encryptor) is.readObject());
            }
        } catch (FileNotFoundException e) {
            // No stored metadata; a new Encryptor will be created
        } catch (IOException e) {
            deleteEncryptor();
        } catch (ClassNotFoundException e) {
            deleteEncryptor();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void setEncryptor(Encryptor encryptor) {
        this.encryptor = encryptor;
    }

    /**
     * Stores the Encryptor in the Disk. This will be called only when a new Encryptor
     * has been created.
     *
     * @param context Context.
     * @throws EncryptorStorageFailedException Failure in storing the Encryption Manager File.
     */
    private void storeEncryptor(Context context)
            throws EncryptorStorageFailedException {
        ObjectOutputStream os = null;
        try {
            os = new ObjectOutputStream(context.openFileOutput(FILENAME,
                    Context.MODE_PRIVATE));
            os.writeObject(getEncryptor());
        } catch (FileNotFoundException e) {
            // Metadata file cannot be opened; nothing is stored
            throw new EncryptorStorageFailedException(
                    "Unable to open Metadata file.", e);
        } catch (IOException e) {
            throw new EncryptorStorageFailedException(
                    "Unable to write Metadata file.", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Decrypts the given Text using AES-256 Algorithm.
     *
     * @param textToDecrypt Text to be decrypted.
     * @return The Decrypted Text.
     * @throws DecryptionFailedException If decryption fails.
     */
    public String decrypt(String textToDecrypt)
            throws DecryptionFailedException {
        try {
            return getEncryptor().decrypt(textToDecrypt);
        } catch (InvalidKeyException e) {
            throw new DecryptionFailedException("Specified Key invalid.", e);
        } catch (NoSuchAlgorithmException e) {
            throw new DecryptionFailedException(
                    "Specified Key or Cipher Algorithm invalid.", e);
        } catch (NoSuchPaddingException e) {
            throw new DecryptionFailedException(
                    "Specified Cipher Padding invalid.", e);
        } catch (IllegalBlockSizeException e) {
            throw new DecryptionFailedException(
                    "Encrypted data block size does not match specified Cipher block size.",
                    e);
        } catch (BadPaddingException e) {
            throw new DecryptionFailedException(
                    "Data Padding does not match specified padding.", e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new DecryptionFailedException(
                    "Initialization Vector creation failed.", e);
        }
    }

    /**
     * Encrypts the given Text using AES-256 Algorithm.
     *
     * @param textToEncrypt Text to be encrypted.
     * @return The Encrypted Text.
     * @throws EncryptionFailedException If encryption fails.
     */
    public String encrypt(String textToEncrypt)
            throws EncryptionFailedException {
        try {
            return getEncryptor().encrypt(textToEncrypt);
        } catch (InvalidKeyException e) {
            throw new EncryptionFailedException("Specified Key invalid.", e);
        } catch (NoSuchAlgorithmException e) {
            throw new EncryptionFailedException(
                    "Specified Key or Cipher Algorithm invalid.", e);
        } catch (NoSuchPaddingException e) {
            throw new EncryptionFailedException(
                    "Specified Cipher Padding invalid.", e);
        } catch (IllegalBlockSizeException e) {
            throw new EncryptionFailedException(
                    "Encrypted data block size does not match specified Cipher block size.",
                    e);
        } catch (BadPaddingException e) {
            throw new EncryptionFailedException(
                    "Data Padding does not match specified padding.", e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new EncryptionFailedException(
                    "Initialization Vector creation failed.", e);
        }
    }
}
