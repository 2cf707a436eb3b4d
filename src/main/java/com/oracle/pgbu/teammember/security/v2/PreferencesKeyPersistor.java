/*
 * Persists one Key by Java serialization into an app-private file, named by the constructor
 * argument or "b" when that argument is null or empty. loadKey returns null when the file is
 * absent, and SSOEncryptionManager treats that as the cue to generate and store a new key. When
 * the file cannot be read, it is deleted before the failure is thrown, so the next load sees no
 * file. storeKey overwrites the file in MODE_PRIVATE.
 */
package com.oracle.pgbu.teammember.security.v2;

import android.content.Context;

import com.oracle.pgbu.teammember.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class PreferencesKeyPersistor implements KeyPersistor {

    private static final String DEFAULT_FILENAME = "b";

    private Context context;
    private String filename = DEFAULT_FILENAME;

    PreferencesKeyPersistor(final Context context, final String fName) throws KeyPersistorInitializationFailedException {
        // A Context is required because every file operation goes through it. An unusable
        // filename, by contrast, silently falls back to the default.
        if (context != null) {
            this.context = context;
        } else {
            throw new KeyPersistorInitializationFailedException("Null Conext reference passed for initialization");
        }
        if (fName != null && !fName.isEmpty()) {
            this.filename = fName;
        }
    }

    @Override
    public Key loadKey() throws KeyRetrievalFailedException {
        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        Key key = null;
        try {
            final File file = context.getFileStreamPath(filename);
            // Checking existence first lets a missing file return null without an exception. The
            // FileNotFoundException branch covers a file that disappears between the check and the
            // open.
            if(file != null && file.exists()) {
                fileInputStream = context.openFileInput(filename);
                objectInputStream = new ObjectInputStream(fileInputStream);
                // A file holding some other serialized type makes this cast throw
                // ClassCastException, which none of the catch blocks here handle.
                key = (Key) objectInputStream.readObject();
            }
        } catch (final FileNotFoundException e) {
            LogUtils.i(getClass().getSimpleName(), "Key file doesn't exist. New will be created");
        } catch (final IOException e) {
            LogUtils.e(getClass().getSimpleName(), "Unable to read Key file", e);
            // Deleting the unreadable file means the next load finds nothing and returns null, so
            // a caller can create a new key instead of failing on every start. The
            // ClassNotFoundException branch below does the same for a file whose stored class
            // cannot be resolved.
            deleteKeyFile();
            throw new KeyRetrievalFailedException("Unable to read Key file", e);
        } catch (final ClassNotFoundException e) {
            LogUtils.e(getClass().getSimpleName(), "Unable to read Key file", e);
            deleteKeyFile();
            throw new KeyRetrievalFailedException("Unable to read Key file", e);
        } finally {
            // Closing the ObjectInputStream also closes the FileInputStream beneath it. The file
            // stream is therefore closed directly only when the object stream was never built,
            // e.g. when reading its header threw.
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (final IOException e) {
                    LogUtils.e(getClass().getSimpleName(), "Unable to close Key file", e);
                }
            } else if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (final IOException e) {
                    LogUtils.e(getClass().getSimpleName(), "Unable to close Key file", e);
                }
            }
        }

        return key;
    }

    @Override
    public void storeKey(Key key) throws KeyStorageFailedException {
        ObjectOutputStream objectOutputStream = null;
        try {
            // MODE_PRIVATE replaces any existing file. A FileNotFoundException from opening is
            // only logged, so storeKey then returns normally without having written the key.
            objectOutputStream = new ObjectOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE));
            objectOutputStream.writeObject(key);
        } catch (final FileNotFoundException e) {
            LogUtils.i(getClass().getSimpleName(), "Key storage failed. New will be created");
        } catch (final IOException e) {
            LogUtils.e(getClass().getSimpleName(), "Unable to write Key file", e);
            throw new KeyStorageFailedException("Unable to write Key file.", e);
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (final IOException e) {
                    LogUtils.e(getClass().getSimpleName(), "Unable to close Key file", e);
                }
            }
        }
    }

    void deleteKeyFile() {
        // Context.deleteFile reports a missing file by returning false, and that result is ignored
        // here.
        context.deleteFile(filename);
    }

}
