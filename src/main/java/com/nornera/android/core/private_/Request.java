package com.nornera.android.core.private_;

/**
 * Describes a network request: builds the http request and parses its response body
 */
public abstract class Request<T>
{

  /**
   * Passed to TaskFactory with every http request. ResponseFactory also copies it to the auth
   * request before a token fetch.
   */
  private ErrorResponseParser errorParser;
  /**
   * Once false it stays false, since disable is the only setter.
   */
  private boolean enabled = true;

  protected Request() {}

  protected Request(final ErrorResponseParser errorParser)
  {
    this();
    this.errorParser = errorParser;
  }

  /**
   * @return the error parser to be used in this request, may be null
   */
  public final ErrorResponseParser getErrorParser()
  {
    return errorParser;
  }

  /**
   * @return the auth request that provides the token for this request, or null if none
   */
  public AuthRequest<?> getAuthRequest()
  {
    // The default of null means no token handling for this request.
    return null;
  }

  /**
   * @return <code>true</code> if the request is enabled and the auth request is not null
   * <code>false</code> otherwise
   *
   */
  public boolean isAuthRequired()
  {
    return enabled && getAuthRequest() != null;
  }

  /**
   * Disables this request and will not make further authentication calls
   */
  public void disable()
  {
    // ResponseFactory calls this after fetching a token, so the retry does not fetch again.
    this.enabled = false;
  }

  /**
   * @return a new HttpRequest that represents this request
   */
  public abstract HttpRequest createRequest() throws Throwable;

  /**
   * @param body the byte array that contains the response body
   * @return the parsed body into a java object of generic type T
   */
  public abstract T parseBody(byte[] body) throws Throwable;

  /**
   * Can be implemented to capture network metrics.
   * This method is called right before returning the parsed result.
   * @param recordInfo the metrics of the finished request
   */
  public void onRecordMetrics(NetworkRequestInfo recordInfo) throws Throwable {}

  /**
   * refreshAndRun uses this to give the auth request the error parser of the request it serves.
   */
  public void setErrorParser(ErrorResponseParser errorParser)
  {
    this.errorParser = errorParser;
  }

}
