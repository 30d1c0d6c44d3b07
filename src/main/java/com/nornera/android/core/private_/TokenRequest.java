/*
 * An AuthRequest for the client credentials grant. createRequest posts the app id and secret from
 * the AuthModel to the token endpoint, parseBody decodes the reply as a UTF-8 JSON object, and
 * handleResponse has the model read its token from it and save it through the context. authorize
 * then adds the stored access token to other requests as a bearer header.
 */
package com.nornera.android.core.private_;

import android.content.Context;

import org.json.JSONObject;

/**
 * Fetches an access token with the app credentials of an AuthModel (client credentials grant),
 * stores it in the model, and authorizes other requests with it.
 */
public class TokenRequest extends AuthRequest<JSONObject>
{
    static final String TOKEN_URL = "https://sdk.adplatform.example/oauth/token";

    private final Context context;
    private final AuthModel model;

    public TokenRequest(Context context, AuthModel model)
    {
        this.context = context;
        this.model = model;
    }

    @Override
    public HttpRequest createRequest() throws Throwable
    {
        HttpRequest request = new HttpRequest(context, RequestType.post(TOKEN_URL));
        request.setHeaders(HeaderProvider.basicAuthHeaders(model.getAppId(), model.getAppSecret()));
        request.setBody(HeaderProvider.clientCredentialsGrant());
        return request;
    }

    @Override
    public JSONObject parseBody(byte[] body) throws Throwable
    {
        return new JSONObject(new String(body, HeaderProvider.CHARSET_UTF8));
    }

    @Override
    public AuthModel getAuthModel()
    {
        return model;
    }

    @Override
    public void authorize(HttpRequest request)
    {
        // The token is read from the model at each call, so a request authorized after
        // handleResponse carries the newest one.
        request.putHeader("Authorization", "Bearer " + model.getAccessToken());
    }

    @Override
    public void handleResponse(JSONObject response)
    {
        model.parseResponse(response);
        model.save(context);
    }
}
