package com.oracle.pgbu.teammember.utils;

import android.os.Build;

import java.io.File;

/**
 * Checks on the device the app runs on.
 */
public class DeviceUtils {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/app/Superuser.apk", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};

    /**
     * Returns whether the device is rooted: a build signed with test keys, or an su binary on the
     * device.
     */
    public boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
