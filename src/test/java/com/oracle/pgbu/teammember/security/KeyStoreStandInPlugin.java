package com.oracle.pgbu.teammember.security;

import androidkeystore.AndroidKeyStoreStandIn;

import java.security.Security;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Registers the stand-in for the device key store (stubs/android) before Robolectric creates the
 * app, whose onCreate already needs it.
 */
public class KeyStoreStandInPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Security.addProvider(new AndroidKeyStoreStandIn());
    }
}
