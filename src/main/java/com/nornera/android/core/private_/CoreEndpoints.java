package com.nornera.android.core.private_;

/**
 * The core's own endpoints.
 */
public final class CoreEndpoints {

    /**
     * Built once when the class loads, and every caller gets this same RequestType.
     */
    private static final RequestType CRITICAL_ERROR = RequestType.post("https://sdk-analytics.adplatform.example/errors/v1");

    private CoreEndpoints() {
    }

    /** Where the critical error logs are uploaded. */
    public static RequestType getCriticalErrorEndpoint() {
        return CRITICAL_ERROR;
    }
}
