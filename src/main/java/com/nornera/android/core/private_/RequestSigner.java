package com.nornera.android.core.private_;

/**
 * Adds a signature to outgoing requests while enabled.
 */
public interface RequestSigner
{
    boolean isEnabled();

    void setEnabled(boolean enabled);

    /**
     * Signs the request; a failure goes to the error callback and leaves the request unsigned.
     */
    void sign(HttpRequest request, ErrorCallback errorCallback);
}
