package com.nornera.android.core.private_;

import com.nornera.android.core.util.HashUtils;

/**
 * Signs a request with a cookie holding the clock's time and a hash of that time and the body.
 * Disabled until the remote config enables it.
 */
public class CookieRequestSigner implements RequestSigner
{
    static final String HEADER_COOKIE = "Cookie";

    private final Clock clock;
    /**
     * volatile, so a change made by the remote config is seen by the threads signing requests.
     */
    private volatile boolean enabled;

    public CookieRequestSigner(Clock clock)
    {
        this.clock = clock;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public void sign(HttpRequest request, ErrorCallback errorCallback)
    {
        try
        {
            long time = clock.getCurrentTime();
            // A request without a body signs an empty body, e.g. time 1000 hashes "1000:".
            String body = request.getBody() == null ? "" : request.getBodyString();
            request.putHeader(HEADER_COOKIE, "ts=" + time + "; sig=" + HashUtils.md5(time + ":" + body));
        }
        catch (Throwable t)
        {
            // With no callback, a signing failure is dropped silently.
            if (errorCallback != null)
            {
                errorCallback.onError(t);
            }
        }
    }
}
