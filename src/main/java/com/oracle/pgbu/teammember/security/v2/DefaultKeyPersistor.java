/*
 * Saves a Key to a private file in the app's internal storage through Java serialization, and
 * reads it back. The file name is fixed per instance and defaults to this class's simple name, so
 * storeKey, loadKey and delete all act on the same file. A failed read deletes the file before
 * throwing, so the next load finds no file and returns null, and the caller can then create and
 * store a fresh key.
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

/**
 * A Persistor for storing/retrieving {@link Key} information
 */
class DefaultKeyPersistor implements KeyPersistor {

    /**
     * Used when the constructor receives a null or empty name.
     */
    private static final String DEFAULT_FILENAME = DefaultKeyPersistor.class.getSimpleName();

    private Context context;
    private String filename = DEFAULT_FILENAME;

    DefaultKeyPersistor(Context context, String filename) throws KeyPersistorInitializationFailedException {
        if (context == null) {
            throw new KeyPersistorInitializationFailedException("Null Conext reference passed for initialization");
        }
        this.context = context;
        // Both null and empty names keep the default file name.
        if (filename != null && !filename.isEmpty()) {
            this.filename = filename;
        }
    }

    @Override
    public void storeKey(Key key) throws KeyStorageFailedException {
        ObjectOutputStream keyOutputStream = null;
        try {
            // MODE_PRIVATE replaces any existing file, so each successful call leaves a single
            // serialized Key. The Key must be Serializable; otherwise writeObject throws an
            // IOException, which is rethrown below.
            keyOutputStream = new ObjectOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE));
            keyOutputStream.writeObject(key);
        } catch (FileNotFoundException e) {
            // This failure is only logged and the method returns normally, so the caller sees no
            // error even though nothing was written.
            LogUtils.i(this.getClass().getSimpleName(), "Key storage failed. New will be created");
        } catch (IOException e) {
            LogUtils.e(this.getClass().getSimpleName(), "Unable to write Key file", e);
            throw new KeyStorageFailedException("Unable to write Key file.", e);
        } finally {
            // Closing the object stream also closes the file stream it wraps.
            if (keyOutputStream != null) {
                try {
                    keyOutputStream.close();
                } catch (IOException e) {
                    LogUtils.e(this.getClass().getSimpleName(), "Unable to close Key file", e);
                }
            }
        }
    }

    @Override
    public Key loadKey() throws KeyRetrievalFailedException {
        ObjectInputStream keyInputStream = null;
        FileInputStream fileInputStream = null;
        Key key = null;

        try {
            File f = context.getFileStreamPath(filename);
            // A missing file yields null, which callers take as the signal to generate a new key.
            if (f != null && f.exists()) {
                fileInputStream = context.openFileInput(filename);
                keyInputStream = new ObjectInputStream(fileInputStream);
                key = (Key) keyInputStream.readObject();
            }
        } catch (FileNotFoundException e) {
            LogUtils.i(this.getClass().getSimpleName(), "Key file doesn't exist. New will be created");
        } catch (IOException e) {
            LogUtils.e(this.getClass().getSimpleName(), "Unable to read Key file", e);
            // The unreadable file is removed before throwing, so a retry starts from an empty
            // state instead of failing the same way again.
            delete();
            throw new KeyRetrievalFailedException("Unable to read Key file", e);
        } catch (ClassNotFoundException e) {
            LogUtils.e(this.getClass().getSimpleName(), "Unable to read Key file", e);
            delete();
            throw new KeyRetrievalFailedException("Unable to read Key file", e);
        } finally {
            // Only one close is needed, because the object stream closes the file stream it wraps.
            // The file stream is closed directly only when the object stream was never built, for
            // example when reading the stream header failed.
            if (keyInputStream != null) {
                try {
                    keyInputStream.close();
                } catch (IOException e) {
                    LogUtils.e(this.getClass().getSimpleName(), "Unable to close Key file", e);
                }
            } else if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    LogUtils.e(this.getClass().getSimpleName(), "Unable to close Key file", e);
                }
            }
        }
        return key;
    }

    /**
     * Removes the key file; deleteFile returns false for a missing file, and that result is
     * ignored here.
     */
    void delete(){
        context.deleteFile(filename);
    }

}
