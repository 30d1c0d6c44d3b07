package com.nornera.android.core.communication;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.communication.builders.BaseAuthenticationRequestBuilder;
import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.UrlResponse;
import com.nornera.android.core.communication.util.HttpClientFactory;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Class that holds all communication features.
 */
public final class Communication
{

  private Communication()
  {
  }

  /**
   * Executes a request synchronously on the calling thread.
   *
   * @param builder Class responsible for building the request.
   * @param <T>     Targeted class for conversion.
   * @return The request value.
   * @throws NorneRaException .
   */
  public static <T> T executeSync( final HttpRequestBuilder<T> builder ) throws NorneRaException
  {
    // A timeout of 0 runs the request right on the calling thread, without going through the pool.
    return executeSyncWithTimeout( builder, 0 );
  }

  /**
   * Executes the request synchronously.
   *
   * @param timeout Timeout to be used. 0 if there is no timeout.
   * @param builder Class responsible for building the request.
   * @param <T>     Targeted class for conversion.
   * @return The request value.
   * @throws NorneRaException .
   */
  static <T> T executeSyncWithTimeout( final HttpRequestBuilder<T> builder, final long timeout ) throws NorneRaException
  {
    final HttpRequestTask<T> task = new HttpRequestTask<>( builder );

    Callable<T> callable = new Callable<T>()
    {
      @Override
      public T call() throws Exception
      {
        return executeRequest( task );
      }
    };

    try
    {
      T value;

      // With no timeout the callable runs inline. Otherwise it runs on the pool, and the caller
      // blocks for up to timeout milliseconds.
      if ( timeout == 0 )
      {
        value = callable.call();
      }
      else
      {
        value = ThreadPool.submit( callable ).get( timeout, TimeUnit.MILLISECONDS );
      }

      // finish() is called on both success and failure, so the task never stays marked as running.
      task.finish();

      return value;
    }
    catch ( Throwable e )
    {
      task.finish();
      // Any Throwable becomes an NorneRaException. A timeout or interrupt becomes the
      // communication TimeoutException.
      throw toLibraryException( e );
    }
  }

  /**
   * Executes the request asynchronously with no timeout.
   *
   * @param builder  Class responsible for building the request.
   * @param listener Listener for the value.
   * @param <T>      Targeted class for conversion.
   * @return The request task.
   */
  public static <T> HttpRequestTask<T> executeAsync( HttpRequestBuilder<T> builder, RequestListener<T> listener )
  {
    return executeAsyncInternal( builder, listener, 0L, false );
  }

  /**
   * Executes the request asynchronously.
   *
   * @param timeout  Timeout to be used. 0 if there is no timeout.
   * @param timeUnit TimeUnit for the timeout.
   * @param builder  Class responsible for building the request.
   * @param listener Listener for the value.
   * @param <T>      Targeted class for conversion.
   * @return The request task.
   */
  public static <T> HttpRequestTask<T> executeAsync( HttpRequestBuilder<T> builder,
                                                     RequestListener<T> listener, long timeout, TimeUnit timeUnit )
  {
    // Example: 2 SECONDS becomes 2000 ms. A millisecond value passes through unchanged.
    long timeoutMillis = timeUnit != TimeUnit.MILLISECONDS ? timeUnit.toMillis( timeout ) : timeout;
    return executeAsync( builder, listener, timeoutMillis );
  }

  /**
   * Executes the request asynchronously.
   *
   * @param timeout  Timeout to be used. 0 if there is no timeout.
   * @param builder  Class responsible for building the request.
   * @param listener Listener for the value.
   * @param <T>      Targeted class for conversion.
   * @return The request task.
   */
  public static <T> HttpRequestTask<T> executeAsync( HttpRequestBuilder<T> builder,
                                                     RequestListener<T> listener, long timeout )
  {
    return executeAsyncInternal( builder, listener, timeout, false );
  }

  /**
   * Executes the request asynchronously, submitting it to the communication thread pool with its
   * thread limit check enabled. If the submission fails, the listener is notified of the failure,
   * if any.
   *
   * @param builder  Class responsible for building the request.
   * @param listener Listener for the value.
   * @param <T>      Targeted class for conversion.
   * @return The request task.
   */
  public static <T> HttpRequestTask executeWithThreadLimit( HttpRequestBuilder<T> builder, RequestListener<T> listener )
  {
    return executeAsyncInternal( builder, listener, 0L, true );
  }

  /**
   * Executes the request asynchronously.
   *
   * @param timeout        Timeout to be used. 0 if there is no timeout.
   * @param builder        Class responsible for building the request.
   * @param listener       Listener for the value.
   * @param checkThreadMax Whether should check if there is queue available before performing
   *                       the request
   * @param <T>            Targeted class for conversion.
   * @return The request task.
   */
  private static <T> HttpRequestTask<T> executeAsyncInternal( HttpRequestBuilder<T> builder,
                                                              final RequestListener<T> listener, final long timeout, boolean checkThreadMax )
  {
    final HttpRequestTask<T> task = new HttpRequestTask<>( builder );

    try
    {
      Future<T> future = ThreadPool.submit( new Callable<T>()
      {
        @Override
        public T call() throws Exception
        {
          T value = null;
          NorneRaException e = null;
          try
          {
            value = executeRequest( task );
          }
          catch ( NorneRaException ex )
          {
            e = toLibraryException( ex );
          }

          // Without a timeout the worker notifies the listener itself. With a timeout, the watcher
          // runnable below does it, so the listener is called once per path.
          if ( timeout == 0 )
          {
            if ( task.canNotifyListener() && listener != null )
            {
              if ( e == null )
              {
                listener.onRequestFinished( value );
              }
              else
              {
                listener.onRequestFailed( e );
              }
            }
          }

          // Rethrowing lets future.get() in the timeout watcher see the failure as an
          // ExecutionException.
          if ( e != null )
          {
            throw e;
          }

          return value;
        }
      }, checkThreadMax );

      // The future is stored before the watcher starts, so cancel() on the task can reach the
      // running request.
      task.setFuture( future );

      // The watcher holds a second pool thread, blocked for up to timeout ms. On timeout it
      // reports failure, but the request thread is not cancelled here.
      if ( timeout > 0 )
      {
        final Future<T> finalFuture = future;
        ThreadPool.execute( new Runnable()
        {
          @Override
          public void run()
          {
            try
            {
              T value = finalFuture.get( timeout, TimeUnit.MILLISECONDS );

              if ( task.canNotifyListener() && listener != null )
              {
                listener.onRequestFinished( value );
              }
            }
            catch ( Throwable e )
            {
              if ( task.canNotifyListener() && listener != null )
              {
                NorneRaException exception = toLibraryException( e );
                listener.onRequestFailed( exception );
              }
            }
          }
        } );
      }
    }
    catch ( Throwable e )
    {
      // A rejected submission or other setup failure is reported to the listener, never thrown.
      // The caller still gets the task back.
      if ( task.canNotifyListener() && listener != null )
      {
        listener.onRequestFailed( toLibraryException( e ) );
      }
    }

    return task;
  }

  private static <T> T executeRequest( HttpRequestTask<T> task ) throws NorneRaException
  {
    try
    {
      long startTime = SystemClock.elapsedRealtime();

      task.start();

      AuthRequestBuilder<?> authBuilder = task.getBuilder().getAuthenticationBuilder();

      /* If the request requires to be authenticated, it must verify if a valid token is
      available. If it's not, it must perform the authentication call synchronously and get it */
      if ( task.getBuilder().isAuthEnabled() )
      {
        AuthenticationToken token = task.getBuilder().getAuthenticationBuilder().getAuthenticationToken();
        // A token that exists but is empty triggers a synchronous authentication, then the whole
        // request is retried. A null token skips this.
        if ( token != null && Validator.isNullOrEmpty( token.getToken() ) )
        {
          authenticate( authBuilder, task );
          /* Retry after authentication */
          return executeRequest( task );
        }
      }

      HttpRequestParams params = task.getBuilder().build();

      if ( authBuilder != null )
      {
        // The token is added after build(), so it goes on the parameters actually sent.
        authBuilder.addTokenToRequest( params );
      }

      task.setClientRequest( HttpClientFactory.newHttpClientRequest( params, task.getBuilder().getErrorHandler() ) );

      UrlResponse response = task.getClientRequest().run();

      T result;

      // A 401 triggers one authentication and a retry. authenticate() disables auth on the
      // builder, which keeps the retry from looping on a second 401.
      if ( response.isUnauthorized() && authBuilder != null && authBuilder.isAuthEnabled() )
      {
        authenticate( authBuilder, task );
        /* Retry after authentication */
        result = executeRequest( task );
      }
      else
      {
        if ( response.isSuccessful() )
        {
          try
          {
            result = task.getBuilder().convert( response.getData() );
          }
          catch ( Throwable e )
          {
            // If conversion fails, the cached response is dropped and the result turns into an
            // error. That way a bad body is not served again from cache.
            task.getClientRequest().removeCached();
            response.setErrorReceived( new NorneRaUnhandledException( e ) );
            result = null;
          }
        }
        else
        {
          result = null;
        }

        // The duration covers the whole call, including any authentication done earlier in this
        // attempt.
        long duration = SystemClock.elapsedRealtime() - startTime;
        RequestOverview overview = new RequestOverview( params, response, duration );
        task.getBuilder().handleRequestOverview( overview );

        // The overview is handed over before the error is thrown, so failed requests are recorded
        // as well.
        if ( !response.isSuccessful() )
        {
          throw response.getErrorReceived();
        }
      }

      return result;
    }
    catch ( NorneRaException e )
    {
      throw e;
    }
    catch ( Throwable e )
    {
      throw new NorneRaUnhandledException( e );
    }
  }

  public static AuthRequestBuilder<JSONObject> getBaseAuthenticationBuilder( Context context, AuthenticationToken authenticationToken )
  {
    return new BaseAuthenticationRequestBuilder( context, authenticationToken );
  }

  private static <T> void authenticate( AuthRequestBuilder<T> requestBuilder, HttpRequestTask<?> task ) throws NorneRaException
  {
    requestBuilder.setErrorHandlerManager( task.getBuilder().getErrorHandler() );

    HttpRequestTask<T> request = new HttpRequestTask<>( requestBuilder );
    // The auth request runs on the current thread, and its failure propagates before auth is
    // disabled.
    T result = executeRequest( request );

    task.getBuilder().disableAuth();
    requestBuilder.onAuthCompleted( result );
  }

  private static NorneRaException toLibraryException( Throwable e )
  {
    final NorneRaException libException;

    if ( e instanceof RejectedExecutionException )
    {
      libException = new NorneRaException( "Communication ThreadPool rejected request", e );
    }
    else if ( e instanceof TimeoutException | e instanceof InterruptedException )
    {
      libException = new com.nornera.android.core.communication.exception.TimeoutException( "Request reached timeout" );
    }
    else if ( e instanceof NorneRaException )
    {
      libException = ( NorneRaException ) e;
    }
    else if ( e instanceof ExecutionException )
    {
      // An ExecutionException is unwrapped so the caller sees the worker's original library
      // exception.
      final Throwable finalThrowable = e.getCause() != null ? e.getCause() : e;
      if ( finalThrowable instanceof NorneRaException )
      {
        libException = ( NorneRaException ) finalThrowable;
      }
      else
      {
        libException = new NorneRaUnhandledException( finalThrowable );
      }
    }
    else
    {
      libException = new NorneRaUnhandledException( e );
    }

    return libException;
  }

}
