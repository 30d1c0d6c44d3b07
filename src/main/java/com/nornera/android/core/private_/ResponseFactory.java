package com.nornera.android.core.private_;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.util.ThreadManager;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Creates {@link RequestTask} and runs the request that is encapsulated by the {@link Request} object
 */
public final class ResponseFactory
{

  private ResponseFactory()
  {
  }

  /**
   * Executes the {@link Request} and returns the parsed response
   *
   * @param request the Request to be executed
   * @param <T> The request response type
   * @return the parsed result as dictated by the request
   * @throws CoreException if the network request was not successful
   */
  public static <T> T execute(final Request<T> request) throws CoreException
  {
    // A timeout of 0 runs the request on the calling thread with no limit.
    return executeWithTimeout(request, 0);
  }

  /**
   * Executes the Request and returns the parsed response or times out
   *
   * @param request the Request to be executed
   * @param timeoutInMilis the maximum time to wait in milliseconds
   * @param <T> The request response type
   * @return the parsed result as dictated by the request
   * @throws CoreException if the network request was not successful or when times out
   */
  /*package*/ static <T> T executeWithTimeout(final Request<T> request, final long timeoutInMilis)
      throws CoreException
  {
    T result = null;
    final RequestTask<T> task = new RequestTask<T>(request);
    final Callable<T> callable = new Callable<T>()
    {
      @Override
      public T call() throws Exception
      {
        return runRequest(task);
      }
    };

    try
    {
      // Only exactly 0 runs inline. Any other value, negative included, goes through the thread
      // pool.
      if (timeoutInMilis == 0)
      {
        result = callable.call();
      } else
      {
        Future<T> future = ThreadManager.submitCallable(callable);
        // On timeout the pooled callable is not cancelled here. markFinished below stops its
        // network task if one was already set.
        result = future.get(timeoutInMilis, TimeUnit.MILLISECONDS);
      }
    } catch (Throwable throwable)
    {
      // Every failure leaves as a CoreException. A timeout or an interrupt becomes
      // RequestTimeoutException.
      throw wrapException(throwable);
    } finally
    {
      // Runs on success too. It cancels the network task if that task has not finished.
      task.markFinished();
    }
    return result;
  }

  /**
   * Runs an asynchronous request and returns a RequestTask that represents it
   *
   * @param request the Request to be executed
   * @param callback the resultCallback to handle the network response
   * @param <T> The request response type
   * @return the {@link RequestTask} that is running the request
   */
  public static <T> RequestTask<T> executeAsync(Request<T> request, ResultCallback<T> callback)
  {
    return startAsync(request, callback, 0, false);
  }

  /**
   * Runs an asynchronous request and returns a RequestTask that represents it.
   * If the request times out the callback#onError will be called with a {@link RequestTimeoutException}.
   *
   * @param request the Request to be executed
   * @param callback the resultCallback to handle the network response
   * @param timeout the maximum time to wait
   * @param unit the time unit of the timeout argument
   * @param <T> The request response type
   * @return The running request
   */
  public static <T> RequestTask<T> executeAsyncWithTimeout(Request<T> request,
      ResultCallback<T> callback,
      long timeout,
      TimeUnit unit
  )
  {
    // Converted to milliseconds, e.g. 5 SECONDS becomes 5000.
    if (unit != TimeUnit.MILLISECONDS)
    {
      timeout = unit.toMillis(timeout);
    }
    return executeAsyncWithDelay(request, callback, timeout);
  }

  /**
   * Runs an asynchronous request and returns a RequestTask that represents it.
   * If the request times out the callback#onError will be called with a {@link RequestTimeoutException}.
   *
   * @param request the Request to be executed
   * @param callback the {@link ResultCallback} to be called with the result
   * @param delay the maximum time in milliseconds to wait for the result
   * @param <T> The request response type
   * @return the {@link RequestTask} that is running the request.
   */
  public static <T> RequestTask<T> executeAsyncWithDelay(Request<T> request,
      ResultCallback<T> callback,
      long delay
  )
  {
    // delay limits how long to wait for the result; it does not delay the start. With 0 there is
    // no limit.
    return startAsync(request, callback, delay, false);
  }

  /**
   * Runs an asynchronous exclusive request
   *
   * @param request the {@link Request} to be executed
   * @param callback the {@link ResultCallback} to be called with the result
   * @param <T> The request response type
   * @return the {@link RequestTask} that is running the request
   */
  public static <T> RequestTask executeAsyncExclusive(Request<T> request, ResultCallback<T> callback)
  {
    return startAsync(request, callback, 0, true);
  }

  /**
   * The callback is invoked at most once, by whichever path wins tryFinish. With delay 0 the
   * pooled callable reports. With a positive delay a separate watcher reports. A negative delay
   * gets a callback from neither path.
   */
  private static <T> RequestTask<T> startAsync(
      final Request<T> request, final ResultCallback<T> callback,
      final long delay, boolean exclusive
  )
  {
    final RequestTask<T> task = new RequestTask<T>(request);

    try
    {

      final Future<T> future =
          ThreadManager.submitCallable(new Callable<T>()
          {
            @Override
            public T call() throws Exception
            {
              T result = null;
              CoreException error = null;
              try
              {
                result = runRequest(task);
              } catch (CoreException exception)
              {
                // runRequest only throws CoreException, so this keeps the same exception.
                error = wrapException(exception);
              }

              // Checked before rethrowing so the callback also hears about failures.
              if (delay == 0 && task.tryFinish() && callback != null)
              {
                if (error == null)
                {
                  callback.onSuccess(result);
                } else
                {
                  callback.onError(error);
                }
              }

              // Rethrown so the watcher's future.get sees an ExecutionException, which
              // wrapException unwraps back to this exception.
              if (error != null)
              {
                throw error;
              }

              return result;
            }
          }, exclusive);

      task.setFuture(future);

      // Waits up to delay ms. On timeout the callback gets RequestTimeoutException, and tryFinish
      // cancels the running network task if one is set.
      if (delay > 0)
      {
        ThreadManager.submit(new Runnable()
        {
          @Override
          public void run()
          {
            try
            {
              T result = future.get(delay, TimeUnit.MILLISECONDS);
              if (task.tryFinish() && callback != null)
              {
                callback.onSuccess(result);
              }
            } catch (Throwable throwable)
            {
              if (task.tryFinish() && callback != null)
              {
                callback.onError(wrapException(throwable));
              }
            }
          }
        });
      }
    } catch (Throwable throwable)
    {
      // Submission failures, such as a rejected task, still reach the callback, and the task is
      // returned already finished.
      if (task.tryFinish() && callback != null)
      {
        callback.onError(wrapException(throwable));
      }
    }

    return task;
  }

  /**
   * Runs one request, fetching or refreshing the token first when needed. Retries recurse.
   * refreshAndRun disables the request, so the token pre-check does not run again on the retry.
   */
  private static <T> T runRequest(RequestTask<T> task) throws CoreException
  {
    try
    {
      long timeBegin = SystemClock.elapsedRealtime();
      task.markRunning();
      NetworkTask cancellable;
      T result = null;
      AuthRequest<?> handler = task.getRequest().getAuthRequest();

      if (task.getRequest().isAuthRequired())
      {
        AuthModel model = task.getRequest().getAuthRequest().getAuthModel();

        // A null model skips the pre-fetch. Only an empty token triggers it.
        if (model != null && Validator.isNullOrEmpty(model.getAccessToken()))
        {
          // no token yet, fetch one before running the request
          refreshAndRun(handler, task);
          return runRequest(task);
        }
      }

      // Built anew on each attempt, so a retry sends a fresh request carrying the new
      // authorization.
      HttpRequest httpRequest = task.getRequest().createRequest();
      if (handler != null)
      {
        // let the auth handler prepare the request
        handler.authorize(httpRequest);
      }
      cancellable = TaskFactory.create(httpRequest, task.getRequest().getErrorParser());
      task.setCancellable(cancellable);

      NetworkResponse response = cancellable.doRequest();

      // The decision uses the handler's isAuthRequired, not the request's, because refreshAndRun
      // may already have disabled the request.
      if (response.isUnauthorized() && handler != null && handler.isAuthRequired())
      {
        // refresh the token and retry if the authentication has failed
        refreshAndRun(handler, task);
        // The response that triggered the refresh is not recorded. The metrics come from the
        // retry.
        result = runRequest(task);
      } else
      {
        if (response.isSuccess())
        {
          try
          {
            result = task.getRequest().parseBody(response.getBytes());
          } catch (Throwable e)
          {
            // A body that fails to parse clears the task's cache and turns the response into a
            // failure, which is thrown below.
            cancellable.clearCache();
            response.setError(new UnknownException(e));
          }
        }
        // Measured with the monotonic clock, so wall-clock changes do not affect it.
        long requestTime = SystemClock.elapsedRealtime() - timeBegin;

        NetworkInfo networkInfo = CacheDirectories.getActiveNetworkInfo(CoreContext.getContext());

        NetworkRequestInfo requestInfo = new NetworkRequestInfo.Builder()
            .setRequest(httpRequest)
            .setResponse(response)
            .setElapsedMs(requestTime)
            .setTimestamp(System.currentTimeMillis())
            .setNetworkInfo(new ConnectionInfo(networkInfo))
            .build();

        // Called for failures as well, before the error is thrown. If it throws, the request fails
        // with UnknownException even when the response was fine.
        task.getRequest().onRecordMetrics(requestInfo);

        if (!response.isSuccess())
        {
          throw response.getError();
        }
      }

      return result;
    } catch (CoreException e)
    {
      // CoreException passes through unchanged. Anything else becomes UnknownException.
      throw e;
    } catch (Throwable throwable)
    {
      throw new UnknownException(throwable);
    }
  }

  public static AuthRequest<JSONObject> createAuthRequest(Context context, AuthModel model)
  {
    return new TokenRequest(context, model);
  }

  /**
   * The token request runs as its own task with the original request's error parser. The original
   * request is disabled before handleResponse, so its next run skips the token pre-check. If the
   * token request fails, its exception propagates and nothing is disabled.
   */
  private static <T> void refreshAndRun(AuthRequest<T> handler, RequestTask<?> task)
      throws CoreException
  {
    handler.setErrorParser(task.getRequest().getErrorParser());
    T result = runRequest(new RequestTask<>(handler));
    task.getRequest().disable();
    handler.handleResponse(result);
  }

  /**
   * Maps any throwable to a CoreException. An existing CoreException is returned as is.
   */
  private static CoreException wrapException(Throwable throwable)
  {
    CoreException exception;

    if (throwable instanceof RejectedExecutionException)
    {
      exception = new CoreException("Communication ThreadPool rejected request", throwable);
    } else if (throwable instanceof TimeoutException | throwable instanceof InterruptedException)
    {
      exception = new RequestTimeoutException("Request reached timeout");
    } else if (throwable instanceof CoreException)
    {
      exception = (CoreException) throwable;
    } else if (throwable instanceof ExecutionException)
    {
      // An ExecutionException with no cause is wrapped itself.
      Throwable cause = throwable.getCause() != null ? throwable.getCause() : throwable;
      if (cause instanceof CoreException)
      {
        exception = (CoreException) cause;
      } else
      {
        exception = new UnknownException(cause);
      }
    } else
    {
      exception = new UnknownException(throwable);
    }

    return exception;
  }

}
