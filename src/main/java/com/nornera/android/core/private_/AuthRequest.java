package com.nornera.android.core.private_;

/**
 * A request that provides the token of other requests: it authorizes them and stores the token
 * it receives.
 */
public abstract class AuthRequest<T> extends Request<T>
{
    /**
     * The credentials that authorize copies onto each request this one serves.
     */
    public abstract AuthModel getAuthModel();

    /**
     * Adds the credentials of getAuthModel to a request this one serves.
     */
    public abstract void authorize(HttpRequest request);

    /**
     * Keeps the token of a response to this request.
     */
    public abstract void handleResponse(T response);
}
