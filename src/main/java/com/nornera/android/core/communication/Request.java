package com.nornera.android.core.communication;

/**
 * The class that will be given to be notified about the request.
 */
public final class Request
{

  /**
   * Can be null. cancel() tolerates that, but isTerminated and isFinished would throw.
   */
  private HttpRequestTask task;

  private Request( HttpRequestTask request )
  {
    this.task = request;
  }

  /**
   * Cancels the request.
   */
  public void cancel()
  {
    if ( task != null )
    {
      task.cancel();
    }
  }

  public static Request get( HttpRequestTask httpRequest )
  {
    return new Request( httpRequest );
  }

  public boolean isTerminated()
  {
    // Terminated means not active; a task that never started counts as terminated.
    return !task.isActive();
  }

  public boolean isFinished()
  {
    return task.isFinished();
  }

}
