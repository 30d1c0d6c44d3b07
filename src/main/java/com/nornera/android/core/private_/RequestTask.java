/*
 * Tracks the lifecycle of one Request, together with the Future and NetworkTask that can be
 * stopped. The state starts unset, moves to RUNNING and ends as FINISHED or CANCELED. CANCELED is
 * never overwritten by markRunning or markFinished. tryFinish lets only one of several competing
 * threads finish an active task, which ResponseFactory relies on so a callback fires at most once.
 */
package com.nornera.android.core.private_;

import java.util.concurrent.Future;

/**
 * Represents a made or being made network request
 */
public final class RequestTask<T>
{

  private final Request<T> request;

  private NetworkTask cancellable;
  private Future<T> future;
  private RequestState state;

  RequestTask(Request<T> request)
  {
    this.request = request;
  }

  public synchronized void markFinished()
  {
    if (state != RequestState.CANCELED)
    {
      state = RequestState.FINISHED;
    }

    // The network task is stopped even when the state was already CANCELED.
    if (cancellable != null && !cancellable.isFinished())
    {
      cancellable.cancel();
    }
  }

  public synchronized boolean isFinished()
  {
    return state == RequestState.FINISHED;
  }

  public synchronized boolean isActive()
  {
    return !(state == RequestState.CANCELED || state == RequestState.FINISHED);
  }

  synchronized boolean tryFinish()
  {
    // A task whose state is still null counts as active.
    boolean mayFinish = isActive();
    if (mayFinish)
    {
      markFinished();
    }

    return mayFinish;
  }

  public synchronized void markRunning()
  {
    if (state != RequestState.CANCELED)
    {
      state = RequestState.RUNNING;
    }
  }

  public void cancel()
  {
    synchronized (this)
    {
      state = RequestState.CANCELED;
      if (future != null)
      {
        future.cancel(true);
      }

      if (cancellable != null)
      {
        cancellable.cancel();
      }

      synchronized (this)
      {
        notifyAll();
      }
    }
  }

  // Getters

  public Request<T> getRequest()
  {
    return request;
  }

  NetworkTask getCancellable()
  {
    return cancellable;
  }

  synchronized void setCancellable(NetworkTask cancellable)
  {
    this.cancellable = cancellable;
  }

  void setFuture(Future<T> future)
  {
    this.future = future;
  }

}
