/*
 * Reads the active network from the system connectivity service through the application context,
 * so callers need no Context of their own.
 */
package com.oracle.pgbu.teammember.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oracle.pgbu.teammember.TeamMemberApplication;

/**
 * Network state of the device.
 */
public class NetworkUtils {

    /**
     * Returns whether the device has a connected network.
     */
    public static boolean networkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) TeamMemberApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no default network is up, which counts as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
