/*
 * Holds one Feature named CLIENT_TELEMETRY and a one-element array containing it, both built once
 * in a static initializer.
 */
package app.ipc;

import com.google.android.gms.common.Feature;

public abstract class TelemetryFeatures {
    public static final Feature clientTelemetry;
    public static final Feature[] features;

    static {
        clientTelemetry = new Feature("CLIENT_TELEMETRY", 1L);
        features = new Feature[]{TelemetryFeatures.clientTelemetry};
    }
}
