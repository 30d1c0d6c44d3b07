/*
 * Snapshot of one completed HTTP exchange, holding the request params, the response, the elapsed
 * time and a wall-clock timestamp. Communication.executeRequest builds one after each attempt that
 * is not retried for authentication and passes it to the builder's handleRequestOverview.
 */
package com.nornera.android.core.communication;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.UrlResponse;

public class RequestOverview
{

  private long timestamp;
  private HttpRequestParams request;
  private UrlResponse response;
  private Long duration;

  public RequestOverview( @NonNull HttpRequestParams request, @NonNull UrlResponse response, long duration )
  {
    // Wall-clock time of construction, which comes after the response has arrived, not when the
    // request started.
    this.timestamp = System.currentTimeMillis();
    this.request = request;
    this.response = response;
    this.duration = Long.valueOf( duration );
  }

  public void setDuration( long duration )
  {
    this.duration = Long.valueOf( duration );
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  @Nullable
  public Long getDuration()
  {
    return duration;
  }

  @Nullable
  public Integer getRequestBodySize()
  {
    return request != null && request.getBody() != null ? request.getBody().length : null;
  }

  /**
   * Removes everything from the first '?' onward, so "/v1/events?id=7" becomes "/v1/events".
   */
  @Nullable
  public String getRequestUrl()
  {
    // Strips the query string from the URL
    return request != null ? request.getUrl().replaceAll( "\\?.*$", "" ) : null;
  }

  @Nullable
  public Integer getResponseBodySize()
  {
    return response != null && response.getData() != null ? response.getData().length : null;
  }

  @Nullable
  public Boolean hasRequestError()
  {
    // Null only when there is no response; a successful status whose body failed conversion still
    // reports true, because executeRequest records that failure on the response.
    return response != null ? response.getErrorReceived() != null : null;
  }

  @Nullable
  public String requestErrorMessage()
  {
    return response != null && response.getErrorReceived() != null ? response.getErrorReceived().getFormattedMessage() : null;
  }


}
