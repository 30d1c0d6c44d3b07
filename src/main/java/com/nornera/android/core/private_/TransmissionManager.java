/*
 * Runs a recurring upload: start creates one UpdateTimer with a one-day interval, and on each tick
 * builds a payload from the DataHandler off the main thread, sends it through the
 * ByteArrayRequestSender, and hands the reply back to the handler or the error to the callback.
 * stop cancels the timer so that a later start can build a new one.
 */
package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.ThreadManager;

public class TransmissionManager
{
	private static final String TAG = LogTags.getTag(TransmissionManager.class);

	private Scheduler scheduler;
	private ByteArrayRequestSender transmitter;

	public TransmissionManager(Context context, ErrorResponseParser parser, RequestMetricsListener metricsListener){
		this.transmitter = new ByteArrayRequestSender.SenderBuilder()
				.setContext(context)
				.setErrorParser(parser)
				.setMetricsListener(metricsListener)
				.build();
	}

	/**
	 * Lets a prebuilt sender be injected instead of building one from a context.
	 */
	public TransmissionManager(ByteArrayRequestSender transmitter){
		this.transmitter = transmitter;
	}

	public boolean start(final Context context,
						 final RequestType requestType,
						 final DataHandler dataHandler,
						 final ResultCallback<ControllerConfig> callback)
	{
		boolean started = false;

		// Only the first call after construction or stop creates a timer and returns true; later
		// calls return false and keep the running one. The timer keys its stored timestamp by the
		// handler's prefix.
		if(scheduler == null){
			scheduler = new UpdateTimer(context,
										ControllerConfig.DEFAULT_INTERVAL,
										dataHandler.getKeyPrefix(),
										new UpdateListener()
			{
				@Override
				public void onUpdate()
				{
					ThreadManager.runOffMainThread(new Runnable()
					{
						@Override
						public void run()
						{
							Payload payload = dataHandler.createPayload(context, callback);

							transmitter.send(payload, requestType, new ResultCallback<byte[]>()
							{
								@Override
								public void onSuccess(byte[] result)
								{
									dataHandler.handleResponse(context, result, callback);
								}

								@Override
								public void onError(CoreException e)
								{
									// With a null callback the send error is dropped.
									if (callback != null)
									{
										callback.onError(e);
									}
								}
							});

						}
					});
				}

				@Override
				public void onError(Throwable e)
				{
					dataHandler.handleError(e, callback);
				}
			});

			scheduler.schedule();

			started = true;

		}

		return started;
	}

	public void stop(){
		if(scheduler != null) {
			scheduler.cancel();
			scheduler = null;
		}
	}
}
