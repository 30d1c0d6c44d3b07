/*
 * Creates network tasks through a replaceable static instance, so tests can substitute the task
 * type; reset restores the default, which builds an HttpRequestTask.
 */
package com.nornera.android.core.private_;

import android.support.annotation.VisibleForTesting;

public class TaskFactory
{
	private static TaskFactory instance = new TaskFactory();

	@VisibleForTesting
	public static void setInstance(TaskFactory newInstance)
	{
		instance = newInstance;
	}

	@VisibleForTesting
	public static void reset()
	{
		instance = new TaskFactory();
	}

	public static NetworkTask create(HttpRequest request, ErrorResponseParser parser)
	{
		return instance.createTask(request, parser);
	}

	public NetworkTask createTask(HttpRequest request, ErrorResponseParser parser)
	{
		return new HttpRequestTask(request, parser);
	}

}
