/*
 * Holds app credentials and the access token obtained with them, built on PersistentModel.
 * setCredentials stores a new id and secret, clears any token and saves. parseResponse then fills
 * the token and expiry from a JSON response and stamps the time. appId, appSecret, accessToken and
 * expiresIn carry JsonField names, while authTimestamp does not. Within this class only
 * setCredentials calls save, so the setters and parseResponse change memory alone until something
 * else saves.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.CoreConfig;
import com.nornera.android.core.log.LogTags;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AuthModel extends PersistentModel
{

  private static final String TAG = LogTags.getTag(AuthModel.class);

  private static final long serialVersionUID = -8310323902235603016L;

  private static final long defaultExpiresIn = 7000000l;

  @JsonModel.JsonField(name = AnalyticsKeys.CredentialKeys.appId)
  private String appId;

  @JsonModel.JsonField(name = AnalyticsKeys.CredentialKeys.appSecret)
  private String appSecret;

  @JsonModel.JsonField(name = AnalyticsKeys.CredentialKeys.accessToken)
  private String accessToken = "";

  @JsonModel.JsonField(name = AnalyticsKeys.CredentialKeys.expiresIn)
  private long expiresIn = defaultExpiresIn;

  private long authTimestamp = 0l;

  public AuthModel(int version)
  {
    super(version);
  }

  public AuthModel(Context context, int version, String appId, String appSecret)
  {
    super(version);
    setCredentials(context, appId, appSecret);
  }

  public String getAppId()
  {
    return appId;
  }

  public String getAppSecret()
  {
    return appSecret;
  }

  public String getAccessToken()
  {
    return accessToken;
  }

  public long getExpiresIn()
  {
    return expiresIn;
  }

  public long getAuthTimestamp()
  {
    return authTimestamp;
  }

  /**
   * An empty string counts as no token, which is what setCredentials leaves behind.
   */
  public boolean hasAccessToken()
  {
    return accessToken != null && !accessToken.isEmpty();
  }

  /**
   * Both values must be non-null, or nothing changes. After a change, hasAccessToken is false
   * until a new token arrives.
   */
  public void setCredentials(Context context, String appId, String appSecret)
  {
    if (appId != null && appSecret != null)
    {
      this.appId = appId;
      this.appSecret = appSecret;
      this.accessToken = "";
      this.expiresIn = defaultExpiresIn;
      this.authTimestamp = 1l;
      save(context);
    }
  }

  public void setAccessToken(String accessToken)
  {
    this.accessToken = accessToken;
  }

  public void setExpiresIn(long expiresIn)
  {
    this.expiresIn = expiresIn;
  }

  private void resetExpiresIn()
  {
    this.expiresIn = defaultExpiresIn;
  }

  public void setAuthTimestamp(long timestamp)
  {
    this.authTimestamp = timestamp;
  }

  public abstract String getStorageKey();

  public boolean hasCredentials()
  {
    return appId != null && appSecret != null;
  }

  /**
   * A JSONException stops at the failing read and is only logged. Fields read before it keep their
   * new values, and authTimestamp is not updated.
   */
  public void parseResponse(JSONObject response)
  {
    try
    {
      if (response.has(AnalyticsKeys.CredentialKeys.accessToken))
      {
        this.accessToken = response.getString(AnalyticsKeys.CredentialKeys.accessToken);
      }

      if (response.has(AnalyticsKeys.CredentialKeys.expiresIn))
      {
        // The response value is multiplied by 1000; for example, expires_in 3600 is stored as
        // 3600000. When the key is absent, the default is restored.
        this.expiresIn = (response.getLong(AnalyticsKeys.CredentialKeys.expiresIn) * 1000);
      } else
      {
        resetExpiresIn();
      }

      this.authTimestamp = System.currentTimeMillis();
    } catch (JSONException e)
    {
      if (CoreConfig.isLoggingEnabled())
      {
        Log.w(TAG, "Authentication Error", e);
      }
    }
  }

  @Override
  public boolean clear(Context context)
  {
    return super.clear(context);
  }

  public String getAccessTokenKey()
  {
    return AnalyticsKeys.CredentialKeys.accessToken;
  }

  @Override
  public synchronized boolean restore(Context context)
  {
    return super.restore(context);
  }

}
