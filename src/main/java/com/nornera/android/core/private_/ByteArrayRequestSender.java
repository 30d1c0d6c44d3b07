/*
 * Sends a payload as an HTTP request and hands the raw response bytes to a callback. The
 * constructor stores the context in CoreContext, which the request-building and metrics steps read
 * back later. send wraps the payload in an anonymous Request whose createRequest sets the body,
 * content headers and an optional signature. It then runs the request synchronously through
 * ResponseFactory.execute and reports either the bytes or a CoreException to the same callback.
 * SenderBuilder collects the collaborators, and the signer and metrics listener may stay null.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import java.util.HashMap;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;

public class ByteArrayRequestSender
  implements DataRequestor<byte[]>
{
  private static final String logTag = LogTags.getTag(ByteArrayRequestSender.class);

  private final ErrorResponseParser errorParser;
  private final RequestMetricsListener metricsListener;
  private final RequestSigner requestSigner;
  private final ErrorCallback signErrorCallback;

  /**
   * * ********************************* IMPLEMENTATION ********************************** *
   */

  @VisibleForTesting
  public ByteArrayRequestSender(SenderBuilder builder)
  {
    // Must run before any send, because createRequest and onRecordMetrics obtain the context from
    // CoreContext rather than from a field.
    CoreContext.initialize(builder.context);

    this.errorParser = builder.errorParser;
    this.metricsListener = builder.metricsListener;
    this.requestSigner = builder.requestSigner;
    this.signErrorCallback = builder.signErrorCallback;
  }

  @Override
  public void send(final Payload payload, final RequestType requestType,
                   final ResultCallback<byte[]> callback)
  {
    final Request<byte[]> task = new Request<byte[]>(errorParser)
    {
      @Override
      public byte[] parseBody(byte[] response) throws Throwable
      {
        // No parsing is done: the body bytes are returned unchanged, so callers receive exactly
        // what the server sent.
        return response;
      }

      @Override
      public HttpRequest createRequest() throws Throwable
      {
        HttpRequest request = new HttpRequest(CoreContext.getContext(), requestType);

        request.setBody(payload.getData());

        HashMap<String, String> headers = new HashMap<>();
        // Payload types 1 and 2 are sent as JSON.
        if(payload.getType() == 1 || payload.getType() == 2)
        {
          headers.put("Content-Type", "application/json");
        }

        // Only subtype 101 adds the gzip headers; any other value, such as the 100 that
        // JsonRecordSerializer sets, adds nothing. A payload of type 2 and subtype 101 thus
        // carries both the JSON content type and the gzip headers.
        Integer subType = payload.getSubtype();
        // A payload without a subtype gets no extra headers.
        if(subType != null && subType == 101)
        {
          headers.putAll(HeaderProvider.gzipHeaders());
        }

        request.setHeaders(headers);

        // Sign the request.
        if(requestSigner != null && requestSigner.isEnabled())
        {
          // Signing runs last, after the body and headers are already set on the request; a null
          // or disabled signer leaves the request unsigned.
          requestSigner.sign(request, signErrorCallback);
        }
        return request;
      }

      @Override
      public void onRecordMetrics(NetworkRequestInfo requestInfo)
      {
        if(metricsListener != null)
        {
          metricsListener.onRequestPerformed(CoreContext.getContext(), requestInfo);
        }
      }


    };

    try
    {
      // Only CoreException is caught here, so an unchecked exception from execute propagates to
      // the caller of send instead of reaching the callback.
      callback.onSuccess(ResponseFactory.execute(task));
    }
    catch(CoreException e)
    {
      callback.onError(e);
    }
  }

  // *********************************** BUILDER **********************************************

  public static class SenderBuilder
  {
    private Context context;
    private ErrorResponseParser errorParser;
    private RequestSigner requestSigner;
    private RequestMetricsListener metricsListener = null;
    private ErrorCallback signErrorCallback;

    public SenderBuilder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public SenderBuilder setErrorParser(ErrorResponseParser errorParser)
    {
      this.errorParser = errorParser;
      return this;
    }

    public SenderBuilder setRequestSigner(RequestSigner requestSigner)
    {
      this.requestSigner = requestSigner;
      return this;
    }

    public SenderBuilder setMetricsListener(RequestMetricsListener metricsListener)
    {
      this.metricsListener = metricsListener;
      return this;
    }

    public SenderBuilder setSignErrorCallback(ErrorCallback signErrorCallback)
    {
      this.signErrorCallback = signErrorCallback;
      return this;
    }

    public ByteArrayRequestSender build()
    {
      return new ByteArrayRequestSender(this);
    }
  }
}
