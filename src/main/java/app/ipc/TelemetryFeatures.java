package app.ipc;

import features.ApiFeature;

public abstract class TelemetryFeatures {
    public static final ApiFeature clientTelemetry;
    public static final ApiFeature[] features;

    static {
        // This must be assigned before the array below is built, or features would hold null.
        clientTelemetry = new ApiFeature("CLIENT_TELEMETRY", 1L);
        features = new ApiFeature[]{TelemetryFeatures.clientTelemetry};
    }
}
